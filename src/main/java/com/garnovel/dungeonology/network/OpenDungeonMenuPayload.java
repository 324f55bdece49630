/*
 * Signals an event that has no data. write puts nothing in the buffer, and read builds a fresh
 * instance without consuming bytes, so the record is told apart only by the ID built from the
 * strings garnovel_dungeonology and open_menu.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenDungeonMenuPayload() implements class_8710 {
	public static final class_8710.class_9154<OpenDungeonMenuPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "open_menu"));
	public static final class_9139<class_9129, OpenDungeonMenuPayload> CODEC = class_9139.method_56438(OpenDungeonMenuPayload::write, OpenDungeonMenuPayload::read);

	private static OpenDungeonMenuPayload read(class_9129 buf) {
		return new OpenDungeonMenuPayload();
	}

	private void write(class_9129 buf) {
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
