// Stand-in for Minecraft: what the crosshair rests on.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        BLOCK
    }
}
