// Stand-in for Minecraft's NbtCompound (class_2487): named NBT values, plus binary (gzip) read/write.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_2487 implements class_2520 {
    private static final int MAX_DEPTH = 512;

    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte getType() {
        return COMPOUND;
    }

    public class_2520 get(String key) {
        return entries.get(key);
    }

    public boolean contains(String key) {
        return entries.containsKey(key);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean method_33133() {
        return isEmpty();
    }

    public class_2487 method_10553() {
        return copy();
    }

    /** Whether key holds a value of the type id (99 matches any number). */
    public boolean method_10573(String key, int type) {
        class_2520 value = entries.get(key);
        if (value == null) return false;
        if (value.getType() == type) return true;
        return type == 99 && value.getType() == INT;
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof class_2497 i ? i.value() : 0;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.value() : "";
    }

    /** The list under key when its elements have the type id, else an empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new class_2499();
    }

    public class_2487 getCompound(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2520 method_10566(String key, class_2520 value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return entries.put(key, value);
    }

    public void method_10569(String key, int value) {
        entries.put(key, new class_2497(value));
    }

    public void method_10582(String key, String value) {
        entries.put(key, new class_2519(value));
    }

    @Override
    public class_2487 copy() {
        class_2487 copy = new class_2487();
        for (Map.Entry<String, class_2520> e : entries.entrySet()) copy.entries.put(e.getKey(), e.getValue().copy());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().getType());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && entries.equals(c.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    // --- binary NBT ---------------------------------------------------------------------------

    /** Writes a named root compound (type byte, empty name, payload). */
    public static void writeRoot(class_2487 root, DataOutput out) throws IOException {
        out.writeByte(COMPOUND);
        out.writeUTF("");
        root.write(out);
    }

    public static class_2487 readRoot(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != COMPOUND) throw new IOException("Root tag must be a compound, got type " + type);
        in.readUTF();
        return (class_2487) readPayload(type, in, 0);
    }

    public static void writeCompressed(class_2487 root, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream raw = Files.newOutputStream(tmp);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(raw)))) {
            writeRoot(root, out);
        }
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public static class_2487 readCompressed(Path file) throws IOException {
        try (InputStream raw = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw)))) {
            return readRoot(in);
        }
    }

    static class_2520 readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested too deeply");
        switch (type) {
            case INT:
                return new class_2497(in.readInt());
            case STRING:
                return new class_2519(in.readUTF());
            case LIST: {
                byte elementType = in.readByte();
                int length = in.readInt();
                if (length < 0) throw new IOException("Negative list length");
                class_2499 list = new class_2499();
                for (int i = 0; i < length; i++) list.add(readPayload(elementType, in, depth + 1));
                return list;
            }
            case COMPOUND: {
                class_2487 compound = new class_2487();
                while (true) {
                    byte entryType = in.readByte();
                    if (entryType == END) break;
                    String name = in.readUTF();
                    compound.entries.put(name, readPayload(entryType, in, depth + 1));
                }
                return compound;
            }
            default:
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
