/*
 * Tests run features through Play sessions, several of them driven by the play helper, which
 * appends lines chosen from the output printed so far. config writes the mod's JSON settings into
 * the session directory beforehand, for example setting drop chances to 1.0 so that a kill drops a
 * ticket or a pass. The tests cover buff choice and its effect on damage, dungeon passes, ticket
 * drops and costs, structure dungeons in other worlds, the ambient prompt, portal blocks of other
 * dungeon mods filtering the list, and the protections a run keeps.
 */
package stubhost.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Play;

// Jobs 6 to 12 of ../shared/JOBS.md (buffs, passes, tickets, structure runs, ambient prompt, portal blocks,
// protection), with the buffs in combat and the portal filter on reopening.
class RunFeatureJobsTest {
    static final String TICKET = "give garnovel_dungeonology:entry_ticket 1", START = "/dg start easy spider_cave";
    static final List<String> KILL_SILVERFISH = Collections.nCopies(8, "attack silverfish"); // 8 health, 1 a punch
    /**
     * Captures the current health from any line that carries a reading of the form health x/y.
     */
    static final Pattern HEALTH = Pattern.compile(".*health (\\S+)/.*");

    @TempDir
    Path dir;

    /** Plays lines; when they run out, more(printed) gives the next ones (none ends the session). */
    List<String> play(Function<List<String>, List<String>> more, String... lines) {
        // Queued lines are played first; when the queue runs dry, more is asked for the next
        // batch, and an empty batch leaves poll returning null, which ends the session.
        Deque<String> queue = new ArrayDeque<>(List.of(lines));
        return Play.play(dir, printed -> {
            if (queue.isEmpty()) queue.addAll(more.apply(printed));
            return queue.poll();
        });
    }

    /**
     * Must be called before the session that reads the file; each call replaces the whole file, so
     * settings from an earlier call are lost.
     */
    void config(String json) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/garnovel_dungeonology.json"), json);
    }

    /**
     * The caller passes the echo with its "> " prefix; the result is the line after its first
     * occurrence.
     */
    static String after(List<String> out, String command) {
        return out.get(out.indexOf(command) + 1);
    }

    /**
     * Fails the test if the line carries no health reading.
     */
    static float health(String line) {
        Matcher m = HEALTH.matcher(line);
        assertTrue(m.matches(), line);
        return Float.parseFloat(m.group(1));
    }

    @Test
    void chosenBuffChangesTheDamageDealtToRunEnemies() {
        // Holds the chosen buff id; once it is set, the next call returns no lines and the session
        // ends.
        List<String> chosen = new ArrayList<>();
        List<String> out = play(printed -> {
            if (!chosen.isEmpty()) return List.of();
            // The buff_offer payload printed on entering the run lists the offered buffs in button
            // order.
            String offer = printed.stream().filter(l -> l.contains("buff_offer")).findFirst().orElseThrow();
            List<String> ids = List.of(offer.replaceAll(".*buffIds=\\[(.*)]}", "$1").split(", "));
            chosen.add(ids.stream().filter(id -> !id.equals("bloodlust")).findFirst().orElseThrow()); // raises damage
            // Buttons sit 122 pixels apart from x 235, so an id at index 2 is clicked at 235 + 244
            // = 479, y 192; the same silverfish is then hit again.
            return List.of("click " + (235 + 122 * ids.indexOf(chosen.get(0))) + " 192", "tick 2", "attack silverfish");
        }, TICKET, START, "tick 220", "spawn silverfish -59 68 0", "attack silverfish");
        String all = String.join("\n", out);
        float unbuffed = health(after(out, "> attack silverfish"));
        float buffed = health(out.get(out.lastIndexOf("> attack silverfish") + 1));
        // One unbuffed punch takes the silverfish from 8 health to 7.
        assertEquals(7.0f, unbuffed, all);
        // The buffed hit must take more than 1.1 health, beyond the single point of an unbuffed
        // punch.
        assertTrue(unbuffed - buffed > 1.1f, chosen + "\n" + all);
        assertTrue(all.matches("(?s).*\\[action bar] Buff: \\w.*"), all);
    }

    @Test
    void droppedPassStartsItsRunSkippingTheLevelCheckAndIsTaken() throws IOException {
        // A drop chance of 1.0 makes each kill drop a pass.
        config("{\"dungeonPassDropChance\": 1.0}");
        // Up to eight spawn offsets around the origin, one per try, for as long as no pass has
        // been found.
        String[] spots = {"2 0", "-2 0", "0 2", "0 -2", "2 2", "2 -2", "-2 2", "-2 -2"};
        // Groups: the pass's dungeon name, its difficulty, and the item's x and z.
        Pattern pass = Pattern.compile(".*minecraft:item \"Dungeon Pass: (.+) \\((Normal|Hard|Boss)\\)\" at (\\S+) \\S+ (\\S+)");
        String[] named = new String[2];
        int[] tries = {0};
        List<String> out = play(printed -> {
            Matcher m = printed.stream().map(pass::matcher).filter(Matcher::matches).findFirst().orElse(null);
            // Stops once a pass was found, or after all eight spots have been tried.
            if (named[0] != null || tries[0] == spots.length) return List.of();
            if (m == null) {
                // Spawns the next silverfish, punches it to death and lists entities so the next
                // call can look for the pass.
                String[] d = spots[tries[0]++].split(" ");
                List<String> next = new ArrayList<>(List.of("spawn silverfish " + d[0] + " 64 " + d[1]));
                next.addAll(KILL_SILVERFISH);
                next.add("entities");
                return next;
            }
            // Kept for the assertions: the dungeon and difficulty named on the pass.
            named[0] = m.group(1);
            named[1] = m.group(2);
            // Walks to the item to pick it up; the first use starts its run, the second is refused
            // during the countdown, after the countdown the hand is empty, and a pass given by
            // command is used last.
            return List.of("move " + (Float.parseFloat(m.group(3)) - 0.5f) + " 0 " + (Float.parseFloat(m.group(4)) - 0.5f),
                    "tick 12", "use", "use", "tick 220", "use", "give garnovel_dungeonology:dungeon_pass", "use");
        }, "/dg start hard spider_cave");
        String all = String.join("\n", out);
        // The hard start by command is refused at world level 30, yet the pass's run starts
        // without that check.
        assertTrue(out.contains("[chat] Your world level 30 is too low; this difficulty needs 71."), all);
        assertTrue(named[0] != null, all);
        assertEquals("[chat] " + named[0] + " starts in 10 seconds.", after(out, "> use"), all);
        assertTrue(out.contains("[chat] You cannot use a pass right now."), all);
        assertTrue(out.contains("[chat] Entered " + named[0] + " (" + named[1] + ")."), all);
        assertTrue(out.contains("[use] nothing in hand"), all);
        // A pass given by command, with no dungeon on it, is rejected.
        assertEquals("[chat] This dungeon pass is not valid.", out.get(out.lastIndexOf("> use") + 1), all);
    }

    @Test
    void runMobsDropTicketsAndARunCostsOne() throws IOException {
        // Each kill drops a ticket.
        config("{\"entryTicketDropChance\": 1.0}");
        // The second START comes inside the run, after the only ticket was spent, and is refused.
        List<String> lines = new ArrayList<>(List.of(TICKET, START, "tick 220", START, "spawn silverfish -61 68 0"));
        lines.addAll(KILL_SILVERFISH);
        // tick 12 lets the player pick up the dropped ticket, which pays for a new start after /dg
        // exit.
        lines.addAll(List.of("tick 12", "/dg exit", START));
        List<String> out = Play.play(dir, lines.toArray(String[]::new));
        String all = String.join("\n", out);
        assertEquals("[chat] You need 1 entry tickets.", after(out.subList(out.indexOf("> tick 220"), out.size()), "> " + START), all);
        assertEquals("[chat] Spider Cave starts in 10 seconds.", out.get(out.lastIndexOf("> " + START) + 1), all);
    }

    @Test
    void structureOfAnotherWorldIsListedLocatedAndRun() {
        // Typing fortress filters the menu, the click at 200 125 picks its row, and the next click
        // starts the run.
        List<String> out = Play.play(dir, TICKET, "/dg", "tick 2", "type fortress", "tick 2", "click 200 125",
                "click 170 190", "tick 220", "where");
        String all = String.join("\n", out);
        String list = out.stream().filter(l -> l.contains("dungeon_list")).findFirst().orElseThrow();
        assertTrue(list.contains("{id=external|minecraft:the_nether|minecraft:fortress, label=Fortress"), all);
        assertTrue(list.contains("{id=external|minecraft:the_end|minecraft:end_city"), all);
        // No structure of the overworld is offered.
        assertFalse(list.contains("|minecraft:overworld|"), all);
        assertTrue(out.contains("[chat] Entered Fortress (Easy)."), all);
        // The run takes place in the structure's own world.
        assertEquals("minecraft:the_nether", Play.lastWhere(out).group(2), all);
    }

    @Test
    void ambientPromptStartsAFreeRunOnYesAndStopsInThatWorldOnNo() {
        String opened = "[screen] opened AmbientDungeonPromptScreen \"A Dungeon Nearby\"";
        // No tickets are given, so the prompt's run is free; after No in the nether, 100 ticks
        // pass there and the prompt must not reopen.
        List<String> out = Play.play(dir, "tp the_nether 0 70 0", "tick 5", "click No", "tick 100",
                "tp the_end 10 70 20", "tick 5", "click Yes", "tick 5", "where");
        String all = String.join("\n", out);
        int no = out.indexOf("> click No");
        assertTrue(out.subList(0, no).contains(opened), all);
        assertFalse(out.subList(no, out.indexOf("> tp the_end 10 70 20")).contains(opened), all);
        // The prompt in the end names the world as its dungeon.
        assertTrue(out.contains("[payload] garnovel_dungeonology:ambient_dungeon_prompt {label=The End}"), all);
        assertTrue(out.contains("[chat] Entered The End (Easy)."), all);
        // The player stays where the tp put them when the run begins.
        assertTrue(Play.lastWhere(out).group(0).contains("minecraft:the_end at 10.0 70.0 20.0"), all);
    }

    @Test
    void portalBlocksOfDungeonModsFilterTheListAndTheHandoffFallsBack() throws IOException {
        // data/dungeonz/worldgen/structure/dark_dungeon.json (test resources) stands for a structure of that mod.
        String portal = "setblock 3 64 0 dungeonz:dungeon_portal";
        // The menu is opened once before the portal is placed, to record the unfiltered list.
        List<String> out = Play.play(dir, TICKET, "/dg", "tick 2", "esc", portal, "useblock 3 64 0", "tick 2",
                "click 200 125", "click 170 190", "tick 220", "where");
        String all = String.join("\n", out);
        // Two lines after the /dg echo comes the list, which begins with a custom map.
        assertTrue(out.get(out.indexOf("> /dg") + 2).contains("entries=[{id=custom|"), all);
        int used = out.indexOf("> useblock 3 64 0") + 2; // its "> tick 2"
        // Using the portal lists only that mod's structure, as an external entry of the end.
        assertTrue(out.get(used + 1).contains("entries=[{id=external|minecraft:the_end|dungeonz:dark_dungeon, label=Dark Dungeon,"), all);
        assertFalse(out.get(used + 1).contains("custom|") || out.get(used + 1).contains("fortress"), all);
        // The menu opens right after its list payload.
        assertEquals("[screen] opened DungeonMenuScreen \"Dungeons\"", out.get(used + 2), all);
        // Without DungeonZ the reflective handoff fails: the player is told to use the portal and stays.
        assertTrue(out.contains("[chat] Use this dungeon's own portal to enter it."), all);
        assertEquals("minecraft:overworld", Play.lastWhere(out).group(2), all);

        // Portal use allowed: the click passes to the block, and the list reopened nearby is filtered.
        config("{\"disableExternalDungeonPortalUse\": false}");
        out = Play.play(dir, portal, "useblock 3 64 0", "tick 2", "/dg", "tick 2", "esc", "tp overworld 100 64 0", "/dg", "tick 2");
        all = String.join("\n", out);
        // The use prints only that nothing happens, and no menu payload appears before the next
        // command.
        assertEquals(List.of("[block] nothing happens", "> tick 2", "> /dg"), out.subList(out.indexOf("> useblock 3 64 0") + 1, out.indexOf("> /dg") + 1), all);
        String reopened = out.get(out.indexOf("> /dg") + 2);
        // Opened near the portal, the list leaves out the custom maps.
        assertTrue(reopened.contains("dungeon_list") && !reopened.contains("custom|"), all);
        // Opened 100 blocks away, the list includes the custom maps again.
        assertTrue(out.get(out.lastIndexOf("> /dg") + 2).contains("entries=[{id=custom|"), all);
    }

    @Test
    void runProtectsItsBlocksLootAndPartyAndKeepsPlayersInside() throws IOException {
        // Tickets drop on each kill and passes never, so the only loot checked is the ticket.
        config("{\"entryTicketDropChance\": 1.0, \"dungeonPassDropChance\": 0.0}");
        // A wave mob appears in the entity listing with a "Lv." name; group 1 is its entity
        // number.
        Pattern waveMob = Pattern.compile("  #(\\d+) \\S+ \"Lv\\..*");
        List<String> out = play(printed -> {
            // Third round: after the wave kill and its tick 5, nothing more is played.
            if (printed.contains("> tick 5")) return List.of();
            // First round: place a gold block under the player, have a silverfish 2 blocks east
            // drop a ticket, blow up that spot, and list entities.
            if (!printed.contains("> entities")) {
                Matcher at = Play.lastWhere(printed);
                String x = at.group(3), y = at.group(4), z = at.group(5), loot = (Float.parseFloat(x) + 2) + " " + y + " " + z;
                List<String> next = new ArrayList<>(List.of("give minecraft:gold_block",
                        "useblock " + x + " " + (Float.parseFloat(y) - 1) + " " + z, "spawn silverfish " + loot));
                next.addAll(KILL_SILVERFISH);
                next.addAll(List.of("tick 10", "explode " + loot + " 2", "entities"));
                return next;
            }
            // Second round: kill the first wave mob listed, list entities again, then teleport far
            // off and then below the floor, and each teleport should pull the player back.
            String mob = printed.stream().map(waveMob::matcher).filter(Matcher::matches).findFirst().orElseThrow().group(1);
            String tp = "tp garnovel_dungeonology:abyssal_halls ";
            return List.of("kill " + mob, "tick 5", "entities", tp + "400 70 0", "tick 2", "tick 30", tp + "0 -62 20", "tick 2", "where");
        }, "as Bob where", "/dg create", "/dg invite Bob", "as Bob /dg accept", TICKET, "/dg start easy alchemy_furnace",
                "as Bob /dg yes", "tick 220", "move 1 0 0", "as Bob move -1 0 0", "tick 120", "attack Bob", "where");
        String all = String.join("\n", out);
        assertTrue(after(out, "> attack Bob").endsWith("health 20.0/20.0"), all); // no friendly fire
        // The line after the useblock echo is the refusal.
        assertEquals("[block] refused", out.get(out.indexOf("> give minecraft:gold_block") + 3), all);
        // The ticket dropped by the (untagged) silverfish outlasts the explosion; the tagged wave mob of
        // this theme drops nothing.
        String items = "(?s).*> entities\n(  .*\n)*  #\\d+ minecraft:item \"Entry Ticket\".*";
        List<String> second = out.subList(out.lastIndexOf("> entities"), out.size());
        // The first listing, taken after the explosion, still holds the ticket.
        assertTrue(String.join("\n", out.subList(0, out.lastIndexOf("> entities"))).matches(items), all);
        // Before the first tp, the second listing holds one item, the surviving ticket, so the
        // killed wave mob added none.
        assertEquals(1, second.stream().takeWhile(l -> !l.startsWith("> tp")).filter(l -> l.contains("minecraft:item")).count(), all);
        // Both teleports, far out and below the floor, are undone.
        assertEquals(2, out.stream().filter(l -> l.equals("[action bar] You were pulled back into the dungeon.")).count(), all);
        // The final where shows the player pulled back inside the dungeon world.
        assertTrue(Play.lastWhere(out).group(0).contains("abyssal_halls at 0.5 65.0 23.5"), all);
    }
}
