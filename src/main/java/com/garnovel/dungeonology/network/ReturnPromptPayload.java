/*
 * Sends a single label string under the return_prompt ID, and CODEC pairs write with read, which
 * handle only that string.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ReturnPromptPayload(String label) implements class_8710 {
	public static final class_8710.class_9154<ReturnPromptPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "return_prompt"));
	public static final class_9139<class_9129, ReturnPromptPayload> CODEC = class_9139.method_56438(ReturnPromptPayload::write, ReturnPromptPayload::read);

	private static ReturnPromptPayload read(class_9129 buf) {
		return new ReturnPromptPayload(buf.method_19772());
	}

	private void write(class_9129 buf) {
		// A null label is sent as an empty string, so the received record holds "" instead of
		// null.
		buf.method_10814(label == null ? "" : label);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
