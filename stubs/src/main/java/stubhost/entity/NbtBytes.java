// Stand-in host helper: an NBT compound as bytes (for item stack custom data in packets).
package stubhost.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.class_2487;

public final class NbtBytes {
    private NbtBytes() {
    }

    public static byte[] write(class_2487 nbt) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            class_2487.writeRoot(nbt, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static class_2487 read(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            return class_2487.readRoot(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
