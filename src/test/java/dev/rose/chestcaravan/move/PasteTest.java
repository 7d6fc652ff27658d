/*
 * Checks sneak-use pasting from the cut queue: the slot-exact normal paste, its refusals and
 * compacting, messages for locked, unlooted, same or vanished chests, the existing and filter
 * modes, and removeSourceChest. start() gives each test its own player near its own x. show()
 * flattens a container so that whole contents compare as one string.
 */
package dev.rose.chestcaravan.move;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.rose.chestcaravan.HostTest;

import java.util.List;

import net.minecraft.world.Container;

import org.junit.jupiter.api.Test;

/** Job 12: sneak + right-click pastes the cut chest's items into the clicked one. */
class PasteTest extends HostTest {
    private static final String P = "[Chest Caravan] ";

    private static void start(String name, int x) {
        run("join " + name, "tp " + x + " 64 0", "hold sea_pickle", "enchant chestcaravan:portage 3");
    }

    /** The occupied slots, as the example's show verb prints them. */
    private static String show(int x, int y, int z) {
        Container c = container(x, y, z);
        StringBuilder out = new StringBuilder();
        // Each non-empty slot adds " index:stack", so 64 cobblestone in slot 0 gives " 0:64
        // minecraft:cobblestone"; an empty container gives the empty string.
        for (int i = 0; i < c.getContainerSize(); i++) if (!c.getItem(i).isEmpty()) out.append(" ").append(i).append(":").append(c.getItem(i));
        return out.toString();
    }

    @Test
    void sneakUsePastesSlotExact() {
        start("Alex", 0);
        run("place 0 64 2 chest", "place 2 64 2 chest", "put 0 64 2 0 cobblestone 64", "put 0 64 2 5 diamond 3",
                "use 0 64 2", "sneak on", "use 2 64 2");
        assertEquals(P + "Pasted 2 stacks (67 items). 0 cuts left.", last("Alex"));
        assertEquals(" 0:64 minecraft:cobblestone 5:3 minecraft:diamond", show(2, 64, 2));
        assertEquals("", show(0, 64, 2));
    }

    @Test
    void normalRefusesNotEmptyOrTooSmallAndCompacts() {
        start("Bea", 100);
        run("place 100 64 2 chest 101 2", "put 100 64 2 53 diamond 1", "place 103 64 2 chest",
                "place 100 64 -2 barrel", "put 100 64 -2 3 dirt 1");
        // Fills slots 0 to 26 with single stone, so with the diamond in slot 53 the cut holds 28
        // stacks.
        for (int i = 0; i < 27; i++) run("put 100 64 2 " + i + " stone 1");
        // Pastes into the dirt barrel (not empty), then the 27-slot chest (too small for 28),
        // then, with slot 0 emptied, that chest again with 27 stacks.
        run("use 100 64 2", "sneak on", "use 100 64 -2", "use 103 64 2", "put 100 64 2 0 air 0", "use 103 64 2");
        assertEquals(List.of(P + "The destination chest isn't empty — empty it first, then paste (or use Existing/Filter mode).",
                P + "Destination is too small — this cut needs 28 free slots, this container has 27. Use a bigger chest, or Existing/Filter mode to move part of it.",
                P + "Pasted 27 stacks (27 items) — compacted into a 27-slot container, slot positions not preserved. 0 cuts left."),
                told("Bea").subList(1, 4));
        // The diamond from slot 53, last in the source, lands in the last slot, 26.
        assertEquals("1 minecraft:diamond", container(103, 64, 2).getItem(26).toString());
    }

    @Test
    void lockedLootSameChestAndVanishedAreHandled() {
        start("Cy", 200);
        // In order: paste into the cut chest's other half, a locked barrel and an unlooted chest.
        // Then, with the cut chest replaced by air, the first paste drops the missing cut and the
        // second finds the queue empty.
        run("place 200 64 2 chest 201 2", "put 200 64 2 0 apple 1", "place 203 64 2 barrel",
                "place 203 64 -2 barrel", "lock 203 64 -2", "place 200 64 -2 chest", "loot 200 64 -2",
                "use 200 64 2", "sneak on", "use 201 64 2", "use 203 64 -2", "use 200 64 -2",
                "place 200 64 2 air", "use 203 64 2", "use 203 64 2");
        assertEquals(List.of(P + "That's the chest you cut — pick a different destination.",
                P + "One of these chests is locked.",
                P + "One of these chests hasn't generated its loot yet — open it once first.",
                P + "The cut chest is no longer there — dropped it. 0 left.",
                P + "Nothing cut yet — right-click a chest with the select item to cut it."), told("Cy").subList(1, 6));
    }

    @Test
    void existingAndFilterMoveMatchingAndSweepAllCuts() {
        start("Dee", 300);
        // Existing mode moves only kinds already in the destination, so 3 apples join the 1 in
        // slot 1 and the diamonds stay. Filter mode with fromall on then pulls 2 diamonds and 4
        // iron, emptying the first cut and leaving the dirt.
        run("/chestcaravan filter fromall off", "/chestcaravan mode existing",
                "place 300 64 2 chest", "put 300 64 2 0 apple 3", "put 300 64 2 1 diamond 2",
                "place 302 64 2 barrel", "put 302 64 2 1 apple 1", "place 300 64 -2 chest",
                "place 304 64 2 barrel", "put 304 64 2 0 iron_ingot 4", "put 304 64 2 1 dirt 1",
                "use 300 64 2", "use 304 64 2", "sneak on", "use 302 64 2",
                "/chestcaravan mode filter", "/chestcaravan filter use resources", "/chestcaravan filter fromall on",
                "use 300 64 -2");
        assertEquals(" 1:4 minecraft:apple", show(302, 64, 2));
        assertEquals(" 0:2 minecraft:diamond 1:4 minecraft:iron_ingot", show(300, 64, -2));
        assertEquals(" 1:1 minecraft:dirt", show(304, 64, 2));
        assertEquals(P + "Pulled 6 filtered items from your cuts. 1 source emptied. 1 cut left.", last("Dee"));
    }

    @Test
    void removeSourceChestGivesTheBlocksBack() {
        config("removeSourceChest", true);
        start("Eve", 400);
        run("place 400 64 2 trapped_chest 401 2", "put 400 64 2 0 apple 1", "place 403 64 2 chest",
                "use 400 64 2", "sneak on", "use 403 64 2");
        // Reset before the asserts, so a failed assert does not leave the option on for later
        // tests.
        config("removeSourceChest", false);
        assertNull(container(400, 64, 2));
        assertNull(container(401, 64, 2));
        // Both halves come back as one stack of 2 trapped chests in inventory slot 1.
        assertEquals("2 minecraft:trapped_chest", host.current().getInventory().getNonEquipmentItems().get(1).toString());
    }
}
