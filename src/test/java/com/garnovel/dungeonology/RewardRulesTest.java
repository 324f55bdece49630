/*
 * Checks three reward rules with fixed inputs and no running game. gemBand turns a roll in [0, 1]
 * into a band index by walking gemBandOdds. The test samples 100,000 evenly spaced rolls per
 * difficulty and compares hit rates with the odds. It also checks that each difficulty, in
 * declaration order, has a smaller band 0 and a larger band 3 than the one before.
 * DungeonologyState counters are checked for their three-part key and for a save and load through
 * method_75 and fromNbt, including clamping of hand-edited values. The last test checks that
 * AffixologyIntegration.createReward never yields a registered bowl or pickaxe.
 */
package com.garnovel.dungeonology;

import static com.garnovel.dungeonology.DungeonTheme.RewardEquipmentGroup.ACCESSORY;
import static com.garnovel.dungeonology.DungeonTheme.RewardEquipmentGroup.BOW;
import static com.garnovel.dungeonology.DungeonTheme.RewardEquipmentGroup.MAIN_WEAPON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import com.garnovel.dungeonology.integration.AffixologyIntegration;
import com.mojang.authlib.GameProfile;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Gem-map band rolls, the completion counters that pity is counted from, and the reward equipment pools.
class RewardRulesTest {
    /**
     * Two players that differ only in the low bits, so counters keyed by player must keep them
     * apart.
     */
    private static final UUID P = new UUID(1, 1), Q = new UUID(1, 2);

    @Test
    void gemBandWalksTheOddsCumulativelyAndHarderShiftsTowardStrongBands() {
        assertEquals(0, DungeonRewardService.gemBand(0.0, DungeonDifficulty.NORMAL));
        assertEquals(0, DungeonRewardService.gemBand(0.6999, DungeonDifficulty.NORMAL));
        // 0.6999 and 0.70 fall in different bands, so NORMAL's first boundary lies between them,
        // and a roll equal to a running total goes to the next band.
        assertEquals(1, DungeonRewardService.gemBand(0.70, DungeonDifficulty.NORMAL));
        assertEquals(1, DungeonRewardService.gemBand(0.93, DungeonDifficulty.NORMAL));
        assertEquals(2, DungeonRewardService.gemBand(0.96, DungeonDifficulty.NORMAL));
        assertEquals(3, DungeonRewardService.gemBand(0.995, DungeonDifficulty.NORMAL));
        assertEquals(3, DungeonRewardService.gemBand(1.0, DungeonDifficulty.EASY), "the last band absorbs the rest");
        // One rarity per band, so a band index from gemBand can index GEM_BAND_RARITIES directly.
        assertEquals(DungeonRewardService.GEM_BAND_RARITIES.length, DungeonRewardService.gemBandOdds(DungeonDifficulty.EASY).length);

        // Holds the previous difficulty's odds; it stays null for the first, so that one is not
        // compared.
        double[] easier = null;
        for (DungeonDifficulty d : DungeonDifficulty.values()) {
            double[] odds = DungeonRewardService.gemBandOdds(d);
            double sum = 0;
            for (double o : odds) {
                assertTrue(o > 0, d + ": every band stays rollable");
                sum += o;
            }
            // The tolerance allows for floating-point rounding in the sum of four doubles.
            assertEquals(1.0, sum, 1e-9, d + " odds sum");
            // Sampling the roll range hits each band with its weight.
            int[] hits = new int[odds.length];
            int n = 100_000;
            // Midpoints (i + 0.5) / n never touch 0 or 1, and each covers 1/n of the range; with n
            // = 100,000 the first roll is 0.000005.
            for (int i = 0; i < n; i++) hits[DungeonRewardService.gemBand((i + 0.5) / n, d)]++;
            // A band of weight 0.70 should get about 70,000 hits; 1e-4 allows about ten samples of
            // drift at the boundaries.
            for (int b = 0; b < odds.length; b++) assertEquals(odds[b], hits[b] / (double) n, 1e-4, d + " band " + b);
            if (easier != null) {
                // Only the first and last bands are compared, so the middle bands may move either
                // way as difficulty rises.
                assertTrue(odds[0] < easier[0], d + " weak band shrinks");
                assertTrue(odds[3] > easier[3], d + " top band grows");
            }
            easier = odds;
        }
    }

    @Test
    void completionCountersArePerPlayerDungeonAndDifficultyAndSurviveSaving() {
        DungeonologyState state = new DungeonologyState();
        DungeonDifficulty easy = DungeonDifficulty.EASY;
        int threshold = easy.pityThreshold();
        // Counting to twice the pity threshold shows that the counter keeps climbing past the
        // threshold rather than resetting there.
        for (int run = 1; run <= threshold * 2; run++) {
            assertEquals(run, state.incrementCompletion(P, "incubator", easy), "the count includes this run");
        }
        // Changing any one of player, dungeon id or difficulty starts a fresh count, so all three
        // are part of the key.
        assertEquals(1, state.incrementCompletion(Q, "incubator", easy), "other player");
        assertEquals(1, state.incrementCompletion(P, "laboratory", easy), "other dungeon");
        assertEquals(1, state.incrementCompletion(P, "incubator", DungeonDifficulty.HARD), "other difficulty");
        // Each call returns the current slot and advances it, starting from 0 on a new state.
        assertEquals(0, state.allocateDungeonSlot());
        assertEquals(1, state.allocateDungeonSlot());

        // Round trip: method_75 writes into a fresh compound and fromNbt reads it back into a new
        // state.
        DungeonologyState loaded = DungeonologyState.fromNbt(state.method_75(new class_2487(), null), null);
        assertEquals(threshold * 2, loaded.getCompletionCount(P, "incubator", easy));
        assertEquals(1, loaded.getCompletionCount(Q, "incubator", easy));
        assertEquals(1, loaded.getCompletionCount(P, "incubator", DungeonDifficulty.HARD));
        // A key that was never counted reads 0 rather than failing.
        assertEquals(0, loaded.getCompletionCount(Q, "laboratory", easy));
        // Two slots were taken before saving, so the reloaded state hands out 2 next.
        assertEquals(2, loaded.allocateDungeonSlot(), "slots continue after a restart");

        // Builds a saved compound by hand, using the field names the loader reads, to feed it
        // values no running state would write.
        class_2487 hand = new class_2487();
        hand.method_10569("nextDungeonSlot", -5);
        class_2499 list = new class_2499();
        // Keys take the form "uuid|dungeon|difficulty" with the difficulty in lower case, so this
        // entry must match getCompletionCount(P, "incubator", easy).
        list.add(counter(P + "|incubator|easy", -3));
        list.add(counter("  ", 9));
        hand.method_10566("completionCounters", list);
        DungeonologyState edited = DungeonologyState.fromNbt(hand, null);
        assertEquals(0, edited.getCompletionCount(P, "incubator", easy), "negative counts clamp to 0");
        assertEquals(0, edited.allocateDungeonSlot(), "negative slot clamps to 0");
        // Two entries went in and one comes out of a fresh save: the clamped P entry stays and the
        // whitespace key is gone.
        assertEquals(1, edited.method_75(new class_2487(), null).method_10554("completionCounters", 10).size(),
                "a blank key is dropped");
    }

    @Test
    void withoutTheAffixModBowlsStringAndPickaxesAreNoRewardGear(@TempDir Path dir) {
        // A bowl and a pickaxe of the real game, beside the stand-in's bow, axes and string.
        class_1792 bowl = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", "bowl"),
                new class_1792(new class_1792.class_1793()));
        // Given a durability of 250, so a pool that took in any damageable item could draw it.
        class_1792 pickaxe = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", "iron_pickaxe"),
                new class_1792(new class_1792.class_1793().maxDamage(250)));
        MinecraftServer server = new MinecraftServer(dir);
        // A player with UUID P on a server rooted in the temp directory, as createReward needs
        // one.
        class_3222 player = new class_3222(server, new class_3218(server, class_1937.field_25179, false), new GameProfile(P, "P"));
        // String was the only accessory; the accessory group has no fallback item.
        assertTrue(AffixologyIntegration.createReward(player, RarityName.COMMON, ACCESSORY).method_7960());
        // The draw is repeated 100 times because a single draw could miss the bowl or pickaxe by
        // chance.
        for (int i = 0; i < 100; i++) {
            assertNotEquals(bowl, AffixologyIntegration.createReward(player, RarityName.COMMON, BOW).method_7909());
            assertNotEquals(pickaxe, AffixologyIntegration.createReward(player, RarityName.COMMON, MAIN_WEAPON).method_7909());
        }
    }

    /**
     * One counter entry, with a string "key" and an int "value", as the completionCounters list
     * holds them.
     */
    private static class_2487 counter(String key, int value) {
        class_2487 c = new class_2487();
        c.method_10582("key", key);
        c.method_10569("value", value);
        return c;
    }
}
