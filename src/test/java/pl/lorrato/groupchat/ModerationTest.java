/*
 * Checks the moderation commands as the moderator, the target and the other members see them. It
 * covers banning and unbanning with a paged ban list, muting and unmuting with a muted list, and
 * locking the chat so that only higher ranks or a permission holder can speak. Each test starts a
 * server and uses the team helper to build a group owned by Alice, as the replies show, before
 * issuing commands. Several commands run in one batch, and their replies are searched together in
 * the combined output.
 */
package pl.lorrato.groupchat;

import org.junit.jupiter.api.Test;

/** Ban, unban, banned, mute, unmute, muted, lock, unlock. */
class ModerationTest extends ServerTestBase {

    @Test
    void banUnbanAndBannedList() {
        // One entry per page, so two bans give two pages.
        start("MaxEntriesPerPageBannedSubCommand: 1");
        team("Bob", "Carol");
        // Bob belongs to a second group and makes team current again, so the ban has to move his
        // current group.
        run("as Bob groupchat create other", "as Bob groupchat switch team");
        // Muting Bob before the ban lets the end of the test show that the ban cleared the mute.
        String out = text("as Alice groupchat banned", "as Alice groupchat mute Bob", "as Alice groupchat ban Bob");
        assertContains(out, "[to Alice] [GroupChat] Nobody is banned from this group.");
        assertContains(out, "[to Bob] [GroupChat] You have been banned from the group team.");
        assertContains(out, "[to Carol] [team] Bob was banned from the group by Alice.");
        assertContains(out, "[to Alice] [GroupChat] You banned Bob from the group team.");
        // the banned member's current group moves to his other group
        assertContains(out, "[to Bob] [GroupChat] Your current group is now other.");

        // Repeating the ban is refused with a reply naming Bob as banned.
        out = text("as Alice groupchat ban Bob", "as Bob groupchat join team", "as Alice groupchat ban Alice",
                "as Alice groupchat ban Nobody", "as Alice groupchat ban", "groupchat ban Bob");
        assertContains(out, "Bob is banned from this group.");
        assertContains(out, "[to Bob] [GroupChat] You are banned from that group.");
        assertContains(out, "[to Alice] [GroupChat] You can't do that to yourself");
        assertContains(out, "[to Alice] [GroupChat] Player not found.");
        assertContains(out, "[to Alice] [GroupChat] Please enter a player name.");
        // The console is not a player and is refused before any group is looked up.
        assertContains(out, "[console] [GroupChat] Only players can use this command.");

        // a known player who is not a member can be banned too; two entries make two pages
        run("join Dave", "as Alice groupchat ban Dave");
        out = text("as Alice groupchat banned", "as Alice groupchat banned 2", "as Alice groupchat banned 3",
                "as Alice groupchat banned x");
        assertContains(out, "Banned from team (page 1/2)");
        assertContains(out, "Banned from team (page 2/2)");
        assertContains(out, "[to Alice] [GroupChat] That page doesn't exist.");
        assertContains(out, "[to Alice] [GroupChat] Please enter a valid number.");

        // The second unban finds nothing to lift, and Bob's join succeeds now that the ban is
        // gone.
        out = text("as Alice groupchat unban Bob", "as Alice groupchat unban Bob", "as Bob groupchat join team",
                "as Alice groupchat muted");
        assertContains(out, "[to Bob] [GroupChat] You have been unbanned from the group team.");
        assertContains(out, "[to Alice] [GroupChat] You unbanned Bob in the group team.");
        assertContains(out, "[to Carol] [team] Bob was unbanned by Alice.");
        assertContains(out, "[to Alice] [GroupChat] Bob is not banned from this group.");
        assertContains(out, "[to Bob] [GroupChat] You joined the group team.");
        // the ban lifted the mute
        assertContains(out, "Nobody is muted in this group.");
    }

    @Test
    void muteUnmuteAndMutedList() {
        start();
        team("Bob");
        // Dave is online but not in team, which mute requires even though ban does not.
        run("join Dave");
        String out = text("as Alice groupchat muted", "as Alice groupchat mute Bob", "as Bob groupchat say hi",
                "as Alice groupchat muted", "as Alice groupchat mute Bob");
        assertContains(out, "Nobody is muted in this group.");
        assertContains(out, "[to Bob] [GroupChat] You have been muted in the group team.");
        assertContains(out, "[to Alice] [GroupChat] Bob was muted by Alice.");
        assertContains(out, "[to Bob] [GroupChat] You are muted in this group and can't send messages.");
        // A muted member's message is not delivered to the group.
        assertNotContains(out, "Bob: hi");
        assertContains(out, "Muted in team (page 1/1)");
        assertContains(out, "[to Alice] 1. Bob");
        assertContains(out, "Bob is already muted.");

        // Both self-mute and self-unmute are refused, and a list with one entry has no page 2.
        out = text("as Alice groupchat mute Alice", "as Alice groupchat mute Dave", "as Alice groupchat mute Nobody",
                "as Alice groupchat unmute Alice", "as Alice groupchat muted 2");
        assertContains(out, "You can't mute yourself.");
        assertContains(out, "Dave is not a member of this group.");
        assertContains(out, "Player not found.");
        assertContains(out, "You can't unmute yourself.");
        assertContains(out, "That page doesn't exist.");

        out = text("as Alice groupchat unmute Bob", "as Bob groupchat say hi", "as Alice groupchat unmute Bob");
        assertContains(out, "[to Bob] [GroupChat] You have been unmuted in the group team.");
        assertContains(out, "[to Alice] [GroupChat] Bob was unmuted by Alice.");
        assertContains(out, "[to Alice] [team] Bob: hi");
        assertContains(out, "Bob is not muted.");
    }

    @Test
    void lockRefusesSayBelowModerator() {
        start();
        // Carol becomes moderator and Hal helper, while Bob stays a plain member.
        team("Bob", "Carol", "Hal");
        run("as Alice groupchat moderators add Carol", "as Alice groupchat helpers add Hal");
        // Of the three speakers only Carol gets through, tagged with her rank, while Bob and Hal
        // are told the chat is locked; Carol may still not unlock it.
        String out = text("as Alice groupchat lock", "as Bob groupchat say one", "as Hal groupchat say two",
                "as Carol groupchat say three", "as Alice groupchat lock", "as Carol groupchat unlock");
        assertContains(out, "[to Bob] [team] The group chat was locked by Alice.");
        assertContains(out, "[to Bob] [GroupChat] The group chat is locked.");
        assertContains(out, "[to Hal] [GroupChat] The group chat is locked.");
        assertNotContains(out, "Bob: one");
        assertNotContains(out, "Hal: two");
        assertContains(out, "[to Bob] [team] [Mod] Carol: three");
        assertContains(out, "The group chat is already locked.");
        assertContains(out, "[to Carol] [GroupChat] Your rank in this group is too low to do that.");

        // This permission lets a plain member speak in a locked chat.
        out = text("perm Bob groupchat.say.locked true", "as Bob groupchat say four");
        assertContains(out, "[to Alice] [team] Bob: four");

        // Bob is refused the unlock; once Alice unlocks, the helper Hal speaks again, tagged with
        // his rank.
        out = text("as Bob groupchat unlock", "as Alice groupchat unlock", "as Hal groupchat say five",
                "as Alice groupchat unlock");
        assertContains(out, "[to Bob] [GroupChat] Your rank in this group is too low to do that.");
        assertContains(out, "[to Hal] [team] The group chat was unlocked by Alice.");
        assertContains(out, "[to Alice] [team] [Helper] Hal: five");
        assertContains(out, "The group chat is not locked.");
    }
}
