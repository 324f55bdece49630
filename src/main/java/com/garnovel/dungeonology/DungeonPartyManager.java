/*
 * Keeps parties of online players in memory. Each party is a set of member UUIDs keyed by its
 * leader's UUID, with a reverse map from every member to that leader and a map of pending invites
 * from invitee to leader. The command handlers (create, invite, accept, deny, leave, disband)
 * change these maps together and then push fresh party HUD payloads, so the maps must stay in
 * step: a player in a party's set maps back to that set's key. Group dungeon starts go through a
 * ready vote keyed by the same leader id. Once every member captured in the vote has answered, the
 * players who said yes are handed to DungeonRunManager. All state lives only in these static
 * concurrent maps.
 */
package com.garnovel.dungeonology;

import com.garnovel.dungeonology.integration.TrinketsIntegration;
import com.garnovel.dungeonology.network.DungeonologyNetworking;
import com.garnovel.dungeonology.network.PartyHudPayload;
import com.garnovel.dungeonology.network.PartyScreenPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class DungeonPartyManager {
    /**
     * The limit counts the leader. Invite and accept refuse a player who is not yet in the set
     * once it holds this many. For example, a leader plus four members is 5, so a sixth player is
     * refused.
     */
    private static final int MAX_PARTY_SIZE = 5;
    /**
     * Invitee UUID to the leader whose party invited them. A player holds at most one pending
     * invite, so a second invite replaces the first.
     */
    private static final Map<UUID, UUID> INVITES = new ConcurrentHashMap<>();
    /**
     * Every party member, the leader included, maps to the leader's UUID, and a leader maps to
     * itself. partyFor and arePartyMembers depend on this.
     */
    private static final Map<UUID, UUID> MEMBER_TO_LEADER = new ConcurrentHashMap<>();
    /**
     * Leader UUID to member set. The sets come from ConcurrentHashMap.newKeySet in ensureParty, so
     * their iteration order is not insertion order. This matters when a new leader is chosen.
     */
    private static final Map<UUID, Set<UUID>> PARTIES = new ConcurrentHashMap<>();
    /**
     * Holds at most one pending ready vote per party, keyed by the leader id. A new offer replaces
     * the old vote.
     */
    private static final Map<UUID, PartyStartVote> START_VOTES = new ConcurrentHashMap<>();

    private DungeonPartyManager() {
    }

    /**
     * Refuses a player who already maps to a leader, as leader or as member. Otherwise it makes
     * the player the leader and sole member of a new party.
     */
    public static void create(class_3222 leader) {
        if (leader == null) {
            return;
        }

        UUID existingLeader = MEMBER_TO_LEADER.get(leader.method_5667());
        if (existingLeader != null) {
            leader.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_already_in_party"), false);
            refreshAllPartyHuds(leader.method_5682());
            return;
        }

        Set<UUID> party = ensureParty(leader.method_5667());
        party.add(leader.method_5667());
        MEMBER_TO_LEADER.put(leader.method_5667(), leader.method_5667());
        leader.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_created"), false);
        refreshAllPartyHuds(leader.method_5682());
    }

    public static void disband(class_3222 player) {
        if (player == null) {
            return;
        }

        UUID leaderId = MEMBER_TO_LEADER.get(player.method_5667());
        if (leaderId == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_not_in_party"), false);
            return;
        }
        if (!leaderId.equals(player.method_5667())) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_disband_leader_only"), false);
            return;
        }

        // Copies the set before the party entry is removed, so the loop below still sees every
        // member. With no stored set, the Set.of() fallback leaves the loop empty.
        Set<UUID> party = new LinkedHashSet<>(PARTIES.getOrDefault(leaderId, Set.of()));
        PARTIES.remove(leaderId);
        START_VOTES.remove(leaderId);
        // Drops every invite that points at this party, so a later accept reports that no invite
        // exists instead of rebuilding the party.
        INVITES.entrySet().removeIf(entry -> leaderId.equals(entry.getValue()));

        for (UUID uuid : party) {
            MEMBER_TO_LEADER.remove(uuid);
            class_3222 member = player.method_5682().method_3760().method_14602(uuid);
            if (member != null) {
                // Online members get a hidden HUD payload. Offline members only lose their
                // mapping.
                DungeonologyNetworking.sendPartyHud(member, PartyHudPayload.hidden());
                member.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_disbanded"), false);
            }
        }
    }

    /**
     * Any member can invite, and the invite is recorded under the leader's id. A player who is not
     * in a party becomes a leader on the spot: getOrDefault falls back to the inviter's own id,
     * and ensureParty with the self-mapping below creates the party.
     */
    public static void invite(class_3222 inviter, class_3222 target) {
        if (inviter == null || target == null || inviter.method_5667().equals(target.method_5667())) {
            return;
        }

        UUID leaderId = MEMBER_TO_LEADER.getOrDefault(inviter.method_5667(), inviter.method_5667());
        Set<UUID> party = ensureParty(leaderId);
        party.add(leaderId);
        // The size includes the leader just added. A target who is already in this party skips the
        // limit.
        if (!party.contains(target.method_5667()) && party.size() >= MAX_PARTY_SIZE) {
            inviter.method_7353(class_2561.method_43469("text.garnovel_dungeonology.party_full", MAX_PARTY_SIZE), false);
            return;
        }

        MEMBER_TO_LEADER.put(leaderId, leaderId);
        // Overwrites any earlier invite the target held. The target may still be in another party,
        // and accepting moves them.
        INVITES.put(target.method_5667(), leaderId);

        class_3222 leader = inviter.method_5682().method_3760().method_14602(leaderId);
        inviter.method_7353(class_2561.method_43469("text.garnovel_dungeonology.party_invite_sent", target.method_5477().getString()), false);
        // Names the leader when online, otherwise the inviter.
        target.method_7353(class_2561.method_43469("text.garnovel_dungeonology.party_invited", (leader != null ? leader : inviter).method_5477().getString()), false);
        target.method_7353(actionRow(
                action("text.garnovel_dungeonology.action.accept", "/dg accept", class_124.field_1060),
                action("text.garnovel_dungeonology.action.decline", "/dg deny", class_124.field_1061)
        ), false);
        // The party leader may be offline, so fall back to the inviter's server
        refreshAllPartyHuds(leader != null ? leader.method_5682() : inviter.method_5682());
    }

    /**
     * Resolves the leader of the pending invite. If that leader is offline, the player is told
     * there is no invite, and the entry stays in the map.
     */
    public static void acceptInvite(class_3222 player) {
        if (player == null) {
            return;
        }

        UUID leaderId = INVITES.get(player.method_5667());
        class_3222 leader = leaderId == null || player.method_5682() == null
                ? null
                : player.method_5682().method_3760().method_14602(leaderId);
        if (leader == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_no_invite"), false);
            return;
        }
        acceptInvite(player, leader);
    }

    /**
     * The pending invite must name this exact leader. It is consumed before the size check, so
     * refusing a player because the party is full also discards the invite.
     */
    public static void acceptInvite(class_3222 player, class_3222 leader) {
        UUID invitedBy = INVITES.get(player.method_5667());
        if (invitedBy == null || !invitedBy.equals(leader.method_5667())) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_no_invite"), false);
            return;
        }

        INVITES.remove(player.method_5667());
        Set<UUID> party = ensureParty(leader.method_5667());
        party.add(leader.method_5667());
        // Re-accepting into the party the player is already in passes this check. A refused player
        // stays in his current party.
        if (!party.contains(player.method_5667()) && party.size() >= MAX_PARTY_SIZE) {
            player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.party_full", MAX_PARTY_SIZE), false);
            return;
        }
        // Joining takes the player out of any current party. If they were its leader, that party
        // gets a new leader, and removeFromParty drops the invites made in their name as on disband.
        removeFromParty(player.method_5667());
        // Fetched again because removeFromParty can remove or re-key party entries. ensureParty
        // recreates the set if it is gone.
        party = ensureParty(leader.method_5667());
        party.add(leader.method_5667());
        party.add(player.method_5667());
        MEMBER_TO_LEADER.put(leader.method_5667(), leader.method_5667());
        MEMBER_TO_LEADER.put(player.method_5667(), leader.method_5667());
        // The party set already holds the new player, so they receive the join message too.
        broadcast(player.method_5682(), party, class_2561.method_43469("text.garnovel_dungeonology.party_joined", player.method_5477().getString()));
        refreshAllPartyHuds(player.method_5682());
    }

    /**
     * A missing invite, or one from a different leader, is ignored without any message. Otherwise
     * the invite is removed and both players are told.
     */
    public static void denyInvite(class_3222 player, class_3222 leader) {
        UUID invitedBy = INVITES.get(player.method_5667());
        if (invitedBy == null || !invitedBy.equals(leader.method_5667())) {
            return;
        }

        INVITES.remove(player.method_5667());
        player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_denied"), false);
        leader.method_7353(class_2561.method_43469("text.garnovel_dungeonology.party_denied_by", player.method_5477().getString()), false);
    }

    /**
     * Uses the same lookup as acceptInvite, so an offline leader counts as no invite.
     */
    public static void denyInvite(class_3222 player) {
        if (player == null) {
            return;
        }
        UUID leaderId = INVITES.get(player.method_5667());
        class_3222 leader = leaderId == null || player.method_5682() == null
                ? null
                : player.method_5682().method_3760().method_14602(leaderId);
        if (leader == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_no_invite"), false);
            return;
        }
        denyInvite(player, leader);
    }

    /**
     * A leader who leaves hands the party on through removeFromParty. The leaver's HUD is hidden
     * directly because the refresh below only covers players still in a party set.
     */
    public static void leave(class_3222 player) {
        UUID leaderId = MEMBER_TO_LEADER.get(player.method_5667());
        if (leaderId == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_not_in_party"), false);
            return;
        }

        removeFromParty(player.method_5667());
        DungeonologyNetworking.sendPartyHud(player, PartyHudPayload.hidden());
        player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_left"), false);
        refreshAllPartyHuds(player.method_5682());
    }

    /**
     * Offline members are listed by their UUID string, because no name is available for them.
     */
    public static void list(class_3222 player) {
        Set<UUID> party = partyFor(player.method_5667());
        if (party.isEmpty()) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_not_in_party"), false);
            return;
        }

        List<String> names = new ArrayList<>();
        MinecraftServer server = player.method_5682();
        for (UUID uuid : party) {
            class_3222 member = server.method_3760().method_14602(uuid);
            names.add(member == null ? uuid.toString() : member.method_5477().getString());
        }
        player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.party_list", String.join(", ", names)), false);
    }

    /**
     * Returns an immutable copy, so callers cannot change the live set. The result is empty for a
     * player who is not in a party.
     */
    public static Set<UUID> partyMembers(UUID member) {
        return Set.copyOf(partyFor(member));
    }

    /**
     * Offline members are skipped, so the payload can list fewer members than the party holds. A
     * viewer outside a party still gets an entry for themselves, with inParty false.
     */
    public static PartyScreenPayload partyScreen(class_3222 viewer) {
        Set<UUID> party = partyFor(viewer.method_5667());
        boolean inParty = !party.isEmpty();
        // Without a party, the screen shows only the viewer
        Set<UUID> visibleMembers = inParty ? party : Set.of(viewer.method_5667());
        List<PartyScreenPayload.Member> members = new ArrayList<>();
        for (UUID uuid : visibleMembers) {
            class_3222 member = viewer.method_5682().method_3760().method_14602(uuid);
            if (member == null) {
                continue;
            }
            // Six stacks in a fixed order, which the reader of the payload must index the same
            // way.
            List<class_1799> equipment = List.of(
                    member.method_6047().method_7972(),
                    member.method_6079().method_7972(),
                    member.method_6118(class_1304.field_6169).method_7972(),
                    member.method_6118(class_1304.field_6174).method_7972(),
                    member.method_6118(class_1304.field_6172).method_7972(),
                    member.method_6118(class_1304.field_6166).method_7972()
            );
            members.add(new PartyScreenPayload.Member(
                    uuid,
                    member.method_5477().getString(),
                    SystemLevelHelper.syncedPlayerLevel(member),
                    member.method_6032(),
                    member.method_6063(),
                    equipment,
                    TrinketsIntegration.equipped(member)
            ));
        }
        return new PartyScreenPayload(inParty, members);
    }

    /**
     * Two players count as members of the same party only when both map to the same leader. A
     * player is never their own party member, and a player outside any party matches no one.
     */
    public static boolean arePartyMembers(UUID first, UUID second) {
        if (first == null || second == null || first.equals(second)) {
            return false;
        }
        UUID leader = MEMBER_TO_LEADER.get(first);
        return leader != null && leader.equals(MEMBER_TO_LEADER.get(second));
    }

    /**
     * Starts a vote with pass set to false.
     */
    public static boolean offerPartyStart(class_3222 initiator, String entryId, String difficultyId, String label) {
        return offerPartyStart(initiator, entryId, difficultyId, label, false);
    }

    /**
     * Any member can start a vote. It returns false, and starts no vote, when the initiator is
     * alone or fewer than two members are online. Only members online right now go into the vote.
     * A player who joins later cannot answer, and cannot hold it open.
     */
    public static boolean offerPartyStart(class_3222 initiator, String entryId, String difficultyId, String label, boolean pass) {
        Set<UUID> party = partyFor(initiator.method_5667());
        UUID partyId = MEMBER_TO_LEADER.get(initiator.method_5667());
        if (party.size() <= 1 || partyId == null) {
            return false;
        }

        MinecraftServer server = initiator.method_5682();
        Set<UUID> online = new LinkedHashSet<>();
        for (UUID uuid : party) {
            if (server.method_3760().method_14602(uuid) != null) {
                online.add(uuid);
            }
        }
        if (online.size() <= 1) {
            return false;
        }

        PartyStartVote vote = new PartyStartVote(partyId, initiator.method_5667(), entryId, difficultyId, label, online, pass);
        // Replaces any vote this party already had pending.
        START_VOTES.put(partyId, vote);
        initiator.method_7353(class_2561.method_43469("text.garnovel_dungeonology.party_start_waiting", DungeonNames.text(label)), false);

        for (UUID uuid : online) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null && !uuid.equals(initiator.method_5667())) {
                member.method_7353(class_2561.method_43469("text.garnovel_dungeonology.party_start_prompt", initiator.method_5477().getString(), DungeonNames.text(label)), false);
                member.method_7353(actionRow(
                        action("text.garnovel_dungeonology.action.ready", "/dg yes", class_124.field_1060),
                        action("text.garnovel_dungeonology.action.not_ready", "/dg no", class_124.field_1061)
                ), false);
            }
        }
        // The initiator is already counted and at least one other member has not answered yet, so
        // this call returns without starting anything.
        checkStartVote(server, vote);
        return true;
    }

    /**
     * Members may change their answer until the vote closes. Each call moves the player from one
     * set to the other. A player outside the captured member set is told there is no vote.
     */
    public static void handleReady(class_3222 player, boolean accepted) {
        UUID leaderId = MEMBER_TO_LEADER.get(player.method_5667());
        if (leaderId == null) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_not_in_party"), false);
            return;
        }
        PartyStartVote vote = START_VOTES.get(leaderId);
        if (vote == null || !vote.members.contains(player.method_5667())) {
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_no_start_vote"), false);
            return;
        }

        if (accepted) {
            vote.denied.remove(player.method_5667());
            vote.accepted.add(player.method_5667());
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_ready_yes"), false);
        } else {
            vote.accepted.remove(player.method_5667());
            vote.denied.add(player.method_5667());
            player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_ready_no"), false);
        }
        checkStartVote(player.method_5682(), vote);
    }

    /**
     * Example: members {A,B,C}, where A is the initiator and counted yes, B answers yes and C
     * answers no. All three have now responded, so the vote closes and A and B enter if online. If
     * the initiator is offline when the vote closes, it is discarded without a message.
     */
    private static void checkStartVote(MinecraftServer server, PartyStartVote vote) {
        // Wait until every member of the vote has answered
        Set<UUID> responded = new LinkedHashSet<>(vote.accepted);
        responded.addAll(vote.denied);
        if (!responded.containsAll(vote.members)) {
            return;
        }

        // The vote is removed before the start, so an answer arriving afterwards finds no vote.
        START_VOTES.remove(vote.partyId);
        class_3222 initiator = server.method_3760().method_14602(vote.initiator);
        if (initiator == null) {
            return;
        }
        List<class_3222> entering = new ArrayList<>();
        for (UUID uuid : vote.accepted) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null) {
                entering.add(member);
            }
        }
        if (entering.isEmpty()) {
            initiator.method_7353(class_2561.method_43471("text.garnovel_dungeonology.party_start_cancelled"), false);
            return;
        }
        // An initiator who answered no does not enter, so the run is owned by one who does.
        DungeonRunManager.startDungeonGroup(entering.contains(initiator) ? initiator : entering.get(0),
                entering, vote.entryId, vote.difficultyId, vote.pass);
    }

    /**
     * Returns the live set, not a copy. Callers in this class only read it.
     */
    private static Set<UUID> partyFor(UUID member) {
        UUID leader = MEMBER_TO_LEADER.get(member);
        if (leader == null) {
            return Set.of();
        }
        return PARTIES.getOrDefault(leader, Set.of());
    }

    /**
     * Creates a concurrent set for the leader if none exists yet.
     */
    private static Set<UUID> ensureParty(UUID leader) {
        return PARTIES.computeIfAbsent(leader, ignored -> ConcurrentHashMap.newKeySet());
    }

    /**
     * Example: a party keyed L holds {L,A,B}, and L leaves. {A,B} remains, and whichever the set
     * iterates first, say A, becomes leader. The set is re-keyed under A, and every remaining
     * member is remapped to A. A party that becomes empty is removed.
     */
    private static void removeFromParty(UUID member) {
        UUID leader = MEMBER_TO_LEADER.remove(member);
        if (leader == null) {
            return;
        }
        Set<UUID> party = PARTIES.get(leader);
        if (party == null) {
            return;
        }
        party.remove(member);
        if (member.equals(leader)) {
            // The start vote and invites keyed by the departing leader are dropped, as on disband.
            START_VOTES.remove(leader);
            INVITES.entrySet().removeIf(entry -> leader.equals(entry.getValue()));
            if (party.isEmpty()) {
                PARTIES.remove(leader);
                return;
            }
            // The leader left: promote the next member and re-key the party
            UUID newLeader = party.iterator().next();
            PARTIES.remove(leader);
            PARTIES.put(newLeader, party);
            for (UUID uuid : party) {
                MEMBER_TO_LEADER.put(uuid, newLeader);
            }
        } else if (party.isEmpty()) {
            PARTIES.remove(leader);
        }
    }

    /**
     * Offline members do not receive the message.
     */
    private static void broadcast(MinecraftServer server, Set<UUID> party, class_2561 message) {
        for (UUID uuid : party) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null) {
                member.method_7353(message, false);
            }
        }
    }

    /**
     * Builds "[label]", where only the translated label carries the colour and the click event
     * holding the command.
     */
    private static class_2561 action(String translationKey, String command, class_124 color) {
        return class_2561.method_43470("[")
                .method_10852(class_2561.method_43471(translationKey)
                        .method_27694(style -> style
                                .method_10977(color)
                                .method_10958(new class_2558(class_2558.class_2559.field_11750, command))))
                .method_10852(class_2561.method_43470("]"));
    }

    /**
     * Joins the two actions, separated by two spaces.
     */
    private static class_2561 actionRow(class_2561 first, class_2561 second) {
        return class_2561.method_43473()
                .method_10852(first)
                .method_10852(class_2561.method_43470("  "))
                .method_10852(second);
    }

    /**
     * Refreshes every party on the server, not only the caller's, so any change reaches every HUD.
     */
    public static void refreshAllPartyHuds(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (Set<UUID> party : PARTIES.values()) {
            refreshPartyHud(server, party);
        }
    }

    /**
     * Members who are in an active run are never sent a payload here, in either branch. When the
     * config hides the HUD outside dungeons, the other online members get a hidden payload.
     */
    private static void refreshPartyHud(MinecraftServer server, Set<UUID> party) {
        if (server == null || party == null || party.isEmpty()) {
            return;
        }
        if (!DungeonologyConfig.showPartyHudOutsideDungeon()) {
            for (UUID uuid : party) {
                class_3222 member = server.method_3760().method_14602(uuid);
                if (member != null && !DungeonRunManager.hasActiveRun(member)) {
                    DungeonologyNetworking.sendPartyHud(member, PartyHudPayload.hidden());
                }
            }
            return;
        }

        List<PartyHudPayload.Entry> entries = new ArrayList<>();
        for (UUID uuid : party) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member == null) {
                continue;
            }
            // Each entry holds the name, the synced level and two values read from the player,
            // with the last three fields fixed at zero.
            entries.add(new PartyHudPayload.Entry(
                    uuid,
                    member.method_5477().getString(),
                    SystemLevelHelper.syncedPlayerLevel(member),
                    member.method_6032(),
                    member.method_6063(),
                    0,
                    0,
                    0
            ));
        }
        // With no member online, nothing is sent.
        if (entries.isEmpty()) {
            return;
        }
        PartyHudPayload payload = new PartyHudPayload(true, entries);
        for (UUID uuid : party) {
            class_3222 member = server.method_3760().method_14602(uuid);
            if (member != null && !DungeonRunManager.hasActiveRun(member)) {
                DungeonologyNetworking.sendPartyHud(member, payload);
            }
        }
    }

    /**
     * members is an immutable snapshot taken at the offer. accepted and denied are changed by
     * handleReady and read by checkStartVote.
     */
    private static final class PartyStartVote {
        final boolean pass;
        final UUID partyId;
        final UUID initiator;
        final String entryId;
        final String difficultyId;
        final String label;
        final Set<UUID> members;
        final Set<UUID> accepted = new LinkedHashSet<>();
        final Set<UUID> denied = new LinkedHashSet<>();

        PartyStartVote(UUID partyId, UUID initiator, String entryId, String difficultyId, String label, Set<UUID> members, boolean pass) {
            this.partyId = partyId;
            this.pass = pass;
            this.initiator = initiator;
            this.entryId = entryId;
            this.difficultyId = difficultyId;
            this.label = label;
            this.members = Set.copyOf(members);
            // The initiator counts as ready
            this.accepted.add(initiator);
        }
    }
}
