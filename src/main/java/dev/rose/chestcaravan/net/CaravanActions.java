/*
 * Server-side handlers that read and edit a player's clipboard and build the two payloads sent
 * back to that player's client. The clipboard holds the paste mode, the queue of cut chests and
 * the named filters. Mutating handlers fetch the clipboard with clip, change it in place, call
 * dirty so the storage is marked for saving, then report the outcome through Messages. Queue
 * positions arrive 1-based and are converted and bounds-checked before any list is touched.
 * buildState flattens queue entries, filters and the player's claims into strings split by
 * StateSyncPayload separators. buildContents reads each queued chest live when its chunk is
 * loaded, else falls back to a stored snapshot.
 */
package dev.rose.chestcaravan.net;

import dev.rose.chestcaravan.Messages;
import dev.rose.chestcaravan.claim.CaravanAdmin;
import dev.rose.chestcaravan.claim.Claim;
import dev.rose.chestcaravan.claim.ClaimStorage;
import dev.rose.chestcaravan.clipboard.ChestSnapshots;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;
import dev.rose.chestcaravan.clipboard.CutEntry;
import dev.rose.chestcaravan.clipboard.Filter;
import dev.rose.chestcaravan.clipboard.FilterPresets;
import dev.rose.chestcaravan.clipboard.PlayerClipboard;
import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.move.Gating;
import dev.rose.chestcaravan.move.MovableChests;
import dev.rose.chestcaravan.move.PasteMode;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Clipboard-state operations behind the caravan action packets;
 *  every mutation marks the stored clipboard dirty. */
public final class CaravanActions {
    private CaravanActions() {}

    /**
     * Looks up this player's clipboard by UUID in the server-wide ClipboardStorage; handlers edit
     * the returned object directly and then call dirty.
     */
    private static PlayerClipboard clip(ServerPlayer p) {
        return ClipboardStorage.get(p.level().getServer()).clipboard(p.getUUID());
    }

    /**
     * Marks the whole ClipboardStorage dirty, not just this player's entry.
     */
    private static void dirty(ServerPlayer p) {
        ClipboardStorage.get(p.level().getServer()).setDirty();
    }

    /**
     * A mode the player has not unlocked is refused, naming the needed level in roman numerals
     * from the mode's minLevel, and the current mode stays as it was.
     */
    public static void setMode(ServerPlayer p, PasteMode mode) {
        if (!Gating.modeUnlocked(p, mode)) {
            Messages.error(p, mode.display() + " mode needs Portage " + Gating.roman(mode.minLevel()) + '.');
            return;
        }
        clip(p).setMode(mode);
        dirty(p);
        Messages.success(p, "Paste mode: " + mode.display() + '.');
    }

    /**
     * Steps through unlocked modes only, in enum order, wrapping at both ends; any non-negative
     * dir counts as forward. Example with unlocked [A, B, C] and current C (idx 2): dir 1 gives
     * floorMod(3, 3) = 0, so A; from A, dir -1 gives floorMod(-1, 3) = 2, so C. The result goes to
     * the action bar instead of chat.
     */
    public static void cycleMode(ServerPlayer p, int dir) {
        List<PasteMode> unlocked = new ArrayList<>();
        for (PasteMode m : PasteMode.values()) if (Gating.modeUnlocked(p, m)) unlocked.add(m);
        // With nothing unlocked there is nothing to cycle to, so the mode is left unchanged.
        if (unlocked.isEmpty()) return;
        PlayerClipboard c = clip(p);
        // If the current mode is no longer unlocked, indexOf returns -1, which is clamped to 0, so
        // the cycle starts as if from the first unlocked mode: forward lands on the second and
        // backward on the last.
        int idx = Math.max(0, unlocked.indexOf(c.mode()));
        int next = Math.floorMod(idx + (dir >= 0 ? 1 : -1), unlocked.size());
        PasteMode mode = unlocked.get(next);
        c.setMode(mode);
        dirty(p);
        p.sendSystemMessage(Messages.line("Paste mode: " + mode.display(), ChatFormatting.AQUA), true);
    }

    public static void setFilterFromAll(ServerPlayer p, boolean value) {
        clip(p).setFilterFromAll(value);
        dirty(p);
        Messages.success(p, "Existing-only & Filter paste now pull from "
                + (value ? "ALL queued chests." : "the front cut only."));
    }

    public static void showMode(ServerPlayer p) {
        StringBuilder unlocked = new StringBuilder();
        for (PasteMode m : PasteMode.values()) {
            // The separator is added only once a name is already present, giving "A, B, C".
            if (Gating.modeUnlocked(p, m)) unlocked.append(unlocked.isEmpty() ? "" : ", ").append(m.display());
        }
        Messages.info(p, "Mode: " + clip(p).mode().display()
                + ". Unlocked: " + (unlocked.isEmpty() ? "none" : unlocked) + '.');
    }

    // ---- cut queue ----

    public static void queueToFront(ServerPlayer p, int oneBasedIndex) {
        // Edits the live queue list. Example: index 3 in [a, b, c, d] gives i = 2; c is removed
        // and reinserted at 0, giving [c, a, b, d].
        List<CutEntry> q = clip(p).queue();
        int i = oneBasedIndex - 1;
        if (i < 0 || i >= q.size()) { Messages.error(p, "No cut at #" + oneBasedIndex + " (" + q.size() + " queued)."); return; }
        q.add(0, q.remove(i));
        dirty(p);
        Messages.success(p, "Moved #" + oneBasedIndex + " to the front.");
    }

    /** Move the cut at 1-based {@code from} to land at 1-based {@code to} (clamped). */
    public static void queueOrder(ServerPlayer p, int from, int to) {
        List<CutEntry> q = clip(p).queue();
        int f = from - 1;
        if (f < 0 || f >= q.size()) { Messages.error(p, "No cut at #" + from + " (" + q.size() + " queued)."); return; }
        CutEntry e = q.remove(f);
        // The destination is clamped after the removal, so a target past the end appends and a
        // target of 0 or less goes to the front. Example with 4 cuts, from 1 to 10: 3 remain, dest
        // = min(9, 3) = 3, so the cut goes last and the message says position 4.
        int dest = Math.max(0, Math.min(to - 1, q.size()));
        q.add(dest, e);
        dirty(p);
        Messages.success(p, "Moved #" + from + " to position " + (dest + 1) + '.');
    }

    public static void queueRemove(ServerPlayer p, int oneBasedIndex) {
        List<CutEntry> q = clip(p).queue();
        int i = oneBasedIndex - 1;
        if (i < 0 || i >= q.size()) { Messages.error(p, "No cut at #" + oneBasedIndex + " (" + q.size() + " queued)."); return; }
        q.remove(i);
        dirty(p);
        Messages.success(p, "Removed #" + oneBasedIndex + ". " + q.size() + " left.");
    }

    public static void queueClear(ServerPlayer p) {
        List<CutEntry> q = clip(p).queue();
        int n = q.size();
        q.clear();
        dirty(p);
        Messages.success(p, "Cleared " + n + " cut" + (n == 1 ? "" : "s") + '.');
    }

    // ---- filter editing ----

    public static void filterUse(ServerPlayer p, String name) {
        PlayerClipboard c = clip(p);
        // The active filter can only be set to a name that already exists in the player's list.
        if (c.filter(name) == null) { Messages.error(p, "No filter named '" + name + "'."); return; }
        c.setActiveFilter(name);
        dirty(p);
        Messages.success(p, "Active filter: " + name + '.');
    }

    public static void filterCreate(ServerPlayer p, String name) {
        PlayerClipboard c = clip(p);
        // The name is cleaned before the duplicate check, so "my filter" and "my_filter" count as
        // the same name. A null input stays null and is rejected.
        name = sanitizeName(name);
        if (name == null || name.isBlank()) { Messages.error(p, "Give the filter a name."); return; }
        if (c.filter(name) != null) { Messages.error(p, "A filter named '" + name + "' already exists."); return; }
        c.filters().add(new Filter(name, new ArrayList<>()));
        dirty(p);
        Messages.success(p, "Created filter '" + name + "'. Add rules with /chestcaravan filter addrule.");
    }

    public static void filterDelete(ServerPlayer p, String name) {
        PlayerClipboard c = clip(p);
        // Removes every filter whose name equals the raw argument exactly, without sanitizing it
        // first.
        if (!c.filters().removeIf(f -> f.name().equals(name))) {
            Messages.error(p, "No filter named '" + name + "'."); return;
        }
        // If the deleted filter was active, the active name is cleared to "" so it no longer names
        // a filter that is gone.
        if (c.activeFilter().equals(name)) c.setActiveFilter("");
        dirty(p);
        Messages.success(p, "Deleted filter '" + name + "'.");
    }

    public static void filterAddRule(ServerPlayer p, String name, String rule) {
        Filter f = clip(p).filter(name);
        if (f == null) { Messages.error(p, "No filter named '" + name + "'."); return; }
        if (rule == null || rule.isBlank()) { Messages.error(p, "Give a rule (e.g. #c:ores, minecraft:diamond, ~ingot)."); return; }
        // A rule already present is skipped without an error. dirty runs only when a rule was
        // actually added, but the success message is sent either way.
        if (!f.rules().contains(rule)) { f.rules().add(rule); dirty(p); }
        Messages.success(p, "Added rule '" + rule + "' to '" + name + "'.");
    }

    public static void filterDelRule(ServerPlayer p, String name, String rule) {
        Filter f = clip(p).filter(name);
        if (f == null) { Messages.error(p, "No filter named '" + name + "'."); return; }
        // Removes only the first rule equal to the argument.
        if (f.rules().remove(rule)) { dirty(p); Messages.success(p, "Removed rule '" + rule + "' from '" + name + "'."); }
        else Messages.error(p, "'" + name + "' has no rule '" + rule + "'.");
    }

    /** Restore (or add) the bundled presets; custom filters kept. */
    public static void filterReset(ServerPlayer p) {
        // A filter that shares a preset's name has its rule list replaced in place, so the
        // player's edits to it are lost. A missing preset is added as the object returned by
        // FilterPresets.defaults(). Filters with other names and the active filter are left
        // untouched.
        PlayerClipboard c = clip(p);
        for (Filter preset : FilterPresets.defaults()) {
            Filter existing = c.filter(preset.name());
            if (existing != null) {
                existing.rules().clear();
                existing.rules().addAll(preset.rules());
            } else {
                c.filters().add(preset);
            }
        }
        dirty(p);
        Messages.success(p, "Restored the default filter presets (custom filters kept).");
    }

    public static void showFilter(ServerPlayer p, String name) {
        Filter f = clip(p).filter(name);
        if (f == null) { Messages.error(p, "No filter named '" + name + "'."); return; }
        Messages.info(p, "Filter '" + name + "': "
                + (f.rules().isEmpty() ? "(no rules)" : String.join(", ", f.rules())));
    }

    public static void listFilters(ServerPlayer p) {
        PlayerClipboard c = clip(p);
        if (c.filters().isEmpty()) { Messages.info(p, "No filters."); return; }
        Messages.info(p, "Filters (* = active):");
        for (Filter f : c.filters()) {
            // The active filter is prefixed with "* " and the others with two spaces, so the names
            // line up.
            String mark = f.name().equals(c.activeFilter()) ? "* " : "  ";
            Messages.info(p, mark + f.name() + " (" + f.rules().size() + " rules)");
        }
    }

    /** One sane name: control characters stripped, trimmed, spaces to underscores, at most 32 chars. */
    public static String sanitizeName(String name) {
        if (name == null) return null;
        // Control characters go first, then the ends are trimmed, then each inner run of
        // whitespace becomes one underscore. Example: " a  b\t" loses the tab, trims to "a  b",
        // then becomes "a_b". The 32-character cut is applied to the cleaned text.
        String cleaned = name.replaceAll("[\\p{Cntrl}]", "").trim().replaceAll("\\s+", "_");
        return cleaned.length() > 32 ? cleaned.substring(0, 32) : cleaned;
    }

    // ---- client sync ----

    /** Push the player's clipboard state and effective caps to their client, if it can receive. */
    public static void sendState(ServerPlayer p) {
        // canSend is false when the client has no receiver for this payload type, so clients
        // without it get nothing.
        if (ServerPlayNetworking.canSend(p, StateSyncPayload.TYPE)) {
            ServerPlayNetworking.send(p, buildState(p));
        }
    }

    public static StateSyncPayload buildState(ServerPlayer p) {
        MinecraftServer server = p.level().getServer();
        PlayerClipboard c = clip(p);
        List<String> queueLines = new ArrayList<>();
        // Each queue line comes from describeEntry, so every sync reads the live chests where they
        // are loaded.
        for (CutEntry e : c.queue()) queueLines.add(describeEntry(server, e));
        List<String> filterLines = new ArrayList<>();
        for (Filter f : c.filters()) {
            StringBuilder sb = new StringBuilder(f.name());
            // Each filter becomes one line: its name, then each rule preceded by SEP.
            for (String rule : f.rules()) sb.append(StateSyncPayload.SEP).append(rule);
            filterLines.add(sb.toString());
        }
        // claims relevant to this player (owned or trusted)
        ClaimStorage claimStore = ClaimStorage.get(server);
        List<String> claimLines = new ArrayList<>();
        // Owned claims are listed first with the owned flag 1, then claims the player is trusted
        // on with flag 0.
        for (Claim claim : claimStore.ownedBy(p.getUUID())) claimLines.add(packClaim(claim, true));
        for (Claim claim : claimStore.trustedTo(p.getUUID())) claimLines.add(packClaim(claim, false));

        CaravanConfig cfg = CaravanConfig.get();
        // The mode is sent as its enum constant name, not its display text. selectItem and
        // requireEnchant come from the global config, not from the player.
        return new StateSyncPayload(c.mode().name(), Gating.effectiveLevel(p), Gating.cap(p),
                queueLines, filterLines, c.activeFilter(), cfg.selectItem, cfg.requireEnchant,
                c.filterFromAll(), claimLines, CaravanAdmin.isAdmin(p), CaravanAdmin.bypassOn(p));
    }

    /** Flatten a claim into one line; {@link StateSyncPayload#SEP} separates fields, {@link StateSyncPayload#SEP2} splits a trusted player's id and name. */
    private static String packClaim(Claim claim, boolean owned) {
        // The order is fixed: name, dimension, x, y, z, radius, public flag, shape, owned flag,
        // owner name, owner id. A reader decoding by position would be shifted by any field added
        // in between.
        StringBuilder sb = new StringBuilder(claim.name());
        sb.append(StateSyncPayload.SEP).append(claim.dimension())
                .append(StateSyncPayload.SEP).append(claim.center().getX())
                .append(StateSyncPayload.SEP).append(claim.center().getY())
                .append(StateSyncPayload.SEP).append(claim.center().getZ())
                .append(StateSyncPayload.SEP).append(claim.radius())
                .append(StateSyncPayload.SEP).append(claim.isPublic() ? "1" : "0")
                .append(StateSyncPayload.SEP).append(claim.shape().name())
                .append(StateSyncPayload.SEP).append(owned ? "1" : "0")
                .append(StateSyncPayload.SEP).append(claim.ownerName())
                .append(StateSyncPayload.SEP).append(claim.owner());
        // Trusted players follow the eleven fixed fields, one SEP-separated field each, so the
        // number of fields varies with the trust list.
        for (var t : claim.trusted()) sb.append(StateSyncPayload.SEP).append(t.id()).append(StateSyncPayload.SEP2).append(t.name());
        return sb.toString();
    }

    // ---- live chest contents for the inspect screen ----

    /** Send the player's queued chests' contents to their client, if it can receive. */
    public static void sendContents(ServerPlayer p) {
        if (ServerPlayNetworking.canSend(p, ChestContentsPayload.TYPE)) {
            ServerPlayNetworking.send(p, buildContents(p));
        }
    }

    public static ChestContentsPayload buildContents(ServerPlayer p) {
        MinecraftServer server = p.level().getServer();
        ChestSnapshots.retainReferenced(server);  // drop snapshots no longer referenced by a cut
        PlayerClipboard c = clip(p);
        List<ChestContentsPayload.Entry> entries = new ArrayList<>();
        // Numbering starts at 1 to match the 1-based positions the queue actions take.
        int index = 1;
        for (CutEntry e : c.queue()) {
            entries.add(buildContentsEntry(p, server, e, index++));
        }
        return new ChestContentsPayload(entries);
    }

    private static ChestContentsPayload.Entry buildContentsEntry(ServerPlayer p, MinecraftServer server,
                                                                 CutEntry e, int index) {
        BlockPos pos = e.pos();
        String label = shortDim(e.dimension()) + "  " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
        ServerLevel level = server.getLevel(e.dimensionKey());
        // name of a claim that refuses this player at the cut, or ""
        String denied = deniedByClaim(p, server, e, level != null && level.isLoaded(pos) ? level : null);

        if (level != null && level.isLoaded(pos)) {
            BlockState state = level.getBlockState(pos);
            // A block that is no longer a movable chest is reported "(gone)" with UNKNOWN status
            // and no stacks; any stored snapshot is ignored.
            if (!MovableChests.isMovableChest(level, pos, state)) {
                return new ChestContentsPayload.Entry(index, label + " (gone)", 0, ChestContentsPayload.UNKNOWN, 0, 0, List.of(), denied);
            }
            Container container = MovableChests.resolveContainer(level, pos, state);
            if (container != null) {
                ChestSnapshots.capture(e, container);  // refresh the stored copy from the live chest
                List<ItemStack> stacks = new ArrayList<>(container.getContainerSize());
                int filled = 0, total = 0;
                for (int s = 0; s < container.getContainerSize(); s++) {
                    ItemStack stack = container.getItem(s);
                    // Each slot is copied so the payload does not share stacks with the live
                    // container.
                    stacks.add(stack.copy());
                    // filled counts non-empty slots and total sums item counts. Example: 64 stone,
                    // 3 dirt and one empty slot give filled 2 and total 67.
                    if (!stack.isEmpty()) { filled++; total += stack.getCount(); }
                }
                return new ChestContentsPayload.Entry(index, label, container.getContainerSize(),
                        ChestContentsPayload.LIVE, filled, total, stacks, denied);
            }
            // no reachable container: fall back to the snapshot
        }

        // Reached when the dimension is missing, the chunk is unloaded, or no container resolves.
        // The snapshot's own filled count is used, while total is recomputed from its stacks.
        ChestSnapshots.Snapshot snap = ChestSnapshots.get(e);
        if (snap != null) {
            int total = 0;
            for (ItemStack stack : snap.stacks()) total += stack.getCount();
            return new ChestContentsPayload.Entry(index, label, snap.size(), ChestContentsPayload.CACHED,
                    snap.filled(), total, copyStacks(snap.stacks()), denied);
        }
        // With no snapshot, the entry has size 0 and UNKNOWN status.
        return new ChestContentsPayload.Entry(index, label, 0, ChestContentsPayload.UNKNOWN,
                0, 0, List.of(), denied);
    }

    /** Name of a claim that refuses {@code p} at the cut's position, else "". Checks the
     *  double-chest twin too. */
    private static String deniedByClaim(ServerPlayer p, MinecraftServer server, CutEntry e,
                                         ServerLevel loaded) {
        // An admin with bypass enabled is never shown as refused.
        if (CaravanAdmin.bypassEnabled(p)) return "";
        Claim claim = claimRefusing(p, server, e.dimension(), e.pos());
        // The twin half is checked only when the cut's own position is not refused and its chunk
        // is loaded.
        if (claim == null && loaded != null) {
            BlockState state = loaded.getBlockState(e.pos());
            if (MovableChests.isMovableChest(loaded, e.pos(), state) && MovableChests.isDouble(state)) {
                claim = claimRefusing(p, server, e.dimension(), MovableChests.otherHalf(state, e.pos()));
            }
        }
        return claim == null ? "" : claim.name();
    }

    private static Claim claimRefusing(ServerPlayer p, MinecraftServer server, Identifier dim, BlockPos pos) {
        Claim claim = ClaimStorage.get(server).claimAt(dim, pos);
        // Returns null when no claim covers the position or the claim allows the player.
        return claim != null && !claim.allows(p) ? claim : null;
    }

    /** Deep-copy a stack list. */
    private static List<ItemStack> copyStacks(List<ItemStack> src) {
        List<ItemStack> out = new ArrayList<>(src.size());
        for (ItemStack stack : src) out.add(stack.copy());
        return out;
    }

    private static String shortDim(Identifier dim) {
        // Only the three vanilla dimensions get friendly names. Any other dimension shows its path
        // alone, so the same path in two namespaces looks identical.
        if (dim.getNamespace().equals("minecraft")) {
            return switch (dim.getPath()) {
                case "overworld" -> "Overworld";
                case "the_nether" -> "Nether";
                case "the_end" -> "End";
                default -> dim.getPath();
            };
        }
        return dim.getPath();
    }

    /** "<dim> @ x, y, z (slots, filled)" for the queue list; says "gone" if the chest is gone and
     *  "size ?" if it is not loaded or cannot be resolved. */
    public static String describeEntry(MinecraftServer server, CutEntry e) {
        BlockPos pos = e.pos();
        // Uses the full dimension id, unlike the shortened label on the inspect screen.
        String where = e.dimension() + " @ " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
        ServerLevel level = server.getLevel(e.dimensionKey());
        if (level == null || !level.isLoaded(pos)) return where + " (size ?)";  // dimension or chunk not loaded
        BlockState state = level.getBlockState(pos);
        if (!MovableChests.isMovableChest(level, pos, state)) return where + " (gone)";
        Container container = MovableChests.resolveContainer(level, pos, state);
        if (container == null) return where + " (size ?)";
        int filled = 0;
        // Counts occupied slots, not items.
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) filled++;
        }
        return where + " (" + container.getContainerSize() + " slots, " + filled + " filled)";
    }
}
