// Stand-in for Minecraft's EnderDragonEntity (class_1510): fight origin, phases and the path nodes it circles on.
package net.minecraft;

public class class_1510 extends class_1308 implements class_1569 {
    private static final int NODES = 24;
    private final class_9[] field_7012 = new class_9[NODES];
    private final class_1526 phaseManager = new class_1526();
    private class_2338 fightOrigin = class_2338.field_10980;
    private class_9 target;

    public class_1510(class_1299<? extends class_1510> type, class_1937 world) {
        super(type, world);
    }

    public class_1526 method_6831() {
        return phaseManager;
    }

    public void method_51853(class_2338 origin) {
        this.fightOrigin = origin;
    }

    public class_2338 method_51854() {
        return fightOrigin;
    }

    /** Builds the nodes on first use (rings of 12, 8 and 4 around the zero position) and returns the one nearest the dragon. */
    public int method_6818() {
        if (field_7012[0] == null) {
            class_1937 world = method_37908();
            for (int i = 0; i < NODES; i++) {
                int radius;
                double angle;
                int lift;
                if (i < 12) {
                    radius = 60;
                    angle = 2.0 * Math.PI * i / 12.0;
                    lift = 5;
                } else if (i < 20) {
                    radius = 40;
                    angle = 2.0 * Math.PI * (i - 12) / 8.0 + Math.PI / 8.0;
                    lift = 15;
                } else {
                    radius = 20;
                    angle = 2.0 * Math.PI * (i - 20) / 4.0 + Math.PI / 4.0;
                    lift = 25;
                }
                int x = (int) Math.floor(radius * Math.cos(angle));
                int z = (int) Math.floor(radius * Math.sin(angle));
                int ground = world.method_8624(class_2902.class_2903.field_13203, x, z);
                field_7012[i] = new class_9(x, Math.max(10, ground + lift), z);
            }
        }
        return method_6822(method_23317(), method_23318(), method_23321());
    }

    public int method_6822(double x, double y, double z) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        // The game skips the 12 outer nodes once no end crystals are alive, but this stub always
        // searches all 24 nodes.
        for (int i = 0; i < NODES; i++) {
            if (field_7012[i] == null) {
                continue;
            }
            double distance = field_7012[i].squaredDistanceInternal(x, y, z);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /** Holding pattern: flies from the nearest outer node to the next one around the ring, a block per tick. */
    @Override
    public void tick() {
        super.tick();
        if (!method_5805() || method_37908().method_8608() || phaseManager.getPhaseInternal() != class_1527.field_7069) {
            return;
        }
        if (target == null || target.squaredDistanceInternal(method_23317(), method_23318(), method_23321()) < 4.0) {
            int nearest = method_6818();
            target = field_7012[nearest < 12 ? (nearest + 1) % 12 : nearest];
        }
        double dx = target.field_40 + 0.5 - method_23317();
        double dy = target.y - method_23318();
        double dz = target.field_38 + 0.5 - method_23321();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 1.0E-6) {
            double step = Math.min(1.0, length) / length;
            // The game steers the dragon through velocity and its phase logic. This stub moves it
            // in a straight line at up to one block per tick, and only in the holding phase.
            method_5784(class_1313.SELF, new class_243(dx * step, dy * step, dz * step));
        }
    }
}
