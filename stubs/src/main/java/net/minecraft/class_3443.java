// Stand-in for Minecraft's StructurePiece (class_3443): one part of a structure, with its box.
package net.minecraft;

public class class_3443 {
    private final class_3341 boundingBox;

    public class_3443(class_3341 boundingBox) {
        this.boundingBox = boundingBox;
    }

    public class_3341 method_14935() {
        return boundingBox;
    }
}
