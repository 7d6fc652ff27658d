package dev.rose.chestcaravan.client;

import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.move.Gating;
import dev.rose.chestcaravan.net.AdminDataPayload;
import dev.rose.chestcaravan.net.ChestContentsPayload;
import dev.rose.chestcaravan.net.StateSyncPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CaravanClientState {

    private CaravanClientState() {}

    /** Whether server state has been received, and the server's GUI-select item (null if unknown). */
    private static boolean synced = false;
    private static Item syncedSelectItem = null;

    /** Caravan mode name as synced from the server. */
    public static String mode = "NORMAL";
    public static int level = 0;
    public static int cap = 0;
    /** Queued chest short labels in visit order. */
    public static List<String> queue = List.of();
    public static List<FilterView> filters = List.of();
    public static String activeFilter = "";
    public static boolean requireEnchant = true;
    /** Synced filter-from-all toggle. */
    public static boolean filterFromAll = true;
    public static List<ClaimView> claims = List.of();

    /** Contents snapshot of every known/queued chest. Empty until the first refresh arrives. */
    public static List<ChestView> chests = List.of();

    /** Whether the server reports this player as an admin. */
    public static boolean isAdmin = false;

    public static boolean adminBypassOn = false;

    public static String adminView = "";
    public static String adminTitle = "";
    public static List<AdminRow> adminRows = List.of();

    /** A caravan-cargo filter: name + its filter rules. */
    public record FilterView(String name, List<String> rules) {}

    /** A claim trusted entry: nullable UUID (null when unparseable) plus a display name. */
    public record TrustedEntry(UUID id, String name) {}

    /**
     * A land claim as the client sees it: center, radius, shape, public flag, the owner's display
     * name and UUID (nullable), the trusted list, and {@link #owned} — whether the server reports
     * the viewer as the owner.
     */
    public record ClaimView(
            String name,
            String dimension,
            int cx,
            int cy,
            int cz,
            int radius,
            boolean isPublic,
            boolean circle,
            boolean owned,
            // ── extra detail (owner, trusted players) ──
            String ownerName,
            UUID owner,
            List<TrustedEntry> trusted
    ) {}

    /** One item stack of an admin row, parsed from {@link AdminDataPayload}. */
    public record AdminItem(String id, int count) {}

    /** An occupied slot in a rendered chest view, parsed from the sync row. */
    public record AdminSlot(int slot, String id, int count) {}

    /** A chest's size + occupied slots, parsed from the sync row. */
    public record AdminLayout(int size, List<AdminSlot> slots) {
        public static final AdminLayout EMPTY = new AdminLayout(0, List.of());

        public boolean isEmpty() {
            return size <= 0 || slots.isEmpty();
        }
    }

    /** One admin-screen row, parsed from {@link AdminDataPayload}. */
    public record AdminRow(
            String text,
            String clickAction,
            String clickArg,
            boolean hasTp,
            String dim, int x, int y, int z,
            String player,
            String action,
            int count,
            String time,
            String link,
            List<AdminItem> items,
            int stacks,
            // Source coordinates, distinct from dim/x/y/z.
            boolean hasSrcTp, String srcDim, int srcX, int srcY, int srcZ,
            AdminLayout layout
    ) {
        /** A history row (has a player or action). */
        public boolean isHistory() { return !player().isEmpty() || !action().isEmpty(); }

        public boolean hasItems() { return !items().isEmpty(); }

        public boolean hasLayout() { return !layout().isEmpty(); }
    }

    /**
     * One chest, parsed from the sync row. {@code liveness}: {@code 2}=LIVE, {@code 1}=CACHED,
     * {@code 0}=UNKNOWN. {@code filled}/{@code total} describe occupancy; check {@link #liveness}
     * before trusting them (see {@link #isLive}/{@link #isCached}).
     */
    public record ChestView(int index, String label, int size, int liveness, int filled, int total, List<ItemStack> stacks, String deniedByClaim) {
        public boolean isLive() { return liveness == ChestContentsPayload.LIVE; }

        public boolean isCached() { return liveness == ChestContentsPayload.CACHED; }

        public boolean isKnown() { return liveness != ChestContentsPayload.UNKNOWN; }

        /** True when a claim denies access to this chest. */
        public boolean isDenied() { return deniedByClaim != null && !deniedByClaim.isEmpty(); }
    }

    /** The item that arms the GUI on the client — the synced server value, or the local-config fallback before sync. */
    public static Item effectiveSelectItem() {
        if (synced && syncedSelectItem != null) {
            return syncedSelectItem;
        }
        return CaravanConfig.get().selectItemAsItem();
    }

    /**
     * True iff {@code stack} is the GUI-select item and (when enchant-gating is on) it carries
     * Portage.
     */
    public static boolean isArmedSelectItem(ItemStack stack) {
        if (!stack.is(effectiveSelectItem())) return false;
        return !requireEnchant || Gating.portageLevel(stack) > 0;
    }

    /** Drop server-synced values and revert the select item to the local fallback. */
    public static void reset() {
        synced = false;
        syncedSelectItem = null;
        mode = "NORMAL";
        level = 0;
        cap = 0;
        queue = List.of();
        filters = List.of();
        activeFilter = "";
        requireEnchant = true;
        filterFromAll = true;
        claims = List.of();
        chests = List.of();
        isAdmin = false;
        adminBypassOn = false;
        adminView = "";
        adminTitle = "";
        adminRows = List.of();
    }

    /** Apply an admin rows sync and live-refresh an open screen. */
    public static void updateAdmin(AdminDataPayload p) {
        adminView = p.view();
        adminTitle = p.title();
        List<AdminRow> rows = new ArrayList<>(p.rows().size());
        for (AdminDataPayload.Row r : p.rows()) {
            List<AdminItem> items = new ArrayList<>(r.items().size());
            for (AdminDataPayload.ItemInfo it : r.items()) {
                items.add(new AdminItem(it.id(), it.count()));
            }

            List<AdminSlot> slots = new ArrayList<>(r.layout().slots().size());
            for (AdminDataPayload.SlotInfo s : r.layout().slots()) {
                slots.add(new AdminSlot(s.slot(), s.id(), s.count()));
            }

            AdminLayout layout = slots.isEmpty() ? AdminLayout.EMPTY
                    : new AdminLayout(r.layout().size(), slots);

            rows.add(new AdminRow(r.text(), r.clickAction(), r.clickArg(), r.hasTp(),
                    r.dim(), r.x(), r.y(), r.z(), r.player(), r.action(), r.count(), r.time(), r.link(),
                    items, r.stacks(), r.hasSrcTp(), r.srcDim(), r.srcX(), r.srcY(), r.srcZ(), layout));
        }
        adminRows = rows;
        if (Minecraft.getInstance().gui.screen() instanceof CaravanScreen screen) {
            screen.onStateUpdated();
        }
    }

    /** Apply a chest-contents sync and live-refresh an open screen. */
    public static void updateContents(ChestContentsPayload p) {
        List<ChestView> views = new ArrayList<>(p.chests().size());
        for (ChestContentsPayload.Entry e : p.chests()) {
            views.add(new ChestView(e.index(), e.label(), e.size(), e.liveness(), e.filled(), e.total(), e.stacks(), e.deniedByClaim()));
        }
        chests = views;
        if (Minecraft.getInstance().gui.screen() instanceof CaravanScreen screen) {
            screen.onStateUpdated();
        }
    }

    public static void update(StateSyncPayload p) {
        mode = p.mode();
        level = p.level();
        cap = p.cap();
        queue = p.queue();
        activeFilter = p.activeFilter();
        filters = parseFilters(p.filters());
        requireEnchant = p.requireEnchant();
        filterFromAll = p.filterFromAll();
        claims = parseClaims(p.claims());
        isAdmin = p.isAdmin();
        adminBypassOn = p.adminBypassOn();

        // Resolve the synced select item by id; an unknown id leaves it null,
        // so effectiveSelectItem falls back to the local config.
        Identifier id = Identifier.tryParse(p.selectItem());
        syncedSelectItem = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        synced = true;

        if (Minecraft.getInstance().gui.screen() instanceof CaravanScreen screen) {
            screen.onStateUpdated();
        }
    }

    /** Decode the wire-packed filter table ({@code name}SEP{@code rule}…) into views. */
    private static List<FilterView> parseFilters(List<String> packed) {
        List<FilterView> out = new ArrayList<>();
        for (String s : packed) {
            String[] parts = s.split(String.valueOf(StateSyncPayload.SEP), -1);
            List<String> rules = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) rules.add(parts[i]);
            out.add(new FilterView(parts[0], rules));
        }
        return out;
    }

    /** Decode the wire-packed claim table into views; rows with fewer than 11 fields are skipped. */
    private static List<ClaimView> parseClaims(List<String> packed) {
        List<ClaimView> out = new ArrayList<>();
        for (String s : packed) {
            String[] parts = s.split(String.valueOf(StateSyncPayload.SEP), -1);
            if (parts.length < 11) continue;
            boolean circle = "CIRCLE".equalsIgnoreCase(parts[7]);
            boolean owned = "1".equals(parts[8]);
            String ownerName = parts[9];
            UUID owner = parseUuid(parts[10]);
            List<TrustedEntry> trusted = new ArrayList<>();
            for (int i = 11; i < parts.length; i++) {
                String[] tp = parts[i].split(String.valueOf(StateSyncPayload.SEP2), -1);
                UUID id = tp.length > 0 ? parseUuid(tp[0]) : null;
                String tname = tp.length > 1 ? tp[1] : (tp.length > 0 ? tp[0] : "");
                trusted.add(new TrustedEntry(id, tname));
            }
            out.add(new ClaimView(
                    parts[0], parts[1],
                    parseInt(parts[2]), parseInt(parts[3]), parseInt(parts[4]), parseInt(parts[5]),
                    "1".equals(parts[6]), circle,
                    owned, ownerName, owner, trusted));
        }
        return out;
    }

    private static UUID parseUuid(String s) {
        try {
            return UUID.fromString(s.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
