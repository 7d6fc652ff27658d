package dev.rose.chestcaravan.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.client.CaravanClientState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 10: reload (op or console) re-reads the config and resends every online player's state. */
class ReloadCommandTest extends HostTest {
    @BeforeAll
    static void joinPlayers() {
        run("join Alex", "join Bob op", "join Cid"); // Alex is the local client's player
    }


    @Test
    void reloadRereadsConfigAndResendsEveryPlayersState() {
        assertEquals(0, CaravanClientState.cap);
        config("requireEnchant", false); // from the console
        // Alex's client got the new state without a command of his own
        assertEquals(3, CaravanClientState.level);
        assertEquals(16, CaravanClientState.cap);
        writeConfig("maxChests", 5);
        run("as Bob", "/chestcaravan reload");
        assertTrue(last("Bob").startsWith("[Chest Caravan] Config reloaded."));
        assertEquals(5, CaravanClientState.cap);
        run("/chestcaravan");
        assertTrue(last("Bob").startsWith("[Chest Caravan] requireEnchant=false, maxChests=5,"));
    }

    @Test
    void reloadIsRefusedToNonOps() {
        writeConfig("useDevNames", true);
        run("as Cid", "/chestcaravan reload", "/chestcaravan");
        assertFalse(last("Cid").contains("useDevNames=true"));
        writeConfig("useDevNames", false);
    }
}
