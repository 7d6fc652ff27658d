/*
 * Builds up a clipboard entry, mode, filter and claim, restarts the server, and checks that each
 * still shows up after the player joins again.
 */
package dev.rose.chestcaravan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 16: clipboards (queue, mode, filters) and claims survive a restart. */
class SavedDataTest extends HostTest {
    @Test
    void clipboardAndClaimsSurviveRestart() {
        // With the enchantment requirement off, a plain sea pickle in hand is enough to cut the
        // chest.
        config("requireEnchant", false);
        run("join Alex", "place 2 64 2 chest", "hold sea_pickle", "use 2 64 2",
                "/chestcaravan mode existing", "/chestcaravan filter create ores",
                "/chestcaravan filter addrule ores minecraft:diamond", "/chestcaravan filter use ores",
                "/chestcaravan claim create home 10",
                "restart", "join Alex",
                "/chestcaravan list", "/chestcaravan mode", "/chestcaravan filter", "/chestcaravan filter show ores",
                "/chestcaravan claim list");
        // The lines are joined and checked with `contains`, so the prefix, order and extra lines
        // do not matter.
        String out = String.join("\n", told("Alex"));
        for (String line : new String[] {"1. minecraft:overworld @ 2, 64, 2", "Mode: Existing only.", "* ores (1 rules)",
                "Filter 'ores': minecraft:diamond", "home — overworld 0, 64, 0 r10"}) {
            assertTrue(out.contains(line), line + " missing from:\n" + out);
        }
    }
}
