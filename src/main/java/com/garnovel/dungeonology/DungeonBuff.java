/*
 * Lists the buffs a player can hold in a dungeon run. Each buff carries a save id, text keys and a
 * texture name. byId turns a stored id back into a buff, and randomOffer draws the choices shown
 * to the player.
 */
package com.garnovel.dungeonology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_5819;

public enum DungeonBuff {
    NONE("none", "text.garnovel_dungeonology.buff_none", "text.garnovel_dungeonology.buff_none.desc", "none"),
    INSTINCT("instinct", "text.garnovel_dungeonology.buff_instinct", "text.garnovel_dungeonology.buff_instinct.desc", "instinct"),
    BLOODLUST("bloodlust", "text.garnovel_dungeonology.buff_bloodlust", "text.garnovel_dungeonology.buff_bloodlust.desc", "bloodlust"),
    RUSH("rush", "text.garnovel_dungeonology.buff_rush", "text.garnovel_dungeonology.buff_rush.desc", "rush"),
    SOUL_CLEAVE("soul_cleave", "text.garnovel_dungeonology.buff_soul_cleave", "text.garnovel_dungeonology.buff_soul_cleave.desc", "soul_cleave"),
    POISON_DEN("poison_den", "text.garnovel_dungeonology.buff_poison_den", "text.garnovel_dungeonology.buff_poison_den.desc", "poison_den");

    private final String id;
    private final String translationKey;
    private final String descriptionKey;
    private final String textureName;

    DungeonBuff(String id, String translationKey, String descriptionKey, String textureName) {
        this.id = id;
        this.translationKey = translationKey;
        this.descriptionKey = descriptionKey;
        this.textureName = textureName;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return translationKey;
    }

    public String descriptionKey() {
        return descriptionKey;
    }

    public String textureName() {
        return textureName;
    }

    /**
     * Unknown or null ids fall back to NONE rather than failing, so a bad saved value just clears
     * the buff.
     */
    public static DungeonBuff byId(String id) {
        for (DungeonBuff buff : values()) {
            if (buff.id.equals(id)) {
                return buff;
            }
        }
        return NONE;
    }

    /**
     * NONE is never offered. With the five other buffs the offer is always three distinct ones.
     */
    public static List<DungeonBuff> randomOffer(class_5819 random) {
        List<DungeonBuff> pool = new ArrayList<>();
        for (DungeonBuff buff : values()) {
            if (buff != NONE) {
                pool.add(buff);
            }
        }
        // The shuffle is seeded from one long drawn from the game random, so the offer follows
        // that random's state.
        Collections.shuffle(pool, new Random(random.method_43055()));
        // Returns a view over a fresh list, so callers share nothing with other offers.
        return pool.subList(0, Math.min(3, pool.size()));
    }
}
