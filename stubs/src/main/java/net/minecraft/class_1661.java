// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 hotbar), 4 armor (36-39), offhand (40).
package net.minecraft;

import java.util.List;

/**
 * Player inventory as three lists seen through one slot index, with a change counter bumped by its
 * writes and a stack insert that tops up matching stacks before filling empty main slots.
 */
public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36;
    public static final int HOTBAR_SIZE = 9;

    public final class_2371<class_1799> field_7547 = class_2371.ofSize(MAIN_SIZE, class_1799.field_8037);
    public final class_2371<class_1799> armor = class_2371.ofSize(4, class_1799.field_8037);
    public final class_2371<class_1799> offHand = class_2371.ofSize(1, class_1799.field_8037);
    private final List<class_2371<class_1799>> combined = List.of(field_7547, armor, offHand);
    public final class_1657 player;
    public int selectedSlot;
    private int changes;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    public class_1799 getMainHandStack() {
        return selectedSlot >= 0 && selectedSlot < HOTBAR_SIZE ? field_7547.get(selectedSlot) : class_1799.field_8037;
    }

    @Override
    public int method_5439() {
        return field_7547.size() + armor.size() + offHand.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) {
                return slot >= 0 ? list.get(slot) : class_1799.field_8037;
            }
            slot -= list.size();
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) {
                list.set(slot, stack);
                method_5431();
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5431() {
        changes++;
    }

    public int getChangeCount() {
        return changes;
    }

    /**
     * Puts as much of the stack as fits: first onto matching stacks (held hand, offhand, then main slots), then into
     * the first empty main slots. The given stack keeps what did not fit; true when anything moved.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int before = stack.method_7947();
        // Any damageable item goes whole into one empty slot here; Minecraft takes that path only
        // for items that are already damaged.
        if (stack.method_7963()) {
            int empty = emptySlot();
            if (empty < 0) {
                return false;
            }
            field_7547.set(empty, stack.method_7972());
            stack.setCount(0);
            method_5431();
            return true;
        }
        topUp(getMainHandStack(), stack);
        topUp(offHand.get(0), stack);
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            topUp(field_7547.get(i), stack);
        }
        while (!stack.method_7960()) {
            int empty = emptySlot();
            if (empty < 0) {
                break;
            }
            field_7547.set(empty, stack.method_7971(stack.method_7914()));
        }
        method_5431();
        return stack.method_7947() < before;
    }

    private static void topUp(class_1799 here, class_1799 stack) {
        if (stack.method_7960() || here.method_7960() || !class_1799.method_31577(here, stack)) {
            return;
        }
        int moved = Math.min(stack.method_7947(), here.method_7914() - here.method_7947());
        if (moved > 0) {
            here.method_7933(moved);
            stack.method_7934(moved);
        }
    }

    public int emptySlot() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    /** Empties every slot, handing each stack to the consumer (used when a player dies). */
    public void dropAll(java.util.function.Consumer<class_1799> dropper) {
        for (class_2371<class_1799> list : combined) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 stack = list.get(i);
                if (!stack.method_7960()) {
                    dropper.accept(stack);
                    list.set(i, class_1799.field_8037);
                }
            }
        }
        method_5431();
    }
}
