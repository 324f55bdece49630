/*
 * Shows a small centred prompt with a label and two buttons; each button sends a
 * ReturnChoicePayload to the server (true for yes, false for no) and then calls method_25419. The
 * buttons are registered with method_25429 rather than as drawn widgets, so the draw method paints
 * them itself after the panel text.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.DungeonNames;
import com.garnovel.dungeonology.network.ReturnChoicePayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ReturnPromptScreen extends class_437 {
    private final String label;
    private class_4185 yesButton;
    private class_4185 noButton;

    public ReturnPromptScreen(String label) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.return"));
        // A null label becomes an empty string before it is passed to DungeonNames.text.
        this.label = label == null ? "" : label;
    }

    @Override
    protected void method_25426() {
        // The buttons sit 28 pixels below the vertical centre: 76 pixels wide, with a 12-pixel gap
        // that straddles the horizontal centre.
        int buttonY = this.field_22790 / 2 + 28;
        this.yesButton = class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_dungeonology.yes"),
                        button -> {
                            ClientPlayNetworking.send(new ReturnChoicePayload(true));
                            this.method_25419();
                        })
                .method_46434(this.field_22789 / 2 - 82, buttonY, 76, 20)
                .method_46431();
        this.noButton = class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_dungeonology.no"),
                        button -> {
                            ClientPlayNetworking.send(new ReturnChoicePayload(false));
                            this.method_25419();
                        })
                .method_46434(this.field_22789 / 2 + 6, buttonY, 76, 20)
                .method_46431();
        this.method_25429(this.yesButton);
        this.method_25429(this.noButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int panelW = 260;
        int panelH = 110;
        int x = (this.field_22789 - panelW) / 2;
        int y = (this.field_22790 - panelH) / 2;

        // Frame: outer shadow, gradient body and border.
        context.method_25294(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xCC000000);
        context.method_25296(x, y, x + panelW, y + panelH, 0xF0241A10, 0xF00E0B08);
        context.method_49601(x, y, panelW, panelH, 0xFFC9A24B);
        context.method_27534(this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.return"),
                this.field_22789 / 2, y + 18, 0xFFE8C878);
        context.method_27534(this.field_22793, DungeonNames.text(this.label),
                this.field_22789 / 2, y + 34, 0xFFE8DCC0);
        context.method_27534(this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.return_question"),
                this.field_22789 / 2, y + 50, 0xFFB8C6C8);
        // The buttons are drawn explicitly because this draw method never calls super; the null
        // checks cover a draw before method_25426 has created them.
        if (this.yesButton != null) this.yesButton.method_25394(context, mouseX, mouseY, delta);
        if (this.noButton != null) this.noButton.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Overridden with an empty body, so the inherited version of this call does nothing on this
     * screen.
     */
    @Override
    public void method_48267() {}
}
