// Stand-in for Minecraft's ItemEntity (class_1542): a stack lying in the world, picked up by touching players.
package net.minecraft;

import java.util.UUID;

/**
 * Item lying in the world, taken by touching players after the pickup delay and removed at zero
 * health or after 6000 ticks; unlike Minecraft's, this stub never moves it or merges it with
 * nearby stacks.
 */
public class class_1542 extends class_1297 {
    private static final int DESPAWN_AGE = 6000;
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;
    private int itemAge;
    private float health = 5.0F;
    private UUID thrower;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        setPosInternal(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() {
        return stack;
    }

    public void setPickupDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setThrower(UUID thrower) {
        this.thrower = thrower;
    }

    @Override
    public boolean method_5732() {
        return false;
    }

    @Override
    public class_2561 method_5477() {
        return hasCustomName() ? getCustomName() : stack.method_7964();
    }

    /** Items lose health from damage and vanish at zero. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (method_37908().method_8608()) {
            return true;
        }
        health -= amount;
        if (health <= 0.0F) {
            method_31472();
        }
        return true;
    }

    /** A touching player takes the stack once the pickup delay is over (as much as fits). */
    @Override
    public void method_5694(class_1657 player) {
        if (method_37908().method_8608() || isRemoved()) {
            return;
        }
        int count = stack.method_7947();
        if (pickupDelay == 0 && player.method_31548().method_7394(stack)) {
            if (stack.method_7960()) {
                method_31472();
                stack.setCount(count);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
            pickupDelay--;
        }
        itemAge++;
        if (stack.method_7960() || itemAge >= DESPAWN_AGE) {
            method_31472();
        }
    }
}
