/*
 * Adjusts combat damage and applies side effects for the dungeon buffs. The damage hook runs first
 * and can cancel a hit outright, or else scale it. The post-damage hook then heals the attacker
 * and reports the final damage to DungeonRunManager. The buff choice itself comes from
 * DungeonRunManager. applyBuff and clearBuff keep one max-health modifier in step with the current
 * buff, and tickPlayer drives the periodic poison damage.
 */
package com.garnovel.dungeonology;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1676;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

public final class CombatBuffManager {
    private static final class_2960 SOUL_CLEAVE_HEALTH_ID = class_2960.method_60655("garnovel_dungeonology", "soul_cleave_health");

    private CombatBuffManager() {
    }

    /**
     * Checks run in a fixed order: frozen party members first, then friendly fire, then the
     * attacker's outgoing multiplier, then the defender's penalties. A cancelled hit returns 0
     * before any multiplier is applied.
     */
    public static float modifyDamage(class_1309 target, class_1282 source, float amount) {
        if (target == null || target.method_37908().method_8608()) {
            return amount;
        }
        float modified = amount;
        // A player waiting for the party to move takes no damage from any source.
        if (target instanceof class_3222 targetPlayer && DungeonRunManager.isAwaitingPartyMovement(targetPlayer)) {
            return 0.0f;
        }
        class_3222 attacker = attackerPlayer(source);
        if (attacker != null && target instanceof class_3222 targetPlayer
                && DungeonRunManager.shouldPreventFriendlyFire(attacker, targetPlayer)) {
            return 0.0f;
        }
        // The multiplier applies only when DungeonRunManager counts the target as an enemy. For
        // example, an unpunished RUSH attacker turns a 10-damage hit into 15, while BLOODLUST
        // lowers it to 8.
        if (attacker != null && DungeonRunManager.isEnemyForPlayer(attacker, target)) {
            DungeonBuff buff = DungeonRunManager.getBuff(attacker);
            float multiplier = switch (buff) {
                case INSTINCT -> 1.25f;
                case BLOODLUST -> 0.80f;
                case RUSH -> DungeonRunManager.isRushPunished(attacker) ? 1.0f : 1.50f;
                case SOUL_CLEAVE -> 1.40f;
                case POISON_DEN -> 1.70f;
                case NONE -> 1.0f;
            };
            modified *= multiplier;
        }
        // Defender-side penalties stack with the attacker multiplier. A punished RUSH player hit
        // for 10 by an INSTINCT attacker takes 10 × 1.25 × 2 = 25.
        if (target instanceof class_3222 player) {
            DungeonBuff buff = DungeonRunManager.getBuff(player);
            if (buff == DungeonBuff.INSTINCT && source.method_48789(class_8103.field_42247)) {
                modified *= 1.5f;
            }
            if (buff == DungeonBuff.RUSH && DungeonRunManager.isRushPunished(player)) {
                modified *= 2.0f;
            }
        }
        // Clamps the result so a negative input can never come back as negative damage.
        return Math.max(0.0f, modified);
    }

    public static void afterDamage(class_1309 target, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked) {
        // Only hits that actually dealt damage are healed from or recorded.
        if (target == null || target.method_37908().method_8608() || damageTaken <= 0.0f) {
            return;
        }
        class_3222 attacker = attackerPlayer(source);
        if (attacker != null && DungeonRunManager.getBuff(attacker) == DungeonBuff.BLOODLUST
                && DungeonRunManager.isEnemyForPlayer(attacker, target)) {
            // BLOODLUST heals a tenth of the final damage dealt, so 8 damage heals 0.8.
            attacker.method_6025(damageTaken * 0.10f);
        }
        // Recorded for every damaging hit, whether or not a player caused it.
        DungeonRunManager.recordDamage(target, source, damageTaken);
    }

    public static void tickPlayer(class_3222 player, DungeonRun run, long tick) {
        // Fires at most once per 20 ticks. The last fire time lives on the run, so it persists
        // between calls.
        if (run.buff() == DungeonBuff.POISON_DEN && tick - run.lastPoisonTick() >= 20L) {
            run.setLastPoisonTick(tick);
            player.method_5643(player.method_48923().method_48831(), 2.0f);
        }
    }

    public static void applyBuff(class_3222 player, DungeonBuff buff) {
        // Clearing first means switching buffs never leaves an old SOUL_CLEAVE modifier behind.
        clearBuff(player);
        if (buff == DungeonBuff.SOUL_CLEAVE) {
            class_1324 health = player.method_5996(class_5134.field_23716);
            // The modifier check avoids adding the same id twice. The -0.20 scaling turns a 20 max
            // health into 16 when no other modifiers apply.
            if (health != null && !health.method_6196(SOUL_CLEAVE_HEALTH_ID)) {
                health.method_26835(new class_1322(SOUL_CLEAVE_HEALTH_ID, -0.20, class_1322.class_1323.field_6331));
                // Current health is lowered to the new maximum so it never sits above it.
                if (player.method_6032() > player.method_6063()) {
                    player.method_6033(player.method_6063());
                }
            }
        }
    }

    public static void clearBuff(class_3222 player) {
        class_1324 health = player.method_5996(class_5134.field_23716);
        if (health != null && health.method_6196(SOUL_CLEAVE_HEALTH_ID)) {
            health.method_6200(SOUL_CLEAVE_HEALTH_ID);
        }
    }

    /**
     * Resolves a direct player attacker first. Failing that, it uses the player who owns the
     * projectile that dealt the hit. Returns null for any other source.
     */
    private static class_3222 attackerPlayer(class_1282 source) {
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_3222 player) {
            return player;
        }
        class_1297 sourceEntity = source.method_5526();
        if (sourceEntity instanceof class_1676 projectile && projectile.method_24921() instanceof class_3222 projectileOwner) {
            return projectileOwner;
        }
        return null;
    }
}
