// Stand-in for Minecraft's Registry (class_2378): ids and values kept both ways, in registration order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();
    private final Map<T, class_6880.class_6883<T>> entries = new IdentityHashMap<>();
    private final Map<class_2960, Set<T>> tags = new HashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    public class_5321<? extends class_2378<T>> getKey() {
        return key;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    public synchronized void add(class_2960 id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.method_29177());
        }
        if (idOf.containsKey(value)) {
            throw new IllegalStateException("Value already registered as " + idOf.get(value) + " in " + key.method_29177());
        }
        byId.put(id, value);
        idOf.put(value, id);
        entries.put(value, new class_6880.class_6883<>(this, id, value));
    }

    /** The value's id, or null when it is not registered. */
    public class_2960 idOrNull(T value) {
        return idOf.get(value);
    }

    public class_2960 method_10221(T value) {
        return idOf.get(value);
    }

    /** The value registered under the id, or null. */
    public T get(class_2960 id) {
        return byId.get(id);
    }

    public boolean containsId(class_2960 id) {
        return byId.containsKey(id);
    }

    public Set<class_2960> ids() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        return byId.size();
    }

    /** The registry entry (reference) of a registered value, or null. */
    public class_6880.class_6883<T> entryOf(T value) {
        return entries.get(value);
    }

    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> valueKey) {
        T value = byId.get(valueKey.method_29177());
        return value == null ? Optional.empty() : Optional.of(entries.get(value));
    }

    public Stream<T> method_10220() {
        return new ArrayList<>(byId.values()).stream();
    }

    public Stream<class_6880.class_6883<T>> method_40270() {
        List<class_6880.class_6883<T>> list = new ArrayList<>();
        for (T value : byId.values()) list.add(entries.get(value));
        return list.stream();
    }

    /** Adds a registered value to a tag of this registry. */
    public synchronized void addToTag(class_6862<T> tag, T value) {
        tags.computeIfAbsent(tag.id(), k -> new HashSet<>()).add(value);
    }

    public boolean isInTag(class_6862<?> tag, T value) {
        if (!tag.registry().method_29177().equals(key.method_29177())) return false;
        Set<T> members = tags.get(tag.id());
        return members != null && members.contains(value);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(new ArrayList<>(byId.values())).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
