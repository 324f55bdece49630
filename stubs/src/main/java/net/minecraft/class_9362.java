// Stand-in for Minecraft's MaceItem (class_9362): only its type matters to this mod.
package net.minecraft;

public class class_9362 extends class_1792 {
    public class_9362(class_1792.class_1793 settings) {
        super(settings);
    }
}
