// Stand-in for Minecraft's DamageTypeTags (class_8103): the tags this mod names plus the ones the stand-in's pipeline checks.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class class_8103 {
    /**
     * The members are fixed lists here, unlike Minecraft, where damage type tags are filled from
     * data pack tag files.
     */
    private static final Map<class_6862<class_8110>, Set<class_5321<class_8110>>> MEMBERS = new HashMap<>();

    public static final class_6862<class_8110> field_42241 = tag("bypasses_armor", List.of(
            class_8111.MAGIC, class_8111.GENERIC_KILL, class_8111.OUT_OF_WORLD, class_8111.FALL, class_8111.ON_FIRE,
            class_8111.STARVE));
    public static final class_6862<class_8110> field_42247 = tag("is_projectile", List.of(class_8111.ARROW));
    public static final class_6862<class_8110> IS_FIRE = tag("is_fire", List.of(
            class_8111.ON_FIRE, class_8111.IN_FIRE, class_8111.LAVA));
    public static final class_6862<class_8110> IS_EXPLOSION = tag("is_explosion", List.of(
            class_8111.EXPLOSION, class_8111.PLAYER_EXPLOSION));
    public static final class_6862<class_8110> BYPASSES_INVULNERABILITY = tag("bypasses_invulnerability", List.of(
            class_8111.GENERIC_KILL, class_8111.OUT_OF_WORLD));
    public static final class_6862<class_8110> BYPASSES_RESISTANCE = tag("bypasses_resistance", List.of(
            class_8111.GENERIC_KILL, class_8111.OUT_OF_WORLD));

    private class_8103() {
    }

    private static class_6862<class_8110> tag(String path, List<class_5321<class_8110>> members) {
        class_6862<class_8110> tag = class_6862.method_40092(class_8111.REGISTRY, class_2960.method_60655("minecraft", path));
        MEMBERS.put(tag, Set.copyOf(members));
        return tag;
    }

    public static boolean contains(class_6862<class_8110> tag, class_5321<class_8110> type) {
        Set<class_5321<class_8110>> members = MEMBERS.get(tag);
        return members != null && members.contains(type);
    }
}
