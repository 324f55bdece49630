// Stand-in for Minecraft's MatrixStack (class_4587): a stack of 2D transforms (z is ignored).
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new AffineTransform());
    }

    public void method_22903() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("Matrix stack underflow");
        stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y);
    }

    /**
     * Only x and y scale the 2D transform; Minecraft also adjusts its normal matrix, which this
     * stub does not keep.
     */
    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y);
    }

    public AffineTransform peekTransform() {
        return new AffineTransform(stack.peek());
    }

    public int depth() {
        return stack.size();
    }
}
