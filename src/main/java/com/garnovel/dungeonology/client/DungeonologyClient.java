/*
 * Wires the client side together at startup: it loads the client config, registers one receiver
 * per server payload, adds a HUD callback and registers four key bindings. Every receiver defers
 * its work through context.client().execute, so overlay state and screens change on the client
 * thread. Each payload either replaces overlay state, opens a screen or stores static settings
 * data. The dungeon list lives in one shared DungeonologyClientState that is passed to each
 * DungeonMenuScreen. A return prompt that arrives while the loot summary is open is held in a
 * static field until consumeQueuedReturnPrompt takes it.
 */
package com.garnovel.dungeonology.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.garnovel.dungeonology.ArenaManager;
import com.garnovel.dungeonology.client.integration.BlurCompatibility;
import com.garnovel.dungeonology.client.screen.AmbientDungeonPromptScreen;
import com.garnovel.dungeonology.client.screen.ArenaScreen;
import com.garnovel.dungeonology.client.screen.BuffChoiceScreen;
import com.garnovel.dungeonology.client.screen.DungeonHudConfigScreen;
import com.garnovel.dungeonology.client.screen.DungeonInfoScreen;
import com.garnovel.dungeonology.client.screen.DungeonMenuScreen;
import com.garnovel.dungeonology.client.screen.DungeonologySettingsScreen;
import com.garnovel.dungeonology.client.screen.LootSummaryScreen;
import com.garnovel.dungeonology.client.screen.PartyScreen;
import com.garnovel.dungeonology.client.screen.ReturnPromptScreen;
import com.garnovel.dungeonology.network.AmbientDungeonPromptPayload;
import com.garnovel.dungeonology.network.ArenaPanelPayload;
import com.garnovel.dungeonology.network.BuffOfferPayload;
import com.garnovel.dungeonology.network.DungeonConfigPayload;
import com.garnovel.dungeonology.network.DungeonHudPayload;
import com.garnovel.dungeonology.network.DungeonInfoPayload;
import com.garnovel.dungeonology.network.DungeonListPayload;
import com.garnovel.dungeonology.network.LootSummaryPayload;
import com.garnovel.dungeonology.network.OpenDungeonMenuPayload;
import com.garnovel.dungeonology.network.PartyHudPayload;
import com.garnovel.dungeonology.network.PartyScreenPayload;
import com.garnovel.dungeonology.network.RankingPayload;
import com.garnovel.dungeonology.network.RequestPartyScreenPayload;
import com.garnovel.dungeonology.network.ReturnPromptPayload;
import com.garnovel.dungeonology.network.ScoreboardPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

@Environment(EnvType.CLIENT)
public final class DungeonologyClient implements ClientModInitializer {
    /**
     * There is one instance per client; each dungeon list payload overwrites its contents, and
     * every menu screen reads this same object.
     */
    private static final DungeonologyClientState STATE = new DungeonologyClientState();
    /**
     * Null means no prompt is waiting; a waiting prompt with a null label is stored as an empty
     * string so it can be told apart from none.
     */
    private static String queuedReturnPromptLabel;
    private static class_304 openMenuKey;
    private static class_304 editHudKey;
    private static class_304 scoreboardKey;
    private static class_304 partyScreenKey;

    @Override
    public void onInitializeClient() {
        BlurCompatibility.registerExclusion();
        DungeonologyClientConfig.load();
        ClientPlayNetworking.registerGlobalReceiver(DungeonListPayload.ID, (payload, context) -> context.client().execute(() -> {
            // The state is filled before the screen is built, so the new menu shows the list and
            // day just received.
            STATE.setDungeonList(payload.unlocked(), payload.worldologyLevel(), payload.entries(), payload.message());
            STATE.setDay(payload.day());
            class_310.method_1551().method_1507(new DungeonMenuScreen(STATE));
        }));
        ClientPlayNetworking.registerGlobalReceiver(BuffOfferPayload.ID, (payload, context) -> context.client().execute(() -> class_310.method_1551().method_1507(new BuffChoiceScreen(payload.reason(), payload.buffIds()))));
        ClientPlayNetworking.registerGlobalReceiver(DungeonHudPayload.ID, (payload, context) -> context.client().execute(() -> DungeonHudOverlay.update(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PartyHudPayload.ID, (payload, context) -> context.client().execute(() -> PartyHudOverlay.update(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PartyScreenPayload.ID, (payload, context) -> context.client().execute(() -> class_310.method_1551().method_1507(new PartyScreen(payload))));
        ClientPlayNetworking.registerGlobalReceiver(ScoreboardPayload.ID, (payload, context) -> context.client().execute(() -> ScoreboardOverlay.update(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RankingPayload.ID, (payload, context) -> context.client().execute(() -> ScoreboardOverlay.updateRanking(payload)));
        ClientPlayNetworking.registerGlobalReceiver(DungeonInfoPayload.ID, (payload, context) -> context.client().execute(() -> class_310.method_1551().method_1507(new DungeonInfoScreen(payload))));
        // This goes through showOrQueueReturnPrompt rather than opening a screen directly, so it
        // cannot replace an open loot summary.
        ClientPlayNetworking.registerGlobalReceiver(ReturnPromptPayload.ID, (payload, context) -> context.client().execute(() -> showOrQueueReturnPrompt(payload.label())));
        ClientPlayNetworking.registerGlobalReceiver(LootSummaryPayload.ID, (payload, context) -> context.client().execute(() -> class_310.method_1551().method_1507(new LootSummaryScreen(payload.label(), payload.items(), payload.stats()))));
        // Only stores the server values for the settings screen; no screen is opened.
        ClientPlayNetworking.registerGlobalReceiver(DungeonConfigPayload.ID, (payload, context) -> context.client().execute(() -> DungeonologySettingsScreen.updateServerConfig(payload.entryTicketDropChance(), payload.disableExternalDungeonPortalUse(), payload.showPartyHudOutsideDungeon())));
        ClientPlayNetworking.registerGlobalReceiver(AmbientDungeonPromptPayload.ID, (payload, context) -> context.client().execute(() -> class_310.method_1551().method_1507(new AmbientDungeonPromptScreen(payload.label()))));
        ClientPlayNetworking.registerGlobalReceiver(ArenaPanelPayload.ID, (payload, context) -> context.client().execute(() -> ArenaScreen.receive(payload)));
        // Reset the client-side arena pair when leaving a server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ArenaManager.setClientPair(null, null));

        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            // While this client option is set, none of the three overlays is drawn.
            if (client.field_1690.field_1842) {
                return;
            }
            // Flush and clear depth between HUDs so each later overlay draws
            // above the earlier ones.
            DungeonHudOverlay.render(context, client);
            // The call order sets the stacking: the scoreboard ends up above the party HUD, which
            // sits above the dungeon HUD.
            nextLayer(context);
            PartyHudOverlay.render(context, client);
            nextLayer(context);
            ScoreboardOverlay.render(context, client);
        });

        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304("key.garnovel_dungeonology.open_menu", class_3675.class_307.field_1668, GLFW.GLFW_KEY_O, "key.categories.garnovel_dungeonology"));
        // GLFW_KEY_UNKNOWN leaves this key unbound by default.
        editHudKey = KeyBindingHelper.registerKeyBinding(new class_304("key.garnovel_dungeonology.edit_hud", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, "key.categories.garnovel_dungeonology"));
        // Unlike the other three bindings, this one is not polled in the tick handler;
        // isScoreboardKeyPressed reads its held state instead.
        scoreboardKey = KeyBindingHelper.registerKeyBinding(new class_304("key.garnovel_dungeonology.scoreboard", class_3675.class_307.field_1668, GLFW.GLFW_KEY_TAB, "key.categories.garnovel_dungeonology"));
        partyScreenKey = KeyBindingHelper.registerKeyBinding(new class_304("key.garnovel_dungeonology.party_screen", class_3675.class_307.field_1668, GLFW.GLFW_KEY_P, "key.categories.garnovel_dungeonology"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each loop runs until the binding reports no pending press, so several presses in one
            // tick are all consumed; presses while field_1755 is set are drained without sending
            // anything.
            while (openMenuKey.method_1436()) {
                if (client.field_1724 != null && client.field_1755 == null) {
                    ClientPlayNetworking.send(new OpenDungeonMenuPayload());
                }
            }
            while (editHudKey.method_1436()) {
                if (client.field_1755 == null) {
                    // The HUD editor opens locally with no server request and, unlike the menu and
                    // party keys, does not need field_1724.
                    client.method_1507(new DungeonHudConfigScreen(null));
                }
            }
            while (partyScreenKey.method_1436()) {
                if (client.field_1724 != null && client.field_1755 == null) {
                    // This only asks the server; the screen opens when a PartyScreenPayload comes
                    // back.
                    ClientPlayNetworking.send(new RequestPartyScreenPayload());
                }
            }
        });
    }

    /** Closes the current depth layer so later HUDs always draw above earlier ones. */
    private static void nextLayer(class_332 context) {
        context.method_51452();
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);
    }

    public static void showOrQueueReturnPrompt(String label) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof LootSummaryScreen) {
            // Only the newest label is kept, so a second prompt during the same loot summary
            // overwrites the first.
            queuedReturnPromptLabel = label == null ? "" : label;
            return;
        }
        // With no loot summary open, the prompt replaces the current screen and receives a null
        // label unchanged.
        client.method_1507(new ReturnPromptScreen(label));
    }

    /**
     * Gives out the waiting label at most once: the field is cleared, so a second call returns
     * null until another prompt is queued.
     */
    public static String consumeQueuedReturnPrompt() {
        String label = queuedReturnPromptLabel;
        queuedReturnPromptLabel = null;
        return label;
    }

    public static boolean isScoreboardKeyPressed() {
        // The null check covers calls made before onInitializeClient registers the binding.
        return scoreboardKey != null && scoreboardKey.method_1434();
    }
}
