package stubhost.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Play;

// Jobs 1, 2, 3 and 5 of JOBS.md: the dungeon list, starting a run (screens, commands), leaving or failing it.
// Each session starts with a tick (a run left by an earlier session of this process fails there) and ends outside a run.
class DungeonStartJobsTest {
    static final String TICKETS = "give garnovel_dungeonology:entry_ticket ", START = "/dg start easy spider_cave";
    static final String FAILED = "[chat] The dungeon run failed.", NO_TICKET = "[chat] You need 1 entry tickets.";

    @TempDir
    Path dir;

    /** The line printed right after the first echo of this input line. */
    static String after(List<String> out, String line) {
        return out.get(out.indexOf("> " + line) + 1);
    }

    @Test
    void dungeonListFromEveryEntryAndInfoInARun() {
        List<String> out = Play.play(dir, "tick", "/dg", "tick", "/dg open", "tick", "/dungeonology open", "tick",
                "/dungeon open", "tick", "esc", "key open_menu", "tick", "esc", TICKETS + 1, START, "tick 220", "esc",
                "key open_menu", "tick", "/dg exit");
        String all = String.join("\n", out);
        assertEquals(5, out.stream().filter("[screen] opened DungeonMenuScreen \"Dungeons\""::equals).count(), all);
        String list = out.stream().filter(l -> l.contains("dungeon_list")).findFirst().orElseThrow();
        // Today's custom maps and the structures found in the other worlds.
        assertTrue(list.contains("label=Spider Cave, ") && list.contains("label=Twin Gate Descent, ")
                && list.contains("label=Fortress, ") && list.contains("label=End City, "), list);
        // Stage-two maps are left out of the list.
        assertFalse(list.contains("Descent II") || list.contains("twin_gate_depths") || list.contains("cinderfall_core"), list);
        assertTrue(out.subList(out.lastIndexOf("> key open_menu"), out.size())
                .contains("[screen] opened DungeonInfoScreen \"Dungeon Info\""), all);
    }

    @Test
    void menuRowAndCardStartTheRunAndTakeTheTicket() {
        // Searched for "s" and sorted by name, Apocalypse City is the first row (another map without the sort or the search).
        List<String> pick = List.of("/dg", "tick", "type s", "click Sort: Default", "click 150 125", "screen", "click 170 190", "tick");
        List<String> lines = new ArrayList<>(List.of("tick"));
        lines.addAll(pick);
        lines.add(TICKETS + 1);
        lines.addAll(pick);
        lines.addAll(List.of("tick 220", "where", START, "/dg exit"));
        List<String> out = Play.play(dir, lines.toArray(String[]::new));
        String all = String.join("\n", out);
        assertTrue(out.contains("[screen] DifficultyScreen \"Choose Difficulty\""), all);
        int paid = out.indexOf("> " + TICKETS + 1);
        assertTrue(out.subList(0, paid).contains(NO_TICKET), all);
        List<String> run = out.subList(paid, out.size());
        assertTrue(run.contains("[chat] Apocalypse City starts in 10 seconds."), all);
        assertTrue(run.stream().anyMatch(l -> l.contains("dungeon_hud {visible=true, countdown=true, label=Apocalypse City")), all);
        assertTrue(run.contains("[chat] Entered Apocalypse City (Easy)."), all);
        assertTrue(run.contains("[screen] opened BuffChoiceScreen \"Choose a Buff\""), all);
        assertEquals("garnovel_dungeonology:abyssal_halls", Play.lastWhere(out).group(2), all);
        assertEquals(NO_TICKET, after(out, START), all);
    }

    @Test
    void startByCommandRefusesALockedDifficulty() {
        // The short form with a dungeon, through to the dungeon world, is ConsoleTest's run.
        List<String> out = Play.play(dir, "tick", TICKETS + 2, "/dg start normal spider_cave", "/dungeonology start easy");
        String all = String.join("\n", out);
        assertTrue(after(out, "/dg start normal spider_cave").matches("\\[chat] Your world level 30 is too low; this difficulty needs \\d+\\."), all);
        // The long form starts the Blackstone map, open only on the days its rotation picks it.
        assertTrue(after(out, "/dungeonology start easy").matches("\\[chat] (Blackstone Reliquary starts in 10 seconds|This map is closed today)\\."), all);
    }

    @Test
    void exitDeathAndLeavingTheWorldFailTheRunAndSendThePlayerHome() {
        List<String> out = Play.play(dir, "tick", TICKETS + 1, START, "tick 220", "hurt 1000", "respawn",
                TICKETS + 2, START, "tick 220", "/dg exit", "where", "/dungeonology leave",
                START, "tick 220", "tp minecraft:the_nether 0 64 0", "tick", "where");
        String all = String.join("\n", out);
        List<String> seen = out.subList(out.indexOf("> hurt 1000"), out.size()).stream()
                .filter(l -> l.startsWith("[where]") || l.equals(FAILED) || l.equals("[chat] You are not in a dungeon run."))
                .map(l -> l.replaceAll(" at .*", "")).toList();
        String home = "[where] Player minecraft:overworld";
        assertEquals(List.of("[where] Player garnovel_dungeonology:abyssal_halls", FAILED, home, FAILED, home,
                "[chat] You are not in a dungeon run.", "[where] Player minecraft:the_nether", FAILED, home), seen, all);

        // A missed deadline (easy: 5400 s). The objective is rolled, and the custom maps that roll it rotate daily,
        // so the Fortress (a structure of the nether, open every day) is started from the list until it rolls TIMED.
        Deque<String> next = new ArrayDeque<>(List.of("tick", TICKETS + 40));
        int[] tries = {0};
        List<String> timed = Play.play(dir, printed -> {
            if (next.isEmpty() && !printed.contains("> tick 107800") && tries[0]++ < 40) {
                String last = printed.stream().filter(l -> l.contains("dungeon_hud {visible=true, countdown=false")).reduce((a, b) -> b).orElse("");
                next.addAll(last.contains("objective.timed") ? List.of("tick 107800", "tick 400", "where")
                        : List.of("/dg exit", "/dg", "tick", "type fortress", "click 150 125", "click 170 190", "tick 221"));
            }
            return next.poll();
        });
        all = String.join("\n", timed.subList(Math.max(0, timed.size() - 40), timed.size()));
        int deadline = timed.indexOf("> tick 400");
        assertTrue(deadline > 0 && !timed.subList(timed.indexOf("> tick 107800"), deadline).contains(FAILED), all);
        assertTrue(timed.subList(deadline, timed.size()).contains(FAILED), all);
        assertEquals("minecraft:overworld", Play.lastWhere(timed).group(2), all);
    }
}
