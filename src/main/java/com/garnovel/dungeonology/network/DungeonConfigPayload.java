/*
 * Syncs three config values as a double followed by two booleans.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonConfigPayload(double entryTicketDropChance, boolean disableExternalDungeonPortalUse,
                                   boolean showPartyHudOutsideDungeon) implements class_8710 {
    public static final class_8710.class_9154<DungeonConfigPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "dungeon_config"));
    public static final class_9139<class_9129, DungeonConfigPayload> CODEC = class_9139.method_56438(DungeonConfigPayload::write, DungeonConfigPayload::read);

    private static DungeonConfigPayload read(class_9129 buf) {
        // Java evaluates arguments left to right, so the reads follow write's order. Swapping the
        // two boolean writes would silently swap the portal and HUD flags, because both have the
        // same type.
        return new DungeonConfigPayload(buf.readDouble(), buf.readBoolean(), buf.readBoolean());
    }

    private void write(class_9129 buf) {
        buf.method_52940(this.entryTicketDropChance);
        buf.method_52964(this.disableExternalDungeonPortalUse);
        buf.method_52964(this.showPartyHudOutsideDungeon);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
