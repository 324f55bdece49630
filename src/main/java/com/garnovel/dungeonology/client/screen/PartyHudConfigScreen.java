/*
 * Provides an editor screen for the party HUD's position, opacity and scale, and writes every
 * change straight into DungeonologyClientConfig. The preview and its outline read their position,
 * scale and opacity from that config on each render, so drags, nudges and slider moves show at
 * once. A left press inside the sample starts a drag and records where it was grabbed. Drag events
 * then clamp and store the new position, and release ends the drag. The confirm button saves the
 * config and switches back to the parent screen.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.client.DungeonHudOverlay;
import com.garnovel.dungeonology.client.DungeonologyClientConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Free-drag editor for the party-status HUD. Drag the sample to position it,
 * use the X/Y buttons for fine steps and the sliders for opacity and scale.
 */
@Environment(EnvType.CLIENT)
public final class PartyHudConfigScreen extends class_437 {
    /**
     * Sizes of one sample row in unscaled units. PREVIEW_ROWS is also passed to every
     * height-dependent config call, so hit-testing, clamping and nudging use the same three-row
     * height that is drawn.
     */
    private static final int BASE_W = 206;
    private static final int ROW_H = 38;
    private static final int PREVIEW_ROWS = 3;

    /**
     * ARGB colours; the title and hint colours are used as-is, while PARCHMENT goes through
     * applyAlpha like the other sample colours.
     */
    private static final int TITLE_GOLD = 0xFFE8C878;
    private static final int PARCHMENT = 0xFFE8DCC0;
    private static final int MUTED = 0xFF9A8C70;

    /**
     * Built once and shared by every row on every frame.
     */
    private static final class_1799 KILL_ICON = new class_1799(class_1802.field_8398);
    private static final class_1799 DAMAGE_ICON = new class_1799(class_1802.field_8371);
    private static final class_1799 TAKEN_ICON = new class_1799(class_1802.field_8255);

    private final class_437 parent;
    /**
     * Set by a left press inside the sample and cleared on any release. The offsets keep the grab
     * point under the cursor. For example, a press at (150, 90) on a sample at (100, 80) stores
     * (50, 10).
     */
    private boolean dragging;
    private int dragOffsetX;
    private int dragOffsetY;

    public PartyHudConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.party_config"));
        this.parent = parent;
    }

    protected void method_25426() {
        // Controls stack upward from 18 units above the bottom edge, 28 units apart. The buttons
        // sit at bottom-22, opacity at bottom-50, scale at bottom-78 and the nudge row at
        // bottom-106.
        int cx = this.field_22789 / 2;
        int bottom = this.field_22790 - 18;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.garnovel_dungeonology.config_party_reset"),
                b -> DungeonologyClientConfig.resetPartyLeft())
                .method_46434(cx - 154, bottom - 22, 100, 20).method_46431());
        // Routes through method_25419 below, so confirming saves before leaving.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.garnovel_dungeonology.confirm"),
                b -> method_25419())
                .method_46434(cx + 54, bottom - 22, 100, 20).method_46431());

        // Each slider clamps the stored percentage into its own range before showing it.
        this.method_37063(new OpacitySlider(cx - 130, bottom - 50, 260, 20,
                DungeonologyClientConfig.partyOpacityPercent()));
        this.method_37063(new ScaleSlider(cx - 130, bottom - 78, 260, 20,
                DungeonologyClientConfig.partyScalePercent()));

        // The X buttons run from cx-200 to cx-12 and the Y buttons from cx+12 to cx+200, leaving a
        // 24-unit gap at the centre.
        int row = bottom - 106;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("X -10"), b -> nudge(-10, 0))
                .method_46434(cx - 200, row, 48, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("X -1"), b -> nudge(-1, 0))
                .method_46434(cx - 148, row, 40, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("X +1"), b -> nudge(1, 0))
                .method_46434(cx - 104, row, 40, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("X +10"), b -> nudge(10, 0))
                .method_46434(cx - 60, row, 48, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Y -10"), b -> nudge(0, -10))
                .method_46434(cx + 12, row, 48, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Y -1"), b -> nudge(0, -1))
                .method_46434(cx + 64, row, 40, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Y +1"), b -> nudge(0, 1))
                .method_46434(cx + 108, row, 40, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Y +10"), b -> nudge(0, 10))
                .method_46434(cx + 152, row, 48, 20).method_46431());
    }

    private void nudge(int dx, int dy) {
        // Passes the screen size and preview row count so the config can resolve the position the
        // same way the preview does.
        DungeonologyClientConfig.nudgeParty(dx, dy, this.field_22789, this.field_22790, PREVIEW_ROWS);
    }

    @Override
    public void method_25419() {
        // Saving comes first, so the settings are written even when field_22787 is null and no
        // screen switch happens.
        DungeonologyClientConfig.saveQuietly();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Left empty so the world stays visible behind the preview.
    }

    public void method_57734(float delta) {
        // No blur either.
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The hit box uses the scaled size with half-open ranges, matching the outline test in
        // drawPreview. A left press inside it is consumed here, before the super call can hand it
        // to a widget.
        if (button == 0) {
            int hudX = DungeonologyClientConfig.partyResolvedX(this.field_22789);
            int hudY = DungeonologyClientConfig.partyResolvedY(this.field_22790, PREVIEW_ROWS);
            int hudW = DungeonologyClientConfig.scaledPartyHudWidth();
            int hudH = DungeonologyClientConfig.scaledPartyHudHeight(PREVIEW_ROWS);
            if (mouseX >= hudX && mouseX < hudX + hudW && mouseY >= hudY && mouseY < hudY + hudH) {
                this.dragging = true;
                // Mouse coordinates are doubles and are rounded to whole units.
                this.dragOffsetX = (int) Math.round(mouseX - hudX);
                this.dragOffsetY = (int) Math.round(mouseY - hudY);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.dragging && button == 0) {
            // The upper bounds keep the whole scaled sample on screen and are floored at 0 when
            // the sample is larger than the screen. For example, a width of 480 and a scaled width
            // of 206 give maxX 274, so nx -20 becomes 0 and nx 300 becomes 274.
            int maxX = Math.max(0, this.field_22789 - DungeonologyClientConfig.scaledPartyHudWidth());
            int maxY = Math.max(0, this.field_22790 - DungeonologyClientConfig.scaledPartyHudHeight(PREVIEW_ROWS));
            int nx = (int) Math.round(mouseX - this.dragOffsetX);
            int ny = (int) Math.round(mouseY - this.dragOffsetY);
            DungeonologyClientConfig.setPartyPosition(
                    Math.max(0, Math.min(nx, maxX)),
                    Math.max(0, Math.min(ny, maxY)));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button's release ends a drag and is consumed; otherwise the event goes to the super
        // call.
        if (this.dragging) {
            this.dragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The title, hint and preview are drawn after the super call, so they appear over whatever
        // it draws.
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, TITLE_GOLD);
        context.method_27534(this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.party_config_hint").method_27692(class_124.field_1056),
                this.field_22789 / 2, 34, MUTED);
        drawPreview(context, mouseX, mouseY);
    }

    private void drawPreview(class_332 context, int mouseX, int mouseY) {
        int x = DungeonologyClientConfig.partyResolvedX(this.field_22789);
        int y = DungeonologyClientConfig.partyResolvedY(this.field_22790, PREVIEW_ROWS);
        float opacity = DungeonologyClientConfig.partyOpacity();
        float scale = DungeonologyClientConfig.partyScale();
        // Translate first, then scale, so the sample's top-left stays at (x, y) at every scale.
        // Everything up to the matching pop below is drawn in unscaled BASE_W/ROW_H units.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        var font = this.field_22793;
        for (int i = 0; i < PREVIEW_ROWS; i++) {
            // Each row's dark frame spans rowY-1 to rowY+37 and the fill stops at rowY+36, so
            // consecutive frames meet without overlap. Every colour passes through applyAlpha with
            // the current opacity.
            int rowY = i * ROW_H;
            context.method_25294(-1, rowY - 1, BASE_W + 1, rowY + ROW_H - 1, DungeonHudOverlay.applyAlpha(0xFF120D09, opacity));
            context.method_25296(0, rowY, BASE_W, rowY + ROW_H - 2,
                    DungeonHudOverlay.applyAlpha(0xD0251B13, opacity), DungeonHudOverlay.applyAlpha(0xD0140F0A, opacity));
            // A 2-unit gold stripe along the row's left edge.
            context.method_25294(0, rowY, 2, rowY + ROW_H - 2, DungeonHudOverlay.applyAlpha(0xFFC9A24B, opacity));
            // Sample head
            context.method_25294(7, rowY + 7, 24, rowY + 24, DungeonHudOverlay.applyAlpha(0xFF3B2C1B, opacity));
            context.method_49601(6, rowY + 6, 19, 19, DungeonHudOverlay.applyAlpha(0xFFC9A24B, opacity));
            // Row 0 is labelled "You" and later rows "Member i", with levels 30, 35 and 40.
            context.method_51439(font, class_2561.method_43470(i == 0 ? "You" : "Member " + i).method_27692(class_124.field_1067),
                    30, rowY + 5, DungeonHudOverlay.applyAlpha(PARCHMENT, opacity), false);
            context.method_51439(font, class_2561.method_43470("Lv." + (30 + i * 5)), 116, rowY + 5,
                    DungeonHudOverlay.applyAlpha(0xFF82D8FF, opacity), false);
            // Sample health bar
            int barX = 30;
            int barY = rowY + 16;
            int barW = 128;
            context.method_25294(barX - 1, barY - 1, barX + barW + 1, barY + 7, DungeonHudOverlay.applyAlpha(0xFF070604, opacity));
            context.method_25294(barX, barY, barX + barW, barY + 6, DungeonHudOverlay.applyAlpha(0xFF33100E, opacity));
            // The fill fraction drops by 0.2 per row, and the cast truncates. With 128 units that
            // gives about 115, 89 and 64.
            int fill = (int) (barW * (0.9f - i * 0.2f));
            context.method_25294(barX, barY, barX + fill, barY + 6, DungeonHudOverlay.applyAlpha(0xFFE04B45, opacity));
            // Sample stats
            drawIconStat(context, KILL_ICON, i, 30, rowY + 22, opacity);
            drawIconStat(context, DAMAGE_ICON, 1200 - i * 140, 78, rowY + 22, opacity);
            drawIconStat(context, TAKEN_ICON, 80 + i * 30, 140, rowY + 22, opacity);
        }
        // Popping restores the unscaled matrix, so the outline below is drawn in screen units.
        context.method_51448().method_22909();

        // Drag-target outline, highlighted while hovered or dragged.
        int scaledW = DungeonologyClientConfig.scaledPartyHudWidth();
        int scaledH = DungeonologyClientConfig.scaledPartyHudHeight(PREVIEW_ROWS);
        int outline = !dragging && !(mouseX >= x && mouseX < x + scaledW && mouseY >= y && mouseY < y + scaledH)
                ? 0xFF0B0805 : 0xFFB8924A;
        context.method_49601(x - 3, y - 3, scaledW + 6, scaledH + 6, outline);
    }

    private void drawIconStat(class_332 context, class_1799 icon, int value, int x, int y, float opacity) {
        // The icon call takes no colour, so only the value text follows the opacity setting. The
        // text sits 17 units right of and 5 units below the icon.
        context.method_51427(icon, x, y);
        context.method_51439(this.field_22793, class_2561.method_43470(String.valueOf(value)), x + 17, y + 5,
                DungeonHudOverlay.applyAlpha(0xFFB8C6C8, opacity), false);
    }

    @Environment(EnvType.CLIENT)
    private static final class OpacitySlider extends class_357 {
        OpacitySlider(int x, int y, int w, int h, int percent) {
            // Maps the percentage, clamped to 5..100, onto the slider's 0..1 range, so 40 becomes
            // 0.40. The label is then set from that value.
            super(x, y, w, h, class_2561.method_43473(),
                    Math.max(5, Math.min(100, percent)) / 100.0);
            method_25346();
        }

        protected void method_25346() {
            // Shows the slider value as a rounded percentage.
            this.method_25355(class_2561.method_43469("screen.garnovel_dungeonology.config_party_opacity",
                    (int) Math.round(this.field_22753 * 100.0)));
        }

        protected void method_25344() {
            // Stores the rounded percentage each time the slider value changes.
            DungeonologyClientConfig.setPartyOpacityPercent((int) Math.round(this.field_22753 * 100.0));
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class ScaleSlider extends class_357 {
        ScaleSlider(int x, int y, int w, int h, int percent) {
            // Maps 50..175 linearly onto 0..1 over a span of 125. For example, 100 becomes 50/125
            // = 0.4.
            super(x, y, w, h, class_2561.method_43473(),
                    (Math.max(50, Math.min(175, percent)) - 50) / 125.0);
            method_25346();
        }

        protected void method_25346() {
            // Inverts the constructor mapping: a value of 0.4 gives 50 + round(50) = 100, so a
            // stored percentage round-trips.
            this.method_25355(class_2561.method_43469("screen.garnovel_dungeonology.config_party_scale",
                    50 + (int) Math.round(this.field_22753 * 125.0)));
        }

        protected void method_25344() {
            // Stores the same percentage that the label shows.
            DungeonologyClientConfig.setPartyScalePercent(50 + (int) Math.round(this.field_22753 * 125.0));
        }
    }
}
