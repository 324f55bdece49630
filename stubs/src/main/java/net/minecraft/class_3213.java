// Stand-in for Minecraft's ServerBossBar (class_3213): only what this mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class class_3213 extends class_1259 {
    private static final Set<class_3213> SHOWN = new LinkedHashSet<>();
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    /**
     * Only records the player; Minecraft also sends the visible bar to them in a packet.
     */
    public void method_14088(class_3222 player) {
        players.add(player);
        synchronized (SHOWN) {
            SHOWN.add(this);
        }
    }

    public void method_14089(class_3222 player) {
        players.remove(player);
        forgetIfEmpty();
    }

    public void method_14094() {
        players.clear();
        forgetIfEmpty();
    }

    private void forgetIfEmpty() {
        if (players.isEmpty()) {
            synchronized (SHOWN) {
                SHOWN.remove(this);
            }
        }
    }

    public Collection<class_3222> method_14092() {
        return Collections.unmodifiableSet(players);
    }
}
