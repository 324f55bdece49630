/*
 * Runs ArenaMoney through its three jobs. It splits a prize pool in proportion to bets, including
 * bets large enough that a naive product would overflow, and formats coin counts as gold, silver
 * and bronze text. It also settles escrow against a JSON file that the test seeds under a
 * temporary server directory.
 */
package com.garnovel.dungeonology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Bet splits, coin text and escrow settling in ArenaMoney.
class ArenaMoneyTest {
    private static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3);

    @Test
    void splitSharesThePoolByBetAndGivesTheRemainderToTheLargestBet() {
        Map<UUID, Long> bets = new LinkedHashMap<>();
        bets.put(A, 1L);
        bets.put(B, 2L);
        // With a pool of 100, A gets floor(100*1/3)=33 and B gets floor(100*2/3)=66. That leaves 1
        // coin over, which goes to B as the larger bet, giving 67.
        assertEquals(Map.of(A, 33L, B, 67L), ArenaMoney.split(bets, 100L));

        bets.put(C, 7L);
        // With a pool of 1001 and bets of 1, 2 and 7 out of 10, the shares are 100.1, 200.2 and
        // 700.7, floored to 100, 200 and 700. The single leftover coin goes to C.
        Map<UUID, Long> out = ArenaMoney.split(bets, 1001L);
        assertEquals(1001L, out.values().stream().mapToLong(Long::longValue).sum(), "the whole pool is paid");
        assertEquals(100L, out.get(A));
        assertEquals(200L, out.get(B));
        assertEquals(701L, out.get(C), "remainder to the largest bet");

        // pool times bet is far past Long.MAX_VALUE here
        long pool = 4_000_000_000_000_000_000L;
        // Pool times bet is 1.2e28 here, so the split must avoid that long product. The expected
        // shares are exactly 3/4 and 1/4 of the pool.
        Map<UUID, Long> big = ArenaMoney.split(Map.of(A, 3_000_000_000L, B, 1_000_000_000L), pool);
        assertEquals(Map.of(A, 3_000_000_000_000_000_000L, B, 1_000_000_000_000_000_000L), big);

        assertEquals(Map.of(A, 500L), ArenaMoney.split(Map.of(A, 9L), 500L), "a lone backer takes everything");
        assertTrue(ArenaMoney.split(Map.of(), 500L).isEmpty());
    }

    @Test
    void formatSplitsCoinsIntoGoldSilverAndBronze() {
        assertEquals("1 gold 23 silver 45 bronze", ArenaMoney.format(12345L).getString());
        assertEquals("0 bronze", ArenaMoney.format(0L).getString());
        assertEquals("1 silver", ArenaMoney.format(100L).getString());
        assertEquals("1 gold", ArenaMoney.format(10000L).getString());
        assertEquals("1 gold 5 bronze", ArenaMoney.format(10005L).getString());
        assertEquals("3 gold 7 silver", ArenaMoney.format(30700L).getString());
    }

    @Test
    void settleReleasesTheStakeKeepsOtherHoldingsAndBanksUndeliveredPay(@TempDir Path dir) throws Exception {
        // The escrow file is written at world/... under the temporary directory, where settle on
        // this server reads and writes it.
        MinecraftServer server = new MinecraftServer(dir);
        Path file = dir.resolve("world/garnovel_dungeonology_arena_escrow.json");
        Files.createDirectories(file.getParent());
        Map<String, Long> held = new HashMap<>();
        held.put(A.toString(), 70L);
        held.put(B.toString(), 30L);
        held.put(C.toString(), 40L);
        Files.writeString(file, new com.google.gson.Gson().toJson(held));

        // A held 70. Releasing the stake of 50 and adding the undelivered pay of 100 leaves 120.
        ArenaMoney.settle(server, A, 50L, 100L); // offline winner: 70 - 50 + 100
        ArenaMoney.settle(server, B, 30L, 0L);   // loser with nothing else held
        // C held 40. Releasing 25 leaves 15, which stays in escrow.
        ArenaMoney.settle(server, C, 25L, 0L);   // 15 still backs another bet

        String saved = Files.readString(file);
        // Gson reads numbers in a raw Map as Double, hence the comparisons with 120.0 and 15.0.
        Map<String, Double> after = new com.google.gson.Gson().fromJson(saved, Map.class);
        assertEquals(120.0, after.get(A.toString()));
        assertFalse(after.containsKey(B.toString()), "a zero balance leaves escrow: " + saved);
        assertEquals(15.0, after.get(C.toString()));
    }
}
