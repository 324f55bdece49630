// Stand-in for Minecraft's TitleFadeS2CPacket (class_5905): title fade-in, stay and fade-out ticks.
package net.minecraft;

public class class_5905 implements class_2596 {
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public class_5905(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public int fadeIn() {
        return fadeIn;
    }

    public int stay() {
        return stay;
    }

    public int fadeOut() {
        return fadeOut;
    }

    @Override
    public String describe() {
        return "[title times] in " + fadeIn + " stay " + stay + " out " + fadeOut;
    }
}
