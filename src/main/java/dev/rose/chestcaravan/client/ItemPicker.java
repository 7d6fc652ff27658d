package dev.rose.chestcaravan.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A client-held, search-first item picker. It needs no server round-trip and carries no pagination:
 * the browse list is the item registry, and searching runs client-side over {@code (name, id)}.
 */
public final class ItemPicker {

    /** One pickable item: a real stack (for the icon), its lowercase display name, and its registry id. */
    public record Entry(ItemStack stack, String name, String id) {}

    /** The static browse list — built once from the item registry and reused by every picker instance. */
    private static List<Entry> all;

    /**
     * Built lazily on first use and never rebuilt, so later registry changes are not reflected.
     */
    private static List<Entry> all() {
        if (all == null) {
            List<Entry> list = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                if (item == Items.AIR) continue;
                ItemStack stack = new ItemStack(item);
                if (stack.isEmpty()) continue;
                Identifier id = BuiltInRegistries.ITEM.getKey(item);
                // Lowercased with Locale.ROOT to match the normalisation setQuery applies to the
                // query.
                String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
                list.add(new Entry(stack, name, id == null ? "" : id.toString()));
            }
            all = list;
        }
        return all;
    }

    private String query;
    private List<Entry> results = List.of();

    /**
     * Updates the filtered list from {@code q} (case-insensitive substring over name and id). A blank
     * query shows the whole registry.
     */
    public void setQuery(String q) {
        String norm = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        // An unchanged query skips refiltering. Because query starts as null, the first call
        // always filters.
        if (norm.equals(query)) return;
        query = norm;
        if (norm.isEmpty()) {
            // A blank query returns the shared cached list itself, not a copy.
            results = all();
        } else {
            List<Entry> out = new ArrayList<>();
            for (Entry e : all()) {
                if (e.name().contains(norm) || e.id().contains(norm)) out.add(e);
            }
            results = out;
        }
    }

    /** The current filtered list, in registry order. */
    public List<Entry> results() { return results; }

    /** Populates the initial unfiltered list if no query has been set yet. */
    public void ensureInitialised() {
        if (query == null) setQuery("");
    }
}
