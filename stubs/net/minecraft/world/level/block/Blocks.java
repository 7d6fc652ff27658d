// Stand-in for Minecraft: the block constants the host uses (all blocks are in BuiltInRegistries.BLOCK).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.getOptional(Identifier.fromNamespaceAndPath("minecraft", "air")).orElseThrow();
}
