/*
 * Encodes a party flag and up to five members, each with identity, level, health and two capped
 * lists of class_1799 values. write and read walk each member field by field in the same order,
 * and readStacks and writeStacks handle the count-prefixed lists.
 */
package com.garnovel.dungeonology.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PartyScreenPayload(boolean inParty, List<PartyScreenPayload.Member> members) implements class_8710 {
	public static final class_8710.class_9154<PartyScreenPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "party_screen"));
	public static final class_9139<class_9129, PartyScreenPayload> CODEC = class_9139.method_56438(PartyScreenPayload::write, PartyScreenPayload::read);
	/**
	 * Caps each list at 5 members, 6 equipment and 24 accessories. Longer lists are truncated on
	 * write; for example, 30 accessories send count 24 and the first 24 elements.
	 */
	private static final int MAX_MEMBERS = 5;
	private static final int MAX_EQUIPMENT = 6;
	private static final int MAX_ACCESSORIES = 24;

	private static PartyScreenPayload read(class_9129 buf) {
		boolean inParty = buf.readBoolean();
		int count = Math.min(MAX_MEMBERS, Math.max(0, buf.method_10816()));
		List<Member> members = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			UUID uuid = buf.method_10790();
			String name = buf.method_19772();
			int level = buf.method_10816();
			float health = buf.readFloat();
			float maxHealth = buf.readFloat();
			// Equipment must be read before accessories because write sends them in that order,
			// and nothing but position tells the two lists apart.
			List<class_1799> equipment = readStacks(buf, MAX_EQUIPMENT);
			List<class_1799> accessories = readStacks(buf, MAX_ACCESSORIES);
			members.add(new Member(uuid, name, level, health, maxHealth, equipment, accessories));
		}
		return new PartyScreenPayload(inParty, members);
	}

	private void write(class_9129 buf) {
		buf.method_52964(inParty);
		int count = Math.min(MAX_MEMBERS, members == null ? 0 : members.size());
		buf.method_10804(count);
		for (int i = 0; i < count; i++) {
			Member member = members.get(i);
			buf.method_10797(member.uuid());
			// Applies the same floors as PartyHudPayload.writeEntry: a null name becomes "",
			// negative level and health become 0, and a maxHealth below 1 becomes 1.
			buf.method_10814(member.name() == null ? "" : member.name());
			buf.method_10804(Math.max(0, member.level()));
			buf.method_52941(Math.max(0.0F, member.health()));
			buf.method_52941(Math.max(1.0F, member.maxHealth()));
			writeStacks(buf, member.equipment(), MAX_EQUIPMENT);
			writeStacks(buf, member.accessories(), MAX_ACCESSORIES);
		}
	}

	/**
	 * Reads a count clamped to 0..maximum, then decodes that many values with
	 * class_1799.field_49268, the codec writeStacks also uses.
	 */
	private static List<class_1799> readStacks(class_9129 buf, int maximum) {
		int count = Math.min(maximum, Math.max(0, buf.method_10816()));
		List<class_1799> stacks = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			stacks.add(class_1799.field_49268.decode(buf));
		}
		return stacks;
	}

	private static void writeStacks(class_9129 buf, List<class_1799> stacks, int maximum) {
		// A null list is written as count 0 and read back as an empty list.
		int count = Math.min(maximum, stacks == null ? 0 : stacks.size());
		buf.method_10804(count);
		for (int i = 0; i < count; i++) {
			class_1799.field_49268.encode(buf, stacks.get(i));
		}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public record Member(UUID uuid, String name, int level, float health, float maxHealth, List<class_1799> equipment, List<class_1799> accessories) {
	}
}
