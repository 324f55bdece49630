// Stand-in for Minecraft's NbtList (class_2499): a list of NBT values of one type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();
    private byte elementType = END;

    @Override
    public byte getType() {
        return LIST;
    }

    public byte getElementType() {
        return elementType;
    }

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        check(element);
        return values.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        check(element);
        values.add(index, element);
        elementType = element.getType();
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = values.remove(index);
        if (values.isEmpty()) elementType = END;
        return removed;
    }

    private void check(class_2520 element) {
        if (element.getType() == END) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (elementType != END && element.getType() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.getType() + " to list of " + elementType);
        }
    }

    /** The compound at index, or an empty compound when it is not one. */
    public class_2487 method_10602(int index) {
        if (index >= 0 && index < values.size() && values.get(index) instanceof class_2487 compound) {
            return compound;
        }
        return new class_2487();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(values.isEmpty() ? END : elementType);
        out.writeInt(values.size());
        for (class_2520 value : values) value.write(out);
    }

    @Override
    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 value : values) copy.add(value.copy());
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
