/*
 * Sends one boolean, returnHome, written by method_52964 and read back by readBoolean, with CODEC
 * tying the two methods together under the return_choice ID.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ReturnChoicePayload(boolean returnHome) implements class_8710 {
	public static final class_8710.class_9154<ReturnChoicePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "return_choice"));
	public static final class_9139<class_9129, ReturnChoicePayload> CODEC = class_9139.method_56438(ReturnChoicePayload::write, ReturnChoicePayload::read);

	private static ReturnChoicePayload read(class_9129 buf) {
		// The single boolean is the whole body, so read and write must stay one-for-one.
		return new ReturnChoicePayload(buf.readBoolean());
	}

	private void write(class_9129 buf) {
		buf.method_52964(returnHome);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
