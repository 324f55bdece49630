// Stand-in for Minecraft's TypedActionResult (class_1271): only what this mod calls.
package net.minecraft;

public final class class_1271<T> {
    private final class_1269 result;
    private final T value;

    public class_1271(class_1269 result, T value) {
        this.result = result;
        this.value = value;
    }

    /** success(value, swingHand): a success on the client side, a consumed (also accepted) result on the server. */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(class_1269.field_5812, value);
    }

    public static <T> class_1271<T> passInternal(T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }
}
