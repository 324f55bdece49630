// Stand-in for Minecraft's LocalDifficulty (class_1266): how hard the game is at a place and time.
package net.minecraft;

public class class_1266 {
    private final float localDifficulty;

    public class_1266(float localDifficulty) {
        this.localDifficulty = localDifficulty;
    }
}
