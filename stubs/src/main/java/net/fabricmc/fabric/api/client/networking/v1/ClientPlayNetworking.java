// Stand-in for Fabric API's ClientPlayNetworking: payload receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import stubhost.net.PayloadWire;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_746 player = class_310.method_1551().field_1724;
        // Fabric API checks only for a network handler, but this stub also throws when there is no
        // client player.
        if (player == null || class_310.method_1551().method_1562() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        PayloadWire.toServer(player.method_5667(), payload);
    }

    /** Hands a received payload to its receiver; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean deliverInternal(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) return false;
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // The handler runs on the calling thread, not on the client thread as in Fabric API.
        handler.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return player;
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
