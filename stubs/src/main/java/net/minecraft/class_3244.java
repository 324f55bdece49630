// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): hands a player's outgoing packets to the host.
package net.minecraft;

import java.util.function.BiConsumer;

public class class_3244 {
    /** Set by the console (or the stand-in client) to show what a player receives. */
    public static BiConsumer<class_3222, class_2596> packetListener;

    public class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(class_2596 packet) {
        BiConsumer<class_3222, class_2596> listener = packetListener;
        if (listener != null) {
            listener.accept(field_14140, packet);
        }
    }
}
