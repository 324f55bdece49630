// Stand-in for Minecraft's DynamicRegistryManager (class_5455): the data-driven registries (biomes, structures).
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Only two registries, biomes and structures, exist here, so a lookup of any other registry key
 * throws; the game's manager holds many more.
 */
public class class_5455 implements class_7225.class_7874 {
    private final class_2378<class_1959> biomes = new class_2378<>(class_7924.field_41236);
    private final class_2378<class_3195> structures = new class_2378<>(class_7924.field_41246);
    private final Map<class_2960, class_2378<?>> byKey = new LinkedHashMap<>();

    /** The one registry manager of the stand-in game: vanilla biomes and structures, then every
     *  data/<ns>/worldgen/structure/*.json found on the class path. */
    public static class_5455 builtin() {
        return class_6890.INSTANCE;
    }

    /** The immutable registry manager the server hands out (the only one there is). */
    public static final class class_6890 extends class_5455 {
        public static final class_6890 INSTANCE = new class_6890();

        private class_6890() {
            super();
        }
    }

    private class_5455() {
        byKey.put(class_7924.field_41236.method_29177(), biomes);
        byKey.put(class_7924.field_41246.method_29177(), structures);
        load();
    }

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<?> registry = byKey.get(key.method_29177());
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.method_29177());
        }
        return (class_2378<E>) registry;
    }

    public class_2378<class_1959> biomes() {
        return biomes;
    }

    public class_2378<class_3195> structures() {
        return structures;
    }

    /** The registry entry of the biome with this id, registering a new biome for an unknown id. */
    public synchronized class_6880<class_1959> biome(class_2960 id) {
        class_1959 biome = biomes.get(id);
        // An unknown id creates and registers an empty biome here; the game registers nothing on
        // lookup.
        if (biome == null) {
            biome = class_2378.method_10230(biomes, id, new class_1959());
        }
        return biomes.entryOf(biome);
    }

    private static class_2960 mc(String path) {
        return class_2960.method_60655("minecraft", path);
    }

    private void load() {
        for (String b : new String[] {"plains", "nether_wastes", "the_end", "the_void", "deep_dark"}) {
            biome(mc(b));
        }
        // Only these three biome tags exist, with these members; tag files under data are never
        // read, unlike the game, where is_overworld holds many more biomes.
        tagBiome("is_overworld", "plains", "deep_dark");
        tagBiome("is_nether", "nether_wastes");
        tagBiome("is_end", "the_end");

        structure(mc("stronghold"), biomeList("#minecraft:is_overworld"));
        structure(mc("village_plains"), biomeList("minecraft:plains"));
        structure(mc("mineshaft"), biomeList("#minecraft:is_overworld"));
        structure(mc("ancient_city"), biomeList("minecraft:deep_dark"));
        structure(mc("fortress"), biomeList("#minecraft:is_nether"));
        structure(mc("bastion_remnant"), biomeList("#minecraft:is_nether"));
        // The stand-in End has the one biome minecraft:the_end.
        structure(mc("end_city"), biomeList("minecraft:the_end"));

        for (Map.Entry<class_2960, JsonObject> e : readStructureFiles().entrySet()) {
            // A class-path file cannot replace a structure already registered above, whereas in
            // the game a data pack can override a vanilla structure.
            if (structures.containsId(e.getKey())) continue;
            JsonElement biomesJson = e.getValue().get("biomes");
            List<class_6880<class_1959>> list = new ArrayList<>();
            if (biomesJson != null && biomesJson.isJsonArray()) {
                for (JsonElement el : (JsonArray) biomesJson) list.addAll(biomeList(el.getAsString()));
            } else if (biomesJson != null && biomesJson.isJsonPrimitive()) {
                list.addAll(biomeList(biomesJson.getAsString()));
            }
            structure(e.getKey(), list);
        }
    }

    private void tagBiome(String tag, String... ids) {
        class_6862<class_1959> key = class_6862.method_40092(class_7924.field_41236, mc(tag));
        for (String id : ids) biomes.addToTag(key, biome(mc(id)).comp_349());
    }

    /** "ns:biome" or "#ns:tag" as a list of biome entries (an unknown tag is empty). */
    private List<class_6880<class_1959>> biomeList(String ref) {
        List<class_6880<class_1959>> list = new ArrayList<>();
        if (ref.startsWith("#")) {
            class_6862<class_1959> tag = class_6862.method_40092(class_7924.field_41236, class_2960.method_60654(ref.substring(1)));
            for (class_1959 biome : biomes) {
                if (biomes.isInTag(tag, biome)) list.add(biomes.entryOf(biome));
            }
        } else {
            list.add(biome(class_2960.method_60654(ref)));
        }
        return list;
    }

    private void structure(class_2960 id, List<class_6880<class_1959>> validBiomes) {
        class_2378.method_10230(structures, id, new class_3195(new class_6885.class_6886<>(validBiomes)));
    }

    /**
     * Structure files come from data folders on the class path, not from the world's enabled data
     * packs as in the game.
     */
    private static Map<class_2960, JsonObject> readStructureFiles() {
        Map<class_2960, JsonObject> found = new TreeMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_5455.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String path : listUnder(root)) {
                    // path is "<ns>/worldgen/structure/<name>.json" relative to data/
                    String[] parts = path.split("/", 4);
                    if (parts.length < 4 || !parts[1].equals("worldgen") || !parts[2].equals("structure")
                            || !parts[3].endsWith(".json")) continue;
                    String name = parts[3].substring(0, parts[3].length() - 5);
                    class_2960 id = class_2960.method_12829(parts[0] + ":" + name);
                    if (id == null || found.containsKey(id)) continue;
                    try (InputStream in = loader.getResourceAsStream("data/" + path)) {
                        if (in == null) continue;
                        JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                        if (json.isJsonObject()) found.put(id, json.getAsJsonObject());
                    } catch (RuntimeException bad) {
                        // Not valid JSON: skipped like the game skips a broken data file.
                    }
                }
            }
        } catch (IOException ignored) {
            // No data on the class path.
        }
        return found;
    }

    /** Relative paths of the files under a "data" resource root (a directory or a jar entry). */
    private static List<String> listUnder(URL root) throws IOException {
        List<String> paths = new ArrayList<>();
        if ("file".equals(root.getProtocol())) {
            Path dir;
            try {
                dir = Paths.get(root.toURI());
            } catch (java.net.URISyntaxException e) {
                return paths;
            }
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.filter(Files::isRegularFile).forEach(p -> paths.add(dir.relativize(p).toString().replace('\\', '/')));
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            try (JarFile jar = new JarFile(connection.getJarFileURL().getFile())) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith("data/") && !name.endsWith("/")) paths.add(name.substring(5));
                }
            }
        }
        return paths;
    }
}
