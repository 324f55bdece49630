// Stand-in for Minecraft's Random (class_5819): a seedable random source.
package net.minecraft;

public class class_5819 {
    private final java.util.Random random;

    public class_5819() {
        this.random = new java.util.Random();
    }

    public class_5819(long seed) {
        this.random = new java.util.Random(seed);
    }

    /**
     * Backed by java.util.Random, which allows use from several threads; Minecraft's CheckedRandom
     * throws on such use.
     */
    public static class_5819 create() {
        return new class_5819();
    }

    public static class_5819 create(long seed) {
        return new class_5819(seed);
    }

    public int method_43048(int bound) {
        return random.nextInt(bound);
    }

    public long method_43055() {
        return random.nextLong();
    }

    public boolean method_43056() {
        return random.nextBoolean();
    }

    public double method_43058() {
        return random.nextDouble();
    }

    public float method_43057() {
        return random.nextFloat();
    }

    public double nextGaussian() {
        return random.nextGaussian();
    }

    public void setSeed(long seed) {
        random.setSeed(seed);
    }
}
