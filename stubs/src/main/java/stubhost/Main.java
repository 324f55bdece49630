// Stand-in host: the game's start - a session in run/ (or -Dstubhost.runDir) for the player named in the arguments, then the console on stdin or a script file.
package stubhost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubhost.console.Console;
import stubhost.console.Session;

public final class Main {
    private Main() {
    }

    /** Arguments: [player name] [script file]; an argument naming an existing file is the script. */
    public static void main(String[] args) {
        String name = "Player";
        Path script = null;
        for (String arg : args) {
            if (Files.isRegularFile(Path.of(arg))) script = Path.of(arg);
            else name = arg;
        }
        Path runDir = Path.of(System.getProperty("stubhost.runDir", "run"));
        Session session = new Session(runDir, name, System.out::println);
        session.start();
        try (BufferedReader in = script != null ? Files.newBufferedReader(script, StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            new Console(session).run(in, script != null || System.console() == null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            session.stop();
        }
    }
}
