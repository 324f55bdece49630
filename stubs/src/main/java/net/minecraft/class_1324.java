// Stand-in for Minecraft's EntityAttributeInstance (class_1324): base value plus modifiers.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    /**
     * All modifiers share one map here, without the split Minecraft keeps between modifiers saved
     * with the entity and those that are not.
     */
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public class_1324(class_6880<class_1320> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double method_6201() {
        return baseValue;
    }

    /**
     * No update callback runs on change here, unlike Minecraft's instance, which marks its value
     * dirty and notifies its owner.
     */
    public void method_6192(double baseValue) {
        this.baseValue = baseValue;
    }

    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }

    public boolean method_6200(class_2960 id) {
        return modifiers.remove(id) != null;
    }

    public void method_26835(class_1322 modifier) {
        if (modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.id(), modifier);
    }

    /** Adds or replaces a modifier (used for equipment modifiers). */
    public void overwriteModifier(class_1322 modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public Collection<class_1322> getModifiers() {
        return Collections.unmodifiableCollection(modifiers.values());
    }

    /** base + adds, then each multiply-base on that, then each multiply-total, clamped to the attribute's bounds. */
    public double getValue() {
        double value = baseValue;
        for (class_1322 m : modifiers.values()) {
            if (m.comp_2450() == class_1322.class_1323.field_6328) {
                value += m.comp_2449();
            }
        }
        double result = value;
        for (class_1322 m : modifiers.values()) {
            if (m.comp_2450() == class_1322.class_1323.field_6330) {
                result += value * m.comp_2449();
            }
        }
        for (class_1322 m : modifiers.values()) {
            if (m.comp_2450() == class_1322.class_1323.field_6331) {
                result *= 1.0 + m.comp_2449();
            }
        }
        return attribute.comp_349().clamp(result);
    }
}
