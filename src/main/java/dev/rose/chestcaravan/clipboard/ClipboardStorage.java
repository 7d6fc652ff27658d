/*
 * Keeps each player's clipboard, keyed by UUID, as world saved data. get() runs the legacy
 * flat-file migration once per server instance, then loads or creates the storage through TYPE,
 * and clipboard() hands out a player's entry, creating a default one on first use. On save, toMap
 * drops clipboards still at their defaults; on load, fromMap rebuilds the map from the decoded
 * entries.
 */
package dev.rose.chestcaravan.clipboard;

import com.mojang.serialization.Codec;

import dev.rose.chestcaravan.SaveFileMigration;
import dev.rose.chestcaravan.move.PasteMode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Per-player clipboards (cut queue + paste mode + filters). */
public class ClipboardStorage extends SavedData {
    // Legacy flat-file id; migrated once per server on first access.
    private static final String LEGACY_ID = "chestcaravan_clipboards";
    private static final Identifier ID = Identifier.fromNamespaceAndPath("chestcaravan", "clipboards");

    /**
     * Encoded as a map from UUID strings to clipboards; decoding goes through fromMap and encoding
     * through toMap, so default clipboards are never written.
     */
    public static final Codec<ClipboardStorage> CODEC =
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, PlayerClipboard.CODEC)
                    .xmap(ClipboardStorage::fromMap, ClipboardStorage::toMap);

    public static final SavedDataType<ClipboardStorage> TYPE = new SavedDataType<>(
            ID, ClipboardStorage::new, CODEC, DataFixTypes.SAVED_DATA_MAP_INDEX);

    /**
     * Static and compared by reference, so passing a different server instance to get() runs the
     * migration step again, while repeat calls with the same server skip it.
     */
    private static MinecraftServer migratedFor = null;

    private final Map<UUID, PlayerClipboard> clipboards = new LinkedHashMap<>();

    private static ClipboardStorage fromMap(Map<UUID, PlayerClipboard> map) {
        ClipboardStorage s = new ClipboardStorage();
        s.clipboards.putAll(map);
        return s;
    }

    /** Only persist clipboards that differ from the default (empty queue, NORMAL,
     *  no active filter, filterFromAll on, preset filters); a default one is
     *  recreated on next access. */
    private static Map<UUID, PlayerClipboard> toMap(ClipboardStorage s) {
        Map<UUID, PlayerClipboard> out = new LinkedHashMap<>();
        List<Filter> presets = FilterPresets.defaults();
        s.clipboards.forEach((uuid, pc) -> {
            // Filter is a record, so this compares names and rule lists element by element and in
            // order; a reordered or edited preset counts as custom.
            boolean customFilters = !pc.filters().equals(presets);
            // Example: a player who only switched the mode away from NORMAL is written; one with
            // an empty queue and untouched settings is skipped and comes back through clipboard()
            // as createDefault().
            if (!pc.queue().isEmpty()
                    || pc.mode() != PasteMode.NORMAL
                    || !pc.activeFilter().isEmpty()
                    || !pc.filterFromAll()
                    || customFilters) out.put(uuid, pc);
        });
        return out;
    }

    public static ClipboardStorage get(MinecraftServer server) {
        if (migratedFor != server) {
            // Set before the migration call, so later calls for this server do not repeat it, and
            // the migration runs before computeIfAbsent first reads the data.
            migratedFor = server; // once per server instance
            SaveFileMigration.migrateFlatFile(server, LEGACY_ID, ID);
        }
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Get (auto-creating) a player's clipboard. */
    public PlayerClipboard clipboard(UUID player) {
        return clipboards.computeIfAbsent(player, k -> PlayerClipboard.createDefault());
    }

    public int playerCount() {
        return clipboards.size();
    }

    public Map<UUID, PlayerClipboard> all() {
        return clipboards;
    }

    /** Every cut entry currently queued by any player. */
    public Set<CutEntry> allQueuedEntries() {
        // A set, so a chest queued by two players appears once; CutEntry equality is by dimension
        // and position.
        Set<CutEntry> out = new HashSet<>();
        for (PlayerClipboard pc : clipboards.values()) out.addAll(pc.queue());
        return out;
    }
}
