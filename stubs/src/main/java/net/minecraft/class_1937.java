// Stand-in for Minecraft's World (class_1937): blocks in paletted 16^3 sections, entities, time and biome.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));

    public static final int BOTTOM_Y = -64;
    public static final int HEIGHT = 384;
    /** Flat ground: stone below this y, grass block at it, air above. */
    public static final int GROUND_Y = 63;

    private final class_5321<class_1937> key;
    private final boolean client;
    private final boolean voidWorld;
    private final class_5819 random;
    private final class_6880<class_1959> biome;
    private final Map<Long, Section> sections = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private long time;
    private class_2338 spawnPos;

    protected class_1937(class_5321<class_1937> key, boolean client) {
        this(key, client, false, 0L, null);
    }

    /** biomeId null picks the biome from the key (nether, end, void or plains). */
    protected class_1937(class_5321<class_1937> key, boolean client, boolean voidWorld, long seed, class_2960 biomeId) {
        class_7923.bootstrap();
        this.key = key;
        this.client = client;
        this.voidWorld = voidWorld;
        this.random = new class_5819(seed ^ key.method_29177().toString().hashCode());
        this.biome = class_5455.builtin().biome(biomeId != null ? biomeId : defaultBiome(key, voidWorld));
        this.spawnPos = new class_2338(0, GROUND_Y + 1, 0);
    }

    private static class_2960 defaultBiome(class_5321<class_1937> key, boolean voidWorld) {
        String id = key.method_29177().toString();
        String biome = voidWorld ? "the_void"
                : id.equals("minecraft:the_nether") ? "nether_wastes"
                : id.equals("minecraft:the_end") ? "the_end"
                : "plains";
        return class_2960.method_60655("minecraft", biome);
    }

    // --- identity, time, random ----------------------------------------------------------------

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public boolean method_8608() {
        return client;
    }

    public long method_8510() {
        return time;
    }

    public class_5819 method_8409() {
        return random;
    }

    public class_2338 method_43126() {
        return spawnPos;
    }

    public int method_31607() {
        return BOTTOM_Y;
    }

    public int method_31605() {
        return HEIGHT;
    }

    public boolean isOutOfHeightLimit(int y) {
        return y < BOTTOM_Y || y >= BOTTOM_Y + HEIGHT;
    }

    public net.minecraft.server.MinecraftServer method_8503() {
        return null;
    }

    public class_5455 method_30349() {
        return class_5455.builtin();
    }

    /**
     * One biome is returned for every position, whereas the game looks the biome up per position.
     */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biome;
    }

    public class_1266 method_8404(class_2338 pos) {
        // Grows from 0.75 to 1.5 over the first 60 in-game days.
        float days = Math.min(1.0F, time / (24000.0F * 60.0F));
        return new class_1266(0.75F + 0.75F * days);
    }

    // --- blocks ------------------------------------------------------------------------------------

    /** What a never-set place holds: flat ground (stone, grass at y 63, air above) or air in void worlds. */
    public class_2680 baseState(int y) {
        if (voidWorld || y > GROUND_Y) return class_2246.field_10124.method_9564();
        return y == GROUND_Y ? class_2246.GRASS_BLOCK.method_9564() : class_2246.field_10340.method_9564();
    }

    private static long sectionKey(int sx, int sy, int sz) {
        return ((long) (sx & 0x3FFFFF) << 42) | ((long) (sz & 0x3FFFFF) << 20) | (sy & 0xFFFFF);
    }

    public class_2680 method_8320(class_2338 pos) {
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        // Outside the height limit this returns plain air, where the game returns void air.
        if (isOutOfHeightLimit(y)) return class_2246.field_10124.method_9564();
        Section section = sections.get(sectionKey(x >> 4, y >> 4, z >> 4));
        return section == null ? baseState(y) : section.get(x & 15, y & 15, z & 15);
    }

    /** Stores the state (the position is copied). Returns false outside the height limit or when nothing changed. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        if (isOutOfHeightLimit(y)) return false;
        long k = sectionKey(x >> 4, y >> 4, z >> 4);
        Section section = sections.get(k);
        if (section == null) {
            if (state == baseState(y)) return false;
            section = new Section(this, (y >> 4) << 4);
            sections.put(k, section);
        }
        class_2680 old = section.set(x & 15, y & 15, z & 15, state);
        if (old == state) return false;
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(new class_2338(x, y, z));
        }
        return true;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos.method_10062());
    }

    /** One above the highest block of the column that counts for the heightmap type (bottom y when none). */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        for (int y = BOTTOM_Y + HEIGHT - 1; y >= BOTTOM_Y; y--) {
            if (type.counts(method_8320(new class_2338(x, y, z)))) return y + 1;
        }
        return BOTTOM_Y;
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    /** Collision shapes (in world coordinates) of the blocks that overlap the box. */
    public Iterable<class_265> method_20812(class_1297 entity, class_238 box) {
        List<class_265> shapes = new ArrayList<>();
        int minX = (int) Math.floor(box.minX);
        int minY = (int) Math.floor(box.minY);
        int minZ = (int) Math.floor(box.minZ);
        int maxX = (int) Math.ceil(box.maxX) - 1;
        int maxY = (int) Math.ceil(box.maxY) - 1;
        int maxZ = (int) Math.ceil(box.maxZ) - 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_265 shape = method_8320(pos).method_26220(this, pos);
                    if (shape.method_1110()) continue;
                    class_265 placed = shape.offset(x, y, z);
                    for (class_238 part : placed.boxes()) {
                        if (part.intersects(box)) {
                            shapes.add(placed);
                            break;
                        }
                    }
                }
            }
        }
        return shapes;
    }

    // --- entities ----------------------------------------------------------------------------------

    public List<class_1297> entitiesInternal() {
        return new ArrayList<>(entities.values());
    }

    public void addEntityInternal(class_1297 entity) {
        entity.setWorldInternal(this);
        entities.put(entity.method_5667(), entity);
    }

    public void removeEntityInternal(class_1297 entity) {
        entities.remove(entity.method_5667(), entity);
    }

    public class_1297 getEntityInternal(UUID uuid) {
        return entities.get(uuid);
    }

    public List<class_1657> players() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_1657 player) players.add(player);
        }
        return players;
    }

    public class_1657 method_18470(UUID uuid) {
        return entities.get(uuid) instanceof class_1657 player ? player : null;
    }

    public boolean method_8649(class_1297 entity) {
        // This always succeeds, and an entity with a UUID already present replaces the old one in
        // the map. The game can refuse a spawn, for example for a duplicate UUID.
        addEntityInternal(entity);
        return true;
    }

    /** Entity statuses drive client-side effects only; the stand-in shows none. */
    public void method_8421(class_1297 entity, byte status) {
    }

    /** One tick: time advances, every entity still in the world ticks, removed ones leave. */
    public void tickWorld() {
        time++;
        for (class_1297 entity : entitiesInternal()) {
            if (!entity.isRemoved() && entities.get(entity.method_5667()) == entity) {
                entity.tick();
            }
        }
        entities.values().removeIf(class_1297::isRemoved);
    }

    /** Blocks of one 16^3 section: a palette of states and one short index per block. */
    private static final class Section {
        private final List<class_2680> palette = new ArrayList<>();
        private final Map<class_2680, Integer> paletteIndex = new HashMap<>();
        private final short[] indices = new short[4096];

        Section(class_1937 world, int baseY) {
            for (int ly = 0; ly < 16; ly++) {
                short idx = indexOf(world.baseState(baseY + ly));
                for (int i = 0; i < 256; i++) indices[(ly << 8) | i] = idx;
            }
        }

        private short indexOf(class_2680 state) {
            Integer idx = paletteIndex.get(state);
            if (idx == null) {
                idx = palette.size();
                palette.add(state);
                paletteIndex.put(state, idx);
            }
            return (short) (int) idx;
        }

        class_2680 get(int lx, int ly, int lz) {
            return palette.get(indices[(ly << 8) | (lz << 4) | lx] & 0xFFFF);
        }

        class_2680 set(int lx, int ly, int lz, class_2680 state) {
            int i = (ly << 8) | (lz << 4) | lx;
            class_2680 old = palette.get(indices[i] & 0xFFFF);
            if (old != state) indices[i] = indexOf(state);
            return old;
        }
    }
}
