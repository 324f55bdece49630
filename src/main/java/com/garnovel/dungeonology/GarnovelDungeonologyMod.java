/*
 * Sets up a Fabric mod when it initializes: it defines three world keys and two items, then
 * onInitialize loads the config, registers the items and networking, and hooks server lifecycle,
 * tick, death, respawn, damage, connection, block-break and block-use events onto
 * DungeonDiscovery, ArenaManager, DungeonRunManager and CombatBuffManager. It also registers the
 * /dungeonology, /dg and /dungeon command trees, whose handlers pass the calling class_3222 on to
 * those same managers. The class keeps no mutable state of its own; it holds only constants and
 * static helpers, and all run, party and arena state lives in the managers it calls. Block-use
 * handling reads the config when each event fires, which is why the config is loaded before any
 * registration.
 */
package com.garnovel.dungeonology;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.garnovel.dungeonology.network.DungeonologyNetworking;

import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the constants other classes reference, such as MOD_ID, the world keys and the items, and
 * supplies the single entry point that registers everything.
 */
public final class GarnovelDungeonologyMod implements ModInitializer {
    /**
     * Namespace for every identifier created here (world keys, item ids) and the logger name, so
     * changing it renames all of them together.
     */
    public static final String MOD_ID = "garnovel_dungeonology";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * World key built from the class_7924.field_41223 registry and MOD_ID:abyssal_halls;
     * isDungeonWorld compares against it by equals, so the identifier must match the world's id
     * exactly.
     */
    public static final class_5321<class_1937> ABYSSAL_HALLS_KEY = class_5321.method_29179(
        class_7924.field_41223, class_2960.method_60655(MOD_ID, "abyssal_halls")
    );

    public static final class_5321<class_1937> END_REALM_KEY = class_5321.method_29179(
        class_7924.field_41223, class_2960.method_60655(MOD_ID, "end_realm")
    );

    public static final class_5321<class_1937> WITHER_REALM_KEY = class_5321.method_29179(
        class_7924.field_41223, class_2960.method_60655(MOD_ID, "wither_realm")
    );

    /**
     * Returns true only for the three keys declared above, matched by equals; a key for any other
     * world, including one under MOD_ID with a different path, gives false.
     */
    public static boolean isDungeonWorld(class_5321<class_1937> key) {
        return key.equals(ABYSSAL_HALLS_KEY) || key.equals(END_REALM_KEY) || key.equals(WITHER_REALM_KEY);
    }

    /**
     * Created in static initialization, before onInitialize runs, and registered below under
     * MOD_ID:entry_ticket; the same instance is what gets added to the item group.
     */
    public static final class_1792 ENTRY_TICKET = new EntryTicketItem(
        new class_1792.class_1793()
    );

    /**
     * Registered as MOD_ID:dungeon_pass but, unlike ENTRY_TICKET, not added to any item group
     * here.
     */
    public static final class_1792 DUNGEON_PASS = new DungeonPassItem(
        new class_1792.class_1793()
    );

    @Override
    public void onInitialize() {
        // Runs first so that every handler registered afterwards, which may call
        // DungeonologyConfig accessors at event time, finds the config already loaded.
        DungeonologyConfig.load();

        // Both items go into class_7923.field_41178 under MOD_ID; each id must stay unique, so
        // registering a second item under the same path would clash.
        class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655(MOD_ID, "entry_ticket"),
            ENTRY_TICKET
        );

        class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655(MOD_ID, "dungeon_pass"),
            DUNGEON_PASS
        );

        // Only ENTRY_TICKET is appended to the class_7706.field_41062 group's entries.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries ->
            entries.method_45421(ENTRY_TICKET)
        );

        // Networking is registered before any event handler can call
        // DungeonologyNetworking.sendDungeonList from a command or block use.
        DungeonologyNetworking.registerCommon();

        // On each server start, cached discovery data is invalidated and then rebuilt with a null
        // second argument and an empty filter string, so a restart inside one process does not
        // reuse results from the previous server.
        ServerLifecycleEvents.SERVER_STARTED.register(minecraftServer -> {
            DungeonDiscovery.invalidate(minecraftServer);
            DungeonDiscovery.discover(minecraftServer, null, "");
        });
        // The cache is invalidated again on stop, which pairs with the start handler so discovery
        // data never outlives the server it was built for.
        ServerLifecycleEvents.SERVER_STOPPED.register(DungeonDiscovery::invalidate);
        // Arena targeting hooks are installed once during initialization, separately from the
        // per-event registrations below.
        ArenaManager.registerTargeting();
        ServerLifecycleEvents.SERVER_STOPPING.register(ArenaManager::onServerStopping);
        // Both managers tick at the end of every server tick; DungeonRunManager's listener is
        // registered first, so with Fabric's in-order listener invocation it runs before
        // ArenaManager's in the same tick.
        ServerTickEvents.END_SERVER_TICK.register(DungeonRunManager::tick);
        ServerTickEvents.END_SERVER_TICK.register(ArenaManager::tick);
        // ArenaManager decides through ALLOW_DEATH whether a living entity's death may proceed;
        // the AFTER_DEATH handlers below see only deaths that were allowed.
        ServerLivingEntityEvents.ALLOW_DEATH.register(ArenaManager::allowDeath);
        // Disconnect and join both pass the connection handler's field_14140 to ArenaManager, so
        // arena state can be updated when a player leaves or returns.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
            ArenaManager.onDisconnect(handler.field_14140)
        );
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            ArenaManager.onJoin(handler.field_14140)
        );
        // ArenaManager's AFTER_DEATH and AFTER_RESPAWN listeners are registered before
        // DungeonRunManager's, so for the same death or respawn the arena handling is invoked
        // first.
        ServerLivingEntityEvents.AFTER_DEATH.register(ArenaManager::afterDeath);
        ServerPlayerEvents.AFTER_RESPAWN.register(ArenaManager::afterRespawn);
        ServerLivingEntityEvents.AFTER_DEATH.register(DungeonRunManager::onDeath);
        ServerPlayerEvents.AFTER_RESPAWN.register(DungeonRunManager::afterRespawn);
        // Every damage event reaching AFTER_DAMAGE is forwarded to CombatBuffManager.
        ServerLivingEntityEvents.AFTER_DAMAGE.register(CombatBuffManager::afterDamage);

        // Returning false from BEFORE cancels the break; outside a class_3218 world the break is
        // always allowed, and inside one it is refused only when DungeonRunManager reports the
        // position as protected.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof class_3218 serverWorld)) return true;
            return !DungeonRunManager.isProtectedBlock(serverWorld, pos);
        });

        // The handler has three outcomes: intercept external dungeon entrances, refuse placing a
        // class_1747 item next to protected positions, or otherwise return class_1269.field_5811
        // and let use continue.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // blockId comes from looking up the block at the targeted position in
            // class_7923.field_41175; it is computed on every block use, on any side, before
            // checking for class_3222 or class_3218.
            class_2960 blockId = class_7923.field_41175.method_10221(world.method_8320(hitResult.method_17777()).method_26204());
            // For example a block with id dungeonz:dungeon_portal_frame matches, while one from
            // any namespace other than dungeonz or minecells never does.
            if (isExternalDungeonEntrance(blockId)) {
                // When external portal use is disabled, the player is instead sent this mod's
                // dungeon list filtered to the portal's namespace family, and the handler returns
                // class_1269.field_5812 rather than the class_1269.field_5811 used when portal use
                // is enabled.
                if (DungeonologyConfig.disableExternalDungeonPortalUse()) {
                    if (player instanceof class_3222 serverPlayer && world instanceof class_3218 serverWorld) {
                        // The entrance's block id, world key and position are recorded before the
                        // list is sent, so a dungeon picked from that list can be tied back to
                        // this entrance; this only happens when both player and world are the
                        // server-side types.
                        DungeonRunManager.rememberExternalEntrance(serverPlayer, blockId, serverWorld.method_27983(), hitResult.method_17777());
                        DungeonologyNetworking.sendDungeonListWithNamespaces(serverPlayer, portalAllowList(blockId), portalFilterMode(blockId));
                    }
                    // This result is returned even when the player or world is not a server-side
                    // type, so such calls skip both the remembering and the list.
                    return class_1269.field_5812;
                }
                // With external use enabled the entrance is still recorded, but no list is sent
                // and class_1269.field_5811 is returned.
                if (player instanceof class_3222 serverPlayer && world instanceof class_3218 serverWorld) {
                    DungeonRunManager.rememberExternalEntrance(serverPlayer, blockId, serverWorld.method_27983(), hitResult.method_17777());
                }
                return class_1269.field_5811;
            }
            if (player instanceof class_3222 serverPlayer && world instanceof class_3218 serverWorld) {
                // Only a held class_1747 triggers the check, and the position tested is the
                // neighbour of hitResult's position found by method_10093 with method_17780, not
                // the clicked position itself.
                if (player.method_5998(hand).method_7909() instanceof class_1747) {
                    if (DungeonRunManager.isProtected(serverWorld, hitResult.method_17777().method_10093(hitResult.method_17780()))) {
                        // class_1269.field_5814 is returned only here, when
                        // DungeonRunManager.isProtected reports that neighbouring position as
                        // protected.
                        return class_1269.field_5814;
                    }
                }
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });

        // Each executes handler below acts only when method_44023 gives a class_3222 and returns 1
        // in every case, so a source that is not such a player gets a result of 1 and nothing
        // happens.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The long form groups party actions under party and readiness under party ready
            // yes/no; its accept and deny take the inviting player as an argument.
            dispatcher.register(class_2170.method_9247("dungeonology")
                .then(class_2170.method_9247("open")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonologyNetworking.sendDungeonList(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("leave")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonRunManager.leaveActiveDungeon(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("party")
                    .then(class_2170.method_9247("create")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) {
                                DungeonPartyManager.create(player);
                            }
                            return 1;
                        }))
                    .then(class_2170.method_9247("disband")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) {
                                DungeonPartyManager.disband(player);
                            }
                            return 1;
                        }))
                    .then(class_2170.method_9247("invite")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) {
                                    DungeonPartyManager.invite(player, class_2186.method_9315(context, "player"));
                                }
                                return 1;
                            })))
                    .then(class_2170.method_9247("accept")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) {
                                    DungeonPartyManager.acceptInvite(player, class_2186.method_9315(context, "player"));
                                }
                                return 1;
                            })))
                    .then(class_2170.method_9247("deny")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) {
                                    DungeonPartyManager.denyInvite(player, class_2186.method_9315(context, "player"));
                                }
                                return 1;
                            })))
                    .then(class_2170.method_9247("leave")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) {
                                DungeonPartyManager.leave(player);
                            }
                            return 1;
                        }))
                    .then(class_2170.method_9247("list")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) {
                                DungeonPartyManager.list(player);
                            }
                            return 1;
                        }))
                    .then(class_2170.method_9247("ready")
                        .then(class_2170.method_9247("yes")
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) {
                                    DungeonPartyManager.handleReady(player, true);
                                }
                                return 1;
                            }))
                        .then(class_2170.method_9247("no")
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) {
                                    DungeonPartyManager.handleReady(player, false);
                                }
                                return 1;
                            }))))
                .then(class_2170.method_9247("start")
                    .then(class_2170.method_9244("difficulty", StringArgumentType.word())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) {
                                    // The long form's start always uses DungeonEntry.CUSTOM_ID
                                    // with the typed difficulty word; choosing a specific dungeon
                                    // is available only through /dg start.
                                    DungeonRunManager.startDungeon(player, DungeonEntry.CUSTOM_ID, StringArgumentType.getString(context, "difficulty"));
                                }
                                return 1;
                            }))));

            // The node returned by register is kept so that /dungeon can redirect to it below; the
            // bare /dg with no subcommand opens the dungeon list just like /dg open.
            com.mojang.brigadier.tree.LiteralCommandNode<class_2168> shortCommand = dispatcher.register(class_2170.method_9247("dg")
                .executes(context -> {
                    class_2168 source = context.getSource();
                    if (source.method_44023() instanceof class_3222 player) {
                        DungeonologyNetworking.sendDungeonList(player);
                    }
                    return 1;
                })
                .then(class_2170.method_9247("open")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonologyNetworking.sendDungeonList(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("exit")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonRunManager.leaveActiveDungeon(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("create")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonPartyManager.create(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("disband")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonPartyManager.disband(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("invite")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) {
                                DungeonPartyManager.invite(player, class_2186.method_9315(context, "player"));
                            }
                            return 1;
                        })))
                .then(class_2170.method_9247("accept")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonPartyManager.acceptInvite(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("deny")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonPartyManager.denyInvite(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("leave")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonPartyManager.leave(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("list")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonPartyManager.list(player);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("yes")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonPartyManager.handleReady(player, true);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("no")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            DungeonPartyManager.handleReady(player, false);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("arena")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        if (source.method_44023() instanceof class_3222 player) {
                            ArenaManager.open(player);
                        }
                        return 1;
                    })
                    .then(class_2170.method_9247("open")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) ArenaManager.open(player);
                            return 1;
                        }))
                    .then(class_2170.method_9247("invite")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) ArenaManager.invite(player, class_2186.method_9315(context, "player"));
                                return 1;
                            })))
                    .then(class_2170.method_9247("accept")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) ArenaManager.accept(player);
                            return 1;
                        }))
                    .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("rule", StringArgumentType.word())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) ArenaManager.set(player, StringArgumentType.getString(context, "rule"));
                                return 1;
                            })))
                    .then(class_2170.method_9247("lock")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) ArenaManager.lock(player);
                            return 1;
                        }))
                    .then(class_2170.method_9247("confirm")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) ArenaManager.confirm(player);
                            return 1;
                        }))
                    .then(class_2170.method_9247("cancel")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) ArenaManager.cancel(player);
                            return 1;
                        }))
                    .then(class_2170.method_9247("stake")
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(0, 1_000_000_000_000L))
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) ArenaManager.stake(player, LongArgumentType.getLong(context, "amount"));
                                return 1;
                            })))
                    .then(class_2170.method_9247("watch")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) ArenaManager.watch(player, class_2186.method_9315(context, "player"));
                                return 1;
                            })))
                    .then(class_2170.method_9247("leave")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_44023() instanceof class_3222 player) ArenaManager.leave(player);
                            return 1;
                        }))
                    .then(class_2170.method_9247("bet")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("amount", LongArgumentType.longArg(1, 1_000_000_000_000L))
                                .executes(context -> {
                                    // Bets are parsed with a lower bound of 1, unlike stakes, so
                                    // ArenaManager.bet only ever receives an amount from 1 to
                                    // 1_000_000_000_000 together with the chosen player.
                                    class_2168 source = context.getSource();
                                    if (source.method_44023() instanceof class_3222 player) ArenaManager.bet(player, class_2186.method_9315(context, "player"), LongArgumentType.getLong(context, "amount"));
                                    return 1;
                                })))))
                .then(class_2170.method_9247("start")
                    .then(class_2170.method_9244("difficulty", StringArgumentType.word())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) {
                                    DungeonRunManager.startDungeon(player, DungeonEntry.CUSTOM_ID, StringArgumentType.getString(context, "difficulty"));
                                }
                                return 1;
                            })
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word())
                            .executes(context -> {
                                class_2168 source = context.getSource();
                                if (source.method_44023() instanceof class_3222 player) {
                                    // The dungeon word is resolved through DungeonTheme.byEntryId
                                    // and then converted back with entryId, so startDungeon
                                    // receives the id of whichever theme byEntryId returns rather
                                    // than the raw typed text.
                                    DungeonRunManager.startDungeon(player, DungeonTheme.byEntryId(StringArgumentType.getString(context, "dungeon")).entryId(), StringArgumentType.getString(context, "difficulty"));
                                }
                                return 1;
                            })))));
            // /dungeon is registered as a redirect to the /dg node, so its subcommands are those
            // of /dg; commands added to /dg are reachable under /dungeon too.
            dispatcher.register(class_2170.method_9247("dungeon").redirect(shortCommand));
        });

        // Logged once the whole sequence above has finished without throwing.
        LOGGER.info("Garnovel Dungeonology initialized.");
    }

    /**
     * Decides by namespace first and then by substring of the path; for example
     * dungeonz:dungeon_gate_top and minecells:boss_entry_door both match, while dungeonz:gate does
     * not because the path must contain dungeon_gate.
     */
    private static boolean isExternalDungeonEntrance(class_2960 blockId) {
        String ns = blockId.method_12836();
        String path = blockId.method_12832();
        if ("dungeonz".equals(ns)) return path.contains("dungeon_portal") || path.contains("dungeon_gate");
        // Any minecells path containing portal matches, so minecells:kingdom_portal is accepted
        // through either of its two checks.
        if ("minecells".equals(ns)) return path.contains("doorway") || path.contains("portal") || path.contains("boss_entry") || path.contains("kingdom_portal");
        return false;
    }

    /**
     * Namespaces whose dungeons are listed when a dungeonz entrance is used; Set.of makes it
     * immutable.
     */
    private static final Set<String> DUNGEONZ_FAMILY = Set.of(
        "dungeonz", "desert_dungeon", "nordic_structure"
    );

    private static final Set<String> MINECELLS_FAMILY = Set.of(
        "minecells"
    );

    /**
     * Maps an entrance block's namespace to the namespaces sent with the dungeon list: dungeonz
     * gives the three DUNGEONZ_FAMILY names, minecells gives just minecells, and any other
     * namespace gives a one-element set containing that namespace.
     */
    private static Set<String> portalAllowList(class_2960 blockId) {
        String ns = blockId.method_12836();
        return switch (ns) {
            case "dungeonz" -> DUNGEONZ_FAMILY;
            case "minecells" -> MINECELLS_FAMILY;
            default -> Set.of(ns);
        };
    }

    /**
     * Chooses how the sent list is filtered: minecells entrances use FilterMode.WORLD, and every
     * other namespace, dungeonz included, uses FilterMode.TAG.
     */
    private static DungeonDiscovery.FilterMode portalFilterMode(class_2960 blockId) {
        String ns = blockId.method_12836();
        return switch (ns) {
            case "minecells" -> DungeonDiscovery.FilterMode.WORLD;
            default -> DungeonDiscovery.FilterMode.TAG;
        };
    }
}
