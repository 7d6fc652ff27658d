// Stand-in for Minecraft: the component that makes an item enchantable.
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {
}
