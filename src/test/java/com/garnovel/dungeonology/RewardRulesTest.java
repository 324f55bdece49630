package com.garnovel.dungeonology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

import org.junit.jupiter.api.Test;

// Gem-map band rolls and the completion counters that pity is counted from.
class RewardRulesTest {
    private static final UUID P = new UUID(1, 1), Q = new UUID(1, 2);

    @Test
    void gemBandWalksTheOddsCumulativelyAndHarderShiftsTowardStrongBands() {
        assertEquals(0, DungeonRewardService.gemBand(0.0, DungeonDifficulty.NORMAL));
        assertEquals(0, DungeonRewardService.gemBand(0.6999, DungeonDifficulty.NORMAL));
        assertEquals(1, DungeonRewardService.gemBand(0.70, DungeonDifficulty.NORMAL));
        assertEquals(1, DungeonRewardService.gemBand(0.93, DungeonDifficulty.NORMAL));
        assertEquals(2, DungeonRewardService.gemBand(0.96, DungeonDifficulty.NORMAL));
        assertEquals(3, DungeonRewardService.gemBand(0.995, DungeonDifficulty.NORMAL));
        assertEquals(3, DungeonRewardService.gemBand(1.0, DungeonDifficulty.EASY), "the last band absorbs the rest");
        assertEquals(DungeonRewardService.GEM_BAND_RARITIES.length, DungeonRewardService.gemBandOdds(DungeonDifficulty.EASY).length);

        double[] easier = null;
        for (DungeonDifficulty d : DungeonDifficulty.values()) {
            double[] odds = DungeonRewardService.gemBandOdds(d);
            double sum = 0;
            for (double o : odds) {
                assertTrue(o > 0, d + ": every band stays rollable");
                sum += o;
            }
            assertEquals(1.0, sum, 1e-9, d + " odds sum");
            // Sampling the roll range hits each band with its weight.
            int[] hits = new int[odds.length];
            int n = 100_000;
            for (int i = 0; i < n; i++) hits[DungeonRewardService.gemBand((i + 0.5) / n, d)]++;
            for (int b = 0; b < odds.length; b++) assertEquals(odds[b], hits[b] / (double) n, 1e-4, d + " band " + b);
            if (easier != null) {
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
        for (int run = 1; run <= threshold * 2; run++) {
            assertEquals(run, state.incrementCompletion(P, "incubator", easy), "the count includes this run");
        }
        assertEquals(1, state.incrementCompletion(Q, "incubator", easy), "other player");
        assertEquals(1, state.incrementCompletion(P, "laboratory", easy), "other dungeon");
        assertEquals(1, state.incrementCompletion(P, "incubator", DungeonDifficulty.HARD), "other difficulty");
        assertEquals(0, state.allocateDungeonSlot());
        assertEquals(1, state.allocateDungeonSlot());

        DungeonologyState loaded = DungeonologyState.fromNbt(state.method_75(new class_2487(), null), null);
        assertEquals(threshold * 2, loaded.getCompletionCount(P, "incubator", easy));
        assertEquals(1, loaded.getCompletionCount(Q, "incubator", easy));
        assertEquals(1, loaded.getCompletionCount(P, "incubator", DungeonDifficulty.HARD));
        assertEquals(0, loaded.getCompletionCount(Q, "laboratory", easy));
        assertEquals(2, loaded.allocateDungeonSlot(), "slots continue after a restart");

        class_2487 hand = new class_2487();
        hand.method_10569("nextDungeonSlot", -5);
        class_2499 list = new class_2499();
        list.add(counter(P + "|incubator|easy", -3));
        list.add(counter("  ", 9));
        hand.method_10566("completionCounters", list);
        DungeonologyState edited = DungeonologyState.fromNbt(hand, null);
        assertEquals(0, edited.getCompletionCount(P, "incubator", easy), "negative counts clamp to 0");
        assertEquals(0, edited.allocateDungeonSlot(), "negative slot clamps to 0");
        assertEquals(1, edited.method_75(new class_2487(), null).method_10554("completionCounters", 10).size(),
                "a blank key is dropped");
    }

    private static class_2487 counter(String key, int value) {
        class_2487 c = new class_2487();
        c.method_10582("key", key);
        c.method_10569("value", value);
        return c;
    }
}
