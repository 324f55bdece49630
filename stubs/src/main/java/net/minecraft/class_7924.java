// Stand-in for Minecraft's RegistryKeys (class_7924): the registry keys this mod names.
package net.minecraft;

/**
 * Only four keys here, while Minecraft's RegistryKeys declares one for each registry.
 */
public final class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "item"));
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "dimension"));
    public static final class_5321<class_2378<class_1959>> field_41236 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "worldgen/biome"));
    public static final class_5321<class_2378<class_3195>> field_41246 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "worldgen/structure"));

    private class_7924() {
    }
}
