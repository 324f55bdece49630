/*
 * Reports a player's level as the larger of the Worldology world level and the Growthology level,
 * or 0 for a null player.
 */
package com.garnovel.dungeonology;

import com.garnovel.dungeonology.integration.GrowthologyIntegration;
import com.garnovel.dungeonology.integration.WorldologyIntegration;

import net.minecraft.class_3222;

final class SystemLevelHelper {
    private SystemLevelHelper() {
    }

    static int syncedPlayerLevel(class_3222 player) {
        if (player == null) {
            return 0;
        }
        // For example, world level 3 and Growthology level 7 give 7.
        return Math.max(WorldologyIntegration.getWorldLevel(player), GrowthologyIntegration.getGrowthologyLevel(player));
    }
}
