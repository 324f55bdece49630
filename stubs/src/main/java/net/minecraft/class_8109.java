// Stand-in for Minecraft's DamageSources (class_8109): factory of damage sources; attacker-less ones are shared instances.
package net.minecraft;

public class class_8109 {
    /**
     * There is one shared instance here, unlike Minecraft, where each world builds its own damage
     * sources from its registries.
     */
    public static final class_8109 INSTANCE = new class_8109();

    private final class_1282 magic = new class_1282(class_8111.MAGIC);
    private final class_1282 generic = new class_1282(class_8111.GENERIC);
    private final class_1282 genericKill = new class_1282(class_8111.GENERIC_KILL);
    private final class_1282 outOfWorld = new class_1282(class_8111.OUT_OF_WORLD);
    private final class_1282 fall = new class_1282(class_8111.FALL);
    private final class_1282 onFire = new class_1282(class_8111.ON_FIRE);
    private final class_1282 inFire = new class_1282(class_8111.IN_FIRE);
    private final class_1282 lava = new class_1282(class_8111.LAVA);
    private final class_1282 starve = new class_1282(class_8111.STARVE);

    public class_1282 method_48831() {
        return magic;
    }

    public class_1282 generic() {
        return generic;
    }

    public class_1282 genericKill() {
        return genericKill;
    }

    public class_1282 outOfWorld() {
        return outOfWorld;
    }

    public class_1282 fall() {
        return fall;
    }

    public class_1282 onFire() {
        return onFire;
    }

    public class_1282 inFire() {
        return inFire;
    }

    public class_1282 lava() {
        return lava;
    }

    public class_1282 starve() {
        return starve;
    }

    public class_1282 playerAttack(class_1657 attacker) {
        return new class_1282(class_8111.field_42320, attacker);
    }

    public class_1282 thorns(class_1297 attacker) {
        return new class_1282(class_8111.field_42330, attacker);
    }

    public class_1282 arrow(class_1297 arrow, class_1297 shooter) {
        return new class_1282(class_8111.ARROW, arrow, shooter);
    }

    public class_1282 explosion(class_1297 source, class_1297 attacker) {
        return new class_1282(attacker instanceof class_1657 ? class_8111.PLAYER_EXPLOSION : class_8111.EXPLOSION, source, attacker);
    }

    /** A source of the named type ("magic", "minecraft:fall", ...), attributed to the attacker when given; null for an unknown name. */
    public class_1282 byName(String name, class_1297 attacker) {
        class_5321<class_8110> key = class_8111.byName(name);
        if (key == null) {
            return null;
        }
        if (attacker == null) {
            for (class_1282 shared : new class_1282[]{magic, generic, genericKill, outOfWorld, fall, onFire, inFire, lava, starve}) {
                if (shared.method_49708(key)) {
                    return shared;
                }
            }
        }
        return new class_1282(key, attacker);
    }
}
