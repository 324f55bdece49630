/*
 * Exercises party features through scripted Play sessions in which "as Name" lines act for other
 * players, whose output comes back prefixed "[Name]". The tests cover inviting, accepting and
 * declining, the five-player limit, the start vote, the movement gate before a party run,
 * respawning inside, and the party screen's payload and invite list. Assertions look for exact
 * lines and report the whole output on failure.
 */
package stubhost.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Play;

// Jobs 13-15 of JOBS.md: party commands, the party start, the party screen.
class PartyJobsTest {
    @TempDir
    Path dir;

    /**
     * Asserts that each line is printed somewhere, naming the missing line and dumping the full
     * output on failure.
     */
    static void has(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " missing in\n" + String.join("\n", out));
    }

    @Test
    void partyCommandsAndTheirClickActions() {
        // Ann's first invite is declined through its click action and the second is accepted;
        // list, leave and disband then cover the other commands.
        List<String> out = Play.play(dir, "as Ann /dg create", "as Ann /dg invite Player", "click Decline",
                "as Ann /dg invite Player", "click Accept", "/dungeonology party list", "/dg leave", "/dg list", "as Ann /dg disband");
        has(out, "[chat] [Accept]  [Decline]", "[Ann] [chat] Player declined the invite.", "[Ann] [chat] Player joined the party.",
                "[chat] You left the party.", "[chat] You are not in a party.", "[Ann] [chat] The party was disbanded.");
        // Member order in the party list is not fixed, so either order passes.
        assertTrue(out.contains("[chat] Party: Ann, Player") || out.contains("[chat] Party: Player, Ann"), String.join("\n", out));
    }

    @Test
    void unknownPlayerFullPartyAndMissingInviteAreRefused() {
        // A1 to A5 each issue a command before being invited, so they are in the session; Nobody
        // never does, so that invite finds no player.
        List<String> out = Play.play(dir, "/dg create", "as A1 /dg list", "as A2 /dg list", "as A3 /dg list", "as A4 /dg list",
                "as A5 /dg list", "/dg invite A1", "as A1 /dg accept", "/dg invite A2", "as A2 /dg accept", "/dg invite A3",
                "as A3 /dg accept", "/dg invite A4", "as A4 /dg accept", "/dg invite A5", "as A5 /dg accept", "/dg invite Nobody");
        // Player plus A1 to A4 make five, so inviting A5 is refused and A5's accept has nothing
        // pending.
        has(out, "[A4] [chat] A4 joined the party.", "[chat] The party is full (5 players).",
                "[A5] [chat] You have no pending invite.", "[chat] No player was found");
    }

    @Test
    void partyVotesStartsTogetherWaitsForMovementAndRespawnsInside() {
        // Two tickets cover both members; Ann's first yes comes before any start vote exists.
        List<String> out = Play.play(dir, "give garnovel_dungeonology:entry_ticket 2", "/dg create", "as Ann /dg list",
                "/dg invite Ann", "as Ann /dg accept", "as Ann /dg yes", "/dg start easy spider_cave", "as Ann /dg yes",
                "tick 220", "move 2 0 0", "tick 20", "as Ann move 1 0 0", "tick 10", "as Ann hurt 100", "as Ann respawn");
        has(out, "[Ann] [chat] There is no start vote.", "[Ann] [chat] Player wants to start Spider Cave. Ready?",
                "[Ann] [chat] [Ready]  [Not ready]", "[chat] Spider Cave starts in 10 seconds.",
                "[Ann] [chat] Spider Cave starts in 10 seconds.", "[chat] Entered Spider Cave (Easy).",
                "[Ann] [chat] Entered Spider Cave (Easy).", "[action bar] Waiting for party members to move: 0/2.",
                "[Ann] [chat] You will respawn inside the dungeon.", "[Ann] [chat] You respawned inside the dungeon.");
        // The gate stays shut after one member moved, and opens when the last one does.
        int annMoves = out.indexOf("> as Ann move 1 0 0");
        // Before Ann's step, one of the two had moved; the go signal follows only after it.
        assertTrue(out.subList(0, annMoves).contains("[action bar] Waiting for party members to move: 1/2.")
                && out.indexOf("[action bar] Everyone has moved. Go!") > annMoves, String.join("\n", out));
        assertEquals("garnovel_dungeonology:abyssal_halls", Play.lastWhere(out).group(2), String.join("\n", out));
        // The last location report is Ann's, which places her in the dungeon world after
        // respawning.
        assertEquals("Ann", Play.lastWhere(out).group(1));
    }

    @Test
    void aRefusedAcceptKeepsThePlayersOwnParty() {
        // Alice fills her party with A2 to A5 after inviting Player, so Player's later accept is
        // refused as full.
        List<String> out = Play.play(dir, "as Eve /dg list", "as A2 /dg list", "as A3 /dg list", "as A4 /dg list", "as A5 /dg list",
                "/dg create", "/dg invite Eve", "as Eve /dg accept", "as Alice /dg create", "as Alice /dg invite A2", "as A2 /dg accept",
                "as Alice /dg invite A3", "as A3 /dg accept", "as Alice /dg invite A4", "as A4 /dg accept", "as Alice /dg invite Player",
                "as Alice /dg invite A5", "as A5 /dg accept", "/dg accept", "/dg list");
        has(out, "[chat] The party is full (5 players).");
        // Player stays in the party formed with Eve.
        assertTrue(out.contains("[chat] Party: Player, Eve") || out.contains("[chat] Party: Eve, Player"), String.join("\n", out));
    }

    @Test
    void joiningAnotherPartyDropsTheInvitesMadeInTheJoinersName() {
        // Alice has invited Bob, then joins Carl's party; that join drops her invite to Bob.
        List<String> out = Play.play(dir, "as Bob /dg list", "as Carl /dg list", "as Alice /dg invite Bob", "as Carl /dg invite Alice",
                "as Alice /dg accept", "as Bob /dg accept", "as Bob /dg list");
        has(out, "[Bob] [chat] You have no pending invite.", "[Bob] [chat] You are not in a party.");
    }

    @Test
    void theOthersEnterWhenTheStarterVotesNo() {
        // Both members hold tickets; the starter votes no while Ann votes yes.
        List<String> out = Play.play(dir, "give garnovel_dungeonology:entry_ticket 2", "as Ann give garnovel_dungeonology:entry_ticket 2", "/dg create", "/dg invite Ann",
                "as Ann /dg accept", "/dg start easy spider_cave", "/dg no", "as Ann /dg yes", "tick 220", "as Ann where");
        has(out, "[Ann] [chat] Spider Cave starts in 10 seconds.", "[Ann] [chat] Entered Spider Cave (Easy).");
        // The last location report, Ann's, is in the dungeon world.
        assertEquals("garnovel_dungeonology:abyssal_halls", Play.lastWhere(out).group(2), String.join("\n", out));
    }

    @Test
    void partyScreenShowsMembersAndInvitesFromItsList() {
        // Bob only issues a where, so he is in the session but in no party; Ann holds a sword so
        // her equipment has something to show.
        List<String> out = Play.play(dir, "/dg create", "as Ann give minecraft:diamond_sword", "as Bob where", "/dg invite Ann",
                "as Ann /dg accept", "key party_screen", "tick 2", "click Invite", "click 300 100");
        String screen = out.stream().filter(l -> l.startsWith("[payload] garnovel_dungeonology:party_screen")).findFirst().orElse("");
        // The payload lists each member's level, health and equipment; Ann's first equipment entry
        // is the sword and the next is empty.
        assertTrue(screen.contains("inParty=true") && screen.contains("name=Player, level=30, health=20.0, maxHealth=20.0")
                && screen.contains("name=Ann, level=30, health=20.0, maxHealth=20.0, equipment=[1 minecraft:diamond_sword, 0 minecraft:air")
                && screen.contains("accessories=[]"), String.join("\n", out));
        has(out, "[screen] opened PartyScreen \"Party\"");
        // The first row of the invite list is the only player outside the party: the screen sends `dg invite Bob`.
        has(out, "[chat] Invited Bob to the party.", "[Bob] [chat] Player invited you to a party.");
    }
}
