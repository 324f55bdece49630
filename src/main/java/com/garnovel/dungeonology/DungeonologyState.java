/*
 * Keeps two kinds of counter for a server: a dungeon slot allocator, and completion counts stored
 * per player, dungeon and difficulty under one combined string key. get fetches the shared
 * instance by a fixed name and builds it with TYPE's constructor or fromNbt. method_75 writes the
 * same fields back out. Each mutating method calls method_80 after changing a value.
 */
package com.garnovel.dungeonology;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class DungeonologyState extends class_18 {
	private static final class_18.class_8645<DungeonologyState> TYPE = new class_18.class_8645<>(DungeonologyState::new, DungeonologyState::fromNbt, null);

	private final Map<String, Integer> completionCounters = new HashMap<>();
	private int nextDungeonSlot;

	public static DungeonologyState get(MinecraftServer server) {
		class_26 manager = server.method_30002().method_17983();
		return manager.method_17924(TYPE, "garnovel_dungeonology_state");
	}

	public int allocateDungeonSlot() {
		// The increment happens after the read, so a fresh state hands out 0, then 1, then 2.
		int slot = this.nextDungeonSlot++;
		this.method_80();
		return slot;
	}

	public int incrementCompletion(UUID playerUuid, String dungeonId, DungeonDifficulty difficulty) {
		String key = counterKey(playerUuid, dungeonId, difficulty);
		// A key with no entry counts as 0, so the first completion stored for a triple returns 1.
		int value = this.completionCounters.getOrDefault(key, 0) + 1;
		this.completionCounters.put(key, value);
		this.method_80();
		return value;
	}

	public int getCompletionCount(UUID playerUuid, String dungeonId, DungeonDifficulty difficulty) {
		return this.completionCounters.getOrDefault(counterKey(playerUuid, dungeonId, difficulty), 0);
	}

	private static String counterKey(UUID playerUuid, String dungeonId, DungeonDifficulty difficulty) {
		// The three parts are joined with "|" into one string, and method_75 saves that string as
		// each entry's "key".
		return playerUuid + "|" + dungeonId + "|" + difficulty.id();
	}

	@Override
	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
		nbt.method_10569("nextDungeonSlot", this.nextDungeonSlot);
		class_2499 counters = new class_2499();
		for (Map.Entry<String, Integer> entry : this.completionCounters.entrySet()) {
			class_2487 counter = new class_2487();
			counter.method_10582("key", entry.getKey());
			counter.method_10569("value", entry.getValue());
			counters.add(counter);
		}
		nbt.method_10566("completionCounters", counters);
		return nbt;
	}

	public static DungeonologyState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
		DungeonologyState state = new DungeonologyState();
		// An absent or negative stored slot value starts allocation at 0.
		state.nextDungeonSlot = Math.max(0, nbt.method_10550("nextDungeonSlot"));
		// Counters are loaded only when "completionCounters" has the expected tag type; otherwise
		// the state starts with no counts.
		if (nbt.method_10573("completionCounters", 9)) {
			class_2499 counters = nbt.method_10554("completionCounters", 10);
			for (int i = 0; i < counters.size(); i++) {
				class_2487 counter = counters.method_10602(i);
				String key = counter.method_10558("key");
				// Entries with a blank key are skipped, and negative values are raised to 0.
				if (!key.isBlank()) {
					state.completionCounters.put(key, Math.max(0, counter.method_10550("value")));
				}
			}
		}
		return state;
	}
}
