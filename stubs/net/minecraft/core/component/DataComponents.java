// Stand-in for Minecraft: the data component types the mod uses.
package net.minecraft.core.component;

import net.minecraft.world.item.enchantment.Enchantable;

public final class DataComponents {
    public static final DataComponentType<Enchantable> ENCHANTABLE = new DataComponentType<>();
}
