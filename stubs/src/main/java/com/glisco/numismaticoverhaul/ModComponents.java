// Stand-in for the currency mod's ModComponents.CURRENCY, reached by ArenaMoney through reflection: one coin purse per player.
package com.glisco.numismaticoverhaul;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

public final class ModComponents {
    public static final Key CURRENCY = new Key();

    private ModComponents() {
    }

    public static final class Key {
        private final Map<UUID, Purse> purses = new ConcurrentHashMap<>();

        /** The purse of this player (kept by uuid, so it survives a respawn). */
        public Purse get(Object provider) {
            return purses.computeIfAbsent(((class_1297) provider).method_5667(), id -> new Purse());
        }
    }

    public static final class Purse {
        private long value;

        public long getValue() {
            return value;
        }

        public void modify(long amount) {
            value += amount;
        }
    }
}
