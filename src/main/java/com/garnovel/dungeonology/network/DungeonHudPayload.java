/*
 * Carries the dungeon HUD state as eight fields in a fixed wire order. The static factories build
 * the standard states: hidden, countdown, leaving countdown, waiting for party and progress.
 */
package com.garnovel.dungeonology.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonHudPayload(boolean visible, boolean countdown, String label, int current, int total,
                                boolean bossAlive, int seconds, String objectiveKey) implements class_8710 {
    public static final class_8710.class_9154<DungeonHudPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("garnovel_dungeonology", "dungeon_hud"));
    public static final class_9139<class_9129, DungeonHudPayload> CODEC = class_9139.method_56438(DungeonHudPayload::write, DungeonHudPayload::read);

    public static DungeonHudPayload hidden() {
        // Every field is zero, false or empty, so a hidden HUD carries no leftover label or
        // counts.
        return new DungeonHudPayload(false, false, "", 0, 0, false, 0, "");
    }

    public static DungeonHudPayload countdown(String label, int seconds) {
        return new DungeonHudPayload(true, true, label, 0, 0, false, seconds, "");
    }

    public static DungeonHudPayload leavingCountdown(String label, int seconds) {
        // Differs from countdown only by setting current to 1, which is the only wire difference
        // between the two countdown kinds.
        return new DungeonHudPayload(true, true, label, 1, 0, false, seconds, "");
    }

    public static DungeonHudPayload waitingForParty(String label, int ready, int total) {
        // The values are clamped. For example, ready -2 with total 0 is sent as 0 of 1, so total
        // is never zero.
        return new DungeonHudPayload(true, false, label, Math.max(0, ready), Math.max(1, total), false, 0, "hud.garnovel_dungeonology.objective.waiting_for_party");
    }

    public static DungeonHudPayload progress(String label, int current, int total, boolean bossAlive) {
        // Falls back to the clear objective key with zero seconds.
        return progress(label, current, total, bossAlive, "hud.garnovel_dungeonology.objective.clear", 0);
    }

    public static DungeonHudPayload progress(String label, int current, int total, boolean bossAlive, String objectiveKey, int seconds) {
        return new DungeonHudPayload(true, false, label, current, total, bossAlive, seconds, objectiveKey);
    }

    private static DungeonHudPayload read(class_9129 buf) {
        // The reads follow the same order as write: visible, countdown, label, current, total,
        // bossAlive, seconds, objectiveKey.
        return new DungeonHudPayload(buf.readBoolean(), buf.readBoolean(), buf.method_19772(), buf.method_10816(),
                buf.method_10816(), buf.readBoolean(), buf.method_10816(), buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_52964(this.visible);
        buf.method_52964(this.countdown);
        // Null strings are sent as "", so the decoded label and objectiveKey are never null.
        buf.method_10814(this.label == null ? "" : this.label);
        buf.method_10804(this.current);
        buf.method_10804(this.total);
        buf.method_52964(this.bossAlive);
        buf.method_10804(this.seconds);
        buf.method_10814(this.objectiveKey == null ? "" : this.objectiveKey);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
