/*
 * Defines a dungeon pass item whose stack stores a theme id under "map" and a difficulty id under
 * "difficulty" in one data compound. create writes both ids; theme and difficulty read them back
 * by matching them against the enum values. The display name is built from both parts when both
 * resolve. Using the item on the server hands the stack to DungeonRunManager.startWithPass.
 */
package com.garnovel.dungeonology;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class DungeonPassItem extends class_1792 {
    public DungeonPassItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public static class_1799 create(DungeonTheme theme, DungeonDifficulty difficulty) {
        class_1799 stack = new class_1799(GarnovelDungeonologyMod.DUNGEON_PASS);
        class_2487 nbt = new class_2487();
        nbt.method_10582("map", theme.id());
        nbt.method_10582("difficulty", difficulty.id());
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return stack;
    }

    /**
     * Picks uniformly from the listed themes and from all difficulties.
     */
    public static class_1799 random(class_5819 random) {
        List<DungeonTheme> maps = Arrays.stream(DungeonTheme.values())
                .filter(DungeonTheme::listed)
                .toList();
        DungeonDifficulty[] difficulties = DungeonDifficulty.values();
        return create(
                maps.get(random.method_43048(maps.size())),
                difficulties[random.method_43048(difficulties.length)]
        );
    }

    /**
     * Returns null when the id is missing or names an unlisted theme, so a pass for an unlisted
     * theme never resolves.
     */
    public static DungeonTheme theme(class_1799 stack) {
        String id = data(stack).method_10558("map");
        return Arrays.stream(DungeonTheme.values())
                .filter(theme -> theme.listed() && theme.id().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns null when the stored id matches no difficulty.
     */
    public static DungeonDifficulty difficulty(class_1799 stack) {
        String id = data(stack).method_10558("difficulty");
        return Arrays.stream(DungeonDifficulty.values())
                .filter(difficulty -> difficulty.id().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Unresolved parts compare as null, so passing a null theme or difficulty matches a pass whose
     * id does not resolve.
     */
    public static boolean matches(class_1799 stack, DungeonTheme theme, DungeonDifficulty difficulty) {
        return stack.method_31574(GarnovelDungeonologyMod.DUNGEON_PASS)
                && theme(stack) == theme
                && difficulty(stack) == difficulty;
    }

    /**
     * A stack without the component falls back to the given default.
     */
    private static class_2487 data(class_1799 stack) {
        return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    /**
     * Falls back to the base item name unless both the theme and the difficulty resolve.
     */
    @Override
    public class_2561 method_7864(class_1799 stack) {
        DungeonTheme theme = theme(stack);
        DungeonDifficulty difficulty = difficulty(stack);
        if (theme == null || difficulty == null) {
            return super.method_7864(stack);
        }
        return class_2561.method_43469(
                "item.garnovel_dungeonology.dungeon_pass.named",
                DungeonNames.text(theme.label()),
                class_2561.method_43471(difficulty.translationKey())
        );
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("item.garnovel_dungeonology.dungeon_pass.tooltip")
                .method_27692(class_124.field_1080));
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return true;
    }

    /**
     * Only the server side, with a server player, starts a run. The same stack is returned in
     * every case.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!world.method_8608() && user instanceof class_3222 player) {
            DungeonRunManager.startWithPass(player, stack);
        }
        return class_1271.method_29237(stack, world.method_8608());
    }
}
