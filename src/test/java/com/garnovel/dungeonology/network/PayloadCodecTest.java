/*
 * Checks that every network payload survives an encode and decode through its static CODEC field.
 * Each payload is written into a fresh buffer and read back. The result is compared with the
 * original through plain(), which reduces records, lists, texts and item stacks to strings and
 * lists. This makes the comparison depend on content, not on how those types define equality. The
 * value of method_56479 must also match, so a codec bound to the wrong payload class fails as
 * well.
 */
package com.garnovel.dungeonology.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnovel.dungeonology.DungeonEntry;

import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

/** Every payload goes through its CODEC and back unchanged, so a writer and reader that drift apart fail. */
class PayloadCodecTest {
    /**
     * Fixed UUIDs so every run encodes the same bytes and failures repeat.
     */
    private static final UUID A = UUID.fromString("00000000-0000-0000-0000-00000000000a");
    private static final UUID B = UUID.fromString("00000000-0000-0000-0000-00000000000b");

    @Test
    void everyPayloadRoundTrips() throws Exception {
        // One entry shared by LootSummaryPayload and PartyHudPayload, so both list codecs carry
        // the same record.
        PartyHudPayload.Entry stat = new PartyHudPayload.Entry(A, "Alex", 31, 12.5f, 20f, 4, 90, 17);
        // Within a payload, booleans and numbers mostly differ from each other, as in
        // DungeonConfigPayload(0.25, true, false), so a codec that swaps two fields decodes a
        // different record.
        List<class_8710> payloads = List.of(
                new AmbientDungeonChoicePayload(true),
                new AmbientDungeonPromptPayload("Spider Cave"),
                new ArenaPanelPayload(ArenaPanelPayload.SETUP, true, B, class_2561.method_43470("Alex"),
                        class_2561.method_43471("text.garnovel_dungeonology.arena.title"), false, true, 2, 1, 5, 1234567L,
                        class_2561.method_43470("Sword"), 7.5f, class_2561.method_43469("text.x", 3)),
                new BuffOfferPayload("dungeon", List.of("instinct", "rush")),
                new DungeonConfigPayload(0.25, true, false),
                new DungeonHudPayload(true, false, "Incubator", 3, 9, true, 42, "objective.clear"),
                new DungeonInfoPayload("Incubator", "area", "objective.boss", 1, 2, true, 30,
                        List.of("Zombie"), List.of("Alex", "Steve"), List.of("gear")),
                new DungeonListPayload(true, 33, List.of(DungeonEntry.customEntry(),
                        new DungeonEntry("ext:x", "X", "ext", "minecraft:overworld", "ext:x", false)), "msg", 20001L),
                new LootSummaryPayload("Incubator", List.of(stack()), List.of(stat)),
                new OpenDungeonMenuPayload(),
                new PartyHudPayload(true, List.of(stat)),
                new PartyScreenPayload(true, List.of(new PartyScreenPayload.Member(B, "Steve", 30, 10f, 20f,
                        List.of(stack()), List.of()))),
                new RankingPayload(List.of(new RankingPayload.Entry(A, "Alex", 1, 999))),
                new RequestDungeonConfigPayload(),
                new RequestPartyScreenPayload(),
                new ReturnChoicePayload(false),
                new ReturnPromptPayload("Incubator"),
                new ScoreboardPayload(List.of(new ScoreboardPayload.Entry(A, "Alex", 40, 7, 300, true),
                        new ScoreboardPayload.Entry(B, "Steve", 35, 0, 0, false))),
                new SelectBuffPayload("soul_cleave"),
                new StartDungeonPayload("incubator", "hard"),
                new UpdateDungeonConfigPayload(0.5, false, true));
        // Every payload in the list goes through the same steps.
        for (class_8710 payload : payloads) {
            // getField returns an Object, so the cast is unchecked. A payload without a public
            // static CODEC throws here, and the throws clause lets that fail the test.
            @SuppressWarnings("unchecked")
            class_9139<class_9129, class_8710> codec =
                    (class_9139<class_9129, class_8710>) payload.getClass().getField("CODEC").get(null);
            // A fresh buffer per payload, so bytes left by one codec cannot feed the next.
            class_9129 buf = new class_9129();
            codec.encode(buf, payload);
            Object decoded = codec.decode(buf);
            // The message names the payload class, so a failing codec is identified directly.
            assertEquals(plain(payload), plain(decoded), payload.getClass().getSimpleName());
            assertEquals(payload.method_56479(), ((class_8710) decoded).method_56479());
        }
    }

    private static class_1799 stack() {
        // Three items with a custom name "Edge", so plain() must see item, count and name all
        // survive.
        class_1799 stack = new class_1799(class_1802.field_8802, 3);
        stack.method_57379(net.minecraft.class_9334.field_49631, class_2561.method_43470("Edge"));
        return stack;
    }

    /** Records compared by component, texts by what they read, stacks by item, count and name. */
    private static Object plain(Object value) throws Exception {
        // Texts are compared by the string they read, so style is ignored.
        if (value instanceof class_2561 text) {
            return "text:" + text.getString();
        }
        if (value instanceof class_1799 stack) {
            // Gives the item's registry id, then "x", the count, ":" and the name, ending in
            // "x3:Edge" for stack().
            return class_7923.field_41178.method_10221(stack.method_7909()) + "x" + stack.method_7947() + ":" + stack.method_7964().getString();
        }
        // Lists are reduced element by element, keeping their order.
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object element : list) {
                out.add(plain(element));
            }
            return out;
        }
        // Records become "name=value" strings in component order, recursing into nested records
        // such as PartyHudPayload.Entry; null falls through to the last line.
        if (value != null && value.getClass().isRecord()) {
            List<Object> out = new ArrayList<>();
            for (RecordComponent component : value.getClass().getRecordComponents()) {
                out.add(component.getName() + "=" + plain(component.getAccessor().invoke(value)));
            }
            return out;
        }
        // Strings, numbers, booleans, UUIDs and null are returned as they are and compared with
        // equals.
        return value;
    }
}
