// Stand-in for Minecraft's InputUtil (class_3675): the key type this mod names.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    public enum class_307 {
        field_1668
    }
}
