// Stand-in for Minecraft: the block and item registries, filled with a compact list of vanilla ids.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;

/**
 * Unlike Minecraft's, these registries hold only the listed vanilla ids, filled in a static
 * initializer; every block id is also registered as an item, and block ids ending in chest become
 * ChestBlock instances.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    private static final String BLOCKS = "air stone cobblestone dirt grass_block oak_planks glass chest trapped_chest barrel";
    private static final String ITEMS = BLOCKS + " barrier sea_pickle granite diorite andesite deepslate cobbled_deepslate"
            + " tuff calcite dripstone_block gravel sand mossy_cobblestone stone_bricks oak_log spruce_log birch_log"
            + " jungle_log acacia_log dark_oak_log mangrove_log cherry_log pale_oak_log crimson_stem warped_stem"
            + " stripped_oak_log oak_wood spruce_planks birch_planks bamboo_planks bamboo stick bowl ladder crafting_table"
            + " wooden_sword wooden_pickaxe oak_boat oak_sign white_wool white_carpet white_banner candle"
            + " white_terracotta white_concrete poppy flower_pot brain_coral lantern torch painting item_frame"
            + " glow_item_frame netherrack nether_bricks nether_wart soul_sand soul_torch basalt blackstone quartz"
            + " glowstone magma_block potion splash_potion tipped_arrow arrow rotten_flesh bone bone_meal string"
            + " spider_eye gunpowder ender_pearl blaze_rod slime_ball phantom_membrane leather feather coal_ore iron_ore"
            + " gold_ore diamond_ore raw_iron raw_gold iron_ingot gold_ingot copper_ingot netherite_ingot iron_nugget"
            + " gold_nugget coal diamond emerald lapis_lazuli amethyst_shard redstone redstone_torch piston sticky_piston"
            + " rail powered_rail stone_button stone_pressure_plate repeater comparator observer hopper dropper"
            + " dispenser lever target daylight_detector diamond_sword diamond_pickaxe iron_sword bread apple"
            + " cooked_beef wheat wheat_seeds ender_chest shulker_box";

    static {
        for (String id : BLOCKS.split(" ")) {
            register(BLOCK, Registries.BLOCK, id, id.endsWith("chest") ? new ChestBlock() : new Block(id.equals("barrel")));
        }
        for (String id : ITEMS.split(" ")) register(ITEM, Registries.ITEM, id, new Item());
    }

    private static <T> void register(Registry<T> registry, ResourceKey<Registry<T>> key, String id, T value) {
        Registry.register(registry, ResourceKey.create(key, Identifier.fromNamespaceAndPath("minecraft", id)), value);
    }
}
