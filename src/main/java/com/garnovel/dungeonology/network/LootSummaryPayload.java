/*
 * Carries a label, a list of class_1799 values and a list of PartyHudPayload entries through
 * CODEC, which pairs write with read. Both sides cap each list and must keep the same field order:
 * label, item count, items, stat count, stats.
 */
package com.garnovel.dungeonology.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record LootSummaryPayload(String label, List<class_1799> items, List<PartyHudPayload.Entry> stats) implements class_8710 {
	public static final class_8710.class_9154<LootSummaryPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "loot_summary"));
	public static final class_9139<class_9129, LootSummaryPayload> CODEC = class_9139.method_56438(LootSummaryPayload::write, LootSummaryPayload::read);
	/**
	 * Caps apply on both sides. A 60-element items list writes count 54 and only its first 54
	 * elements, and a count read below 0 becomes 0.
	 */
	private static final int MAX_ITEMS = 54;
	private static final int MAX_STATS = 5;

	private static LootSummaryPayload read(class_9129 buf) {
		String label = buf.method_19772();
		int size = Math.min(MAX_ITEMS, Math.max(0, buf.method_10816()));
		List<class_1799> items = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			items.add(class_1799.field_48349.decode(buf));
		}
		int statSize = Math.min(MAX_STATS, Math.max(0, buf.method_10816()));
		List<PartyHudPayload.Entry> stats = new ArrayList<>(statSize);
		for (int i = 0; i < statSize; i++) {
			// Stat rows reuse PartyHudPayload's entry layout, so any change to writeEntry or
			// readEntry changes this payload's bytes too.
			stats.add(PartyHudPayload.readEntry(buf));
		}
		return new LootSummaryPayload(label, items, stats);
	}

	private void write(class_9129 buf) {
		// A null label goes out as an empty string, so read returns "" rather than null.
		buf.method_10814(label == null ? "" : label);
		int size = Math.min(MAX_ITEMS, items == null ? 0 : items.size());
		buf.method_10804(size);
		for (int i = 0; i < size; i++) {
			class_1799.field_48349.encode(buf, items.get(i));
		}
		int statSize = Math.min(MAX_STATS, stats == null ? 0 : stats.size());
		buf.method_10804(statSize);
		for (int i = 0; i < statSize; i++) {
			PartyHudPayload.writeEntry(buf, stats.get(i));
		}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
