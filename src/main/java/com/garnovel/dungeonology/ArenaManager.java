package com.garnovel.dungeonology;

import com.garnovel.dungeonology.network.ArenaPanelPayload;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_7923;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

/**
 * Player-versus-player matches in the dungeon dimension, driven by {@code /dg arena}. The inviter
 * picks the {@link Arena}, the {@link End} and the {@link Rule}s in a panel, the invitee confirms,
 * and the fight runs in its own dungeon slot. Public matches can be watched, and with BETS on,
 * spectators may bet coins on a fighter before the countdown (the winner's backers split the pot).
 *
 * <p>Matches live in memory only; players who could not be sent home when a match ended are sent
 * home on their next join. Growthology and garnovel_affixes are called by reflection, so the mod
 * still runs without them installed.
 */
public final class ArenaManager {

    // --- layout -----------------------------------------------------------------

    /** Half the arena side length. The fight arena spans origin ± this in X and Z. */
    private static final int HALF = 16;
    private static final int WALL = 5;
    /** Roof height above the floor. */
    private static final int CEILING = 12;

    /**
     * 5 seconds at 20 ticks per second.
     */
    private static final int COUNTDOWN_TICKS = 100;
    /** Betting window before the countdown when BETS is on. */
    private static final int BET_TICKS = 600;
    private static final int FIGHT_TICKS = 6000; // 5 min
    private static final int END_TICKS = 60; // cosmetic delay before cleanup after a result
    private static final int INVITE_TICKS = 1200; // 1 min to accept an invite
    private static final int SETUP_TICKS = 3600; // 3 min to start the match after accepting

    /** Largest stake or bet, in coins. */
    public static final long MAX_COINS = 1000000000000L;

    /** Fraction of damage taken under the uniform ARMOR rule. */
    private static final float UNIFORM_ARMOR_TAKEN = 0.3f;

    /**
     * Also used as the team-matcher name in registerTargeting.
     */
    private static final String TAG = "garnovel_dungeonology_arena";
    private static final String KEY_PREFIX = "text.garnovel_dungeonology.arena.";

    /** Title shown with arena notifications. */
    private static final class_2561 ARENA_TITLE =
            class_2561.method_43471("screen.garnovel_dungeonology.arena")
                    .method_27692(class_124.field_1065);

    // --- options ----------------------------------------------------------------

    public enum Arena {
        STONE("stone", class_2246.field_10093, class_2246.field_10056, class_2246.field_10056,
                class_2246.field_10065, class_2246.field_10174),
        EMBER("ember", class_2246.field_23874, class_2246.field_23880, class_2246.field_10266,
                class_2246.field_22423, class_2246.field_22122),
        FROST("frost", class_2246.field_27114, class_2246.field_10225, class_2246.field_10225,
                class_2246.field_10384, class_2246.field_10174);

        public final String id;
        final class_2248 floor;
        final class_2248 accent;
        final class_2248 wall;
        final class_2248 pillar;
        final class_2248 light;

        Arena(String id, class_2248 floor, class_2248 accent, class_2248 wall, class_2248 pillar,
              class_2248 light) {
            this.id = id;
            this.floor = floor;
            this.accent = accent;
            this.wall = wall;
            this.pillar = pillar;
            this.light = light;
        }

        public class_2561 title() {
            return class_2561.method_43471(KEY_PREFIX + "map." + id);
        }
    }

    public enum End {
        HALF, LAST, DEATH;

        public final String id = name().toLowerCase(Locale.ROOT);

        public class_2561 title() {
            return class_2561.method_43471(KEY_PREFIX + "end." + id);
        }
    }

    public enum Rule {
        CUSTOM(true), LEVEL(false), NO_GEAR(false), ARMOR(false),
        ATTACK(false), NO_ARMOR(false), NO_REDUCE(false), NO_REFLECT(false),
        HEAL(true), PUBLIC(false), BETS(false);

        /** Wire / button id: lower case, without underscores. */
        public final String id = name().toLowerCase(Locale.ROOT).replace("_", "");
        final boolean byDefault;

        Rule(boolean byDefault) {
            this.byDefault = byDefault;
        }
    }

    /** The last opponent hit a fighter took, with its amount after arena scaling. */
    private record Hit(class_1282 source, float amount) {
    }

    /** Where and in what game mode a player stood before entering the arena. {@code mode} is null
     *  for fighters (their game mode is left alone on return). */
    private record Place(class_5321<class_1937> world, class_243 pos, class_1934 mode) {
        static Place of(class_3222 player, class_1934 mode) {
            return new Place(player.method_51469().method_27983(), player.method_19538(), mode);
        }
    }

    /** A spectator's bet on a fighter (BETS). */
    private record Bet(UUID fighter, long amount) {
    }

    // --- match ------------------------------------------------------------------

    private static final class Match {
        final UUID inviter;
        final UUID invitee;
        Arena arena = Arena.STONE;
        End end = End.LAST;
        final EnumSet<Rule> rules = EnumSet.noneOf(Rule.class);
        long stake; // coins, staked by both fighters on the match outcome
        float weaponDamage; // frozen at lock time
        class_2561 weaponName = class_2561.method_43473();
        class_2561 notice = class_2561.method_43473(); // transient message riding the next panel update
        boolean accepted;
        boolean locked;
        /**
         * The server tick at which the invite expires, replaced by the setup deadline once
         * accepted.
         */
        long expires; // invite expiry (tick) before accepting, setup expiry after
        class_2338 origin;

        // once running
        final Map<UUID, Place> homes = new HashMap<>();
        final Map<UUID, Place> watchers = new HashMap<>(); // joined the match as spectators
        final Map<UUID, Bet> placedBets = new HashMap<>();
        /**
         * Per player, the total coins taken: stakes for fighters, accumulated bets for spectators.
         */
        final Map<UUID, Long> held = new HashMap<>(); // coins held from stakes and bets
        int countdown = -1; // >0 ticks until the fight; -1 not started
        boolean fighting;
        long fightEnds;
        /**
         * -1 while no result; set to END_TICKS by finish() and counted down to 0, when cleanup
         * runs.
         */
        int ending = -1;

        Match(UUID inviter, UUID invitee) {
            this.inviter = inviter;
            this.invitee = invitee;
            for (Rule rule : Rule.values()) {
                if (rule.byDefault) {
                    rules.add(rule);
                }
            }
        }

        boolean has(Rule rule) {
            return rules.contains(rule);
        }

        /** The opponent of {@code uuid}. */
        UUID other(UUID uuid) {
            // Any UUID other than the inviter's maps to the inviter. Callers pass only fighters.
            return uuid.equals(inviter) ? invitee : inviter;
        }

        boolean fighter(UUID uuid) {
            return uuid.equals(inviter) || uuid.equals(invitee);
        }

        /** The arena has been built — countdown, fight or ending. */
        boolean running() {
            return origin != null;
        }

        /** Countdown or fight in progress (not yet cleaning up). */
        boolean live() {
            return running() && ending < 0;
        }

        /** Betting window before the final countdown. */
        boolean betting() {
            // With BETS on, the countdown starts at COUNTDOWN_TICKS + BET_TICKS = 700. Betting
            // stays open while it is above 100, which is the first 600 ticks.
            return has(Rule.BETS) && live() && countdown > COUNTDOWN_TICKS;
        }
    }

    /**
     * Each Match appears twice here, keyed by the inviter and by the invitee. Add and remove both
     * keys together.
     */
    private static final Map<UUID, Match> MATCHES = new HashMap<>();
    private static final Map<UUID, Hit> LAST_HIT = new HashMap<>();
    /**
     * Armor moved out by NO_ARMOR, kept per player until restoreArmor removes the entry.
     */
    private static final Map<UUID, Map<class_1304, class_1799>> STRIPPED = new HashMap<>();

    /** Client-side [self, opponent] pair of the running fight; null outside one. A single
     *  volatile array keeps both entries consistent for readers. */
    private static volatile UUID[] clientPair;

    /** Players who could not be sent home when their match ended, sent home on their next join. */
    private static final Map<UUID, Place> PENDING_HOME = new HashMap<>();

    // Optional mods are called by reflection so the mod still runs without them installed.
    private static Method constructedCheck;
    private static boolean constructedLooked;
    private static Method growthSuspend;
    private static boolean growthLooked;
    private static Method growthPlainGear;
    private static boolean growthPlainLooked;

    private ArenaManager() {
    }

    // --- commands ---------------------------------------------------------------

    /** {@code /dg arena}: the setup panel for your accepted match, or the challenge list: pick an
     *  opponent, and live fights to watch or bet on. */
    public static void open(class_3222 player) {
        MinecraftServer server = player.method_5682();
        Match match = MATCHES.get(player.method_5667());
        if (match != null) {
            // Setup panel in case it was closed after accepting (no countdown started yet).
            if (match.accepted && !match.running()) {
                send(player, match, 1, true);
            }
            return;
        }
        class_5250 pick = class_2561.method_43471(KEY_PREFIX + "pick")
                .method_27692(class_124.field_1065);
        int others = 0;
        for (class_3222 other : server.method_3760().method_14571()) {
            if (other == player) {
                continue;
            }
            pick.method_10852(class_2561.method_43470("\n  ")).method_10852(other.method_5476())
                    .method_10852(class_2561.method_43470("  "))
                    .method_10852(action(KEY_PREFIX + "invite",
                            "/dg arena invite " + other.method_7334().getName(),
                            class_124.field_1060));
            others++;
        }
        if (others == 0) {
            pick.method_10852(class_2561.method_43470("\n  "))
                    .method_10852(class_2561.method_43471(KEY_PREFIX + "nobody")
                            .method_27692(class_124.field_1080));
        }
        // Open fights anybody can watch or bet on, with the buttons right on the list.
        for (Match live : matches()) {
            // Matches with only BETS are listed too, but their watch button is left out above.
            if (live.live() && (live.has(Rule.PUBLIC) || live.has(Rule.BETS))) {
                pick.method_10852(class_2561.method_43470("\n  "))
                        .method_10852(class_2561.method_43469(KEY_PREFIX + "live",
                                name(server, live.inviter), name(server, live.invitee))
                                .method_27692(class_124.field_1054))
                        .method_10852(publicButtons(server, live));
            }
        }
        player.method_7353(pick, false);
    }

    /** {@code /dg arena invite <player>} — open a challenge. */
    public static void invite(class_3222 inviter, class_3222 invitee) {
        if (inviter == invitee) {
            inviter.method_7353(class_2561.method_43471(KEY_PREFIX + "self")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        if (busy(inviter) || busy(invitee)) {
            inviter.method_7353(class_2561.method_43471(KEY_PREFIX + "busy")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        Match match = new Match(inviter.method_5667(), invitee.method_5667());
        match.expires = inviter.method_5682().method_3780() + INVITE_TICKS;
        MATCHES.put(match.inviter, match);
        MATCHES.put(match.invitee, match);

        inviter.method_7353(
                class_2561.method_43469(KEY_PREFIX + "invited", invitee.method_5476())
                        .method_27692(class_124.field_1054), false);
        invitee.method_7353(
                class_2561.method_43469(KEY_PREFIX + "challenge", inviter.method_5476())
                        .method_27692(class_124.field_1065)
                        .method_10852(class_2561.method_43470("  "))
                        .method_10852(action(KEY_PREFIX + "accept", "/dg arena accept",
                                class_124.field_1060))
                        .method_10852(class_2561.method_43470("  "))
                        .method_10852(action(KEY_PREFIX + "decline", "/dg arena cancel",
                                class_124.field_1061)),
                false);
        title(invitee, ARENA_TITLE, class_2561.method_43469(KEY_PREFIX + "sub_challenge",
                inviter.method_5476()));
        GarnovelDungeonologyMod.LOGGER.info("Arena: {} challenged {}",
                inviter.method_7334().getName(), invitee.method_7334().getName());
    }

    /** {@code /dg arena accept} — invitee opens the setup panel. */
    public static void accept(class_3222 player) {
        Match match = MATCHES.get(player.method_5667());
        if (match == null || !match.invitee.equals(player.method_5667()) || match.accepted) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "no_invite")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        match.accepted = true;
        match.expires = player.method_5682().method_3780() + SETUP_TICKS;
        sendPanel(player.method_5682(), match, true);
        class_3222 inviter = player.method_5682().method_3760().method_14602(match.inviter);
        if (inviter != null) {
            title(inviter, ARENA_TITLE,
                    class_2561.method_43471(KEY_PREFIX + "sub_accepted"));
        }
    }

    /** {@code /dg arena set <rule|map|end>} — the inviter adjusts the proposal before locking. */
    public static void set(class_3222 player, String key) {
        Match match = editable(player);
        if (match == null) {
            return;
        }
        for (Rule rule : Rule.values()) {
            // The key toggles the rule: remove() returns false when it was absent, and only then
            // is the rule added. Mutual exclusion applies only when a rule is switched on.
            if (rule.id.equals(key) && !match.rules.remove(rule)) {
                match.rules.add(rule);
                // The two armor rules are mutually exclusive.
                if (rule == Rule.ARMOR) {
                    match.rules.remove(Rule.NO_REDUCE);
                }
                if (rule == Rule.NO_REDUCE) {
                    match.rules.remove(Rule.ARMOR);
                }
            }
        }
        // Rule, Arena and End ids share one key space (for example "nogear", "ember", "half"). A
        // key equal to ids in two of them would change both.
        for (Arena arena : Arena.values()) {
            if (arena.id.equals(key)) {
                match.arena = arena;
            }
        }
        for (End end : End.values()) {
            if (end.id.equals(key)) {
                match.end = end;
            }
        }
        sendPanel(player.method_5682(), match, false);
    }

    /** {@code /dg arena stake <coins>} — the in-game wallet's coins this match is played
     *  for, transferred from both fighters to the winner (or back on a draw). */
    public static void stake(class_3222 player, long coins) {
        Match match = editable(player);
        if (match == null) {
            return;
        }
        // A negative balance means there is no wallet. A stake of 0 is allowed without one.
        if (coins > 0 && ArenaMoney.balance(player) < 0) {
            warn(player.method_5682(), match,
                    class_2561.method_43471(KEY_PREFIX + "no_wallet")
                            .method_27692(class_124.field_1061));
            return;
        }
        match.stake = coins;
        sendPanel(player.method_5682(), match, false);
    }

    /** {@code /dg arena lock} — freeze the rules for the invitee to confirm. */
    public static void lock(class_3222 player) {
        Match match = editable(player);
        if (match == null) {
            return;
        }
        // Only the inviter's wallet is checked here; start() checks both fighters again.
        if (match.stake > 0 && !canPay(player.method_5682(), match, player)) {
            return; // the named error explains why
        }
        if (match.has(Rule.ATTACK)) {
            class_1799 weapon = player.method_6047();
            float attack = attackDamageOf(weapon);
            // Bare fists compute to 1, so the weapon must do more than that.
            if (weapon.method_7960() || attack <= 1f) {
                warn(player.method_5682(), match,
                        class_2561.method_43471(KEY_PREFIX + "need_weapon")
                                .method_27692(class_124.field_1061));
                return;
            }
            // The damage and name are fixed here, so switching items after locking does not change
            // the ATTACK scaling.
            match.weaponDamage = attack;
            match.weaponName = weapon.method_7964();
        }
        match.locked = true;
        sendPanel(player.method_5682(), match, true);
        class_3222 invitee = player.method_5682().method_3760().method_14602(match.invitee);
        if (invitee != null) {
            title(invitee, ARENA_TITLE, class_2561.method_43471(KEY_PREFIX + "sub_locked"));
        }
        GarnovelDungeonologyMod.LOGGER.info(
                "Arena rules locked: map {}, end {}, rules {}, weapon damage {}, stake {}",
                match.arena.id, match.end.id, match.rules, match.weaponDamage, match.stake);
    }

    /** {@code /dg arena confirm} — invitee starts the match. */
    public static void confirm(class_3222 player) {
        Match match = MATCHES.get(player.method_5667());
        // Only the invitee may start, and only a locked match that has not been built yet.
        if (match == null || !match.locked || match.running()
                || !match.invitee.equals(player.method_5667())) {
            return;
        }
        start(player.method_5682(), match);
    }

    /** {@code /dg arena cancel} — decline a pending invite, reject the setup, or forfeit the
     *  running match. */
    public static void cancel(class_3222 player) {
        Match match = MATCHES.get(player.method_5667());
        if (match == null) {
            return;
        }
        // Forfeit during the fight. During the ending phase the match is running but not live, so
        // cancel does nothing.
        if (match.fighting) {
            finish(player.method_5682(), match, match.other(player.method_5667()));
        } else if (match.live()) {
            // Countdown: cancelled without a result.
            finish(player.method_5682(), match, null);
        } else if (!match.running()) {
            tell(player.method_5682(), match,
                    class_2561.method_43469(KEY_PREFIX + "cancelled", player.method_5476())
                            .method_27692(class_124.field_1080));
            // Before the arena is built this just removes the match, with no payout and no
            // cleanup.
            drop(player.method_5682(), match);
        }
    }

    /** {@code /dg arena watch <player>} — step into a public fight as a spectator. */
    public static void watch(class_3222 player, class_3222 fighter) {
        Match match = MATCHES.get(fighter.method_5667());
        class_3218 world =
                player.method_5682().method_3847(GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY);
        if (match == null || !match.live() || world == null) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "no_match")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        if (!match.has(Rule.PUBLIC)) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "not_public")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        if (busy(player)) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "busy")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // The game mode is stored with the place, so sendHome can restore it.
        match.watchers.put(player.method_5667(), Place.of(player, player.field_13974.method_14257()));
        player.method_5780(TAG);
        player.method_7336(class_1934.field_9219);
        toWatchPoint(player, world, match);
        player.method_7353(
                class_2561.method_43471(KEY_PREFIX + "watching")
                        .method_27692(class_124.field_1075)
                        .method_10852(class_2561.method_43470("  "))
                        .method_10852(action(KEY_PREFIX + "leave", "/dg arena leave",
                                class_124.field_1061)),
                false);
    }

    /** {@code /dg arena leave} — spectators return to where they stood. */
    public static void leave(class_3222 player) {
        for (Match match : matches()) {
            Place place = match.watchers.remove(player.method_5667());
            if (place != null) {
                sendHome(player, place);
                return;
            }
        }
    }

    /** {@code /dg arena bet <player> <coins>} (BETS) — bet this many coins on a fighter.
     *  One side per spectator (more coins stack, topping up keeps the side), and only before
     *  the countdown. The coins leave the bettor's in-game wallet now; the winner's backers split
     *  the whole pot (or get everything back on a draw — or when nobody backed the winner). */
    public static void bet(class_3222 player, class_3222 fighter, long amount) {
        Match match = MATCHES.get(fighter.method_5667());
        if (match == null || !match.betting()) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "bet_closed")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        if (match.fighter(player.method_5667())) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "bet_fighter")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        Bet old = match.placedBets.get(player.method_5667());
        if (old != null && !old.fighter().equals(fighter.method_5667())) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "bet_one_side")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        if (ArenaMoney.balance(player) < 0) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "no_wallet")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // Coins are taken only after every check has passed, so a refused bet costs nothing.
        if (!ArenaMoney.take(player, amount)) {
            player.method_7353(class_2561.method_43469(KEY_PREFIX + "no_money",
                            player.method_5476(), ArenaMoney.format(amount))
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // held keeps the total taken from this bettor, so top-ups add up and a refund returns the
        // whole sum.
        match.held.merge(player.method_5667(), amount, Long::sum);
        match.placedBets.put(player.method_5667(),
                new Bet(fighter.method_5667(), amount + (old == null ? 0 : old.amount())));
        long pool = match.placedBets.values().stream().mapToLong(Bet::amount).sum();
        player.method_7353(
                class_2561.method_43469(KEY_PREFIX + "bet_placed",
                                fighter.method_5476(), ArenaMoney.format(amount),
                                ArenaMoney.format(pool))
                        .method_27692(class_124.field_1060),
                false);
        GarnovelDungeonologyMod.LOGGER.info("Arena bet: {} put {} on {} (pool {})",
                player.method_7334().getName(), amount, fighter.method_7334().getName(), pool);
    }

    // --- panel & teleport -------------------------------------------------------

    /** Sends the panel to both fighters, then clears the one-shot notice. */
    private static void sendPanel(MinecraftServer server, Match match, boolean open) {
        for (UUID uuid : new UUID[]{match.inviter, match.invitee}) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                send(player, match, 1, open);
            }
        }
        // The notice rides only one panel update, then is cleared.
        match.notice = class_2561.method_43473();
    }

    /** Pushes {@code state} to both fighters' clients. */
    private static void sendState(MinecraftServer server, Match match, int state) {
        for (UUID uuid : new UUID[]{match.inviter, match.invitee}) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                send(player, match, state, false);
            }
        }
    }

    private static void send(class_3222 player, Match match, int state, boolean open) {
        if (!ServerPlayNetworking.canSend(player, ArenaPanelPayload.ID)) {
            return; // the client cannot receive the panel
        }
        MinecraftServer server = player.method_5682();
        int flags = 0;
        for (Rule rule : match.rules) {
            // One bit per Rule ordinal, so reordering or inserting Rule constants changes what the
            // client reads. The default rules, CUSTOM (ordinal 0) and HEAL (ordinal 8), give 1 +
            // 256 = 257. The int has room for 32 rules.
            flags |= 1 << rule.ordinal();
        }
        ServerPlayNetworking.send(player, new ArenaPanelPayload(state, open,
                match.other(player.method_5667()),
                name(server, match.inviter), name(server, match.invitee),
                match.inviter.equals(player.method_5667()), match.locked,
                match.arena.ordinal(), match.end.ordinal(), flags, match.stake,
                match.weaponName, match.weaponDamage, match.notice));
    }

    /** Reports a problem: echoed to chat and shown in the panel's notice line. */
    private static void warn(MinecraftServer server, Match match, class_2561 text) {
        tell(server, match, text);
        match.notice = text;
        sendPanel(server, match, false);
    }

    private static void drop(MinecraftServer server, Match match) {
        MATCHES.remove(match.inviter);
        MATCHES.remove(match.invitee);
        sendState(server, match, 0);
    }

    private static class_2561 action(String key, String command, class_124 color) {
        return button(class_2561.method_43471(key), class_2558.class_2559.field_11750, command, color);
    }

    private static class_2561 button(class_2561 inner, class_2558.class_2559 action, String payload,
                                     class_124 color) {
        return class_2561.method_43470("[")
                .method_10852(inner.method_27661().method_27694(style ->
                        style.method_10977(color).method_10958(new class_2558(action, payload))))
                .method_10852(class_2561.method_43470("]"));
    }

    /** Watch and bet buttons for one live match (PUBLIC / BETS). */
    private static class_2561 publicButtons(MinecraftServer server, Match match) {
        class_5250 line = class_2561.method_43473();
        for (UUID uuid : new UUID[]{match.inviter, match.invitee}) {
            class_3222 fighter = server.method_3760().method_14602(uuid);
            if (fighter == null) {
                continue;
            }
            String fighterName = fighter.method_7334().getName();
            // Both fighters lead to the same watch point, so only one watch button is shown per
            // match.
            if (match.has(Rule.PUBLIC) && uuid.equals(match.inviter)) {
                line.method_10852(class_2561.method_43470("  "))
                        .method_10852(action(KEY_PREFIX + "watch", "/dg arena watch " + fighterName,
                                class_124.field_1075));
            }
            if (match.betting()) {
                line.method_10852(class_2561.method_43470("  "))
                        .method_10852(button(
                                class_2561.method_43469(KEY_PREFIX + "bet_on",
                                        fighter.method_5476()),
                                class_2558.class_2559.field_11745,
                                "/dg arena bet " + fighterName + " ", class_124.field_1060));
            }
        }
        return line;
    }

    private static void start(MinecraftServer server, Match match) {
        class_3222 inviter = server.method_3760().method_14602(match.inviter);
        class_3222 invitee = server.method_3760().method_14602(match.invitee);
        class_3218 world = server.method_3847(GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY);
        if (inviter == null || invitee == null || world == null
                || DungeonRunManager.hasActiveRun(inviter)
                || DungeonRunManager.hasActiveRun(invitee)
                || watching(inviter.method_5667()) || watching(invitee.method_5667())) {
            tell(server, match, class_2561.method_43471(KEY_PREFIX + "busy")
                    .method_27692(class_124.field_1061));
            drop(server, match);
            return;
        }
        // Both fighters must still cover the stake when the match starts.
        if (match.stake > 0
                && (!canPay(server, match, inviter) || !canPay(server, match, invitee))) {
            // The match stays locked and not running, so the invitee can confirm again once both
            // can pay.
            return; // canPay already reported who cannot cover it
        }
        // NO_ARMOR must fully take effect before either side is transported.
        if (match.has(Rule.NO_ARMOR)
                && (!stripArmor(server, match, inviter) || !stripArmor(server, match, invitee))) {
            // restoreArmor is a no-op for a fighter with no STRIPPED entry. It also puts back
            // pieces moved before a later piece failed to fit.
            restoreArmor(inviter);
            restoreArmor(invitee);
            return; // inventories full — stripArmor already explained
        }
        // Take both stakes; the inviter's is refunded when the invitee's cannot be taken.
        if (match.stake > 0) {
            // Stakes are taken only after every check has passed. If the first take fails, nothing
            // has been taken yet.
            if (!ArenaMoney.take(inviter, match.stake)) {
                restoreArmor(inviter);
                restoreArmor(invitee);
                return;
            }
            if (!ArenaMoney.take(invitee, match.stake)) {
                // The inviter's stake is already gone here, so it is settled back in full (held =
                // paid = stake).
                ArenaMoney.settle(server, inviter.method_5667(), match.stake, match.stake);
                restoreArmor(inviter);
                restoreArmor(invitee);
                return;
            }
            // held records what must be settled at the end. payOut does nothing when held is
            // empty.
            match.held.put(inviter.method_5667(), match.stake);
            match.held.put(invitee.method_5667(), match.stake);
        }
        // Each match gets its own dungeon slot, so arenas never overlap each other or a
        // dungeon run.
        int slot = DungeonologyState.get(server).allocateDungeonSlot();
        // Each match gets a 256-block cell on a grid 16 cells wide. For example, slot 17 gives
        // origin (256, 64, 256). The arena only reaches ±HALF (16) from its origin, so
        // neighbouring cells never touch.
        match.origin = new class_2338((slot % 16) * 256, 64, (slot / 16) * 256);
        build(world, match.origin, match.arena);

        for (class_3222 player : new class_3222[]{inviter, invitee}) {
            match.homes.put(player.method_5667(), Place.of(player, null));
            player.method_5780(TAG);
            if (match.has(Rule.LEVEL)) {
                growthology(player, true);
            }
            if (match.has(Rule.NO_GEAR)) {
                plainGear(player, true);
            }
        }
        sendState(server, match, 2);
        // The countdown starts only after the arena is built and both homes are recorded.
        match.countdown = COUNTDOWN_TICKS
                + (match.has(Rule.BETS) ? BET_TICKS : 0); // countdown starts

        // Fighters are skipped in announce(), and only players who are not busy get the title
        // card.
        if (match.has(Rule.PUBLIC) || match.has(Rule.BETS)) {
            announce(server, match, inviter, invitee);
        }
        GarnovelDungeonologyMod.LOGGER.info("Arena match started at {} ({})", match.origin,
                match.arena.id);
    }

    /** Everyone not fighting gets the fight announcement (clickable watch/bet line), and those
     *  who are free also a title card. */
    private static void announce(MinecraftServer server, Match match, class_3222 inviter,
                                 class_3222 invitee) {
        class_5250 message = class_2561.method_43469(KEY_PREFIX + "announce",
                inviter.method_5476(), invitee.method_5476(),
                match.arena.title(), match.end.title()).method_27692(class_124.field_1065);
        if (match.stake > 0) {
            message.method_10852(class_2561.method_43470("\n  "))
                    .method_10852(class_2561.method_43469(KEY_PREFIX + "announce_stake",
                                    ArenaMoney.format(match.stake))
                            .method_27692(class_124.field_1054));
        }
        message.method_10852(class_2561.method_43470("\n")).method_10852(publicButtons(server, match));
        if (match.has(Rule.BETS)) {
            message.method_10852(class_2561.method_43470("\n  "))
                    .method_10852(class_2561.method_43469(KEY_PREFIX + "bet_hint", 30)
                            .method_27692(class_124.field_1080));
        }
        class_2561 line = class_2561.method_43469("chat.type.text",
                class_2561.method_43471(KEY_PREFIX + "sender").method_27692(class_124.field_1065),
                message);
        class_2561 subtitle = class_2561.method_43469(match.has(Rule.PUBLIC) ? KEY_PREFIX + "sub_watch"
                : KEY_PREFIX + "sub_bet", inviter.method_5476(), invitee.method_5476());
        for (class_3222 player : server.method_3760().method_14571()) {
            if (match.fighter(player.method_5667())) {
                continue;
            }
            player.method_7353(line, false);
            if (!busy(player)) {
                title(player, ARENA_TITLE, subtitle);
            }
        }
    }

    /** Whether the player can cover the stake; tells both fighters who cannot. */
    private static boolean canPay(MinecraftServer server, Match match, class_3222 player) {
        long balance = ArenaMoney.balance(player);
        if (balance < 0) {
            tell(server, match, class_2561.method_43471(KEY_PREFIX + "no_wallet")
                    .method_27692(class_124.field_1061));
        } else if (balance < match.stake) {
            tell(server, match, class_2561.method_43469(KEY_PREFIX + "no_money",
                            player.method_5476(), ArenaMoney.format(match.stake))
                    .method_27692(class_124.field_1061));
        }
        // Also false when the balance is negative, because the callers only use this when the
        // stake is above 0.
        return balance >= match.stake;
    }

    /** Teleports a fighter to its start, puts out fire and refills health and hunger so both
     *  start the fight equally fresh. */
    private static void teleportIn(class_3222 player, class_3218 world, class_2338 pos,
                                   float yaw) {
        player.method_14251(world, pos.method_10263() + 0.5, pos.method_10264(),
                pos.method_10260() + 0.5, yaw, 0f);
        player.field_6017 = 0f;
        player.method_5646();
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);
    }

    /** Spectators hover above the arena's north side, looking down at the fight. */
    private static void toWatchPoint(class_3222 player, class_3218 world, Match match) {
        class_2338 origin = match.origin;
        // The watch point is 13.5 blocks north of the centre and 9 above the floor, still inside
        // the barrier box, looking south and down.
        player.method_14251(world, origin.method_10263() + 0.5, origin.method_10264() + 9.0,
                origin.method_10260() - 13.5, 0f, 35f);
    }

    /** Result bookkeeping (logged server-side) and payout; cleanup happens on the tick loop. */
    private static void finish(MinecraftServer server, Match match, UUID winner) {
        match.fighting = false;
        match.countdown = -1;
        match.ending = END_TICKS;
        class_3222 win = winner == null ? null : server.method_3760().method_14602(winner);
        GarnovelDungeonologyMod.LOGGER.info("Arena match at {} ended: {}", match.origin,
                winner == null ? "draw" : (win == null ? winner : win.method_7334().getName())
                        + " won");
        class_2561 result = winner == null
                ? class_2561.method_43471(KEY_PREFIX + "draw").method_27692(class_124.field_1054)
                : class_2561.method_43469(KEY_PREFIX + "winner", name(server, winner))
                        .method_27692(class_124.field_1065);
        for (class_3222 player : everyone(server, match)) {
            if (match.fighter(player.method_5667()) && player.method_5805()) {
                player.method_6033(player.method_6063());
                player.method_5646();
            }
            title(player, result, class_2561.method_43473());
            player.method_7353(result, false);
        }
        payOut(server, match, winner);
    }

    /** Settles held coins at result time (winner null = draw): stakes go to the winner or back,
     *  bets are split among the winner's backers or refunded when there are none. */
    private static void payOut(MinecraftServer server, Match match, UUID winner) {
        // Nothing was staked or bet, so there is nothing to settle.
        if (match.held.isEmpty()) {
            return;
        }
        Map<UUID, Long> pay = new HashMap<>();
        if (match.stake > 0) {
            if (winner == null) {
                pay.put(match.inviter, match.stake);
                pay.put(match.invitee, match.stake);
            } else {
                // Both stakes go to the winner. On a draw each fighter gets their own stake back.
                pay.put(winner, match.stake * 2);
            }
        }
        long pool = 0;
        Map<UUID, Long> backers = new HashMap<>();
        for (Map.Entry<UUID, Bet> bet : match.placedBets.entrySet()) {
            pool += bet.getValue().amount();
            if (bet.getValue().fighter().equals(winner)) {
                backers.put(bet.getKey(), bet.getValue().amount());
            }
        }
        // Nobody backing the winner covers both a draw (winner null) and a win where every bet was
        // on the loser. Either way every bet is refunded.
        boolean refund = backers.isEmpty(); // draw, or nobody backed the winner
        if (refund) {
            match.placedBets.forEach((uuid, bet) -> pay.merge(uuid, bet.amount(), Long::sum));
        } else {
            // The whole pool, including the losers' bets, goes to the winner's backers.
            ArenaMoney.split(backers, pool).forEach((uuid, take) -> pay.merge(uuid, take, Long::sum));
        }
        for (Map.Entry<UUID, Long> held : match.held.entrySet()) {
            UUID uuid = held.getKey();
            long paid = pay.getOrDefault(uuid, 0L);
            // Each holder is settled against what they put in and what they receive. Offline
            // holders are settled too, just without a message.
            ArenaMoney.settle(server, uuid, held.getValue(), paid);
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null) {
                continue; // offline: settled without a message
            }
            String key;
            class_2561 amount;
            if (match.fighter(uuid)) {
                key = winner == null ? "stake_refund"
                        : uuid.equals(winner) ? "stake_won" : "stake_lost";
                // A losing fighter is shown the stake they lost; everyone else is shown what they
                // received.
                amount = ArenaMoney.format(winner != null && !uuid.equals(winner)
                        ? held.getValue() : paid);
            } else {
                key = refund ? "bet_refund" : paid > 0 ? "bet_won" : "bet_lost";
                // A losing bettor is shown the coins they held, since their payout is 0.
                amount = ArenaMoney.format(paid > 0 ? paid : held.getValue());
            }
            player.method_7353(class_2561.method_43469(KEY_PREFIX + key, amount)
                    .method_27692(paid > 0 ? class_124.field_1060 : class_124.field_1080), false);
        }
        GarnovelDungeonologyMod.LOGGER.info("Arena payout: stake {}, bet pool {} ({})", match.stake,
                pool, pool == 0 ? "no bets" : refund ? "refunded" : "split among " + backers.size());
        // Clearing held stops a later finish() or onJoin() from counting these coins again.
        match.held.clear();
    }

    /** Returns everyone to where they stood, lifts the Growthology modes and clears the arena
     *  blocks. */
    private static void cleanup(MinecraftServer server, Match match) {
        drop(server, match);
        LAST_HIT.remove(match.inviter);
        LAST_HIT.remove(match.invitee);

        // Fighters and watchers leave together. Fighters cannot be watchers, because busy() blocks
        // watching a match while in one.
        Map<UUID, Place> leaving = new HashMap<>(match.homes);
        leaving.putAll(match.watchers);
        match.watchers.clear();

        leaving.forEach((uuid, place) -> {
            class_3222 player = server.method_3760().method_14602(uuid);
            // Growthology modes are undone only for online fighters. A fighter who left already
            // had them lifted in onDisconnect.
            if (player != null && match.has(Rule.LEVEL) && match.fighter(uuid)) {
                growthology(player, false);
            }
            if (player != null && match.has(Rule.NO_GEAR) && match.fighter(uuid)) {
                plainGear(player, false);
            }
            if (player != null && player.method_5805()) {
                restoreArmor(player);
                sendHome(player, place);
            } else {
                // Offline or dead players are sent home by release() on their next join or
                // respawn.
                PENDING_HOME.put(uuid, place); // handled on the next join
            }
        });

        class_3218 world = server.method_3847(GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY);
        if (world != null) {
            class_2680 air = class_2246.field_10124.method_9564();
            // Clears the same box that build() fills and inside() tests: y from origin - 1 to
            // origin + CEILING, ±HALF in X and Z.
            for (class_2338 pos : class_2338.method_10097(
                    match.origin.method_10069(-HALF, -1, -HALF),
                    match.origin.method_10069(HALF, CEILING, HALF))) {
                world.method_8652(pos, air, 2);
            }
        }
    }

    private static void sendHome(class_3222 player, Place place) {
        player.method_5738(TAG);
        if (place.mode() != null) {
            player.method_7336(place.mode());
        }
        MinecraftServer server = player.method_5682();
        class_3218 home = server.method_3847(place.world());
        if (home == null) {
            home = server.method_30002();
        }
        class_2338 safe = DungeonRunManager.findSafeReturnPosition(home,
                class_2338.method_49638(place.pos()));
        player.method_14251(home, safe.method_10263() + 0.5, safe.method_10264(),
                safe.method_10260() + 0.5, player.method_36454(), player.method_36455());
        player.field_6017 = 0f;
    }

    // --- tick loop --------------------------------------------------------------

    public static void tick(MinecraftServer server) {
        if (MATCHES.isEmpty()) {
            return;
        }
        int now = server.method_3780();
        class_3218 arenaWorld = server.method_3847(GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY);

        for (Match match : matches()) {
            if (!match.running()) {
                // Unaccepted invite or open setup: expire.
                if (now > match.expires) {
                    tell(server, match, class_2561.method_43471(KEY_PREFIX + "expired")
                            .method_27692(class_124.field_1080));
                    drop(server, match);
                }
                continue;
            }

            // Watchers who stray too far are put back at the watch point every second.
            if (now % 20 == 0 && arenaWorld != null) {
                for (UUID uuid : match.watchers.keySet()) {
                    class_3222 watcher = server.method_3760().method_14602(uuid);
                    if (watcher != null && !near(match, watcher)) {
                        toWatchPoint(watcher, arenaWorld, match);
                    }
                }
            }

            if (match.countdown > 0) {
                // The starting countdown (100, or 700 with BETS) is a multiple of 20. So the first
                // tick after start already teleports the fighters and shows the first number,
                // before the decrement below.
                if (match.countdown % 20 == 0) {
                    // Fighters outside the arena are teleported to their start every second;
                    // every try after the first one is logged.
                    for (UUID uuid : new UUID[]{match.inviter, match.invitee}) {
                        class_3222 player = server.method_3760().method_14602(uuid);
                        if (player != null && arenaWorld != null
                                && !inside(match, player.method_51469(), player.method_24515())) {
                            // The first teleport happens while countdown still equals its starting
                            // value, so only the later retries are logged.
                            if (match.countdown < COUNTDOWN_TICKS + (match.has(Rule.BETS) ? BET_TICKS : 0)) {
                                GarnovelDungeonologyMod.LOGGER.warn(
                                        "Arena: {} is not in the arena yet, teleporting again",
                                        player.method_7334().getName());
                            }
                            boolean inviter = uuid.equals(match.inviter);
                            teleportIn(player, arenaWorld,
                                    match.origin.method_10069(inviter ? -(HALF - 5) : HALF - 5, 1, 0),
                                    inviter ? -90f : 90f);
                        }
                    }
                    for (class_3222 player : everyone(server, match)) {
                        if (match.countdown > COUNTDOWN_TICKS) {
                            // Betting window: seconds left, in the action bar.
                            player.method_7353(class_2561.method_43469(
                                            KEY_PREFIX + "bet_window",
                                            (match.countdown - COUNTDOWN_TICKS) / 20)
                                    .method_27692(class_124.field_1054), true);
                        } else {
                            // Shows 5 at countdown 100, down to 1 at 20. The title never shows 0,
                            // because the fight starts when the countdown reaches 0.
                            title(player, class_2561.method_43470(String.valueOf(match.countdown / 20))
                                    .method_27695(class_124.field_1065, class_124.field_1067),
                                    class_2561.method_43471(KEY_PREFIX + "get_ready"));
                        }
                    }
                }
                // The decrement happens after the per-second work above. The fight therefore
                // starts exactly COUNTDOWN_TICKS (plus BET_TICKS) ticks after start.
                if (--match.countdown == 0) {
                    // The fight begins: a fighter missing from the arena calls the match off.
                    for (UUID uuid : new UUID[]{match.inviter, match.invitee}) {
                        class_3222 player = server.method_3760().method_14602(uuid);
                        if (player == null || !inside(match, player.method_51469(), player.method_24515())) {
                            GarnovelDungeonologyMod.LOGGER.warn(
                                    "Arena: {} never reached the arena, calling the match off",
                                    player == null ? uuid : player.method_7334().getName());
                            finish(server, match, null);
                            break;
                        }
                    }
                    // finish() sets ending to END_TICKS. So ending still below zero here means
                    // both fighters were present and nobody called the match off.
                    if (match.ending < 0) {
                        // a called-off match ended above: no title fires
                        match.fighting = true;
                        match.fightEnds = now + FIGHT_TICKS;
                        for (class_3222 player : everyone(server, match)) {
                            title(player, class_2561.method_43471(KEY_PREFIX + "fight")
                                    .method_27695(class_124.field_1061, class_124.field_1067),
                                    class_2561.method_43473());
                        }
                    }
                }
                // The tick that starts the fight skips the fight checks below, so the fight checks
                // first run on the next tick.
                continue;
            }

            if (match.fighting) {
                if (now >= match.fightEnds) {
                    finish(server, match, null);
                    continue;
                }
                for (UUID uuid : new UUID[]{match.inviter, match.invitee}) {
                    class_3222 player = server.method_3760().method_14602(uuid);
                    // A player who is offline or not alive is skipped. A standing death ends the
                    // fight through afterDeath.
                    if (player == null || !player.method_5805()) {
                        continue;
                    }
                    // Leaving the arena box during the fight forfeits it, just like losing under
                    // the HALF ending.
                    if (!inside(match, player.method_51469(), player.method_24515())
                            || (match.end == End.HALF
                            && player.method_6032() <= player.method_6063() / 2f)) {
                        // Only one result per tick: stop before the other fighter is checked.
                        finish(server, match, match.other(uuid));
                        break;
                    }
                    // NO_ARMOR: move anything put on back into the inventory; forfeit when it
                    // does not fit.
                    if (match.has(Rule.NO_ARMOR) && wearsArmor(player)) {
                        // If the piece cannot move to the inventory, the wearer forfeits; armor
                        // put on mid-fight is never left on.
                        if (!takeOffArmor(player)) {
                            for (class_3222 recipient : everyone(server, match)) {
                                recipient.method_7353(class_2561.method_43469(
                                                KEY_PREFIX + "armor_forfeit", player.method_5476())
                                        .method_27692(class_124.field_1061), false);
                            }
                            finish(server, match, match.other(uuid));
                            break;
                        }
                        player.method_7353(class_2561.method_43471(KEY_PREFIX + "armor_removed")
                                .method_27692(class_124.field_1054), true);
                    }
                }
            } else if (match.ending > 0 && --match.ending == 0) {
                cleanup(server, match);
            }
        }
    }

    // --- queries ----------------------------------------------------------------

    /** In any match (pending included), spectating, or inside a dungeon run. */
    public static boolean busy(class_3222 player) {
        // A pending invite counts as busy, so a player can be in only one match at a time.
        return MATCHES.containsKey(player.method_5667()) || watching(player.method_5667())
                || DungeonRunManager.hasActiveRun(player);
    }

    /** Standing in the arena dimension as a fighter of a built match or as a spectator. */
    public static boolean inArena(class_3222 player) {
        Match match = MATCHES.get(player.method_5667());
        // Fighters count only once the arena is built. Invites and setup happen wherever the
        // players stand.
        return player.method_51469().method_27983().equals(GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY)
                && ((match != null && match.running()) || watching(player.method_5667()));
    }

    public static boolean areOpponents(class_3222 a, class_3222 b) {
        Match match = MATCHES.get(a.method_5667());
        // Also true during the countdown and ending phases. The damage hooks decide separately
        // whether hits land.
        return match != null && match.running() && match.other(a.method_5667()).equals(b.method_5667());
    }

    /** Whether {@code pos} lies inside any built arena. */
    public static boolean isProtected(class_3218 world, class_2338 pos) {
        // values() yields each match twice; that does not matter for a yes/no answer.
        for (Match match : MATCHES.values()) {
            if (match.running() && inside(match, world, pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inside(Match match, class_3218 world, class_2338 pos) {
        // The fighting box is 33 × 33 blocks wide and 14 blocks tall, from the sub-floor at -1 up
        // to the barrier roof.
        return world.method_27983().equals(GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY)
                && Math.abs(pos.method_10263() - match.origin.method_10263()) <= HALF
                && Math.abs(pos.method_10260() - match.origin.method_10260()) <= HALF
                && pos.method_10264() >= match.origin.method_10264() - 1
                && pos.method_10264() <= match.origin.method_10264() + CEILING;
    }

    private static boolean near(Match match, class_3222 player) {
        class_2338 pos = player.method_24515();
        return player.method_51469().method_27983().equals(GarnovelDungeonologyMod.ABYSSAL_HALLS_KEY)
                && Math.abs(pos.method_10263() - match.origin.method_10263()) <= 40
                && Math.abs(pos.method_10260() - match.origin.method_10260()) <= 40
                && pos.method_10264() >= match.origin.method_10264() - 8
                && pos.method_10264() <= match.origin.method_10264() + 40;
    }

    // --- damage mitigations (all hooks below are no-ops outside arena rules) ----

    /** Reflect cancel and uniform weapon scaling for damage taken by arena fighters. */
    public static float modifyDamage(class_1309 target, class_1282 source, float amount) {
        if (!(target instanceof class_3222 player)) {
            return amount;
        }
        Match match = MATCHES.get(player.method_5667());
        if (match == null || !match.running()) {
            return amount;
        }
        if (!match.fighting) {
            // This also covers the countdown and ending phases, so nothing can hurt a fighter
            // before the fight or after the result.
            return 0f; // outside the fight, fighters take no damage
        }
        // Only a player attacker is filtered or scaled. Damage with no player behind it passes
        // unchanged.
        if (!(source.method_5529() instanceof class_3222 attacker)) {
            return amount; // zone hazards, fall damage etc. still apply
        }
        if (!attacker.method_5667().equals(match.other(player.method_5667()))) {
            return 0f; // only the opponent may hurt a fighter
        }
        // constructed weapons deal nothing unless CUSTOM is on
        if (!match.has(Rule.CUSTOM) && isConstructed(attacker.method_6047())) {
            attacker.method_7353(class_2561.method_43471(KEY_PREFIX + "no_custom")
                    .method_27692(class_124.field_1061), true);
            return 0f;
        }
        if (match.has(Rule.NO_REFLECT) && source.method_49708(class_8111.field_42330)) {
            return 0f;
        }
        // A damage source already handled passes through unchanged.
        Hit last = LAST_HIT.get(player.method_5667());
        // The comparison is by identity: only the very same source object counts as already
        // handled. This check runs before the ATTACK scaling, so a source is never scaled twice.
        if (last != null && last.source() == source) {
            return amount;
        }
        float result = amount;
        if (match.has(Rule.ATTACK) && source.method_49708(class_8111.field_42320)) {
            double own = Math.max(1.0, attacker.method_45325(class_5134.field_23721));
            // Rescales the hit as if the attacker held the frozen weapon. With weaponDamage 8, the
            // attacker's own attack attribute 4 and a hit of 6, the result is 6 * 8 / 4 = 12. The
            // attribute is floored at 1 on the line above, so the division never uses zero.
            result = (float) (amount * match.weaponDamage / own);
        }
        LAST_HIT.put(player.method_5667(), new Hit(source, result));
        return result;
    }

    /** Returns the replacement amount for a fighter hurt while ARMOR is on; -1 otherwise. */
    public static float uniformArmor(class_1309 target, float amount) {
        if (target instanceof class_3222 player) {
            Match match = MATCHES.get(player.method_5667());
            if (match != null && match.fighting && match.has(Rule.ARMOR)) {
                // For example, 10 damage becomes 3. The -1 returned otherwise means the amount is
                // left as it is.
                return amount * UNIFORM_ARMOR_TAKEN;
            }
        }
        // -1 means the ARMOR rule does not apply and the caller keeps its own amount.
        return -1f;
    }

    /**
     * Returns the post-armor damage for NO_REDUCE fights.
     * When the hit is the last recorded arena hit, at least its recorded amount gets through.
     */
    public static float unreduced(
            class_1309 target,
            class_1282 source,
            float amount,
            float unreduced
    ) {
        if (amount <= 0f || !(target instanceof class_3222 player)) {
            // Zero or negative damage, and non-players, keep the caller's value.
            return unreduced;
        }
        Match match = MATCHES.get(player.method_5667());
        Hit last = LAST_HIT.get(player.method_5667());
        // NO_REDUCE only raises the result, to at least the amount recorded for this same source.
        // A hit recorded as 12 that armor brought down to 5 still deals 12. It never lowers the
        // result.
        return match != null && match.fighting && match.has(Rule.NO_REDUCE) && last != null
                && last.source() == source
                ? Math.max(unreduced, last.amount()) : unreduced;
    }

    /** HEAL off: fighters cannot be healed mid-fight. */
    public static boolean blocksHealing(class_1309 entity) {
        if (entity instanceof class_3222 player) {
            Match match = MATCHES.get(player.method_5667());
            return match != null && match.fighting && !match.has(Rule.HEAL);
        }
        return false;
    }

    // --- targeting & death hooks -------------------------------------------------

    /** True when both entities are the two fighters of one match. Client side, answers from the
     *  pair set by {@link #setClientPair}; server side, from the real match state. */
    public static boolean opponents(class_1297 a, class_1297 b) {
        if (a == null || b == null || a == b) {
            return false;
        }
        if (a.method_37908().method_8608()) {
            UUID[] pair = clientPair;
            // The pair matches in either order.
            return pair != null && (a.method_5667().equals(pair[0]) && b.method_5667().equals(pair[1])
                    || a.method_5667().equals(pair[1]) && b.method_5667().equals(pair[0]));
        }
        return a instanceof class_3222 sa && b instanceof class_3222 sb && areOpponents(sa, sb);
    }

    /** Sets the client-side fighter pair; a null {@code self} clears it. */
    public static void setClientPair(UUID self, UUID opponent) {
        // Both entries are published in one write, so a reader never sees a new self with an old
        // opponent.
        clientPair = self == null ? null : new UUID[]{self, opponent};
    }

    /** Registers a team matcher with Spell Engine and Better Combat, where installed, that makes
     *  the two fighters of a match enemies. Both are reached by reflection. */
    public static void registerTargeting() {
        for (String helper : new String[]{
                "net.spell_engine.internals.target.EntityRelations",
                "net.bettercombat.logic.TargetHelper"}) {
            try {
                Class<?> matcher = Class.forName(helper + "$TeamMatcher");
                Object enemies = Class.forName(helper + "$TeamRelation")
                        .getConstructor(boolean.class, boolean.class).newInstance(false, true);
                Object proxy = Proxy.newProxyInstance(matcher.getClassLoader(),
                        new Class<?>[]{matcher}, (self, method, args) -> switch (method.getName()) {
                            case "getRelation" -> opponents((class_1297) args[0], (class_1297) args[1])
                                    ? enemies : null;
                            // Identity hashCode and equals make the proxy behave as one distinct
                            // matcher.
                            case "hashCode" -> System.identityHashCode(self);
                            case "equals" -> self == args[0];
                            // Any other method called on the proxy, such as toString, answers with
                            // TAG.
                            default -> TAG;
                        });
                Class.forName(helper).getMethod("registerTeamMatcher", String.class, matcher)
                        .invoke(null, TAG, proxy);
                GarnovelDungeonologyMod.LOGGER.info(
                        "Arena opponents registered as enemies with {}", helper);
            } catch (ReflectiveOperationException | LinkageError expected) {
                // not installed — the next candidate tries
            }
        }
    }

    /** Cancels deaths inside a built arena (leaving 1 HP) and ends a running fight as a loss;
     *  only in DEATH-ending fights does the death stand. */
    public static boolean allowDeath(class_1309 entity, class_1282 source, float amount) {
        if (entity instanceof class_3222 player) {
            Match match = MATCHES.get(player.method_5667());
            if (match != null && match.running()) {
                // Only a DEATH-ending fight lets the death stand; afterDeath then ends the fight.
                // In every other case the death is cancelled below.
                if (match.fighting && match.end == End.DEATH) {
                    return true;
                }
                // The fighter is left at 1 health and the death is cancelled. During the countdown
                // or ending phase no result is recorded.
                player.method_6033(1f);
                if (match.fighting) {
                    finish(player.method_5682(), match, match.other(player.method_5667()));
                }
                return false;
            }
        }
        return true;
    }

    /** A death that stands ends the fight in the opponent's favor. */
    public static void afterDeath(class_1309 entity, class_1282 source) {
        if (entity instanceof class_3222 player) {
            Match match = MATCHES.get(player.method_5667());
            // allowDeath already finished the other endings and cleared fighting, so this ends
            // only a DEATH-ending fight and never pays out twice.
            if (match != null && match.fighting) {
                finish(player.method_5682(), match,
                        match.other(player.method_5667()));
            }
        }
    }

    /** The respawned player carries the arena tag where it belongs. */
    public static void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        // The tag is copied to the new player object, so release still finds it after respawn.
        if (oldPlayer.method_5752().contains(TAG)) {
            newPlayer.method_5780(TAG);
        }
        release(newPlayer);
    }

    // --- lifecycle --------------------------------------------------------------

    /** Settles the wallet with the coins still held in live matches, then releases the player. */
    public static void onJoin(class_3222 player) {
        long live = 0;
        for (Match match : matches()) {
            live += match.held.getOrDefault(player.method_5667(), 0L);
        }
        // Coins still held by live matches are passed along, so the wallet accounts for them while
        // the match has not been settled.
        ArenaMoney.onJoin(player, live);
        release(player);
    }

    private static void release(class_3222 player) {
        UUID uuid = player.method_5667();
        // Players still in a match or watching one, and players who are dead, are left where they
        // are. Release happens on a later join or respawn.
        if (!player.method_5805() || MATCHES.containsKey(uuid) || watching(uuid)) {
            return;
        }
        restoreArmor(player);
        // Only players carrying the arena tag are moved. The tag is added on entry and removed in
        // sendHome.
        if (!player.method_5752().contains(TAG)) {
            return;
        }
        // Without a stored place, the player goes to their spawn point, or to the overworld spawn
        // when they have none.
        Place place = PENDING_HOME.remove(uuid);
        if (place == null) {
            MinecraftServer server = player.method_5682();
            class_2338 spawn = player.method_26280();
            // Without a spawn point the player returns to the overworld spawn.
            class_5321<class_1937> world = spawn == null ? class_1937.field_25179 : player.method_26281();
            if (spawn == null) {
                spawn = server.method_30002().method_43126();
            }
            place = new Place(world, class_243.method_24955(spawn),
                    player.method_7325() ? server.method_3790() : null);
        }
        GarnovelDungeonologyMod.LOGGER.info("Arena: sending {} home", player.method_7334().getName());
        sendHome(player, place);
    }

    public static void onServerStopping(MinecraftServer server) {
        for (Match match : matches()) {
            // A live match is ended as a draw first, so held coins are refunded before cleanup.
            if (match.live()) {
                finish(server, match, null);
            }
            if (match.running()) {
                cleanup(server, match);
            } else {
                // Unstarted matches hold no coins and no blocks and only need their two keys
                // removed.
                MATCHES.remove(match.inviter);
                MATCHES.remove(match.invitee);
            }
        }
    }

    public static void onDisconnect(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null || !server.method_3806()) {
            return;
        }
        // Disconnects can arrive off the server thread. Re-run on it, because the match maps are
        // not synchronised.
        if (!server.method_18854()) {
            // Handle the disconnect on the server thread.
            server.execute(() -> onDisconnect(player));
            return;
        }
        UUID uuid = player.method_5667();
        for (Match match : matches()) {
            // A watcher may be in any match, so every match is checked. The place is kept for the
            // next join.
            Place place = match.watchers.remove(uuid);
            if (place != null) {
                // Watchers are sent home on their next join.
                PENDING_HOME.put(uuid, place);
            }
        }
        Match match = MATCHES.get(uuid);
        if (match == null) {
            return;
        }
        // A match that has not started yet is cancelled as if the player had typed /dg arena
        // cancel.
        if (!match.running()) {
            cancel(player);
            return;
        }
        // Lift the Growthology modes of the leaving fighter.
        if (match.has(Rule.LEVEL)) {
            growthology(player, false);
        }
        if (match.has(Rule.NO_GEAR)) {
            plainGear(player, false);
        }
        // In the ending phase the result already stands, and cleanup puts the player's place in
        // PENDING_HOME.
        if (match.live()) {
            // Logout during the countdown is a cancelled match; during the fight a forfeit.
            finish(player.method_5682(), match, match.fighting ? match.other(uuid) : null);
        }
    }

    // --- helpers ----------------------------------------------------------------

    /** The caller's accepted match while it is theirs to edit: inviter, not yet locked. */
    private static Match editable(class_3222 player) {
        Match match = MATCHES.get(player.method_5667());
        return match != null && match.accepted && !match.locked
                && match.inviter.equals(player.method_5667()) ? match : null;
    }

    /** Snapshot iteration, since the loops over it may end matches. */
    private static Iterable<Match> matches() {
        // Every match is stored under both fighters' UUIDs. The set removes that duplicate, and
        // copying it lets finish(), drop() and cleanup() remove entries while the loop runs.
        return new LinkedHashSet<>(MATCHES.values());
    }

    private static boolean watching(UUID uuid) {
        for (Match match : MATCHES.values()) {
            if (match.watchers.containsKey(uuid)) {
                return true;
            }
        }
        return false;
    }

    private static class_2561 name(MinecraftServer server, UUID uuid) {
        class_3222 player = server.method_3760().method_14602(uuid);
        return player == null ? class_2561.method_43470("?") : player.method_5476();
    }

    private static List<class_3222> everyone(MinecraftServer server, Match match) {
        List<class_3222> players = new ArrayList<>();
        // Before the start, homes is empty, so the two fighters are used.
        for (UUID uuid : match.homes.isEmpty()
                ? List.of(match.inviter, match.invitee) : match.homes.keySet()) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                players.add(player);
            }
        }
        for (UUID uuid : match.watchers.keySet()) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Builds the arena at {@code o}: a patterned floor with lamps, the theme's cover pillars
     * topped with lights, an outer wall with a light band at its top, and barriers above the wall
     * and as the roof.
     */
    private static void build(class_3218 world, class_2338 o, Arena arena) {
        class_2680 air = class_2246.field_10124.method_9564();
        class_2680 barrier = class_2246.field_10499.method_9564();
        for (class_2338 pos : class_2338.method_10097(o.method_10069(-HALF, -1, -HALF),
                o.method_10069(HALF, CEILING, HALF))) {
            int dx = pos.method_10263() - o.method_10263();
            int dz = pos.method_10260() - o.method_10260();
            // dy -1 is a solid sub-floor, dy 0 the patterned floor and dy CEILING (12) the barrier
            // roof.
            int dy = pos.method_10264() - o.method_10264();
            boolean edge = Math.abs(dx) == HALF || Math.abs(dz) == HALF;
            class_2680 target;
            if (dy == -1) {
                target = arena.wall.method_9564();
            } else if (dy == 0) {
                boolean ring = Math.abs(dx) == HALF - 1 || Math.abs(dz) == HALF - 1
                        || (Math.abs(dx) + Math.abs(dz)) % 6 == 0;
                // Lamps at |dx| and |dz| in {4, 12}, which gives 16 floor lamps.
                boolean lamp = Math.abs(dx) % 8 == 4 && Math.abs(dz) % 8 == 4;
                target = edge ? arena.wall.method_9564()
                        : lamp ? arena.light.method_9564()
                        : ring ? arena.accent.method_9564()
                        : arena.floor.method_9564();
            } else if (dy == CEILING) {
                target = barrier;
            } else if (edge) {
                // solid wall with a band of lights on its top row, barriers above
                target = dy <= WALL
                        ? (dy == WALL && (dx + dz) % 4 == 0
                        ? arena.light : arena.wall).method_9564()
                        : barrier;
            } else if (pillar(arena, dx, dz) && dy <= 4) {
                // Pillars are 4 blocks high with a light block on top at dy 4.
                target = (dy == 4 ? arena.light : arena.pillar).method_9564();
            } else {
                target = air;
            }
            world.method_8652(pos, target, 2);
        }
    }

    /** Whether one of the theme's cover pillars stands at this offset from the center (mirrored
     *  into all four quadrants). */
    private static boolean pillar(Arena arena, int dx, int dz) {
        int ax = Math.abs(dx);
        int az = Math.abs(dz);
        return switch (arena) {
            // STONE: four 2 × 2 pillars at |dx| and |dz| of 6 or 7.
            case STONE -> (ax == HALF - 10 || ax == HALF - 9)
                    && (az == HALF - 10 || az == HALF - 9);
            // EMBER: a cross of 3-wide arms running from 4 to 7 blocks out from the centre.
            case EMBER -> (ax <= 1 && az >= 4 && az <= 7)
                    || (az <= 1 && ax >= 4 && ax <= 7);
            // FROST: a 3 × 3 centre block plus two 2-long walls on the dz == 0 line at |dx| 9 and
            // 10.
            case FROST -> (ax <= 1 && az <= 1) || ((ax == 9 || ax == 10) && az <= 0);
        };
    }

    // --- armor handling (stored as real item stacks) -----------------------------

    private static boolean wearsArmor(class_3222 player) {
        for (class_1304 slot : class_1304.values()) {
            if (slot.method_5925() == class_1304.class_1305.field_6178
                    && !player.method_6118(slot).method_7960()) {
                return true;
            }
        }
        return false;
    }

    /** Moves worn pieces into the inventory; refuses (restoring nothing) when they do not fit. */
    private static boolean stripArmor(MinecraftServer server, Match match, class_3222 player) {
        Map<class_1304, class_1799> stripped =
                STRIPPED.computeIfAbsent(player.method_5667(), uuid -> new HashMap<>());
        for (class_1304 slot : class_1304.values()) {
            class_1799 worn = player.method_6118(slot);
            if (slot.method_5925() != class_1304.class_1305.field_6178 || worn.method_7960()) {
                continue;
            }
            class_1799 copy = worn.method_7972();
            // The copy must be fully taken by the inventory. A leftover means the piece does not
            // fit, and the slot is left worn.
            if (!player.method_31548().method_7394(copy) || !copy.method_7960()) {
                warn(server, match, class_2561.method_43469(KEY_PREFIX + "no_room",
                        player.method_5476()).method_27692(class_124.field_1061));
                return false;
            }
            // The worn piece is recorded before its slot is cleared, so a later failure can still
            // be undone by restoreArmor.
            stripped.put(slot, worn.method_7972());
            player.method_5673(slot, class_1799.field_8037);
        }
        if (!stripped.isEmpty()) {
            player.method_7353(class_2561.method_43471(KEY_PREFIX + "armor_stripped")
                    .method_27692(class_124.field_1054), false);
        }
        return true;
    }

    /** Puts stripped pieces back into their slots if the slot is free and a matching stack is
     *  still in the main inventory. */
    private static void restoreArmor(class_3222 player) {
        Map<class_1304, class_1799> stripped = STRIPPED.remove(player.method_5667());
        if (stripped == null) {
            return;
        }
        class_1661 inventory = player.method_31548();
        stripped.forEach((slot, stack) -> {
            if (!player.method_6118(slot).method_7960()) {
                return; // already wearing something there: the stack stays in the inventory
            }
            for (int i = 0; i < inventory.field_7547.size(); i++) {
                // Takes the first main-inventory stack equal to the stripped one. If the player
                // holds duplicates, any equal stack may go back into the slot.
                if (class_1799.method_7973(inventory.field_7547.get(i), stack)) {
                    player.method_5673(slot, inventory.method_5441(i));
                    return;
                }
            }
            // removed from the inventory mid-fight (dropped/lost): the piece stays lost
        });
    }

    /** Strips worn pieces into the inventory; false when a piece does not fit. */
    private static boolean takeOffArmor(class_3222 player) {
        for (class_1304 slot : class_1304.values()) {
            class_1799 worn = player.method_6118(slot);
            if (slot.method_5925() != class_1304.class_1305.field_6178 || worn.method_7960()) {
                continue;
            }
            class_1799 copy = worn.method_7972();
            if (!player.method_31548().method_7394(copy) || !copy.method_7960()) {
                return false;
            }
            player.method_5673(slot, class_1799.field_8037);
        }
        return true;
    }

    /** Attack damage a weapon would deal, recomputed from its main-hand attribute modifiers:
     *  {@code ((1 + sum(add)) + (1 + sum(add)) * sum(multiply_base)) * product(1 + total)}.
     *  Bare fists deal 1. */
    static float attackDamageOf(class_1799 stack) {
        // Single-element arrays let the lambda below add to these values.
        double[] add = {0};
        double[] base = {0};
        double[] total = {1};
        stack.method_57354(class_1304.field_6173, (attribute, modifier) -> {
            if (!attribute.equals(class_5134.field_23721)) {
                return;
            }
            switch (modifier.comp_2450()) {
                case field_6328 -> add[0] += modifier.comp_2449();
                case field_6330 -> base[0] += modifier.comp_2449();
                case field_6331 -> total[0] *= 1 + modifier.comp_2449();
                default -> {
                }
            }
        });
        // For example, add +6, multiply_base +0.5 and multiply_total +0.2 give (1 + 6) = 7, then 7
        // + 3.5 = 10.5, then 10.5 × 1.2 = 12.6.
        double damage = 1 + add[0];
        damage += damage * base[0];
        damage *= total[0];
        return (float) damage;
    }

    /** garnovel_affixes constructed weapons; the helper method is looked up once. */
    private static boolean isConstructed(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        if (!constructedLooked) {
            // The flag is set before the lookup, so a missing mod is looked up only once.
            constructedLooked = true;
            try {
                constructedCheck = Class.forName("com.garnovel.garnovel_affixes.ConstructedWeaponHelper")
                        .getMethod("isConstructed", class_1799.class);
            } catch (ReflectiveOperationException ignored) {
                // the affixes mod is not installed
            }
        }
        if (constructedCheck != null) {
            try {
                return (boolean) constructedCheck.invoke(null, stack);
            } catch (ReflectiveOperationException ignored) {
                // fall through to the built-in check
            }
        }
        // built-in check: any item of the affixes namespace with the "constructed" prefix
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // This also applies when the reflective call itself failed.
        return id.method_12836().equals("garnovel_affixes") && id.method_12832().startsWith("constructed");
    }

    /** Growthology's plain-gear mode; no-op when the API is missing. */
    private static void plainGear(class_3222 player, boolean plain) {
        if (!growthPlainLooked) {
            growthPlainLooked = true;
            try {
                growthPlainGear = Class.forName("com.garnovel.growthology.api.GrowthologyApi")
                        .getMethod("setPlainGear", class_3222.class, boolean.class);
            } catch (ReflectiveOperationException ignored) {
                // Growthology is not installed
            }
        }
        if (growthPlainGear == null) {
            return;
        }
        try {
            growthPlainGear.invoke(null, player, plain);
        } catch (ReflectiveOperationException e) {
            GarnovelDungeonologyMod.LOGGER.warn("Growthology plain gear failed", e);
        }
    }

    /** Growthology's suspension; no-op when the API is missing; clamps health to the maximum
     *  after suspending. */
    private static void growthology(class_3222 player, boolean suspend) {
        if (!growthLooked) {
            growthLooked = true;
            try {
                growthSuspend = Class.forName("com.garnovel.growthology.api.GrowthologyApi")
                        .getMethod("setSuspended", class_3222.class, boolean.class);
            } catch (ReflectiveOperationException ignored) {
                // Growthology is not installed
            }
        }
        if (growthSuspend == null) {
            return;
        }
        try {
            growthSuspend.invoke(null, player, suspend);
            if (suspend) {
                // Suspending may lower max health below the current health.
                player.method_6033(Math.min(player.method_6032(), player.method_6063()));
            }
        } catch (ReflectiveOperationException e) {
            GarnovelDungeonologyMod.LOGGER.warn("Growthology suspend failed", e);
        }
    }

    private static void tell(MinecraftServer server, Match match, class_2561 text) {
        for (UUID uuid : new UUID[]{match.inviter, match.invitee}) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                player.method_7353(text, false);
            }
        }
    }

    private static void title(class_3222 player, class_2561 titleText, class_2561 subtitle) {
        player.field_13987.method_14364(new class_5905(0, 25, 5));
        player.field_13987.method_14364(new class_5903(subtitle));
        player.field_13987.method_14364(new class_5904(titleText));
    }
}
