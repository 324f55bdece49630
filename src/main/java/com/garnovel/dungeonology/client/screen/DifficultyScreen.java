/*
 * Lets the player pick a difficulty tier for a dungeon entry. On each init it rebuilds the mob
 * preview list from the current world and adds a back button that reopens the parent screen. Each
 * frame it draws one card per `DungeonDifficulty` constant in declaration order, then the preview
 * strip and a tooltip for the hovered mob. A left click on a card sends a `StartDungeonPayload`
 * with the entry id and that tier's id, then closes the screen. Layout numbers are recomputed in
 * the same way in init, render and click handling and must stay in sync.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.DungeonDifficulty;
import com.garnovel.dungeonology.DungeonEntry;
import com.garnovel.dungeonology.DungeonGenerator;
import com.garnovel.dungeonology.DungeonNames;
import com.garnovel.dungeonology.DungeonTheme;
import com.garnovel.dungeonology.network.StartDungeonPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

/**
 * Difficulty picker for a dungeon entry. Shows each tier as a card (level range,
 * base minimum and maximum rarity, pity threshold, ticket cost) plus a preview of
 * up to seven of the dungeon's mobs. Clicking a tier asks the server to start the dungeon.
 */
@Environment(EnvType.CLIENT)
public final class DifficultyScreen extends class_437 {
    /**
     * Cards are placed 104 px apart, leaving a 16 px gap. With the four constants the exhaustive
     * switch below implies, the last card spans x + 334 to x + 422, inside the 430 px panel.
     */
    private static final int CARD_W = 88;
    private static final int CARD_H = 132;

    private final DungeonEntry entry;
    /**
     * May be null when the single-argument constructor is used; the back button passes it
     * unchanged to the screen switch.
     */
    private final class_437 parent;
    private class_4185 backButton;
    /**
     * Entity instances are created only so they can be drawn, and they are made against the
     * client's current world. They are cleared and rebuilt on every init, so re-initialising never
     * duplicates them.
     */
    private final List<class_1309> previews = new ArrayList<>();

    public DifficultyScreen(DungeonEntry entry, class_437 parent) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.difficulty"));
        this.entry = entry;
        this.parent = parent;
    }

    public DifficultyScreen(DungeonEntry entry) {
        this(entry, null);
    }

    @Override
    protected void method_25426() {
        int panelW = 430;
        int panelH = 230;
        int x = (field_22789 - panelW) / 2;
        int y = (field_22790 - panelH) / 2;

        // Instantiate one copy of each mob in the dungeon's pool (at most seven) for the preview.
        previews.clear();
        // Previews need a custom entry and a loaded world. Otherwise the list stays empty, and the
        // render step shows the "unknown" label with no mobs.
        if (entry.custom() && field_22787.field_1687 != null) {
            DungeonTheme theme = DungeonTheme.byEntryId(entry.id());
            for (class_1299<?> type : DungeonGenerator.previewMobs(theme)) {
                // A null result or a non-living entity fails the pattern match; it is skipped and
                // does not count toward the limit of seven.
                if (type.method_5883(field_22787.field_1687) instanceof class_1309 living) {
                    previews.add(living);
                    if (previews.size() == 7) {
                        break;
                    }
                }
            }
        }

        // Goes back to the parent screen instead of just closing, so no start request is sent.
        backButton = class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.back"),
                        button -> field_22787.method_1507(parent))
                .method_46434(x + panelW - 62, y + 12, 44, 16)
                .method_46431();
        method_25429(backButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        int panelW = 430;
        int panelH = 230;
        int x = (field_22789 - panelW) / 2;
        int y = (field_22790 - panelH) / 2;

        context.method_25294(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xB0000000);
        context.method_25296(x, y, x + panelW, y + panelH, 0xF00A1116, 0xF0221726);
        context.method_51439(field_22793, DungeonNames.text(entry.label()).method_27661(), x + 18, y + 16, 0xFFEAE6DD, false);
        context.method_51439(field_22793, field_22785, x + 18, y + 30, 0xFF9ED8FF, false);
        // Drawn only for custom themes that have a specific reward group; otherwise line y + 44
        // stays empty.
        class_2561 rewardType = rewardTypeText();
        if (rewardType != null) {
            context.method_51439(field_22793, rewardType, x + 18, y + 44, 0xFFE8DCC0, false);
        }
        backButton.method_25394(context, mouseX, mouseY, delta);

        DungeonDifficulty[] difficulties = DungeonDifficulty.values();
        int startX = x + 22;
        int cardY = y + 62;
        for (int i = 0; i < difficulties.length; i++) {
            DungeonDifficulty difficulty = difficulties[i];
            int cardX = startX + i * 104;
            boolean hovered = inside(mouseX, mouseY, cardX, cardY, CARD_W, CARD_H);
            drawDifficultyCard(context, cardX, cardY, difficulty, hovered);
        }

        // Mob preview: the dungeon's mobs side by side in a strip below the cards,
        // with the hovered mob's name shown as a tooltip.
        int previewY = cardY + CARD_H + 3;
        class_2561 spawnLabel = class_2561.method_43471(previews.isEmpty()
                ? "screen.garnovel_dungeonology.preview_unknown"
                : "screen.garnovel_dungeonology.preview");
        // Keeps the label at least 4 px from the screen's left edge when the screen is narrower
        // than the panel.
        int labelX = Math.max(4, startX);
        context.method_27535(field_22793, spawnLabel, labelX, previewY + 11, 0xFFE8DCC0);
        // Preview slots begin 6 px after the label's rendered width, so a longer translation
        // pushes the whole strip right. Each slot is 25 px wide, placed every 26 px.
        int slotX = labelX + field_22793.method_27525(spawnLabel) + 6;
        int slotW = 25;
        int slotSpacing = 26;
        class_2561 hovered = null;
        for (class_1309 mob : previews) {
            float maxExtent = Math.max(mob.method_17681(), mob.method_17682());
            // Scales each mob by its larger dimension so it fits a slot of about 21 px. For
            // example, a 0.6 x 1.8 mob gives 21 / 1.8 = 11.67, which becomes 11. The floor of 1
            // stops mobs larger than 21 from getting a zero size.
            int size = Math.max(1, (int) (21.0f / maxExtent));
            class_490.method_2486(context, slotX, previewY, slotX + slotW, previewY + 29, size, 0.1f, slotX + 7, previewY + 12, mob);
            // If slots overlapped, the last one hit would win. The tooltip is drawn after the loop
            // so it sits on top of every slot.
            if (inside(mouseX, mouseY, slotX, previewY, slotW, 29)) {
                hovered = mob.method_5864().method_5897();
            }
            slotX += slotSpacing;
        }
        if (hovered != null) {
            context.method_51438(field_22793, hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button can start a dungeon; the inherited handler runs first, so the back
        // button takes priority over the cards.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        int panelW = 430;
        int panelH = 230;
        int x = (field_22789 - panelW) / 2;
        int y = (field_22790 - panelH) / 2;
        int startX = x + 22;
        int cardY = y + 62;
        DungeonDifficulty[] difficulties = DungeonDifficulty.values();
        for (int i = 0; i < difficulties.length; i++) {
            int cardX = startX + i * 104;
            if (inside(mouseX, mouseY, cardX, cardY, CARD_W, CARD_H)) {
                // The tier is chosen from the same index and x offset as the drawn card, so the
                // click matches the highlighted card.
                ClientPlayNetworking.send(new StartDungeonPayload(entry.id(), difficulties[i].id()));
                method_25419();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void drawDifficultyCard(class_332 context, int x, int y, DungeonDifficulty difficulty, boolean hovered) {
        // This switch expression has no default, so it must cover every `DungeonDifficulty`
        // constant; adding a tier requires adding an accent colour here.
        int accent = switch (difficulty) {
            case EASY -> 0xFF5EC77E;
            case NORMAL -> 0xFF5EA4E8;
            case HARD -> 0xFFE1A24E;
            case BOSS -> 0xFFE05A8A;
        };
        context.method_25294(x, y, x + CARD_W, y + CARD_H, hovered ? 0xFF243240 : 0xFF141C25);
        context.method_25294(x, y, x + CARD_W, y + 4, accent);

        context.method_51439(field_22793, class_2561.method_43471(difficulty.translationKey()), x + 8, y + 12, 0xFFEAE6DD, false);
        context.method_51439(field_22793, class_2561.method_43470("Lv." + difficulty.levelMin() + "-" + difficulty.levelMax()), x + 8, y + 31, 0xFFB8C6C8, false);

        context.method_51439(field_22793, class_2561.method_43470("Base Min"), x + 8, y + 50, 0xFF7C8A91, false);
        context.method_51439(field_22793, class_2561.method_43470(difficulty.guaranteedRarity().displayName()), x + 8, y + 61, accent, false);
        context.method_51439(field_22793, class_2561.method_43470("Base Max"), x + 8, y + 74, 0xFF7C8A91, false);
        context.method_51439(field_22793, class_2561.method_43470(difficulty.possibleMaxRarity().displayName()), x + 8, y + 85, 0xFFEAE6DD, false);

        context.method_51439(field_22793, class_2561.method_43470("Pity " + difficulty.pityThreshold()), x + 8, y + 99, 0xFFB8C6C8, false);
        // Ticket cost, colored by how expensive it is.
        int ticketCost = difficulty.entryTicketCost();
        // A cost of 10 or more gets the first colour, 5 to 9 the second, and anything lower the
        // third; a cost of 7, for example, takes the middle colour.
        int costColor = ticketCost >= 10 ? 0xFFE05A8A : ticketCost >= 5 ? 0xFFE1A24E : 0xFFE8DCC0;
        context.method_51439(field_22793, class_2561.method_43469("screen.garnovel_dungeonology.difficulty_tickets", ticketCost), x + 8, y + 115, costColor, false);
    }

    /** The reward equipment group of a custom dungeon's theme; null when it has no specific group. */
    private class_2561 rewardTypeText() {
        // A null entry is handled here, unlike in init and render, which read the entry directly.
        if (entry == null || !entry.custom()) {
            return null;
        }
        DungeonTheme theme = DungeonTheme.byEntryId(entry.id());
        if (!theme.hasSpecificRewardEquipmentGroup()) {
            return null;
        }
        return class_2561.method_43471(theme.rewardEquipmentGroup().translationKey());
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
