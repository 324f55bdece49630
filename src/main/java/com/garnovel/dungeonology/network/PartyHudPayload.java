/*
 * Encodes a visibility flag and at most five member entries. readEntry and writeEntry hold the
 * entry layout and are public, so LootSummaryPayload reuses them for its stat rows.
 */
package com.garnovel.dungeonology.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PartyHudPayload(boolean visible, List<PartyHudPayload.Entry> members) implements class_8710 {
	public static final class_8710.class_9154<PartyHudPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "party_hud"));
	public static final class_9139<class_9129, PartyHudPayload> CODEC = class_9139.method_56438(PartyHudPayload::write, PartyHudPayload::read);
	private static final int MAX_MEMBERS = 5;

	/**
	 * Builds a hidden HUD with an immutable empty list, which write sends as false followed by
	 * count 0.
	 */
	public static PartyHudPayload hidden() {
		return new PartyHudPayload(false, List.of());
	}

	private static PartyHudPayload read(class_9129 buf) {
		boolean visible = buf.readBoolean();
		// Clamps the read count to 0..5, matching the cap that write applies.
		int size = Math.min(MAX_MEMBERS, Math.max(0, buf.method_10816()));
		List<Entry> members = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			members.add(readEntry(buf));
		}
		return new PartyHudPayload(visible, members);
	}

	private void write(class_9129 buf) {
		buf.method_52964(visible);
		int size = Math.min(MAX_MEMBERS, members == null ? 0 : members.size());
		buf.method_10804(size);
		for (int i = 0; i < size; i++) {
			writeEntry(buf, members.get(i));
		}
	}

	/**
	 * Reads the fields in the order writeEntry writes them: uuid, name, level, health, maxHealth,
	 * kills, damageDealt, damageTaken. Reordering either side corrupts every later field.
	 */
	public static Entry readEntry(class_9129 buf) {
		return new Entry(
			buf.method_10790(),
			buf.method_19772(),
			buf.method_10816(),
			buf.readFloat(),
			buf.readFloat(),
			buf.method_10816(),
			buf.method_10816(),
			buf.method_10816()
		);
	}

	/**
	 * Floors values before sending but not on reading. A level of -3 goes out as 0, a maxHealth of
	 * 0.5 goes out as 1.0, and negative health or counters go out as 0.
	 */
	public static void writeEntry(class_9129 buf, Entry entry) {
		buf.method_10797(entry.uuid());
		buf.method_10814(entry.name() == null ? "" : entry.name());
		buf.method_10804(Math.max(0, entry.level()));
		buf.method_52941(Math.max(0.0F, entry.health()));
		buf.method_52941(Math.max(1.0F, entry.maxHealth()));
		buf.method_10804(Math.max(0, entry.kills()));
		buf.method_10804(Math.max(0, entry.damageDealt()));
		buf.method_10804(Math.max(0, entry.damageTaken()));
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public record Entry(UUID uuid, String name, int level, float health, float maxHealth, int kills, int damageDealt, int damageTaken) {
	}
}
