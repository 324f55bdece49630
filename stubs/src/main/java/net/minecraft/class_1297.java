// Stand-in for Minecraft's Entity (class_1297): position, rotation, tags, names, fire and removal; no physics.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final int MAX_COMMAND_TAGS = 1024;

    private final int id = NEXT_ID.incrementAndGet();
    private final class_1299<?> type;
    private class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround;
    private boolean invulnerable;
    private int fireTicks;
    private RemovalReason removalReason;
    private final Set<String> commandTags = new HashSet<>();
    private class_2561 customName;
    private boolean customNameVisible;
    protected final class_5819 random = new class_5819();
    protected int age;
    public float field_6017;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /** Why an entity left its world. */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }

    // --- identity --------------------------------------------------------------

    public int getId() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public void setUuidInternal(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorldInternal(class_1937 world) {
        this.world = world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    public class_8109 method_48923() {
        return class_8109.INSTANCE;
    }

    public class_5819 method_59922() {
        return random;
    }

    // --- position --------------------------------------------------------------

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setPosInternal(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Minecraft leaves the on-ground flag alone when a position is set and updates it only
        // from collisions during movement. Here every position change, teleports included,
        // recomputes it.
        updateOnGround();
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public boolean method_24828() {
        return onGround;
    }

    /** Scale applied to the type's size (living entities read their scale attribute). */
    protected float sizeScale() {
        return 1.0F;
    }

    public float method_17681() {
        return type.getWidth() * sizeScale();
    }

    public float method_17682() {
        return type.getHeight() * sizeScale();
    }

    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosInternal(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Moves within the current world. */
    public void method_5859(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    /** Adds the movement to the position (the stand-in has no collisions), then checks the ground below. */
    public void method_5784(class_1313 movementType, class_243 movement) {
        setPosInternal(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
    }

    /** On the ground when the block just under the feet has a collision shape. */
    protected void updateOnGround() {
        if (world == null) {
            return;
        }
        onGround = blocksMovement(world, new class_2338((int) Math.floor(x), (int) Math.floor(y - 1.0E-4), (int) Math.floor(z)));
    }

    protected static boolean blocksMovement(class_1937 world, class_2338 pos) {
        return !world.method_8320(pos).method_26220(world, pos).method_1110();
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    // --- tags and names --------------------------------------------------------

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.size() < MAX_COMMAND_TAGS && commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public class_2561 getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : type.method_5897();
    }

    public class_2561 method_5476() {
        // This returns the bare name, whereas Minecraft adds team decoration plus a hover event
        // and insertion text.
        return method_5477();
    }

    // --- state -----------------------------------------------------------------

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Invulnerable entities ignore every source but the ones that bypass invulnerability (/kill, the void). */
    public boolean isInvulnerableTo(class_1282 source) {
        // Minecraft also lets a creative-mode player hurt an invulnerable entity. It also makes
        // fire-immune entities immune to fire damage and fall-immune entity types immune to fall
        // damage. This stub checks none of these.
        return isRemoved() || invulnerable && !source.method_48789(class_8103.BYPASSES_INVULNERABILITY);
    }

    public boolean method_5732() {
        return true;
    }

    public boolean method_7325() {
        return false;
    }

    public void method_5646() {
        fireTicks = 0;
    }

    /** Plain entities take no damage. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5805() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /** Marks the entity removed; its world drops it from the entity list on its next tick. */
    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void method_31472() {
        remove(RemovalReason.DISCARDED);
    }

    /** Called when a player touches this entity. */
    public void method_5694(class_1657 player) {
    }

    // --- drops -----------------------------------------------------------------

    public class_1542 method_5775(class_1799 stack) {
        return dropStack(stack, 0.0F);
    }

    /** Spawns the stack as an item entity at this entity's feet (plus the y offset); null when empty or client side. */
    public class_1542 dropStack(class_1799 stack, float yOffset) {
        if (stack.method_7960() || world == null || world.method_8608() || !(world instanceof class_3218 serverWorld)) {
            return null;
        }
        class_1542 item = new class_1542(world, x, y + yOffset, z, stack);
        item.setPickupDelay(10);
        serverWorld.method_8649(item);
        return item;
    }

    // --- ticking ---------------------------------------------------------------

    /** One game tick: age, fire and the void below the world. */
    public void tick() {
        age++;
        if (fireTicks > 0) {
            fireTicks--;
            if (fireTicks % 20 == 0) {
                method_5643(method_48923().onFire(), 1.0F);
            }
        }
        if (world != null && y < world.method_31607() - 64) {
            method_5643(method_48923().outOfWorld(), 4.0F);
            if (!(this instanceof class_1309)) {
                method_31472();
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
