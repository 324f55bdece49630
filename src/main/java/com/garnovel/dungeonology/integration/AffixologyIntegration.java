/*
 * Picks dungeon equipment rewards. When the optional affix mod can be reached through reflection,
 * it hands each chosen stack to that mod to mark a pending roll of the given rarity and make the
 * stack unidentified; otherwise the stack gets a plain reward label. The theme-aware createReward
 * first tries a class-gear pick. It then falls back to a random item from a cached pool for the
 * theme's equipment group, then (only for ALL_EQUIPMENT) the mod's own random weapon, then a fixed
 * per-rarity item. Each group's pool is built lazily from the whole item registry by sorting every
 * item into a category string, through the mod's resolver or a local type and keyword guess. The
 * reflective lookup runs once and its handles are kept in static fields.
 */
package com.garnovel.dungeonology.integration;

import com.garnovel.dungeonology.ClassGear;
import com.garnovel.dungeonology.DungeonTheme;
import com.garnovel.dungeonology.RarityName;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1738;
import net.minecraft.class_1743;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.class_9362;

/**
 * Reflective bridge to the garnovel_affixes mod. Every entry point falls back to a plain, labelled
 * stack when that mod is absent or its classes or methods cannot be found.
 */
public final class AffixologyIntegration {
    /**
     * Handles filled by initReflection. The roll and weapon handles are invoked only after
     * isAvailable() returns true, and the category handles are null-checked after initReflection.
     * The unique-item handle is null-checked on its own, since it stays null both before the
     * lookup and when the helper is absent.
     */
    private static Method randomWeaponMethod;
    private static Method markPendingRollMethod;
    private static Method markUnidentifiedMethod;
    private static Method isEligibleItemMethod;
    private static Method resolveCategoryMethod;
    private static Method isKnownUniqueItemMethod;
    private static Class<?> rarityClass;
    /**
     * Once initialized is set, later calls just return available, so the first outcome, a failed
     * lookup included, holds for the rest of the process.
     */
    private static boolean initialized;
    private static boolean available;
    /**
     * Per-group item lists, each built on first request and immutable (List.copyOf or
     * Stream.toList), so items registered after that first build are not picked up.
     */
    private static final Map<DungeonTheme.RewardEquipmentGroup, List<class_1792>> equipmentPools = new ConcurrentHashMap<>();

    private AffixologyIntegration() {
    }

    /**
     * True only when the mod is loaded and every required reflective handle resolved.
     */
    public static boolean isAvailable() {
        // The mod-loaded check runs first, so the reflective class lookup never happens when
        // garnovel_affixes is absent.
        return FabricLoader.getInstance().isModLoaded("garnovel_affixes") && initReflection();
    }

    /**
     * ALL_EQUIPMENT is the one group where both the mod's random weapon and a per-rarity fallback
     * item can be used.
     */
    public static class_1799 createReward(class_3222 player, RarityName rarity) {
        return createReward(player, rarity, DungeonTheme.RewardEquipmentGroup.ALL_EQUIPMENT);
    }

    /**
     * Class gear is tried only when the theme lists classes, and only a non-empty pick is finished
     * there. An empty pick falls through to the theme's own group, and a null theme uses
     * ALL_EQUIPMENT.
     */
    public static class_1799 createReward(class_3222 player, RarityName rarity, DungeonTheme theme) {
        if (theme != null && !theme.classes().isEmpty()) {
            class_1799 classGear = classReward(player.method_59922(), theme.classes());
            if (!classGear.method_7960()) return finishReward(classGear, rarity);
        }
        DungeonTheme.RewardEquipmentGroup group = theme == null
            ? DungeonTheme.RewardEquipmentGroup.ALL_EQUIPMENT
            : theme.rewardEquipmentGroup();
        return createReward(player, rarity, group);
    }

    private static class_1799 classReward(class_5819 random, List<ClassGear> classes) {
        ClassGear featured = ClassGear.featured(classes, ClassGear.today());
        double roll = random.method_43058();
        ClassGear pick;
        // && binds tighter than ||, so with several classes rolls below 0.60 pick the featured
        // class, 0.60 to 0.90 pick one of the others uniformly, and the rest give no class item.
        // Example with three classes: 0.45 gives featured, 0.75 gives one of two others, 0.95
        // gives empty. With one class the featured class covers everything below 0.90, so the
        // empty others list is never indexed.
        if (roll < 0.60D || classes.size() == 1 && roll < 0.90D) {
            pick = featured;
        } else if (roll < 0.90D) {
            List<ClassGear> others = classes.stream().filter(c -> c != featured).toList();
            pick = others.get(random.method_43048(others.size()));
        } else {
            return class_1799.field_8037; // fall back to an ordinary themed reward
        }
        // Class pools are cached per ClassGear and filtered from the ALL_EQUIPMENT pool, so unique
        // items and disallowed categories are already gone before ClassGear.matches is applied to
        // the registry id.
        List<class_1792> pool = CLASS_POOLS.computeIfAbsent(pick, AffixologyIntegration::buildClassPool);
        return pool.isEmpty() ? class_1799.field_8037
            : new class_1799(pool.get(random.method_43048(pool.size())));
    }

    private static final Map<ClassGear, List<class_1792>> CLASS_POOLS = new ConcurrentHashMap<>();

    private static List<class_1792> buildClassPool(ClassGear gear) {
        List<class_1792> pool = new ArrayList<>();
        for (class_1792 item : equipmentPools.computeIfAbsent(
            DungeonTheme.RewardEquipmentGroup.ALL_EQUIPMENT, AffixologyIntegration::buildEquipmentPool)) {
            if (gear.matches(class_7923.field_41178.method_10221(item))) pool.add(item);
        }
        return List.copyOf(pool);
    }

    /**
     * Used only for class-gear picks. Unlike the group path, there is no fallback item here, just
     * the affix roll or, if that is unavailable or fails, the label stored under field_49631.
     */
    private static class_1799 finishReward(class_1799 stack, RarityName rarity) {
        if (isAvailable() && applyAffixologyRoll(stack, rarity)) return stack;
        stack.method_57379(class_9334.field_49631,
            class_2561.method_43470("Garnovel " + rarity.displayName() + " Dungeon Reward"));
        return stack;
    }

    public static class_1799 createReward(class_3222 player, RarityName rarity,
            DungeonTheme.RewardEquipmentGroup group) {
        DungeonTheme.RewardEquipmentGroup resolvedGroup = group == null
            ? DungeonTheme.RewardEquipmentGroup.ALL_EQUIPMENT : group;
        class_1799 stack = randomRegisteredEquipment(player.method_59922(), resolvedGroup);
        // The mod's randomWeapon is consulted only for ALL_EQUIPMENT and only when the cached pool
        // gave nothing. A reflection failure leaves the stack empty so the per-rarity fallback
        // still runs.
        if (stack.method_7960() && resolvedGroup == DungeonTheme.RewardEquipmentGroup.ALL_EQUIPMENT
                && isAvailable()) {
            try {
                stack = (class_1799) randomWeaponMethod.invoke(null, player.method_59922());
            } catch (ReflectiveOperationException ignored) {
                stack = class_1799.field_8037;
            }
        }
        // fallbackReward gives an empty stack for most single-kind groups, and that empty stack is
        // returned without a label.
        if (stack.method_7960()) stack = fallbackReward(rarity, resolvedGroup);
        if (stack.method_7960()) return stack;
        // A fallback item already carries the label from fallbackReward. It is then either rolled,
        // keeping that label, or given the same label again.
        if (isAvailable() && applyAffixologyRoll(stack, rarity)) {
            return stack;
        }
        stack.method_57379(class_9334.field_49631,
            class_2561.method_43470("Garnovel " + rarity.displayName() + " Dungeon Reward"));
        return stack;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean applyAffixologyRoll(class_1799 stack, RarityName rarity) {
        try {
            // Our rarity is mapped to the mod's enum by constant name, so both enums must share
            // names such as COMMON. An unknown name throws IllegalArgumentException and the method
            // reports false. The pending-roll mark runs before the unidentified mark, so if the
            // second call fails the stack has already been marked once.
            Enum r = Enum.valueOf(rarityClass.asSubclass(Enum.class), rarity.name());
            markPendingRollMethod.invoke(null, stack, r);
            markUnidentifiedMethod.invoke(null, stack);
            return true;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return false;
        }
    }

    private static class_1799 randomRegisteredEquipment(class_5819 random,
            DungeonTheme.RewardEquipmentGroup group) {
        // The pool is drawn from uniformly with the player's random source; an empty pool means no
        // item.
        List<class_1792> pool = equipmentPools.computeIfAbsent(group, AffixologyIntegration::buildEquipmentPool);
        if (pool.isEmpty()) return class_1799.field_8037;
        return new class_1799(pool.get(random.method_43048(pool.size())));
    }

    private static List<class_1792> buildEquipmentPool(DungeonTheme.RewardEquipmentGroup group) {
        // Shuriken bypass the registry scan, the category filter and the unique check. The scan
        // could never fill this group, because isAllowedCategory grants SHURIKEN no category.
        if (group == DungeonTheme.RewardEquipmentGroup.SHURIKEN) {
            // Shuriken are taken from the combat_styles_content item tag.
            class_6862<class_1792> tag = class_6862.method_40092(
                class_7924.field_41197, class_2960.method_60655("combat_styles_content", "shurikens"));
            return class_7923.field_41178.method_10220()
                .filter(candidate -> candidate.method_40131().method_40220(tag)).toList();
        }
        List<class_1792> pool = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            if (item == class_1802.field_8162) continue;
            class_2960 id = class_7923.field_41178.method_10221(item);
            // Unique items must not be regular reward gear.
            if (isUniqueWeapon(item, id)) continue;
            // The mod's resolver is asked first. A null answer means the mod could not be used and
            // the local guess takes over, while "NONE" from the mod is final and excludes the
            // item.
            String category = affixologyCategory(new class_1799(item));
            if (category == null && id != null) category = fallbackCategory(item, id);
            // Both checks must pass. For example, path iron_sword with category MELEE_WEAPON
            // passes SWORD. For AXE it passes the category check but fails matchesKind.
            if (isAllowedCategory(category, group)
                    && matchesKind(category, id.method_12832(), group)) {
                pool.add(item);
            }
        }
        return List.copyOf(pool);
    }

    /**
     * Paths within the garnovel_affixes namespace. These are excluded even when UniqueItemHelper is
     * missing.
     */
    private static final Set<String> UNIQUE_IDS = Set.of(
        "soul_eater", "noname", "white_dragon_scythe", "black_gold_greatsword");

    /** Garnovel-exclusive unique items that must never be regular reward loot. */
    private static boolean isUniqueWeapon(class_1792 item, class_2960 id) {
        // Namespace and path must both match, so the same path under another namespace is not
        // excluded by this check.
        if (id != null && "garnovel_affixes".equals(id.method_12836())
                && UNIQUE_IDS.contains(id.method_12832())) {
            return true;
        }
        if (isKnownUniqueItemMethod == null) return false;
        try {
            // A throwing helper or a null result (which fails unboxing) counts as not unique, so
            // the item stays eligible.
            return (Boolean) isKnownUniqueItemMethod.invoke(null, item);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Returns null when the mod is unusable or a call throws. It returns "NONE" when the mod calls
     * the item ineligible or resolves no category. Otherwise it returns the enum constant name or
     * the upper-cased text.
     */
    private static String affixologyCategory(class_1799 stack) {
        if (!FabricLoader.getInstance().isModLoaded("garnovel_affixes") || !initReflection()
                || isEligibleItemMethod == null || resolveCategoryMethod == null) {
            return null;
        }
        try {
            if (!(Boolean) isEligibleItemMethod.invoke(null, stack)) return "NONE";
            Object category = resolveCategoryMethod.invoke(null, stack);
            if (category instanceof Enum<?> value) return value.name();
            return category == null ? "NONE" : category.toString().toUpperCase(Locale.ROOT);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static String fallbackCategory(class_1792 item, class_2960 id) {
        // Type checks run before keyword checks, so a matching item type decides the category
        // whatever its path says.
        if (item instanceof class_1753 || item instanceof class_1764) return "RANGED_WEAPON";
        if (item instanceof class_1829 || item instanceof class_1743 || item instanceof class_1835 || item instanceof class_9362) return "MELEE_WEAPON";
        if (item instanceof class_1819) return "SHIELD";
        // Armor maps by the value of method_48398; any constant other than the four listed gives
        // NONE.
        if (item instanceof class_1738 armor) {
            return switch (armor.method_48398()) {
                case field_41934 -> "HELMET";
                case field_41935 -> "CHESTPLATE";
                case field_41936 -> "LEGGINGS";
                case field_41937 -> "BOOTS";
                default -> "NONE";
            };
        }
        String path = id.method_12832().toLowerCase(Locale.ROOT);
        // Keyword rules are ordered, so a path such as ring_staff returns STAFF before the
        // accessory rule is reached.
        if (path.contains("staff") || path.contains("wand") || path.contains("tome") || path.contains("scepter")) return "STAFF";
        // "bow" also matches every "crossbow" path; a "bowl" is no bow.
        if ((path.contains("bow") && !path.contains("bowl")) || path.contains("crossbow")) return "RANGED_WEAPON";
        if (path.contains("shield")) return "SHIELD";
        if ((path.contains("ring") && !path.contains("string")) || path.contains("necklace") || path.contains("amulet")
                || path.contains("charm") || path.contains("trinket") || path.contains("bracelet")
                || path.contains("belt") || path.contains("relic") || path.contains("talisman")) return "ACCESSORY";
        class_1799 probe = new class_1799(item);
        // Melee keywords count only for items whose probe stack passes method_7963. An item
        // failing that check is NONE even with a path like sword_pattern.
        if (!probe.method_7963()) return "NONE";
        return (path.contains("sword") || path.contains("blade") || path.contains("dagger") || path.contains("knife")
            || path.contains("rapier") || path.contains("katana") || path.contains("saber") || path.contains("scythe")
            || path.contains("spear") || path.contains("lance") || path.contains("glaive") || path.contains("halberd")
            || (path.contains("axe") && !path.contains("pickaxe")) || path.contains("hammer") || path.contains("mace")
            || path.contains("club") || path.contains("trident")) ? "MELEE_WEAPON" : "NONE";
    }

    private static boolean isAllowedCategory(String category, DungeonTheme.RewardEquipmentGroup group) {
        // null, NONE and ARROW are rejected for every group. The switch has no default, so every
        // group constant needs its own case here or the code does not compile.
        if (category == null || category.equals("NONE") || category.equals("ARROW")) return false;
        Set<String> allowed = switch (group) {
            case MAIN_WEAPON, AXE, DAGGER, POLEARM, HAMMER, FIST, SWORD -> Set.of("MELEE_WEAPON");
            case BOW, CROSSBOW -> Set.of("RANGED_WEAPON");
            case SHURIKEN -> Set.<String>of();
            case STAFF -> Set.of("STAFF");
            case ACCESSORY -> Set.of("ACCESSORY");
            case HELMET -> Set.of("HELMET");
            case CHESTPLATE -> Set.of("CHESTPLATE");
            case LEGGINGS -> Set.of("LEGGINGS");
            case BOOTS -> Set.of("BOOTS");
            case SHIELD -> Set.of("SHIELD");
            case RANGED_OR_STAFF -> Set.of("RANGED_WEAPON", "STAFF");
            case SHIELD_OR_ARMOR -> Set.of("SHIELD", "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS");
            case ALL_EQUIPMENT -> Set.of("MELEE_WEAPON", "RANGED_WEAPON", "STAFF", "ACCESSORY",
                "SHIELD", "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS");
        };
        return allowed.contains(category);
    }

    /**
     * Narrows the exclusive weapon groups by keywords in the item's registry
     * path; every other group matches any item of an allowed category.
     */
    static boolean matchesKind(String category, String path, DungeonTheme.RewardEquipmentGroup group) {
        // Groups not listed, such as MAIN_WEAPON or ACCESSORY, are not narrowed. BOW must exclude
        // crossbow explicitly because "crossbow" contains "bow".
        return switch (group) {
            case SWORD -> weaponKind(path) == DungeonTheme.RewardEquipmentGroup.SWORD;
            case AXE -> weaponKind(path) == DungeonTheme.RewardEquipmentGroup.AXE;
            case DAGGER -> weaponKind(path) == DungeonTheme.RewardEquipmentGroup.DAGGER;
            case POLEARM -> weaponKind(path) == DungeonTheme.RewardEquipmentGroup.POLEARM;
            case HAMMER -> weaponKind(path) == DungeonTheme.RewardEquipmentGroup.HAMMER;
            case FIST -> weaponKind(path) == DungeonTheme.RewardEquipmentGroup.FIST;
            case BOW -> path.contains("bow") && !path.contains("crossbow");
            case CROSSBOW -> path.contains("crossbow");
            default -> true;
        };
    }

    /**
     * Weapon kind keywords, matched in order. Null = not an identifiable melee
     * weapon, which excludes it from every melee kind group.
     */
    private static DungeonTheme.RewardEquipmentGroup weaponKind(String path) {
        // Earlier rules win. claw_hammer resolves to FIST because "claw" is checked before
        // "hammer", and axe_blade resolves to AXE because the axe rule comes before the sword
        // keywords.
        if (any(path, "dagger", "knife", "sickle", "kunai", "dirk", "stiletto")) return DungeonTheme.RewardEquipmentGroup.DAGGER;
        if (any(path, "knuckle", "gauntlet", "fist", "claw")) return DungeonTheme.RewardEquipmentGroup.FIST;
        if (any(path, "spear", "glaive", "halberd", "lance", "scythe", "trident", "pike", "naginata", "partisan")) return DungeonTheme.RewardEquipmentGroup.POLEARM;
        if (any(path, "hammer", "mace", "club", "maul", "flail", "morningstar")) return DungeonTheme.RewardEquipmentGroup.HAMMER;
        if (path.contains("axe") && !path.contains("pickaxe")) return DungeonTheme.RewardEquipmentGroup.AXE;
        if (any(path, "sword", "blade", "claymore", "katana", "saber", "sabre", "rapier", "cutlass", "scimitar")) return DungeonTheme.RewardEquipmentGroup.SWORD;
        return null;
    }

    private static boolean any(String path, String... words) {
        for (String word : words) {
            if (path.contains(word)) return true;
        }
        return false;
    }

    private static class_1799 fallbackReward(RarityName rarity,
            DungeonTheme.RewardEquipmentGroup group) {
        // Only MAIN_WEAPON, ALL_EQUIPMENT, RANGED_OR_STAFF and SHIELD_OR_ARMOR get a fixed item
        // chosen by rarity, and every other group gets the empty stack. The switches have no
        // default, so a new group or rarity must be added here.
        class_1799 reward = switch (group) {
            case SHURIKEN,
                AXE,
                DAGGER,
                POLEARM,
                HAMMER,
                FIST,
                SWORD,
                BOW,
                CROSSBOW,
                STAFF,
                HELMET,
                CHESTPLATE,
                LEGGINGS,
                BOOTS,
                SHIELD -> class_1799.field_8037;
            case MAIN_WEAPON, ALL_EQUIPMENT -> switch (rarity) {
                case COMMON, UNCOMMON, RARE -> new class_1799(class_1802.field_8802);
                case EPIC -> new class_1799(class_1802.field_8556);
                case LEGENDARY -> new class_1799(class_1802.field_22022);
                case MYTHIC -> new class_1799(class_1802.field_22025);
                case BEYOND, UNRIVALED -> new class_1799(class_1802.field_49814);
            };
            case RANGED_OR_STAFF -> switch (rarity) {
                case COMMON, UNCOMMON, RARE -> new class_1799(class_1802.field_8102);
                case EPIC, LEGENDARY -> new class_1799(class_1802.field_8399);
                case MYTHIC, BEYOND, UNRIVALED -> new class_1799(class_1802.field_8547);
            };
            case ACCESSORY -> class_1799.field_8037;
            case SHIELD_OR_ARMOR -> switch (rarity) {
                case COMMON, UNCOMMON -> new class_1799(class_1802.field_8255);
                case RARE -> new class_1799(class_1802.field_8805);
                case EPIC -> new class_1799(class_1802.field_8058);
                case LEGENDARY -> new class_1799(class_1802.field_22027);
                case MYTHIC, BEYOND, UNRIVALED -> new class_1799(class_1802.field_22028);
            };
        };
        // Empty results stay unlabelled so the caller can return them unchanged.
        if (!reward.method_7960()) reward.method_57379(class_9334.field_49631,
            class_2561.method_43470("Garnovel " + rarity.displayName() + " Dungeon Reward"));
        return reward;
    }

    /**
     * Independent of initReflection: the gem classes are looked up on every call. min and max must
     * be constant names of the mod's gem rarity enum, and a bad name, a missing class or a failing
     * call yields the empty stack.
     */
    public static class_1799 createGem(class_5819 random, String min, String max) {
        if (!FabricLoader.getInstance().isModLoaded("garnovel_affixes")) return class_1799.field_8037;
        try {
            Class<?> gemRarityClass = Class.forName("com.garnovel.garnovel_affixes.gem.GemRarity");
            Class<?> helperClass = Class.forName("com.garnovel.garnovel_affixes.gem.GemLootHelper");
            Method create = helperClass.getMethod("createRandomBasicGem", class_5819.class, gemRarityClass, gemRarityClass);
            Method valueOf = gemRarityClass.getMethod("valueOf", String.class);
            return (class_1799) create.invoke(null, random, valueOf.invoke(null, min), valueOf.invoke(null, max));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return class_1799.field_8037;
        }
    }

    /**
     * All five required classes and five methods must resolve, or available stays false. Handles
     * assigned before a failure remain set, but callers check the flag first. The unique-item
     * handle is assigned only after every required handle resolved.
     */
    private static boolean initReflection() {
        if (initialized) return available;
        // Set before the lookup, so a failed lookup is not retried on later calls.
        initialized = true;
        try {
            Class<?> weaponPool = Class.forName("com.garnovel.garnovel_affixes.WeaponPool");
            Class<?> helper = Class.forName("com.garnovel.garnovel_affixes.AffixHelper");
            Class<?> unidentified = Class.forName("com.garnovel.garnovel_affixes.UnidentifiedHandler");
            Class<?> categoryResolver = Class.forName("com.garnovel.garnovel_affixes.EquipmentCategoryResolver");
            rarityClass = Class.forName("com.garnovel.garnovel_affixes.Rarity");
            randomWeaponMethod = weaponPool.getMethod("randomWeapon", class_5819.class);
            markPendingRollMethod = helper.getMethod("markPendingRoll", class_1799.class, rarityClass);
            isEligibleItemMethod = helper.getMethod("isEligibleItem", class_1799.class);
            markUnidentifiedMethod = unidentified.getMethod("markUnidentified", class_1799.class);
            resolveCategoryMethod = categoryResolver.getMethod("resolve", class_1799.class);
            try {
                isKnownUniqueItemMethod = Class.forName("com.garnovel.garnovel_affixes.UniqueItemHelper")
                    .getMethod("isKnownUniqueItem", class_1792.class);
            } catch (ReflectiveOperationException ignored) {
                isKnownUniqueItemMethod = null; // optional: only the built-in unique ids are excluded then
            }
            available = true;
        } catch (ReflectiveOperationException ignored) {
            available = false;
        }
        return available;
    }
}
