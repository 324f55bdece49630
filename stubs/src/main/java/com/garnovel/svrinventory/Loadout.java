// Stand-in for the server-inventory mod's Loadout: each player's extra storage, which keeps what is inserted.
package com.garnovel.svrinventory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class Loadout {
    private static final Map<UUID, Loadout> LOADOUTS = new ConcurrentHashMap<>();

    public final Storage storage = new Storage(54);

    private Loadout() {
    }

    public static Loadout of(class_3222 player) {
        return LOADOUTS.computeIfAbsent(player.method_5667(), uuid -> new Loadout());
    }

    /** A fixed number of slots; insert keeps what fits and returns the rest (the given stack is not changed). */
    public static final class Storage extends class_1277 {
        public Storage(int size) {
            super(size);
        }

        public class_1799 insert(class_1799 stack) {
            return method_5491(stack);
        }
    }
}
