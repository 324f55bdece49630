/*
 * An immutable record describes one selectable dungeon: its id, display label, tag, target world
 * id, structure id and whether it is one of the mod's own themes. The static factories build
 * custom entries from DungeonTheme values, all pointing at the same world. worldKey and
 * structureIdentifier parse the stored strings back into identifiers on each call. write and read
 * move the six fields over a buffer in one fixed order, so the two must change together.
 */
package com.garnovel.dungeonology;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9129;

public record DungeonEntry(
        String id,
        String label,
        String tag,
        String worldId,
        String structureId,
        boolean custom) {

    /**
     * The id of the BLACKSTONE theme's entry, the same theme the no-argument customEntry uses.
     */
    public static final String CUSTOM_ID = DungeonTheme.BLACKSTONE.entryId();

    /** The default custom entry (Blackstone). */
    public static DungeonEntry customEntry() {
        return customEntry(DungeonTheme.BLACKSTONE);
    }

    public static DungeonEntry customEntry(DungeonTheme theme) {
        // A null theme falls back to BLACKSTONE, so the result is never built from a null theme.
        DungeonTheme resolved = theme == null ? DungeonTheme.BLACKSTONE : theme;
        // Every custom entry shares this tag and ABYSSAL_HALLS_KEY's world, differing only in id,
        // label and structure id.
        return new DungeonEntry(resolved.entryId(), resolved.label(),
                "garnovel_dungeonology",
                GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY.method_29177().toString(),
                resolved.structureId(), true);
    }

    /** One custom entry per listed dungeon theme. */
    public static List<DungeonEntry> customEntries() {
        // Only themes whose listed() is true are included, though isCustomId below still accepts
        // the ids of unlisted themes.
        return Arrays.stream(DungeonTheme.values()).filter(DungeonTheme::listed).map(DungeonEntry::customEntry).toList();
    }

    public static boolean isCustomId(String entryId) {
        if (entryId == null) {
            return false;
        }
        for (DungeonTheme theme : DungeonTheme.values()) {
            if (theme.entryId().equals(entryId)) {
                return true;
            }
        }
        return false;
    }

    public class_5321<class_1937> worldKey() {
        // The world id string is parsed again on each call, and no result is kept.
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(worldId));
    }

    public class_2960 structureIdentifier() {
        return class_2960.method_60654(structureId);
    }

    public void write(class_9129 buf) {
        // Field order here must match the constructor order in read, or fields end up swapped on
        // the receiving side.
        buf.method_10814(id);
        buf.method_10814(label);
        buf.method_10814(tag);
        buf.method_10814(worldId);
        buf.method_10814(structureId);
        buf.method_52964(custom);
    }

    public static DungeonEntry read(class_9129 buf) {
        return new DungeonEntry(
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.readBoolean());
    }
}
