/*
 * Runs every stage of a dungeon run on the server: a countdown, generating or locating the
 * dungeon, per-tick play, kills and loot, then completion, failure, death and the trip home. All
 * per-player state lives in static maps keyed by player UUID, and every participant's ACTIVE_RUNS
 * entry points at one DungeonRun shared by the party. tick is called once per server tick and
 * sends each player through a fixed chain of handlers, stopping at the first that claims them.
 * Event hooks such as onDeath, afterRespawn, recordDamage, onPlayerMoved and onDungeonItemPickup
 * update the same maps, and the cleanup helpers clear them together.
 */
package com.garnovel.dungeonology;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;
import com.garnovel.dungeonology.integration.GrowthologyIntegration;
import com.garnovel.dungeonology.integration.WorldologyIntegration;
import com.garnovel.dungeonology.network.DungeonHudPayload;
import com.garnovel.dungeonology.network.DungeonInfoPayload;
import com.garnovel.dungeonology.network.DungeonologyNetworking;
import com.garnovel.dungeonology.network.PartyHudPayload;
import com.garnovel.dungeonology.network.RankingPayload;
import com.garnovel.dungeonology.network.ScoreboardPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1542;
import net.minecraft.class_1550;
import net.minecraft.class_1588;
import net.minecraft.class_167;
import net.minecraft.class_1676;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7260;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

public final class DungeonRunManager {
    /**
     * Each participant's UUID maps to the run they are in, and party members share one DungeonRun
     * instance. Removing a key detaches only that player, so run.participants() has to be updated
     * alongside it or the run keeps counting the player.
     */
    private static final Map<UUID, DungeonRun> ACTIVE_RUNS = new ConcurrentHashMap<>();
    /**
     * Buffs chosen outside any run. Each is bound to the world and biome where it was picked and
     * to an expiry tick, and tickAmbientBuff drops it as soon as any of those three no longer
     * matches.
     */
    private static final Map<UUID, AmbientBuff> AMBIENT_BUFFS = new ConcurrentHashMap<>();
    /**
     * Every member of a countdown maps to the same PendingStart object. Only the owner's entry is
     * counted down in tickPendingStart, which keeps the party on a single shared timer.
     */
    private static final Map<UUID, PendingStart> PENDING_STARTS = new ConcurrentHashMap<>();
    /**
     * Filled by completeRun for runs with forceReturnCountdown. It drives the prompt, warning and
     * forced-teleport schedule in tickPendingCompletion.
     */
    private static final Map<UUID, PendingCompletion> PENDING_COMPLETIONS = new ConcurrentHashMap<>();
    /**
     * Set when a death ends a player's part in a run. afterRespawn removes the entry and uses its
     * return target and partyDefeated flag to send the player home with the matching message.
     */
    private static final Map<UUID, PendingDeathReturn> PENDING_DEATH_RETURNS = new ConcurrentHashMap<>();
    /**
     * Set when a party member dies while the run is still going. afterRespawn takes it first and
     * puts the player back at the dungeon spawn instead of sending them home.
     */
    private static final Map<UUID, DungeonRespawn> PENDING_DUNGEON_RESPAWNS = new ConcurrentHashMap<>();
    /**
     * A return portal is opened for each member on completion. While the entry exists, selectBuff
     * and ambient offers are blocked, and once it expires tickReturnPortal ends the player's run.
     */
    private static final Map<UUID, ReturnPortal> RETURN_PORTALS = new ConcurrentHashMap<>();
    /**
     * The last external entrance block each player used. The menu filter, the native portal flows,
     * dimension anchors and the ambient offer's return point all read it.
     */
    private static final Map<UUID, EntranceContext> LAST_EXTERNAL_ENTRANCE = new ConcurrentHashMap<>();
    /**
     * Players handed to another mod's portal. Each waits here until it reaches a world that counts
     * as arrival, and then a tracked run starts.
     */
    private static final Map<UUID, NativeHandoff> PENDING_NATIVE_HANDOFFS = new ConcurrentHashMap<>();
    /**
     * An ambient dungeon prompt that has been sent but not answered yet. Each player has at most
     * one.
     */
    private static final Map<UUID, AmbientDungeonOffer> PENDING_AMBIENT_OFFERS = new ConcurrentHashMap<>();
    /**
     * The world in which a player declined the ambient prompt. No new prompt is made while they
     * stay in it, and the entry is dropped once they are seen in another world.
     */
    private static final Map<UUID, class_5321<class_1937>> AMBIENT_OBJECTIVE_SUPPRESS_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> AMBIENT_OBJECTIVE_SUPPRESS_UNTIL = new ConcurrentHashMap<>();
    /**
     * The tick before which touching the return portal again will not send another prompt.
     */
    private static final Map<UUID, Long> RETURN_PROMPT_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Lifetime kill and damage totals for the scoreboard. None of the run cleanup paths remove
     * entries from them.
     */
    private static final Map<UUID, Integer> GLOBAL_KILLS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GLOBAL_DAMAGE = new ConcurrentHashMap<>();
    /**
     * The last on-ground position inside the run at which the player had no wall collision. It is
     * the first choice when recoverFromDungeonWall moves the player.
     */
    private static final Map<UUID, SafeDungeonPosition> LAST_SAFE_DUNGEON_POSITIONS = new ConcurrentHashMap<>();
    /**
     * Players whose wall recovery is in progress. onPlayerMoved ignores them until recovery
     * finishes, so a recovery cannot start inside another.
     */
    private static final Set<UUID> WALL_RECOVERY_IN_PROGRESS = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by runId, not by player. protectDungeonLoot uses it to scan the run's items at most
     * once per tick, even when several participants tick the same run.
     */
    private static final Map<String, Long> LAST_LOOT_PROTECTION_TICK_BY_RUN = new HashMap<>();
    /**
     * Block clears queued by clearGeneratedDungeonArea. tickPendingAreaClears works through them
     * in order under a shared per-tick budget.
     */
    private static final List<PendingAreaClear> PENDING_AREA_CLEARS = new ArrayList<>();
    /**
     * Short-lived spots around suppressed mob deaths where new item entities keep being discarded
     * until the zone expires.
     */
    private static final List<SuppressedDropZone> SUPPRESSED_DROP_ZONES = new ArrayList<>();
    private static final Map<UUID, String> LAST_BIOME_KEY = new HashMap<>();
    private static final Map<UUID, Long> LAST_BIOME_OFFER_TICK = new HashMap<>();
    /**
     * Tick until which no ambient offer is made. completeRun sets it to now plus
     * BIOME_OFFER_COOLDOWN_TICKS, and tickAmbientObjective reads it.
     */
    private static final Map<UUID, Long> SUPPRESS_BIOME_OFFER_UNTIL = new HashMap<>();
    /**
     * 90 * 20 = 1800 ticks. Given per-second values are multiplied by 20 throughout the class,
     * that is 90 seconds.
     */
    private static final int BIOME_OFFER_COOLDOWN_TICKS = 90 * 20;
    /**
     * 10 * 60 * 20 = 12000 ticks after completion before the return portal expires and the
     * player's run is cleaned up.
     */
    private static final int RETURN_PORTAL_LIFETIME_TICKS = 10 * 60 * 20;
    /**
     * 200 ticks. The start messages say 10, and the HUD then counts down in whole seconds from
     * ticksLeft / 20.
     */
    private static final int COUNTDOWN_TICKS = 200;
    /**
     * With now = T, completeRun schedules the prompt at T+200, the warning at T+1200-200 = T+1000,
     * and the forced return at T+1200. At the warning, (T+1200 - (T+1000)) / 20 = 10 seconds
     * remain, which matches the 10 in the warning message.
     */
    private static final int COMPLETION_PROMPT_DELAY_TICKS = 10 * 20;
    private static final int COMPLETION_FORCE_RETURN_TICKS = 60 * 20;
    private static final int COMPLETION_FORCE_WARNING_TICKS = 10 * 20;
    /**
     * Radius passed to the structure search in locateStructure for each of its candidate origins.
     */
    private static final int STRUCTURE_SEARCH_RADIUS = 320;
    /**
     * Half-width of the square boundary for external and tracked runs. 224 blocks on each side of
     * the anchor gives a square 449 blocks across that spans the world's full height.
     */
    private static final int EXTERNAL_BOUNDARY_RADIUS = 224;
    /**
     * A run is pulled back at most once per 20 ticks. The tick is stored on the run, so the
     * spacing is shared by all of its participants.
     */
    private static final int BOUNDARY_PULLBACK_GRACE_TICKS = 20;
    /**
     * Ticks between return prompts while a player keeps standing in the portal.
     */
    private static final int RETURN_PORTAL_TOUCH_COOLDOWN_TICKS = 40;
    /**
     * 900 ticks for a native handoff to arrive before it is dropped and the HUD is hidden.
     */
    private static final int NATIVE_HANDOFF_TIMEOUT_TICKS = 900;
    private static final int AMBIENT_OBJECTIVE_SUPPRESS_TICKS = 1200;
    /**
     * Both the Worldology and Growthology levels must reach this value to unlock dungeons. Pass
     * runs skip the check.
     */
    private static final int REQUIRED_SYSTEM_LEVEL = 30;
    /**
     * Box half-width around a spawn room centre within which a player triggers its wave. Caves use
     * 18 instead. The vertical reach is 18 in both cases.
     */
    private static final int ROOM_TRIGGER_RADIUS = 12;
    /**
     * Horizontal half-width of the boss room test for themes that are neither realm (22) nor cave
     * (14).
     */
    private static final int BOSS_ROOM_TRIGGER_HALF = 6;
    /**
     * If no wave has spawned for 300 ticks, the nearest untriggered room spawns its wave even when
     * no player is inside it.
     */
    private static final int WAVE_FALLBACK_TICKS = 15 * 20;
    private static final int SURVIVAL_WAVE_TICKS = 5 * 20;
    /**
     * Block positions visited per tick across every queued area clear. A position counts against
     * the budget even when it is already empty.
     */
    private static final int AREA_CLEAR_BLOCKS_PER_TICK = 12_000;
    private static final int SUPPRESSED_DROP_ZONE_TICKS = 2 * 20;
    /**
     * Squared radius 25, compared directly with dx*dx + dz*dz so no square root is needed.
     */
    private static final double RECOVERY_ZONE_RADIUS_SQUARED = 5D * 5D;

    private DungeonRunManager() {
    }

    /**
     * Solo start path. In order, it checks unlock levels, difficulty level, ticket count, entry
     * resolution and whether a custom map is open today. Tickets are only counted here. They are
     * consumed when the countdown ends and the dungeon actually starts, so a cancelled countdown
     * costs nothing.
     */
    public static void startDungeon(class_3222 player, String entryId, String difficultyId) {
        if (player == null || player.method_5682() == null || !checkUnlockRequirements(player, true)) return;
        DungeonDifficulty difficulty = DungeonDifficulty.byId(difficultyId);
        if (!canOpenDifficulty(player, difficulty)) return;
        if (!hasEntryTickets(player, difficulty)) {
            sendNoTicketMessage(player, difficulty);
            return;
        }
        // Custom ids are built from their theme; every other id is parsed as an external dungeon.
        // A null entry means neither worked.
        DungeonEntry entry = DungeonEntry.isCustomId(entryId)
                ? DungeonEntry.customEntry(DungeonTheme.byEntryId(entryId)) : DungeonDiscovery.parseExternal(entryId);
        if (entry == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.locate_failed"), false);
            return;
        }
        if (entry.custom() && !DungeonTheme.byEntryId(entryId).openToday()) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.map_closed_today"), false);
            return;
        }
        // When offerPartyStart returns true it has taken over the request, and no solo countdown
        // is created.
        if (DungeonPartyManager.offerPartyStart(player, entryId, difficultyId, entry.label())) return;
        PendingStart pending = new PendingStart(player.method_5667(), entryId, difficultyId, entry.label(),
                List.of(player.method_5667()));
        PENDING_STARTS.put(player.method_5667(), pending);
        player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.countdown_begin",
                DungeonNames.text(entry.label()), 10), false);
        DungeonologyNetworking.sendHud(player, DungeonHudPayload.countdown(entry.label(), 10));
    }

    /**
     * Pass start. Theme and difficulty come from the pass stack itself, and the unlock and
     * difficulty-level checks are skipped because pass runs bypass them. The only other gate is
     * that the player is not already in a run or countdown.
     */
    public static void startWithPass(class_3222 player, class_1799 stack) {
        if (player == null || player.method_5682() == null) return;
        DungeonTheme theme = DungeonPassItem.theme(stack);
        DungeonDifficulty difficulty = DungeonPassItem.difficulty(stack);
        if (theme == null || difficulty == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.pass_invalid"), false);
            return;
        }
        if (ACTIVE_RUNS.containsKey(player.method_5667()) || PENDING_STARTS.containsKey(player.method_5667())) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.pass_busy"), false);
            return;
        }
        DungeonEntry entry = DungeonEntry.customEntry(theme);
        // The final true marks the request as a pass start, so a party created from it also
        // consumes a pass instead of tickets.
        if (DungeonPartyManager.offerPartyStart(player, entry.id(), difficulty.id(), entry.label(), true)) return;
        PendingStart pending = new PendingStart(player.method_5667(), entry.id(), difficulty.id(),
                entry.label(), List.of(player.method_5667()), true);
        PENDING_STARTS.put(player.method_5667(), pending);
        player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.countdown_begin",
                DungeonNames.text(entry.label()), 10), false);
        DungeonologyNetworking.sendHud(player, DungeonHudPayload.countdown(entry.label(), 10));
    }

    /**
     * Non-pass overload that delegates with pass set to false.
     */
    public static void startDungeonGroup(class_3222 leader, List<class_3222> requestedPlayers,
                                         String entryId, String difficultyId) {
        startDungeonGroup(leader, requestedPlayers, entryId, difficultyId, false);
    }

    /**
     * Party start. Collects up to five requested players on the leader's server, skipping nulls.
     * Unlock, level and ticket checks are made on the leader alone, and for pass starts the unlock
     * and level checks are skipped.
     */
    public static void startDungeonGroup(class_3222 leader, List<class_3222> requestedPlayers,
                                         String entryId, String difficultyId, boolean pass) {
        if (leader == null || leader.method_5682() == null) return;
        DungeonEntry entry = DungeonEntry.isCustomId(entryId)
                ? DungeonEntry.customEntry(DungeonTheme.byEntryId(entryId)) : DungeonDiscovery.parseExternal(entryId);
        if (entry == null) {
            leader.method_7353(class_2561.method_43471("text.garnovel_dungeonology.locate_failed"), false);
            return;
        }
        DungeonDifficulty difficulty = DungeonDifficulty.byId(difficultyId);
        List<UUID> participants = new ArrayList<>();
        for (class_3222 member : requestedPlayers) {
            // The cap is checked before each add. With seven valid players requested, the first
            // five are kept and the loop then stops.
            if (participants.size() >= 5) break;
            // Members whose server differs from the leader's are skipped.
            if (member == null || member.method_5682() != leader.method_5682()) continue;
            participants.add(member.method_5667());
        }
        // The start is refused if nobody valid remains, or, for a non-pass start, if the leader
        // fails the unlock or difficulty checks.
        if (participants.isEmpty()
                || (!pass && (!checkUnlockRequirements(leader, true) || !canOpenDifficulty(leader, difficulty)))) {
            leader.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_start_cancelled"), false);
            return;
        }
        if (!hasTickets(leader, entryId, difficulty, pass)) {
            sendMissingTickets(leader, difficulty, pass);
            return;
        }
        PendingStart pending = new PendingStart(leader.method_5667(), entryId, difficultyId, entry.label(), participants, pass);
        // Every member gets the same PendingStart object, so the countdown the owner ticks covers
        // the whole party.
        for (UUID uuid : participants) {
            PENDING_STARTS.put(uuid, pending);
            class_3222 member = leader.method_5682().method_3760().method_14602(uuid);
            if (member != null) {
                member.method_7353(class_2561.method_43469("text.garnovel_dungeonology.countdown_begin",
                        DungeonNames.text(entry.label()), 10), false);
                DungeonologyNetworking.sendHud(member, DungeonHudPayload.countdown(entry.label(), 10));
            }
        }
    }

    /**
     * Stores the entrance block id, world, a copy of the position taken with method_10062, and the
     * current world tick. Later readers compare against that tick to expire the record.
     */
    public static void rememberExternalEntrance(class_3222 player, class_2960 blockId,
                                                class_5321<class_1937> worldKey, class_2338 pos) {
        if (player == null || blockId == null || worldKey == null || pos == null) return;
        LAST_EXTERNAL_ENTRANCE.put(player.method_5667(),
                new EntranceContext(blockId, worldKey, pos.method_10062(), player.method_51469().method_8510()));
    }

    /**
     * Returns "dungeonz" or "minecells" only when the last entrance is from that namespace, in the
     * player's current world, within 64 blocks (squared distance 4096), and recorded no more than
     * 1800 ticks ago. Otherwise it returns an empty string.
     */
    public static String menuFilterNamespace(class_3222 player) {
        if (player == null) return "";
        EntranceContext entrance = LAST_EXTERNAL_ENTRANCE.get(player.method_5667());
        if (entrance == null) return "";
        if (!player.method_51469().method_27983().equals(entrance.worldKey())
                || player.method_24515().method_10262(entrance.pos()) > 64 * 64
                || player.method_51469().method_8510() - entrance.recordedAtTick() > 1800L) return "";
        String namespace = entrance.blockId().method_12836();
        return "dungeonz".equals(namespace) || "minecells".equals(namespace) ? namespace : "";
    }

    /**
     * Unlocked only when both levels are at least 30. For example, Worldology 35 with Growthology
     * 28 is still locked. With notify set, the player is told both levels and the requirement.
     */
    public static boolean checkUnlockRequirements(class_3222 player, boolean notify) {
        if (player == null) return false;
        int world = WorldologyIntegration.getWorldLevel(player);
        int growth = GrowthologyIntegration.getGrowthologyLevel(player);
        boolean unlocked = world >= REQUIRED_SYSTEM_LEVEL && growth >= REQUIRED_SYSTEM_LEVEL;
        if (!unlocked && notify && player != null) {
            player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.locked_requirements",
                    world, growth, REQUIRED_SYSTEM_LEVEL), false);
        }
        return unlocked;
    }

    /**
     * EASY is always allowed. Any other difficulty needs a Worldology level of at least its
     * levelMin, and on refusal the opener is told both numbers.
     */
    static boolean canOpenDifficulty(class_3222 opener, DungeonDifficulty difficulty) {
        int level = WorldologyIntegration.getWorldLevel(opener);
        if (difficulty == DungeonDifficulty.EASY || level >= difficulty.levelMin()) return true;
        opener.method_7353(class_2561.method_43469("text.garnovel_dungeonology.difficulty_locked",
                level, difficulty.levelMin()), false);
        return false;
    }

    /**
     * True in an arena, or inside the bounds of an active run that is either a level-bypass run or
     * owned by someone else, as happens for party members.
     */
    public static boolean exemptFromWorldologyRollback(class_3222 player) {
        if (ArenaManager.inArena(player)) return true;
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        return run != null && (run.levelBypass() || !player.method_5667().equals(run.playerUuid()))
                && run.contains(player.method_51469().method_27983(), player.method_24515());
    }

    /**
     * Sends the same warning twice, once with each value of the boolean flag.
     */
    private static void warnIfUnderleveled(class_3222 member, DungeonDifficulty difficulty) {
        if (WorldologyIntegration.getWorldLevel(member) >= difficulty.levelMin()) return;
        class_2561 warning = class_2561.method_43471("text.garnovel_dungeonology.underleveled_warning")
                .method_27695(class_124.field_1061, class_124.field_1067);
        member.method_7353(warning, false);
        member.method_7353(warning, true);
    }

    /**
     * Returns the difficulty of the first active run whose bounds contain the position. Failing
     * that, it returns the difficulty of any pending handoff targeting that world, and otherwise
     * null. Map value order is unspecified, so when areas overlap either run may be chosen.
     */
    public static DungeonDifficulty worldologyDifficultyFor(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) return null;
        class_5321<class_1937> worldKey = world.method_27983();
        for (DungeonRun run : ACTIVE_RUNS.values()) {
            if (run != null && run.contains(worldKey, pos)) return run.difficulty();
        }
        for (NativeHandoff handoff : PENDING_NATIVE_HANDOFFS.values()) {
            if (handoff != null && handoff.targetWorldKey().equals(worldKey)) return handoff.difficulty();
        }
        return null;
    }

    /**
     * Fixed source label for each difficulty.
     */
    public static String worldologySourceLabel(DungeonDifficulty difficulty) {
        return switch (difficulty) {
            case EASY -> "Dungeonology Easy";
            case NORMAL -> "Dungeonology Normal";
            case HARD -> "Dungeonology Hard";
            case BOSS -> "Dungeonology Boss";
        };
    }

    /**
     * Ignored while a return portal exists. Inside a run, the buff is stored on the shared run and
     * applied to this player. Outside a run, it becomes an ambient buff tied to the current world
     * and biome that lasts 12000 ticks from the world's current tick.
     */
    public static void selectBuff(class_3222 player, DungeonBuff buff) {
        if (player == null) return;
        if (RETURN_PORTALS.containsKey(player.method_5667())) return;
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        if (run != null) {
            run.setBuff(buff);
            CombatBuffManager.applyBuff(player, buff);
            player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.buff_selected",
                    class_2561.method_43471(buff.translationKey())), true);
            return;
        }
        if (player.method_37908() instanceof class_3218 world) {
            String biomeKey = biomeKey(world, player.method_24515());
            AMBIENT_BUFFS.put(player.method_5667(), new AmbientBuff(buff, world.method_27983(), biomeKey,
                    world.method_8510() + 12000L));
            CombatBuffManager.applyBuff(player, buff);
            player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.buff_selected",
                    class_2561.method_43471(buff.translationKey())), true);
        }
    }

    /**
     * The offer is removed whatever the answer, and it is ignored if the player has changed world
     * since it was made. Declining suppresses offers in this world. Accepting starts a tracked run
     * with no forced return and no native handoff, and offers a buff.
     */
    public static void handleAmbientDungeonChoice(class_3222 player, boolean startMission) {
        if (player == null || player.method_5682() == null) return;
        AmbientDungeonOffer offer = PENDING_AMBIENT_OFFERS.remove(player.method_5667());
        if (offer == null || !player.method_51469().method_27983().equals(offer.worldKey())) return;
        if (!startMission) {
            AMBIENT_OBJECTIVE_SUPPRESS_WORLD.put(player.method_5667(), offer.worldKey());
            DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
            return;
        }
        AMBIENT_OBJECTIVE_SUPPRESS_WORLD.remove(player.method_5667());
        startTrackedExternalRun(player, offer.entryId(), offer.label(), offer.difficulty(),
                offer.returnWorldKey(), offer.returnPos(), false, false, true);
    }

    /**
     * Called once per server tick. Once per 20 ticks it refreshes party HUDs, scoreboards and the
     * ranking. The ranking payload is built once and sent to every player.
     */
    public static void tick(MinecraftServer server) {
        long tick = server.method_3780();
        tickPendingAreaClears(server);
        tickSuppressedDropZones(server, tick);
        if (tick % 20L == 0L) DungeonPartyManager.refreshAllPartyHuds(server);
        RankingPayload ranking = tick % 20L == 0L ? rankingPayload(server) : null;
        for (class_3222 player : server.method_3760().method_14571()) {
            if (tick % 20L == 0L) {
                sendScoreboard(player);
                if (ranking != null) DungeonologyNetworking.sendRanking(player, ranking);
            }
            // The order matters because a handler that returns true ends this player's work for
            // the tick. For example, a party member waiting in a countdown never reaches
            // active-run or ambient handling.
            if (tickReturnPortal(player, tick)) continue;
            if (tickPendingCompletion(player, tick)) continue;
            if (tickPendingStart(player)) continue;
            DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
            if (run != null) {
                tickActiveRun(player, run, tick);
                continue;
            }
            if (tickPendingNativeHandoff(player, tick)) continue;
            tickAmbientBuff(player, tick);
            tickAmbientObjective(player, tick);
        }
    }

    /**
     * A dead player either stays in a party run or leaves it. For a dead mob, the run is found
     * through the killer or through the mob's tags, drops may be suppressed, and kill credit,
     * progress experience and completion checks follow.
     */
    public static void onDeath(class_1309 entity, class_1282 source) {
        if (entity instanceof class_3222 deadPlayer) {
            DungeonRun run = ACTIVE_RUNS.get(deadPlayer.method_5667());
            if (run != null) {
                // The dead player is still listed, so a size above one means at least one other
                // participant remains. While the run is live, the player is kept in it and
                // respawns at the dungeon spawn.
                if (run.participants().size() > 1 && !run.completed() && !run.failed()) {
                    run.resetRecoveryZone(deadPlayer.method_5667());
                    PENDING_DUNGEON_RESPAWNS.put(deadPlayer.method_5667(), new DungeonRespawn(run));
                    deadPlayer.method_7353(class_2561.method_43471(
                            "text.garnovel_dungeonology.party_respawn_pending"), false);
                    return;
                }
                // Read before removeParticipant, while the player is still listed.
                DungeonRun.ReturnTarget returnTarget = run.returnTarget(deadPlayer.method_5667());
                ACTIVE_RUNS.remove(deadPlayer.method_5667());
                run.removeParticipant(deadPlayer.method_5667());
                clearPlayerRunState(deadPlayer);
                // Only the last participant's death fails a run that is still going. failRun then
                // handles the remaining state, and the dead player already holds a
                // PendingDeathReturn with partyDefeated true. After completion the last one's death
                // only clears the area, as cleanupFinishedRun does.
                boolean partyDefeated = run.participants().isEmpty() && !run.completed();
                PENDING_DEATH_RETURNS.put(deadPlayer.method_5667(), new PendingDeathReturn(returnTarget, partyDefeated));
                if (partyDefeated) {
                    failRun(deadPlayer, run);
                } else if (run.participants().isEmpty()) {
                    run.clearBossBar();
                    clearGeneratedDungeonArea(deadPlayer.method_5682(), run);
                } else {
                    deadPlayer.method_7353(class_2561.method_43471(
                            "text.garnovel_dungeonology.player_defeated"), false);
                    sendRunHudToParticipants(deadPlayer.method_5682(), run);
                    DungeonPartyManager.refreshAllPartyHuds(deadPlayer.method_5682());
                }
            }
            return;
        }
        // Credit goes to a player who attacked directly, or to the owner of the projectile.
        class_3222 player = attackerPlayer(source);
        if (entity == null) return;
        // The pass drop roll happens before any run lookup, so a player can get a pass from
        // qualifying kills outside dungeons as well.
        maybeDropDungeonPass(entity, player);
        DungeonRun run = player == null ? null : ACTIVE_RUNS.get(player.method_5667());
        // Without a killer in a run, the run is found through the mob's run tag or as the run's
        // boss.
        if (run == null) run = findRunForEntity(entity);
        if (run == null) return;
        boolean suppressDrops = shouldSuppressMobDrops(entity);
        // Nearby loose drops are discarded before credit is worked out, so a suppressed mob leaves
        // nothing behind even when nobody is credited.
        if (suppressDrops) removeSuppressedDeathDrops(entity, run);
        // When the killer is missing or not in this run, the closest online participant in the
        // run's world is credited.
        if (player == null || !run.participants().contains(player.method_5667())) player = creditedParticipant(entity, run);
        if (player == null) return;
        maybeDropEntryTicket(entity, player);
        // Only deaths inside the run's bounds count toward progress.
        if (!run.contains(entity.method_37908().method_27983(), entity.method_24515())) return;
        boolean tagged = entity.method_5752().contains("garnovel_dungeonology_run_" + run.runId());
        boolean missionBoss = entity.method_5752().contains("garnovel_dungeonology_survival_boss");
        boolean boss = isRunCompletionBoss(entity, run, missionBoss);
        boolean hostile = entity instanceof class_1588 || boss || missionBoss;
        // A death counts when the mob carries this run's tag or is hostile. Untagged passive mobs
        // are ignored.
        if (!tagged && !hostile) return;
        distributeProgressExperience(player, entity, run);
        run.addKill(boss);
        run.recordKill(player.method_5667());
        GLOBAL_KILLS.merge(player.method_5667(), 1, Integer::sum);
        run.clearAttackersFor(entity.method_5667());
        if (entity instanceof class_1308 mob) run.removeTrackedEnemy(mob.method_5667());
        // Clearing the mission boss id lets tickAlchemyFurnaceBoss spawn the next one once its
        // interval has passed.
        if (missionBoss && run.missionBossUuid() != null && run.missionBossUuid().equals(entity.method_5667())) {
            run.clearMissionBossUuid();
        }
        // A completion boss finishes the run at once, whatever the kill count. completeRun may
        // still move the party on to a next stage instead.
        if (boss) {
            run.clearBossBar();
            completeRun(player, run);
        } else {
            // Under the RUSH buff, every counted non-boss kill pushes the deadline forward from
            // the current tick.
            if (run.buff() == DungeonBuff.RUSH) run.resetRushDeadline(player.method_51469().method_8510());
            if (shouldComplete(run)) {
                completeRun(player, run);
            } else {
                sendRunHudToParticipants(player.method_5682(), run);
            }
        }
    }

    /**
     * Only handles respawns after death, where alive is false. A pending in-dungeon respawn takes
     * priority over a death return, and a death return sends the player home and clears their
     * state.
     */
    public static void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        if (newPlayer == null || alive) return;
        DungeonRespawn dungeonRespawn = PENDING_DUNGEON_RESPAWNS.remove(newPlayer.method_5667());
        if (dungeonRespawn != null) {
            respawnInsideDungeon(newPlayer, dungeonRespawn.run());
            return;
        }
        PendingDeathReturn pending = PENDING_DEATH_RETURNS.remove(newPlayer.method_5667());
        if (pending == null) return;
        teleportToReturn(newPlayer, pending.returnTarget());
        clearPlayerRunState(newPlayer);
        newPlayer.method_7353(class_2561.method_43471(pending.partyDefeated()
                ? "text.garnovel_dungeonology.run_failed" : "text.garnovel_dungeonology.player_defeated_returned"), false);
        DungeonPartyManager.refreshAllPartyHuds(newPlayer.method_5682());
    }

    /**
     * An active run's buff wins. After that comes an ambient buff that has not expired, then NONE.
     */
    public static DungeonBuff getBuff(class_3222 player) {
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        if (run != null) return run.buff();
        AmbientBuff ambient = AMBIENT_BUFFS.get(player.method_5667());
        if (ambient != null && ambient.expiresAtTick() > player.method_51469().method_8510()) return ambient.buff();
        return DungeonBuff.NONE;
    }

    /**
     * Rolls the configured chance for any class_1588 kill by a player, unless this mob's drops are
     * suppressed.
     */
    private static void maybeDropDungeonPass(class_1309 entity, class_3222 player) {
        if (player == null || !(entity instanceof class_1588)) return;
        if (shouldSuppressMobDrops(entity)) return;
        if (player.method_59922().method_43058() >= DungeonologyConfig.dungeonPassDropChance()) return;
        entity.method_5775(DungeonPassItem.random(player.method_59922()));
    }

    /**
     * Same roll for an entry ticket, with its own configured chance. The caller passes the
     * credited participant, so the ticket goes to party kills even when no player landed the blow.
     */
    private static void maybeDropEntryTicket(class_1309 entity, class_3222 player) {
        if (shouldSuppressMobDrops(entity) || !(entity instanceof class_1588)) return;
        if (player.method_59922().method_43058() >= DungeonologyConfig.entryTicketDropChance()) return;
        entity.method_5775(new class_1799(GarnovelDungeonologyMod.ENTRY_TICKET));
    }

    /**
     * Registers a SuppressedDropZone at the death position for 40 ticks, so items that appear
     * after this call are also discarded by tickSuppressedDropZones. It then discards items
     * already present inside the run, not tagged as protected loot, and within 16 by method_5858
     * of the dead entity.
     */
    private static void removeSuppressedDeathDrops(class_1309 entity, DungeonRun run) {
        if (!(entity.method_37908() instanceof class_3218 world)) return;
        MinecraftServer server = world.method_8503();
        if (server != null) {
            SUPPRESSED_DROP_ZONES.add(new SuppressedDropZone(world.method_27983(), entity.method_24515(),
                    server.method_3780() + SUPPRESSED_DROP_ZONE_TICKS));
        }
        // Items are collected first and discarded after the scan, so the entity list is not
        // changed while it is being iterated.
        List<class_1542> toDiscard = new ArrayList<>();
        for (class_1297 nearby : world.method_27909()) {
            if (!(nearby instanceof class_1542 item)
                    || item.method_5752().contains("garnovel_dungeonology_protected_loot")
                    || !run.contains(world.method_27983(), item.method_24515())
                    || item.method_5858(entity) > 16D) continue;
            toDiscard.add(item);
        }
        for (class_1542 item : toDiscard) item.method_31472();
    }

    /**
     * True only under RUSH when a deadline has been set (above zero) and the world tick has passed
     * it.
     */
    public static boolean isRushPunished(class_3222 player) {
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        return run != null && run.buff() == DungeonBuff.RUSH && run.rushDeadlineTick() > 0
                && player.method_51469().method_8510() > run.rushDeadlineTick();
    }

    /**
     * A target counts as an enemy if it is inside the player's run bounds and either carries the
     * run tag, is a class_1588, or passes isBoss.
     */
    public static boolean isEnemyForPlayer(class_3222 player, class_1309 target) {
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        if (run == null || target == null) return false;
        return run.contains(target.method_37908().method_27983(), target.method_24515())
                && (target.method_5752().contains("garnovel_dungeonology_run_" + run.runId())
                || target instanceof class_1588 || isBoss(target));
    }

    /**
     * Protected when inside an arena or inside the bounds of any active run, not only the caller's
     * own.
     */
    public static boolean isProtected(class_3218 world, class_2338 pos) {
        if (ArenaManager.isProtected(world, pos)) return true;
        for (DungeonRun run : ACTIVE_RUNS.values()) {
            if (run.contains(world.method_27983(), pos)) return true;
        }
        return false;
    }

    // Blocks that stay breakable even inside protected dungeon areas.
    private static final Set<class_2960> FLOW_BLOCKS = Set.of(
            class_2960.method_60655("bosses_of_mass_destruction", "gauntlet_blackstone"),
            class_2960.method_60655("bosses_of_mass_destruction", "sealed_blackstone"));

    /**
     * Same area test, but the two FLOW_BLOCKS ids remain breakable inside it.
     */
    public static boolean isProtectedBlock(class_3218 world, class_2338 pos) {
        return isProtected(world, pos)
                && !FLOW_BLOCKS.contains(class_7923.field_41175
                        .method_10221(world.method_8320(pos).method_26204()));
    }

    /**
     * Tested at the player's own position, not where the block would go, and only while the held
     * item is a class_1747.
     */
    public static boolean shouldPreventPlacement(class_3222 player) {
        return player != null && player.method_6047().method_7909() instanceof class_1747
                && isProtected(player.method_51469(), player.method_24515());
    }

    /**
     * Needs the explosion's source entity to be in a class_3218 world. The explosion is blocked if
     * its centre or any affected position is protected.
     */
    public static boolean shouldPreventExplosionBlockDamage(class_1927 explosion) {
        if (explosion.method_46406() == null || !(explosion.method_46406().method_37908() instanceof class_3218 world)) return false;
        class_2338 center = class_2338.method_49638(explosion.method_55109());
        if (isProtected(world, center)) return true;
        return explosion.method_8346().stream().anyMatch(pos -> isProtected(world, pos));
    }

    /**
     * Loot is protected once protectDungeonLoot has tagged it, or whenever it lies inside
     * protected bounds.
     */
    public static boolean isProtectedDungeonLoot(class_1542 item) {
        return item != null && item.method_37908() instanceof class_3218 world
                && (item.method_5752().contains("garnovel_dungeonology_protected_loot")
                || isProtected(world, item.method_24515()));
    }

    /**
     * Drops are suppressed only for non-boss, non-survival-boss mobs tagged to an ALCHEMY_FURNACE
     * run.
     */
    public static boolean shouldSuppressMobDrops(class_1309 entity) {
        DungeonRun run = findRunForEntity(entity);
        return run != null && run.theme() == DungeonTheme.ALCHEMY_FURNACE
                && entity.method_5752().contains("garnovel_dungeonology_run_" + run.runId())
                && !entity.method_5752().contains("garnovel_dungeonology_boss")
                && !entity.method_5752().contains("garnovel_dungeonology_survival_boss");
    }

    public static boolean hasActiveRun(class_3222 player) {
        return player != null && ACTIVE_RUNS.containsKey(player.method_5667());
    }

    public static boolean isAwaitingPartyMovement(class_3222 player) {
        DungeonRun run = player == null ? null : ACTIVE_RUNS.get(player.method_5667());
        return run != null && run.awaitingPartyMovement();
    }

    /**
     * Ignores players whose wall recovery is running, players without a run, and players outside
     * the run's world or bounds. Otherwise it records movement for the party gate and either
     * recovers the player from a wall or remembers the current spot as a stand point.
     */
    public static void onPlayerMoved(class_3222 player) {
        if (player == null || WALL_RECOVERY_IN_PROGRESS.contains(player.method_5667())) return;
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        if (run == null || !player.method_51469().method_27983().equals(run.worldKey())
                || !run.contains(run.worldKey(), player.method_24515())) {
            return;
        }
        run.recordParticipantMovement(player.method_5667(), player.method_19538());
        if (isInsideDungeonWall(player)) {
            recoverFromDungeonWall(player, run);
        } else {
            rememberSafeDungeonPosition(player, run);
        }
    }

    /**
     * Returns the first run whose bounds contain the entity and whose run tag or boss UUID matches
     * it.
     */
    private static DungeonRun findRunForEntity(class_1309 entity) {
        if (entity == null) return null;
        for (DungeonRun run : ACTIVE_RUNS.values()) {
            if (!run.contains(entity.method_37908().method_27983(), entity.method_24515())) continue;
            if (entity.method_5752().contains("garnovel_dungeonology_run_" + run.runId())
                    || run.bossUuid() != null && run.bossUuid().equals(entity.method_5667())) return run;
        }
        return null;
    }

    /**
     * Mission bosses never complete a run. The boss tag, the run's boss UUID, or for external runs
     * any isBoss entity does.
     */
    private static boolean isRunCompletionBoss(class_1309 entity, DungeonRun run, boolean missionBoss) {
        return entity != null && run != null && !missionBoss && (entity.method_5752()
                .contains("garnovel_dungeonology_boss")
                || run.bossUuid() != null && run.bossUuid().equals(entity.method_5667())
                || !run.custom() && isBoss(entity));
    }

    /**
     * Picks the online participant in the run's world with the smallest method_5858 value to the
     * entity. Returns null if none is found.
     */
    private static class_3222 creditedParticipant(class_1309 entity, DungeonRun run) {
        if (entity == null || run == null || !(entity.method_37908() instanceof class_3218 world)) return null;
        class_3222 closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (UUID uuid : run.participants()) {
            class_3222 member = world.method_8503().method_3760().method_14602(uuid);
            if (member == null || !member.method_51469().method_27983().equals(run.worldKey())) continue;
            double distance = member.method_5858(entity);
            if (distance < closestDistance) {
                closest = member;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Returns false for self-hits and arena opponents. Party members are always protected from
     * each other, and so are two players mapped to the same run who are both listed as its
     * participants.
     */
    public static boolean shouldPreventFriendlyFire(class_3222 attacker, class_3222 target) {
        if (attacker == null || target == null || attacker.method_5667().equals(target.method_5667())) return false;
        // Arena opponents may fight normally, so party protection must not extend into arena duels.
        if (ArenaManager.areOpponents(attacker, target)) return false;
        if (DungeonPartyManager.arePartyMembers(attacker.method_5667(), target.method_5667())) return true;
        DungeonRun attackerRun = ACTIVE_RUNS.get(attacker.method_5667());
        DungeonRun targetRun = ACTIVE_RUNS.get(target.method_5667());
        return attackerRun != null && attackerRun == targetRun
                && attackerRun.participants().contains(attacker.method_5667())
                && attackerRun.participants().contains(target.method_5667());
    }

    /**
     * Skips when the target's world reports method_8608() and when damage is zero or less. Damage
     * taken is recorded for any player in a run. Damage dealt counts only on non-player targets
     * inside the attacker's run bounds that are tagged or hostile. The global total adds the
     * rounded amount, so 2.4 adds 2 and 0.4 adds 0.
     */
    public static void recordDamage(class_1309 target, class_1282 source, float damageTaken) {
        if (target == null || target.method_37908().method_8608() || damageTaken <= 0.0F) return;
        class_3222 attacker = attackerPlayer(source);
        if (target instanceof class_3222 targetPlayer) {
            DungeonRun run = ACTIVE_RUNS.get(targetPlayer.method_5667());
            if (run != null) run.recordDamageTaken(targetPlayer.method_5667(), damageTaken);
        }
        if (attacker == null) return;
        DungeonRun run = ACTIVE_RUNS.get(attacker.method_5667());
        if (run == null || target instanceof class_3222
                || !run.contains(target.method_37908().method_27983(), target.method_24515())) return;
        boolean tagged = target.method_5752().contains("garnovel_dungeonology_run_" + run.runId());
        boolean hostile = target instanceof class_1588 || isBoss(target);
        if (tagged || hostile) {
            run.recordDamageDealt(attacker.method_5667(), target.method_5667(), damageTaken);
            GLOBAL_DAMAGE.merge(attacker.method_5667(), Math.max(0, Math.round(damageTaken)), Integer::sum);
        }
    }

    /**
     * Builds the info screen from the same progress numbers as the HUD. Offline participants are
     * listed by their UUID string. External runs show the world id in place of a theme label.
     */
    public static void sendDungeonInfo(class_3222 player) {
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        if (run == null) return;
        int total = hudTotal(run);
        int current = hudCurrent(player.method_51469(), run, total);
        int seconds = hudSeconds(player.method_51469(), run);
        List<String> players = new ArrayList<>();
        for (UUID uuid : run.participants()) {
            class_3222 member = player.method_5682().method_3760().method_14602(uuid);
            players.add(member == null ? uuid.toString() : member.method_5477().getString());
        }
        DungeonologyNetworking.sendDungeonInfo(player, new DungeonInfoPayload(
                run.label(),
                run.custom() ? run.theme().label() : run.worldKey().method_29177().toString(),
                run.objective().translationKey(), current, total, hudBossAlive(run), seconds,
                possibleMobs(run), players, possibleRewards(run)));
    }

    /**
     * Each item entity counts once, through the loot_counted tag, and only for LOOT runs that are
     * not complete, inside the run. The stack count is clamped to what remains. With target 30,
     * progress 25 and a 16-item stack, 5 is added.
     */
    public static void onDungeonItemPickup(class_3222 player, class_1542 item) {
        if (player == null || item == null || item.method_6983().method_7960()
                || item.method_5752().contains("garnovel_dungeonology_loot_counted")) return;
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        if (run == null || run.completed() || run.objective() != DungeonObjective.LOOT
                || !run.contains(player.method_51469().method_27983(), item.method_24515())) return;
        item.method_5752().add("garnovel_dungeonology_loot_counted");
        int remaining = Math.max(0, run.objectiveTarget() - run.objectiveProgress());
        run.addObjectiveProgress(Math.min(remaining, Math.max(1, item.method_6983().method_7947())));
        sendRunHudToParticipants(player.method_5682(), run);
        if (shouldComplete(run)) completeRun(player, run);
    }

    /**
     * Manual exit. The return target is read before any removal. The player is then detached from
     * every map and from the run, and sent to findSafeReturnPosition near their return point. The
     * message depends on whether the run had completed. The last one out clears the remaining mobs
     * and the generated area.
     */
    public static void leaveActiveDungeon(class_3222 player) {
        if (player == null || player.method_5682() == null) return;
        DungeonRun run = ACTIVE_RUNS.get(player.method_5667());
        if (run == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.no_active_run"), false);
            return;
        }
        DungeonRun.ReturnTarget target = run.returnTarget(player.method_5667());
        ACTIVE_RUNS.remove(player.method_5667());
        LAST_SAFE_DUNGEON_POSITIONS.remove(player.method_5667());
        PENDING_COMPLETIONS.remove(player.method_5667());
        RETURN_PORTALS.remove(player.method_5667());
        RETURN_PROMPT_COOLDOWNS.remove(player.method_5667());
        AMBIENT_BUFFS.remove(player.method_5667());
        PENDING_AMBIENT_OFFERS.remove(player.method_5667());
        AMBIENT_OBJECTIVE_SUPPRESS_WORLD.remove(player.method_5667());
        AMBIENT_OBJECTIVE_SUPPRESS_UNTIL.remove(player.method_5667());
        LAST_BIOME_KEY.remove(player.method_5667());
        run.removeParticipant(player.method_5667());
        CombatBuffManager.clearBuff(player);
        class_3218 returnWorld = player.method_5682().method_3847(target.worldKey());
        if (returnWorld != null) {
            class_2338 safe = findSafeReturnPosition(returnWorld, target.pos());
            player.method_14251(returnWorld, safe.method_10263() + 0.5D, safe.method_10264(), safe.method_10260() + 0.5D,
                    player.method_36454(), player.method_36455());
        }
        DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
        DungeonologyNetworking.sendPartyHud(player, PartyHudPayload.hidden());
        player.method_7353(class_2561.method_43471(run.completed()
                ? "text.garnovel_dungeonology.returned" : "text.garnovel_dungeonology.run_failed"), false);
        if (run.participants().isEmpty()) {
            run.clearBossBar();
            clearRemainingDungeonMobs(player.method_5682(), run);
            clearGeneratedDungeonArea(player.method_5682(), run);
        }
        DungeonPartyManager.refreshAllPartyHuds(player.method_5682());
    }

    /**
     * Only a true answer does anything. A refusal leaves the portal open until it expires or the
     * forced return fires.
     */
    public static void handleReturnChoice(class_3222 player, boolean returnHome) {
        if (player == null || player.method_5682() == null) return;
        ReturnPortal portal = RETURN_PORTALS.get(player.method_5667());
        if (portal == null) return;
        if (returnHome) {
            teleportToReturn(player, portal);
            cleanupFinishedRun(player);
        }
    }

    /**
     * A non-owner in the countdown returns true so the other handlers skip them. The owner counts
     * down, and once ticksLeft reaches zero every member's entry is removed before beginDungeon
     * runs. The HUD is updated on multiples of 20: 180 shows 9, down to 20 showing 1.
     */
    private static boolean tickPendingStart(class_3222 player) {
        PendingStart pending = PENDING_STARTS.get(player.method_5667());
        if (pending == null) return false;
        if (!player.method_5667().equals(pending.ownerUuid)) return true;
        pending.ticksLeft--;
        if (pending.ticksLeft <= 0) {
            for (UUID uuid : pending.participants) PENDING_STARTS.remove(uuid);
            beginDungeon(player, pending);
            return true;
        }
        if (pending.ticksLeft % 20 == 0) {
            for (UUID uuid : pending.participants) {
                class_3222 member = player.method_5682().method_3760().method_14602(uuid);
                if (member != null) DungeonologyNetworking.sendHud(member, DungeonHudPayload.countdown(pending.label, pending.ticksLeft / 20));
            }
        }
        return true;
    }

    /**
     * If the portal is gone, the run is cleaned up and false lets tick carry on. Otherwise it
     * shows a once-per-second leaving countdown from the warning tick, sends the warning and the
     * prompt once each, and teleports home at the force tick.
     */
    private static boolean tickPendingCompletion(class_3222 player, long tick) {
        PendingCompletion pending = PENDING_COMPLETIONS.get(player.method_5667());
        if (pending == null) return false;
        ReturnPortal portal = RETURN_PORTALS.get(player.method_5667());
        if (portal == null) {
            cleanupFinishedRun(player);
            return false;
        }
        if (tick >= pending.warningAtTick && tick % 20L == 0L) {
            int remaining = Math.max(0, (int) ((pending.forceAtTick - tick) / 20L));
            DungeonologyNetworking.sendHud(player, DungeonHudPayload.leavingCountdown(pending.label, remaining));
        }
        if (!pending.warningSent && tick >= pending.warningAtTick) {
            pending.warningSent = true;
            player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.force_return_warning", 10), false);
        }
        // The prompt returns true, so the forced-return check waits until a later tick even if the
        // times overlap.
        if (!pending.promptSent && tick >= pending.promptAtTick) {
            pending.promptSent = true;
            DungeonologyNetworking.sendReturnPrompt(player, pending.label);
            return true;
        }
        if (tick >= pending.forceAtTick) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.force_return_now"), false);
            teleportToReturn(player, portal);
            cleanupFinishedRun(player);
            return true;
        }
        return false;
    }

    /**
     * Everything is checked again after the 10-second countdown, since tickets, levels or who is
     * online may have changed. Only the owner's unlock and tickets are checked. Each online
     * participant's previous run and ambient state is cleared before the new run is registered.
     */
    private static void beginDungeon(class_3222 player, PendingStart pending) {
        DungeonEntry entry = DungeonEntry.isCustomId(pending.entryId)
                ? DungeonEntry.customEntry(DungeonTheme.byEntryId(pending.entryId))
                : DungeonDiscovery.parseExternal(pending.entryId);
        if (entry == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.locate_failed"), false);
            DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
            return;
        }
        DungeonDifficulty difficulty = DungeonDifficulty.byId(pending.difficultyId);
        List<class_3222> participants = onlineParticipants(player.method_5682(), pending.participants);
        if (participants.isEmpty() || !pending.pass && !checkUnlockRequirements(player, true)) {
            DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
            return;
        }
        if (!hasTickets(player, pending.entryId, difficulty, pending.pass)) {
            sendMissingTickets(player, difficulty, pending.pass);
            hideHudForParticipants(participants);
            return;
        }
        for (class_3222 member : participants) {
            DungeonRun existing = ACTIVE_RUNS.remove(member.method_5667());
            LAST_SAFE_DUNGEON_POSITIONS.remove(member.method_5667());
            if (existing != null) CombatBuffManager.clearBuff(member);
            PENDING_COMPLETIONS.remove(member.method_5667());
            RETURN_PORTALS.remove(member.method_5667());
            RETURN_PROMPT_COOLDOWNS.remove(member.method_5667());
            AMBIENT_BUFFS.remove(member.method_5667());
            PENDING_AMBIENT_OFFERS.remove(member.method_5667());
            AMBIENT_OBJECTIVE_SUPPRESS_WORLD.remove(member.method_5667());
            AMBIENT_OBJECTIVE_SUPPRESS_UNTIL.remove(member.method_5667());
            LAST_BIOME_KEY.remove(member.method_5667());
        }
        if (entry.custom()) {
            startCustomDungeon(player, entry, difficulty, participants, pending.pass);
        } else {
            startExternalDungeon(player, entry, difficulty, participants);
        }
    }

    /**
     * Offline UUIDs are dropped, so a party can start with fewer members than were counted down.
     */
    private static List<class_3222> onlineParticipants(MinecraftServer server, List<UUID> participantIds) {
        List<class_3222> participants = new ArrayList<>();
        for (UUID uuid : participantIds) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null) participants.add(member);
        }
        return participants;
    }

    private static boolean hasEntryTickets(class_3222 player, DungeonDifficulty difficulty) {
        return countEntryTickets(player) >= difficulty.entryTicketCost();
    }

    /**
     * Sums the counts of every inventory stack matching ENTRY_TICKET.
     */
    private static int countEntryTickets(class_3222 player) {
        if (player == null) return 0;
        int count = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(GarnovelDungeonologyMod.ENTRY_TICKET) && !stack.method_7960()) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Checks the total first, then takes from stacks in slot order until the cost is met. With
     * cost 3 and ticket stacks of 2 and 5, it takes 2 from the first and 1 from the second, and
     * returns true at that point.
     */
    private static boolean consumeEntryTickets(class_3222 player, DungeonDifficulty difficulty) {
        if (player == null || !hasEntryTickets(player, difficulty)) return false;
        int remaining = difficulty.entryTicketCost();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_31574(GarnovelDungeonologyMod.ENTRY_TICKET) || stack.method_7960()) continue;
            int removed = Math.min(remaining, stack.method_7947());
            stack.method_7934(removed);
            remaining -= removed;
            if (remaining <= 0) {
                player.method_31548().method_5431();
                return true;
            }
        }
        player.method_31548().method_5431();
        return false;
    }

    /**
     * Pass starts need a pass that matches both the theme and the difficulty. Other starts need
     * enough entry tickets.
     */
    private static boolean hasTickets(class_3222 player, String entryId, DungeonDifficulty difficulty, boolean pass) {
        return pass ? findPass(player, DungeonTheme.byEntryId(entryId), difficulty) >= 0
                : hasEntryTickets(player, difficulty);
    }

    private static void sendMissingTickets(class_3222 player, DungeonDifficulty difficulty, boolean pass) {
        if (pass) player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.pass_missing"), false);
        else sendNoTicketMessage(player, difficulty);
    }

    /**
     * Returns the first matching slot index, or -1 if there is none.
     */
    private static int findPass(class_3222 player, DungeonTheme theme, DungeonDifficulty difficulty) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (DungeonPassItem.matches(player.method_31548().method_5438(i), theme, difficulty)) return i;
        }
        return -1;
    }

    /**
     * Removes one item from the first matching pass stack.
     */
    private static boolean consumePass(class_3222 player, DungeonTheme theme, DungeonDifficulty difficulty) {
        int slot = findPass(player, theme, difficulty);
        if (slot < 0) return false;
        player.method_31548().method_5438(slot).method_7934(1);
        player.method_31548().method_5431();
        return true;
    }

    private static void sendNoTicketMessage(class_3222 player, DungeonDifficulty difficulty) {
        player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.no_ticket_count",
                difficulty.entryTicketCost()), false);
    }

    /**
     * Looks up garnovel_dungeonology:<path>, and if it is not yet done, awards every remaining
     * criterion so it completes in a single call.
     */
    private static void grantAdvancement(class_3222 player, String path) {
        if (player == null || player.method_5682() == null || path == null || path.isBlank()) return;
        class_8779 advancement = player.method_5682().method_3851().method_12896(
                class_2960.method_60655("garnovel_dungeonology", path));
        if (advancement == null) return;
        class_167 progress = player.method_14236().method_12882(advancement);
        if (progress.method_740()) return;
        for (String criterion : progress.method_731()) {
            player.method_14236().method_12878(advancement, criterion);
        }
    }

    /**
     * Themes fix their objective: SHADOW_COFFIN and realms are BOSS, ALCHEMY_FURNACE is SURVIVE,
     * and the three named themes and caves are CLEAR. Anything else rolls one from the world's
     * random source.
     */
    private static DungeonObjective customObjective(DungeonTheme theme, class_3218 world) {
        if (theme == DungeonTheme.SHADOW_COFFIN || theme.isRealm()) return DungeonObjective.BOSS;
        if (theme == DungeonTheme.ALCHEMY_FURNACE) return DungeonObjective.SURVIVE;
        if (theme == DungeonTheme.APOCALYPSE_CITY || theme == DungeonTheme.SPIDER_CAVE
                || theme == DungeonTheme.BONE_FOREST || theme.isCave()) return DungeonObjective.CLEAR;
        return DungeonObjective.choose(world.method_8409());
    }

    /**
     * For SURVIVE the target is a number of seconds, which hudCurrent compares against elapsed
     * seconds. Objectives in the default branch use the mob cap plus one.
     */
    private static int customObjectiveTarget(DungeonObjective objective, DungeonDifficulty difficulty) {
        return switch (objective) {
            case LOOT -> DungeonObjective.lootTarget(difficulty);
            case BOSS -> 1;
            case SURVIVE -> survivalSeconds(difficulty);
            default -> difficulty.customMobCap() + 1;
        };
    }

    /**
     * Only SURVIVE and TIMED have deadlines. An EASY survival run ends 120 * 20 = 2400 ticks after
     * now. -1 means no deadline, and the checks treat any value of zero or less that way.
     */
    private static long customObjectiveDeadline(DungeonObjective objective,
                                                class_3218 world, DungeonDifficulty difficulty) {
        if (objective == DungeonObjective.SURVIVE) {
            return world.method_8510() + survivalSeconds(difficulty) * 20L;
        }
        if (objective == DungeonObjective.TIMED) {
            return world.method_8510() + DungeonObjective.timedSeconds(difficulty) * 20L;
        }
        return -1L;
    }

    /**
     * A normal target of zero means the room-wave branch in tickCustomDungeonSpawns never runs for
     * boss-only or survival themes.
     */
    private static int customNormalTarget(DungeonTheme theme, DungeonDifficulty difficulty) {
        return theme == DungeonTheme.SHADOW_COFFIN
                || theme == DungeonTheme.ALCHEMY_FURNACE
                || theme.isRealm()
                ? 0 : difficulty.customMobCap();
    }

    /**
     * For SURVIVE the kill target holds seconds. Other non-BOSS objectives need the mob cap plus
     * one kills.
     */
    private static int customKillTarget(DungeonObjective objective, DungeonDifficulty difficulty) {
        return switch (objective) {
            case BOSS -> 1;
            case SURVIVE -> survivalSeconds(difficulty);
            default -> difficulty.customMobCap() + 1;
        };
    }

    /**
     * The three themes that have no extra kill on top use the plain mob cap. For example, with a
     * cap of 20 they need 20 kills, where the other overload gives 21.
     */
    private static int customKillTarget(DungeonTheme theme, DungeonObjective objective,
                                        DungeonDifficulty difficulty) {
        return theme == DungeonTheme.APOCALYPSE_CITY
                || theme == DungeonTheme.SPIDER_CAVE
                || theme == DungeonTheme.BONE_FOREST
                ? difficulty.customMobCap() : customKillTarget(objective, difficulty);
    }

    /**
     * Survival length in seconds. Times 20 that is 2400, 4800, 6000 and 12000 ticks.
     */
    private static int survivalSeconds(DungeonDifficulty difficulty) {
        return switch (difficulty) {
            case EASY -> 120;
            case NORMAL -> 240;
            case HARD -> 300;
            case BOSS -> 600;
        };
    }

    /**
     * Resolves the theme's world first, so a missing world fails before any pass or ticket is
     * consumed. Only after the cost is paid is the dungeon generated and the party placed.
     */
    private static void startCustomDungeon(class_3222 player, DungeonEntry entry, DungeonDifficulty difficulty,
                                          List<class_3222> participants, boolean pass) {
        MinecraftServer server = player.method_5682();
        class_3218 targetWorld = server.method_3847(DungeonTheme.byEntryId(entry.id()).worldKey());
        if (targetWorld == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.locate_failed"), false);
            DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
            return;
        }
        if (pass ? !consumePass(player, DungeonTheme.byEntryId(entry.id()), difficulty)
                : !consumeEntryTickets(player, difficulty)) {
            sendMissingTickets(player, difficulty, pass);
            hideHudForParticipants(participants);
            return;
        }
        DungeonRun run = generateCustomRun(player.method_5667(), server, entry.id(), entry.label(),
                DungeonTheme.byEntryId(entry.id()), difficulty, targetWorld, player.method_51469().method_27983(),
                player.method_24515());
        run.setLevelBypass(pass);
        registerParticipants(run, participants);
        for (int i = 0; i < participants.size(); i++) {
            class_3222 member = participants.get(i);
            // Members stand in rows of three around the spawn. i = 0, 1, 2 go to x offsets -1, 0,
            // 1 with z 0, and i = 3, 4 go to x -1, 0 with z 1.
            class_2338 spawn = run.spawn().method_10069(i % 3 - 1, 0, i / 3);
            member.method_14251(targetWorld, spawn.method_10263() + 0.5D, spawn.method_10264(),
                    spawn.method_10260() + 0.5D, member.method_36454(), member.method_36455());
            grantAdvancement(member, "first_dungeon");
            member.method_7353(class_2561.method_43469("text.garnovel_dungeonology.run_started",
                    DungeonNames.text(entry.label()), class_2561.method_43471(difficulty.translationKey())), false);
            warnIfUnderleveled(member, difficulty);
            sendRunHud(member, run);
            DungeonologyNetworking.sendBuffOffer(member, "dungeon", DungeonBuff.randomOffer(member.method_59922()));
        }
        // Solo runs skip the gate. Parties must move before spawning starts.
        beginPartyMovementGate(run, participants, targetWorld.method_8510());
    }

    /**
     * Only custom themes with a next stage whose world exists advance. The old run is marked
     * completed and its mobs are cleared. Each participant, including any who are offline, is
     * moved to a new run that keeps the buff, the level bypass and their own return target. Only
     * online members are placed and messaged.
     */
    private static boolean advanceStage(class_3222 player, DungeonRun run) {
        DungeonTheme next = run.custom() ? run.theme().nextStage() : null;
        MinecraftServer server = player.method_5682();
        class_3218 world = next == null ? null : server.method_3847(next.worldKey());
        if (world == null) return false;
        run.markCompleted();
        run.clearBossBar();
        clearRemainingDungeonMobs(server, run);
        DungeonRun stage = generateCustomRun(run.playerUuid(), server, run.dungeonId(), next.label(), next,
                run.difficulty(), world, run.returnWorldKey(), run.returnPos());
        stage.setBuff(run.buff());
        stage.setLevelBypass(run.levelBypass());
        int index = 0;
        // A copy of the participant set is iterated while ACTIVE_RUNS is being repointed.
        for (UUID uuid : Set.copyOf(run.participants())) {
            DungeonRun.ReturnTarget home = run.returnTarget(uuid);
            stage.addParticipant(uuid, home == null ? run.returnWorldKey() : home.worldKey(),
                    home == null ? run.returnPos() : home.pos());
            ACTIVE_RUNS.put(uuid, stage);
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member == null) continue;
            class_2338 spawn = stage.spawn().method_10069(index % 3 - 1, 0, index / 3);
            // The index advances only for online members, so the online players fill the spawn
            // rows without gaps.
            index++;
            member.method_14251(world, spawn.method_10263() + 0.5D, spawn.method_10264(),
                    spawn.method_10260() + 0.5D, member.method_36454(), member.method_36455());
            member.field_6017 = 0.0F;
            member.method_7353(class_2561.method_43469(
                    "text.garnovel_dungeonology.stage_two", DungeonNames.text(run.label())), false);
            sendRunHud(member, stage);
        }
        // The old stage's area is cleared after everyone has been moved out of it.
        clearGeneratedDungeonArea(server, run);
        return true;
    }

    private static DungeonRun generateCustomRun(UUID owner, MinecraftServer server, String entryId, String label,
                                                DungeonTheme theme, DungeonDifficulty difficulty,
                                                class_3218 targetWorld, class_5321<class_1937> returnWorldKey,
                                                class_2338 returnPos) {
        DungeonologyState state = DungeonologyState.get(server);
        // Each slot gets its own grid cell, 16 cells per row. Slot 17 gives x = (17 % 16) * 256 =
        // 256 and z = (17 / 16) * 256 = 256. Caves use 512-block cells placed at negative z, so
        // slot 17 gives x = 512 and z = -2048 - 512 = -2560. Realms use 512-block cells at
        // positive z.
        int slot = state.allocateDungeonSlot();
        int gridX = (slot % 16) * 256;
        int gridZ = (slot / 16) * 256;
        if (theme.isCave()) {
            gridX = (slot % 16) * 512;
            gridZ = -2048 - (slot / 16) * 512;
        } else if (theme.isRealm()) {
            gridX = (slot % 16) * 512;
            gridZ = (slot / 16) * 512;
        }
        class_2338 origin = new class_2338(gridX, 64, gridZ);
        // The runId is built from the owner UUID without dashes plus the slot. It appears in
        // entity tags ("garnovel_dungeonology_run_" + runId), so every tag test depends on this
        // format.
        String runId = owner.toString().replace("-", "") + "_" + slot;
        DungeonObjective objective = customObjective(theme, targetWorld);
        int objectiveTarget = customObjectiveTarget(objective, difficulty);
        long deadlineTick = customObjectiveDeadline(objective, targetWorld, difficulty);
        // The generation time is logged in milliseconds together with the start, boss and spawn
        // room details.
        long generateStarted = System.nanoTime();
        DungeonGenerator.GeneratedDungeon generated = DungeonGenerator.generate(targetWorld, origin, difficulty,
                runId, theme);
        int spawnRoomCount = generated.spawnRooms().size();
        GarnovelDungeonologyMod.LOGGER.info("Generated {} at {} in {} ms (start {}, boss {}, {} spawn rooms)",
                theme.id(), origin, (System.nanoTime() - generateStarted) / 1_000_000L,
                generated.spawn(), generated.bossSpawn(), spawnRoomCount);
        return new DungeonRun(owner, runId, entryId, label, difficulty, true, targetWorld.method_27983(),
                generated.min(), generated.max(), generated.spawn(), generated.center(), returnWorldKey, returnPos,
                generated.spawnRooms(), generated.bossSpawn(), customNormalTarget(theme, difficulty),
                customKillTarget(theme, objective, difficulty), targetWorld.method_8510(), theme,
                objective, objectiveTarget, deadlineTick);
    }

    /**
     * Native-portal entries are handed to the other mod's portal flow. All other entries are
     * located, given a stand point and a square boundary, and paid for before anyone is
     * teleported.
     */
    private static void startExternalDungeon(class_3222 player, DungeonEntry entry, DungeonDifficulty difficulty,
                                            List<class_3222> participants) {
        MinecraftServer server = player.method_5682();
        class_3218 targetWorld = server.method_3847(entry.worldKey());
        if (targetWorld == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.locate_failed"), false);
            DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
            return;
        }
        if (isNativePortalEntry(entry)) {
            if (!tryStartNativePortalFlow(player, entry, difficulty, participants, targetWorld)) {
                player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.native_portal_required"), false);
                hideHudForParticipants(participants);
            }
            return;
        }
        boolean dimensionEntry = DungeonDiscovery.isDimensionEntry(entry);
        // Dimension entries are anchored from the last entrance. Structures are searched for near
        // the player.
        class_2338 located = dimensionEntry ? resolveDimensionEntryAnchor(player, targetWorld, entry)
                : locateStructure(server, targetWorld, entry.structureIdentifier(), player.method_24515());
        if (located == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.locate_failed"), false);
            hideHudForParticipants(participants);
            return;
        }
        class_2338 stand = dimensionEntry ? findSafeStandPosition(targetWorld, located)
                : findDungeonStand(targetWorld, located);
        // The stand point falls back to a surface search when the first choice fails, and the
        // start is refused only if that also fails.
        if (!isSafeStandPosition(targetWorld, stand)) stand = findSafeStandPosition(targetWorld, located);
        if (!isSafeStandPosition(targetWorld, stand)) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.locate_failed"), false);
            hideHudForParticipants(participants);
            return;
        }
        // Built from the player's UUID without dashes and the absolute hash of the entry id.
        // Because of that, the same player entering the same entry always gets the same runId.
        String runId = player.method_5845().replace("-", "") + "_external_" + Math.abs(entry.id().hashCode());
        class_5321<class_1937> returnWorldKey = player.method_51469().method_27983();
        class_2338 returnPos = player.method_24515();
        class_2338 min = new class_2338(located.method_10263() - EXTERNAL_BOUNDARY_RADIUS,
                targetWorld.method_31607(), located.method_10260() - EXTERNAL_BOUNDARY_RADIUS);
        class_2338 max = new class_2338(located.method_10263() + EXTERNAL_BOUNDARY_RADIUS,
                targetWorld.method_31607() + targetWorld.method_31605() - 1, located.method_10260() + EXTERNAL_BOUNDARY_RADIUS);
        // Tickets are consumed only after every location check has passed.
        if (!consumeEntryTickets(player, difficulty)) {
            sendNoTicketMessage(player, difficulty);
            hideHudForParticipants(participants);
            return;
        }
        // External objectives are rolled. LOOT uses the loot target, and the rest use the external
        // kill goal.
        DungeonObjective objective = DungeonObjective.choose(targetWorld.method_8409());
        int objectiveTarget = objective == DungeonObjective.LOOT
                ? DungeonObjective.lootTarget(difficulty) : difficulty.externalKillGoal();
        long deadlineTick = objective == DungeonObjective.TIMED
                ? targetWorld.method_8510() + DungeonObjective.timedSeconds(difficulty) * 20L : -1L;
        // External runs pass DungeonTheme.BLACKSTONE and no spawn rooms, and the located point is
        // used as both the centre and the boss spawn.
        DungeonRun run = new DungeonRun(player.method_5667(), runId, entry.id(), entry.label(), difficulty, false,
                targetWorld.method_27983(), min, max, stand, located, returnWorldKey, returnPos,
                List.of(), located, 0, difficulty.externalKillGoal(), targetWorld.method_8510(),
                DungeonTheme.BLACKSTONE, objective, objectiveTarget, deadlineTick);
        registerParticipants(run, participants);
        for (int i = 0; i < participants.size(); i++) {
            class_3222 member = participants.get(i);
            class_2338 spawn = stand.method_10069(i % 3 - 1, 0, i / 3);
            member.method_14251(targetWorld, spawn.method_10263() + 0.5D, spawn.method_10264(),
                    spawn.method_10260() + 0.5D, member.method_36454(), member.method_36455());
            grantAdvancement(member, "first_dungeon");
            member.method_7353(class_2561.method_43469("text.garnovel_dungeonology.run_started",
                    DungeonNames.text(entry.label()), class_2561.method_43471(difficulty.translationKey())), false);
            warnIfUnderleveled(member, difficulty);
            sendRunHud(member, run);
            DungeonologyNetworking.sendBuffOffer(member, "dungeon", DungeonBuff.randomOffer(member.method_59922()));
        }
        beginPartyMovementGate(run, participants, targetWorld.method_8510());
    }

    /**
     * Matches on either the world namespace or the entry tag being dungeonz or minecells.
     */
    private static boolean isNativePortalEntry(DungeonEntry entry) {
        if (entry == null) return false;
        class_2960 worldId = class_2960.method_60654(entry.worldId());
        return "dungeonz".equals(worldId.method_12836()) || "minecells".equals(worldId.method_12836())
                || "dungeonz".equals(entry.tag()) || "minecells".equals(entry.tag());
    }

    private static boolean tryStartNativePortalFlow(class_3222 player, DungeonEntry entry, DungeonDifficulty difficulty,
                                                    List<class_3222> participants, class_3218 targetWorld) {
        class_2960 worldId = class_2960.method_60654(entry.worldId());
        if ("dungeonz".equals(worldId.method_12836()) || "dungeonz".equals(entry.tag())) {
            return tryStartDungeonZPortalFlow(player, entry, difficulty, participants, targetWorld);
        }
        if ("minecells".equals(worldId.method_12836()) || "minecells".equals(entry.tag())) {
            return tryStartMinecellsPortalFlow(player, entry, difficulty, participants, targetWorld);
        }
        return false;
    }

    /**
     * Drives the DungeonZ portal through reflection by class and method name, so nothing here
     * depends on that mod's types at compile time. Any reflective or runtime failure is logged and
     * returns false, and the caller then tells the player that a native portal is required.
     */
    @SuppressWarnings("unchecked")
    private static boolean tryStartDungeonZPortalFlow(class_3222 player, DungeonEntry entry, DungeonDifficulty difficulty,
                                                      List<class_3222> participants, class_3218 dungeonWorld) {
        EntranceContext entrance = LAST_EXTERNAL_ENTRANCE.get(player.method_5667());
        if (entrance == null || !"dungeonz".equals(entrance.blockId().method_12836())) return false;
        class_3218 portalWorld = player.method_5682().method_3847(entrance.worldKey());
        if (portalWorld == null) return false;
        try {
            Class<?> portalBlockClass = Class.forName("net.dungeonz.block.DungeonPortalBlock");
            Object mainPosObj = portalBlockClass.getMethod("getMainDungeonPortalBlockPos", class_1937.class, class_2338.class)
                    .invoke(null, portalWorld, entrance.pos());
            // Uses the main portal position when the lookup returns one, and otherwise the stored
            // entrance position.
            class_2338 portalPos = mainPosObj instanceof class_2338 pos ? pos : entrance.pos();
            class_2586 blockEntity = findBlockEntityByClassName(portalWorld, portalPos, "net.dungeonz.block.entity.DungeonPortalEntity");
            if (blockEntity == null) return false;
            Class<?> portalClass = blockEntity.getClass();
            String dungeonType = stringValue(portalClass.getMethod("getDungeonType").invoke(blockEntity));
            // Sets the dungeon type to dark_dungeon when it is blank. If no dungeon resolves from
            // that, temple_dungeon is tried next.
            if (dungeonType.isBlank()) portalClass.getMethod("setDungeonType", String.class).invoke(blockEntity, "dark_dungeon");
            Object dungeon = portalClass.getMethod("getDungeon").invoke(blockEntity);
            if (dungeon == null) {
                portalClass.getMethod("setDungeonType", String.class).invoke(blockEntity, "temple_dungeon");
                dungeon = portalClass.getMethod("getDungeon").invoke(blockEntity);
            }
            if (dungeon == null) return false;
            List<String> difficulties = (List<String>) dungeon.getClass().getMethod("getDifficultyList").invoke(dungeon);
            portalClass.getMethod("setDifficulty", String.class).invoke(blockEntity, mapDungeonZDifficulty(difficulty, difficulties));
            // Group size is allowed from one up to the party size, so the portal accepts exactly
            // this party.
            portalClass.getMethod("setMinGroupSize", int.class).invoke(blockEntity, 1);
            portalClass.getMethod("setMaxGroupSize", int.class).invoke(blockEntity, Math.max(1, participants.size()));
            // Tickets are taken only after the portal has been configured, so a configuration
            // failure returns false before any cost is paid.
            if (!consumeEntryTickets(player, difficulty)) {
                sendNoTicketMessage(player, difficulty);
                return false;
            }
            for (class_3222 member : participants) {
                // The handoff is registered first, so tickPendingNativeHandoff is already waiting
                // when the portal moves the player.
                registerNativeHandoff(member, entry, difficulty, dungeonWorld.method_27983(), true);
                portalClass.getMethod("addWaitingUuid", UUID.class).invoke(blockEntity, member.method_5667());
                member.method_7346();
                DungeonologyNetworking.sendHud(member, DungeonHudPayload.hidden());
                member.method_7353(class_2561.method_43469("text.garnovel_dungeonology.native_portal_started", "DungeonZ"), false);
            }
            portalClass.getMethod("startDungeonTeleportCountdown", class_3218.class).invoke(blockEntity, dungeonWorld);
            blockEntity.method_5431();
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            GarnovelDungeonologyMod.LOGGER.warn("Failed to hand off to DungeonZ portal flow", exception);
            return false;
        }
    }

    /**
     * Reads the public type field of the doorway block and that type's dimension field, consumes
     * tickets, then calls teleportPlayer for each member after registering their handoff.
     */
    private static boolean tryStartMinecellsPortalFlow(class_3222 player, DungeonEntry entry, DungeonDifficulty difficulty,
                                                       List<class_3222> participants, class_3218 targetWorld) {
        EntranceContext entrance = LAST_EXTERNAL_ENTRANCE.get(player.method_5667());
        if (entrance == null || !"minecells".equals(entrance.blockId().method_12836())) return false;
        class_3218 portalWorld = player.method_5682().method_3847(entrance.worldKey());
        if (portalWorld == null) return false;
        try {
            class_2586 blockEntity = findBlockEntityByClassName(portalWorld, entrance.pos(),
                    "com.github.mim1q.minecells.block.portal.DoorwayPortalBlockEntity");
            if (blockEntity == null) return false;
            class_2248 block = portalWorld.method_8320(blockEntity.method_11016()).method_26204();
            Object doorwayType = block.getClass().getField("type").get(block);
            Object dimension = doorwayType.getClass().getField("dimension").get(doorwayType);
            if (!consumeEntryTickets(player, difficulty)) {
                sendNoTicketMessage(player, difficulty);
                return false;
            }
            for (class_3222 member : participants) {
                registerNativeHandoff(member, entry, difficulty, targetWorld.method_27983(), true);
                blockEntity.getClass()
                        .getMethod("teleportPlayer", class_3222.class, class_3218.class, dimension.getClass())
                        .invoke(blockEntity, member, portalWorld, dimension);
                DungeonologyNetworking.sendHud(member, DungeonHudPayload.hidden());
                member.method_7353(class_2561.method_43469("text.garnovel_dungeonology.native_portal_started", "Minecells"), false);
            }
            blockEntity.method_5431();
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            GarnovelDungeonologyMod.LOGGER.warn("Failed to hand off to Minecells portal flow", exception);
            return false;
        }
    }

    /**
     * Checks the centre first, then hollow cubic shells of radius 1 to 3, 26, 98 and 218
     * positions, matching the exact runtime class name. Nearer matches are found first.
     */
    private static class_2586 findBlockEntityByClassName(class_3218 world, class_2338 center, String className) {
        class_2586 direct = world.method_8321(center);
        if (direct != null && className.equals(direct.getClass().getName())) return direct;
        for (int radius = 1; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.max(Math.max(Math.abs(dx), Math.abs(dy)), Math.abs(dz)) != radius) continue;
                        class_2586 candidate = world.method_8321(center.method_10069(dx, dy, dz));
                        if (candidate != null && className.equals(candidate.getClass().getName())) return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Without a list, HARD and BOSS both map to hard. With a list, BOSS prefers extreme when it is
     * offered. When the preferred name is missing, the last entry is used, so HARD against
     * ["easy", "normal"] returns normal.
     */
    private static String mapDungeonZDifficulty(DungeonDifficulty difficulty, List<String> available) {
        if (available == null || available.isEmpty()) {
            return switch (difficulty) {
                case EASY -> "easy";
                case NORMAL -> "normal";
                case HARD, BOSS -> "hard";
            };
        }
        List<String> normalized = available.stream().map(String::toLowerCase).toList();
        String preferred = switch (difficulty) {
            case EASY -> "easy";
            case NORMAL -> "normal";
            case HARD -> "hard";
            case BOSS -> normalized.contains("extreme") ? "extreme" : "hard";
        };
        if (normalized.contains(preferred)) return preferred;
        return normalized.get(normalized.size() - 1);
    }

    private static String stringValue(Object value) {
        return value == null ? "" : value.toString();
    }

    private static void hideHudForParticipants(List<class_3222> participants) {
        for (class_3222 member : participants) {
            DungeonologyNetworking.sendHud(member, DungeonHudPayload.hidden());
            DungeonologyNetworking.sendPartyHud(member, PartyHudPayload.hidden());
        }
    }

    /**
     * Records the player's current world and position as the return point and the server tick as
     * the start of the timeout.
     */
    private static void registerNativeHandoff(class_3222 player, DungeonEntry entry, DungeonDifficulty difficulty,
                                             class_5321<class_1937> targetWorldKey, boolean forceReturnCountdown) {
        PENDING_NATIVE_HANDOFFS.put(player.method_5667(), new NativeHandoff(
                entry.id(), entry.label(), difficulty, targetWorldKey, player.method_51469().method_27983(),
                player.method_24515(), player.method_5682().method_3780(), forceReturnCountdown));
    }

    /**
     * Each member's current world and position become their own return target. Participants are
     * all added to the run before any ACTIVE_RUNS entry points to it.
     */
    private static void registerParticipants(DungeonRun run, List<class_3222> participants) {
        for (class_3222 member : participants) {
            run.addParticipant(member.method_5667(), member.method_51469().method_27983(), member.method_24515());
        }
        for (class_3222 member : participants) ACTIVE_RUNS.put(member.method_5667(), run);
    }

    /**
     * Records every member's position as their origin. If the run reports it is waiting, everyone
     * is shown 0 of N moved.
     */
    private static void beginPartyMovementGate(DungeonRun run, List<class_3222> participants, long tick) {
        if (run == null || participants == null || participants.size() <= 1) return;
        Map<UUID, class_243> origins = new HashMap<>();
        for (class_3222 member : participants) origins.put(member.method_5667(), member.method_19538());
        run.beginPartyMovementGate(origins, tick);
        if (!run.awaitingPartyMovement()) return;
        DungeonHudPayload waiting = DungeonHudPayload.waitingForParty(
                run.label(), 0, participants.size());
        for (class_3222 member : participants) {
            DungeonologyNetworking.sendHud(member, waiting);
            member.method_7353(class_2561.method_43469(
                    "text.garnovel_dungeonology.waiting_for_party_movement", 0, participants.size()), true);
        }
    }

    /**
     * For DungeonZ the entrance x and z are multiplied by 16 and y is the larger of bottom+8 and
     * 100. For example, an entrance at x 10, z -3 gives 160, -48. Minecells keeps x and z with y
     * at least 64. Anything else uses targetWorld.method_43126().
     */
    private static class_2338 resolveDimensionEntryAnchor(class_3222 player, class_3218 targetWorld, DungeonEntry entry) {
        class_2960 worldId = targetWorld.method_27983().method_29177();
        EntranceContext entrance = LAST_EXTERNAL_ENTRANCE.get(player.method_5667());
        if ("dungeonz".equals(worldId.method_12836())
                && entrance != null && "dungeonz".equals(entrance.blockId().method_12836())) {
            class_2338 anchor = new class_2338(entrance.pos().method_10263() * 16, Math.max(targetWorld.method_31607() + 8, 100), entrance.pos().method_10260() * 16);
            GarnovelDungeonologyMod.LOGGER.info("Using DungeonZ entrance anchor {} -> {} for {}", entrance.pos(), anchor, player.method_7334().getName());
            return anchor;
        }
        if ("minecells".equals(worldId.method_12836())
                && entrance != null && "minecells".equals(entrance.blockId().method_12836())) {
            class_2338 anchor = new class_2338(entrance.pos().method_10263(), Math.max(targetWorld.method_31607() + 8, 64), entrance.pos().method_10260());
            GarnovelDungeonologyMod.LOGGER.info("Using Minecells entrance anchor {} -> {} for {}", entrance.pos(), anchor, player.method_7334().getName());
            return anchor;
        }
        return targetWorld.method_43126();
    }

    /**
     * Searches from four origins: the player's position, method_43126, the axis origin, and the
     * player's x and z at a raised y. It keeps the hit closest to the origin it was found from,
     * then converts that hit into an entrance point.
     */
    private static class_2338 locateStructure(MinecraftServer server, class_3218 world,
                                              class_2960 structureId, class_2338 origin) {
        class_2378<class_3195> registry = server.method_30611().method_30530(class_7924.field_41246);
        Optional<class_6880.class_6883<class_3195>> entry = registry.method_40264(
                class_5321.method_29179(class_7924.field_41246, structureId));
        if (entry.isEmpty()) return null;
        class_6885.class_6886<class_3195> structureSet = class_6885.method_40246(entry.get());
        List<class_2338> origins = List.of(origin, world.method_43126(),
                new class_2338(0, Math.max(world.method_31607() + 8, 64), 0),
                new class_2338(origin.method_10263(), Math.max(world.method_31607() + 8, 64), origin.method_10260()));
        Pair<class_2338, class_6880<class_3195>> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_2338 candidate : origins) {
            Pair<class_2338, class_6880<class_3195>> located = world.method_14178().method_12129().method_12103(
                    world, structureSet, candidate, STRUCTURE_SEARCH_RADIUS, false);
            if (located == null) continue;
            double distance = located.getFirst().method_10262(candidate);
            if (distance < bestDistance) {
                best = located;
                bestDistance = distance;
            }
        }
        return best == null ? null : structureEntrance(world, best.getFirst(), best.getSecond().comp_349());
    }

    /**
     * If the chunk's structure start is valid, returns the centre x and z of its first piece's
     * box, one above method_35416 of that box. Otherwise it returns the located point unchanged.
     */
    private static class_2338 structureEntrance(class_3218 world, class_2338 located, class_3195 structure) {
        class_3449 start = world.method_22342(located.method_10263() >> 4, located.method_10260() >> 4,
                class_2806.field_16423).method_12181(structure);
        if (start == null || !start.method_16657()) return located;
        class_3341 box = start.method_14963().get(0).method_14935();

        return new class_2338(box.method_22874().method_10263(), box.method_35416() + 1,
                box.method_22874().method_10260());
    }

    /**
     * Searches rings in 8-block steps out to 96, visiting only the ring edge after the centre, and
     * scans each column for a floor with space above. Falls back to one above the heightmap top.
     */
    private static class_2338 findSafeStandPosition(class_3218 world, class_2338 around) {
        for (int radius = 0; radius <= 96; radius += 8) {
            for (int dx = -radius; dx <= radius; dx += 8) {
                for (int dz = -radius; dz <= radius; dz += 8) {
                    if (radius > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    class_2338 base = around.method_10069(dx, 0, dz);
                    class_2338 safe = findSurfaceInColumn(world, base);
                    if (safe != null) return safe;
                }
            }
        }
        class_2338 top = world.method_8598(class_2902.class_2903.field_13203, around);
        return top.method_10084();
    }

    /**
     * Searches rings in 2-block steps out to 24. In each column, dy goes 0, 1, -1, 2, -2, 3, -3,
     * 4, -4, so the levels nearest the start are tried first. Returns the input unchanged if
     * nothing passes.
     */
    private static class_2338 findDungeonStand(class_3218 world, class_2338 around) {
        for (int radius = 0; radius <= 24; radius += 2) {
            for (int dx = -radius; dx <= radius; dx += 2) {
                for (int dz = -radius; dz <= radius; dz += 2) {
                    if (radius > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    // The update turns 0 into 1, a positive d into -d, and a negative d into 1-d.
                    // The loop stops once it would reach 5.
                    for (int dy = 0; dy <= 4; dy = dy > 0 ? -dy : 1 - dy) {
                        class_2338 pos = around.method_10069(dx, dy, dz);
                        if (isSafeStandPosition(world, pos)) return pos;
                    }
                }
            }
        }
        return around;
    }

    /**
     * Scans from the top down, between min(top-2, y+96) and max(bottom+1, y-96). Returns the first
     * position whose floor passes method_26212, is not field_9987, and has two method_26215 blocks
     * above it.
     */
    private static class_2338 findSurfaceInColumn(class_3218 world, class_2338 around) {
        int top = Math.min(world.method_31607() + world.method_31605() - 2, around.method_10264() + 96);
        int bottom = Math.max(world.method_31607() + 1, around.method_10264() - 96);
        for (int y = top; y >= bottom; y--) {
            class_2338 pos = new class_2338(around.method_10263(), y, around.method_10260());
            class_2338 floor = pos.method_10074();
            if (world.method_8320(floor).method_26212(world, floor)
                    && !world.method_8320(floor).method_27852(class_2246.field_9987)
                    && world.method_8320(pos).method_26215() && world.method_8320(pos.method_10084()).method_26215()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Same floor and headroom test as the column scan, for one position that must also lie above
     * bottom+1.
     */
    private static boolean isSafeStandPosition(class_3218 world, class_2338 pos) {
        if (pos == null) return false;
        class_2338 floor = pos.method_10074();
        return pos.method_10264() > world.method_31607() + 1
                && world.method_8320(floor).method_26212(world, floor)
                && !world.method_8320(floor).method_27852(class_2246.field_9987)
                && world.method_8320(pos).method_26215()
                && world.method_8320(pos.method_10084()).method_26215();
    }

    /**
     * Y is clamped between bottom+8 and top-8. Builds a 5x5 floor one below, clears three blocks
     * above every floor block, places a block four above the centre, and returns the position on
     * the platform.
     */
    private static class_2338 createFallbackStand(class_3218 world, class_2338 around) {
        int y = Math.max(world.method_31607() + 8, Math.min(world.method_31607() + world.method_31605() - 8, around.method_10264()));
        class_2338 base = new class_2338(around.method_10263(), y - 1, around.method_10260());
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 floor = base.method_10069(dx, 0, dz);
                DungeonBlocks.place(world, floor, class_2246.field_23873.method_9564());
                for (int clearY = 1; clearY <= 3; clearY++) {
                    DungeonBlocks.place(world, floor.method_10086(clearY), class_2246.field_10124.method_9564());
                }
            }
        }
        DungeonBlocks.place(world, base.method_10086(4), class_2246.field_10174.method_9564());
        return base.method_10084();
    }

    /**
     * Sends both the objective HUD and the unranked party stats.
     */
    private static void sendRunHud(class_3222 player, DungeonRun run) {
        int total = hudTotal(run);
        int current = hudCurrent(player.method_51469(), run, total);
        int seconds = hudSeconds(player.method_51469(), run);
        DungeonologyNetworking.sendHud(player, DungeonHudPayload.progress(run.label(), current, total,
                hudBossAlive(run), run.objective().translationKey(), seconds));
        DungeonologyNetworking.sendPartyHud(player, new PartyHudPayload(true,
                partyStatEntries(player.method_5682(), run, false)));
    }

    /**
     * Never returns less than one, so the client can divide by the total.
     */
    private static int hudTotal(DungeonRun run) {
        int total = switch (run.objective()) {
            case LOOT -> run.objectiveTarget();
            case BOSS -> 1;
            case SURVIVE -> run.objectiveTarget();
            default -> run.targetKills();
        };
        return Math.max(1, total);
    }

    /**
     * SURVIVE counts elapsed seconds since the run started. Every value is clamped to between 0
     * and the total.
     */
    private static int hudCurrent(class_3218 world, DungeonRun run, int total) {
        int current = switch (run.objective()) {
            case LOOT -> run.objectiveProgress();
            case BOSS -> run.bossKilled() ? 1 : 0;
            case SURVIVE -> Math.max(0, (int) ((world.method_8510() - run.startedTick()) / 20L));
            default -> run.kills();
        };
        return Math.min(Math.max(0, current), total);
    }

    /**
     * Seconds left before the deadline, and 0 for other objectives. A deadline 2400 ticks away
     * shows 120.
     */
    private static int hudSeconds(class_3218 world, DungeonRun run) {
        if ((run.objective() != DungeonObjective.TIMED && run.objective() != DungeonObjective.SURVIVE)
                || run.objectiveDeadlineTick() <= 0) return 0;
        return Math.max(0, (int) ((run.objectiveDeadlineTick() - world.method_8510()) / 20L));
    }

    /**
     * Survival missions have no boss to show.
     */
    private static boolean hudBossAlive(DungeonRun run) {
        // Survival missions have no boss to show.
        return run.objective() != DungeonObjective.SURVIVE && !run.bossKilled();
    }

    private static void sendRunHudToParticipants(MinecraftServer server, DungeonRun run) {
        for (UUID uuid : run.participants()) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null) sendRunHud(member, run);
        }
    }

    /**
     * Ranks follow the order of the map's entries. The first ten are always listed, and later
     * ranks only when the player is online. Offline names come from the profile cache, falling
     * back to "?".
     */
    private static RankingPayload rankingPayload(MinecraftServer server) {
        Map<UUID, Integer> ranking = GrowthologyIntegration.combatPowerRanking(server);
        if (ranking.isEmpty()) return null;
        List<RankingPayload.Entry> entries = new ArrayList<>();
        int rank = 0;
        for (Map.Entry<UUID, Integer> e : ranking.entrySet()) {
            rank++;
            class_3222 online = server.method_3760().method_14602(e.getKey());
            if (rank > 10 && online == null) continue;
            String name = online != null ? online.method_5477().getString()
                    : server.method_3793() == null ? "?"
                    : server.method_3793().method_14512(e.getKey()).map(GameProfile::getName).orElse("?");
            entries.add(new RankingPayload.Entry(e.getKey(), name, rank, e.getValue()));
        }
        return new RankingPayload(entries);
    }

    /**
     * Lists party members first, then every other online player, each group sorted by level from
     * highest to lowest. Offline party members are left out.
     */
    private static void sendScoreboard(class_3222 viewer) {
        if (viewer == null || viewer.method_5682() == null) return;
        Set<UUID> party = DungeonPartyManager.partyMembers(viewer.method_5667());
        List<ScoreboardPayload.Entry> entries = new ArrayList<>();
        for (UUID uuid : party) {
            class_3222 member = viewer.method_5682().method_3760().method_14602(uuid);
            if (member != null) entries.add(scoreboardEntry(member, true));
        }
        for (class_3222 player : viewer.method_5682().method_3760().method_14571()) {
            if (party.contains(player.method_5667())) continue;
            entries.add(scoreboardEntry(player, false));
        }
        entries.sort(Comparator.comparingInt((ScoreboardPayload.Entry e) -> e.partyMember() ? 0 : 1)
                .thenComparingInt(e -> -e.level()));
        DungeonologyNetworking.sendScoreboard(viewer, new ScoreboardPayload(entries));
    }

    private static ScoreboardPayload.Entry scoreboardEntry(class_3222 player, boolean partyMember) {
        return new ScoreboardPayload.Entry(player.method_5667(), player.method_5477().getString(),
                SystemLevelHelper.syncedPlayerLevel(player), GLOBAL_KILLS.getOrDefault(player.method_5667(), 0),
                GLOBAL_DAMAGE.getOrDefault(player.method_5667(), 0), partyMember);
    }

    /**
     * Offline members appear as "Offline" with level 0 and 0 of 20. Ranked lists sort by damage
     * dealt, then kills, both highest first, then by name.
     */
    private static List<PartyHudPayload.Entry> partyStatEntries(MinecraftServer server, DungeonRun run, boolean ranked) {
        List<PartyHudPayload.Entry> entries = new ArrayList<>();
        for (UUID uuid : run.participants()) {
            class_3222 member = server.method_3760().method_14602(uuid);
            DungeonRun.PlayerStats stats = run.stats(uuid);
            if (member == null) {
                entries.add(new PartyHudPayload.Entry(uuid, "Offline", 0, 0.0F, 20.0F, stats.kills(),
                        stats.damageDealtRounded(), stats.damageTakenRounded()));
                continue;
            }
            entries.add(new PartyHudPayload.Entry(uuid, member.method_5477().getString(),
                    SystemLevelHelper.syncedPlayerLevel(member), member.method_6032(), member.method_6063(),
                    stats.kills(), stats.damageDealtRounded(), stats.damageTakenRounded()));
        }
        if (ranked) {
            entries.sort(Comparator.comparingInt(PartyHudPayload.Entry::damageDealt).reversed()
                    .thenComparing(Comparator.comparingInt(PartyHudPayload.Entry::kills).reversed())
                    .thenComparing(PartyHudPayload.Entry::name));
        }
        return entries;
    }

    /**
     * External runs get generic text. Cave-style themes build their list from the generator style,
     * ending with World Boss for gem maps, or the style's boss name, or a generic boss line.
     */
    private static List<String> possibleMobs(DungeonRun run) {
        if (!run.custom()) return List.of("Detected hostile dungeon mobs", "Boss or elite targets", "Modded dungeon enemies");
        return switch (run.theme()) {
            case INCUBATOR -> List.of("Silverfish", "Endermite", "Spider", "Cave Spider", "Modded insect mobs");
            case INFERNAL_FURNACE -> List.of("Blaze", "Wither Skeleton", "Piglin Brute", "Modded nether mobs");
            case LABORATORY -> List.of("Zombie", "Drowned", "Zombie Villager", "Modded undead mobs");
            case SHADOW_COFFIN -> List.of("Empowered dungeon boss");
            case ALCHEMY_FURNACE -> List.of("Witch", "Blaze", "Zombie", "Skeleton", "Husk", "Wither Skeleton", "Cave Spider", "Modded alchemical mobs");
            case APOCALYPSE_CITY -> List.of("Zombie", "Drowned", "Husk", "Zombie Villager", "Modded zombie mobs");
            case SPIDER_CAVE -> List.of("Spider", "Cave Spider", "Silverfish", "Endermite", "Spider Queen");
            case BONE_FOREST -> List.of("Skeleton", "Wither Skeleton", "Wither Boss", "Modded skeleton mobs");
            case BLACKSTONE -> List.of("Zombie", "Skeleton", "Spider", "Wither Skeleton", "Blaze", "Wither Boss");
            case END_REALM -> List.of("Ender Dragon");
            case WITHER_REALM -> List.of("Wither");
            default -> {
                CaveDungeonGenerator.Style style = CaveDungeonGenerator.style(run.theme());
                List<String> names = new ArrayList<>();
                style.mobs().forEach(type -> names.add(type.method_5897().getString()));
                names.add(run.theme().isGemMap() ? "World Boss"
                        : style.bossName() != null ? style.bossName() : "Empowered dungeon boss");
                yield names;
            }
        };
    }

    /**
     * Lists the guaranteed and maximum rarities, the equipment types (for class themes, every
     * class plus today's featured one), and the fixed material line.
     */
    private static List<String> possibleRewards(DungeonRun run) {
        DungeonDifficulty difficulty = run.difficulty();
        DungeonTheme.RewardEquipmentGroup rewardGroup = run.custom()
                ? run.theme().rewardEquipmentGroup()
                : DungeonTheme.RewardEquipmentGroup.ALL_EQUIPMENT;
        return List.of(
                "Guaranteed: " + difficulty.guaranteedRarity().displayName(),
                "Possible up to: " + difficulty.possibleMaxRarity().displayName(),
                "Equipment types: " + (run.custom() && !run.theme().classes().isEmpty()
                        ? run.theme().classes().stream().map(ClassGear::id)
                                .collect(Collectors.joining(" / "))
                                + " (today: " + ClassGear.featured(run.theme().classes(), ClassGear.today()).id() + ")"
                        : rewardGroup.displayName()),
                "World materials, enchant XP, Worldology and Growthology EXP"
        );
    }

    /**
     * Per-tick order for a player in a run. Leaving the run's world fails the run. Falling near
     * the bottom or leaving the bounds pulls the player back. Then come loot protection, stats,
     * the recovery zone, the movement gate, the elytra rule, the boss bar, deadlines, buffs,
     * spawns, the boundary particles and the completion check.
     */
    private static void tickActiveRun(class_3222 player, DungeonRun run, long tick) {
        if (!player.method_51469().method_27983().equals(run.worldKey())) {
            failRun(player, run);
            return;
        }
        if (player.method_23318() <= player.method_51469().method_31607() + 3) {
            pullBackIntoDungeon(player, run);
            return;
        }
        if (!run.contains(player.method_51469().method_27983(), player.method_24515())) {
            pullBackIntoDungeon(player, run);
            return;
        }
        protectDungeonLoot(player.method_51469(), run, tick);
        if (tick % 20L == 0L) {
            DungeonologyNetworking.sendPartyHud(player, new PartyHudPayload(true,
                    partyStatEntries(player.method_5682(), run, false)));
        }
        tickRecoveryZone(player, run);
        // Until every online participant has moved, spawning and deadlines are held back and only
        // the boundary is drawn. The HUD message is repeated every 10 ticks.
        if (run.awaitingPartyMovement()) {
            Set<UUID> online = onlineParticipantIds(player.method_5682(), run);
            int ready = run.movedParticipantCount(online);
            if (!run.releasePartyMovementGateIfReady(online, player.method_51469().method_8510())) {
                if (tick % 10L == 0L) {
                    DungeonologyNetworking.sendHud(player, DungeonHudPayload.waitingForParty(
                            run.label(), ready, online.size()));
                    player.method_7353(class_2561.method_43469(
                            "text.garnovel_dungeonology.waiting_for_party_movement",
                            ready, online.size()), true);
                }
                renderBoundary(player.method_51469(), player, run, tick);
                return;
            }
            for (UUID uuid : online) {
                class_3222 member = player.method_5682().method_3760().method_14602(uuid);
                if (member != null) {
                    member.method_7353(class_2561.method_43471(
                            "text.garnovel_dungeonology.party_movement_ready"), true);
                    sendRunHud(member, run);
                }
            }
        }
        // Runs with forced return stop method_6128 inside the bounds through method_23670.
        if (run.forceReturnCountdown() && run.contains(player.method_51469().method_27983(), player.method_24515())
                && player.method_6128()) {
            player.method_23670();
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.elytra_disabled"), true);
        }
        if (run.completed()) {
            renderBoundary(player.method_51469(), player, run, tick);
            return;
        }
        // tickBossBar can complete the run, so completed is checked again after it.
        tickBossBar(player, run);
        if (run.completed()) {
            renderBoundary(player.method_51469(), player, run, tick);
            return;
        }
        // Reaching the SURVIVE deadline completes the run. Reaching the TIMED deadline fails it.
        if (run.objective() == DungeonObjective.SURVIVE && run.objectiveDeadlineTick() > 0
                && player.method_51469().method_8510() >= run.objectiveDeadlineTick()) {
            completeRun(player, run);
            return;
        }
        if (run.objective() == DungeonObjective.TIMED && run.objectiveDeadlineTick() > 0
                && player.method_51469().method_8510() >= run.objectiveDeadlineTick()) {
            failRun(player, run);
            return;
        }
        if ((run.objective() == DungeonObjective.TIMED || run.objective() == DungeonObjective.SURVIVE)
                && tick % 20L == 0L) {
            sendRunHud(player, run);
        }
        CombatBuffManager.tickPlayer(player, run, tick);
        if (!run.custom()) scaleExternalDungeonMobs(player.method_51469(), run, tick);
        else tickCustomDungeonSpawns(player, run, tick);
        renderBoundary(player.method_51469(), player, run, tick);
        if (run.custom() && shouldComplete(run)) completeRun(player, run);
    }

    /**
     * Counts only participants who are online and in the run's world, which the party gate and
     * boss checks rely on.
     */
    private static Set<UUID> onlineParticipantIds(MinecraftServer server, DungeonRun run) {
        Set<UUID> online = ConcurrentHashMap.newKeySet();
        for (UUID uuid : run.participants()) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null && member.method_51469().method_27983().equals(run.worldKey())) online.add(uuid);
        }
        return online;
    }

    /**
     * Only active where DungeonPartyStartRules allows it. The zone is a 5-block circle around the
     * spawn, within 4 blocks vertically. When enterRecoveryZone returns true and method_6032 is
     * below method_6063, half of method_6063 is restored.
     */
    private static void tickRecoveryZone(class_3222 player, DungeonRun run) {
        boolean enabled = DungeonPartyStartRules.recoveryEnabled(
                run.difficulty() == DungeonDifficulty.BOSS, run.objective() == DungeonObjective.BOSS,
                run.theme() == DungeonTheme.ALCHEMY_FURNACE);
        if (!enabled) {
            run.enterRecoveryZone(player.method_5667(), false);
            return;
        }
        class_243 spawnCenter = class_243.method_24955(run.spawn());
        class_243 position = player.method_19538();
        double dx = position.field_1352 - spawnCenter.field_1352;
        double dz = position.field_1350 - spawnCenter.field_1350;
        boolean inside = Math.abs(position.field_1351 - spawnCenter.field_1351) <= 4D
                && dx * dx + dz * dz <= RECOVERY_ZONE_RADIUS_SQUARED;
        if (run.enterRecoveryZone(player.method_5667(), inside) && player.method_6032() < player.method_6063()) {
            player.method_6025(player.method_6063() * 0.5F);
            player.method_7353(class_2561.method_43471(
                    "text.garnovel_dungeonology.recovery_zone_healed"), true);
        }
    }

    /**
     * Sends the player home if the run has ended or the player is no longer mapped to it. Their
     * slot comes from the sorted list of participant UUIDs, so respawns use the same row layout as
     * the start.
     */
    private static void respawnInsideDungeon(class_3222 player, DungeonRun run) {
        if (run == null || run.failed() || run.completed() || ACTIVE_RUNS.get(player.method_5667()) != run) {
            clearPlayerRunState(player);
            return;
        }
        class_3218 world = player.method_5682().method_3847(run.worldKey());
        if (world == null) {
            DungeonRun.ReturnTarget target = run.returnTarget(player.method_5667());
            run.removeParticipant(player.method_5667());
            clearPlayerRunState(player);
            teleportToReturn(player, target);
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.run_failed"), false);
            return;
        }
        List<UUID> ordered = new ArrayList<>(run.participants());
        ordered.sort(UUID::compareTo);
        int index = Math.max(0, ordered.indexOf(player.method_5667()));
        class_2338 spawn = run.spawn().method_10069(index % 3 - 1, 0, index / 3);
        player.method_14251(world, spawn.method_10263() + 0.5D, spawn.method_10264(), spawn.method_10260() + 0.5D,
                player.method_36454(), player.method_36455());
        run.resetRecoveryZone(player.method_5667());
        CombatBuffManager.applyBuff(player, run.buff());
        tickRecoveryZone(player, run);
        sendRunHud(player, run);
        player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_respawned"), false);
        DungeonPartyManager.refreshAllPartyHuds(player.method_5682());
    }

    /**
     * Removes viewers who have left the run or its world and adds participants present in it. It
     * shows the boss's name and ratio. If the boss lookup fails after it spawned, that counts as a
     * boss kill.
     */
    private static void tickBossBar(class_3222 player, DungeonRun run) {
        class_3213 bar = run.bossBar();
        if (bar == null || player.method_5682() == null) return;
        class_3218 world = player.method_5682().method_3847(run.worldKey());
        if (world == null) {
            run.clearBossBar();
            return;
        }
        for (class_3222 viewer : List.copyOf(bar.method_14092())) {
            if (!run.participants().contains(viewer.method_5667())
                    || !viewer.method_51469().method_27983().equals(run.worldKey())) bar.method_14089(viewer);
        }
        for (UUID uuid : run.participants()) {
            class_3222 member = player.method_5682().method_3760().method_14602(uuid);
            if (member != null && member.method_51469().method_27983().equals(run.worldKey())) bar.method_14088(member);
        }
        class_1297 boss = run.bossUuid() == null ? null : world.method_14190(run.bossUuid());
        if (boss instanceof class_1309 living && living.method_5805()) {
            String caveBoss = run.theme().isCave() && !run.theme().isGemMap()
                    ? CaveDungeonGenerator.style(run.theme()).bossName() : null;
            bar.method_5413(run.theme().isGemMap()
                    ? class_2561.method_43469("text.garnovel_dungeonology.world_boss_name",
                    living.method_5864().method_5897())
                    : caveBoss != null ? DungeonNames.text(caveBoss) : living.method_5476());
            bar.method_5408(Math.max(0.0F, Math.min(1.0F, living.method_6032() / Math.max(1.0F, living.method_6063()))));
        } else if (run.bossSpawned() && !run.bossKilled()) {
            run.addKill(true);
            run.clearBossBar();
            if (shouldComplete(run)) completeRun(player, run);
        }
    }

    /**
     * SURVIVE runs spawn waves on a timer. BOSS runs wait for the whole party inside the boss
     * room. Other runs trigger room waves as players enter rooms, force the nearest room after 300
     * idle ticks, and then handle the boss.
     */
    private static void tickCustomDungeonSpawns(class_3222 player, DungeonRun run, long tick) {
        class_3218 world = player.method_51469();
        long dungeonTick = world.method_8510();
        if (run.objective() == DungeonObjective.SURVIVE) {
            tickSurvivalMissionSpawns(player, run, dungeonTick);
            return;
        }
        if (run.objective() == DungeonObjective.BOSS) {
            if (run.theme().isRealm()) RealmArenaGenerator.keepDragonHome(world, run);
            if (run.theme() == DungeonTheme.SHADOW_COFFIN && !run.bossSpawned() && dungeonTick % 20L == 0L) {
                clearPreBossShadowCoffinMobs(world, run);
            }
            if (!run.bossSpawned()) {
                boolean partyReady = allParticipantsInsideBossRoom(player.method_5682(), run);
                sendBossWaitingMessage(player, run, dungeonTick, partyReady);
                if (partyReady) {
                    sealBossRoom(world, run);
                    if (DungeonGenerator.spawnBoss(world, run) > 0) sendRunHud(player, run);
                }
            }
            return;
        }
        if (run.normalSpawned() < run.normalTarget()) {
            DungeonGenerator.SpawnRoom currentRoom = currentUntriggeredRoom(run, player.method_24515());
            if (currentRoom != null && spawnCustomWave(world, run, currentRoom, dungeonTick) > 0) {
                sendRunHud(player, run);
                return;
            }
            if (dungeonTick - run.lastWaveTick() >= WAVE_FALLBACK_TICKS) {
                DungeonGenerator.SpawnRoom nearestRoom = nearestUntriggeredRoom(run, player.method_24515());
                if (nearestRoom != null && spawnCustomWave(world, run, nearestRoom, dungeonTick) > 0) {
                    sendRunHud(player, run);
                    return;
                }
            }
        }
        if (themeHasBoss(run.theme()) && !run.bossSpawned()) {
            boolean partyReady = allParticipantsInsideBossRoom(player.method_5682(), run);
            sendBossWaitingMessage(player, run, dungeonTick, partyReady);
            if (partyReady) {
                sealBossRoom(world, run);
                if (DungeonGenerator.spawnBoss(world, run) > 0) sendRunHud(player, run);
            }
        }
    }

    /**
     * APOCALYPSE_CITY and ALCHEMY_FURNACE have no boss phase.
     */
    private static boolean themeHasBoss(DungeonTheme theme) {
        return theme != DungeonTheme.APOCALYPSE_CITY && theme != DungeonTheme.ALCHEMY_FURNACE;
    }

    /**
     * Only these four themes close their boss room entrances once the boss is triggered.
     */
    private static boolean shouldSealBossRoom(DungeonTheme theme) {
        return theme == DungeonTheme.BLACKSTONE
                || theme == DungeonTheme.INCUBATOR
                || theme == DungeonTheme.INFERNAL_FURNACE
                || theme == DungeonTheme.LABORATORY;
    }

    /**
     * The horizontal half-width is 22 for realms, 14 for caves and 6 otherwise, and y must be
     * within 18 above the centre. With the boss at x 100, a player at x 107 is outside a normal
     * room but inside a cave one.
     */
    private static boolean isInsideBossRoom(DungeonRun run, class_2338 playerPos) {
        int half = run.theme().isRealm() ? 22
                : run.theme().isCave() ? 14 : BOSS_ROOM_TRIGGER_HALF;
        return Math.abs(playerPos.method_10263() - run.bossSpawn().method_10263()) <= half
                && Math.abs(playerPos.method_10260() - run.bossSpawn().method_10260()) <= half
                && playerPos.method_10264() >= run.center().method_10264()
                && playerPos.method_10264() <= run.center().method_10264() + 18;
    }

    /**
     * Offline participants are skipped. Anyone online who fails the method_5805 check, is in
     * another world or is outside the room blocks the start. With nobody online it returns false.
     */
    private static boolean allParticipantsInsideBossRoom(MinecraftServer server, DungeonRun run) {
        boolean foundOnlineParticipant = false;
        for (UUID uuid : run.participants()) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member == null) continue;
            foundOnlineParticipant = true;
            if (!member.method_5805()
                    || !member.method_51469().method_27983().equals(run.worldKey())
                    || !isInsideBossRoom(run, member.method_24515())) return false;
        }
        return foundOnlineParticipant;
    }

    /**
     * Once a second, players already in the boss room see how many of the online participants are
     * inside.
     */
    private static void sendBossWaitingMessage(class_3222 player, DungeonRun run, long tick, boolean partyReady) {
        if (partyReady || tick % 20L != 0L || !isInsideBossRoom(run, player.method_24515())) return;
        int inside = 0;
        int online = 0;
        for (UUID uuid : run.participants()) {
            class_3222 member = player.method_5682().method_3760().method_14602(uuid);
            if (member == null) continue;
            online++;
            if (member.method_51469().method_27983().equals(run.worldKey()) && isInsideBossRoom(run, member.method_24515())) inside++;
        }
        player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.boss_waiting_for_party", inside, online), true);
    }

    /**
     * Seals at most once, and only for the themes that use sealing.
     */
    private static void sealBossRoom(class_3218 world, DungeonRun run) {
        if (run.bossRoomSealed() || !shouldSealBossRoom(run.theme())) return;
        DungeonGenerator.closeBossRoomEntrances(world, run.center(), run.theme());
        run.markBossRoomSealed();
    }

    private static int spawnCustomWave(class_3218 world, DungeonRun run, DungeonGenerator.SpawnRoom room, long tick) {
        int spawned = DungeonGenerator.spawnWave(world, run, room);
        if (spawned > 0) run.setLastWaveTick(tick);
        return spawned;
    }

    /**
     * ALCHEMY_FURNACE on BOSS difficulty also cycles a mission boss. A wave of 4 plus
     * method_43048(4) mobs spawns once 100 ticks have passed since the last wave, and the timer
     * only resets if something spawned.
     */
    private static void tickSurvivalMissionSpawns(class_3222 player, DungeonRun run, long tick) {
        class_3218 world = player.method_51469();
        if (run.theme() == DungeonTheme.ALCHEMY_FURNACE
                && run.difficulty() == DungeonDifficulty.BOSS) {
            tickAlchemyFurnaceBoss(world, run, tick);
        }
        if (tick - run.lastWaveTick() < SURVIVAL_WAVE_TICKS) return;
        int count = 4 + player.method_59922().method_43048(4);
        int spawned = run.theme() == DungeonTheme.ALCHEMY_FURNACE
                ? DungeonGenerator.spawnAlchemyFurnaceWave(world, run, count)
                : DungeonGenerator.spawnSurvivalWave(world, run, count);
        if (spawned > 0) {
            run.setLastWaveTick(tick);
            sendRunHud(player, run);
        }
    }

    /**
     * A new mission boss appears at most once every 1200 ticks, and only when none is alive.
     */
    private static void tickAlchemyFurnaceBoss(class_3218 world, DungeonRun run, long tick) {
        if (tick - run.lastMissionBossTick() < 60L * 20L) return;
        if (missionBossAlive(world, run)) return;
        UUID bossUuid = DungeonGenerator.spawnSurvivalBoss(world, run);
        if (bossUuid == null) return;
        run.setMissionBossUuid(bossUuid);
        run.setLastMissionBossTick(tick);
    }

    /**
     * Drops the stored id when the entity is gone or fails the method_5805 check, so a new boss
     * can be spawned.
     */
    private static boolean missionBossAlive(class_3218 world, DungeonRun run) {
        if (run.missionBossUuid() == null) return false;
        class_1297 entity = world.method_14190(run.missionBossUuid());
        if (entity instanceof class_1309 living && living.method_5805()) return true;
        run.clearMissionBossUuid();
        return false;
    }

    /**
     * Returns the first untriggered room within the trigger box of the player, with radius 18 for
     * caves and 12 otherwise, and 18 vertically.
     */
    private static DungeonGenerator.SpawnRoom currentUntriggeredRoom(DungeonRun run, class_2338 playerPos) {
        int radius = run.theme().isCave() ? 18 : ROOM_TRIGGER_RADIUS;
        for (DungeonGenerator.SpawnRoom room : run.spawnRooms()) {
            if (run.isRoomWaveTriggered(room.index())) continue;
            if (Math.abs(playerPos.method_10263() - room.center().method_10263()) <= radius
                    && Math.abs(playerPos.method_10260() - room.center().method_10260()) <= radius
                    && Math.abs(playerPos.method_10264() - room.center().method_10264()) <= 18) return room;
        }
        return null;
    }

    /**
     * Nearest untriggered room by horizontal distance, used by the fallback wave.
     */
    private static DungeonGenerator.SpawnRoom nearestUntriggeredRoom(DungeonRun run, class_2338 playerPos) {
        DungeonGenerator.SpawnRoom best = null;
        double bestDistance = Double.MAX_VALUE;
        for (DungeonGenerator.SpawnRoom room : run.spawnRooms()) {
            if (run.isRoomWaveTriggered(room.index())) continue;
            double distance = horizontalDistanceSquared(playerPos, room.center());
            if (distance < bestDistance) {
                best = room;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static double horizontalDistanceSquared(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263();
        double dz = a.method_10260() - b.method_10260();
        return dx * dx + dz * dz;
    }

    /**
     * Ends the buff once it expires or the player changes world or biome.
     */
    private static void tickAmbientBuff(class_3222 player, long tick) {
        AmbientBuff ambient = AMBIENT_BUFFS.get(player.method_5667());
        if (ambient == null) return;
        String current = biomeKey(player.method_51469(), player.method_24515());
        if (tick > ambient.expiresAtTick()
                || !ambient.worldKey().equals(player.method_51469().method_27983())
                || !ambient.biomeKey().equals(current)) {
            AMBIENT_BUFFS.remove(player.method_5667());
            CombatBuffManager.clearBuff(player);
        }
    }

    /**
     * Arrival counts as being in the target world, or in any world that is neither
     * class_1937.field_25179 nor the return world. Before arrival the handler keeps the player for
     * up to 900 ticks. On arrival it starts a tracked run at the player's current spot.
     */
    private static boolean tickPendingNativeHandoff(class_3222 player, long tick) {
        NativeHandoff handoff = PENDING_NATIVE_HANDOFFS.get(player.method_5667());
        if (handoff == null) return false;
        class_3218 world = player.method_51469();
        boolean arrived = world.method_27983().equals(handoff.targetWorldKey())
                || (!world.method_27983().equals(class_1937.field_25179)
                && !world.method_27983().equals(handoff.returnWorldKey()));
        if (!arrived) {
            if (tick - handoff.startedTick() > NATIVE_HANDOFF_TIMEOUT_TICKS) {
                PENDING_NATIVE_HANDOFFS.remove(player.method_5667());
                DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
                return false;
            }
            return true;
        }
        PENDING_NATIVE_HANDOFFS.remove(player.method_5667());
        startTrackedExternalRun(player, handoff.entryId(), handoff.label(), handoff.difficulty(),
                handoff.returnWorldKey(), handoff.returnPos(), handoff.forceReturnCountdown(), true, true);
        return true;
    }

    /**
     * Offers an ambient run for the world the player is in. No offer is made in
     * class_1937.field_25179 or dungeon worlds, while a portal or handoff is pending, in a
     * declined world, while an offer is unanswered, during the post-completion cooldown, or while
     * locked.
     */
    private static void tickAmbientObjective(class_3222 player, long tick) {
        class_3218 world = player.method_51469();
        if (world.method_27983().equals(class_1937.field_25179)
                || GarnovelDungeonologyMod.isDungeonWorld(world.method_27983())) {
            PENDING_AMBIENT_OFFERS.remove(player.method_5667());
            AMBIENT_OBJECTIVE_SUPPRESS_WORLD.remove(player.method_5667());
            return;
        }
        if (RETURN_PORTALS.containsKey(player.method_5667())
                || PENDING_NATIVE_HANDOFFS.containsKey(player.method_5667())) return;
        class_5321<class_1937> suppressedWorld = AMBIENT_OBJECTIVE_SUPPRESS_WORLD.get(player.method_5667());
        if (suppressedWorld != null) {
            if (suppressedWorld.equals(world.method_27983())) return;
            AMBIENT_OBJECTIVE_SUPPRESS_WORLD.remove(player.method_5667());
        }
        AmbientDungeonOffer pending = PENDING_AMBIENT_OFFERS.get(player.method_5667());
        if (pending != null) {
            if (!pending.worldKey().equals(world.method_27983())) PENDING_AMBIENT_OFFERS.remove(player.method_5667());
            return;
        }
        Long suppressedUntil = SUPPRESS_BIOME_OFFER_UNTIL.get(player.method_5667());
        if (suppressedUntil != null && tick <= suppressedUntil) return;
        if (!checkUnlockRequirements(player, false)) return;
        EntranceContext entrance = LAST_EXTERNAL_ENTRANCE.get(player.method_5667());
        class_5321<class_1937> returnWorldKey = entrance == null ? class_1937.field_25179 : entrance.worldKey();
        class_2338 returnPos = entrance == null ? player.method_5682().method_30002().method_43126() : entrance.pos();
        class_2960 worldId = world.method_27983().method_29177();
        // The id combines the world id and the player's UUID, so each player gets one offer per
        // world.
        String entryId = "ambient|" + worldId + "|" + player.method_5845();
        String label = displayWorldLabel(worldId);
        PENDING_AMBIENT_OFFERS.put(player.method_5667(), new AmbientDungeonOffer(
                entryId, label, DungeonDifficulty.EASY, world.method_27983(), returnWorldKey, returnPos));
        DungeonologyNetworking.sendAmbientDungeonPrompt(player, label);
    }

    /**
     * Builds an external-style run centred on the player's current position with the usual
     * 224-block boundary. It is registered for this player alone, with no party gate.
     */
    private static void startTrackedExternalRun(class_3222 player, String entryId, String label,
                                                DungeonDifficulty difficulty, class_5321<class_1937> returnWorldKey,
                                                class_2338 returnPos, boolean forceReturnCountdown,
                                                boolean nativeHandoff, boolean offerBuff) {
        class_3218 world = player.method_51469();
        class_2338 center = player.method_24515();
        class_2338 min = new class_2338(center.method_10263() - EXTERNAL_BOUNDARY_RADIUS,
                world.method_31607(), center.method_10260() - EXTERNAL_BOUNDARY_RADIUS);
        class_2338 max = new class_2338(center.method_10263() + EXTERNAL_BOUNDARY_RADIUS,
                world.method_31607() + world.method_31605() - 1, center.method_10260() + EXTERNAL_BOUNDARY_RADIUS);
        DungeonObjective objective = DungeonObjective.choose(world.method_8409());
        int objectiveTarget = objective == DungeonObjective.LOOT
                ? DungeonObjective.lootTarget(difficulty) : difficulty.externalKillGoal();
        long deadlineTick = objective == DungeonObjective.TIMED
                ? world.method_8510() + DungeonObjective.timedSeconds(difficulty) * 20L : -1L;
        // Adding the world tick to the hash input gives each tracked run in the same world its own
        // runId.
        String runId = player.method_5845().replace("-", "") + "_"
                + Math.abs((entryId + world.method_8510()).hashCode());
        DungeonRun run = new DungeonRun(player.method_5667(), runId, entryId, label, difficulty, false,
                world.method_27983(), min, max, center, center, returnWorldKey, returnPos, List.of(), center,
                0, difficulty.externalKillGoal(), world.method_8510(), DungeonTheme.BLACKSTONE, objective,
                objectiveTarget, deadlineTick, forceReturnCountdown, nativeHandoff);
        ACTIVE_RUNS.put(player.method_5667(), run);
        AMBIENT_BUFFS.remove(player.method_5667());
        AMBIENT_OBJECTIVE_SUPPRESS_WORLD.remove(player.method_5667());
        LAST_BIOME_KEY.remove(player.method_5667());
        RETURN_PROMPT_COOLDOWNS.remove(player.method_5667());
        grantAdvancement(player, "first_dungeon");
        player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.run_started",
                DungeonNames.text(label), class_2561.method_43471(difficulty.translationKey())), false);
        warnIfUnderleveled(player, difficulty);
        sendRunHud(player, run);
        if (offerBuff) DungeonologyNetworking.sendBuffOffer(player, "dungeon", DungeonBuff.randomOffer(player.method_59922()));
    }

    /**
     * A killed boss completes any objective. BOSS and SURVIVE otherwise complete elsewhere, LOOT
     * compares progress with its target, and TIMED and CLEAR compare kills with the kill target.
     */
    private static boolean shouldComplete(DungeonRun run) {
        if (run.completed()) return false;
        if (run.bossKilled()) return true;
        if (run.objective() == DungeonObjective.BOSS
                || run.objective() == DungeonObjective.SURVIVE) return false;
        if (run.objective() == DungeonObjective.LOOT) return run.objectiveProgress() >= run.objectiveTarget();
        if (run.objective() == DungeonObjective.TIMED) return run.kills() >= run.targetKills();
        return run.kills() >= run.targetKills();
    }

    /**
     * Base experience is the difficulty's total divided by the kill target, with a minimum of 1.
     * The killer gets all of it, attackers get 0.8 and other online members 0.5, and Worldology
     * also gets 1 + 0.1 per extra online member, capped at 1.4. For example, with 100 XP over 9
     * kills the base is 11, and an attacker in a party of three gets round(11 * 0.8 * 1.2) = 11.
     */
    private static void distributeProgressExperience(class_3222 killer, class_1309 target, DungeonRun run) {
        if (killer == null || target == null || run == null || killer.method_5682() == null) return;
        Set<UUID> attackers = run.attackersFor(target.method_5667());
        int divisor = Math.max(1, run.targetKills());
        int baseWorldXp = Math.max(1, Math.round(run.difficulty().worldologyXp() / (float) divisor));
        int baseGrowthXp = Math.max(1, Math.round(run.difficulty().growthologyXp() / (float) divisor));
        int onlinePartySize = 0;
        for (UUID uuid : run.participants()) {
            if (killer.method_5682().method_3760().method_14602(uuid) != null) onlinePartySize++;
        }
        float worldologyPartyBonus = 1.0F + Math.min(0.40F, Math.max(0, onlinePartySize - 1) * 0.10F);
        for (UUID uuid : run.participants()) {
            class_3222 member = killer.method_5682().method_3760().method_14602(uuid);
            if (member == null) continue;
            float multiplier;
            if (uuid.equals(killer.method_5667())) {
                multiplier = 1.0F;
            } else if (attackers.contains(uuid)) {
                multiplier = 0.80F;
            } else {
                multiplier = 0.50F;
            }
            WorldologyIntegration.addWorldologyExp(member,
                    Math.max(1, Math.round(baseWorldXp * multiplier * worldologyPartyBonus)));
            GrowthologyIntegration.addGrowthologyExperience(member,
                    Math.max(1, Math.round(baseGrowthXp * multiplier)));
        }
    }

    /**
     * A run that can move to a next stage moves on instead of finishing. Otherwise each online
     * member gets rewards, a return portal, an ambient-offer cooldown and a loot summary, and then
     * either the timed leaving schedule or an immediate return prompt.
     */
    private static void completeRun(class_3222 player, DungeonRun run) {
        if (run.completed() || advanceStage(player, run)) return;
        run.markCompleted();
        run.clearBossBar();
        clearRemainingDungeonMobs(player.method_5682(), run);
        long now = player.method_5682().method_3780();
        List<PartyHudPayload.Entry> rankedStats = partyStatEntries(player.method_5682(), run, true);
        for (UUID uuid : run.participants()) {
            class_3222 member = player.method_5682().method_3760().method_14602(uuid);
            if (member == null) continue;
            if (run.difficulty() == DungeonDifficulty.NORMAL) grantAdvancement(member, "normal_clear");
            List<class_1799> rewards = DungeonRewardService.grantRewards(member, run);
            openReturnPortal(member, run);
            AMBIENT_BUFFS.remove(member.method_5667());
            LAST_BIOME_KEY.remove(member.method_5667());
            SUPPRESS_BIOME_OFFER_UNTIL.put(member.method_5667(), now + BIOME_OFFER_COOLDOWN_TICKS);
            CombatBuffManager.clearBuff(member);
            DungeonologyNetworking.sendHud(member, DungeonHudPayload.hidden());
            DungeonologyNetworking.sendPartyHud(member, PartyHudPayload.hidden());
            member.method_7353(class_2561.method_43471("text.garnovel_dungeonology.settling_rewards"), false);
            DungeonologyNetworking.sendLootSummary(member, run.label(), rewards, rankedStats);
            if (run.forceReturnCountdown()) {
                PENDING_COMPLETIONS.put(member.method_5667(), new PendingCompletion(run.label(),
                        now + COMPLETION_PROMPT_DELAY_TICKS,
                        now + COMPLETION_FORCE_RETURN_TICKS - COMPLETION_FORCE_WARNING_TICKS,
                        now + COMPLETION_FORCE_RETURN_TICKS));
            } else {
                DungeonologyNetworking.sendReturnPrompt(member, run.label());
            }
        }
    }

    /**
     * Expiry ends the run for this player. Particles and the touch prompt only appear for physical
     * portals in the portal's world. Every branch returns false, so tick goes on to the later
     * handlers.
     */
    private static boolean tickReturnPortal(class_3222 player, long tick) {
        ReturnPortal portal = RETURN_PORTALS.get(player.method_5667());
        if (portal == null) return false;
        if (tick > portal.expiresAtTick()) {
            cleanupFinishedRun(player);
            return false;
        }
        if (portal.physical() && player.method_51469().method_27983().equals(portal.portalWorldKey())) {
            spawnReturnPortalParticles(player.method_51469(), portal, tick);
            if (isTouchingReturnPortal(player, portal)) {
                long nextAllowed = RETURN_PROMPT_COOLDOWNS.getOrDefault(player.method_5667(), 0L);
                if (tick >= nextAllowed) {
                    RETURN_PROMPT_COOLDOWNS.put(player.method_5667(), tick + RETURN_PORTAL_TOUCH_COOLDOWN_TICKS);
                    PendingCompletion pending = PENDING_COMPLETIONS.get(player.method_5667());
                    DungeonologyNetworking.sendReturnPrompt(player, pending == null ? portal.label() : pending.label);
                }
            }
        }
        return false;
    }

    /**
     * Every 5 ticks, draws 18 particles on three rotating rings of radius 1.2, 1.55 and 1.9 at
     * five heights, plus a small burst above the centre.
     */
    private static void spawnReturnPortalParticles(class_3218 world, ReturnPortal portal, long tick) {
        if (tick % 5L != 0L) return;
        class_2338 base = portal.portalBase();
        for (int i = 0; i < 18; i++) {
            double angle = (tick + i * 20L) * 0.08D;
            double radius = 1.2D + (i % 3) * 0.35D;
            double x = base.method_10263() + 0.5D + Math.cos(angle) * radius;
            double z = base.method_10260() + 0.5D + Math.sin(angle) * radius;
            double y = base.method_10264() + 0.25D + (i % 5) * 0.32D;
            world.method_14199(class_2398.field_11214, x, y, z, 1, 0.0D, 0.05D, 0.0D, 0.02D);
        }
        world.method_14199(class_2398.field_11207, base.method_10263() + 0.5D, base.method_10264() + 1.2D,
                base.method_10260() + 0.5D, 2, 0.5D, 0.4D, 0.5D, 0.01D);
    }

    /**
     * Touching means within one block of the base horizontally and zero to three blocks above it.
     */
    private static boolean isTouchingReturnPortal(class_3222 player, ReturnPortal portal) {
        class_2338 pos = player.method_24515();
        class_2338 base = portal.portalBase();
        return Math.abs(pos.method_10263() - base.method_10263()) <= 1
                && Math.abs(pos.method_10260() - base.method_10260()) <= 1
                && pos.method_10264() >= base.method_10264()
                && pos.method_10264() <= base.method_10264() + 3;
    }

    /**
     * Builds a 5x5 pad: one block type in the inner 3x3, pillars four tall at the corners, another
     * block type on the edges, and three empty blocks above every non-corner cell. If no spot is
     * found, no blocks are placed and a portal record is kept near the centre so the prompt and
     * expiry still work.
     */
    private static void openReturnPortal(class_3222 player, DungeonRun run) {
        if (player.method_5682() == null) return;
        class_3218 world = player.method_5682().method_3847(run.worldKey());
        if (world == null) return;
        Optional<class_2338> foundBase = findReturnPortalBaseNearPlayer(world, player.method_24515(), run);
        boolean physical = foundBase.isPresent();
        class_2338 base = foundBase.orElse(run.center().method_10069(5, 0, 5));
        if (physical) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    class_2338 floor = base.method_10069(dx, 0, dz);
                    boolean inner = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                    boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                    world.method_8652(floor, inner ? class_2246.field_10271.method_9564()
                            : corner ? class_2246.field_10174.method_9564() : class_2246.field_23876.method_9564(), 2);
                    for (int y = 1; y <= 3; y++) {
                        class_2338 air = floor.method_10086(y);
                        if (inner || !corner) DungeonBlocks.place(world, air, class_2246.field_10124.method_9564());
                    }
                    if (corner) {
                        for (int y = 1; y <= 3; y++) DungeonBlocks.place(world, floor.method_10086(y), class_2246.field_23879.method_9564());
                        DungeonBlocks.place(world, floor.method_10086(4), class_2246.field_22122.method_9564());
                    }
                }
            }
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.return_portal_opened"), false);
        }
        DungeonRun.ReturnTarget target = run.returnTarget(player.method_5667());
        RETURN_PORTALS.put(player.method_5667(), new ReturnPortal(run.label(), world.method_27983(), base,
                target.worldKey(), target.pos(), player.method_5682().method_3780() + RETURN_PORTAL_LIFETIME_TICKS,
                physical));
    }

    /**
     * Checks ring radii 4 and then 5 around the block under the player's feet, at heights -2 to 2,
     * and keeps the closest valid base in the first ring that has one. Falls back to
     * findDungeonStand, and accepts that result only if its 5x5 pad would not cover the player's
     * own column.
     */
    private static Optional<class_2338> findReturnPortalBaseNearPlayer(class_3218 world, class_2338 playerPos, DungeonRun run) {
        class_2338 feetFloor = playerPos.method_10074();
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int radius = 4; radius <= 5; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    for (int dy = -2; dy <= 2; dy++) {
                        class_2338 base = feetFloor.method_10069(dx, dy, dz);
                        if (!run.contains(world.method_27983(), base) || !canPlaceReturnPortal(world, base)) continue;
                        if (Math.abs(base.method_10263() - feetFloor.method_10263()) <= 2
                                && Math.abs(base.method_10260() - feetFloor.method_10260()) <= 2) continue;
                        double distance = base.method_10262(feetFloor);
                        if (distance < bestDistance) {
                            best = base;
                            bestDistance = distance;
                        }
                    }
                }
            }
            if (best != null) return Optional.of(best);
        }
        class_2338 safe = findDungeonStand(world, playerPos);
        class_2338 base = safe.method_10074();
        if (run.contains(world.method_27983(), base) && canPlaceReturnPortal(world, base)
                && (Math.abs(base.method_10263() - feetFloor.method_10263()) > 2
                || Math.abs(base.method_10260() - feetFloor.method_10260()) > 2)) {
            return Optional.of(base);
        }
        return Optional.empty();
    }

    /**
     * Every cell of the 5x5 pad needs a floor that passes method_26212 and four method_26215
     * blocks above it.
     */
    private static boolean canPlaceReturnPortal(class_3218 world, class_2338 base) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 floor = base.method_10069(dx, 0, dz);
                if (!world.method_8320(floor).method_26212(world, floor)) return false;
                for (int y = 1; y <= 4; y++) {
                    if (!world.method_8320(floor.method_10086(y)).method_26215()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes mobs that pass the method_5805 check and carry the run tag anywhere in the world,
     * plus hostile or boss mobs inside the bounds.
     */
    private static void clearRemainingDungeonMobs(MinecraftServer server, DungeonRun run) {
        if (server == null) return;
        class_3218 world = server.method_3847(run.worldKey());
        if (world == null) return;
        List<class_1308> toRemove = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (!(entity instanceof class_1308 mob) || !mob.method_5805()) continue;
            boolean tagged = mob.method_5752().contains("garnovel_dungeonology_run_" + run.runId());
            boolean dungeonHostile = mob instanceof class_1588 || isBoss(mob);
            if (tagged || dungeonHostile && run.contains(world.method_27983(), mob.method_24515())) {
                toRemove.add(mob);
            }
        }
        for (class_1308 mob : toRemove) mob.method_31472();
    }

    /**
     * Custom runs only. Discards every non-player entity inside the bounds at once, forgets the
     * run's loot-protection tick, and queues the block clear.
     */
    private static void clearGeneratedDungeonArea(MinecraftServer server, DungeonRun run) {
        if (server == null || run == null || !run.custom()) return;
        class_3218 world = server.method_3847(run.worldKey());
        if (world == null) return;
        List<class_1297> toDiscard = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof class_3222) continue;
            if (run.contains(world.method_27983(), entity.method_24515())) toDiscard.add(entity);
        }
        for (class_1297 entity : toDiscard) entity.method_31472();
        LAST_LOOT_PROTECTION_TICK_BY_RUN.remove(run.runId());
        PENDING_AREA_CLEARS.add(new PendingAreaClear(run.worldKey(), run.min(), run.max()));
    }

    /**
     * Before the SHADOW_COFFIN boss spawns, removes hostile or boss mobs in the bounds that do not
     * carry the boss tag.
     */
    private static void clearPreBossShadowCoffinMobs(class_3218 world, DungeonRun run) {
        if (world == null || run == null || run.bossSpawned()) return;
        List<class_1308> toRemove = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (!(entity instanceof class_1308 mob) || !mob.method_5805()) continue;
            if (!run.contains(world.method_27983(), mob.method_24515())) continue;
            if (mob.method_5752().contains("garnovel_dungeonology_boss")) continue;
            if (mob instanceof class_1588 || isBoss(mob)) toRemove.add(mob);
        }
        for (class_1308 mob : toRemove) mob.method_31472();
    }

    /**
     * Tries the point itself, then 1 up, 1 down, 2 up and so on to 24. Returns the point unchanged
     * if none of them qualify.
     */
    static class_2338 findSafeReturnPosition(class_3218 world, class_2338 around) {
        for (int dy = 0; dy <= 24; dy++) {
            if (standable(world, around.method_10086(dy))) return around.method_10086(dy);
            if (dy > 0 && standable(world, around.method_10087(dy))) return around.method_10087(dy);
        }
        return around;
    }

    /**
     * The block below must have a non-empty collision shape, and the position and the one above it
     * must both pass free.
     */
    private static boolean standable(class_3218 world, class_2338 pos) {
        return !world.method_8320(pos.method_10074()).method_26220(world, pos.method_10074()).method_1110()
                && free(world, pos) && free(world, pos.method_10084());
    }

    /**
     * Free means an empty collision shape and a fluid state that passes method_15769.
     */
    private static boolean free(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        return state.method_26220(world, pos).method_1110() && state.method_26227().method_15769();
    }

    /**
     * Portal version. Unlike the ReturnTarget version, it also sends the returned message.
     */
    private static void teleportToReturn(class_3222 player, ReturnPortal portal) {
        if (player.method_5682() == null) return;
        class_3218 returnWorld = player.method_5682().method_3847(portal.returnWorldKey());
        if (returnWorld == null) return;
        class_2338 safe = findSafeReturnPosition(returnWorld, portal.returnPos());
        player.method_14251(returnWorld, safe.method_10263() + 0.5D, safe.method_10264(), safe.method_10260() + 0.5D,
                player.method_36454(), player.method_36455());
        player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.returned"), false);
    }

    private static void teleportToReturn(class_3222 player, DungeonRun.ReturnTarget target) {
        if (player == null || player.method_5682() == null || target == null) return;
        class_3218 returnWorld = player.method_5682().method_3847(target.worldKey());
        if (returnWorld == null) return;
        class_2338 safe = findSafeReturnPosition(returnWorld, target.pos());
        player.method_14251(returnWorld, safe.method_10263() + 0.5D, safe.method_10264(), safe.method_10260() + 0.5D,
                player.method_36454(), player.method_36455());
    }

    /**
     * Clears the tracking maps, removes the buff and hides both HUDs. It does not detach the
     * player from run.participants().
     */
    private static void clearPlayerRunState(class_3222 player) {
        clearPlayerRunTracking(player.method_5667());
        CombatBuffManager.clearBuff(player);
        DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
        DungeonologyNetworking.sendPartyHud(player, PartyHudPayload.hidden());
    }

    private static void clearPlayerRunTracking(UUID uuid) {
        ACTIVE_RUNS.remove(uuid);
        PENDING_DUNGEON_RESPAWNS.remove(uuid);
        PENDING_STARTS.remove(uuid);
        PENDING_NATIVE_HANDOFFS.remove(uuid);
        PENDING_COMPLETIONS.remove(uuid);
        RETURN_PORTALS.remove(uuid);
        RETURN_PROMPT_COOLDOWNS.remove(uuid);
        AMBIENT_BUFFS.remove(uuid);
        PENDING_AMBIENT_OFFERS.remove(uuid);
        AMBIENT_OBJECTIVE_SUPPRESS_WORLD.remove(uuid);
        AMBIENT_OBJECTIVE_SUPPRESS_UNTIL.remove(uuid);
        LAST_BIOME_KEY.remove(uuid);
        LAST_SAFE_DUNGEON_POSITIONS.remove(uuid);
    }

    /**
     * Removes the player from the run, and the last one out clears the area. All per-player maps
     * are then cleared and the party HUDs refreshed.
     */
    private static void cleanupFinishedRun(class_3222 player) {
        DungeonRun run = ACTIVE_RUNS.remove(player.method_5667());
        if (run != null) {
            run.removeParticipant(player.method_5667());
            if (run.participants().isEmpty()) {
                run.clearBossBar();
                clearGeneratedDungeonArea(player.method_5682(), run);
            }
        }
        PENDING_STARTS.remove(player.method_5667());
        PENDING_NATIVE_HANDOFFS.remove(player.method_5667());
        PENDING_COMPLETIONS.remove(player.method_5667());
        RETURN_PORTALS.remove(player.method_5667());
        RETURN_PROMPT_COOLDOWNS.remove(player.method_5667());
        AMBIENT_BUFFS.remove(player.method_5667());
        PENDING_AMBIENT_OFFERS.remove(player.method_5667());
        AMBIENT_OBJECTIVE_SUPPRESS_WORLD.remove(player.method_5667());
        AMBIENT_OBJECTIVE_SUPPRESS_UNTIL.remove(player.method_5667());
        LAST_BIOME_KEY.remove(player.method_5667());
        LAST_SAFE_DUNGEON_POSITIONS.remove(player.method_5667());
        CombatBuffManager.clearBuff(player);
        DungeonologyNetworking.sendHud(player, DungeonHudPayload.hidden());
        DungeonologyNetworking.sendPartyHud(player, PartyHudPayload.hidden());
        DungeonPartyManager.refreshAllPartyHuds(player.method_5682());
    }

    /**
     * Runs once per run. It clears mobs, then detaches every participant from a snapshot of the
     * list. Members who pass the method_5805 check are sent home now. The rest get a
     * PendingDeathReturn marked as a party defeat for afterRespawn. Offline members are only
     * detached.
     */
    private static void failRun(class_3222 player, DungeonRun run) {
        if (run.failed() || run.completed()) return;
        run.markFailed();
        run.clearBossBar();
        clearRemainingDungeonMobs(player.method_5682(), run);
        for (UUID uuid : Set.copyOf(run.participants())) {
            DungeonRun.ReturnTarget returnTarget = run.returnTarget(uuid);
            class_3222 member = player.method_5682().method_3760().method_14602(uuid);
            run.removeParticipant(uuid);
            clearPlayerRunTracking(uuid);
            if (member != null) {
                clearPlayerRunState(member);
                if (member.method_5805()) {
                    teleportToReturn(member, returnTarget);
                    member.method_7353(class_2561.method_43471("text.garnovel_dungeonology.run_failed"), false);
                    continue;
                }
                PENDING_DEATH_RETURNS.put(uuid, new PendingDeathReturn(returnTarget, true));
            }
        }
        clearGeneratedDungeonArea(player.method_5682(), run);
        DungeonPartyManager.refreshAllPartyHuds(player.method_5682());
    }

    /**
     * Moves the player to a stand point near the spawn, building a platform if none passes
     * isSafeStandPosition, and resets field_6017. The grace period stops a pullback from repeating
     * within 20 ticks.
     */
    private static void pullBackIntoDungeon(class_3222 player, DungeonRun run) {
        long tick = player.method_5682().method_3780();
        if (tick - run.lastBoundaryPullbackTick() < BOUNDARY_PULLBACK_GRACE_TICKS) return;
        run.setLastBoundaryPullbackTick(tick);
        class_2338 safe = findDungeonStand(player.method_51469(), run.spawn());
        if (!isSafeStandPosition(player.method_51469(), safe)) safe = createFallbackStand(player.method_51469(), run.spawn());
        player.method_14251(player.method_51469(), safe.method_10263() + 0.5D, safe.method_10264(), safe.method_10260() + 0.5D,
                player.method_36454(), player.method_36455());
        player.field_6017 = 0.0F;
        player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.boundary_returned"), true);
    }

    /**
     * True when method_20812 yields any collision for the player's box after method_1011(0.001).
     */
    private static boolean isInsideDungeonWall(class_3222 player) {
        class_238 body = player.method_5829().method_1011(0.001D);
        return player.method_51469().method_20812(player, body).iterator().hasNext();
    }

    /**
     * Only positions recorded while the player is on the ground inside the bounds are kept.
     */
    private static void rememberSafeDungeonPosition(class_3222 player, DungeonRun run) {
        if (!player.method_24828()) return;
        if (!run.contains(player.method_51469().method_27983(), player.method_24515())) return;
        LAST_SAFE_DUNGEON_POSITIONS.put(player.method_5667(),
                new SafeDungeonPosition(player.method_51469().method_27983(), player.method_19538()));
    }

    /**
     * The set guard returns early if a recovery is already running, and finally always releases
     * it. Prefers the remembered position when it is still inside the run and clear for the
     * player's box, and otherwise uses a stand point at the spawn. The velocity and field_6017 are
     * reset before the move.
     */
    private static void recoverFromDungeonWall(class_3222 player, DungeonRun run) {
        if (!WALL_RECOVERY_IN_PROGRESS.add(player.method_5667())) return;
        try {
            class_3218 world = player.method_51469();
            SafeDungeonPosition recorded = LAST_SAFE_DUNGEON_POSITIONS.get(player.method_5667());
            class_243 destination;
            if (recorded != null
                    && recorded.worldKey().equals(run.worldKey())
                    && run.contains(run.worldKey(), class_2338.method_49638(recorded.position()))
                    && isRecoveryPositionClear(player, recorded.position())) {
                destination = recorded.position();
            } else {
                class_2338 safe = findDungeonStand(world, run.spawn());
                if (!isSafeStandPosition(world, safe)) safe = createFallbackStand(world, run.spawn());
                destination = class_243.method_24955(safe);
            }

            player.method_18799(class_243.field_1353);
            player.field_6017 = 0.0F;
            player.method_14251(world, destination.field_1352, destination.field_1351, destination.field_1350,
                    player.method_36454(), player.method_36455());
            LAST_SAFE_DUNGEON_POSITIONS.put(player.method_5667(),
                    new SafeDungeonPosition(run.worldKey(), destination));
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.wall_recovered"), true);
        } finally {
            WALL_RECOVERY_IN_PROGRESS.remove(player.method_5667());
        }
    }

    /**
     * Moves the player's box to the candidate position and checks that it collides with nothing
     * there.
     */
    private static boolean isRecoveryPositionClear(class_3222 player, class_243 position) {
        class_238 destinationBox = player.method_5829().method_989(
                position.field_1352 - player.method_23317(),
                position.field_1351 - player.method_23318(),
                position.field_1350 - player.method_23321()).method_1011(0.001D);
        return !player.method_51469().method_20812(player, destinationBox).iterator().hasNext();
    }

    /**
     * Every 10 ticks, marks loose items inside the bounds with method_5684(true), method_5646 and
     * the protected_loot tag. A second call in the same tick for the same run returns early.
     */
    private static void protectDungeonLoot(class_3218 world, DungeonRun run, long tick) {
        if (tick % 10L != 0L) return;
        Long lastTick = LAST_LOOT_PROTECTION_TICK_BY_RUN.put(run.runId(), tick);
        if (lastTick != null && lastTick == tick) return;
        for (class_1297 entity : world.method_27909()) {
            if (!(entity instanceof class_1542 item) || !run.contains(world.method_27983(), item.method_24515())) continue;
            item.method_5684(true);
            item.method_5646();
            item.method_5752().add("garnovel_dungeonology_protected_loot");
        }
    }

    /**
     * Walks the queue while budget remains. Finished or world-less entries are removed without
     * advancing the index, so the next entry moves into the current position.
     */
    private static void tickPendingAreaClears(MinecraftServer server) {
        if (server == null || PENDING_AREA_CLEARS.isEmpty()) return;
        int budget = AREA_CLEAR_BLOCKS_PER_TICK;
        class_2680 air = class_2246.field_10124.method_9564();
        for (int i = 0; i < PENDING_AREA_CLEARS.size() && budget > 0; ) {
            PendingAreaClear pending = PENDING_AREA_CLEARS.get(i);
            class_3218 world = server.method_3847(pending.worldKey());
            if (world == null) {
                PENDING_AREA_CLEARS.remove(i);
                continue;
            }
            budget = pending.tick(world, air, budget);
            if (pending.done()) PENDING_AREA_CLEARS.remove(i);
            else i++;
        }
    }

    /**
     * Expired zones and zones whose world is missing are removed. In each live zone, unprotected
     * items within 16 by method_5649 of its centre are discarded every tick.
     */
    private static void tickSuppressedDropZones(MinecraftServer server, long tick) {
        if (server == null || SUPPRESSED_DROP_ZONES.isEmpty()) return;
        for (int i = 0; i < SUPPRESSED_DROP_ZONES.size(); ) {
            SuppressedDropZone zone = SUPPRESSED_DROP_ZONES.get(i);
            if (tick > zone.expiresAtTick()) {
                SUPPRESSED_DROP_ZONES.remove(i);
                continue;
            }
            class_3218 world = server.method_3847(zone.worldKey());
            if (world == null) {
                SUPPRESSED_DROP_ZONES.remove(i);
                continue;
            }
            List<class_1542> toDiscard = new ArrayList<>();
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_1542 item)) continue;
                if (item.method_5752().contains("garnovel_dungeonology_protected_loot")) continue;
                if (item.method_5649(zone.center().method_10263() + 0.5D,
                        zone.center().method_10264() + 0.5D,
                        zone.center().method_10260() + 0.5D) > 16D) continue;
                toDiscard.add(item);
            }
            for (class_1542 item : toDiscard) item.method_31472();
            i++;
        }
    }

    /**
     * Once a second, each hostile or boss mob inside the bounds is tagged as an enemy of this run
     * and prepared with a random level once, tracked by a per-run scaled tag.
     */
    private static void scaleExternalDungeonMobs(class_3218 world, DungeonRun run, long tick) {
        if (tick % 20L != 0L) return;
        for (class_1297 entity : world.method_27909()) {
            if (!(entity instanceof class_1308 mob) || !mob.method_5805()) continue;
            if (!run.contains(world.method_27983(), mob.method_24515())) continue;
            if (!(mob instanceof class_1588) && !isBoss(mob)) continue;
            String scaledTag = "garnovel_dungeonology_scaled_" + run.runId();
            if (mob.method_5752().contains(scaledTag)) continue;
            mob.method_5752().add(scaledTag);
            mob.method_5752().add("garnovel_dungeonology_enemy");
            mob.method_5752().add("garnovel_dungeonology_run_" + run.runId());
            WorldologyIntegration.prepareDungeonMob(mob, run.difficulty().randomLevel(world.method_8409()), run.difficulty());
        }
    }

    /**
     * Every 10 ticks outside class_1937.field_25179, draws a particle wall on each side of the
     * boundary that the player is within 18 blocks of, at a height clamped inside the world.
     */
    private static void renderBoundary(class_3218 world, class_3222 player, DungeonRun run, long tick) {
        if (tick % 10L != 0L || world.method_27983().equals(class_1937.field_25179)) return;
        class_2338 pos = player.method_24515();
        int y = Math.max(world.method_31607() + 2, Math.min(world.method_31607() + world.method_31605() - 4, pos.method_10264() + 1));
        int near = 18;
        if (Math.abs(pos.method_10263() - run.min().method_10263()) <= near) {
            spawnBoundaryLine(world, run.min().method_10263(), y, clamp(pos.method_10260(), run.min().method_10260(), run.max().method_10260()), false, run.min().method_10260(), run.max().method_10260());
        }
        if (Math.abs(pos.method_10263() - run.max().method_10263()) <= near) {
            spawnBoundaryLine(world, run.max().method_10263(), y, clamp(pos.method_10260(), run.min().method_10260(), run.max().method_10260()), false, run.min().method_10260(), run.max().method_10260());
        }
        if (Math.abs(pos.method_10260() - run.min().method_10260()) <= near) {
            spawnBoundaryLine(world, clamp(pos.method_10263(), run.min().method_10263(), run.max().method_10263()), y, run.min().method_10260(), true, run.min().method_10263(), run.max().method_10263());
        }
        if (Math.abs(pos.method_10260() - run.max().method_10260()) <= near) {
            spawnBoundaryLine(world, clamp(pos.method_10263(), run.min().method_10263(), run.max().method_10263()), y, run.max().method_10260(), true, run.min().method_10263(), run.max().method_10263());
        }
    }

    /**
     * Draws up to 24 blocks either side of the centre, clipped to the boundary, every 4 blocks, at
     * heights 0, 2 and 4. With centre 100 inside bounds -124 to 324, that is 76 to 124 in steps of
     * 4: 13 columns and 39 particles.
     */
    private static void spawnBoundaryLine(class_3218 world, int fixedOrCenterX, int y, int fixedOrCenterZ,
                                          boolean alongX, int min, int max) {
        int center = alongX ? fixedOrCenterX : fixedOrCenterZ;
        int from = Math.max(min, center - 24);
        int to = Math.min(max, center + 24);
        for (int value = from; value <= to; value += 4) {
            double x = alongX ? value + 0.5D : fixedOrCenterX + 0.5D;
            double z = alongX ? fixedOrCenterZ + 0.5D : value + 0.5D;
            for (int dy = 0; dy <= 4; dy += 2) {
                world.method_14199(class_2398.field_22246, x, y + dy, z, 1, 0.0D, 0.02D, 0.0D, 0.0D);
            }
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Any of these four entity types counts as a boss.
     */
    private static boolean isBoss(class_1297 entity) {
        return entity instanceof class_1528 || entity instanceof class_1510
                || entity instanceof class_1550 || entity instanceof class_7260;
    }

    private static class_3222 attackerPlayer(class_1282 source) {
        if (source.method_5529() instanceof class_3222 player) return player;
        if (source.method_5526() instanceof class_1676 projectile
                && projectile.method_24921() instanceof class_3222 projectileOwner) return projectileOwner;
        return null;
    }

    /**
     * Falls back to minecraft:plains when the registry returns no id.
     */
    private static String biomeKey(class_3218 world, class_2338 pos) {
        class_2960 id = world.method_30349().method_30530(class_7924.field_41236).method_10221(world.method_23753(pos).comp_349());
        return (id == null ? class_2960.method_60655("minecraft", "plains") : id).toString();
    }

    /**
     * Splits the path on underscores, slashes and dashes and capitalises each word, so
     * dark_dungeon/level-2 gives "Dark Dungeon Level 2". An empty result falls back to the full
     * id.
     */
    private static String displayWorldLabel(class_2960 id) {
        String[] words = id.method_12832().replace('/', '_').replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) continue;
            if (!builder.isEmpty()) builder.append(' ');
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) builder.append(word.substring(1));
        }
        return builder.isEmpty() ? id.toString() : builder.toString();
    }

    /**
     * An ambient buff's choice, world, biome and expiry tick.
     */
    public record AmbientBuff(DungeonBuff buff, class_5321<class_1937> worldKey, String biomeKey, long expiresAtTick) {
    }

    /**
     * An entrance block id, world, position and the world tick at which it was recorded.
     */
    private record EntranceContext(class_2960 blockId, class_5321<class_1937> worldKey, class_2338 pos, long recordedAtTick) {
    }

    /**
     * A pending handoff: what to start, where arrival counts, where to return, and when the
     * timeout began.
     */
    private record NativeHandoff(String entryId, String label, DungeonDifficulty difficulty,
                                 class_5321<class_1937> targetWorldKey, class_5321<class_1937> returnWorldKey,
                                 class_2338 returnPos, long startedTick, boolean forceReturnCountdown) {
    }

    /**
     * An unanswered ambient prompt. It is always offered on EASY difficulty.
     */
    private record AmbientDungeonOffer(String entryId, String label, DungeonDifficulty difficulty,
                                       class_5321<class_1937> worldKey,
                                       class_5321<class_1937> returnWorldKey, class_2338 returnPos) {
    }

    /**
     * A return portal: where it stands, where it leads, when it expires, and whether blocks were
     * built for it.
     */
    private record ReturnPortal(String label, class_5321<class_1937> portalWorldKey, class_2338 portalBase,
                                class_5321<class_1937> returnWorldKey, class_2338 returnPos, long expiresAtTick,
                                boolean physical) {
    }

    private record SafeDungeonPosition(class_5321<class_1937> worldKey, class_243 position) {
    }

    /**
     * Mutable countdown shared by every participant. Only ticksLeft changes after construction.
     */
    private static final class PendingStart {
        final UUID ownerUuid;
        final String entryId;
        final String difficultyId;
        final String label;
        final List<UUID> participants;
        final boolean pass;
        int ticksLeft;

        PendingStart(UUID ownerUuid, String entryId, String difficultyId, String label, List<UUID> participants) {
            this(ownerUuid, entryId, difficultyId, label, participants, false);
        }

        PendingStart(UUID ownerUuid, String entryId, String difficultyId, String label,
                     List<UUID> participants, boolean pass) {
            this.pass = pass;
            this.ownerUuid = ownerUuid;
            this.entryId = entryId;
            this.difficultyId = difficultyId;
            this.label = label;
            // Copied, so the caller's list can change without affecting the countdown.
            this.participants = List.copyOf(participants);
            this.ticksLeft = COUNTDOWN_TICKS;
        }
    }

    private record PendingDeathReturn(DungeonRun.ReturnTarget returnTarget, boolean partyDefeated) {
    }

    private record DungeonRespawn(DungeonRun run) {
    }

    private record SuppressedDropZone(class_5321<class_1937> worldKey, class_2338 center, long expiresAtTick) {
    }

    /**
     * Completion schedule, with flags so the prompt and warning are sent only once each.
     */
    private static final class PendingCompletion {
        final String label;
        final long promptAtTick;
        final long warningAtTick;
        final long forceAtTick;
        boolean promptSent;
        boolean warningSent;

        PendingCompletion(String label, long promptAtTick, long warningAtTick, long forceAtTick) {
            this.label = label;
            this.promptAtTick = promptAtTick;
            this.warningAtTick = warningAtTick;
            this.forceAtTick = forceAtTick;
        }
    }

    /**
     * Resumable sweep of a box. The cursor keeps its place between ticks, so a large area is
     * cleared over several ticks under the shared budget.
     */
    private static final class PendingAreaClear {
        private final class_5321<class_1937> worldKey;
        private final int minX;
        private final int minY;
        private final int minZ;
        private final int maxX;
        private final int maxY;
        private final int maxZ;
        private int x;
        private int y;
        private int z;

        private PendingAreaClear(class_5321<class_1937> worldKey, class_2338 min, class_2338 max) {
            this.worldKey = worldKey;
            this.minX = min.method_10263();
            this.minY = min.method_10264();
            this.minZ = min.method_10260();
            this.maxX = max.method_10263();
            this.maxY = max.method_10264();
            this.maxZ = max.method_10260();
            this.x = minX;
            this.y = minY;
            this.z = minZ;
        }

        private class_5321<class_1937> worldKey() {
            return worldKey;
        }

        /**
         * Clears every non-empty position it visits and uses one unit of budget per position.
         * Returns what is left for the next queued clear.
         */
        private int tick(class_3218 world, class_2680 air, int budget) {
            while (budget > 0 && !done()) {
                class_2338 pos = new class_2338(x, y, z);
                if (!world.method_8320(pos).method_26215()) DungeonBlocks.place(world, pos, air);
                advance();
                budget--;
            }
            return budget;
        }

        /**
         * Y advances fastest, then z, then x. In a 2x2x2 box starting at (0,0,0), the order is
         * (0,0,0), (0,1,0), (0,0,1), (0,1,1), then x becomes 1.
         */
        private void advance() {
            y++;
            if (y > maxY) {
                y = minY;
                z++;
                if (z > maxZ) {
                    z = minZ;
                    x++;
                }
            }
        }

        /**
         * Finished once x has passed the far edge, which happens only after the last column has
         * been swept.
         */
        private boolean done() {
            return x > maxX;
        }
    }
}
