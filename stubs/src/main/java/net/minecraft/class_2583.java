// Stand-in for Minecraft's Style (class_2583): color, modifiers and click event, immutable.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null, null, null, null);

    private final class_124 color;
    private final Boolean bold;
    private final Boolean italic;
    private final class_2558 clickEvent;

    public class_2583(class_124 color, Boolean bold, Boolean italic, class_2558 clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
    }

    public class_2583 method_10977(class_124 color) {
        // A non-color formatting leaves the color as it was here; Minecraft clears the color
        // instead.
        return color == null || color.isColor() ? new class_2583(color, bold, italic, clickEvent) : this;
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, clickEvent);
    }

    /** Applies a formatting: a color sets the color, bold/italic set that modifier. */
    public class_2583 withFormatting(class_124 formatting) {
        if (formatting.isColor()) return method_10977(formatting);
        if (formatting == class_124.field_1067) return new class_2583(color, true, italic, clickEvent);
        if (formatting == class_124.field_1056) return new class_2583(color, bold, true, clickEvent);
        // Other formattings, such as underline or reset, change nothing here; Minecraft applies
        // them, and reset gives the empty style.
        return this;
    }

    /** This style with every unset field taken from the parent. */
    public class_2583 withParent(class_2583 parent) {
        if (parent == null || parent == EMPTY) return this;
        return new class_2583(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }

    public class_124 getColor() {
        return color;
    }

    public Boolean getBoldRaw() {
        return bold;
    }

    public Boolean getItalicRaw() {
        return italic;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    public class_2558 getClickEvent() {
        return clickEvent;
    }

    public boolean isEmpty() {
        return color == null && bold == null && italic == null && clickEvent == null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && color == s.color && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(clickEvent, s.clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, clickEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", click=" + clickEvent + "}";
    }
}
