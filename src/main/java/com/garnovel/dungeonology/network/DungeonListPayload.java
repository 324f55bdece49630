/*
 * Sends the dungeon menu list to the client: an unlock flag, a level, the entries, a message and a
 * day value, encoded by write and decoded by read in that same order. Entries are count-prefixed,
 * and each one serializes itself through DungeonEntry's own read and write.
 */
package com.garnovel.dungeonology.network;

import com.garnovel.dungeonology.DungeonEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonListPayload(boolean unlocked, int worldologyLevel, List<DungeonEntry> entries, String message, long day) implements class_8710 {
    public static final class_8710.class_9154<DungeonListPayload> ID = new class_8710.class_9154<DungeonListPayload>(class_2960.method_60655("garnovel_dungeonology", "dungeon_list"));
    public static final class_9139<class_9129, DungeonListPayload> CODEC = class_9139.method_56438(
            DungeonListPayload::write, DungeonListPayload::read
    );

    private static DungeonListPayload read(class_9129 buf) {
        boolean unlocked = buf.readBoolean();
        int worldologyLevel = buf.method_10816();
        int size = buf.method_10816();
        // Math.max keeps the capacity legal if a negative count arrives; the loop below then runs
        // zero times and the list stays empty.
        List<DungeonEntry> entries = new ArrayList<DungeonEntry>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            entries.add(DungeonEntry.read(buf));
        }
        String message = buf.method_19772();
        return new DungeonListPayload(unlocked, worldologyLevel, entries, message, buf.method_10792());
    }

    private void write(class_9129 buf) {
        buf.method_52964(unlocked);
        buf.method_10804(worldologyLevel);
        buf.method_10804(entries.size());
        for (DungeonEntry entry : entries) {
            entry.write(buf);
        }
        // A null message goes out as an empty string, so a decoded payload never holds null here.
        buf.method_10814(message == null ? "" : message);
        buf.method_10791(day);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
