/*
 * Drives a server with console and player command strings to check the admin side of the plugin:
 * spy relaying, reloading edited config and language files, help pages filtered by permission, tab
 * completion, and the start-up choice of chat formatting and metrics. Each test calls start first,
 * then feeds commands such as "join Alice" or "as Bob groupchat spy" and searches the captured
 * output for tagged lines like "[to Alice]", "[console]", "[tab]" or "[inv Bob]". Between
 * commands, files under the plugins folder are read to check what the plugin wrote, or edited so
 * that a reload or restart picks up the change.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Spy, reload, help, tab completion and start-up. */
class AdminCommandsTest extends ServerTestBase {

    /**
     * The name is relative to the plugins folder, for example "GroupChat/config.yml", and the file
     * is read as UTF-8.
     */
    private String file(String name) throws IOException {
        return Files.readString(folder.resolve("plugins/" + name), StandardCharsets.UTF_8);
    }

    private void edit(String name, String from, String to) throws IOException {
        Path p = folder.resolve("plugins/" + name);
        String text = Files.readString(p, StandardCharsets.UTF_8);
        // Fails when the text to replace is missing, so a changed default file cannot turn the
        // edit into a silent no-op that leaves later assertions checking the old value.
        assertContains(text, from);
        Files.writeString(p, text.replace(from, to), StandardCharsets.UTF_8);
    }

    @Test
    void spyRelaysToNonMemberSpiesAndConsole() throws IOException {
        start();
        // Bob owns "other" and Carol is a member of it. Alice and Carol are ops; Bob is not, which
        // is why his spy command is refused.
        run("join Alice", "join Bob", "join Carol", "op Alice", "op Carol",
                "as Bob groupchat create other", "as Carol groupchat join other");
        // Bob is refused, then Alice (op, not a member) and Carol (op, member) switch spy on
        // before Bob speaks in his group.
        String out = text("as Bob groupchat spy", "as Alice groupchat spy", "as Carol groupchat spy",
                "as Bob groupchat say hi", "wait 5");
        assertContains(out, "[to Bob] [GroupChat] You don't have permission to do that.");
        assertContains(out, "[to Alice] [GroupChat] Spy mode on");
        assertContains(out, "[to Alice] [Spy] [other] Bob: hi");
        // members and the sender get the message only once; the console is off by default
        assertNotContains(out, "[to Carol] [Spy]");
        assertNotContains(out, "[to Bob] [Spy]");
        assertNotContains(out, "[console] [Spy]");

        // The console switches its own spy mode on and Alice switches hers off. The console
        // setting is kept in config.yml as SpyInConsole rather than per player.
        out = text("groupchat spy", "as Alice groupchat spy", "as Bob groupchat say again", "wait 5");
        assertContains(out, "[console] [GroupChat] Spy mode on");
        assertContains(file("GroupChat/config.yml"), "SpyInConsole: true");
        assertContains(out, "[to Alice] [GroupChat] Spy mode off.");
        assertContains(out, "[console] [Spy] [other] Bob: again");
        assertNotContains(out, "[to Alice] [Spy]");

        // A second console toggle turns it off and writes false back to the file.
        assertContains(text("groupchat spy"), "[console] [GroupChat] Spy mode off.");
        assertContains(file("GroupChat/config.yml"), "SpyInConsole: false");
    }

    @Test
    void reloadReadsEditedConfigAndLang() throws IOException {
        start();
        run("join Alice", "join Bob", "op Alice");
        // With 8 entries per page the op's help spans 6 pages. After the reload, 50 per page fits
        // every entry onto one page.
        assertContains(text("as Alice groupchat help"), "(page 1/6)");
        edit("GroupChat/config.yml", "MaxEntriesPerPageHelpSubCommand: 8", "MaxEntriesPerPageHelpSubCommand: 50");
        // The new prefix shows up in later messages only if the reload reread lang.yml.
        edit("GroupChat/lang.yml", "PLUGIN_PREFIX: \"&8[&6GroupChat&8] &7\"", "PLUGIN_PREFIX: \"&8[&6GC&8] &7\"");
        edit("GroupChat/lang.yml", "Spy mode off.", "Spying stopped.");
        // Alice toggles spy twice so that the second toggle prints the edited "off" text.
        String out = text("as Bob groupchat reload", "groupchat reload", "as Alice groupchat help",
                "as Alice groupchat spy", "as Alice groupchat spy");
        assertContains(out, "[to Bob] [GroupChat] You don't have permission to do that.");
        assertContains(out, "[console] [GC] Configuration, language and sound files reloaded.");
        assertContains(out, "(page 1/1)");
        // The staff-only reload entry still shows for an op once everything sits on one page.
        assertContains(out, "[to Alice] /groupchat reload");
        assertContains(out, "[to Alice] [GC] Spying stopped.");
    }

    @Test
    void helpShowsEntriesByPermissionAndTabOffersEachPage() {
        start();
        run("join Alice", "join Bob", "op Alice");
        // For a non-op: no argument, the last page, one page past the end, a non-number, and tab
        // on the page argument.
        String out = text("as Bob groupchat", "as Bob groupchat help 6", "as Bob groupchat help 7",
                "as Bob groupchat help x", "tab Bob groupchat help ");
        assertContains(out, "[to Bob] ------ GroupChat help (page 1/6) ------");
        assertContains(out, "[to Bob] /groupchat create <name> - Create a new group");
        assertContains(out, "[to Bob] /groupchat history [group]");
        // Bob lacks the staff permissions, so their entries are left out of his pages.
        assertNotContains(out, "/groupchat reload");
        assertNotContains(out, "/groupchat spy");
        assertContains(out, "[to Bob] [GroupChat] That page doesn't exist.");
        assertContains(out, "[to Bob] [GroupChat] Please enter a valid number.");
        assertContains(out, "[tab] 1, 2, 3, 4, 5, 6");
        // an unknown word shows help too; ops see the staff entries
        out = text("as Alice groupchat nonsense", "as Alice groupchat help 6");
        assertContains(out, "[to Alice] ------ GroupChat help (page 1/6) ------");
        assertContains(out, "[to Alice] /groupchat reload");
        // Only an op sees this line; it lists the accepted date formats.
        assertContains(out, "[to Alice]   Date formats: yyyy-MM-dd_HH:mm:ss, yyyy-MM-dd_HH:mm");
        // without reject, 40 entries fill exactly five pages: page count and tab pages agree
        out = text("perm Bob groupchat.reject false", "as Bob groupchat help 5", "as Bob groupchat help 6",
                "tab Bob groupchat help ");
        assertContains(out, "(page 5/5)");
        assertNotContains(out, "/groupchat reject");
        assertContains(out, "That page doesn't exist.");
        // endsWith makes sure nothing follows page 5 in the tab list, so the tab pages match the
        // shorter page count.
        assertTrue(out.endsWith("[tab] 1, 2, 3, 4, 5"), out);
    }

    @Test
    void tabCompletesSubcommandsAndArguments() {
        start();
        run("join Alice", "join Bob", "join Carol", "op Alice", "as Alice groupchat create team",
                "as Bob groupchat join team", "as Carol groupchat join team", "as Bob groupchat create other",
                "as Alice groupchat mute Carol");
        // "gc un" checks that the gc alias completes like the full command name, narrowed to words
        // starting with "un".
        String out = text("tab Bob groupchat ", "tab Bob groupchat mo", "tab Bob gc un");
        // The full list a non-op may use, in the order the plugin offers it, with the "mods" alias
        // next to "moderators".
        assertContains(out, "[tab] ban, lock, unlock, create, delete, help, helpers, hide, history, info, "
                + "invitations, invite, invited, join, muted, banned, kick, leave, list, moderators, mods, mute, "
                + "mygroups, reject, revoke, say, setdisplayname, setdescription, setname, setowner, settype, "
                + "show, sound, switch, tips, toggle, unban, unmute\n");
        assertContains(out, "[tab] moderators, mods\n");
        assertContains(out, "[tab] unlock, unban, unmute");
        // For an op, reload is offered too, placed before revoke.
        assertContains(text("tab Alice groupchat "), "reload, revoke, say");

        // Each command's output is joined with "|" so the whole row of completions is checked in
        // order. Expected: kick offers the other members, ban narrows by prefix, unmute offers
        // only the muted player, settype offers 0 and 1, say and gs offer a <message> placeholder,
        // and moderators offers only add while the group has no moderators. The console gets empty
        // completions for ban, switch and show.
        out = String.join("|", run("tab Alice groupchat kick ", "tab Alice groupchat ban C", "tab Alice groupchat unmute ",
                "tab Alice groupchat settype ", "tab Alice gs ", "tab Alice groupchat say ",
                "tab Alice groupchat moderators ", "tab console groupchat ban ", "tab console groupchat switch ",
                "tab console groupchat show "));
        // A bare "[tab]" is an empty completion list.
        assertContains(out, "[tab] Bob, Carol|[tab] Carol|[tab] Carol|[tab] 0, 1|[tab] <message>|[tab] <message>|"
                + "[tab] add|[tab]|[tab]|[tab]");

        run("as Alice groupchat moderators add Bob", "as Alice groupchat helpers add Carol", "as Alice groupchat ban Carol",
                "wait 25"); // completions of the second argument are cached for a second
        // With Bob a moderator and Carol banned, moderators now also offers remove and trust.
        // Adding Bob offers trust, helpers offers only add, helpers add suggests Alice and Bob,
        // mods 1 suggests 1, and mygroups 2 and invited 1 offer nothing.
        out = String.join("|", run("tab Alice groupchat unban ", "tab Alice groupchat mods t",
                "tab Alice groupchat moderators ", "tab Alice groupchat moderators add Bob ",
                "tab Alice groupchat helpers ", "tab Alice groupchat helpers add ", "tab Alice groupchat mods 1",
                "tab Alice groupchat mygroups 2", "tab Alice groupchat invited 1 "));
        // Adding "|" to the end anchors the last empty "[tab]", so a stray completion after it
        // would fail the match.
        assertContains(out + "|", "[tab] Carol|[tab] trust|[tab] add, remove, trust|[tab] trust|[tab] add|[tab] Alice, Bob|[tab] 1|[tab]|[tab]|");
    }

    @Test
    void startUpPicksLanguageAndMessengerAndMetrics() throws IOException {
        // Modern formatting and metrics are on, and messages are saved every second so that
        // history can show the new message.
        start("ModernChatFormatting: true", "Metrics: true", "MessageSaveIntervalSeconds: 1");
        run("join Alice");
        // '&' codes become colours, and any other '&' stays as typed, in chat, items and titles
        edit("GroupChat/lang.yml", "INV_MESSAGES_HISTORY_TITLE: \"", "INV_MESSAGES_HISTORY_TITLE: \"&6");
        run("groupchat reload", "join Bob", "as Bob groupchat create team");
        // "&a" is turned into a colour and does not appear in the captured text, while the lone
        // "&" before "bye" stays.
        assertContains(text("as Bob gs &aHi & bye"), "[to Bob] [team] [Owner] Bob: Hi & bye");
        // The wait lets the save task store the message before history is opened.
        String out = text("wait 30", "as Bob groupchat history", "wait 3");
        assertContains(out, "[inv Bob] Message history\n");
        assertContains(out, "| Hi & bye");
        out = text("as Alice groupchat help", "as Alice groupchat info");
        assertContains(out, "[to Alice] ------ GroupChat help (page 1/6) ------");
        assertContains(out, "[to Alice] /groupchat create <name> - Create a new group");
        assertContains(out, "[to Alice] [GroupChat] You have no current group.");
        // With modern formatting the tags are rendered, so no raw MiniMessage tag reaches the
        // player.
        assertNotContains(out, "<gold>");
        assertNotContains(out, "<gray>");
        // The lang.yml written on this run uses MiniMessage tags.
        assertContains(file("GroupChat/lang.yml"), "<gold>");
        // Metrics on leaves a serverUuid in the bStats config.
        assertContains(file("bStats/config.yml"), "serverUuid");
        String log = String.join("\n", server.output());
        assertNotContains(log, "[error]");
        assertNotContains(log, "Exception");

        server.stop();
        // Deleting both files makes the next start write them again under the opposite settings.
        Files.delete(folder.resolve("plugins/GroupChat/lang.yml"));
        Files.delete(folder.resolve("plugins/bStats/config.yml"));
        start("ModernChatFormatting: false", "Metrics: false");
        run("join Alice");
        out = text("as Alice groupchat help");
        assertContains(out, "[to Alice] /groupchat create <name> - Create a new group");
        // With legacy formatting the '&' codes are turned into colours, so none are left in the
        // output.
        assertNotContains(out, "&");
        // The regenerated lang.yml keeps '&' codes instead of tags.
        assertContains(file("GroupChat/lang.yml"), "&6/groupchat create");
        assertNotContains(file("bStats/config.yml"), "serverUuid");
    }

    @Test
    void historyCacheTaskDropsTheCachedAllMessagesWindow() {
        // A one-second cache time lets the cache-clearing task run within the test. Turning off
        // confirmation makes deletehistory act at once.
        start("GlobalHistoryCacheTimeSeconds: 1", "MessagesDeletionByCommandRequiresConfirmation: false");
        run("join Alice", "op Alice", "as Alice groupchat create team", "as Alice groupchat say first");
        restart(); // stores the message
        run("join Alice");
        assertContains(text("as Alice groupchat history * *", "wait 3"), "| first");
        // within the cache time the cached window is shown, though the message is gone
        String out = text("as Alice groupchat deletehistory ALL", "wait 3", "as Alice groupchat history * *", "wait 3");
        assertContains(out, "Deleted 1 message(s).");
        // The deleted message still shows, because the second query is answered from the cached
        // window.
        assertContains(out, "| first");
        // After waiting past the cache time the window has been dropped, so the query goes to the
        // store again and finds nothing.
        out = text("wait 45", "as Alice groupchat history * *", "wait 3");
        assertContains(out, "No messages found.");
        assertNotContains(out, "| first");
    }
}
