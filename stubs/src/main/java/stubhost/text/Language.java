// Stand-in host: English translations from every assets/*/lang/en_us.json on the context class loader.
package stubhost.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Language {
    private static final String FILE = "lang/en_us.json";
    private static volatile Map<String, String> table;

    private Language() {
    }

    /** The English text for a key, or the key itself when no file defines it. */
    public static String translate(String key) {
        if (key == null) return "null";
        return table().getOrDefault(key, key);
    }

    public static boolean has(String key) {
        return table().containsKey(key);
    }

    private static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            synchronized (Language.class) {
                t = table;
                if (t == null) {
                    t = load();
                    table = t;
                }
            }
        }
        return t;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : Language.class.getClassLoader();
    }

    private static Map<String, String> load() {
        ClassLoader cl = loader();
        Set<String> namespaces = new LinkedHashSet<>();
        // The minecraft namespace is always searched, even when no scanned root lists it.
        namespaces.add("minecraft");
        try {
            scanRoots(cl, "assets", namespaces);
            scanRoots(cl, "assets/", namespaces);
            // For "fabric.mod.json", the assets folder beside that file is scanned, since that
            // file sits at the root of a mod's resources.
            scanRoots(cl, "fabric.mod.json", namespaces);
        } catch (IOException ignored) {
            // fall back to the namespaces found so far
        }
        Map<String, String> result = new HashMap<>();
        for (String ns : namespaces) {
            try {
                Enumeration<URL> urls = cl.getResources("assets/" + ns + "/" + FILE);
                while (urls.hasMoreElements()) {
                    // Every en_us.json found for a namespace is merged into one map, so when two
                    // files define the same key, the one read later replaces the earlier.
                    readInto(urls.nextElement(), result);
                }
            } catch (IOException e) {
                System.err.println("[Language] cannot read translations of " + ns + ": " + e);
            }
        }
        return result;
    }

    // Finds assets/<ns>/lang/en_us.json entries under each directory or jar that holds the resource.
    private static void scanRoots(ClassLoader cl, String resource, Set<String> namespaces) throws IOException {
        Enumeration<URL> urls = cl.getResources(resource);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File f;
                try {
                    f = new File(url.toURI());
                } catch (Exception e) {
                    continue;
                }
                File assets = resource.startsWith("assets") ? f : new File(f.getParentFile(), "assets");
                File[] dirs = assets.listFiles(File::isDirectory);
                if (dirs == null) continue;
                for (File dir : dirs) {
                    if (new File(dir, FILE).isFile()) namespaces.add(dir.getName());
                }
            } else if ("jar".equals(url.getProtocol())) {
                URLConnection conn = url.openConnection();
                if (!(conn instanceof JarURLConnection jarConn)) continue;
                jarConn.setUseCaches(false);
                try (JarFile jar = jarConn.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith("assets/") && name.endsWith("/" + FILE)) {
                            // Stripping "assets/" and "/lang/en_us.json" leaves the namespace;
                            // names that still contain a slash are nested deeper and are skipped.
                            String ns = name.substring("assets/".length(), name.length() - FILE.length() - 1);
                            if (!ns.contains("/")) namespaces.add(ns);
                        }
                    }
                }
            }
        }
    }

    private static void readInto(URL url, Map<String, String> result) throws IOException {
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) return;
            JsonObject obj = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                // Only primitive values are kept, and numbers and booleans become their string
                // form; nested objects and arrays are dropped.
                if (e.getValue().isJsonPrimitive()) {
                    result.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
