/*
 * Checks the pure rules behind difficulties and party starts. It covers the movement threshold and
 * recovery flags, and that the difficulty level bands tile 31 to 300 and that randomLevel can roll
 * every level in a band. It also checks that costs, mob multipliers, XP, loot targets and rarities
 * grow with difficulty, how unknown ids fall back, and the three-buff offer. Most checks walk the
 * enum's declared order and compare each difficulty with the one before it.
 */
package com.garnovel.dungeonology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_5819;

import org.junit.jupiter.api.Test;

// Party start rules, difficulty bands, ticket costs and rarities, and the id fallbacks of the enums.
class DifficultyRulesTest {
    /**
     * Declared order is taken as easiest first; the ladder checks below compare each element with
     * its predecessor.
     */
    private static final DungeonDifficulty[] D = DungeonDifficulty.values();

    @Test
    void partyMovementCountsFromTheThresholdOnAndRecoveryNeedsNoFlag() {
        // The threshold is inclusive: a move of exactly 0.2 counts as started.
        assertTrue(DungeonPartyStartRules.hasStartedMoving(0, 0, 0, 0.2, 0, 0), "0.2 exactly counts");
        // An offset of 0.15 on x and z is sqrt(0.045), about 0.212, which is above 0.2.
        assertTrue(DungeonPartyStartRules.hasStartedMoving(5, 5, 5, 5.15, 5, 5.15), "0.212 diagonally");
        assertFalse(DungeonPartyStartRules.hasStartedMoving(0, 0, 0, 0.19, 0, 0));
        // Each axis moves 0.1, about 0.173 over three axes. That is under 0.2 whether or not the
        // vertical part counts.
        assertFalse(DungeonPartyStartRules.hasStartedMoving(0, 0, 0, 0.1, 0.1, 0.1), "0.173 diagonally");

        // Recovery is on only when all three flags are false. Any single true flag turns it off.
        assertTrue(DungeonPartyStartRules.recoveryEnabled(false, false, false));
        assertFalse(DungeonPartyStartRules.recoveryEnabled(true, false, false));
        assertFalse(DungeonPartyStartRules.recoveryEnabled(false, true, false));
        assertFalse(DungeonPartyStartRules.recoveryEnabled(false, false, true));
    }

    @Test
    void levelBandsCover31To300WithoutGapsAndRandomLevelHitsBothEnds() {
        assertEquals(31, D[0].levelMin());
        assertEquals(300, D[D.length - 1].levelMax());
        for (int i = 0; i < D.length; i++) {
            assertTrue(D[i].levelMin() <= D[i].levelMax(), D[i] + " band inverted");
            // Each band starts one past the previous band's maximum, so the levels have no gap and
            // no overlap.
            if (i > 0) assertEquals(D[i - 1].levelMax() + 1, D[i].levelMin(), D[i] + " gap or overlap");
        }
        class_5819 random = class_5819.create(42L);
        for (DungeonDifficulty d : D) {
            Set<Integer> seen = new HashSet<>();
            // The test draws 40 times per level in the band, so each level is very likely to
            // appear. The fixed seed 42 makes any failure reproducible.
            for (int i = 0; i < 40 * (d.levelMax() - d.levelMin() + 1); i++) {
                int level = d.randomLevel(random);
                assertTrue(level >= d.levelMin() && level <= d.levelMax(), d + " rolled " + level);
                seen.add(level);
            }
            // The number of distinct levels seen must equal the band width, meaning every level in
            // the band was rolled.
            assertEquals(d.levelMax() - d.levelMin() + 1, seen.size(), d + " misses levels of its band");
        }
    }

    @Test
    void harderDifficultiesCostMoreTicketsAndPayMore() {
        // This list also pins the number of difficulties to four, in order of increasing cost.
        assertEquals(List.of(1, 2, 5, 10), Arrays.stream(D).map(DungeonDifficulty::entryTicketCost).toList());
        assertEquals(1.0, DungeonDifficulty.EASY.mobHealthMultiplier());
        assertEquals(1.0, DungeonDifficulty.EASY.mobDamageMultiplier());
        assertEquals(1.0, DungeonDifficulty.EASY.mobSpeedMultiplier());
        for (int i = 0; i < D.length; i++) {
            DungeonDifficulty d = D[i];
            assertTrue(d.equipmentRewardMin() >= 1 && d.equipmentRewardMin() <= d.equipmentRewardMax(), d + " reward count");
            if (i == 0) continue;
            DungeonDifficulty easier = D[i - 1];
            // Health, damage, speed and XP must strictly increase at each step. The reward maximum
            // may stay the same, and the time limit may stay the same or shrink.
            assertTrue(d.mobHealthMultiplier() > easier.mobHealthMultiplier(), d + " health");
            assertTrue(d.mobDamageMultiplier() > easier.mobDamageMultiplier(), d + " damage");
            assertTrue(d.mobSpeedMultiplier() > easier.mobSpeedMultiplier(), d + " speed");
            assertTrue(d.equipmentRewardMax() >= easier.equipmentRewardMax(), d + " rewards");
            assertTrue(d.enchantXp() > easier.enchantXp() && d.worldologyXp() > easier.worldologyXp()
                    && d.growthologyXp() > easier.growthologyXp(), d + " xp");
            assertTrue(DungeonObjective.lootTarget(d) > DungeonObjective.lootTarget(easier), d + " loot target");
            assertTrue(DungeonObjective.timedSeconds(d) <= DungeonObjective.timedSeconds(easier), d + " time limit");
        }
    }

    @Test
    void rarityLadderOrdersGuaranteedBelowPityAtMostTheCap() {
        // RarityName's declared order is the ladder, because compareTo on an enum follows
        // declaration order.
        assertEquals(List.of("Common", "Uncommon", "Rare", "Epic", "Legendary", "Mythic", "Beyond", "Unrivaled"),
                Arrays.stream(RarityName.values()).map(RarityName::displayName).toList());
        for (int i = 0; i < D.length; i++) {
            DungeonDifficulty d = D[i];
            // Within one difficulty, guaranteed rarity < pity rarity <= possible maximum, and the
            // pity threshold must be positive.
            assertTrue(d.guaranteedRarity().compareTo(d.pityRarity()) < 0, d + ": pity must beat the guaranteed rarity");
            assertTrue(d.pityRarity().compareTo(d.possibleMaxRarity()) <= 0, d + ": pity above the cap");
            assertTrue(d.pityThreshold() > 0, d + ": pity threshold");
            if (i > 0) {
                // Between difficulties, the maximum rarity strictly rises and the guaranteed
                // rarity never drops.
                assertTrue(d.possibleMaxRarity().compareTo(D[i - 1].possibleMaxRarity()) > 0, d + " cap");
                assertTrue(d.guaranteedRarity().compareTo(D[i - 1].guaranteedRarity()) >= 0, d + " guaranteed");
            }
        }
    }

    @Test
    void unknownIdsFallBackToEasyAndNone() {
        // Every id round-trips. A null or unknown id gives EASY for difficulties and NONE for
        // buffs.
        for (DungeonDifficulty d : D) assertEquals(d, DungeonDifficulty.byId(d.id()));
        assertEquals(DungeonDifficulty.EASY, DungeonDifficulty.byId(null));
        assertEquals(DungeonDifficulty.EASY, DungeonDifficulty.byId("nightmare"));
        for (DungeonBuff b : DungeonBuff.values()) assertEquals(b, DungeonBuff.byId(b.id()));
        assertEquals(DungeonBuff.NONE, DungeonBuff.byId(null));
        assertEquals(DungeonBuff.NONE, DungeonBuff.byId("haste"));
    }

    @Test
    void buffOfferIsThreeDistinctRealBuffs() {
        Set<DungeonBuff> offered = EnumSet.noneOf(DungeonBuff.class);
        class_5819 random = class_5819.create(7L);
        // Two hundred offers with seed 7. Each must hold three distinct buffs and never NONE.
        for (int i = 0; i < 200; i++) {
            List<DungeonBuff> offer = DungeonBuff.randomOffer(random);
            assertEquals(3, offer.size());
            assertEquals(3, new HashSet<>(offer).size(), "duplicate in " + offer);
            assertFalse(offer.contains(DungeonBuff.NONE));
            offered.addAll(offer);
        }
        // Across all offers, every buff except NONE must have appeared at least once.
        assertEquals(EnumSet.complementOf(EnumSet.of(DungeonBuff.NONE)), offered, "every buff can be offered");
    }
}
