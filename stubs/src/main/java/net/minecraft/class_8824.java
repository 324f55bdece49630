// Stand-in for Minecraft's TextCodecs (class_8824): a Text written structurally (content, style, siblings).
package net.minecraft;

import java.util.List;

public final class class_8824 {
    /**
     * This codec writes its own layout (a literal flag, the key, tagged arguments, the style and
     * the siblings), unlike Minecraft's packet codec for text, which sends text as NBT. The bytes
     * therefore do not match what the game sends.
     */
    public static final class_9139<class_9129, class_2561> field_48540 = new class_9139<>() {
        @Override
        public class_2561 decode(class_9129 buf) {
            return readText(buf);
        }

        @Override
        public void encode(class_9129 buf, class_2561 value) {
            writeText(buf, value);
        }
    };

    private static final int ARG_STRING = 0, ARG_TEXT = 1, ARG_INT = 2, ARG_LONG = 3, ARG_DOUBLE = 4,
            ARG_FLOAT = 5, ARG_BOOLEAN = 6;

    private class_8824() {
    }

    public static void writeText(class_2540 buf, class_2561 text) {
        class_5250 t = text instanceof class_5250 m ? m : text.method_27661();
        if (t.literalString() != null) {
            buf.method_52964(true);
            buf.method_10814(t.literalString());
        } else {
            buf.method_52964(false);
            buf.method_10814(t.translationKey());
            Object[] args = t.translationArgs();
            buf.method_10804(args.length);
            for (Object arg : args) writeArg(buf, arg);
        }
        writeStyle(buf, t.getStyle());
        List<class_2561> siblings = t.getSiblings();
        buf.method_10804(siblings.size());
        for (class_2561 sibling : siblings) writeText(buf, sibling);
    }

    public static class_5250 readText(class_2540 buf) {
        class_5250 t;
        if (buf.readBoolean()) {
            t = class_5250.literalOf(buf.method_19772());
        } else {
            String key = buf.method_19772();
            Object[] args = new Object[buf.method_10816()];
            for (int i = 0; i < args.length; i++) args[i] = readArg(buf);
            t = class_5250.translatableOf(key, args);
        }
        t.setStyle(readStyle(buf));
        int count = buf.method_10816();
        for (int i = 0; i < count; i++) t.method_10852(readText(buf));
        return t;
    }

    private static void writeArg(class_2540 buf, Object arg) {
        if (arg instanceof class_2561 text) {
            buf.writeByte(ARG_TEXT);
            writeText(buf, text);
        } else if (arg instanceof Integer i) {
            buf.writeByte(ARG_INT).writeInt(i);
        } else if (arg instanceof Long l) {
            buf.writeByte(ARG_LONG).writeLong(l);
        } else if (arg instanceof Double d) {
            buf.writeByte(ARG_DOUBLE).method_52940(d);
        } else if (arg instanceof Float f) {
            buf.writeByte(ARG_FLOAT).method_52941(f);
        } else if (arg instanceof Boolean b) {
            buf.writeByte(ARG_BOOLEAN).method_52964(b);
        } else {
            buf.writeByte(ARG_STRING).method_10814(String.valueOf(arg));
        }
    }

    private static Object readArg(class_2540 buf) {
        int kind = buf.readByte();
        return switch (kind) {
            case ARG_TEXT -> readText(buf);
            case ARG_INT -> buf.readInt();
            case ARG_LONG -> buf.readLong();
            case ARG_DOUBLE -> buf.readDouble();
            case ARG_FLOAT -> buf.readFloat();
            case ARG_BOOLEAN -> buf.readBoolean();
            case ARG_STRING -> buf.method_19772();
            default -> throw new IllegalStateException("Unknown text argument kind " + kind);
        };
    }

    /**
     * Only colour, bold, italic and the click event are kept, and other style parts are dropped,
     * unlike Minecraft, which encodes the whole style.
     */
    private static void writeStyle(class_2540 buf, class_2583 style) {
        buf.method_10804(style.getColor() == null ? 0 : style.getColor().ordinal() + 1);
        buf.writeByte(triState(style.getBoldRaw()));
        buf.writeByte(triState(style.getItalicRaw()));
        class_2558 click = style.getClickEvent();
        buf.method_52964(click != null);
        if (click != null) {
            buf.method_10804(click.getAction().ordinal());
            buf.method_10814(click.getValue());
        }
    }

    private static class_2583 readStyle(class_2540 buf) {
        int color = buf.method_10816();
        Boolean bold = fromTriState(buf.readByte());
        Boolean italic = fromTriState(buf.readByte());
        class_2558 click = null;
        if (buf.readBoolean()) {
            class_2558.class_2559 action = class_2558.class_2559.values()[buf.method_10816()];
            click = new class_2558(action, buf.method_19772());
        }
        class_2583 style = new class_2583(color == 0 ? null : class_124.values()[color - 1], bold, italic, click);
        return style.isEmpty() ? class_2583.EMPTY : style;
    }

    private static int triState(Boolean b) {
        return b == null ? 0 : b ? 2 : 1;
    }

    private static Boolean fromTriState(byte b) {
        return b == 0 ? null : b == 2;
    }
}
