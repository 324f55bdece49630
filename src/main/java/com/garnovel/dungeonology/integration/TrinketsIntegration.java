/*
 * Collects the item stacks a player has equipped in accessory slots for the party screen. It asks
 * the Accessories API first and the Trinkets API second, both through reflection, so neither
 * library has to be present. equipped returns the Accessories list when it is non-empty and
 * otherwise whatever Trinkets yields. Each lookup returns an empty list when its library is absent
 * or a reflective call fails. A shared flag limits those failures to a single debug message.
 */
package com.garnovel.dungeonology.integration;

import com.garnovel.dungeonology.GarnovelDungeonologyMod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class TrinketsIntegration {
    /**
     * This flag is shared by both integrations, so only the first failure from either one is ever
     * logged.
     */
    private static boolean unavailableLogged;

    private TrinketsIntegration() {}

    public static List<class_1799> equipped(class_3222 player) {
        if (player == null) return List.of();

        // An empty list here also covers the case where Accessories is not installed, which lets
        // Trinkets be tried next.
        List<class_1799> accessories = accessoriesEquipped(player);
        if (!accessories.isEmpty()) return accessories;

        return trinketsEquipped(player);
    }

    private static List<class_1799> accessoriesEquipped(class_3222 player) {
        try {
            Class<?> capabilityType = Class.forName("io.wispforest.accessories.api.AccessoriesCapability");
            Object result = capabilityType.getMethod("getOptionally", class_1309.class)
                    .invoke(null, player);
            // getOptionally is invoked statically with the player. A non-Optional or empty result
            // means there is nothing to read.
            if (!(result instanceof Optional<?> optional) || optional.isEmpty()) return List.of();

            Object equipped = capabilityType.getMethod("getAllEquipped").invoke(optional.get());
            Class<?> entryType = Class.forName("io.wispforest.accessories.api.slot.SlotEntryReference");
            Method stackMethod = entryType.getMethod("stack");
            return copyStacks(equipped, stackMethod);
        } catch (ClassNotFoundException ignored) {
            return List.of();
        } catch (ReflectiveOperationException | LinkageError exception) {
            logUnavailable("Accessories", exception);
            return List.of();
        }
    }

    private static List<class_1799> trinketsEquipped(class_3222 player) {
        try {
            Class<?> api = Class.forName("dev.emi.trinkets.api.TrinketsApi");
            Object result = api.getMethod("getTrinketComponent", class_1309.class)
                    .invoke(null, player);
            if (!(result instanceof Optional<?> optional) || optional.isEmpty()) return List.of();

            Object component = optional.get();
            Class<?> componentType = Class.forName("dev.emi.trinkets.api.TrinketComponent");
            Object equipped = componentType.getMethod("getAllEquipped").invoke(component);
            if (!(equipped instanceof Iterable<?> entries)) return List.of();

            List<class_1799> stacks = new ArrayList<>();
            for (Object entry : entries) {
                // Each entry is treated as a pair whose second element holds the stack.
                Object value = pairValue(entry);
                if (value instanceof class_1799 stack && !stack.method_7960()) stacks.add(stack.method_7972());
            }
            return stacks;
        } catch (ClassNotFoundException ignored) {
            return List.of();
        } catch (ReflectiveOperationException | LinkageError exception) {
            logUnavailable("Trinkets", exception);
            return List.of();
        }
    }

    private static List<class_1799> copyStacks(Object equipped, Method stackMethod)
            throws ReflectiveOperationException {
        // A result that is not Iterable yields an empty list. An exception thrown by stack()
        // propagates to the caller's catch block.
        if (!(equipped instanceof Iterable<?> entries)) return List.of();
        List<class_1799> stacks = new ArrayList<>();
        for (Object entry : entries) {
            Object value = stackMethod.invoke(entry);
            if (value instanceof class_1799 stack && !stack.method_7960()) stacks.add(stack.method_7972());
        }
        return stacks;
    }

    private static void logUnavailable(String integration, Throwable exception) {
        if (!unavailableLogged) {
            unavailableLogged = true;
            GarnovelDungeonologyMod.LOGGER.debug(
                    integration + " equipment is not available for the party screen", exception);
        }
    }

    private static Object pairValue(Object pair) throws ReflectiveOperationException {
        if (pair == null) return null;
        // getSecond is tried before getRight, so a pair type exposing either accessor works. When
        // neither exists, null is returned and the caller skips that entry. Reflective errors
        // other than a missing method propagate.
        for (String name : List.of("getSecond", "getRight")) {
            try {
                Method method = pair.getClass().getMethod(name);
                return method.invoke(pair);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
