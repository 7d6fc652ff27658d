// Stand-in for Minecraft: an enchantment (name, definition with supported items).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet,
        DataComponentMap effects) {

    /**
     * Keeps only supportedItems; weight, levels, costs, anvil cost and slots are dropped, while
     * Minecraft's definition stores them all.
     */
    public static EnchantmentDefinition definition(HolderSet<Item> supportedItems, int weight, int maxLevel, Cost minCost,
            Cost maxCost, int anvilCost, EquipmentSlotGroup... slots) {
        return new EnchantmentDefinition(supportedItems);
    }

    public static Cost dynamicCost(int base, int perLevelAboveFirst) {
        return new Cost();
    }

    /** True when the stack's item is one of the supported items. */
    public boolean canEnchant(ItemStack stack) {
        return definition.supportedItems().contains(stack.getItem().builtInRegistryHolder());
    }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems) {
    }

    public record Cost() {
    }
}
