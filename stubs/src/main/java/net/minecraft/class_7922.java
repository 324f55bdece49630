// Stand-in for Minecraft's DefaultedRegistry (class_7922): a registry with a default id for unknown lookups.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        super(key);
        this.defaultId = defaultId;
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = idOrNull(value);
        return id == null ? defaultId : id;
    }

    @Override
    public T get(class_2960 id) {
        T value = super.get(id);
        return value == null ? super.get(defaultId) : value;
    }
}
