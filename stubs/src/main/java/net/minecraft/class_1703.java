// Stand-in for Minecraft's ScreenHandler (class_1703): only what this mod calls.
package net.minecraft;

public class class_1703 {
    private final int syncId;
    private int revision;
    private Runnable syncListener;

    public class_1703(int syncId) {
        this.syncId = syncId;
    }

    /** Sends changed slots to the viewer: counts a revision and runs the sync listener if one is set. */
    public void method_7623() {
        revision++;
        if (syncListener != null) {
            syncListener.run();
        }
    }
}
