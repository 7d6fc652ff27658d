// Stand-in for Minecraft: GUI drawing, painted plainly into a BufferedImage (pose and scissor honoured; item icons are blank squares).
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final Graphics2D g;
    private final Pose pose = new Pose();
    private final Deque<Area> scissors = new ArrayDeque<>();
    private String tooltip;
    private int tooltipX, tooltipY;

    /** Host: draws into this image. */
    public GuiGraphicsExtractor(BufferedImage image) {
        g = image.createGraphics();
        g.setFont(AWT_FONT);
    }

    public Pose pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        paint(color);
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void outline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Text with its top at y; the shadow is the colour at a quarter brightness, 1 px down-right. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (shadow) {
            paint(color & 0xFF000000 | (color & 0xFCFCFC) >> 2);
            g.drawString(text, x + 1, y + 9);
        }
        paint(color);
        g.drawString(text, x, y + 8);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    /** Later drawing is clipped to this rectangle (and to the enclosing scissors) until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Area area = new Area(pose.matrix.createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)));
        if (!scissors.isEmpty()) area.intersect(scissors.peek());
        scissors.push(area);
    }

    public void disableScissor() {
        scissors.pop();
    }

    /** Painting is in call order, so whatever comes after is already on top. */
    public void nextStratum() {
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) fill(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
    }

    /** The stack count at the icon's bottom right when more than one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() <= 1) return;
        String count = String.valueOf(stack.getCount());
        text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setTooltipForNextFrame(font, stack.getHoverName(), x, y);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = text.getString();
        tooltipX = x + 12;
        tooltipY = y - 12;
    }

    /** Host: draws the tooltip set during the frame, above everything. */
    public void drawTooltip(Font font) {
        if (tooltip == null) return;
        scissors.clear();
        pose.matrix.setToIdentity();
        fill(tooltipX - 3, tooltipY - 3, tooltipX + font.width(tooltip) + 3, tooltipY + 11, 0xF0100010);
        outline(tooltipX - 3, tooltipY - 3, font.width(tooltip) + 6, 14, 0xFF5000FF);
        text(font, tooltip, tooltipX, tooltipY, 0xFFFFFFFF, true);
    }

    private void paint(int color) {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        g.setTransform(pose.matrix);
        g.setColor(new Color(color, true));
    }

    /** The 2D pose: translate and scale, with a push/pop stack. */
    public static final class Pose {
        private AffineTransform matrix = new AffineTransform();
        private final Deque<AffineTransform> stack = new ArrayDeque<>();

        public void pushMatrix() {
            stack.push(new AffineTransform(matrix));
        }

        public void popMatrix() {
            matrix = stack.pop();
        }

        public void translate(float x, float y) {
            matrix.translate(x, y);
        }

        public void scale(float x, float y) {
            matrix.scale(x, y);
        }
    }
}
