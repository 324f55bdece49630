/*
 * Draws a party panel on the client, one fixed-size row per member taken from the latest
 * PartyHudPayload, stacked downward. update stores the payload in a shared volatile field. render
 * reads that field each frame, places and scales the whole stack from DungeonologyClientConfig,
 * and passes each entry to renderMember. Each row paints a framed background with a gold left
 * stripe, a head portrait, name and level, a health bar with numbers and three icon stats. The
 * configured opacity is applied to the drawn colours through DungeonHudOverlay.applyAlpha.
 */
package com.garnovel.dungeonology.client;

import com.garnovel.dungeonology.network.PartyHudPayload;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class PartyHudOverlay {
	/**
	 * Rows stack every ROW_H units, so row i starts at i*38, e.g. the third member at y=76 before
	 * the config scale applies.
	 */
	private static final int BASE_W = 206;
	private static final int ROW_H = 38;
	private static final int BORDER = 0xFF120D09;
	private static final int GOLD = 0xFFC9A24B;
	private static final int PARCHMENT = 0xFFE8DCC0;

	/**
	 * Icon stacks are created once and reused by every row on every frame.
	 */
	private static final class_1799 KILL_ICON = new class_1799(class_1802.field_8398);
	private static final class_1799 DAMAGE_ICON = new class_1799(class_1802.field_8371);
	private static final class_1799 TAKEN_ICON = new class_1799(class_1802.field_8255);

	/**
	 * Written by update and read by render; volatile so a new payload is visible to the next
	 * render. It is never null.
	 */
	private static volatile PartyHudPayload state = PartyHudPayload.hidden();

	private PartyHudOverlay() {
	}

	public static void update(PartyHudPayload payload) {
		// A null payload becomes the hidden one, so render can call visible() without a null
		// check.
		state = payload == null ? PartyHudPayload.hidden() : payload;
	}

	public static void render(class_332 context, class_310 client) {
		// Read once into a local so one frame uses a single payload even if update replaces it
		// meanwhile.
		PartyHudPayload hud = state;
		// Nothing is drawn while hidden, when client.field_1724 is null, or with no members, so
		// partyResolvedY never gets a count of zero.
		if (!hud.visible() || client.field_1724 == null || hud.members().isEmpty()) {
			return;
		}
		List<PartyHudPayload.Entry> members = hud.members();
		float opacity = DungeonologyClientConfig.partyOpacity();
		float scale = DungeonologyClientConfig.partyScale();
		int x = DungeonologyClientConfig.partyResolvedX(context.method_51421());
		int y = DungeonologyClientConfig.partyResolvedY(context.method_51443(), members.size());

		// Rows are drawn at x 0 and y i*ROW_H in unscaled units; the resolved x, y and scale are
		// applied around the whole loop.
		context.method_51448().method_22903();
		context.method_51448().method_46416(x, y, 0.0F);
		context.method_51448().method_22905(scale, scale, 1.0F);
		for (int i = 0; i < members.size(); i++) {
			renderMember(context, client, client.field_1772, members.get(i), 0, i * ROW_H, opacity);
		}
		context.method_51448().method_22909();
	}

	private static void renderMember(class_332 context, class_310 client, class_327 font,
			PartyHudPayload.Entry entry, int x, int y, float opacity) {
		// The border ends at ROW_H-1 and the fill at ROW_H-2, leaving one border line under each
		// fill that touches the next row's border.
		context.method_25294(x - 1, y - 1, x + BASE_W + 1, y + ROW_H - 1, DungeonHudOverlay.applyAlpha(BORDER, opacity));
		context.method_25296(x, y, x + BASE_W, y + ROW_H - 2,
				DungeonHudOverlay.applyAlpha(0xD0251B13, opacity),
				DungeonHudOverlay.applyAlpha(0xD0140F0A, opacity));
		context.method_25294(x, y, x + 2, y + ROW_H - 2, DungeonHudOverlay.applyAlpha(GOLD, opacity));

		drawHead(context, client, entry, x + 7, y + 7, opacity);

		// A null or blank name shows as "Player".
		String name = entry.name() == null || entry.name().isBlank() ? "Player" : entry.name();
		// A name wider than 82 units loses one character at a time until it plus "..." fits,
		// stopping at one character.
		if (font.method_1727(name) > 82) {
			while (name.length() > 1 && font.method_1727(name + "...") > 82) {
				name = name.substring(0, name.length() - 1);
			}
			name += "...";
		}
		context.method_51439(font, class_2561.method_43470(name).method_27692(class_124.field_1067),
				x + 30, y + 5, DungeonHudOverlay.applyAlpha(PARCHMENT, opacity), false);
		// With the name starting at x+30 and capped near 82 units, the level label at x+116 stays
		// clear of it.
		context.method_51439(font, class_2561.method_43470("Lv." + entry.level()),
				x + 116, y + 5, DungeonHudOverlay.applyAlpha(0xFF82D8FF, opacity), false);

		int barX = x + 30;
		int barY = y + 16;
		int barW = 128;
		// Clamped to 0..1 with maxHealth floored at 1; health 15 of 20 gives 0.75, a fill of
		// round(128*0.75)=96, and maxHealth 0 divides by 1.
		float hpRatio = Math.max(0.0F, Math.min(1.0F, entry.health() / Math.max(1.0F, entry.maxHealth())));
		// Frame, then empty track, then red fill over it, so the empty part shows past the fill.
		context.method_25294(barX - 1, barY - 1, barX + barW + 1, barY + 7, DungeonHudOverlay.applyAlpha(0xFF070604, opacity));
		context.method_25294(barX, barY, barX + barW, barY + 6, DungeonHudOverlay.applyAlpha(0xFF33100E, opacity));
		context.method_25294(barX, barY, barX + Math.round(barW * hpRatio), barY + 6,
				DungeonHudOverlay.applyAlpha(0xFFE04B45, opacity));
		// Both values are rounded, so 14.6 of 20.0 reads "15/20".
		context.method_51439(font,
				class_2561.method_43470(Math.round(entry.health()) + "/" + Math.round(entry.maxHealth())),
				barX + barW + 5, barY - 2, DungeonHudOverlay.applyAlpha(-1, opacity), false);

		// Three per-member stats with item-icon markers.
		int statY = y + 22;
		// Columns at x+30, x+78 and x+140 split the 206-wide row.
		drawIconStat(context, font, KILL_ICON, entry.kills(), x + 30, statY, opacity);
		drawIconStat(context, font, DAMAGE_ICON, entry.damageDealt(), x + 78, statY, opacity);
		drawIconStat(context, font, TAKEN_ICON, entry.damageTaken(), x + 140, statY, opacity);
	}

	/** Small item icon followed by its stat value. */
	private static void drawIconStat(class_332 context, class_327 font, class_1799 icon, int value,
			int x, int y, float opacity) {
		// The icon is drawn without the opacity; only the text fades.
		context.method_51427(icon, x, y);
		context.method_51439(font, class_2561.method_43470(String.valueOf(value)),
				x + 17, y + 5, DungeonHudOverlay.applyAlpha(0xFFB8C6C8, opacity), false);
	}

	private static void drawHead(class_332 context, class_310 client, PartyHudPayload.Entry entry,
			int x, int y, float opacity) {
		class_2960 skin = null;
		// A missing handler, null uuid or unlisted player leaves skin null, so the initial is
		// drawn instead.
		if (client.method_1562() != null && entry.uuid() != null) {
			class_640 playerListEntry = client.method_1562().method_2871(entry.uuid());
			if (playerListEntry != null) {
				skin = playerListEntry.method_52810().comp_1626();
			}
		}
		context.method_25294(x - 1, y - 1, x + 18, y + 18, DungeonHudOverlay.applyAlpha(0xFF060504, opacity));
		if (skin != null) {
			// Vanilla pattern: skin texture is 64x64, the head face is the u=8,v=8 / 8x8 region
			// and the helmet overlay is the u=40,v=8 / 8x8 region.
			context.method_51448().method_22903();
			context.method_51448().method_46416(x, y, 0.0F);
			// Scale 2 turns each 8x8 region into a 16x16 portrait.
			context.method_51448().method_22905(2.0F, 2.0F, 1.0F);
			context.method_25290(skin, 0, 0, 8.0F, 8.0F, 8, 8, 64, 64);
			context.method_25290(skin, 0, 0, 40.0F, 8.0F, 8, 8, 64, 64);
			context.method_51448().method_22909();
		} else {
			// The fallback shows the name's first character, or "?" for a null or blank name.
			context.method_25294(x, y, x + 17, y + 17, DungeonHudOverlay.applyAlpha(0xFF3B2C1B, opacity));
			String initial = entry.name() == null || entry.name().isBlank()
					? "?" : entry.name().substring(0, 1);
			context.method_27534(client.field_1772, class_2561.method_43470(initial), x + 8, y + 5,
					DungeonHudOverlay.applyAlpha(GOLD, opacity));
		}
		// The gold outline is drawn last so it frames either portrait.
		context.method_49601(x - 1, y - 1, 19, 19, DungeonHudOverlay.applyAlpha(GOLD, opacity));
	}
}
