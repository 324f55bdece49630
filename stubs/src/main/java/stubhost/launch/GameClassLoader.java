// Stand-in for Fabric's Knot class loader: loads game and mod classes child-first and applies the mixins to them.
package stubhost.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.gson.", "com.google.common.", "org.slf4j.", "org.junit.", "org.opentest4j.",
        "org.apiguardian.", "org.lwjgl.", "stubhost.launch."
    };

    static {
        registerAsParallelCapable();
    }

    private volatile IMixinTransformer transformer;

    public GameClassLoader(ClassLoader parent) {
        super("stubhost-game", parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    private static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                if (url != null && "jrt".equals(url.getProtocol())) return super.loadClass(name, resolve);
                byte[] bytes = url == null ? null : read(url, name);
                IMixinTransformer t = transformer;
                // with no bytes the transformer may generate a class (mixin's synthetic classes), else null
                if (t != null) bytes = t.transformClassBytes(name, name, bytes);
                if (bytes == null) return super.loadClass(name, resolve);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private static byte[] read(URL url, String name) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
