// Stand-in for Minecraft's MinecraftServer: worlds, players, commands, tasks and the tick loop of the stand-in game.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7157;
import net.minecraft.class_7924;
import stubhost.net.PayloadWire;
import stubhost.server.DataFiles;

public class MinecraftServer implements Executor {
    private final Path runDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_3312 userCache;
    private class_2989 advancementLoader;
    private class_2170 commandManager;
    private Long seed;
    private int ticks;
    private volatile boolean running;
    private volatile Thread serverThread;
    /**
     * This is never changed here, so PvP is always on, unlike a real server, which reads the pvp
     * setting from its properties.
     */
    private boolean pvp = true;
    /**
     * This is always survival here, while a real server takes the default game mode from the
     * world's settings.
     */
    private class_1934 defaultGameMode = class_1934.SURVIVAL;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir.toAbsolutePath().normalize();
        this.userCache = new class_3312(this.runDir.resolve("usercache.json"));
    }

    // --- lifecycle -------------------------------------------------------------

    /** Creates the worlds, registers the commands, then fires SERVER_STARTED. */
    public void startServer() {
        serverThread = Thread.currentThread();
        try {
            Files.createDirectories(method_27050(class_5218.field_24188));
        } catch (IOException e) {
            throw new IllegalStateException("cannot create the world folder", e);
        }
        // Worlds come from the three vanilla keys plus the dimension data files, with void decided
        // from the generator JSON. Minecraft builds its worlds from the dimension registry and the
        // level data instead.
        long worldSeed = getSeed();
        addWorld(class_1937.field_25179, false);
        addWorld(key("minecraft", "the_nether"), false);
        addWorld(key("minecraft", "the_end"), false);
        for (DataFiles.Entry file : DataFiles.find("dimension")) {
            class_5321<class_1937> key = key(file.namespace(), file.path());
            if (!worlds.containsKey(key)) addWorld(key, isVoid(file.text()));
        }
        advancementLoader = new class_2989();
        commandManager = new class_2170();
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157(),
                class_2170.class_5364.INTEGRATED);
        running = true;
        System.out.println("[server] started with seed " + worldSeed + ", worlds " + worlds.keySet().stream()
                .map(k -> k.method_29177().toString()).toList());
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One server tick: queued tasks, counter, client payloads, worlds, END_SERVER_TICK. */
    public void tick() {
        serverThread = Thread.currentThread();
        runTasks();
        ticks++;
        PayloadWire.deliverServer(this);
        for (class_3218 world : new ArrayList<>(worlds.values())) {
            world.tickWorld();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** SERVER_STOPPING, players disconnected, persistent states saved, SERVER_STOPPED. */
    public void stopServer() {
        if (!running) return;
        running = false;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) {
            disconnect(player);
        }
        runTasks();
        // Only persistent states are saved here, while a real server also saves chunks, players
        // and level data when it stops.
        for (class_3218 world : worlds.values()) {
            world.method_17983().saveAll();
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    // --- players and commands -------------------------------------------------

    /** A player joins (or the one already online with this name is returned). */
    public class_3222 joinPlayer(String name) {
        class_3222 online = playerManager.getPlayerByName(name);
        if (online != null) return online;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        class_3218 world = method_30002();
        class_3222 player = new class_3222(this, world, profile);
        class_2338 spawn = world.method_43126();
        player.setPosInternal(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        world.addEntityInternal(player);
        playerManager.addPlayer(player);
        userCache.add(profile);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, PayloadWire.serverSender(player), this);
        return player;
    }

    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        player.method_51469().removeEntityInternal(player);
        player.remove(net.minecraft.class_1297.RemovalReason.DISCARDED);
        playerManager.removePlayer(player);
    }

    /** The operator level of the player's entry in ops.json in the run folder, as a server keeps it; 0 when not listed. */
    public int getPermissionLevel(GameProfile profile) {
        // This reads ops.json on each call and matches entries by name, ignoring case, unlike
        // Minecraft, which keeps the operator list in memory and keys its entries by profile UUID.
        Path file = runDir.resolve("ops.json");
        try {
            if (!Files.exists(file)) return 0;
            for (JsonElement entry : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject op = entry.getAsJsonObject();
                if (op.has("name") && op.get("name").getAsString().equalsIgnoreCase(profile.getName())) {
                    return op.has("level") ? op.get("level").getAsInt() : 4;
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[server] cannot read " + file + ": " + e);
        }
        return 0;
    }

    /** Runs a command line as the player (or as the console when player is null). */
    public int runCommand(class_3222 player, String line) {
        return commandManager.execute(new class_2168(this, player), line);
    }

    // --- tasks ------------------------------------------------------------------

    /** Runs now on the server thread, else queued for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (method_18854() && running) task.run();
        else tasks.add(task);
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[server] error executing task");
                e.printStackTrace();
            }
        }
    }

    public boolean method_18854() {
        return Thread.currentThread() == serverThread;
    }

    // --- worlds -----------------------------------------------------------------

    private static class_5321<class_1937> key(String namespace, String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655(namespace, path));
    }

    private void addWorld(class_5321<class_1937> key, boolean voidWorld) {
        worlds.put(key, new class_3218(this, key, voidWorld));
    }

    /** Void when the generator is flat without layers, or names a void generator. */
    private static boolean isVoid(String json) {
        try {
            JsonObject generator = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("generator");
            if (generator == null) return false;
            String type = generator.has("type") ? generator.get("type").getAsString() : "";
            if (type.contains("void")) return true;
            if (!type.equals("minecraft:flat") && !type.equals("flat")) return false;
            JsonObject settings = generator.getAsJsonObject("settings");
            JsonElement layers = settings == null ? null : settings.get("layers");
            return layers == null || !layers.isJsonArray() || layers.getAsJsonArray().isEmpty();
        } catch (RuntimeException e) {
            System.err.println("[server] bad dimension file: " + e);
            return false;
        }
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_5455.class_6890 method_30611() {
        return class_5455.class_6890.INSTANCE;
    }

    /** The world seed: kept in world/seed.txt, random on first start unless set before. */
    public long getSeed() {
        // The seed is kept in world/seed.txt here, unlike Minecraft, which stores it in the
        // world's level data.
        if (seed == null) {
            Path file = method_27050(class_5218.field_24188).resolve("seed.txt");
            try {
                if (Files.exists(file)) seed = Long.parseLong(Files.readString(file).trim());
            } catch (IOException | NumberFormatException e) {
                System.err.println("[server] cannot read " + file + ": " + e);
            }
            if (seed == null) {
                seed = new java.util.Random().nextLong();
                try {
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, Long.toString(seed));
                } catch (IOException e) {
                    System.err.println("[server] cannot write " + file + ": " + e);
                }
            }
        }
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    // --- plain getters ----------------------------------------------------------

    public Path getRunDir() {
        return runDir;
    }

    public Path method_27050(class_5218 path) {
        return runDir.resolve("world").resolve(path.relativePath()).normalize();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public int method_3780() {
        return ticks;
    }

    public boolean method_3806() {
        return running;
    }

    public class_1934 method_3790() {
        return defaultGameMode;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    public class_2989 method_3851() {
        return advancementLoader;
    }

    public boolean isPvpEnabled() {
        return pvp;
    }
}
