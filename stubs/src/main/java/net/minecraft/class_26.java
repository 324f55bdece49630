// Stand-in for Minecraft's PersistentStateManager (class_26): loads and saves states as gzip NBT files.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    public Path fileOf(String id) {
        return directory.resolve(id + ".dat");
    }

    /** The state with this id: already loaded, read from <dir>/<id>.dat, or newly created. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            Path file = fileOf(id);
            if (Files.isRegularFile(file)) {
                try {
                    // The file is read without data-version upgrades; Minecraft runs its data
                    // fixer on older files first.
                    class_2487 root = class_2487.readCompressed(file);
                    state = type.read(root.getCompound("data"), registries);
                } catch (IOException e) {
                    System.err.println("[stand-in] Could not load saved data " + file + ": " + e.getMessage());
                }
            }
            if (state == null) {
                state = type.create();
            }
            loaded.put(id, state);
        }
        return (T) state;
    }

    /** Writes every dirty state to its file and marks it clean. */
    public synchronized void saveAll() {
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            class_18 state = e.getValue();
            if (!state.isDirty()) continue;
            class_2487 root = new class_2487();
            root.method_10566("data", state.method_75(new class_2487(), registries));
            // A fixed DataVersion is written; Minecraft writes the running game's version.
            root.method_10569("DataVersion", 3955);
            try {
                class_2487.writeCompressed(root, fileOf(e.getKey()));
                state.setDirty(false);
            } catch (IOException ex) {
                System.err.println("[stand-in] Could not save data " + e.getKey() + ": " + ex.getMessage());
            }
        }
    }
}
