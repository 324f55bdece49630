/*
 * Shows a client-side party panel built from a PartyScreenPayload: a member list on the left, and
 * on the right either the selected member's details or a list of players who can be invited.
 * Drawing and click handling recompute the same panel geometry from the screen size, so the draw
 * methods and the click method must change together. While drawing, renderMembers and drawItemSlot
 * record the hovered item or hint in shared fields, and the draw method paints those tooltips
 * after everything else. Clicking an invite row passes a "dg invite <name>" command to the
 * connection once per name.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.network.PartyScreenPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class PartyScreen extends class_437 {
    /**
     * Preferred panel size; on small windows the panel shrinks to leave a 12-pixel margin on each
     * side.
     */
    private static final int PANEL_WIDTH = 520;
    private static final int PANEL_HEIGHT = 310;
    /**
     * Width of the member column; the right-hand pane starts MEMBER_WIDTH + 18 pixels from the
     * panel's left edge.
     */
    private static final int MEMBER_WIDTH = 142;
    /**
     * Vertical pitch of an invite row; each drawn row is 3 pixels shorter, leaving a gap between
     * rows.
     */
    private static final int INVITE_ROW = 24;

    private final PartyScreenPayload payload;
    /**
     * Index into payload.members(); each frame clamps it to the last member before it is used.
     */
    private int selected;
    /**
     * Hover results are written while drawing and read later in the same frame; the item stack
     * takes priority over the text hint.
     */
    private class_1799 hoveredStack = class_1799.field_8037;
    private class_2561 hoveredHint;
    private boolean inviting;
    /**
     * First candidate shown in the invite list; the scroll wheel lowers it, and renderInvites
     * clamps its upper bound.
     */
    private int inviteScroll;
    /**
     * Player names that already have an invite sent from this screen; used to grey out rows and to
     * block a second command for the same name.
     */
    private final Set<String> invited = new HashSet<>();

    public PartyScreen(PartyScreenPayload payload) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.party.title"));
        // A null payload becomes an empty one that is not in a party, so later code can call
        // members() without checks.
        this.payload = payload == null ? new PartyScreenPayload(false, List.of()) : payload;
    }

    @Override
    protected void method_25426() {
        // Example: a 400-pixel-wide window gives panelW = min(520, 376) = 376 and x = 12; the
        // button then sits 96 pixels in from the panel's right edge.
        int panelW = Math.min(PANEL_WIDTH, this.field_22789 - 24);
        int panelH = Math.min(PANEL_HEIGHT, this.field_22790 - 24);
        int x = (this.field_22789 - panelW) / 2;
        int y = (this.field_22790 - panelH) / 2;
        this.method_37063(class_4185.method_46430(this.inviteButtonText(), button -> {
            // Toggling also resets the scroll and relabels the same button, so its text always
            // names the action it will take next.
            this.inviting = !this.inviting;
            this.inviteScroll = 0;
            button.method_25355(this.inviteButtonText());
        }).method_46434(x + panelW - 96, y + 22, 88, 16).method_46431());
    }

    private class_2561 inviteButtonText() {
        return class_2561.method_43471(this.inviting
                ? "screen.garnovel_dungeonology.party.invite_back"
                : "screen.garnovel_dungeonology.party.invite_button");
    }

    /** Players in the tab list who are neither party members nor the local player. */
    private List<class_640> inviteCandidates() {
        // With no connection or local player, the list is empty, and the invite pane shows its
        // "none" message.
        if (this.field_22787 == null || this.field_22787.method_1562() == null
                || this.field_22787.field_1724 == null) {
            return List.of();
        }
        Set<UUID> members = new HashSet<>();
        this.payload.members().forEach(member -> members.add(member.uuid()));
        // The local player is added to the exclusion set, so the player never appears as an invite
        // option.
        members.add(this.field_22787.field_1724.method_5667());
        List<class_640> out = new ArrayList<>();
        for (class_640 entry : this.field_22787.method_1562().method_2880()) {
            if (!members.contains(entry.method_2966().getId())) {
                out.add(entry);
            }
        }
        // Sorts by lowercased name with Locale.ROOT, so the order does not depend on the user's
        // locale.
        out.sort(Comparator.comparing(entry -> entry.method_2966().getName().toLowerCase(Locale.ROOT)));
        return out;
    }

    private void renderInvites(class_332 context, int x, int y, int areaW, int areaH,
                               int mouseX, int mouseY) {
        context.method_25294(x, y, x + areaW, y + areaH, 0x88433122);
        context.method_51439(this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.party.invite_title"),
                x + 10, y + 8, 0xFFE8C878, false);
        List<class_640> candidates = this.inviteCandidates();
        if (candidates.isEmpty()) {
            context.method_51439(this.field_22793,
                    class_2561.method_43471("screen.garnovel_dungeonology.party.invite_none"),
                    x + 10, y + 28, 0xFF9A8C70, false);
            return;
        }
        // Rows that fit below the 30-pixel header, at least one; with panelH 310 the area is 259
        // high, giving (259 - 30) / 24 = 9 rows.
        int visible = Math.max(1, (areaH - 30) / INVITE_ROW);
        // Clamps the scroll so that the last page stays full; for example, 12 candidates and 9
        // visible rows allow a scroll of 0 to 3.
        this.inviteScroll = Math.max(0,
                Math.min(this.inviteScroll, candidates.size() - visible));
        for (int i = 0; i < Math.min(visible, candidates.size() - this.inviteScroll); i++) {
            class_640 entry = candidates.get(this.inviteScroll + i);
            String name = entry.method_2966().getName();
            int rowY = y + 24 + i * INVITE_ROW;
            boolean done = this.invited.contains(name);
            // Rows that were already invited never highlight, matching the click handler, which
            // ignores names already in the set.
            boolean hover = !done && mouseX >= x + 6 && mouseX < x + areaW - 6
                    && mouseY >= rowY && mouseY < rowY + INVITE_ROW - 3;
            context.method_25294(x + 6, rowY, x + areaW - 6, rowY + INVITE_ROW - 3,
                    hover ? 0xC05A4027 : 0xA0433020);
            context.method_25294(x + 6, rowY, x + 9, rowY + INVITE_ROW - 3,
                    hover ? 0xFFC9A24B : 0xFF6E5836);
            // The head is drawn under a pushed, translated and doubled transform, then popped, so
            // the row's text is drawn at normal scale.
            context.method_51448().method_22903();
            context.method_51448().method_46416(x + 14, rowY + 3, 0);
            context.method_51448().method_22905(2f, 2f, 1f);
            context.method_25290(entry.method_52810().comp_1626(), 0, 0,
                    8f, 8f, 8, 8, 64, 64);
            context.method_25290(entry.method_52810().comp_1626(), 0, 0,
                    40f, 8f, 8, 8, 64, 64);
            context.method_51448().method_22909();
            context.method_51439(this.field_22793,
                    class_2561.method_43470(name), x + 38, rowY + 7, 0xFFE8DCC0, false);
            class_2561 action = class_2561.method_43471(done
                    ? "screen.garnovel_dungeonology.party.invite_sent"
                    : "screen.garnovel_dungeonology.party.invite_action");
            // Right-aligns the action label by subtracting its measured width from the row's inner
            // right edge.
            context.method_51439(this.field_22793, action,
                    x + areaW - 14 - this.field_22793.method_27525(action), rowY + 7,
                    done ? 0xFF9A8C70 : hover ? 0xFFFFE9A8 : 0xFFE8C878, false);
        }
    }

    /**
     * Hit-tests the invite rows with the same origin, width and row count that the draw method
     * passes to renderInvites; if either side changes, the other must change too.
     */
    private class_640 inviteAt(double mouseX, double mouseY) {
        int panelW = Math.min(PANEL_WIDTH, this.field_22789 - 24);
        int panelH = Math.min(PANEL_HEIGHT, this.field_22790 - 24);
        int x = (this.field_22789 - panelW) / 2 + MEMBER_WIDTH + 18;
        int y = (this.field_22790 - panelH) / 2 + 43;
        int areaW = panelW - MEMBER_WIDTH - 26;
        List<class_640> candidates = this.inviteCandidates();
        // Same value as renderInvites' visible count: its areaH argument is panelH - 51.
        int visible = Math.max(1, (panelH - 51 - 30) / INVITE_ROW);
        for (int i = 0; i < Math.min(visible, candidates.size() - this.inviteScroll); i++) {
            int rowY = y + 24 + i * INVITE_ROW;
            if (mouseX >= x + 6 && mouseX < x + areaW - 6
                    && mouseY >= rowY && mouseY < rowY + INVITE_ROW - 3) {
                return candidates.get(this.inviteScroll + i);
            }
        }
        return null;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                double horizontalAmount, double verticalAmount) {
        if (this.inviting) {
            // Wheel up lowers inviteScroll by one and wheel down raises it; only the floor of 0 is
            // enforced here, and renderInvites pulls an over-large value back on the next frame.
            this.inviteScroll = Math.max(0, this.inviteScroll - (int) Math.signum(verticalAmount));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        int panelW = Math.min(PANEL_WIDTH, this.field_22789 - 24);
        int panelH = Math.min(PANEL_HEIGHT, this.field_22790 - 24);
        int x = (this.field_22789 - panelW) / 2;
        int y = (this.field_22790 - panelH) / 2;
        // The hover state is cleared at the start of every frame, so a tooltip shows only while
        // something is hovered in this frame.
        this.hoveredStack = class_1799.field_8037;
        this.hoveredHint = null;

        // Frame: outer bevel, gradient body, border and a top accent strip.
        context.method_25294(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xFF2A1E13);
        context.method_25296(x, y, x + panelW, y + panelH, 0xF04A3826, 0xF0322419);
        context.method_49601(x, y, panelW, panelH, 0xFF6E5836);
        context.method_25294(x, y, x + panelW, y + 2, 0xFFC9A24B);
        context.method_27534(this.field_22793, this.field_22785, x + panelW / 2, y + 9, 0xFFE8DCC0);
        context.method_51439(this.field_22793,
                class_2561.method_43471(this.payload.inParty()
                        ? "screen.garnovel_dungeonology.party.status"
                        : "screen.garnovel_dungeonology.party.no_party"),
                x + 10, y + 27, this.payload.inParty() ? 0xFFE8C878 : 0xFFD0AB65, false);

        // The member column is always drawn; the right pane shows invites while inviting, or else
        // the selected member's details when there is at least one member.
        this.renderMembers(context, x + 8, y + 43, mouseX, mouseY);
        if (this.inviting) {
            this.renderInvites(context, x + MEMBER_WIDTH + 18, y + 43,
                    panelW - MEMBER_WIDTH - 26, panelH - 51, mouseX, mouseY);
        } else if (!this.payload.members().isEmpty()) {
            this.selected = Math.min(this.selected, this.payload.members().size() - 1);
            this.renderMemberDetails(context, this.payload.members().get(this.selected),
                    x + MEMBER_WIDTH + 18, y + 43,
                    panelW - MEMBER_WIDTH - 26, panelH - 51, mouseX, mouseY);
        }

        // Widgets (the Invite/Back button) draw above the panels; tooltips
        // render last on top.
        super.method_25394(context, mouseX, mouseY, delta);
        // Tooltips are drawn after super, so they sit above the widget button too.
        if (!this.hoveredStack.method_7960()) {
            context.method_51446(this.field_22793, this.hoveredStack, mouseX, mouseY);
        } else if (this.hoveredHint != null) {
            context.method_51438(this.field_22793, this.hoveredHint, mouseX, mouseY);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is replaced with a flat translucent fill over the whole screen.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x46000000);
    }

    private void renderMembers(class_332 context, int x, int y, int mouseX, int mouseY) {
        context.method_25294(x, y, x + MEMBER_WIDTH - 8, y + 252, 0xB0433020);
        context.method_51439(this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.party.members"),
                x + 8, y + 8, 0xFFE8C878, false);
        for (int i = 0; i < this.payload.members().size(); i++) {
            PartyScreenPayload.Member member = this.payload.members().get(i);
            // Rows are 42 pixels apart and 37 pixels tall; the click handler uses the same
            // numbers, so the two must stay in sync.
            int rowY = y + 25 + i * 42;
            boolean hover = mouseX >= x + 4 && mouseX < x + MEMBER_WIDTH - 12
                    && mouseY >= rowY && mouseY < rowY + 37;
            context.method_25294(x + 4, rowY, x + MEMBER_WIDTH - 12, rowY + 37,
                    i == this.selected ? 0xDD70502D : hover ? 0xC05A4027 : 0xA0433020);
            context.method_25294(x + 4, rowY, x + 7, rowY + 37,
                    i == this.selected ? 0xFFC9A24B : 0xFF6E5836);
            this.drawHead(context, member, x + 11, rowY + 8, 20);
            context.method_51439(this.field_22793, class_2561.method_43470(member.name()),
                    x + 37, rowY + 7, 0xFFE8DCC0, false);
            // Health values are rounded for display; for example, 17.6/20.0 shows as 18/20.
            int hp = Math.round(member.health());
            int maxHp = Math.round(member.maxHealth());
            context.method_51439(this.field_22793,
                    class_2561.method_43470("Lv." + member.level() + "  " + hp + "/" + maxHp),
                    x + 37, rowY + 21, 0xFFC5B38F, false);
            // The tooltip carries the name, level and rounded health of the hovered row.
            if (hover) this.hoveredHint = class_2561.method_43469(
                    "screen.garnovel_dungeonology.party.member_tooltip",
                    member.name(), member.level(), hp, maxHp);
        }
    }

    private void renderMemberDetails(class_332 context, PartyScreenPayload.Member member,
                                     int x, int y, int areaW, int areaH, int mouseX, int mouseY) {
        context.method_25294(x, y, x + areaW, y + areaH, 0x88433122);

        // Header: name, level and health.
        context.method_27534(this.field_22793, class_2561.method_43470(member.name()),
                x + areaW / 2, y + 7, 0xFFE8DCC0);
        context.method_27534(this.field_22793,
                class_2561.method_43469("screen.garnovel_dungeonology.party.level_health",
                        member.level(), Math.round(member.health()), Math.round(member.maxHealth())),
                x + areaW / 2, y + 21, 0xFFC5B38F);

        int modelLeft = x + 12;
        int modelRight = x + Math.min(176, areaW / 2);
        int modelTop = y + 38;
        int modelBottom = y + 194;
        // Looks the member up in the client world by UUID; members not found there get a large
        // skin head instead of a model.
        class_1657 entity = this.field_22787 != null && this.field_22787.field_1687 != null
                ? this.field_22787.field_1687.method_18470(member.uuid()) : null;
        context.method_25294(modelLeft, modelTop, modelRight, modelBottom, 0x88433122);
        context.method_49601(modelLeft, modelTop,
                modelRight - modelLeft, modelBottom - modelTop, 0xFF6E5836);
        if (entity != null) {
            // Draws the found entity inside the model box with class_490.method_2486, passing the
            // mouse position along.
            class_490.method_2486(context, modelLeft, modelTop, modelRight, modelBottom,
                    72, 0.12f, mouseX, mouseY, entity);
        } else {
            this.drawHead(context, member, (modelLeft + modelRight) / 2 - 24, modelTop + 42, 48);
        }

        // Equipped gear in a 2×3 grid.
        int gearX = x + Math.max(188, areaW / 2 + 8);
        context.method_51439(this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.party.equipment"),
                gearX, y + 43, 0xFFE8C878, false);
        // labels[i] and slotKeys[i] describe equipment index i, so the payload's equipment list
        // must use this same order.
        String[] labels = {"M", "O", "H", "C", "L", "F"};
        String[] slotKeys = {"main_hand", "off_hand", "head", "chest", "legs", "feet"};
        for (int i = 0; i < labels.length; i++) {
            // Two columns, 98 pixels apart, and rows 36 pixels apart; for example, i = 3 lands at
            // (gearX + 98, y + 96).
            int slotX = gearX + (i % 2) * 98;
            int slotY = y + 60 + (i / 2) * 36;
            // A short equipment list leaves the remaining slots empty instead of failing.
            class_1799 stack = i < member.equipment().size()
                    ? member.equipment().get(i) : class_1799.field_8037;
            this.drawItemSlot(context, stack, labels[i],
                    class_2561.method_43471("screen.garnovel_dungeonology.party.slot." + slotKeys[i]),
                    slotX, slotY, mouseX, mouseY);
        }

        // Accessory row along the bottom of the details pane.
        int accessoriesY = y + 208;
        context.method_51439(this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.party.accessories"),
                x + 12, accessoriesY, 0xFFE8C878, false);
        if (member.accessories().isEmpty()) {
            context.method_51439(this.field_22793,
                    class_2561.method_43471("screen.garnovel_dungeonology.party.no_accessories"),
                    x + 12, accessoriesY + 18, 0xFF9A8C70, false);
        } else {
            // At most 12 accessories are drawn, 27 pixels apart; any beyond that are not shown.
            for (int i = 0; i < Math.min(12, member.accessories().size()); i++) {
                int slotX = x + 12 + i * 27;
                int slotY = accessoriesY + 15;
                // Accessory slots pass no label and a null hint, so hovering an empty one shows no
                // tooltip.
                this.drawItemSlot(context, member.accessories().get(i), "", null,
                        slotX, slotY, mouseX, mouseY);
            }
        }
    }

    private void drawItemSlot(class_332 context, class_1799 stack, String label,
                              class_2561 emptyHint, int x, int y, int mouseX, int mouseY) {
        // The slot is 22 pixels square inside a 1-pixel dark rim; the hover test covers only the
        // inner square.
        boolean hover = mouseX >= x && mouseX < x + 22 && mouseY >= y && mouseY < y + 22;
        context.method_25294(x - 1, y - 1, x + 23, y + 23, 0xFF1B120A);
        context.method_25294(x, y, x + 22, y + 22, 0xFF4A3522);
        if (hover) context.method_49601(x, y, 22, 22, 0xFFC9A24B);
        // An empty or null stack shows the slot letter, and its localized name as the hover hint,
        // instead of an item.
        if (stack == null || stack.method_7960()) {
            if (!label.isEmpty()) {
                context.method_27534(this.field_22793, class_2561.method_43470(label),
                        x + 11, y + 7, 0xFF9A8C70);
            }
            if (hover) this.hoveredHint = emptyHint;
            return;
        }
        context.method_51427(stack, x + 3, y + 3);
        context.method_51431(this.field_22793, stack, x + 3, y + 3);
        if (hover) this.hoveredStack = stack;
    }

    /**
     * Draws a square portrait of the member at the given size, using the skin from the
     * connection's player list when the UUID is found there.
     */
    private void drawHead(class_332 context, PartyScreenPayload.Member member, int x, int y, int size) {
        class_2960 skin = null;
        class_310 minecraft = class_310.method_1551();
        if (minecraft.method_1562() != null) {
            class_640 entry = minecraft.method_1562().method_2871(member.uuid());
            if (entry != null) skin = entry.method_52810().comp_1626();
        }
        // Dark rim around the portrait.
        context.method_25294(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF0B0805);
        // With no skin, a filled square shows the first character of the name, or "?" when the
        // name is blank.
        if (skin == null) {
            context.method_25294(x, y, x + size, y + size, 0xFF6E5836);
            context.method_27534(this.field_22793,
                    class_2561.method_43470(member.name().isBlank() ? "?"
                            : member.name().substring(0, 1)), x + size / 2, y + size / 2 - 4, 0xFFFFFFFF);
            return;
        }
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        // The skin region is drawn 8 pixels wide and scaled by size / 8; for example, size 20
        // gives a scale of 2.5.
        float scale = size / 8f;
        context.method_51448().method_22905(scale, scale, 1f);
        context.method_25290(skin, 0, 0, 8f, 8f, 8, 8, 64, 64);
        context.method_25290(skin, 0, 0, 40f, 8f, 8, 8, 64, 64);
        context.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // In invite mode, a left click on a row sends at most one invite per name: Set.add returns
        // false for a repeat, so the command is not sent again.
        if (button == 0 && this.inviting && this.field_22787 != null
                && this.field_22787.method_1562() != null) {
            class_640 target = this.inviteAt(mouseX, mouseY);
            // Repeat clicks on an invited row, and clicks that miss every row, fall through to the
            // member-row check below.
            if (target != null && this.invited.add(target.method_2966().getName())) {
                this.field_22787.method_1562().method_45730(
                        "dg invite " + target.method_2966().getName());
                return true;
            }
        }
        if (button == 0) {
            int panelW = Math.min(PANEL_WIDTH, this.field_22789 - 24);
            int panelH = Math.min(PANEL_HEIGHT, this.field_22790 - 24);
            // Matches renderMembers, which is called with x + 8 and y + 43; selecting a member
            // while inviting changes the selection but keeps the invite pane open.
            int x = (this.field_22789 - panelW) / 2 + 8;
            int y = (this.field_22790 - panelH) / 2 + 43;
            for (int i = 0; i < this.payload.members().size(); i++) {
                int rowY = y + 25 + i * 42;
                if (mouseX >= x + 4 && mouseX < x + MEMBER_WIDTH - 12
                        && mouseY >= rowY && mouseY < rowY + 37) {
                    this.selected = i;
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
