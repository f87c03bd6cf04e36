package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * Starts the stand-in server in a temporary folder with the plug-in loaded from the class path,
 * feeds it console lines and reads what players and the console got.
 */
public abstract class ServerTestBase {

    @TempDir
    protected Path folder;

    protected StandInServer server;

    /** Starts the server; config lines such as "StorageType: mysql" replace those of the default config.yml. */
    protected StandInServer start(String... configLines) {
        try {
            Path config = folder.resolve("plugins/GroupChat/config.yml");
            if (!Files.exists(config)) {
                Files.createDirectories(config.getParent());
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                    Files.copy(in, config);
                }
            }
            String text = Files.readString(config, StandardCharsets.UTF_8);
            for (String line : configLines) {
                String key = line.substring(0, line.indexOf(':'));
                text = text.replaceAll("(?m)^" + key + ":.*$", java.util.regex.Matcher.quoteReplacement(line));
            }
            Files.writeString(config, text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server = StandInServer.start(folder, companions());
        return server;
    }

    /** Companion plug-in stand-ins to load. */
    protected String[] companions() {
        return new String[0];
    }

    protected void restart(String... configLines) {
        server.stop();
        start(configLines);
    }

    @AfterEach
    void stopServer() {
        if (server != null && server.isRunning()) server.stop();
    }

    /** Alice creates the group team, and each of the members joins the server and the group. */
    protected void team(String... members) {
        run("join Alice", "as Alice groupchat create team");
        for (String m : members) run("join " + m, "as " + m + " groupchat join team");
    }

    /** Runs the console lines and returns all that was printed meanwhile, also between two lines. */
    protected List<String> run(String... lines) {
        int from = server.output().size();
        for (String line : lines) server.run(line);
        List<String> all = server.output();
        return new ArrayList<>(all.subList(from, all.size()));
    }

    /** Runs the console lines and returns what they printed as one text. */
    protected String text(String... lines) {
        return String.join("\n", run(lines));
    }

    protected static void assertContains(String text, String expected) {
        assertTrue(text.contains(expected), () -> "expected <" + expected + "> in:\n" + text);
    }

    protected static void assertNotContains(String text, String unexpected) {
        assertTrue(!text.contains(unexpected), () -> "did not expect <" + unexpected + "> in:\n" + text);
    }
}
