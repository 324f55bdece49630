// Stand-in for Minecraft's NbtInt (class_2497).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2497(int value) implements class_2520 {
    @Override
    public byte getType() {
        return INT;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public class_2520 copy() {
        return this;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
