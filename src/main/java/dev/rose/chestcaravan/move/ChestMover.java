package dev.rose.chestcaravan.move;

import dev.rose.chestcaravan.Messages;
import dev.rose.chestcaravan.claim.CaravanAdmin;
import dev.rose.chestcaravan.claim.Claim;
import dev.rose.chestcaravan.claim.ClaimStorage;
import dev.rose.chestcaravan.clipboard.ChestSnapshots;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;
import dev.rose.chestcaravan.clipboard.CutEntry;
import dev.rose.chestcaravan.clipboard.Filter;
import dev.rose.chestcaravan.clipboard.PlayerClipboard;
import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.log.MoveLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The cut/paste flow for moving chest contents. */
public final class ChestMover {

    /** Cut/paste must be within this squared distance of the block's center. */
    private static final double MAX_RANGE_SQR = 8.0 * 8.0;

    /**
     * Static helpers only; never instantiated.
     */
    private ChestMover() {}

    // ---- cut: right-click a chest with the select item -----------------------------------------------

    public static void cut(ServerPlayer player, BlockPos clickedPos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(clickedPos);
        if (!MovableChests.isMovableChest(level, clickedPos, state)) {
            Messages.error(player, "That's not a movable chest.");
            return;
        }
        if (outOfRange(player, clickedPos)) return;

        MinecraftServer server = level.getServer();
        Identifier dim = level.dimension().identifier();
        // A double chest is keyed by one half, so the toggle search and the new entry use the same
        // position.
        BlockPos canonical = canonicalPos(state, clickedPos);
        ClipboardStorage clipboards = ClipboardStorage.get(server);
        PlayerClipboard clip = clipboards.clipboard(player.getUUID());
        List<CutEntry> queue = clip.queue();

        // Toggle: right-clicking a chest that's already in the clipboard un-cuts it. Removing is never
        // refused; a claim check only picks the message. Checked before the Portage requirement so a cut
        // can always be undone.
        BlockState canonState = level.getBlockState(canonical);
        for (int i = 0; i < queue.size(); i++) {
            CutEntry e = queue.get(i);
            if (e.dimension().equals(dim) && e.pos().equals(canonical)) {
                queue.remove(i);
                clipboards.setDirty();
                MoveLog.uncut(server, name(player), dim, canonical);
                // The entry is already removed at this point. This claim lookup only chooses
                // between the refusal-style and plain messages.
                Claim nowDenied = blockingClaimChest(player, level, canonical, canonState);
                if (nowDenied != null) {
                    Messages.error(player, "The chest at " + posStr(canonical) + " is now inside '" + nowDenied.name()
                            + "', claimed by " + ownerLabel(nowDenied) + " — removed from your cut list.");
                } else {
                    // The count is taken after removal.
                    Messages.info(player, "Un-cut the chest at " + posStr(canonical) + " — " + queue.size() + " still queued.");
                }
                return;
            }
        }

        // Refuse cutting a chest inside a claim the player may not touch, unless admin bypass is on; a denied
        // attempt is logged. A double chest counts as one chest — both halves are checked.
        Claim blocking = blockingClaimChest(player, level, canonical, canonState);
        boolean cutBypass = false; // an admin cut a claimed chest — flagged on the CUT log line
        if (blocking != null) {
            if (!CaravanAdmin.bypassEnabled(player)) {
                MoveLog.denied(server, name(player), "CUT", dim, canonical, blocking.name(), ownerLabel(blocking));
                Messages.error(player, claimRefusal(blocking));
                return;
            }
            cutBypass = true;
        }

        // A level of 0 or less means no Portage-enchanted select item is held. This runs after the
        // toggle so un-cutting never needs the item.
        int portageLevel = Gating.effectiveLevel(player);
        if (portageLevel <= 0) {
            Messages.error(player, "Hold a Portage-enchanted select item to cut chests.");
            return;
        }
        int cap = Gating.cap(player);
        // At the cap a new cut is refused: with cap 3 and 3 queued, nothing more is added.
        if (queue.size() >= cap) {
            Messages.error(player, "Clipboard is full (" + cap + "). Paste one, un-cut, or /chestcaravan remove first.");
            return;
        }

        Container container = MovableChests.resolveContainer(level, canonical, canonState);
        // A chest whose container can't be resolved is still cut, reported as 0 slots.
        int size = container == null ? 0 : container.getContainerSize();

        // Enqueue first, then snapshot the contents while the chest is still intact.
        CutEntry cutEntry = new CutEntry(dim, canonical);
        queue.add(cutEntry);
        // With no container, no snapshot is taken but the entry stays queued.
        if (container != null) ChestSnapshots.capture(cutEntry, container);
        clipboards.setDirty();

        // This tally is taken after enqueueing. Cutting moves nothing, so it still reflects the
        // chest's full contents.
        Contents contents = contentsOf(container); // what's actually in the chest at cut time
        MoveLog.cut(server, name(player), dim, canonical, cutBypass, contents.stacks(), contents.items(),
                MoveLog.itemSummary(contents.tally()), MoveLog.slotSummary(slotView(container)));

        Messages.success(player, "Cut the chest at " + posStr(canonical) + " (" + size + " slots) — "
                + queue.size() + "/" + cap + " queued.");
    }

    // ---- paste: right-click a target chest with the select item --------------------------------------

    public static void paste(ServerPlayer player, BlockPos destPos) {
        CaravanConfig cfg = CaravanConfig.get();
        ServerLevel destLevel = player.level();
        MinecraftServer server = destLevel.getServer();
        ClipboardStorage clipboards = ClipboardStorage.get(server);
        PlayerClipboard clip = clipboards.clipboard(player.getUUID());
        List<CutEntry> queue = clip.queue();

        if (queue.isEmpty()) {
            Messages.error(player, "Nothing cut yet — right-click a chest with the select item to cut it.");
            return;
        }

        // Validate + mode-gate the destination BEFORE touching the source, so a rejected target never
        // consumes the cut. If there's no cut, that's the clearer error and is reported first.
        BlockState destState = destLevel.getBlockState(destPos);
        if (!MovableChests.isMovableChest(destLevel, destPos, destState)) {
            Messages.error(player, "That's not a movable chest.");
            return;
        }
        if (outOfRange(player, destPos)) return;

        // Claim gate on the DESTINATION, checked before any source is touched. Admin bypass lets it through
        // and is flagged on the paste log line. A double chest counts as one chest.
        Claim destBlocking = blockingClaimChest(player, destLevel, destPos, destState);
        boolean destBypass = false;
        if (destBlocking != null) {
            if (!CaravanAdmin.bypassEnabled(player)) {
                MoveLog.denied(server, name(player), "PASTE", destLevel.dimension().identifier(), destPos, destBlocking.name(), ownerLabel(destBlocking));
                Messages.error(player, "That destination is in '" + destBlocking.name()
                        + "', claimed by " + ownerLabel(destBlocking) + ".");
                return;
            }
            destBypass = true;
        }

        // Portage gates the whole paste set; each mode needs a minimum level.
        int portageLevel = Gating.effectiveLevel(player);
        if (portageLevel <= 0) {
            Messages.error(player, "Hold a Portage-enchanted select item to paste.");
            return;
        }
        PasteMode mode = clip.mode();
        // Holding Portage at all is not enough; the stored mode sets a minimum level.
        if (portageLevel < mode.minLevel()) {
            Messages.error(player, mode.display() + " mode needs Portage " + Gating.roman(mode.minLevel()) + ".");
            return;
        }

        // "Filter from all cuts": gather matching items from EVERY queued chest into the destination,
        // retiring only the cuts that end up empty — so Normal never fires for this.
        if ((mode == PasteMode.FILTER || mode == PasteMode.EXISTING_ONLY) && clip.filterFromAll()) {
            if (MovableChests.hasPendingLoot(destLevel, destPos, destState)) {
                Messages.error(player, "The destination hasn't generated its loot yet — open it once first.");
                return;
            }
            if (MovableChests.isLocked(destLevel, destPos, destState)) {
                Messages.error(player, "The destination chest is locked.");
                return;
            }
            Container destAll = MovableChests.resolveContainer(destLevel, destPos, destState);
            if (destAll == null) { Messages.error(player, "Couldn't read the destination chest."); return; }
            Predicate<ItemStack> pred;
            String label;
            String logMode;
            if (mode == PasteMode.FILTER) {
                Filter f = clip.activeFilterObj();
                if (f == null) { Messages.error(player, "No active filter — set one with /chestcaravan filter use <name>."); return; }
                pred = f::matches; label = "filtered"; logMode = "FILTER";
            } else { // EXISTING_ONLY
                // The match set comes from dest as it stands before any source is swept.
                pred = existsInDestPredicate(destAll); label = "matching"; logMode = "EXISTING";
            }
            pasteFromAll(player, clipboards, queue, destAll, destLevel, destPos, destState, pred, label, logMode, destBypass);
            return;
        }

        // Single-source flow: always operate on the FRONT of the queue (oldest first).
        CutEntry entry = queue.get(0);
        ServerLevel sourceLevel = server.getLevel(entry.dimensionKey());
        if (sourceLevel == null) {
            // A gone dimension or chest drops only the front cut and stops. The next cut waits for
            // another paste.
            queue.remove(0);
            clipboards.setDirty();
            Messages.error(player, "That cut's dimension is gone — dropped it. " + queue.size() + " left.");
            return;
        }
        BlockPos sourcePos = entry.pos();
        // Loads the chunk so the block read below reflects the real block even when the cut is far
        // away. The shift turns block coordinates into chunk coordinates (16 per chunk), and it
        // floors: x = -17 gives chunk -2.
        sourceLevel.getChunk(sourcePos.getX() >> 4, sourcePos.getZ() >> 4);
        BlockState sourceState = sourceLevel.getBlockState(sourcePos);
        if (!MovableChests.isMovableChest(sourceLevel, sourcePos, sourceState)) {
            queue.remove(0);
            clipboards.setDirty();
            Messages.error(player, "The cut chest is no longer there — dropped it. " + queue.size() + " left.");
            return;
        }

        // Also gate the SOURCE: if it is now claimed against the player, refuse and leave it queued (it can
        // still be un-cut).
        Claim srcBlocking = blockingClaimChest(player, sourceLevel, sourcePos, sourceState);
        boolean srcBypass = false;
        if (srcBlocking != null) {
            if (!CaravanAdmin.bypassEnabled(player)) {
                MoveLog.denied(server, name(player), "PASTE-SRC", sourceLevel.dimension().identifier(), sourcePos, srcBlocking.name(), ownerLabel(srcBlocking));
                Messages.error(player, "The cut chest is now in '" + srcBlocking.name()
                        + "', claimed by " + ownerLabel(srcBlocking) + " — it stays queued but can't be pasted.");
                return;
            }
            srcBypass = true; // admin emptying a claimed source — flagged on the PASTE log line
        }
        // A bypass on either end flags the paste log line.
        boolean singleBypass = destBypass || srcBypass;

        // Picking either half of the cut double chest as the destination is caught here, after the
        // claim gates.
        if (sameContainer(sourceLevel, sourcePos, sourceState, destLevel, destPos, destState)) {
            Messages.error(player, "That's the chest you cut — pick a different destination.");
            return;
        }
        if (MovableChests.hasPendingLoot(sourceLevel, sourcePos, sourceState)
                || MovableChests.hasPendingLoot(destLevel, destPos, destState)) {
            Messages.error(player, "One of these chests hasn't generated its loot yet — open it once first.");
            return;
        }
        if (MovableChests.isLocked(sourceLevel, sourcePos, sourceState) || MovableChests.isLocked(destLevel, destPos, destState)) {
            Messages.error(player, "One of these chests is locked.");
            return;
        }

        Container source = MovableChests.resolveContainer(sourceLevel, sourcePos, sourceState);
        Container dest = MovableChests.resolveContainer(destLevel, destPos, destState);
        if (source == null || dest == null) {
            Messages.error(player, "Couldn't read one of the chests.");
            return;
        }

        // Only Normal requires an empty destination; the other modes merge into what is there.
        switch (mode) {
            case FILTER -> {
                Filter active = clip.activeFilterObj();
                if (active == null) { Messages.error(player, "No active filter — set one with /chestcaravan filter use <name>."); return; }
                pasteSelective(player, cfg, clipboards, queue, source, dest, sourceLevel, sourcePos, sourceState, destLevel, destPos, active::matches, "filtered", "FILTER", singleBypass);
            }
            case EXISTING_ONLY -> pasteSelective(player, cfg, clipboards, queue, source, dest, sourceLevel, sourcePos, sourceState,
                    destLevel, destPos, existsInDestPredicate(dest), "matching", "EXISTING", singleBypass);
            case NORMAL -> pasteNormal(player, cfg, clipboards, queue, source, dest, sourceLevel, sourcePos, sourceState, destLevel, destPos, singleBypass);
        }
    }

    // ---- Normal mode: move the whole inventory, dropping the cut when it has zero items left ---------

    private static void pasteNormal(ServerPlayer player, CaravanConfig cfg, ClipboardStorage clipboards,
                                    List<CutEntry> queue, Container source, Container dest,
                                    ServerLevel sourceLevel, BlockPos sourcePos, BlockState sourceState,
                                    ServerLevel destLevel, BlockPos destPos, boolean bypass) {
        // Normal refuses to clobber, and also refuses a destination too small to hold the WHOLE cut —
        // either way, use Existing/Filter mode to move what fits.
        if (!dest.isEmpty()) {
            Messages.error(player, "The destination chest isn't empty — empty it first, then paste (or use Existing/Filter mode).");
            return;
        }
        int sourceSize = source.getContainerSize();
        int destSize = dest.getContainerSize();
        // Compacting applies only when dest has fewer slots than the source. For example, a
        // 54-slot cut into a 27-slot chest fits with up to 27 non-empty stacks, and 30 is refused.
        boolean compacted = destSize < sourceSize;
        if (compacted) {
            int needed = countStacks(source); // each non-empty stack needs its own slot
            if (needed > destSize) {
                Messages.error(player, "Destination is too small — this cut needs " + needed + " free slot"
                        + plural(needed) + ", this container has " + destSize
                        + ". Use a bigger chest, or Existing/Filter mode to move part of it.");
                return;
            }
        }

        // Move every stack. With a destination at least as large each stack keeps its exact slot position; with a
        // smaller one they're packed from the first slot in source order (positions then can't be preserved —
        // the player gets a note, and the audit line reports it as compacted). Full swap ALWAYS clears the
        // source, independent of removeSourceChest (which only controls what happens to the block itself).
        Map<Item, Integer> tally = new HashMap<>(); // per-item counts for the move audit
        int stacks = 0;
        int items = 0;
        int next = 0; // next free slot in the destination when compacting
        for (int i = 0; i < sourceSize; i++) {
            ItemStack s = source.getItem(i);
            if (s.isEmpty()) {
                // Dest was already checked empty. In positional mode this just clears the matching
                // index, and slots past sourceSize are left as they were.
                if (!compacted) dest.setItem(i, ItemStack.EMPTY);
                continue;
            }
            stacks++;
            items += s.getCount();
            tally.merge(s.getItem(), s.getCount(), Integer::sum);
            // next never passes destSize, because the needed-stacks check above caps the count at
            // destSize.
            int target = compacted ? next++ : i;
            dest.setItem(target, s);
            // The source slot is emptied right after placing, so the stack is never left in both
            // containers.
            source.setItem(i, ItemStack.EMPTY);
        }
        source.setChanged();
        dest.setChanged();

        // Contents are moved out first, so the block being removed is already empty. The cut is
        // retired whether or not the block is removed.
        if (cfg.removeSourceChest) removeSource(sourceLevel, sourcePos, sourceState, player, cfg.returnChestItem);
        queue.remove(0);
        clipboards.setDirty();
        // An empty source moves zero stacks, so no compaction note is shown.
        boolean compactedReport = compacted && stacks > 0; // only note it when something actually moved
        MoveLog.paste(destLevel.getServer(), name(player), "NORMAL", stacks, items,
                sourceLevel.dimension().identifier(), sourcePos, destLevel.dimension().identifier(), destPos, compactedReport, bypass,
                MoveLog.itemSummary(tally), MoveLog.slotSummary(slotView(dest)));
        String left = " " + queue.size() + " cut" + plural(queue.size()) + " left.";
        if (compactedReport) {
            // Smaller destination: the move succeeded, just without positional fidelity.
            Messages.success(player, "Pasted " + stacks + " stack" + plural(stacks) + " (" + num(items) + " item" + plural(items)
                    + ") — compacted into a " + destSize + "-slot container, slot positions not preserved." + left);
        } else {
            Messages.success(player, "Pasted " + stacks + " stack" + plural(stacks) + " (" + num(items) + " item" + plural(items) + ")." + left);
        }
    }

    // ---- Existing/Filtered mode: move only matching stacks into the destination ----------------------

    private static void pasteSelective(ServerPlayer player, CaravanConfig cfg, ClipboardStorage clipboards, List<CutEntry> queue,
                                       Container source, Container dest,
                                       ServerLevel sourceLevel, BlockPos sourcePos, BlockState sourceState,
                                       ServerLevel destLevel, BlockPos destPos,
                                       java.util.function.Predicate<ItemStack> pred, String label, String logMode, boolean bypass) {
        Map<Item, Integer> tally = new HashMap<>(); // per-item counts for the move audit
        Moved result = moveMatching(source, dest, pred, tally);
        int moved = result.items();

        // Read after the move: emptiness decides whether the front cut is retired.
        boolean sourceEmpty = source.isEmpty();
        // The audit line is written only when something moved. Retirement below depends only on
        // emptiness, so a cut whose source was already empty is retired with zero moved.
        if (moved > 0) MoveLog.paste(destLevel.getServer(), name(player), logMode, result.stacks(), moved,
                sourceLevel.dimension().identifier(), sourcePos, destLevel.dimension().identifier(), destPos, false, bypass,
                MoveLog.itemSummary(tally), ""); // partial move: no slot summary
        if (sourceEmpty) {
            // The cut is retired once the source is empty; the block itself is removed only when configured.
            if (cfg.removeSourceChest) removeSource(sourceLevel, sourcePos, sourceState, player, cfg.returnChestItem);
            queue.remove(0);
            clipboards.setDirty();
            Messages.success(player, "Pasted " + moved + " " + label + " item" + plural(moved) + " — source emptied. "
                    + queue.size() + " cut" + plural(queue.size()) + " left.");
        } else {
            clipboards.setDirty();
            if (moved == 0) {
                Messages.info(player, "Nothing " + label + " to move — the cut stays at the front.");
            } else {
                Messages.info(player, "Moved " + moved + " " + label + " item" + plural(moved)
                        + "; the rest stay in the source (cut kept at the front).");
            }
        }
    }

    // ---- filter from all cuts: pull matching items out of EVERY queued chest into one destination ----

    /** Sweep every queued chest, pulling items matching {@code pred} into {@code dest}. Nothing is consumed
     *  from the queue except chests that end up fully emptied (and gone chests). Source chests are left intact
     *  regardless of {@code removeSourceChest}; claimed, loot-pending, locked and same-as-destination chests
     *  are skipped. */
    private static void pasteFromAll(ServerPlayer player, ClipboardStorage clipboards, List<CutEntry> queue,
                                     Container dest, ServerLevel destLevel, BlockPos destPos, BlockState destState,
                                     java.util.function.Predicate<ItemStack> pred, String label, String logMode, boolean destBypass) {
        MinecraftServer server = destLevel.getServer();
        // Bypass is read once for the whole sweep rather than per chest.
        boolean bypassEnabled = CaravanAdmin.bypassEnabled(player);
        boolean bypassUsed = destBypass; // an admin touched someone else's claimed land
        Map<Item, Integer> tally = new HashMap<>(); // per-item counts summed across all swept chests
        int movedTotal = 0;
        int stacksTotal = 0;
        int emptied = 0;
        int skipped = 0;
        int contributed = 0; // cuts that actually moved items
        int i = 0;
        // The index advances only when an entry stays. After a remove(i), the next entry has
        // shifted into i.
        while (i < queue.size()) {
            CutEntry cut = queue.get(i);
            ServerLevel srcLevel = server.getLevel(cut.dimensionKey());
            // Entries dropped here count as neither skipped nor emptied. They only shrink the
            // queue size shown below.
            if (srcLevel == null) { queue.remove(i); continue; } // dimension gone — drop it
            BlockPos srcPos = cut.pos();
            // The same chunk load as the single-source path, so distant cuts are read correctly
            // before deciding they are gone.
            srcLevel.getChunk(srcPos.getX() >> 4, srcPos.getZ() >> 4);
            BlockState srcState = srcLevel.getBlockState(srcPos);
            if (!MovableChests.isMovableChest(srcLevel, srcPos, srcState)) { queue.remove(i); continue; } // gone

            // A source that's now claimed against the player is skipped, not fatal.
            Claim srcBlocking = blockingClaimChest(player, srcLevel, srcPos, srcState);
            if (srcBlocking != null) {
                if (!bypassEnabled) {
                    MoveLog.denied(server, name(player), "SWEEP", cut.dimension(), srcPos, srcBlocking.name(), ownerLabel(srcBlocking));
                    skipped++;
                    i++;
                    continue;
                }
                bypassUsed = true; // admin sweeping a claimed source — flagged on the SWEEP summary
            }

            // Self, loot-pending and locked sources stay queued and counted as skipped; the sweep
            // carries on with the rest.
            if (sameContainer(srcLevel, srcPos, srcState, destLevel, destPos, destState)
                    || MovableChests.hasPendingLoot(srcLevel, srcPos, srcState)
                    || MovableChests.isLocked(srcLevel, srcPos, srcState)) {
                skipped++;
                i++;
                continue;
            }
            Container source = MovableChests.resolveContainer(srcLevel, srcPos, srcState);
            if (source == null) { skipped++; i++; continue; }

            Moved result = moveMatching(source, dest, pred, tally);
            int moved = result.items();
            movedTotal += moved;
            stacksTotal += result.stacks();
            if (moved > 0) contributed++;

            // A cut counts as satisfied only when the source holds nothing at all. Partly drained
            // chests stay queued for later sweeps.
            if (source.isEmpty()) {
                // Fully emptied → this cut is satisfied. The source block is never removed here, just the cut.
                queue.remove(i);
                emptied++;
            } else {
                i++;
            }
        }

        clipboards.setDirty();
        if (movedTotal > 0) {
            MoveLog.pasteSweep(server, name(player), logMode, stacksTotal, movedTotal,
                    destLevel.dimension().identifier(), destPos, contributed, skipped, bypassUsed, MoveLog.itemSummary(tally));
        }
        String note = (emptied > 0 ? " " + emptied + " source" + plural(emptied) + " emptied." : "")
                + (skipped > 0 ? " " + skipped + " skipped (loot/locked/self/claimed)." : "");
        if (movedTotal == 0) {
            // queue.size() is read after the sweep's removals, so it reports the cuts that remain.
            Messages.info(player, "Nothing " + label + " across " + (queue.size()) + " cut" + plural(queue.size()) + "." + note);
        } else {
            Messages.success(player, "Pulled " + movedTotal + " " + label + " item" + plural(movedTotal) + " from your cuts." + note
                    + " " + queue.size() + " cut" + plural(queue.size()) + " left.");
        }
    }

    /** Predicate matching any stack present (item + components) in the destination — "move what I can keep". */
    private static java.util.function.Predicate<ItemStack> existsInDestPredicate(Container dest) {
        List<ItemStack> present = new ArrayList<>();
        for (int i = 0; i < dest.getContainerSize(); i++) {
            ItemStack d = dest.getItem(i);
            if (!d.isEmpty()) present.add(d);
        }
        // The list is filled once, when the predicate is built. Kinds that land in empty dest
        // slots later never widen what matches, and matching compares item plus components, not
        // just item type.
        return s -> present.stream().anyMatch(p -> ItemStack.isSameItemSameComponents(p, s));
    }

    /** Result of moving matched stacks: how many stack-slots and total items moved this operation. */
    private record Moved(int stacks, int items) {}

    /** Move every stack in {@code source} matching {@code pred} into {@code dest} (stacking into existing
     *  matches, else into the first empty slot). Returns how many stack-slots and items moved THIS
     *  operation; anything that doesn't fit stays in the source, and the caller decides what to do with it.
     *  Matched slots are collected up front and sorted by display name (case-insensitive), ties kept in slot
     *  order. {@code tally} (may be null) accumulates each item type's moved count for the audit line. */
    private static Moved moveMatching(Container source, Container dest, java.util.function.Predicate<ItemStack> pred,
                                      Map<Item, Integer> tally) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < source.getContainerSize(); i++) {
            ItemStack s = source.getItem(i);
            if (!s.isEmpty() && pred.test(s)) slots.add(i);
        }
        // The sort keys are read before anything moves, so the order is fixed from the starting
        // contents. Equal names fall back to ascending slot index.
        slots.sort(java.util.Comparator.comparing(
                (Integer i) -> source.getItem(i).getHoverName().getString(),
                String.CASE_INSENSITIVE_ORDER).thenComparingInt(i -> i));
        int moved = 0; // total items moved this operation
        int movedStacks = 0; // stacks moved this operation
        boolean changed = false;
        for (int i : slots) {
            ItemStack s = source.getItem(i);
            // This guards a slot that is already empty when its turn comes; it is skipped without
            // counting.
            if (s.isEmpty()) continue;
            Item kind = s.getItem();
            int before = s.getCount();
            // s is the stack still sitting in source slot i, so shrinking it here also lowers what
            // the source holds. The slot is only cleared below once the stack is gone or placed
            // whole.
            mergeIntoExisting(dest, s); // fill existing same-kind stacks first (s shrinks)
            if (!s.isEmpty()) {
                // With no free slot, the shrunk remainder stays in slot i and the source keeps the
                // cut alive.
                int empty = firstEmptySlot(dest);
                if (empty >= 0) {
                    dest.setItem(empty, s);
                    source.setItem(i, ItemStack.EMPTY);
                }
            } else {
                source.setItem(i, ItemStack.EMPTY); // fully folded into existing stacks
            }
            // After the merge and placement, this slot holds only what could not go anywhere, so
            // before minus after is what actually moved. For example, a 64-stack merging into a
            // dest stack of 40 (max 64) with no empty slot gives 24 room, leaves 40 behind, and
            // counts a delta of 24.
            int after = source.getItem(i).getCount(); // remainder still in this slot (0 if fully moved)
            int delta = before - after;
            if (delta > 0) {
                moved += delta;
                movedStacks++;
                changed = true;
                if (tally != null) tally.merge(kind, delta, Integer::sum);
            }
        }
        // setChanged runs only when at least one item moved, so a no-op pass leaves both
        // containers untouched.
        if (changed) {
            source.setChanged();
            dest.setChanged();
        }
        return new Moved(movedStacks, moved);
    }

    /** The claim on {@code pos} that {@code player} isn't allowed into, or null if there is none or the
     *  claim allows them. */
    private static Claim blockingClaim(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // Claims are looked up by dimension plus position. Null means unclaimed or the claim
        // admits this player.
        Claim claim = ClaimStorage.get(level.getServer()).claimAt(level.dimension().identifier(), pos);
        return claim != null && !claim.allows(player) ? claim : null;
    }

    /** {@link #blockingClaim} across BOTH halves of a double chest — a claim protecting either half protects
     *  the chest (the given position first; the other half only if that one is unclaimed). */
    private static Claim blockingClaimChest(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        Claim claim = blockingClaim(player, level, pos);
        // The other half is checked only when the given half is free, so a claim on the clicked
        // half wins the message.
        if (claim == null && MovableChests.isDouble(state)) {
            claim = blockingClaim(player, level, MovableChests.otherHalf(state, pos));
        }
        return claim;
    }

    private static String ownerLabel(Claim c) {
        // With no stored owner name, the owner's UUID string is shown instead.
        return c.ownerName().isEmpty() ? c.owner().toString() : c.ownerName();
    }

    private static String claimRefusal(Claim c) {
        return "That chest is in '" + c.name() + "', claimed by " + ownerLabel(c) + ".";
    }

    private static String name(ServerPlayer player) {
        return player.getScoreboardName();
    }

    // ---- helpers --------------------------------------------------------------------------------------

    /** Fill stacks in {@code dest} that match {@code stack} up to their max, consuming from {@code stack}. */
    private static void mergeIntoExisting(Container dest, ItemStack stack) {
        for (int i = 0; i < dest.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack d = dest.getItem(i);
            if (!d.isEmpty() && ItemStack.isSameItemSameComponents(d, stack)) {
                int room = d.getMaxStackSize() - d.getCount();
                if (room > 0) {
                    int give = Math.min(room, stack.getCount());
                    d.grow(give);
                    stack.shrink(give);
                }
            }
        }
    }

    private static int firstEmptySlot(Container c) {
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).isEmpty()) return i;
        return -1;
    }

    /** Per-item totals plus overall stack/item counts for a container snapshot (null-safe). */
    private record Contents(Map<Item, Integer> tally, int stacks, int items) {}

    /** Tally what a container holds (a null container = empty). Used to audit cuts. */
    private static Contents contentsOf(Container container) {
        Map<Item, Integer> tally = new HashMap<>();
        int stacks = 0;
        int items = 0;
        if (container != null) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack s = container.getItem(i);
                if (!s.isEmpty()) {
                    stacks++;
                    items += s.getCount();
                    tally.merge(s.getItem(), s.getCount(), Integer::sum);
                }
            }
        }
        return new Contents(tally, stacks, items);
    }

    /** Non-empty stack count — the number of destination slots a compacted move needs. */
    private static int countStacks(Container container) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) n++;
        }
        return n;
    }

    /** The container's slots as an index-aligned view (null container → empty), for {@link MoveLog#slotSummary}.
     *  Fresh list holding the live stacks, no per-slot copy. */
    private static List<ItemStack> slotView(Container container) {
        if (container == null) return List.of();
        List<ItemStack> out = new ArrayList<>(container.getContainerSize());
        for (int i = 0; i < container.getContainerSize(); i++) out.add(container.getItem(i));
        return out;
    }

    /** Remove the cut source chest (both halves of a double chest). If {@code returnItem}, give the block
     *  item(s) back to the player — one per half. */
    private static void removeSource(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player, boolean returnItem) {
        boolean isDouble = MovableChests.isDouble(state);
        // The other half's item must be read before either removeBlock call, because afterwards
        // that position no longer holds the chest.
        BlockPos other = isDouble ? MovableChests.otherHalf(state, pos) : null;
        Item firstItem = state.getBlock().asItem();
        Item otherItem = other != null ? level.getBlockState(other).getBlock().asItem() : null;
        level.removeBlock(pos, false);
        if (other != null) {
            level.removeBlock(other, false);
        }
        if (returnItem) {
            giveOrDrop(player, new ItemStack(firstItem));
            if (otherItem != null) giveOrDrop(player, new ItemStack(otherItem));
        }
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // An empty stack is skipped. The vanilla inventory call places what fits and drops the
        // rest at the player.
        if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
    }

    /** True if the source and destination resolve to the same physical container. For double chests we recognise the
     *  two-half seam (either order), so picking the other half of a cut double chest is caught too. */
    private static boolean sameContainer(ServerLevel sLevel, BlockPos sPos, BlockState sState,
                                         ServerLevel dLevel, BlockPos dPos, BlockState dState) {
        // Levels are compared by identity; the server holds one ServerLevel per dimension, so
        // different dimensions can never be the same container.
        if (sLevel != dLevel) return false;
        if (sPos.equals(dPos)) return true;
        // Both directions are checked, so either the source or the destination being the other
        // half is caught.
        if (MovableChests.isDouble(sState) && MovableChests.otherHalf(sState, sPos).equals(dPos)) return true;
        return MovableChests.isDouble(dState) && MovableChests.otherHalf(dState, dPos).equals(sPos);
    }

    /** A stable per-container id for the clipboard: the pos, or for a double chest the half with the smaller
     *  packed position value (so either pick resolves to the same entry). */
    private static BlockPos canonicalPos(BlockState state, BlockPos pos) {
        if (MovableChests.isDouble(state)) {
            BlockPos other = MovableChests.otherHalf(state, pos);
            // Taking the smaller packed value means either half of a double chest yields the same
            // key. That lets the toggle lookup match whichever half is clicked. immutable() keeps
            // the stored key from changing if the caller's pos is mutable.
            return pos.asLong() <= other.asLong() ? pos.immutable() : other.immutable();
        }
        return pos.immutable();
    }

    /**
     * Squared distance to the block center avoids a square root; more than 8 blocks away refuses
     * the action with no message.
     */
    private static boolean outOfRange(ServerPlayer player, BlockPos pos) {
        return player.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_RANGE_SQR;
    }

    private static String posStr(BlockPos p) {
        return p.getX() + ", " + p.getY() + ", " + p.getZ();
    }

    private static String plural(int n) {
        // Only exactly 1 is singular, so 0 reads as "0 items".
        return n == 1 ? "" : "s";
    }

    /** Thousands separators for the success-message chat line. */
    private static String num(int n) {
        // ROOT gives comma grouping regardless of server locale, for example 12345 becomes
        // "12,345".
        return String.format(java.util.Locale.ROOT, "%,d", n);
    }
}
