// Stand-in for Minecraft's ItemGroups (class_7706): the creative tabs by key.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_7706 {
    private static final Map<class_5321<class_1761>, class_1761> GROUPS = new LinkedHashMap<>();

    /**
     * The only tab in this stub; the game also has building blocks, combat and others.
     */
    public static final class_5321<class_1761> field_41062 = register("ingredients", "Ingredients");

    private class_7706() {
    }

    private static class_5321<class_1761> register(String path, String title) {
        class_5321<class_1761> key = class_5321.method_29179(class_1761.REGISTRY_KEY, class_2960.method_60655("minecraft", path));
        GROUPS.put(key, new class_1761(key, class_2561.method_43470(title)));
        return key;
    }

    public static class_1761 get(class_5321<class_1761> key) {
        return GROUPS.get(key);
    }

    public static Collection<class_1761> all() {
        return GROUPS.values();
    }
}
