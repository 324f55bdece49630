/*
 * Forwards experience, skill points, level queries and a combat-power ranking to the optional
 * growth mod through reflection. Each public method first asks isAvailable(), which checks the mod
 * is loaded and resolves the method handles on first use, then invokes the static target.
 * Reflection failures are swallowed and answered with a neutral default: no effect, false, level
 * 30 or an empty map.
 */
package com.garnovel.dungeonology.integration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Reflective bridge to the garnovel_growthology mod. Each call does nothing or returns a default
 * when the mod is unavailable.
 */
public final class GrowthologyIntegration {
    private static Method addExperienceMethod;
    private static Method addSkillPointsMethod;
    private static Method syncPlayerMethod;
    private static Method getTotalLevelMethod;
    private static Method rankingMethod; // optional, may be missing
    /**
     * Once initialized is set the lookup is not repeated, even after a failure; available is what
     * isAvailable reports.
     */
    private static boolean initialized;
    private static boolean available;

    private GrowthologyIntegration() {
    }

    public static boolean isAvailable() {
        return FabricLoader.getInstance().isModLoaded("garnovel_growthology") && initReflection();
    }

    public static void addGrowthologyExperience(class_3222 player, int amount) {
        // Null players and non-positive amounts are ignored. The sync runs right after adding
        // experience, and is skipped if adding throws.
        if (!isAvailable() || player == null || amount <= 0) return;
        try {
            addExperienceMethod.invoke(null, player, amount);
            syncPlayerMethod.invoke(null, player);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    public static boolean addGrowthologySkillPoints(class_3222 player, int amount) {
        // false means nothing was added: the mod is unusable, the input was rejected or the call
        // failed.
        if (!isAvailable() || player == null || amount <= 0 || addSkillPointsMethod == null) return false;
        try {
            addSkillPointsMethod.invoke(null, player, amount);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    public static int getGrowthologyLevel(class_3222 player) {
        // Without the mod, or when the call fails, the level is reported as 30.
        if (!isAvailable() || player == null) return 30;
        try {
            return (Integer) getTotalLevelMethod.invoke(null, player);
        } catch (ReflectiveOperationException ignored) {
            return 30;
        }
    }

    /** Combat power ranking by player, or empty when unsupported. */
    @SuppressWarnings("unchecked")
    public static Map<UUID, Integer> combatPowerRanking(MinecraftServer server) {
        // The mod's map is returned as given under an unchecked cast. An unsupported or failing
        // call gives an immutable empty map.
        if (!isAvailable() || rankingMethod == null) return Map.of();
        try {
            return (Map<UUID, Integer>) rankingMethod.invoke(null, server);
        } catch (ReflectiveOperationException ignored) {
            return Map.of();
        }
    }

    private static boolean initReflection() {
        if (initialized) return available;
        initialized = true;
        try {
            Class<?> growthService = Class.forName("com.garnovel.growthology.progression.GrowthService");
            Class<?> api = Class.forName("com.garnovel.growthology.api.GrowthologyApi");
            // These four methods on two classes are required. The ranking lookup runs only after
            // available is set, so its absence never turns the bridge off.
            addExperienceMethod = growthService.getMethod("addExperience", class_3222.class, int.class);
            addSkillPointsMethod = growthService.getMethod("addSkillPoints", class_3222.class, int.class);
            syncPlayerMethod = growthService.getMethod("syncPlayer", class_3222.class);
            getTotalLevelMethod = api.getMethod("getTotalLevel", class_3222.class);
            available = true;
            // Optional combat-power ranking; without it the ranking stays empty.
            try {
                rankingMethod = api.getMethod("getCombatPowerRanking", MinecraftServer.class);
            } catch (NoSuchMethodException ignored) {
                rankingMethod = null;
            }
        } catch (ReflectiveOperationException ignored) {
            available = false;
        }
        return available;
    }
}
