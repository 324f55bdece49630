/*
 * Declares every custom channel of the mod and owns its server side: registerCommon records the
 * codec of each client-to-server and server-to-client payload, then binds handlers that forward
 * client requests to the run, party and config managers. The send helpers build outgoing payloads
 * from server state and push them to one player. The dungeon list path narrows from
 * sendDungeonList through the filter overloads to the explicit overload, which may send run info
 * instead, send nothing, or send the filtered list. The registered flag is the only shared state.
 */
package com.garnovel.dungeonology.network;

import com.garnovel.dungeonology.ClassGear;
import com.garnovel.dungeonology.DungeonBuff;
import com.garnovel.dungeonology.DungeonDiscovery;
import com.garnovel.dungeonology.DungeonEntry;
import com.garnovel.dungeonology.DungeonPartyManager;
import com.garnovel.dungeonology.DungeonRunManager;
import com.garnovel.dungeonology.DungeonTheme;
import com.garnovel.dungeonology.DungeonologyConfig;
import com.garnovel.dungeonology.integration.WorldologyIntegration;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class DungeonologyNetworking {
    /**
     * Set only after every registration has run, so a second call to registerCommon returns early
     * instead of registering each channel twice.
     */
    private static boolean registered;

    private DungeonologyNetworking() {
    }

    public static void registerCommon() {
        if (registered) {
            return;
        }
        // Payload types go in before any receiver below, since each receiver is bound to a channel
        // whose codec must already be known; playC2S lists what clients send, playS2C what the
        // server sends.
        PayloadTypeRegistry.playC2S().register(OpenDungeonMenuPayload.ID, OpenDungeonMenuPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StartDungeonPayload.ID, StartDungeonPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SelectBuffPayload.ID, SelectBuffPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ReturnChoicePayload.ID, ReturnChoicePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestDungeonConfigPayload.ID, RequestDungeonConfigPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UpdateDungeonConfigPayload.ID, UpdateDungeonConfigPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AmbientDungeonChoicePayload.ID, AmbientDungeonChoicePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestPartyScreenPayload.ID, RequestPartyScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonListPayload.ID, DungeonListPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BuffOfferPayload.ID, BuffOfferPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonHudPayload.ID, DungeonHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonInfoPayload.ID, DungeonInfoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ReturnPromptPayload.ID, ReturnPromptPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(LootSummaryPayload.ID, LootSummaryPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PartyHudPayload.ID, PartyHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ScoreboardPayload.ID, ScoreboardPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankingPayload.ID, RankingPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonConfigPayload.ID, DungeonConfigPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AmbientDungeonPromptPayload.ID, AmbientDungeonPromptPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PartyScreenPayload.ID, PartyScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaPanelPayload.ID, ArenaPanelPayload.CODEC);

        // Receivers run on the network thread; each hops to the server thread before touching game state.
        ServerPlayNetworking.registerGlobalReceiver(OpenDungeonMenuPayload.ID, (payload, context) -> {
            // context.player() is read on the network thread, and only the later work runs through
            // execute.
            class_3222 player = context.player();
            player.field_13995.execute(() -> sendDungeonList(player));
        });
        // The entry and difficulty ids come straight from the client payload;
        // DungeonRunManager.startDungeon decides what to do with them.
        ServerPlayNetworking.registerGlobalReceiver(StartDungeonPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> DungeonRunManager.startDungeon(player, payload.entryId(), payload.difficultyId()));
        });
        ServerPlayNetworking.registerGlobalReceiver(SelectBuffPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            // The buff id is turned back into a DungeonBuff with byId before it reaches
            // selectBuff, the reverse of the id list built in sendBuffOffer.
            player.field_13995.execute(() -> DungeonRunManager.selectBuff(player, DungeonBuff.byId(payload.buffId())));
        });
        ServerPlayNetworking.registerGlobalReceiver(ReturnChoicePayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> DungeonRunManager.handleReturnChoice(player, payload.returnHome()));
        });
        ServerPlayNetworking.registerGlobalReceiver(RequestDungeonConfigPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> sendDungeonConfig(player));
        });
        ServerPlayNetworking.registerGlobalReceiver(UpdateDungeonConfigPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> {
                // Only an operator changes the server-wide values; anyone else gets them back unchanged.
                if (player.method_5687(2)) {
                    DungeonologyConfig.update(payload.entryTicketDropChance(), payload.disableExternalDungeonPortalUse(), payload.showPartyHudOutsideDungeon());
                }
                // The reply goes out whether or not the update was applied, so the sender's screen
                // ends up showing the values the server holds.
                sendDungeonConfig(player);
                // Refresh every party HUD so the new settings apply right away.
                DungeonPartyManager.refreshAllPartyHuds(player.field_13995);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(AmbientDungeonChoicePayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> DungeonRunManager.handleAmbientDungeonChoice(player, payload.startMission()));
        });
        ServerPlayNetworking.registerGlobalReceiver(RequestPartyScreenPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            // partyScreen builds the payload for this player, and it is sent straight back as the
            // answer.
            player.field_13995.execute(() -> ServerPlayNetworking.send(player, DungeonPartyManager.partyScreen(player)));
        });
        registered = true;
    }

    public static void sendDungeonList(class_3222 player) {
        // The namespace filter comes from DungeonRunManager for this player and then picks the
        // matching branch in sendDungeonListWithFilter.
        sendDungeonListWithFilter(player, DungeonRunManager.menuFilterNamespace(player));
    }

    public static void sendDungeonListWithFilter(class_3222 player, String filterNamespace) {
        if (filterNamespace == null || filterNamespace.isBlank()) {
            // A null or blank namespace becomes an empty allowlist with TAG matching; for example
            // "" and "  " both take this branch.
            sendDungeonListWithNamespaces(player, Set.of(), DungeonDiscovery.FilterMode.TAG);
        } else {
            // Single namespace: treat as an allowlist of one.
            sendDungeonListWithNamespaces(player, Set.of(filterNamespace), DungeonDiscovery.FilterMode.WORLD);
        }
    }

    /** Allowlist overload using TAG matching. */
    public static void sendDungeonListWithNamespaces(class_3222 player, Set<String> allowedNamespaces) {
        sendDungeonListWithNamespaces(player, allowedNamespaces, DungeonDiscovery.FilterMode.TAG);
    }

    /** Fully explicit overload -- caller picks both the allowlist and the match semantics. */
    public static void sendDungeonListWithNamespaces(class_3222 player, Set<String> allowedNamespaces, DungeonDiscovery.FilterMode mode) {
        // A player already in a run gets the current run info instead of the menu, and nothing
        // else is sent.
        if (DungeonRunManager.hasActiveRun(player)) {
            DungeonRunManager.sendDungeonInfo(player);
            return;
        }
        // When the unlock check fails, the method returns without sending a list payload.
        if (!DungeonRunManager.checkUnlockRequirements(player, true)) {
            return;
        }
        int worldologyLevel = WorldologyIntegration.getWorldLevel(player);
        // A null allowlist is treated as an empty one, so discover never receives null from here.
        Set<String> filter = allowedNamespaces == null ? Set.of() : allowedNamespaces;
        List<DungeonEntry> entries = DungeonDiscovery.discover(player.method_5682(), player, filter, mode);
        // Hide custom dungeons whose theme isn't open today; other entries pass through.
        entries.removeIf(e -> e.custom() && !DungeonTheme.byEntryId(e.id()).openToday());
        // The list reaches the client with unlocked fixed at true and an empty message, since the
        // locked case returned above; the last field is ClassGear.today().
        ServerPlayNetworking.send(player, new DungeonListPayload(true, worldologyLevel, entries, "", ClassGear.today()));
    }

    public static void sendBuffOffer(class_3222 player, String reason, List<DungeonBuff> buffs) {
        // Only buff ids travel to the client, in the order of the given list.
        ServerPlayNetworking.send(player, new BuffOfferPayload(reason, buffs.stream().map(DungeonBuff::id).toList()));
    }

    /**
     * sendHud, sendPartyHud, sendScoreboard and sendDungeonInfo pass a prebuilt payload through
     * unchanged; the other helpers build theirs from their arguments.
     */
    public static void sendHud(class_3222 player, DungeonHudPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendReturnPrompt(class_3222 player, String label) {
        ServerPlayNetworking.send(player, new ReturnPromptPayload(label));
    }

    public static void sendLootSummary(class_3222 player, String label, List<class_1799> items) {
        // Short form with no party stats: it delegates with an empty stats list.
        sendLootSummary(player, label, items, List.of());
    }

    public static void sendLootSummary(class_3222 player, String label, List<class_1799> items, List<PartyHudPayload.Entry> stats) {
        ServerPlayNetworking.send(player, new LootSummaryPayload(label, items, stats));
    }

    public static void sendPartyHud(class_3222 player, PartyHudPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendScoreboard(class_3222 player, ScoreboardPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /** Sent only if the client can receive the ranking channel. */
    public static void sendRanking(class_3222 player, RankingPayload payload) {
        // A client without the ranking channel is skipped with no error and no fallback payload.
        if (ServerPlayNetworking.canSend(player, RankingPayload.ID)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    public static void sendDungeonConfig(class_3222 player) {
        // Reads the three current values from DungeonologyConfig at send time, so each reply
        // reflects the latest update.
        ServerPlayNetworking.send(player, new DungeonConfigPayload(DungeonologyConfig.entryTicketDropChance(), DungeonologyConfig.disableExternalDungeonPortalUse(), DungeonologyConfig.showPartyHudOutsideDungeon()));
    }

    public static void sendAmbientDungeonPrompt(class_3222 player, String label) {
        ServerPlayNetworking.send(player, new AmbientDungeonPromptPayload(label));
    }

    public static void sendDungeonInfo(class_3222 player, DungeonInfoPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
