/*
 * Checks geometry promises. For every cave shape it checks the chamber count, the boss radius,
 * forks, linearity and bounds, and that each cell's type agrees with its margin. It also checks
 * that every open cell is walled in and that generation depends only on the seed. It then builds a
 * set of themes in fresh worlds and scans an 8-block shell around each reported box for stray
 * blocks, collecting every fault before one final assertion.
 */
package com.garnovel.dungeonology;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Cave layouts keep their promises, and every generator builds only inside the box it reports.
class LayoutBoundsTest {
    /**
     * The cave grid spans -H to H on both axes.
     */
    private static final int H = CaveLayout.HALF;

    @Test
    void everyCaveShapeIsEnclosedLinearAndStaysInItsBounds() {
        for (CaveLayout.Shape shape : CaveLayout.SHAPES) {
            // Seeding from the shape name makes each shape's layout fixed between runs.
            long seed = shape.name().hashCode();
            CaveLayout cave = CaveLayout.generate(shape, seed);
            String s = shape.name();
            int n = cave.chambers.size();
            assertTrue(n >= shape.minChambers() && n <= shape.maxChambers(), s + " chamber count " + n);
            assertEquals(n, cave.chamberRadii.size(), s);
            // The last chamber is the boss chamber; its stored radius is the shape's boss radius
            // rounded.
            assertEquals((int) Math.round(shape.bossRadius()), cave.chamberRadii.get(n - 1), s + " boss radius");
            assertEquals(shape.forks(), cave.forkPoints.size(), s + " forks");
            assertTrue(cave.isLinear(), s);
            // Chamber centres must leave room for the boss radius, the wall band and 8 more cells
            // inside the grid. The +1 below allows for rounding of the centres.
            double bound = H - shape.bossRadius() - CaveLayout.BAND - 8;
            for (int[] c : cave.chambers) {
                assertTrue(Math.abs(c[0]) <= bound + 1 && Math.abs(c[1]) <= bound + 1, s + " chamber off bounds");
                assertEquals(CaveLayout.OPEN, cave.cell(c[0], c[1]), s + " chamber centre not open");
            }
            for (int[] p : cave.spawnPoints) assertEquals(CaveLayout.OPEN, cave.cell(p[0], p[1]), s + " spawn in rock");
            for (int[] f : cave.forkPoints) assertEquals(CaveLayout.OPEN, cave.cell(f[0], f[1]), s + " fork in rock");
            for (int x = -H; x <= H; x++) {
                for (int z = -H; z <= H; z++) {
                    byte cell = cave.cell(x, z);
                    float m = cave.margin(x, z);
                    // A positive margin is open. A margin above -BAND is wall, and anything lower
                    // is void, so a cell's byte must follow from its margin alone.
                    byte expected = m > 0 ? CaveLayout.OPEN : m > -CaveLayout.BAND ? CaveLayout.WALL : CaveLayout.VOID;
                    if (cell != expected) throw new AssertionError(s + " cell and margin disagree at " + x + "," + z);
                    // Only open cells need the walled-in check; wall and void cells are skipped.
                    if (cell != CaveLayout.OPEN) continue;
                    // Open floor is walled in: never at the grid edge or next to void.
                    if (Math.abs(x) == H || Math.abs(z) == H
                            || cave.cell(x + 1, z) == CaveLayout.VOID || cave.cell(x - 1, z) == CaveLayout.VOID
                            || cave.cell(x, z + 1) == CaveLayout.VOID || cave.cell(x, z - 1) == CaveLayout.VOID) {
                        throw new AssertionError(s + " open cell not walled in at " + x + "," + z);
                    }
                }
            }
            // A second generation with the same seed must reproduce every chamber centre.
            CaveLayout again = CaveLayout.generate(shape, seed);
            assertEquals(n, again.chambers.size(), s + " not a pure function of the seed");
            for (int i = 0; i < n; i++) assertArrayEquals(cave.chambers.get(i), again.chambers.get(i), s);
        }
    }

    @Test
    void everyGeneratorBuildsOnlyInsideTheBoxItReports(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        // A fixed seed keeps the world-dependent generation reproducible.
        server.setSeed(20240601L);
        DungeonTheme[] themes = {DungeonTheme.BLACKSTONE, DungeonTheme.SHADOW_COFFIN, DungeonTheme.ALCHEMY_FURNACE,
                DungeonTheme.APOCALYPSE_CITY, DungeonTheme.SPIDER_CAVE, DungeonTheme.BONE_FOREST,
                DungeonTheme.END_REALM, DungeonTheme.WITHER_REALM, DungeonTheme.SUNKEN_CATACOMBS, DungeonTheme.GEM_HOLLOW};
        List<String> faults = new ArrayList<>();
        for (DungeonTheme theme : themes) {
            // Each theme builds in its own new world, so blocks from one theme cannot count
            // against another's box.
            class_3218 world = new class_3218(server, theme.worldKey(), true);
            class_2338 origin = new class_2338(0, 64, 0);
            DungeonGenerator.GeneratedDungeon d = DungeonGenerator.generate(world, origin, DungeonDifficulty.EASY, "t", theme);
            class_2338 min = d.min(), max = d.max();
            // The spawn, centre, boss spawn and every spawn-room centre must lie inside the
            // reported box.
            List<class_2338> marks = new ArrayList<>(List.of(d.spawn(), d.center(), d.bossSpawn()));
            d.spawnRooms().forEach(r -> marks.add(r.center()));
            for (class_2338 p : marks) {
                if (!inside(p.method_10263(), p.method_10264(), p.method_10260(), min, max)) faults.add(theme + " marker " + p);
            }
            // The scan covers the box padded by 8 on every side and counts any non-air block as a
            // fault.
            int pad = 8, outside = 0;
            String first = null;
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int x = min.method_10263() - pad; x <= max.method_10263() + pad; x++) {
                for (int z = min.method_10260() - pad; z <= max.method_10260() + pad; z++) {
                    boolean column = x >= min.method_10263() && x <= max.method_10263()
                            && z >= min.method_10260() && z <= max.method_10260();
                    for (int y = min.method_10264() - pad; y <= max.method_10264() + pad; y++) {
                        // Inside the box's column, y jumps from the bottom of the box to one above
                        // its top. Only the padding above and below the box is scanned there,
                        // while columns beside the box are scanned at every height.
                        if (column && y == min.method_10264()) y = max.method_10264() + 1;
                        if (!world.method_8320(pos.method_10103(x, y, z)).method_26215()) {
                            outside++;
                            if (first == null) first = x + "," + y + "," + z;
                        }
                    }
                }
            }
            if (outside > 0) faults.add(theme + ": " + outside + " blocks outside " + min + ".." + max + ", first at " + first);
        }
        // Faults from all themes are gathered first, so one failure reports every theme at once.
        assertEquals(List.of(), faults);
    }

    private static boolean inside(int x, int y, int z, class_2338 min, class_2338 max) {
        return x >= min.method_10263() && x <= max.method_10263() && y >= min.method_10264() && y <= max.method_10264()
                && z >= min.method_10260() && z <= max.method_10260();
    }
}
