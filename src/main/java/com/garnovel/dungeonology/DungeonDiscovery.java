/*
 * Builds and caches, per server, the list of dungeon entries a player can pick from, then filters
 * and trims it for each request. computeAll puts the custom theme entries first. It then walks the
 * server's worlds, adding a whole-dimension entry for worlds in the direct-link namespaces and one
 * entry for each registry structure whose valid biomes overlap that world's biomes. The discover
 * overloads all end in the four-argument form, which reads the cache, applies the namespace filter
 * and caps the result. Entry ids built by encodeExternal and encodeDimension are turned back into
 * entries by parseExternal, and the cache lasts until invalidate or invalidateAll is called.
 */
package com.garnovel.dungeonology;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class DungeonDiscovery {
    /**
     * The cap is applied after filtering. Because computeAll adds custom entries first, an
     * unfiltered list keeps them within the first 80.
     */
    private static final int MAX_EXTERNAL_ENTRIES = 80;
    private static final String DIMENSION_PREFIX = "dimension|";
    private static final String DIMENSION_STRUCTURE_ID =
            "garnovel_dungeonology:dimension_entry";
    /** Namespaces whose dimensions are listed as whole-dimension entries
     *  in addition to the structures generated in them. */
    private static final Set<String> DIRECT_LINK_NAMESPACES = Set.of("dungeonz", "minecells");
    /**
     * Keyed by the server instance, so each server keeps its own list. computeIfAbsent fills it at
     * most once per key.
     */
    private static final Map<MinecraftServer, List<DungeonEntry>> CACHE = new ConcurrentHashMap<>();

    private DungeonDiscovery() {
    }

    /**
     * How a namespace filter is matched against discovered entries.
     *
     * <ul>
     *   <li>{@link #TAG} – matches the entry's tag (the structure's namespace).</li>
     *   <li>{@link #WORLD} – matches the namespace of the entry's target world.</li>
     * </ul>
     */
    public enum FilterMode {
        TAG,
        WORLD
    }

    public static List<DungeonEntry> discover(MinecraftServer server, class_3222 player) {
        // Unfiltered: every discovered entry.
        return discover(server, player, Set.of(), FilterMode.TAG);
    }

    /**
     * A null or blank portal namespace means no filter, custom entries included. Otherwise the
     * filter matches the namespace of each entry's target world rather than its tag.
     */
    public static List<DungeonEntry> discover(MinecraftServer server, class_3222 player, String portalNamespace) {
        if (portalNamespace == null || portalNamespace.isBlank()) {
            return discover(server, player, Set.of());
        }

        return discover(server, player, Set.of(portalNamespace.toLowerCase(Locale.ROOT)), FilterMode.WORLD);
    }

    public static List<DungeonEntry> discover(MinecraftServer server, class_3222 player, Set<String> allowedNamespaces) {
        // Bare namespaces are matched in tag mode.
        return discover(server, player, allowedNamespaces, FilterMode.TAG);
    }

    public static List<DungeonEntry> discover(MinecraftServer server, class_3222 player, Set<String> allowedNamespaces,
                                              FilterMode mode) {
        Set<String> namespaces = normalizeNamespaces(allowedNamespaces);
        // Without a server the registries cannot be read, so a filtered request returns an empty
        // list.
        if (server == null) {
            // Without a server only the custom entries are known, and only when unfiltered.
            if (namespaces.isEmpty()) {
                return new ArrayList<>(DungeonEntry.customEntries());
            }

            return new ArrayList<>();
        }

        // Both branches copy the cached list, so callers may change the result without touching
        // the cache.
        List<DungeonEntry> registryEntries = CACHE.computeIfAbsent(server, DungeonDiscovery::computeAll);
        List<DungeonEntry> entries;
        if (namespaces.isEmpty()) {
            // No filter ⇒ everything.
            entries = new ArrayList<>(registryEntries);
        } else {
            // Custom entries are only offered when unfiltered.
            FilterMode resolvedMode = mode == null ? FilterMode.TAG : mode;
            entries = new ArrayList<>();
            for (DungeonEntry entry : registryEntries) {
                if (entry.custom()) {
                    continue;
                }

                String candidate;
                if (resolvedMode == FilterMode.WORLD) {
                    // World mode matches the namespace of the world the entry opens.
                    class_2960 worldId = class_2960.method_12829(entry.worldId());
                    // An entry whose world id does not parse can never match in world mode, so it
                    // is dropped.
                    if (worldId == null) {
                        continue;
                    }

                    candidate = worldId.method_12836();
                } else {
                    candidate = entry.tag();
                }

                // Filter namespaces are already lowercased by normalizeNamespaces, so only the
                // candidate needs lowercasing here.
                if (candidate != null && namespaces.contains(candidate.toLowerCase(Locale.ROOT))) {
                    entries.add(entry);
                }
            }
        }

        if (entries.size() <= MAX_EXTERNAL_ENTRIES) {
            return entries;
        }

        // Example: 95 matches return the first 80 in discovery order. The copy avoids handing out
        // a subList view of the working list.
        return new ArrayList<>(entries.subList(0, MAX_EXTERNAL_ENTRIES));
    }

    /**
     * Normalises a portal namespace filter to a set of lowercase namespaces.
     * Blank/null inputs yield an empty set, which callers treat as "no filter".
     */
    private static Set<String> normalizeNamespaces(Set<String> input) {
        // Example: {" Dungeonz ", null, ""} becomes {"dungeonz"}. A set holding only nulls or
        // blanks comes out empty, which discover treats as unfiltered, custom entries included.
        if (input == null || input.isEmpty()) {
            return Set.of();
        }

        Set<String> namespaces = new LinkedHashSet<>();
        for (String namespace : input) {
            if (namespace == null) {
                continue;
            }

            String cleaned = namespace.trim().toLowerCase(Locale.ROOT);
            if (!cleaned.isEmpty()) {
                namespaces.add(cleaned);
            }
        }

        return namespaces;
    }

    /**
     * The next discover for this server runs computeAll again.
     */
    public static void invalidate(MinecraftServer server) {
        if (server != null) {
            CACHE.remove(server);
        }
    }

    public static void invalidateAll() {
        CACHE.clear();
    }

    private static List<DungeonEntry> computeAll(MinecraftServer server) {
        // Custom entries come first so the cap in discover never cuts them from an unfiltered
        // list.
        List<DungeonEntry> entries = new ArrayList<>(DungeonEntry.customEntries());
        class_2378<class_3195> registry = server.method_30611().method_30530(class_7924.field_41246);
        // The holder list is built once and reused for every world.
        List<class_6880.class_6883<class_3195>> candidates = registry.method_40270().toList();
        // Holds the structure ids already listed, so a structure appears at most once, under the
        // first world in iteration order whose biomes it can use.
        Set<String> fingerprints = new LinkedHashSet<>();

        for (class_3218 world : server.method_3738()) {
            // The world whose key equals class_1937.field_25179 is skipped entirely and yields
            // neither a dimension entry nor structure entries.
            if (world.method_27983().equals(class_1937.field_25179)) {
                continue;
            }

            class_2960 worldId = world.method_27983().method_29177();
            // The dimension entry is added before the biome lookup, so it stays even if that
            // lookup fails below.
            if (isDirectLinkWorld(worldId)) {
                entries.add(new DungeonEntry(
                        encodeDimension(worldId),
                        displayName(worldId),
                        worldId.method_12836(),
                        worldId.toString(),
                        DIMENSION_STRUCTURE_ID,
                        false));
            }

            Set<class_6880<class_1959>> targetBiomes;
            // Any exception while reading the world's biome set skips only this world's
            // structures.
            try {
                targetBiomes = world.method_14178().method_12129().method_12098().method_28443();
            } catch (Exception ignored) {
                continue;
            }

            if (targetBiomes == null || targetBiomes.isEmpty()) {
                continue;
            }

            for (class_6880.class_6883<class_3195> structureHolder : candidates) {
                class_2960 structureId = structureHolder.method_40237().method_29177();
                if (!isEligible(structureId)) {
                    continue;
                }

                // add returns false when an earlier world already listed this id.
                if (!fingerprints.add(structureId.toString())) {
                    continue;
                }

                if (!generatesIn(structureHolder.comp_349(), targetBiomes)) {
                    // The id is released again so a later world whose biomes match can still claim
                    // this structure.
                    fingerprints.remove(structureId.toString());
                    continue;
                }

                // Label and tag come from the structure id, while worldId records where it was
                // found.
                entries.add(new DungeonEntry(
                        encodeExternal(worldId, structureId),
                        displayName(structureId),
                        structureId.method_12836(),
                        worldId.toString(),
                        structureId.toString(),
                        false));
            }
        }

        return entries;
    }

    public static String encodeExternal(class_2960 worldId, class_2960 structureId) {
        // Example: world "dungeonz:a" and structure "minecraft:b" give
        // "external|dungeonz:a|minecraft:b", which parseExternal splits back apart.
        return "external|" + worldId + "|" + structureId;
    }

    public static String encodeDimension(class_2960 worldId) {
        return DIMENSION_PREFIX + worldId;
    }

    public static DungeonEntry parseExternal(String entryId) {
        // The dimension form is checked first because its id has no "external" part.
        if (entryId.startsWith(DIMENSION_PREFIX)) {
            class_2960 worldId = class_2960.method_60654(entryId.substring(DIMENSION_PREFIX.length()));
            return new DungeonEntry(
                    entryId,
                    displayName(worldId),
                    worldId.method_12836(),
                    worldId.toString(),
                    DIMENSION_STRUCTURE_ID,
                    false);
        }

        // A limit of 3 keeps any further '|' inside the structure part. Ids in any other form
        // return null.
        String[] parts = entryId.split("\\|", 3);
        if (parts.length != 3 || !"external".equals(parts[0])) {
            return null;
        }

        class_2960 worldId = class_2960.method_60654(parts[1]);
        class_2960 structureId = class_2960.method_60654(parts[2]);
        return new DungeonEntry(entryId, displayName(structureId), structureId.method_12836(), worldId.toString(),
                structureId.toString(), false);
    }

    /** Whether this entry stands for a whole dimension rather than a single structure. */
    public static boolean isDimensionEntry(DungeonEntry entry) {
        // Dimension entries are recognised by their id prefix alone.
        return entry != null && entry.id().startsWith(DIMENSION_PREFIX);
    }

    private static boolean isEligible(class_2960 id) {
        // The mod's own structures are offered as custom entries instead.
        return !id.method_12836().toLowerCase(Locale.ROOT).equals("garnovel_dungeonology");
    }

    private static boolean isDirectLinkWorld(class_2960 worldId) {
        return DIRECT_LINK_NAMESPACES.contains(worldId.method_12836().toLowerCase(Locale.ROOT));
    }

    private static boolean generatesIn(class_3195 structure, Set<class_6880<class_1959>> targetBiomes) {
        class_6885<class_1959> validBiomes = structure.method_41607();
        // Returns true as soon as one of the world's biomes passes validBiomes.method_40241, and
        // false when none does.
        for (class_6880<class_1959> biome : targetBiomes) {
            if (validBiomes.method_40241(biome)) {
                return true;
            }
        }
        return false;
    }

    private static String displayName(class_2960 id) {
        // Example: if method_12832 gives "ancient_city/main-hall", the result is "Ancient City
        // Main Hall". Only first letters are uppercased, and the rest of each word keeps its case.
        String[] words = id.method_12832().replace('/', '_').replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }

            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1));
            }
        }

        // When every word is blank, as with "__", the raw string is returned instead of an empty
        // label.
        return builder.isEmpty() ? id.method_12832() : builder.toString();
    }
}
