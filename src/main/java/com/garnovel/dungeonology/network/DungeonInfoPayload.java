/*
 * Carries a full dungeon status for the client. That is three strings, then current, total, a boss
 * flag and seconds, and finally three string lists for mobs, players and rewards. The lists use
 * shared helpers that write a count and then each entry, read back in the same order.
 */
package com.garnovel.dungeonology.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonInfoPayload(String label, String area, String objectiveKey, int current, int total,
                                 boolean bossAlive, int seconds, List<String> mobs, List<String> players,
                                 List<String> rewards) implements class_8710 {
    public static final class_8710.class_9154<DungeonInfoPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "dungeon_info"));
    public static final class_9139<class_9129, DungeonInfoPayload> CODEC = class_9139.method_56438(DungeonInfoPayload::write, DungeonInfoPayload::read);

    private static DungeonInfoPayload read(class_9129 buf) {
        String label = buf.method_19772();
        String area = buf.method_19772();
        String objectiveKey = buf.method_19772();
        int current = buf.method_10816();
        int total = buf.method_10816();
        boolean bossAlive = buf.readBoolean();
        int seconds = buf.method_10816();
        // The three readStrings calls run left to right, matching the mobs, players and rewards
        // order used in write.
        return new DungeonInfoPayload(label, area, objectiveKey, current, total, bossAlive, seconds, readStrings(buf), readStrings(buf), readStrings(buf));
    }

    private void write(class_9129 buf) {
        buf.method_10814(this.label == null ? "" : this.label);
        buf.method_10814(this.area == null ? "" : this.area);
        buf.method_10814(this.objectiveKey == null ? "" : this.objectiveKey);
        buf.method_10804(this.current);
        buf.method_10804(this.total);
        buf.method_52964(this.bossAlive);
        buf.method_10804(this.seconds);
        writeStrings(buf, this.mobs);
        writeStrings(buf, this.players);
        writeStrings(buf, this.rewards);
    }

    private static List<String> readStrings(class_9129 buf) {
        int size = buf.method_10816();
        // The decoded count sizes the list up front, and the loop reads exactly that many strings.
        List<String> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(buf.method_19772());
        }
        return values;
    }

    private static void writeStrings(class_9129 buf, List<String> values) {
        // Null lists and null entries are written as empty. For example, ["a", null] goes out as
        // count 2, "a", "" and is read back as ["a", ""].
        List<String> safe = values == null ? List.of() : values;
        buf.method_10804(safe.size());
        for (String value : safe) {
            buf.method_10814(value == null ? "" : value);
        }
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
