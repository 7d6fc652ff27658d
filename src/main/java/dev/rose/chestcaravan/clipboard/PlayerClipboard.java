/*
 * Holds one player's cut queue, paste mode, filters, selected filter and filter-source flag, and
 * converts it to and from saved data. Decoding tries the full record form first and falls back to
 * a bare list of cut entries; both routes supply defaults for anything missing, including the
 * presets when no filters were saved. Getters return the live lists, so callers edit the queue and
 * filters in place.
 */
package dev.rose.chestcaravan.clipboard;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.rose.chestcaravan.move.PasteMode;

import java.util.ArrayList;
import java.util.List;

/** A player's cut queue and paste settings. */
public final class PlayerClipboard {
    private final List<CutEntry> queue;
    private PasteMode mode;
    /** Active filter name; empty = no filter. */
    private String activeFilter;
    private final List<Filter> filters;
    /** Filter-source toggle; on by default. */
    private boolean filterFromAll = true;

    public PlayerClipboard(List<CutEntry> queue, PasteMode mode, String activeFilter, List<Filter> filters) {
        // Copies into ArrayLists so the queue and filters stay mutable even when the codec hands
        // in immutable defaults such as List.of().
        this.queue = new ArrayList<>(queue);
        this.mode = mode;
        // Null is stored as the empty string, which activeFilterObj reads as no filter.
        this.activeFilter = activeFilter == null ? "" : activeFilter;
        this.filters = new ArrayList<>(filters);
    }

    public boolean filterFromAll() { return filterFromAll; }
    public void setFilterFromAll(boolean value) { this.filterFromAll = value; }

    public static PlayerClipboard createDefault() {
        return new PlayerClipboard(new ArrayList<>(), PasteMode.NORMAL, "", FilterPresets.defaults());
    }

    public List<CutEntry> queue() { return queue; }

    public PasteMode mode() { return mode; }
    public void setMode(PasteMode mode) { this.mode = mode; }

    public String activeFilter() { return activeFilter; }
    public void setActiveFilter(String name) { this.activeFilter = name == null ? "" : name; }

    public List<Filter> filters() { return filters; }

    public Filter filter(String name) {
        for (Filter f : filters) if (f.name().equals(name)) return f;
        return null;
    }

    /** The active filter object, or null when none is set / it no longer exists. */
    public Filter activeFilterObj() {
        // A name left pointing at a removed filter also yields null, because filter() finds no
        // match.
        return activeFilter.isEmpty() ? null : filter(activeFilter);
    }

    /** Full form: queue + mode + active filter name + filter list + filter-from-all. */
    private static final Codec<PlayerClipboard> FULL =
            RecordCodecBuilder.create(i -> i.group(
                    CutEntry.CODEC.listOf().optionalFieldOf("queue", List.of()).forGetter(pc -> pc.queue),
                    Codec.STRING.optionalFieldOf("mode", PasteMode.NORMAL.name()).forGetter(pc -> pc.mode.name()),
                    Codec.STRING.optionalFieldOf("activeFilter", "").forGetter(pc -> pc.activeFilter),
                    Filter.CODEC.listOf().optionalFieldOf("filters", List.of()).forGetter(pc -> pc.filters),
                    Codec.BOOL.optionalFieldOf("filterFromAll", true).forGetter(pc -> pc.filterFromAll)
            ).apply(i, PlayerClipboard::fromCodec));

    /** Also reads the legacy form, a bare list of cut entries; always writes the full form. */
    public static final Codec<PlayerClipboard> CODEC =
            Codec.either(FULL, CutEntry.CODEC.listOf())
                    .xmap(either -> either.map(pc -> pc, PlayerClipboard::fromLegacyQueue),
                            Either::left);

    private static PlayerClipboard fromCodec(List<CutEntry> queue, String modeName, String active, List<Filter> filters, boolean filterFromAll) {
        // An empty saved list is replaced by the presets, so a clipboard whose filters were all
        // removed loads with the defaults back.
        List<Filter> resolvedFilters = filters.isEmpty() ? FilterPresets.defaults() : filters;
        PlayerClipboard pc = new PlayerClipboard(queue, PasteMode.byName(modeName), active, resolvedFilters);
        // Not a constructor argument, so the decoded flag is applied after construction; the
        // constructor leaves it true.
        pc.filterFromAll = filterFromAll;
        return pc;
    }

    /** Legacy bare-queue form — defaults for the rest. */
    private static PlayerClipboard fromLegacyQueue(List<CutEntry> legacyQueue) {
        // Legacy data carried only the queue, so the rest takes the same values as createDefault.
        return new PlayerClipboard(legacyQueue, PasteMode.NORMAL, "", FilterPresets.defaults());
    }
}
