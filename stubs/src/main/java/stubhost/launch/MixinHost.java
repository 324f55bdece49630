// Stand-in for the launcher's mixin service: gives sponge-mixin class bytes, classes and resources from the game loader.
package stubhost.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class MixinHost extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    static volatile IMixinTransformerFactory transformerFactory;
    private final IContainerHandle container = new ContainerHandleVirtual("stubhost");

    @Override
    public String getName() {
        return "stubhost";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) transformerFactory = factory;
        super.offer(internal);
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return container;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return Launcher.loader().getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new ConsoleLogger(name);
    }

    // IClassProvider
    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, Launcher.loader());
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, Launcher.loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, MixinHost.class.getClassLoader());
    }

    // IClassBytecodeProvider: raw (untransformed) bytes; a missing class is how @Pseudo targets get skipped
    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * The runTransformers argument is ignored in this stub: every call parses the loader's
     * untransformed class file. The sponge-mixin interface defines the flag as a request to run
     * the registered transformers on the class before it is returned.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = Launcher.loader().getResourceAsStream(path)) {
            if (in == null) throw new ClassNotFoundException(name.replace('/', '.'));
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    // Prints warnings and errors (sponge-mixin's default logger drops them); -Dstubhost.mixinDebug prints everything.
    static final class ConsoleLogger extends LoggerAdapterAbstract {
        private static final boolean ALL = System.getProperty("stubhost.mixinDebug") != null;

        ConsoleLogger(String id) {
            super(id);
        }

        private boolean shown(Level level, String message) {
            // a missing class is expected for @Pseudo targets; a real missing target still gets its own error
            if (message != null && message.startsWith("Error loading class:")) return ALL;
            return ALL || level.compareTo(Level.WARN) <= 0;
        }

        @Override
        public String getType() {
            return "stubhost console";
        }

        @Override
        public void catching(Level level, Throwable t) {
            if (shown(level, null)) log(level, "Catching " + t, t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            if (!shown(level, message)) return;
            FormattedMessage formatted = new FormattedMessage(message, params);
            System.err.println("[mixin/" + level + "] " + formatted.getMessage());
            if (formatted.hasThrowable()) formatted.getThrowable().printStackTrace();
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (!shown(level, message)) return;
            System.err.println("[mixin/" + level + "] " + message);
            if (t != null) t.printStackTrace();
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            log(Level.WARN, "Throwing " + t, t);
            return t;
        }
    }
}
