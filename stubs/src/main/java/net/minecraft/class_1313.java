// Stand-in for Minecraft's MovementType (class_1313): only what this mod and the stand-in call.
package net.minecraft;

public enum class_1313 {
    SELF,
    PLAYER
}
