package com.garnovel.dungeonology.client.integration;

import com.garnovel.dungeonology.GarnovelDungeonologyMod;
import com.garnovel.dungeonology.client.screen.DungeonHudConfigScreen;
import com.garnovel.dungeonology.client.screen.PartyHudConfigScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Reflective bridge to the Blur menu-blur mod. The HUD editors already skip the vanilla blur;
 * this adds them to Blur's screen lists so its own effects leave them clear as well.
 */
@Environment(EnvType.CLIENT)
public final class BlurCompatibility {
    private static final String MOD_ID = "blur";
    /**
     * Config class and list fields, newest layout first. Blur+ matches screens by class name, and
     * older releases by a substring of it, so the full name works for both.
     */
    private static final String[][] EXCLUSION_LISTS = {
            {"eu.midnightdust.blur.config.BlurConfig", "forceDisabledScreens"},
            {"eu.midnightdust.blur.config.BlurConfig", "excludedScreens"},
            {"com.tterrag.blur.config.BlurConfig", "blurExclusions"}
    };

    private BlurCompatibility() {
    }

    public static void registerExclusion() {
        // The mod-loaded check comes first, so no Blur class is looked up when the mod is absent.
        if (!FabricLoader.getInstance().isModLoaded(MOD_ID)) return;
        List<String> screens = List.of(DungeonHudConfigScreen.class.getName(), PartyHudConfigScreen.class.getName());
        boolean registered = false;
        for (String[] target : EXCLUSION_LISTS) {
            registered |= addAll(target[0], target[1], screens);
        }
        if (!registered) {
            GarnovelDungeonologyMod.LOGGER.debug("Blur is loaded but has no known screen exclusion list");
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean addAll(String className, String fieldName, List<String> screens) {
        try {
            Object value = Class.forName(className).getField(fieldName).get(null);
            if (!(value instanceof List<?> list)) return false;
            List<String> names = (List<String>) list;
            for (String screen : screens) {
                if (!names.contains(screen)) names.add(screen);
            }
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException ignored) {
            return false;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // An immutable list or a changed field type leaves Blur's settings as they are.
            GarnovelDungeonologyMod.LOGGER.debug("Could not add Dungeonology screens to Blur's " + fieldName, exception);
            return false;
        }
    }
}
