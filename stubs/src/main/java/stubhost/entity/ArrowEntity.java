// Stand-in host: an arrow (a projectile with an owner); it does not fly.
package stubhost.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1676;
import net.minecraft.class_1937;

public class ArrowEntity extends class_1676 {
    public ArrowEntity(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }
}
