// Stand-in for Minecraft's Block (class_2248): a block kind with its properties and interned states.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 {
    /** How a block fills its space. FULL is a solid cube; PARTIAL collides but is not a solid cube;
     *  NONE has no collision; WATER and LAVA are fluids. */
    public enum Shape { AIR, FULL, PARTIAL, NONE, WATER, LAVA }

    private final Shape shape;
    private final List<class_2769<?>> properties;
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private final class_2680 defaultState;
    private boolean blastProof;

    public class_2248(Shape shape, class_2769<?>... properties) {
        this.shape = shape;
        this.properties = List.of(properties);
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> property : properties) {
            values.put(property, property.defaultValue());
        }
        this.defaultState = stateFor(values);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public Shape shape() {
        return shape;
    }

    public List<class_2769<?>> properties() {
        return properties;
    }

    /** Marks the block as one explosions cannot destroy. */
    public class_2248 blastProof() {
        this.blastProof = true;
        return this;
    }

    public boolean isBlastProof() {
        return blastProof;
    }

    /** The one state object for this value combination. */
    synchronized class_2680 stateFor(Map<class_2769<?>, Comparable<?>> values) {
        class_2680 state = states.get(values);
        if (state == null) {
            Map<class_2769<?>, Comparable<?>> copy = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            state = new class_2680(this, copy);
            states.put(copy, state);
        }
        return state;
    }

    /** Registry id as text, or the class name when unregistered. */
    public String idString() {
        class_2960 id = class_7923.field_41175.idOrNull(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    @Override
    public String toString() {
        return "Block{" + idString() + "}";
    }
}
