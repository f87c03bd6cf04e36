/*
 * Gives tests access to the running GroupChat plug-in and its storage: plug-in and storage
 * lookups, offline UUIDs, UTC date parsing, message seeding and scraping of history-window output.
 * roundTripEveryRecord writes groups, ranks, player settings, invitations and messages through
 * whichever storage is active. It compares each read-back with a canonical string or with an
 * expected list computed in memory. assertUpgradedFromVersion1 reads groups the plug-in has
 * already loaded, so it can only pass after the plug-in has started over a database that
 * makeVersion1Schema filled.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

import pl.lorrato.groupchat.data.DateRelationType;
import pl.lorrato.groupchat.data.GROUP_RANK;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.GroupType;
import pl.lorrato.groupchat.data.Invitation;
import pl.lorrato.groupchat.data.PlayerSettings;
import pl.lorrato.groupchat.storage.Storage;
import standin.server.StandInServer;

/** Helpers shared by the tests that seed or read storage. */
abstract class GroupChatTestSupport extends ServerTestBase {

    /**
     * Bukkit returns null when no plug-in named GroupChat is loaded, which makes every helper
     * built on this fail.
     */
    protected static GroupChat plugin() {
        return (GroupChat) Bukkit.getPluginManager().getPlugin("GroupChat");
    }

    /**
     * Whichever storage back end the plug-in uses, so the round-trip helpers run unchanged against
     * each one.
     */
    protected static Storage storage() {
        return plugin().getStorage();
    }

    protected static UUID uuid(String player) {
        return StandInServer.offlineUuid(player);
    }

    /**
     * Replaces the space with the ISO 'T' and reads the result as UTC; for example, "2021-03-01
     * 12:00" becomes the epoch milliseconds of noon UTC that day. Any other layout throws
     * DateTimeParseException.
     */
    protected static long utc(String dateTime) {
        return LocalDateTime.parse(dateTime.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** Stores a message of player in group dated dateTime ("yyyy-MM-dd HH:mm", UTC). */
    protected static Message seed(String player, String group, String dateTime, String text) {
        // The group is looked up by short name in the groups manager, so it must already exist.
        // The message goes straight to storage and skips the chat commands.
        Message message = new Message(uuid(player), plugin().getManagers().getGroupsManager().getGroup(group).getID(), utc(dateTime), text);
        storage().saveMessage(message);
        return message;
    }

    protected static List<String> texts(List<Message> messages) {
        return messages.stream().map(Message::getMessageContent).toList();
    }

    /** First text line of each message item of the last history window opened in out. */
    protected static List<String> shown(String out) {
        List<String> texts = new ArrayList<>();
        // lastIndexOf picks the latest window when out holds several; if there is none, the result
        // is an empty list.
        int start = out.lastIndexOf("] Message history");
        if (start < 0) return texts;
        for (String line : out.substring(start).split("\n"))
            if (line.contains(": PAPER ")) texts.add(line.split(" \\| ")[2].trim());
        return texts;
    }

    protected static void assertFinds(String text, String regex) {
        // MULTILINE lets ^ and $ match at each line of the output. The failure message is built
        // only when the assert fails.
        assertTrue(Pattern.compile(regex, Pattern.MULTILINE).matcher(text).find(), () -> "expected /" + regex + "/ in:\n" + text);
    }

    // ------------------------------------------------------------------ storage

    /** Writes every kind of record through the active storage and reads it back. */
    protected static void roundTripEveryRecord() {
        Storage s = storage();
        UUID ann = uuid("Ann"), ben = uuid("Ben"), cid = uuid("Cid");

        // Group 900 gets every field set, plus a member, a banned and a muted player and a lock,
        // so the first save exercises all the columns.
        Group group = new Group(ann, "rt");
        group.setID(900);
        group.setDisplayName("Round Trip");
        group.setDescription("about it");
        group.setType(GroupType.PRIVATE);
        group.getMembers().add(ben);
        group.getBannedPlayers().add(cid);
        group.getMutedPlayers().add(ben);
        group.setChatLocked(true);
        s.saveGroup(group);
        assertEquals(describe(group), describe(s.getGroup(900L)));
        // The second save of the same ID must overwrite the first; getAllGroups below expects
        // exactly one group, in the changed state.
        group.setShortName("rt2");
        group.setChatLocked(false);
        group.getMutedPlayers().clear();
        s.saveGroup(group);
        assertEquals(describe(group), describe(s.getGroup(900L)));
        assertEquals(List.of(describe(group)), s.getAllGroups().stream().map(GroupChatTestSupport::describe).toList());
        assertTrue(s.groupExists(900L));

        // A rank is kept per player: Ben's second write replaces HELPER, leaving TRUSTED_MODERATOR
        // for Ben and MODERATOR for Cid.
        s.setGroupRankForPlayer(900L, ben, GROUP_RANK.HELPER);
        s.setGroupRankForPlayer(900L, cid, GROUP_RANK.MODERATOR);
        s.setGroupRankForPlayer(900L, ben, GROUP_RANK.TRUSTED_MODERATOR);
        assertEquals(Map.of(ben, GROUP_RANK.TRUSTED_MODERATOR, cid, GROUP_RANK.MODERATOR), s.getGroupRanksForGroup(900L));
        s.removeGroupRankForPlayer(900L, ben);
        assertEquals(Map.of(cid, GROUP_RANK.MODERATOR), s.getGroupRanksForGroup(900L));
        // Replaces the whole rank map, so Cid's MODERATOR is gone afterwards.
        s.setGroupRanksForGroup(900L, Map.of(ann, GROUP_RANK.HELPER, ben, GROUP_RANK.MODERATOR));
        assertEquals(Map.of(ann, GROUP_RANK.HELPER, ben, GROUP_RANK.MODERATOR), s.getGroupRanksForGroup(900L));
        s.removeAllGroupRanksForGroup(900L);
        assertEquals(Map.of(), s.getGroupRanksForGroup(900L));
        // A rank is stored just before the delete to check that deleteGroup removes ranks as well.
        s.setGroupRankForPlayer(900L, ben, GROUP_RANK.HELPER);
        s.deleteGroup(900L);
        assertNull(s.getGroup(900L));
        assertFalse(s.groupExists(900L));
        assertEquals(Map.of(), s.getGroupRanksForGroup(900L), "ranks go with their group");
        // Saved again so deleteAllGroups has a row to remove.
        s.saveGroup(group);
        s.deleteAllGroups();
        assertEquals(List.of(), s.getAllGroups());

        PlayerSettings settings = new PlayerSettings();
        // The two loads give every argument a different value, so a field swapped or dropped on
        // write changes the describe string.
        settings.load(ann, 900L, new HashSet<>(Set.of(900L, 7L)), 3, false, true, false, false, 2);
        s.savePlayerSettings(settings);
        assertEquals(describe(settings), describe(s.getPlayerSettings(ann)));
        settings.load(ann, 7L, new HashSet<>(Set.of(7L)), 5, true, false, true, true, 0);
        s.savePlayerSettings(settings);
        assertEquals(describe(settings), describe(s.getPlayerSettings(ann)));
        assertTrue(s.playerSettingsExists(ann));
        PlayerSettings bens = new PlayerSettings();
        // Ben's settings come from the shorter load, with no current group (-1) and no active
        // groups, so whatever that overload leaves in the other fields must round-trip too.
        bens.load(ben, -1L, new HashSet<>());
        s.savePlayerSettings(bens);
        // Compared as sets because the order of getAllPlayerSettings is not part of the contract
        // checked here.
        assertEquals(Set.of(describe(settings), describe(bens)), new HashSet<>(s.getAllPlayerSettings().stream().map(GroupChatTestSupport::describe).toList()));
        // Only Ann's row goes; Ben's is removed by deleteAllPlayerSettings afterwards.
        s.deletePlayerSettings(settings);
        assertNull(s.getPlayerSettings(ann));
        assertFalse(s.playerSettingsExists(ann));
        s.deleteAllPlayerSettings();
        assertEquals(List.of(), s.getAllPlayerSettings());

        // Groups 900 and 7 no longer exist at this point, so saving and querying invitations must
        // not depend on the group being present.
        s.saveInvitation(new Invitation(ben, 900L));
        s.saveInvitation(new Invitation(cid, 900L));
        s.saveInvitation(new Invitation(ben, 7L));
        assertEquals(3, s.getAllInvitations().size());
        assertEquals(Set.of(900L, 7L), new HashSet<>(s.getInvitationsForPlayer(ben).stream().map(Invitation::getInvitingGroupID).toList()));
        assertEquals(Set.of(ben, cid), new HashSet<>(s.getInvitationsFromGroup(900L).stream().map(Invitation::getInvitedPlayerUUID).toList()));
        // A fresh Invitation with the same player and group is enough to delete the stored one,
        // leaving Ben only the invitation to 7.
        s.deleteInvitation(new Invitation(ben, 900L));
        assertEquals(List.of(7L), s.getInvitationsForPlayer(ben).stream().map(Invitation::getInvitingGroupID).toList());

        roundTripMessages(s, ann, ben);
    }

    private static void roundTripMessages(Storage s, UUID ann, UUID ben) {
        // Messages are spaced one minute apart from t, so each has a distinct date and
        // newest-first order is fully fixed.
        long t = utc("2021-03-01 12:00");
        List<Message> all = new ArrayList<>();
        // Rows are sender, group and text: Ann and Ben alternate across groups 1 and 2, giving m1,
        // m2 and m4 in group 1 and m3 and m5 in group 2.
        Object[][] rows = { { ann, 1L, "m1" }, { ben, 1L, "m2" }, { ann, 2L, "m3" }, { ann, 1L, "m4" }, { ben, 2L, "m5" } };
        for (int i = 0; i < rows.length; i++) {
            Message m = new Message((UUID) rows[i][0], (Long) rows[i][1], t + i * 60_000L, (String) rows[i][2]);
            s.saveMessage(m);
            all.add(m);
        }
        // Saving a new message sets its ID on the object. The filter drops -1, so all five must
        // have received distinct IDs other than -1.
        assertEquals(5, all.stream().map(Message::getId).distinct().filter(id -> id != -1).count(), "each new message gets its own id");
        Message m1 = all.get(0), m3 = all.get(2);
        assertEquals("m3", s.getMessageFromHistory(m3.getId()).getMessageContent());
        // m3 before m1 is both the order of the IDs passed and newest-first order.
        assertEquals(List.of("m3", "m1"), texts(s.getMessagesFromHistory(List.of(m3.getId(), m1.getId()))));

        // pivot is m3's date, t plus two minutes.
        long pivot = t + 2 * 60_000L;
        // The four scopes are: everything, group 1, Ann in any group, and Ann in group 1. Only the
        // first uses the global queries; a sender with a null group still goes through the group
        // query with a null group.
        Long[] groups = { null, 1L, null, 1L };
        UUID[] senders = { null, null, ann, ann };
        for (int i = 0; i < groups.length; i++) {
            Long g = groups[i];
            // Storage takes the sender as a UUID string, or null for any sender.
            String p = senders[i] == null ? null : senders[i].toString();
            boolean global = g == null && p == null;
            String scope = "group " + g + ", sender " + p;
            assertEquals(expect(all, g, senders[i], null, null), texts(global ? s.getAllMessagesFromHistory() : s.getGroupMessagesFromHistory(g, p)), scope);
            // expect treats both ends as inclusive, so for the global scope the range from t+1 min
            // to t+3 min yields m4, m3, m2.
            assertEquals(expect(all, g, senders[i], t + 60_000L, t + 3 * 60_000L),
                    texts(global ? s.getMessagesFromHistoryInDatesRange(t + 60_000L, t + 3 * 60_000L) : s.getGroupMessagesFromHistoryInDatesRange(g, p, t + 60_000L, t + 3 * 60_000L)), scope);
            for (DateRelationType relation : DateRelationType.values()) {
                // AFTER means strictly later (from pivot+1), SINCE means from pivot inclusive,
                // BEFORE means strictly earlier (to pivot-1), and TO means up to pivot inclusive.
                // In the global scope AFTER gives m5, m4, and SINCE adds m3. The (Long) casts keep
                // the nested conditional boxed, so its null branch is not unboxed into a
                // NullPointerException.
                Long from = relation == DateRelationType.AFTER ? (Long) (pivot + 1) : relation == DateRelationType.SINCE ? (Long) pivot : null;
                Long to = relation == DateRelationType.BEFORE ? (Long) (pivot - 1) : relation == DateRelationType.TO ? (Long) pivot : null;
                assertEquals(expect(all, g, senders[i], from, to),
                        texts(global ? s.getMessagesFromHistoryRelativeToDate(pivot, relation) : s.getGroupMessagesFromHistoryRelativeToDate(g, p, pivot, relation)),
                        scope + ", " + relation);
            }
        }

        // Saving a message whose ID already exists updates that row; the count of six below (five
        // plus the fixed-ID one) shows that no row was added.
        m1.setMessageContent("m1 edited");
        s.saveMessage(m1);
        assertEquals("m1 edited", s.getMessageFromHistory(m1.getId()).getMessageContent());
        // The constructor with an explicit ID stores the message under 5000 instead of a generated
        // ID.
        Message fixed = new Message(5000L, ben, 1L, t, "fixed id");
        s.saveMessage(fixed);
        assertEquals("fixed id", s.getMessageFromHistory(5000L).getMessageContent());
        assertEquals(6, s.getAllMessagesFromHistory().size());

        s.deleteMessage(5000L);
        assertFalse(s.messageExists(5000L));
        assertNull(s.getMessageFromHistory(5000L));
        // After 5000, m1 and m2 are gone, m5, m4 and m3 remain, newest first.
        s.deleteMessages(List.of(m1, all.get(1)));
        assertEquals(List.of("m5", "m4", "m3"), texts(s.getAllMessagesFromHistory()));
        // Group 2 holds m3 and m5, so only m4 is left, and it must still exist by its ID.
        s.deleteGroupMessages(2L);
        assertEquals(List.of("m4"), texts(s.getAllMessagesFromHistory()));
        assertTrue(s.messageExists(all.get(3).getId()));
        s.deleteAllMessages();
        assertEquals(List.of(), s.getAllMessagesFromHistory());
    }

    /** Texts of the messages matching the filters (null: any), newest first. */
    private static List<String> expect(List<Message> all, Long group, UUID sender, Long from, Long to) {
        // Dates are distinct, so sorting them descending gives the exact order the storage queries
        // must return.
        return all.stream()
                .filter(m -> (group == null || m.getGroupID().equals(group)) && (sender == null || m.getSenderUUID().equals(sender))
                        && (from == null || m.getDate() >= from) && (to == null || m.getDate() <= to))
                .sorted(Comparator.comparingLong(Message::getDate).reversed()).map(Message::getMessageContent).toList();
    }

    private static String describe(Group g) {
        // Collects every checked field into one comparable string. Member, banned and muted sets
        // are copied into TreeSets so their order does not depend on the set implementation. A
        // null group maps to null, so it only equals another missing group.
        return g == null ? null : List.of(g.getID(), g.getName(), g.getDisplayName(), g.getDescription(), g.getType(), g.getOwner(),
                new TreeSet<>(g.getMembers()), new TreeSet<>(g.getBannedPlayers()), new TreeSet<>(g.getMutedPlayers()), g.isChatLocked()).toString();
    }

    private static String describe(PlayerSettings p) {
        // Same approach for settings; active groups are sorted so set order does not matter.
        return p == null ? null : List.of(p.getPlayerUUID(), p.getCurrentGroupID(), new TreeSet<>(p.getActiveGroups()), p.getMessageNotificationSoundNumber(),
                p.isMessageNotificationSoundEnabled(), p.isMessageSpyEnabled(), p.areMessagesEnabled(), p.arePluginTipsEnabled(),
                p.getNotificationSoundTipsCount()).toString();
    }

    // ------------------------------------------------------------------ schema version 1

    /** Makes the version-1 schema by hand: a groups table without muted_players and chat_locked, holding group "old" of Alice. */
    protected static void makeVersion1Schema(Connection c) throws SQLException {
        // The version table gets a single row, and assertUpgradedFromVersion1 later expects
        // exactly one row holding 2.
        execute(c, "CREATE TABLE groupchat_schema_version (SCHEMA_VERSION INT)", "CREATE TABLE groupchat_groups (id BIGINT PRIMARY KEY, group_name VARCHAR(256) NOT NULL,"
                + " group_displayname VARCHAR(256) NOT NULL, group_type VARCHAR(16) NOT NULL, group_description VARCHAR(256),"
                + " group_owner VARCHAR(36) NOT NULL, group_members TEXT NOT NULL, banned_players TEXT)");
        update(c, "INSERT INTO groupchat_schema_version (SCHEMA_VERSION) VALUES (?)", 1);
        // Group 1 has an empty description, and its members and banned players are stored as
        // bracketed, comma-separated text.
        update(c, "INSERT INTO groupchat_groups VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 1, "old", "Old Times", "PUBLIC", "", uuid("Alice").toString(),
                "[" + uuid("Alice") + ", " + uuid("Bob") + "]", "[]");
    }

    /** After the start: the version-1 group is loaded, locks and mutes are kept, and version 2 is recorded. */
    protected static void assertUpgradedFromVersion1(Connection c) throws SQLException {
        // The group must have been loaded by the plug-in from the old table, with its members
        // parsed from that text.
        Group old = plugin().getManagers().getGroupsManager().getGroup("old");
        assertEquals("Old Times", old.getDisplayName());
        assertEquals(Set.of(uuid("Alice"), uuid("Bob")), old.getMembers());
        // Writing a lock and a mute and reading the group back by ID 1 checks that the columns
        // added by the upgrade take and return values.
        old.setChatLocked(true);
        old.getMutedPlayers().add(uuid("Bob"));
        storage().saveGroup(old);
        Group read = storage().getGroup(1L);
        assertTrue(read.isChatLocked());
        assertEquals(Set.of(uuid("Bob")), read.getMutedPlayers());
        // Exactly one row: the upgrade must change the recorded version in place rather than add a
        // second row.
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT SCHEMA_VERSION FROM groupchat_schema_version")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    /**
     * Binds values to the ? placeholders in order, using JDBC's 1-based indexes. setObject picks
     * the SQL type from each Java value.
     */
    protected static void update(Connection c, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

    /**
     * Runs the statements in order on one Statement; the first failure throws and the remaining
     * statements are skipped.
     */
    protected static void execute(Connection c, String... statements) throws SQLException {
        try (Statement st = c.createStatement()) {
            for (String sql : statements) st.execute(sql);
        }
    }
}
