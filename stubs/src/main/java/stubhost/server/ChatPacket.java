// Stand-in host packet: a chat message, or an action bar line when overlay is true.
package stubhost.server;

import net.minecraft.class_2561;
import net.minecraft.class_2596;

public record ChatPacket(class_2561 text, boolean overlay) implements class_2596 {
    @Override
    public String describe() {
        return (overlay ? "[action bar] " : "[chat] ") + text.getString();
    }
}
