// Stand-in for Minecraft's Formatting (class_124): only the constants this mod uses.
package net.minecraft;

public enum class_124 {
    field_1054("yellow", 0xFFFF55),
    field_1056("italic", -1),
    field_1060("green", 0x55FF55),
    field_1061("red", 0xFF5555),
    field_1063("dark_gray", 0x555555),
    field_1065("gold", 0xFFAA00),
    field_1067("bold", -1),
    field_1068("white", 0xFFFFFF),
    field_1075("aqua", 0x55FFFF),
    field_1079("dark_red", 0xAA0000),
    field_1080("gray", 0xAAAAAA);

    private final String readableName;
    private final int rgb;

    class_124(String readableName, int rgb) {
        this.readableName = readableName;
        this.rgb = rgb;
    }

    public String readableName() {
        return readableName;
    }

    public boolean isColor() {
        return rgb >= 0;
    }

    /** RGB of a color formatting, or null for a modifier such as bold. */
    public Integer colorValue() {
        return rgb >= 0 ? rgb : null;
    }

    @Override
    public String toString() {
        return readableName;
    }
}
