// Stand-in for Minecraft's SubtitleS2CPacket (class_5903): sets the subtitle shown with the next title.
package net.minecraft;

public class class_5903 implements class_2596 {
    private final class_2561 text;

    public class_5903(class_2561 text) {
        this.text = text;
    }

    public class_2561 text() {
        return text;
    }

    @Override
    public String describe() {
        return "[subtitle] " + text.getString();
    }
}
