// Stand-in for Minecraft's StatusEffect (class_1291): an effect's translation key and whether it is beneficial.
package net.minecraft;

public class class_1291 {
    private final String translationKey;
    private final boolean beneficial;
    private class_6880<class_1320> attribute;
    private class_2960 modifierId;
    private double amountPerLevel;
    private class_1322.class_1323 operation;

    public class_1291(String translationKey, boolean beneficial) {
        this.translationKey = translationKey;
        this.beneficial = beneficial;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** Gives the effect an attribute modifier of amountPerLevel * (amplifier + 1) while it lasts. */
    public class_1291 withModifier(class_6880<class_1320> attribute, class_2960 id, double amountPerLevel, class_1322.class_1323 operation) {
        // A second call replaces the first modifier. Minecraft keeps one modifier per attribute,
        // so an effect there can change several attributes.
        this.attribute = attribute;
        this.modifierId = id;
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
        return this;
    }

    public void applyModifier(class_1309 entity, int amplifier) {
        class_1324 instance = attribute == null ? null : entity.method_5996(attribute);
        if (instance != null) {
            instance.overwriteModifier(new class_1322(modifierId, amountPerLevel * (amplifier + 1), operation));
        }
    }

    public void removeModifier(class_1309 entity) {
        class_1324 instance = attribute == null ? null : entity.method_5996(attribute);
        if (instance != null) {
            instance.method_6200(modifierId);
        }
    }

    @Override
    public String toString() {
        return translationKey;
    }
}
