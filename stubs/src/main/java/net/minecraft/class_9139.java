// Stand-in for Minecraft's PacketCodec (class_9139): decode and encode a value on a buffer.
package net.minecraft;

public interface class_9139<B, V> extends class_9141<B, V> {
    @Override
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(value, buf);
            }
        };
    }
}
