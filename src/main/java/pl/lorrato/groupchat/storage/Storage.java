/*
 * Declares the storage operations the plugin relies on. These cover table setup and teardown,
 * groups keyed by Long ID, player settings keyed by UUID, per-group maps of player UUID to
 * GROUP_RANK, invitations, and message history. History can be looked up by ID, by a date
 * relation, by a date range, and by group or player. Each group-history query has one core method
 * taking both a group ID and a player UUID, and default overloads that fill the missing filter
 * with null. close takes the three JDBC resources of one query so they can be released in one
 * call, and closePool is the separate call for the pool.
 */
package pl.lorrato.groupchat.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.data.DateRelationType;
import pl.lorrato.groupchat.data.GROUP_RANK;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.Invitation;
import pl.lorrato.groupchat.data.PlayerSettings;

public interface Storage {

    public void deleteAllTables();

    public void setupTables();

    public Group getGroup(Long group_id);

    public List<Group> getAllGroups();

    public boolean groupExists(Long group_id);

    /**
     * Returns a Group, while every other save method here returns void.
     */
    public Group saveGroup(Group group);

    public void deleteGroup(Long group_id);

    public void deleteAllGroups();

    public PlayerSettings getPlayerSettings(UUID player_uuid);

    public List<PlayerSettings> getAllPlayerSettings();

    public boolean playerSettingsExists(UUID player_uuid);

    public void savePlayerSettings(PlayerSettings settings);

    public void deletePlayerSettings(PlayerSettings settings);

    public void deleteAllPlayerSettings();

    public Map<UUID, GROUP_RANK> getGroupRanksForGroup(Long group_id);

    public void setGroupRankForPlayer(Long group_id, UUID player_uuid, GROUP_RANK rank);

    public void removeGroupRankForPlayer(Long group_id, UUID player_uuid);

    /**
     * Writes a whole rank map for one group, the counterpart of getGroupRanksForGroup, while
     * setGroupRankForPlayer changes a single entry.
     */
    public void setGroupRanksForGroup(Long group_id, Map<UUID, GROUP_RANK> ranks_map);

    public void removeAllGroupRanksForGroup(Long group_id);

    public List<Invitation> getAllInvitations();

    public List<Invitation> getInvitationsForPlayer(UUID player_uuid);

    public List<Invitation> getInvitationsFromGroup(Long group_id);

    public void saveInvitation(Invitation invitation);

    public void deleteInvitation(Invitation invitation);

    /**
     * Takes any Iterable of message IDs, so a list, a set or another iterable collection can be
     * passed directly.
     */
    public List<Message> getMessagesFromHistory(Iterable<Long> message_ids);

    public List<Message> getMessagesFromHistoryRelativeToDate(Long timestamp, DateRelationType relation);

    public List<Message> getMessagesFromHistoryInDatesRange(Long timestamp_start, Long timestamp_end);

    /**
     * Core of three overloads: the two defaults below pass null for group_id or for player_uuid,
     * so an implementation has to accept null in either filter position.
     */
    public List<Message> getGroupMessagesFromHistoryRelativeToDate(Long group_id, String player_uuid, Long timestamp, DateRelationType relation);

    public default List<Message> getGroupMessagesFromHistoryRelativeToDate(Long group_id, Long timestamp, DateRelationType relation) {
        return getGroupMessagesFromHistoryRelativeToDate(group_id, null, timestamp, relation);
    }

    /**
     * The String type of player_uuid is all that separates this overload from the Long one, so a
     * call that passes a bare null as the first argument does not compile as ambiguous.
     */
    public default List<Message> getGroupMessagesFromHistoryRelativeToDate(String player_uuid, Long timestamp, DateRelationType relation) {
        return getGroupMessagesFromHistoryRelativeToDate(null, player_uuid, timestamp, relation);
    }

    /**
     * Same null-filter pattern as the relative-date core method, with a start and an end timestamp
     * instead of a timestamp and a DateRelationType.
     */
    public List<Message> getGroupMessagesFromHistoryInDatesRange(Long group_id, String player_uuid, Long timestamp_start, Long timestamp_end);

    public default List<Message> getGroupMessagesFromHistoryInDatesRange(Long group_id, Long timestamp_start, Long timestamp_end) {
        return getGroupMessagesFromHistoryInDatesRange(group_id, null, timestamp_start, timestamp_end);
    }

    public default List<Message> getGroupMessagesFromHistoryInDatesRange(String player_uuid, Long timestamp_start, Long timestamp_end) {
        return getGroupMessagesFromHistoryInDatesRange(null, player_uuid, timestamp_start, timestamp_end);
    }

    /**
     * Core of the two overloads that follow; player_uuid is a String in all group-history queries,
     * while the settings and invitation methods take a UUID.
     */
    public List<Message> getGroupMessagesFromHistory(Long group_id, String player_uuid);

    public default List<Message> getGroupMessagesFromHistory(Long group_id) {
        return getGroupMessagesFromHistory(group_id, null);
    }

    public default List<Message> getGroupMessagesFromHistory(String player_uuid) {
        return getGroupMessagesFromHistory(null, player_uuid);
    }

    public List<Message> getAllMessagesFromHistory();

    public Message getMessageFromHistory(Long id);

    public void saveMessage(Message message);

    public boolean messageExists(Long id);

    public void deleteGroupMessages(Long group_id);

    public void deleteMessages(List<Message> messages);

    public void deleteMessage(Long id);

    public void deleteAllMessages();

    /**
     * Receives the connection, statement and result set of one query together, so a caller can
     * release all three in one place after reading results.
     */
    public void close(Connection connection, PreparedStatement statement, ResultSet result_set);

    public void closePool();

}
