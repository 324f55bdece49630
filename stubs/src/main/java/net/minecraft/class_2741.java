// Stand-in for Minecraft's Properties (class_2741): only the shared properties this mod names.
package net.minecraft;

public final class class_2741 {
    public static final class_2746 field_12546 = new class_2746("down");
    public static final class_2746 field_12548 = new class_2746("lit");

    private class_2741() {
    }
}
