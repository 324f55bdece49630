// Stand-in for Fabric Loader's Version: the version string from fabric.mod.json.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
