// Stand-in host helper: finds data/<namespace>/<kind>/**.json files on the class path (for dimensions, advancements).
package stubhost.server;

import java.io.IOException;
import java.io.InputStream;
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
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class DataFiles {
    /** One file: namespace, path under the kind folder without ".json", and its text. */
    public record Entry(String namespace, String path, String text) {
    }

    private DataFiles() {
    }

    /** Every data/<ns>/<kind>/...json on the context class loader's roots and the class path, first copy wins. */
    public static List<Entry> find(String kind) {
        Map<String, Entry> found = new LinkedHashMap<>();
        List<Path> roots = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = DataFiles.class.getClassLoader();
        try {
            // Both "data" and "data/" are looked up, because class loaders differ on whether a
            // directory name needs the trailing slash to resolve.
            for (String name : new String[] {"data", "data/"}) {
                Enumeration<URL> urls = loader.getResources(name);
                while (urls.hasMoreElements()) {
                    Path root = rootOf(urls.nextElement());
                    if (root != null && !roots.contains(root)) roots.add(root);
                }
            }
        } catch (IOException ignored) {
        }
        // Class path entries are added as well as the loader's roots, and normalized paths keep a
        // root from being scanned twice.
        for (String part : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (part.isEmpty()) continue;
            Path root = Paths.get(part).toAbsolutePath().normalize();
            if (!roots.contains(root)) roots.add(root);
        }
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) scanDir(root, kind, found);
                else if (Files.isRegularFile(root)) scanJar(root, kind, found);
            } catch (IOException e) {
                System.err.println("[stubhost] cannot read " + root + ": " + e);
            }
        }
        return new ArrayList<>(found.values());
    }

    private static Path rootOf(URL url) {
        try {
            if ("file".equals(url.getProtocol())) {
                return Paths.get(url.toURI()).getParent().toAbsolutePath().normalize();
            }
            if ("jar".equals(url.getProtocol())) {
                String spec = url.getPath();
                int bang = spec.indexOf("!/");
                return Paths.get(new URL(spec.substring(0, bang)).toURI()).toAbsolutePath().normalize();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void scanDir(Path root, String kind, Map<String, Entry> found) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                if (!Files.isRegularFile(file)) continue;
                String rel = data.relativize(file).toString().replace('\\', '/');
                add("data/" + rel, kind, found, () -> Files.readString(file, StandardCharsets.UTF_8));
            }
        }
    }

    private static void scanJar(Path jar, String kind, Map<String, Entry> found) throws IOException {
        try (JarFile file = new JarFile(jar.toFile())) {
            Enumeration<JarEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith("data/")) continue;
                add(entry.getName(), kind, found, () -> {
                    try (InputStream in = file.getInputStream(entry)) {
                        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                });
            }
        }
    }

    private interface Reader {
        String read() throws IOException;
    }

    private static void add(String name, String kind, Map<String, Entry> found, Reader reader) throws IOException {
        // data/<ns>/<kind>/<path>.json
        String[] parts = name.split("/", 4);
        if (parts.length < 4 || !parts[2].equals(kind) || !parts[3].endsWith(".json")) return;
        // Data files are never layered by pack priority here. The first root on the search order
        // that holds a given path supplies it, and later copies are ignored.
        if (found.containsKey(name)) return;
        String path = parts[3].substring(0, parts[3].length() - ".json".length());
        found.put(name, new Entry(parts[1], path, reader.read()));
    }
}
