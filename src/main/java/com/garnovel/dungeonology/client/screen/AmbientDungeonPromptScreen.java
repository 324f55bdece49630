/*
 * Asks the player yes or no about a dungeon named by its label, and shows the label through
 * DungeonNames.text. Each button sends an AmbientDungeonChoicePayload, true for yes and false for
 * no, and then closes the screen, so only one choice is sent per prompt.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.DungeonNames;
import com.garnovel.dungeonology.network.AmbientDungeonChoicePayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class AmbientDungeonPromptScreen extends class_437 {
    private final String label;
    private class_4185 yesButton;
    private class_4185 noButton;

    public AmbientDungeonPromptScreen(String label) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.ambient_prompt"));
        // A null label becomes an empty string, so it can still be passed to DungeonNames.text
        // during render.
        this.label = label == null ? "" : label;
    }

    @Override
    protected void method_25426() {
        // The buttons are 76 wide with a 12 px gap, centered: yes covers center-82 to center-6 and
        // no covers center+6 to center+82.
        int buttonY = this.field_22790 / 2 + 34;
        yesButton = class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.yes"), button -> {
                ClientPlayNetworking.send(new AmbientDungeonChoicePayload(true));
                // Closing right after the send means a second click cannot send a second choice
                // from this screen.
                this.method_25419();
            })
            .method_46434(this.field_22789 / 2 - 82, buttonY, 76, 20)
            .method_46431();
        noButton = class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.no"), button -> {
                ClientPlayNetworking.send(new AmbientDungeonChoicePayload(false));
                this.method_25419();
            })
            .method_46434(this.field_22789 / 2 + 6, buttonY, 76, 20)
            .method_46431();
        method_37063(yesButton);
        method_37063(noButton);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int panelW = 260;
        int panelH = 112;
        // The 260x112 panel is centered, so its bottom edge is at height/2 + 56 and the buttons,
        // which end at height/2 + 54, stay inside it.
        int x = (this.field_22789 - panelW) / 2;
        int y = (this.field_22790 - panelH) / 2;
        context.method_25294(x, y, x + panelW, y + panelH, 0xE0201710);
        context.method_49601(x, y, panelW, panelH, 0xFFC9A24B);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y + 16, 0xFFE8C878);
        context.method_27534(this.field_22793, DungeonNames.text(label), this.field_22789 / 2, y + 32, 0xFFE8DCC0);
        context.method_27534(this.field_22793, class_2561.method_43471("screen.garnovel_dungeonology.ambient_prompt_question"), this.field_22789 / 2, y + 50, 0xFFB8C6C8);

        // The buttons are drawn after the panel fill so they appear on top of it.
        yesButton.method_25394(context, mouseX, mouseY, delta);
        noButton.method_25394(context, mouseX, mouseY, delta);
    }
}
