// Stand-in for Minecraft's LivingEntity (class_1309): attributes, health, effects, equipment and the damage pipeline.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final Map<class_1304, class_1799> appliedEquipment = new EnumMap<>(class_1304.class);
    private float health;
    protected boolean dead;
    protected int deathTime;
    private boolean fallFlying;
    private class_1282 lastDamageSource;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = class_5135.method_26875(type) ? class_5135.method_26873(type) : class_1299.livingDefaults(20.0).build();
        defaults.baseValues().forEach((attribute, base) -> attributes.put(attribute, new class_1324(attribute, base)));
        this.health = method_6063();
    }

    // --- attributes and health -------------------------------------------------

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.get(attribute);
    }

    public double method_45325(class_6880<class_1320> attribute) {
        class_1324 instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.getValue();
    }

    @Override
    protected float sizeScale() {
        class_1324 scale = attributes.get(class_5134.field_47760);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(method_6063(), health));
    }

    public float method_6063() {
        return (float) method_45325(class_5134.field_23716);
    }

    public boolean isDead() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !isRemoved() && health > 0.0F;
    }

    public void method_6025(float amount) {
        float current = method_6032();
        if (current > 0.0F) {
            method_6033(current + amount);
        }
    }

    // --- the damage pipeline ---------------------------------------------------

    /**
     * invulnerable / dead / client -> false; amount = applyArmorToDamage; amount = modifyAppliedDamage; health -= amount;
     * after-damage event; at 0 health the allow-death event, then death.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        class_1937 world = method_37908();
        if (world == null || world.method_8608() || isDead() || dead) {
            return false;
        }
        if (source.method_48789(class_8103.IS_FIRE) && hasStatusEffect(class_1294.field_5918)) {
            return false;
        }
        if (this instanceof class_1657 self && source.method_5529() instanceof class_1657 attacker && attacker != self
                && !self.method_7256(attacker)) {
            return false;
        }
        if (amount < 0.0F) {
            amount = 0.0F;
        }
        // Unlike the game, there is no hurt cooldown, shield blocking, knockback or absorption
        // here, so every accepted hit lowers health by the full reduced amount.
        float baseDamageTaken = amount;
        amount = method_6132(source, amount);
        amount = method_6036(source, amount);
        this.lastDamageSource = source;
        method_6033(method_6032() - amount);
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, baseDamageTaken, amount, false);
        if (isDead() && !dead) {
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                onDeath(source);
            }
        }
        return true;
    }

    /** Armor: the damage is cut by (armor - damage / 2) / 25, at least a fifth of the armor and at most 20 points. */
    protected float method_6132(class_1282 source, float amount) {
        if (source.method_48789(class_8103.field_42241)) {
            return amount;
        }
        class_1324 armorInstance = method_5996(class_5134.field_23724);
        float armor = armorInstance == null ? 0.0F : (float) armorInstance.getValue();
        // Armor toughness is ignored. The game divides the damage by 2 plus a quarter of the
        // toughness, which matches the 2 used here only at zero toughness. For example, armor 2
        // against 6 damage gives max(0.4, -1) = 0.4, so the result is 6 * (1 - 0.016) = 5.904.
        float effective = Math.max(armor * 0.2F, Math.min(armor - amount / 2.0F, 20.0F));
        return amount * (1.0F - effective / 25.0F);
    }

    /** Resistance takes a fifth of the damage per level (unless the source bypasses it). */
    protected float method_6036(class_1282 source, float amount) {
        if (source.method_48789(class_8103.BYPASSES_RESISTANCE)) {
            return amount;
        }
        // Only Resistance lowers the damage here, while the game also applies enchantment
        // protection at this step.
        class_1293 resistance = getStatusEffect(class_1294.field_5907);
        if (resistance != null && amount > 0.0F) {
            int level = resistance.getAmplifier() + 1;
            amount = Math.max(amount * (25 - level * 5) / 25.0F, 0.0F);
        }
        return amount;
    }

    /** Death: drops (loot, equipment or inventory), the after-death event, then mobs leave the world. */
    protected void onDeath(class_1282 source) {
        if (isRemoved() || dead) {
            return;
        }
        dead = true;
        if (method_37908() instanceof class_3218 serverWorld) {
            method_16080(serverWorld, source);
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        // The game keeps a dead mob in the world through a 20-tick death animation, but here any
        // non-player is removed at once.
        if (!(this instanceof class_1657)) {
            remove(RemovalReason.KILLED);
        }
    }

    /**
     * Unlike the game, no experience is dropped and the doMobLoot game rule is not checked before
     * the loot drops.
     */
    protected void method_16080(class_3218 world, class_1282 source) {
        dropLoot(world, source);
        dropEquipment(world, source);
    }

    /** The type's loot. */
    protected void dropLoot(class_3218 world, class_1282 source) {
        for (class_1799 stack : method_5864().rollLoot(method_59922())) {
            method_5775(stack);
        }
    }

    /** What the entity carries; mobs keep theirs, players drop their inventory. */
    protected void dropEquipment(class_3218 world, class_1282 source) {
    }

    // --- status effects --------------------------------------------------------

    public boolean method_6092(class_1293 effect) {
        class_1293 current = effects.get(effect.getEffectType());
        if (current != null && !effect.betterThan(current)) {
            return false;
        }
        effects.put(effect.getEffectType(), effect);
        effect.getEffectType().comp_349().applyModifier(this, effect.getAmplifier());
        return true;
    }

    public boolean hasStatusEffect(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    public class_1293 getStatusEffect(class_6880<class_1291> effect) {
        return effects.get(effect);
    }

    public boolean removeStatusEffect(class_6880<class_1291> effect) {
        class_1293 removed = effects.remove(effect);
        if (removed != null) {
            effect.comp_349().removeModifier(this);
        }
        return removed != null;
    }

    private void tickStatusEffects() {
        Iterator<Map.Entry<class_6880<class_1291>, class_1293>> it = effects.entrySet().iterator();
        List<class_6880<class_1291>> expired = new ArrayList<>();
        while (it.hasNext()) {
            class_1293 effect = it.next().getValue();
            // Regeneration is the only effect with a periodic action here, while in the game
            // poison, wither and others also act on their intervals.
            if (effect.getEffectType() == class_1294.field_5924) {
                int interval = 50 >> effect.getAmplifier();
                if (interval <= 0 || age % interval == 0) {
                    method_6025(1.0F);
                }
            }
            if (!effect.tickDown()) {
                expired.add(effect.getEffectType());
            }
        }
        expired.forEach(this::removeStatusEffect);
    }

    // --- equipment -------------------------------------------------------------

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.MAIN_HAND ? class_1304.field_6173 : class_1304.OFFHAND);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.OFFHAND);
    }

    /** Moves the attribute modifiers of changed equipment from the old stack to the new one. */
    public void refreshEquipmentModifiers() {
        for (class_1304 slot : class_1304.values()) {
            class_1799 now = method_6118(slot);
            class_1799 before = appliedEquipment.getOrDefault(slot, class_1799.field_8037);
            if (class_1799.method_7973(now, before)) {
                continue;
            }
            before.method_57354(slot, (attribute, modifier) -> {
                class_1324 instance = method_5996(attribute);
                if (instance != null) {
                    instance.method_6200(modifier.id());
                }
            });
            now.method_57354(slot, (attribute, modifier) -> {
                class_1324 instance = method_5996(attribute);
                if (instance != null) {
                    instance.overwriteModifier(modifier);
                }
            });
            appliedEquipment.put(slot, now.method_7972());
        }
    }

    public boolean method_6128() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    // --- movement --------------------------------------------------------------

    /**
     * Teleports onto the first solid block at or below the target; refused (and undone) when there is none or the body
     * would be inside blocks. With particle effects, the world is told (status 46).
     */
    public boolean method_6082(double x, double y, double z, boolean particleEffects) {
        double fromX = method_23317();
        double fromY = method_23318();
        double fromZ = method_23321();
        class_1937 world = method_37908();
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        double targetY = y;
        boolean found = false;
        int bottom = world.method_31607();
        while (targetY > bottom) {
            if (blocksMovement(world, new class_2338(bx, (int) Math.floor(targetY) - 1, bz))) {
                found = true;
                break;
            }
            targetY--;
        }
        if (found) {
            method_5859(x, targetY, z);
            // Only block collisions are checked here, whereas the game also refuses a target whose
            // bounding box contains fluid.
            if (world.method_20812(this, method_5829()).iterator().hasNext()) {
                found = false;
            }
        }
        if (!found) {
            method_5859(fromX, fromY, fromZ);
            return false;
        }
        if (particleEffects) {
            world.method_8421(this, (byte) 46);
        }
        return true;
    }

    // --- ticking ---------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        refreshEquipmentModifiers();
        if (method_6032() > method_6063()) {
            method_6033(method_6063());
        }
        if (isDead()) {
            deathTime++;
            if (deathTime >= 20 && !(this instanceof class_1657)) {
                remove(RemovalReason.KILLED);
            }
            return;
        }
        tickStatusEffects();
    }
}
