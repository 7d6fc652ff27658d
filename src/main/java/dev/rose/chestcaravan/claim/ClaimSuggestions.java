package dev.rose.chestcaravan.claim;

import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tab-completion sources for the claim commands that take a player name: trust suggests online
 * players plus names already on claims; untrust suggests names trusted on the caller's own claims.
 * Values are plain player names.
 */
public final class ClaimSuggestions {

    private ClaimSuggestions() {}

    /**
     * Suggest players for {@code trust}: online players plus anyone already named on a claim
     * (owner or trusted), so names can be completed while the player is offline.
     */
    public static final SuggestionProvider<CommandSourceStack> TRUST = (ctx, builder) -> {
        // The LinkedHashSet drops duplicate names and keeps online players ahead of names taken
        // from claims.
        Set<String> names = new LinkedHashSet<>(ctx.getSource().getOnlinePlayerNames());
        MinecraftServer server = ctx.getSource().getServer();
        // Without a server the claim store can't be read, so only online names are offered.
        if (server != null) {
            for (Claim c : ClaimStorage.get(server).claims()) {
                // Blank names are skipped so an empty suggestion never appears.
                if (!c.ownerName().isEmpty()) names.add(c.ownerName());
                for (Claim.TrustedPlayer t : c.trusted()) {
                    if (!t.name().isEmpty()) names.add(t.name());
                }
            }
        }
        return SharedSuggestionProvider.suggest(names, builder);
    };

    /** Suggest only names actually trusted on one of the caller's own claims (the untrust candidates). */
    public static final SuggestionProvider<CommandSourceStack> UNTRUST = (ctx, builder) -> {
        Set<String> names = new LinkedHashSet<>();
        MinecraftServer server = ctx.getSource().getServer();
        ServerPlayer player = ctx.getSource().getPlayer();
        // A source with no player, such as the console, owns no claims and gets no suggestions.
        if (server != null && player != null) {
            for (Claim c : ClaimStorage.get(server).ownedBy(player.getUUID())) {
                for (Claim.TrustedPlayer t : c.trusted()) {
                    if (!t.name().isEmpty()) names.add(t.name());
                }
            }
        }
        return SharedSuggestionProvider.suggest(names, builder);
    };
}
