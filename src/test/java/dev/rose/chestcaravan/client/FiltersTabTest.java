package dev.rose.chestcaravan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.clipboard.PlayerClipboard;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;
import dev.rose.chestcaravan.move.PasteMode;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 19: every control of the Filters tab changes the player's clipboard on the server. */
class FiltersTabTest extends HostTest {
    @Test
    void filtersTabControlsChangeServerState() {
        run("join Alex", "hold sea_pickle", "enchant chestcaravan:portage 3", "key gui");
        PlayerClipboard clip = ClipboardStorage.get(host.server()).clipboard(host.current().getUUID());
        run("click 640 91", "click 758 112", "click 550 169"); // Existing only, Pull from, row "cobbles"
        assertEquals(List.of(PasteMode.EXISTING_ONLY, false, "cobbles"),
                List.of(clip.mode(), clip.filterFromAll(), clip.activeFilter()));

        run("click 434 95", "drag 65 123 550 189"); // show inventory, drag the held item onto "woods"
        assertTrue(clip.filter("woods").rules().contains("minecraft:sea_pickle"));

        run("click 535 436"); // New filter: its editor opens
        run("click 640 246", "type diamond", "click 500 270"); // search the picker, click an item
        run("drag 536 275 640 140"); // drag another result onto the rules box
        run("click 600 410", "type ~ingot", "click 780 410"); // advanced rule + Add
        List<String> rules = clip.filter("custom").rules();
        assertEquals(3, rules.size(), rules.toString());
        assertTrue(rules.get(0).contains("diamond") && rules.get(1).contains("diamond") && rules.get(2).equals("~ingot"));
        assertEquals(rules, CaravanClientState.filters.get(13).rules());

        run("click 786 99"); // remove the first rule
        assertEquals(2, rules.size());
        run("click 492 76", "click 786 149"); // back to the list, delete "stones"
        assertEquals(null, clip.filter("stones"));
        run("click 640 436"); // Reset presets
        assertEquals(9, clip.filter("stones").rules().size());
        assertFalse(clip.filter("custom").rules().isEmpty());
    }
}
