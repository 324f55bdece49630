// Stand-in for Minecraft's TextFieldWidget (class_342): a one-line text box typed at its end.
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private Predicate<String> predicate = Objects::nonNull;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1852(String text) {
        if (!predicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onChanged();
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1890(Predicate<String> predicate) {
        this.predicate = predicate;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** Appends typed text at the end, cut to the maximum length, if the predicate accepts it. */
    public void write(String typed) {
        // Minecraft inserts at the cursor, replacing any selection; this stub has neither and
        // always appends.
        String next = text + typed;
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        if (next.equals(text) || !predicate.test(next)) return;
        text = next;
        onChanged();
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (!field_22763 || !visible || !isFocused()) return false;
        if (chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        write(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !visible || !isFocused()) return false;
        // Minecraft also handles delete, arrows, home, end and the copy, cut, paste and select-all
        // shortcuts; this stub acts only on backspace.
        if (keyCode == 259) {
            // Backspace removes the last character.
            if (!text.isEmpty()) {
                String next = text.substring(0, text.length() - 1);
                if (predicate.test(next)) {
                    text = next;
                    onChanged();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        drawBox(context, 0xFF000000, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int textY = getY() + (height - 8) / 2;
        if (text.isEmpty() && placeholder != null) {
            context.drawString(textRenderer, textRenderer.trimToWidth(placeholder.getString(), width - 8), getX() + 4, textY, 0xFF707070, true);
        } else {
            String shown = text;
            // The end of the text stays visible, as when typing past the box's width.
            while (!shown.isEmpty() && textRenderer.method_1727(shown) > width - 10) shown = shown.substring(1);
            context.drawString(textRenderer, shown, getX() + 4, textY, field_22763 ? 0xFFE0E0E0 : 0xFF707070, true);
        }
        if (isFocused()) {
            // Minecraft blinks the cursor at its position in the text; this stub keeps it lit at
            // the end.
            int cursorX = getX() + 4 + Math.min(width - 10, textRenderer.method_1727(text));
            context.method_25294(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
