// Stand-in for Minecraft's RegistryEntry (class_6880): a value as held by a registry.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    boolean method_40220(class_6862<T> tag);

    final class class_6883<T> implements class_6880<T> {
        private final class_2378<T> registry;
        private final class_2960 id;
        private final T value;

        public class_6883(class_2378<T> registry, class_2960 id, T value) {
            this.registry = registry;
            this.id = id;
            this.value = value;
        }

        @Override
        public T comp_349() {
            // Returns the held value as given, even null; Minecraft's Reference throws when its
            // value was never bound.
            return value;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return registry.isInTag(tag, value);
        }

        public class_5321<T> method_40237() {
            return class_5321.method_29179(registry.getKey(), id);
        }

        public class_2960 id() {
            return id;
        }

        @Override
        public String toString() {
            return "Reference{" + registry.getKey().method_29177() + " / " + id + "}";
        }
    }
}
