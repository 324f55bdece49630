// Stand-in for Minecraft's BooleanProperty (class_2746).
package net.minecraft;

import java.util.List;

public class class_2746 extends class_2769<Boolean> {
    /**
     * Minecraft lists true first, not false.
     */
    private static final List<Boolean> VALUES = List.of(false, true);

    public class_2746(String name) {
        super(name, Boolean.class);
    }

    @Override
    public List<Boolean> getValues() {
        return VALUES;
    }
}
