// Stand-in host: runs the client side (ticks, payload delivery, frames, input) for the local player.
package stubhost.client;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9779;
import stubhost.net.PayloadWire;
import stubhost.text.Language;

/**
 * The client here is driven by direct calls rather than by a game loop. Each tick() runs queued
 * tasks, syncs the player lists, delivers the local player's payloads, fires the end-of-tick event
 * and ages key presses. Input methods call the open screen directly with button 0 and zero
 * modifiers, unlike Minecraft, where input reaches a screen through the window's mouse and
 * keyboard callbacks.
 */
public final class ClientHost {
    /** Told of every screen change with the new screen (null when closed). */
    public static volatile Consumer<class_437> screenListener;
    /** Players in the tab list; the starter points it at the server's online players. */
    public static volatile Supplier<Collection<GameProfile>> onlinePlayers = List::of;
    /** Players loaded in the client world; null means the same as the tab list. */
    public static volatile Supplier<Collection<GameProfile>> worldPlayers;

    private static final class_9779 TICK_COUNTER = () -> 1.0F;
    private static final Set<class_304> TAPPED = new HashSet<>();
    private static double mouseX;
    private static double mouseY;

    private ClientHost() {
    }

    public static class_310 client() {
        return class_310.method_1551();
    }

    /** Joins the client world as the local player with this profile. */
    public static class_746 connect(GameProfile profile) {
        class_310 client = client();
        client.bindThreadInternal();
        class_638 world = new class_638();
        class_746 player = new class_746(world, profile);
        client.field_1687 = world;
        client.field_1724 = player;
        client.setNetworkHandlerInternal(new class_634());
        syncPlayers();
        return player;
    }

    /** Leaves the game: the disconnect event fires, then the screen, world and player are dropped. */
    public static void disconnect() {
        class_310 client = client();
        class_634 handler = client.method_1562();
        if (handler == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        if (client.field_1755 != null) client.method_1507(null);
        if (client.field_1724 != null) PayloadWire.clearClient(client.field_1724.method_5667());
        client.setNetworkHandlerInternal(null);
        client.field_1724 = null;
        client.field_1687 = null;
    }

    public static UUID localPlayerId() {
        class_746 player = client().field_1724;
        return player == null ? null : player.method_5667();
    }

    public static void tick() {
        class_310 client = client();
        client.bindThreadInternal();
        client.runTasksInternal();
        syncPlayers();
        UUID id = localPlayerId();
        if (id != null) {
            for (class_8710 payload : PayloadWire.drainClient(id)) {
                if (!ClientPlayNetworking.deliverInternal(payload)) {
                    System.err.println("[client] no receiver for payload " + payload.method_56479().id());
                }
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        for (class_304 binding : KeyBindingHelper.bindingsInternal()) binding.decrementClicksInternal();
        for (class_304 binding : TAPPED) binding.setPressedInternal(false);
        TAPPED.clear();
    }

    private static void syncPlayers() {
        class_310 client = client();
        Collection<GameProfile> online = onlinePlayers.get();
        if (client.method_1562() != null) client.method_1562().syncPlayerListInternal(online);
        if (client.field_1687 != null && client.field_1724 != null) {
            Supplier<Collection<GameProfile>> loaded = worldPlayers;
            client.field_1687.syncPlayersInternal(loaded == null ? online : loaded.get(), client.field_1724);
        }
    }

    /** The HUD callbacks (in game) and then the open screen, over a plain view of the world. */
    public static BufferedImage renderFrame() {
        class_310 client = client();
        class_1041 window = client.method_22683();
        BufferedImage image = new BufferedImage(window.getFramebufferWidth(), window.getFramebufferHeight(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image, window.getScaleFactor());
        int width = context.method_51421();
        int height = context.method_51443();
        // Unlike Minecraft, which renders the world in 3D, a frame here is only a sky gradient
        // over the top three fifths with a flat ground band below, or a dark fill when there is no
        // world; a 480-pixel-high window puts the horizon at 288.
        if (client.field_1687 != null) {
            context.method_25296(0, 0, width, height * 3 / 5, 0xFF6C9CF0, 0xFFC4DAFF);
            context.method_25294(0, height * 3 / 5, width, height, 0xFF5C8A3A);
        } else {
            context.method_25294(0, 0, width, height, 0xFF1E1A16);
        }
        if (client.field_1724 != null) HudRenderCallback.EVENT.invoker().onHudRender(context, TICK_COUNTER);
        if (client.field_1755 != null) client.field_1755.method_25394(context, (int) mouseX, (int) mouseY, 1.0F);
        context.drawDeferredInternal();
        context.disposeInternal();
        return image;
    }

    /** Window size in pixels and GUI scale (854x480 at 2 by default, a 427x240 GUI). */
    public static void resize(int width, int height, int guiScale) {
        client().resizeInternal(width, height, guiScale);
    }

    public static void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** A left click (press and release) at a GUI position on the open screen. */
    public static boolean click(double x, double y) {
        moveMouse(x, y);
        class_437 screen = client().field_1755;
        if (screen == null) return false;
        boolean handled = screen.method_25402(x, y, 0);
        class_437 now = client().field_1755;
        if (now != null) now.method_25406(x, y, 0);
        return handled;
    }

    /** Presses at the start, drags in steps, releases at the end. */
    public static boolean drag(double x1, double y1, double x2, double y2) {
        moveMouse(x1, y1);
        class_437 screen = client().field_1755;
        if (screen == null) return false;
        boolean handled = screen.method_25402(x1, y1, 0);
        // The drag is replayed as eight equal steps between the two points whatever the distance,
        // where a real mouse sends one drag event per cursor move; from x 0 to x 80, each step
        // moves 10 and reports a delta of 10, and the loop stops early if the screen changes.
        int steps = 8;
        double lastX = x1;
        double lastY = y1;
        for (int i = 1; i <= steps && client().field_1755 == screen; i++) {
            double x = x1 + (x2 - x1) * i / steps;
            double y = y1 + (y2 - y1) * i / steps;
            handled |= screen.method_25403(x, y, 0, x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            moveMouse(x, y);
        }
        class_437 now = client().field_1755;
        if (now != null) now.method_25406(x2, y2, 0);
        return handled;
    }

    public static boolean scroll(double amount) {
        class_437 screen = client().field_1755;
        return screen != null && screen.method_25401(mouseX, mouseY, 0.0D, amount);
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) {
            class_437 screen = client().field_1755;
            if (screen != null) screen.charTyped(c, 0);
        }
    }

    /** A GLFW key code sent to the open screen (256 is Escape). */
    public static boolean pressKey(int keyCode) {
        class_437 screen = client().field_1755;
        return screen != null && screen.method_25404(keyCode, 0, 0);
    }

    public static boolean escape() {
        return pressKey(256);
    }

    /** One line per child of the open screen: kind, label, position and size, state. */
    public static List<String> describeScreen() {
        List<String> lines = new ArrayList<>();
        class_437 screen = client().field_1755;
        if (screen == null) return lines;
        for (class_364 child : screen.children()) {
            if (child instanceof class_339 widget) {
                String label = widget instanceof class_342 field && !field.method_1882().isEmpty()
                        ? field.method_1882() : widget.getMessage() == null ? "" : widget.getMessage().getString();
                lines.add(kind(widget) + " \"" + label + "\" at " + widget.getX() + "," + widget.getY()
                        + " size " + widget.getWidth() + "x" + widget.getHeight()
                        + (widget.field_22763 ? "" : " (inactive)") + (widget.isFocused() ? " (focused)" : ""));
            } else {
                lines.add(child.getClass().getSimpleName());
            }
        }
        return lines;
    }

    private static String kind(class_339 widget) {
        if (widget instanceof class_4185) return "button";
        if (widget instanceof class_342) return "text field";
        if (widget instanceof class_357) return "slider";
        return widget.getClass().getSimpleName();
    }

    /** The open screen's widget with this label: an exact match first, then one containing it. */
    public static class_339 findWidget(String label) {
        class_437 screen = client().field_1755;
        if (screen == null) return null;
        String wanted = label.trim().toLowerCase(Locale.ROOT);
        class_339 partial = null;
        for (class_364 child : screen.children()) {
            if (!(child instanceof class_339 widget) || widget.getMessage() == null) continue;
            String text = widget.getMessage().getString().trim().toLowerCase(Locale.ROOT);
            if (text.equals(wanted)) return widget;
            if (partial == null && !wanted.isEmpty() && text.contains(wanted)) partial = widget;
        }
        return partial;
    }

    public static boolean clickWidget(String label) {
        class_339 widget = findWidget(label);
        if (widget == null) return false;
        return click(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D);
    }

    /** A registered key binding by translation key, its last part, or its English name. */
    public static class_304 findBinding(String name) {
        for (class_304 binding : KeyBindingHelper.bindingsInternal()) {
            String key = binding.getTranslationKey();
            if (key.equalsIgnoreCase(name) || key.toLowerCase(Locale.ROOT).endsWith("." + name.toLowerCase(Locale.ROOT))
                    || Language.translate(key).equalsIgnoreCase(name)) {
                return binding;
            }
        }
        return null;
    }

    /** Presses the binding for the next client tick only. */
    public static boolean tap(String name) {
        class_304 binding = findBinding(name);
        if (binding == null) return false;
        binding.setPressedInternal(true);
        // A tapped binding stays pressed for exactly the next tick() call, which clears it after
        // the end-of-tick event, unlike a real key that stays down until it is released.
        TAPPED.add(binding);
        return true;
    }

    public static boolean hold(String name) {
        class_304 binding = findBinding(name);
        if (binding == null) return false;
        binding.setPressedInternal(true);
        return true;
    }

    public static boolean release(String name) {
        class_304 binding = findBinding(name);
        if (binding == null) return false;
        binding.setPressedInternal(false);
        return true;
    }

    /** Called by the client on every screen change. */
    public static void screenChanged(class_437 previous, class_437 next) {
        Consumer<class_437> listener = screenListener;
        if (listener != null) listener.accept(next);
    }
}
