// Stand-in for Minecraft's LanternBlock (class_3749).
package net.minecraft;

/**
 * Minecraft's lantern is also waterloggable; only the hanging property exists here.
 */
public class class_3749 extends class_2248 {
    public static final class_2746 field_16545 = new class_2746("hanging");

    public class_3749() {
        super(Shape.PARTIAL, field_16545);
    }
}
