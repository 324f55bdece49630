// Stand-in for Minecraft's Biome (class_1959): a biome; its id lives in the biome registry.
package net.minecraft;

public class class_1959 {
    @Override
    public String toString() {
        class_2960 id = class_5455.builtin().biomes().idOrNull(this);
        return "Biome{" + (id == null ? "?" : id) + "}";
    }
}
