// Stand-in for Minecraft: the outcome of a click.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
