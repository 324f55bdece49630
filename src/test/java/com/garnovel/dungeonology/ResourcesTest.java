/*
 * Checks the source tree and resources against each other by reading files from disk. It gathers
 * every translation key the code uses, both literal keys and keys assembled from prefix constants,
 * enum constants and known call patterns, and requires each one in en_us.json. It also requires
 * the mixins config to list exactly the mixin classes, and the refmap to map every method and
 * target name the mixins use. Small regex and parsing helpers at the bottom feed all three tests.
 */
package com.garnovel.dungeonology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

// Checks the mod's resources against its code: language keys, the mixins config and the refmap.
class ResourcesTest {
    /**
     * These paths are relative to the working directory, so the tests must run from the project
     * root.
     */
    static final Path CODE = Path.of("src/main/java/com/garnovel/dungeonology");
    static final Path RES = Path.of("src/main/resources");
    static final String T = "text.garnovel_dungeonology.", ARENA = T + "arena.";
    /**
     * A key must end in a letter or digit, so prefix literals ending in a dot are not taken as
     * keys. The second alternative picks up the key category name.
     */
    static final Pattern KEY = Pattern.compile(
            "\"((?:text|screen|hud|item|key|sort|class)\\.garnovel_dungeonology\\.[a-z0-9_.]*[a-z0-9]|key\\.categories\\.garnovel_dungeonology)\"");
    /**
     * LITERAL matches a quoted string containing no quote or backslash, and group 1 is its
     * contents.
     */
    static final Pattern LITERAL = Pattern.compile("\"([^\"\\\\]*)\"");

    @Test
    void everyTranslationKeyIsInTheLanguageFile() throws IOException {
        Set<String> lang = json(RES.resolve("assets/garnovel_dungeonology/lang/en_us.json")).keySet();
        Set<String> used = new TreeSet<>();
        for (Path file : javaFiles(CODE)) {
            String src = read(file);
            find(KEY, src).forEach(used::add);
            // Prefix constants such as KEY_PREFIX = "text.garnovel_dungeonology.arena." joined with
            // a literal, or with a ternary of literals.
            Matcher c = Pattern.compile("static final String (\\w+) = \"([a-z_.]*garnovel_dungeonology[a-z_.]*\\.)\";").matcher(src);
            while (c.find()) {
                // This matches a use of the prefix constant followed by either one literal or a
                // parenthesised expression. That expression may contain empty () calls but no
                // deeper parentheses, which covers ternaries of literals.
                Matcher j = Pattern.compile("\\b" + c.group(1) + " \\+ (\"[a-z_.]+\"|\\((?:[^()]|\\(\\))*\\))").matcher(src);
                // Literals ending in a dot are themselves prefixes, not key suffixes, so they are
                // dropped.
                while (j.find()) find(LITERAL, j.group(1)).stream().filter(s -> !s.endsWith("."))
                        .forEach(s -> used.add(c.group(2) + s));
            }
        }
        // Keys built from a prefix and an id the code takes from an enum or a list.
        String arena = read(CODE.resolve("ArenaManager.java"));
        // The first string literal of each Arena constant is taken as the map id.
        for (String map : firstLiterals(constants(arena, "Arena"))) used.add(ARENA + "map." + map);
        for (String end : names(constants(arena, "End"))) {
            // An End constant FOO_BAR gives the keys end.foo_bar and end.foo_bar.desc.
            String id = end.toLowerCase(Locale.ROOT);
            used.add(ARENA + "end." + id);
            used.add(ARENA + "end." + id + ".desc");
        }
        for (String rule : names(constants(arena, "Rule"))) {
            // Rule ids drop their underscores, so a Rule constant FOO_BAR gives rule.foobar and
            // rule.foobar.desc.
            String id = rule.toLowerCase(Locale.ROOT).replace("_", "");
            used.add(ARENA + "rule." + id);
            used.add(ARENA + "rule." + id + ".desc");
        }
        // Every literal on the right of a "key = ...;" assignment in ArenaManager is taken as an
        // arena key suffix.
        Matcher payout = Pattern.compile("\\bkey = ([^;]*);").matcher(arena);
        while (payout.find()) find(LITERAL, payout.group(1)).forEach(k -> used.add(ARENA + k));
        for (String c : names(constants(read(CODE.resolve("ClassGear.java")), "ClassGear"))) {
            used.add("class.garnovel_dungeonology." + c.toLowerCase(Locale.ROOT));
        }
        for (String group : firstLiterals(constants(read(CODE.resolve("DungeonTheme.java")), "RewardEquipmentGroup"))) {
            used.add("screen.garnovel_dungeonology.reward_type." + group);
        }
        String rewards = read(CODE.resolve("DungeonRewardService.java"));
        // The third argument of each overflow(player, rest, ...) call names a reward key.
        find(Pattern.compile("overflow\\(player, rest, \"([a-z_]+)\""), rewards).forEach(w -> used.add(T + "reward." + w));
        String party = read(CODE.resolve("client/screen/PartyScreen.java"));
        // The literals inside the slotKeys array initializer become party slot keys.
        find(Pattern.compile("slotKeys = \\{([^}]*)}"), party).forEach(list ->
                find(LITERAL, list).forEach(s -> used.add("screen.garnovel_dungeonology.party.slot." + s)));

        Set<String> missing = used.stream().filter(k -> !lang.contains(k)).collect(Collectors.toCollection(TreeSet::new));
        assertTrue(missing.isEmpty(), "missing from en_us.json: " + missing);
        // A floor on the key count catches patterns that silently stop matching, which would
        // otherwise leave the missing set trivially empty.
        assertTrue(used.size() > 300, "found only " + used.size() + " keys");
    }

    @Test
    void mixinsConfigListsEveryMixin() throws IOException {
        Path dir = CODE.resolve("mixin");
        Set<String> classes = new TreeSet<>();
        for (Path file : javaFiles(dir)) {
            // A path relative to the mixin directory becomes a dotted class name, so
            // client/Foo.java becomes client.Foo, matching how the config lists mixins.
            classes.add(dir.relativize(file).toString().replace(".java", "").replace(file.getFileSystem().getSeparator(), "."));
        }
        JsonObject config = json(RES.resolve("garnovel_dungeonology.mixins.json"));
        Set<String> listed = new TreeSet<>();
        // The union of the three sections must equal the file set exactly, so an extra entry fails
        // the test as well as a missing one.
        for (String side : List.of("mixins", "client", "server")) {
            if (config.has(side)) config.getAsJsonArray(side).forEach(e -> listed.add(e.getAsString()));
        }
        assertEquals(classes, listed);
        assertEquals("com.garnovel.dungeonology.mixin", config.get("package").getAsString());
        // The refmap path in the config is resolved against the resources root.
        assertTrue(Files.exists(RES.resolve(config.get("refmap").getAsString())));
    }

    @Test
    void refmapHasEveryNameTheMixinsUse() throws IOException {
        JsonObject refmap = json(RES.resolve("garnovel_dungeonology.refmap.json"));
        JsonObject data = refmap.getAsJsonObject("data").getAsJsonObject("named:intermediary");
        Pattern names = Pattern.compile("\\b(?:method|target) = \"([^\"]+)\"");
        // Files.list reads only the top level of the mixin directory, not its subfolders.
        try (Stream<Path> files = Files.list(CODE.resolve("mixin"))) {
            for (Path file : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                String owner = "com/garnovel/dungeonology/mixin/" + file.getFileName().toString().replace(".java", "");
                for (String name : find(names, read(file))) {
                    // Each name needs an entry under its mixin's owner in both the mappings
                    // section and the named:intermediary data, and the value must start with an
                    // intermediary class descriptor.
                    for (JsonObject section : List.of(refmap.getAsJsonObject("mappings"), data)) {
                        JsonObject entries = section.getAsJsonObject(owner);
                        assertTrue(entries != null && entries.has(name), owner + " has no refmap entry for " + name);
                        assertTrue(entries.get(name).getAsString().startsWith("Lnet/minecraft/class_"), name);
                    }
                }
            }
        }
    }

    /** Each enum constant's text (name plus arguments), comments removed. */
    static List<String> constants(String src, String name) {
        // Comments are stripped first so that commented-out constants and punctuation inside
        // comments do not disturb the scan.
        String s = src.replaceAll("(?s)/\\*.*?\\*/|//[^\n]*", "");
        // Scanning starts just after the first "{" that follows "enum Name ".
        int i = s.indexOf("{", s.indexOf("enum " + name + " ")) + 1;
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Quoted strings are copied whole, so commas and parentheses inside them are ignored. The
        // depth counter keeps commas inside constructor arguments from splitting a constant.
        for (int depth = 0; ; i++) {
            char c = s.charAt(i);
            if (c == '"') {
                int end = s.indexOf('"', i + 1);
                cur.append(s, i, end + 1);
                i = end;
                continue;
            }
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (depth == 0 && (c == ',' || c == ';' || c == '}')) {
                if (!cur.toString().isBlank()) out.add(cur.toString().trim());
                cur.setLength(0);
                // A top-level ";" or "}" ends the constant list; a comma only ends the current
                // constant.
                if (c != ',') return out;
                continue;
            }
            cur.append(c);
        }
    }

    static List<String> names(List<String> constants) {
        // A constant's name is the text before its first "(", or the whole constant if it has no
        // arguments.
        return constants.stream().map(c -> c.split("\\(", 2)[0].trim()).toList();
    }

    static List<String> firstLiterals(List<String> constants) {
        // get(0) throws when a constant has no string literal, so every constant of a scanned enum
        // must have one.
        return constants.stream().map(c -> find(LITERAL, c).get(0)).toList();
    }

    static List<String> find(Pattern pattern, String text) {
        List<String> out = new ArrayList<>();
        Matcher m = pattern.matcher(text);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    static List<Path> javaFiles(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            // Sorting gives a stable file order.
            return files.filter(p -> p.toString().endsWith(".java")).sorted().toList();
        }
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so a missing file still fails the test.
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject json(Path file) {
        // getAsJsonObject throws if the file's top level is not a JSON object.
        return JsonParser.parseString(read(file)).getAsJsonObject();
    }
}
