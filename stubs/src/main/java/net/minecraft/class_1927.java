// Stand-in for Minecraft's Explosion (class_1927): collects blocks and damages entities, then destroys the blocks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1927 {
    private final class_1937 world;
    private final class_1297 entity;
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final List<class_2338> affectedBlocks = new ArrayList<>();

    public class_1927(class_1937 world, class_1297 entity, double x, double y, double z, float power) {
        this.world = world;
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    /** The whole explosion: collect and damage, then set every collected block to air. */
    public void explode() {
        method_8348();
        class_2680 air = class_2246.field_10124.method_9564();
        for (class_2338 pos : new ArrayList<>(affectedBlocks)) {
            // Blocks are only set to air, so they drop nothing, unlike the game's explosions.
            world.method_8652(pos, air, 3);
        }
    }

    /** Blocks whose centre lies within power blocks of the centre (not air, fluid or blast-proof) are
     *  collected; entities within 2 * power take damage falling off with distance. */
    public void method_8348() {
        int r = (int) Math.ceil(power);
        int cx = (int) Math.floor(x);
        int cy = (int) Math.floor(y);
        int cz = (int) Math.floor(z);
        for (int bx = cx - r; bx <= cx + r; bx++) {
            for (int by = cy - r; by <= cy + r; by++) {
                for (int bz = cz - r; bz <= cz + r; bz++) {
                    double dx = bx + 0.5 - x;
                    double dy = by + 0.5 - y;
                    double dz = bz + 0.5 - z;
                    if (dx * dx + dy * dy + dz * dz > power * power) continue;
                    class_2338 pos = new class_2338(bx, by, bz);
                    class_2680 state = world.method_8320(pos);
                    class_2248.Shape shape = state.method_26204().shape();
                    if (state.method_26215() || shape == class_2248.Shape.WATER || shape == class_2248.Shape.LAVA
                            || state.method_26204().isBlastProof()) continue;
                    affectedBlocks.add(pos);
                }
            }
        }
        double reach = power * 2.0;
        for (class_1297 target : world.entitiesInternal()) {
            if (target.isRemoved()) continue;
            double dx = target.method_23317() - x;
            double dy = target.method_23318() - y;
            double dz = target.method_23321() - z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > reach) continue;
            // Damage here falls off linearly and ignores cover, unlike the game, which scales it
            // by how much of the entity is exposed.
            float damage = (float) ((1.0 - distance / reach) * power * 4.0);
            if (damage > 0.0F) {
                target.method_5643(class_8109.INSTANCE.explosion(entity, entity), damage);
            }
        }
    }

    public void method_8352() {
        affectedBlocks.clear();
    }

    public List<class_2338> method_8346() {
        return affectedBlocks;
    }

    public class_1297 method_46406() {
        return entity;
    }

    public class_243 method_55109() {
        return new class_243(x, y, z);
    }

    public class_1937 getWorld() {
        return world;
    }
}
