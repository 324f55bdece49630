// Stand-in host: the console - reads a player's input lines (the verbs of STANDIN.md) and prints what the player sees.
package stubhost.console;

import com.garnovel.svrinventory.Loadout;
import com.glisco.numismaticoverhaul.ModComponents;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2558;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import stubhost.client.ClientHost;

/**
 * Each input line becomes a direct action on the server world or the local client: a slash line
 * becomes a command, and other verbs act at once on given positions, names or entity numbers,
 * unlike a Minecraft client, where actions follow the player's aim and input. A line starting with
 * as acts for another server player, who is joined when absent and has no client.
 */
public final class Console {
    private static final List<String> CLIENT_VERBS = List.of("tick", "screen", "click", "type", "scroll", "drag", "esc",
            "key", "hold", "release", "shot", "config", "stop", "as");

    private static final double REACH = 4.0;

    private final Session session;

    public Console(Session session) {
        this.session = session;
    }

    /** For tests: a session in runDir with the player "Player", these lines, then stop; the printed lines. */
    public static List<String> run(String runDir, List<String> lines) {
        Iterator<String> next = lines.iterator();
        return run(runDir, printed -> next.hasNext() ? next.next() : null);
    }

    /** For tests: the player reads what was printed so far and gives the next line (null to end). */
    public static List<String> run(String runDir, Function<List<String>, String> player) {
        List<String> printed = new ArrayList<>();
        Session session = new Session(Path.of(runDir), "Player", printed::add);
        session.start();
        Console console = new Console(session);
        String line;
        while (session.running() && (line = player.apply(printed)) != null) {
            printed.add("> " + line);
            console.execute(line);
        }
        session.stop();
        return printed;
    }

    /** Reads lines until stop or the end of input, then stops the session. */
    public void run(BufferedReader in, boolean echo) throws IOException {
        String line;
        while (session.running() && (line = in.readLine()) != null) {
            if (echo) session.say("> " + line);
            execute(line);
        }
        session.stop();
    }

    public void execute(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            perform(session.player(), line, true);
        } catch (IllegalArgumentException e) {
            session.say("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            session.say("[error] " + e);
            e.printStackTrace();
        }
    }

    private void perform(class_3222 actor, String line, boolean local) {
        if (line.startsWith("/")) {
            if (local) ClientHost.client().method_1562().method_45730(line.substring(1));
            else session.server.runCommand(actor, line.substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        String verb = a[0].toLowerCase(Locale.ROOT);
        if (!local && CLIENT_VERBS.contains(verb)) throw new IllegalArgumentException("only the local player has a client: " + verb);
        class_3218 world = actor == null ? null : actor.method_51469();
        switch (verb) {
            case "as" -> {
                need(a, 3, "as <name> <line>");
                class_3222 other = session.server.method_3760().getPlayerByName(a[1]);
                if (other == null) {
                    other = session.server.joinPlayer(a[1]);
                    session.say("[join] " + a[1] + " joined the game");
                }
                perform(other, line.substring(2).trim().substring(a[1].length()).trim(), false);
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n && session.running(); i++) session.tick();
            }
            case "screen" -> {
                if (ClientHost.client().field_1755 == null) {
                    session.say("[screen] none");
                    return;
                }
                session.say("[screen] " + Session.describe(ClientHost.client().field_1755));
                for (String widget : ClientHost.describeScreen()) session.say("  " + widget);
            }
            case "click" -> {
                need(a, 2, "click <label> | click <x> <y>");
                boolean hit = a.length == 3 && isNumber(a[1]) && isNumber(a[2])
                        ? ClientHost.click(num(a[1]), num(a[2])) : ClientHost.clickWidget(line.substring(5).trim());
                if (!hit && ClientHost.client().field_1755 == null) hit = clickChat(line.substring(5).trim());
                if (!hit) session.say("[click] nothing there");
            }
            case "type" -> ClientHost.type(line.substring(4).trim());
            case "scroll" -> ClientHost.scroll(num(arg(a, 1, "scroll <amount>")));
            case "drag" -> {
                need(a, 5, "drag <x1> <y1> <x2> <y2>");
                ClientHost.drag(num(a[1]), num(a[2]), num(a[3]), num(a[4]));
            }
            case "esc" -> ClientHost.escape();
            case "key" -> {
                if (!ClientHost.tap(arg(a, 1, "key <binding>"))) throw new IllegalArgumentException("no key binding " + a[1]);
                session.tick();
            }
            case "hold" -> {
                if (!ClientHost.hold(arg(a, 1, "hold <binding>"))) throw new IllegalArgumentException("no key binding " + a[1]);
            }
            case "release" -> {
                if (!ClientHost.release(arg(a, 1, "release <binding>"))) throw new IllegalArgumentException("no key binding " + a[1]);
            }
            case "shot" -> {
                File file = new File(arg(a, 1, "shot <file.png>"));
                try {
                    ImageIO.write(ClientHost.renderFrame(), "png", file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                session.say("[shot] saved " + file.getPath());
            }
            case "give" -> {
                class_2960 id = id(arg(a, 1, "give <item> [n]"));
                if (!class_7923.field_41178.containsId(id)) throw new IllegalArgumentException("unknown item " + id);
                class_1792 item = class_7923.field_41178.get(id);
                int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                class_1799 stack = new class_1799(item, count);
                if (!actor.method_31548().method_7394(stack) && !stack.method_7960()) actor.method_7328(stack, false);
                session.say("[give] Gave " + count + " [" + new class_1799(item).method_7964().getString() + "] to " + name(actor));
            }
            case "use" -> {
                class_1799 held = actor.method_6047();
                if (held.method_7960()) session.say("[use] nothing in hand");
                else held.method_7909().method_7836(world, actor, class_1268.MAIN_HAND);
            }
            case "useblock" -> {
                class_2338 pos = pos(a, 1, "useblock <x> <y> <z>");
                // The use always lands on the top face at the block's centre, whatever way the
                // player faces, unlike Minecraft, where the hit point comes from the player's look
                // ray; the outcome is judged by whether the block above changed, with FAIL
                // reported as refused.
                class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5), class_2350.UP, pos, false);
                class_2338 above = pos.method_10093(class_2350.UP);
                class_2680 before = world.method_8320(above);
                class_1269 result = UseBlockCallback.EVENT.invoker().interact(actor, world, class_1268.MAIN_HAND, hit);
                if (result == class_1269.field_5811 && !actor.method_6047().method_7960()) {
                    result = actor.method_6047().method_7909().useOnBlock(actor, class_1268.MAIN_HAND, hit);
                }
                class_2680 after = world.method_8320(above);
                if (after != before) session.say("[block] " + at(above) + " is now " + blockId(after));
                else session.say(result == class_1269.field_5814 ? "[block] refused" : "[block] nothing happens");
            }
            case "break" -> {
                class_2338 pos = pos(a, 1, "break <x> <y> <z>");
                class_2680 state = world.method_8320(pos);
                if (state.method_26215()) {
                    session.say("[block] nothing to break at " + at(pos));
                } else if (PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, actor, pos, state, world.method_8321(pos))) {
                    world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    session.say("[block] broke " + blockId(state) + " at " + at(pos));
                } else {
                    session.say("[block] " + blockId(state) + " at " + at(pos) + " stays");
                }
            }
            case "setblock" -> {
                class_2338 pos = pos(a, 1, "setblock <x> <y> <z> <id>");
                class_2960 id = id(arg(a, 4, "setblock <x> <y> <z> <id>"));
                // A block of another mod (absent here) that a session places: a plain block under its id.
                if (!class_7923.field_41175.containsId(id) && !id.method_12836().equals("minecraft")) {
                    // Minecraft freezes its registries after start-up, so registering a block this
                    // late is something only this console allows; an unknown id in the minecraft
                    // namespace still fails just below.
                    class_2378.method_10230(class_7923.field_41175, id, new class_2248(class_2248.Shape.NONE));
                }
                if (!class_7923.field_41175.containsId(id)) throw new IllegalArgumentException("unknown block " + id);
                world.method_8652(pos, class_7923.field_41175.get(id).method_9564(), 3);
                session.say("[block] " + at(pos) + " is now " + id);
            }
            case "move" -> {
                need(a, 4, "move <dx> <dy> <dz>");
                actor.method_5784(class_1313.SELF, new class_243(num(a[1]), num(a[2]), num(a[3])));
                where(actor);
            }
            case "tp" -> {
                need(a, 5, "tp <world> <x> <y> <z>");
                class_3218 target = world(a[1]);
                actor.method_14251(target, num(a[2]), num(a[3]), num(a[4]), actor.method_36454(), actor.method_36455());
                where(actor);
            }
            case "where" -> where(actor);
            case "inventory" -> {
                session.say("[inventory] " + contents(actor.method_31548()));
                session.say("[ender chest] " + contents(actor.method_7274()));
                if (FabricLoader.getInstance().isModLoaded("svr_inventory")) session.say("[storage] " + contents(Loadout.of(actor).storage));
            }
            case "entities" -> {
                for (class_1297 e : world.entitiesInternal()) session.say("  " + describe(e));
            }
            case "attack" -> {
                class_1297 target = target(actor, arg(a, 1, "attack <entity or nearest>"));
                // Reach is a fixed 4-block limit on the distance between the two entities, with no
                // line-of-sight check, unlike Minecraft, where the target is whatever the
                // crosshair ray hits; an entity 3 blocks off on each of x and z (about 4.2 blocks)
                // is refused.
                if (target.method_5858(actor) > REACH * REACH) {
                    throw new IllegalArgumentException(String.format(Locale.ROOT, "out of reach: %.1f blocks away", Math.sqrt(target.method_5858(actor))));
                }
                actor.method_7324(target);
                session.say("[attack] " + describe(target));
            }
            case "kill" -> {
                class_1297 target = target(actor, arg(a, 1, "kill <target>"));
                target.method_5643(actor.method_48923().genericKill(), Float.MAX_VALUE);
                session.say("[kill] " + describe(target));
            }
            case "hurt" -> {
                float amount = Float.parseFloat(arg(a, 1, "hurt <amount> [source] [attacker]"));
                class_1282 source = actor.method_48923().byName(a.length > 2 ? a[2] : "generic", a.length > 3 ? target(actor, a[3]) : null);
                if (source == null) throw new IllegalArgumentException("unknown damage source " + a[2]);
                actor.method_5643(source, amount);
                where(actor);
            }
            case "explode" -> {
                need(a, 5, "explode <x> <y> <z> <power>");
                class_1927 explosion = new class_1927(world, actor, num(a[1]), num(a[2]), num(a[3]), Float.parseFloat(a[4]));
                explosion.explode();
                session.say("[explode] " + explosion.method_8346().size() + " blocks destroyed");
            }
            case "spawn" -> {
                class_2960 id = id(arg(a, 1, "spawn <entity type> <x> <y> <z>"));
                if (!class_7923.field_41177.containsId(id)) throw new IllegalArgumentException("unknown entity type " + id);
                class_2338 pos = pos(a, 2, "spawn <entity type> <x> <y> <z>");
                class_1297 entity = class_7923.field_41177.get(id).method_5883(world);
                if (entity == null) throw new IllegalArgumentException("cannot spawn " + id);
                entity.setPosInternal(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
                session.say(world.method_8649(entity) ? "[spawn] " + describe(entity) : "[spawn] refused " + id);
            }
            case "respawn" -> {
                if (actor.method_5805()) throw new IllegalArgumentException(name(actor) + " is alive");
                where(session.server.method_3760().respawnPlayer(actor, false));
            }
            case "coins" -> {
                need(a, 2, "coins <name> [n]");
                class_3222 owner = session.server.method_3760().getPlayerByName(a[1]);
                if (owner == null) throw new IllegalArgumentException("no player " + a[1] + " online");
                ModComponents.Purse purse = ModComponents.CURRENCY.get(owner);
                if (a.length > 2) purse.modify(Long.parseLong(a[2]) - purse.getValue());
                session.say("[coins] " + name(owner) + " has " + purse.getValue());
            }
            case "config" -> {
                if (!session.openConfig()) session.say("[config] no mod offers a config screen");
            }
            case "stop" -> session.stop();
            default -> throw new IllegalArgumentException("unknown verb " + verb);
        }
    }

    /** A click on a label of a chat line (the newest holding it): runs its command, or puts a suggestion in the chat input. */
    private boolean clickChat(String label) {
        for (int i = session.chat.size() - 1; i >= 0; i--) {
            List<class_2558> events = new ArrayList<>();
            List<StringBuilder> labels = new ArrayList<>();
            session.chat.get(i).forEachPart((style, part) -> {
                class_2558 event = style.getClickEvent();
                if (event == null) return;
                if (!events.isEmpty() && events.get(events.size() - 1).equals(event)) labels.get(labels.size() - 1).append(part);
                else {
                    events.add(event);
                    labels.add(new StringBuilder(part));
                }
            });
            for (int j = 0; j < events.size(); j++) {
                if (!labels.get(j).toString().trim().equalsIgnoreCase(label)) continue;
                String value = events.get(j).getValue();
                if (events.get(j).getAction() == class_2558.class_2559.field_11750) {
                    ClientHost.client().method_1562().method_45730(value.startsWith("/") ? value.substring(1) : value);
                } else {
                    session.say("[chat input] " + value);
                }
                return true;
            }
        }
        return false;
    }

    private void where(class_3222 player) {
        session.say(String.format(Locale.ROOT, "[where] %s %s at %.1f %.1f %.1f, health %.1f/%.1f%s", name(player),
                player.method_51469().method_27983().method_29177(), player.method_23317(), player.method_23318(),
                player.method_23321(), player.method_6032(), player.method_6063(), player.method_5805() ? "" : " (dead)"));
    }

    /** nearest, an entity number, a player name, or an entity type (the nearest of it). */
    private class_1297 target(class_3222 actor, String what) {
        List<class_1297> candidates = new ArrayList<>();
        for (class_1297 e : actor.method_51469().entitiesInternal()) {
            if (e == actor || e.isRemoved() || !(e instanceof class_1309 living) || !living.method_5805()) continue;
            if (what.equalsIgnoreCase("nearest") || (isNumber(what) && e.getId() == (int) num(what))
                    || e.method_5864().equals(type(what)) || e.method_5476().getString().equalsIgnoreCase(what)) {
                candidates.add(e);
            }
        }
        if (candidates.isEmpty() && !isNumber(what)) {
            class_3222 named = session.server.method_3760().getPlayerByName(what);
            if (named != null) return named;
        }
        return candidates.stream().min(Comparator.comparingDouble(e -> e.method_5858(actor)))
                .orElseThrow(() -> new IllegalArgumentException("no target " + what));
    }

    private static class_1299<?> type(String what) {
        if (isNumber(what)) return null;
        class_2960 id = id(what);
        return class_7923.field_41177.containsId(id) ? class_7923.field_41177.get(id) : null;
    }

    private class_3218 world(String name) {
        class_2960 id = id(name);
        for (class_3218 w : session.server.method_3738()) if (w.method_27983().method_29177().equals(id)) return w;
        throw new IllegalArgumentException("no world " + id);
    }

    private static String describe(class_1297 e) {
        String health = e instanceof class_1309 living
                ? String.format(Locale.ROOT, ", health %.1f/%.1f", living.method_6032(), living.method_6063()) : "";
        return String.format(Locale.ROOT, "#%d %s \"%s\" at %.1f %.1f %.1f%s%s", e.getId(), class_7923.field_41177.method_10221(e.method_5864()),
                e.method_5476().getString(), e.method_23317(), e.method_23318(), e.method_23321(), health, e.method_5805() ? "" : " (dead)");
    }

    private static String name(class_3222 player) {
        return player.method_7334().getName();
    }

    /** The non-empty stacks of a container, in slot order ("64 minecraft:stone, 1 minecraft:bow"). */
    private static String contents(class_1263 container) {
        List<String> stacks = new ArrayList<>();
        for (int i = 0; i < container.method_5439(); i++) {
            if (!container.method_5438(i).method_7960()) stacks.add(container.method_5438(i).toString());
        }
        return String.join(", ", stacks);
    }

    private static String blockId(class_2680 state) {
        return String.valueOf(class_7923.field_41175.method_10221(state.method_26204()));
    }

    private static String at(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    private static class_2960 id(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        int colon = lower.indexOf(':');
        return colon < 0 ? class_2960.method_60655("minecraft", lower) : class_2960.method_60655(lower.substring(0, colon), lower.substring(colon + 1));
    }

    private static class_2338 pos(String[] a, int from, String usage) {
        need(a, from + 3, usage);
        return class_2338.ofFloored(num(a[from]), num(a[from + 1]), num(a[from + 2]));
    }

    private static String arg(String[] a, int index, String usage) {
        need(a, index + 1, usage);
        return a[index];
    }

    private static void need(String[] a, int count, String usage) {
        if (a.length < count) throw new IllegalArgumentException("usage: " + usage + " (got " + String.join(" ", Arrays.asList(a)) + ")");
    }

    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
    }
}
