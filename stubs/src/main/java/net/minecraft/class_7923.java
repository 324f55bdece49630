// Stand-in for Minecraft's Registries (class_7923): the static registries (blocks, items, entity types).
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>(
            class_5321.ofRegistry(class_2960.method_60655("minecraft", "block")), class_2960.method_60655("minecraft", "air"));
    public static final class_7922<class_1792> field_41178 = new class_7922<>(
            class_7924.field_41197, class_2960.method_60655("minecraft", "air"));
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(
            class_5321.ofRegistry(class_2960.method_60655("minecraft", "entity_type")), class_2960.method_60655("minecraft", "pig"));

    private static boolean bootstrapped;

    /** Loads the constant classes (blocks first, then entity types, then items) so every vanilla id
     *  is registered before ids are looked up. The host calls this once at start; safe to repeat. */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String name : new String[] {"net.minecraft.class_2246", "net.minecraft.class_1299", "net.minecraft.class_1802"}) {
            try {
                Class.forName(name, true, class_7923.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // That part of the stand-in is not there.
            }
        }
    }

    private class_7923() {
    }
}
