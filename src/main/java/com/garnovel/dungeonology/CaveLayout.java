package com.garnovel.dungeonology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Generates one dungeon: a meandering spine of chambers - start at one end, boss in the far
 * chamber - found by a random walker that bends as it moves, threading a twisted route
 * instead of heading straight across. Some shapes add FORKS: a second bowed branch
 * between two neighbouring chambers that splits off and rejoins the spur (no choice - the branch
 * is part of the linear route, holding a few more mobs). Each run uses one of the {@link #SHAPES}.
 *
 * <p>A handful of curated shapes make up the rotation, but each one's chambers and twists still
 * vary with the seed. To add a shape, copy one below, change its values, and add it to {@link #SHAPES}.
 *
 * <p>The layout is a pure function of (shape, seed).
 */
public final class CaveLayout {
    public static final int HALF = 232;               // local block coordinates run -HALF..HALF
    public static final int SIZE = HALF * 2 + 1;      // 465-block square

    public static final byte VOID = 0;
    public static final byte WALL = 1;
    public static final byte OPEN = 2;

    public static final int BAND = 36;                // width of the wall band around the open cave

    /** Cave personality - each knob maps to one feel.
     *  Copy one of the entries below, name it, retune it - that's a new shape. */
    public record Shape(
            String name,
            // Chamber count rolled per run.
            int minChambers, int maxChambers,
            int minStep, int maxStep,           // blocks walked between chamber centres (straight-line distance)
            double tunnelMin, double tunnelMax, // tunnel half-width range
            double chamberMin, double chamberMax, // chamber radius range
            double bossRadius,                  // the boss chamber's radius
            double curve,                       // how far each tunnel arcs to the side (blocks) - bigger means a twisted route
            double maxTurnDegrees,              // the most the cave may bend at a chamber before heading somewhere new
            double wall,                        // minimum rock (blocks) between side-by-side tunnels - the cave's density knob
            int forks                           // how many chamber-to-chamber runs split into a second bowed branch - more forks
                                                // means more mobs along the linear route, never a choice taken
    ) {
        /**
         * Worked: BRAIDED has tunnelMax 8, which gives 2 × (16 + 24) = 80. A quadratic Bézier
         * peaks at half its control offset, so the branch midpoint sits 40 blocks off the chord.
         */
        double forkBend() {
            // a hard bow, so the branch separates clearly from the main tunnel
            return 2.0 * (2.0 * tunnelMax + 24.0);
        }
    }

    /**
     * Positional fields follow the record order: name, min/max chambers, min/max step, tunnel
     * min/max, chamber min/max, boss radius, curve, max turn, wall, forks. A forks of 0 never
     * makes the fork step fail.
     */
    public static final Shape WINDING  = new Shape("winding",  7, 8, 72, 86, 6,   9,   15, 20, 26, 22, 75, 5, 0);
    public static final Shape RIFT     = new Shape("rift",     8, 9, 66, 78, 5,   7,   13, 16, 24, 26, 60, 5, 0);
    public static final Shape CAVERN   = new Shape("cavern",   6, 7, 84, 98, 8,   12,  20, 26, 28, 16, 80, 6, 0);
    public static final Shape TUNNELS  = new Shape("tunnels",  8, 9, 68, 80, 5,   6,   13, 16, 24, 6,  90, 4, 0);
    public static final Shape GEODE    = new Shape("geode",    6, 7, 84, 98, 6,   8,   20, 25, 27, 18, 70, 6, 0);
    public static final Shape BRAIDED  = new Shape("braided",  7, 8, 78, 92, 5.5, 8,   15, 19, 26, 14, 70, 5, 3);
    public static final Shape SPLIT    = new Shape("split",    6, 7, 88, 102,7,   9.5, 18, 22, 27, 12, 75, 6, 2);
    public static final Shape WARREN   = new Shape("warren",   8, 9, 72, 84, 4.5, 6,   13, 16, 24, 10, 85, 4, 4);

    /** The rotation, in pick order. */
    public static final List<Shape> SHAPES = List.of(
            WINDING, RIFT, CAVERN, TUNNELS, GEODE, BRAIDED, SPLIT, WARREN);

    public final Shape shape;
    /** Chamber centres in walk order: index 0 is the start, the last is the boss chamber. */
    public final List<int[]> chambers;
    public final List<Integer> chamberRadii;   // radii, parallel to chambers
    public final List<int[]> spawnPoints;      // points for packs (graybox markers)
    public final double routeLength;           // continuous walk length of the main route from start to boss through every bend
    public final List<int[]> forkPoints;       // each fork's branch midpoint and main tunnel midpoint

    private final byte[] cells;    // (HALF*2+1)^2 grid, indexed (x+HALF, z+HALF)
    private final float[] margin;  // distance to the nearest cave edge, including the noise rim

    private CaveLayout(Shape s, List<int[]> chambers, List<Integer> chamberRadii,
                       List<int[]> spawnPoints, double routeLength, List<int[]> forkPoints,
                       byte[] cells, float[] margin) {
        this.shape = s;
        this.chambers = chambers;
        this.chamberRadii = chamberRadii;
        this.spawnPoints = spawnPoints;
        this.routeLength = routeLength;
        this.forkPoints = forkPoints;
        this.cells = cells;
        this.margin = margin;
    }

    public byte cell(int x, int z) {
        if (Math.abs(x) > HALF || Math.abs(z) > HALF) {
            return VOID;
        }
        return cells[index(x, z)];
    }

    /**
     * Signed distance in blocks from the cave edge (a chamber's curve or a tunnel wall), with the
     * noise rim applied - the value cell() was decided from. Outside the grid it is -99.
     */
    public float margin(int x, int z) {
        if (Math.abs(x) > HALF || Math.abs(z) > HALF) {
            return -99.0F;
        }
        return margin[index(x, z)];
    }

    /** The start chamber. */
    public int[] start() {
        return chambers.get(0);
    }

    /** The boss chamber - always the far end. */
    public int[] boss() {
        return chambers.get(chambers.size() - 1);
    }

    /**
     * Returns a linear cave for the shape, re-rolling up to 400 times.
     *
     * @param seed        the run's seed (layout detail varies by it)
     * @throws IllegalStateException if no attempt produced a fitting layout
     */
    public static CaveLayout generate(Shape shape, long seed) {
        // Everything below draws from one Random in a fixed order. Adding, removing or reordering
        // a draw changes the layout that every existing seed produces.
        for (int attempt = 0; attempt < 400; attempt++) {
            // Each attempt gets its own Random, so a rejected attempt never shifts the rolls of
            // the next one. Attempt 0 is seeded with seed × 31.
            Random r = new Random(seed * 31L + attempt * 7919L);
            List<double[]> nodes = walk(shape, r);
            if (nodes == null) {
                continue;
            }
            Map<Integer, Double> forks = forks(shape, nodes, r);
            if (forks == null) {  // this spine has no room for the shape's branches - re-roll
                continue;
            }
            CaveLayout layout = carve(shape, nodes, forks, r);
            // Re-rolled when carving or the rim noise lets the flood fill reach a chamber too
            // early.
            if (layout.isLinear()) {
                return layout;
            }
        }
        throw new IllegalStateException("No cave layout fits shape " + shape.name() + " for seed " + seed);
    }

    /** Random walk starting near the edge and heading roughly back across the cave; each chamber
     *  turns the heading by at most maxTurnDegrees. Returns null if the walk gets stuck or stays too small. */
    private static List<double[]> walk(Shape s, Random r) {
        int count = s.minChambers() + r.nextInt(s.maxChambers() - s.minChambers() + 1);
        // Keeps every chamber centre far enough in that even the boss radius plus the wall band
        // fit on the grid. For WINDING this is 232 − 26 − 36 − 8 = 162.
        double bound = HALF - s.bossRadius() - BAND - 8;
        // A tunnel bowed by up to curve strays at most curve / 2 from its chord, so these
        // straight-line checks pad for that. For WINDING, 9 + 11 + 5 = 25, which gives nodeGap 60,
        // segmentGap 58 and a node-to-segment gap of 49.
        double tunnelReach = s.tunnelMax() + s.curve() * 0.5 + s.wall();
        double nodeGap = s.chamberMax() * 2 + s.wall() * 2 + 10;                   // chambers can't crowd, can't share a wall
        double segmentGap = tunnelReach * 2 + 8;                         // tunnels keep clear of each other
        double maxTurn = Math.toRadians(s.maxTurnDegrees());
        double angle = r.nextDouble() * Math.PI * 2;
        // The start sits at 0.9 × bound on a random bearing. The heading points back through the
        // centre, jittered by up to ±0.4 rad.
        double heading = angle + Math.PI + (r.nextDouble() - 0.5) * 0.8;
        List<double[]> nodes = new ArrayList<>();
        nodes.add(new double[]{Math.cos(angle) * bound * 0.9, Math.sin(angle) * bound * 0.9});

        for (int n = 1; n < count; n++) {
            double[] at = nodes.get(nodes.size() - 1);
            boolean placed = false;
            // There are 48 tries per chamber. The heading changes only when a candidate is
            // accepted, so rejected tries never add up to extra turn.
            for (int t = 0; t < 48 && !placed; t++) {
                double turn = (r.nextDouble() * 2 - 1) * maxTurn;
                double step = s.minStep() + r.nextDouble() * (s.maxStep() - s.minStep());
                double h = heading + turn;
                double cx = at[0] + Math.cos(h) * step;
                double cz = at[1] + Math.sin(h) * step;
                if (Math.abs(cx) > bound || Math.abs(cz) > bound
                        || !clearOfRoute(nodes, cx, cz, nodeGap, segmentGap,
                                s.chamberMax() + tunnelReach + 4)) {
                    continue;  // a chamber can't crowd another, and the new segment can't crowd any existing one
                }
                nodes.add(new double[]{cx, cz});
                heading = h;
                placed = true;
            }
            if (!placed) {
                // One stuck chamber discards the whole walk, and generate re-rolls it with a fresh
                // Random.
                return null;
            }
        }

        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (double[] p : nodes) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minZ = Math.min(minZ, p[1]);
            maxZ = Math.max(maxZ, p[1]);
        }
        // Both spans must reach 250 of the at most 2 × bound available (324 for WINDING), so the
        // route cannot huddle to one side.
        if (maxX - minX < 250 || maxZ - minZ < 250) {
            return null;  // a cave must span real ground on BOTH axes
        }
        return nodes;
    }

    /** Walk-time spacing checks for a candidate chamber: distance to earlier chambers, distance to
     *  existing segments, and distance of the new segment to all but the latest existing segment
     *  (which shares the latest node with it). */
    private static boolean clearOfRoute(List<double[]> nodes, double x, double z,
                                        double nodeGap, double segmentGap, double nodeToSegmentGap) {
        // The newest node is left out of the chamber check because the candidate is deliberately
        // one step from it.
        double[] newest = nodes.get(nodes.size() - 1);
        for (int i = 0; i < nodes.size() - 1; i++) {
            double[] p = nodes.get(i);
            if (Math.hypot(p[0] - x, p[1] - z) < nodeGap) {
                return false;
            }
        }
        for (int i = 0; i + 1 < nodes.size(); i++) {
            double[] a = nodes.get(i);
            double[] b = nodes.get(i + 1);
            if (pointSegmentDistance(x, z, a, b) < nodeToSegmentGap) {
                return false;
            }
            if (i + 2 < nodes.size() && segmentDistance(newest, new double[]{x, z}, a, b) < segmentGap) {
                return false;
            }
        }
        return true;
    }

    /** Pick s.forks() runs to carry a bowed branch, trying other runs if one won't fit; null if too few fit. */
    private static Map<Integer, Double> forks(Shape s, List<double[]> nodes, Random r) {
        Map<Integer, Double> forks = new HashMap<>();
        List<Integer> candidates = new ArrayList<>();
        // Run i joins nodes i and i + 1, and i goes from 1 to size − 3. With 6 nodes only runs 1
        // to 3 qualify. A shape asking for more forks than qualify always gets null.
        for (int i = 1; i + 2 < nodes.size(); i++) {
            candidates.add(i);  // never the first or last run
        }
        Collections.shuffle(candidates, r);
        double reach = s.tunnelMax() + s.wall() + 4;  // a branch's full width, not shrunk by curve
        double mainReach = s.tunnelMax() + s.curve() * 0.5 + s.wall();
        for (int i : candidates) {
            if (forks.size() >= s.forks()) {
                break;
            }
            double side = r.nextBoolean() ? 1 : -1;
            // The rolled side is tried first, then the mirror. A run that fits neither stays
            // unforked, and the next candidate is tried.
            for (int t = 0; t < 2 && !forks.containsKey(i); t++) {
                double bend = side * s.forkBend();
                if (forkClear(s, nodes, i, bend, reach, mainReach)) {
                    forks.put(i, bend);
                }
                side = -side;
            }
        }
        // When s.forks() is 0 this returns an empty map, never null.
        return forks.size() >= s.forks() ? forks : null;
    }

    private static boolean forkClear(Shape s, List<double[]> nodes,
                                     int i, double bend, double reach, double mainReach) {
        double[] a = nodes.get(i);
        double[] b = nodes.get(i + 1);
        double[] ctrl = control(a, b, bend);
        // Keeps the branch plus its wall band inside the grid.
        double bound = HALF - reach - BAND;
        // Only t = 0.2 to 0.8 is sampled, because the ends sit inside the run's own chambers and
        // would always fail the chamber test.
        for (int k = 2; k <= 8; k++) {
            double[] p = bezier(a, ctrl, b, k / 10.0);
            if (Math.abs(p[0]) > bound || Math.abs(p[1]) > bound) {
                return false;
            }
            // the bowed branch must not walk through an unrelated chamber...
            for (int j = 0; j < nodes.size(); j++) {
                if (j != i && j != i + 1
                        && Math.hypot(p[0] - nodes.get(j)[0], p[1] - nodes.get(j)[1]) < s.chamberMax() + reach + 6) {
                    return false;
                }
            }
            // ...nor scrape a main tunnel that isn't its own or a neighbour
            for (int j = 0; j + 1 < nodes.size(); j++) {
                // Runs i − 1 and i + 1 share a chamber with this run and always meet it at the
                // ends, so only runs two or more away are tested.
                if (Math.abs(j - i) > 1
                        && pointSegmentDistance(p[0], p[1], nodes.get(j), nodes.get(j + 1)) < reach + mainReach + 4) {
                    return false;
                }
            }
        }
        return true;
    }

    private static double[] control(double[] a, double[] b, double bend) {
        double segment = Math.hypot(b[0] - a[0], b[1] - a[1]);
        // Shifts the chord midpoint along the chord turned by +90°, so the sign of bend picks the
        // side. segment is never zero, because consecutive chambers are at least minStep apart.
        return new double[]{
                (a[0] + b[0]) / 2 - (b[1] - a[1]) / segment * bend,
                (a[1] + b[1]) / 2 + (b[0] - a[0]) / segment * bend};
    }

    /**
     * Stamp the variable-width tunnel. Returns the continuous walk length of this curve.
     */
    private static double tunnel(Shape s, float[] margin, double[] a, double[] ctrl,
                                 double[] b, Random r) {
        double widthPhase = r.nextDouble() * Math.PI * 2;
        // The width follows 1 to 3 sine half-waves along the run and always stays within
        // tunnelMin..tunnelMax.
        double widthWaves = 1 + r.nextInt(3);
        // This gives about one sample per block of chord. samples is at least minStep, so u never
        // divides by zero.
        int samples = (int) Math.ceil(Math.hypot(b[0] - a[0], b[1] - a[1]));
        double length = 0;
        double[] previous = a;
        for (int k = 0; k <= samples; k++) {
            double u = (double) k / samples;
            double[] p = bezier(a, ctrl, b, u);
            // Length sums the sampled polyline, so it follows the bowed arc, not the chord. The
            // first sample adds 0.
            length += Math.hypot(p[0] - previous[0], p[1] - previous[1]);
            previous = p;
            double half = s.tunnelMin() + (s.tunnelMax() - s.tunnelMin())
                    * (0.5 + 0.5 * Math.sin(u * Math.PI * widthWaves + widthPhase));
            // Negative margin is written out to BAND + 2 beyond the edge so the whole wall band
            // gets classified.
            int reach = (int) Math.ceil(half + BAND + 2.0);
            int px = (int) Math.round(p[0]);
            int pz = (int) Math.round(p[1]);
            for (int x = px - reach; x <= px + reach; x++) {
                for (int z = pz - reach; z <= pz + reach; z++) {
                    stamp(margin, x, z, (float) (half - Math.hypot(x - p[0], z - p[1])));
                }
            }
        }
        return length;
    }

    private static CaveLayout carve(Shape s, List<double[]> nodes,
                                    Map<Integer, Double> forks, Random r) {
        float[] margin = new float[SIZE * SIZE];
        // -99 stays far below -BAND even after the rim noise, so any cell never stamped ends up
        // VOID.
        Arrays.fill(margin, -99F);

        // chambers: circles with two lobe waves on the rim
        List<int[]> chambers = new ArrayList<>();
        List<Integer> radii = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            double[] node = nodes.get(i);
            boolean boss = i == nodes.size() - 1;
            double radius = boss ? s.bossRadius()
                    : s.chamberMin() + r.nextDouble() * (s.chamberMax() - s.chamberMin());
            double lobe1 = boss ? 0.05 : 0.12 + r.nextDouble() * 0.10;
            double lobe2 = boss ? 0.03 : 0.05 + r.nextDouble() * 0.08;
            double phase1 = r.nextDouble() * Math.PI * 2;
            double phase2 = r.nextDouble() * Math.PI * 2;
            int cx = (int) Math.round(node[0]);
            int cz = (int) Math.round(node[1]);
            chambers.add(new int[]{cx, cz});
            radii.add((int) Math.round(radius));

            // The rim can bulge out to radius × (1 + lobe1 + lobe2), and reach covers that plus
            // the wall band.
            int reach = (int) Math.ceil(radius * (1 + lobe1 + lobe2) + BAND + 2.0);
            for (int x = cx - reach; x <= cx + reach; x++) {
                for (int z = cz - reach; z <= cz + reach; z++) {
                    double dx = x - node[0];
                    double dz = z - node[1];
                    double theta = Math.atan2(dz, dx);
                    double edge = radius * (1 + lobe1 * Math.sin(3 * theta + phase1)
                            + lobe2 * Math.sin(5 * theta + phase2));
                    stamp(margin, x, z, (float) (edge - Math.hypot(dx, dz)));
                }
            }
        }

        // tunnels: one bowed run per chamber pair, plus a second branch where a fork was planned
        double routeLength = 0;
        List<int[]> spawnPoints = new ArrayList<>();
        List<int[]> forkPoints = new ArrayList<>();
        List<double[][]> curves = new ArrayList<>();  // each stamped tunnel's {a, ctrl, b}
        for (int i = 0; i + 1 < nodes.size(); i++) {
            double[] a = nodes.get(i);
            double[] b = nodes.get(i + 1);
            Double forkBend = forks.get(i);
            // The main run gets a bend of curve / 2 on the side opposite the branch, so its
            // midpoint sits curve / 4 off the chord, away from the branch.
            double bend = forkBend != null
                    ? -Math.signum(forkBend) * s.curve() * 0.5                 // the main run bows slightly away from its fork
                    : (r.nextDouble() * 2 - 1) * s.curve();
            double[] ctrl = control(a, b, bend);
            curves.add(new double[][]{a, ctrl, b});
            double length = tunnel(s, margin, a, ctrl, b, r);
            // Only main runs add to routeLength. Fork branches add spawns but no length.
            routeLength += length;
            if (i > 0) {
                addSpawns(spawnPoints, a, ctrl, b, length);  // the start chamber stands clear
            }
            if (forkBend != null) {
                double[] altCtrl = control(a, b, forkBend);
                curves.add(new double[][]{a, altCtrl, b});
                double extra = tunnel(s, margin, a, altCtrl, b, r);
                addSpawns(spawnPoints, a, altCtrl, b, extra);
                double[] alt = bezier(a, altCtrl, b, 0.5);   // the branch's midpoint...
                double[] main = bezier(a, ctrl, b, 0.5);     // ...and the main tunnel's midpoint
                // Each entry is {branch x, branch z, main x, main z}. writePng marks only the
                // first pair.
                forkPoints.add(new int[]{(int) Math.round(alt[0]), (int) Math.round(alt[1]),
                        (int) Math.round(main[0]), (int) Math.round(main[1])});
            }
            // This covers chambers 1 to size − 2. The start and boss chambers get no pack.
            if (i + 1 < nodes.size() - 1) {
                spawnPoints.add(chambers.get(i + 1));        // every mid-route chamber gets a pack
            }
        }

        // rocky rim noise, then classify each cell
        byte[] cells = new byte[SIZE * SIZE];
        for (int x = -HALF; x <= HALF; x++) {
            for (int z = -HALF; z <= HALF; z++) {
                int index = index(x, z);
                // The two octaves have amplitudes 1.3 and 0.6, so the edge moves by at most about
                // 1.9 blocks.
                float m = margin[index] + (float) (1.3 * noise(x * 0.17, z * 0.17)
                        + 0.6 * noise(x * 0.43 + 17, z * 0.43 - 5));
                // Margin is stored with the noise included, so margin() and cell() agree.
                margin[index] = m;
                cells[index] = m > 0 ? OPEN : m > -BAND ? WALL : VOID;
            }
        }

        // guarantee the carved line survives the rim noise
        for (double[][] curve : curves) {
            double[] a = curve[0];
            double[] b = curve[2];
            double samples = Math.ceil(Math.hypot(b[0] - a[0], b[1] - a[1]));
            for (int k = 0; k <= (int) samples; k++) {
                double[] p = bezier(a, curve[1], b, k / samples);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int x = (int) Math.round(p[0]) + dx;
                        int z = (int) Math.round(p[1]) + dz;
                        if (cells[index(x, z)] != OPEN) {
                            cells[index(x, z)] = OPEN;
                            margin[index(x, z)] = Math.max(margin[index(x, z)], 0.5F);
                        }
                    }
                }
            }
        }

        return new CaveLayout(s, chambers, radii, spawnPoints, routeLength, forkPoints, cells, margin);
    }

    /** Mob markers along one tunnel curve, one per roughly 26 continuous walk blocks. */
    private static void addSpawns(List<int[]> spawnPoints, double[] a,
                                  double[] ctrl, double[] b, double length) {
        // Worked: an 80-block run gives round(3.08) = 3 markers, at t = 0.25, 0.5 and 0.75. Any
        // run shorter than 39 blocks still gets one. The spacing is even in t, not in distance.
        int along = Math.max(1, (int) Math.round(length / 26));
        for (int j = 1; j <= along; j++) {
            double[] p = bezier(a, ctrl, b, j / (double) (along + 1));
            spawnPoints.add(new int[]{(int) Math.round(p[0]), (int) Math.round(p[1])});
        }
    }

    /** Graph sanity: the boss is reachable, and every chamber past the start sits
     *  strictly FURTHER along the route (BFS) - so of any two pockets one is always
     *  ahead of the other, and the walk only ever goes forward. */
    boolean isLinear() {
        int[] start = start();
        int[] boss = boss();

        // One int per cell, with -1 meaning unreached. Distances count 4-neighbour steps, so they
        // come out longer than straight-line distances.
        int[] distance = new int[SIZE * SIZE];
        Arrays.fill(distance, -1);
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(start);
        // The start is seeded at 0 whether or not its own cell is OPEN.
        distance[index(start[0], start[1])] = 0;
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            int d = distance[index(p[0], p[1])];
            for (int[] step : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int x = p[0] + step[0];
                int z = p[1] + step[1];
                if (cell(x, z) == OPEN && distance[index(x, z)] < 0) {
                    distance[index(x, z)] = d + 1;
                    queue.add(new int[]{x, z});
                }
            }
        }
        // -1 means the boss is unreachable, and 0 would mean the boss sits on the start.
        if (distance[index(boss[0], boss[1])] <= 0) {
            return false;
        }
        int previous = 0;
        for (int i = 1; i < chambers.size(); i++) {
            int[] chamber = chambers.get(i);
            int reached = distance[index(chamber[0], chamber[1])];
            // Each chamber must lie more than minStep / 2 steps beyond the previous one; for
            // WINDING that is at least 37 more. The first chamber is compared against the start at
            // 0.
            if (reached <= previous + shape.minStep() / 2) {
                return false;  // reached too early (or not at all): the route shortcuts past chambers
            }
            previous = reached;
        }
        return true;
    }

    /** Graybox overview: open floor / wall band / void, with red spawn markers, blue fork markers,
     *  a green start and a gold boss. */
    public void writePng(Path file) throws IOException {
        BufferedImage image = new BufferedImage(
                SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int x = -HALF; x <= HALF; x++) {
            for (int z = -HALF; z <= HALF; z++) {
                byte c = cell(x, z);
                // x maps to image columns and z to rows.
                image.setRGB(x + HALF, z + HALF,
                        c == OPEN ? 0xC8B48A : c == WALL ? 0x4A4440 : 0x0E0C0B);
            }
        }
        for (int[] p : spawnPoints) {
            dot(image, p, 0xD23A2A);
        }
        for (int[] f : forkPoints) {
            dot(image, f, 0x3A8CE0);  // blue: the midpoint of a fork's branch
        }
        // Start and boss are drawn last so their markers sit on top of any spawn or fork dots.
        dot(image, start(), 0x4AC85A);
        dot(image, boss(), 0xF0C040);
        Files.createDirectories(file.toAbsolutePath().getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    /**
     * Draws a 5×5 square, clipped to the image bounds.
     */
    private static void dot(BufferedImage image, int[] p, int rgb) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (p[0] + dx + HALF >= 0 && p[1] + dz + HALF >= 0
                        && p[0] + dx + HALF < SIZE && p[1] + dz + HALF < SIZE) {
                    image.setRGB(p[0] + dx + HALF, p[1] + dz + HALF, rgb);
                }
            }
        }
    }

    /**
     * Keeps the larger value, so overlapping chambers and tunnels combine instead of overwriting
     * each other.
     */
    private static void stamp(float[] margin, int x, int z, float value) {
        if (Math.abs(x) > HALF || Math.abs(z) > HALF) {
            return;
        }
        int index = index(x, z);
        if (value > margin[index]) {
            margin[index] = value;
        }
    }

    /**
     * x is the major axis. index(-HALF, -HALF) = 0 and index(HALF, HALF) = 465² − 1 = 216224.
     */
    private static int index(int x, int z) {
        return (x + HALF) * SIZE + (z + HALF);
    }

    /**
     * t = 0.5 gives (a + 2c + b) / 4, which is half the control point's offset from the chord.
     */
    private static double[] bezier(double[] a, double[] c, double[] b, double t) {
        double u = 1 - t;
        return new double[]{
                u * u * a[0] + 2 * u * t * c[0] + t * t * b[0],
                u * u * a[1] + 2 * u * t * c[1] + t * t * b[1]};
    }

    private static double pointSegmentDistance(double px, double pz, double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dz = b[1] - a[1];
        double lengthSquared = dx * dx + dz * dz;
        // Projects onto the segment and clamps to its ends. A zero-length segment falls back to
        // its start point.
        double u = lengthSquared == 0 ? 0
                : Math.max(0, Math.min(1, ((px - a[0]) * dx + (pz - a[1]) * dz) / lengthSquared));
        return Math.hypot(px - (a[0] + dx * u), pz - (a[1] + dz * u));
    }

    private static double segmentDistance(double[] a, double[] b, double[] c, double[] d) {
        // The smallest of the four endpoint-to-segment distances, which is the gap between two
        // segments that do not intersect.
        return Math.min(Math.min(pointSegmentDistance(a[0], a[1], c, d), pointSegmentDistance(b[0], b[1], c, d)),
                Math.min(pointSegmentDistance(c[0], c[1], a, b), pointSegmentDistance(d[0], d[1], a, b)));
    }

    /**
     * Smooth value noise, roughly -1..1.
     */
    static double noise(double x, double z) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        // The smoothstep fade 3f² − 2f³ is flat at lattice points, so the blended noise has no
        // creases there.
        double sx = fx * fx * (3 - 2 * fx);
        double sz = fz * fz * (3 - 2 * fz);
        double top = lerp(hash(x0, z0), hash(x0 + 1, z0), sx);
        double bottom = lerp(hash(x0, z0 + 1), hash(x0 + 1, z0 + 1), sx);
        return lerp(top, bottom, sz);
    }

    static double hash(int x, int z) {  // -1..1
        // Java int multiplication wraps on overflow, so any x and z give a defined result.
        int h = x * 374761393 + z * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        // Masking to 24 bits gives 0..16777215, and dividing by 8388607 then subtracting 1 maps
        // that to -1..about 1.
        return (h & 0xFFFFFF) / (double) 0x7FFFFF - 1;
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
