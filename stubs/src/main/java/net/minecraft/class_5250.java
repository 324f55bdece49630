// Stand-in for Minecraft's MutableText (class_5250): literal or translatable content, a style, siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import stubhost.text.Language;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.EMPTY;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_5250 literalOf(String text) {
        return new class_5250(text == null ? "null" : text, null, null);
    }

    public static class_5250 translatableOf(String key, Object[] args) {
        return new class_5250(null, key, args == null ? new Object[0] : args.clone());
    }

    /** The literal string, or null for a translatable text. */
    public String literalString() {
        return literal;
    }

    /** The translation key, or null for a literal text. */
    public String translationKey() {
        return key;
    }

    public Object[] translationArgs() {
        return args == null ? null : args.clone();
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(literalOf(text));
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) {
            style = style.withFormatting(f);
        }
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        style = styler.apply(style);
        return this;
    }

    public class_5250 setStyle(class_2583 style) {
        this.style = style == null ? class_2583.EMPTY : style;
        return this;
    }

    @Override
    public class_2583 getStyle() {
        return style;
    }

    @Override
    public List<class_2561> getSiblings() {
        // This returns an unmodifiable view, while the game's mutable text returns its sibling
        // list itself.
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args == null ? null : args.clone());
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        forEachPart((s, part) -> sb.append(part));
        return sb.toString();
    }

    @Override
    public void forEachPart(BiConsumer<class_2583, String> visitor) {
        forEachPart(visitor, class_2583.EMPTY);
    }

    public void forEachPart(BiConsumer<class_2583, String> visitor, class_2583 parent) {
        class_2583 effective = style.withParent(parent);
        if (literal != null) {
            if (!literal.isEmpty()) visitor.accept(effective, literal);
        } else {
            for (Object part : formatParts(Language.translate(key), args)) {
                visitNested(part, visitor, effective);
            }
        }
        for (class_2561 sibling : siblings) {
            visitNested(sibling, visitor, effective);
        }
    }

    private static void visitNested(Object part, BiConsumer<class_2583, String> visitor, class_2583 effective) {
        if (part instanceof class_5250 text) {
            text.forEachPart(visitor, effective);
        } else if (part instanceof class_2561 text) {
            text.forEachPart((s, str) -> visitor.accept(s.withParent(effective), str));
        } else {
            String s = String.valueOf(part);
            if (!s.isEmpty()) visitor.accept(effective, s);
        }
    }

    /** Splits a translation pattern into strings and arguments: %s, %1$s and %% are understood. */
    private static List<Object> formatParts(String pattern, Object[] args) {
        List<Object> parts = new ArrayList<>();
        StringBuilder plain = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            // A % as the last character is kept as plain text here; the game reports a format
            // error for it.
            if (c != '%' || i + 1 >= pattern.length()) {
                plain.append(c);
                i++;
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                plain.append('%');
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index;
            int end;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                end = j + 2;
            } else if (d == 's') {
                index = next++;
                end = i + 2;
            } else {
                // Any conversion other than s, such as %d, stays as plain text here; the game
                // treats it as a format error and shows the whole translated pattern unformatted.
                plain.append(c);
                i++;
                continue;
            }
            // An index past the arguments keeps its placeholder text here; in the game it is a
            // format error with the same whole-pattern fallback.
            if (index < 0 || index >= args.length) {
                plain.append(pattern, i, end);
            } else {
                if (plain.length() > 0) {
                    parts.add(plain.toString());
                    plain.setLength(0);
                }
                Object arg = args[index];
                parts.add(arg instanceof class_2561 ? arg : String.valueOf(arg));
            }
            i = end;
        }
        if (plain.length() > 0) parts.add(plain.toString());
        return parts;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(literal, t.literal) && Objects.equals(key, t.key)
                && Arrays.equals(args, t.args) && style.equals(t.style) && siblings.equals(t.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
