/*
 * Shows a scoreboard panel on the client while the scoreboard key is held, built from two server
 * payloads kept in static fields: the per-player rows from update and the power ranking from
 * updateRanking. render lays out at most 14 rows and inserts a "Global Players" subheader before
 * the first non-party row. Below the rows it draws the top-10 ranking in two columns, plus the
 * local player's own line when they rank below 10. Each row takes its power value from the ranking
 * map by UUID, so the power column shows "-" until a ranking covering that player has arrived. All
 * drawing uses coordinates relative to 0,0, after a translate and a scale about the panel's
 * top-left corner.
 */
package com.garnovel.dungeonology.client;

import com.garnovel.dungeonology.network.RankingPayload;
import com.garnovel.dungeonology.network.ScoreboardPayload;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class ScoreboardOverlay {
    private static final int WIDTH = 344;
    private static final int RANK_W = 172;
    private static final int RANK_ROW = 14;
    private static final int ROW_H = 24;
    private static final int HEADER = 40;
    private static final int MAX_VISIBLE_ROWS = 14;
    private static final int GOLD = 0xFFE8C878;
    private static final int PARCHMENT = 0xFFE8DCC0;
    private static final int MUTED = 0xFF9A8C70;
    /**
     * Created once and reused by every row that drawIconStat draws.
     */
    private static final class_1799 KILL_ICON = new class_1799(class_1802.field_8398);
    private static final class_1799 DAMAGE_ICON = new class_1799(class_1802.field_8371);

    /**
     * Each update replaces these fields with a whole new value and never mutates it, so a render
     * that reads a field gets one complete snapshot.
     */
    private static volatile ScoreboardPayload state = new ScoreboardPayload(List.of());
    private static volatile Map<UUID, RankingPayload.Entry> ranking = Map.of();
    private static volatile List<RankingPayload.Entry> top = List.of();

    private ScoreboardOverlay() {
    }

    public static void update(ScoreboardPayload payload) {
        // A null payload becomes an empty list, which makes render return before drawing anything.
        state = payload == null ? new ScoreboardPayload(List.of()) : payload;
    }

    public static void updateRanking(RankingPayload payload) {
        Map<UUID, RankingPayload.Entry> byPlayer = new HashMap<>();
        // If two entries share a UUID, the later one wins in the lookup map.
        for (RankingPayload.Entry e : payload.entries()) byPlayer.put(e.uuid(), e);
        ranking = byPlayer;
        // Keeps only entries with rank 10 or better and sorts them by rank; entries with equal
        // rank keep their payload order, because the sort is stable.
        top = payload.entries().stream().filter(e -> e.rank() <= 10)
            .sorted(Comparator.comparingInt(RankingPayload.Entry::rank)).toList();
    }

    public static void render(class_332 context, class_310 client) {
        // Nothing is drawn while the key is up, with no player, or with no window.
        if (client.field_1724 == null || client.method_22683() == null || !DungeonologyClient.isScoreboardKeyPressed()) return;
        List<ScoreboardPayload.Entry> entries = state.entries();
        if (entries == null || entries.isEmpty()) return;

        class_327 font = client.field_1772;
        int rows = Math.min(MAX_VISIBLE_ROWS, entries.size());
        // Only the visible rows are checked, so the 14 px the subheader adds to the height is
        // counted exactly when the loop below will draw it.
        boolean hasGlobalSection = entries.stream().limit(rows).anyMatch(entry -> !entry.partyMember());
        // User-tunable size: scale about the panel's top-left corner.
        float scale = DungeonologyClientConfig.scoreboardScale();

        // Ranking block below the rows: the top-10 list in two columns, plus the player's
        // own ranking line when it is ranked below the top 10.
        List<RankingPayload.Entry> topNow = top;
        RankingPayload.Entry mine = ranking.get(client.field_1724.method_5667());
        // A player inside the top 10 already appears in the list, so only a rank above 10 adds the
        // extra line.
        boolean mineExtra = mine != null && mine.rank() > 10;
        // 24 px covers the divider and the title, and each two-column line takes 14 px; for
        // example, 7 entries give (7+1)/2 = 4 lines, so 24 + 56 = 80, or 100 with the player's own
        // line.
        int rankingH = topNow.isEmpty() ? 0
            : 24 + ((topNow.size() + 1) / 2) * RANK_ROW + (mineExtra ? 20 : 0);

        // Example: 5 rows with a global section and an 80 px ranking give 40 + 120 + 10 + 14 + 80
        // = 264.
        int height = HEADER + rows * ROW_H + 10 + (hasGlobalSection ? 14 : 0) + rankingH;
        // Centering uses the scaled width; at a screen width of 1000 and scale 1.5 the panel is
        // 516 wide, so panelX = 242; a panel wider than the screen is pinned to 0.
        int panelX = Math.max(0, (context.method_51421() - Math.round(WIDTH * scale)) / 2);
        int panelY = 20;
        context.method_51448().method_22903();
        context.method_51448().method_46416(panelX, panelY, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        // The translation already places the panel, so local drawing starts at 0,0 and the scale
        // also applies to these offsets.
        int x = 0;
        int y = 0;
        // The dark backing extends 3 px beyond the panel and the border 2 px, so both sit just
        // outside the gradient area.
        context.method_25294(x - 3, y - 3, x + WIDTH + 3, y + height + 3, 0xE00B0805);
        context.method_49601(x - 2, y - 2, WIDTH + 4, height + 4, 0xFFB8924A);
        context.method_25296(x, y, x + WIDTH, y + height, 0xEA2A2016, 0xEA140D08);
        // RANK_W is half of WIDTH, so the title is centered on the panel.
        context.method_27534(font, class_2561.method_43470("Garnovel Scoreboard").method_27692(class_124.field_1067), x + RANK_W, y + 8, GOLD);
        context.method_51439(font, class_2561.method_43470("Party Players").method_27692(class_124.field_1067), x + 12, y + 26, PARCHMENT, false);
        context.method_51439(font, class_2561.method_43470("Lv"), x + 156, y + 26, MUTED, false);
        context.method_51439(font, class_2561.method_43470("K"), x + 196, y + 26, MUTED, false);
        context.method_51439(font, class_2561.method_43470("DMG"), x + 236, y + 26, MUTED, false);
        context.method_51439(font, class_2561.method_43471("hud.garnovel_dungeonology.scoreboard.power"), x + 290, y + 26, MUTED, false);
        int rowY = y + HEADER;
        boolean globalHeaderDrawn = false;
        for (int i = 0; i < rows; i++) {
            ScoreboardPayload.Entry entry = entries.get(i);
            // The subheader is drawn only once, before the first non-party entry; any party
            // entries after it stay under that header.
            if (!entry.partyMember() && !globalHeaderDrawn) {
                globalHeaderDrawn = true;
                context.method_51439(font, class_2561.method_43470("Global Players").method_27692(class_124.field_1067), x + 12, rowY + 3, PARCHMENT, false);
                rowY += 14;
            }
            renderRow(context, client, font, entry, x + 8, rowY);
            rowY += ROW_H;
        }
        if (!topNow.isEmpty()) {
            // mine is passed only when it needs its own line, which keeps it consistent with the
            // rankingH added to the height.
            renderRanking(context, client, font, topNow, mineExtra ? mine : null, x, rowY + 6);
        }
        // Pops the state pushed before the translate and scale, so nothing drawn later inherits
        // the panel's transform.
        context.method_51448().method_22909();
    }

    private static void renderRow(class_332 context, class_310 client, class_327 font, ScoreboardPayload.Entry entry, int x, int y) {
        // x is already 8 px inside the panel, so WIDTH - 16 leaves an 8 px margin on both sides,
        // and ROW_H - 2 leaves a 2 px gap between rows.
        context.method_25294(x, y, x + WIDTH - 16, y + ROW_H - 2, entry.partyMember() ? 0x88382616 : 0x66241A10);
        // A 3 px accent strip at the left edge: gold for party members, blue for everyone else.
        context.method_25294(x, y, x + 3, y + ROW_H - 2, entry.partyMember() ? GOLD : 0xFF5E86B0);
        drawHead(context, client, entry, x + 8, y + 4);
        // A null or blank name shows as "Player"; any name is cut to 100 px.
        String name = trimToWidth(font, entry.name() == null || entry.name().isBlank() ? "Player" : entry.name(), 100);
        context.method_51439(font, class_2561.method_43470(name), x + 30, y + 7, PARCHMENT, false);
        context.method_51439(font, class_2561.method_43470(String.valueOf(entry.level())), x + 148, y + 7, 0xFF82D8FF, false);
        drawIconStat(context, font, KILL_ICON, entry.kills(), x + 180, y + 3);
        drawIconStat(context, font, DAMAGE_ICON, entry.damageDealt(), x + 220, y + 3);
        RankingPayload.Entry rankEntry = ranking.get(entry.uuid());
        // "-" appears when this player has no ranking entry, including before any ranking payload
        // has arrived.
        context.method_51439(font, class_2561.method_43470(rankEntry == null ? "-" : String.valueOf(rankEntry.power())),
                x + 282, y + 7, 0xFFFFB050, false);
    }

    private static void renderRanking(class_332 context, class_310 client, class_327 font,
                                      List<RankingPayload.Entry> rows, RankingPayload.Entry mineExtra, int x, int y) {
        UUID me = client.field_1724.method_5667();
        context.method_25294(x + 8, y, x + WIDTH - 8, y + 1, 0x66B8924A);
        context.method_51439(font, class_2561.method_43471("hud.garnovel_dungeonology.scoreboard.ranking")
                .method_27692(class_124.field_1067), x + 12, y + 6, PARCHMENT, false);
        int half = (rows.size() + 1) / 2;
        int listY = y + 22;
        for (int i = 0; i < rows.size(); i++) {
            RankingPayload.Entry e = rows.get(i);
            // i % half gives the line within its column; this works because i is always below 2 *
            // half.
            rankLine(context, font, e, e.uuid().equals(me), x + (i < half ? 0 : RANK_W), listY + (i % half) * RANK_ROW);
        }
        if (mineExtra != null) {
            // The extra line goes below the longer left column, inside the 20 px that render
            // reserved through rankingH.
            int lineY = listY + half * RANK_ROW;
            context.method_25294(x + 8, lineY + 2, x + WIDTH - 8, lineY + 3, 0x66B8924A);
            rankLine(context, font, mineExtra, true, x, lineY + 6);
        }
    }

    private static void rankLine(class_332 context, class_327 font, RankingPayload.Entry e, boolean me, int x, int y) {
        int color = me ? GOLD : PARCHMENT;
        // Ranks 1 to 3 get a brighter color than the rest.
        context.method_51439(font, class_2561.method_43470("#" + e.rank()), x + 12, y,
                e.rank() <= 3 ? 0xFFFFD27A : MUTED, false);
        context.method_51439(font, class_2561.method_43470(trimToWidth(font, e.name(), 90)), x + 38, y, color, false);
        String power = String.valueOf(e.power());
        // Power is right-aligned to end 8 px before the column's right edge, whatever its digit
        // count.
        context.method_51439(font, class_2561.method_43470(power), x + RANK_W - 8 - font.method_1727(power), y, 0xFFFFB050, false);
    }

    private static void drawIconStat(class_332 context, class_327 font, class_1799 icon, int value, int x, int y) {
        context.method_51427(icon, x, y);
        context.method_51439(font, class_2561.method_43470(String.valueOf(value)), x + 17, y + 5, 0xFFB8C6C8, false);
    }

    /**
     * Removes one character at a time until the text plus "..." fits, and never goes below one
     * character. The test always includes the ellipsis, so a text that fits only without "..." is
     * still shortened by at least one character.
     */
    private static String trimToWidth(class_327 font, String text, int width) {
        String out = text;
        while (out.length() > 1 && font.method_1727(out + "...") > width) {
            out = out.substring(0, out.length() - 1);
        }
        // The ellipsis is added only when at least one character was removed.
        return out.equals(text) ? out : out + "...";
    }

    /**
     * Looks up the entry's UUID in the connection's player list to get a skin; with no connection,
     * no UUID or no listing, a plain filled square is drawn instead.
     */
    private static void drawHead(class_332 context, class_310 client, ScoreboardPayload.Entry entry, int x, int y) {
        class_2960 skin = null;
        if (client.method_1562() != null && entry.uuid() != null) {
            class_640 playerListEntry = client.method_1562().method_2871(entry.uuid());
            if (playerListEntry != null) skin = playerListEntry.method_52810().comp_1626();
        }
        context.method_25294(x - 1, y - 1, x + 18, y + 18, 0xFF060504);
        if (skin != null) {
            context.method_51448().method_22903();
            // At 2x scale each 8x8 texture region fills a 16x16 area; the region at u 8 is drawn
            // first and the region at u 40 on top of it, both from a 64x64 texture.
            context.method_51448().method_46416(x, y, 0.0f);
            context.method_51448().method_22905(2.0f, 2.0f, 1.0f);
            context.method_25290(skin, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
            context.method_25290(skin, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
            context.method_51448().method_22909();
        } else {
            context.method_25294(x, y, x + 17, y + 17, 0xFF3B2C1B);
        }
        // The outline matches the 19x19 dark backing drawn before the face.
        context.method_49601(x - 1, y - 1, 19, 19, GOLD);
    }
}
