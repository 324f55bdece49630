// Stand-in for Minecraft's CandleBlock (class_5544).
package net.minecraft;

public class class_5544 extends class_2248 {
    public static final class_2758 field_27174 = new class_2758("candles", 1, 4);
    public static final class_2746 field_27175 = class_2741.field_12548;

    public class_5544() {
        // The game's candle also has a waterlogged property.
        super(Shape.PARTIAL, field_27174, field_27175);
    }
}
