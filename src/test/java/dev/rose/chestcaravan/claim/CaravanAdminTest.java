/*
 * Runs the admin commands as an op who holds an enchanted sea pickle. It checks the player and
 * claim listings, who may see the admin command, the claim bypass and its log tags, and the
 * history filters with their cut-to-paste links. Both tests share one server and the admin player
 * set up once before them.
 */
package dev.rose.chestcaravan.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.client.CaravanClientState;
import dev.rose.chestcaravan.net.CaravanActionPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 9: the admin commands, and the history's filters and cut-to-paste links. */
class CaravanAdminTest extends HostTest {
    @BeforeAll
    static void admin() {
        run("join Alex op", "hold sea_pickle", "enchant chestcaravan:portage 3");
    }

    private static List<String> completions(String partial) {
        return host.server().getCommands().getCompletions(new CommandSourceStack(host.server(), host.current()), partial);
    }

    @Test
    void adminSeesPlayersAndClaimsAndBypassesClaims() throws IOException {
        // The second player's claim has radius 5 around (100, 64, 100), so both chests lie inside
        // it, and the first chest holds 5 diamonds.
        run("join Bea", "tp 100 64 100", "/chestcaravan claim create bea 5", "place 101 64 101 chest",
                "put 101 64 101 0 diamond 5", "place 103 64 103 chest", "/chestcaravan admin players");
        // Before any config change, the non-admin gets no "admin" suggestion, and the command
        // gives her no mod message.
        assertTrue(completions("/chestcaravan a").isEmpty());
        assertFalse(last("Bea").startsWith("[Chest Caravan]"));
        // The lower-case "bea" in the config is enough to match the player named "Bea".
        config("adminExtraPlayers", List.of("bea"));
        assertEquals(List.of("admin"), completions("/chestcaravan a"));
        // She leaves before the listing, so she shows as offline (○) while the admin shows as
        // online (●).
        run("leave Bea", "as Alex", "/chestcaravan admin players", "/chestcaravan admin player Bea", "/chestcaravan admin claims");
        assertTrue(told("Alex").stream().anyMatch(s -> s.startsWith("[Chest Caravan] ● Alex  —  queue ")));
        assertTrue(told("Alex").contains("[Chest Caravan] ○ Bea  —  queue 0, Normal, 1 claim"));
        assertTrue(told("Alex").contains("[Chest Caravan]   'bea' overworld (100,64,100) r5 Square"));
        assertEquals("[Chest Caravan] Bea / 'bea' overworld (100,64,100) r5 Square", last("Alex"));
        // Without bypass, the admin is refused like anyone else inside another player's claim.
        run("tp 102 64 102", "use 101 64 101");
        assertEquals("[Chest Caravan] That chest is in 'bea', claimed by Bea.", last("Alex"));
        // With bypass on, both the cut and the paste go through, and both log lines carry
        // "[admin-bypass]".
        run("/chestcaravan admin bypass on", "use 101 64 101", "sneak on", "use 103 64 103", "sneak off",
                "/chestcaravan admin bypass off");
        String log = Files.readString(gameDir.resolve("world/chestcaravan-logs/moves.log"));
        assertTrue(log.contains(" Alex CUT minecraft:overworld (101,64,101) 1 stacks (5 items) [admin-bypass] | "));
        assertTrue(log.contains(" Alex PASTE NORMAL 1 stacks (5 items) minecraft:overworld (101,64,101)"
                + " -> minecraft:overworld (103,64,103) [admin-bypass] | "));
    }

    @Test
    void historyFiltersAndLinks() {
        // The chests are placed at 2000 so that no earlier claim covers them. The moves are: cut
        // 2000, paste into 2002, then cut 2004.
        run("as Alex", "place 2000 64 2000 chest", "put 2000 64 2000 0 stone 3", "place 2002 64 2002 chest",
                "place 2004 64 2004 chest", "tp 2002 64 2001", "use 2000 64 2000", "sneak on", "use 2002 64 2002",
                "sneak off", "use 2004 64 2004");
        int before = told("Alex").size();
        // Only the paste and the cut of the chest at 2000 are listed, newest first. The cut at
        // 2004 is not listed, and an unknown player name gets one "no logged moves" line.
        run("/chestcaravan admin history 3 2000 2000", "/chestcaravan admin history player Nob");
        List<String> rows = told("Alex").subList(before, told("Alex").size());
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).contains(" Alex PASTE NORMAL 1 stacks (3 items) minecraft:overworld (2000,64,2000) -> "));
        assertTrue(rows.get(1).contains(" Alex CUT minecraft:overworld (2000,64,2000) "));
        assertEquals("[Chest Caravan] No logged moves for 'Nob'.", rows.get(2));
        // The panel's history rows carry the links.
        ClientPlayNetworking.send(new CaravanActionPayload("admin.history.player", "Alex", "", 0));
        // Keeping rows with x ≥ 2000 isolates this test's three moves from the other test's moves.
        List<String> links = CaravanClientState.adminRows.stream().filter(r -> r.x() >= 2000).map(r -> r.action() + " " + r.link()).toList();
        assertEquals(3, links.size());
        assertEquals("CUT → not pasted yet", links.get(0));
        // A paste row links back to where its chest was cut, and the earlier cut links forward to
        // where it was pasted.
        assertTrue(links.get(1).startsWith("PASTE NORMAL ← cut from (2000, 64, 2000) "));
        assertTrue(links.get(2).startsWith("CUT → pasted at (2002, 64, 2002) "));
        run("use 2004 64 2004");
    }
}
