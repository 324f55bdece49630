// Stand-in host: the wire between server and client; payloads are encoded with their codec and decoded on the other side.
package stubhost.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class PayloadWire {
    /** Called with each payload the client side decodes (the console prints them). */
    public static volatile Consumer<class_8710> clientListener;

    private static final Map<UUID, Queue<byte[]>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Queue<Packet> TO_SERVER = new ConcurrentLinkedQueue<>();

    private record Packet(UUID player, byte[] bytes) {
    }

    private PayloadWire() {
    }

    public static void toClient(UUID player, class_8710 payload) {
        byte[] bytes = encode(PayloadTypeRegistry.playS2C(), payload, "S2C");
        // Nothing crosses a connection here: the encoded bytes wait in this player's queue until
        // drainClient is called.
        TO_CLIENT.computeIfAbsent(player, k -> new ConcurrentLinkedQueue<>()).add(bytes);
    }

    /** Decodes and removes every payload queued for this player's client, in order. */
    public static List<class_8710> drainClient(UUID player) {
        List<class_8710> result = new ArrayList<>();
        Queue<byte[]> queue = TO_CLIENT.get(player);
        if (queue == null) return result;
        byte[] bytes;
        while ((bytes = queue.poll()) != null) {
            class_8710 payload = decode(PayloadTypeRegistry.playS2C(), bytes, "S2C");
            result.add(payload);
            Consumer<class_8710> listener = clientListener;
            if (listener != null) listener.accept(payload);
        }
        return result;
    }

    /** Drops everything queued for this player's client (e.g. on disconnect). */
    public static void clearClient(UUID player) {
        TO_CLIENT.remove(player);
    }

    public static void toServer(UUID player, class_8710 payload) {
        TO_SERVER.add(new Packet(player, encode(PayloadTypeRegistry.playC2S(), payload, "C2S")));
    }

    /** Decodes every queued client-to-server payload and hands it to its receiver with the sending player. */
    public static void deliverServer(MinecraftServer server) {
        Packet packet;
        // Client-to-server payloads stay queued until this loop runs. A packet whose player is no
        // longer on the player list is dropped without being decoded.
        while ((packet = TO_SERVER.poll()) != null) {
            class_3222 player = server.method_3760().method_14602(packet.player());
            if (player == null) continue;
            class_8710 payload = decode(PayloadTypeRegistry.playC2S(), packet.bytes(), "C2S");
            class_2960 id = payload.method_56479().id();
            ServerPlayNetworking.PlayPayloadHandler<class_8710> receiver = ServerPlayNetworking.receiver(id);
            // Without a registered receiver, the payload is logged and skipped, and the rest of
            // the queue still gets delivered.
            if (receiver == null) {
                System.err.println("[PayloadWire] no server receiver for " + id);
                continue;
            }
            receiver.receive(payload, new ServerPlayNetworking.Context(player, server));
        }
    }

    /** The PacketSender of a player's connection (sends to that player's client). */
    public static PacketSender serverSender(class_3222 player) {
        return payload -> ServerPlayNetworking.send(player, payload);
    }

    private static byte[] encode(PayloadTypeRegistry<class_9129> registry, class_8710 payload, String side) {
        class_2960 id = payload.method_56479().id();
        class_9139<class_9129, class_8710> codec = registry.codec(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for " + side);
        }
        class_9129 buf = new class_9129();
        // The payload id is written as a string ahead of the codec's bytes, and decode reads it
        // back first to pick the codec.
        buf.method_10814(id.toString());
        codec.encode(buf, payload);
        return buf.readableBytesCopy();
    }

    private static class_8710 decode(PayloadTypeRegistry<class_9129> registry, byte[] bytes, String side) {
        class_9129 buf = new class_9129(bytes);
        class_2960 id = class_2960.method_60654(buf.method_19772());
        class_9139<class_9129, class_8710> codec = registry.codec(id);
        if (codec == null) {
            throw new IllegalStateException("Payload " + id + " is not registered for " + side);
        }
        class_8710 payload = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        return payload;
    }
}
