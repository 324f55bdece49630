package com.garnovel.dungeonology;

import net.minecraft.class_1792;

/**
 * The entry ticket. DungeonRunManager counts and takes these as a run's cost and drops them from
 * run mobs; the item itself has no behaviour of its own.
 */
public final class EntryTicketItem extends class_1792 {
    public EntryTicketItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
