// Stand-in for Minecraft: a player's skin, named by its texture.
package net.minecraft.world.entity.player;

public record PlayerSkin(String texture) {
}
