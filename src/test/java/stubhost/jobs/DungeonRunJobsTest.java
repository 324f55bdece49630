/*
 * Plays scripted sessions through Play and checks the printed lines for a run's whole course:
 * entry, wave kills, the boss, completion, the loot summary with its overflow into the ender chest
 * or into storage, the way home, and staged maps. Each test joins the output into one string that
 * serves as every assertion's failure message, and finds events by the index of their echoed "> "
 * lines. killUntilDone instead drives Play round by round, choosing each next input from what has
 * been printed so far.
 */
package stubhost.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Play;

// Job 4 of ../shared/JOBS.md (a run to its end, its rewards' overflow with the inventory mods present), with the realm boss damage tag and the gem rewards.
class DungeonRunJobsTest {
    /**
     * Starting a run takes one ticket, which frees the slot it sat in.
     */
    static final String TICKET = "give garnovel_dungeonology:entry_ticket 1";
    static final String DONE = "[chat] Dungeon complete!";

    @TempDir
    Path dir;

    @Test
    void clearRunEndsWithRewardsLootSummaryAndTheWayHome() {
        // Slot 0 holds the ticket, the other 35 slots rotten flesh: after the start one slot is free.
        List<String> out = Play.play(dir, TICKET, "give minecraft:rotten_flesh 2240", "/dg start easy spider_cave",
                "tick 220", "break -61 68 0", "break -61 69 0", "break -60 68 1", "break -60 69 1", "break 0 64 0",
                "move 12 0 0", "tick 5", "kill nearest", "tick 2",
                // The boss room of Spider Cave lies 112 blocks east of its start; the boss spawns on entering.
                "tp garnovel_dungeonology:abyssal_halls 52.5 68 0.5", "tick 5", "kill nearest", "tick 2", "inventory",
                "click Confirm", "tick 200", "click Yes", "tick 2", "where", "tick 300",
                "tp garnovel_dungeonology:abyssal_halls 0.5 70 0.5", "break 0 64 0");
        String all = String.join("\n", out);
        // A block of the run's world broken during the run stays in place; the last assertion
        // finds the same spot empty after the run.
        assertEquals("[block] minecraft:deepslate at 0 64 0 stays", out.get(out.indexOf("> break 0 64 0") + 1), all);
        // The start lies in the rim band of the cave, but no wall is built where the player stands.
        assertEquals(4, out.stream().filter(l -> l.matches("\\[block] nothing to break at -6[01] 6[89] [01]")).count(), all);
        // Nearing the first room spawned its wave, and the kill is counted on the HUD.
        assertTrue(out.get(out.indexOf("> kill nearest") + 1).matches("\\[kill\\] .*\"Lv\\.\\d+ .*\\(dead\\)"), all);
        // After the one wave kill, the HUD counts 1 of 70 with the boss still alive.
        assertTrue(all.contains("current=1, total=70, bossAlive=true"), all);
        assertTrue(out.contains(DONE), all);
        // Captures the first reward's text, up to the first comma or closing bracket, so it can be
        // looked for in the inventory.
        Matcher loot = Pattern.compile("loot_summary \\{label=Spider Cave, items=\\[([^,\\]]+)").matcher(all);
        assertTrue(loot.find(), all);
        // The first reward took the slot freed by the ticket, ahead of the 35 untouched stacks.
        assertTrue(out.contains("[inventory] " + loot.group(1) + ", 64 minecraft:rotten_flesh" + ", 64 minecraft:rotten_flesh".repeat(34)), all);
        // Rewards that did not fit are reported as sent to the ender chest, and the next line
        // lists the ender chest's contents with a count.
        assertTrue(all.matches("(?s).*\\] x\\d+ went to your ender chest.*\n\\[ender chest\\] \\d+ .*"), all);
        assertTrue(out.contains("[screen] opened LootSummaryScreen \"Loot Summary\""), all);
        // The return prompt opens only after the loot summary is confirmed.
        assertTrue(out.indexOf("[screen] opened ReturnPromptScreen \"Return Home\"") > out.indexOf("> click Confirm"), all);
        assertTrue(out.contains("[chat] You returned home."), all);
        // Only the where printed before tick 300 counts: it shows the player already home after
        // answering Yes.
        assertEquals("minecraft:overworld", Play.lastWhere(out.subList(0, out.indexOf("> tick 300"))).group(2), all);
        assertEquals("[block] nothing to break at 0 64 0", out.get(out.size() - 1), all);
    }

    @Test
    void withTheInventoryModsInModsARewardThatDidNotFitGoesToStorage() throws Exception {
        // The two JSON files under mods make the inventory mods count as present; their ids are
        // all the test supplies.
        Files.createDirectories(dir.resolve("mods"));
        Files.writeString(dir.resolve("mods/svr_inventory.json"), "{\"id\": \"svr_inventory\"}");
        Files.writeString(dir.resolve("mods/garnovel_inv.json"), "{\"id\": \"garnovel_inv\"}");
        // The flesh is given after the start: 2304 is 36 stacks of 64, which fills every slot once
        // the ticket is gone, so no reward fits.
        List<String> out = Play.play(dir, TICKET, "/dg start easy wither_realm", "tick 220", "give minecraft:rotten_flesh 2304",
                "move 0 0 -10", "tick 5", "kill minecraft:wither", "tick 2", "inventory");
        String all = String.join("\n", out);
        Matcher stored = Pattern.compile("\\] x(\\d+) went to your storage").matcher(all);
        // With those mods present, overflow goes to storage and not to the ender chest.
        assertTrue(stored.find() && !all.contains("went to your ender chest"), all);
        // The storage listing must begin with the same count that was reported as stored.
        assertTrue(all.matches("(?s).*\n\\[storage\\] " + stored.group(1) + " .*"), all);
    }

    @Test
    void realmBossHitsWithItsDamageTagAndItsDeathEndsTheRun() {
        // After the countdown, walking 10 blocks along negative z enters the arena; a hurt of 3
        // should then cost 6 health, so 20 - 6 = 14.
        List<String> out = Play.play(dir, TICKET, "/dg start easy wither_realm", "tick 220", "move 0 0 -10", "tick 5",
                "hurt 3 mob_attack minecraft:wither", "kill minecraft:wither", "tick 2");
        String all = String.join("\n", out);
        assertTrue(all.contains("label=Wither Realm, current=0, total=1, bossAlive=true, seconds=0, objectiveKey=hud.garnovel_dungeonology.objective.boss"), all);
        // The boss spawned as the player entered its arena; its damage tag doubles its hits on easy.
        assertTrue(out.get(out.indexOf("> hurt 3 mob_attack minecraft:wither") + 1).endsWith("health 14.0/20.0"), all);
        // Killing the wither alone completes the run, matching the HUD's total of 1.
        assertTrue(out.indexOf(DONE) > out.indexOf("> kill minecraft:wither"), all);
        assertTrue(all.contains("loot_summary {label=Wither Realm"), all);
    }

    @Test
    void aRunStartedBeforeGoingHomeIsNotDroppedWithTheFinishedOne() {
        // Two tickets pay for both runs; esc closes the finished run's screen without going home,
        // and the Spider Cave run must still exist when /dg exit fails it.
        List<String> out = Play.play(dir, TICKET, TICKET, "/dg start easy wither_realm", "tick 220", "move 0 0 -10", "tick 5",
                "kill minecraft:wither", "tick 2", "esc", "/dg start easy spider_cave", "tick 240", "/dg exit");
        String all = String.join("\n", out);
        assertTrue(out.contains("[chat] Entered Spider Cave (Easy)."), all);
        assertTrue(out.get(out.indexOf("> /dg exit") + 1).equals("[chat] The dungeon run failed."), all);
    }

    @Test
    void gemMapWithoutTheAffixModAnnouncesNoGems() {
        List<String> out = killUntilDone("gem_hollow");
        String all = String.join("\n", out);
        assertTrue(out.contains(DONE), all);
        // Completing the map prints no gem reward line.
        assertFalse(all.matches("(?s).*Reward: \\d+ gems.*"), all);
    }

    @Test
    void stagedMapGoesOnToStageTwoBeforeItsRewards() {
        List<String> out = killUntilDone("twin_gate");
        String all = String.join("\n", out);
        int stageTwo = out.indexOf("[chat] Stage two: Twin Gate Descent");
        assertTrue(stageTwo > 0 && out.indexOf(DONE) > stageTwo, all);
        // No reward is announced before stage two begins.
        assertFalse(out.subList(0, stageTwo).stream().anyMatch(l -> l.startsWith("[chat] Reward")), all);
        // Stage two counts as a run of its own, with a fresh total of 71.
        assertTrue(all.contains("label=Twin Gate Descent II, current=0, total=71"), all);
        assertTrue(all.contains("loot_summary {label=Twin Gate Descent II"), all);
    }

    /** Starts an easy run of the map, then fights zombies spawned at the player's feet (hostiles in the run's bounds count) until it is done. */
    List<String> killUntilDone(String map) {
        // The fixed opening: a sword for quick kills, the ticket, the start, the countdown, and a
        // where so the first spawn has coordinates.
        Deque<String> todo = new ArrayDeque<>(List.of("give minecraft:netherite_sword", TICKET, "/dg start easy " + map, "tick 220", "where"));
        // A one-element array so the lambda can count rounds; -1 marks the session as finishing.
        int[] steps = {0};
        return Play.play(dir, out -> {
            // Queued lines go first; once the session is finishing, the queue is empty, so poll
            // yields null and the session ends.
            if (!todo.isEmpty() || steps[0] < 0) return todo.poll();
            // After completion, or after about 2000 rounds as a cap, one last tick 2 is played
            // before the session ends.
            if (out.contains(DONE) || steps[0]++ > 2000) {
                steps[0] = -1;
                return "tick 2";
            }
            String last = out.get(out.size() - 1);
            // The target survived the hit, so it is attacked again.
            if (last.startsWith("[attack]") && !last.endsWith("(dead)")) return "attack nearest";
            // The target is dead: wait a tick and queue a where so the next spawn uses the
            // player's current spot.
            if (last.startsWith("[attack]")) {
                todo.add("where");
                return "tick 1";
            }
            // Otherwise the last line is a where report whose groups 3 to 5 are coordinates, so
            // the zombie spawns at the player's feet and is attacked next.
            Matcher at = Play.lastWhere(out);
            todo.add("attack nearest");
            return "spawn minecraft:zombie " + at.group(3) + " " + at.group(4) + " " + at.group(5);
        });
    }
}
