// Stand-in for Minecraft's EnderChestInventory (class_1730): a player's 27-slot ender chest.
package net.minecraft;

public class class_1730 extends class_1277 {
    public class_1730() {
        super(27);
    }
}
