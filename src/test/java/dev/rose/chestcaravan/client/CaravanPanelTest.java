/*
 * Queues a chest of 5 diamonds and a barrel of 10 oak logs, opens the panel with the gui key and
 * clicks its queue buttons, then reads the queue on the server. After the chest's chunk is
 * unloaded, a reopened panel must show its cached contents. The last clicks must also be saved to
 * the client config file.
 */
package dev.rose.chestcaravan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;
import dev.rose.chestcaravan.clipboard.CutEntry;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** Job 18: the gui key syncs and opens the panel; its queue rows, inventory, Style and Scale buttons. */
class CaravanPanelTest extends HostTest {
    @Test
    void panelShowsQueueAndItsButtonsWork() throws Exception {
        run("join Alex", "tp 11 64 12", "hold sea_pickle", "enchant chestcaravan:portage 3",
                "place 10 64 10 chest", "put 10 64 10 0 diamond 5", "place 12 64 10 barrel",
                "put 12 64 10 2 oak_log 10", "use 10 64 10", "use 12 64 10", "key gui");
        assertInstanceOf(CaravanScreen.class, Minecraft.getInstance().gui.screen());
        List<CaravanClientState.ChestView> chests = CaravanClientState.chests;
        assertEquals(List.of(true, true, 5, 10), List.of(chests.get(0).isLive(), chests.get(1).isLive(),
                chests.get(0).total(), chests.get(1).total()));

        // The queue is read only once. The later asserts see the clicks' effects because the
        // clipboard changes this same list.
        List<CutEntry> queue = ClipboardStorage.get(host.server()).clipboard(host.current().getUUID()).queue();
        run("click 412 97"); // row 2: move to front
        assertEquals(new BlockPos(12, 64, 10), queue.get(0).pos());
        // After the move the barrel is row 1, so removing that row leaves only the chest.
        run("click 430 76"); // row 1: remove
        assertEquals(List.of(new BlockPos(10, 64, 10)), queue.stream().map(CutEntry::pos).toList());

        // The panel is closed and opened again so that it shows the chest while its chunk is
        // unloaded.
        run("tp 100 64 100", "unload 10 10", "esc", "key gui");
        CaravanClientState.ChestView cached = CaravanClientState.chests.get(0);
        assertTrue(cached.isCached());
        assertEquals("5 minecraft:diamond", cached.stacks().get(0).toString());

        run("click 434 97", "click 760 39", "click 680 39"); // inventory Show, Style, Scale
        // Whitespace is stripped so the check does not depend on how the JSON is indented. The
        // three keys must still appear in this order.
        String saved = Files.readString(gameDir.resolve("config/chestcaravan-client.json")).replaceAll("\\s", "");
        assertTrue(saved.contains("\"style\":\"PASSTHROUGH\",\"guiScale\":\"X100\",\"inventoryShown\":true"), saved);
    }
}
