// Stand-in for Minecraft's ServerWorld (class_3218): a server-side world with its server, generator and saved data.
package net.minecraft;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final long seed;
    private final class_3215 chunkManager;
    private final class_26 persistentStateManager;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, boolean voidWorld) {
        this(server, key, voidWorld, null);
    }

    /** biomeId null picks the biome from the key. */
    public class_3218(MinecraftServer server, class_5321<class_1937> key, boolean voidWorld, class_2960 biomeId) {
        super(key, false, voidWorld, server.getSeed(), biomeId);
        this.server = server;
        this.seed = server.getSeed();
        this.chunkManager = new class_3215(new class_2794(new class_1966(Set.of(method_23753(class_2338.field_10980))), seed));
        this.persistentStateManager = new class_26(dataDirectory(server.getRunDir(), key), class_5455.builtin());
    }

    private static Path dataDirectory(Path runDir, class_5321<class_1937> key) {
        Path world = runDir.resolve("world");
        if (key.equals(field_25179)) return world.resolve("data");
        class_2960 id = key.method_29177();
        return world.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832()).resolve("data");
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    /** Adds the entity to the world; the spawn filter mixin may refuse it first. */
    @Override
    public boolean method_8649(class_1297 entity) {
        addEntityInternal(entity);
        return true;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_2791 method_22342(int chunkX, int chunkZ, class_2806 status) {
        return new class_2791(this, chunkX, chunkZ);
    }

    public class_1297 method_14190(UUID uuid) {
        return getEntityInternal(uuid);
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** A snapshot, so callers may add or remove entities while iterating. */
    public Iterable<class_1297> method_27909() {
        return entitiesInternal();
    }

    /** Particles are only seen on a client; nothing is recorded. Returns the count asked for. */
    public int method_14199(class_2394 particle, double x, double y, double z, int count,
                            double deltaX, double deltaY, double deltaZ, double speed) {
        return count;
    }

    @Override
    public String toString() {
        return "ServerWorld[" + method_27983().method_29177() + "]";
    }
}
