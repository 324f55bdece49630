// Stand-in for Minecraft's StructureStart (class_3449): a placed structure and its pieces.
package net.minecraft;

import java.util.List;

public class class_3449 {
    private final class_3195 structure;
    private final int chunkX;
    private final int chunkZ;
    private final List<class_3443> children;

    public class_3449(class_3195 structure, int chunkX, int chunkZ, List<class_3443> children) {
        this.structure = structure;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.children = List.copyOf(children);
    }

    public List<class_3443> method_14963() {
        return children;
    }

    public boolean method_16657() {
        return !children.isEmpty();
    }

    public class_3195 structure() {
        return structure;
    }

    public int chunkX() {
        return chunkX;
    }

    public int chunkZ() {
        return chunkZ;
    }
}
