// Stand-in for Minecraft's BlockState (class_2680): an immutable block + property values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26215() {
        return block.shape() == class_2248.Shape.AIR;
    }

    /** A full solid cube. */
    public boolean method_26212(class_1937 world, class_2338 pos) {
        // World and position are ignored and the shape kind decides, unlike Minecraft, which tests
        // the collision shape there.
        return block.shape() == class_2248.Shape.FULL;
    }

    public class_265 method_26220(class_1937 world, class_2338 pos) {
        // Partial blocks get a full cube and world and position are ignored; Minecraft returns
        // each block's real shape for that spot.
        return hasCollision() ? class_265.fullCube() : class_265.empty();
    }

    public boolean hasCollision() {
        return block.shape() == class_2248.Shape.FULL || block.shape() == class_2248.Shape.PARTIAL;
    }

    public class_3610 method_26227() {
        return switch (block.shape()) {
            case WATER -> class_3610.WATER;
            case LAVA -> class_3610.LAVA;
            default -> class_3610.EMPTY;
        };
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        if (value.equals(values.get(property))) return this;
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    public <T extends Comparable<T>> T get(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.getType().cast(value);
    }

    public boolean contains(class_2769<?> property) {
        return values.containsKey(property);
    }

    public Map<class_2769<?>, Comparable<?>> values() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(block.idString());
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<class_2769<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().getName()).append('=').append(e.getValue());
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
