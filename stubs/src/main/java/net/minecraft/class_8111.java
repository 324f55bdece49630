// Stand-in for Minecraft's DamageTypes (class_8111): damage type keys (the two the mod names plus the stand-in's own).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_8111 {
    public static final class_5321<class_2378<class_8110>> REGISTRY = class_5321.ofRegistry(class_2960.method_60655("minecraft", "damage_type"));
    /**
     * The types are kept in this map here, unlike Minecraft, where DamageTypes holds only keys and
     * the types come from the data-driven damage_type registry.
     */
    private static final Map<class_5321<class_8110>, class_8110> TYPES = new LinkedHashMap<>();

    public static final class_5321<class_8110> field_42320 = register("player_attack", "player", 0.1F);
    public static final class_5321<class_8110> field_42330 = register("thorns", "thorns", 0.1F);
    public static final class_5321<class_8110> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    public static final class_5321<class_8110> MAGIC = register("magic", "magic", 0.0F);
    public static final class_5321<class_8110> GENERIC = register("generic", "generic", 0.0F);
    public static final class_5321<class_8110> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);
    public static final class_5321<class_8110> OUT_OF_WORLD = register("out_of_world", "outOfWorld", 0.0F);
    public static final class_5321<class_8110> FALL = register("fall", "fall", 0.0F);
    public static final class_5321<class_8110> ON_FIRE = register("on_fire", "onFire", 0.0F);
    public static final class_5321<class_8110> IN_FIRE = register("in_fire", "inFire", 0.1F);
    public static final class_5321<class_8110> LAVA = register("lava", "lava", 0.1F);
    public static final class_5321<class_8110> EXPLOSION = register("explosion", "explosion", 0.1F);
    public static final class_5321<class_8110> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);
    public static final class_5321<class_8110> ARROW = register("arrow", "arrow", 0.1F);
    public static final class_5321<class_8110> STARVE = register("starve", "starve", 0.0F);

    private class_8111() {
    }

    private static class_5321<class_8110> register(String path, String msgId, float exhaustion) {
        class_5321<class_8110> key = class_5321.method_29179(REGISTRY, class_2960.method_60655("minecraft", path));
        TYPES.put(key, new class_8110(msgId, exhaustion));
        return key;
    }

    public static class_8110 get(class_5321<class_8110> key) {
        return TYPES.get(key);
    }

    /** Looks a type up by its path ("magic") or full id ("minecraft:magic"); null when unknown. */
    public static class_5321<class_8110> byName(String name) {
        for (class_5321<class_8110> key : TYPES.keySet()) {
            if (key.method_29177().toString().equals(name) || key.method_29177().method_12832().equals(name)) {
                return key;
            }
        }
        return null;
    }
}
