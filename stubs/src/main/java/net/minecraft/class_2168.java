// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, and where.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    /** player is null for the server console. */
    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    /** Typed as PlayerEntity (not ServerPlayerEntity) so the mod's `instanceof class_3222 p` compiles on Java 17. */
    public class_1657 method_44023() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public class_3218 getWorld() {
        return player != null ? player.method_51469() : server.method_30002();
    }

    public void sendError(class_2561 text) {
        if (player != null) player.method_7353(class_2561.method_43470(text.getString()).method_27692(class_124.field_1061), false);
        else System.err.println("[server] " + text.getString());
    }
}
