// Stand-in for Minecraft's RegistryKey (class_5321): a registry id plus a value id, interned.
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    public static final class_2960 ROOT = class_2960.method_60655("minecraft", "root");
    /**
     * Every key is held strongly and never dropped; the game's interning map keeps weak values.
     */
    private static final Map<String, class_5321<?>> INTERNED = new ConcurrentHashMap<>();

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> intern(class_2960 registry, class_2960 value) {
        return (class_5321<T>) INTERNED.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(registry, value));
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registryKey, class_2960 value) {
        return intern(registryKey.value, value);
    }

    /** The key naming a registry itself (its registry is minecraft:root). */
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 registryId) {
        return intern(ROOT, registryId);
    }

    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registryId) {
        return ofRegistry(registryId);
    }

    public class_2960 method_29177() {
        return value;
    }

    /** Id of the registry this key belongs to. */
    public class_2960 registryId() {
        return registry;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && registry.equals(k.registry) && value.equals(k.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, value);
    }

    @Override
    public String toString() {
        return "RegistryKey[" + registry + " / " + value + "]";
    }
}
