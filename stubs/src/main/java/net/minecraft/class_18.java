// Stand-in for Minecraft's PersistentState (class_18): saved data that marks itself dirty when changed.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    public void method_80() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** How to make a fresh state and how to read one from NBT. */
    public static class class_8645<T extends class_18> {
        private final Supplier<T> constructor;
        private final BiFunction<class_2487, class_7225.class_7874, T> deserializer;
        private final Object dataFixType;

        public class_8645(Supplier<T> constructor, BiFunction<class_2487, class_7225.class_7874, T> deserializer, Object dataFixType) {
            this.constructor = constructor;
            this.deserializer = deserializer;
            this.dataFixType = dataFixType;
        }

        public T create() {
            return constructor.get();
        }

        public T read(class_2487 nbt, class_7225.class_7874 registries) {
            return deserializer.apply(nbt, registries);
        }

        public Object dataFixType() {
            return dataFixType;
        }
    }
}
