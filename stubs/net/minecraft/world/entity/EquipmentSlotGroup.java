// Stand-in for Minecraft: the slot groups an enchantment is active in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND
}
