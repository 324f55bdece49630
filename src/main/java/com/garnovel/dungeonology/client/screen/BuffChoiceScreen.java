/*
 * Shows a centred panel where the player picks one buff from a list or declines with a separate
 * "none" button. The constructor turns the incoming ids into buffs. Drawing and click handling
 * each recompute the same panel, button and card geometry and share the `inside` hit test, so the
 * hover highlight always matches the clickable area. A left click on the none button or a card
 * sends a `SelectBuffPayload` with that buff's id and closes the screen.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.DungeonBuff;
import com.garnovel.dungeonology.network.SelectBuffPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class BuffChoiceScreen extends class_437 {
    /**
     * Card size in pixels, used for drawing, hover and clicks alike; cards sit 122 px apart, which
     * leaves an 18 px gap between them.
     */
    private static final int CARD_W = 104;
    private static final int CARD_H = 154;

    /**
     * Never null, because the constructor turns null into an empty string; only its "biome:"
     * prefix is checked, to pick the rule label.
     */
    private final String reason;
    private final List<DungeonBuff> buffs;
    private class_4185 backButton;

    public BuffChoiceScreen(String reason, List<String> buffIds) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.buffs"));
        this.reason = reason == null ? "" : reason;
        this.buffs = new ArrayList<>();
        // Ids that resolve to `DungeonBuff.NONE` are dropped, so NONE is offered only through the
        // separate button and never as a card.
        for (String id : buffIds) {
            DungeonBuff buff = DungeonBuff.byId(id);
            if (buff != DungeonBuff.NONE) {
                buffs.add(buff);
            }
        }
    }

    @Override
    protected void method_25426() {
        int panelW = 478;
        int panelH = 238;
        // The 478x238 panel is centred; for example, a 640 px wide screen gives x = 81. The render
        // and click methods repeat this arithmetic, so all three copies must change together.
        int x = (field_22789 - panelW) / 2;
        int y = (field_22790 - panelH) / 2;
        // Sits at the panel's top-right corner (x + 416, y + 12, 44x16); it closes the screen
        // without sending any choice.
        backButton = class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.back"), button -> method_25419())
                .method_46434(x + panelW - 62, y + 12, 44, 16)
                .method_46431();
        method_25429(backButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        int panelW = 478;
        int panelH = 238;
        int x = (field_22789 - panelW) / 2;
        int y = (field_22790 - panelH) / 2;
        context.method_25294(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xB0000000);
        context.method_25296(x, y, x + panelW, y + panelH, 0xF0060C14, 0xF0211630);
        context.method_51439(field_22793, field_22785, x + 18, y + 15, 0xFFEAE6DD, false);
        // Reasons that start with "biome:" get the biome-rule label; every other reason, including
        // an empty one, gets the dungeon-rule label.
        context.method_51439(field_22793, class_2561.method_43471(reason.startsWith("biome:")
                ? "screen.garnovel_dungeonology.buff.biome_rule"
                : "screen.garnovel_dungeonology.buff.dungeon_rule"), x + panelW - 170, y + 15, 0xFF9ED8FF, false);
        backButton.method_25394(context, mouseX, mouseY, delta);

        int noneX = x + 18;
        int noneY = y + 62;
        drawNoneButton(context, noneX, noneY, inside(mouseX, mouseY, noneX, noneY, 70, CARD_H));

        // Cards start at x + 102, just past the 70 px none button at x + 18. With three cards the
        // last one spans x + 346 to x + 450, inside the 478 px panel.
        int startX = x + 102;
        int cardY = y + 54;
        for (int i = 0; i < buffs.size(); i++) {
            DungeonBuff buff = buffs.get(i);
            int cardX = startX + i * 122;
            drawBuffCard(context, cardX, cardY, buff, inside(mouseX, mouseY, cardX, cardY, CARD_W, CARD_H));
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button selects anything; other buttons go straight to the inherited
        // handling.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // The inherited handler runs first, so a click on the back button is consumed there and
        // never reaches the hit tests below.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        int panelW = 478;
        int panelH = 238;
        int x = (field_22789 - panelW) / 2;
        int y = (field_22790 - panelH) / 2;
        int noneX = x + 18;
        int noneY = y + 62;
        if (inside(mouseX, mouseY, noneX, noneY, 70, CARD_H)) {
            // Declining sends NONE's id; like picking a card, it closes the screen right after
            // sending.
            ClientPlayNetworking.send(new SelectBuffPayload(DungeonBuff.NONE.id()));
            method_25419();
            return true;
        }
        int startX = x + 102;
        int cardY = y + 54;
        for (int i = 0; i < buffs.size(); i++) {
            int cardX = startX + i * 122;
            if (inside(mouseX, mouseY, cardX, cardY, CARD_W, CARD_H)) {
                ClientPlayNetworking.send(new SelectBuffPayload(buffs.get(i).id()));
                method_25419();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void drawNoneButton(class_332 context, int x, int y, boolean hovered) {
        context.method_25294(x, y, x + 70, y + CARD_H, hovered ? 0xFF2B3238 : 0xFF151A20);
        context.method_25294(x, y, x + 70, y + 4, 0xFF767E85);
        context.method_51439(field_22793, class_2561.method_43471(DungeonBuff.NONE.translationKey()), x + 14, y + 64, 0xFFEAE6DD, false);
    }

    private void drawBuffCard(class_332 context, int x, int y, DungeonBuff buff, boolean hovered) {
        // The texture path is built from the buff's texture name, so each buff needs a matching
        // PNG under `textures/gui/buffs`.
        class_2960 texture = class_2960.method_60655("garnovel_dungeonology", "textures/gui/buffs/" + buff.textureName() + ".png");
        context.method_25294(x - 1, y - 1, x + CARD_W + 1, y + CARD_H + 1, hovered ? 0xFF9ED8FF : 0xFF4A5360);
        context.method_25290(texture, x, y, 0.0F, 0.0F, CARD_W, CARD_H, CARD_W, CARD_H);
        // A dark 44 px strip over the bottom of the art holds the name and the description, which
        // wraps at 88 px (CARD_W - 16).
        context.method_25294(x, y + CARD_H - 44, x + CARD_W, y + CARD_H, 0xD0000000);
        context.method_51439(field_22793, class_2561.method_43471(buff.translationKey()), x + 8, y + CARD_H - 38, 0xFFEAE6DD, false);
        context.method_51440(field_22793, class_2561.method_43471(buff.descriptionKey()), x + 8, y + CARD_H - 25, CARD_W - 16, 0xFFB8C6C8);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The rectangle is half-open, so the right and bottom edges are outside; a click at x +
        // width misses.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
