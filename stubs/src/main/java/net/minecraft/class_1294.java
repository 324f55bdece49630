// Stand-in for Minecraft's StatusEffects (class_1294): the effects this mod names.
package net.minecraft;

import stubhost.entity.Entries;

public final class class_1294 {
    public static final class_6880<class_1291> field_5904 = register("speed", new class_1291("effect.minecraft.speed", true)
            .withModifier(class_5134.field_23719, class_2960.method_60655("minecraft", "effect.speed"), 0.2, class_1322.class_1323.field_6331));
    public static final class_6880<class_1291> field_5907 = register("resistance", true);
    public static final class_6880<class_1291> field_5910 = register("strength", new class_1291("effect.minecraft.strength", true)
            .withModifier(class_5134.field_23721, class_2960.method_60655("minecraft", "effect.strength"), 3.0, class_1322.class_1323.field_6328));
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", true);
    /**
     * Regeneration here does no healing over time, whereas in Minecraft it heals the entity at
     * intervals while the effect lasts.
     */
    public static final class_6880<class_1291> field_5924 = register("regeneration", true);

    private class_1294() {
    }

    private static class_6880<class_1291> register(String name, boolean beneficial) {
        return register(name, new class_1291("effect.minecraft." + name, beneficial));
    }

    private static class_6880<class_1291> register(String name, class_1291 effect) {
        return Entries.direct(class_2960.method_60655("minecraft", name), effect);
    }
}
