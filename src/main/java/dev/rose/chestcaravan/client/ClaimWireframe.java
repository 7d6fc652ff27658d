package dev.rose.chestcaravan.client;

import dev.rose.chestcaravan.move.MovableChests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only claim-area wireframe — pure, immediate-mode rendering. While a claim is toggled on
 * ({@link #toggle}, fed by the server) its boundary and the movable chests inside it are drawn every
 * frame using {@link Gizmos}, until it is toggled off or expires. Nothing is persisted.
 */
public final class ClaimWireframe {

    /** How long a shown wireframe persists before auto-expiring. */
    private static final long LIFETIME_MS = 300_000L;
    /** How often the in-range chests are rescanned for the chest highlights (ms). */
    private static final long RESCAN_MS = 1_000L;
    /** Hard cap on highlighted chests so a large claim can't flood the (immediate-mode) gizmo buffer. */
    private static final int MAX_HIGHLIGHTS = 256;
    /** A horizontal boundary ring is drawn every {@link #RING_STEP} blocks, from {@link #RING_HALF} below to above the player. */
    private static final int RING_HALF = 24, RING_STEP = 8;
    /** Polygon segments used to approximate a CIRCLE claim's boundary. */
    private static final int CIRCLE_SEGMENTS = 48;
    /**
     * The same width is used for boundary lines and chest boxes.
     */
    private static final float LINE_WIDTH = 2F;

    /** A claim the player owns. */
    private static final int COLOR_OWN = 0xFF33D6FF;
    /** A claim owned by someone else. */
    private static final int COLOR_TRUSTED = 0xFFFFD24A;
    /** The highlight box around a movable chest inside a shown claim. */
    private static final int COLOR_CHEST = 0xFFFF9E33;

    /** Claim name → expiry epoch so multiple claims can be shown without overriding each other. */
    private static final Map<String, Long> ACTIVE = new HashMap<>();
    /**
     * Zero forces a rescan on the next rendered frame.
     */
    private static long lastScan = 0L;
    private static String lastScanDim = "";
    /** In-range movable chests found by the last rescan, to draw each frame until the next. */
    private static List<BlockPos> highlights = new ArrayList<>();

    private ClaimWireframe() {}

    public static void register() {
        LevelRenderEvents.BEFORE_GIZMOS.register(ClaimWireframe::onRender);
    }

    /** Toggle the wireframe for {@code claim} — called with the claim name the server sent. */
    public static void toggle(String claim) {
        // If the claim was already shown, the remove hides it. Otherwise it is shown with a fresh
        // deadline: a toggle at time t expires at t + 300000 ms, five minutes. Resetting lastScan
        // makes the new claim's chests appear on the next frame.
        if (ACTIVE.remove(claim) == null) {
            ACTIVE.put(claim, System.currentTimeMillis() + LIFETIME_MS);
            lastScan = 0L;
        }
    }

    public static boolean isActive(String claim) { return ACTIVE.containsKey(claim); }

    /** Drop every shown wireframe (called on disconnect). */
    public static void clear() {
        ACTIVE.clear();
        highlights = new ArrayList<>();
        lastScan = 0L;
        lastScanDim = "";
    }

    private static void onRender(LevelRenderContext ctx) {
        if (ACTIVE.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Only deadlines strictly in the past are dropped.
        ACTIVE.values().removeIf(deadline -> deadline < now); // auto-expire
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        // A shown claim that is no longer in the synced claim list stops being drawn.
        ACTIVE.keySet().removeIf(name -> {
            for (CaravanClientState.ClaimView c : CaravanClientState.claims) if (c.name().equals(name)) return false;
            return true;
        });
        if (ACTIVE.isEmpty()) return;
        String dim = mc.level.dimension().identifier().toString();
        List<CaravanClientState.ClaimView> active = new ArrayList<>();
        for (CaravanClientState.ClaimView c : CaravanClientState.claims) {
            if (ACTIVE.containsKey(c.name()) && c.dimension().equals(dim)) active.add(c);
        }
        // Clearing here stops highlights from another dimension being drawn.
        if (active.isEmpty()) { // no shown claim is in this dimension
            highlights = new ArrayList<>();
            return;
        }

        // Horizontal boundary rings every RING_STEP blocks centred on the player, so the wireframe is
        // visible and trackable anywhere in range — plus vertical corner lines to anchor the box.
        double py = mc.player.getY();
        for (CaravanClientState.ClaimView c : active) drawBoundary(c, py);

        // Rescans at most once per RESCAN_MS, or at once on a dimension change. Between rescans
        // the cached highlights are redrawn every frame.
        if (now - lastScan > RESCAN_MS || !dim.equals(lastScanDim)) { rescanChests(mc, active, dim); lastScan = now; lastScanDim = dim; }
        GizmoStyle chestStyle = GizmoStyle.stroke(COLOR_CHEST, LINE_WIDTH);
        for (BlockPos p : highlights) Gizmos.cuboid(p, chestStyle);
    }

    /** The claim boundary — a horizontal ring every {@link #RING_STEP} blocks centred on the player (so it
     *  sweeps into view as you move) plus four corner lines anchoring the vertical edges. */
    private static void drawBoundary(CaravanClientState.ClaimView c, double py) {
        int color = c.owned() ? COLOR_OWN : COLOR_TRUSTED;
        int r = c.radius();
        // The circle is centred on the middle of the centre block.
        double cx = c.cx() + 0.5, cz = c.cz() + 0.5;
        // The square covers whole blocks: with cx=10 and r=2 it spans x 8 to 13, enclosing blocks
        // 8 through 12.
        double minX = c.cx() - r, maxX = c.cx() + r + 1, minZ = c.cz() - r, maxZ = c.cz() + r + 1;
        int baseY = (int) Math.floor(py);
        // Example: py=70.3 gives rings at 46, 54, 62, 70, 78, 86 and 94, which is seven rings.
        int yLow = baseY - RING_HALF, yHigh = baseY + RING_HALF;
        if (c.circle()) {
            // Horizontal circle rings every RING_STEP blocks from well below to well above the player.
            for (int y = yLow; y <= yHigh; y += RING_STEP) circleRing(cx, y, cz, r, color);
        } else {
            // Horizontal square rings every RING_STEP blocks from well below to well above the player,
            // plus four vertical corner edges anchoring the boundary across that same height span.
            for (int y = yLow; y <= yHigh; y += RING_STEP) {
                line(minX, y, minZ, maxX, y, minZ, color);
                line(maxX, y, minZ, maxX, y, maxZ, color);
                line(maxX, y, maxZ, minX, y, maxZ, color);
                line(minX, y, maxZ, minX, y, minZ, color);
            }
            line(minX, yLow, minZ, minX, yHigh, minZ, color); line(maxX, yLow, minZ, maxX, yHigh, minZ, color);
            line(maxX, yLow, maxZ, maxX, yHigh, maxZ, color); line(minX, yLow, maxZ, minX, yHigh, maxZ, color);
        }
    }

    /** A horizontal circle ring at height {@code y}, approximated by {@link #CIRCLE_SEGMENTS} segments. */
    private static void circleRing(double cx, double y, double cz, double r, int color) {
        // Starts at angle 0. Because i runs from 1 up to CIRCLE_SEGMENTS, the last segment returns
        // to this point and closes the ring.
        double prevX = cx + r, prevZ = cz;
        for (int i = 1; i <= CIRCLE_SEGMENTS; i++) {
            double a = 2 * Math.PI * i / CIRCLE_SEGMENTS;
            double x = cx + r * Math.cos(a), z = cz + r * Math.sin(a);
            line(prevX, y, prevZ, x, y, z, color);
            prevX = x; prevZ = z;
        }
    }

    private static void line(double x1, double y1, double z1, double x2, double y2, double z2, int color) {
        Gizmos.line(new Vec3(x1, y1, z1), new Vec3(x2, y2, z2), color, LINE_WIDTH);
    }

    /** Scan loaded chunks in the shown claims for movable chests, overwriting {@link #highlights}. */
    private static void rescanChests(Minecraft mc, List<CaravanClientState.ClaimView> active, String dim) {
        List<BlockPos> found = new ArrayList<>();
        for (CaravanClientState.ClaimView c : active) {
            int r = c.radius();
            // >> 4 floors toward negative infinity, so -1 maps to chunk -1, not 0. Circles use
            // their square bounding box here and are narrowed by inBounds.
            int minCx = (c.cx() - r) >> 4, maxCx = (c.cx() + r) >> 4;
            int minCz = (c.cz() - r) >> 4, maxCz = (c.cz() + r) >> 4;
            for (int chunkX = minCx; chunkX <= maxCx && found.size() < MAX_HIGHLIGHTS; chunkX++) {
                for (int chunkZ = minCz; chunkZ <= maxCz && found.size() < MAX_HIGHLIGHTS; chunkZ++) {
                    // Chests in unloaded chunks are skipped until a rescan finds the chunk loaded.
                    if (!mc.level.hasChunk(chunkX, chunkZ)) continue;
                    LevelChunk chunk = mc.level.getChunk(chunkX, chunkZ);
                    for (BlockPos p : chunk.getBlockEntities().keySet()) {
                        // The cap counts across all shown claims together, not per claim.
                        if (found.size() >= MAX_HIGHLIGHTS) break;
                        // Positions are kept past this scan, so they are stored as immutable
                        // copies.
                        if (inBounds(c, p) && mc.level.getBlockState(p).is(MovableChests.TAG)) found.add(p.immutable());
                    }
                }
            }
        }
        highlights = found;
    }

    private static boolean inBounds(CaravanClientState.ClaimView c, BlockPos p) {
        int dx = p.getX() - c.cx(), dz = p.getZ() - c.cz();
        // Longs keep the squared distance from overflowing int. Example: dx=3, dz=4, r=5 gives 25
        // ≤ 25, so the block is inside. Squares use the larger axis offset.
        if (c.circle()) return (long) dx * dx + (long) dz * dz <= (long) c.radius() * c.radius();
        return Math.max(Math.abs(dx), Math.abs(dz)) <= c.radius();
    }
}
