// Stand-in for Minecraft's ChunkGenerator (class_2794): places each structure on a fixed grid from the seed.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.List;

public class class_2794 {
    /** Each structure has one start per square cell of this many chunks (512 blocks). */
    public static final int CELL_CHUNKS = 32;
    private static final int PIECE_HALF = 12;
    private static final int PIECE_HEIGHT = 16;

    private final class_1966 biomeSource;
    private final long seed;

    public class_2794(class_1966 biomeSource, long seed) {
        this.biomeSource = biomeSource;
        this.seed = seed;
    }

    public class_1966 method_12098() {
        return biomeSource;
    }

    /** Whether the structure can generate in this generator's biomes. */
    public boolean canGenerate(class_3195 structure) {
        for (class_6880<class_1959> biome : biomeSource.method_28443()) {
            if (structure.method_41607().method_40241(biome)) return true;
        }
        return false;
    }

    /** Chunk x and z of the structure's start in grid cell (cellX, cellZ). */
    public int[] startChunk(class_3195 structure, int cellX, int cellZ) {
        class_2960 id = class_5455.builtin().structures().idOrNull(structure);
        long h = mix(seed ^ mix((id == null ? 0 : id.toString().hashCode()) * 0x9E3779B97F4A7C15L)
                ^ mix(cellX * 0xC2B2AE3D27D4EB4FL + cellZ * 0x165667B19E3779F9L));
        int offX = (int) Math.floorMod(h, (long) (CELL_CHUNKS - 4));
        int offZ = (int) Math.floorMod(h >>> 32, (long) (CELL_CHUNKS - 4));
        return new int[] {cellX * CELL_CHUNKS + 2 + offX, cellZ * CELL_CHUNKS + 2 + offZ};
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Nearest start of any of the structures within radius chunks of center, or null. */
    public Pair<class_2338, class_6880<class_3195>> method_12103(class_3218 world, class_6885<class_3195> structures,
            class_2338 center, int radius, boolean skipReferencedStructures) {
        int ccx = center.method_10263() >> 4;
        int ccz = center.method_10260() >> 4;
        Pair<class_2338, class_6880<class_3195>> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_6880<class_3195> entry : structures) {
            class_3195 structure = entry.comp_349();
            if (!canGenerate(structure)) continue;
            for (int cellX = Math.floorDiv(ccx - radius, CELL_CHUNKS); cellX <= Math.floorDiv(ccx + radius, CELL_CHUNKS); cellX++) {
                for (int cellZ = Math.floorDiv(ccz - radius, CELL_CHUNKS); cellZ <= Math.floorDiv(ccz + radius, CELL_CHUNKS); cellZ++) {
                    int[] chunk = startChunk(structure, cellX, cellZ);
                    if (Math.abs(chunk[0] - ccx) > radius || Math.abs(chunk[1] - ccz) > radius) continue;
                    class_3449 start = structureStartAt(world, structure, chunk[0], chunk[1]);
                    class_2338 pos = new class_2338((chunk[0] << 4) + 8,
                            start.method_14963().get(0).method_14935().method_35416(), (chunk[1] << 4) + 8);
                    double dx = pos.method_10263() - center.method_10263();
                    double dz = pos.method_10260() - center.method_10260();
                    double distance = dx * dx + dz * dz;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = Pair.of(pos, entry);
                    }
                }
            }
        }
        return best;
    }

    /** The structure's start when it begins in this chunk, else null. Its one piece is a box on the ground. */
    public class_3449 structureStartAt(class_3218 world, class_3195 structure, int chunkX, int chunkZ) {
        if (!canGenerate(structure)) return null;
        int[] chunk = startChunk(structure, Math.floorDiv(chunkX, CELL_CHUNKS), Math.floorDiv(chunkZ, CELL_CHUNKS));
        if (chunk[0] != chunkX || chunk[1] != chunkZ) return null;
        int x = (chunkX << 4) + 8;
        int z = (chunkZ << 4) + 8;
        int ground = Math.max(world.method_31607(), world.method_8624(class_2902.class_2903.field_13203, x, z) - 1);
        class_3341 box = new class_3341(x - PIECE_HALF, ground, z - PIECE_HALF, x + PIECE_HALF, ground + PIECE_HEIGHT - 1, z + PIECE_HALF);
        return new class_3449(structure, chunkX, chunkZ, List.of(new class_3443(box)));
    }
}
