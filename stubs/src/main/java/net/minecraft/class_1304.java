// Stand-in for Minecraft's EquipmentSlot (class_1304): only what this mod calls.
package net.minecraft;

public enum class_1304 {
    field_6173(class_1305.HAND, 0),
    OFFHAND(class_1305.HAND, 1),
    field_6166(class_1305.field_6178, 0),
    field_6172(class_1305.field_6178, 1),
    field_6174(class_1305.field_6178, 2),
    field_6169(class_1305.field_6178, 3),
    BODY(class_1305.ANIMAL_ARMOR, 0);

    private final class_1305 type;
    private final int entityIndex;

    class_1304(class_1305 type, int entityIndex) {
        this.type = type;
        this.entityIndex = entityIndex;
    }

    public class_1305 method_5925() {
        return type;
    }

    /** Index within its type: hands 0-1, armor feet..head 0-3. */
    public int entityIndexInternal() {
        return entityIndex;
    }

    public enum class_1305 {
        HAND,
        field_6178,
        ANIMAL_ARMOR
    }
}
