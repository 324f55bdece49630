// Stand-in for Minecraft's DefaultAttributeContainer (class_5132): an entity type's base attribute values.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_6880<class_1320>, Double> baseValues;

    private class_5132(Map<class_6880<class_1320>, Double> baseValues) {
        this.baseValues = baseValues;
    }

    public double method_26864(class_6880<class_1320> attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return value;
    }

    public Map<class_6880<class_1320>, Double> baseValues() {
        return Collections.unmodifiableMap(baseValues);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<class_6880<class_1320>, Double> values = new LinkedHashMap<>();

        /**
         * Adds still work after build, since each build copies the map; Minecraft's builder
         * refuses changes once built.
         */
        public Builder add(class_6880<class_1320> attribute, double base) {
            values.put(attribute, base);
            return this;
        }

        public class_5132 build() {
            return new class_5132(new LinkedHashMap<>(values));
        }
    }
}
