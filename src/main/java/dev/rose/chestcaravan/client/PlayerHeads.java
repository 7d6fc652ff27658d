package dev.rose.chestcaravan.client;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Resolves a player's skin. Prefers the live {@link PlayerInfo}; falls back to
 * a cached profile lookup for players not in the connection's player list.
 */
public final class PlayerHeads {
    private PlayerHeads() {}

    /**
     * Cached skin lookups by player id. Entries stay until clear(), so each id keeps the profile
     * name from its first lookup.
     */
    private static final Map<UUID, Supplier<PlayerSkin>> LOOKUPS = new HashMap<>();

    /** Draws {@code name}'s face head ({@code size} px) with its top-left at (x, y). */
    public static void render(GuiGraphicsExtractor g, UUID id, String name, int x, int y, int size) {
        PlayerSkin skin = skin(id, name);
        PlayerFaceExtractor.extractRenderState(g, skin, x, y, size);
    }

    /** The resolved skin for a player; a default skin while the lookup has no result. */
    public static PlayerSkin skin(UUID id, String name) {
        // A null id cannot key the cache, so it gets the global default skin.
        if (id == null) return DefaultPlayerSkin.getDefaultSkin();
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            PlayerInfo info = conn.getPlayerInfo(id);
            if (info != null) return info.getSkin();
        }
        // The name is read only when the id is first cached. Later calls with another name reuse
        // the old lookup.
        Supplier<PlayerSkin> lookup = LOOKUPS.computeIfAbsent(id,
                k -> Minecraft.getInstance().getSkinManager().createLookup(new GameProfile(k, name), false));
        PlayerSkin skin = lookup.get();
        // The lookup may still have no result, so this falls back to a default skin chosen from
        // the id.
        return skin != null ? skin : DefaultPlayerSkin.get(id);
    }

    /** Forgets cached lookups. */
    public static void clear() {
        LOOKUPS.clear();
    }
}
