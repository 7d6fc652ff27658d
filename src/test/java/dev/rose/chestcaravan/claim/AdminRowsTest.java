/*
 * Writes a move log with one line of each shape, opens the admin History tab through client
 * clicks, and checks the rows parsed from it. It then sends admin teleports, checking both the
 * successful case and the refused ones, and checks that admin actions from a non-admin are
 * ignored.
 */
package dev.rose.chestcaravan.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.client.CaravanClientState;
import dev.rose.chestcaravan.client.CaravanClientState.AdminRow;
import dev.rose.chestcaravan.net.CaravanActionPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.junit.jupiter.api.Test;

/** The admin history rows built from log lines of every shape, and the admin teleport's checks. */
class AdminRowsTest extends HostTest {
    /**
     * Gives the player's dimension followed by `BlockPos.toString()`, for example
     * "minecraft:the_nether BlockPos{x=1, y=70, z=1}".
     */
    private static String where() {
        return host.current().level().dimension().identifier() + " " + host.current().blockPosition();
    }

    @Test
    void historyRowsFromEveryLineShape() throws IOException {
        // Only the first player joins as op, so only that player may use the admin actions.
        run("join Alex op", "join Bea", "as Alex");
        // The log has four well-formed lines plus "garbage" and an empty line. The title below
        // shows 5 rows.
        Files.writeString(gameDir.resolve("world/chestcaravan-logs/moves.log"), String.join("\n",
                "2026-01-01T00:00:00Z Old CUT minecraft:overworld (10,64,10) 5 stacks (9 items)",
                "2026-01-01T00:01:00Z Old PASTE FILTER 2 stacks (4 items) minecraft:overworld -> (20,64,20)"
                        + " [srcs: 2, skipped 0] | 4x minecraft:dirt",
                "2026-01-01T00:02:00Z Old PASTE NORMAL 1 stacks (3 items) minecraft:the_nether (1,70,1) -> minecraft:overworld"
                        + " (30,64,30) | 3x minecraft:stone, 2x no_such:thing || slots=27|0:minecraft:stone:3;27:minecraft:dirt:1;x:y;5::2",
                "2026-01-01T00:03:00Z Old DENIED CUT minecraft:overworld (40,64,40) claim=bee owner=Bea",
                "garbage", ""));
        run("key gui", "click 178 39", "click 683 91"); // Admin tab, History
        List<AdminRow> rows = CaravanClientState.adminRows;
        // Row 0 is not a history row, and the rows after it run newest first, so the denied cut
        // comes before the three older lines.
        assertEquals(List.of("History (5)", false, "DENIED CUT"),
                List.of(CaravanClientState.adminTitle, rows.get(0).isHistory(), rows.get(1).action()));
        // Newest first means index 2 holds the third log line, index 3 the second, and index 4 the
        // first.
        AdminRow normal = rows.get(2), sweep = rows.get(3), cut = rows.get(4);
        assertEquals(List.of("minecraft:overworld", 30, "minecraft:the_nether", 1, 70, true),
                List.of(normal.dim(), normal.x(), normal.srcDim(), normal.srcX(), normal.srcY(), normal.hasSrcTp()));
        // The item list keeps an id that no registry knows, "no_such:thing", by its name.
        assertEquals(List.of(new CaravanClientState.AdminItem("minecraft:stone", 3), new CaravanClientState.AdminItem("no_such:thing", 2)),
                normal.items());
        // Of the layout entries, only "0:minecraft:stone:3" is kept. Slot 27 is outside a size of
        // 27, and "x:y" and "5::2" are malformed.
        assertEquals(new CaravanClientState.AdminLayout(27, List.of(new CaravanClientState.AdminSlot(0, "minecraft:stone", 3))),
                normal.layout());
        // The FILTER paste line names no source position, so it has no source teleport and no
        // link.
        assertEquals(List.of(true, "minecraft:overworld", 20, false, ""),
                List.of(sweep.hasTp(), sweep.dim(), sweep.x(), sweep.hasSrcTp(), sweep.link()));
        // The cut has no later paste from (10,64,10), so its link says it is not pasted yet.
        assertEquals(List.of(9, 5, false, false, "→ not pasted yet"),
                List.of(cut.count(), cut.stacks(), cut.hasItems(), cut.hasLayout(), cut.link()));

        ClientPlayNetworking.send(new CaravanActionPayload("admin.tp", normal.srcDim(), "1 70 1", 0));
        assertEquals("minecraft:the_nether BlockPos{x=1, y=70, z=1}", where());
        // A y of 3000 is outside the world's height, so the teleport is refused with a message.
        ClientPlayNetworking.send(new CaravanActionPayload("admin.tp", "minecraft:overworld", "0 3000 0", 0));
        assertEquals("[Chest Caravan] That log entry's coordinates are out of world bounds — not teleporting.", last("Alex"));
        // An unknown dimension does not move the player, who is still where the first teleport put
        // them.
        ClientPlayNetworking.send(new CaravanActionPayload("admin.tp", "minecraft:nowhere", "0 64 0", 0));
        assertEquals("minecraft:the_nether BlockPos{x=1, y=70, z=1}", where());
        run("as Bea");
        // The server-side handler is called directly for a non-admin. Neither the teleport nor the
        // bypass toggle takes effect.
        ServerPlayNetworking.receive(host.current(), new CaravanActionPayload("admin.tp", "minecraft:the_nether", "5 70 5", 0));
        ServerPlayNetworking.receive(host.current(), new CaravanActionPayload("admin.bypass", "", "", 1));
        assertEquals("minecraft:overworld BlockPos{x=0, y=64, z=0}", where()); // not an admin: ignored
        assertFalse(CaravanAdmin.bypassOn(host.current()));
    }
}
