// Stand-in for Minecraft's SimpleInventory (class_1277): a plain list of stacks.
package net.minecraft;

public class class_1277 implements class_1263 {
    protected final class_2371<class_1799> stacks;
    private int changes;

    public class_1277(int size) {
        this.stacks = class_2371.ofSize(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        stacks.set(slot, class_1799.field_8037);
        method_5431();
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // The stack is stored at its full count. Minecraft caps it to the slot limit before
        // storing it.
        stacks.set(slot, stack);
        method_5431();
    }

    @Override
    public void method_5431() {
        // This only counts calls, whereas Minecraft's version notifies the listeners registered on
        // the inventory.
        changes++;
    }

    public int getChangeCount() {
        return changes;
    }

    /** Tops up matching stacks, then fills empty slots; returns what did not fit. */
    public class_1799 method_5491(class_1799 stack) {
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 rest = stack.method_7972();
        for (int i = 0; i < stacks.size() && !rest.method_7960(); i++) {
            class_1799 here = stacks.get(i);
            if (!here.method_7960() && class_1799.method_31577(here, rest)) {
                int moved = Math.min(rest.method_7947(), Math.min(method_5444(), here.method_7914()) - here.method_7947());
                if (moved > 0) {
                    here.method_7933(moved);
                    rest.method_7934(moved);
                }
            }
        }
        for (int i = 0; i < stacks.size() && !rest.method_7960(); i++) {
            if (stacks.get(i).method_7960()) {
                stacks.set(i, rest.method_7971(Math.min(method_5444(), rest.method_7914())));
            }
        }
        method_5431();
        return rest.method_7960() ? class_1799.field_8037 : rest;
    }

    /** Most items one slot holds. */
    public int method_5444() {
        return 99;
    }

    @Override
    public String toString() {
        return stacks.stream().filter(s -> !s.method_7960()).toList().toString();
    }
}
