// Stand-in for Minecraft's EntityAttributes (class_5134): the attributes this mod names.
package net.minecraft;

import stubhost.entity.Entries;

/**
 * Only six attributes exist in this stub; the game's class also defines armor toughness, luck and
 * many others.
 */
public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = register("max_health", 20.0, 1.0, 1024.0);
    public static final class_6880<class_1320> field_23718 = register("knockback_resistance", 0.0, 0.0, 1.0);
    public static final class_6880<class_1320> field_23719 = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23721 = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23724 = register("armor", 0.0, 0.0, 30.0);
    public static final class_6880<class_1320> field_47760 = register("scale", 1.0, 0.0625, 16.0);

    private class_5134() {
    }

    private static class_6880<class_1320> register(String name, double fallback, double min, double max) {
        return Entries.direct(class_2960.method_60655("minecraft", "generic." + name),
                new class_1320("attribute.name.generic." + name, fallback, min, max));
    }
}
