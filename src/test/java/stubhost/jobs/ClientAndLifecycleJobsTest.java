package stubhost.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Play;
import stubhost.launch.Launcher;

// Jobs 19-25: HUDs, HUD editors, settings, config files, saved state, items, other mods' fallbacks.
class ClientAndLifecycleJobsTest {
    static final String TICKET = "give garnovel_dungeonology:entry_ticket ";
    static final String START = "/dg start easy spider_cave";
    static final String TO_BOSS = "tp garnovel_dungeonology:abyssal_halls ";
    static final int GOLD = 0xC9A24B;

    @TempDir
    Path dir;

    static String play(Path dir, String... lines) {
        return String.join("\n", Play.play(dir, lines));
    }

    /** The colour at a GUI position (640x360) of a saved frame. */
    static int rgb(Path png, int x, int y) throws IOException {
        BufferedImage image = ImageIO.read(png.toFile());
        int scale = image.getWidth() / 640;
        return image.getRGB(x * scale + 1, y * scale + 1) & 0xFFFFFF;
    }

    /** Makes the local player an operator, as a server's ops.json lists one. */
    static void op(Path dir) throws IOException {
        Files.writeString(dir.resolve("ops.json"), "[{\"name\": \"Player\", \"level\": 4}]");
    }

    static String json(Path file) throws IOException {
        return Files.readString(file).replaceAll("\\s", "");
    }

    @Test
    void hudsDrawCountdownProgressPartyAndTheHeldScoreboard() throws IOException {
        Path count = dir.resolve("c.png"), run = dir.resolve("r.png"), held = dir.resolve("s.png");
        String out = play(dir, TICKET + 1, "/dg create", START, "tick 5", "shot " + count, "tick 215", "esc", "shot " + run,
                "hold scoreboard", "shot " + held, "release scoreboard");
        assertTrue(out.contains("dungeon_hud {visible=true, countdown=true, label=Spider Cave, current=0, total=0, bossAlive=false, seconds=10"), out);
        assertTrue(out.contains("dungeon_hud {visible=true, countdown=false, label=Spider Cave, current=0, total=70, bossAlive=true"), out);
        assertTrue(out.contains("party_hud {visible=true, members=[{uuid=") && out.contains("name=Player, level=30, kills=0, damageDealt=0, partyMember=true"), out);
        // The ranking comes from Growthology only; without it none is sent.
        assertFalse(out.contains("garnovel_dungeonology:ranking"), out);
        // Gold top edges: the countdown panel at y 24, then the centred progress panel at y 155.
        assertEquals(GOLD, rgb(count, 320, 24));
        assertEquals(GOLD, rgb(run, 320, 155));
        assertNotEquals(GOLD, rgb(run, 320, 24));
        // The party HUD's gold left edge at (8, 80), drawn 90% opaque.
        int party = rgb(run, 9, 100);
        assertTrue(Math.abs((party >> 16) - 0xC9) < 0x20 && Math.abs((party >> 8 & 0xFF) - 0xA2) < 0x20, Integer.toHexString(party));
        // The scoreboard's frame (y 18) only while its key is held.
        assertEquals(0xB8924A, rgb(held, 320, 18));
        assertNotEquals(0xB8924A, rgb(run, 320, 18));
    }

    @Test
    void hudEditorsDragNudgeFadeScaleAndResetTheHudTheGameDraws() throws IOException {
        Path shot = dir.resolve("h.png"), client = dir.resolve("config/garnovel_dungeonology_client.json");
        // Centred (226,155) dragged by (-200,-100), nudged X+10; opacity 50%; scale 150%; the party HUD dragged by (200,100).
        play(dir, "key edit_hud", "drag 320 180 120 80", "click X +10", "click 320 302", "click 396 246", "click Confirm",
                TICKET + 1, START, "tick 220", "esc", "shot " + shot,
                "config", "click Party HUD", "drag 20 90 220 190", "click Confirm");
        assertTrue(json(client).contains("\"hudX\":36,\"hudY\":55,\"hudOpacity\":0.5,\"hudScale\":1.5,\"partyHudX\":208,\"partyHudY\":180"), json(client));
        // The run's HUD used it: at 1.5x from (36,55) it reaches (300,120), half see-through; the centre is bare sky.
        int blue = rgb(shot, 300, 120) & 0xFF;
        assertTrue(blue > 0x30 && blue < 0xC0, Integer.toHexString(blue));
        assertTrue((rgb(shot, 320, 180) & 0xFF) > 0xE0);

        play(dir, "config", "click Dungeon HUD", "click Reset", "click Confirm", "click Done");
        assertTrue(json(client).contains("\"hudX\":-2147483648,\"hudY\":-2147483648,\"hudOpacity\":0.5"), json(client));
    }

    @Test
    void settingsScreenFetchesSendsAndSavesTheValues() throws IOException {
        // A player who is no operator sends the drop rate; the server keeps its value and sends it back.
        String refused = play(dir, "config", "tick 2", "click 320 198", "tick 2", "screen");
        assertTrue(refused.contains("Entry ticket drop rate: 2.5%") && !refused.contains("entryTicketDropChance=0.5"), refused);
        assertTrue(json(dir.resolve("config/garnovel_dungeonology.json")).contains("\"entryTicketDropChance\":0.025"));

        // Drop rate slider to 50%, both toggles flipped, scoreboard scale slider to 150%.
        op(dir);
        String out = play(dir, "config", "tick 2", "click 320 198", "click Dungeon mod portals", "click Party HUD outside",
                "click 408 152", "tick 2", "screen", "/dg create", "tick 20");
        assertTrue(out.contains("dungeon_config {entryTicketDropChance=0.025, disableExternalDungeonPortalUse=true, showPartyHudOutsideDungeon=true}"), out);
        assertTrue(out.contains("dungeon_config {entryTicketDropChance=0.5, disableExternalDungeonPortalUse=false, showPartyHudOutsideDungeon=false}"), out);
        assertTrue(out.contains("slider \"Scoreboard scale: 150%\""), out);
        assertFalse(out.contains("party_hud {visible=true"), out);
        assertTrue(json(dir.resolve("config/garnovel_dungeonology.json")).contains(
                "\"entryTicketDropChance\":0.5,\"dungeonPassDropChance\":0.05,\"disableExternalDungeonPortalUse\":false,\"showPartyHudOutsideDungeon\":false"));
        assertTrue(json(dir.resolve("config/garnovel_dungeonology_client.json")).contains("\"scoreboardScale\":1.5"));
    }

    @Test
    void configFilesAreLoadedWrittenBackAndSurviveARestart() throws IOException {
        Path server = dir.resolve("config/garnovel_dungeonology.json"), client = dir.resolve("config/garnovel_dungeonology_client.json");
        Files.createDirectories(server.getParent());
        Files.writeString(server, "{\"entryTicketDropChance\": 0.2}");
        Files.writeString(client, "{\"scoreboardScale\": 0.75}");
        op(dir);
        String first = play(dir, "config", "tick 2", "screen", "click Dungeon mod portals", "click 408 152", "tick 2");
        assertTrue(first.contains("entryTicketDropChance=0.2, disableExternalDungeonPortalUse=true"), first);
        assertTrue(first.contains("Scoreboard scale: 75%"), first);
        assertTrue(json(server).contains("\"dungeonPassDropChance\":0.05"), json(server));
        assertTrue(json(client).contains("\"partyHudOpacity\":0.9"), json(client));

        String second = play(dir, "config", "tick 2", "screen");
        assertTrue(second.contains("entryTicketDropChance=0.2, disableExternalDungeonPortalUse=false"), second);
        assertTrue(second.contains("Scoreboard scale: 150%"), second);

        // A broken file: the defaults apply and the file is left for its owner to mend.
        Files.writeString(server, "{broken");
        String third = play(dir, "config", "tick 2");
        assertTrue(third.contains("entryTicketDropChance=0.025, disableExternalDungeonPortalUse=true"), third);
        assertEquals("{broken", Files.readString(server));
    }

    @Test
    void dungeonSlotsCompletionCountsAndArenaEscrowSurviveARestart() {
        // Spider Cave's boss room is 112 blocks east of its start; run n (slot n) sits 256n blocks east. A restart after each clear.
        String cleared = "";
        for (int slot = 0; slot < 3; slot++) {
            List<String> out = Play.play(dir, TICKET + 1, START, "tick 220", "esc", "where", TO_BOSS + (50 + 256 * slot) + " 69 0", "tick 2", "kill minecraft:spider");
            assertTrue(out.get(out.indexOf("> where") + 1).contains("abyssal_halls at " + (256 * slot - 60.5) + " "), String.join("\n", out));
            cleared += String.join("\n", out);
        }
        // Every 3rd easy clear of a map brings the pity reward: the third one only.
        assertEquals(3, cleared.split("Dungeon complete!", -1).length - 1, cleared);
        assertEquals(1, cleared.split("Pity reward: Epic equipment", -1).length - 1, cleared);
        assertTrue(cleared.indexOf("Pity reward") > cleared.lastIndexOf("> give"), cleared);

        // Both stakes are held when the server dies (no stop, nothing settled); after the restart each is paid back on joining.
        Path arena = dir.resolve("arena");
        List<String> script = new ArrayList<>(List.of("as Bob where", "coins Player 500", "coins Bob 500", "/dg arena invite Bob",
                "as Bob /dg arena accept", "/dg arena stake 100", "/dg arena lock", "/dg arena confirm", "as Bob /dg arena confirm"));
        String runDir = System.getProperty("stubhost.runDir");
        assertThrows(IllegalStateException.class, () -> Play.play(arena, printed -> {
            if (script.isEmpty()) throw new IllegalStateException("the server dies");
            return script.remove(0);
        }));
        if (runDir == null) System.clearProperty("stubhost.runDir");
        else System.setProperty("stubhost.runDir", runDir);
        List<String> after = Play.play(arena, "as Bob where");
        String paid = "[chat] Arena payout from an earlier match: 1 silver";
        assertTrue(after.contains(paid) && after.contains("[Bob] " + paid), String.join("\n", after));
    }

    @Test
    void ticketAndPassAreRegisteredAndTheTicketIsInTheCreativeTab() throws ReflectiveOperationException {
        String out = play(dir, TICKET + 1, "give garnovel_dungeonology:dungeon_pass 1");
        assertTrue(out.contains("[give] Gave 1 [Entry Ticket] to Player") && out.contains("[give] Gave 1 [Dungeon Pass] to Player"), out);
        // The console lists no creative tab: read the tab of the game that just ran (its entries come from the mod's listener).
        ClassLoader game = Launcher.gameLoader();
        Class<?> groups = Class.forName("net.minecraft.class_7706", true, game);
        Object tab = groups.getMethod("get", Class.forName("net.minecraft.class_5321", true, game)).invoke(null, groups.getField("field_41062").get(null));
        String entries = String.valueOf(tab.getClass().getMethod("entries").invoke(tab));
        assertTrue(entries.contains("garnovel_dungeonology:entry_ticket"), entries);
    }

    @Test
    void withoutTheOtherModsLevelsReadThirtyAndRewardsAndThePartyScreenFallBack() {
        String out = play(dir, "/dg", "tick 2", "esc", "/dg create", "key party_screen", "tick 2", "esc",
                TICKET + 1, START, "tick 220", "esc", TO_BOSS + "50 69 0", "tick 2", "kill minecraft:spider");
        // Worldology and Growthology absent: levels read 30, which unlocks the list.
        assertTrue(out.contains("dungeon_list {unlocked=true, worldologyLevel=30"), out);
        // Trinkets and Accessories absent: the party screen shows the equipment and no accessories.
        assertTrue(out.contains("name=Player, level=30, health=20.0, maxHealth=20.0, equipment=[") && out.contains("accessories=[]}"), out);
        assertTrue(out.contains("[screen] opened PartyScreen \"Party\""), out);
        // Affixology absent: a plain item is still given as the run's equipment reward.
        assertTrue(out.contains("[chat] Reward: Rare equipment"), out);
    }
}
