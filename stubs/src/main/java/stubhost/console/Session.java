// Stand-in host: one game session - the server and its worlds, the mod's entry points, the local player and its client, and what the player sees.
package stubhost.console;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Consumer;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import stubhost.client.ClientHost;
import stubhost.net.PayloadWire;
import stubhost.server.ChatPacket;

public final class Session {
    // The game calls the main and client entry points once per process, before any world.
    private static boolean initialised;

    final MinecraftServer server;
    final String playerName;
    private final Consumer<String> out;
    private class_437 shownScreen;
    private String drainingFor;
    private final Map<String, String> lastPayloads = new HashMap<>();
    /** The chat lines the local player received, newest last (their click events can be clicked). */
    final List<class_2561> chat = new ArrayList<>();
    private boolean running;
    private final String runDir;
    private String previousRunDir;

    public Session(Path runDir, String playerName, Consumer<String> out) {
        try {
            Files.createDirectories(runDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.runDir = runDir.toAbsolutePath().toString();
        this.server = new MinecraftServer(runDir);
        this.playerName = playerName;
        this.out = out;
    }

    public void start() {
        // FabricLoader's game and config dirs follow the property; put back on stop.
        previousRunDir = System.setProperty("stubhost.runDir", runDir);
        if (!initialised) {
            initialised = true;
            for (ModInitializer init : entrypoints("main", ModInitializer.class)) init.onInitialize();
            for (ClientModInitializer init : entrypoints("client", ClientModInitializer.class)) init.onInitializeClient();
        }
        class_3244.packetListener = (player, packet) -> {
            if (packet instanceof ChatPacket line && !line.overlay() && prefix(player.method_7334().getName()).isEmpty()) chat.add(line.text());
            say(prefix(player.method_7334().getName()) + packet.describe());
        };
        PayloadWire.clientListener = payload -> {
            // A payload repeating the last one of its id for this player shows nothing new: not printed again.
            String line = prefix(drainingFor) + "[payload] " + payload.method_56479().id() + " " + fields(payload);
            if (!line.equals(lastPayloads.put(prefix(drainingFor) + payload.method_56479().id(), line))) say(line);
        };
        ClientHost.screenListener = this::screenChanged;
        class_634.commandSink = line -> server.runCommand(player(), line);
        ClientHost.onlinePlayers = () -> {
            List<GameProfile> profiles = new ArrayList<>();
            for (class_3222 p : server.method_3760().method_14571()) profiles.add(p.method_7334());
            return profiles;
        };
        server.startServer();
        class_3222 player = server.joinPlayer(playerName);
        ClientHost.connect(player.method_7334());
        running = true;
    }

    /** The stopping and stopped events, players disconnected, states saved; then the client leaves. */
    public void stop() {
        if (!running) return;
        running = false;
        server.stopServer();
        ClientHost.disconnect();
        class_3244.packetListener = null;
        PayloadWire.clientListener = null;
        ClientHost.screenListener = null;
        class_634.commandSink = null;
        if (previousRunDir == null) System.clearProperty("stubhost.runDir");
        else System.setProperty("stubhost.runDir", previousRunDir);
    }

    public boolean running() {
        return running;
    }

    /** The local player's current server object (a new one after each respawn). */
    class_3222 player() {
        return server.method_3760().getPlayerByName(playerName);
    }

    /** Server and client each advance one tick; other players' payloads are shown under their names. */
    void tick() {
        server.tick();
        drainingFor = null;
        ClientHost.tick();
        for (class_3222 other : new ArrayList<>(server.method_3760().method_14571())) {
            if (other.method_7334().getName().equalsIgnoreCase(playerName)) continue;
            drainingFor = other.method_7334().getName();
            PayloadWire.drainClient(other.method_5667());
        }
        drainingFor = null;
    }

    /** The ModMenu config screen of the first mod offering one, over the open screen. */
    boolean openConfig() {
        for (ModMenuApi api : entrypoints("modmenu", ModMenuApi.class)) {
            class_437 screen = api.getModConfigScreenFactory().create(ClientHost.client().field_1755);
            if (screen != null) {
                ClientHost.client().method_1507(screen);
                return true;
            }
        }
        return false;
    }

    void say(String line) {
        out.accept(line);
    }

    private String prefix(String name) {
        return name == null || name.equalsIgnoreCase(playerName) ? "" : "[" + name + "] ";
    }

    private void screenChanged(class_437 next) {
        if (shownScreen != null) say("[screen] closed " + shownScreen.getClass().getSimpleName());
        if (next != null) say("[screen] opened " + describe(next));
        shownScreen = next;
    }

    static String describe(class_437 screen) {
        class_2561 title = screen.getTitle();
        return screen.getClass().getSimpleName() + " \"" + (title == null ? "" : title.getString()) + "\"";
    }

    /** A payload's fields as name=value (texts resolved, nested records and lists opened). */
    static String fields(Object value) {
        if (value instanceof class_2561 text) return "\"" + text.getString() + "\"";
        if (value instanceof Collection<?> list) {
            StringJoiner joiner = new StringJoiner(", ", "[", "]");
            for (Object item : list) joiner.add(fields(item));
            return joiner.toString();
        }
        if (value == null || !value.getClass().isRecord()) return String.valueOf(value);
        StringJoiner joiner = new StringJoiner(", ", "{", "}");
        for (RecordComponent component : value.getClass().getRecordComponents()) {
            try {
                component.getAccessor().setAccessible(true);
                joiner.add(component.getName() + "=" + fields(component.getAccessor().invoke(value)));
            } catch (ReflectiveOperationException e) {
                joiner.add(component.getName() + "=?");
            }
        }
        return joiner.toString();
    }

    /** Instances of the classes every fabric.mod.json names under this entry point key, made through the game's class loader. */
    static <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            JsonObject json = mod.getMetadata().rawJson();
            if (json == null || !json.has("entrypoints") || !json.getAsJsonObject("entrypoints").has(key)) continue;
            for (JsonElement entry : json.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    Class<?> cls = Class.forName(name, true, loader);
                    result.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create entry point " + name + " of " + mod.getMetadata().getId(), e);
                }
            }
        }
        return result;
    }
}
