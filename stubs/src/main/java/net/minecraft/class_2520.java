// Stand-in for Minecraft's NbtElement (class_2520): one NBT value with its binary type id.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte END = 0;
    byte INT = 3;
    byte STRING = 8;
    byte LIST = 9;
    byte COMPOUND = 10;

    byte getType();

    /** Writes the payload only (no type byte, no name). */
    void write(DataOutput out) throws IOException;

    class_2520 copy();
}
