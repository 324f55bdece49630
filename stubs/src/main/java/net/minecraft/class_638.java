// Stand-in for Minecraft's ClientWorld (class_638): the client's world with the players it knows.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class class_638 extends class_1937 {
    public class_638() {
        this(class_1937.field_25179);
    }

    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }

    /** Keeps the local player and one client player per loaded profile; others leave. */
    public void syncPlayersInternal(Collection<GameProfile> loaded, class_746 local) {
        UUID localId = local.method_5667();
        if (getEntityInternal(localId) != local) addEntityInternal(local);
        Set<UUID> keep = new HashSet<>();
        keep.add(localId);
        for (GameProfile profile : loaded) {
            keep.add(profile.getId());
            if (!profile.getId().equals(localId) && !(getEntityInternal(profile.getId()) instanceof class_742)) {
                addEntityInternal(new class_742(this, profile));
            }
        }
        for (class_1657 player : players()) {
            if (!keep.contains(player.method_5667())) removeEntityInternal(player);
        }
    }
}
