/*
 * Builds a themed cave dungeon into the world around an origin. style picks a Style of placement
 * values, mobs, boss and loot for a theme, and generate asks CaveLayout for a grid of cells from
 * that style's shape. generate then sweeps every cell and places base, floor, decor, pillars,
 * stepped wall columns and a roof layer at fixed heights relative to the origin, with wall heights
 * taken from height(). Once the sweep is done, lightChambers writes lights over floor positions,
 * so it has to run after the floor pass. The result packs the occupied bounds, start, spawn rooms
 * and boss position, all one above the floor, into a GeneratedDungeon.
 */
package com.garnovel.dungeonology;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_5544;

/** Theme-driven cave generation: flat chamber floors under a shared roof, joined by canyon
 *  cells whose walls rise in steps. */
public final class CaveDungeonGenerator {
    /**
     * Number of base layers filled under each chamber floor, at y offsets -3 to -1 from the
     * origin.
     */
    private static final int BASE_DEPTH = 3;
    /**
     * Height above the origin of the roof layer; height() reports ROOF_Y + 1 (48) for cells that
     * are neither chamber nor wall, so such neighbours always count as taller than the roof.
     */
    private static final int ROOF_Y = 47;
    /**
     * Width of the terraced band in height()'s depth value t: below 24 walls climb 2 blocks for
     * every 3 units, and from 24 on they climb 3 blocks per unit.
     */
    private static final int TERRACES = 24;

    /**
     * Static helpers only; no instances are created.
     */
    private CaveDungeonGenerator() {}

    /**
     * Everything a theme varies: the cave shape handed to CaveLayout, the values placed for floor,
     * alternate floor, base, wall face, deep fill, vein, light, decor and pillar, then the mob
     * list and name keywords, the boss type, name and scale, and the common and rare loot lists.
     * generate here reads only the shape and the placement values.
     */
    public record Style(CaveLayout.Shape shape, class_2680 floor, class_2680 floorAlt, class_2680 base, class_2680 face,
                        class_2680 deep, class_2680 vein, class_2680 light, class_2680 decor, class_2680 pillar,
                        List<class_1299<?>> mobs, String[] keywords, class_1299<?> boss, String bossName,
                        double bossScale, List<class_1792> loot, List<class_1792> rareLoot) {
    }

    /**
     * Maps a theme to its Style; a theme whose base() is a different theme takes that base's
     * style, so a variant shares its base's look, shape, mobs and loot.
     */
    public static Style style(DungeonTheme theme) {
        // The recursion ends only on a theme that is its own base, which the switch then handles.
        if (theme.base() != theme) {
            return style(theme.base());
        }

        return switch (theme) {
            // Arguments follow the record order: shape, then floor, floorAlt, base and face on the
            // first row, deep, vein and light on the second, decor and pillar on the third, then
            // mobs, keywords, boss type, boss name, boss scale and the two loot lists.
            case SUNKEN_CATACOMBS -> new Style(CaveLayout.WINDING,
                    class_2246.field_28896.method_9564(), class_2246.field_9989.method_9564(), class_2246.field_28888.method_9564(), class_2246.field_10065.method_9564(),
                    class_2246.field_29031.method_9564(), class_2246.field_29222.method_9564(), class_2246.field_10174.method_9564(),
                    class_2246.field_10481.method_9564(), class_2246.field_28900.method_9564(),
                    List.of(class_1299.field_6123, class_1299.field_6051, class_1299.field_6137, class_1299.field_49148),
                    new String[]{"drowned", "sunken", "ghoul", "undead"}, class_1299.field_6123, "The Drowned Abbot", 2.5,
                    List.of(class_1802.field_8662, class_1802.field_8434, class_1802.field_8864),
                    List.of(class_1802.field_8207, class_1802.field_8477));
            case EMBER_HOLLOW -> new Style(CaveLayout.CAVERN,
                    class_2246.field_23869.method_9564(), class_2246.field_29032.method_9564(), class_2246.field_22091.method_9564(), class_2246.field_22091.method_9564(),
                    class_2246.field_23869.method_9564(), class_2246.field_10092.method_9564(), class_2246.field_22122.method_9564(),
                    class_2246.field_23151.method_9564(), class_2246.field_23873.method_9564(),
                    List.of(class_1299.field_6099, class_1299.field_6076, class_1299.field_25751),
                    new String[]{"ember", "magma", "flame", "infernal", "blaze"}, class_1299.field_6099, "Cinder Tyrant", 3.0,
                    List.of(class_1802.field_8894, class_1802.field_8135, class_1802.field_8814),
                    List.of(class_1802.field_22021, class_1802.field_22019));
            case FROSTBITE_RIFT -> new Style(CaveLayout.RIFT,
                    class_2246.field_10491.method_9564(), class_2246.field_27114.method_9564(), class_2246.field_10340.method_9564(), class_2246.field_10225.method_9564(),
                    class_2246.field_10340.method_9564(), class_2246.field_10384.method_9564(), class_2246.field_10174.method_9564(),
                    class_2246.field_10225.method_9564(), class_2246.field_10384.method_9564(),
                    List.of(class_1299.field_6098, class_1299.field_6137),
                    new String[]{"frost", "frozen", "snow", "iceologer"}, class_1299.field_6098, "The Hoarfrost Sovereign", 3.0,
                    List.of(class_1802.field_8178, class_1802.field_8620, class_1802.field_8759),
                    List.of(class_1802.field_8477, class_1802.field_8687));
            case ROTROOT_GROTTO -> new Style(CaveLayout.WINDING,
                    class_2246.field_28681.method_9564(), class_2246.field_28685.method_9564(), class_2246.field_10566.method_9564(), class_2246.field_9989.method_9564(),
                    class_2246.field_37556.method_9564(), class_2246.field_37547.method_9564(), class_2246.field_37573.method_9564(),
                    class_2246.field_28678.method_9564(), class_2246.field_37546.method_9564(),
                    List.of(class_1299.field_6079, class_1299.field_6084, class_1299.field_6145, class_1299.field_49148),
                    new String[]{"rotting", "bog", "swamp", "spore", "fungus"}, class_1299.field_6145, "Mother Rotroot", 2.5,
                    List.of(class_1802.field_8777, class_1802.field_8711, class_1802.field_28659),
                    List.of(class_1802.field_8687, class_1802.field_8463));
            // The boss type here, field_6090, is not one of this theme's listed mobs.
            case SHIMMERING_GEODE -> new Style(CaveLayout.GEODE,
                    class_2246.field_27114.method_9564(), class_2246.field_27159.method_9564(), class_2246.field_29032.method_9564(), class_2246.field_27159.method_9564(),
                    class_2246.field_29032.method_9564(), class_2246.field_27114.method_9564(), class_2246.field_37574.method_9564(),
                    class_2246.field_27161.method_9564(), class_2246.field_27159.method_9564(),
                    List.of(class_1299.field_6137, class_1299.field_6128, class_1299.field_6125),
                    new String[]{"crystal", "geode", "amethyst"}, class_1299.field_6090, "The Geode Oracle", 2.0,
                    List.of(class_1802.field_27063, class_1802.field_8155, class_1802.field_8759),
                    List.of(class_1802.field_8477, class_1802.field_38746));
            case ASHEN_OSSUARY -> new Style(CaveLayout.CAVERN,
                    class_2246.field_22090.method_9564(), class_2246.field_10166.method_9564(), class_2246.field_22091.method_9564(), class_2246.field_10166.method_9564(),
                    class_2246.field_22091.method_9564(), class_2246.field_22090.method_9564(), class_2246.field_22122.method_9564(),
                    class_2246.field_10481.method_9564(), class_2246.field_10166.method_9564(),
                    List.of(class_1299.field_6137, class_1299.field_6076, class_1299.field_6071, class_1299.field_6098),
                    new String[]{"skeleton", "bone", "skull", "crypt"}, class_1299.field_6076, "The Ossuary Lord", 3.0,
                    List.of(class_1802.field_8242, class_1802.field_8397, class_1802.field_8287),
                    List.of(class_1802.field_8791, class_1802.field_8477));
            // Decor is the one value in this case built with two properties set through
            // method_11657 before it is stored.
            case HUSHED_DEEP -> new Style(CaveLayout.TUNNELS,
                    class_2246.field_37568.method_9564(), class_2246.field_28896.method_9564(), class_2246.field_28888.method_9564(), class_2246.field_37568.method_9564(),
                    class_2246.field_28888.method_9564(), class_2246.field_38420.method_9564(), class_2246.field_10174.method_9564(),
                    class_2246.field_27099.method_9564().method_11657(class_5544.field_27174, 3).method_11657(class_5544.field_27175, true),
                    class_2246.field_28900.method_9564(),
                    List.of(class_1299.field_6051, class_1299.field_6137, class_1299.field_6125),
                    new String[]{"sculk", "shade", "echo", "deep"}, class_1299.field_6117, "The Silent Executioner", 2.5,
                    List.of(class_1802.field_37523, class_1802.field_27024, class_1802.field_8287),
                    List.of(class_1802.field_38746, class_1802.field_38974));
            case FALLEN_KINGS_VAULT -> new Style(CaveLayout.GEODE,
                    class_2246.field_23874.method_9564(), class_2246.field_23880.method_9564(), class_2246.field_23869.method_9564(), class_2246.field_23874.method_9564(),
                    class_2246.field_23869.method_9564(), class_2246.field_23880.method_9564(), class_2246.field_37572.method_9564(),
                    class_2246.field_16541.method_9564(), class_2246.field_23876.method_9564(),
                    List.of(class_1299.field_25751, class_1299.field_6076, class_1299.field_6117, class_1299.field_6105),
                    new String[]{"king", "royal", "knight", "vanguard"}, class_1299.field_25751, "The Fallen King", 2.5,
                    List.of(class_1802.field_8695, class_1802.field_23847, class_1802.field_8687),
                    List.of(class_1802.field_22021, class_1802.field_8477));
            // Boss scale 1.4 is the smallest of any theme that has a boss.
            case RUSTBOUND_MINE -> new Style(CaveLayout.TUNNELS,
                    class_2246.field_10253.method_9564(), class_2246.field_10255.method_9564(), class_2246.field_10340.method_9564(), class_2246.field_10340.method_9564(),
                    class_2246.field_10115.method_9564(), class_2246.field_27116.method_9564(), class_2246.field_10171.method_9564(),
                    class_2246.field_16541.method_9564(), class_2246.field_10519.method_9564(),
                    List.of(class_1299.field_6051, class_1299.field_6071, class_1299.field_6137, class_1299.field_6084, class_1299.field_6105),
                    new String[]{"miner", "dwarf", "kobold", "goblin"}, class_1299.field_6134, "The Rust Behemoth", 1.4,
                    List.of(class_1802.field_33401, class_1802.field_33400, class_1802.field_8713),
                    List.of(class_1802.field_8477, class_1802.field_8687));
            // This theme has no boss: the boss type and name are null and the scale is 1.0, so any
            // reader of those fields gets null here.
            case VOIDSCAR_CHASM -> new Style(CaveLayout.RIFT,
                    class_2246.field_10471.method_9564(), class_2246.field_10462.method_9564(), class_2246.field_10471.method_9564(), class_2246.field_10540.method_9564(),
                    class_2246.field_10471.method_9564(), class_2246.field_22423.method_9564(), class_2246.field_37574.method_9564(),
                    class_2246.field_10455.method_9564(), class_2246.field_10505.method_9564(),
                    List.of(class_1299.field_6128, class_1299.field_6137, class_1299.field_6098, class_1299.field_6076),
                    new String[]{"void", "ender", "abyss", "chorus"}, null, null, 1.0,
                    List.of(class_1802.field_8634, class_1802.field_8233, class_1802.field_8281),
                    List.of(class_1802.field_8815, class_1802.field_8477));
            case DRIPSTONE_DEPTHS -> new Style(CaveLayout.BRAIDED,
                    class_2246.field_27165.method_9564(), class_2246.field_28049.method_9564(), class_2246.field_10340.method_9564(), class_2246.field_28049.method_9564(),
                    class_2246.field_27165.method_9564(), class_2246.field_33509.method_9564(), class_2246.field_10171.method_9564(),
                    class_2246.field_28048.method_9564(), class_2246.field_28049.method_9564(),
                    List.of(class_1299.field_6051, class_1299.field_6071, class_1299.field_6137, class_1299.field_6084),
                    new String[]{"cave", "troll", "stalag", "burrow"}, class_1299.field_6137, "The Stalactite Sentinel", 3.0,
                    List.of(class_1802.field_28042, class_1802.field_33401, class_1802.field_8620),
                    List.of(class_1802.field_8477, class_1802.field_8687));
            case MYCELIAL_HOLLOWS -> new Style(CaveLayout.SPLIT,
                    class_2246.field_10402.method_9564(), class_2246.field_10520.method_9564(), class_2246.field_10566.method_9564(), class_2246.field_10556.method_9564(),
                    class_2246.field_10580.method_9564(), class_2246.field_10240.method_9564(), class_2246.field_22122.method_9564(),
                    class_2246.field_10559.method_9564(), class_2246.field_10556.method_9564(),
                    List.of(class_1299.field_6051, class_1299.field_6079, class_1299.field_6145, class_1299.field_6084),
                    new String[]{"mushroom", "myco", "fung", "shroom"}, class_1299.field_6079, "The Mycelium Matriarch", 2.5,
                    List.of(class_1802.field_17517, class_1802.field_17516, class_1802.field_22017),
                    List.of(class_1802.field_8463, class_1802.field_8687));
            // The light value has a boolean property set to true through method_11657, so every
            // light placed for this theme carries it.
            case VERDIGRIS_UNDERCROFT -> new Style(CaveLayout.WARREN,
                    class_2246.field_47035.method_9564(), class_2246.field_47030.method_9564(), class_2246.field_27165.method_9564(), class_2246.field_47035.method_9564(),
                    class_2246.field_27165.method_9564(), class_2246.field_27121.method_9564(), class_2246.field_47076.method_9564().method_11657(class_2741.field_12548, true),
                    class_2246.field_42752.method_9564(), class_2246.field_47039.method_9564(),
                    List.of(class_1299.field_47244, class_1299.field_49148, class_1299.field_6051, class_1299.field_6137),
                    new String[]{"copper", "clockwork", "automaton", "construct"}, class_1299.field_47244, "The Gale Engine", 2.5,
                    List.of(class_1802.field_27022, class_1802.field_49821, class_1802.field_49098),
                    List.of(class_1802.field_50139, class_1802.field_8477));
            case CRIMSON_WARRENS -> new Style(CaveLayout.BRAIDED,
                    class_2246.field_22120.method_9564(), class_2246.field_10515.method_9564(), class_2246.field_10515.method_9564(), class_2246.field_10541.method_9564(),
                    class_2246.field_10515.method_9564(), class_2246.field_10213.method_9564(), class_2246.field_22122.method_9564(),
                    class_2246.field_22121.method_9564(), class_2246.field_22118.method_9564(),
                    List.of(class_1299.field_21973, class_1299.field_22281, class_1299.field_6102, class_1299.field_6076),
                    new String[]{"crimson", "hoglin", "boar", "nether"}, class_1299.field_21973, "The Crimson Tusk", 2.0,
                    List.of(class_1802.field_8745, class_1802.field_8397, class_1802.field_8790),
                    List.of(class_1802.field_22021, class_1802.field_8494));
            case SUNLESS_DUNES -> new Style(CaveLayout.SPLIT,
                    class_2246.field_10102.method_9564(), class_2246.field_10467.method_9564(), class_2246.field_9979.method_9564(), class_2246.field_9979.method_9564(),
                    class_2246.field_10467.method_9564(), class_2246.field_10292.method_9564(), class_2246.field_10171.method_9564(),
                    class_2246.field_10428.method_9564(), class_2246.field_10361.method_9564(),
                    List.of(class_1299.field_6071, class_1299.field_6137, class_1299.field_6079, class_1299.field_6084),
                    new String[]{"desert", "sand", "mummy", "scarab"}, class_1299.field_6071, "The Dune Pharaoh", 3.0,
                    List.of(class_1802.field_8695, class_1802.field_8759, class_1802.field_8606),
                    List.of(class_1802.field_8687, class_1802.field_8477));
            case TIDECALLER_CAVES -> new Style(CaveLayout.WARREN,
                    class_2246.field_10102.method_9564(), class_2246.field_10460.method_9564(), class_2246.field_10340.method_9564(), class_2246.field_10135.method_9564(),
                    class_2246.field_10297.method_9564(), class_2246.field_10006.method_9564(), class_2246.field_10174.method_9564(),
                    class_2246.field_10476.method_9564(), class_2246.field_10006.method_9564(),
                    List.of(class_1299.field_6123, class_1299.field_49148, class_1299.field_6098, class_1299.field_6051),
                    new String[]{"tide", "coral", "naga", "siren"}, class_1299.field_6123, "The Tidecaller", 2.8,
                    List.of(class_1802.field_8434, class_1802.field_8794, class_1802.field_8864),
                    List.of(class_1802.field_8207, class_1802.field_8477));
            // Boss scale 4.0 is the largest in the switch; decor has a boolean property set
            // through method_11657.
            case GLOWWORM_GALLERIES -> new Style(CaveLayout.SPLIT,
                    class_2246.field_28888.method_9564(), class_2246.field_29031.method_9564(), class_2246.field_28888.method_9564(), class_2246.field_28888.method_9564(),
                    class_2246.field_27165.method_9564(), class_2246.field_29028.method_9564(), class_2246.field_37573.method_9564(),
                    class_2246.field_28411.method_9564().method_11657(class_2741.field_12546, true), class_2246.field_28892.method_9564(),
                    List.of(class_1299.field_6084, class_1299.field_6079, class_1299.field_6051, class_1299.field_6125),
                    new String[]{"glow", "worm", "lurker", "crawler"}, class_1299.field_6084, "The Glowworm Queen", 4.0,
                    List.of(class_1802.field_28410, class_1802.field_28659, class_1802.field_8759),
                    List.of(class_1802.field_8477, class_1802.field_8687));
            case FOSSIL_BARROWS -> new Style(CaveLayout.WARREN,
                    class_2246.field_10253.method_9564(), class_2246.field_10255.method_9564(), class_2246.field_37556.method_9564(), class_2246.field_37557.method_9564(),
                    class_2246.field_37556.method_9564(), class_2246.field_10166.method_9564(), class_2246.field_37572.method_9564(),
                    class_2246.field_10428.method_9564(), class_2246.field_10166.method_9564(),
                    List.of(class_1299.field_6137, class_1299.field_6051, class_1299.field_6071, class_1299.field_49148),
                    new String[]{"barrow", "wight", "fossil", "grave"}, class_1299.field_6051, "The Barrow Wight", 3.0,
                    List.of(class_1802.field_8606, class_1802.field_8397, class_1802.field_8287),
                    List.of(class_1802.field_8477, class_1802.field_8687));
            case GOLDHOARD_BURROWS -> new Style(CaveLayout.BRAIDED,
                    class_2246.field_10474.method_9564(), class_2246.field_10289.method_9564(), class_2246.field_10340.method_9564(), class_2246.field_10474.method_9564(),
                    class_2246.field_10340.method_9564(), class_2246.field_33510.method_9564(), class_2246.field_10171.method_9564(),
                    class_2246.field_16541.method_9564(), class_2246.field_10289.method_9564(),
                    List.of(class_1299.field_6105, class_1299.field_6117, class_1299.field_6051, class_1299.field_6137),
                    new String[]{"bandit", "goblin", "raider", "thief"}, class_1299.field_6117, "The Goldhoard Warlord", 2.5,
                    List.of(class_1802.field_8695, class_1802.field_33402, class_1802.field_8687),
                    List.of(class_1802.field_8494, class_1802.field_8477));
            case TERRACOTTA_CANYONS -> new Style(CaveLayout.SPLIT,
                    class_2246.field_10534.method_9564(), class_2246.field_10415.method_9564(), class_2246.field_10344.method_9564(), class_2246.field_10184.method_9564(),
                    class_2246.field_10328.method_9564(), class_2246.field_10143.method_9564(), class_2246.field_22122.method_9564(),
                    class_2246.field_10428.method_9564(), class_2246.field_10344.method_9564(),
                    List.of(class_1299.field_6071, class_1299.field_6137, class_1299.field_6079, class_1299.field_6105),
                    new String[]{"canyon", "badland", "outlaw", "coyote"}, class_1299.field_6105, "The Badlands Marauder", 3.0,
                    List.of(class_1802.field_8397, class_1802.field_8107, class_1802.field_8745),
                    List.of(class_1802.field_8687, class_1802.field_8477));
            case ENDER_SANCTUM -> new Style(CaveLayout.CAVERN,
                    class_2246.field_10462.method_9564(), class_2246.field_10286.method_9564(), class_2246.field_10471.method_9564(), class_2246.field_10286.method_9564(),
                    class_2246.field_10471.method_9564(), class_2246.field_10505.method_9564(), class_2246.field_37574.method_9564(),
                    class_2246.field_10455.method_9564(), class_2246.field_10540.method_9564(),
                    List.of(class_1299.field_6091, class_1299.field_6091, class_1299.field_6128, class_1299.field_6109),
                    new String[]{"ender", "shulker", "chorus", "purpur"}, class_1299.field_6091, "The Ender Sovereign", 3.0,
                    List.of(class_1802.field_8634, class_1802.field_8233, class_1802.field_8449),
                    List.of(class_1802.field_8815, class_1802.field_8477));
            // Any base theme without a case above gets null rather than a Style.
            default -> null;
        };
    }

    /**
     * Places the whole dungeon with origin as both the chamber-floor height and layout cell (0,
     * 0): each block lands at origin plus the cell's x and z and a fixed y offset, so the result
     * depends only on the layout, not on what stood there before.
     */
    public static DungeonGenerator.GeneratedDungeon generate(class_3218 world, class_2338 origin, DungeonTheme theme) {
        Style style = style(theme);
        // The layout's only inputs are the style's shape and a value drawn from the world through
        // method_8409().method_43055().
        CaveLayout layout = CaveLayout.generate(style.shape(), world.method_8409().method_43055());

        // A single position object is created once and reused through method_10103 for every
        // placement in the sweep.
        class_2338.class_2339 pos = new class_2338.class_2339();
        int ox = origin.method_10263();
        int oy = origin.method_10264();
        int oz = origin.method_10260();
        // Bounds of the non-VOID cells in layout coordinates; they start at the opposite extremes
        // so the first cell sets them, and they keep those extremes if every cell is VOID.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;

        // Both ends are inclusive, so the sweep covers 2 * HALF + 1 cells per side.
        for (int x = -CaveLayout.HALF; x <= CaveLayout.HALF; x++) {
            for (int z = -CaveLayout.HALF; z <= CaveLayout.HALF; z++) {
                byte cell = layout.cell(x, z);
                // VOID cells get nothing placed and do not widen the bounds.
                if (cell == CaveLayout.VOID) {
                    continue;
                }
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minZ = Math.min(minZ, z);
                maxZ = Math.max(maxZ, z);
                // Per-cell value computed from the layout x and z only, so decor, pillars and
                // lights fall in the same pattern wherever the origin is; the wall loop tests the
                // same grain at several thresholds.
                double grain = CaveLayout.hash(x * 7 + 3, z * 13 + 1);
                // Margin from the layout for this cell; chamber cells test it for being under 1.2
                // (decor) or over 5.0 (pillar), and wall cells use its negative as depth into the
                // wall.
                float m = layout.margin(x, z);

                if (cell == CaveLayout.OPEN) {
                    // Chamber cell: base fill below the floor, the floor, edge decor or the
                    // occasional pillar, and the roof block.
                    for (int y = -BASE_DEPTH; y < 0; y++) {
                        // Fills y -3, -2 and -1 under the floor.
                        DungeonBlocks.place(world, pos.method_10103(ox + x, oy + y, oz + z), style.base());
                    }
                    // Sampled at 0.12 per cell with fixed offsets, so alternate floor appears in
                    // smooth patches wherever the noise exceeds 0.35.
                    boolean alt = CaveLayout.noise(x * 0.12 + 50.0, z * 0.12 - 30.0) > 0.35;
                    DungeonBlocks.place(world, pos.method_10103(ox + x, oy, oz + z), alt ? style.floorAlt() : style.floor());
                    // Decor and pillars exclude each other: decor needs a small margin and grain
                    // above 0.82, pillars need a margin above 5.0 and grain above 0.992.
                    if (m < 1.2F && grain > 0.82) {
                        DungeonBlocks.place(world, pos.method_10103(ox + x, oy + 1, oz + z), style.decor());
                    } else if (m > 5.0F && grain > 0.992) {
                        // Height grows with how far grain passes 0.992: grain 0.995 gives 0.003 *
                        // 500 = 1.5, truncated to 1, so height 3; any grain below 1 keeps height
                        // between 2 and 5.
                        int height = 2 + (int) ((grain - 0.992) * 500);
                        for (int y = 1; y <= height; y++) {
                            DungeonBlocks.place(world, pos.method_10103(ox + x, oy + y, oz + z), style.pillar());
                        }
                    }
                    // Chamber cells get their roof block here, at the same y 47 that wall columns
                    // reach.
                    DungeonBlocks.place(world, pos.method_10103(ox + x, oy + ROOF_Y, oz + z), style.deep());
                    // Skips the wall logic, which handles only non-OPEN, non-VOID cells.
                    continue;
                }

                // Wall column height from height(), between 3 and 48.
                int top = height(layout, x, z);
                // The column starts one below its lowest neighbour, since lower layers stay
                // enclosed by neighbours; next to a chamber (height 1) it starts at 0. If every
                // neighbour is taller than top, the loop places nothing and only the roof block
                // below remains, and the result is never below 0.
                int from = Math.max(0, Math.min(Math.min(height(layout, x + 1, z), height(layout, x - 1, z)),
                        Math.min(height(layout, x, z + 1), height(layout, x, z - 1))) - 1);
                for (int y = from; y < top; y++) {
                    class_2680 state;
                    // Everything except the top two layers is deep fill: for top 7, layers 0 to 4
                    // are deep and 5 and 6 take the checks below.
                    if (y < top - 2) {
                        state = style.deep();
                    } else if (y == 1 && m > -1.5F && grain > 0.86) {
                        state = style.light();
                    } else if (y == top - 1 && -m < 24.0F && grain > 0.985) {
                        state = style.light();
                    } else if (CaveLayout.hash(x * 3 + y * 17, z * 5 - y) > 0.84) {
                        state = style.vein();
                    } else {
                        state = style.face();
                    }
                    DungeonBlocks.place(world, pos.method_10103(ox + x, oy + y, oz + z), state);
                }
                // Walls that stop at or below the roof get a roof block.
                if (top <= ROOF_Y) {
                    // A column of height 48 already filled y 47 in the loop above, so this runs
                    // only for lower columns.
                    DungeonBlocks.place(world, pos.method_10103(ox + x, oy + ROOF_Y, oz + z), style.deep());
                }
            }
        }

        // Runs after the sweep because its lights go at y 0, over floor blocks placed above.
        lightChambers(world, origin, layout, style);

        List<DungeonGenerator.SpawnRoom> rooms = new ArrayList<>();
        // Each spawn point becomes a room numbered by its position in the list (0, 1, 2, ...) and
        // placed one above the floor.
        for (int[] p : layout.spawnPoints) {
            rooms.add(new DungeonGenerator.SpawnRoom(rooms.size(), origin.method_10069(p[0], 1, p[1])));
        }
        // Start and boss positions are layout x and z pairs, lifted to y 1 like the spawn rooms.
        int[] start = layout.start();
        int[] boss = layout.boss();
        // The box spans y -4 to 50 from the origin: one below the lowest base layer at -3 and
        // above the roof at 47, over the x and z range of every non-VOID cell.
        return new DungeonGenerator.GeneratedDungeon(origin.method_10069(minX, -4, minZ),
                origin.method_10069(maxX, 50, maxZ), origin.method_10069(start[0], 1, start[1]),
                origin, rooms, origin.method_10069(boss[0], 1, boss[1]));
    }

    /** Wall height of a cell: chamber cells are floor height, solid cells reach past the roof,
     *  and canyon cells rise by two blocks every three units of depth, then more steeply past
     *  the terraced band. */
    private static int height(CaveLayout layout, int x, int z) {
        // Chamber cells count as height 1 (the floor only); every other non-wall cell, VOID
        // included, counts as 48, so it never lowers a neighbour's start in generate.
        byte cell = layout.cell(x, z);
        if (cell != CaveLayout.WALL) {
            return cell == CaveLayout.OPEN ? 1 : ROOF_Y + 1;
        }
        // Depth into the wall plus up to 1.2 times a smooth noise at scale 0.11, clamped to 0 so
        // shallow or negative values give the lowest step.
        double t = Math.max(0, -layout.margin(x, z)
                + (1.2 * CaveLayout.noise(x * 0.11 + 7.0, z * 0.11 - 3.0)));
        // Worked values: t = 7.5 gives 3 + 2 * 2 = 7, t = 23.9 gives 17, t = 24 jumps to 19, and t
        // = 25.5 gives 19 + 3 * 1 = 22.
        int h = t < TERRACES
                ? 3 + 2 * (int) (t / 3.0)
                : 19 + 3 * (int) (t - TERRACES);
        // Capped at 48, the height given to solid cells; from t = 34 on, 19 + 3 * 10 = 49 is cut
        // to 48.
        return Math.min(ROOF_Y + 1, h);
    }

    /** Places a light at the centre of each chamber, and a ring of ten lights at floor level
     *  in the boss chamber. */
    private static void lightChambers(class_3218 world, class_2338 origin, CaveLayout layout, Style style) {
        // Relies on chambers and chamberRadii being parallel lists of the same order; with no
        // chambers nothing is placed.
        for (int i = 0; i < layout.chambers.size(); i++) {
            int[] c = layout.chambers.get(i);
            // The last chamber in the list is taken as the boss chamber and gets no centre light.
            boolean boss = i == layout.chambers.size() - 1;
            if (!boss) {
                // Placed at y 0, so the light takes the place of that chamber's centre floor
                // block.
                DungeonBlocks.place(world, origin.method_10069(c[0], 0, c[1]), style.light());
            } else {
                // The ring sits at 60% of the boss chamber's radius: radius 10 gives 6.
                double ring = layout.chamberRadii.get(i) * 0.6;
                for (int k = 0; k < 10; k++) {
                    // Ten evenly spaced angles, 36 degrees apart, covering the full circle.
                    double a = k * Math.PI / 5.0;
                    // Offsets are rounded to whole cells: with ring 6, k = 1 gives cos 36 * 6 =
                    // 4.85 and sin 36 * 6 = 3.53, so the light goes at (+5, +4) from the chamber
                    // centre.
                    DungeonBlocks.place(world, origin.method_10069(c[0] + (int) Math.round(Math.cos(a) * ring),
                            0, c[1] + (int) Math.round(Math.sin(a) * ring)), style.light());
                }
            }
        }
    }
}
