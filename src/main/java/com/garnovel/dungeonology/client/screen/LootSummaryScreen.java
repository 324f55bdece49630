/*
 * Shows a list of item stacks under a label in a centred panel. When more than one stats entry is
 * given, it adds a table of up to five players' level, kills, damage dealt and damage taken. The
 * constructor copies its inputs, and init and render work out the same panel geometry from the
 * stats count. The confirm button is registered for input in init but painted by render. Closing
 * opens a queued return prompt if the client holds one; otherwise the screen closes normally.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.client.DungeonologyClient;
import com.garnovel.dungeonology.network.PartyHudPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class LootSummaryScreen extends class_437 {
	/**
	 * Items are laid out nine per row on a 20-pixel pitch: an 18-pixel slot plus a 2-pixel gap.
	 */
	private static final int COLS = 9;
	private static final int SLOT = 20;

	/**
	 * Header icons for the kills, damage-dealt and damage-taken columns, created once and shared.
	 */
	private static final class_1799 KILL_ICON = new class_1799(class_1802.field_8398);
	private static final class_1799 DAMAGE_ICON = new class_1799(class_1802.field_8371);
	private static final class_1799 TAKEN_ICON = new class_1799(class_1802.field_8255);

	private final String label;
	private final List<class_1799> items;
	private final List<PartyHudPayload.Entry> stats;
	private class_4185 confirmButton;

	public LootSummaryScreen(String label, List<class_1799> items, List<PartyHudPayload.Entry> stats) {
		super(class_2561.method_43471("screen.garnovel_dungeonology.loot"));
		// A null label becomes an empty string and null lists become empty; copying means later
		// changes to the caller's lists do not reach the screen.
		this.label = label == null ? "" : label;
		this.items = new ArrayList<>(items == null ? List.of() : items);
		this.stats = new ArrayList<>(stats == null ? List.of() : stats);
	}

	@Override
	protected void method_25426() {
		// A stats table sits at x+210, so the panel widens only when there are at least two
		// entries; one or zero entries show the loot alone.
		int panelW = stats.size() > 1 ? 420 : 236;
		int panelH = stats.size() > 1 ? 250 : 196;
		int x = (field_22789 - panelW) / 2;
		int y = (field_22790 - panelH) / 2;
		// The button is placed 76 pixels from the panel's right edge and 28 from its bottom.
		confirmButton = class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.confirm"), button -> method_25419())
				.method_46434(x + panelW - 76, y + panelH - 28, 58, 18)
				.method_46431();
		// Selectable only; the button is drawn manually in render
		method_25429(confirmButton);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		int panelW = stats.size() > 1 ? 420 : 236;
		int panelH = stats.size() > 1 ? 250 : 196;
		int x = (field_22789 - panelW) / 2;
		int y = (field_22790 - panelH) / 2;
		context.method_25294(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xD0000000);
		context.method_25296(x, y, x + panelW, y + panelH, 0xF0281D12, 0xF0100C08);
		context.method_49601(x, y, panelW, panelH, 0xFFC9A24B);

		context.method_27534(field_22793, field_22785, field_22789 / 2, y + 12, 0xFFE8C878);
		context.method_27534(field_22793, class_2561.method_43470(label), field_22789 / 2, y + 26,
				0xFFE8DCC0);

		// Nine slots span 180 pixels. An indent of 14 ends the grid at x+194, before the table at
		// x+210, while 28 centres it in the 236-wide panel.
		int gridX = x + (stats.size() > 1 ? 14 : 28);
		int gridY = y + 48;
		// This holds the last slot found under the mouse; its tooltip is drawn at the end so it
		// sits above the button and the table.
		class_1799 hovered = class_1799.field_8037;
		// At most 45 stacks (five rows) are drawn and any beyond are not shown; for example i = 10
		// lands in column 1, row 1.
		for (int i = 0; i < Math.min(items.size(), 45); i++) {
			int slotX = gridX + (i % COLS) * SLOT;
			int slotY = gridY + (i / COLS) * SLOT;
			context.method_25294(slotX, slotY, slotX + 18, slotY + 18, 0xFF18120C);
			context.method_49601(slotX, slotY, 18, 18, 0xFF6E5836);
			class_1799 stack = items.get(i);
			context.method_51427(stack, slotX + 1, slotY + 1);
			context.method_51431(field_22793, stack, slotX + 1, slotY + 1);
			if (inside(mouseX, mouseY, slotX, slotY, 18, 18)) {
				context.method_49601(slotX - 1, slotY - 1, 20, 20, 0xFFE8C878);
				hovered = stack;
			}
		}
		if (items.isEmpty()) {
			context.method_27534(field_22793,
					class_2561.method_43471("screen.garnovel_dungeonology.loot_empty"), field_22789 / 2, gridY + 42, 0xFF9A8C70);
		}
		if (stats.size() > 1) renderStats(context, x + 210, y + 48);
		// It has to be painted here because init only registered it for input.
		if (confirmButton != null) confirmButton.method_25394(context, mouseX, mouseY, delta);
		if (!hovered.method_7960()) context.method_51446(field_22793, hovered, mouseX, mouseY);
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_48267() {
		// Intentionally empty
	}

	@Override
	public void method_25419() {
		// A queued prompt replaces this screen and the normal close is skipped.
		String queuedReturnPrompt = DungeonologyClient.consumeQueuedReturnPrompt();
		if (queuedReturnPrompt != null && field_22787 != null) {
			field_22787.method_1507(new ReturnPromptScreen(queuedReturnPrompt));
			return;
		}
		super.method_25419();
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// The right and bottom edges are exclusive, so an 18-pixel slot covers offsets 0 to 17.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	private void renderStats(class_332 context, int x, int y) {
		context.method_51439(field_22793,
				class_2561.method_43471("screen.garnovel_dungeonology.loot_stats"), x, y - 14, 0xFFE8C878, false);
		context.method_51439(field_22793, class_2561.method_43470("#"), x, y, 0xFFB8C6C8, false);
		context.method_51439(field_22793,
				class_2561.method_43471("screen.garnovel_dungeonology.loot_stats_name"), x + 16, y, 0xFFB8C6C8, false);
		context.method_51439(field_22793, class_2561.method_43470("Lv"), x + 76, y, 0xFFB8C6C8, false);
		context.method_51427(KILL_ICON, x + 104, y - 5);
		context.method_51427(DAMAGE_ICON, x + 132, y - 5);
		context.method_51427(TAKEN_ICON, x + 164, y - 5);
		// At most five rows are drawn, 18 pixels apart, with alternating shading; further entries
		// are left out.
		for (int i = 0; i < Math.min(5, stats.size()); i++) {
			PartyHudPayload.Entry entry = stats.get(i);
			int rowY = y + 14 + i * 18;
			context.method_25294(x - 4, rowY - 2, x + 190, rowY + 14, i % 2 == 0 ? 0x4018120C : 0x30251B13);
			String name = entry.name() == null ? "" : entry.name();
			// A name wider than 54 pixels loses one character at a time until the name plus "..."
			// fits, keeping at least one character.
			if (field_22793.method_1727(name) > 54) {
				while (name.length() > 1 && field_22793.method_1727(name + "...") > 54)
					name = name.substring(0, name.length() - 1);
				name = name + "...";
			}
			context.method_51439(field_22793, class_2561.method_43470(String.valueOf(i + 1)), x, rowY, 0xFFE8DCC0, false);
			context.method_51439(field_22793, class_2561.method_43470(name), x + 16, rowY, 0xFFE8DCC0, false);
			context.method_51439(field_22793, class_2561.method_43470(String.valueOf(entry.level())), x + 76, rowY,
					0xFF82D8FF, false);
			context.method_51439(field_22793, class_2561.method_43470(String.valueOf(entry.kills())), x + 108, rowY,
					0xFFE8DCC0, false);
			context.method_51439(field_22793, class_2561.method_43470(String.valueOf(entry.damageDealt())), x + 136, rowY,
					0xFFE8DCC0, false);
			context.method_51439(field_22793, class_2561.method_43470(String.valueOf(entry.damageTaken())), x + 168, rowY,
					0xFFE8DCC0, false);
		}
	}
}
