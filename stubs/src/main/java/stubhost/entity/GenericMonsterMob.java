// Stand-in host: a hostile mob that is not a HostileEntity (hoglin, magma cube, shulker), as in the game.
package stubhost.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1569;
import net.minecraft.class_1937;

public class GenericMonsterMob extends class_1308 implements class_1569 {
    public GenericMonsterMob(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }
}
