// Stand-in for Minecraft: a GUI screen with its text boxes, focus and mouse routing, plus the host's input verbs.
package net.minecraft.client.gui.screens;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<EditBox> children = new ArrayList<>();
    private EditBox focused;
    private int mouseX = -1, mouseY = -1;

    protected Screen(Component title) {
    }

    /** Opens on the client at this GUI size: the widgets are dropped and init() builds them again. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        focused = null;
        init();
    }

    protected void init() {
    }

    public abstract void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    protected void addWidget(EditBox widget) {
        children.add(widget);
    }

    public void setFocused(EditBox widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    /** The box under the click takes it and the focus; a click on no box drops the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (EditBox box : children) {
            if (box.mouseClicked(event, doubleClick)) {
                setFocused(box);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }

    /** Host: a left click (press, release) at x,y, after a frame drawn with the mouse there. */
    public void click(double x, double y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        render(x, y);
        mouseClicked(event, false);
        mouseReleased(event);
    }

    /** Host: left press at x1,y1, the mouse dragged to x2,y2 and released there. */
    public void drag(double x1, double y1, double x2, double y2) {
        MouseButtonEvent end = new MouseButtonEvent(x2, y2, 0);
        render(x1, y1);
        mouseClicked(new MouseButtonEvent(x1, y1, 0), false);
        mouseDragged(end, x2 - x1, y2 - y1);
        render(x2, y2);
        mouseReleased(end);
    }

    /** Host: the mouse wheel turned by delta notches at x,y (positive is up). */
    public void wheel(double x, double y, double delta) {
        render(x, y);
        mouseScrolled(x, y, 0, delta);
    }

    /** Host: types the text into the focused box. */
    public void type(String text) {
        for (char c : text.toCharArray()) if (focused != null) focused.charTyped(c);
    }

    /** Host: the Escape key, which closes the screen. */
    public void esc() {
        onClose();
    }

    /** Host: draws a frame at the last mouse position and saves it as a PNG of the GUI size. */
    public void shot(Path file) throws IOException {
        ImageIO.write(render(mouseX, mouseY), "png", file.toFile());
    }

    private BufferedImage render(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(image);
        extractRenderState(g, mouseX, mouseY, 0);
        g.drawTooltip(font);
        return image;
    }
}
