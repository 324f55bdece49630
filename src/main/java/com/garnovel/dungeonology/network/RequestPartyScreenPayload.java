/*
 * Serves as a data-free request. Both codec halves leave the buffer alone, so the encoded body is
 * empty and the payload is known only by the ID built from request_party_screen.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestPartyScreenPayload() implements class_8710 {
	public static final class_8710.class_9154<RequestPartyScreenPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "request_party_screen"));
	public static final class_9139<class_9129, RequestPartyScreenPayload> CODEC = class_9139.method_56438(RequestPartyScreenPayload::write, RequestPartyScreenPayload::read);

	private static RequestPartyScreenPayload read(class_9129 buf) {
		return new RequestPartyScreenPayload();
	}

	private void write(class_9129 buf) {
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
