/*
 * Writes legacy flat save files and a legacy move log into the world, restarts so that start-up
 * reads them, and checks what a joined player is then told. It also checks that the data was moved
 * to the new locations and that a second restart does not import the legacy claims again.
 */
package dev.rose.chestcaravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

import org.junit.jupiter.api.Test;

/** Legacy flat save files and the legacy move log found in the world are taken in at the next start. */
class LegacyFilesTest extends HostTest {
    /**
     * The key the legacy files store data under; the later checks pass only if the joined player
     * has this id.
     */
    private static final UUID ALEX = UUIDUtil.createOfflinePlayerUUID("Alex");

    /**
     * Builds a one-claim legacy JSON array. Only the claim name changes between calls, so the
     * second import can be told apart from the first.
     */
    private static String claim(String name) {
        return "[{\"owner\": " + UUIDUtil.CODEC.encode(ALEX) + ", \"name\": \"" + name
                + "\", \"dimension\": \"minecraft:overworld\", \"center\": [40, 64, 40], \"radius\": 5}]";
    }

    @Test
    void legacyFilesAreTakenInOnce() throws IOException {
        Path world = gameDir.resolve("world");
        Path data = world.resolve("data");
        Files.writeString(data.resolve("chestcaravan_clipboards.dat"),
                "{\"" + ALEX + "\": [{\"dimension\": \"minecraft:overworld\", \"pos\": [7, 64, 7]}]}");
        Files.writeString(data.resolve("chestcaravan_claims.dat"), claim("old"));
        Files.writeString(world.resolve("chestcaravan-moves.log"), "legacy line\n");
        // The restart is needed because the legacy files are only read when the server starts.
        run("restart", "join Alex", "/chestcaravan list", "/chestcaravan mode", "/chestcaravan claim list");
        // The legacy clipboard entry carries only a dimension and a position, so the queue shows
        // "size ?".
        assertEquals(List.of("[Chest Caravan] Cut queue (1):",
                "[Chest Caravan]   1. minecraft:overworld @ 7, 64, 7 (size ?)",
                "[Chest Caravan] Mode: Normal. Unlocked: none.", "[Chest Caravan] Your claims (1):",
                "[Chest Caravan]   old — overworld 40, 64, 40 r5"), told("Alex"));
        assertTrue(Files.exists(data.resolve("chestcaravan/clipboards.dat")));

        // The legacy log is moved, not copied, into the logs folder as a file named "moves-*" with
        // its line intact.
        assertFalse(Files.exists(world.resolve("chestcaravan-moves.log")));
        try (var logs = Files.list(world.resolve("chestcaravan-logs"))) {
            Path moved = logs.filter(p -> p.getFileName().toString().startsWith("moves-")).findFirst().orElseThrow();
            assertEquals(List.of("legacy line"), Files.readAllLines(moved));
        }

        // The claims file is rewritten with a new name, yet the list still shows "old", so the
        // legacy file is not taken in again.
        Files.writeString(data.resolve("chestcaravan_claims.dat"), claim("new"));
        run("restart", "join Alex", "/chestcaravan claim list");
        assertEquals("[Chest Caravan]   old — overworld 40, 64, 40 r5", last("Alex"));
    }
}
