// Stand-in for Minecraft's ChunkStatus (class_2806): how far a chunk is generated.
package net.minecraft;

public final class class_2806 {
    /** Structure starts are placed. */
    public static final class_2806 field_16423 = new class_2806("structure_starts");

    private final String name;

    private class_2806(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
