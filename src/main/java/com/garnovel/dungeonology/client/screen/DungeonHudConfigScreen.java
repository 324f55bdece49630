/*
 * Lets the player set the dungeon HUD's position, opacity and scale on a screen that draws a
 * sample panel where the HUD sits. The buttons, arrow keys, left-drag and the two sliders all
 * change values held in DungeonologyClientConfig, and reset recenters the HUD there. Each frame
 * the preview and the position text read position, opacity and scale back from that config, so
 * changes show at once. Closing saves the config quietly and then hands the stored parent to the
 * client's method_1507. The only state kept here is the drag flag and its grab offset.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.client.DungeonHudOverlay;
import com.garnovel.dungeonology.client.DungeonologyClientConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * In-game sandbox for the dungeon HUD: slider-driven opacity and scale
 * with a live preview, reset-to-center, and drag or arrow-nudge
 * placement. Changes are saved through
 * {@link DungeonologyClientConfig} when the screen closes.
 */
@Environment(EnvType.CLIENT)
public final class DungeonHudConfigScreen extends class_437 {

    // The raw (unscaled) panel footprint used to draw the preview panel.
    private static final int HUD_WIDTH = 188;
    /**
     * Together with HUD_WIDTH, these are the coordinates the preview draws in before the scale
     * transform maps them onto the screen.
     */
    private static final int HUD_HEIGHT = 50;

    private static final int BORDER_DARK = 0xFF0B0805;
    private static final int FRAME_GOLD = 0xFFB8924A;
    private static final int TITLE_GOLD = 0xFFE8C878;
    private static final int PARCHMENT = 0xFFE8DCC0;
    private static final int MUTED = 0xFF9A8C70;

    /**
     * Passed back to the client when the screen closes. It is stored as given and never checked
     * here.
     */
    private final class_437 parent;
    /**
     * Set by a left press inside the panel and cleared by the next release of any button. While
     * set, the selection frame stays gold even after the pointer leaves the panel.
     */
    private boolean dragging;
    /**
     * Pointer position minus the panel's top-left corner at press time, so the panel keeps the
     * same grab point as it moves. For example, a press at x 100 on a panel at x 90 stores 10.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    public DungeonHudConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.config"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Widgets are laid out upward from the bottom edge. With a height of 240, row is 222, so
        // reset and done sit at y 200, opacity at 172, the nudge row at 144 and scale at 116.
        int centerX = this.field_22789 / 2;
        int row = this.field_22790 - 18;

        // Reset only changes the config. The position text and the preview follow on the next
        // frame because both read the config again.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_dungeonology.config_reset"),
                        button -> DungeonologyClientConfig.resetCenter())
                .method_46434(centerX - 154, row - 22, 100, 20)
                .method_46431());

        // Done goes through method_25419, so it saves exactly like any other close.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_dungeonology.confirm"),
                        button -> this.method_25419())
                .method_46434(centerX + 54, row - 22, 100, 20)
                .method_46431());

        // Sliders + arrow-nudges stacked above the reset/done row.
        this.method_37063(new OpacitySlider(
                centerX - 130, row - 50, 260, 20,
                DungeonologyClientConfig.opacityPercent()));

        this.method_37063(new ScaleSlider(
                centerX - 130, row - 106, 260, 20,
                DungeonologyClientConfig.hudScalePercent()));

        // The eight nudge buttons form two groups of four. X spans centerX-200 to centerX-12 and Y
        // spans centerX+12 to centerX+200, leaving a 24-pixel gap in the middle.
        int nudgeRow = row - 78;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("X \u221210"),
                        button -> nudge(-10, 0))
                .method_46434(centerX - 200, nudgeRow, 48, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("X \u22121"),
                        button -> nudge(-1, 0))
                .method_46434(centerX - 148, nudgeRow, 40, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("X +1"),
                        button -> nudge(1, 0))
                .method_46434(centerX - 104, nudgeRow, 40, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("X +10"),
                        button -> nudge(10, 0))
                .method_46434(centerX - 60, nudgeRow, 48, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Y \u221210"),
                        button -> nudge(0, -10))
                .method_46434(centerX + 12, nudgeRow, 48, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Y \u22121"),
                        button -> nudge(0, -1))
                .method_46434(centerX + 64, nudgeRow, 40, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Y +1"),
                        button -> nudge(0, 1))
                .method_46434(centerX + 108, nudgeRow, 40, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Y +10"),
                        button -> nudge(0, 10))
                .method_46434(centerX + 152, nudgeRow, 48, 20)
                .method_46431());
    }

    private void nudge(int dx, int dy) {
        // Passes the current screen size so the config can bound the nudged position. Nudging
        // never touches the drag state.
        DungeonologyClientConfig.nudge(dx, dy, this.field_22789, this.field_22790);
    }

    @Override
    public void method_25419() {
        // The save runs before the null check, so the values are written even when field_22787 is
        // null and no switch happens.
        DungeonologyClientConfig.saveQuietly();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 can start a drag, and only when the press lands inside the scaled
        // footprint. The bounds are half-open, so the right and bottom edge pixels count as
        // outside. Presses anywhere else fall through to super and the widgets.
        if (button == 0) {
            int hudX = DungeonologyClientConfig.resolvedX(this.field_22789);
            int hudY = DungeonologyClientConfig.resolvedY(this.field_22790);
            int hudW = DungeonologyClientConfig.scaledHudWidth();
            int hudH = DungeonologyClientConfig.scaledHudHeight();
            if (mouseX >= hudX && mouseX < hudX + hudW && mouseY >= hudY && mouseY < hudY + hudH) {
                this.dragging = true;
                // Rounding the double pointer position keeps the offset on the whole-pixel grid
                // the config stores.
                this.dragOffsetX = (int) Math.round(mouseX - hudX);
                this.dragOffsetY = (int) Math.round(mouseY - hudY);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        if (this.dragging && button == 0) {
            // Subtracting the grab offset moves the panel's corner rather than snapping it to the
            // pointer.
            int newX = (int) Math.round(mouseX - this.dragOffsetX);
            int newY = (int) Math.round(mouseY - this.dragOffsetY);
            // The upper bound keeps the whole scaled panel on screen. Math.max with 0 covers a
            // screen narrower than the panel, where the bound would be negative, and pins the
            // panel to 0. Example: width 427 with scaled width 188 gives maxX 239, so a newX of
            // 300 is stored as 239.
            int maxX = Math.max(0, this.field_22789 - DungeonologyClientConfig.scaledHudWidth());
            int maxY = Math.max(0, this.field_22790 - DungeonologyClientConfig.scaledHudHeight());
            DungeonologyClientConfig.setPosition(
                    Math.max(0, Math.min(newX, maxX)),
                    Math.max(0, Math.min(newY, maxY)));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any released button ends a drag. The release is consumed so that widgets under the
        // pointer do not react to it.
        if (this.dragging) {
            this.dragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Arrow keys nudge the HUD by one pixel.
        switch (keyCode) {
            // Each arrow key returns true here, so it never reaches super. All other keys fall
            // through unchanged.
            case GLFW.GLFW_KEY_LEFT -> { nudge(-1, 0); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { nudge(1, 0); return true; }
            case GLFW.GLFW_KEY_UP -> { nudge(0, -1); return true; }
            case GLFW.GLFW_KEY_DOWN -> { nudge(0, 1); return true; }
            default -> { }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float partialTick) {
        // Intentionally draws no background.
    }

    /**
     * Left empty as well, so this override adds no drawing of its own.
     */
    @Override
    public void method_57734(float partialTick) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        // super is called first, so the title, text and preview are drawn over whatever it
        // renders.
        super.method_25394(context, mouseX, mouseY, partialTick);
        context.method_27534(this.field_22793, this.field_22785,
                this.field_22789 / 2, 14, TITLE_GOLD);

        // When centered, the label shows no coordinates. Otherwise it shows the resolved pixel
        // position for the current screen size, the same values the preview and the press test
        // use.
        class_2561 position = DungeonologyClientConfig.isCentered()
                ? class_2561.method_43471("screen.garnovel_dungeonology.config_hud_centered")
                : class_2561.method_43469("screen.garnovel_dungeonology.config_hud_position",
                        DungeonologyClientConfig.resolvedX(this.field_22789),
                        DungeonologyClientConfig.resolvedY(this.field_22790));
        context.method_27534(this.field_22793, position, this.field_22789 / 2, 30, PARCHMENT);
        context.method_27534(this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.config_hint").method_27692(class_124.field_1056),
                this.field_22789 / 2, 46, MUTED);

        drawHudPreview(context, mouseX, mouseY);
    }

    private void drawHudPreview(class_332 context, int mouseX, int mouseY) {
        int x = DungeonologyClientConfig.resolvedX(this.field_22789);
        int y = DungeonologyClientConfig.resolvedY(this.field_22790);
        float opacity = DungeonologyClientConfig.opacity();
        float scale = DungeonologyClientConfig.hudScale();

        // Every preview colour passes through applyAlpha with the configured opacity, so the
        // sample fades as the slider moves.
        int border = DungeonHudOverlay.applyAlpha(0xFF1A1410, opacity);
        int gold = DungeonHudOverlay.applyAlpha(0xFFC9A24B, opacity);

        // Draw the panel at the configured scale.
        context.method_51448().method_22903();
        // The order is translate, then scale. The panel is drawn in raw coordinates (0 to 188 by 0
        // to 50) and the matrix maps them to the configured position and size. The push above must
        // pair with the pop below, or later drawing in this frame would inherit the transform.
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        // The border fill extends two pixels past each side of the panel, from -2 to 190 across.
        context.method_25294(-2, -2, HUD_WIDTH + 2, HUD_HEIGHT + 2, border);
        context.method_25296(0, 0, HUD_WIDTH, HUD_HEIGHT,
                DungeonHudOverlay.applyAlpha(0xF02A2018, opacity),
                DungeonHudOverlay.applyAlpha(0xF01C140E, opacity));
        // These are one-pixel gold lines along the panel's top and bottom edges.
        context.method_25294(0, 0, HUD_WIDTH, 1, gold);
        context.method_25294(0, HUD_HEIGHT - 1, HUD_WIDTH, HUD_HEIGHT, gold);

        int centerX = HUD_WIDTH / 2;
        context.method_27534(this.field_22793,
                class_2561.method_43471("text.garnovel_dungeonology.custom_dungeon")
                        .method_27661().method_27692(class_124.field_1067),
                centerX, 6, gold);
        context.method_27534(this.field_22793,
                class_2561.method_43471("hud.garnovel_dungeonology.objective.clear"),
                centerX, 17, DungeonHudOverlay.applyAlpha(0xFF9EB1BA, opacity));

        // The bar runs from 12 to 176, leaving 12 pixels on each side. Its fill is fixed at 60
        // percent, 164 * 0.6 = 98.4 truncated to 98 pixels, matching the sample 6 / 10 text.
        int barX = 12;
        int barY = 28;
        int barWidth = HUD_WIDTH - 24;
        context.method_25294(barX - 1, barY - 1, barX + barWidth + 1, barY + 8, border);
        context.method_25294(barX, barY, barX + barWidth, barY + 7,
                DungeonHudOverlay.applyAlpha(0xFF241B12, opacity));
        context.method_25294(barX, barY, barX + (int) (barWidth * 0.6F), barY + 7,
                DungeonHudOverlay.applyAlpha(0xFFB5532A, opacity));
        context.method_27534(this.field_22793, class_2561.method_43470("6 / 10"),
                centerX, barY - 1, DungeonHudOverlay.applyAlpha(PARCHMENT, opacity));

        context.method_27534(this.field_22793,
                class_2561.method_43471("hud.garnovel_dungeonology.boss_alive")
                        .method_27692(class_124.field_1061),
                centerX, 39, DungeonHudOverlay.applyAlpha(0xFFFFFFFF, opacity));

        context.method_51448().method_22909();

        // Selection box around the (scaled) panel footprint.
        int scaledW = DungeonologyClientConfig.scaledHudWidth();
        int scaledH = DungeonologyClientConfig.scaledHudHeight();
        // Hover is tested in screen pixels, after the pop, against the config's scaled size, using
        // the same half-open bounds as the press check.
        boolean hovering = mouseX >= x && mouseX < x + scaledW
                && mouseY >= y && mouseY < y + scaledH;
        // When hovered or dragged, the frame is gold and one pixel further out (offset 4 and 8
        // wider, instead of 3 and 6). Otherwise it is dark.
        if (hovering || this.dragging) {
            context.method_49601(x - 4, y - 4, scaledW + 8, scaledH + 8, FRAME_GOLD);
        } else {
            context.method_49601(x - 3, y - 3, scaledW + 6, scaledH + 6, BORDER_DARK);
        }
    }

    /** Opacity slider: 5-100 percent. */
    @Environment(EnvType.CLIENT)
    private static final class OpacitySlider extends class_357 {

        /**
         * The stored percent is clamped to 5..100 before it becomes the 0..1 slider value. For
         * example, 150 starts at 1.0 and 0 starts at 0.05.
         */
        OpacitySlider(int x, int y, int width, int height, int percent) {
            super(x, y, width, height, class_2561.method_43470(""),
                    (Math.max(5, Math.min(100, percent)) / 100.0D));
            // The label is passed to super empty and is filled here from the starting value.
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            // Same rounding and 5 percent floor as the stored value, so the label always shows
            // the percent that gets stored.
            int percent = Math.max(5, (int) Math.round(this.field_22753 * 100.0D));
            this.method_25355(class_2561.method_43469(
                    "screen.garnovel_dungeonology.config_opacity", percent));
        }

        @Override
        protected void method_25344() {
            // Writes the rounded percent into the config, which the preview reads again on the
            // next frame.
            DungeonologyClientConfig.setOpacityPercent(
                    (int) Math.round(this.field_22753 * 100.0D));
        }
    }

    /** Scale slider: 0.50x - 1.75x. */
    @Environment(EnvType.CLIENT)
    private static final class ScaleSlider extends class_357 {

        /**
         * Maps percent 50..175 linearly onto 0..1. For example, 100 becomes (100 - 50) / 125 =
         * 0.4, and 200 is clamped to 175, giving 1.0.
         */
        ScaleSlider(int x, int y, int width, int height, int percent) {
            super(x, y, width, height, class_2561.method_43470(""),
                    ((Math.max(50, Math.min(175, percent)) - 50) / 125.0D));
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            // Reverses the constructor mapping: 0.4 gives 50 + 50 = 100, so whole percents survive
            // the round trip.
            int percent = 50 + (int) Math.round(this.field_22753 * 125.0D);
            this.method_25355(class_2561.method_43469(
                    "screen.garnovel_dungeonology.config_scale", percent));
        }

        @Override
        protected void method_25344() {
            // Uses the same formula as the label, so the stored scale percent equals the one
            // shown.
            DungeonologyClientConfig.setHudScalePercent(
                    50 + (int) Math.round(this.field_22753 * 125.0D));
        }
    }
}
