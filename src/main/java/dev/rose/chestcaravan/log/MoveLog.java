package dev.rose.chestcaravan.log;

import dev.rose.chestcaravan.ChestCaravan;
import dev.rose.chestcaravan.config.CaravanConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

/**
 * World-scoped append-only audit log of every CUT / UNCUT / PASTE / DENIED.
 *
 * <p>Lives at {@code <world>/chestcaravan-logs/moves.log} so it follows the
 * world being played. On server start, any pre-existing {@code <world>/chestcaravan-moves.log}
 * is relocated into the folder under a fresh timestamped name. Rotates to a
 * dated {@code moves-<timestamp>.log} when it reaches
 * {@code CaravanConfig.logMaxSizeKb}, so it never grows without bound and old
 * rotations can simply be deleted by hand.
 *
 * <p>Format: {@code <ISO-instant> <player> <EVENT> <details>} (one line each),
 * for example:
 * <pre>
 * 2026-07-19T12:00:00Z Steve CUT minecraft:overworld (10,64,5) 8 stacks (256 items) | 192x minecraft:cobblestone, +3 more kinds
 * 2026-07-19T12:00:03Z Steve UNCUT minecraft:overworld (10,64,5)
 * 2026-07-19T12:02:00Z Steve DENIED CUT minecraft:overworld (10,64,5) claim=SomeBase owner=Alex
 * </pre>
 * The {@code  | ...} item-kind summary (top item kinds by count) is appended only
 * when the {@code logDetailedItems} config is on (default); set false for
 * count-only lines. Every entry is also mirrored to the dev log at DEBUG. All
 * writes are wrapped in try/catch, a log hiccup must never break gameplay.
 */
public final class MoveLog {
    private static final String FOLDER = "chestcaravan-logs";
    private static final String FILE = "moves.log";
    private static final String LEGACY_FILE = "chestcaravan-moves.log";
    /** Top item kinds shown in a move-log summary before collapsing to "+N more kinds". */
    private static final int SUMMARY_CAP = 10;
    /** Delimiter introducing the per-slot tail on a move-log line. The tail is the ONLY
     *  part after it, so find+substring parsing of the slot tail is unambiguous. */
    public static final String SLOT_DELIM = " || slots=";
    /** Max occupied slots carried in the compact per-slot tail; the rest are dropped.
     *  Slot indices are kept so empty slots stay unambiguous. */
    private static final int SLOT_CAP = 54;
    /**
     * ISO_INSTANT prints UTC with a trailing Z. write() truncates to seconds first, so no
     * fractional part appears.
     */
    private static final DateTimeFormatter TS = DateTimeFormatter.ISO_INSTANT;
    /**
     * The pattern avoids ':' so rotated names are valid file names everywhere. The zone is
     * required to format an Instant with a field pattern.
     */
    private static final DateTimeFormatter FILE_TS =
        DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss").withZone(ZoneOffset.UTC);

    private MoveLog() {}

    /** Stable compact block position used in log lines. */
    public static String pos(BlockPos p) {
        // No spaces, so the position stays a single whitespace-separated token in a log line.
        return "(" + p.getX() + "," + p.getY() + "," + p.getZ() + ")";
    }

    /**
     * Creates the {@code <world>/chestcaravan-logs/} folder and relocates a
     * pre-existing legacy {@code <world>/chestcaravan-moves.log} into it under a
     * fresh timestamped name. Best-effort: a failure just leaves the legacy file
     * in place and logs a warning.
     */
    public static void onServerStarted(MinecraftServer server) {
        try {
            Path root = server.getWorldPath(LevelResource.ROOT);
            Path folder = root.resolve(FOLDER);
            Files.createDirectories(folder);
            Path legacy = root.resolve(LEGACY_FILE);
            if (Files.exists(legacy)) {
                Path dest = uniqueRotated(folder);
                // Files.move without REPLACE_EXISTING throws if the target exists, which is why
                // uniqueRotated picks a free name first.
                Files.move(legacy, dest);
                ChestCaravan.LOGGER.info("Relocated legacy move log to {}", dest.getFileName());
            }
        } catch (java.io.IOException | RuntimeException e) {
            ChestCaravan.LOGGER.warn("Failed to relocate/init move log folder", e);
        }
    }

    /** An empty string for a normal move, or a trailing tag when it was a claim-admin bypass. */
    private static String bypassTag(boolean bypass) {
        return bypass ? " [admin-bypass]" : "";
    }

    /** An empty string for an uncompacted paste, or a trailing tag when the paste was compacted. */
    private static String compactTag(boolean compacted) {
        return compacted ? " [compacted]" : "";
    }

    /** {@code N stacks (M items)} fragment shared by the counted log lines. */
    private static String counts(int stacks, int items) {
        return stacks + " stacks (" + items + " items)";
    }

    public static void cut(MinecraftServer server, String player, Identifier dim, BlockPos pos,
                           boolean bypass, int stacks, int items, String itemSummary, String slotDetail) {
        // itemSummary and slotDetail arrive either empty or carrying their own leading delimiter.
        // slotDetail has to stay last because readers take everything after SLOT_DELIM as the
        // tail.
        write(server, player, "CUT " + dim + " " + pos(pos) + " " + counts(stacks, items) + bypassTag(bypass) + itemSummary + slotDetail);
    }

    public static void uncut(MinecraftServer server, String player, Identifier dim, BlockPos pos) {
        write(server, player, "UNCUT " + dim + " " + pos(pos));
    }

    public static void paste(MinecraftServer server, String player, String mode, int stacks, int items,
                             Identifier srcDim, BlockPos src, Identifier destDim, BlockPos dest,
                             boolean compacted, boolean bypass, String itemSummary, String slotDetail) {
        // Same ordering rule as cut(): the slot tail is always appended last.
        write(server, player, "PASTE " + mode + " " + counts(stacks, items) + " "
            + srcDim + " " + pos(src) + " -> " + destDim + " " + pos(dest)
            + compactTag(compacted) + bypassTag(bypass) + itemSummary + slotDetail);
    }

    /**
     * A sweep pastes SEVERAL sources into ONE destination in a single gesture, so
     * there is no single source; the sources are recorded as a count instead.
     * Distinct from {@link #paste}, which keys on a single src -> dest pair.
     */
    public static void pasteSweep(MinecraftServer server, String player, String mode, int stacks, int items,
                                  Identifier destDim, BlockPos dest, int sources, int skipped,
                                  boolean bypass, String itemSummary) {
        // Sweep lines take no slotDetail, so the Layout view never finds a tail on them.
        write(server, player, "PASTE " + mode + " " + counts(stacks, items) + " " + destDim
            + " -> " + pos(dest) + " [srcs: " + sources + ", skipped " + skipped + "]"
            + bypassTag(bypass) + itemSummary);
    }

    /**
     * Compact item-kind summary for a move-log line, built from a per-item
     * tally map. Sorted by count desc then id asc so the top kinds lead, capped
     * at {@link #SUMMARY_CAP} distinct kinds with a {@code +N more kinds} overflow
     * marker. Returns the empty string when {@code logDetailedItems} is off, the
     * map is empty, or any of this fails (building the summary must never break
     * a move log line).
     */
    public static String itemSummary(Map<Item, Integer> tally) {
        // The config gate comes before any work, so a disabled summary costs nothing.
        if (!CaravanConfig.get().logDetailedItems || tally == null || tally.isEmpty()) return "";
        try {
            List<Map.Entry<Item, Integer>> entries = new ArrayList<>(tally.entrySet());
            // Count descending, then id ascending to break ties. For example, {stone=64, dirt=64,
            // sand=3} gives "64x minecraft:dirt, 64x minecraft:stone, 3x minecraft:sand".
            entries.sort(Comparator.<Map.Entry<Item, Integer>>comparingInt(Map.Entry::getValue)
                .reversed()
                .thenComparing(e -> idOf(e.getKey())));
            // For example, 13 kinds shows 10 and ends with ", +3 more kinds".
            int shown = Math.min(SUMMARY_CAP, entries.size());
            // The leading " | " lets callers concatenate the result directly onto a line.
            StringBuilder sb = new StringBuilder(" | ");
            for (int i = 0; i < shown; i++) {
                if (i > 0) sb.append(", ");
                Map.Entry<Item, Integer> e = entries.get(i);
                sb.append(e.getValue()).append("x ").append(idOf(e.getKey()));
            }
            int moreKinds = entries.size() - shown;
            if (moreKinds > 0) sb.append(", +").append(moreKinds).append(" more kinds");
            return sb.toString();
        } catch (RuntimeException e) {
            ChestCaravan.LOGGER.warn("Failed to build move-log item summary", e);
            return "";
        }
    }

    /**
     * Compact PER-SLOT layout tail for a move-log line, read from an ItemStack list.
     * Emitted as
     * {@code  || slots=<size>|<idx>:<itemId>:<count>;<idx>:<itemId>:<count>...},
     * occupied slots only (index kept so empties stay unambiguous), at most
     * {@link #SLOT_CAP} entries. Item keys are
     * {@code BuiltInRegistries.ITEM.getKey(item).toString()} kept WHOLE
     * ({@code minecraft:cobblestone}), so a slot is {@code index:namespace:path:count}
     * and a parser splits namespace from path at the LAST {@code :} before the count.
     * Returns the empty string when {@code logSlotDetail} is off, the list is empty or
     * has no occupied slot, or anything throws (building the tail must never
     * break a move log line).
     */
    public static String slotSummary(List<ItemStack> stacks) {
        if (!CaravanConfig.get().logSlotDetail || stacks == null || stacks.isEmpty()) return "";
        try {
            StringBuilder sb = new StringBuilder();
            int written = 0;
            // The loop stops after SLOT_CAP written entries, not SLOT_CAP indices, and it records
            // each slot's original index. For example, [64 cobblestone, empty, 3 dirt] gives " ||
            // slots=3|0:minecraft:cobblestone:64;2:minecraft:dirt:3".
            for (int i = 0; i < stacks.size() && written < SLOT_CAP; i++) {
                ItemStack st = stacks.get(i);
                if (st == null || st.isEmpty()) continue;
                if (written > 0) sb.append(';');
                sb.append(i).append(':').append(idOf(st.getItem())).append(':').append(st.getCount());
                written++;
            }
            // With no occupied slot no tail is written at all, not even the delimiter.
            if (written == 0) return "";
            // The size is the full list size, even when the entries were cut off at SLOT_CAP.
            return SLOT_DELIM + stacks.size() + "|" + sb;
        } catch (RuntimeException e) {
            ChestCaravan.LOGGER.warn("Failed to build move-log slot summary", e);
            return "";
        }
    }

    private static String idOf(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        // The fallback keeps the id:count format intact if no key comes back.
        return id == null ? "minecraft:air" : id.toString();
    }

    /** @param action the denied action */
    public static void denied(MinecraftServer server, String player, String action, Identifier dim,
                              BlockPos pos, String claimName, String owner) {
        write(server, player, "DENIED " + action + " " + dim + " " + pos(pos)
            + " claim=" + claimName + " owner=" + owner);
    }

    private static void write(MinecraftServer server, String player, String body) {
        if (!CaravanConfig.get().moveLog) return;
        // Truncated to whole seconds to match the documented line format.
        String stamp = TS.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
        String line = stamp + " " + player + " " + body;
        // Mirrored before the file write, so a line still reaches the DEBUG log if the write below
        // fails.
        ChestCaravan.LOGGER.debug("[move] {}", line);
        try {
            Path folder = server.getWorldPath(LevelResource.ROOT).resolve(FOLDER);
            Files.createDirectories(folder);
            Path log = folder.resolve(FILE);
            // Rotate before appending, so the new line goes into a fresh file. A file can end
            // slightly over the threshold by the last line appended.
            rotateIfNeeded(folder, log);
            // CREATE recreates moves.log right after a rotation, and APPEND never truncates the
            // file.
            Files.writeString(log, line + System.lineSeparator(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (java.io.IOException | RuntimeException e) {
            ChestCaravan.LOGGER.warn("Failed to write move log", e);
        }
    }

    private static void rotateIfNeeded(Path folder, Path log) throws java.io.IOException {
        if (!Files.exists(log)) return;
        // For example, at the default 2048 KB the file rotates once it reaches 2,097,152 bytes.
        if (Files.size(log) < CaravanConfig.get().logMaxSizeBytes()) return;
        Files.move(log, uniqueRotated(folder));
    }

    /**
     * Read the recent move-log lines for the admin history pane, newest last.
     * Reads the NEWEST rotation ({@code moves-<ts>.log}, max lastModified) first
     * then the live {@code moves.log}, so it survives rotation without scanning
     * old rotations. Capped to the last {@code cap} lines. A missing folder,
     * missing file, or any I/O / unexpected failure degrades to what was read
     * so far.
     */
    public static List<String> readRecentLines(MinecraftServer server, int cap) {
        List<String> out = new ArrayList<>();
        try {
            Path folder = server.getWorldPath(LevelResource.ROOT).resolve(FOLDER);
            if (!Files.isDirectory(folder)) return out;
            Path newestRotation = null;
            // Starting from the smallest long means any rotation's timestamp wins the first
            // comparison.
            long newestTime = Long.MIN_VALUE;
            try (Stream<Path> s = Files.list(folder)) {
                for (Iterator<Path> it = s.iterator(); it.hasNext();) {
                    Path p = it.next();
                    String fn = p.getFileName().toString();
                    // This matches rotations, including "_n" suffixed names and relocated legacy
                    // files. The live moves.log has no '-' and is excluded.
                    if (fn.startsWith("moves-") && fn.endsWith(".log")) {
                        long t = Files.getLastModifiedTime(p).toMillis();
                        // Strictly greater, so on equal times the first file listed wins, and
                        // Files.list gives no order.
                        if (t > newestTime) { newestTime = t; newestRotation = p; }
                    }
                }
            }
            // The rotation is read first and then the live file, so the output is chronological
            // with the newest last. Only one rotation is read.
            if (newestRotation != null) out.addAll(Files.readAllLines(newestRotation, StandardCharsets.UTF_8));
            Path cur = folder.resolve(FILE);
            if (Files.exists(cur)) out.addAll(Files.readAllLines(cur, StandardCharsets.UTF_8));
            // Keeps the last cap lines and copies them, so the much larger list behind the view
            // can be released.
            if (out.size() > cap) out = new ArrayList<>(out.subList(out.size() - cap, out.size()));
        } catch (java.io.IOException | RuntimeException e) {
            // Whatever was added to out before the failure is still returned.
            ChestCaravan.LOGGER.warn("Failed to read move log for admin history", e);
        }
        return out;
    }

    /** A rotated-log path that does not clobber an existing rotation. */
    private static Path uniqueRotated(Path folder) {
        // Names have one-second resolution, so two rotations in the same second collide and need
        // the suffix loop.
        String base = "moves-" + FILE_TS.format(Instant.now());
        Path candidate = folder.resolve(base + ".log");
        // Suffixes start at _1 and count up until a name is free.
        int n = 1;
        while (Files.exists(candidate)) candidate = folder.resolve(base + "_" + (n++) + ".log");
        return candidate;
    }

}
