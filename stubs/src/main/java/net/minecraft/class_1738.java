// Stand-in for Minecraft's ArmorItem (class_1738): only what this mod calls.
package net.minecraft;

/**
 * Armor item typed by slot; unlike Minecraft's, it takes no armor material.
 */
public class class_1738 extends class_1792 {
    private final class_8051 type;

    public class_1738(class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.type = type;
    }

    public class_8051 method_48398() {
        return type;
    }

    public enum class_8051 {
        field_41934(class_1304.field_6169),
        field_41935(class_1304.field_6174),
        field_41936(class_1304.field_6172),
        field_41937(class_1304.field_6166),
        BODY(class_1304.BODY);

        private final class_1304 slot;

        class_8051(class_1304 slot) {
            this.slot = slot;
        }

        public class_1304 getEquipmentSlot() {
            return slot;
        }
    }
}
