/*
 * One player trusts a second on a claim so she can cut a chest there, and can still untrust her
 * after she goes offline. A second test checks how `trust` and `untrust` pick the claim, either
 * the one the owner stands in or a named one, and how they find the player, including an offline
 * one. It also checks the message for each failure.
 */
package dev.rose.chestcaravan.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;

/** Job 7: trust and untrust, and how the claim and the player are found. */
class ClaimTrustTest extends HostTest {
    /**
     * Suggestions as the selected player would see them for a partly typed command.
     */
    private static List<String> completions(String partial) {
        return host.server().getCommands().getCompletions(new CommandSourceStack(host.server(), host.current()), partial);
    }

    @Test
    void trustLetsAPlayerInAndUntrustWorksAfterSheLeft() {
        run("join Alex", "join Bea", "as Alex", "tp 0 64 0", "/chestcaravan claim create home 10");
        assertTrue(completions("/chestcaravan claim trust ").contains("Bea"));
        run("/chestcaravan claim trust Bea", "as Bea", "place 3 64 3 chest", "hold sea_pickle",
                "enchant chestcaravan:portage 1", "tp 2 64 2", "use 3 64 3");
        assertTrue(last("Bea").startsWith("[Chest Caravan] Cut the chest at 3, 64, 3 "));
        run("leave Bea", "as Alex", "/chestcaravan claim untrust Bea", "/chestcaravan claim info");
        assertEquals("[Chest Caravan]   trusted: (none)", last("Alex"));
    }

    @Test
    void claimAndPlayerResolution() {
        // One player claims an area and leaves, so she is offline but known. The owner then has
        // claim "near" at 500 and claim "far" at 600, and ends up standing inside "near".
        run("join Eve", "tp 800 64 800", "/chestcaravan claim create ev 2", "leave Eve",
                "join Cid", "join Dee", "as Cid", "tp 500 64 500", "/chestcaravan claim create near 3",
                "tp 600 64 600", "/chestcaravan claim create far 3", "tp 505 64 505");
        // The offline player is offered as well as the online ones.
        assertTrue(completions("/chestcaravan claim trust ").containsAll(List.of("Cid", "Dee", "Eve")));
        // Without a claim name, the claim the owner stands in ("near") is used. The last two cases
        // show that untrusting twice gives "isn't trusted".
        String[][] cases = {
                {"trust Dee", "Trusted Dee on 'near'."},
                {"trust Dee far", "Trusted Dee on 'far'."},
                {"trust Eve", "Trusted Eve on 'near'."},
                {"trust Nobody", "Couldn't find a player named 'Nobody'."},
                {"trust Cid", "You already own 'near'."},
                {"trust Dee nope", "No claim of yours named 'nope'."},
                {"untrust Dee far", "Untrusted 'Dee' on 'far'."},
                {"untrust Dee far", "'Dee' isn't trusted on 'far'."},
        };
        for (String[] c : cases) {
            run("/chestcaravan claim " + c[0]);
            assertEquals("[Chest Caravan] " + c[1], last("Cid"), c[0]);
        }
        // `untrust` suggests only players trusted on the claim the owner stands in.
        assertEquals(List.of("Dee", "Eve"), completions("/chestcaravan claim untrust "));
        // In the Nether the owner stands in no claim and has none there, so the claim name is
        // required.
        run("tp 500 64 500 the_nether", "/chestcaravan claim trust Dee");
        assertEquals("[Chest Caravan] You have no claim in this dimension — add a <claimName> argument.", last("Cid"));
    }
}
