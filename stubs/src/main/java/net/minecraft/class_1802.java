// Stand-in for Minecraft's Items (class_1802): the items this mod names (vanilla ids), plus a few mob drops.
package net.minecraft;

public final class class_1802 {
    /**
     * This is a plain item here, whereas the game registers air with its own item type bound to
     * the air block.
     */
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8178 = blockItem("blue_ice");
    public static final class_1792 field_8242 = blockItem("bone_block");
    public static final class_1792 field_8281 = blockItem("obsidian");
    public static final class_1792 field_8494 = blockItem("gold_block");
    public static final class_1792 field_8398 = blockItem("skeleton_skull");
    public static final class_1792 field_8791 = blockItem("wither_skeleton_skull");
    public static final class_1792 field_17516 = blockItem("brown_mushroom");
    public static final class_1792 field_17517 = blockItem("red_mushroom");
    public static final class_1792 field_22017 = blockItem("shroomlight");
    public static final class_1792 field_22019 = blockItem("ancient_debris");
    public static final class_1792 field_23843 = blockItem("blackstone");
    public static final class_1792 field_23847 = blockItem("gilded_blackstone");
    public static final class_1792 field_27024 = blockItem("candle");
    public static final class_1792 field_28042 = blockItem("pointed_dripstone");
    public static final class_1792 field_37523 = blockItem("sculk");
    public static final class_1792 field_8662 = register("prismarine_shard", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8434 = register("prismarine_crystals", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8864 = register("nautilus_shell", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8207 = register("heart_of_the_sea", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8477 = register("diamond", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8894 = register("blaze_rod", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8135 = register("magma_cream", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8814 = register("fire_charge", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_22021 = register("netherite_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8620 = register("iron_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8759 = register("lapis_lazuli", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8687 = register("emerald", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8777 = register("slime_ball", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8711 = register("fermented_spider_eye", new class_1792(new class_1792.class_1793()));
    /**
     * No food properties are set on glow berries, the golden apple, chorus fruit, rotten flesh or
     * spider eye, although all of them can be eaten in the game.
     */
    public static final class_1792 field_28659 = register("glow_berries", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8463 = register("golden_apple", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27063 = register("amethyst_shard", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8155 = register("quartz", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_38746 = register("echo_shard", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_38974 = register("recovery_compass", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8397 = register("gold_nugget", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8287 = register("experience_bottle", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8606 = register("bone", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8695 = register("gold_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33400 = register("raw_iron", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33401 = register("raw_copper", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33402 = register("raw_gold", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8713 = register("coal", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792(new class_1792.class_1793().maxCount(16)));
    public static final class_1792 field_8233 = register("chorus_fruit", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8449 = register("ender_eye", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8815 = register("shulker_shell", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27022 = register("copper_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_49821 = register("breeze_rod", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_49098 = register("wind_charge", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_50139 = register("ominous_trial_key", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8745 = register("leather", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8790 = register("nether_wart", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8107 = register("arrow", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8794 = register("ink_sac", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_28410 = register("glow_ink_sac", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8371 = register("iron_sword", new class_1829(weapon(250, 5.0)));
    public static final class_1792 field_8802 = register("diamond_sword", new class_1829(weapon(1561, 6.0)));
    public static final class_1792 field_22022 = register("netherite_sword", new class_1829(weapon(2031, 7.0)));
    public static final class_1792 field_8556 = register("diamond_axe", new class_1743(weapon(1561, 8.0)));
    public static final class_1792 field_22025 = register("netherite_axe", new class_1743(weapon(2031, 9.0)));
    public static final class_1792 field_49814 = register("mace", new class_9362(weapon(500, 5.0)));
    public static final class_1792 field_8547 = register("trident", new class_1835(weapon(250, 8.0)));
    public static final class_1792 field_8102 = register("bow", new class_1753(new class_1792.class_1793().maxDamage(384)));
    public static final class_1792 field_8399 = register("crossbow", new class_1764(new class_1792.class_1793().maxDamage(465)));
    public static final class_1792 field_8255 = register("shield", new class_1819(new class_1792.class_1793().maxDamage(336)));
    public static final class_1792 field_8805 = register("diamond_helmet", armor(class_1738.class_8051.field_41934, "helmet", 363, 3));
    public static final class_1792 field_8058 = register("diamond_chestplate", armor(class_1738.class_8051.field_41935, "chestplate", 528, 8));
    public static final class_1792 field_22027 = register("netherite_helmet", armor(class_1738.class_8051.field_41934, "helmet", 407, 3));
    public static final class_1792 field_22028 = register("netherite_chestplate", armor(class_1738.class_8051.field_41935, "chestplate", 592, 8));
    public static final class_1792 ROTTEN_FLESH = register("rotten_flesh", new class_1792(new class_1792.class_1793()));
    public static final class_1792 STRING = register("string", new class_1792(new class_1792.class_1793()));
    public static final class_1792 SPIDER_EYE = register("spider_eye", new class_1792(new class_1792.class_1793()));
    public static final class_1792 GUNPOWDER = register("gunpowder", new class_1792(new class_1792.class_1793()));

    private class_1802() {
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item);
    }

    /** A block item for the block registered under the same id; a plain item when the stand-in has no such block. */
    private static class_1792 blockItem(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        class_2248 block = stubhost.entity.Entries.block(id);
        class_1792.class_1793 settings = new class_1792.class_1793();
        return register(path, block != null ? new class_1747(block, settings) : new class_1792(settings));
    }

    private static class_1792.class_1793 weapon(int durability, double attackBonus) {
        return new class_1792.class_1793().maxDamage(durability).attributeModifier(class_1304.field_6173, class_5134.field_23721,
                new class_1322(class_2960.method_60655("minecraft", "base_attack_damage"), attackBonus, class_1322.class_1323.field_6328));
    }

    private static class_1792 armor(class_1738.class_8051 type, String piece, int durability, double armor) {
        class_1304 slot = type.getEquipmentSlot();
        return new class_1738(type, new class_1792.class_1793().maxDamage(durability).attributeModifier(slot, class_5134.field_23724,
                new class_1322(class_2960.method_60655("minecraft", "armor." + piece), armor, class_1322.class_1323.field_6328)));
    }
}
