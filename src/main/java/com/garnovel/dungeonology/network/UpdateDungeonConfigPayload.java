/*
 * Pushes three dungeon settings in one custom payload: the entry ticket drop chance as a double,
 * then the external portal flag and the party HUD flag as booleans. The read and write methods
 * must keep this field order.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record UpdateDungeonConfigPayload(double entryTicketDropChance, boolean disableExternalDungeonPortalUse,
                                         boolean showPartyHudOutsideDungeon) implements class_8710 {
    public static final class_8710.class_9154<UpdateDungeonConfigPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "update_dungeon_config"));
    public static final class_9139<class_9129, UpdateDungeonConfigPayload> CODEC = class_9139.method_56438(UpdateDungeonConfigPayload::write, UpdateDungeonConfigPayload::read);

    private static UpdateDungeonConfigPayload read(class_9129 buf) {
        // The two booleans cannot be told apart on the wire, so their order here must match write
        // or the settings swap. The drop chance is passed through with no range check.
        return new UpdateDungeonConfigPayload(buf.readDouble(), buf.readBoolean(), buf.readBoolean());
    }

    private void write(class_9129 buf) {
        buf.method_52940(this.entryTicketDropChance);
        buf.method_52964(this.disableExternalDungeonPortalUse);
        buf.method_52964(this.showPartyHudOutsideDungeon);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
