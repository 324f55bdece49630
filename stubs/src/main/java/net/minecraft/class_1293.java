// Stand-in for Minecraft's StatusEffectInstance (class_1293): effect, duration (-1 = infinite) and amplifier.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public class_6880<class_1291> getEffectType() {
        return effect;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isInfinite() {
        return duration == -1;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tickDown() {
        if (isInfinite()) {
            return true;
        }
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    /** True when this instance should replace the current one (stronger, or as strong and longer). */
    public boolean betterThan(class_1293 current) {
        if (amplifier != current.amplifier) {
            return amplifier > current.amplifier;
        }
        if (current.isInfinite()) {
            return false;
        }
        return isInfinite() || duration > current.duration;
    }

    @Override
    public String toString() {
        return effect.comp_349() + " x " + (amplifier + 1) + ", Duration: " + (isInfinite() ? "infinite" : duration);
    }
}
