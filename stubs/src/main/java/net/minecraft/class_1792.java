// Stand-in for Minecraft's Item (class_1792): only what this mod calls or overrides.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubhost.entity.Entries;

/**
 * Item with stack size, durability and slot attribute modifiers fixed by its settings, named by
 * its registry id.
 */
public class class_1792 implements class_1935 {
    private final int maxCount;
    private final int maxDamage;
    private final List<AttributeEntry> attributeModifiers;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
        this.attributeModifiers = List.copyOf(settings.attributeModifiers);
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public class_6880.class_6883<class_1792> method_40131() {
        return Entries.itemEntry(this);
    }

    public int method_7882() {
        return maxCount;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /** The attribute modifiers the item gives when worn or held in that slot. */
    public List<AttributeEntry> getAttributeModifiers() {
        return Collections.unmodifiableList(attributeModifiers);
    }

    /**
     * Always passes here; Minecraft's item starts eating when the stack is food.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.passInternal(user.method_5998(hand));
    }

    /** Used on a block; PASS by default (block items place their block). */
    public class_1269 useOnBlock(class_1657 user, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /**
     * Always false in this stub; Minecraft's item glints when the stack is enchanted.
     */
    public boolean method_7886(class_1799 stack) {
        return false;
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.idOrNull(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(getTranslationKey());
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.idOrNull(this);
        return id == null ? super.toString() : id.toString();
    }

    public record AttributeEntry(class_1304 slot, class_6880<class_1320> attribute, class_1322 modifier) {
    }

    public static class class_1793 {
        private int maxCount = 64;
        private int maxDamage;
        private final List<AttributeEntry> attributeModifiers = new ArrayList<>();

        public class_1793() {
        }

        public class_1793 maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 maxDamage(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxCount = 1;
            return this;
        }

        public class_1793 attributeModifier(class_1304 slot, class_6880<class_1320> attribute, class_1322 modifier) {
            attributeModifiers.add(new AttributeEntry(slot, attribute, modifier));
            return this;
        }
    }

    /** Tooltip context: which world's registries a tooltip is built for. */
    public interface class_9635 {
        class_9635 DEFAULT = new class_9635() {
        };
    }
}
