package com.garnovel.dungeonology;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.class_2960;

/**
 * Class gear sets, each recognised by an item id's namespace and path words.
 */
public enum ClassGear {
    /**
     * && binds tighter than ||, so any wizards id matches, but an lne_wizards id matches only when
     * its path contains staff.
     */
    WIZARD(id -> ns(id, "wizards") || ns(id, "lne_wizards") && has(id, "staff")),
    ELEMENTAL_WIZARD(id -> ns(id, "elemental_wizards_rpg")),
    SPELLBLADE(id -> ns(id, "spellblades")),
    /**
     * PALADIN and PRIEST split the same two namespaces on priestly(), so those ids match exactly
     * one of them. oathswornpaladins ids are always PALADIN.
     */
    PALADIN(id -> (ns(id, "paladins") || ns(id, "lne_paladins")) && !priestly(id) || ns(id, "oathswornpaladins")),
    PRIEST(id -> (ns(id, "paladins") || ns(id, "lne_paladins")) && priestly(id)),
    /**
     * ROGUE and WARRIOR share namespaces and differ only by path words, so a path with words from
     * both lists matches both.
     */
    ROGUE(id -> (ns(id, "rogues") || ns(id, "lne_rogues")) && has(id, "rogue", "assassin", "dagger", "sickle")),
    WARRIOR(id -> (ns(id, "rogues") || ns(id, "lne_rogues")) && has(id, "warrior", "berserker", "double_axe", "glaive")),
    ARCHER(id -> ns(id, "archers") || ns(id, "archers_expansion") || ns(id, "lne_archers")),
    BERSERKER(id -> ns(id, "berserker_rpg")),
    FORCEMASTER(id -> ns(id, "forcemaster_rpg")),
    WITCHER(id -> ns(id, "witcher_rpg"));

    private final Predicate<class_2960> matches;

    ClassGear(Predicate<class_2960> matches) {
        this.matches = matches;
    }

    public boolean matches(class_2960 id) {
        // A null id matches no class.
        return id != null && matches.test(id);
    }

    /** Lower-case id of this class. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The display label's translation key. */
    public String translationKey() {
        return "class.garnovel_dungeonology." + id();
    }

    /**
     * The class featured for one day, rotating through the given classes in order.
     */
    public static ClassGear featured(List<ClassGear> classes, long day) {
        // floorMod keeps the index in range for negative days. An empty list throws
        // ArithmeticException.
        return classes.get(Math.floorMod(day, classes.size()));
    }

    /** The featured day rolls over at 5am local time. */
    public static long today() {
        // Uses the system default time zone. With the five-hour shift, 04:59 still counts as the
        // previous day.
        return LocalDateTime.now().minusHours(5).toLocalDate().toEpochDay();
    }

    private static boolean ns(class_2960 id, String namespace) {
        return id.method_12836().equals(namespace);
    }

    /** A path substring means "belongs to this class". */
    private static boolean has(class_2960 id, String... words) {
        for (String word : words) {
            // This is a case-sensitive substring test, so a word also matches inside longer path
            // words.
            if (id.method_12832().contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a paladin-namespace item is priest gear, judged by words in its path.
     */
    private static boolean priestly(class_2960 id) {
        return has(id, "priest", "prior", "holy_staff", "holy_wand", "acolyte");
    }
}
