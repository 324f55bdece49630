// Stand-in for Minecraft's Structure (class_3195): a structure kind and the biomes it can generate in.
package net.minecraft;

public class class_3195 {
    private final class_6885<class_1959> validBiomes;

    public class_3195(class_6885<class_1959> validBiomes) {
        this.validBiomes = validBiomes;
    }

    public class_6885<class_1959> method_41607() {
        return validBiomes;
    }

    @Override
    public String toString() {
        class_2960 id = class_5455.builtin().structures().idOrNull(this);
        return "Structure{" + (id == null ? "?" : id) + "}";
    }
}
