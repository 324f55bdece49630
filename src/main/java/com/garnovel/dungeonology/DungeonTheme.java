/*
 * Describes every dungeon map as an enum constant that carries an id, a display label, a structure
 * id, an optional reward group, an optional borrowed base theme, a Kind, a class-gear list and an
 * optional follow-up stage. The short constructors all feed the full constructor, deriving the
 * structure id from the id and choosing the Kind from their arguments. Lookups resolve a theme's
 * reward group, pick one theme per reward group for each day with a day-seeded Random, and map
 * entry ids back to constants. The block-palette methods switch on the constant itself and hand
 * every theme they don't name to CaveDungeonGenerator.style(this).
 */
package com.garnovel.dungeonology;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_5321;

/**
 * Declaration order matters: openOn walks values() in this order, so adding, removing or
 * reordering constants changes which theme a given day picks in each reward group.
 */
public enum DungeonTheme {
    /**
     * BLACKSTONE is also what byEntryId returns for a null or unknown entry id.
     */
    BLACKSTONE("abyssal_halls", "Blackstone Reliquary", "garnovel_dungeonology:blackstone_reliquary"),
    INCUBATOR("incubator", "Incubator", "garnovel_dungeonology:incubator"),
    INFERNAL_FURNACE("infernal_furnace", "Infernal Furnace", "garnovel_dungeonology:infernal_furnace"),
    LABORATORY("laboratory", "Laboratory", "garnovel_dungeonology:laboratory"),
    SHADOW_COFFIN("shadow_coffin", "Shadow Coffin", "garnovel_dungeonology:shadow_coffin"),
    ALCHEMY_FURNACE("alchemy_furnace", "Alchemical Furnace", "garnovel_dungeonology:alchemy_furnace"),
    APOCALYPSE_CITY("apocalypse_city", "Apocalypse City", "garnovel_dungeonology:apocalypse_city"),
    SPIDER_CAVE("spider_cave", "Spider Cave", "garnovel_dungeonology:spider_cave"),
    BONE_FOREST("bone_forest", "Bone Forest", "garnovel_dungeonology:bone_forest"),
    /**
     * Constants built with only a reward group get the structure id "garnovel_dungeonology:" plus
     * their id and Kind.CLASSIC, and because caveRewards is set, isCave is true for them.
     */
    SUNKEN_CATACOMBS("sunken_catacombs", "Sunken Catacombs", RewardEquipmentGroup.MAIN_WEAPON),
    EMBER_HOLLOW("ember_hollow", "Ember Hollow", RewardEquipmentGroup.RANGED_OR_STAFF),
    FROSTBITE_RIFT("frostbite_rift", "Frostbite Rift", RewardEquipmentGroup.SHIELD_OR_ARMOR),
    ROTROOT_GROTTO("rotroot_grotto", "Rotroot Grotto", RewardEquipmentGroup.ACCESSORY),
    SHIMMERING_GEODE("shimmering_geode", "Shimmering Geode", RewardEquipmentGroup.RANGED_OR_STAFF),
    ASHEN_OSSUARY("ashen_ossuary", "Ashen Ossuary", RewardEquipmentGroup.MAIN_WEAPON),
    /**
     * ALL_EQUIPMENT counts as no specific group, so openOn treats HUSHED_DEEP and the other
     * all-equipment caves as open every day.
     */
    HUSHED_DEEP("hushed_deep", "Hushed Deep", RewardEquipmentGroup.ALL_EQUIPMENT),
    FALLEN_KINGS_VAULT("fallen_kings_vault", "Fallen King's Vault", RewardEquipmentGroup.SHIELD_OR_ARMOR),
    RUSTBOUND_MINE("rustbound_mine", "Rustbound Mine", RewardEquipmentGroup.ALL_EQUIPMENT),
    VOIDSCAR_CHASM("voidscar_chasm", "Voidscar Chasm", RewardEquipmentGroup.ACCESSORY),
    DRIPSTONE_DEPTHS("dripstone_depths", "Dripstone Depths", RewardEquipmentGroup.MAIN_WEAPON),
    MYCELIAL_HOLLOWS("mycelial_hollows", "Mycelial Hollows", RewardEquipmentGroup.ACCESSORY),
    VERDIGRIS_UNDERCROFT("verdigris_undercroft", "Verdigris Undercroft", RewardEquipmentGroup.RANGED_OR_STAFF),
    CRIMSON_WARRENS("crimson_warrens", "Crimson Warrens", RewardEquipmentGroup.MAIN_WEAPON),
    SUNLESS_DUNES("sunless_dunes", "Sunless Dunes", RewardEquipmentGroup.SHIELD_OR_ARMOR),
    TIDECALLER_CAVES("tidecaller_caves", "Tidecaller Caves", RewardEquipmentGroup.ACCESSORY),
    GLOWWORM_GALLERIES("glowworm_galleries", "Glowworm Galleries", RewardEquipmentGroup.RANGED_OR_STAFF),
    FOSSIL_BARROWS("fossil_barrows", "Fossil Barrows", RewardEquipmentGroup.SHIELD_OR_ARMOR),
    GOLDHOARD_BURROWS("goldhoard_burrows", "Goldhoard Burrows", RewardEquipmentGroup.ALL_EQUIPMENT),
    TERRACOTTA_CANYONS("terracotta_canyons", "Terracotta Canyons", RewardEquipmentGroup.RANGED_OR_STAFF),
    ENDER_SANCTUM("ender_sanctum", "Ender Sanctum", RewardEquipmentGroup.ALL_EQUIPMENT),
    /**
     * The two realms are the only themes whose worldKey is not ABYSSAL_HALLS_KEY.
     */
    END_REALM("end_realm", "End Realm", "garnovel_dungeonology:end_realm"),
    WITHER_REALM("wither_realm", "Wither Realm", "garnovel_dungeonology:wither_realm"),
    /**
     * These use the gear constructor, so they get Kind.GEAR and a base; each reward group here has
     * a single member, so openOn always finds them open.
     */
    CROWNLESS_CRYPT("crownless_crypt", "Crownless Crypt", RewardEquipmentGroup.HELMET, ASHEN_OSSUARY),
    IRONHEART_BASTION("ironheart_bastion", "Ironheart Bastion", RewardEquipmentGroup.CHESTPLATE, FALLEN_KINGS_VAULT),
    GREAVE_GALLERY("greave_gallery", "Greave Gallery", RewardEquipmentGroup.LEGGINGS, RUSTBOUND_MINE),
    WANDERERS_BARROW("wanderers_barrow", "Wanderer's Barrow", RewardEquipmentGroup.BOOTS, SUNLESS_DUNES),
    SHIELDWALL_RIFT("shieldwall_rift", "Shieldwall Rift", RewardEquipmentGroup.SHIELD, FROSTBITE_RIFT),
    BLADESONG_CATACOMBS("bladesong_catacombs", "Bladesong Catacombs", RewardEquipmentGroup.SWORD, SUNKEN_CATACOMBS),
    SPLITROOT_WARREN("splitroot_warren", "Splitroot Warren", RewardEquipmentGroup.AXE, ROTROOT_GROTTO),
    WHISPERKNIFE_DEEP("whisperknife_deep", "Whisperknife Deep", RewardEquipmentGroup.DAGGER, HUSHED_DEEP),
    PIKEFALL_CHASM("pikefall_chasm", "Pikefall Chasm", RewardEquipmentGroup.POLEARM, VOIDSCAR_CHASM),
    SHURIKEN_DOJO("shuriken_dojo", "Shuriken Dojo", RewardEquipmentGroup.SHURIKEN, HUSHED_DEEP),
    ANVILTHUNDER_FORGE("anvilthunder_forge", "Anvilthunder Forge", RewardEquipmentGroup.HAMMER, EMBER_HOLLOW),
    IRONFIST_WARRENS("ironfist_warrens", "Ironfist Warrens", RewardEquipmentGroup.FIST, CRIMSON_WARRENS),
    FLETCHERS_GORGE("fletchers_gorge", "Fletcher's Gorge", RewardEquipmentGroup.BOW, TERRACOTTA_CANYONS),
    BOLTWORKS_MINE("boltworks_mine", "Boltworks Mine", RewardEquipmentGroup.CROSSBOW, GOLDHOARD_BURROWS),
    RUNESTAFF_GEODE("runestaff_geode", "Runestaff Geode", RewardEquipmentGroup.STAFF, SHIMMERING_GEODE),
    /**
     * Class maps get ALL_EQUIPMENT rewards, so they stay listed but never take part in the daily
     * rotation.
     */
    ARCANE_SANCTUM("arcane_sanctum", "Arcane Sanctum", GLOWWORM_GALLERIES,
            ClassGear.WIZARD, ClassGear.ELEMENTAL_WIZARD, ClassGear.SPELLBLADE),
    RADIANT_CLOISTER("radiant_cloister", "Radiant Cloister", FOSSIL_BARROWS,
            ClassGear.PALADIN, ClassGear.PRIEST),
    SHADOWHUNT_THICKET("shadowhunt_thicket", "Shadowhunt Thicket", MYCELIAL_HOLLOWS,
            ClassGear.ROGUE, ClassGear.ARCHER, ClassGear.WITCHER),
    WARCRY_HOLD("warcry_hold", "Warcry Hold", DRIPSTONE_DEPTHS,
            ClassGear.WARRIOR, ClassGear.BERSERKER, ClassGear.FORCEMASTER),
    /**
     * The only constant built with the full constructor directly, and the only one with Kind.GEM,
     * which is what isGemMap tests.
     */
    GEM_HOLLOW("gem_hollow", "Gemstone Hollow", "garnovel_dungeonology:gem_hollow",
            RewardEquipmentGroup.ALL_EQUIPMENT, SHIMMERING_GEODE, Kind.GEM, List.of(), null),
    /**
     * Declared before TWIN_GATE because an enum constant's arguments may only name constants
     * declared earlier; its ALL_EQUIPMENT group makes it STAGE_TWO, so it is hidden from listings.
     */
    TWIN_GATE_DEPTHS("twin_gate_depths", "Twin Gate Descent II", RewardEquipmentGroup.ALL_EQUIPMENT, HUSHED_DEEP),
    /**
     * Two theme arguments pick the staged constructor, giving Kind.STAGED with TWIN_GATE_DEPTHS as
     * nextStage.
     */
    TWIN_GATE("twin_gate", "Twin Gate Descent", SUNKEN_CATACOMBS, TWIN_GATE_DEPTHS),
    CINDERFALL_CORE("cinderfall_core", "Cinderfall Descent II", RewardEquipmentGroup.ALL_EQUIPMENT, ENDER_SANCTUM),
    CINDERFALL("cinderfall", "Cinderfall Descent", EMBER_HOLLOW, CINDERFALL_CORE);

    /** How a map reads and behaves, independent of its treasure. */
    public enum Kind { CLASSIC, GEAR, CLASS, STAGED, STAGE_TWO, GEM }

    private final String id;
    private final String label;
    private final String structureId;
    /**
     * Null only for constants built with the three-argument structure-id constructor; when null,
     * rewardEquipmentGroup falls back to its per-constant switch.
     */
    private final RewardEquipmentGroup caveRewards;
    /**
     * Null for maps that borrow nothing; base() then returns the constant itself.
     */
    private final DungeonTheme base;
    private final Kind kind;
    /**
     * Non-empty only for class maps; the other constructors pass an empty List.of().
     */
    private final List<ClassGear> classes;
    /**
     * Set only by the staged constructor, so nextStage() returns null for every other theme.
     */
    private final DungeonTheme nextStage;

    /**
     * Leaves caveRewards and base null, so isCave is false and the reward group comes from the
     * switch in rewardEquipmentGroup.
     */
    DungeonTheme(String id, String label, String structureId) {
        this(id, label, structureId, null, null, Kind.CLASSIC, List.of(), null);
    }

    /** A cave map with its own reward group. */
    DungeonTheme(String id, String label, RewardEquipmentGroup caveRewards) {
        this(id, label, "garnovel_dungeonology:" + id, caveRewards, null, Kind.CLASSIC, List.of(), null);
    }

    /** A gear map in {@code base}'s style with its own treasure; all-equipment ones are a second stage. */
    DungeonTheme(String id, String label, RewardEquipmentGroup caveRewards, DungeonTheme base) {
        // For example, BLADESONG_CATACOMBS passes SWORD and becomes GEAR, while TWIN_GATE_DEPTHS
        // passes ALL_EQUIPMENT and becomes STAGE_TWO.
        this(id, label, "garnovel_dungeonology:" + id, caveRewards, base,
                caveRewards == RewardEquipmentGroup.ALL_EQUIPMENT ? Kind.STAGE_TWO : Kind.GEAR, List.of(), null);
    }

    /** A class map: {@code base}'s style with a class's gear. */
    DungeonTheme(String id, String label, DungeonTheme base, ClassGear... classes) {
        // List.of copies the varargs array into an unmodifiable list and rejects null elements, so
        // a null ClassGear argument fails when the enum is initialised.
        this(id, label, "garnovel_dungeonology:" + id, RewardEquipmentGroup.ALL_EQUIPMENT, base, Kind.CLASS, List.of(classes), null);
    }

    /** A map with a deeper follow-up stage. */
    DungeonTheme(String id, String label, DungeonTheme base, DungeonTheme nextStage) {
        // Staged maps always get ALL_EQUIPMENT, so like class maps they are listed but never
        // rotated.
        this(id, label, "garnovel_dungeonology:" + id, RewardEquipmentGroup.ALL_EQUIPMENT, base, Kind.STAGED, List.of(), nextStage);
    }

    DungeonTheme(String id, String label, String structureId, RewardEquipmentGroup caveRewards,
                 DungeonTheme base, Kind kind, List<ClassGear> classes, DungeonTheme nextStage) {
        this.id = id;
        this.label = label;
        this.structureId = structureId;
        this.caveRewards = caveRewards;
        this.base = base;
        this.kind = kind;
        this.classes = classes;
        this.nextStage = nextStage;
    }

    public boolean isCave() {
        // False only for constants made by the three-argument structure-id constructor; class,
        // staged, gear and gem maps all set caveRewards and so count as caves.
        return caveRewards != null;
    }

    /** The base for borrowed maps, itself otherwise. */
    public DungeonTheme base() {
        return base == null ? this : base;
    }

    public Kind kind() {
        return kind;
    }

    public List<ClassGear> classes() {
        return classes;
    }

    public DungeonTheme nextStage() {
        return nextStage;
    }

    /** Stage-two maps are left out of listings and the daily rotation. */
    public boolean listed() {
        // Only constants whose gear constructor received ALL_EQUIPMENT are STAGE_TWO.
        return kind != Kind.STAGE_TWO;
    }

    /** Whether this theme is the day's pick for its reward group. */
    public boolean openToday() {
        // Delegates to openOn with the day number from ClassGear.today(), so the answer changes
        // only when that value does.
        return openOn(ClassGear.today());
    }

    /**
     * Whether this theme is the pick for {@code day} within its reward group.
     * Themes without a specific reward group are always open, as are groups
     * with a single theme.
     */
    public boolean openOn(long day) {
        // Unlisted themes and themes without a specific group return true before any random pick
        // is made.
        if (!listed() || !hasSpecificRewardEquipmentGroup()) return true;
        RewardEquipmentGroup group = rewardEquipmentGroup();
        // The filter repeats the conditions this theme has just passed, so the list always
        // contains this theme and is never empty, which keeps nextInt's argument positive.
        List<DungeonTheme> mates = Arrays.stream(values())
                .filter(t -> t.listed() && t.hasSpecificRewardEquipmentGroup()
                        && t.rewardEquipmentGroup() == group)
                .toList();
        // The seed is day * 977 plus the group's ordinal, so every caller on the same day gets the
        // same pick and each group rolls separately. For example, MAIN_WEAPON has five mates
        // (BLACKSTONE, SUNKEN_CATACOMBS, ASHEN_OSSUARY, DRIPSTONE_DEPTHS, CRIMSON_WARRENS), so
        // nextInt(5) chooses one. HELMET has only CROWNLESS_CRYPT, so nextInt(1) is always 0.
        return mates.get(new Random(day * 977L + group.ordinal()).nextInt(mates.size())) == this;
    }

    /** Whether this is the gemstone map. */
    public boolean isGemMap() {
        return kind == Kind.GEM;
    }

    public boolean isRealm() {
        // Used together with worldKey, which sends these same two constants to their own world
        // keys.
        return this == END_REALM || this == WITHER_REALM;
    }

    public class_5321<class_1937> worldKey() {
        return switch (this) {
            case END_REALM -> GarnovelDungeonologyMod.END_REALM_KEY;
            case WITHER_REALM -> GarnovelDungeonologyMod.WITHER_REALM_KEY;
            // Every non-realm theme, caves included, shares the ABYSSAL_HALLS_KEY world.
            default -> GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY;
        };
    }

    public String id() {
        return id;
    }

    public String entryId() {
        // For INCUBATOR this yields "custom|garnovel_dungeonology|incubator"; byEntryId accepts
        // this form or the bare id.
        return "custom|garnovel_dungeonology|" + id;
    }

    public String label() {
        return label;
    }

    public String structureId() {
        return structureId;
    }

    public RewardEquipmentGroup rewardEquipmentGroup() {
        // A set cave group always wins; only constants without one reach the switch.
        if (caveRewards != null) return caveRewards;
        return switch (this) {
            case BLACKSTONE -> RewardEquipmentGroup.MAIN_WEAPON;
            case INCUBATOR -> RewardEquipmentGroup.RANGED_OR_STAFF;
            case INFERNAL_FURNACE -> RewardEquipmentGroup.ACCESSORY;
            case LABORATORY -> RewardEquipmentGroup.SHIELD_OR_ARMOR;
            // SHADOW_COFFIN, ALCHEMY_FURNACE, APOCALYPSE_CITY, SPIDER_CAVE, BONE_FOREST and the
            // two realms land here.
            default -> RewardEquipmentGroup.ALL_EQUIPMENT;
        };
    }

    public boolean hasSpecificRewardEquipmentGroup() {
        // Must agree with rewardEquipmentGroup: the switch names the same four constants that get
        // a non-ALL_EQUIPMENT group there, so openOn only ever groups themes with a real specific
        // group.
        if (caveRewards != null) return caveRewards != RewardEquipmentGroup.ALL_EQUIPMENT;
        return switch (this) {
            case BLACKSTONE, INCUBATOR, INFERNAL_FURNACE, LABORATORY -> true;
            default -> false;
        };
    }

    /**
     * openOn mixes each constant's ordinal into the daily seed, so inserting or reordering
     * constants here shifts every group's rotation.
     */
    public enum RewardEquipmentGroup {
        MAIN_WEAPON("main_weapon", "Melee weapons"),
        RANGED_OR_STAFF("ranged_or_staff", "Ranged weapons and staves"),
        ACCESSORY("accessory", "Accessories"),
        SHIELD_OR_ARMOR("shield_or_armor", "Shields and armor"),
        ALL_EQUIPMENT("all_equipment", "Affixology equipment"),
        HELMET("helmet", "Helmets"),
        CHESTPLATE("chestplate", "Chestplates"),
        LEGGINGS("leggings", "Leggings"),
        BOOTS("boots", "Boots"),
        SHIELD("shield", "Shields"),
        SWORD("sword", "Swords"),
        AXE("axe", "Axes"),
        DAGGER("dagger", "Daggers and sickles"),
        POLEARM("polearm", "Spears, glaives and scythes"),
        SHURIKEN("shuriken", "Combat Styles shuriken"),
        HAMMER("hammer", "Hammers and maces"),
        FIST("fist", "Knuckles"),
        BOW("bow", "Bows"),
        CROSSBOW("crossbow", "Crossbows"),
        STAFF("staff", "Staves and wands");

        private final String id;
        private final String displayName;

        RewardEquipmentGroup(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String id() {
            return id;
        }

        public String displayName() {
            return displayName;
        }

        public String translationKey() {
            // Built from id rather than displayName, so the id must match the translation entries
            // while displayName can change freely.
            return "screen.garnovel_dungeonology.reward_type." + id;
        }
    }

    /**
     * Resolves a stored entry id, or a bare theme id, back to a constant and never returns null.
     */
    public static DungeonTheme byEntryId(String entryId) {
        if (entryId == null) return BLACKSTONE;
        // Only the input is lowercased; Locale.ROOT keeps the result the same whatever the default
        // locale. For example, "CUSTOM|GARNOVEL_DUNGEONOLOGY|INCUBATOR" becomes the entry id for
        // INCUBATOR. The constant ids are already lowercase.
        String normalized = entryId.toLowerCase(Locale.ROOT);
        for (DungeonTheme theme : values()) {
            // The first match in declaration order wins.
            if (theme.entryId().equals(normalized) || theme.id.equals(normalized)) return theme;
        }
        return BLACKSTONE;
    }

    /**
     * Picks a wall value from roll in bands: 0 gives the first choice, 1 to 2 the second, 3 to 4
     * the third and anything above 4 the fourth. A negative roll fails the zero test but passes
     * roll <= 2, so it gets the second choice.
     */
    public class_2680 wallBlock(int roll) {
        return switch (this) {
            case BLACKSTONE, SHADOW_COFFIN, BONE_FOREST, WITHER_REALM -> roll == 0 ? class_2246.field_23876.method_9564() : roll <= 2 ? class_2246.field_23875.method_9564() : roll <= 4 ? class_2246.field_23869.method_9564() : class_2246.field_23874.method_9564();
            case INCUBATOR, SPIDER_CAVE -> roll == 0 ? class_2246.field_10552.method_9564() : roll <= 2 ? class_2246.field_10065.method_9564() : roll <= 4 ? class_2246.field_10416.method_9564() : class_2246.field_10056.method_9564();
            case INFERNAL_FURNACE -> roll == 0 ? class_2246.field_23866.method_9564() : roll <= 2 ? class_2246.field_23867.method_9564() : roll <= 4 ? class_2246.field_23869.method_9564() : class_2246.field_10266.method_9564();
            // LABORATORY and APOCALYPSE_CITY share the same bands, and each band chooses between
            // the two themes with a further this == LABORATORY test.
            case LABORATORY, APOCALYPSE_CITY -> roll == 0 ? this == LABORATORY ? class_2246.field_10044.method_9564() : class_2246.field_10038.method_9564() : roll <= 2 ? this == LABORATORY ? class_2246.field_9978.method_9564() : class_2246.field_10416.method_9564() : roll <= 4 ? this == LABORATORY ? class_2246.field_27114.method_9564() : class_2246.field_9989.method_9564() : this == LABORATORY ? class_2246.field_10107.method_9564() : class_2246.field_10056.method_9564();
            case ALCHEMY_FURNACE -> roll == 0 ? class_2246.field_10117.method_9564() : roll <= 2 ? class_2246.field_10483.method_9564() : roll <= 4 ? class_2246.field_10184.method_9564() : class_2246.field_10344.method_9564();
            // END_REALM uses only two bands: roll 2 or less gives the first value, higher rolls
            // the second.
            case END_REALM -> roll <= 2 ? class_2246.field_10471.method_9564() : class_2246.field_10462.method_9564();
            // Every theme not named above ignores roll and uses the face of its cave style, which
            // seal() also returns for these themes.
            default -> CaveDungeonGenerator.style(this).face();
        };
    }

    /**
     * Named themes return a fixed value; all others take the floor from their cave style.
     */
    public class_2680 floorBase() {
        return switch (this) {
            case BLACKSTONE -> class_2246.field_23873.method_9564();
            case INCUBATOR -> class_2246.field_10360.method_9564();
            case INFERNAL_FURNACE -> class_2246.field_10266.method_9564();
            case LABORATORY -> class_2246.field_9978.method_9564();
            case SHADOW_COFFIN -> class_2246.field_28896.method_9564();
            case ALCHEMY_FURNACE -> class_2246.field_10483.method_9564();
            case APOCALYPSE_CITY -> class_2246.field_10416.method_9564();
            case SPIDER_CAVE -> class_2246.field_10340.method_9564();
            case BONE_FOREST, WITHER_REALM -> class_2246.field_22090.method_9564();
            case END_REALM -> class_2246.field_10471.method_9564();
            default -> CaveDungeonGenerator.style(this).floor();
        };
    }

    /**
     * Paired with floorBase as the second floor value; unnamed themes use floorAlt from the same
     * cave style.
     */
    public class_2680 floorAccent() {
        return switch (this) {
            case BLACKSTONE -> class_2246.field_23880.method_9564();
            case INCUBATOR -> class_2246.field_10065.method_9564();
            case INFERNAL_FURNACE -> class_2246.field_10092.method_9564();
            case LABORATORY -> class_2246.field_10174.method_9564();
            case SHADOW_COFFIN -> class_2246.field_37568.method_9564();
            case ALCHEMY_FURNACE -> class_2246.field_9986.method_9564();
            case APOCALYPSE_CITY -> class_2246.field_10038.method_9564();
            case SPIDER_CAVE -> class_2246.field_10343.method_9564();
            case BONE_FOREST -> class_2246.field_10166.method_9564();
            case END_REALM -> class_2246.field_10462.method_9564();
            case WITHER_REALM -> class_2246.field_23873.method_9564();
            default -> CaveDungeonGenerator.style(this).floorAlt();
        };
    }

    public class_2680 pillar() {
        return switch (this) {
            case BLACKSTONE -> class_2246.field_23876.method_9564();
            case INCUBATOR -> class_2246.field_10552.method_9564();
            case INFERNAL_FURNACE -> class_2246.field_23866.method_9564();
            case LABORATORY -> class_2246.field_10437.method_9564();
            case SHADOW_COFFIN -> class_2246.field_23874.method_9564();
            case ALCHEMY_FURNACE -> class_2246.field_10117.method_9564();
            case APOCALYPSE_CITY -> class_2246.field_10576.method_9564();
            case SPIDER_CAVE -> class_2246.field_28888.method_9564();
            case BONE_FOREST -> class_2246.field_10166.method_9564();
            case END_REALM -> class_2246.field_10540.method_9564();
            case WITHER_REALM -> class_2246.field_23874.method_9564();
            default -> CaveDungeonGenerator.style(this).pillar();
        };
    }

    /**
     * Themes are grouped so that those sharing a case share one light value; unnamed themes take
     * the light from their cave style.
     */
    public class_2680 light() {
        return switch (this) {
            case BLACKSTONE, INFERNAL_FURNACE, ALCHEMY_FURNACE -> class_2246.field_22122.method_9564();
            case INCUBATOR, LABORATORY, APOCALYPSE_CITY -> class_2246.field_10174.method_9564();
            case SHADOW_COFFIN, BONE_FOREST, WITHER_REALM -> class_2246.field_22110.method_9564();
            case SPIDER_CAVE -> class_2246.field_28411.method_9564();
            case END_REALM -> class_2246.field_10455.method_9564();
            default -> CaveDungeonGenerator.style(this).light();
        };
    }

    public class_2680 seal() {
        return switch (this) {
            // For these four themes the seal equals the last wall band, which wallBlock returns
            // for rolls above 4.
            case BLACKSTONE, SHADOW_COFFIN, BONE_FOREST, WITHER_REALM -> class_2246.field_23874.method_9564();
            case INCUBATOR, APOCALYPSE_CITY, SPIDER_CAVE -> class_2246.field_10056.method_9564();
            case INFERNAL_FURNACE -> class_2246.field_10266.method_9564();
            case LABORATORY -> class_2246.field_9978.method_9564();
            case ALCHEMY_FURNACE -> class_2246.field_10344.method_9564();
            case END_REALM -> class_2246.field_10462.method_9564();
            default -> CaveDungeonGenerator.style(this).face();
        };
    }

    /**
     * For most named themes this matches the value that pillar() returns; unnamed themes use the
     * cave style's deep value.
     */
    public class_2680 sealAccent() {
        return switch (this) {
            case BLACKSTONE, SHADOW_COFFIN, BONE_FOREST, WITHER_REALM -> class_2246.field_23876.method_9564();
            case INCUBATOR, APOCALYPSE_CITY, SPIDER_CAVE -> class_2246.field_10552.method_9564();
            case INFERNAL_FURNACE -> class_2246.field_23866.method_9564();
            case LABORATORY -> class_2246.field_10437.method_9564();
            case ALCHEMY_FURNACE -> class_2246.field_10117.method_9564();
            case END_REALM -> class_2246.field_10505.method_9564();
            default -> CaveDungeonGenerator.style(this).deep();
        };
    }
}
