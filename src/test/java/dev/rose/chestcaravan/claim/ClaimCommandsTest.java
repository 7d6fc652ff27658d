/*
 * One player claims an area, and a second player's cuts and pastes there are refused and logged
 * until the claim is made public. A second test checks that claims of different owners may not
 * overlap when created, grown or re-centred. It also checks that one owner's claims may overlap,
 * the limit on claims per player, and that a circle leaves its corners out.
 */
package dev.rose.chestcaravan.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job 6: claims, and the overlap, shape and cap rules they rest on. */
class ClaimCommandsTest extends HostTest {
    @Test
    void claimStopsOthersUntilPublic() throws IOException {
        // Radius 500 is clamped to 64.
        run("join Alex", "join Bea", "as Alex", "tp 0 64 0", "/chestcaravan claim create home 500",
                "/chestcaravan claim list", "/chestcaravan claim info");
        assertTrue(told("Alex").contains("[Chest Caravan] Created claim 'home' — radius 64 (square, full height)"
                + " at 0, 64, 0 (radius clamped to the max 64)."));
        assertTrue(told("Alex").contains("[Chest Caravan]   home — overworld 0, 64, 0 r64"));
        // The claim's info ends with its trusted list, which is empty here.
        assertEquals("[Chest Caravan]   trusted: (none)", last("Alex"));
        // Chests at 3 and 5 lie inside the claim, and the chest at 300 lies outside it. The second
        // player gets an enchanted sea pickle so she can move chests.
        run("as Bea", "place 3 64 3 chest", "place 5 64 5 chest", "place 300 64 300 chest", "hold sea_pickle",
                "enchant chestcaravan:portage 3", "tp 2 64 2", "use 3 64 3");
        assertEquals("[Chest Caravan] That chest is in 'home', claimed by Alex.", last("Bea"));
        // The cut from 300, outside the claim, goes through, and the paste into 5, inside it, is
        // refused as a destination.
        run("tp 300 64 301", "use 300 64 300", "tp 4 64 4", "sneak on", "use 5 64 5", "sneak off");
        assertEquals("[Chest Caravan] That destination is in 'home', claimed by Alex.", last("Bea"));
        String log = Files.readString(gameDir.resolve("world/chestcaravan-logs/moves.log"));
        assertTrue(log.contains(" Bea DENIED CUT minecraft:overworld (3,64,3) claim=home owner=Alex"));
        assertTrue(log.contains(" Bea DENIED PASTE minecraft:overworld (5,64,5) claim=home owner=Alex"));
        // Once the claim is public, the same cut that was refused before succeeds.
        run("as Alex", "/chestcaravan claim public home on", "as Bea", "use 3 64 3");
        assertTrue(last("Bea").startsWith("[Chest Caravan] Cut the chest at 3, 64, 3 "));
    }

    @Test
    void overlapCircleAndCap() {
        // Square `a` covers x from 995 to 1005, and a radius 5 square at 1008 would cover 1003 to
        // 1013, so they overlap.
        run("join Cai", "join Dan", "as Cai", "tp 1000 64 1000", "/chestcaravan claim create a 5",
                "as Dan", "tp 1008 64 1000", "/chestcaravan claim create d 5");
        assertEquals("[Chest Caravan] That area overlaps 'a', claimed by Cai. Move away or shrink the radius.", last("Dan"));
        // Squares 5 apart from edge to edge share no block, so this one fits.
        run("tp 1011 64 1000", "/chestcaravan claim create d 5", "as Cai", "/chestcaravan claim radius a 6");
        assertEquals("[Chest Caravan] Growing to 6 would overlap 'd', claimed by Dan. Keeping it smaller.", last("Cai"));
        // Moving the centre to x 1001 with radius 5 also reaches 1006.
        run("/chestcaravan claim center a 1001 1000");
        assertEquals("[Chest Caravan] That center would overlap 'd', claimed by Dan. Center unchanged.", last("Cai"));
        // Own claims may overlap; the fourth is refused at maxClaimsPerPlayer 3 until one is deleted.
        run("tp 994 64 1000", "/chestcaravan claim create b 2", "/chestcaravan claim create c 1",
                "/chestcaravan claim create e 1");
        assertEquals("[Chest Caravan] You're at your claim limit (3). Delete one first.", last("Cai"));
        run("/chestcaravan claim delete c", "/chestcaravan claim create e 1");
        assertTrue(last("Cai").startsWith("[Chest Caravan] Created claim 'e'"));
        // A circle leaves its corners free.
        run("/chestcaravan claim shape a circle", "as Dan", "place 1004 64 1004 chest", "place 1003 64 1003 chest",
                "hold sea_pickle", "enchant chestcaravan:portage 3", "tp 1004 64 1002", "use 1003 64 1003");
        assertEquals("[Chest Caravan] That chest is in 'a', claimed by Cai.", last("Dan"));
        run("use 1004 64 1004");
        assertTrue(last("Dan").startsWith("[Chest Caravan] Cut the chest at 1004, 64, 1004 "));
    }
}
