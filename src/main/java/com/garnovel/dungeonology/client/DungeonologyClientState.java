/*
 * Holds the last dungeon list and day sent by the server, which the dungeon menu screens read.
 */
package com.garnovel.dungeonology.client;

import com.garnovel.dungeonology.DungeonEntry;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class DungeonologyClientState {
    private boolean unlocked;
    private int worldologyLevel;
    private String message = "";
    private List<DungeonEntry> entries = new ArrayList<>();
    private long day;

    public boolean unlocked() {
        return this.unlocked;
    }

    public int worldologyLevel() {
        return this.worldologyLevel;
    }

    public String message() {
        return this.message;
    }

    public List<DungeonEntry> entries() {
        return this.entries;
    }

    public long day() {
        return this.day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    /**
     * entries is copied into a new list, so later changes to the caller's list do not reach this
     * state, while entries() returns that copy itself; a null message becomes an empty string.
     */
    public void setDungeonList(boolean unlocked, int worldologyLevel, List<DungeonEntry> entries, String message) {
        this.unlocked = unlocked;
        this.worldologyLevel = worldologyLevel;
        this.entries = new ArrayList<>(entries);
        this.message = message == null ? "" : message;
    }
}
