/*
 * A client-side settings screen that opens the two HUD layout screens, adjusts a client-only
 * scoreboard scale, and shows and edits three dungeon settings held by the server. The server
 * values live in static fields, so they outlast any one screen instance. Each init asks the server
 * for them, and updateServerConfig stores the reply and relabels this screen's widgets if it is
 * the one on display. Moving the drop-rate slider or toggling either button writes the static
 * field, then sends all three values in one update payload. Until the first reply arrives, render
 * draws a syncing notice under the widgets.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.client.DungeonologyClientConfig;
import com.garnovel.dungeonology.network.RequestDungeonConfigPayload;
import com.garnovel.dungeonology.network.UpdateDungeonConfigPayload;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class DungeonologySettingsScreen extends class_437 {
	/**
	 * ARGB colours with full alpha: gold for the title, parchment for section headings, muted for
	 * the version line and the syncing notice.
	 */
	private static final int TITLE_GOLD = 0xFFE8C878;
	private static final int PARCHMENT = 0xFFE8DCC0;
	private static final int MUTED = 0xFF9A8C70;

	/** Synced from the server when the player opens the screen. */
	private static double entryTicketDropChance = 0.025D;
	private static boolean disableExternalDungeonPortalUse = true;
	private static boolean showPartyHudOutsideDungeon = true;
	/**
	 * Starts false and only updateServerConfig sets it true; because it is static it stays true
	 * for every later opening of the screen.
	 */
	private static boolean serverConfigLoaded;

	/**
	 * The screen shown again when this one closes.
	 */
	private final class_437 parent;
	/**
	 * These widget references stay null until init runs, which is why refreshServerConfigWidgets
	 * checks each before touching it.
	 */
	private class_4185 portalButton;
	private class_4185 partyOutsideButton;
	private DropRateSlider dropRateSlider;

	public DungeonologySettingsScreen(class_437 parent) {
		super(class_2561.method_43471("screen.garnovel_dungeonology.settings"));
		this.parent = parent;
	}

	/** Applies config values received from the server and refreshes an open settings screen. */
	public static void updateServerConfig(double dropChance, boolean disablePortal, boolean showPartyOutside) {
		// The incoming chance is clamped to 0..1, so 1.7 is stored as 1.0 and -0.2 as 0.0.
		entryTicketDropChance = clampChance(dropChance);
		disableExternalDungeonPortalUse = disablePortal;
		showPartyHudOutsideDungeon = showPartyOutside;
		serverConfigLoaded = true;

		// Only a settings screen on display is refreshed; otherwise the values wait in the statics
		// and are read when the next init builds its slider and button labels.
		class_437 current = class_310.method_1551().field_1755;
		if (current instanceof DungeonologySettingsScreen settings) settings.refreshServerConfigWidgets();
	}

	@Override
	protected void method_25426() {
		// This runs on every init, including a return from a HUD sub-screen or a resize, so the
		// values are requested again each time.
		requestServerConfig();

		// Offsets are measured from top: the display heading drawn at top+6 sits above the first
		// button at top+20, and the jump from 72 to 118 leaves room for the general heading drawn
		// at top+104.
		int cx = field_22789 / 2;
		int top = 70;

		method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.settings_hud"), button -> {
			if (field_22787 != null) field_22787.method_1507(new DungeonHudConfigScreen(this));
		}).method_46434(cx - 150, top + 20, 300, 22)
				.method_46436(class_7919.method_47407(class_2561.method_43471("screen.garnovel_dungeonology.settings_hud_desc")))
				.method_46431());

		method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.settings_party_hud"), button -> {
			if (field_22787 != null) field_22787.method_1507(new PartyHudConfigScreen(this));
		}).method_46434(cx - 150, top + 46, 300, 22)
				.method_46436(class_7919.method_47407(class_2561.method_43471("screen.garnovel_dungeonology.settings_party_hud_desc")))
				.method_46431());

		method_37063(new ScoreboardScaleSlider(cx - 150, top + 72, 300, 22));

		dropRateSlider = method_37063(new DropRateSlider(cx - 150, top + 118, 300, 22, entryTicketDropChance));

		portalButton = method_37063(class_4185.method_46430(portalButtonText(), button -> {
			// The flag is flipped before sending so the payload carries the new value; a later
			// server reply can still overwrite it.
			disableExternalDungeonPortalUse = !disableExternalDungeonPortalUse;
			sendServerConfig();
			refreshServerConfigWidgets();
		}).method_46434(cx - 150, top + 144, 300, 22)
				.method_46436(class_7919.method_47407(class_2561.method_43471("screen.garnovel_dungeonology.settings_portal_disable_hint")))
				.method_46431());

		partyOutsideButton = method_37063(class_4185.method_46430(partyOutsideButtonText(), button -> {
			showPartyHudOutsideDungeon = !showPartyHudOutsideDungeon;
			sendServerConfig();
			refreshServerConfigWidgets();
		}).method_46434(cx - 150, top + 170, 300, 22)
				.method_46436(class_7919.method_47407(class_2561.method_43471("screen.garnovel_dungeonology.settings_party_outside_hint")))
				.method_46431());

		// The back button is anchored 32 pixels above the bottom edge, not to the stacked widgets.
		method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.settings_back"), button -> method_25419())
				.method_46434(cx - 60, field_22790 - 32, 120, 20)
				.method_46431());
	}

	@Override
	public void method_25419() {
		if (field_22787 != null) field_22787.method_1507(parent);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);

		context.method_27534(field_22793, field_22785, field_22789 / 2, 18, TITLE_GOLD);
		// The version is looked up by mod id on every frame and shows "?" when no container with
		// that id is found.
		String version = FabricLoader.getInstance().getModContainer("garnovel_dungeonology")
				.map(mod -> mod.getMetadata().getVersion().getFriendlyString())
				.orElse("?");
		context.method_27534(field_22793,
				class_2561.method_43469("screen.garnovel_dungeonology.settings_about", version)
						.method_27661().method_27692(class_124.field_1056),
				field_22789 / 2, 36, MUTED);

		int cx = field_22789 / 2;
		int top = 70;
		context.method_51439(field_22793,
				class_2561.method_43471("screen.garnovel_dungeonology.settings_section_display")
						.method_27661().method_27692(class_124.field_1067),
				cx - 150, top + 6, PARCHMENT, false);

		context.method_51439(field_22793,
				class_2561.method_43471("screen.garnovel_dungeonology.settings_section_general")
						.method_27661().method_27692(class_124.field_1067),
				cx - 150, top + 104, PARCHMENT, false);

		if (!serverConfigLoaded) {
			context.method_27534(field_22793,
					class_2561.method_43471("screen.garnovel_dungeonology.settings_server_syncing"),
					field_22789 / 2, top + 200, MUTED);
		}
	}

	private void requestServerConfig() {
		// With no client or no network connection nothing is sent, so no reply comes and the
		// syncing notice stays.
		if (field_22787 == null || field_22787.method_1562() == null) return;
		ClientPlayNetworking.send(new RequestDungeonConfigPayload());
	}

	private void sendServerConfig() {
		if (field_22787 == null || field_22787.method_1562() == null) return;
		// All three values always travel together, so changing one setting also resends the other
		// two as this client currently holds them.
		ClientPlayNetworking.send(new UpdateDungeonConfigPayload(
				entryTicketDropChance,
				disableExternalDungeonPortalUse,
				showPartyHudOutsideDungeon));
	}

	private void refreshServerConfigWidgets() {
		if (dropRateSlider != null) dropRateSlider.setChance(entryTicketDropChance);
		if (portalButton != null) portalButton.method_25355(portalButtonText());
		if (partyOutsideButton != null) partyOutsideButton.method_25355(partyOutsideButtonText());
	}

	private static class_2561 portalButtonText() {
		return class_2561.method_43471(disableExternalDungeonPortalUse
				? "screen.garnovel_dungeonology.settings_portal_disable_on"
				: "screen.garnovel_dungeonology.settings_portal_disable_off");
	}

	private static class_2561 partyOutsideButtonText() {
		return class_2561.method_43471(showPartyHudOutsideDungeon
				? "screen.garnovel_dungeonology.settings_party_outside_on"
				: "screen.garnovel_dungeonology.settings_party_outside_off");
	}

	/**
	 * Formats as a percentage with one decimal, e.g. 0.025 gives "2.5"; Locale.ROOT keeps a dot as
	 * the decimal separator whatever the system locale.
	 */
	private static String percent(double chance) {
		return String.format(Locale.ROOT, "%.1f", chance * 100.0D);
	}

	private static double clampChance(double value) {
		return Math.max(0.0D, Math.min(1.0D, value));
	}

	@Environment(EnvType.CLIENT)
	private final class DropRateSlider extends class_357 {
		private DropRateSlider(int x, int y, int width, int height, double chance) {
			super(x, y, width, height, class_2561.method_43473(), clampChance(chance));
			method_25346();
		}

		/**
		 * Used when a server reply arrives; it sets the value and label directly without the apply
		 * step, so a received value is not sent back to the server.
		 */
		private void setChance(double chance) {
			this.field_22753 = clampChance(chance);
			method_25346();
		}

		@Override
		protected void method_25346() {
			method_25355(class_2561.method_43469("screen.garnovel_dungeonology.settings_drop_rate_value", percent(this.field_22753)));
		}

		@Override
		protected void method_25344() {
			// This runs each time the slider applies a new value, so a drag can send several
			// updates in a row.
			entryTicketDropChance = clampChance(this.field_22753);
			method_25346();
			sendServerConfig();
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class ScoreboardScaleSlider extends class_357 {
		private ScoreboardScaleSlider(int x, int y, int width, int height) {
			// Maps a scale of 50..175 percent onto the slider's 0..1 range; for example 100
			// percent gives (100 - 50) / 125 = 0.4.
			super(x, y, width, height, class_2561.method_43473(), (DungeonologyClientConfig.scoreboardScalePercent() - 50) / 125.0D);
			method_25346();
		}

		@Override
		protected void method_25346() {
			method_25355(class_2561.method_43469(
					"screen.garnovel_dungeonology.settings_scoreboard_scale",
					DungeonologyClientConfig.scoreboardScalePercent()));
		}

		@Override
		protected void method_25344() {
			// The inverse mapping rounds to a whole percent: 0.4 * 125 = 50, plus 50 gives 100.
			DungeonologyClientConfig.setScoreboardScalePercent(
					50 + (int) Math.round(this.field_22753 * 125.0D));
			// The label reads the value back from the config, so it shows what was stored rather
			// than the raw slider position.
			method_25346();
		}
	}
}
