/*
 * Offers a list of buff ids along with a reason string. The wire format is the reason, a count,
 * then each id in list order. read consumes the data in that same sequence.
 */
package com.garnovel.dungeonology.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BuffOfferPayload(String reason, List<String> buffIds) implements class_8710 {
    public static final class_8710.class_9154<BuffOfferPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "buff_offer"));
    public static final class_9139<class_9129, BuffOfferPayload> CODEC = class_9139.method_56438(BuffOfferPayload::write, BuffOfferPayload::read);

    private static BuffOfferPayload read(class_9129 buf) {
        String reason = buf.method_19772();
        int size = buf.method_10816();
        // Math.max keeps a negative count from reaching the capacity argument; the loop then runs
        // zero times and the list comes back empty.
        List<String> ids = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            ids.add(buf.method_19772());
        }
        return new BuffOfferPayload(reason, ids);
    }

    private void write(class_9129 buf) {
        // A null reason is sent as "", so the receiver always gets a non-null string.
        buf.method_10814(this.reason == null ? "" : this.reason);
        buf.method_10804(this.buffIds.size());
        for (String id : this.buffIds) {
            buf.method_10814(id);
        }
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
