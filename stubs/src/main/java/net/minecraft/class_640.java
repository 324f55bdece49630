// Stand-in for Minecraft's PlayerListEntry (class_640): one tab-list player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private static final class_2960 DEFAULT_SKIN = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

    private final GameProfile profile;
    private final class_8685 skinTextures;

    public class_640(GameProfile profile) {
        this.profile = profile;
        // Always the Steve skin here; the game fetches each profile's own skin.
        this.skinTextures = new class_8685(DEFAULT_SKIN);
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_8685 method_52810() {
        return skinTextures;
    }
}
