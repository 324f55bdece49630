/*
 * All of the panel's state lives in the most recent ArenaPanelPayload. receive swaps that payload
 * into an open screen, which recreates the widgets while keeping the text typed in the stake
 * field. No control changes state locally: each one sends a command and waits for the server's
 * next payload to show the result. editor() decides what can be used, with map, end and rule
 * buttons always present but only usable while editing, and the stake controls and lock button
 * created only for the editor.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.ArenaManager;
import com.garnovel.dungeonology.ArenaMoney;
import com.garnovel.dungeonology.network.ArenaPanelPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

/** PvP arena panel. The inviter edits (map + end mode + rules + stake + lock); the invitee
 *  watches and confirms the lock. Every control sends a /dg arena command. */
@Environment(EnvType.CLIENT)
public final class ArenaScreen extends class_437 {
    /**
     * Prefix shared by every translation key used on this panel.
     */
    private static final String T = "text.garnovel_dungeonology.arena.";
    private static final int W = 330;
    /**
     * H sets the vertical centering and the position of the action row near the bottom edge.
     */
    private static final int H = 284;

    /**
     * Replaced by every refresh from receive, after which the widgets are built again from it.
     */
    private ArenaPanelPayload panel;
    private class_342 stakeField;
    /**
     * Set during widget setup and read by the background and render code, so both draw around the
     * same corner.
     */
    private int x0;
    private int y0;

    private ArenaScreen(ArenaPanelPayload panel) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.arena"));
        this.panel = panel;
    }

    /** Server push: opens the panel on request while pending, refreshes it live, and
     *  closes it in every other state. Also records the fighting pair on the client. */
    public static void receive(ArenaPanelPayload payload) {
        class_310 client = class_310.method_1551();
        boolean fight = payload.state() == 2; // fight in progress
        // Outside a fight the local side is passed as null, so every payload updates the client
        // pair, not only the one that starts a fight.
        ArenaManager.setClientPair(fight && client.field_1724 != null ? client.field_1724.method_5667() : null,
            payload.opponent());
        if (client.field_1755 instanceof ArenaScreen screen) {
            // State 1 refreshes an open panel in place, and any other state closes it.
            if (payload.state() == 1) {
                // Live refresh must not cost the editor a half-typed custom stake.
                String typed = screen.stakeField == null ? "" : screen.stakeField.method_1882();
                screen.panel = payload;
                screen.method_41843();
                // If the refresh took away editing rights, stakeField is now null and the typed
                // text is dropped.
                if (screen.stakeField != null) screen.stakeField.method_1852(typed);
            } else {
                screen.method_25419();
            }
        } else if (payload.state() == 1 && payload.open()) {
            client.method_1507(new ArenaScreen(payload));
        }
    }

    private boolean editor() {
        // Editing ends for good once the rules are locked, even on the inviter's side.
        return panel.inviterSide() && !panel.locked();
    }

    @Override
    protected void method_25426() {
        x0 = (this.field_22789 - W) / 2;
        // Clamped to 4 px so the top of the panel stays on screen in short windows.
        y0 = Math.max(4, (this.field_22790 - H) / 2);
        boolean edit = editor();

        // Option buttons are 78 wide at an 80 px step; for example, ordinal 2 sits at x0 + 244.
        int cx = x0 + 84;
        for (ArenaManager.Arena arena : ArenaManager.Arena.values()) {
            choice(arena.title(), arena.ordinal() == panel.arena(), edit,
                "set " + arena.id, cx + arena.ordinal() * 80, y0 + 22);
        }
        for (ArenaManager.End end : ArenaManager.End.values()) {
            choice(end.title(), end.ordinal() == panel.end(), edit,
                "set " + end.id, cx + end.ordinal() * 80, y0 + 44);
        }

        // Rules: green/red toggles, editable only by the inviter before the lock. The
        // tooltip explains each rule.
        for (ArenaManager.Rule rule : ArenaManager.Rule.values()) {
            boolean on = panel.has(rule.ordinal());
            class_5250 label = class_2561.method_43470(on ? "✔ " : "✘ ")
                .method_27692(on ? class_124.field_1060 : class_124.field_1061)
                .method_10852(class_2561.method_43471(T + "rule." + rule.id).method_27692(class_124.field_1068));
            // Two columns of 152 px toggles: ordinal 5 falls in column 1, row 2, at x0 + 168, y0 +
            // 116.
            int column = rule.ordinal() % 2;
            int row = rule.ordinal() / 2;
            class_4185 button = method_37063(class_4185.method_46430(label, b -> run("set " + rule.id))
                .method_46434(x0 + 10 + column * 158, y0 + 78 + row * 19, 152, 18)
                .method_46436(class_7919.method_47407(class_2561.method_43471(T + "rule." + rule.id + ".desc")))
                .method_46431());
            // The toggles are added for both sides so each can see the rule states, and this flag
            // is set from edit.
            button.field_22763 = edit;
        }

        if (edit) {
            // Stake: quick presets plus a typed amount of up to 13 digits.
            long[] presets = {0L, 100L, 1_000L, 10_000L};
            for (int i = 0; i < presets.length; i++) {
                long value = presets[i];
                method_37063(class_4185.method_46430(value == 0L
                    ? class_2561.method_43471(T + "stake.none") : ArenaMoney.format(value),
                    b -> run("stake " + value))
                    .method_46434(x0 + 10 + i * 44, y0 + 205, 42, 18).method_46431());
            }
            stakeField = method_37063(new class_342(
                this.field_22793, x0 + 192, y0 + 205, 74, 18,
                class_2561.method_43471(T + "custom")));
            // Allows only 0 to 13 digits, so signs, separators and decimals can never be typed and
            // the field may be empty.
            stakeField.method_1890(s -> s.matches("\\d{0,13}"));
            stakeField.method_47404(class_2561.method_43471(T + "custom").method_27692(class_124.field_1063));
            method_37063(class_4185.method_46430(class_2561.method_43471(T + "stake.set"), b -> {
                    // An empty field sends nothing; leading zeros are passed to the command
                    // unchanged.
                    if (!stakeField.method_1882().isEmpty()) run("stake " + stakeField.method_1882());
                })
                .method_46434(x0 + 270, y0 + 205, 50, 18).method_46431());
        } else {
            // Cleared when not editing, so receive and the set button only see a field that
            // belongs to the current layout.
            stakeField = null;
        }

        // Action row: the inviter locks; the invitee confirms once the rules are locked.
        int by = y0 + H - 36;
        if (edit) {
            method_37063(class_4185.method_46430(class_2561.method_43471(T + "lock").method_27692(class_124.field_1060),
                    b -> run("lock"))
                .method_46434(this.field_22789 / 2 - 104, by, 100, 18).method_46431());
        } else if (!panel.inviterSide() && panel.locked()) {
            method_37063(class_4185.method_46430(class_2561.method_43471(T + "confirm").method_27692(class_124.field_1060),
                    b -> run("confirm"))
                .method_46434(this.field_22789 / 2 - 104, by, 100, 18).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43471(T + "cancel").method_27692(class_124.field_1061),
                b -> {
                // The cancel command is sent before the local close, without waiting for the
                // server's reply.
                run("cancel");
                method_25419();
            })
            .method_46434(this.field_22789 / 2 + 4, by, 100, 18).method_46431());
    }

    private void choice(class_2561 title, boolean selected, boolean edit, String command, int x, int y) {
        class_2561 label = selected
            ? class_2561.method_43470("▶ ").method_10852(title).method_27692(class_124.field_1054) : title;
        class_4185 button = method_37063(class_4185.method_46430(label, b -> run(command))
            .method_46434(x, y, 78, 18).method_46431());
        // The selected option is disabled as well, so clicking the current choice never sends its
        // command again.
        button.field_22763 = edit && !selected;
    }

    private void run(String command) {
        // Without a client or a network handler the command is dropped without any message.
        if (field_22787 != null && field_22787.method_1562() != null) {
            field_22787.method_1562().method_45730("dg arena " + command);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen, then draws a dark frame 2 px outside the panel, the gradient and
        // the border.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x46000000);
        context.method_25294(x0 - 2, y0 - 2, x0 + W + 2, y0 + H + 2, 0xCC000000);
        context.method_25296(x0, y0, x0 + W, y0 + H, 0xF0241A10, 0xF00E0B08);
        context.method_49601(x0, y0, W, H, 0xFFC9A24B);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, class_2561.method_43469(T + "panel",
            panel.inviter(), panel.invitee()), this.field_22789 / 2, y0 + 7, 0xFFE8C878);
        context.method_27535(this.field_22793, class_2561.method_43471(T + "map"), x0 + 10, y0 + 27, 0xFFB8C6C8);
        context.method_27535(this.field_22793, class_2561.method_43471(T + "end"), x0 + 10, y0 + 49, 0xFFB8C6C8);
        // Shows the description for the end mode that is selected at the moment.
        context.method_27535(this.field_22793, class_2561.method_43471(T + "end."
            + ArenaManager.End.values()[panel.end()].id + ".desc"), x0 + 10, y0 + 67, 0xFF9A9A9A);

        // A positive stake is shown as an amount for each side; zero shows the stake.none text.
        class_2561 stake = panel.stake() > 0L
            ? class_2561.method_43469(T + "stake.each", ArenaMoney.format(panel.stake()))
                .method_27692(class_124.field_1054)
            : class_2561.method_43471(T + "stake.none");
        context.method_27535(this.field_22793, class_2561.method_43471(T + "stake").method_27693(" ").method_10852(stake),
            x0 + 10, y0 + 195, 0xFFB8C6C8);

        // Weapon name and damage, to one decimal place, appear only once the rules are locked with
        // the ATTACK rule on; otherwise the no_xp text appears.
        class_2561 info = panel.locked() && panel.has(ArenaManager.Rule.ATTACK.ordinal())
            ? class_2561.method_43469(T + "weapon", panel.weapon(),
                String.format("%.1f", panel.weaponDamage()))
            : class_2561.method_43471(T + "no_xp");
        context.method_27535(this.field_22793, info, x0 + 10, y0 + 227, 0xFF9A9A9A);

        class_2561 status;
        // A server notice takes priority; after that an unlocked panel hints by side, and a locked
        // inviter waits for the confirm. A locked invitee sees an empty status, since the confirm
        // button is there for them.
        if (!panel.notice().getString().isEmpty()) {
            status = panel.notice();
        } else if (!panel.locked()) {
            status = class_2561.method_43471(T + (panel.inviterSide() ? "lock_hint" : "wait_rules"));
        } else if (panel.inviterSide()) {
            status = class_2561.method_43471(T + "wait_confirm");
        } else {
            status = class_2561.method_43473();
        }
        context.method_27534(this.field_22793, status, this.field_22789 / 2, y0 + 239, 0xFFB8C6C8);
        context.method_27534(this.field_22793, class_2561.method_43471(T + "reopen"),
            this.field_22789 / 2, y0 + H - 13, 0xFF8A8A8A);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
