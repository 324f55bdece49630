// Stand-in for Minecraft's GameOptions (class_315): the options this mod reads.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
}
