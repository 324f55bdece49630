/*
 * Plays scripted console sessions for the arena commands and screens and checks what was printed.
 * Each test runs one session through Play.play in its own temp directory, then looks for expected
 * lines with PartyJobsTest.has. Play.lastWhere gives the world of the last where line. Lines
 * starting "as Ann", "as Bob" or "as Cid" act as that player; the rest act as Player. Coin amounts
 * are set with "coins" and reported in silver at 100 coins per silver, so a stake of 400 reads as
 * 4 silver.
 */
package stubhost.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubhost.jobs.PartyJobsTest.has;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Play;

// Jobs 16-18 of JOBS.md: arena setup, the fight and its result, watching and betting.
// The first arena of a new world has its origin at 0 64 0; the inviter starts at -11 65 0.
class ArenaJobsTest {
    /**
     * A fresh run directory per test, so no saved arena state or coins carry over.
     */
    @TempDir
    Path dir;

    @Test
    void setupFromTheListAndTheScreenBuildsTheArena() {
        // Invites through the chat list and the screen's buttons, picks rules, locks, then tries
        // to break the block under the inviter, who stands at -11 65 0.
        List<String> out = Play.play(dir, "as Ann where", "/dg arena", "click Invite", "as Ann /dg arena accept", "tick 1",
                "click Ember", "click Half health", "click Lock", "tick 1", "as Ann /dg arena confirm", "tick 1", "where",
                "break -11 64 0", "tick 100");
        // The break attempt reports the block staying, so the platform under the inviter resists
        // breaking during the countdown.
        has(out, "[chat] Challenge a player:\n  Ann  [Invite]", "[chat] You challenged Ann.", "[screen] opened ArenaScreen \"Arena\"", "[title] 5",
                "[block] minecraft:polished_blackstone_bricks at -11 64 0 stays", "[title] Fight!");
        // The arena panel payload must show the rules locked and the first arena in use before the
        // fight ends.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[payload] garnovel_dungeonology:arena_panel {state=1, open=true")
                && l.contains("locked=true, arena=1, end=0")), String.join("\n", out));
        // The where after both confirmations puts the player in the dungeon world, so the fight is
        // held there.
        assertEquals("garnovel_dungeonology:abyssal_halls", Play.lastWhere(out).group(2));
    }

    // The stand-in purse is always there (the currency mod's class is on the class path), so the
    // stake check tested is the one for too few coins.
    @Test
    void selfUnknownMissingInviteAndTooFewCoinsAreRefused() {
        // Refusals in turn: inviting oneself, an unknown name, accepting with no invite, and a 400
        // stake Ann cannot cover because she was given no coins.
        List<String> out = Play.play(dir, "as Ann where", "/dg arena invite Player", "/dg arena invite Nobody",
                "as Ann /dg arena accept", "coins Player 500", "/dg arena invite Ann", "as Ann /dg arena accept",
                "/dg arena stake 400", "/dg arena lock", "as Ann /dg arena confirm", "tick 1", "where", "as Ann /dg arena cancel");
        has(out, "[chat] You cannot challenge yourself.", "[chat] No player was found", "[Ann] [chat] You have no arena invite.",
                "[chat] Ann does not have 4 silver.", "[chat] Ann cancelled the arena match.");
        // The refused stake keeps the match from starting, so the player is still in the
        // overworld.
        assertEquals("minecraft:overworld", Play.lastWhere(out).group(2));
    }

    @Test
    void rulesChangeDamageAndLeavingTheBoxPaysTheStakesToTheWinner() {
        // Both stake 400. The 8 silver pot leaves Player at 1000 - 400 + 800 = 1400 and Ann at
        // 600. Ann's walk of 20 blocks takes her out of the box. After 60 ticks she is back in the
        // overworld at full health, and the arena origin 0 64 0 has nothing left to break.
        List<String> out = Play.play(dir, "as Ann where", "give minecraft:diamond_sword", "coins Player 1000", "coins Ann 1000",
                "/dg arena invite Ann", "as Ann /dg arena accept", "/dg arena set armor", "/dg arena stake 400", "/dg arena lock",
                "as Ann /dg arena confirm", "tick 101", "move 18 0 0", "attack Ann", "as Ann move 20 0 0", "tick 1",
                "coins Player", "coins Ann", "tick 60", "as Ann where", "tp garnovel_dungeonology:abyssal_halls 0 70 0",
                "break 0 64 0");
        // Uniform armor: 30% of the sword's 7.
        has(out, "[attack] #3 minecraft:player \"Ann\" at 11.5 65.0 0.5, health 17.9/20.0", "[chat] Player wins the fight!",
                "[chat] You won 8 silver.", "[Ann] [chat] You lost your stake of 4 silver.", "[coins] Player has 1400",
                "[coins] Ann has 600", "[where] Ann minecraft:overworld at 0.5 64.0 0.5, health 20.0/20.0",
                "[block] nothing to break at 0 64 0");
    }

    @Test
    void spectatorsWatchLeaveAndBetInTheWindow() {
        // Player's first bet comes before the match is built and is refused. After watching,
        // Player bets 100 on Ann and Cid bets 300 on Bob, a pool of 4 silver. The bet after 600
        // ticks is refused again. Bob then takes 100 damage, so Ann wins.
        List<String> out = Play.play(dir, "as Bob where", "as Cid where", "coins Player 1000", "coins Cid 1000",
                "as Ann /dg arena invite Bob", "as Bob /dg arena accept", "as Ann /dg arena set public", "as Ann /dg arena set bets",
                "as Ann /dg arena lock", "/dg arena bet Ann 100", "as Bob /dg arena confirm", "/dg arena watch Ann", "where",
                "/dg arena bet Ann 100", "as Cid /dg arena bet Bob 300", "click Leave", "where", "tick 600",
                "/dg arena bet Ann 100", "tick 100", "as Bob hurt 100", "coins Player", "coins Cid");
        // Player takes the whole pool, 1000 - 100 + 400 = 1300, and Cid keeps 1000 - 300 = 700.
        // The watching position is 0.5 73.0 -13.5 in the dungeon world.
        has(out, "[chat] You are watching the fight.  [Leave]", "[where] Player garnovel_dungeonology:abyssal_halls at 0.5 73.0 -13.5, health 20.0/20.0",
                "[chat] Bet placed on Ann: 1 silver (pool: 1 silver)", "[Cid] [chat] Bet placed on Bob: 3 silver (pool: 4 silver)",
                "[where] Player minecraft:overworld at 0.5 64.0 0.5, health 20.0/20.0", "[Ann] [chat] Ann wins the fight!",
                "[chat] Your bet won 4 silver.", "[coins] Player has 1300", "[coins] Cid has 700");
        // Before the match is built and after the window: refused.
        assertEquals(2, out.stream().filter("[chat] Betting is closed."::equals).count(), String.join("\n", out));
    }
}
