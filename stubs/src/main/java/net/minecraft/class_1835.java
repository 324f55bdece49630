// Stand-in for Minecraft's TridentItem (class_1835): only its type matters to this mod.
package net.minecraft;

public class class_1835 extends class_1792 {
    public class_1835(class_1792.class_1793 settings) {
        super(settings);
    }
}
