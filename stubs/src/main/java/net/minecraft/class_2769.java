// Stand-in for Minecraft's Property (class_2769): a named block-state property with a fixed value list.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    public abstract List<T> getValues();

    /** The value a block's default state takes. */
    public T defaultValue() {
        return getValues().get(0);
    }

    /** Parses a value written as text (e.g. "true", "3"), or null when it is not one of the values. */
    public T parse(String text) {
        for (T value : getValues()) {
            if (value.toString().equals(text)) return value;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
