// Stand-in for Minecraft's UserCache (class_3312): profiles of players who joined, kept in usercache.json.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class class_3312 {
    private final Path file;
    private final Map<UUID, GameProfile> byUuid = new LinkedHashMap<>();

    public class_3312(Path file) {
        this.file = file;
        load();
    }

    public Optional<GameProfile> method_14512(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }

    public void add(GameProfile profile) {
        GameProfile old = byUuid.put(profile.getId(), profile);
        if (old == null || !old.getName().equals(profile.getName())) save();
    }

    private void load() {
        if (!Files.exists(file)) return;
        try {
            for (JsonElement e : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                UUID uuid = UUID.fromString(o.get("uuid").getAsString());
                byUuid.put(uuid, new GameProfile(uuid, o.get("name").getAsString()));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[stubhost] cannot read " + file + ": " + e);
        }
    }

    private void save() {
        JsonArray array = new JsonArray();
        for (GameProfile profile : byUuid.values()) {
            JsonObject o = new JsonObject();
            // Each entry holds only name and uuid, without the expiresOn date that Minecraft's
            // user cache stores for every entry.
            o.addProperty("name", profile.getName());
            o.addProperty("uuid", profile.getId().toString());
            array.add(o);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, array.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[stubhost] cannot write " + file + ": " + e);
        }
    }
}
