// Stand-in for Minecraft's BiomeSource (class_1966): the biomes a world can have.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_1966 {
    private final Set<class_6880<class_1959>> biomes;

    public class_1966(Set<? extends class_6880<class_1959>> biomes) {
        this.biomes = Collections.unmodifiableSet(new LinkedHashSet<>(biomes));
    }

    public Set<class_6880<class_1959>> method_28443() {
        return biomes;
    }
}
