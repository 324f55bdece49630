// Stand-in for Fabric Loader's ModMetadata: id, name and version of a mod, plus its raw fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();

    /** The mod's fabric.mod.json as read (empty for built-in mods). */
    JsonObject rawJson();
}
