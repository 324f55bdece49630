// Stand-in host: a plain hostile mob for entity types whose own class the mod never names (zombie, skeleton, ...).
package stubhost.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_1937;

public class GenericHostile extends class_1588 {
    public GenericHostile(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
    }
}
