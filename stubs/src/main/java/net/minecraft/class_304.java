// Stand-in for Minecraft's KeyBinding (class_304): held state and queued presses set by the host.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Key down counts one press; key up only releases. */
    public void setPressedInternal(boolean pressed) {
        if (pressed && !this.pressed) timesPressed++;
        this.pressed = pressed;
    }

    /** A press left unread at the end of a tick is dropped one per tick. */
    public void decrementClicksInternal() {
        if (timesPressed > 0) timesPressed--;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public class_3675.class_307 getType() {
        return type;
    }
}
