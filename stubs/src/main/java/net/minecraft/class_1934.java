// Stand-in for Minecraft's GameMode (class_1934): field_9219 is spectator (the mod's only named constant).
package net.minecraft;

public enum class_1934 {
    SURVIVAL("survival"),
    CREATIVE("creative"),
    ADVENTURE("adventure"),
    field_9219("spectator");

    private final String id;

    class_1934(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static class_1934 byId(String id) {
        for (class_1934 mode : values()) {
            if (mode.id.equalsIgnoreCase(id)) return mode;
        }
        return null;
    }
}
