package dev.rose.chestcaravan.claim;

import dev.rose.chestcaravan.ChestCaravan;
import dev.rose.chestcaravan.Messages;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;
import dev.rose.chestcaravan.clipboard.CutEntry;
import dev.rose.chestcaravan.clipboard.PlayerClipboard;
import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.log.MoveLog;
import dev.rose.chestcaravan.net.AdminDataPayload;
import dev.rose.chestcaravan.net.CaravanActionPayload;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.NameAndId;

/**
 * Server-authoritative admin tooling. The admin panel lists every player's caravan state, the
 * claims and the move history; its rows are built here, serialized into an
 * {@link AdminDataPayload}, and sent to the admin's client for display. All data comes from the
 * move log and the persistent clipboard/claim stores, so it also covers offline players.
 *
 * <p>This class also owns the admin <em>claim-bypass</em> toggle, queried through
 * {@link #bypassEnabled}.
 *
 * <p>Every entry point is gated by {@link #isAdmin}; {@link #handle} re-checks it so a
 * tampered client can't reach these actions.
 */
public final class CaravanAdmin {

    // The history log can be large; only a bounded tail of it is scanned.
    private static final int HISTORY_SCAN_CAP = 10_000;
    private static final int CHAT_HISTORY_LINES = 50;   // used by the chat command variants
    private static final int GUI_HISTORY_ROWS = 250;    // the GUI history is a scrollable, filterable browse, so it shows far more
    private static final int MAX_TP_XZ = 30_000_000;    // plausible horizontal world-coordinate bound for admin teleports
    private static final int MIN_TP_Y = -2048;          // generous vertical bound, above/below any real dimension
    private static final int MAX_TP_Y = 2048;

    /** An {@code (x,y,z)} coordinate in a log line. */
    private static final Pattern COORD = Pattern.compile("\\((-?\\d+),(-?\\d+),(-?\\d+)\\)");
    /** {@code N items} in a log line, e.g. {@code 5 items}. */
    private static final Pattern ITEM_COUNT = Pattern.compile("(\\d+) items");
    /** {@code N stacks} in a log line, e.g. {@code 3 stacks}. */
    private static final Pattern STACK_COUNT = Pattern.compile("(\\d+) stacks");
    /** One structured item-summary entry, e.g. {@code 6x minecraft:diamond}. */
    private static final Pattern ITEM_SUMMARY_ENTRY = Pattern.compile("(\\d+)x (\\S+)");
    /** Separates a move's leading text from its structured item summary (written by MoveLog). */
    private static final String SUMMARY_DELIM = " | ";

    /** Formats an ISO move timestamp into a short, human-readable UTC time. */
    private static final DateTimeFormatter HIST_TS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

    /** Admins with claim-bypass enabled. Ephemeral (cleared on restart). */
    private static final Set<UUID> BYPASS = ConcurrentHashMap.newKeySet();

    /**
     * Static-only holder; never instantiated.
     */
    private CaravanAdmin() {}

    /** True if {@code player} is an admin: gamemaster+ or listed in {@code adminExtraPlayers}. */
    public static boolean isAdmin(ServerPlayer player) {
        if (player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            return true;
        }
        String name = player.getScoreboardName();
        String uuid = player.getUUID().toString();
        for (String entry : CaravanConfig.get().adminExtraPlayers) {
            // Null entries are skipped. An entry matches either the scoreboard name or the UUID
            // string, ignoring case.
            if (entry != null && (entry.equalsIgnoreCase(name) || entry.equalsIgnoreCase(uuid))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if {@code player} should bypass claim checks — i.e. the {@code adminBypassClaims}
     * config knob is on, the player is an admin, AND they've toggled bypass on.
     */
    public static boolean bypassEnabled(ServerPlayer player) {
        // isAdmin is re-checked here, so a player who loses admin status after enabling bypass
        // stops bypassing even though their UUID stays in the set.
        return CaravanConfig.get().adminBypassClaims
                && isAdmin(player) && BYPASS.contains(player.getUUID());
    }

    /** Whether {@code player} has bypass toggled on (regardless of the config knob). */
    public static boolean bypassOn(ServerPlayer player) {
        // This ignores both the config knob and admin status, so it can return true when
        // bypassEnabled returns false.
        return BYPASS.contains(player.getUUID());
    }

    /** Forget a player's bypass state. */
    public static void clearSession(UUID id) {
        BYPASS.remove(id);
    }

    /** Drop all bypass state. */
    public static void clearAllSessions() {
        BYPASS.clear();
    }

    private static void setBypass(ServerPlayer player, boolean on) {
        // Turning bypass on or off is refused while the knob is off, and the set is left
        // unchanged.
        if (!CaravanConfig.get().adminBypassClaims) {
            Messages.error(player, "Claim bypass is disabled on this server (adminBypassClaims=false).");
            return;
        }
        if (on) {
            BYPASS.add(player.getUUID());
        } else {
            BYPASS.remove(player.getUUID());
        }
        Messages.success(player, "Admin claim bypass is now "
                + (on ? "ON — your caravan moves ignore claims (logged [admin-bypass])." : "OFF."));
    }

    /**
     * Handle an admin C2S action. The sender is re-verified with {@link #isAdmin} so a packet
     * from a non-admin (or a tampered client) is a no-op.
     */
    public static void handle(ServerPlayer player, CaravanActionPayload payload) {
        if (!isAdmin(player)) {
            return;
        }
        // The index field carries the radius for the history action and the on/off flag for
        // bypass. The per-player history always uses radius 0, which means no spatial filter.
        switch (payload.action()) {
            case "admin.players" -> send(player, buildPlayers(player.level().getServer()));
            case "admin.player" -> send(player, buildPlayerDetail(player.level().getServer(), payload.a()));
            case "admin.claims" -> send(player, buildClaims(player.level().getServer()));
            case "admin.history" -> send(player, buildHistory(player.level().getServer(),
                    player, payload.a(), payload.index(), null, null, GUI_HISTORY_ROWS));
            case "admin.history.player" -> send(player, buildHistory(player.level().getServer(),
                    player, payload.a(), 0, null, null, GUI_HISTORY_ROWS));
            case "admin.bypass" -> setBypass(player, payload.index() != 0);
            case "admin.tp" -> teleport(player, payload.a(), payload.b());
            // Unknown action names are ignored, so non-admin actions routed here have no effect.
            default -> { /* not an admin action */ }
        }
    }

    /** Send a data payload back to the admin's own client, if it can receive it. */
    private static void send(ServerPlayer player, AdminDataPayload payload) {
        // A client that has not registered the payload type receives nothing, and no error is
        // reported.
        if (ServerPlayNetworking.canSend(player, AdminDataPayload.TYPE)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * Move the admin to a logged position. Coordinates are re-parsed and plausibility-checked
     * here because {@code dim}/{@code xyz} come from the client.
     */
    private static void teleport(ServerPlayer player, String dim, String xyz) {
        String[] parts = xyz.trim().split("\\s+");
        // Extra tokens after the third are ignored, and fewer than three abort without a message.
        if (parts.length < 3) return;
        Identifier dimId = Identifier.tryParse(dim);
        if (dimId == null) return;
        ServerLevel level = player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimId));
        if (level == null) return; // the log's dimension isn't loaded on this server

        int bx, by, bz;
        try {
            bx = Integer.parseInt(parts[0]);
            by = Integer.parseInt(parts[1]);
            bz = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return;
        }
        // Bound the target to sane world limits so a client can't hand us a nonsense far-away
        // coordinate.
        if (Math.abs(bx) > MAX_TP_XZ || Math.abs(bz) > MAX_TP_XZ
                || by < MIN_TP_Y || by > MAX_TP_Y) {
            Messages.error(player, "That log entry's coordinates are out of world bounds — not teleporting.");
            return;
        }
        // Adding 0.5 centres the admin on the block in X and Z. Y is used as is, as the feet
        // position.
        double x = bx + 0.5, y = by, z = bz + 0.5;

        ChestCaravan.LOGGER.info("[admin-tp] {} -> {} {} {} {}", player.getScoreboardName(), dimId,
                parts[0], parts[1], parts[2]);
        // An empty relative-flag set makes x, y and z absolute, and the admin's current yaw and
        // pitch are kept.
        player.teleportTo(level, x, y, z, Set.of(), player.getYRot(), player.getXRot(), true);
        Messages.success(player, "Teleported to (" + parts[0] + ", " + parts[1] + ", " + parts[2]
                + ") in " + dimId + ".");
    }

    // ---- data builders ----------------------------------------------------------------------

    /** Every player with stored clipboard state, marked online ("●") or offline ("○"). */
    private static AdminDataPayload buildPlayers(MinecraftServer server) {
        ClipboardStorage clips = ClipboardStorage.get(server);
        ClaimStorage claims = ClaimStorage.get(server);
        List<AdminDataPayload.Row> rows = new ArrayList<>();
        for (Map.Entry<UUID, PlayerClipboard> e : clips.all().entrySet()) {
            UUID id = e.getKey();
            PlayerClipboard pc = e.getValue();
            boolean online = server.getPlayerList().getPlayer(id) != null;
            String name = resolveName(server, id);
            int claimCount = claims.ownedBy(id).size();
            String text = (online ? "● " : "○ ") + name
                    + "  —  queue " + pc.queue().size() + ", " + pc.mode().display()
                    + ", " + claimCount + " claim" + (claimCount == 1 ? "" : "s");
            rows.add(AdminDataPayload.Row.plain(text, "player", name, false, "", 0, 0, 0));
        }
        if (rows.isEmpty()) {
            rows.add(AdminDataPayload.Row.text("No players have Chest Caravan data yet."));
        }
        // The title counts stored clipboards, so it reads 0 when the placeholder row is shown.
        return new AdminDataPayload("players", "Players (" + clips.all().size() + ")", rows);
    }

    /** One player's full detail: clipboard state, pending cut queue, and owned claims. */
    private static AdminDataPayload buildPlayerDetail(MinecraftServer server, String name) {
        // Online players are looked up first, then the server's name cache. A name found in
        // neither gives the unknown-player row.
        UUID id = resolveId(server, name);
        List<AdminDataPayload.Row> rows = new ArrayList<>();
        if (id == null) {
            rows.add(AdminDataPayload.Row.text("Unknown player '" + name + "'."));
            return new AdminDataPayload("player", "Player: " + name, rows);
        }
        // Without clipboard data the claims are still listed below.
        PlayerClipboard pc = ClipboardStorage.get(server).all().get(id);
        if (pc != null) {
            rows.add(AdminDataPayload.Row.text("Mode: " + pc.mode().display()
                    + "   Active filter: " + (pc.activeFilter().isEmpty() ? "(none)" : pc.activeFilter())
                    + "   Filters: " + pc.filters().size()));
            rows.add(AdminDataPayload.Row.text("Cut queue (" + pc.queue().size() + "):"));
            for (CutEntry ce : pc.queue()) {
                BlockPos pos = ce.pos();
                String label = "  " + shortDim(ce.dimension().toString()) + " "
                        + pos.getX() + " " + pos.getY() + " " + pos.getZ();
                rows.add(AdminDataPayload.Row.plain(label, "", "", true,
                        ce.dimension().toString(), pos.getX(), pos.getY(), pos.getZ()));
            }
        } else {
            rows.add(AdminDataPayload.Row.text("No clipboard data."));
        }
        List<Claim> owned = ClaimStorage.get(server).ownedBy(id);
        rows.add(AdminDataPayload.Row.text("Claims (" + owned.size() + "):"));
        for (Claim c : owned) {
            rows.add(claimRow("  ", c));
        }
        // The title uses the resolved name rather than the text that was typed.
        return new AdminDataPayload("player", "Player: " + resolveName(server, id), rows);
    }

    /** Every claim on the server, each prefixed with its owner. */
    private static AdminDataPayload buildClaims(MinecraftServer server) {
        List<Claim> all = ClaimStorage.get(server).claims();
        List<AdminDataPayload.Row> rows = new ArrayList<>();
        for (Claim c : all) {
            rows.add(claimRow(ownerLabel(c) + " / ", c));
        }
        if (rows.isEmpty()) {
            rows.add(AdminDataPayload.Row.text("No claims on the server."));
        }
        return new AdminDataPayload("claims", "All claims (" + all.size() + ")", rows);
    }

    /** One row for a claim: {@code prefix'name'} + dim + center + radius + shape + visibility. */
    private static AdminDataPayload.Row claimRow(String prefix, Claim c) {
        BlockPos p = c.center();
        String text = prefix + "'" + c.name() + "' " + shortDim(c.dimension().toString())
                + " (" + p.getX() + "," + p.getY() + "," + p.getZ() + ") r" + c.radius()
                + " " + c.shape().display()
                + (c.isPublic() ? " PUBLIC" : "") + (c.trusted().isEmpty() ? "" : " +" + c.trusted().size() + "t");
        return AdminDataPayload.Row.plain(text, "", "", true, c.dimension().toString(), p.getX(), p.getY(), p.getZ());
    }

    /**
     * The move-history builder. Scans up to {@link #HISTORY_SCAN_CAP} recent lines, structures
     * each into a {@link Move} (player, kind, time, dim, coords), links cuts to their pastes, and
     * optionally filters to a single {@code playerFilter} and to a {@code radius} around
     * {@code centerX/centerZ} (the admin's own position when absent). Rows are returned newest
     * first, capped at {@code limit} when it is positive.
     *
     * <p>{@code [srcs:} sweep pastes have several sources and no single source to pair to, so
     * they stand alone. A cut is linked to the same player's next paste of the same block
     * (keyed by {@code player|dim|pos}).
     */
    private static AdminDataPayload buildHistory(MinecraftServer server, ServerPlayer admin,
                                                 String playerFilter, int radius, Integer centerX, Integer centerZ,
                                                 int limit) {
        List<String> lines = MoveLog.readRecentLines(server, HISTORY_SCAN_CAP); // oldest → newest
        // Structure every line into a Move, then link cut↔paste over the FULL tail. This must
        // happen BEFORE the radius/player filters — otherwise filtering away the PASTE half
        // destroys its match and (falsely) reads the surviving cut as "not pasted yet".
        List<Move> moves = new ArrayList<>(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            moves.add(parseMove(i, lines.get(i)));
        }
        linkMoves(moves);

        // A radius of zero or less disables the spatial filter, and the centre is then only used
        // in the title and messages.
        boolean spatial = radius > 0;
        BlockPos at = admin.blockPosition();
        int cx = centerX != null ? centerX : at.getX();
        int cz = centerZ != null ? centerZ : at.getZ();
        // A null filter means no player filter, the same as an empty one.
        String pf = playerFilter == null ? "" : playerFilter.trim();

        // One row per move. `raw` drives player/radius filtering; the pre-parsed structure drives
        // the display + tp.
        List<AdminDataPayload.Row> chrono = new ArrayList<>();
        for (Move m : moves) {
            // The player filter compares the raw line's second token, not the parsed Move, so
            // lines with fewer tokens can still be tested.
            if (!pf.isEmpty() && !lineIsPlayer(m.raw, pf)) {
                continue; // player filter: their lines only
            }
            if (spatial && !withinRadius(m.raw, cx, cz, radius)) {
                continue; // radius filter: line has no coordinate within the radius
            }
            chrono.add(historyRow(m));
        }
        Collections.reverse(chrono); // newest first
        int matched = chrono.size();
        // The limit is applied after reversing, so the newest rows are kept. With 300 matches and
        // a limit of 250, the panel gets 250 rows plus one "… 50 older matches not shown" row.
        if (limit > 0 && chrono.size() > limit) {
            chrono = new ArrayList<>(chrono.subList(0, limit));
            chrono.add(AdminDataPayload.Row.text("… " + (matched - limit) + " older match"
                    + (matched - limit == 1 ? "" : "es") + " not shown — narrow the filter."));
        }
        if (chrono.isEmpty()) {
            chrono.add(AdminDataPayload.Row.text("No logged moves"
                    + (pf.isEmpty() ? "" : " for '" + pf + "'")
                    + (spatial ? " within " + radius + " of " + cx + ", " + cz : "") + "."));
        }

        StringBuilder title = new StringBuilder("History");
        if (!pf.isEmpty()) title.append(" · ").append(pf);
        if (spatial) title.append(" · r").append(radius).append(" @ ").append(cx).append(",").append(cz);
        // The count in the title is every match before truncation, not the number of rows sent.
        title.append(" (").append(matched).append(")");
        return new AdminDataPayload("history", title.toString(), chrono);
    }

    /** Which log shape a tail line is — drives the cut↔paste link. */
    private enum Kind { CUT, PASTE_SINGLE, PASTE_SWEEP, OTHER }

    /**
     * One parsed move (cut or paste) with its physical key and cut↔paste link. The {@code src}
     * fields are the source/cut side; the {@code dest} fields the destination of a paste (empty
     * for a cut). The same {@code (player, srcDim, srcPos)} ties a cut to the paste of that block.
     */
    private static final class Move {
        int index;                       // position in the chronological tail (0 = oldest)
        String raw;                      // the full raw log line
        String player = "";
        Kind kind = Kind.OTHER;
        String timeDisplay = "";         // short "yyyy-MM-dd HH:mm" for a link remark
        String srcDim = "", destDim = "";
        int[] srcPos, destPos;           // null when absent
        String srcKey;                   // "player|srcDim|srcPos" — set for a cut and a single paste
        String link = "";                // rendered "→ pasted …" / "← cut from …"
    }

    /**
     * Parse one raw log line into a {@link Move}. Only the leading head is needed to key/pair.
     * A paste with {@code [srcs:} is a sweep (several sources). Keys are null unless a coordinate
     * was found.
     */
    private static Move parseMove(int index, String line) {
        Move m = new Move();
        m.index = index;
        m.raw = line;
        String head = headOf(line);
        String[] t = head.split("\\s+");
        // A line with fewer than three tokens keeps an empty player and a null key, so it is never
        // linked.
        if (t.length < 3) return m; // kind stays OTHER
        m.player = t[1];
        m.timeDisplay = formatTime(t[0]);
        String action = t[2];
        if ("CUT".equals(action)) {
            m.kind = Kind.CUT;
            m.srcDim = firstDim(t);
            m.srcPos = firstCoord(head);
            m.srcKey = key(m.player, m.srcDim, m.srcPos);
        } else if ("PASTE".equals(action)) {
            if (head.contains("[srcs:")) {
                m.kind = Kind.PASTE_SWEEP; // several sources — no single source to pair to
            } else {
                m.kind = Kind.PASTE_SINGLE;
                // A head with no "->" treats the whole head as the source and leaves destDim empty
                // and destPos null. A link remark then prints "(?, ?, ?)" for the destination.
                int arrow = head.indexOf("->");
                String left = arrow >= 0 ? head.substring(0, arrow) : head;
                String right = arrow >= 0 ? head.substring(arrow + 2) : "";
                m.srcDim = firstDim(left.split("\\s+"));
                m.destDim = firstDim(right.split("\\s+"));
                m.srcPos = firstCoord(left);
                m.destPos = firstCoord(right);
                // The key is built from the source side, the left of "->", so it equals the key of
                // the cut that emptied that block.
                m.srcKey = key(m.player, m.srcDim, m.srcPos);
            }
        }
        return m;
    }

    /**
     * Tie each cut to the paste of its block. For each cut, look up the paste queue for that
     * source key and claim the EARLIEST unclaimed paste occurring after the cut; each paste is
     * claimed once. A cut with no later paste reads "not pasted yet".
     */
    private static void linkMoves(List<Move> moves) {
        // Moves are scanned in chronological order, so each deque holds paste indices in ascending
        // order and its head is always the earliest paste still unclaimed.
        Map<String, ArrayDeque<Integer>> pastes = new HashMap<>(); // "player|dim|pos" → pending paste indices (FIFO)
        for (Move m : moves) {
            if (m.kind == Kind.PASTE_SINGLE && m.srcKey != null) {
                pastes.computeIfAbsent(m.srcKey, k -> new ArrayDeque<>()).addLast(m.index);
            }
        }
        for (Move cut : moves) {
            // A cut with no parsed coordinate has a null key and gets no link remark at all, not
            // even "not pasted yet".
            if (cut.kind != Kind.CUT || cut.srcKey == null) continue;
            ArrayDeque<Integer> q = pastes.get(cut.srcKey);
            Integer pasteIndex = null;
            if (q != null) {
                while (!q.isEmpty() && q.peekFirst() <= cut.index) q.pollFirst(); // discard pastes not after this cut
                if (!q.isEmpty()) pasteIndex = q.pollFirst();                      // earliest paste after the cut
            }
            if (pasteIndex == null) {
                cut.link = "→ not pasted yet";
            } else {
                Move paste = moves.get(pasteIndex);
                // The remark uses the paste's destination and the cut's source. Either can be
                // missing and then prints "(?, ?, ?)".
                cut.link = "→ pasted at " + spaced(paste.destPos) + " " + paste.timeDisplay;
                paste.link = "← cut from " + spaced(cut.srcPos) + " " + cut.timeDisplay;
            }
        }
    }

    /** The leading move text before the {@code " | "} item summary or the {@code " || slots="} field. */
    private static String headOf(String line) {
        int end = line.length();
        int bar = line.indexOf(SUMMARY_DELIM);
        if (bar >= 0) end = bar;
        int slots = line.indexOf(MoveLog.SLOT_DELIM);
        // Whichever separator comes first ends the head, so neither the item summary nor the slot
        // layout is searched for coordinates or dimensions.
        if (slots >= 0 && slots < end) end = slots;
        return line.substring(0, end);
    }

    /**
     * Parse the structured item-summary block (the text after the first {@code " | "} separator)
     * back into item entries. The trailing {@code " || slots="} block-layout field (see
     * {@link #parseLayout}) is stripped first so it never leaks into the item entries. Malformed
     * entries are skipped, so unrecognised text yields an empty list.
     */
    private static List<AdminDataPayload.ItemInfo> parseItems(String line) {
        int at = line.indexOf(SUMMARY_DELIM);
        if (at < 0) return List.of();
        String tail = line.substring(at + SUMMARY_DELIM.length());
        int slots = tail.indexOf(MoveLog.SLOT_DELIM);
        // The slot block is cut off before splitting on ", ", because its text would otherwise be
        // matched as item entries.
        if (slots >= 0) tail = tail.substring(0, slots);
        List<AdminDataPayload.ItemInfo> out = new ArrayList<>();
        for (String part : tail.split(", ")) {
            Matcher m = ITEM_SUMMARY_ENTRY.matcher(part.trim());
            if (!m.matches()) continue;
            try {
                out.add(new AdminDataPayload.ItemInfo(m.group(2), Integer.parseInt(m.group(1))));
            } catch (NumberFormatException ignored) {
                // skip a malformed entry instead of failing the whole panel
            }
        }
        return out;
    }

    /**
     * Parse the log line's structured block-layout field ({@code " || slots=<size>|<i>:<id>:<count>;…"})
     * into a {@link AdminDataPayload.SlotLayout}. Returns {@link AdminDataPayload.SlotLayout#EMPTY}
     * when absent, malformed, or without any valid slot entry. Entries with an out-of-range index
     * or an empty id are skipped.
     */
    private static AdminDataPayload.SlotLayout parseLayout(String line) {
        int at = line.indexOf(MoveLog.SLOT_DELIM);
        if (at < 0) return AdminDataPayload.SlotLayout.EMPTY;
        String body = line.substring(at + MoveLog.SLOT_DELIM.length()).trim();
        int bar = body.indexOf('|');
        // If there is no '|' or nothing precedes it, there is no size to read.
        if (bar <= 0) return AdminDataPayload.SlotLayout.EMPTY;
        final int size;
        try {
            size = Integer.parseInt(body.substring(0, bar));
        } catch (NumberFormatException e) {
            return AdminDataPayload.SlotLayout.EMPTY;
        }
        // Sizes at or below zero, or above 1024, are treated as no layout.
        if (size <= 0 || size > 1024) return AdminDataPayload.SlotLayout.EMPTY;
        List<AdminDataPayload.SlotInfo> slots = new ArrayList<>();
        for (String e : body.substring(bar + 1).split(";")) {
            int c1 = e.indexOf(':');
            // The first and last colon split the entry, so the id may itself contain colons. For
            // example, "3:minecraft:diamond:6" gives index 3, id "minecraft:diamond" and count 6.
            int c2 = e.lastIndexOf(':');
            if (c1 <= 0 || c2 <= c1) continue;
            try {
                int index = Integer.parseInt(e.substring(0, c1));
                int count = Integer.parseInt(e.substring(c2 + 1));
                String id = e.substring(c1 + 1, c2);
                // Indices must fall in [0, size). Entries outside that range or with an empty id
                // are skipped rather than failing the whole layout.
                if (index < 0 || index >= size || id.isEmpty()) continue;
                slots.add(new AdminDataPayload.SlotInfo(index, id, count));
            } catch (NumberFormatException ignored) {}
        }
        return slots.isEmpty() ? AdminDataPayload.SlotLayout.EMPTY : new AdminDataPayload.SlotLayout(size, slots);
    }

    /** {@code "yyyy-MM-dd HH:mm"} UTC from an ISO instant token, or the token itself if unparseable. */
    private static String formatTime(String isoToken) {
        try {
            // Any parse failure falls back to the raw token, so an odd timestamp still shows up.
            return HIST_TS.format(Instant.parse(isoToken));
        } catch (RuntimeException e) {
            return isoToken;
        }
    }

    /** The first token that is a {@code namespace:path} Identifier (the move's dimension), or "". */
    private static String firstDim(String[] tokens) {
        for (String tok : tokens) {
            // A ':' after the first character excludes tokens that start with a colon. The '=' and
            // '(' checks exclude key=value fields and coordinate groups before the Identifier
            // parse is tried.
            if (tok.indexOf(':') > 0 && tok.indexOf('=') < 0 && tok.indexOf('(') < 0
                    && Identifier.tryParse(tok) != null) {
                return tok;
            }
        }
        return "";
    }

    /** The first {@code (x,y,z)} in a chunk, as {@code [x,y,z]}, or {@code null}. */
    private static int[] firstCoord(String s) {
        Matcher m = COORD.matcher(s);
        if (m.find()) {
            try {
                // Digit runs too long for an int throw here, and the chunk is then treated as
                // having no coordinate.
                return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    /** Physical key tying a cut to the paste of that block: {@code "player|dim|x,y,z"}, or {@code null}. */
    private static String key(String player, String dim, int[] pos) {
        // The player is part of the key, so two players working on the same block are never paired
        // with each other.
        return pos == null ? null : player + "|" + dim + "|" + pos[0] + "," + pos[1] + "," + pos[2];
    }

    /** {@code "(x, y, z)"} for a link remark, or {@code "(?, ?, ?)"} if no coordinate was parsed. */
    private static String spaced(int[] pos) {
        return pos == null ? "(?, ?, ?)" : "(" + pos[0] + ", " + pos[1] + ", " + pos[2] + ")";
    }

    /**
     * Render one parsed {@link Move} as a structured history row with a TP target. A single-source
     * PASTE also carries its source position and dimension so the panel can offer a tp to the cut
     * origin. The item summary is emitted as a structured {@link AdminDataPayload.ItemInfo} list.
     * The link remark is the already-paired {@link Move#link}.
     */
    private static AdminDataPayload.Row historyRow(Move move) {
        String line = move.raw;
        String head = headOf(line);
        String[] t = head.split("\\s+");
        if (t.length < 3) return AdminDataPayload.Row.text(line); // unparseable: show as-is
        String time = t[0];
        // Same fallback as formatTime: an unparseable timestamp is shown raw.
        try { time = HIST_TS.format(Instant.parse(t[0])); } catch (RuntimeException ignored) { }
        String player = t[1];
        String action = t[2];
        // For PASTE and DENIED, the fourth token is appended to the action label so the panel can
        // tell their variants apart.
        if (("PASTE".equals(action) || "DENIED".equals(action)) && t.length > 3) action += " " + t[3];
        int items = firstInt(ITEM_COUNT, head);
        int stacks = firstInt(STACK_COUNT, head);

        // Last (x,y,z) in the head = the destination (PASTE), or the only coords (CUT/DENIED).
        int lx = 0, ly = 0, lz = 0;
        boolean hasPos = false;
        // Every match overwrites the previous one, so the last coordinate wins. A match whose
        // digits overflow int is skipped and the earlier value is kept.
        Matcher m = COORD.matcher(head);
        while (m.find()) {
            try {
                lx = Integer.parseInt(m.group(1));
                ly = Integer.parseInt(m.group(2));
                lz = Integer.parseInt(m.group(3));
                hasPos = true;
            } catch (NumberFormatException ignored) {
            }
        }
        // TP target = the LAST dimension token in the head (the destination for PASTE, the only
        // one for CUT/DENIED) — the first one is the source.
        String dim = "";
        // The scan starts at the action token, so the timestamp and player fields can never be
        // taken as the dimension. Later matches overwrite earlier ones, leaving the last
        // dimension.
        for (int i = 2; i < t.length; i++) {
            String tok = t[i];
            if (tok.indexOf(':') > 0 && tok.indexOf('=') < 0 && tok.indexOf('(') < 0
                    && Identifier.tryParse(tok) != null) {
                dim = tok;
            }
        }
        // A tp target needs both a coordinate and a dimension token. If either is missing, the row
        // has no tp.
        boolean hasTp = hasPos && !dim.isEmpty();

        // A single-source PASTE can also tp to its source (where the items were cut from). Sweeps
        // have several origins and carry no source.
        boolean hasSrcTp = move.kind == Kind.PASTE_SINGLE && move.srcPos != null
                && !move.srcDim.isEmpty() && !move.destDim.isEmpty();
        // When there is no source tp, zeros are sent as placeholders next to an empty dimension.
        int sx = hasSrcTp ? move.srcPos[0] : 0, sy = hasSrcTp ? move.srcPos[1] : 0, sz = hasSrcTp ? move.srcPos[2] : 0;

        return AdminDataPayload.Row.history(line, hasTp, dim, lx, ly, lz,
                player, action, items, stacks, time, move.link, parseItems(line),
                hasSrcTp, hasSrcTp ? move.srcDim : "", sx, sy, sz, parseLayout(line));
    }

    /** First {@code (\d+)} group matched in {@code s}, or 0. */
    private static int firstInt(Pattern pattern, String s) {
        Matcher m = pattern.matcher(s);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    // ---- chat variants ------------------------------------------------------------------------
    // They emit the same row text the panel renders, one chat line per row.

    public static void cmdPlayers(ServerPlayer admin) {
        if (denyCmd(admin)) return;
        for (AdminDataPayload.Row r : buildPlayers(admin.level().getServer()).rows()) {
            Messages.info(admin, r.text());
        }
    }

    public static void cmdPlayer(ServerPlayer admin, String name) {
        if (denyCmd(admin)) return;
        for (AdminDataPayload.Row r : buildPlayerDetail(admin.level().getServer(), name).rows()) {
            Messages.info(admin, r.text());
        }
    }

    public static void cmdClaims(ServerPlayer admin) {
        if (denyCmd(admin)) return;
        for (AdminDataPayload.Row r : buildClaims(admin.level().getServer()).rows()) {
            Messages.info(admin, r.text());
        }
    }

    public static void cmdHistory(ServerPlayer admin, int radius, Integer x, Integer z) {
        if (denyCmd(admin)) return;
        // Chat output uses no player filter and is capped at CHAT_HISTORY_LINES rows plus one
        // overflow notice.
        for (AdminDataPayload.Row r : buildHistory(admin.level().getServer(), admin, "", radius, x, z, CHAT_HISTORY_LINES).rows()) {
            Messages.info(admin, r.text());
        }
    }

    public static void cmdHistoryPlayer(ServerPlayer admin, String name) {
        if (denyCmd(admin)) return;
        for (AdminDataPayload.Row r : buildHistory(admin.level().getServer(), admin, name, 0, null, null, CHAT_HISTORY_LINES).rows()) {
            Messages.info(admin, r.text());
        }
    }

    public static void cmdBypass(ServerPlayer admin, boolean on) {
        if (denyCmd(admin)) return;
        setBypass(admin, on);
    }

    /** Reject a non-admin's command; returns true when the caller should stop. */
    private static boolean denyCmd(ServerPlayer admin) {
        if (!isAdmin(admin)) {
            Messages.error(admin, "You're not a Chest Caravan admin.");
            return true;
        }
        return false;
    }

    // ---- shared resolvers / filters ---------------------------------------------------------

    /** True if any {@code (x,y,z)} in {@code line} lies within {@code radius} blocks (X/Z) of (qx,qz). */
    private static boolean withinRadius(String line, int qx, int qz, int radius) {
        Matcher m = COORD.matcher(line);
        // Comparing squared distances avoids a square root. For example, radius 10 gives 100, so a
        // point 6 east and 8 north of the centre (36 + 64) is inside.
        long r2 = (long) radius * radius;
        while (m.find()) {
            try {
                int x = Integer.parseInt(m.group(1));
                int z = Integer.parseInt(m.group(3));
                long dx = x - qx, dz = z - qz;
                // Any coordinate in the line counts, so a paste matches if either its source or
                // its destination is in range. Y is ignored, and the distance is squared in long
                // so large coordinates do not wrap.
                if (dx * dx + dz * dz <= r2) return true;
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /** True if a move line's player (its 2nd whitespace-separated token) matches {@code name}, ignoring case. */
    private static boolean lineIsPlayer(String line, String name) {
        // The limit of 3 keeps the rest of the line as one token, so only the player field is
        // split off.
        String[] parts = line.split("\\s+", 3);
        return parts.length >= 2 && parts[1].equalsIgnoreCase(name);
    }

    private static String resolveName(MinecraftServer server, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) return online.getScoreboardName();
        Optional<NameAndId> cached = server.services().nameToIdCache().get(id);
        // Players missing from the name cache are shown by the first 8 characters of their UUID
        // string.
        return cached.map(NameAndId::name).orElse(id.toString().substring(0, 8));
    }

    private static UUID resolveId(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online.getUUID();
        // Returns null when the name is neither online nor cached, and callers report an unknown
        // player.
        return server.services().nameToIdCache().get(name).map(NameAndId::id).orElse(null);
    }

    private static String ownerLabel(Claim c) {
        // A claim with an empty stored owner name falls back to the first 8 characters of the
        // owner UUID.
        return c.ownerName().isEmpty() ? c.owner().toString().substring(0, 8) : c.ownerName();
    }

    /** Strips the namespace: "minecraft:overworld" → "overworld". */
    private static String shortDim(String dim) {
        int colon = dim.indexOf(':');
        // A dimension without a namespace is returned unchanged.
        return colon >= 0 ? dim.substring(colon + 1) : dim;
    }
}
