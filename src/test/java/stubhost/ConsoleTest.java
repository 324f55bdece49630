package stubhost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the stand-in's console like a player, through the launcher so the mod's mixins are applied.
class ConsoleTest {
    // The bare "/dg start easy" is the Blackstone map, open only on the days its rotation picks it;
    // Spider Cave is outside the rotation and open every day.
    static final String START = "/dg start easy spider_cave";

    @TempDir
    Path dir;

    @Test
    void easyRunStartsInTheDungeonWorld() {
        List<String> out = Play.play(dir, "give garnovel_dungeonology:entry_ticket 2", START, "tick 220", "where");
        String all = String.join("\n", out);
        assertTrue(out.contains("[chat] Spider Cave starts in 10 seconds."), all);
        assertTrue(out.contains("[chat] Entered Spider Cave (Easy)."), all);
        assertTrue(out.contains("[screen] opened BuffChoiceScreen \"Choose a Buff\""), all);
        assertEquals("garnovel_dungeonology:abyssal_halls", Play.lastWhere(out).group(2), all);
    }

    @Test
    void explosionInARunLeavesTheDungeonStanding() {
        List<String> script = new ArrayList<>(List.of("explode 5 63 5 2", "give garnovel_dungeonology:entry_ticket 1", START, "tick 220", "where"));
        boolean[] aimed = {false};
        List<String> out = Play.play(dir, printed -> {
            if (script.isEmpty() && !aimed[0]) {
                aimed[0] = true;
                // Just under the player's feet, and the floor below that (the stand-in has no falling).
                Matcher at = Play.lastWhere(printed);
                int x = (int) Math.floor(Double.parseDouble(at.group(3)));
                int y = (int) Math.floor(Double.parseDouble(at.group(4)));
                int z = (int) Math.floor(Double.parseDouble(at.group(5)));
                script.addAll(List.of("explode " + x + " " + (y - 1) + " " + z + " 3", "break " + x + " " + (y - 2) + " " + z));
            }
            return script.isEmpty() ? null : script.remove(0);
        });
        String all = String.join("\n", out);
        assertTrue(out.get(out.indexOf("> explode 5 63 5 2") + 1).matches("\\[explode\\] [1-9]\\d* blocks destroyed"), all);
        int second = out.lastIndexOf(out.stream().filter(l -> l.startsWith("> explode")).reduce((a, b) -> b).orElseThrow());
        assertEquals("[explode] 0 blocks destroyed", out.get(second + 1), all);
        assertTrue(out.get(second + 3).matches("\\[block\\] \\S+ at .* stays"), all);
    }
}
