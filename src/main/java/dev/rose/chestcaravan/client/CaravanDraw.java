package dev.rose.chestcaravan.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Small draw helpers shared by the caravan screen and its reusable widgets (the scrollbar, etc.).
 * All take the theme explicitly so they always paint with the current palette.
 */
public final class CaravanDraw {

    /** Standard MC inventory slot pitch (16px icon + 1px frame each side). */
    public static final int SLOT = 18;

    private CaravanDraw() {}

    /** A 1px bevel around an already-filled rect: {@code tl} on the top/left edges, {@code br} on the bottom/right. */
    public static void bevel(GuiGraphicsExtractor g, int x, int y, int w, int h, int tl, int br) {
        // The bottom and right edges are drawn last, so the shared corners (top-right and
        // bottom-left) end up in br.
        g.fill(x, y, x + w, y + 1, tl);
        g.fill(x, y, x + 1, y + h, tl);
        g.fill(x, y + h - 1, x + w, y + h, br);
        g.fill(x + w - 1, y, x + w, y + h, br);
    }

    /** A raised panel: 1px outline, face fill, top/left + bottom/right bevel. */
    public static void panel(GuiGraphicsExtractor g, CaravanTheme t, int x, int y, int w, int h) {
        // The outline sits 1px outside the box, so the panel covers (w+2)×(h+2) starting at (x-1,
        // y-1).
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, t.outline());
        g.fill(x, y, x + w, y + h, t.panelBg());
        bevel(g, x, y, w, h, t.panelTL(), t.panelBR());
    }

    /** A recessed well (inset area): fill + bevel — for a list body or a scrollbar track. */
    public static void recessed(GuiGraphicsExtractor g, CaravanTheme t, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, t.recessBg());
        bevel(g, x, y, w, h, t.recessTL(), t.recessBR());
    }

    /** A beveled button body (outline + face + bevel), lit when hovered. */
    public static void button(GuiGraphicsExtractor g, CaravanTheme t, int x, int y, int w, int h, boolean hovered) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, t.outline());
        g.fill(x, y, x + w, y + h, hovered ? t.btnHoverBg() : t.btnBg());
        bevel(g, x, y, w, h, t.btnTL(), t.btnBR());
    }

    /** A button body with caller-supplied fill and bevel colours, inside the theme outline. */
    public static void filledButton(GuiGraphicsExtractor g, CaravanTheme t, int x, int y, int w, int h, int fill, int tl, int br) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, t.outline());
        g.fill(x, y, x + w, y + h, fill);
        bevel(g, x, y, w, h, tl, br);
    }

    /** One {@link #SLOT}-sized inventory slot cell: slot face + top/left, bottom/right bevel. */
    public static void slot(GuiGraphicsExtractor g, CaravanTheme t, int x, int y) {
        slot(g, t, x, y, SLOT);
    }

    /** An inventory-slot cell of an arbitrary size. */
    public static void slot(GuiGraphicsExtractor g, CaravanTheme t, int x, int y, int size) {
        g.fill(x, y, x + size, y + size, t.slotBg());
        bevel(g, x, y, size, size, t.slotTL(), t.slotBR());
    }

    /**
     * Draw {@code s} horizontally and vertically centred in the {@code w}×{@code h} box at
     * ({@code x},{@code y}). Truncates with an ellipsis if it won't fit the box (keeping a 2px
     * margin either side). {@code color} is the full ARGB; {@code shadow} picks drop-shadow vs flat text.
     */
    public static void centered(GuiGraphicsExtractor g, Font font, CaravanTheme t, String s, int x, int y, int w, int h, int color, boolean shadow) {
        // 2px margin per side. For example, w=40 leaves 36px for text. A box 4px wide or less
        // draws nothing.
        int max = w - 4;
        if (max <= 0) return;
        if (font.width(s) > max) {
            // The ellipsis width is reserved first, so the cut text plus "…" still fits within
            // max.
            s = font.plainSubstrByWidth(s, Math.max(0, max - font.width("…")), false) + "…";
        }
        int tw = font.width(s);
        // Integer halving: an odd leftover pixel goes to the right of the text.
        int textX = x + (w - tw) / 2;
        // 9 is the font line height. For example, h=20 gives y+(11/2)+1 = y+6.
        g.text(font, s, textX, y + (h - 9) / 2 + 1, color, shadow);
    }
}
