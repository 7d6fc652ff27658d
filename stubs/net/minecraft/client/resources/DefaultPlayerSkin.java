// Stand-in for Minecraft: the built-in skins a player without a skin gets, chosen from the id.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final PlayerSkin[] SKINS = {new PlayerSkin("steve"), new PlayerSkin("alex")};

    public static PlayerSkin getDefaultSkin() {
        return SKINS[0];
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
