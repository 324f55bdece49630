// Stand-in for Minecraft's ItemStack (class_1799): item, count and components (custom data, custom name).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import stubhost.entity.NbtBytes;

/**
 * Item stack with a count and a component map, whose copies, splits and comparisons go by item and
 * components, plus packet codecs that refuse or allow an empty stack.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    /** Item id, count, custom name and custom data; an empty stack is refused. */
    public static final class_9139<class_9129, class_1799> field_48349 = new class_9139<>() {
        @Override
        public class_1799 decode(class_9129 buf) {
            class_1799 stack = readStack(buf);
            if (stack.method_7960()) {
                throw new IllegalStateException("Empty ItemStack not allowed");
            }
            return stack;
        }

        @Override
        public void encode(class_9129 buf, class_1799 stack) {
            if (stack.method_7960()) {
                throw new IllegalStateException("Empty ItemStack not allowed");
            }
            writeStack(buf, stack);
        }
    };

    /** Like field_48349, but an empty stack travels as a count of 0. */
    public static final class_9139<class_9129, class_1799> field_49268 = new class_9139<>() {
        @Override
        public class_1799 decode(class_9129 buf) {
            return readStack(buf);
        }

        @Override
        public void encode(class_9129 buf, class_1799 stack) {
            writeStack(buf, stack);
        }
    };

    private final class_1792 item;
    private int count;
    /**
     * Only components set on this stack; unlike Minecraft, nothing falls back to the item's
     * default components.
     */
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        setCount(count + amount);
    }

    public void method_7934(int amount) {
        setCount(count - amount);
    }

    public int method_7914() {
        return method_7909().method_7882();
    }

    public boolean method_7963() {
        return !method_7960() && method_7909().getMaxDamage() > 0;
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = method_7972();
        copy.setCount(count);
        return copy;
    }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean contains(class_9331<?> type) {
        return components.containsKey(type);
    }

    public class_2561 method_7964() {
        class_2561 custom = get(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7864(this);
    }

    /** The name in square brackets, as chat shows an item. */
    public class_2561 method_7954() {
        // Minecraft also colors the name by rarity and attaches a hover showing the item; this
        // stub does neither.
        return class_2561.method_43470("[").method_10852(method_7964()).method_10852(class_2561.method_43470("]"));
    }

    /** Gives each attribute modifier the item grants in that slot. */
    public void method_57354(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        if (method_7960()) {
            return;
        }
        // Reads the item's settings only; Minecraft applies the stack's attribute modifier
        // component and enchantment effects.
        for (class_1792.AttributeEntry entry : method_7909().getAttributeModifiers()) {
            if (entry.slot() == slot) {
                consumer.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a == b) {
            return true;
        }
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) {
            return a.method_7960() && b.method_7960();
        }
        return a.method_7909() == b.method_7909() && a.components.equals(b.components);
    }

    private static void writeStack(class_9129 buf, class_1799 stack) {
        if (stack.method_7960()) {
            buf.method_10804(0);
            return;
        }
        // Sends the item as its registry id string and only the custom name and custom data, while
        // Minecraft sends the registry entry and every changed component.
        buf.method_10804(stack.method_7947());
        buf.method_10814(class_7923.field_41178.method_10221(stack.method_7909()).toString());
        class_2561 name = stack.get(class_9334.field_49631);
        buf.method_52964(name != null);
        if (name != null) {
            class_8824.field_48540.encode(buf, name);
        }
        class_9279 data = stack.get(class_9334.field_49628);
        buf.method_52964(data != null);
        if (data != null) {
            byte[] bytes = NbtBytes.write(data.method_57461());
            buf.method_10804(bytes.length);
            buf.writeBytes(bytes);
        }
    }

    private static class_1799 readStack(class_9129 buf) {
        int count = buf.method_10816();
        if (count <= 0) {
            return field_8037;
        }
        class_2960 id = class_2960.method_60654(buf.method_19772());
        class_1799 stack = new class_1799(class_7923.field_41178.get(id), count);
        if (buf.readBoolean()) {
            stack.method_57379(class_9334.field_49631, class_8824.field_48540.decode(buf));
        }
        if (buf.readBoolean()) {
            int length = buf.method_10816();
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(NbtBytes.read(buf.readBytes(length))));
        }
        return stack;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
