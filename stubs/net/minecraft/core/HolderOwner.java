// Stand-in for Minecraft: what owns a holder set (a registry lookup).
package net.minecraft.core;

public interface HolderOwner<T> {
}
