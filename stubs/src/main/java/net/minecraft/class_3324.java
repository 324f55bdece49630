// Stand-in for Minecraft's PlayerManager (class_3324): the online players, their advancement trackers, respawns.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, class_3222> byUuid = new HashMap<>();
    private final Map<UUID, class_2985> trackers = new HashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        return byUuid.get(uuid);
    }

    public class_3222 getPlayerByName(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public void addPlayer(class_3222 player) {
        players.add(player);
        byUuid.put(player.method_5667(), player);
    }

    public void removePlayer(class_3222 player) {
        players.remove(player);
        byUuid.remove(player.method_5667(), player);
        trackers.remove(player.method_5667());
    }

    public class_2985 getAdvancementTracker(class_3222 player) {
        UUID uuid = player.method_5667();
        class_2985 tracker = trackers.computeIfAbsent(uuid, id -> new class_2985(server,
                server.method_27050(class_5218.field_24188).resolve("advancements").resolve(id + ".json"), player));
        tracker.setOwner(player);
        return tracker;
    }

    /** A new player object with the same profile at the spawn point (or the overworld spawn); fires AFTER_RESPAWN. */
    public class_3222 respawnPlayer(class_3222 old, boolean alive) {
        // Minecraft checks that a stored bed or respawn anchor is still there and finds a free
        // spot around it; this stub takes the stored position whenever its world loads and places
        // the player at that block's centre unchecked.
        class_3218 world = old.method_26280() == null ? null : server.method_3847(old.method_26281());
        class_2338 spawn = world == null ? null : old.method_26280();
        if (world == null) {
            world = server.method_30002();
            spawn = world.method_43126();
        }
        old.method_51469().removeEntityInternal(old);
        old.remove(class_1297.RemovalReason.DISCARDED);
        class_3222 player = new class_3222(server, world, old.method_7334());
        player.copyFrom(old, alive);
        player.setPosInternal(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        world.addEntityInternal(player);
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, player);
        else players.add(player);
        byUuid.put(player.method_5667(), player);
        class_2985 tracker = trackers.get(player.method_5667());
        if (tracker != null) tracker.setOwner(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, alive);
        return player;
    }
}
