// Stand-in for Minecraft's BlockEntity (class_2586): extra data kept at one block position.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    private boolean dirty;

    public class_2586(class_2338 pos) {
        this.pos = pos.method_10062();
    }

    public class_2338 method_11016() {
        return pos;
    }

    public void method_5431() {
        dirty = true;
    }
}
