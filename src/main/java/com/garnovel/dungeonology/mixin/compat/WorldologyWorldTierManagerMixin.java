/*
 * Replaces Worldology's region tier snapshot with one built from Dungeonology's dungeon difficulty
 * whenever DungeonRunManager reports a difficulty for the position. The snapshot hook asks for
 * that difficulty, builds a RegionSnapshot through reflection and returns it early, or does
 * nothing so Worldology computes its own result. The tier enum class and snapshot constructor are
 * looked up on first use and cached in two static fields. The enum is resolved before the
 * constructor because the constructor's parameter list includes it.
 */
package com.garnovel.dungeonology.mixin.compat;

import com.garnovel.dungeonology.DungeonDifficulty;
import com.garnovel.dungeonology.DungeonRunManager;

import java.lang.reflect.Constructor;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Let Dungeonology's selected dungeon difficulty drive Worldology's region tier snapshot for dungeon positions.
 */
@Pseudo
@Mixin(targets = "com.garnovel.worldology.region.WorldTierManager", remap = false)
public abstract class WorldologyWorldTierManagerMixin {
    /**
     * Filled lazily by the regionTierClass accessor and stays null until a lookup succeeds.
     */
    private static Class<? extends Enum> garnovelDungeonology$regionTierClass;
    /**
     * Five-argument RegionSnapshot constructor; stays null if the lookup throws, so the next call
     * tries again.
     */
    private static Constructor<?> garnovelDungeonology$snapshotConstructor;

    /**
     * Setting a return value at HEAD cancels the rest of Worldology's method, so nothing it
     * computes is used for dungeon positions.
     */
    @Inject(method = "snapshot", at = @At("HEAD"), cancellable = true)
    private static void garnovelDungeonology$useDungeonDifficultyTier(class_3218 world, class_2338 pos, CallbackInfoReturnable<Object> cir) {
        DungeonDifficulty difficulty = DungeonRunManager.worldologyDifficultyFor(world, pos);
        // A null difficulty means the position is not tied to a dungeon, so leaving the callback
        // untouched keeps Worldology's normal tiering.
        if (difficulty == null) {
            return;
        }

        Object snapshot = garnovelDungeonology$createSnapshot(world, pos, difficulty);
        // A failed build returns null, and skipping setReturnValue falls back to Worldology's
        // snapshot instead of handing callers null.
        if (snapshot != null) {
            cir.setReturnValue(snapshot);
        }
    }

    private static Object garnovelDungeonology$createSnapshot(class_3218 world, class_2338 pos, DungeonDifficulty difficulty) {
        try {
            // Looks up the biome registry entry's id for the biome found at pos.
            class_2960 biomeId = world.method_30349()
                    .method_30530(class_7924.field_41236)
                    .method_10221(world.method_23753(pos).comp_349());
            // Plains is used when the registry has no id for that biome value.
            if (biomeId == null) {
                biomeId = class_2960.method_60655("minecraft", "plains");
            }

            // The argument order must match the constructor signature: dimension key, biome id,
            // tier constant, the true flag, then the source label.
            return garnovelDungeonology$snapshotConstructor().newInstance(
                    world.method_27983(),
                    biomeId,
                    garnovelDungeonology$regionTier(difficulty),
                    true,
                    DungeonRunManager.worldologySourceLabel(difficulty)
            );
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // Any lookup, linkage or runtime failure, including an unknown tier name, ends up here
            // as null.
            return null;
        }
    }

    private static Constructor<?> garnovelDungeonology$snapshotConstructor() throws ReflectiveOperationException {
        // Each first call resolves the same constructor, so whichever result is stored is
        // equivalent.
        if (garnovelDungeonology$snapshotConstructor == null) {
            Class<?> snapshotClass = Class.forName("com.garnovel.worldology.region.RegionSnapshot");
            garnovelDungeonology$snapshotConstructor = snapshotClass.getConstructor(
                    class_5321.class,
                    class_2960.class,
                    garnovelDungeonology$regionTierClass(),
                    boolean.class,
                    String.class
            );
        }
        return garnovelDungeonology$snapshotConstructor;
    }

    private static Class<? extends Enum> garnovelDungeonology$regionTierClass() throws ClassNotFoundException {
        if (garnovelDungeonology$regionTierClass == null) {
            // asSubclass throws ClassCastException if the class is not an enum; createSnapshot
            // catches it as a RuntimeException.
            garnovelDungeonology$regionTierClass = Class.forName("com.garnovel.worldology.region.RegionTier").asSubclass(Enum.class);
        }
        return garnovelDungeonology$regionTierClass;
    }

    private static Object garnovelDungeonology$regionTier(DungeonDifficulty difficulty) throws ClassNotFoundException {
        // For example, HARD maps to "HERO", which Enum.valueOf resolves. A name missing from
        // RegionTier throws IllegalArgumentException.
        String tierName = switch (difficulty) {
            case EASY -> "ADVENTURER";
            case NORMAL -> "SURVIVOR";
            case HARD -> "HERO";
            case BOSS -> "VETERAN";
        };
        return Enum.valueOf(garnovelDungeonology$regionTierClass(), tierName);
    }
}
