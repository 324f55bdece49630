/*
 * Draws one of two dungeon HUD panels from the latest DungeonHudPayload given to update. update
 * may run on any thread and only swaps the volatile state field. render reads that field once per
 * frame and, when the payload is visible and the client's field_1724 is set, picks either the
 * countdown panel or the progress panel. Both panels use drawPanel for the framed background, and
 * in the progress panel every colour passes through applyAlpha so the configured opacity fades
 * text, bar and frame together.
 */
package com.garnovel.dungeonology.client;

import com.garnovel.dungeonology.DungeonNames;
import com.garnovel.dungeonology.network.DungeonHudPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class DungeonHudOverlay {
    private static final int PANEL_W = 188;
    private static final int PANEL_H = 50;
    private static final int BORDER = 0xFF1A1410;
    private static final int GOLD = 0xFFC9A24B;
    private static final int PARCHMENT = 0xFFE8DCC0;

    /**
     * Never null: it starts hidden and update maps null to hidden, so render can call visible()
     * without a check.
     */
    private static volatile DungeonHudPayload state = DungeonHudPayload.hidden();

    private DungeonHudOverlay() {
    }

    public static void update(DungeonHudPayload payload) {
        state = payload == null ? DungeonHudPayload.hidden() : payload;
    }

    public static void render(class_332 context, class_310 client) {
        // Read into a local once so the visibility test and the layout choice both see the same
        // payload, even if update swaps it mid-frame.
        DungeonHudPayload hud = state;
        if (!hud.visible() || client.field_1724 == null) {
            return;
        }
        if (hud.countdown()) {
            renderCountdown(context, client.field_1772, hud);
        } else {
            renderProgress(context, client.field_1772, hud);
        }
    }

    private static void renderCountdown(class_332 context, class_327 font, DungeonHudPayload hud) {
        // The countdown panel has a fixed place at the top centre and is always fully opaque; the
        // user's position, scale and opacity settings are not applied.
        int panelH = 52;
        int x = (context.method_51421() - PANEL_W) / 2;
        int y = 24;
        drawPanel(context, x, y, PANEL_W, panelH, 1.0F);

        int centerX = x + PANEL_W / 2;
        // Here current() acts as a selector: exactly 1 picks the leaving text, and any other value
        // picks the plain countdown.
        class_2561 title = hud.current() == 1
                ? class_2561.method_43471("hud.garnovel_dungeonology.leaving_countdown")
                : class_2561.method_43471("hud.garnovel_dungeonology.countdown");
        context.method_27534(font, title, centerX, y + 7, GOLD);
        context.method_27534(font, DungeonNames.text(hud.label()).method_27661().method_27692(class_124.field_1056), centerX, y + 18, PARCHMENT);

        // Negative seconds display as 0, but the colour test below uses the raw value, so they
        // still draw in warning red, as 3, 2 and 1 do.
        String seconds = Integer.toString(Math.max(0, hud.seconds()));
        // These push and pop calls must stay paired so that the offset to (centerX, y + 28) and
        // the 2.4 scale apply only to the number drawn at (0, 0).
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, y + 28, 0.0F);
        context.method_51448().method_22905(2.4F, 2.4F, 1.0F);
        context.method_27534(font, class_2561.method_43470(seconds), 0, 0, hud.seconds() <= 3 ? 0xFFE05A5A : GOLD);
        context.method_51448().method_22909();
    }

    private static void renderProgress(class_332 context, class_327 font, DungeonHudPayload hud) {
        float opacity = DungeonologyClientConfig.opacity();
        // The panel is drawn at local (0, 0) after the offset and scale are applied, so all
        // coordinates below are panel-relative and unscaled.
        int x = DungeonologyClientConfig.resolvedX(context.method_51421());
        int y = DungeonologyClientConfig.resolvedY(context.method_51443());
        float scale = DungeonologyClientConfig.hudScale();

        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        drawPanel(context, 0, 0, PANEL_W, PANEL_H, opacity);

        int centerX = PANEL_W / 2;
        context.method_27534(font, DungeonNames.text(hud.label()).method_27661().method_27692(class_124.field_1067), centerX, 6, applyAlpha(GOLD, opacity));

        // A null or blank key falls back to the clear objective, and the resolved key also selects
        // the bottom line.
        String objectiveKey = hud.objectiveKey() == null || hud.objectiveKey().isBlank() ? "hud.garnovel_dungeonology.objective.clear" : hud.objectiveKey();
        class_2561 objective = class_2561.method_43471(objectiveKey);
        // A positive timer turns the translated text into a literal with the time appended; for
        // example, 125 seconds appends 02:05.
        if (hud.seconds() > 0) {
            objective = class_2561.method_43470(objective.getString() + "  " + formatSeconds(hud.seconds()));
        }
        context.method_27534(font, objective, centerX, 17, applyAlpha(0xFF9EB1BA, opacity));

        int barX = 12;
        int barY = 28;
        int barW = PANEL_W - 24;
        // total is floored at 1 to avoid dividing by zero, and the ratio is capped at 1 so the
        // fill never runs past the track. For example, current 3 of total 4 fills 164 * 0.75 = 123
        // pixels.
        int total = Math.max(1, hud.total());
        float ratio = Math.min(1.0F, (float) hud.current() / (float) total);
        context.method_25294(barX - 1, barY - 1, barX + barW + 1, barY + 8, applyAlpha(BORDER, opacity));
        context.method_25294(barX, barY, barX + barW, barY + 7, applyAlpha(0xFF241B12, opacity));
        context.method_25294(barX, barY, barX + (int) (barW * ratio), barY + 7, applyAlpha(0xFFB5532A, opacity));
        context.method_27534(font, class_2561.method_43470(hud.current() + " / " + hud.total()), centerX, barY - 1, applyAlpha(PARCHMENT, opacity));

        class_2561 bossLine;
        if ("hud.garnovel_dungeonology.objective.waiting_for_party".equals(objectiveKey)) {
            bossLine = class_2561.method_43469("hud.garnovel_dungeonology.party_ready", hud.current(), hud.total()).method_27692(class_124.field_1054);
        } else if ("hud.garnovel_dungeonology.objective.survive".equals(objectiveKey)) {
            bossLine = class_2561.method_43471("hud.garnovel_dungeonology.survival_active").method_27692(class_124.field_1065);
        } else {
            bossLine = hud.bossAlive() ? class_2561.method_43471("hud.garnovel_dungeonology.boss_alive").method_27692(class_124.field_1061)
                    : class_2561.method_43471("hud.garnovel_dungeonology.boss_down").method_27692(class_124.field_1060);
        }
        context.method_27534(font, bossLine, centerX, 39, applyAlpha(0xFFFFFFFF, opacity));
        context.method_51448().method_22909();
    }

    private static void drawPanel(class_332 context, int x, int y, int width, int height, float opacity) {
        context.method_25294(x - 2, y - 2, x + width + 2, y + height + 2, applyAlpha(BORDER, opacity));
        context.method_25296(x, y, x + width, y + height, applyAlpha(0xF02A2018, opacity), applyAlpha(0xF01C140E, opacity));
        context.method_25294(x, y, x + width, y + 1, applyAlpha(GOLD, opacity));
        context.method_25294(x, y + height - 1, x + width, y + height, applyAlpha(GOLD, opacity));
    }

    /**
     * Multiplies the colour's own alpha by opacity, rounds it and clamps it to 0..255, keeping the
     * RGB bits. For example, GOLD at 0.5 gives 127.5, which rounds to 128, so the result is
     * 0x80C9A24B.
     */
    public static int applyAlpha(int argb, float opacity) {
        int alpha = argb >>> 24 & 0xFF;
        int scaled = Math.max(0, Math.min(255, Math.round(alpha * opacity)));
        return (scaled << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Negative input shows as 00:00, and minutes are not capped, so 3600 seconds prints 60:00.
     */
    private static String formatSeconds(int seconds) {
        int clamped = Math.max(0, seconds);
        return String.format("%02d:%02d", clamped / 60, clamped % 60);
    }
}
