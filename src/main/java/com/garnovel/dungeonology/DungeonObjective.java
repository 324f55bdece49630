/*
 * Names the objective types a dungeon run can have, each tied to a HUD translation key, and holds
 * the per-difficulty loot and time targets. choose rolls a random objective, while lootTarget and
 * timedSeconds give the numbers for the LOOT and TIMED objectives.
 */
package com.garnovel.dungeonology;

import net.minecraft.class_5819;

public enum DungeonObjective {
    CLEAR("hud.garnovel_dungeonology.objective.clear"),
    TIMED("hud.garnovel_dungeonology.objective.timed"),
    LOOT("hud.garnovel_dungeonology.objective.loot"),
    BOSS("hud.garnovel_dungeonology.objective.boss"),
    SURVIVE("hud.garnovel_dungeonology.objective.survive");

    private final String translationKey;

    DungeonObjective(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    public static DungeonObjective choose(class_5819 random) {
        // Only a roll of 1 or 2 picks TIMED or LOOT, and every other value gives CLEAR, so choose
        // never returns BOSS or SURVIVE.
        int roll = random.method_43048(4);
        if (roll == 1) {
            return TIMED;
        }
        if (roll == 2) {
            return LOOT;
        }
        return CLEAR;
    }

    public static int lootTarget(DungeonDifficulty difficulty) {
        // A switch expression with no default compiles only when it covers every constant, so
        // adding a difficulty forces a value to be chosen here. Targets grow with difficulty: 16,
        // 24, 36, 48.
        return switch (difficulty) {
            case EASY -> 16;
            case NORMAL -> 24;
            case HARD -> 36;
            case BOSS -> 48;
        };
    }

    /**
     * Values are in seconds: 5400 is 90 minutes, 4200 is 70 minutes and 3000 is 50 minutes, a
     * limit HARD and BOSS share.
     */
    public static int timedSeconds(DungeonDifficulty difficulty) {
        return switch (difficulty) {
            case EASY -> 5400;
            case NORMAL -> 4200;
            case HARD -> 3000;
            case BOSS -> 3000;
        };
    }
}
