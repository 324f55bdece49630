/*
 * Holds the fixed tuning for each dungeon difficulty. It covers the level range, mob cap and kill
 * goal, loot rarities and pity, XP rewards, entry cost, equipment reward range and mob stat
 * multipliers. byId restores a difficulty from its stored id and falls back to EASY. Values grow
 * from EASY to BOSS in most columns.
 */
package com.garnovel.dungeonology;

import net.minecraft.class_5819;

public enum DungeonDifficulty {
    /**
     * Arguments follow the constructor order: id, key, min level, max level, custom mob cap,
     * external kill goal, max rarity, guaranteed rarity, pity threshold, pity rarity, then
     * enchant, worldology and growthology XP.
     */
    EASY("easy", "text.garnovel_dungeonology.difficulty_easy", 31, 50, 70, 35, RarityName.EPIC, RarityName.RARE, 3, RarityName.EPIC, 260, 180, 120),
    NORMAL("normal", "text.garnovel_dungeonology.difficulty_normal", 51, 70, 90, 45, RarityName.LEGENDARY, RarityName.EPIC, 15, RarityName.LEGENDARY, 520, 360, 240),
    HARD("hard", "text.garnovel_dungeonology.difficulty_hard", 71, 100, 120, 60, RarityName.MYTHIC, RarityName.LEGENDARY, 20, RarityName.MYTHIC, 900, 620, 420),
    BOSS("boss", "text.garnovel_dungeonology.difficulty_boss", 101, 300, 150, 80, RarityName.UNRIVALED, RarityName.LEGENDARY, 30, RarityName.UNRIVALED, 1600, 1100, 720);

    private final String id;
    private final String translationKey;
    private final int levelMin;
    private final int levelMax;
    private final int customMobCap;
    private final int externalKillGoal;
    private final RarityName possibleMaxRarity;
    private final RarityName guaranteedRarity;
    private final int pityThreshold;
    private final RarityName pityRarity;
    private final int enchantXp;
    private final int worldologyXp;
    private final int growthologyXp;

    DungeonDifficulty(String id, String translationKey, int levelMin, int levelMax, int customMobCap, int externalKillGoal,
                      RarityName possibleMaxRarity, RarityName guaranteedRarity, int pityThreshold, RarityName pityRarity,
                      int enchantXp, int worldologyXp, int growthologyXp) {
        this.id = id;
        this.translationKey = translationKey;
        this.levelMin = levelMin;
        this.levelMax = levelMax;
        this.customMobCap = customMobCap;
        this.externalKillGoal = externalKillGoal;
        this.possibleMaxRarity = possibleMaxRarity;
        this.guaranteedRarity = guaranteedRarity;
        this.pityThreshold = pityThreshold;
        this.pityRarity = pityRarity;
        this.enchantXp = enchantXp;
        this.worldologyXp = worldologyXp;
        this.growthologyXp = growthologyXp;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return translationKey;
    }

    public int levelMin() {
        return levelMin;
    }

    public int levelMax() {
        return levelMax;
    }

    public int customMobCap() {
        return customMobCap;
    }

    public int externalKillGoal() {
        return externalKillGoal;
    }

    public RarityName possibleMaxRarity() {
        return possibleMaxRarity;
    }

    public RarityName guaranteedRarity() {
        return guaranteedRarity;
    }

    public int pityThreshold() {
        return pityThreshold;
    }

    public RarityName pityRarity() {
        return pityRarity;
    }

    public int enchantXp() {
        return enchantXp;
    }

    public int worldologyXp() {
        return worldologyXp;
    }

    public int growthologyXp() {
        return growthologyXp;
    }

    /**
     * These switches list every constant with no default, so adding a difficulty fails to compile
     * until each one is extended.
     */
    public int entryTicketCost() {
        return switch (this) {
            case EASY -> 1;
            case NORMAL -> 2;
            case HARD -> 5;
            case BOSS -> 10;
        };
    }

    /**
     * Together with equipmentRewardMax this gives the reward range: 1–2 for EASY and NORMAL, 2–3
     * for HARD, 2–4 for BOSS.
     */
    public int equipmentRewardMin() {
        return switch (this) {
            case EASY, NORMAL -> 1;
            case HARD, BOSS -> 2;
        };
    }

    public int equipmentRewardMax() {
        return switch (this) {
            case EASY -> 2;
            case NORMAL -> 2;
            case HARD -> 3;
            case BOSS -> 4;
        };
    }

    /**
     * Both bounds are inclusive: EASY draws 31 plus a value from 0 to 19, giving 31–50. The max(1,
     * …) keeps the bound positive if the range is ever inverted.
     */
    public int randomLevel(class_5819 random) {
        return levelMin + random.method_43048(Math.max(1, (levelMax - levelMin) + 1));
    }

    /**
     * Multipliers for dungeon mobs, where EASY leaves stats unchanged and BOSS triples health.
     */
    public double mobHealthMultiplier() {
        return switch (this) {
            case EASY -> 1.0;
            case NORMAL -> 1.45;
            case HARD -> 2.25;
            case BOSS -> 3.0;
        };
    }

    public double mobDamageMultiplier() {
        return switch (this) {
            case EASY -> 1.0;
            case NORMAL -> 1.35;
            case HARD -> 2.0;
            case BOSS -> 2.65;
        };
    }

    public double mobSpeedMultiplier() {
        return switch (this) {
            case EASY -> 1.0;
            case NORMAL -> 1.08;
            case HARD -> 1.16;
            case BOSS -> 1.24;
        };
    }

    /**
     * An unrecognised or null id gives EASY rather than an error.
     */
    public static DungeonDifficulty byId(String id) {
        for (DungeonDifficulty difficulty : values()) {
            if (difficulty.id.equals(id)) {
                return difficulty;
            }
        }
        return EASY;
    }
}
