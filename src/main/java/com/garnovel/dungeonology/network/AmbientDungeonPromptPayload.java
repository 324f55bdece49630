/*
 * Payload carrying a single label string for the ambient dungeon prompt, encoded and decoded as
 * one string.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AmbientDungeonPromptPayload(String label) implements class_8710 {
    public static final class_8710.class_9154<AmbientDungeonPromptPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "ambient_dungeon_prompt"));
    public static final class_9139<class_9129, AmbientDungeonPromptPayload> CODEC = class_9139.method_56438(AmbientDungeonPromptPayload::write, AmbientDungeonPromptPayload::read);

    private static AmbientDungeonPromptPayload read(class_9129 buf) {
        // Reads exactly the one string that write emits; any field added later must be written and
        // read in the same order.
        return new AmbientDungeonPromptPayload(buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_10814(this.label);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
