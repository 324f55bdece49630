/*
 * Chooses and dresses up dungeon bosses. The first call to createBoss builds a pool of entity
 * types: the fixed vanilla list, plus any registered type from another namespace that passes the
 * blacklist, the exclusion check and the boss-likeness check. That pool is cached for the life of
 * the process and shared across threads through a volatile field. empowerBoss then gives a spawned
 * boss random permanent effects and a generated name listing them.
 */
package com.garnovel.dungeonology;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class DungeonBossPool {
    /**
     * Always included in the pool; the registry scan skips the "minecraft" namespace so these are
     * not added twice.
     */
    static final List<class_1299<?>> VANILLA_BOSSES = List.of(
            class_1299.field_6119,
            class_1299.field_38095,
            class_1299.field_6086,
            class_1299.field_6134,
            class_1299.field_6090
    );
    /**
     * Each entry is drawn at most once per boss, so a boss never gets the same effect twice.
     */
    private static final List<Buff> BUFF_POOL = List.of(
            new Buff(class_1294.field_5910, 2, "Strength"),
            new Buff(class_1294.field_5907, 1, "Resistance"),
            new Buff(class_1294.field_5904, 1, "Swift"),
            new Buff(class_1294.field_5924, 1, "Regenerating"),
            new Buff(class_1294.field_5918, 0, "Fireproof")
    );
    private static final String[] EPITHETS = {
            "Abyssal", "Forsaken", "Bloodbound", "Eternal", "Wretched", "Doomcaller", "Hollow", "Vile"
    };

    /**
     * Null until the first build; after that it is returned without locking.
     */
    private static volatile List<class_1299<?>> cachedPool;

    private DungeonBossPool() {
    }

    private record Buff(class_6880<class_1291> effect, int amplifier, String label) {
    }

    public static class_1308 createBoss(class_3218 world) {
        List<class_1299<?>> pool = ensurePool(world);
        class_5819 random = world.method_8409();
        // Up to six random picks are tried, in case a type does not produce a mob. After that it
        // falls back to a fixed vanilla type.
        for (int attempt = 0; attempt < 6; attempt++) {
            class_1299<?> type = pool.get(random.method_43048(pool.size()));
            if (type.method_5883(world) instanceof class_1308 boss) {
                return boss;
            }
        }
        return class_1299.field_6119.method_5883(world);
    }

    public static void empowerBoss(class_1308 boss, class_5819 random, DungeonDifficulty difficulty) {
        List<Buff> available = new ArrayList<>(BUFF_POOL);
        // BOSS difficulty always gets 3 effects. Other difficulties get 1 or 2, because the
        // bound-2 draw returns 0 or 1.
        int count = difficulty == DungeonDifficulty.BOSS ? 3 : 1 + random.method_43048(2);
        StringBuilder suffix = new StringBuilder();
        for (int i = 0; i < count && !available.isEmpty(); i++) {
            Buff buff = available.remove(random.method_43048(available.size()));
            // A duration of -1 keeps the effect for as long as the mob lives. The amplifier is
            // zero-based, so Strength at 2 is level III.
            boss.method_6092(new class_1293(buff.effect(), -1, buff.amplifier(), false, false));
            if (!suffix.isEmpty()) {
                suffix.append(", ");
            }
            suffix.append(buff.label());
        }
        // The boss is kept from despawning, and its name is shown.
        boss.method_5971();
        boss.method_5880(true);
        class_2561 name = class_2561.method_43470(EPITHETS[random.method_43048(EPITHETS.length)] + " ")
                .method_10852(boss.method_5864().method_5897())
                .method_27695(new class_124[]{class_124.field_1065, class_124.field_1067});
        // The name ends up as epithet, type name, then a bracketed effect list, for example "Vile
        // <type> [Strength, Swift]". The bracket is dropped when no effect was drawn.
        if (!suffix.isEmpty()) {
            name = class_2561.method_43470("")
                    .method_10852(name)
                    .method_10852(class_2561.method_43470(" [" + suffix + "]").method_27692(class_124.field_1061));
        }
        boss.method_5665(name);
    }

    private static List<class_1299<?>> ensurePool(class_3218 world) {
        // Double-checked locking keeps threads that race the first call from building the pool
        // twice. Because the result is cached once, later calls ignore which world they are given.
        List<class_1299<?>> pool = cachedPool;
        if (pool != null) {
            return pool;
        }
        synchronized (DungeonBossPool.class) {
            if (cachedPool != null) {
                return cachedPool;
            }
            List<class_1299<?>> built = new ArrayList<>(VANILLA_BOSSES);
            for (class_1299<?> type : class_7923.field_41177) {
                class_2960 id = class_7923.field_41177.method_10221(type);
                // Skips types without an id, vanilla types, and blacklisted ids before paying the
                // cost of constructing a probe.
                if (id == null || "minecraft".equals(id.method_12836()) || isBlacklistedDungeonBoss(id)) {
                    continue;
                }
                try {
                    // Each candidate is instantiated in the given world just to inspect it, and
                    // the probe is then discarded.
                    class_1297 probe = type.method_5883(world);
                    if (probe instanceof class_1308 living
                            && !isNonInteractiveBossCandidate(type, living, id)
                            && looksLikeBoss(type, living, id)) {
                        built.add(type);
                    }
                } catch (Throwable ignored) {
                    // Entity types that fail to construct are left out of the pool.
                }
            }
            GarnovelDungeonologyMod.LOGGER.info("Dungeon boss pool built: {} entries.", built.size());
            cachedPool = built;
            return built;
        }
    }

    /**
     * Matches on the lower-cased path. A path containing a non-interactive keyword is rejected in
     * any namespace. One namespace also has its own list of excluded path fragments.
     */
    public static boolean isBlacklistedDungeonBoss(class_2960 id) {
        if (id == null) {
            return false;
        }
        String namespace = id.method_12836();
        String path = id.method_12832().toLowerCase(Locale.ROOT);
        if (isNonInteractiveBossId(path)) {
            return true;
        }
        if ("minecells".equals(namespace)) {
            return path.contains("conjunctivius") || path.contains("concierge") || path.contains("hand")
                    || path.contains("scarecrow") || path.contains("time_keeper") || path.contains("giant")
                    || path.contains("dracula") || path.contains("death");
        }
        return false;
    }

    private static boolean isNonInteractiveBossCandidate(class_1299<?> type, class_1309 living, class_2960 id) {
        // The id, display name and class name are joined so a keyword found in any of them counts.
        String key = (id + " " + type.method_5897().getString() + " " + living.getClass().getName()).toLowerCase(Locale.ROOT);
        // A probe is also excluded when its method_5732 check returns false, whatever its name.
        return isNonInteractiveBossId(key) || !living.method_5732();
    }

    private static boolean isNonInteractiveBossId(String key) {
        return key.contains("dummy") || key.contains("training_dummy") || key.contains("target_dummy")
                || key.contains("fake_player") || key.contains("soul") || key.contains("spirit")
                || key.contains("specter") || key.contains("spectre");
    }

    /**
     * These are plain substring checks, so "lord" or "king" anywhere in the joined key qualifies.
     * A type with no keyword still qualifies when its max health is 120 or more.
     */
    private static boolean looksLikeBoss(class_1299<?> type, class_1309 living, class_2960 id) {
        String key = (id + " " + type.method_5897().getString() + " " + living.getClass().getName()).toLowerCase(Locale.ROOT);
        boolean keyword = key.contains("boss") || key.contains("dragon") || key.contains("wither")
                || key.contains("warden") || key.contains("guardian") || key.contains("titan")
                || key.contains("leviathan") || key.contains("overlord") || key.contains("emperor")
                || key.contains("king") || key.contains("queen") || key.contains("lord");
        return keyword || living.method_6063() >= 120.0f;
    }
}
