// Stand-in for Minecraft's DataComponentTypes (class_9334): the component types this mod names.
package net.minecraft;

public final class class_9334 {
    /** minecraft:custom_data */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
    /** minecraft:custom_name */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");

    private class_9334() {
    }
}
