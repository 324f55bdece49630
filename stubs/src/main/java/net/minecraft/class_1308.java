// Stand-in for Minecraft's MobEntity (class_1308): a living entity that can be made persistent and initialized; no AI.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private boolean persistent;
    private boolean initialized;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public void method_5971() {
        this.persistent = true;
    }

    /** First setup after spawning; the stand-in only records that it happened and hands the data back. */
    public Object method_5943(class_3218 world, class_1266 difficulty, class_3730 spawnReason, Object entityData) {
        this.initialized = true;
        return entityData;
    }
}
