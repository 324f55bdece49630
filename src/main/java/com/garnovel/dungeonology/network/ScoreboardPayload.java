/*
 * Sends the scoreboard rows to the receiver as one custom payload: a list of entries, each with a
 * player UUID, name, level, kill count, damage dealt and a party flag. The CODEC pairs write and
 * read, so the order of fields in one must match the other exactly; nothing on the wire marks
 * where a field starts.
 */
package com.garnovel.dungeonology.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ScoreboardPayload(List<Entry> entries) implements class_8710 {
    public record Entry(UUID uuid, String name, int level, int kills, int damageDealt, boolean partyMember) {
    }

    public static final class_8710.class_9154<ScoreboardPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "scoreboard"));
    public static final class_9139<class_9129, ScoreboardPayload> CODEC =
            class_9139.method_56438(ScoreboardPayload::write, ScoreboardPayload::read);

    private static ScoreboardPayload read(class_9129 buf) {
        // Math.max guards against a negative count read from a malformed buffer, which would make
        // new ArrayList throw; a negative count gives an empty list instead.
        int size = Math.max(0, buf.method_10816());
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so the reads happen in the order
            // write emits them: UUID, name, level, kills, damage dealt, party flag.
            entries.add(new Entry(buf.method_10790(), buf.method_19772(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.readBoolean()));
        }
        return new ScoreboardPayload(entries);
    }

    private void write(class_9129 buf) {
        buf.method_10804(entries.size());
        for (Entry entry : entries) {
            buf.method_10797(entry.uuid());
            buf.method_10814(entry.name());
            buf.method_10804(entry.level());
            buf.method_10804(entry.kills());
            buf.method_10804(entry.damageDealt());
            buf.method_52964(entry.partyMember());
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
