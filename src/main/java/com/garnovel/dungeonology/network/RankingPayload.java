/*
 * Sends a leaderboard of up to MAX_ENTRIES rows to the client, each row holding a UUID, a name, a
 * rank and a power value. write and read use the same field order per row after a leading count.
 */
package com.garnovel.dungeonology.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankingPayload(List<Entry> entries) implements class_8710 {
    public record Entry(UUID uuid, String name, int rank, int power) {
    }

    public static final class_8710.class_9154<RankingPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "ranking"));
    public static final class_9139<class_9129, RankingPayload> CODEC =
            class_9139.method_56438(RankingPayload::write, RankingPayload::read);
    /**
     * Both sides cap the list at 120 rows: write sends only the first 120 entries in list order,
     * so a 150-entry list arrives with 120.
     */
    private static final int MAX_ENTRIES = 120;

    private static RankingPayload read(class_9129 buf) {
        // A negative count decodes as zero rows, and a larger one is clamped to the cap.
        int size = Math.min(MAX_ENTRIES, Math.max(0, buf.method_10816()));
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new Entry(buf.method_10790(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
        }
        return new RankingPayload(entries);
    }

    private void write(class_9129 buf) {
        int size = Math.min(MAX_ENTRIES, entries.size());
        buf.method_10804(size);
        for (int i = 0; i < size; i++) {
            Entry entry = entries.get(i);
            buf.method_10797(entry.uuid());
            buf.method_10814(entry.name());
            buf.method_10804(entry.rank());
            buf.method_10804(entry.power());
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
