package dev.rose.chestcaravan.client;

import dev.rose.chestcaravan.clipboard.Filter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side live preview of the items a filter matches — pure client work, no server round-trip.
 * The rules are compiled into a {@link Filter} and tested against a default stack of every item in
 * {@link BuiltInRegistries#ITEM}. The result is cached per distinct rule list so the GUI can show it
 * live every frame.
 */
public final class FilterMatchPreview {

    /** Cap on how many matches are kept for display — a {@code *} pattern can match most of the registry. */
    private static final int CAP = 400;

    private FilterMatchPreview() {}

    /** The matched items (name-sorted, capped) plus the true total so the UI can say "showing X of Y". */
    public record Result(List<ItemStack> stacks, int total) {
        public int hidden() { return Math.max(0, total - stacks.size()); }
    }

    private static final Map<String, Result> CACHE = new HashMap<>();

    /** Preview the matches for {@code rules}. */
    public static Result forRules(List<String> rules) {
        String key = String.join("\u0001", rules); // control-character separator for the cache key
        Result cached = CACHE.get(key);
        if (cached != null) return cached;

        Filter filter = new Filter("preview", rules);
        List<ItemStack> matches = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            ItemStack s = new ItemStack(item);
            if (!s.isEmpty() && filter.matches(s)) matches.add(s);
        }
        // Sort by display name, ignoring case.
        matches.sort(Comparator.comparing(s -> s.getHoverName().getString(),
                String.CASE_INSENSITIVE_ORDER));
        int total = matches.size();
        if (matches.size() > CAP) matches = new ArrayList<>(matches.subList(0, CAP));

        Result result = new Result(matches, total);
        CACHE.put(key, result);
        return result;
    }

    /** Drop the cache (called on disconnect; rules re-preview lazily). */
    public static void clear() { CACHE.clear(); }
}
