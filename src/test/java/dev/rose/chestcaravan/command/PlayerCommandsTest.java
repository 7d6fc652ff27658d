/*
 * Runs each player's /chestcaravan commands and compares the messages sent back. It covers status,
 * listing and editing the cut queue, paste modes gated by Portage level, filters, and stepping the
 * mode with sneak plus scroll. Each test joins its own player so that messages and queues do not
 * mix. Cli joins first so it is the local client the scroll test acts through. Most checks compare
 * the last few messages, so one extra or missing message shifts them all.
 */
package dev.rose.chestcaravan.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1-5 and 13: a player's /chestcaravan commands and sneak + scroll, with their refusals. */
class PlayerCommandsTest extends HostTest {
    @BeforeAll
    static void joinClientPlayer() {
        run("join Cli"); // the first to join is the local client's player
    }

    /**
     * Joins a player who holds a sea pickle enchanted with Portage at the given level.
     */
    private static void joinWithPortage(String name, int level) {
        run("join " + name, "hold sea_pickle", "enchant chestcaravan:portage " + level);
    }

    /**
     * Returns the last n messages told to the player. subList throws if fewer than n were told.
     */
    private static List<String> tail(String name, int n) {
        List<String> all = told(name);
        return all.subList(all.size() - n, all.size());
    }

    @Test
    void statusShowsQueueModePortageAndConfig() {
        run("join Sam", "/chestcaravan");
        // Without Portage the cap is 0 and the level shows as 0.
        assertTrue(told("Sam").contains("[Chest Caravan] Queue: 0/0  Mode: Normal  Portage: 0"));
        run("hold sea_pickle", "enchant chestcaravan:portage 2", "/chestcaravan status");
        // Portage II caps the queue at 8. The second line echoes the config values.
        assertEquals(List.of("[Chest Caravan] Queue: 0/8  Mode: Normal  Portage: II",
                "[Chest Caravan] requireEnchant=true, maxChests=16, removeSourceChest=false, returnChestItem=true, useDevNames=false"),
                tail("Sam", 2));
    }

    @Test
    void listNumbersCutsWithSlotsFilledGoneAndUnloaded() {
        joinWithPortage("Lia", 1);
        run("/chestcaravan list");
        assertEquals("[Chest Caravan] Nothing cut yet.", last("Lia"));
        // Entry 1 shows 54 slots against the barrel's 27. Setting 105,64,0 to air after its cut
        // makes entry 3 report gone.
        run("tp 102 64 2", "place 100 64 0 chest 101 0", "put 100 64 0 3 diamond 5", "place 103 64 0 barrel",
                "place 105 64 0 chest", "use 100 64 0", "use 103 64 0", "use 105 64 0", "place 105 64 0 air",
                "/chestcaravan list");
        assertEquals(List.of("[Chest Caravan] Cut queue (3):",
                "[Chest Caravan]   1. minecraft:overworld @ 100, 64, 0 (54 slots, 1 filled)",
                "[Chest Caravan]   2. minecraft:overworld @ 103, 64, 0 (27 slots, 0 filled)",
                "[Chest Caravan]   3. minecraft:overworld @ 105, 64, 0 (gone)"), tail("Lia", 4));
        // With its chunk unloaded, entry 1 cannot be read and shows size ?. The last 3 messages
        // skip the header, so index 0 is that entry.
        run("unload 100 0", "/chestcaravan list");
        assertEquals("[Chest Caravan]   1. minecraft:overworld @ 100, 64, 0 (size ?)", tail("Lia", 3).get(0));
    }

    @Test
    void queueEditingMovesRemovesAndClears() {
        joinWithPortage("Quin", 1);
        // The queue runs 200,202,204. next 2 makes it 202,200,204, order 3 1 makes it 204,202,200,
        // and remove 2 leaves 204,200.
        run("tp 202 64 2", "place 200 64 0 chest", "place 202 64 0 chest", "place 204 64 0 barrel",
                "use 200 64 0", "use 202 64 0", "use 204 64 0",
                "/chestcaravan next 2", "/chestcaravan order 3 1", "/chestcaravan remove 2", "/chestcaravan list");
        assertEquals(List.of("[Chest Caravan] Moved #2 to the front.", "[Chest Caravan] Moved #3 to position 1.",
                "[Chest Caravan] Removed #2. 2 left.", "[Chest Caravan] Cut queue (2):",
                "[Chest Caravan]   1. minecraft:overworld @ 204, 64, 0 (27 slots, 0 filled)",
                "[Chest Caravan]   2. minecraft:overworld @ 200, 64, 0 (27 slots, 0 filled)"), tail("Quin", 6));
        run("/chestcaravan clear", "/chestcaravan list");
        assertEquals(List.of("[Chest Caravan] Cleared 2 cuts.", "[Chest Caravan] Nothing cut yet."), tail("Quin", 2));
    }

    @Test
    void badQueueIndexIsRefused() {
        // Every index on an empty queue is refused, and order 1 2 is refused on #1. next 0 fails
        // earlier, in Brigadier's integer argument minimum, so its message has no prefix and is
        // checked on its own.
        run("join Ned", "/chestcaravan next 1", "/chestcaravan remove 2", "/chestcaravan order 1 2",
                "/chestcaravan next 0");
        assertEquals(List.of("[Chest Caravan] No cut at #1 (0 queued).", "[Chest Caravan] No cut at #2 (0 queued).",
                "[Chest Caravan] No cut at #1 (0 queued)."), tail("Ned", 4).subList(0, 3));
        assertTrue(last("Ned").startsWith("Integer must not be less than 1, found 0"));
    }

    @Test
    void modeShowsUnlockedAndSetsWhatPortageAllows() {
        joinWithPortage("Mo", 2);
        // Portage II unlocks Normal and Existing only. Filter needs III.
        run("/chestcaravan mode", "/chestcaravan mode existing", "/chestcaravan mode filter");
        assertEquals(List.of("[Chest Caravan] Mode: Normal. Unlocked: Normal, Existing only.",
                "[Chest Caravan] Paste mode: Existing only.", "[Chest Caravan] Filter mode needs Portage III."),
                tail("Mo", 3));
        // Enchanting again at level 3 unlocks Filter.
        run("hold sea_pickle", "enchant chestcaravan:portage 3", "/chestcaravan mode filter", "/chestcaravan mode");
        assertEquals(List.of("[Chest Caravan] Paste mode: Filter.",
                "[Chest Caravan] Mode: Filter. Unlocked: Normal, Existing only, Filter."), tail("Mo", 2));
    }

    @Test
    void modesAreLockedWithoutPortage() {
        run("join Lou", "/chestcaravan mode", "/chestcaravan mode normal", "/chestcaravan mode existing",
                "/chestcaravan mode filter");
        // Without Portage, each mode names the level it needs: I, II and III.
        assertEquals(List.of("[Chest Caravan] Mode: Normal. Unlocked: none.",
                "[Chest Caravan] Normal mode needs Portage I.", "[Chest Caravan] Existing only mode needs Portage II.",
                "[Chest Caravan] Filter mode needs Portage III."), tail("Lou", 4));
    }

    @Test
    void filtersCreateRulesUseDeleteAndReset() {
        run("join Fay", "/chestcaravan filter create ores", "/chestcaravan filter addrule ores minecraft:diamond",
                "/chestcaravan filter addrule ores #c:ores", "/chestcaravan filter addrule ores ~raw iron",
                "/chestcaravan filter delrule ores minecraft:diamond", "/chestcaravan filter use ores",
                "/chestcaravan filter fromall off", "/chestcaravan filter show ores", "/chestcaravan filter");
        // The show line sits 16 messages from the end because the bare filter listing prints 15
        // lines after it. Adding or removing a preset shifts that index.
        assertEquals("[Chest Caravan] Filter 'ores': #c:ores, ~raw iron", tail("Fay", 16).get(0));
        // The star marks ores as the filter in use. Deleting minecraft:diamond left 2 of its 3
        // rules.
        assertEquals("[Chest Caravan] * ores (2 rules)", last("Fay"));
        assertFalse(ClipboardStorage.get(host.server()).clipboard(host.current().getUUID()).filterFromAll());
        // Reset restores the presets stones and cobbles and drops the dirt rule added to cobbles.
        // It does not bring back the deleted ores.
        run("/chestcaravan filter delete ores", "/chestcaravan filter delete stones",
                "/chestcaravan filter addrule cobbles minecraft:dirt", "/chestcaravan filter reset",
                "/chestcaravan filter show cobbles", "/chestcaravan filter show stones", "/chestcaravan filter show ores");
        assertEquals(List.of("[Chest Caravan] Filter 'cobbles': ~cobble",
                "[Chest Caravan] Filter 'stones': ~stone, ~granite, ~diorite, ~andesite, ~deepslate, ~tuff, ~calcite, ~dripstone, ~gravel",
                "[Chest Caravan] No filter named 'ores'."), tail("Fay", 3));
    }

    @Test
    void unknownFilterOrRuleIsRefused() {
        run("join Uma", "/chestcaravan filter show nope", "/chestcaravan filter use nope",
                "/chestcaravan filter delete nope", "/chestcaravan filter addrule nope ~x",
                "/chestcaravan filter delrule nope ~x", "/chestcaravan filter delrule stones ~nothing",
                "/chestcaravan filter create stones");
        String none = "[Chest Caravan] No filter named 'nope'.";
        // Each action on a missing filter gives the same refusal. A missing rule and a duplicate
        // name each get their own message.
        assertEquals(List.of(none, none, none, none, none, "[Chest Caravan] 'stones' has no rule '~nothing'.",
                "[Chest Caravan] A filter named 'stones' already exists."), tail("Uma", 7));
    }

    @Test
    void sneakScrollWithArmedSelectItemStepsPasteMode() {
        run("as Cli", "hold sea_pickle", "enchant chestcaravan:portage 3", "sneak on", "scroll 1");
        // Sneaking and scrolling 1 steps Normal to Existing only. The message goes to the action
        // bar.
        assertEquals("[actionbar] [Chest Caravan] Paste mode: Existing only", last("Cli"));
        run("scroll -1");
        assertEquals("[actionbar] [Chest Caravan] Paste mode: Normal", last("Cli"));
        // Message count before the scrolls below, none of which may tell anything.
        int seen = told("Cli").size();
        run("sneak off", "scroll 1", "sneak on", "key gui");
        assertNotNull(Minecraft.getInstance().gui.screen());
        // None of these may tell anything: scrolling without sneaking, with the panel open, while
        // holding stone, or with a newly held sea pickle that has no Portage.
        run("scroll 1", "esc", "hold stone", "scroll 1", "hold sea_pickle", "scroll 1");
        assertEquals(seen, told("Cli").size());
    }
}
