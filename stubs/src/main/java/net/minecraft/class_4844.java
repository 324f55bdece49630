// Stand-in for Minecraft's Uuids (class_4844): the UUID packet codec.
package net.minecraft;

import java.util.UUID;

public final class class_4844 {
    public static final class_9139<class_2540, UUID> field_48453 = new class_9139<>() {
        @Override
        public UUID decode(class_2540 buf) {
            return buf.method_10790();
        }

        @Override
        public void encode(class_2540 buf, UUID value) {
            buf.method_10797(value);
        }
    };

    private class_4844() {
    }
}
