/*
 * Registers a Mod Menu config screen factory for the client only; the factory builds a
 * DungeonologySettingsScreen through its constructor reference.
 */
package com.garnovel.dungeonology.client;

import com.garnovel.dungeonology.client.screen.DungeonologySettingsScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class DungeonologyModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return DungeonologySettingsScreen::new;
	}
}
