// Stand-in for Minecraft's ParticleTypes (class_2398): the particles this mod spawns.
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11207 = of("enchant");
    public static final class_2394 field_11214 = of("portal");
    public static final class_2394 field_22246 = of("soul_fire_flame");

    private class_2398() {
    }

    private static class_2394 of(String path) {
        return new class_2394(class_2960.method_60655("minecraft", path));
    }
}
