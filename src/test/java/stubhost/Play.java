package stubhost;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubhost.launch.Launcher;

/** Runs console sessions through the launcher (so the mod's mixins apply) and reads what they print. */
public final class Play {
    public static final Pattern WHERE = Pattern.compile("\\[where\\] (\\S+) (\\S+) at (\\S+) (\\S+) (\\S+),.*");

    private Play() {
    }

    /** Runs the lines in a session whose run directory is dir; a second call on dir is a restart. */
    @SuppressWarnings("unchecked")
    public static List<String> play(Path dir, String... lines) {
        return (List<String>) Launcher.launch("stubhost.console.Console", "run", dir.toString(), List.of(lines));
    }

    /** The player reads what was printed so far and answers with the next line, or null to stop. */
    @SuppressWarnings("unchecked")
    public static List<String> play(Path dir, Function<List<String>, String> player) {
        return (List<String>) Launcher.launch("stubhost.console.Console", "run", dir.toString(), player);
    }

    /** The last `where` line printed: group 1 the player, 2 the world, 3 to 5 the position. */
    public static Matcher lastWhere(List<String> out) {
        Matcher last = null;
        for (String line : out) {
            Matcher where = WHERE.matcher(line);
            if (where.matches()) last = where;
        }
        assertTrue(last != null, String.join("\n", out));
        return last;
    }
}
