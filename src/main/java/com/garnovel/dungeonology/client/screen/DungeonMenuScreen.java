/*
 * Shows a client-side panel listing dungeon entries from a shared client state, with a text
 * filter, a two-way sort toggle and a clipped list that scrolls smoothly and whose rows open a
 * difficulty screen when clicked. Setup places the widgets and calls rebuild, which refills the
 * displayed list from the state and restarts the slide-in animation; rendering and the mouse
 * handlers all read that list and the scroll fields. Each frame scrollOffset eases toward
 * targetScrollOffset; the wheel moves only the target, while dragging the scrollbar sets both.
 * While the state is not unlocked, the screen draws only the title, level, back button and a
 * locked message, and list clicks are ignored.
 */
package com.garnovel.dungeonology.client.screen;

import com.garnovel.dungeonology.DungeonEntry;
import com.garnovel.dungeonology.DungeonTheme;
import com.garnovel.dungeonology.client.DungeonologyClientState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class DungeonMenuScreen extends class_437 {
    /**
     * Setup, rendering and the mouse handlers each centre the panel by halving the screen size
     * minus these, so all of them derive the same origin.
     */
    private static final int PANEL_WIDTH = 446;
    private static final int PANEL_HEIGHT = 278;

    /**
     * ROW_HEIGHT is the drawn height and ROW_PITCH the stride, leaving a 2px gap; the list area is
     * VISIBLE_ROWS * ROW_PITCH - 2 = 178px, six rows with no trailing gap.
     */
    private static final int ROW_HEIGHT = 28;
    private static final int ROW_PITCH = 30;
    private static final int VISIBLE_ROWS = 6;

    private static final int BORDER_DARK = 0xFF0B0805;
    private static final int FRAME_GOLD = 0xFFB8924A;
    private static final int TITLE_GOLD = 0xFFE8C878;
    private static final int PARCHMENT = 0xFFE8DCC0;
    private static final int MUTED = 0xFF9A8C70;

    private static final int ROW_BG = 0xFF241A10;
    private static final int ROW_HOVER = 0xFF3C2C1A;
    private static final int BADGE_BG = 0xFF4A3826;
    private static final int BADGE_TEXT = 0xFFE0C690;

    private final DungeonologyClientState state;
    /**
     * Filtered and sorted view of the state's entries, refilled only by rebuild; it stays empty
     * while the state is locked.
     */
    private final List<DungeonEntry> displayed = new ArrayList<>();
    private class_342 searchField;
    private class_4185 sortButton;
    private class_4185 backButton;
    private SortMode sortMode = SortMode.DEFAULT;
    private String searchText = "";
    /**
     * Pixel offsets into the list; both are kept within 0 to maxScroll, and scrollOffset is the
     * drawn one that trails the target.
     */
    private double scrollOffset;
    private double targetScrollOffset;
    /**
     * Set by a click on the thumb and cleared on any button release; scrollbarGrabY keeps the
     * cursor's distance from the thumb top, so the thumb does not jump when grabbed.
     */
    private boolean draggingScrollbar;
    private double scrollbarGrabY;
    private long listAnimationStart;

    public DungeonMenuScreen(DungeonologyClientState state) {
        super(class_2561.method_43471("screen.garnovel_dungeonology.menu"));
        this.state = state;
    }

    @Override
    protected void method_25426() {
        // Example: a screen 854 wide gives x = (854 - 446) / 2 = 204.
        int x = (this.field_22789 - PANEL_WIDTH) / 2;
        int y = (this.field_22790 - PANEL_HEIGHT) / 2;

        this.searchField = new class_342(
                this.field_22793,
                x + 18,
                y + 42,
                244,
                18,
                class_2561.method_43471("screen.garnovel_dungeonology.search")
        );
        this.searchField.method_1880(64);
        this.searchField.method_47404(
                class_2561.method_43471("screen.garnovel_dungeonology.search").method_27692(class_124.field_1063)
        );
        // searchText survives re-running setup, so the filter text is restored into the new field.
        this.searchField.method_1852(this.searchText);
        // Each edit resets the target to the top before rebuilding, so a shorter result list never
        // starts scrolled past its end.
        this.searchField.method_1863(value -> {
            this.searchText = value;
            this.targetScrollOffset = 0.0;
            this.rebuild();
        });
        this.method_25429(this.searchField);

        this.sortButton = class_4185.method_46430(this.sortLabel(), button -> {
                    this.sortMode = this.sortMode == SortMode.DEFAULT ? SortMode.NAME : SortMode.DEFAULT;
                    button.method_25355(this.sortLabel());
                    this.targetScrollOffset = 0.0;
                    this.rebuild();
                })
                .method_46434(x + PANEL_WIDTH - 18 - 130, y + 42, 130, 18)
                .method_46431();
        this.method_25429(this.sortButton);

        this.backButton = class_4185.method_46430(class_2561.method_43471("screen.garnovel_dungeonology.back"), button -> this.method_25419())
                .method_46434(x + PANEL_WIDTH - 60, y + 10, 42, 16)
                .method_46431();
        this.method_25429(this.backButton);

        // The search field gets focus first, so typing filters straight away.
        this.method_48265(this.searchField);
        this.rebuild();
    }

    private class_2561 sortLabel() {
        return class_2561.method_43469("screen.garnovel_dungeonology.sort", class_2561.method_43471(this.sortMode.key));
    }

    /**
     * Keeps entries whose label or tag contains the trimmed query case-insensitively; an empty
     * query keeps all entries in state order. NAME puts custom entries first, then orders by
     * lowercased label, while DEFAULT keeps state order. It then clamps the target to the new
     * length and restarts the slide timer.
     */
    private void rebuild() {
        this.displayed.clear();
        if (this.state.unlocked()) {
            String query = this.searchText.toLowerCase(Locale.ROOT).trim();
            for (DungeonEntry entry : this.state.entries()) {
                if (query.isEmpty()
                        || entry.label().toLowerCase(Locale.ROOT).contains(query)
                        || entry.tag().toLowerCase(Locale.ROOT).contains(query)) {
                    this.displayed.add(entry);
                }
            }

            if (this.sortMode == SortMode.NAME) {
                this.displayed.sort(Comparator
                        .comparingInt((DungeonEntry entry) -> entry.custom() ? 0 : 1)
                        .thenComparing(entry -> entry.label().toLowerCase(Locale.ROOT)));
            }
        }

        // Example: with 20 rows the maximum is 600 - 178 = 422; filtering down to 3 rows makes it
        // 0, so the target clamps to 0.
        this.targetScrollOffset = this.clampScroll(this.targetScrollOffset);
        this.listAnimationStart = class_156.method_658();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);

        int x = (this.field_22789 - PANEL_WIDTH) / 2;
        int y = (this.field_22790 - PANEL_HEIGHT) / 2;

        this.drawPanel(context, x, y);
        context.method_51439(
                this.field_22793,
                this.field_22785,
                x + 18,
                y + 15,
                TITLE_GOLD,
                false
        );

        class_2561 level = class_2561.method_43470("Worldology Lv." + this.state.worldologyLevel());
        context.method_51439(
                this.field_22793,
                level,
                x + PANEL_WIDTH - 70 - this.field_22793.method_27525(level),
                y + 15,
                0xFF85E0FF,
                false
        );

        // The back button is drawn before the lock check, so it stays usable while locked.
        this.backButton.method_25394(context, mouseX, mouseY, delta);

        // A non-blank state message is used as a translation key; otherwise the default locked key
        // is shown, and returning here skips all list drawing.
        if (!this.state.unlocked()) {
            context.method_51440(
                    this.field_22793,
                    class_2561.method_43471(this.state.message().isBlank() ? "text.garnovel_dungeonology.locked" : this.state.message()),
                    x + 24,
                    y + 90,
                    398,
                    0xFFFFC0A8
            );
            return;
        }

        this.searchField.method_25394(context, mouseX, mouseY, delta);
        this.sortButton.method_25394(context, mouseX, mouseY, delta);
        // Easing runs once per frame, before row positions are computed from scrollOffset.
        this.updateSmoothScroll(delta);

        int listX = x + 18;
        int listY = y + 70;
        int listWidth = 398;
        int listHeight = VISIBLE_ROWS * ROW_PITCH - 2;

        // The empty text depends on whether a search is active, telling "no dungeons" apart from
        // "no match".
        if (this.displayed.isEmpty()) {
            class_2561 empty = class_2561.method_43471(this.searchText.isBlank()
                    ? "text.garnovel_dungeonology.no_dungeons"
                    : "screen.garnovel_dungeonology.no_match");
            context.method_51440(this.field_22793, empty, listX + 6, listY + 16, listWidth, MUTED);
            return;
        }

        int visibleCount = 0;
        int animationOffset = this.currentListSlideOffset();
        // Example: scrollOffset 95 gives row 3 first, drawn at listY + 90 - 95, 5px above the list
        // top, so it is partly clipped.
        int firstVisible = Math.max(0, (int) Math.floor(this.scrollOffset / ROW_PITCH));
        // Clips drawing to the list rectangle until the matching call after the loop; rows partly
        // above or below are cut at the edge.
        context.method_44379(listX, listY, listX + listWidth, listY + listHeight);
        // Up to VISIBLE_ROWS + 2 rows are tried, covering partial rows at both ends plus the slide
        // offset.
        for (int i = firstVisible; i < this.displayed.size() && i <= firstVisible + VISIBLE_ROWS + 1; i++) {
            DungeonEntry entry = this.displayed.get(i);
            int rowY = (int) Math.round(listY + i * ROW_PITCH - this.scrollOffset + animationOffset);
            if (rowY + ROW_HEIGHT < listY || rowY > listY + listHeight) {
                continue;
            }
            // Rows are 12px narrower than the list, keeping clear of the scrollbar drawn at listX
            // + listWidth - 8.
            this.drawRow(context, entry, listX, rowY, listWidth - 12, mouseX, mouseY);
            visibleCount++;
        }
        context.method_44380();
        this.drawScrollbar(context, listX + listWidth - 8, listY, listHeight, mouseX, mouseY);

        // Example: firstVisible 3 with 7 rows drawn over 20 entries shows "4-10 / 20"; partly
        // visible rows count as drawn.
        int firstListed = Math.min(this.displayed.size(), firstVisible + 1);
        int lastListed = Math.min(this.displayed.size(), firstVisible + Math.max(visibleCount, 1));
        class_2561 counter = class_2561.method_43470(firstListed + "-" + lastListed + " / " + this.displayed.size());
        context.method_51439(
                this.field_22793,
                counter,
                x + PANEL_WIDTH - 18 - this.field_22793.method_27525(counter),
                y + PANEL_HEIGHT - 16,
                MUTED,
                false
        );

        context.method_51439(
                this.field_22793,
                class_2561.method_43471("screen.garnovel_dungeonology.scroll_hint"),
                x + 18,
                y + PANEL_HEIGHT - 16,
                MUTED,
                false
        );
    }

    /**
     * The hover test uses the row rectangle without the list clip. Custom entries get a gold
     * accent and gold name; the note is placed after the badge using the width drawBadge returns.
     */
    private void drawRow(class_332 context, DungeonEntry entry, int x, int y, int width, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, ROW_HEIGHT);

        context.method_25294(x, y, x + width, y + ROW_HEIGHT, hovered ? ROW_HOVER : ROW_BG);
        context.method_25294(x, y, x + width, y + 1, 0x40000000);

        int leftAccent = entry.custom() ? FRAME_GOLD : 0xFF5E86B0;
        context.method_25294(x, y, x + 4, y + ROW_HEIGHT, leftAccent);

        if (hovered) {
            context.method_49601(x, y, width, ROW_HEIGHT, FRAME_GOLD);
        }

        class_2561 name = class_2561.method_43470(entry.label()).method_27692(class_124.field_1067);
        context.method_51439(this.field_22793, name, x + 14, y + 5, entry.custom() ? TITLE_GOLD : PARCHMENT, false);

        int badgeWidth = this.drawBadge(context, x + 14, y + 16, entry.tag());
        class_2561 note = this.selectionNote(entry);
        context.method_51439(
                this.field_22793,
                note,
                x + 14 + badgeWidth + 8,
                y + 17,
                MUTED,
                false
        );
    }

    /**
     * Non-custom entries show only the mode text; a custom entry whose theme has a specific reward
     * equipment group gets " | " and that group's translated name appended.
     */
    private class_2561 selectionNote(DungeonEntry entry) {
        class_2561 mode = class_2561.method_43470(this.modeNote(entry));
        if (entry == null || !entry.custom()) {
            return mode;
        }
        DungeonTheme theme = DungeonTheme.byEntryId(entry.id());
        if (theme.hasSpecificRewardEquipmentGroup()) {
            return class_2561.method_43470("").method_10852(mode).method_10852(class_2561.method_43470(" | "))
                    .method_10852(class_2561.method_43471(theme.rewardEquipmentGroup().translationKey()));
        }
        return mode;
    }

    /**
     * Ids are matched by lowercased substring in this order and the first match wins, so an id
     * containing both "shadow_coffin" and "spider_cave" shows "Boss only". These strings are fixed
     * English, not translation keys.
     */
    private String modeNote(DungeonEntry entry) {
        if (entry == null) {
            return "Modes: Unknown";
        }
        if (!entry.custom()) {
            return "Modes: Clear / Timed / Loot";
        }
        String id = entry.id().toLowerCase(Locale.ROOT);
        if (id.contains("shadow_coffin")) {
            return "Boss only";
        }
        if (id.contains("alchemy_furnace")) {
            return "Survival";
        }
        if (id.contains("apocalypse_city") || id.contains("spider_cave") || id.contains("bone_forest")) {
            return "Kill count";
        }
        return "Clear/Timed/Loot/Boss";
    }

    private int drawBadge(class_332 context, int x, int y, String text) {
        // 4px of padding on each side of the text; the width is returned for layout.
        int width = this.field_22793.method_1727(text) + 8;
        context.method_25294(x, y, x + width, y + 11, BADGE_BG);
        context.method_49601(x, y, width, 11, 0xFF6E5836);
        context.method_51439(this.field_22793, class_2561.method_43470(text), x + 4, y + 2, BADGE_TEXT, false);
        return width;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so the search field and buttons take priority over list
        // rows.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        // Only the primary button reaches the scrollbar and rows, and only while unlocked.
        if (button != 0 || !this.state.unlocked()) {
            return false;
        }

        int x = (this.field_22789 - PANEL_WIDTH) / 2;
        int y = (this.field_22790 - PANEL_HEIGHT) / 2;
        int listX = x + 18;
        int listY = y + 70;
        int listWidth = 398;
        int listHeight = VISIBLE_ROWS * ROW_PITCH - 2;
        // The scrollbar grab is checked before rows, since its hit area overlaps the list's right
        // edge.
        if (this.mouseOnScrollbar(mouseX, mouseY, listX + listWidth - 8, listY, listHeight)) {
            this.draggingScrollbar = true;
            int[] thumb = this.scrollbarThumb(listY, listHeight);
            this.scrollbarGrabY = mouseY - thumb[0];
            return true;
        }

        // This hit test repeats the row geometry of the render loop (same first row, slide offset,
        // skip rule, row width and list clip), so a click lands on the row drawn under the cursor;
        // change both together.
        int firstVisible = Math.max(0, (int) Math.floor(this.scrollOffset / ROW_PITCH));
        int animationOffset = this.currentListSlideOffset();
        for (int i = firstVisible; i < this.displayed.size() && i <= firstVisible + VISIBLE_ROWS + 1; i++) {
            int rowY = (int) Math.round(listY + i * ROW_PITCH - this.scrollOffset + animationOffset);
            if (rowY + ROW_HEIGHT < listY || rowY > listY + listHeight) {
                continue;
            }
            if (mouseY >= listY && mouseY < listY + listHeight
                    && inside(mouseX, mouseY, listX, rowY, listWidth - 12, ROW_HEIGHT)) {
                // Opens the difficulty screen for the clicked entry, with this screen as its
                // parent.
                this.field_22787.method_1507(new DifficultyScreen(this.displayed.get(i), this));
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel unit moves the target 30 * 1.35 = 40.5px; a positive amount scrolls up. It
        // returns true even while locked.
        this.targetScrollOffset = this.clampScroll(this.targetScrollOffset - verticalAmount * ROW_PITCH * 1.35);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Maps the thumb top within its track onto the scroll range: height 178 with a 60px thumb
        // gives a track of 118, so thumbTop 59 means half of maxScroll. Setting scrollOffset
        // directly removes the easing lag while dragging.
        if (this.draggingScrollbar) {
            int y = (this.field_22790 - PANEL_HEIGHT) / 2 + 70;
            int height = VISIBLE_ROWS * ROW_PITCH - 2;
            int[] thumb = this.scrollbarThumb(y, height);
            int thumbHeight = thumb[1] - thumb[0];
            double track = Math.max(1.0, height - thumbHeight);
            double thumbTop = Math.max(0.0, Math.min(track, mouseY - this.scrollbarGrabY - y));
            this.targetScrollOffset = this.clampScroll(thumbTop / track * this.maxScroll());
            this.scrollOffset = this.targetScrollOffset;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Cleared on any button release, whatever was pressed.
        this.draggingScrollbar = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Layers a dark border, gold frame, vertical gradient and inner frame, then two dividers at
     * y+32 and y+64 around the search row at y+42, and gold 5px corner squares.
     */
    private void drawPanel(class_332 context, int x, int y) {
        context.method_25294(x - 4, y - 4, x + PANEL_WIDTH + 4, y + PANEL_HEIGHT + 4, BORDER_DARK);
        context.method_49601(x - 2, y - 2, PANEL_WIDTH + 4, PANEL_HEIGHT + 4, FRAME_GOLD);
        context.method_25296(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xF02A2016, 0xF0140D08);
        context.method_49601(x + 4, y + 4, PANEL_WIDTH - 8, PANEL_HEIGHT - 8, 0xFF52422A);
        context.method_25294(x + 12, y + 32, x + PANEL_WIDTH - 12, y + 34, 0xFF6E5836);
        context.method_25294(x + 12, y + 64, x + PANEL_WIDTH - 12, y + 65, 0xFF52422A);

        for (int cx : new int[]{x, x + PANEL_WIDTH - 5}) {
            for (int cy : new int[]{y, y + PANEL_HEIGHT - 5}) {
                context.method_25294(cx, cy, cx + 5, cy + 5, FRAME_GOLD);
            }
        }
    }

    // Rows slide up from 8px below into place over 160 ms after each rebuild.
    private int currentListSlideOffset() {
        // Right after a rebuild the offset is 8; at 80 ms it is round(0.5 * 8) = 4; from 160 ms on
        // it is 0.
        float progress = Math.min(1.0f, (class_156.method_658() - this.listAnimationStart) / 160.0f);
        return Math.round((1.0f - progress) * 8.0f);
    }

    /**
     * Re-clamps the target each frame, then moves a fraction 0.22 + 0.08 * delta (at most 1) of
     * the remaining gap: with delta 1, going from 0 toward 100 lands at 30. Within 0.25px it snaps
     * to the target so the approach ends.
     */
    private void updateSmoothScroll(float delta) {
        this.targetScrollOffset = this.clampScroll(this.targetScrollOffset);
        double step = Math.min(1.0, 0.22 + delta * 0.08);
        this.scrollOffset += (this.targetScrollOffset - this.scrollOffset) * step;
        if (Math.abs(this.targetScrollOffset - this.scrollOffset) < 0.25) {
            this.scrollOffset = this.targetScrollOffset;
        }
    }

    private double maxScroll() {
        int listHeight = VISIBLE_ROWS * ROW_PITCH - 2;
        // Content height minus list height: 10 rows give 300 - 178 = 122, and six or fewer rows
        // give 0.
        return Math.max(0.0, this.displayed.size() * ROW_PITCH - listHeight);
    }

    private double clampScroll(double value) {
        return Math.max(0.0, Math.min(this.maxScroll(), value));
    }

    private void drawScrollbar(class_332 context, int x, int y, int height, int mouseX, int mouseY) {
        // With nothing to scroll, neither the track nor the thumb is drawn.
        if (this.maxScroll() <= 0.0) {
            return;
        }
        context.method_25294(x, y, x + 4, y + height, 0xFF120D08);
        int[] thumb = this.scrollbarThumb(y, height);
        int color = inside(mouseX, mouseY, x - 2, thumb[0], 8, thumb[1] - thumb[0]) || this.draggingScrollbar
                ? TITLE_GOLD
                : 0xFF8E6D37;
        context.method_25294(x - 1, thumb[0], x + 5, thumb[1], color);
    }

    /**
     * The thumb height is the visible fraction of the track, at least 24px, and its position
     * follows scrollOffset / maxScroll. Example: 10 rows give round(178 * 178 / 300) = 106, a
     * track of 72, and scrollOffset 61 puts the top 36px down. It returns top and bottom.
     */
    private int[] scrollbarThumb(int y, int height) {
        double contentHeight = Math.max(1.0, this.displayed.size() * ROW_PITCH);
        int thumbHeight = Math.max(24, (int) Math.round(height * (height / contentHeight)));
        double track = Math.max(1.0, height - thumbHeight);
        int thumbY = y + (int) Math.round(track * (this.scrollOffset / Math.max(1.0, this.maxScroll())));
        return new int[]{thumbY, thumbY + thumbHeight};
    }

    /**
     * The hit area is 10px wide from 3px left of the track, wider than the 6px drawn thumb, and it
     * is off when the list does not scroll.
     */
    private boolean mouseOnScrollbar(double mouseX, double mouseY, int x, int y, int height) {
        if (this.maxScroll() <= 0.0) {
            return false;
        }
        int[] thumb = this.scrollbarThumb(y, height);
        return inside(mouseX, mouseY, x - 3, thumb[0], 10, thumb[1] - thumb[0]);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open: the left and top edges count as inside, the right and bottom do not.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Environment(EnvType.CLIENT)
    private enum SortMode {
        DEFAULT("sort.garnovel_dungeonology.default"),
        NAME("sort.garnovel_dungeonology.name");

        /**
         * Translation key placed inside the sort button's label.
         */
        final String key;

        SortMode(String key) {
            this.key = key;
        }
    }
}
