/*
 * Checks group chat delivery: who receives a say message and in which rank format, the
 * notification sound and the one-time tip, the reasons a message is refused, and the toggle and
 * tips switches. startTeam gives each test the same three players. Tests then feed command strings
 * and search the tagged output lines, counting some of them to catch repeats.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Say and the say shortcut, tips and toggle. */
class ChatTest extends ServerTestBase {

    /**
     * Only the start of the tip; it is matched as a substring, so the rest of the tip's wording
     * doesn't matter.
     */
    private static final String TIP = "Tip: pick another notification sound";

    /**
     * Counts matching output lines, for checks that something happens an exact number of times
     * rather than just at least once.
     */
    private static long count(String text, String part) {
        return text.lines().filter(l -> l.contains(part)).count();
    }

    /** Alice owns team, Bob is a member, Carol is online but in no group. */
    private void startTeam(String... config) {
        start(config);
        run("join Alice", "join Bob", "join Carol", "as Alice groupchat create team", "as Bob groupchat join team");
    }

    @Test
    void sayReachesShownMembersWithRankFormatSoundAndOneTip() {
        startTeam();
        // Alice speaks twice and Bob once, so Bob should hear two sounds and Alice one.
        String out = text("as Alice groupchat say hello all", "as Bob gs hi back", "as Alice gs again");
        assertContains(out, "[to Bob] [team] [Owner] Alice: hello all");
        assertContains(out, "[to Alice] [team] [Owner] Alice: hello all");
        assertContains(out, "[to Alice] [team] Bob: hi back");
        assertContains(out, "[to Bob] [team] [Owner] Alice: again");
        assertNotContains(out, "[to Carol]");
        // recipients hear the sound, the sender does not; the tip comes once per recipient
        assertEquals(2, count(out, "[sound Bob] BLOCK_NOTE_BLOCK_PLING"));
        assertEquals(1, count(out, "[sound Alice] BLOCK_NOTE_BLOCK_PLING"));
        // Bob gets two messages but only one tip.
        assertEquals(1, count(out, "[to Bob] [GroupChat] " + TIP));
        // helpers and moderators get their own formats
        out = text("as Alice groupchat helpers add Bob", "as Bob gs as helper",
                "as Alice groupchat moderators add Bob", "as Bob gs as mod");
        assertContains(out, "[to Alice] [team] [Helper] Bob: as helper");
        assertContains(out, "[to Alice] [team] [Mod] Bob: as mod");
    }

    @Test
    void sayRefusals() {
        startTeam();
        assertContains(text("as Carol gs hi"), "[to Carol] [GroupChat] You have no current group.");
        assertContains(text("as Bob groupchat say"), "[to Bob] [GroupChat] Please enter a message.");
        // The console has no group and can't say.
        assertContains(text("groupchat say hi"), "[console] [GroupChat] Only players can use this command.");
        run("perm Carol groupchat.say false");
        assertContains(text("as Carol gs hi"), "[to Carol] [GroupChat] You don't have permission to do that.");

        run("as Alice groupchat mute Bob");
        // A muted player's text must not be delivered, not even back to the sender.
        String out = text("as Bob gs muted words");
        assertContains(out, "You are muted in this group");
        assertNotContains(out, "muted words");
        run("as Alice groupchat unmute Bob", "as Alice groupchat lock");
        assertContains(text("as Bob gs locked"), "[to Bob] [GroupChat] The group chat is locked.");
        run("as Alice groupchat helpers add Bob");
        // The helper rank alone does not get past a lock.
        assertContains(text("as Bob gs locked"), "The group chat is locked.");
        // This permission lets Bob speak in the locked chat.
        run("perm Bob groupchat.say.locked true");
        assertContains(text("as Bob gs bypass"), "[to Alice] [team] [Helper] Bob: bypass");
        run("perm Bob groupchat.say.locked false", "as Alice groupchat helpers remove Bob",
                "as Alice groupchat moderators add Bob");
        // With the bypass permission removed, the moderator rank alone still lets Bob speak in the
        // locked chat, shown in the Mod format.
        assertContains(text("as Bob gs rank two"), "[to Alice] [team] [Mod] Bob: rank two");

        // Hiding his current group blocks Bob from sending to it and from receiving its messages.
        run("as Bob groupchat hide team");
        assertContains(text("as Bob gs hidden"), "Messages from your current group team are hidden.");
        assertNotContains(text("as Alice gs to hidden"), "[to Bob]");
    }

    @Test
    void toggleStopsAndRestoresMessages() {
        startTeam();
        assertContains(text("as Bob groupchat toggle"), "[to Bob] [GroupChat] You will no longer receive group chat messages.");
        String out = text("as Alice gs unseen");
        assertNotContains(out, "[to Bob]");
        assertNotContains(out, "[sound Bob]");
        // A player with messages turned off cannot send either.
        assertContains(text("as Bob gs hi"), "You have group chat messages turned off.");
        assertContains(text("as Bob groupchat toggle"), "You will now receive group chat messages.");
        assertContains(text("as Alice gs seen"), "[to Bob] [team] [Owner] Alice: seen");
        assertContains(text("groupchat toggle"), "[console] [GroupChat] Only players can use this command.");
    }

    @Test
    void tipsSwitchOffAndOn() {
        startTeam();
        assertContains(text("as Bob groupchat tips"), "[to Bob] [GroupChat] Tips are now off.");
        String out = text("as Alice gs one");
        // Tips off removes only the tip; the sound still plays.
        assertContains(out, "[sound Bob]");
        assertNotContains(out, TIP);
        assertContains(text("as Bob groupchat tips"), "Tips are now on.");
        assertContains(text("as Alice gs two"), "[to Bob] [GroupChat] " + TIP);
        assertContains(text("groupchat tips"), "[console] [GroupChat] Only players can use this command.");
    }

    @Test
    void tipModesOncePerRunOrOncePerPlayer() {
        startTeam();
        assertContains(text("as Alice gs a"), "[to Bob] [GroupChat] " + TIP);
        // mode 1: the tip comes again after a restart
        restart();
        // Players have to join again after each restart.
        run("join Alice", "join Bob");
        assertContains(text("as Alice gs b"), "[to Bob] [GroupChat] " + TIP);
        // mode 2: once per player, kept across restarts
        restart("PluginTipsMode: 2");
        run("join Alice", "join Carol", "as Carol groupchat join team");
        assertContains(text("as Alice gs c", "wait 5"), "[to Carol] [GroupChat] " + TIP);
        // Same mode after another restart: Carol gets the message but not the tip again.
        restart("PluginTipsMode: 2");
        run("join Alice", "join Carol", "wait 5");
        String out = text("as Alice gs d");
        assertContains(out, "[to Carol] [team] [Owner] Alice: d");
        assertNotContains(out, TIP);
    }
}
