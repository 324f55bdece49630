// Stand-in for Minecraft's Window (class_1041): framebuffer size and GUI scale.
package net.minecraft;

public class class_1041 {
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final int scaleFactor;

    public class_1041(int framebufferWidth, int framebufferHeight, int scaleFactor) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    public int getFramebufferWidth() {
        return framebufferWidth;
    }

    public int getFramebufferHeight() {
        return framebufferHeight;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public int getScaledWidth() {
        // This rounds down, unlike Minecraft, which rounds a fractional scaled size up to the next
        // whole number.
        return framebufferWidth / scaleFactor;
    }

    public int getScaledHeight() {
        return framebufferHeight / scaleFactor;
    }
}
