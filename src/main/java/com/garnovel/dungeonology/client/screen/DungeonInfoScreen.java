/*
 * Shows a read-only summary of a `DungeonInfoPayload`: its label, area, objective, progress, an
 * optional timer, and mob, player and reward lists capped at four entries each. Text lines are
 * stacked by helpers that return the next y position, so every section flows below the one before
 * it. The confirm button only closes the screen.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.DungeonNames;
import com.garnovel.dungeonology.network.DungeonInfoPayload;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class DungeonInfoScreen extends class_437 {
    private final DungeonInfoPayload info;
    private class_4185 closeButton;

    public DungeonInfoScreen(DungeonInfoPayload info) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.info"));
        this.info = info;
    }

    @Override
    protected void method_25426() {
        // The panel shrinks to fit the screen with a 16 px margin on each side; on a 300 px wide
        // screen it is 268 px wide at x = 16.
        int panelW = Math.min(360, field_22789 - 32);
        int panelH = Math.min(260, field_22790 - 32);
        int x = (field_22789 - panelW) / 2;
        int y = (field_22790 - panelH) / 2;
        closeButton = class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.confirm"), button -> method_25419())
                .method_46434(x + panelW - 72, y + panelH - 26, 58, 18)
                .method_46431();
        method_25429(closeButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int panelW = Math.min(360, field_22789 - 32);
        int panelH = Math.min(260, field_22790 - 32);
        int x = (field_22789 - panelW) / 2;
        int y = (field_22790 - panelH) / 2;
        context.method_25294(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xD0000000);
        context.method_25296(x, y, x + panelW, y + panelH, 0xF0281D12, 0xF0100C08);
        context.method_49601(x, y, panelW, panelH, 0xFFC9A24B);

        // The title is centred on the screen's midpoint, which is also the panel's centre because
        // the panel is centred.
        context.method_27534(field_22793, DungeonNames.text(info.label()), field_22789 / 2, y + 10, 0xFFE8C878);
        int left = x + 18;
        int line = y + 30;
        line = drawLine(context, left, line, class_2561.method_43469("screen.garnovel_dungeonology.info_area", info.area()));
        line = drawLine(context, left, line, class_2561.method_43471(info.objectiveKey()));
        line = drawLine(context, left, line, class_2561.method_43469("screen.garnovel_dungeonology.info_progress", info.current(), info.total()));
        // The time line appears only for a positive value, so zero or negative seconds leave no
        // gap.
        if (info.seconds() > 0) {
            line = drawLine(context, left, line, class_2561.method_43469("screen.garnovel_dungeonology.info_time", formatSeconds(info.seconds())));
        }
        // Adds a 6 px gap before the lists, and 4 px between each of the three sections.
        line += 6;
        line = drawSection(context, left, line, class_2561.method_43471("screen.garnovel_dungeonology.info_mobs"), info.mobs());
        line = drawSection(context, left, line + 4, class_2561.method_43471("screen.garnovel_dungeonology.info_players"), info.players());
        drawSection(context, left, line + 4, class_2561.method_43471("screen.garnovel_dungeonology.info_rewards"), info.rewards());

        // Guards against drawing before init has created the button.
        if (closeButton != null) {
            closeButton.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_48267() {
    }

    private int drawSection(class_332 context, int x, int y, class_2561 title, List<String> values) {
        y = drawLine(context, x, y, title);
        int shown = 0;
        for (String value : values) {
            // With the post-increment, values at positions 0 to 3 are drawn and the fifth value
            // ends the loop. An empty list draws only the title.
            if (shown++ >= 4) {
                break;
            }
            y = drawLine(context, x + 10, y, class_2561.method_43470("- " + value), 0xFFB8C6C8);
        }
        return y;
    }

    private int drawLine(class_332 context, int x, int y, class_2561 text) {
        return drawLine(context, x, y, text, 0xFFE8DCC0);
    }

    private int drawLine(class_332 context, int x, int y, class_2561 text, int color) {
        context.method_27535(field_22793, text, x, y, color);
        // Every line advances the cursor by a fixed 12 px, whatever the text's height.
        return y + 12;
    }

    private static String formatSeconds(int seconds) {
        // Negative input shows as 00:00. Minutes are not folded into hours, so 3725 seconds shows
        // as "62:05".
        int clamped = Math.max(0, seconds);
        return String.format("%02d:%02d", clamped / 60, clamped % 60);
    }
}
