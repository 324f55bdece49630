// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the tab list and chat commands.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class class_634 {
    /** Where typed commands go: the host runs them on the server for the local player. */
    public static Consumer<String> commandSink;

    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();

    public void method_45730(String command) {
        if (commandSink != null) commandSink.accept(command);
    }

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    public Collection<class_640> method_2880() {
        return Collections.unmodifiableCollection(new ArrayList<>(playerList.values()));
    }

    /** Makes the tab list match the given online players, keeping entries that stay. */
    public void syncPlayerListInternal(Collection<GameProfile> online) {
        Set<UUID> ids = new HashSet<>();
        for (GameProfile profile : online) {
            ids.add(profile.getId());
            class_640 entry = playerList.get(profile.getId());
            if (entry == null || !entry.method_2966().equals(profile)) playerList.put(profile.getId(), new class_640(profile));
        }
        playerList.keySet().retainAll(ids);
    }
}
