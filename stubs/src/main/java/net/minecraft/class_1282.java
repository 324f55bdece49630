// Stand-in for Minecraft's DamageSource (class_1282): a damage type plus the direct and attributed entities.
package net.minecraft;

public class class_1282 {
    private final class_5321<class_8110> typeKey;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(class_5321<class_8110> typeKey, class_1297 source, class_1297 attacker) {
        this.typeKey = typeKey;
        this.source = source;
        this.attacker = attacker;
    }

    public class_1282(class_5321<class_8110> typeKey, class_1297 attacker) {
        this(typeKey, attacker, attacker);
    }

    public class_1282(class_5321<class_8110> typeKey) {
        this(typeKey, null, null);
    }

    /** The entity that directly dealt the damage (an arrow, or the attacker itself). */
    public class_1297 method_5526() {
        return source;
    }

    /** The entity the damage is attributed to (the shooter of an arrow). */
    public class_1297 method_5529() {
        return attacker;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return class_8103.contains(tag, typeKey);
    }

    public boolean method_49708(class_5321<class_8110> key) {
        return typeKey.equals(key);
    }

    public class_8110 getType() {
        return class_8111.get(typeKey);
    }

    public String getName() {
        return getType().msgId();
    }

    @Override
    public String toString() {
        return "DamageSource (" + getName() + ")";
    }
}
