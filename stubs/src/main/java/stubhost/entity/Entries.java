// Stand-in host helper: registry entries for attributes and effects (held directly) and lookups in the static registries.
package stubhost.entity;

import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class Entries {
    private Entries() {
    }

    /** An entry that holds its value directly (attributes and status effects have no registry in the stand-in). */
    public static <T> class_6880<T> direct(class_2960 id, T value) {
        return new Direct<>(id, value);
    }

    public static class_6880.class_6883<class_1792> itemEntry(class_1792 item) {
        class_6880.class_6883<class_1792> entry = class_7923.field_41178.entryOf(item);
        if (entry == null) {
            throw new IllegalStateException("Item is not registered: " + item.getClass().getName());
        }
        return entry;
    }

    /** The block registered under the id, or null when the stand-in has none. */
    public static class_2248 block(class_2960 id) {
        class_2248 air = class_2246.field_10124; // loads the block constants
        return class_7923.field_41175.containsId(id) ? class_7923.field_41175.get(id) : null;
    }

    private record Direct<T>(class_2960 id, T value) implements class_6880<T> {
        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return false;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
