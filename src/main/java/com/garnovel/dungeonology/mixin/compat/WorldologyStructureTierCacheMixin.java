package com.garnovel.dungeonology.mixin.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keep Worldology's tier system for Minecraft structures, but let Dungeonology own structures from other mods.
 *
 * <p>Worldology's candidate structure list is filtered down to profiles whose tag id is in the
 * {@code minecraft} namespace; profiles that cannot be inspected are kept.</p>
 */
@Pseudo
@Mixin(targets = "com.garnovel.worldology.region.StructureTierCache", remap = false)
public abstract class WorldologyStructureTierCacheMixin {
    /**
     * Runs after Worldology builds its list, so only the returned value changes and Worldology's
     * own computation is left untouched.
     */
    @Inject(method = "candidateStructures", at = @At("RETURN"), cancellable = true)
    private static void garnovelDungeonology$useDungeonologyForModdedStructures(class_3218 world, CallbackInfoReturnable<List<?>> cir) {
        List<?> original = cir.getReturnValue();
        // A null or empty result passes through unchanged.
        if (original == null || original.isEmpty()) {
            return;
        }

        List<Object> filtered = new ArrayList<>(original.size());
        for (Object profile : original) {
            if (isMinecraftStructureProfile(profile)) {
                filtered.add(profile);
            }
        }
        // The return value is replaced only when something was dropped, so a list holding only
        // Minecraft profiles stays the same instance.
        if (filtered.size() != original.size()) {
            cir.setReturnValue(filtered);
        }
    }

    /**
     * Uses reflection because the profile type belongs to Worldology. Any failure, including a
     * null tag, counts as a Minecraft profile, so that entry is kept.
     */
    private static boolean isMinecraftStructureProfile(Object profile) {
        try {
            Method tagMethod = profile.getClass().getMethod("tag");
            Object tag = tagMethod.invoke(profile);
            Method idMethod = tag.getClass().getMethod("id");
            Object id = idMethod.invoke(tag);
            return id instanceof class_2960 identifier && "minecraft".equals(identifier.method_12836());
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return true;
        }
    }
}
