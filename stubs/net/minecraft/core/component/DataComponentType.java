// Stand-in for Minecraft: the type of one data component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
