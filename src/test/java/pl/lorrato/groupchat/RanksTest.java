/*
 * Checks the rank rules of group team through console lines fed to a test server. team() makes
 * Alice the owner and adds the members, run() assigns ranks, and text() gathers every printed line
 * so assertContains can look for replies sent to a given player. Each test keeps one server, so
 * later commands depend on the ranks, bans and mutes left by earlier ones. Together the cases show
 * owner above trusted moderator, above moderator, above helper, above plain member.
 */
package pl.lorrato.groupchat;

import org.junit.jupiter.api.Test;

/** Helpers, moderators and the rank rules of kick, mute and ban. */
class RanksTest extends ServerTestBase {

    @Test
    void actionsNeedRankAboveTarget() {
        start();
        team("Tom", "Mo", "Max", "Hal", "Bob", "Ben");
        // Tom becomes a trusted moderator, Mo and Max plain moderators, and Hal a helper; Bob and
        // Ben stay plain members.
        run("as Alice groupchat moderators add Tom trust", "as Alice groupchat moderators add Mo",
                "as Alice groupchat moderators add Max", "as Alice groupchat helpers add Hal");
        // Each attempt fails in one of two ways. Either the action is outside the sender's rank (a
        // member kicking, a helper muting, a moderator banning) and gets the permission reply. Or
        // the rank allows the action but the target's rank is not below the sender's, which gets
        // the rank reply naming the target.
        String out = text("as Bob groupchat kick Ben", "as Hal groupchat mute Bob", "as Hal groupchat kick Mo",
                "as Mo groupchat mute Max", "as Mo groupchat ban Bob", "as Tom groupchat ban Alice",
                "as Tom groupchat kick Alice");
        assertContains(out, "[to Bob] [GroupChat] You don't have permission to do that.");
        // This permission reply belongs to the mute of Bob; Hal's kick of Mo passes the permission
        // step and fails only on rank, as the next assertion shows.
        assertContains(out, "[to Hal] [GroupChat] You don't have permission to do that.");
        assertContains(out, "[to Hal] [GroupChat] You can't kick Mo: their rank is not lower than yours.");
        // equal rank protects too
        assertContains(out, "[to Mo] [GroupChat] You can't mute Max: their rank is not lower than yours.");
        assertContains(out, "[to Mo] [GroupChat] You don't have permission to do that.");
        // Even a trusted moderator cannot act on the owner, whether banning or kicking.
        assertContains(out, "[to Tom] [GroupChat] You can't ban Alice: their rank is not lower than yours.");
        assertContains(out, "[to Tom] [GroupChat] You can't kick Alice: their rank is not lower than yours.");

        // Each sender now ranks above the target: helper over member, moderator over helper,
        // trusted moderator over moderator, owner over trusted moderator.
        out = text("as Hal groupchat kick Ben", "as Mo groupchat mute Hal", "as Tom groupchat ban Max",
                "as Alice groupchat ban Tom");
        assertContains(out, "[to Hal] [GroupChat] You kicked Ben from the group team.");
        // The mute notice goes to the target, Hal, not to Mo, who muted him.
        assertContains(out, "[to Hal] [GroupChat] You have been muted in the group team.");
        assertContains(out, "[to Max] [GroupChat] You have been banned from the group team.");
        assertContains(out, "[to Tom] [GroupChat] You have been banned from the group team.");
        // banned, they are no members and hold no rank any more, also after coming back
        out = text("as Alice groupchat kick Max", "as Alice groupchat mods", "as Alice groupchat unban Tom",
                "as Tom groupchat join team", "as Tom groupchat say back");
        // Max was banned above, so the owner's kick finds no such member.
        assertContains(out, "Max is not a member of this group.");
        // The list now holds only Mo, so Mo is entry 1.
        assertContains(out, "1. Mo (moderator)");
        assertNotContains(out, "Max (moderator)");
        assertNotContains(out, "Tom (trusted moderator)");
        // Tom's message after rejoining carries no rank tag, unlike a helper's [Helper] tag.
        assertContains(out, "[to Alice] [team] Tom: back");
    }

    @Test
    void helpersListAddRemove() {
        // One helper per page, so two helpers later make two pages and page 3 is out of range.
        start("MaxEntriesPerPageHelpersSubCommand: 1");
        team("Bob", "Carol");
        // Dave is on the server but not in the group, which gives the not-a-member reply.
        run("join Dave");
        // Runs in order: a list with no helpers, a non-owner adding, a first and a repeated add of
        // Bob, the owner adding herself, a non-member, no name, and an unknown word, which prints
        // the usage lines.
        String out = text("as Alice groupchat helpers", "as Bob groupchat helpers add Carol",
                "as Alice groupchat helpers add Bob", "as Alice groupchat helpers add Bob",
                "as Alice groupchat helpers add Alice", "as Alice groupchat helpers add Dave",
                "as Alice groupchat helpers add", "as Alice groupchat helpers what");
        assertContains(out, "[to Alice] [GroupChat] This group has no helpers.");
        assertContains(out, "[to Bob] [GroupChat] Only the owner of the group can do that.");
        // The announcement goes to the members of the group, checked here on Carol.
        assertContains(out, "[to Carol] [team] Bob is now a helper of the group.");
        assertContains(out, "That player is already a helper.");
        assertContains(out, "That player is already the owner of this group.");
        assertContains(out, "Dave is not a member of this group.");
        assertContains(out, "Please enter a player name.");
        assertContains(out, "[to Alice] [GroupChat] /groupchat helpers add <player>");
        assertContains(out, "[to Alice] [GroupChat] /groupchat helpers remove <player>");
        // the rank shows in the helper's messages
        assertContains(text("as Bob groupchat say hi"), "[to Alice] [team] [Helper] Bob: hi");

        run("as Alice groupchat helpers add Carol");
        // Carol, now a helper, may list the helpers too.
        out = text("as Carol groupchat helpers", "as Carol groupchat helpers 2", "as Carol groupchat helpers 3");
        assertContains(out, "Helpers of team (page 1/2)");
        assertContains(out, "Helpers of team (page 2/2)");
        assertContains(out, "That page doesn't exist.");

        // The second remove of Bob gets the not-a-helper reply, and after removal Bob's messages
        // lose the [Helper] tag.
        out = text("as Alice groupchat helpers remove Bob", "as Alice groupchat helpers remove Bob",
                "as Bob groupchat say bye");
        assertContains(out, "[to Carol] [team] Bob is no longer a helper of the group.");
        assertContains(out, "That player is not a helper.");
        assertContains(out, "[to Alice] [team] Bob: bye");
        // a display name with $ or \\ is shown as it is
        assertContains(text("as Alice groupchat setdisplayname Team_$1\\", "as Carol groupchat helpers"), "Helpers of Team $1\\ (page 1/1)");
    }

    @Test
    void moderatorsListAddTrustUntrustRemove() {
        // One moderator per page, as with helpers.
        start("MaxEntriesPerPageModeratorsSubCommand: 1");
        team("Bob", "Carol", "Dan");
        // mods is accepted as the list command as well. In order: an empty list, a non-owner
        // adding, Bob added plain, Carol added already trusted, Bob again, trusting Dan, who is no
        // moderator, untrusting Bob, who is not trusted, and the owner herself.
        String out = text("as Alice groupchat mods", "as Bob groupchat moderators add Carol",
                "as Alice groupchat moderators add Bob", "as Alice groupchat moderators add Carol trust",
                "as Alice groupchat moderators add Bob", "as Alice groupchat moderators trust Dan",
                "as Alice groupchat moderators untrust Bob", "as Alice groupchat moderators add Alice");
        assertContains(out, "[to Alice] [GroupChat] The group team has no moderators.");
        assertContains(out, "[to Bob] [GroupChat] Only the owner of the group can do that.");
        assertContains(out, "[to Dan] [team] Bob is now a moderator of the group.");
        assertContains(out, "[to Dan] [team] Carol is now a trusted moderator of the group.");
        assertContains(out, "That player is already a moderator.");
        assertContains(out, "That player is not a moderator.");
        assertContains(out, "That player is not a trusted moderator.");
        assertContains(out, "That player is already the owner of this group.");
        // A plain moderator may not ban.
        assertContains(text("as Bob groupchat ban Dan"), "[to Bob] [GroupChat] You don't have permission to do that.");

        // Bob is trusted twice, so the second call reports that he already is. Untrusting Carol
        // keeps her as a plain moderator. Dan, a plain member, can page through the list.
        out = text("as Alice groupchat moderators trust Bob", "as Alice groupchat moderators trust Bob",
                "as Alice groupchat moderators untrust Carol", "as Dan groupchat mods",
                "as Dan groupchat moderators 2", "as Dan groupchat moderators 3");
        assertContains(out, "[to Dan] [team] Bob is now a trusted moderator of the group.");
        assertContains(out, "That player is already a trusted moderator.");
        assertContains(out, "[to Dan] [team] Carol is no longer a trusted moderator, but stays a moderator.");
        assertContains(out, "Moderators of team (page 1/2)");
        assertContains(out, "Moderators of team (page 2/2)");
        assertContains(out, "Bob (trusted moderator)");
        assertContains(out, "Carol (moderator)");
        assertContains(out, "[to Dan] [GroupChat] That page doesn't exist.");
        // trusted now: Bob may ban; Carol, a plain moderator, may mute but not lock
        out = text("as Carol groupchat lock", "as Carol groupchat mute Dan", "as Bob groupchat ban Dan");
        // Lock gets the too-low-rank reply, worded differently from the permission reply that a
        // ban gets.
        assertContains(out, "[to Carol] [GroupChat] Your rank in this group is too low to do that.");
        assertContains(out, "[to Dan] [GroupChat] You have been muted in the group team.");
        assertContains(out, "[to Dan] [GroupChat] You have been banned from the group team.");

        // Removing Carol twice gives the not-a-moderator reply the second time, and her messages
        // then carry no rank tag.
        out = text("as Alice groupchat moderators remove Carol", "as Alice groupchat moderators remove Carol",
                "as Carol groupchat say hi");
        assertContains(out, "[to Bob] [team] Carol is no longer a moderator of the group.");
        assertContains(out, "That player is not a moderator.");
        assertContains(out, "[to Alice] [team] Carol: hi");
        // The underscore in the new display name shows as a space in the list title.
        assertContains(text("as Alice groupchat setdisplayname Pay_$2", "as Bob groupchat mods"), "Moderators of Pay $2 (page 1/1)");
    }
}
