/*
 * Keeps the mod's settings in one static Values object that is read from, and written back to, a
 * pretty-printed JSON file in the Fabric config directory. load() replaces the defaults only when
 * parsing gives a non-null object, then rewrites the file from the current values. If reading or
 * writing fails, it falls back to fresh defaults. The getters clamp the drop chances to 0..1, and
 * update() changes three settings and saves at once.
 */
package com.garnovel.dungeonology;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class DungeonologyConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("garnovel_dungeonology.json");

	private static Values values = new Values();

	private DungeonologyConfig() {
	}

	public static void load() {
		try {
			if (Files.exists(PATH)) {
				Values loaded = GSON.fromJson(Files.readString(PATH), Values.class);
				// Gson returns null for an empty file, so in that case the defaults stay in place.
				if (loaded != null) {
					values = loaded;
				}
			}

			// Saving even when no file was read creates the file on the first run.
			save();
		} catch (IOException | RuntimeException exception) {
			GarnovelDungeonologyMod.LOGGER.warn("Failed to load Dungeonology config, using defaults", exception);
			// A failed save after a good parse lands here too, so the parsed values are dropped as
			// well.
			values = new Values();
		}
	}

	public static double entryTicketDropChance() {
		// A stored 1.7 is returned as 1.0, and -0.2 as 0.0.
		return Math.max(0.0, Math.min(1.0, values.entryTicketDropChance));
	}

	public static double dungeonPassDropChance() {
		return Math.max(0.0, Math.min(1.0, values.dungeonPassDropChance));
	}

	public static boolean disableExternalDungeonPortalUse() {
		return values.disableExternalDungeonPortalUse;
	}

	public static boolean showPartyHudOutsideDungeon() {
		return values.showPartyHudOutsideDungeon;
	}

	/**
	 * dungeonPassDropChance is not a parameter and keeps whatever was loaded. A failed save is
	 * only logged, and the in-memory values stay changed.
	 */
	public static void update(double entryTicketDropChance, boolean disableExternalDungeonPortalUse, boolean showPartyHudOutsideDungeon) {
		values.entryTicketDropChance = Math.max(0.0, Math.min(1.0, entryTicketDropChance));
		values.disableExternalDungeonPortalUse = disableExternalDungeonPortalUse;
		values.showPartyHudOutsideDungeon = showPartyHudOutsideDungeon;
		try {
			save();
		} catch (IOException exception) {
			GarnovelDungeonologyMod.LOGGER.warn("Failed to save Dungeonology config", exception);
		}
	}

	private static void save() throws IOException {
		Files.createDirectories(PATH.getParent());
		Files.writeString(PATH, GSON.toJson(values));
	}

	/**
	 * The field names are the JSON keys. The initial values are the defaults written on first run.
	 */
	private static final class Values {
		double entryTicketDropChance = 0.025;
		double dungeonPassDropChance = 0.05;
		boolean disableExternalDungeonPortalUse = true;
		boolean showPartyHudOutsideDungeon = true;
	}
}
