// Stand-in for Minecraft: the item constants the mod names (all vanilla items are in BuiltInRegistries.ITEM).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = get("air");
    public static final Item BARRIER = get("barrier");
    public static final Item SEA_PICKLE = get("sea_pickle");

    private static Item get(String path) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.fromNamespaceAndPath("minecraft", path)).orElseThrow();
    }
}
