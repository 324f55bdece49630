// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, talking through its network handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import stubhost.server.ChatPacket;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    public final class_3225 field_13974;
    private class_5321<class_1937> spawnDimension = class_1937.field_25179;
    private class_2338 spawnPoint;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
        this.field_13987 = new class_3244(this);
        this.field_13974 = new class_3225(server.method_3790());
    }

    /** True when the player's operator level (see MinecraftServer.getPermissionLevel) reaches level. */
    public boolean method_5687(int level) {
        return field_13995.getPermissionLevel(method_7334()) >= level;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    /** Moves the player, across worlds when needed (out of one world's entity list, into the other's). */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        class_3218 from = method_51469();
        if (from != world) {
            from.removeEntityInternal(this);
            setWorldInternal(world);
            world.addEntityInternal(this);
        }
        setPosInternal(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public boolean method_7336(class_1934 mode) {
        if (field_13974.method_14257() == mode) return false;
        field_13974.setGameMode(mode);
        return true;
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    @Override
    public boolean isCreative() {
        return field_13974.method_14257() == class_1934.CREATIVE;
    }

    public class_2985 method_14236() {
        return field_13995.method_3760().getAdvancementTracker(this);
    }

    public class_2338 method_26280() {
        return spawnPoint;
    }

    public class_5321<class_1937> method_26281() {
        return spawnDimension;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        field_13987.method_14364(new ChatPacket(message, overlay));
    }

    /** Whether an attack by another player may hurt this one (the server's PvP switch). */
    @Override
    public boolean method_7256(class_1657 attacker) {
        return field_13995.isPvpEnabled();
    }

    /** Takes over what survives a respawn: connection, game mode, spawn point, ender chest, and when alive the inventory. */
    public void copyFrom(class_3222 old, boolean alive) {
        this.field_13987 = old.field_13987;
        this.field_13987.field_14140 = this;
        this.field_13974.setGameMode(old.field_13974.method_14257());
        this.spawnDimension = old.spawnDimension;
        this.spawnPoint = old.spawnPoint;
        copyInventory(old.method_7274(), method_7274());
        if (alive) {
            copyInventory(old.method_31548(), method_31548());
            method_6033(old.method_6032());
        }
    }

    private static void copyInventory(class_1263 from, class_1263 to) {
        for (int i = 0; i < Math.min(from.method_5439(), to.method_5439()); i++) {
            to.method_5447(i, from.method_5438(i));
        }
    }
}
