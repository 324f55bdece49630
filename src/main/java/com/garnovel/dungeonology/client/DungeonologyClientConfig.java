package com.garnovel.dungeonology.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnovel.dungeonology.GarnovelDungeonologyMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Personal, client-side configuration for the dungeon HUD, the party HUD and the scoreboard
 * overlay. Persisted to a small JSON file in the Fabric config folder.
 */
@Environment(EnvType.CLIENT)
public final class DungeonologyClientConfig {
	/** Sentinel meaning "centred on that axis" instead of a stored pixel offset. */
	public static final int CENTERED = Integer.MIN_VALUE;

	/** Width and height of the dungeon progress HUD panel, used to keep it on-screen. */
	public static final int HUD_WIDTH = 188;
	/**
	 * Must equal PANEL_H in DungeonHudOverlay. The 52-tall countdown panel is not covered by this
	 * size.
	 */
	public static final int HUD_HEIGHT = 50;

	/** Width and per-row height of the party HUD, used to keep it on-screen. */
	public static final int PARTY_HUD_WIDTH = 206;
	public static final int PARTY_HUD_ROW_HEIGHT = 38;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("garnovel_dungeonology_client.json");

	/**
	 * Gson builds Values through its no-arg constructor, so keys missing from the file keep these
	 * defaults.
	 */
	private static Values values = new Values();

	private DungeonologyClientConfig() {
	}

	/** Reads the config from disk, creating defaults the first time. Safe to call more than once. */
	public static void load() {
		// Writing back after a read creates the file on first run and adds any new keys. Malformed
		// JSON skips the save, so the file is left untouched while defaults are used. An empty
		// file parses to null and keeps the current values.
		try {
			if (Files.exists(PATH)) {
				Values loaded = GSON.fromJson(Files.readString(PATH), Values.class);
				if (loaded != null) {
					values = loaded;
				}
			}
			saveQuietly();
		} catch (IOException | RuntimeException exception) {
			GarnovelDungeonologyMod.LOGGER.warn("Failed to load Dungeonology client config, using defaults", exception);
			values = new Values();
		}
	}

	/** Writes the current config to disk. Failures are logged but never thrown to callers. */
	public static void saveQuietly() {
		try {
			save();
		} catch (IOException exception) {
			GarnovelDungeonologyMod.LOGGER.warn("Failed to save Dungeonology client config", exception);
		}
	}

	public static boolean isCentered() {
		// True if either axis is centred.
		return values.hudX == CENTERED || values.hudY == CENTERED;
	}

	public static int storedX() {
		return values.hudX;
	}

	public static int storedY() {
		return values.hudY;
	}

	/** Resolves the HUD's left edge for the current screen width, clamped to fit on-screen. */
	public static int resolvedX(int screenWidth) {
		if (values.hudX == CENTERED) {
			// Example: screen width 480 at scale 1.0 gives (480 - 188) / 2 = 146.
			return Math.max(0, (screenWidth - scaledHudWidth()) / 2);
		}
		// The stored value is clamped on read only. For example, 400 on a 480 screen resolves to
		// 292.
		int max = Math.max(0, screenWidth - scaledHudWidth());
		return Math.max(0, Math.min(values.hudX, max));
	}

	/** Resolves the HUD's top edge for the current screen height, clamped to fit on-screen. */
	public static int resolvedY(int screenHeight) {
		if (values.hudY == CENTERED) {
			return Math.max(0, (screenHeight - scaledHudHeight()) / 2);
		}
		int max = Math.max(0, screenHeight - scaledHudHeight());
		return Math.max(0, Math.min(values.hudY, max));
	}

	/** Stores an explicit HUD position (in pixels) and persists it. */
	public static void setPosition(int x, int y) {
		// Negative values become 0, so CENTERED can only be set through resetCenter.
		values.hudX = Math.max(0, x);
		values.hudY = Math.max(0, y);
		saveQuietly();
	}

	/** Moves the HUD by the given delta, snapping out of "centred" mode first. */
	public static void nudge(int dx, int dy, int screenWidth, int screenHeight) {
		// Resolving first turns a centred or off-screen position into real pixels before the delta
		// is added. The upper bound is applied again at read time.
		int curX = resolvedX(screenWidth);
		int curY = resolvedY(screenHeight);
		setPosition(curX + dx, curY + dy);
	}

	/** Restores the default centred position. */
	public static void resetCenter() {
		values.hudX = CENTERED;
		values.hudY = CENTERED;
		saveQuietly();
	}

	/**
	 * HUD opacity in the {@code 0.05..1.0} range. 1.0 keeps the panel fully opaque;
	 * lower values make the dungeon progress HUD translucent.
	 */
	public static float opacity() {
		// Stored values outside the range, such as hand-edited ones, are clamped on every read and
		// not rewritten.
		return Math.max(0.05F, Math.min(1.0F, values.hudOpacity));
	}

	/** HUD opacity as a whole percentage (5..100), for display and the settings screen. */
	public static int opacityPercent() {
		return Math.round(opacity() * 100.0F);
	}

	/** Sets the HUD opacity from a percentage (clamped to 5..100%) and persists it. */
	public static void setOpacityPercent(int percent) {
		int clamped = Math.max(5, Math.min(100, percent));
		// Example: 37 percent is stored as 0.37.
		values.hudOpacity = clamped / 100.0F;
		saveQuietly();
	}

	/**
	 * HUD size multiplier for the dungeon progress panel. 1.0 is the original size;
	 * lower values shrink the panel, higher values grow it. Clamped to 0.5..1.75.
	 */
	public static float hudScale() {
		return Math.max(0.5F, Math.min(1.75F, values.hudScale));
	}

	/** HUD size as a whole percentage (50..175), for display and the settings screen. */
	public static int hudScalePercent() {
		return Math.round(hudScale() * 100.0F);
	}

	/**
	 * Sets the HUD size from a percentage (clamped to 50..175%) and persists it.
	 * Values below 100% shrink the panel, values above 100% grow it.
	 */
	public static void setHudScalePercent(int percent) {
		int clamped = Math.max(50, Math.min(175, percent));
		values.hudScale = clamped / 100.0F;
		saveQuietly();
	}

	/** Rendered pixel width of the dungeon progress panel at the current size. */
	public static int scaledHudWidth() {
		// Example: 188 * 1.75 rounds to 329.
		return Math.round(HUD_WIDTH * hudScale());
	}

	/** Rendered pixel height of the dungeon progress panel at the current size. */
	public static int scaledHudHeight() {
		return Math.round(HUD_HEIGHT * hudScale());
	}

	/** Stored party-HUD left edge. */
	public static int partyHudX() {
		return values.partyHudX;
	}

	/** Stored party-HUD top edge. */
	public static int partyHudY() {
		return values.partyHudY;
	}

	/** Resolves the party HUD's left edge for the current screen width, clamped to fit. */
	public static int partyResolvedX(int screenWidth) {
		int max = Math.max(0, screenWidth - scaledPartyHudWidth());
		return Math.max(0, Math.min(values.partyHudX, max));
	}

	/** Resolves the party HUD's top edge for the current screen height, clamped to fit. */
	public static int partyResolvedY(int screenHeight, int rows) {
		int max = Math.max(0, screenHeight - scaledPartyHudHeight(rows));
		return Math.max(0, Math.min(values.partyHudY, max));
	}

	/** Stores an explicit party-HUD position (in pixels) and persists it. */
	public static void setPartyPosition(int x, int y) {
		values.partyHudX = Math.max(0, x);
		values.partyHudY = Math.max(0, y);
		saveQuietly();
	}

	/** Moves the party HUD by the given delta. */
	public static void nudgeParty(int dx, int dy, int screenWidth, int screenHeight, int rows) {
		setPartyPosition(partyResolvedX(screenWidth) + dx, partyResolvedY(screenHeight, rows) + dy);
	}

	/** Restores the default left-side position. */
	public static void resetPartyLeft() {
		// Matches the defaults in Values.
		values.partyHudX = 8;
		values.partyHudY = 80;
		saveQuietly();
	}

	/** Party HUD opacity in the {@code 0.05..1.0} range. */
	public static float partyOpacity() {
		return Math.max(0.05F, Math.min(1.0F, values.partyHudOpacity));
	}

	public static int partyOpacityPercent() {
		return Math.round(partyOpacity() * 100.0F);
	}

	/** Sets the party HUD opacity from a percentage (clamped to 5..100%) and persists it. */
	public static void setPartyOpacityPercent(int percent) {
		int clamped = Math.max(5, Math.min(100, percent));
		values.partyHudOpacity = clamped / 100.0F;
		saveQuietly();
	}

	/** Party HUD size multiplier in the 0.5..1.75 range. */
	public static float partyScale() {
		return Math.max(0.5F, Math.min(1.75F, values.partyHudScale));
	}

	public static int partyScalePercent() {
		return Math.round(partyScale() * 100.0F);
	}

	/** Sets the party HUD size from a percentage (clamped to 50..175%) and persists it. */
	public static void setPartyScalePercent(int percent) {
		int clamped = Math.max(50, Math.min(175, percent));
		values.partyHudScale = clamped / 100.0F;
		saveQuietly();
	}

	/** Rendered pixel width of the party HUD at the current size. */
	public static int scaledPartyHudWidth() {
		return Math.round(PARTY_HUD_WIDTH * partyScale());
	}

	/** Rendered pixel height of the party HUD at the current size, for the given number of rows. */
	public static int scaledPartyHudHeight(int rows) {
		// Fewer than one row counts as one. Three rows at scale 1.0 give 114.
		return Math.round(Math.max(1, rows) * PARTY_HUD_ROW_HEIGHT * partyScale());
	}

	/** Scoreboard overlay size multiplier in the 0.5..1.75 range. */
	public static float scoreboardScale() {
		return Math.max(0.5F, Math.min(1.75F, values.scoreboardScale));
	}

	public static int scoreboardScalePercent() {
		return Math.round(scoreboardScale() * 100.0F);
	}

	/** Sets the scoreboard overlay size from a percentage (50..175%) and persists it. */
	public static void setScoreboardScalePercent(int percent) {
		int clamped = Math.max(50, Math.min(175, percent));
		values.scoreboardScale = clamped / 100.0F;
		saveQuietly();
	}

	/**
	 * Creates the config folder if it is missing. IO errors propagate to the caller.
	 */
	private static void save() throws IOException {
		Files.createDirectories(PATH.getParent());
		Files.writeString(PATH, GSON.toJson(values));
	}

	@Environment(EnvType.CLIENT)
	private static final class Values {
		int hudX = CENTERED;
		int hudY = CENTERED;
		float hudOpacity = 1.0F;
		float hudScale = 1.0F;
		int partyHudX = 8;
		int partyHudY = 80;
		float partyHudOpacity = 0.9F;
		float partyHudScale = 1.0F;
		float scoreboardScale = 1.0F;
	}
}
