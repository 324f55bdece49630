// Stand-in for Minecraft's PlayerAdvancementTracker (class_2985): a player's advancement progress, saved as JSON.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import stubhost.server.ChatPacket;

public class class_2985 {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final MinecraftServer server;
    private final Path file;
    private final Map<class_2960, class_167> progress = new HashMap<>();
    private class_3222 owner;

    public class_2985(MinecraftServer server, Path file, class_3222 owner) {
        this.server = server;
        this.file = file;
        this.owner = owner;
        load();
    }

    /** The tracker outlives respawns: the new player object takes it over. */
    public void setOwner(class_3222 owner) {
        this.owner = owner;
    }

    public class_167 method_12882(class_8779 advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new class_167(advancement));
    }

    public boolean method_12878(class_8779 advancement, String criterion) {
        class_167 entry = method_12882(advancement);
        boolean wasDone = entry.method_740();
        if (!entry.obtain(criterion)) return false;
        // Progress is saved on every grant here; Minecraft saves it with the player's data.
        save();
        // No rewards are given and the announceAdvancements game rule is not checked; Minecraft
        // does both and sends a translated chat message rather than this fixed English line.
        if (!wasDone && entry.method_740() && advancement.announceToChat()) {
            class_2561 line = class_2561.method_43470(owner.method_5477().getString() + " has made the advancement ["
                    + advancement.title().getString() + "]");
            for (class_3222 player : server.method_3760().method_14571()) {
                player.field_13987.method_14364(new ChatPacket(line, false));
            }
        }
        return true;
    }

    private void load() {
        if (!Files.exists(file)) return;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                class_8779 advancement = server.method_3851().method_12896(class_2960.method_60654(e.getKey()));
                if (advancement == null) continue;
                class_167 entry = method_12882(advancement);
                for (JsonElement name : e.getValue().getAsJsonArray()) entry.obtain(name.getAsString());
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[stubhost] cannot read " + file + ": " + e);
        }
    }

    private void save() {
        JsonObject json = new JsonObject();
        for (Map.Entry<class_2960, class_167> e : progress.entrySet()) {
            JsonArray names = new JsonArray();
            e.getValue().obtainedCriteria().forEach(names::add);
            // Only criterion names are stored; Minecraft also stores grant times.
            json.add(e.getKey().toString(), names);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[stubhost] cannot write " + file + ": " + e);
        }
    }
}
