/*
 * Exercises invitations to a private group from first command to final use. It covers who may
 * invite whom, joining public and private groups, listing sent and received invitations, rejecting
 * and withdrawing them, and the reminder a player gets about pending invitations after joining.
 * Most tests share one setup, with Alice owning a private group and three other players online,
 * optionally with extra config lines. Two tests restart the server to check that invitations and
 * settings carry over.
 */
package pl.lorrato.groupchat;

import org.junit.jupiter.api.Test;

/** Invite, join, invited, invitations, reject, revoke, and the reminder after join. */
class InvitationsTest extends ServerTestBase {

    /** Alice owns the private group team; Bob, Carol and Dave are online. */
    private void privateTeam(String... config) {
        // settype 1 makes team private, so the joins below need an invitation or a permission.
        start(config);
        run("join Alice", "join Bob", "join Carol", "join Dave", "as Alice groupchat create team",
                "as Alice groupchat settype 1");
    }

    @Test
    void inviteAndItsChecks() {
        privateTeam();
        // Both the inviter and the invited player are told.
        String out = text("as Alice groupchat invite Bob");
        assertContains(out, "[to Alice] [GroupChat] You invited Bob to the group.");
        assertContains(out, "[to Bob] [GroupChat] You have been invited to the group team.");
        // A second invitation to the same player is refused rather than renewed.
        assertContains(text("as Alice groupchat invite Bob"), "That player has already been invited to this group.");
        assertContains(text("as Alice groupchat invite Alice"), "That player is already a member of your group.");
        assertContains(text("as Alice groupchat invite Nobody"), "Player not found.");
        assertContains(text("as Alice groupchat invite"), "/groupchat invite <player>");
        // Carol is online but has no group to invite into.
        assertContains(text("as Carol groupchat invite Dave"), "You have no current group.");
        // offline players are not found unless AllowInvitingOfflinePlayers
        run("quit Dave");
        assertContains(text("as Alice groupchat invite Dave"), "Player not found.");

        run("as Alice groupchat ban Carol");
        // The ban is checked before any invitation is made.
        assertContains(text("as Alice groupchat invite Carol"), "Carol is banned from this group.");
        run("as Bob groupchat join team");
        // A plain member may not invite; once Bob is a helper he may, after Carol's ban is lifted.
        assertContains(text("as Bob groupchat invite Carol"), "[to Bob] [GroupChat] Your rank in this group is too low to do that.");
        run("as Alice groupchat helpers add Bob", "as Alice groupchat unban Carol");
        assertContains(text("as Bob groupchat invite Carol"), "You invited Carol to the group.");
    }

    @Test
    void joinPublicAndPrivate() {
        privateTeam();
        assertContains(text("as Bob groupchat join team"), "This group is private. You need an invitation to join it.");
        assertContains(text("as Bob groupchat join nope"), "That group doesn't exist.");
        run("as Alice groupchat invite Bob");
        String out = text("as Bob groupchat join team");
        assertContains(out, "[to Bob] [GroupChat] You joined the group team. It is now your current group.");
        // The join is announced to the other members only, while Bob gets his own reply instead.
        assertContains(out, "[to Alice] [team] Bob joined the group.");
        assertNotContains(out, "[to Bob] [team]");
        // the invitation was used up
        assertContains(text("as Bob groupchat invitations"), "There are no pending invitations for Bob.");
        run("as Bob groupchat leave");
        // Leaving does not restore the used invitation.
        assertContains(text("as Bob groupchat join team"), "You need an invitation");

        // This permission lets Carol join the private group without an invitation.
        run("perm Carol groupchat.join.private true");
        assertContains(text("as Carol groupchat join team"), "You joined the group team.");
        assertContains(text("as Carol groupchat join team"), "You are already a member of that group.");
        // a ban keeps out, and a refused join leaves the invitation in place
        run("as Alice groupchat invite Dave", "as Alice groupchat ban Dave");
        assertContains(text("as Dave groupchat join team"), "You are banned from that group.");
        assertContains(text("as Dave groupchat invitations"), "[to Dave] 1. team - /groupchat join team");
        // Dave joins once the group is public again and his ban is lifted.
        run("as Alice groupchat settype 0", "as Alice groupchat unban Dave");
        assertContains(text("as Dave groupchat join team"), "You joined the group team.");
    }

    @Test
    void invitedInvitationsRejectAndRevoke() {
        privateTeam();
        assertContains(text("as Alice groupchat invited"), "Nobody is invited to the group team.");
        // Bob now holds two invitations, from team and from other, listed in that order.
        run("as Alice groupchat invite Bob", "as Alice groupchat invite Carol", "as Dave groupchat create other",
                "as Dave groupchat invite Bob");
        String out = text("as Alice groupchat invited");
        assertContains(out, "[to Alice] ------ Invited to team (page 1/1) ------");
        assertContains(out, "[to Alice] 1. Bob");
        assertContains(out, "[to Alice] 2. Carol");
        out = text("as Bob groupchat invitations");
        assertContains(out, "[to Bob] 1. team - /groupchat join team");
        assertContains(out, "[to Bob] 2. other - /groupchat join other");
        // Carol holds one invitation, so only page 1 exists.
        assertContains(text("as Carol groupchat invitations 2"), "That page doesn't exist.");

        out = text("as Bob groupchat reject team");
        assertContains(out, "[to Bob] [GroupChat] You declined the invitation to the group team.");
        assertContains(out, "[to Alice] [team] Bob declined the invitation to the group.");
        assertContains(text("as Bob groupchat reject team"), "You have no invitation to that group.");
        // With no group named, reject asks for a name while invitations remain; once the last one,
        // for other, is rejected, it reports that none are pending.
        assertContains(text("as Bob groupchat reject"), "Please enter a group name.");
        assertContains(text("as Bob groupchat reject other", "as Bob groupchat reject"), "You have no pending invitations.");

        run("as Alice groupchat invite Dave", "as Dave groupchat join team", "as Alice groupchat moderators add Dave");
        // A moderator may not revoke invitations until the owner trusts him.
        assertContains(text("as Dave groupchat revoke Carol"), "Your rank in this group is too low to do that.");
        run("as Alice groupchat moderators trust Dave");
        assertContains(text("as Dave groupchat revoke Carol"), "The invitation for Carol has been withdrawn.");
        assertContains(text("as Alice groupchat revoke Carol"), "Carol has no invitation to this group.");
        // The withdrawn invitation no longer admits Carol to the private group.
        assertContains(text("as Carol groupchat join team"), "You need an invitation");
        // an invitation withdrawn and given again before the next save is still stored
        run("as Alice groupchat invite Carol", "wait 120", "as Alice groupchat revoke Carol", "as Alice groupchat invite Carol");
        restart();
        // After the restart only Carol is listed, because Bob rejected his invitation and Dave
        // joined.
        assertContains(text("join Alice", "as Alice groupchat invited"), "[to Alice] 1. Carol");
    }

    @Test
    void reminderAfterJoin() {
        // A wait of 15 after each join leaves room for the reminder delay of 5.
        privateTeam("AllowInvitingOfflinePlayers: true", "PostJoinInvitationsNotifyDelay: 5");
        run("quit Bob", "as Dave groupchat create other");
        // an offline player is invited by name and reminded when he comes back
        assertContains(text("as Alice groupchat invite Bob"), "You invited Bob to the group.");
        // Carol quits without any invitation, so she must get no reminder when she returns.
        run("as Dave groupchat invite Bob", "quit Carol");
        String out = text("join Bob", "join Carol", "wait 15");
        // A single reminder counts both of Bob's invitations, from team and from other.
        assertContains(out, "[to Bob] [GroupChat] You have 2 pending group invitation(s).");
        assertNotContains(out, "[to Carol]");
        restart("PostJoinInvitationsNotifyEnabled: false");
        out = text("join Bob", "wait 15");
        assertNotContains(out, "pending group invitation");
        // Turning the reminder off keeps the invitations themselves.
        assertContains(text("as Bob groupchat invitations"), "2. other");
    }
}
