// Stand-in for Minecraft: the GUI font, measured as a fixed 6 px per character (so layouts do not depend on installed fonts).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int ADVANCE = 6;

    public int width(String text) {
        return ADVANCE * text.length();
    }

    /** The longest start (or, with tail, end) of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        int n = Math.min(text.length(), Math.max(0, maxWidth / ADVANCE));
        return tail ? text.substring(text.length() - n) : text.substring(0, n);
    }

    /** Word-wraps the text into lines no wider than maxWidth; a word too long for a line is broken. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int per = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.length() > per) {
                int cut = rest.lastIndexOf(' ', per);
                if (cut <= 0) cut = per;
                lines.add(new FormattedCharSequence(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(new FormattedCharSequence(rest));
        }
        return lines;
    }
}
