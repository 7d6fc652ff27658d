package dev.rose.chestcaravan.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A themable scrollbar for the caravan screen's lists. It owns only the state (content/view
 * height, scroll offset, thumb drag) and draws through the theme; the screen owns the instance,
 * sets its geometry each layout, and routes wheel/click/drag/release into it.
 */
public final class CaravanScrollbar {

    /** Shortest the thumb ever gets, so it stays grabbable however much content there is. */
    private static final int MIN_THUMB = 12;
    /** Wheel notch distance in pixels (content scrolled per unit of wheel delta). */
    private static final int WHEEL_PX = 20;

    private int trackX;
    private int trackY;
    private int trackW;
    private int trackH;

    private int contentHeight;
    private int viewHeight;

    private int scroll;
    private boolean dragging;
    private double grabOffset;

    /** Geometry of the track; the screen sets this during layout. */
    public void geometry(int x, int y, int w, int h) {
        trackX = x;
        trackY = y;
        trackW = w;
        trackH = h;
    }

    /** Set the content/view heights; re-clamps the offset to the new bounds. */
    public void content(int contentHeight, int viewHeight) {
        this.contentHeight = contentHeight;
        this.viewHeight = viewHeight;
        clamp();
    }

    /** Current scroll offset in pixels, {@code 0..maxScroll} — what the screen subtracts from row y's. */
    public int scroll() { return scroll; }

    /**
     * For example, content 300 and view 120 give a max of 180. Content that fits gives 0.
     */
    public int maxScroll() { return Math.max(0, contentHeight - viewHeight); }

    /** True if the content overflows the view (a scrollbar is warranted at all). */
    public boolean needed() { return maxScroll() > 0; }

    /**
     * Re-run whenever bounds shrink, so a list that got shorter never leaves the view past its
     * end.
     */
    private void clamp() { scroll = Math.max(0, Math.min(scroll, maxScroll())); }

    /** Mouse-wheel: scroll by a fixed pixel step per notch (a positive amount scrolls toward the top). */
    public void wheel(double amount) { scroll -= (int) (amount * WHEEL_PX); clamp(); }

    /**
     * Geometry and content heights are kept. Only the position and the drag state are cleared.
     */
    public void reset() { scroll = 0; dragging = false; }

    private int thumbHeight() {
        // With nothing to scroll, the thumb fills the whole track.
        if (contentHeight <= viewHeight || contentHeight <= 0) return trackH;
        // The multiply is done in long to avoid int overflow. For example, track 100, view 120,
        // content 300 gives a 40px thumb.
        return Math.max(MIN_THUMB, (int) ((long) trackH * viewHeight / contentHeight));
    }

    private int thumbY() {
        int max = maxScroll();
        int range = trackH - thumbHeight();
        if (max <= 0 || range <= 0) return trackY;
        // For example, a range of 60, scroll 90 and max 180 puts the thumb top at trackY+30.
        return trackY + (int) ((long) range * scroll / max);
    }

    /** Move the thumb's top to {@code top} in screen coords, mapping that back to the scroll offset. */
    private void moveThumbTo(double top) {
        int range = trackH - thumbHeight();
        int max = maxScroll();
        // Without room to move or content to scroll, the offset is pinned at the top.
        if (range <= 0 || max <= 0) { scroll = 0; return; }
        // Clamped so dragging past either end of the track stops at the ends.
        int rel = (int) Math.max(0, Math.min(top - trackY, range));
        scroll = (int) ((long) rel * max / range);
        clamp();
    }

    /**
     * Click on the track: grab the thumb (so a subsequent drag continues from where it was
     * grabbed) or, on the bare track, jump to that point. {@code true} if the bar was hit.
     */
    public boolean mouseClicked(double mx, double my) {
        if (!needed()) return false; // no scroll = no bar to hit = don't steal the interaction
        if (mx < trackX || mx > trackX + trackW || my < trackY || my > trackY + trackH) return false;
        int ty = thumbY();
        int th = thumbHeight();
        // The bounds are inclusive. grabOffset keeps the thumb from jumping so its top meets the
        // cursor.
        if (my >= ty && my <= ty + th) {
            dragging = true;
            grabOffset = my - ty;
        } else {
            // Centre the thumb on the click.
            moveThumbTo(my - th / 2.0);
        }
        return true;
    }

    public boolean dragging() { return dragging; }

    /** While dragging after a thumb grab, follow the cursor. {@code true} if consumed. */
    public boolean mouseDragged(double my) {
        if (!dragging) return false;
        moveThumbTo(my - grabOffset);
        return true;
    }

    public void mouseReleased() { dragging = false; }

    /** Paint the track; the thumb overlays only when there's something to scroll. */
    public void render(GuiGraphicsExtractor g, CaravanTheme t) {
        CaravanDraw.recessed(g, t, trackX, trackY, trackW, trackH);
        if (!needed()) return;
        int th = thumbHeight();
        int ty = thumbY();
        // A raised thumb: button fill + button bevel.
        g.fill(trackX + 1, ty, trackX + trackW - 1, ty + th, t.btnBg());
        CaravanDraw.bevel(g, trackX + 1, ty, trackW - 2, th, t.btnTL(), t.btnBR());
    }
}
