/*
 * Checks two things and compares everything the player was told. A use with the enchanted select
 * item toggles a container in the player's cut queue, while an out-of-reach chest, a plain block
 * or another held item adds nothing.
 */
package dev.rose.chestcaravan.move;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.rose.chestcaravan.HostTest;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 11: right-clicking a movable chest with the select item cuts it, again un-cuts it. */
class CutTest extends HostTest {
    @Test
    void useCutsAndUncutsEitherHalf() {
        // Using 2 64 2, the other half of the double trapped chest, cuts it as 1 64 2 with 54
        // slots, so the later use on 1 64 2 un-cuts it.
        run("join Alex", "hold sea_pickle", "enchant chestcaravan:portage 3",
                "place 1 64 2 trapped_chest 2 2", "place 0 64 -2 barrel",
                "use 2 64 2", "use 0 64 -2", "use 1 64 2");
        assertEquals(List.of("[Chest Caravan] Cut the chest at 1, 64, 2 (54 slots) — 1/16 queued.",
                "[Chest Caravan] Cut the chest at 0, 64, -2 (27 slots) — 2/16 queued.",
                "[Chest Caravan] Un-cut the chest at 1, 64, 2 — 1 still queued."), told("Alex"));
    }

    @Test
    void outOfReachOtherItemOrBlockCutsNothing() {
        run("join Bea", "tp 100 64 100", "hold sea_pickle", "enchant chestcaravan:portage 3",
                "place 100 64 109 chest", "place 100 64 101 stone", "place 101 64 101 chest",
                "use 100 64 109", "use 100 64 101", "hold stick", "use 101 64 101", "/chestcaravan list");
        assertEquals(List.of("[Chest Caravan] Nothing cut yet."), told("Bea"));
    }
}
