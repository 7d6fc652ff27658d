/*
 * Checks Portage through the held item's level and the chat replies. The enchant takes only on the
 * configured select item, and each level sets the queue cap and the unlocked paste modes. With
 * requireEnchant off, the select item counts as level III.
 */
package dev.rose.chestcaravan.enchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.move.Gating;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 14: Portage enchants only the select item; its level caps the queue and unlocks modes. */
class PortageTest extends HostTest {
    private static final String P = "[Chest Caravan] ";


    /**
     * Portage level of the current player's main-hand item, as Gating computes it.
     */
    private static int held() {
        return Gating.portageLevel(host.current().getMainHandItem());
    }

    @Test
    void portageGoesOnTheSelectItemOnly() {
        run("join Alex", "place 1 64 2 chest", "hold sea_pickle", "use 1 64 2",
                "enchant chestcaravan:portage 2", "/chestcaravan status", "hold diamond", "enchant chestcaravan:portage 2");
        // The diamond is not the select item, so the enchant does not take.
        assertEquals(0, held());
        // The first use came before the enchant and was refused. After it, level II shows a cap of
        // 8.
        assertEquals(List.of(P + "Hold a Portage-enchanted select item to cut chests.",
                P + "Queue: 0/8  Mode: Normal  Portage: II"), told("Alex").subList(0, 2));
    }

    @Test
    void levelsCapTheQueueAndUnlockModes() {
        run("join Bea", "tp 100 64 0", "hold sea_pickle", "enchant chestcaravan:portage 1");
        for (int x = 100; x < 104; x++) run("place " + x + " 64 2 chest", "use " + x + " 64 2");
        run("/chestcaravan mode existing", "enchant chestcaravan:portage 2", "/chestcaravan mode existing",
                "/chestcaravan mode filter", "enchant chestcaravan:portage 3", "/chestcaravan mode filter", "/chestcaravan status");
        config("maxChests", 5);
        run("/chestcaravan status");
        config("maxChests", 16);
        List<String> told = told("Bea");
        assertEquals(List.of(P + "Clipboard is full (3). Paste one, un-cut, or /chestcaravan remove first.",
                P + "Existing only mode needs Portage II.", P + "Paste mode: Existing only.",
                P + "Filter mode needs Portage III.", P + "Paste mode: Filter.",
                P + "Queue: 3/16  Mode: Filter  Portage: III"), told.subList(3, 9));
        // At level III the cap follows maxChests, so setting it to 5 shows 3/5.
        assertTrue(told.contains(P + "Queue: 3/5  Mode: Filter  Portage: III"));
    }

    @Test
    void selectItemFollowsTheConfigAndRequireEnchantOffIsThree() {
        config("selectItem", "minecraft:stick");
        run("join Cy", "hold sea_pickle", "enchant chestcaravan:portage 1");
        int pickle = held();
        run("hold stick", "enchant chestcaravan:portage 1");
        int stick = held();
        config("requireEnchant", false);
        run("hold stick", "/chestcaravan status");
        // The config is restored before the asserts, so a failure does not leave it changed for
        // later tests.
        config("selectItem", "minecraft:sea_pickle");
        config("requireEnchant", true);
        // The pickle reads 0 because the stick had replaced it as select item, while the stick
        // took level 1.
        assertEquals(List.of(0, 1), List.of(pickle, stick));
        // With requireEnchant off, the unenchanted stick reports Portage III and the full cap of
        // 16.
        assertTrue(told("Cy").contains(P + "Queue: 0/16  Mode: Normal  Portage: III"));
    }
}
