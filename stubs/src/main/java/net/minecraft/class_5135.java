// Stand-in for Minecraft's DefaultAttributeRegistry (class_5135): base attributes per living entity type.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Empty until register is called; the game's table already holds every vanilla living entity type.
 */
public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new ConcurrentHashMap<>();

    private class_5135() {
    }

    public static class_5132 method_26873(class_1299<?> type) {
        class_5132 container = DEFAULTS.get(type);
        if (container == null) {
            throw new IllegalStateException("No default attributes for " + type);
        }
        return container;
    }

    public static boolean method_26875(class_1299<?> type) {
        return DEFAULTS.containsKey(type);
    }

    public static void register(class_1299<?> type, class_5132 container) {
        DEFAULTS.put(type, container);
    }
}
