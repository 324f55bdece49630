/*
 * Checks how dungeon entries are named and chosen. It covers theme lookup by entry id or bare id,
 * hidden second-stage maps, and the daily rotation that opens one map per reward group. It also
 * covers the external and dimension id format with its derived labels and tags, and what discovery
 * returns when there is no server. The rotation check runs over 120 days and counts open maps per
 * group.
 */
package com.garnovel.dungeonology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

// Theme lookup, listing and daily rotation; custom entries; discovery's id format and filters.
class EntryRulesTest {
    private static final DungeonTheme[] T = DungeonTheme.values();

    @Test
    void byEntryIdTakesEntryOrBareIdInAnyCaseAndFallsBackToBlackstone() {
        for (DungeonTheme theme : T) {
            // Lookup accepts the full entry id, the bare theme id and an upper-case entry id, and
            // all of them resolve to the same theme.
            assertEquals(theme, DungeonTheme.byEntryId(theme.entryId()), theme.entryId());
            assertEquals(theme, DungeonTheme.byEntryId(theme.id()), theme.id());
            assertEquals(theme, DungeonTheme.byEntryId(theme.entryId().toUpperCase()), theme + " upper case");
            assertTrue(DungeonEntry.isCustomId(theme.entryId()));
        }
        assertEquals(DungeonTheme.BLACKSTONE, DungeonTheme.byEntryId(null));
        // A well-formed custom id that names no theme still falls back to BLACKSTONE.
        assertEquals(DungeonTheme.BLACKSTONE, DungeonTheme.byEntryId("custom|garnovel_dungeonology|nowhere"));
        assertFalse(DungeonEntry.isCustomId(null));
        assertFalse(DungeonEntry.isCustomId("abyssal_halls"), "a bare id is not an entry id");
        assertEquals(DungeonTheme.BLACKSTONE.entryId(), DungeonEntry.customEntry(null).id());
    }

    @Test
    void stageTwoMapsAreHiddenAndReachedOnlyAsNextStage() {
        List<DungeonTheme> unlisted = Arrays.stream(T).filter(t -> !t.listed()).toList();
        // Exactly these two themes are unlisted, in declaration order.
        assertEquals(List.of(DungeonTheme.TWIN_GATE_DEPTHS, DungeonTheme.CINDERFALL_CORE), unlisted);
        for (DungeonTheme theme : T) {
            // A theme used as a next stage is never listed, so it can only be reached by moving on
            // from its first stage.
            if (theme.nextStage() != null) assertFalse(theme.nextStage().listed(), theme + " next stage is listed");
        }
        List<String> custom = DungeonEntry.customEntries().stream().map(DungeonEntry::id).toList();
        // There is one custom entry per listed theme, with no repeats, and no unlisted theme
        // appears.
        assertEquals(T.length - unlisted.size(), custom.size());
        assertEquals(custom.size(), new HashSet<>(custom).size(), "duplicate entry ids");
        for (DungeonTheme theme : unlisted) assertFalse(custom.contains(theme.entryId()));
        assertTrue(DungeonEntry.customEntries().stream().allMatch(DungeonEntry::custom));
    }

    @Test
    void exactlyOneMapPerRewardGroupIsOpenEachDayAndTheRestAlways() {
        for (long day = 0; day < 120; day++) {
            for (DungeonTheme.RewardEquipmentGroup group : DungeonTheme.RewardEquipmentGroup.values()) {
                long open = 0, mates = 0;
                for (DungeonTheme theme : T) {
                    // Mates are the listed themes whose specific reward group is this group. On
                    // every day exactly one of them must be open; groups with no mates are
                    // skipped.
                    if (theme.listed() && theme.hasSpecificRewardEquipmentGroup() && theme.rewardEquipmentGroup() == group) {
                        mates++;
                        if (theme.openOn(day)) open++;
                    }
                }
                if (mates > 0) assertEquals(1, open, group + " on day " + day);
            }
            for (DungeonTheme theme : T) {
                // Unlisted themes and themes with no specific reward group stay out of the
                // rotation and must be open every day.
                if (!theme.listed() || !theme.hasSpecificRewardEquipmentGroup()) {
                    assertTrue(theme.openOn(day), theme + " must always be open");
                }
            }
        }
        // The two must agree, or a group's mates disagree about who is in the rotation.
        for (DungeonTheme theme : T) {
            // The specific-group flag must be true exactly when the group is not ALL_EQUIPMENT.
            assertEquals(theme.hasSpecificRewardEquipmentGroup(),
                    theme.rewardEquipmentGroup() != DungeonTheme.RewardEquipmentGroup.ALL_EQUIPMENT, theme.name());
        }
    }

    @Test
    void externalIdsRoundTripAndMalformedOnesAreRejected() {
        class_2960 nether = class_2960.method_60654("minecraft:the_nether");
        class_2960 house = class_2960.method_60654("mymod:village/plains-house");
        String id = DungeonDiscovery.encodeExternal(nether, house);
        // The format is "external|<dimension>|<structure>".
        assertEquals("external|minecraft:the_nether|mymod:village/plains-house", id);
        DungeonEntry entry = DungeonDiscovery.parseExternal(id);
        // The label is built from the structure path, so "village/plains-house" becomes "Village
        // Plains House". The tag is the structure's namespace, and the final false marks the entry
        // as not custom.
        assertEquals(new DungeonEntry(id, "Village Plains House", "mymod", "minecraft:the_nether",
                "mymod:village/plains-house", false), entry);
        assertFalse(DungeonDiscovery.isDimensionEntry(entry));

        String dim = DungeonDiscovery.encodeDimension(class_2960.method_60654("dungeonz:deep_halls"));
        DungeonEntry dimension = DungeonDiscovery.parseExternal(dim);
        assertTrue(DungeonDiscovery.isDimensionEntry(dimension));
        // A dimension entry keeps the dimension id as its world id, takes its namespace as the tag
        // and builds its label from the path: deep_halls gives "Deep Halls".
        assertEquals("dungeonz:deep_halls", dimension.worldId());
        assertEquals("dungeonz", dimension.tag());
        assertEquals("Deep Halls", dimension.label());

        // An id with a missing part or with a prefix other than external parses to null.
        assertNull(DungeonDiscovery.parseExternal("external|minecraft:overworld"));
        assertNull(DungeonDiscovery.parseExternal("internal|a:b|c:d"));
        assertFalse(DungeonDiscovery.isDimensionEntry(null));
    }

    @Test
    void withoutServerOnlyAnUnfilteredListHasTheCustomEntries() {
        List<DungeonEntry> all = DungeonEntry.customEntries();
        // With a null server only the custom entries exist. Blank or null filter values count as
        // no filter, while any real namespace filter leaves nothing.
        assertEquals(all, DungeonDiscovery.discover(null, null));
        assertEquals(all, DungeonDiscovery.discover(null, null, "   "), "blank portal namespace is no filter");
        Set<String> blanks = new HashSet<>(Arrays.asList(" ", "", null));
        assertEquals(all, DungeonDiscovery.discover(null, null, blanks, DungeonDiscovery.FilterMode.WORLD));
        assertEquals(List.of(), DungeonDiscovery.discover(null, null, "garnovel_dungeonology"),
                "custom entries are only offered unfiltered");
        assertEquals(List.of(), DungeonDiscovery.discover(null, null, Set.of("minecraft"), DungeonDiscovery.FilterMode.TAG));
    }
}
