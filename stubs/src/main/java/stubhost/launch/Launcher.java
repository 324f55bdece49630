// Stand-in for Fabric's launcher (Knot): sets up sponge-mixin with the mod's configs, then runs the game through GameClassLoader.
package stubhost.launch;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

public final class Launcher {
    private static GameClassLoader loader;
    private static boolean initialised;
    private static IMixinTransformer transformer;

    private Launcher() {
    }

    public static void main(String[] args) {
        launch(System.getProperty("stubhost.main", "stubhost.Main"), "main", (Object) args);
    }

    // Loads mainClass through the game loader and calls its public static method with these arguments
    // (pass a String[] as `(Object) args`). The game loader becomes the thread's context class loader.
    // Each launch is a new game process: a new game loader (same transformer), so the mod's classes start over.
    public static Object launch(String mainClass, String method, Object... args) {
        ClassLoader game = newProcess();
        try {
            Class<?> target = Class.forName(mainClass, true, game);
            Method m = find(target, method, args);
            Thread.currentThread().setContextClassLoader(game);
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot launch " + mainClass + "." + method, e);
        }
    }

    // The class loader that applies the mixins; sets everything up on first use.
    public static synchronized ClassLoader gameLoader() {
        if (!initialised) init();
        return loader;
    }

    private static synchronized ClassLoader newProcess() {
        if (!initialised) return gameLoader();
        // Each launch after the first gets a new game loader that shares the first transformer;
        // Fabric's launcher builds one Knot loader for the whole process.
        loader = new GameClassLoader(Launcher.class.getClassLoader());
        loader.setTransformer(transformer);
        return loader;
    }

    static GameClassLoader loader() {
        if (loader == null) loader = new GameClassLoader(Launcher.class.getClassLoader());
        return loader;
    }

    private static void init() {
        GameClassLoader game = loader();
        MixinBootstrap.init();
        Map<String, String> configs = mixinConfigs(game);
        for (String config : configs.keySet()) Mixins.addConfiguration(config);
        for (Config config : Mixins.getConfigs()) {
            String modId = configs.get(config.getName());
            if (modId != null) config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
        }
        MixinEnvironment env = MixinEnvironment.getDefaultEnvironment();
        env.setObfuscationContext("named:intermediary");
        // The side is always CLIENT here; Fabric's launcher sets the client or server side from
        // the environment it starts in.
        env.setSide(MixinEnvironment.Side.CLIENT);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move mixin to its default phase", e);
        }
        IMixinTransformerFactory factory = MixinHost.transformerFactory;
        if (factory == null) throw new IllegalStateException("mixin offered no transformer factory");
        transformer = factory.createTransformer();
        game.setTransformer(transformer);
        initialised = true;
    }

    // config name -> mod id, for the "mixins" of every fabric.mod.json on the class path (names or {"config": ...}).
    private static Map<String, String> mixinConfigs(ClassLoader game) {
        Map<String, String> configs = new LinkedHashMap<>();
        try {
            Enumeration<URL> mods = game.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                URL url = mods.nextElement();
                try (InputStream in = url.openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!mod.has("mixins")) continue;
                    String modId = mod.has("id") ? mod.get("id").getAsString() : "(unknown)";
                    for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                        if (entry.isJsonPrimitive()) configs.put(entry.getAsString(), modId);
                        else if (entry.isJsonObject() && entry.getAsJsonObject().has("config")) {
                            // An entry's "environment" field is ignored here, so every listed
                            // config is added; Fabric's loader adds only the configs that match
                            // the running side.
                            configs.put(entry.getAsJsonObject().get("config").getAsString(), modId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
        return configs;
    }

    private static Method find(Class<?> target, String name, Object[] args) throws NoSuchMethodException {
        for (Method m : target.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] types = m.getParameterTypes();
            if (types.length != args.length) continue;
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) fits = fits(types[i], args[i]);
            if (fits) return m;
        }
        throw new NoSuchMethodException(target.getName() + "." + name + " taking " + args.length + " argument(s)");
    }

    private static boolean fits(Class<?> type, Object arg) {
        if (arg == null) return !type.isPrimitive();
        if (!type.isPrimitive()) return type.isInstance(arg);
        return (type == int.class && arg instanceof Integer) || (type == long.class && arg instanceof Long)
            || (type == boolean.class && arg instanceof Boolean) || (type == double.class && arg instanceof Double)
            || (type == float.class && arg instanceof Float) || (type == short.class && arg instanceof Short)
            || (type == byte.class && arg instanceof Byte) || (type == char.class && arg instanceof Character);
    }
}
