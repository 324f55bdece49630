// Stand-in for Minecraft's ServerAdvancementLoader (class_2989): advancements from data/*/advancement/**.json.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubhost.server.DataFiles;

public class class_2989 {
    private final Map<class_2960, class_8779> advancements = new LinkedHashMap<>();

    public class_2989() {
        for (DataFiles.Entry file : DataFiles.find("advancement")) {
            class_2960 id = class_2960.method_60655(file.namespace(), file.path());
            try {
                advancements.put(id, parse(id, JsonParser.parseString(file.text()).getAsJsonObject()));
            } catch (RuntimeException e) {
                System.err.println("[stubhost] bad advancement " + id + ": " + e);
            }
        }
    }

    /**
     * Only criterion names, requirements, the display title and announce_to_chat are read;
     * Minecraft also loads parent, rewards, icon and frame.
     */
    private static class_8779 parse(class_2960 id, JsonObject json) {
        List<String> criteria = new ArrayList<>();
        if (json.has("criteria")) criteria.addAll(json.getAsJsonObject("criteria").keySet());
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : (JsonArray) group) names.add(name.getAsString());
                requirements.add(names);
            }
        } else {
            for (String criterion : criteria) requirements.add(List.of(criterion));
        }
        class_2561 title = null;
        boolean announce = true;
        if (json.has("display")) {
            JsonObject display = json.getAsJsonObject("display");
            title = text(display.get("title"));
            if (display.has("announce_to_chat")) announce = display.get("announce_to_chat").getAsBoolean();
        }
        return new class_8779(id, criteria, requirements, title, announce);
    }

    /**
     * Only a string or an object's translate or text value is kept, unlike Minecraft's full text
     * component decoding; anything else shows as raw JSON.
     */
    private static class_2561 text(JsonElement json) {
        if (json == null) return class_2561.method_43470("");
        if (json.isJsonPrimitive()) return class_2561.method_43470(json.getAsString());
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("translate")) return class_2561.method_43471(object.get("translate").getAsString());
            if (object.has("text")) return class_2561.method_43470(object.get("text").getAsString());
        }
        return class_2561.method_43470(json.toString());
    }

    public class_8779 method_12896(class_2960 id) {
        return advancements.get(id);
    }

    public Collection<class_8779> all() {
        return advancements.values();
    }
}
