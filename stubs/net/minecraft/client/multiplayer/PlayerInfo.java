// Stand-in for Minecraft: the client's entry for an online player (tab list).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() { return profile; }

    /** No skin service here: the default skin for the id. */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.id()); }
}
