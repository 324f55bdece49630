// Stand-in for Minecraft's Chunk (class_2791): a 16x16 column view, here only for structure starts.
package net.minecraft;

public class class_2791 {
    private final class_3218 world;
    private final int chunkX;
    private final int chunkZ;

    public class_2791(class_3218 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public int chunkX() {
        return chunkX;
    }

    public int chunkZ() {
        return chunkZ;
    }

    /** The start of the structure in this chunk, or null when none starts here. */
    public class_3449 method_12181(class_3195 structure) {
        return world.method_14178().method_12129().structureStartAt(world, structure, chunkX, chunkZ);
    }
}
