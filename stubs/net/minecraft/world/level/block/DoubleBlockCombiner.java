// Stand-in for Minecraft: which half of a double block a state is.
package net.minecraft.world.level.block;

public final class DoubleBlockCombiner {
    public enum BlockType {
        SINGLE, FIRST, SECOND
    }
}
