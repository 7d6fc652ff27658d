// Stand-in for Minecraft: world-frame debug shapes, recorded instead of drawn.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    /** The shapes drawn in the current world frame (the host clears it before each frame). */
    public static final List<String> DRAWN = new ArrayList<>();

    public static void line(Vec3 from, Vec3 to, int color, float width) {
        DRAWN.add("line " + from + " " + to + " #" + Integer.toHexString(color));
    }

    public static void cuboid(BlockPos pos, GizmoStyle style) {
        DRAWN.add("cuboid " + pos + " " + style);
    }
}
