/*
 * Holds the live state of one dungeon run: the layout and return data fixed at construction, kill,
 * spawn and objective counters, a cursor over spawn rooms, boss and timer ticks, and data kept per
 * participant. Callers drive it each tick. Wave logic pulls rooms through the two room cursors and
 * bumps the counters. Damage and kill hooks feed both the run-wide totals and PlayerStats.
 * Completion and failure are only flagged here. A party-movement gate pauses the run clock:
 * opening it records origins, and releasing it shifts the start, wave, mission-boss and positive
 * deadline ticks forward by the paused span.
 */
package com.garnovel.dungeonology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_5321;

/**
 * Mutable and unsynchronized; the maps and sets below are keyed by player or entity UUID and are
 * changed in place by the methods further down.
 */
public final class DungeonRun {
    private final UUID playerUuid;
    private final String runId;
    private final String dungeonId;
    private final String label;
    private final DungeonDifficulty difficulty;
    private final boolean custom;
    private final boolean forceReturnCountdown;
    private final boolean nativeHandoff;
    private final class_5321<class_1937> worldKey;
    private final class_2338 min;
    private final class_2338 max;
    private final class_2338 spawn;
    private final class_2338 center;
    private final class_5321<class_1937> returnWorldKey;
    private final class_2338 returnPos;
    private final List<DungeonGenerator.SpawnRoom> spawnRooms;
    private final class_2338 bossSpawn;
    private final int normalTarget;
    private final int targetKills;
    private final DungeonTheme theme;
    private final DungeonObjective objective;
    private final int objectiveTarget;
    /**
     * Not final because releasePartyMovementGateIfReady pushes it forward. The shorter constructor
     * passes -1, and only values above 0 are ever shifted.
     */
    private long objectiveDeadlineTick;
    private final Set<UUID> trackedEnemies = new HashSet<>();
    /**
     * Holds SpawnRoom.index() values, not positions in spawnRooms, so lookups stay correct however
     * the list is ordered.
     */
    private final Set<Integer> triggeredRoomIndices = new HashSet<>();
    private final Set<UUID> participants = new HashSet<>();
    private final Map<UUID, ReturnTarget> returnTargets = new HashMap<>();
    private final Map<UUID, PlayerStats> playerStats = new HashMap<>();
    /**
     * Maps each damaged target to the participants that hit it. An entry stays until
     * clearAttackersFor removes it.
     */
    private final Map<UUID, Set<UUID>> enemyAttackers = new HashMap<>();
    /**
     * Filled only while a movement gate is being armed, and cleared whenever the gate is reopened
     * or released.
     */
    private final Map<UUID, class_243> movementOrigins = new HashMap<>();
    private final Set<UUID> movedParticipants = new HashSet<>();
    /**
     * Membership lets enterRecoveryZone report only the moment a player crosses into the zone, not
     * every tick they stand in it.
     */
    private final Set<UUID> recoveryZoneOccupants = new HashSet<>();
    private UUID bossUuid;
    private UUID missionBossUuid;
    private class_3213 bossBar;
    private DungeonBuff buff = DungeonBuff.NONE;
    private int kills;
    private int spawnedEnemies;
    private int normalSpawned;
    private int objectiveProgress;
    private int nextRoomIndex;
    private boolean bossKilled;
    private boolean bossSpawned;
    private boolean bossRoomSealed;
    /**
     * Not final because the movement gate moves the start forward by the time spent waiting.
     */
    private long startedTick;
    private long lastWaveTick;
    private long lastMissionBossTick;
    /**
     * A value of -1 means no rush deadline is set, and the gate release leaves non-positive values
     * untouched.
     */
    private long rushDeadlineTick = -1L;
    private long lastPoisonTick;
    /**
     * Starts at -200, so a first comparison made at tick t sees a gap of t + 200 ticks.
     */
    private long lastBoundaryPullbackTick = -200L;
    private boolean completed;
    private boolean failed;
    private boolean awaitingPartyMovement;
    private long movementGateStartedTick;
    private boolean levelBypass;

    /**
     * Delegates with the theme looked up from dungeonId, the CLEAR objective, an objective target
     * equal to targetKills and a deadline of -1. Through the next constructor,
     * forceReturnCountdown ends up true and nativeHandoff false.
     */
    public DungeonRun(UUID playerUuid, String runId, String dungeonId, String label, DungeonDifficulty difficulty, boolean custom, class_5321<class_1937> worldKey, class_2338 min, class_2338 max, class_2338 spawn, class_2338 center, class_5321<class_1937> returnWorldKey, class_2338 returnPos, List<DungeonGenerator.SpawnRoom> spawnRooms, class_2338 bossSpawn, int normalTarget, int targetKills, long startedTick) {
        this(playerUuid, runId, dungeonId, label, difficulty, custom, worldKey, min, max, spawn, center, returnWorldKey, returnPos, spawnRooms, bossSpawn, normalTarget, targetKills, startedTick, DungeonTheme.byEntryId(dungeonId), DungeonObjective.CLEAR, targetKills, -1L);
    }

    /**
     * Same as the full constructor below, except that forceReturnCountdown is fixed to true and
     * nativeHandoff to false.
     */
    public DungeonRun(UUID playerUuid, String runId, String dungeonId, String label, DungeonDifficulty difficulty, boolean custom, class_5321<class_1937> worldKey, class_2338 min, class_2338 max, class_2338 spawn, class_2338 center, class_5321<class_1937> returnWorldKey, class_2338 returnPos, List<DungeonGenerator.SpawnRoom> spawnRooms, class_2338 bossSpawn, int normalTarget, int targetKills, long startedTick, DungeonTheme theme, DungeonObjective objective, int objectiveTarget, long objectiveDeadlineTick) {
        this.playerUuid = playerUuid;
        this.runId = runId;
        this.dungeonId = dungeonId;
        this.label = label;
        this.difficulty = difficulty;
        this.custom = custom;
        this.worldKey = worldKey;
        this.min = min.method_10062();
        this.max = max.method_10062();
        this.spawn = spawn.method_10062();
        this.center = center.method_10062();
        this.returnWorldKey = returnWorldKey;
        this.returnPos = returnPos.method_10062();
        // A null list becomes empty. List.copyOf yields an unmodifiable list and rejects null
        // elements, so the room cursors see a list whose size never changes.
        this.spawnRooms = List.copyOf(spawnRooms == null ? List.of() : new ArrayList<>(spawnRooms));
        this.bossSpawn = bossSpawn.method_10062();
        this.normalTarget = normalTarget;
        this.targetKills = targetKills;
        this.startedTick = startedTick;
        // Wave and mission-boss intervals are first measured from the run start, not from tick 0.
        this.lastWaveTick = startedTick;
        this.lastMissionBossTick = startedTick;
        this.theme = theme == null ? DungeonTheme.BLACKSTONE : theme;
        this.objective = objective == null ? DungeonObjective.CLEAR : objective;
        // Clamped to at least 1; for example, 0 or -5 becomes 1.
        this.objectiveTarget = Math.max(1, objectiveTarget);
        this.objectiveDeadlineTick = objectiveDeadlineTick;
        this.forceReturnCountdown = true;
        this.nativeHandoff = false;
        // Registers the owner as a participant with a return target and stats. This is skipped if
        // returnWorldKey is null, because addParticipant ignores null arguments.
        this.addParticipant(playerUuid, returnWorldKey, returnPos);
    }

    /**
     * Full constructor; the body matches the one above but takes both flags from the caller.
     */
    public DungeonRun(
            UUID playerUuid,
            String runId,
            String dungeonId,
            String label,
            DungeonDifficulty difficulty,
            boolean custom,
            class_5321<class_1937> worldKey,
            class_2338 min,
            class_2338 max,
            class_2338 spawn,
            class_2338 center,
            class_5321<class_1937> returnWorldKey,
            class_2338 returnPos,
            List<DungeonGenerator.SpawnRoom> spawnRooms,
            class_2338 bossSpawn,
            int normalTarget,
            int targetKills,
            long startedTick,
            DungeonTheme theme,
            DungeonObjective objective,
            int objectiveTarget,
            long objectiveDeadlineTick,
            boolean forceReturnCountdown,
            boolean nativeHandoff
    ) {
        this.playerUuid = playerUuid;
        this.runId = runId;
        this.dungeonId = dungeonId;
        this.label = label;
        this.difficulty = difficulty;
        this.custom = custom;
        this.worldKey = worldKey;
        this.min = min.method_10062();
        this.max = max.method_10062();
        this.spawn = spawn.method_10062();
        this.center = center.method_10062();
        this.returnWorldKey = returnWorldKey;
        this.returnPos = returnPos.method_10062();
        this.spawnRooms = List.copyOf(spawnRooms == null ? List.of() : new ArrayList<>(spawnRooms));
        this.bossSpawn = bossSpawn.method_10062();
        this.normalTarget = normalTarget;
        this.targetKills = targetKills;
        this.startedTick = startedTick;
        this.lastWaveTick = startedTick;
        this.lastMissionBossTick = startedTick;
        this.theme = theme == null ? DungeonTheme.BLACKSTONE : theme;
        this.objective = objective == null ? DungeonObjective.CLEAR : objective;
        this.objectiveTarget = Math.max(1, objectiveTarget);
        this.objectiveDeadlineTick = objectiveDeadlineTick;
        this.forceReturnCountdown = forceReturnCountdown;
        this.nativeHandoff = nativeHandoff;
        this.addParticipant(playerUuid, returnWorldKey, returnPos);
    }

    public UUID playerUuid() {
        return this.playerUuid;
    }

    public String runId() {
        return this.runId;
    }

    public String dungeonId() {
        return this.dungeonId;
    }

    public String label() {
        return this.label;
    }

    public DungeonDifficulty difficulty() {
        return this.difficulty;
    }

    public boolean custom() {
        return this.custom;
    }

    public boolean forceReturnCountdown() {
        return this.forceReturnCountdown;
    }

    public boolean nativeHandoff() {
        return this.nativeHandoff;
    }

    public class_5321<class_1937> worldKey() {
        return this.worldKey;
    }

    public class_2338 min() {
        return this.min;
    }

    public class_2338 max() {
        return this.max;
    }

    public class_2338 spawn() {
        return this.spawn;
    }

    public class_2338 center() {
        return this.center;
    }

    public class_5321<class_1937> returnWorldKey() {
        return this.returnWorldKey;
    }

    public class_2338 returnPos() {
        return this.returnPos;
    }

    public List<DungeonGenerator.SpawnRoom> spawnRooms() {
        return this.spawnRooms;
    }

    public class_2338 bossSpawn() {
        return this.bossSpawn;
    }

    public int normalTarget() {
        return this.normalTarget;
    }

    public int targetKills() {
        return this.targetKills;
    }

    public DungeonTheme theme() {
        return this.theme;
    }

    public DungeonObjective objective() {
        return this.objective;
    }

    public int objectiveTarget() {
        return this.objectiveTarget;
    }

    /**
     * A LOOT objective reports the counter fed by addObjectiveProgress; every other objective
     * reports run-wide kills. A CLEAR run with 7 kills returns 7 whatever loot was added.
     */
    public int objectiveProgress() {
        return this.objective == DungeonObjective.LOOT ? this.objectiveProgress : this.kills;
    }

    /**
     * Negative counts are clamped to 0, so progress never goes down.
     */
    public void addObjectiveProgress(int count) {
        this.objectiveProgress += Math.max(0, count);
    }

    public long objectiveDeadlineTick() {
        return this.objectiveDeadlineTick;
    }

    public int kills() {
        return this.kills;
    }

    public int spawnedEnemies() {
        return this.spawnedEnemies;
    }

    /**
     * Overwrites the count, while addNormalSpawned below adds to its own counter.
     */
    public void setSpawnedEnemies(int spawnedEnemies) {
        this.spawnedEnemies = spawnedEnemies;
    }

    public int normalSpawned() {
        return this.normalSpawned;
    }

    public void addNormalSpawned(int count) {
        this.normalSpawned += Math.max(0, count);
    }

    /**
     * Plain round robin that ignores triggered rooms. With 3 rooms the cursor goes 0, 1, 2, 0, and
     * the room at the old cursor is returned. Returns null only when there are no rooms.
     */
    public DungeonGenerator.SpawnRoom nextSpawnRoom() {
        if (this.spawnRooms.isEmpty()) {
            return null;
        }
        DungeonGenerator.SpawnRoom room = this.spawnRooms.get(this.nextRoomIndex % this.spawnRooms.size());
        this.nextRoomIndex = (this.nextRoomIndex + 1) % this.spawnRooms.size();
        return room;
    }

    /**
     * Scans forward from the cursor and wraps at most once. With 4 rooms, cursor 1, and the rooms
     * at positions 1 and 2 triggered, it returns position 3 and sets the cursor to 0. It does not
     * mark the room, so a caller must call markRoomWaveTriggered. If every room is triggered it
     * returns null and leaves the cursor alone.
     */
    public DungeonGenerator.SpawnRoom nextUntriggeredSpawnRoom() {
        if (this.spawnRooms.isEmpty()) {
            return null;
        }
        for (int i = 0; i < this.spawnRooms.size(); i++) {
            DungeonGenerator.SpawnRoom room = this.spawnRooms.get((this.nextRoomIndex + i) % this.spawnRooms.size());
            if (!this.triggeredRoomIndices.contains(room.index())) {
                this.nextRoomIndex = (this.nextRoomIndex + i + 1) % this.spawnRooms.size();
                return room;
            }
        }
        return null;
    }

    public boolean isRoomWaveTriggered(int roomIndex) {
        return this.triggeredRoomIndices.contains(roomIndex);
    }

    /**
     * Returns true only on the first call for an index, so it can serve as a once-per-room guard.
     */
    public boolean markRoomWaveTriggered(int roomIndex) {
        return this.triggeredRoomIndices.add(roomIndex);
    }

    public DungeonBuff buff() {
        return this.buff;
    }

    public void setBuff(DungeonBuff buff) {
        this.buff = buff == null ? DungeonBuff.NONE : buff;
    }

    public boolean levelBypass() {
        return this.levelBypass;
    }

    public void setLevelBypass(boolean levelBypass) {
        this.levelBypass = levelBypass;
    }

    public void addTrackedEnemy(UUID uuid) {
        this.trackedEnemies.add(uuid);
    }

    public boolean isTrackedEnemy(UUID uuid) {
        return this.trackedEnemies.contains(uuid);
    }

    public void removeTrackedEnemy(UUID uuid) {
        this.trackedEnemies.remove(uuid);
    }

    public boolean noTrackedEnemiesLeft() {
        return this.trackedEnemies.isEmpty();
    }

    /**
     * Updates only the run-wide count; per-player credit goes through recordKill.
     */
    public void addKill(boolean boss) {
        ++this.kills;
        if (boss) {
            this.bossKilled = true;
        }
    }

    public boolean bossKilled() {
        return this.bossKilled;
    }

    public boolean bossSpawned() {
        return this.bossSpawned;
    }

    /**
     * Sets only the flag, leaving bossUuid and bossBar null.
     */
    public void markBossSpawned() {
        this.bossSpawned = true;
    }

    /**
     * Builds a boss bar titled with the given name, or with the label as literal text when name is
     * null, and starts its progress at 1.0.
     */
    public void markBossSpawned(UUID bossUuid, class_2561 name) {
        this.bossSpawned = true;
        this.bossUuid = bossUuid;
        this.bossBar = new class_3213(
                name == null ? class_2561.method_43470(this.label) : name,
                class_1259.class_1260.field_5783,
                class_1259.class_1261.field_5795
        );
        this.bossBar.method_5408(1.0F);
    }

    public UUID bossUuid() {
        return this.bossUuid;
    }

    public UUID missionBossUuid() {
        return this.missionBossUuid;
    }

    public void setMissionBossUuid(UUID missionBossUuid) {
        this.missionBossUuid = missionBossUuid;
    }

    public void clearMissionBossUuid() {
        this.missionBossUuid = null;
    }

    public class_3213 bossBar() {
        return this.bossBar;
    }

    /**
     * Calls method_14094 on the bar before dropping the reference. A second call finds null and
     * does nothing.
     */
    public void clearBossBar() {
        if (this.bossBar != null) {
            this.bossBar.method_14094();
            this.bossBar = null;
        }
    }

    public boolean bossRoomSealed() {
        return this.bossRoomSealed;
    }

    public void markBossRoomSealed() {
        this.bossRoomSealed = true;
    }

    public long lastWaveTick() {
        return this.lastWaveTick;
    }

    public void setLastWaveTick(long lastWaveTick) {
        this.lastWaveTick = lastWaveTick;
    }

    public long lastMissionBossTick() {
        return this.lastMissionBossTick;
    }

    public void setLastMissionBossTick(long lastMissionBossTick) {
        this.lastMissionBossTick = lastMissionBossTick;
    }

    public long rushDeadlineTick() {
        return this.rushDeadlineTick;
    }

    /**
     * The deadline is 100 ticks after the given tick; for example, tick 2000 gives 2100.
     */
    public void resetRushDeadline(long tick) {
        this.rushDeadlineTick = tick + 100L;
    }

    public long lastPoisonTick() {
        return this.lastPoisonTick;
    }

    public void setLastPoisonTick(long lastPoisonTick) {
        this.lastPoisonTick = lastPoisonTick;
    }

    public long lastBoundaryPullbackTick() {
        return this.lastBoundaryPullbackTick;
    }

    public void setLastBoundaryPullbackTick(long lastBoundaryPullbackTick) {
        this.lastBoundaryPullbackTick = lastBoundaryPullbackTick;
    }

    /**
     * Returns a copy, so a caller can call removeParticipant while iterating over the result.
     */
    public Set<UUID> participants() {
        return Set.copyOf(this.participants);
    }

    /**
     * Null arguments are ignored. Re-adding a player replaces their return target but keeps
     * existing stats, because computeIfAbsent only creates missing entries.
     */
    public void addParticipant(UUID uuid, class_5321<class_1937> returnWorldKey, class_2338 returnPos) {
        if (uuid == null || returnWorldKey == null || returnPos == null) {
            return;
        }
        this.participants.add(uuid);
        this.returnTargets.put(uuid, new ReturnTarget(returnWorldKey, returnPos.method_10062()));
        this.playerStats.computeIfAbsent(uuid, PlayerStats::new);
    }

    /**
     * Stats and attacker entries are kept, so a player who leaves still appears in statsSnapshot.
     */
    public void removeParticipant(UUID uuid) {
        this.participants.remove(uuid);
        this.returnTargets.remove(uuid);
        this.movementOrigins.remove(uuid);
        this.movedParticipants.remove(uuid);
        this.recoveryZoneOccupants.remove(uuid);
    }

    /**
     * Arms the gate only when more than one participant has an origin. With 3 participants and
     * origins for 2 it arms; with origins for only 1 it does not. Earlier origins and moves are
     * always discarded first.
     */
    public void beginPartyMovementGate(Map<UUID, class_243> origins, long tick) {
        this.movementOrigins.clear();
        this.movedParticipants.clear();
        if (this.participants.size() <= 1 || origins == null || origins.isEmpty()) {
            this.awaitingPartyMovement = false;
            return;
        }
        for (UUID participant : this.participants) {
            class_243 origin = origins.get(participant);
            if (origin != null) {
                this.movementOrigins.put(participant, origin);
            }
        }
        this.awaitingPartyMovement = this.movementOrigins.size() > 1;
        this.movementGateStartedTick = tick;
    }

    public boolean awaitingPartyMovement() {
        return this.awaitingPartyMovement;
    }

    /**
     * Ignored unless the gate is armed and this player had an origin. Once marked as moved, a
     * player stays marked even after walking back to the origin.
     */
    public void recordParticipantMovement(UUID uuid, class_243 position) {
        class_243 origin = this.movementOrigins.get(uuid);
        if (!this.awaitingPartyMovement || origin == null || position == null) {
            return;
        }
        if (DungeonPartyStartRules.hasStartedMoving(origin.field_1352, origin.field_1351, origin.field_1350, position.field_1352, position.field_1351, position.field_1350)) {
            this.movedParticipants.add(uuid);
        }
    }

    /**
     * Counts only the given online players that are marked as moved; offline players who moved are
     * not counted.
     */
    public int movedParticipantCount(Set<UUID> onlineParticipants) {
        if (onlineParticipants == null || onlineParticipants.isEmpty()) {
            return 0;
        }
        int moved = 0;
        for (UUID uuid : onlineParticipants) {
            if (this.movedParticipants.contains(uuid)) {
                moved++;
            }
        }
        return moved;
    }

    /**
     * With no gate, returns true at once. Otherwise every online player must be marked as moved.
     * Gate opened at 1000 and released at 1300: startedTick, lastWaveTick and lastMissionBossTick
     * each gain 300, and so do the deadlines if they are above 0. An online player with no origin
     * is never marked, so the gate stays shut while that player is passed in.
     */
    public boolean releasePartyMovementGateIfReady(Set<UUID> onlineParticipants, long tick) {
        if (!this.awaitingPartyMovement) {
            return true;
        }
        if (onlineParticipants == null || onlineParticipants.isEmpty() || !this.movedParticipants.containsAll(onlineParticipants)) {
            return false;
        }
        // Clamped so that a tick earlier than the gate start never moves the clocks backward.
        long pausedTicks = Math.max(0L, tick - this.movementGateStartedTick);
        this.startedTick += pausedTicks;
        this.lastWaveTick += pausedTicks;
        this.lastMissionBossTick += pausedTicks;
        if (this.objectiveDeadlineTick > 0L) {
            this.objectiveDeadlineTick += pausedTicks;
        }
        if (this.rushDeadlineTick > 0L) {
            this.rushDeadlineTick += pausedTicks;
        }
        this.awaitingPartyMovement = false;
        this.movementOrigins.clear();
        this.movedParticipants.clear();
        return true;
    }

    /**
     * Returns true only on entry. Repeated calls while inside return false, and a call with inside
     * false clears membership so the next entry counts again.
     */
    public boolean enterRecoveryZone(UUID uuid, boolean inside) {
        if (uuid == null) {
            return false;
        }
        if (!inside) {
            this.recoveryZoneOccupants.remove(uuid);
            return false;
        }
        return this.recoveryZoneOccupants.add(uuid);
    }

    public void resetRecoveryZone(UUID uuid) {
        this.recoveryZoneOccupants.remove(uuid);
    }

    /**
     * Creates an empty entry when missing, including for players who are not participants.
     */
    public PlayerStats stats(UUID uuid) {
        return this.playerStats.computeIfAbsent(uuid, PlayerStats::new);
    }

    /**
     * Each entry is copied, so later damage or kills do not change the returned list. The order
     * follows HashMap iteration.
     */
    public List<PlayerStats> statsSnapshot() {
        return this.playerStats.values().stream().map(PlayerStats::copy).toList();
    }

    /**
     * Only participants with a positive amount are credited. Recording the attacker lets
     * attackersFor later list everyone who hit this target.
     */
    public void recordDamageDealt(UUID playerUuid, UUID targetUuid, float amount) {
        if (playerUuid == null || targetUuid == null || amount <= 0.0F || !this.participants.contains(playerUuid)) {
            return;
        }
        this.stats(playerUuid).addDamageDealt(amount);
        this.enemyAttackers.computeIfAbsent(targetUuid, ignored -> new HashSet<>()).add(playerUuid);
    }

    public void recordDamageTaken(UUID playerUuid, float amount) {
        if (playerUuid == null || amount <= 0.0F || !this.participants.contains(playerUuid)) {
            return;
        }
        this.stats(playerUuid).addDamageTaken(amount);
    }

    public void recordKill(UUID playerUuid) {
        if (playerUuid == null || !this.participants.contains(playerUuid)) {
            return;
        }
        this.stats(playerUuid).addKill();
    }

    /**
     * Returns a copy, or an empty set for null or unknown targets.
     */
    public Set<UUID> attackersFor(UUID targetUuid) {
        if (targetUuid == null) {
            return Set.of();
        }
        return Set.copyOf(this.enemyAttackers.getOrDefault(targetUuid, Set.of()));
    }

    public void clearAttackersFor(UUID targetUuid) {
        if (targetUuid != null) {
            this.enemyAttackers.remove(targetUuid);
        }
    }

    /**
     * Players without their own entry fall back to the run's return world and position.
     */
    public ReturnTarget returnTarget(UUID uuid) {
        return this.returnTargets.getOrDefault(uuid, new ReturnTarget(this.returnWorldKey, this.returnPos));
    }

    public long startedTick() {
        return this.startedTick;
    }

    public boolean completed() {
        return this.completed;
    }

    public void markCompleted() {
        this.completed = true;
    }

    public boolean failed() {
        return this.failed;
    }

    public void markFailed() {
        this.failed = true;
    }

    /**
     * Inclusive box test on all three axes in the run's world. With min x 0 and max x 10, x 10 is
     * inside and x 11 is outside. If min exceeds max on an axis, nothing matches.
     */
    public boolean contains(class_5321<class_1937> world, class_2338 pos) {
        return this.worldKey.equals(world) && pos.method_10263() >= this.min.method_10263() && pos.method_10263() <= this.max.method_10263() && pos.method_10264() >= this.min.method_10264() && pos.method_10264() <= this.max.method_10264() && pos.method_10260() >= this.min.method_10260() && pos.method_10260() <= this.max.method_10260();
    }

    public record ReturnTarget(class_5321<class_1937> worldKey, class_2338 pos) {}

    /**
     * Counters for one player. The mutators are private, so only the enclosing run changes them,
     * through the record methods. Outside code reads them live through stats or as copies through
     * statsSnapshot.
     */
    public static final class PlayerStats {
        private final UUID uuid;
        private int kills;
        private float damageDealt;
        private float damageTaken;

        private PlayerStats(UUID uuid) {
            this.uuid = uuid;
        }

        private PlayerStats(UUID uuid, int kills, float damageDealt, float damageTaken) {
            this.uuid = uuid;
            this.kills = kills;
            this.damageDealt = damageDealt;
            this.damageTaken = damageTaken;
        }

        public UUID uuid() {
            return this.uuid;
        }

        public int kills() {
            return this.kills;
        }

        /**
         * Float totals are rounded to the nearest int; 12.5 gives 13.
         */
        public int damageDealtRounded() {
            return Math.round(this.damageDealt);
        }

        public int damageTakenRounded() {
            return Math.round(this.damageTaken);
        }

        private void addKill() {
            ++this.kills;
        }

        private void addDamageDealt(float amount) {
            // Negative amounts are clamped to 0, so totals never decrease.
            this.damageDealt += Math.max(0.0F, amount);
        }

        private void addDamageTaken(float amount) {
            this.damageTaken += Math.max(0.0F, amount);
        }

        /**
         * Builds a detached copy with the same four values, used by statsSnapshot.
         */
        private PlayerStats copy() {
            return new PlayerStats(this.uuid, this.kills, this.damageDealt, this.damageTaken);
        }
    }
}
