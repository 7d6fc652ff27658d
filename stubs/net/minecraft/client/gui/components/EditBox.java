// Stand-in for Minecraft: a one-line text box (focus, typing at the end, max length, responder, hint).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox {
    public boolean visible = true;
    public boolean active = true;
    private final Font font;
    private int x, y, width;
    private final int height;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private int textColor = 0xFFE0E0E0;
    private boolean focused;
    private Consumer<String> responder;

    /**
     * The message argument is ignored here, while Minecraft keeps it as the widget's message.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public int getWidth() { return width; }
    public String getValue() { return value; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setTextColor(int color) { textColor = color; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /** Every box here stays editable, so the uneditable colour is never shown. */
    public void setTextColorUneditable(int color) {
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    /** Cut to the max length; the responder hears of a change. */
    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // An unchanged value returns here without calling the responder, while Minecraft's
        // setValue calls the responder even when the text stays the same.
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return visible && active && event.x() >= x && event.x() < x + width && event.y() >= y && event.y() < y + height;
    }

    /** A typed character goes at the end of a focused, shown box while it has room; control characters are refused. */
    public boolean charTyped(char c) {
        if (!visible || !active || !focused || c < ' ' || c == 127 || c == '§' || value.length() >= maxLength) return false;
        setValue(value + c);
        return true;
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && !focused && hint != null) {
            g.text(font, font.plainSubstrByWidth(hint.getString(), width - 8, false), x + 4, ty, 0xFF707070, false);
        } else {
            g.text(font, font.plainSubstrByWidth(value + (focused ? "_" : ""), width - 8, true), x + 4, ty, textColor, true);
        }
    }
}
