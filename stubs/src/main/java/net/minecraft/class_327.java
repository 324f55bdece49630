// Stand-in for Minecraft's TextRenderer (class_327): text measured with an AWT font, 9 px lines.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int fontHeight = 9;
    private final Font[] fonts = new Font[4];
    private final FontRenderContext context = new FontRenderContext(null, false, false);

    public class_327() {
        Font plain = new Font(Font.DIALOG, Font.PLAIN, 9);
        for (int i = 0; i < 4; i++) fonts[i] = plain.deriveFont(i);
    }

    public Font font() {
        return fonts[0];
    }

    /** The font for a style: Font.BOLD and Font.ITALIC combined. */
    public Font font(boolean bold, boolean italic) {
        return fonts[(bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0)];
    }

    public int width(String text, boolean bold, boolean italic) {
        if (text == null || text.isEmpty()) return 0;
        return (int) Math.ceil(font(bold, italic).getStringBounds(text, context).getWidth());
    }

    public int method_1727(String text) {
        return width(text, false, false);
    }

    public int method_27525(class_2561 text) {
        int[] total = {0};
        text.forEachPart((style, part) -> total[0] += width(part, style != null && style.isBold(), style != null && style.isItalic()));
        return total[0];
    }

    /** The longest start of the text that fits the width. */
    public String trimToWidth(String text, int width) {
        String out = text;
        while (!out.isEmpty() && method_1727(out) > width) out = out.substring(0, out.length() - 1);
        return out;
    }

    /** Splits text into lines no wider than the width, breaking at spaces where it can. */
    public List<String> wrapLines(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (method_1727(candidate) <= width || line.isEmpty() && method_1727(word) <= width) {
                    line = candidate;
                    continue;
                }
                if (!line.isEmpty()) lines.add(line);
                line = word;
                // A single word wider than the line is cut into pieces.
                while (method_1727(line) > width && line.length() > 1) {
                    String piece = trimToWidth(line, width);
                    if (piece.isEmpty()) piece = line.substring(0, 1);
                    lines.add(piece);
                    line = line.substring(piece.length());
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
