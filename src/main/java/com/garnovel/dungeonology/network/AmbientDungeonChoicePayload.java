/*
 * Client-to-server answer to the ambient dungeon prompt, carrying the single startMission flag.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AmbientDungeonChoicePayload(boolean startMission) implements class_8710 {
    public static final class_8710.class_9154<AmbientDungeonChoicePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "ambient_dungeon_choice"));
    public static final class_9139<class_9129, AmbientDungeonChoicePayload> CODEC = class_9139.method_56438(AmbientDungeonChoicePayload::write, AmbientDungeonChoicePayload::read);

    private static AmbientDungeonChoicePayload read(class_9129 buf) {
        // Reads the one boolean that write emits, so the payload is one flag on the wire.
        return new AmbientDungeonChoicePayload(buf.readBoolean());
    }

    private void write(class_9129 buf) {
        buf.method_52964(this.startMission);
    }

    /**
     * Returns the static ID, which ties every instance to the identifier its CODEC was declared
     * with.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
