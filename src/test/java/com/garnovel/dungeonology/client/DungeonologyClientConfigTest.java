/*
 * Checks that DungeonologyClientConfig clamps values both when it reads its JSON file and when its
 * setters are called. It also checks that setters persist, that missing keys are written back, and
 * that a malformed file is left as is. Both tests write the real client config file and then call
 * load(), so neither depends on what the other left.
 */
package com.garnovel.dungeonology.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class DungeonologyClientConfigTest {
    /**
     * The config file in Fabric's config directory; each test overwrites it before loading.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("garnovel_dungeonology_client.json");

    @Test
    void handEditedValuesAreClampedOnReadAndSettersClampAndPersist() throws Exception {
        // Every value is out of range: hudY -5 reads as 0, opacity 3.0 as 1.0, scale 0.1 as 0.5,
        // and scoreboard scale 9 as 175 percent.
        Files.writeString(FILE, "{\"hudX\": 400, \"hudY\": -5, \"hudOpacity\": 3.0, \"hudScale\": 0.1, \"scoreboardScale\": 9}");
        DungeonologyClientConfig.load();
        assertEquals(1.0F, DungeonologyClientConfig.opacity());
        assertEquals(0.5F, DungeonologyClientConfig.hudScale());
        assertEquals(175, DungeonologyClientConfig.scoreboardScalePercent());
        // 400 at scale 0.5 (width 94) is pulled in to fit: 386 on a 480 screen, 206 on a 300 one.
        assertEquals(386, DungeonologyClientConfig.resolvedX(480));
        assertEquals(206, DungeonologyClientConfig.resolvedX(300));
        assertEquals(0, DungeonologyClientConfig.resolvedY(240));
        // Keys missing from the file keep their defaults and are written back.
        assertEquals(90, DungeonologyClientConfig.partyOpacityPercent());
        assertTrue(Files.readString(FILE).contains("partyHudOpacity"));

        // Setters clamp too: 1% becomes 5, 500% becomes 175 and x -20 becomes 0. The load() that
        // follows proves the clamped values reached the file.
        DungeonologyClientConfig.setOpacityPercent(1);
        DungeonologyClientConfig.setHudScalePercent(500);
        DungeonologyClientConfig.setPosition(-20, 30);
        DungeonologyClientConfig.load();
        assertEquals(5, DungeonologyClientConfig.opacityPercent());
        assertEquals(175, DungeonologyClientConfig.hudScalePercent());
        assertEquals(0, DungeonologyClientConfig.storedX());
        assertEquals(30, DungeonologyClientConfig.storedY());

        DungeonologyClientConfig.resetCenter();
        // Centred at scale 1.75 (width 329) on a 480 screen: (480 - 329) / 2 = 75.
        assertEquals(75, DungeonologyClientConfig.resolvedX(480));
        // Nudging a centred HUD first fixes its resolved x: 75 + 5 stores 80.
        DungeonologyClientConfig.nudge(5, 0, 480, 240);
        assertEquals(80, DungeonologyClientConfig.storedX());
    }

    @Test
    void malformedFileFallsBackToDefaultsAndIsLeftUntouched() throws Exception {
        // A file that is not valid JSON.
        Files.writeString(FILE, "{ not json");
        DungeonologyClientConfig.load();
        assertTrue(DungeonologyClientConfig.isCentered());
        assertEquals(100, DungeonologyClientConfig.opacityPercent());
        assertEquals("{ not json", Files.readString(FILE));
    }
}
