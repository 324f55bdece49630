// Stand-in for Fabric Loader's FabricLoader: mods from every fabric.mod.json on the class path and in run/mods, run/config.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Map<String, ModContainer> mods;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** stubhost.runDir when set, else "run" under the working directory. */
    public Path getGameDir() {
        String runDir = System.getProperty("stubhost.runDir");
        return (runDir != null && !runDir.isEmpty() ? Path.of(runDir) : Path.of("run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config directory " + dir, e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(new ArrayList<>(new java.util.LinkedHashSet<>(mods().values())));
    }

    private Map<String, ModContainer> mods() {
        Map<String, ModContainer> m = mods;
        if (m == null) {
            synchronized (this) {
                m = mods;
                if (m == null) {
                    m = scan();
                    mods = m;
                }
            }
        }
        return m;
    }

    private static Map<String, ModContainer> scan() {
        Map<String, ModContainer> result = new LinkedHashMap<>();
        // Minecraft is always reported with the fixed version written here, whereas Fabric Loader
        // reports the version of the game that is actually running.
        result.put("minecraft", container("minecraft", "Minecraft", "1.21.1", new JsonObject()));
        result.put("java", container("java", "Java", System.getProperty("java.specification.version", "17"), new JsonObject()));
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = FabricLoader.class.getClassLoader();
        try {
            Enumeration<URL> urls = cl.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                JsonObject json;
                try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonElement root = JsonParser.parseReader(r);
                    if (!root.isJsonObject()) continue;
                    json = root.getAsJsonObject();
                } catch (RuntimeException e) {
                    System.err.println("[FabricLoader] bad fabric.mod.json at " + url + ": " + e);
                    continue;
                }
                add(result, json);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot list fabric.mod.json files", e);
        }
        // Mods in the game directory's mods/ folder: for the stand-in, one fabric.mod.json (any *.json file) a mod.
        Path modsDir = INSTANCE.getGameDir().resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(modsDir, "*.json")) {
                for (Path file : files) {
                    JsonElement root = JsonParser.parseString(Files.readString(file));
                    if (root.isJsonObject()) add(result, root.getAsJsonObject());
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[FabricLoader] cannot read the mods in " + modsDir + ": " + e);
            }
        }
        return result;
    }

    private static void add(Map<String, ModContainer> result, JsonObject json) {
        // Here an entry without an id is dropped silently, and a missing version becomes 0.0.0.
        // Fabric Loader rejects metadata that lacks either field.
        if (!json.has("id")) return;
        String id = json.get("id").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;
        String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
        ModContainer c = container(id, name, version, json);
        result.putIfAbsent(id, c);
        if (json.has("provides") && json.get("provides").isJsonArray()) {
            for (JsonElement p : json.getAsJsonArray("provides")) {
                result.putIfAbsent(p.getAsString(), c);
            }
        }
    }

    private static ModContainer container(String id, String name, String version, JsonObject json) {
        Version v = () -> version;
        ModMetadata meta = new ModMetadata() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public Version getVersion() {
                return v;
            }

            @Override
            public JsonObject rawJson() {
                return json;
            }
        };
        return () -> meta;
    }
}
