// Stand-in for Minecraft's HungerManager (class_1702): the food level.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;

    public void method_7580(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }
}
