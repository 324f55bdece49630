// Stand-in for Minecraft's EntityType (class_1299): the types this mod names (vanilla ids) plus the stand-in's own;
// each creates its class, belongs to a spawn group, has a size, default attributes and a little loot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stubhost.entity.ArrowEntity;
import stubhost.entity.GenericHostile;
import stubhost.entity.GenericMonsterMob;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1588> field_6051 = register("zombie", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(20, 3, 2), loot(() -> class_1802.ROTTEN_FLESH, 0, 2));
    public static final class_1299<class_1588> field_6137 = register("skeleton", GenericHostile::new, class_1311.field_6302, 0.6F, 1.99F, hostile(20, 2, 0), loot(() -> class_1802.field_8606, 0, 2), loot(() -> class_1802.field_8107, 0, 2));
    public static final class_1299<class_1588> field_6079 = register("spider", GenericHostile::new, class_1311.field_6302, 1.4F, 0.9F, hostile(16, 2, 0), loot(() -> class_1802.STRING, 0, 2), loot(() -> class_1802.SPIDER_EYE, 0, 1));
    public static final class_1299<class_1588> field_6076 = register("wither_skeleton", GenericHostile::new, class_1311.field_6302, 0.7F, 2.4F, hostile(20, 4, 0), loot(() -> class_1802.field_8713, 0, 1), loot(() -> class_1802.field_8606, 0, 2));
    public static final class_1299<class_1588> field_6099 = register("blaze", GenericHostile::new, class_1311.field_6302, 0.6F, 1.8F, hostile(20, 6, 0), loot(() -> class_1802.field_8894, 0, 1));
    public static final class_1299<class_1588> field_25751 = register("piglin_brute", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(50, 7, 0));
    public static final class_1299<class_1588> field_6123 = register("drowned", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(20, 3, 2), loot(() -> class_1802.ROTTEN_FLESH, 0, 2));
    public static final class_1299<class_1588> field_6098 = register("stray", GenericHostile::new, class_1311.field_6302, 0.6F, 1.99F, hostile(20, 2, 0), loot(() -> class_1802.field_8606, 0, 2), loot(() -> class_1802.field_8107, 0, 2));
    public static final class_1299<class_1588> field_6071 = register("husk", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(20, 3, 2), loot(() -> class_1802.ROTTEN_FLESH, 0, 2));
    public static final class_1299<class_1588> field_6084 = register("cave_spider", GenericHostile::new, class_1311.field_6302, 0.7F, 0.5F, hostile(12, 2, 0), loot(() -> class_1802.STRING, 0, 2), loot(() -> class_1802.SPIDER_EYE, 0, 1));
    public static final class_1299<class_1588> field_6145 = register("witch", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(26, 2, 0), loot(() -> class_1802.GUNPOWDER, 0, 2));
    public static final class_1299<class_1588> field_49148 = register("bogged", GenericHostile::new, class_1311.field_6302, 0.6F, 1.99F, hostile(16, 2, 0), loot(() -> class_1802.field_8606, 0, 2), loot(() -> class_1802.field_8107, 0, 2));
    public static final class_1299<class_1588> field_6125 = register("silverfish", GenericHostile::new, class_1311.field_6302, 0.4F, 0.3F, hostile(8, 1, 0));
    public static final class_1299<class_1588> field_6128 = register("endermite", GenericHostile::new, class_1311.field_6302, 0.4F, 0.3F, hostile(8, 2, 0));
    public static final class_1299<class_1588> field_6117 = register("vindicator", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(24, 5, 0), loot(() -> class_1802.field_8687, 0, 1));
    public static final class_1299<class_1588> field_6105 = register("pillager", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(24, 5, 0), loot(() -> class_1802.field_8107, 0, 2));
    public static final class_1299<class_1588> field_6134 = register("ravager", GenericHostile::new, class_1311.field_6302, 1.95F, 2.2F, hostile(100, 12, 0).add(class_5134.field_23718, 0.75));
    public static final class_1299<class_1588> field_6090 = register("evoker", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(24, 2, 0), loot(() -> class_1802.field_8687, 0, 1));
    public static final class_1299<class_1588> field_47244 = register("breeze", GenericHostile::new, class_1311.field_6302, 0.6F, 1.77F, hostile(30, 2, 0), loot(() -> class_1802.field_49821, 1, 2));
    public static final class_1299<class_1308> field_21973 = register("hoglin", GenericMonsterMob::new, class_1311.field_6302, 1.3965F, 1.4F, hostile(40, 6, 0).add(class_5134.field_23718, 0.6), loot(() -> class_1802.field_8745, 0, 1));
    public static final class_1299<class_1588> field_22281 = register("zoglin", GenericHostile::new, class_1311.field_6302, 1.3965F, 1.4F, hostile(40, 6, 0).add(class_5134.field_23718, 0.6));
    public static final class_1299<class_1308> field_6102 = register("magma_cube", GenericMonsterMob::new, class_1311.field_6302, 1.04F, 1.04F, hostile(4, 3, 6), loot(() -> class_1802.field_8135, 0, 1));
    public static final class_1299<class_1588> field_6054 = register("zombie_villager", GenericHostile::new, class_1311.field_6302, 0.6F, 1.95F, hostile(20, 3, 2), loot(() -> class_1802.ROTTEN_FLESH, 0, 2));
    public static final class_1299<class_1308> field_6109 = register("shulker", GenericMonsterMob::new, class_1311.field_6302, 1.0F, 1.0F, livingDefaults(30).add(class_5134.field_23724, 20).add(class_5134.field_23718, 1.0), loot(() -> class_1802.field_8815, 0, 1));
    public static final class_1299<class_1560> field_6091 = register("enderman", class_1560::new, class_1311.field_6302, 0.6F, 2.9F, hostile(40, 7, 0), loot(() -> class_1802.field_8634, 0, 1));
    public static final class_1299<class_1528> field_6119 = register("wither", class_1528::new, class_1311.field_6302, 0.9F, 3.5F, hostile(300, 2, 4));
    public static final class_1299<class_1510> field_6116 = register("ender_dragon", class_1510::new, class_1311.field_6302, 16.0F, 8.0F, livingDefaults(200));
    public static final class_1299<class_7260> field_38095 = register("warden", class_7260::new, class_1311.field_6302, 0.9F, 2.9F, hostile(500, 30, 0).add(class_5134.field_23718, 1.0));
    public static final class_1299<class_1550> field_6086 = register("elder_guardian", class_1550::new, class_1311.field_6302, 1.9975F, 1.9975F, hostile(80, 8, 0), loot(() -> class_1802.field_8662, 0, 2));
    public static final class_1299<class_1657> PLAYER = register("player", null, class_1311.MISC, 0.6F, 1.8F, livingDefaults(20).add(class_5134.field_23721, 1.0).add(class_5134.field_23719, 0.1));
    public static final class_1299<class_1542> ITEM = register("item", class_1542::new, class_1311.MISC, 0.25F, 0.25F, null);
    public static final class_1299<class_1511> END_CRYSTAL = register("end_crystal", class_1511::new, class_1311.MISC, 2.0F, 2.0F, null);
    public static final class_1299<class_1676> ARROW = register("arrow", ArrowEntity::new, class_1311.MISC, 0.5F, 0.5F, null);

    /** Makes an entity of the type in the world (not yet added to it). */
    public interface Factory<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    private record Loot(Supplier<class_1792> item, int min, int max) {
    }

    private final Factory<T> factory;
    private final class_1311 spawnGroup;
    private final float width;
    private final float height;
    private final List<Loot> loot;

    private class_1299(Factory<T> factory, class_1311 spawnGroup, float width, float height, List<Loot> loot) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.width = width;
        this.height = height;
        this.loot = loot;
    }

    private static <T extends class_1297> class_1299<T> register(String path, Factory<T> factory, class_1311 group, float width,
            float height, class_5132.Builder attributes, Loot... loot) {
        class_1299<T> type = new class_1299<>(factory, group, width, height, List.of(loot));
        if (attributes != null) {
            class_5135.register(type, attributes.build());
        }
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", path), type);
    }

    private static Loot loot(Supplier<class_1792> item, int min, int max) {
        return new Loot(item, min, max);
    }

    /** Attributes every living entity has. */
    public static class_5132.Builder livingDefaults(double maxHealth) {
        return class_5132.builder()
                .add(class_5134.field_23716, maxHealth)
                .add(class_5134.field_23718, 0.0)
                .add(class_5134.field_23719, 0.7)
                .add(class_5134.field_23724, 0.0)
                .add(class_5134.field_47760, 1.0);
    }

    /**
     * Every type built with this gets a movement speed of 0.25, whereas the game sets movement
     * speed per type, such as 0.23 for zombies.
     */
    private static class_5132.Builder hostile(double maxHealth, double attackDamage, double armor) {
        return livingDefaults(maxHealth).add(class_5134.field_23721, attackDamage).add(class_5134.field_23724, armor)
                .add(class_5134.field_23719, 0.25);
    }

    /** A new entity of this type in the world, or null for a type that cannot be made this way (players). */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    public class_1311 method_5891() {
        return spawnGroup;
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41177.idOrNull(this);
        return id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_2561 method_5897() {
        return class_2561.method_43471(getTranslationKey());
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** What a killed entity of this type drops. */
    public List<class_1799> rollLoot(class_5819 random) {
        List<class_1799> stacks = new ArrayList<>();
        for (Loot entry : loot) {
            // Drops come from these fixed entries, not from loot tables, so looting,
            // killed-by-player conditions and game rules change nothing. Each entry rolls
            // uniformly between its bounds: min 0 and max 2 give 0, 1 or 2, and a roll of 0 adds
            // no stack.
            int count = entry.min() + random.method_43048(entry.max() - entry.min() + 1);
            if (count > 0) {
                stacks.add(new class_1799(entry.item().get(), count));
            }
        }
        return stacks;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41177.idOrNull(this);
        return id == null ? "EntityType[unregistered]" : id.toString();
    }
}
