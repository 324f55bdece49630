/*
 * Carries the id of the buff a player picked as one string in a custom payload. The codec writes
 * that string and reads it back as the record's only field.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SelectBuffPayload(String buffId) implements class_8710 {
    /**
     * The select_buff path under the mod namespace is what tells this payload apart from the mod's
     * other payloads.
     */
    public static final class_8710.class_9154<SelectBuffPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "select_buff"));
    public static final class_9139<class_9129, SelectBuffPayload> CODEC = class_9139.method_56438(SelectBuffPayload::write, SelectBuffPayload::read);

    private static SelectBuffPayload read(class_9129 buf) {
        return new SelectBuffPayload(buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_10814(this.buffId);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
