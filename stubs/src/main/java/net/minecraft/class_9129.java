// Stand-in for Minecraft's RegistryByteBuf (class_9129): a PacketByteBuf that may carry a registry manager.
package net.minecraft;

public class class_9129 extends class_2540 {
    private final class_5455 registryManager;

    public class_9129() {
        this.registryManager = null;
    }

    public class_9129(byte[] bytes) {
        super(bytes);
        this.registryManager = null;
    }

    public class_9129(class_2540 source) {
        this(source, null);
    }

    public class_9129(class_2540 source, class_5455 registryManager) {
        super(source);
        this.registryManager = registryManager;
    }

    /** The registry manager, or null in the stand-in when none was given. */
    public class_5455 registryManager() {
        return registryManager;
    }
}
