/*
 * Builds the built-in filters each player starts with, using the rule syntax of Filter: ~ for a
 * substring of the item id, # for a tag, anything else as an exact id. defaults() returns a new
 * mutable list on each call, so a caller can edit its copy without touching other players'
 * filters.
 */
package dev.rose.chestcaravan.clipboard;

import java.util.ArrayList;
import java.util.List;

/** Built-in filter presets. */
public final class FilterPresets {
    private FilterPresets() {}

    /** Every vanilla wood species. */
    private static final List<String> WOOD_SPECIES = List.of(
            "~oak", "~spruce", "~birch", "~jungle", "~acacia", "~dark_oak",
            "~mangrove", "~cherry", "~pale_oak", "~bamboo", "~crimson", "~warped");

    /** A fresh list of the built-in filters. */
    public static List<Filter> defaults() {
        List<Filter> list = new ArrayList<>();
        list.add(new Filter("stones", List.of("~stone", "~granite", "~diorite", "~andesite", "~deepslate", "~tuff", "~calcite", "~dripstone", "~gravel")));
        list.add(new Filter("cobbles", List.of("~cobble")));
        // Substring rules match anywhere in the full id, so ~oak also covers dark_oak and pale_oak
        // items.
        list.add(new Filter("woods", WOOD_SPECIES));
        list.add(new Filter("logs_planks", List.of("~log", "~planks", "~_wood", "~stripped_")));
        list.add(new Filter("logs", List.of("~log", "~_wood", "~stripped_")));
        list.add(new Filter("planks", List.of("~planks")));
        list.add(new Filter("wood_items", List.of("~wooden_", "~_boat", "~_sign",
                "minecraft:stick", "minecraft:bowl", "minecraft:ladder",
                "minecraft:crafting_table", "minecraft:barrel", "minecraft:chest")));
        list.add(new Filter("decorative", List.of("~carpet", "~banner", "~candle", "~glass", "~terracotta", "~concrete", "~wool",
                "~flower", "~coral", "~lantern", "~torch", "~pot",
                "minecraft:painting", "minecraft:item_frame", "minecraft:glow_item_frame")));
        list.add(new Filter("nether", List.of("~nether", "~soul_", "~basalt", "~blackstone", "~quartz", "~glowstone", "~magma")));
        list.add(new Filter("potions", List.of("~potion", "minecraft:tipped_arrow")));
        // These rules carry no prefix, so each is parsed as an exact id; with no namespace given,
        // Identifier parsing uses minecraft, so rotten_flesh matches minecraft:rotten_flesh.
        list.add(new Filter("mobs", List.of("rotten_flesh", "bone", "string", "spider_eye", "gunpowder",
                "ender_pearl", "blaze_rod", "slime_ball", "phantom_membrane", "leather", "feather")));
        // Mixes a tag rule with substrings; an ore stack matches if it is in #c:ores or its id
        // contains _ore, whichever rule comes first.
        list.add(new Filter("resources", List.of("#c:ores", "~_ore", "~raw_", "~ingot", "~nugget",
                "~coal", "~diamond", "~emerald", "~lapis", "~amethyst")));
        list.add(new Filter("redstone", List.of("~redstone", "~piston", "~rail", "~button", "~pressure_plate",
                "minecraft:repeater", "minecraft:comparator", "minecraft:observer", "minecraft:hopper",
                "minecraft:dropper", "minecraft:dispenser", "minecraft:lever", "minecraft:target",
                "minecraft:daylight_detector")));
        return list;
    }

    /** True if {@code name} is the name of a built-in preset. */
    public static boolean isPreset(String name) {
        // Rebuilds the whole preset list on each call just to compare names.
        for (Filter f : defaults()) if (f.name().equals(name)) return true;
        return false;
    }
}
