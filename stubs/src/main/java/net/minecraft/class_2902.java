// Stand-in for Minecraft's Heightmap (class_2902): only what this mod calls.
package net.minecraft;

public class class_2902 {
    private class_2902() {
    }

    public enum class_2903 {
        /** Top block that is not air. */
        field_13203;

        public boolean counts(class_2680 state) {
            return !state.method_26215();
        }
    }
}
