/*
 * Carries the whole arena panel to the client in one record, serialized field by field through a
 * codec built from the private write and read methods. read rebuilds the record in the same order
 * write emits the fields, so any field added or moved must change both sides identically. The
 * state field holds one of the constants below, and rules packs rule flags into bits that has
 * tests.
 */
package com.garnovel.dungeonology.network;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

// The Arena Panel state, one payload for every panel state.
public record ArenaPanelPayload(int state, boolean open, UUID opponent,
                                class_2561 inviter, class_2561 invitee, boolean inviterSide,
                                boolean locked,
                                int arena, int end, int rules, long stake,
                                class_2561 weapon, float weaponDamage,
                                class_2561 notice) implements class_8710 {
    // States the panel renders in.
    public static final int CLOSED = 0;
    public static final int SETUP = 1;
    public static final int FIGHT = 2;

    public static final class_8710.class_9154<ArenaPanelPayload> ID = new class_8710.class_9154<ArenaPanelPayload>(class_2960.method_60655("garnovel_dungeonology", "arena_panel"));
    /**
     * write and read walk the fields in record-component order: state, open, opponent, inviter,
     * invitee, inviterSide, locked, arena, end, rules, stake, weapon, weaponDamage, notice.
     */
    public static final class_9139<class_9129, ArenaPanelPayload> CODEC = class_9139.method_56438(
            ArenaPanelPayload::write, ArenaPanelPayload::read
    );

    private static ArenaPanelPayload read(class_9129 buf) {
        return new ArenaPanelPayload(
                buf.method_10816(), buf.readBoolean(), class_4844.field_48453.decode(buf),
                class_8824.field_48540.decode(buf), class_8824.field_48540.decode(buf), buf.readBoolean(),
                buf.readBoolean(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10792(),
                class_8824.field_48540.decode(buf), buf.readFloat(),
                class_8824.field_48540.decode(buf)
        );
    }

    private void write(class_9129 buf) {
        buf.method_10804(state);
        buf.method_52964(open);
        class_4844.field_48453.encode(buf, opponent);
        class_8824.field_48540.encode(buf, inviter);
        class_8824.field_48540.encode(buf, invitee);
        buf.method_52964(inviterSide);
        buf.method_52964(locked);
        buf.method_10804(arena);
        buf.method_10804(end);
        // rules goes out as one int, so every flag that has reads survives the trip; for example
        // rules = 5 (binary 101) makes has(0) and has(2) true and has(1) false.
        buf.method_10804(rules);
        buf.method_10791(stake);
        class_8824.field_48540.encode(buf, weapon);
        buf.method_52941(weaponDamage);
        class_8824.field_48540.encode(buf, notice);
    }

    // Rules are a bit set indexed by ordinal.
    public boolean has(int ordinal) { return (rules & (1 << ordinal)) != 0; }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
