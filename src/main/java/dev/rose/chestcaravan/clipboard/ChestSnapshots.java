package dev.rose.chestcaravan.clipboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side, in-memory cache of chest contents keyed by {@link CutEntry}.
 * The cache is never persisted.
 */
public final class ChestSnapshots {
    private ChestSnapshots() {}

    /** One captured chest. {@code stacks} are copies of the container's stacks. */
    public record Snapshot(List<ItemStack> stacks, int size, int filled) {}

    /**
     * Entries last only for this server's lifetime. retainReferenced prunes the ones no queue
     * refers to.
     */
    private static final Map<CutEntry, Snapshot> CACHE = new ConcurrentHashMap<>();

    /** Snapshots {@code container} for {@code entry} (overwriting any prior capture). */
    public static void capture(CutEntry entry, Container container) {
        // Stacks are copied so that later changes to the container do not alter the snapshot.
        List<ItemStack> copy = new ArrayList<>(container.getContainerSize());
        int filled = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            copy.add(stack.copy());
            // filled counts non-empty slots. A 27-slot chest holding 5 stacks gives size 27 and
            // filled 5.
            if (!stack.isEmpty()) filled++;
        }
        CACHE.put(entry, new Snapshot(copy, container.getContainerSize(), filled));
    }

    public static Snapshot get(CutEntry entry) {
        return CACHE.get(entry);
    }

    /** Drop cached snapshots for chests no longer referenced by any queue. */
    public static void retainReferenced(MinecraftServer server) {
        Set<CutEntry> referenced = ClipboardStorage.get(server).allQueuedEntries();
        // Chests queued by any player are kept and all others are dropped. Reading the storage
        // here may trigger its one-time migration.
        CACHE.keySet().removeIf(entry -> !referenced.contains(entry));
    }

    public static void clear() {
        CACHE.clear();
    }
}
