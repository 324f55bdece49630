// Stand-in for Minecraft's dragon PhaseType (class_1527): only what this mod calls.
package net.minecraft;

public final class class_1527 {
    public static final class_1527 field_7069 = new class_1527("HoldingPattern");
    public static final class_1527 HOVER = new class_1527("Hover");

    private final String name;

    private class_1527(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
