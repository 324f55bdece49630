// Stand-in for Minecraft's SpawnGroup (class_1311): only what this mod calls.
package net.minecraft;

public enum class_1311 {
    field_6302("monster"),
    CREATURE("creature"),
    MISC("misc");

    private final String name;

    class_1311(String name) {
        this.name = name;
    }
}
