/*
 * Holds arena stakes in escrow: coins are taken from a player's purse, recorded per player in a
 * map that is rewritten to a JSON file in the world folder after every change, then paid out or
 * kept for later by settle and onJoin. Purse access goes through reflection on an optional
 * currency component, so every purse call can fail and report it rather than throw. The escrow map
 * is loaded lazily by escrow(server), which must run before save() so that the target file is
 * known. split and format are pure helpers for dividing a pot and displaying amounts.
 */
package com.garnovel.dungeonology;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public final class ArenaMoney {

    private static final Gson GSON = new Gson();

    // Coins taken from players and not yet settled, keyed by player UUID string; mirrored to a JSON file in the world folder.
    private static Map<String, Long> escrow;
    /**
     * Path the current escrow map was loaded from; a different world folder forces a reload.
     */
    private static Path file;

    private ArenaMoney() {
    }

    /**
     * Returns -1 when there is no purse or the value cannot be read, so any positive stake check
     * against it fails.
     */
    static long balance(class_3222 player) {
        Object purse = purse(player);
        if (purse == null) return -1L;
        try {
            return (Long) purse.getClass().getMethod("getValue").invoke(purse);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return -1L;
        }
    }

    /**
     * The purse is debited before escrow is credited, so a failed debit leaves escrow untouched.
     */
    static boolean take(class_3222 player, long amount) {
        if (amount <= 0L || balance(player) < amount) return false;
        if (!modify(player, -amount)) return false;
        escrow(player.method_5682()).merge(player.method_5845(), amount, Long::sum);
        save();
        return true;
    }

    /**
     * Example: 500 held in escrow, held 200, pay 350 delivered leaves 300; with the holder offline
     * it leaves 650 for the next join.
     */
    static void settle(MinecraftServer server, UUID holder, long held, long pay) {
        Map<String, Long> map = escrow(server);
        String key = holder.toString();
        // The holder's stake of held leaves escrow here, and any other coins still held for them
        // stay.
        long left = map.getOrDefault(key, 0L) - held;
        class_3222 online = server.method_3760().method_14602(holder);
        // Payouts that cannot be delivered now stay in escrow and are paid on the next join.
        if (pay > 0L && (online == null || !modify(online, pay))) left += pay;
        if (left > 0L) map.put(key, left);
        else map.remove(key);
        save();
    }

    /**
     * live is the part of escrow still staked and not yet settled; only the excess is paid, e.g.
     * 900 stored with live 300 pays 600 and keeps 300. If the payment fails nothing changes and
     * the next join retries.
     */
    static void onJoin(class_3222 player, long live) {
        Map<String, Long> map = escrow(player.method_5682());
        String key = player.method_5845();
        long owed = map.getOrDefault(key, 0L) - live;
        if (owed > 0L && modify(player, owed)) {
            if (live > 0L) map.put(key, live);
            else map.remove(key);
            save();
            player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.arena.paid_later", format(owed)), false);
        }
    }

    /**
     * Needs a positive bet total when winners is non-empty, since the division by total would
     * otherwise fail; an empty map returns an empty result and pays none of the pool.
     */
    static Map<UUID, Long> split(Map<UUID, Long> winners, long pool) {
        long total = winners.values().stream().mapToLong(Long::longValue).sum();
        Map<UUID, Long> out = new HashMap<>();
        long paid = 0L;
        UUID top = null;
        for (Map.Entry<UUID, Long> bet : winners.entrySet()) {
            // BigInteger keeps pool times bet from overflowing; the quotient never exceeds pool,
            // so longValue is exact.
            long share = java.math.BigInteger.valueOf(pool)
                    .multiply(java.math.BigInteger.valueOf(bet.getValue()))
                    .divide(java.math.BigInteger.valueOf(total)).longValue();
            out.put(bet.getKey(), share);
            paid += share;
            // Strict comparison keeps the first largest bet met in map iteration order when bets
            // tie.
            if (top == null || bet.getValue() > winners.get(top)) {
                top = bet.getKey();
            }
        }
        // The rounding remainder goes to the largest bet.
        if (top != null) {
            // Example: pool 100 over three bets of 1 gives 33 each, and the leftover 1 goes to the
            // top bet.
            out.merge(top, pool - paid, Long::sum);
        }
        return out;
    }

    /**
     * Splits bronze coins into units of 10000 and 100; e.g. 10203 shows 1 gold, 2 silver, 3
     * bronze, and 0 shows 0 bronze.
     */
    public static class_2561 format(long coins) {
        long gold = coins / 10000L;
        long silver = coins / 100L % 100L;
        long bronze = coins % 100L;
        class_5250 text = class_2561.method_43473();
        if (gold > 0L) {
            text.method_10852(class_2561.method_43469("text.garnovel_dungeonology.coin.gold", gold));
        }
        if (silver > 0L) {
            text.method_27693(gold > 0L ? " " : "")
                    .method_10852(class_2561.method_43469("text.garnovel_dungeonology.coin.silver", silver));
        }
        if (bronze > 0L || coins == 0L) {
            // Any amount of 100 or more has shown gold or silver, so the bronze part needs a
            // separating space.
            text.method_27693(coins >= 100L ? " " : "")
                    .method_10852(class_2561.method_43469("text.garnovel_dungeonology.coin.bronze", bronze));
        }
        return text;
    }

    /**
     * amount is signed: negative debits and positive credits.
     */
    private static boolean modify(class_3222 player, long amount) {
        Object purse = purse(player);
        if (purse == null) return false;
        try {
            purse.getClass().getMethod("modify", long.class).invoke(purse, amount);
            return true;
        } catch (ReflectiveOperationException e) {
            GarnovelDungeonologyMod.LOGGER.warn("Arena: purse change failed", e);
            return false;
        }
    }

    // Looks up the Numismatic Overhaul currency component by reflection so the mod stays optional.
    private static Object purse(class_3222 player) {
        try {
            Field field = Class.forName("com.glisco.numismaticoverhaul.ModComponents").getField("CURRENCY");
            Object key = field.get(null);
            for (Method method : key.getClass().getMethods()) {
                // Takes the first public one-argument get method found and calls it with the
                // player.
                if (method.getName().equals("get") && method.getParameterCount() == 1) {
                    return method.invoke(key, player);
                }
            }
            return null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private static Map<String, Long> escrow(MinecraftServer server) {
        Path path = server.method_27050(class_5218.field_24188).resolve("garnovel_dungeonology_arena_escrow.json");
        if (escrow == null || !path.equals(file)) {
            file = path;
            escrow = new HashMap<>();
            try {
                if (Files.exists(path)) {
                    Map<String, Long> read = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, Long>>() {}.getType());
                    if (read != null) escrow.putAll(read);
                }
            } catch (Exception e) {
                // The map starts empty after a bad read and the next save overwrites the file, so
                // the copy preserves the old contents.
                GarnovelDungeonologyMod.LOGGER.error("Arena: could not read {}, keeping a .bad copy", path, e);
                try {
                    Files.copy(path, path.resolveSibling(path.getFileName() + ".bad"),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception ignored) {
                }
            }
        }
        return escrow;
    }

    /**
     * Writes the whole map each time; a failed write is only logged and the in-memory map stays
     * authoritative until restart.
     */
    private static void save() {
        try {
            Files.writeString(file, GSON.toJson(escrow), StandardCharsets.UTF_8);
        } catch (Exception e) {
            GarnovelDungeonologyMod.LOGGER.error("Arena: could not write {}", file, e);
        }
    }
}
