// Stand-in for Minecraft's dragon PhaseManager (class_1526): only what this mod calls.
package net.minecraft;

public class class_1526 {
    private class_1527 phase = class_1527.HOVER;

    public void method_6863(class_1527 type) {
        this.phase = type;
    }

    public class_1527 getPhaseInternal() {
        return phase;
    }
}
