package dev.rose.chestcaravan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;
import dev.rose.chestcaravan.clipboard.CutEntry;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 11/12 from the client: look + the cut, paste and pick keys, with the select item where asked. */
class ClientKeysTest extends HostTest {
    private static String slot0(int x) {
        return container(x, 64, 10).getItem(0).toString();
    }

    @Test
    void keysCutAndPasteTheLookedAtChest() {
        run("join Alex", "tp 13 64 12", "place 10 64 10 chest", "put 10 64 10 0 diamond 5", "place 12 64 10 chest",
                "place 14 64 10 stone", "place 16 64 10 chest", "hold sea_pickle", "look 10 64 10", "key cut");
        run("enchant chestcaravan:portage 1", "look 14 64 10", "key cut"); // not armed, then not a chest
        assertTrue(told("Alex").isEmpty()); // nothing was sent
        List<CutEntry> queue = ClipboardStorage.get(host.server()).clipboard(host.current().getUUID()).queue();
        run("look 10 64 10", "key cut", "look 12 64 10", "key pick");
        assertEquals("5 minecraft:diamond", slot0(12));
        run("key cut", "hold dirt", "look 16 64 10", "key pick", "key paste");
        assertTrue(last("Alex").startsWith("[Chest Caravan] Cut the chest at 12"), last("Alex")); // nothing sent
        config("keybindsRequireSelectItem", false);
        config("requireEnchant", false); // the server's paste asks for Portage otherwise
        run("key pick");
        assertEquals(1, queue.size()); // the pick key always needs the select item
        run("key paste");
        assertEquals(List.of(0, "5 minecraft:diamond"), List.of(queue.size(), slot0(16)));
    }
}
