package dev.rose.chestcaravan.claim;

import com.mojang.serialization.Codec;

import dev.rose.chestcaravan.SaveFileMigration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * World-saved list of {@link Claim}s, holding every claim on the server.
 *
 * <p>It extends {@link SavedData}, so it writes only when something marks it dirty.
 * {@link #add}/{@link #remove}/{@link #replace} mark it dirty immediately.
 */
public class ClaimStorage extends SavedData {

    /** Flat-file this save-data replaced, imported once before the {@code chestcaravan:claims} data is used. */
    private static final String LEGACY_ID = "chestcaravan_claims";

    private static final Identifier ID = Identifier.fromNamespaceAndPath("chestcaravan", "claims");

    /**
     * Decoding goes through fromList so loaded claims land in the final list field. Encoding
     * copies the list, so the codec never holds the live one.
     */
    public static final Codec<ClaimStorage> CODEC = Claim.CODEC.listOf()
            .xmap(
                    ClaimStorage::fromList,
                    s -> new ArrayList<>(s.claims)
            );

    /**
     * ClaimStorage::new builds the empty store used when no saved file exists yet.
     */
    public static final SavedDataType<ClaimStorage> TYPE = new SavedDataType<>(
            ID,
            ClaimStorage::new,
            CODEC,
            DataFixTypes.SAVED_DATA_MAP_INDEX
    );

    /**
     * Server the one-time legacy import last ran for. Keyed by the {@link MinecraftServer}
     * instance rather than a boolean, so a new server started in the same process imports again.
     */
    private static MinecraftServer migratedFor = null;

    private final List<Claim> claims = new ArrayList<>();

    private static ClaimStorage fromList(List<Claim> list) {
        ClaimStorage s = new ClaimStorage();
        s.claims.addAll(list);
        return s;
    }

    public static ClaimStorage get(MinecraftServer server) {
        // One-time import of any flat-file data before the store is read/written.
        if (migratedFor != server) {
            // This is recorded before the import runs, so an import that throws is not retried on
            // later get calls for the same server.
            migratedFor = server;
            SaveFileMigration.migrateFlatFile(server, LEGACY_ID, ID);
        }
        // This runs after the import, so the first load reads whatever the import wrote. Later
        // calls return the same loaded instance.
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * This returns the live list. Changing it directly skips setDirty, so such changes are not
     * saved unless something else marks the store dirty.
     */
    public List<Claim> claims() { return claims; }

    /** The claim whose area contains (dimension, pos), or null. */
    public Claim claimAt(Identifier dim, BlockPos pos) {
        // Linear scan in insertion order. If claim areas overlap, the earliest-added claim wins.
        for (Claim c : claims) {
            if (c.contains(dim, pos)) return c;
        }
        return null;
    }

    /** The claim owned by {@code owner} whose name matches (case-insensitive), or null. */
    public Claim ownedByName(UUID owner, String name) {
        for (Claim c : claims) {
            if (c.isOwner(owner) && c.name().equalsIgnoreCase(name)) return c;
        }
        return null;
    }

    /** The first claim (any owner) with this name, case-insensitive, or null. */
    public Claim anyByName(String name) {
        for (Claim c : claims) {
            if (c.name().equalsIgnoreCase(name)) return c;
        }
        return null;
    }

    /** All claims owned by {@code owner}. */
    public List<Claim> ownedBy(UUID owner) {
        List<Claim> out = new ArrayList<>();
        for (Claim c : claims) {
            if (c.isOwner(owner)) out.add(c);
        }
        return out;
    }

    /** Claims {@code player} is trusted into but does NOT own. */
    public List<Claim> trustedTo(UUID player) {
        List<Claim> out = new ArrayList<>();
        for (Claim c : claims) {
            if (!c.isOwner(player) && c.isTrusted(player)) out.add(c);
        }
        return out;
    }

    /** How many claims {@code owner} holds. */
    public int countOwnedBy(UUID owner) {
        int n = 0;
        for (Claim c : claims) {
            if (c.isOwner(owner)) n++;
        }
        return n;
    }

    /**
     * The claim {@code owner} owns in {@code dim} whose center is nearest (Chebyshev, top-view)
     * to {@code pos}, or null. Ties fall to the first in insertion order.
     */
    public Claim nearestOwned(UUID owner, Identifier dim, BlockPos pos) {
        Claim best = null;
        // Starting at Long.MAX_VALUE means the first matching claim always replaces it. The strict
        // < below keeps the earlier claim on a tie.
        long bestDist = Long.MAX_VALUE;
        for (Claim c : claims) {
            if (!c.isOwner(owner) || !c.dimension().equals(dim)) continue;
            long dx = Math.abs(c.center().getX() - pos.getX());
            long dz = Math.abs(c.center().getZ() - pos.getZ());
            long dist = Math.max(dx, dz); // Chebyshev — a square's footprint is a box, not a disc
            if (dist < bestDist) { bestDist = dist; best = c; }
        }
        return best;
    }

    /** True iff a claim overlapping the one at {@code center}/{@code radius} in {@code dim} is owned by someone other than {@code creator}. */
    public boolean overlapsOtherPlayer(UUID creator, Identifier dim, BlockPos center, int radius) {
        for (Claim c : claims) {
            // A player's own claims are skipped, so a player may overlap their own claims freely.
            if (c.isOwner(creator)) continue;
            if (!c.dimension().equals(dim)) continue;
            if (c.overlaps(center, radius)) return true;
        }
        return false;
    }

    /** The first claim owned by someone other than {@code creator} that overlaps the one at {@code center}/{@code radius}, or null. */
    public Claim firstOverlapOtherPlayer(UUID creator, Identifier dim, BlockPos center, int radius) {
        for (Claim c : claims) {
            if (c.isOwner(creator)) continue;
            if (!c.dimension().equals(dim)) continue;
            if (c.overlaps(center, radius)) return c;
        }
        return null;
    }

    public void add(Claim claim) {
        claims.add(claim);
        setDirty();
    }

    public boolean remove(Claim claim) {
        // List.remove matches by equals. The store is marked dirty only when an entry was actually
        // removed.
        boolean removed = claims.remove(claim);
        if (removed) setDirty();
        return removed;
    }

    /** Swap an existing claim for an updated copy, or append the copy if the old one isn't present. */
    public void replace(Claim oldClaim, Claim newClaim) {
        // indexOf matches by equals, so the replacement keeps the old claim's position. A miss
        // appends the new claim and still marks the store dirty.
        int idx = claims.indexOf(oldClaim);
        if (idx >= 0) claims.set(idx, newClaim);
        else claims.add(newClaim);
        setDirty();
    }
}
