package pl.lorrato.groupchat.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.data.DateRelationType;
import pl.lorrato.groupchat.data.GROUP_RANK;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.GroupType;
import pl.lorrato.groupchat.data.Invitation;
import pl.lorrato.groupchat.data.PlayerSettings;
import pl.lorrato.groupchat.storage.data.SchemaRetrievalResult;
import pl.lorrato.groupchat.utils.Utils;

/**
 * <p>
 * Implementation of the {@link Storage} interface based on SQLite: the SQLite counterpart of {@link Storage_MySQL}, with the same tables, columns and schema version table.
 * The database is the file {@value #DATABASE_FILE_NAME} in the plugin's data folder, opened through the host's SQLite JDBC driver.
 * </p>
 * <p>
 * SQLite allows only one writer at a time, so the HikariCP pool holds exactly one connection: every method borrows it and gives it back before returning,
 * which serialises the main thread and the asynchronous save tasks. No method may therefore ask for a second connection while it holds one.
 * Foreign keys are switched on for the connection, so deleting a group also deletes its ranks, as in MySQL.
 * </p>
 * <p>
 * Pre-3.0 data exists only in MySQL, so this class does not implement {@link Pre3_0Storage}; a groups table in the pre-3.0 layout is only reported.
 * </p>
 */
public class Storage_SQLite implements Storage {

    /**
     * Name of the database file inside the plugin's data folder.
     */
    public static final String DATABASE_FILE_NAME = "database.db";

    private HikariConfig config;
    private HikariDataSource ds;

    /**
     * Latest schema version number, written to the schema table when the tables are created from scratch.
     */
    private final int latest_schema_version = 2;

    String groups_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_groups (\n"
            + " id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
            + " group_name VARCHAR(256) NOT NULL,\n"
            + " group_displayname VARCHAR(256) NOT NULL,\n"
            + " group_type VARCHAR(16) NOT NULL,\n"
            + " group_description VARCHAR(256),\n"
            + " group_owner VARCHAR(36) NOT NULL,\n"
            + " group_members TEXT NOT NULL,\n"
            + " banned_players TEXT,\n"
            + " muted_players TEXT,\n"
            + " chat_locked INTEGER DEFAULT 0\n"
            + ");";

    String players_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_players (\n"
            + " player_id VARCHAR(36) PRIMARY KEY,\n"
            + " current_group_id INTEGER DEFAULT -1,\n"
            + " active_messages_groups TEXT,\n"
            + " sound_enabled INTEGER DEFAULT 1,\n"
            + " sound_number INTEGER DEFAULT 1,\n"
            + " spy_enabled INTEGER,\n"
            + " messages_enabled INTEGER DEFAULT 1,\n"
            + " plugin_tips_enabled INTEGER DEFAULT 1,\n"
            + " notification_sound_tips_count INTEGER DEFAULT 0\n"
            + ");";

    String messages_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_messages (\n"
            + " id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
            + " group_id INTEGER NOT NULL,\n"
            + " sender_id VARCHAR(36) NOT NULL,\n"
            + " sent_date INTEGER NOT NULL,\n"
            + " message VARCHAR(256) NOT NULL\n"
            + ");";

    String invitations_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_invitations (\n"
            + " invited_player_id VARCHAR(36) NOT NULL,\n"
            + " inviting_group_id INTEGER NOT NULL,\n"
            + " PRIMARY KEY (invited_player_id, inviting_group_id)\n"
            + ");";

    String ranks_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_ranks (\n"
            + " group_id INTEGER NOT NULL,\n"
            + " player_uuid VARCHAR(36) NOT NULL,\n"
            + " rank VARCHAR(32) NOT NULL,\n"
            + " PRIMARY KEY (group_id, player_uuid),\n"
            + " FOREIGN KEY (group_id) REFERENCES groupchat_groups(id) ON DELETE CASCADE\n"
            + ");";

    private String schema_table_creation_query = "CREATE TABLE IF NOT EXISTS groupchat_schema_version (\n"
            + " SCHEMA_VERSION INTEGER DEFAULT 2\n"
            + ");";

    private GroupChat instance;

    /**
     * <p>
     * Creates a new Storage_SQLite instance: opens (creating it if needed) the database file in the plugin's data folder through a one-connection HikariCP pool
     * and creates or updates the plugin schema.
     * </p>
     * @param plugin The main class instance of GroupChat, used for finding the data folder and to provide logging.
     */
    public Storage_SQLite(GroupChat plugin) {
        this.instance = plugin;

        File dataFolder = instance.getDataFolder();
        if (!dataFolder.exists() && !dataFolder.mkdirs()) {
            instance.getLogger().severe("Could not create the plugin's data folder " + dataFolder.getAbsolutePath() + " for the SQLite database.");
        }
        File databaseFile = new File(dataFolder, DATABASE_FILE_NAME);

        config = new HikariConfig();
        config.setPoolName("GroupChat-SQLite");
        config.setDriverClassName("org.sqlite.JDBC");
        config.setJdbcUrl("jdbc:sqlite:" + databaseFile.getAbsolutePath());
        // SQLite leaves foreign keys off unless each connection turns them on; the ranks table relies on them to cascade group deletions.
        config.setConnectionInitSql("PRAGMA foreign_keys = ON");
        // One connection only: SQLite has a single writer, and the pool then serialises every access from the main thread and the async tasks.
        config.setMaximumPoolSize(1);
        config.setMinimumIdle(1);
        config.setLeakDetectionThreshold(10000);

        ds = new HikariDataSource(config);

        setupTables();
    }

    /**
     * Work done with the pool's connection, which may throw SQL errors.
     */
    @FunctionalInterface
    private interface ConnectionWork<T> {
        T run(Connection conn) throws SQLException;
    }

    /**
     * Handles the current row of a result set.
     */
    @FunctionalInterface
    private interface RowHandler {
        void handle(ResultSet rs) throws SQLException;
    }

    /**
     * Turns the current row of a result set into an object.
     */
    @FunctionalInterface
    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    /**
     * <p>
     * Binds the values, in order, to the statement's parameters: a Long with setLong, an Integer with setInt, and a String or null with setString.
     * </p>
     * <p>
     * A null thus binds SQL NULL. Callers unbox (with a cast to long) the values that must be present, so that a null one still fails with a NullPointerException.
     * </p>
     */
    private static void bind(PreparedStatement ps, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Long) {
                ps.setLong(i + 1, (Long) values[i]);
            } else if (values[i] instanceof Integer) {
                ps.setInt(i + 1, (Integer) values[i]);
            } else {
                ps.setString(i + 1, (String) values[i]);
            }
        }
    }

    /**
     * Borrows the pool's only connection, runs the work with it and gives it back. The work must not borrow another connection.
     */
    private <T> T withConnection(ConnectionWork<T> work) throws SQLException {
        Connection conn = null;
        try {
            conn = ds.getConnection();
            return work.run(conn);
        } finally {
            close(conn, null, null);
        }
    }

    /**
     * Runs a parameterised update on the given connection.
     */
    private int executeUpdate(Connection conn, String sql, Object... values) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            bind(ps, values);
            return ps.executeUpdate();
        } finally {
            close(null, ps, null);
        }
    }

    /**
     * Runs a parameterised SELECT on the given connection and hands each row, in order, to the handler.
     */
    private void forEachRow(Connection conn, String sql, RowHandler handler, Object... values) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            bind(ps, values);
            rs = ps.executeQuery();
            while (rs.next()) {
                handler.handle(rs);
            }
        } finally {
            close(null, ps, rs);
        }
    }

    /**
     * Runs a parameterised update on a borrowed connection; an SQL error is printed.
     */
    private void update(String sql, Object... values) {
        try {
            withConnection(conn -> executeUpdate(conn, sql, values));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the given statements, which take no values, one after another on a single connection, stopping at the first that fails.
     */
    private void executeStatements(String... statements) throws SQLException {
        withConnection(conn -> {
            for (String statement : statements) {
                executeUpdate(conn, statement);
            }
            return null;
        });
    }

    /**
     * Runs the work on a borrowed connection in one transaction: committed if it succeeds, rolled back and printed on an SQL error.
     */
    private void transaction(ConnectionWork<?> work) {
        Connection conn = null;
        try {
            conn = ds.getConnection();
            conn.setAutoCommit(false);
            work.run(conn);
            conn.commit();
        } catch (SQLException e) {
            rollback(conn);
            e.printStackTrace();
        } finally {
            close(conn, null, null);
        }
    }

    /**
     * Runs a parameterised SELECT on a borrowed connection and hands each row to the handler.
     * Returns false after printing an SQL error; rows handled before it stay handled.
     */
    private boolean query(String sql, RowHandler handler, Object... values) {
        try {
            withConnection(conn -> {
                forEachRow(conn, sql, handler, values);
                return null;
            });
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs a parameterised SELECT and returns its rows read by the reader, in order; on an SQL error, the rows read before it.
     */
    private <T> List<T> queryList(String sql, RowReader<T> reader, Object... values) {
        List<T> rows = new ArrayList<>();
        query(sql, rs -> rows.add(reader.read(rs)), values);
        return rows;
    }

    /**
     * Runs a parameterised SELECT and returns its first row read by the reader, or null if there is none or the query fails.
     */
    private <T> T queryFirst(String sql, RowReader<T> reader, Object... values) {
        List<T> rows = queryList(sql, reader, values);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Whether a parameterised SELECT returns any row; false if it fails.
     */
    private boolean exists(String sql, Object... values) {
        return !queryList(sql, rs -> Boolean.TRUE, values).isEmpty();
    }

    /**
     * Replaces the version stored in the schema table with the given one.
     */
    public void updateSchemaTable(int version) {
        transaction(conn -> {
            executeUpdate(conn, "DELETE FROM groupchat_schema_version");
            return executeUpdate(conn, "INSERT INTO groupchat_schema_version (SCHEMA_VERSION) VALUES (?)", version);
        });
    }

    private boolean tableExists(String table_name) {
        return Boolean.TRUE.equals(queryFirst("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", rs -> rs.getInt(1) > 0, table_name));
    }

    private boolean columnExists(String table_name, String column_name) {
        return Boolean.TRUE.equals(queryFirst("SELECT COUNT(*) FROM pragma_table_info(?) WHERE name = ?", rs -> rs.getInt(1) > 0, table_name, column_name));
    }

    /**
     * <p>
     * Gets the stored version of the database schema.
     * </p>
     * <p>
     * If the schema table does not exist or holds no value, the result is not marked as present and its version is zero.
     * </p>
     */
    private SchemaRetrievalResult getStoredSchema() {
        SchemaRetrievalResult schema = new SchemaRetrievalResult();
        schema.setVersion(0);

        if (!tableExists("groupchat_schema_version")) {
            return schema;
        }

        Integer version = queryFirst("SELECT SCHEMA_VERSION FROM groupchat_schema_version", rs -> rs.getInt("SCHEMA_VERSION"));
        if (version != null) {
            schema.setIsPresent(true);
            schema.setVersion(version);
        }
        return schema;
    }

    @Override
    public void setupTables() {
        try {
            SchemaRetrievalResult schema = getStoredSchema();
            if (!schema.isPresent()) {
                executeStatements(schema_table_creation_query);
                if (tableExists("groupchat_groups")) {
                    // Tables without a stored schema version predate versioning: bring them up to date as well.
                    updateOldTablesIfNeeded(schema);
                } else {
                    updateSchemaTable(latest_schema_version);
                }
            } else {
                updateOldTablesIfNeeded(schema);
            }

            if (tableExists("groupchat_groups") && !columnExists("groupchat_groups", "group_displayname")) {
                instance.getLogger().severe("The SQLite table groupchat_groups has the pre-3.0 layout, which can only be converted from MySQL. Groups will not load; move or delete "
                        + DATABASE_FILE_NAME + " to start afresh.");
            }

            executeStatements(groups_table_create_query, players_table_create_query, messages_table_create_query, invitations_table_create_query, ranks_table_create_query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteAllTables() {
        try {
            // groupchat_ranks goes before groupchat_groups, which it references.
            executeStatements("DROP TABLE IF EXISTS groupchat_ranks", "DROP TABLE IF EXISTS groupchat_groups", "DROP TABLE IF EXISTS groupchat_players",
                    "DROP TABLE IF EXISTS groupchat_messages", "DROP TABLE IF EXISTS groupchat_invitations", "DROP TABLE IF EXISTS groupchat_schema_version");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the columns introduced by schema version 2 to a version 1 groups table (only those that are missing) and records version 2.
     */
    private void updateOldTablesIfNeeded(SchemaRetrievalResult schema) {
        int existing_schema_version = schema.getVersion();

        if (existing_schema_version < 2) {
            try {
                if (tableExists("groupchat_groups")) {
                    if (!columnExists("groupchat_groups", "muted_players")) {
                        executeStatements("ALTER TABLE groupchat_groups ADD COLUMN muted_players TEXT");
                    }
                    if (!columnExists("groupchat_groups", "chat_locked")) {
                        executeStatements("ALTER TABLE groupchat_groups ADD COLUMN chat_locked INTEGER DEFAULT 0");
                    }
                }
                updateSchemaTable(2);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The UUID of a stored player ID, through the plugin's UUID cache.
     */
    private UUID uuid(String raw) {
        return instance.getUtils().getMainUtils().getPlayerUUIDFromString(raw);
    }

    /**
     * Turns a stored set such as "[uuid1, uuid2]" back into UUIDs, skipping empty entries; null counts as an empty set.
     */
    private Set<UUID> parseUUIDSet(String raw) {
        Set<UUID> uuids = new HashSet<>();
        if (raw == null) {
            return uuids;
        }
        for (String uuidStr : raw.replace("[", "").replace("]", "").split(", ")) {
            if (!uuidStr.isEmpty()) {
                uuids.add(uuid(uuidStr));
            }
        }
        return uuids;
    }

    /**
     * Builds a group from the current row of a result set over groupchat_groups.
     */
    private Group readGroup(ResultSet rs) throws SQLException {
        Group group = new Group(uuid(rs.getString("group_owner")), rs.getString("group_name"));
        group.setDisplayName(rs.getString("group_displayname"));
        group.setDescription(rs.getString("group_description"));
        group.setType(GroupType.valueOf(rs.getString("group_type")));
        group.setMembers(parseUUIDSet(rs.getString("group_members")));
        group.setBannedPlayers(parseUUIDSet(rs.getString("banned_players")));
        group.setMutedPlayers(parseUUIDSet(rs.getString("muted_players")));
        group.setChatLocked(rs.getInt("chat_locked") == 1);
        group.setID(rs.getLong("id"));
        return group;
    }

    @Override
    public Group saveGroup(Group group) {
        // An upsert updates the existing row in place (a REPLACE would delete it first and cascade the deletion to the group's ranks).
        update("INSERT INTO groupchat_groups (group_name, group_displayname, group_owner, group_members, group_description, group_type, banned_players, muted_players, chat_locked, id) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
                + "ON CONFLICT(id) DO UPDATE SET group_name = excluded.group_name, group_displayname = excluded.group_displayname, group_owner = excluded.group_owner, "
                + "group_members = excluded.group_members, group_description = excluded.group_description, group_type = excluded.group_type, "
                + "banned_players = excluded.banned_players, muted_players = excluded.muted_players, chat_locked = excluded.chat_locked",
                group.getName(), group.getDisplayName(), group.getOwner().toString(), group.getMembers().toString(), group.getDescription(), group.getType().toString(),
                group.getBannedPlayers().toString(), group.getMutedPlayers().toString(), group.isChatLocked() ? 1 : 0, (long) group.getID());
        return group;
    }

    @Override
    public Group getGroup(Long groupID) {
        return queryFirst("SELECT * FROM groupchat_groups WHERE id = ?", this::readGroup, (long) groupID);
    }

    @Override
    public boolean groupExists(Long groupID) {
        return exists("SELECT 1 FROM groupchat_groups WHERE id = ?", (long) groupID);
    }

    @Override
    public List<Group> getAllGroups() {
        return queryList("SELECT * FROM groupchat_groups ORDER BY id ASC", this::readGroup);
    }

    @Override
    public void deleteGroup(Long groupID) {
        update("DELETE FROM groupchat_groups WHERE id = ?", (long) groupID);
    }

    @Override
    public void deleteAllGroups() {
        update("DELETE FROM groupchat_groups");
    }

    /**
     * Builds player settings from the current row of a result set over groupchat_players.
     */
    private PlayerSettings readPlayerSettings(UUID playerUUID, ResultSet rs) throws SQLException {
        Long currentGroupID = rs.getLong("current_group_id");
        Set<Long> activeGroups = new HashSet<>();
        String activeGroupsRaw = rs.getString("active_messages_groups");
        if (activeGroupsRaw != null) {
            for (String groupStr : activeGroupsRaw.replace("[", "").replace("]", "").split(", ")) {
                if (Utils.isLong(groupStr)) {
                    activeGroups.add(Long.parseLong(groupStr));
                }
            }
        }
        boolean soundEnabled = Utils.getBooleanFromInt(rs.getInt("sound_enabled"));
        Integer soundNumber = rs.getInt("sound_number");
        boolean spyEnabled = Utils.getBooleanFromInt(rs.getInt("spy_enabled"));
        boolean messagesEnabled = Utils.getBooleanFromInt(rs.getInt("messages_enabled"));
        boolean pluginTipsEnabled = Utils.getBooleanFromInt(rs.getInt("plugin_tips_enabled"));
        Integer notificationSoundTipsCount = rs.getInt("notification_sound_tips_count");

        PlayerSettings settings = new PlayerSettings();
        settings.load(playerUUID, currentGroupID, activeGroups, soundNumber, soundEnabled, spyEnabled, messagesEnabled, pluginTipsEnabled, notificationSoundTipsCount);
        return settings;
    }

    @Override
    public List<PlayerSettings> getAllPlayerSettings() {
        return queryList("SELECT * FROM groupchat_players", rs -> readPlayerSettings(uuid(rs.getString("player_id")), rs));
    }

    @Override
    public PlayerSettings getPlayerSettings(UUID playerUUID) {
        return queryFirst("SELECT * FROM groupchat_players WHERE player_id = ?", rs -> readPlayerSettings(playerUUID, rs), playerUUID.toString());
    }

    @Override
    public boolean playerSettingsExists(UUID playerUUID) {
        return exists("SELECT 1 FROM groupchat_players WHERE player_id = ?", playerUUID.toString());
    }

    @Override
    public void savePlayerSettings(PlayerSettings playerSettings) {
        update("INSERT INTO groupchat_players (current_group_id, active_messages_groups, sound_enabled, sound_number, spy_enabled, messages_enabled, plugin_tips_enabled, notification_sound_tips_count, player_id) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) "
                + "ON CONFLICT(player_id) DO UPDATE SET current_group_id = excluded.current_group_id, active_messages_groups = excluded.active_messages_groups, "
                + "sound_enabled = excluded.sound_enabled, sound_number = excluded.sound_number, spy_enabled = excluded.spy_enabled, messages_enabled = excluded.messages_enabled, "
                + "plugin_tips_enabled = excluded.plugin_tips_enabled, notification_sound_tips_count = excluded.notification_sound_tips_count",
                (long) playerSettings.getCurrentGroupID(),
                playerSettings.getActiveGroups().toString(),
                Utils.getIntegerFromBoolean(playerSettings.isMessageNotificationSoundEnabled()),
                playerSettings.getMessageNotificationSoundNumber(),
                Utils.getIntegerFromBoolean(playerSettings.isMessageSpyEnabled()),
                Utils.getIntegerFromBoolean(playerSettings.areMessagesEnabled()),
                Utils.getIntegerFromBoolean(playerSettings.arePluginTipsEnabled()),
                playerSettings.getNotificationSoundTipsCount(),
                playerSettings.getPlayerUUID().toString());
    }

    @Override
    public void deletePlayerSettings(PlayerSettings playerSettings) {
        update("DELETE FROM groupchat_players WHERE player_id = ?", playerSettings.getPlayerUUID().toString());
    }

    @Override
    public void deleteAllPlayerSettings() {
        update("DELETE FROM groupchat_players");
    }

    /**
     * Builds an invitation from the current row of a result set over groupchat_invitations.
     */
    private Invitation readInvitation(ResultSet rs) throws SQLException {
        return new Invitation(uuid(rs.getString("invited_player_id")), rs.getLong("inviting_group_id"));
    }

    @Override
    public List<Invitation> getAllInvitations() {
        return queryList("SELECT * FROM groupchat_invitations", this::readInvitation);
    }

    @Override
    public List<Invitation> getInvitationsForPlayer(UUID playerUUID) {
        // The player is the one asked about, so the stored ID is not parsed again.
        return queryList("SELECT * FROM groupchat_invitations WHERE invited_player_id = ?", rs -> new Invitation(playerUUID, rs.getLong("inviting_group_id")), playerUUID.toString());
    }

    @Override
    public List<Invitation> getInvitationsFromGroup(Long groupID) {
        return queryList("SELECT * FROM groupchat_invitations WHERE inviting_group_id = ?", rs -> new Invitation(uuid(rs.getString("invited_player_id")), groupID), (long) groupID);
    }

    @Override
    public void saveInvitation(Invitation invitation) {
        // An invitation that is already stored is left as it is.
        update("INSERT OR IGNORE INTO groupchat_invitations (invited_player_id, inviting_group_id) VALUES (?, ?)",
                invitation.getInvitedPlayerUUID().toString(), (long) invitation.getInvitingGroupID());
    }

    @Override
    public void deleteInvitation(Invitation invitation) {
        update("DELETE FROM groupchat_invitations WHERE invited_player_id = ? AND inviting_group_id = ?",
                invitation.getInvitedPlayerUUID().toString(), (long) invitation.getInvitingGroupID());
    }

    @Override
    public Map<UUID, GROUP_RANK> getGroupRanksForGroup(Long groupID) {
        Map<UUID, GROUP_RANK> ranks = new HashMap<>();
        query("SELECT player_uuid, rank FROM groupchat_ranks WHERE group_id = ?",
                rs -> ranks.put(uuid(rs.getString("player_uuid")), GROUP_RANK.valueOf(rs.getString("rank"))), (long) groupID);
        return ranks;
    }

    @Override
    public void setGroupRankForPlayer(Long groupID, UUID playerUUID, GROUP_RANK rank) {
        update("INSERT INTO groupchat_ranks (group_id, player_uuid, rank) VALUES (?, ?, ?) ON CONFLICT(group_id, player_uuid) DO UPDATE SET rank = excluded.rank",
                (long) groupID, playerUUID.toString(), rank.name());
    }

    @Override
    public void removeGroupRankForPlayer(Long groupID, UUID playerUUID) {
        update("DELETE FROM groupchat_ranks WHERE group_id = ? AND player_uuid = ?", (long) groupID, playerUUID.toString());
    }

    /**
     * Replaces all stored ranks of the group with the given ones, in one transaction. A null map changes nothing.
     */
    @Override
    public void setGroupRanksForGroup(Long groupID, Map<UUID, GROUP_RANK> ranks) {
        if (ranks == null) return;
        transaction(conn -> {
            executeUpdate(conn, "DELETE FROM groupchat_ranks WHERE group_id = ?", (long) groupID);
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("INSERT INTO groupchat_ranks (group_id, player_uuid, rank) VALUES (?, ?, ?)");
                for (Map.Entry<UUID, GROUP_RANK> entry : ranks.entrySet()) {
                    bind(ps, (long) groupID, entry.getKey().toString(), entry.getValue().name());
                    ps.executeUpdate();
                }
            } finally {
                close(null, ps, null);
            }
            return null;
        });
    }

    @Override
    public void removeAllGroupRanksForGroup(Long groupID) {
        update("DELETE FROM groupchat_ranks WHERE group_id = ?", (long) groupID);
    }

    /**
     * Builds a message from the current row of a result set over groupchat_messages.
     */
    private Message readMessage(ResultSet rs) throws SQLException {
        return new Message(rs.getLong("id"), uuid(rs.getString("sender_id")), rs.getLong("group_id"), rs.getLong("sent_date"), rs.getString("message"));
    }

    /**
     * Runs a message query whose parameters are the given values (Long or String, in order; a null binds SQL NULL) and returns the messages in the order of the query,
     * or null if the query fails, as the MySQL storage does.
     */
    private List<Message> queryMessages(String sql, Object... parameters) {
        List<Message> messages = new ArrayList<>();
        return query(sql, rs -> messages.add(readMessage(rs)), parameters) ? messages : null;
    }

    /**
     * The SQL comparison operator matching the relation of a message's date to the given timestamp.
     */
    private static String getDateOperator(DateRelationType dateRelationType) {
        switch (dateRelationType) {
            case AFTER:
                return ">";
            case BEFORE:
                return "<";
            case SINCE:
                return ">=";
            case TO:
                return "<=";
            default:
                return null;
        }
    }

    /**
     * Runs a message query over the messages of a group (when no player is given), of a sender (when no group is given) or of a sender in a group,
     * restricted by the given date condition (none if null) whose parameters are the given timestamps, newest first; null if the query fails.
     */
    private List<Message> queryGroupMessages(Long groupID, String playerUUID, String dateCondition, Long... timestamps) {
        List<Object> parameters = new ArrayList<>();
        String condition;
        if (playerUUID == null) {
            condition = "group_id = ?";
            parameters.add(groupID);
        } else if (groupID == null) {
            condition = "sender_id = ?";
            parameters.add(playerUUID);
        } else {
            condition = "(group_id = ? AND sender_id = ?)";
            parameters.add(groupID);
            parameters.add(playerUUID);
        }
        if (dateCondition != null) {
            condition += " AND " + dateCondition;
        }
        Collections.addAll(parameters, timestamps);
        return queryMessages("SELECT * FROM groupchat_messages WHERE " + condition + " ORDER BY sent_date DESC", parameters.toArray());
    }

    @Override
    public List<Message> getMessagesFromHistory(Iterable<Long> ids) {
        List<Message> messages = new ArrayList<>();
        for (Long id : ids) {
            Message message = getMessageFromHistory(id);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    @Override
    public List<Message> getMessagesFromHistoryRelativeToDate(Long timestamp, DateRelationType dateRelationType) {
        String operator = dateRelationType == null ? null : getDateOperator(dateRelationType);
        if (operator == null) {
            return new ArrayList<>();
        }
        return queryMessages("SELECT * FROM groupchat_messages WHERE (sent_date " + operator + " ?) ORDER BY sent_date DESC", timestamp);
    }

    @Override
    public List<Message> getMessagesFromHistoryInDatesRange(Long startTimestamp, Long endTimestamp) {
        return queryMessages("SELECT * FROM groupchat_messages WHERE (sent_date >= ? AND sent_date <= ?) ORDER BY sent_date DESC", startTimestamp, endTimestamp);
    }

    @Override
    public List<Message> getGroupMessagesFromHistoryRelativeToDate(Long groupID, String playerUUID, Long timestamp, DateRelationType dateRelationType) {
        String operator = dateRelationType == null ? null : getDateOperator(dateRelationType);
        if (operator == null) {
            return new ArrayList<>();
        }
        return queryGroupMessages(groupID, playerUUID, "sent_date " + operator + " ?", timestamp);
    }

    @Override
    public List<Message> getGroupMessagesFromHistoryInDatesRange(Long groupID, String playerUUID, Long startTimestamp, Long endTimestamp) {
        return queryGroupMessages(groupID, playerUUID, "(sent_date >= ? AND sent_date <= ?)", startTimestamp, endTimestamp);
    }

    @Override
    public List<Message> getGroupMessagesFromHistory(Long groupID, String playerUUID) {
        return queryGroupMessages(groupID, playerUUID, null);
    }

    @Override
    public List<Message> getAllMessagesFromHistory() {
        return queryMessages("SELECT * FROM groupchat_messages ORDER BY sent_date DESC");
    }

    @Override
    public Message getMessageFromHistory(Long id) {
        List<Message> messages = queryMessages("SELECT * FROM groupchat_messages WHERE id = ?", id);
        return (messages == null || messages.isEmpty()) ? null : messages.get(0);
    }

    @Override
    public void saveMessage(Message message) {
        boolean contains_id = message.getId() != -1;
        String query;
        Object[] values;
        if (contains_id) {
            // A message with an ID is updated if it is stored, and inserted under that ID otherwise.
            query = "INSERT INTO groupchat_messages (group_id, sender_id, sent_date, message, id) VALUES (?, ?, ?, ?, ?) "
                    + "ON CONFLICT(id) DO UPDATE SET group_id = excluded.group_id, sender_id = excluded.sender_id, sent_date = excluded.sent_date, message = excluded.message";
            values = new Object[] { (long) message.getGroupID(), message.getSenderUUID().toString(), message.getDate(), message.getMessageContent(), (long) message.getId() };
        } else {
            query = "INSERT INTO groupchat_messages (group_id, sender_id, sent_date, message) VALUES (?, ?, ?, ?)";
            values = new Object[] { (long) message.getGroupID(), message.getSenderUUID().toString(), message.getDate(), message.getMessageContent() };
        }

        try {
            withConnection(conn -> {
                executeUpdate(conn, query, values);
                // A newly inserted message takes the ID generated by the database. The pool's only connection is still held, so last_insert_rowid() is this insert's.
                if (!contains_id) {
                    List<Long> keys = new ArrayList<>();
                    forEachRow(conn, "SELECT last_insert_rowid()", rs -> keys.add(rs.getLong(1)));
                    if (!keys.isEmpty() && keys.get(0) > 0) {
                        message.setId(keys.get(0));
                    } else {
                        throw new SQLException("Cannot get unique ID for newly created Message object. Check database setup & connection");
                    }
                }
                return null;
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean messageExists(Long id) {
        return exists("SELECT 1 FROM groupchat_messages WHERE id = ?", (long) id);
    }

    @Override
    public void deleteGroupMessages(Long groupID) {
        update("DELETE FROM groupchat_messages WHERE group_id = ?", (long) groupID);
    }

    @Override
    public void deleteMessage(Long id) {
        update("DELETE FROM groupchat_messages WHERE id = ?", (long) id);
    }

    @Override
    public void deleteMessages(List<Message> messages) {
        for (Message message : messages) {
            deleteMessage(message.getId());
        }
    }

    @Override
    public void deleteAllMessages() {
        update("DELETE FROM groupchat_messages");
    }

    private void rollback(Connection conn) {
        if (conn != null) {
            try {
                conn.rollback();
            } catch (SQLException ignored) {}
        }
    }

    @Override
    public void close(Connection conn, PreparedStatement ps, ResultSet res) {
        if (res != null) {
            try {
                res.close();
            } catch (SQLException ignored) {}
        }
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException ignored) {}
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ignored) {}
        }
    }

    @Override
    public void closePool() {
        if (ds != null && !ds.isClosed()) {
            ds.close();
        }
    }
}
