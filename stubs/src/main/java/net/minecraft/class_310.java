// Stand-in for Minecraft's MinecraftClient (class_310): the single client, its screen and connection.
package net.minecraft;

import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import stubhost.client.ClientHost;

public class class_310 {
    public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    /**
     * No real window exists; its size stays 1920 by 1080 at scale 3 until resizeInternal replaces
     * it.
     */
    private class_1041 window = new class_1041(1920, 1080, 3);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;
    private volatile Thread thread = Thread.currentThread();

    private class_310() {
    }

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /**
     * A null screen stays null, where Minecraft opens the title screen with no world loaded or the
     * death screen for a dead player.
     */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) old.removed();
        field_1755 = screen;
        if (screen != null) screen.init(this, window.getScaledWidth(), window.getScaledHeight());
        ClientHost.screenChanged(old, screen);
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Runs the task now on the client thread, otherwise at the start of the next client tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** A new window size; the open screen is laid out again for it. */
    public void resizeInternal(int framebufferWidth, int framebufferHeight, int scaleFactor) {
        window = new class_1041(framebufferWidth, framebufferHeight, scaleFactor);
        if (field_1755 != null) field_1755.init(this, window.getScaledWidth(), window.getScaledHeight());
    }

    public void setNetworkHandlerInternal(class_634 handler) {
        this.networkHandler = handler;
    }

    public void bindThreadInternal() {
        this.thread = Thread.currentThread();
    }

    public void runTasksInternal() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
