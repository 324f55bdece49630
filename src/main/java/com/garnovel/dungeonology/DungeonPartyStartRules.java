/*
 * Static checks for whether a position has moved away from its origin and whether recovery is
 * allowed.
 */
package com.garnovel.dungeonology;

final class DungeonPartyStartRules {
    /**
     * Squared form of a 0.2 distance, so the comparison needs no square root.
     */
    private static final double MOVEMENT_THRESHOLD_SQUARED = 0.04;

    private DungeonPartyStartRules() {
    }

    static boolean hasStartedMoving(double originX, double originY, double originZ, double currentX, double currentY, double currentZ) {
        double dx = currentX - originX;
        double dy = currentY - originY;
        double dz = currentZ - originZ;
        // Inclusive: a move of exactly 0.2 along one axis gives 0.04 and counts as started.
        return dx * dx + dy * dy + dz * dz >= MOVEMENT_THRESHOLD_SQUARED;
    }

    static boolean recoveryEnabled(boolean bossDifficulty, boolean bossObjective, boolean alchemyFurnace) {
        // Any single true flag disables recovery.
        return !bossDifficulty && !bossObjective && !alchemyFurnace;
    }
}
