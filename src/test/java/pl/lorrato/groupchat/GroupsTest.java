/*
 * Drives group commands through scripted players and checks the text each player and the console
 * receive. The cases cover creation limits, deletion, leaving, kicking, info and listing,
 * switching and hiding, owner and type changes, and renaming. players() starts the server with the
 * given config lines and brings Alice, Bob and Carol online, so each test begins from that state.
 * Some tests restart the server or write to storage directly to check what is kept.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import pl.lorrato.groupchat.data.Group;

/** Group life cycle and settings. */
class GroupsTest extends GroupChatTestSupport {

    /**
     * Config entries are given as "Key: value" strings; the three players are online before any
     * test command runs.
     */
    private void players(String... config) {
        start(config);
        run("join Alice", "join Bob", "join Carol");
    }

    @Test
    void createAndItsCaps() {
        // The caps are 2 owned groups and 3 memberships. Alice's a and b fill her owned cap, so c
        // is refused. Bob owning x and joining a and b reaches 3 memberships, so both creating y
        // and joining z fail.
        players("MaxOwnedGroups: 2", "MaxMemberGroups: 3");
        String out = text("as Alice groupchat create a");
        assertContains(out, "[to Alice] [GroupChat] Group a has been created. It is now your current group.");
        // gs sends to the current group, which creating a set for Alice; her line carries the
        // Owner tag.
        assertContains(text("as Alice gs hi", "as Alice groupchat create b"), "[to Alice] [a] [Owner] Alice: hi");
        assertContains(text("as Bob groupchat create a"), "A group with that name already exists.");
        assertContains(text("as Bob groupchat create"), "Please enter a group name.");
        assertContains(text("as Alice groupchat create c"), "You already own the maximum number of groups.");
        run("as Bob groupchat create x", "as Bob groupchat join a", "as Bob groupchat join b");
        assertContains(text("as Bob groupchat create y"), "You are already a member of the maximum number of groups.");
        run("as Carol groupchat create z");
        assertContains(text("as Bob groupchat join z"), "[to Bob] [GroupChat] You are already a member of the maximum number of groups.");
        // As an operator, Alice is no longer stopped by the owned-group cap.
        run("op Alice");
        assertContains(text("as Alice groupchat create c"), "Group c has been created.");
        // A $ in a group name must appear unchanged in the reply.
        assertContains(text("as Alice groupchat create d$1"), "Group d$1 has been created.");
    }

    @Test
    void deleteMovesMembersOff() {
        // A one-second save interval means the message sent before the long wait below has reached
        // storage before its group is deleted.
        players("MessageSaveIntervalSeconds: 1");
        run("as Alice groupchat create team", "as Carol groupchat create other",
                "as Bob groupchat join other", "as Bob groupchat join team");
        // Bob's current group is team, the last one he joined, and as a member he cannot delete
        // it.
        assertContains(text("as Bob groupchat delete"), "[to Bob] [GroupChat] You don't have permission to do that.");
        String out = text("as Alice groupchat delete");
        assertContains(out, "[to Alice] [GroupChat] The group has been deleted.");
        assertContains(out, "[to Bob] [team] The group team has been deleted.");
        // Once team is gone, Bob's current group falls back to other, where Carol receives his
        // message.
        assertContains(text("as Bob gs still here"), "[to Carol] [other] Bob: still here");
        // Alice owned only team and is in no other group, so she has no current group left.
        assertContains(text("as Alice gs x"), "You have no current group.");
        assertContains(text("groupchat info team"), "[console] [GroupChat] That group doesn't exist.");
        // As an operator, Alice can delete Carol's group after joining it.
        run("op Alice", "as Alice groupchat join other");
        assertContains(text("as Alice groupchat delete"), "The group has been deleted.");
        // a new group that gets the freed ID starts without the old one's messages and invitations
        run("as Bob groupchat create crew", "as Bob gs bob saved", "wait 30", "as Bob gs bob unsaved",
                "as Bob groupchat invite Alice", "as Bob groupchat delete", "wait 2", "as Carol groupchat create fresh");
        assertContains(text("as Carol groupchat history", "wait 2"), "[to Carol] [GroupChat] No messages found.");
        assertNotContains(text("as Alice groupchat invitations"), "fresh");
    }

    @Test
    void leaveSwitchesToAnotherGroup() {
        players();
        run("as Alice groupchat create a", "as Carol groupchat create b",
                "as Bob groupchat join a", "as Bob groupchat join b");
        // Carol owns b and is refused. Bob leaves b, his current group, and is moved to a, the
        // only group he still has, and Alice is told about the switch.
        assertContains(text("as Carol groupchat leave"), "an owner can't leave their own group");
        String out = text("as Bob groupchat leave");
        assertContains(out, "[to Bob] [GroupChat] You left the group b.");
        assertContains(out, "[to Carol] [b] Bob left the group.");
        assertContains(out, "[to Bob] [GroupChat] Your current group is now a.");
        assertContains(out, "[to Alice] [a] Bob switched to the group a.");
        // Leaving a removes Bob's last group, so the next leave has no current group to act on.
        assertContains(text("as Bob groupchat leave"), "You left the group a.");
        assertContains(text("as Bob groupchat leave"), "You have no current group.");
    }

    /** Kicked, banned or leaving with no group to switch to: the cleared current group is saved too. */
    @Test
    void noCurrentGroupIsSavedAfterKickBanAndLeave() {
        // With both auto-switch options off, a kick, a ban or a leave leaves the player with no
        // current group instead of moving them to another one.
        players("AutoSwitchGroupOnKickAndBan: false", "AutoSwitchGroupOnLeave: false");
        run("join Dave", "as Alice groupchat create team", "as Dave groupchat create other");
        // Each of them joins team, which becomes their current group, and then hides it.
        for (String p : List.of("Bob", "Carol", "Dave"))
            run("as " + p + " groupchat join team", "as " + p + " groupchat hide team");
        // The wait comes before the removals, so the current group read after the restart must be
        // the one cleared by them.
        run("wait 120", "as Alice groupchat kick Bob", "as Alice groupchat ban Carol", "as Dave groupchat leave");
        restart();
        // -1 is the value stored for no current group.
        for (String p : List.of("Bob", "Carol", "Dave"))
            assertEquals(-1L, storage().getPlayerSettings(uuid(p)).getCurrentGroupID(), p);
    }

    @Test
    void kickNeedsRankAndSwitchesTheTarget() {
        players();
        run("join Dave", "as Dave groupchat create other", "as Alice groupchat create team",
                "as Bob groupchat join team", "as Carol groupchat join other", "as Carol groupchat join team");
        // Bob is still a plain member here, so the kick is refused before any rank comparison.
        assertContains(text("as Bob groupchat kick Carol"), "[to Bob] [GroupChat] You don't have permission to do that.");
        // Both are now helpers. Bob can kick neither the owner nor a fellow helper, because the
        // target's rank must be strictly lower than his.
        run("as Alice groupchat helpers add Bob", "as Alice groupchat helpers add Carol");
        assertContains(text("as Bob groupchat kick Alice"), "You can't kick Alice: their rank is not lower than yours.");
        assertContains(text("as Bob groupchat kick Carol"), "You can't kick Carol");
        assertContains(text("as Bob groupchat kick Bob"), "can't do that to yourself");
        assertContains(text("as Bob groupchat kick Nobody"), "Player not found.");
        // Nobody is not a known player, while Dave exists but is not in team.
        assertContains(text("as Bob groupchat kick Dave"), "Dave is not a member of this group.");
        // Team was Carol's current group, so she is moved to other, her remaining group, and Dave
        // there sees the switch.
        String out = text("as Alice groupchat kick Carol");
        assertContains(out, "[to Carol] [GroupChat] You have been kicked from the group team.");
        assertContains(out, "[to Alice] [GroupChat] You kicked Carol from the group team.");
        assertContains(out, "[to Bob] [team] Carol was kicked from the group by Alice.");
        assertContains(out, "[to Carol] [GroupChat] Your current group is now other.");
        assertContains(out, "[to Dave] [other] Carol switched to the group other.");
        assertContains(text("as Alice gs after"), "[to Bob] [team] [Owner] Alice: after");
        // Carol no longer receives team messages after the kick.
        assertNotContains(text("as Alice gs after"), "[to Carol]");
    }

    @Test
    void infoListAndMygroups() {
        // With one entry per page, the two groups fill two pages, so page 3 does not exist.
        players("MaxEntriesPerPageListSubCommand: 1");
        // settype 1 makes solo private, which the list output below shows.
        run("as Alice groupchat create team", "as Bob groupchat join team", "as Carol groupchat create solo",
                "as Carol groupchat settype 1");
        String out = text("as Bob groupchat info");
        assertContains(out, "[to Bob] Name: team");
        assertContains(out, "[to Bob] Type: public");
        assertContains(out, "[to Bob] Owner: Alice");
        assertContains(out, "[to Bob] Members (2): ");
        // The console can name a group, but without a name info needs a player's current group.
        assertContains(text("groupchat info solo"), "[console] Owner: Carol");
        assertContains(text("groupchat info"), "Only players can use this command.");
        assertContains(text("as Bob groupchat info nope"), "That group doesn't exist.");

        out = text("groupchat list");
        assertContains(out, "[console] ------ All groups (page 1/2) ------");
        assertContains(out, "[console] 1. team - public, 2 member(s)");
        assertContains(text("groupchat list 2"), "[console] 2. solo - private, 1 member(s)");
        assertContains(text("groupchat list 3"), "That page doesn't exist.");
        assertContains(text("groupchat list x"), "Please enter a valid number.");

        out = text("as Bob groupchat mygroups");
        assertContains(out, "[to Bob] 1. team - public, 2 member(s)");
        assertNotContains(out, "solo");
        // Dave belongs to no group, so mygroups has nothing to list.
        assertContains(text("join Dave", "as Dave groupchat mygroups"),
                "[to Dave] [GroupChat] There are no groups to show.");
        // a stored group whose owner never played here shows the owner's UUID
        UUID stranger = UUID.randomUUID();
        // Group 99 is written straight to storage and only picked up after the restart; its owner
        // never joined, so no player name is known for that UUID.
        Group old = new Group(stranger, "old");
        old.setID(99L);
        storage().saveGroup(old);
        restart();
        assertContains(text("groupchat info old"), "[console] Owner: " + stranger);
    }

    @Test
    void switchShowAndHide() {
        players();
        // Creating b made it Alice's current group, so switching to a is a real change that Bob is
        // told about.
        run("as Carol groupchat create c", "as Alice groupchat create a", "as Bob groupchat join a",
                "as Alice groupchat create b");
        String out = text("as Alice groupchat switch a");
        assertContains(out, "[to Alice] [GroupChat] Your current group is now a.");
        assertContains(out, "[to Bob] [a] Alice switched to the group a.");
        assertContains(text("as Alice gs in a"), "[to Bob] [a] [Owner] Alice: in a");
        assertContains(text("as Alice groupchat switch a"), "That group is already your current group.");
        assertContains(text("as Alice groupchat switch c"), "You are not a member of that group, so you can't switch to it.");
        assertContains(text("as Alice groupchat switch nope"), "That group doesn't exist.");

        // Hiding works even on Alice's current group a: Bob's next message there no longer reaches
        // her, until show restores it.
        assertContains(text("as Alice groupchat hide a"), "You will no longer see messages from the group a.");
        assertNotContains(text("as Bob gs unseen"), "[to Alice]");
        assertContains(text("as Alice groupchat hide a"), "Messages from the group a are already hidden.");
        assertContains(text("as Alice groupchat show a"), "You will now see messages from the group a.");
        assertContains(text("as Bob gs seen"), "[to Alice] [a] Bob: seen");
        assertContains(text("as Alice groupchat show a"), "You already see messages from the group a.");
        // c belongs to Carol and Alice is not a member, so both switch and show refuse it.
        assertContains(text("as Alice groupchat show c"), "You are not a member of that group.");
    }

    @Test
    void setownerAndSettype() {
        players();
        run("as Alice groupchat create team", "as Bob groupchat join team");
        // Type changes are owner-only. 1 makes the group private and 0 public; any other number
        // gets the usage line.
        assertContains(text("as Bob groupchat settype 1"), "Only the owner of the group can do that.");
        String out = text("as Alice groupchat settype 1");
        assertContains(out, "[to Bob] [team] The group is now private.");
        // A private group turns away a join without an invitation.
        assertContains(text("as Carol groupchat join team"), "This group is private. You need an invitation to join it.");
        assertContains(text("as Alice groupchat settype 2"), "/groupchat settype <0|1>");
        assertContains(text("as Alice groupchat settype x"), "Please enter a valid number.");
        assertContains(text("as Alice groupchat settype 0"), "The group is now public.");

        assertContains(text("as Alice groupchat setowner Carol"), "Carol is not a member of this group.");
        assertContains(text("as Alice groupchat setowner Alice"), "That player is already the owner of this group.");
        // Both players get the transfer notice, and Bob's messages then carry the Owner tag.
        // Alice, now a member, loses owner commands and may leave.
        out = text("as Alice groupchat setowner Bob");
        assertContains(out, "[to Alice] [team] Bob is now the owner of the group.");
        assertContains(out, "[to Bob] [team] Bob is now the owner of the group.");
        assertContains(text("as Bob gs boss"), "[to Alice] [team] [Owner] Bob: boss");
        assertContains(text("as Alice groupchat setowner Bob"), "Only the owner of the group can do that.");
        assertContains(text("as Alice groupchat leave"), "You left the group team.");
    }

    @Test
    void setnameDisplaynameAndDescription() {
        players();
        run("as Alice groupchat create team", "as Bob groupchat join team", "as Carol groupchat create taken");
        assertContains(text("as Bob groupchat setname crew"), "Only the owner of the group can do that.");
        assertContains(text("as Alice groupchat setname taken"), "A group with that name already exists.");
        // Seventeen characters, one over the 16-character short-name limit.
        assertContains(text("as Alice groupchat setname abcdefghijklmnopq"), "That is too long. The limit is 16 characters.");
        // The notice to Bob already carries the new name as its prefix, and the old name stops
        // resolving right after.
        assertContains(text("as Alice groupchat setname crew"), "[to Bob] [crew] The group's short name is now crew.");
        assertContains(text("as Bob groupchat info crew"), "[to Bob] Name: crew");
        assertContains(text("as Bob groupchat info team"), "That group doesn't exist.");

        // Underscores in the typed argument become spaces in the display name and in the
        // description.
        assertContains(text("as Alice groupchat setdisplayname Night_Owls"), "[to Bob] [crew] The group's display name is now Night Owls.");
        // Thirty-three and 129 characters, each one over its limit of 32 and 128.
        assertContains(text("as Alice groupchat setdisplayname " + "x".repeat(33)), "The limit is 32 characters.");
        assertContains(text("as Alice groupchat setdescription We_build_at_night"), "[to Bob] [crew] The group's description is now: We build at night");
        assertContains(text("as Alice groupchat setdescription " + "x".repeat(129)), "The limit is 128 characters.");
        String out = text("as Bob groupchat info");
        assertContains(out, "[to Bob] Display name: Night Owls");
        assertContains(out, "[to Bob] Description: We build at night");
        // $ and \\ in what a player types are kept
        assertContains(text("as Alice groupchat setdisplayname Price_$5"), "[to Bob] [crew] The group's display name is now Price $5.");
        // In Java source \\ is one backslash, so the player types a single backslash, and it must
        // come through unchanged next to the $.
        assertContains(text("as Alice groupchat setdescription Costs_$1_\\_each"), "[to Bob] [crew] The group's description is now: Costs $1 \\ each");
        // c$1\ is within the 16-character limit, and both $ and \ are kept in the short name and
        // in the prefix.
        assertContains(text("as Alice groupchat setname c$1\\"), "[to Bob] [c$1\\] The group's short name is now c$1\\.");
    }
}
