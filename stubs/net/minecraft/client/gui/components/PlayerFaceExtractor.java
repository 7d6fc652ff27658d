// Stand-in for Minecraft: draws a player's face; here a blank placeholder square.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerFaceExtractor {
    public static void extractRenderState(GuiGraphicsExtractor g, PlayerSkin skin, int x, int y, int size) {
        g.fill(x, y, x + size, y + size, 0xFFA07850);
    }
}
