/*
 * Carries out the player-facing claim commands: create, delete, list, info, trust, untrust, public
 * toggle, and retuning of radius, center and shape. Each public method fetches ClaimStorage from
 * the player's server and finds its claim, by owner plus name or through pickOwnClaim. It
 * validates the request, then calls storage.add or storage.remove, or swaps in a fresh immutable
 * copy from a Claim with* method via storage.replace. Results go back to the player as Messages
 * chat lines. Overlap checks against other players' claims are skipped whenever
 * CaravanAdmin.bypassEnabled is true for the acting player.
 */
package dev.rose.chestcaravan.claim;

import dev.rose.chestcaravan.Messages;
import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.net.CaravanActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

/**
 * Server-side claim CRUD + queries. Each method performs its checks, mutates
 * {@link ClaimStorage}, and posts the success/error/info feedback to the player.
 *
 * <p>Resolution rule for trust/untrust: select-by-name when a {@code claimName} arg is given,
 * otherwise fall back to the player's nearest own claim in the current dimension.
 */
public final class ClaimActions {
    private ClaimActions() {}

    // ── name → trusted player, preferring online ──────────────────────────────

    private static Claim.TrustedPlayer resolve(MinecraftServer server, String name) {
        // An online player is looked up first, so the UUID and display name are current. Otherwise
        // the server's name-to-id cache is tried, and null means neither source knows the name.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return new Claim.TrustedPlayer(online.getUUID(), online.getScoreboardName());
        Optional<NameAndId> cached = server.services().nameToIdCache().get(name);
        return cached.map(n -> new Claim.TrustedPlayer(n.id(), n.name())).orElse(null);
    }

    // ── create / delete / list / info ─────────────────────────────────

    /** Create a claim centered on the player's current block with the given radius. */
    public static void create(ServerPlayer player, String name, int radius) {
        MinecraftServer server = player.level().getServer();
        ClaimStorage storage = ClaimStorage.get(server);
        CaravanConfig cfg = CaravanConfig.get();

        // The checks below run on the sanitized name, so the duplicate test and the stored claim
        // both use the same form.
        name = CaravanActions.sanitizeName(name);
        if (name == null || name.isBlank()) {
            Messages.error(player, "Give the claim a name.");
            return;
        }
        // Names only need to be unique among this player's own claims; two players may each own a
        // claim called "base".
        if (storage.ownedByName(player.getUUID(), name) != null) {
            Messages.error(player, "You already have a claim named '" + name + "'.");
            return;
        }
        int cap = cfg.maxClaimsPerPlayer();
        // The comparison uses >=, so with a cap of 3 a player who already owns 3 claims is
        // refused.
        if (storage.countOwnedBy(player.getUUID()) >= cap) {
            Messages.error(player, "You're at your claim limit (" + cap + "). Delete one first.");
            return;
        }

        // Clamps the request into [1, max]; with a max of 64, a request of 100 becomes 64 and a
        // request of 0 becomes 1.
        int r = Math.max(1, Math.min(radius, cfg.maxClaimRadius()));
        Identifier dim = player.level().dimension().identifier();
        BlockPos center = player.blockPosition();
        // The overlap query runs only without admin bypass; with bypass on, the claim may be
        // placed over anyone's area.
        if (!CaravanAdmin.bypassEnabled(player) && storage.overlapsOtherPlayer(player.getUUID(), dim, center, r)) {
            // This second lookup can come back null, in which case the message falls back to
            // generic wording.
            Claim other = storage.firstOverlapOtherPlayer(player.getUUID(), dim, center, r);
            String owner = other == null ? "someone" : ownerLabel(other);
            Messages.error(player, "That area overlaps " + (other == null ? "another claim" : "'" + other.name() + "'")
                    + ", claimed by " + owner + ". Move away or shrink the radius.");
            return;
        }

        // New claims always start square, private and with no trusted players; the center keeps
        // the player's Y, although Claim.contains tests only X and Z.
        Claim claim = new Claim(player.getUUID(), player.getScoreboardName(), name, dim, center, r,
                Claim.Shape.SQUARE, List.of(), false);
        storage.add(claim);
        // The note appears only when the radius was lowered; raising a request of 0 to 1 is not
        // reported.
        String note = (r < radius) ? " (radius clamped to the max " + r + ")" : "";
        Messages.success(player, "Created claim '" + name + "' — radius " + r + " (square, full height) at "
                + posStr(center) + note + ".");
    }

    /** Delete one of the player's own claims by name. An admin with bypass enabled may additionally
     *  delete any claim by name. Regular callers stay scoped to their own claims. */
    public static void delete(ServerPlayer player, String name) {
        // The caller's own claim wins first, so an admin deleting by a name they also use removes
        // their own claim.
        ClaimStorage storage = ClaimStorage.get(player.level().getServer());
        Claim own = storage.ownedByName(player.getUUID(), name);
        if (own != null) {
            storage.remove(own);
            Messages.success(player, "Deleted your claim '" + own.name() + "'.");
            return;
        }
        if (CaravanAdmin.bypassEnabled(player)) {
            // With bypass on, anyByName may return a claim of any owner with this name.
            Claim any = storage.anyByName(name);
            if (any != null) {
                storage.remove(any);
                Messages.success(player, "Deleted claim '" + any.name() + "' (owner " + ownerLabel(any) + ").");
                return;
            }
        }
        // The suffix tells a bypassing admin that the global lookup also failed.
        Messages.error(player, "No claim of yours named '" + name + "'"
                + (CaravanAdmin.bypassEnabled(player) ? " (and none by that name exists)." : "."));
    }

    public static void list(ServerPlayer player) {
        ClaimStorage storage = ClaimStorage.get(player.level().getServer());
        Identifier dim = player.level().dimension().identifier();
        List<Claim> own = storage.ownedBy(player.getUUID());
        Messages.info(player, "Your claims (" + own.size() + "):");
        if (own.isEmpty()) Messages.info(player, "  none — /chestcaravan claim create <name> <radius>");
        for (Claim c : own) {
            Messages.info(player, "  " + c.name() + " — " + shortDim(c.dimension())
                    + " " + posStr(c.center()) + " r" + c.radius()
                    + (c.isPublic() ? " · PUBLIC" : "")
                    + (c.trusted().isEmpty() ? "" : " · " + c.trusted().size() + " trusted"));
        }
        // The header is printed once, and only if some other owner's public claim exists in the
        // player's current dimension.
        boolean header = false;
        for (Claim c : storage.claims()) {
            if (c.isPublic() && !c.isOwner(player.getUUID()) && c.dimension().equals(dim)) {
                if (!header) { Messages.info(player, "Public claims here:"); header = true; }
                Messages.info(player, "  " + c.name() + " by " + ownerLabel(c)
                        + " — " + posStr(c.center()) + " r" + c.radius());
            }
        }
    }

    public static void info(ServerPlayer player) {
        ClaimStorage storage = ClaimStorage.get(player.level().getServer());
        Identifier dim = player.level().dimension().identifier();
        // Only one claim is reported, whichever claimAt returns for the player's block; the check
        // is by X/Z and dimension.
        Claim c = storage.claimAt(dim, player.blockPosition());
        if (c == null) {
            Messages.info(player, "You're not standing in any claim.");
            return;
        }
        Messages.info(player, "Claim '" + c.name() + "' — owner " + ownerLabel(c) + ", radius " + c.radius()
                + (c.isPublic() ? ", PUBLIC" : ", private"));
        if (c.trusted().isEmpty()) {
            Messages.info(player, "  trusted: (none)");
        } else {
            StringBuilder sb = new StringBuilder("  trusted: ");
            // Joins entries with ", ", falling back to the UUID for entries with no cached name.
            for (int i = 0; i < c.trusted().size(); i++) sb.append(i == 0 ? "" : ", ").append(trustedLabel(c.trusted().get(i)));
            Messages.info(player, sb.toString());
        }
    }

    // ── trust / untrust / public ────────────────────────────────────────

    public static void trust(ServerPlayer player, String targetName, String claimName) {
        MinecraftServer server = player.level().getServer();
        // pickOwnClaim has already sent the error when it returns null, so this just stops.
        Claim claim = pickOwnClaim(player, claimName);
        if (claim == null) return;
        Claim.TrustedPlayer target = resolve(server, targetName);
        if (target == null) { Messages.error(player, "Couldn't find a player named '" + targetName + "'."); return; }
        // Trusting yourself is refused, since the owner is already authorized by Claim.allows.
        if (target.id().equals(player.getUUID())) { Messages.error(player, "You already own '" + claim.name() + "'."); return; }
        // Duplicates are detected by UUID, so a renamed player is still recognized.
        if (claim.isTrusted(target.id())) {
            Messages.info(player, target.name() + " is already trusted on '" + claim.name() + "'.");
            return;
        }
        // Claim lists are copies, so the new list is built and stored through replace rather than
        // edited in place.
        ArrayList<Claim.TrustedPlayer> next = new ArrayList<>(claim.trusted());
        next.add(target);
        ClaimStorage.get(server).replace(claim, claim.withTrusted(next));
        Messages.success(player, "Trusted " + target.name() + " on '" + claim.name() + "'.");
    }

    public static void untrust(ServerPlayer player, String targetName, String claimName) {
        MinecraftServer server = player.level().getServer();
        Claim claim = pickOwnClaim(player, claimName);
        if (claim == null) return;
        // When resolve fails, removal falls back to a case-insensitive match on the cached trusted
        // names. This lets an entry be removed even when the server no longer knows that name.
        Claim.TrustedPlayer target = resolve(server, targetName);
        ArrayList<Claim.TrustedPlayer> next = new ArrayList<>(claim.trusted());
        boolean removed;
        if (target != null) removed = next.removeIf(t -> t.id().equals(target.id()));
        else removed = next.removeIf(t -> t.name().equalsIgnoreCase(targetName));
        if (!removed) { Messages.error(player, "'" + targetName + "' isn't trusted on '" + claim.name() + "'."); return; }
        ClaimStorage.get(server).replace(claim, claim.withTrusted(next));
        // The message echoes the name as typed, not the cached name of the removed entry.
        Messages.success(player, "Untrusted '" + targetName + "' on '" + claim.name() + "'.");
    }

    public static void setPublic(ServerPlayer player, String name, boolean value) {
        ClaimStorage storage = ClaimStorage.get(player.level().getServer());
        // Only the owner can toggle public; there is no admin-bypass path here.
        Claim claim = storage.ownedByName(player.getUUID(), name);
        if (claim == null) { Messages.error(player, "No claim of yours named '" + name + "'."); return; }
        storage.replace(claim, claim.withPublic(value));
        Messages.success(player, "Claim '" + name + "' is now " + (value
                ? "PUBLIC — anyone may caravan-move chests here (it stays yours and un-reclaimable)."
                : "private."));
    }

    // ── tuning: radius / center / shape ────────────────────────────────────────

    public static void setRadius(ServerPlayer player, String name, int radius) {
        ClaimStorage storage = ClaimStorage.get(player.level().getServer());
        Claim claim = storage.ownedByName(player.getUUID(), name);
        if (claim == null) { Messages.error(player, "No claim of yours named '" + name + "'."); return; }
        // Uses the same clamp as create.
        int r = Math.max(1, Math.min(radius, CaravanConfig.get().maxClaimRadius()));
        // Overlap is checked only when growing: a smaller or equal radius covers no new ground, so
        // shrinking always succeeds.
        if (r > claim.radius() && !CaravanAdmin.bypassEnabled(player)
                && storage.overlapsOtherPlayer(player.getUUID(), claim.dimension(), claim.center(), r)) {
            Claim other = storage.firstOverlapOtherPlayer(player.getUUID(), claim.dimension(), claim.center(), r);
            Messages.error(player, "Growing to " + r + " would overlap "
                    + (other == null ? "another claim" : "'" + other.name() + "', claimed by " + ownerLabel(other))
                    + ". Keeping it smaller.");
            return;
        }
        storage.replace(claim, claim.withRadius(r));
        Messages.success(player, "Claim '" + name + "' radius set to " + r + ".");
    }

    public static void setCenter(ServerPlayer player, String name, int x, int z) {
        ClaimStorage storage = ClaimStorage.get(player.level().getServer());
        Claim claim = storage.ownedByName(player.getUUID(), name);
        if (claim == null) { Messages.error(player, "No claim of yours named '" + name + "'."); return; }
        // Only X and Z move; the original Y is kept.
        BlockPos newCenter = new BlockPos(x, claim.center().getY(), z);
        // The check uses the current radius at the new center, however far the claim moves.
        if (!CaravanAdmin.bypassEnabled(player) && storage.overlapsOtherPlayer(player.getUUID(), claim.dimension(), newCenter, claim.radius())) {
            Claim other = storage.firstOverlapOtherPlayer(player.getUUID(), claim.dimension(), newCenter, claim.radius());
            Messages.error(player, "That center would overlap "
                    + (other == null ? "another claim" : "'" + other.name() + "', claimed by " + ownerLabel(other))
                    + ". Center unchanged.");
            return;
        }
        storage.replace(claim, claim.withCenter(newCenter));
        Messages.success(player, "Claim '" + name + "' center set to " + x + ", " + z + ".");
    }

    public static void setShape(ServerPlayer player, String name, Claim.Shape shape) {
        ClaimStorage storage = ClaimStorage.get(player.level().getServer());
        Claim claim = storage.ownedByName(player.getUUID(), name);
        if (claim == null) { Messages.error(player, "No claim of yours named '" + name + "'."); return; }
        // There is no overlap check: Claim.overlaps tests bounding squares regardless of shape, so
        // switching shape changes nothing against other claims.
        storage.replace(claim, claim.withShape(shape));
        Messages.success(player, "Claim '" + name + "' shape set to " + shape.display()
                + (shape == Claim.Shape.CIRCLE ? " (reserves its bounding square vs other claims)." : "."));
    }

    // ── shared private helpers ─────────────────────────────────────────────────

    /** Pick a claim the player owns by name, or their nearest own claim in this dimension if no name is given. */
    private static Claim pickOwnClaim(ServerPlayer player, String claimName) {
        ClaimStorage storage = ClaimStorage.get(player.level().getServer());
        // A blank name counts as absent and falls through to the nearest-claim lookup.
        if (claimName != null && !claimName.isBlank()) {
            Claim c = storage.ownedByName(player.getUUID(), claimName);
            if (c == null) Messages.error(player, "No claim of yours named '" + claimName + "'.");
            return c;
        }
        // This lookup only searches the player's current dimension, so claims elsewhere need an
        // explicit name.
        Claim c = storage.nearestOwned(player.getUUID(), player.level().dimension().identifier(), player.blockPosition());
        if (c == null) Messages.error(player, "You have no claim in this dimension — add a <claimName> argument.");
        return c;
    }

    private static String ownerLabel(Claim c) {
        // The owner name defaults to "" when missing from saved data, so the UUID is shown
        // instead.
        return c.ownerName().isEmpty() ? c.owner().toString() : c.ownerName();
    }

    private static String trustedLabel(Claim.TrustedPlayer t) {
        return t.name().isEmpty() ? t.id().toString() : t.name();
    }

    /**
     * Drops the namespace, e.g. minecraft:the_nether becomes the_nether.
     */
    private static String shortDim(Identifier dim) {
        return dim.getPath();
    }

    private static String posStr(BlockPos p) {
        return p.getX() + ", " + p.getY() + ", " + p.getZ();
    }
}
