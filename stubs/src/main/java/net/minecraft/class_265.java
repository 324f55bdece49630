// Stand-in for Minecraft's VoxelShape (class_265): a list of boxes.
package net.minecraft;

import java.util.List;

public class class_265 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private final List<class_238> boxes;

    public class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public static class_265 empty() {
        return EMPTY;
    }

    /**
     * Minecraft puts empty() and fullCube() in the separate VoxelShapes class, not here.
     */
    public static class_265 fullCube() {
        return FULL_CUBE;
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }

    public List<class_238> boxes() {
        return boxes;
    }

    public class_265 offset(double dx, double dy, double dz) {
        return new class_265(boxes.stream().map(b -> b.method_989(dx, dy, dz)).toList());
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
