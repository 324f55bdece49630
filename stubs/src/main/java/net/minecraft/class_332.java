// Stand-in for Minecraft's DrawContext (class_332): paints GUI calls into a BufferedImage.
package net.minecraft;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class class_332 {
    /**
     * Text is painted with an AWT font whose baseline sits 7.5 GUI pixels below y, not with
     * Minecraft's own glyph font.
     */
    private static final float BASELINE = 7.5F;
    private static final Map<String, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final int scale;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private List<String> deferredTooltip;
    private int deferredX;
    private int deferredY;

    /** Draws into the image, whose pixels are the GUI coordinates times the scale. */
    public class_332(BufferedImage image, int scale) {
        this.image = image;
        this.scale = scale;
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public int method_51421() {
        return image.getWidth() / scale;
    }

    public int method_51443() {
        return image.getHeight() / scale;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    private Graphics2D prepare() {
        graphics.setTransform(AffineTransform.getScaleInstance(scale, scale));
        graphics.setClip(scissors.peek());
        graphics.transform(matrices.peekTransform());
        return graphics;
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = prepare();
        g.setColor(color(color));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        Graphics2D g = prepare();
        g.setPaint(new GradientPaint(0, y1, color(colorTop), 0, y2, color(colorBottom)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws a plain string; returns the x after it. A colour with no alpha is drawn opaque. */
    public int drawString(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        return drawPart(font, text, x, y, color, shadow, false, false) + (shadow ? 1 : 0);
    }

    private int drawPart(class_327 font, String text, int x, int y, int color, boolean shadow, boolean bold, boolean italic) {
        if (text == null || text.isEmpty()) return x;
        Graphics2D g = prepare();
        g.setFont(font.font(bold, italic));
        if (shadow) {
            g.setColor(color((color & 0xFF000000) | (color & 0xFCFCFC) >> 2));
            g.drawString(text, x + 1.0F, y + 1.0F + BASELINE);
        }
        g.setColor(color(color));
        g.drawString(text, (float) x, y + BASELINE);
        return x + font.width(text, bold, italic);
    }

    /** Draws each styled part of the text: a formatting colour keeps the given alpha. */
    public int drawText(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        int base = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        int[] cursor = {x};
        text.forEachPart((style, part) -> {
            int partColor = base;
            if (style != null && style.getColor() != null && style.getColor().isColor()) {
                partColor = (base & 0xFF000000) | style.getColor().colorValue();
            }
            boolean bold = style != null && style.isBold();
            boolean italic = style != null && style.isItalic();
            cursor[0] = drawPart(font, part, cursor[0], y, partColor, shadow, bold, italic);
        });
        return cursor[0] + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return drawText(font, text, x, y, color, shadow);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return drawText(font, text, x, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        drawText(font, text, centerX - font.method_27525(text) / 2, y, color, true);
    }

    public void method_51440(class_327 font, class_2561 text, int x, int y, int width, int color) {
        // Wraps the plain string, so styles and per-part colours are lost, unlike Minecraft, which
        // wraps and draws the styled text.
        for (String line : font.wrapLines(text.getString(), width)) {
            drawString(font, line, x, y, color, false);
            y += font.fontHeight;
        }
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        BufferedImage source = texture(texture);
        if (source == null) {
            // The missing-texture checkerboard.
            int midX = x + width / 2;
            int midY = y + height / 2;
            method_25294(x, y, midX, midY, 0xFFF800F8);
            method_25294(midX, y, x + width, midY, 0xFF000000);
            method_25294(x, midY, midX, y + height, 0xFF000000);
            method_25294(midX, midY, x + width, y + height, 0xFFF800F8);
            return;
        }
        double sx = source.getWidth() / (double) textureWidth;
        double sy = source.getHeight() / (double) textureHeight;
        prepare().drawImage(source, x, y, x + width, y + height,
                (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + width) * sx), (int) Math.round((v + height) * sy), null);
    }

    private static BufferedImage texture(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        return TEXTURES.computeIfAbsent(path, p -> {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = class_332.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(p)) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** Items are drawn as a 16x16 square coloured from the name, labelled with its initials. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        String name = stack.method_7964().getString();
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255.0F, 0.45F, 0.7F) & 0xFFFFFF;
        method_25294(x, y, x + 16, y + 16, 0xFF000000 | (rgb >> 1 & 0x7F7F7F));
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("[\\s_]+")) {
            if (!word.isEmpty() && initials.length() < 2) initials.append(Character.toUpperCase(word.charAt(0)));
        }
        class_327 font = class_310.method_1551().field_1772;
        String label = initials.toString();
        drawString(font, label, x + 8 - font.method_1727(label) / 2, y + 4, 0xFFFFFFFF, true);
    }

    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        // Only the count is drawn; Minecraft also draws the durability bar and the cooldown
        // overlay here.
        if (stack == null || stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        drawString(font, count, x + 19 - 2 - font.method_1727(count), y + 6 + 3, 0xFFFFFFFF, true);
    }

    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        // The text is flattened to a plain string, so its styles and colours are not shown as
        // Minecraft would show them.
        drawTooltip(font, Arrays.asList(text.getString().split("\n")), x, y);
    }

    public void method_51446(class_327 font, class_1799 stack, int x, int y) {
        // Lists only the name and, above one, the count, where Minecraft lists the item's own
        // tooltip lines.
        List<String> lines = new ArrayList<>();
        lines.add(stack.method_7964().getString());
        if (stack.method_7947() > 1) lines.add("x" + stack.method_7947());
        drawTooltip(font, lines, x, y);
    }

    private void drawTooltip(class_327 font, List<String> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (String line : lines) width = Math.max(width, font.method_1727(line));
        int height = 8 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width + 4 > method_51421()) x = Math.max(4, mouseX - 16 - width);
        if (y + height + 4 > method_51443()) y = method_51443() - height - 4;
        y = Math.max(4, y);
        method_25294(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        method_25296(x - 3, y - 3, x + width + 3, y + height + 3, 0x505000FF, 0x5028007F);
        method_25294(x - 2, y - 2, x + width + 2, y + height + 2, 0xF0100010);
        for (String line : lines) {
            drawString(font, line, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }

    /** Widget tooltips are kept and drawn last, over everything else in the frame. */
    public void deferTooltip(class_2561 text, int x, int y) {
        deferredTooltip = Arrays.asList(text.getString().split("\n"));
        deferredX = x;
        deferredY = y;
    }

    public void drawDeferredInternal() {
        if (deferredTooltip == null) return;
        List<String> lines = deferredTooltip;
        deferredTooltip = null;
        drawTooltip(class_310.method_1551().field_1772, lines, deferredX, deferredY);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        Rectangle outer = scissors.peek();
        if (outer != null) {
            area = area.intersection(outer);
            if (area.isEmpty()) area = new Rectangle(area.x, area.y, 0, 0);
        }
        scissors.push(area);
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public void method_51452() {
        // Every call is painted at once, so there is nothing queued to flush.
    }

    /** Blurs everything painted so far (a box blur of the given radius, in GUI pixels). */
    public void blurInternal(int radius) {
        int size = radius * scale * 2 + 1;
        float[] weights = new float[size];
        Arrays.fill(weights, 1.0F / size);
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        BufferedImage horizontal = new ConvolveOp(new Kernel(size, 1, weights), ConvolveOp.EDGE_NO_OP, null).filter(copy, null);
        BufferedImage blurred = new ConvolveOp(new Kernel(1, size, weights), ConvolveOp.EDGE_NO_OP, null).filter(horizontal, null);
        graphics.setTransform(new AffineTransform());
        graphics.setClip(null);
        graphics.drawImage(blurred, 0, 0, null);
    }

    public void disposeInternal() {
        graphics.dispose();
    }
}
