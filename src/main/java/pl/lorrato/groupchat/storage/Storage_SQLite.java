package pl.lorrato.groupchat.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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
     * Replaces the version stored in the schema table with the given one.
     */
    public void updateSchemaTable(int version) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement("DELETE FROM groupchat_schema_version");
            ps.executeUpdate();
            ps.close();
            ps = conn.prepareStatement("INSERT INTO groupchat_schema_version (SCHEMA_VERSION) VALUES (?)");
            ps.setInt(1, version);
            ps.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            rollback(conn);
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    private boolean tableExists(String table_name) {
        boolean table_exists = false;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?";
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setString(1, table_name);
            rs = ps.executeQuery();
            if (rs.next()) {
                table_exists = rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }
        return table_exists;
    }

    private boolean columnExists(String table_name, String column_name) {
        boolean column_exists = false;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT COUNT(*) FROM pragma_table_info(?) WHERE name = ?";
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setString(1, table_name);
            ps.setString(2, column_name);
            rs = ps.executeQuery();
            if (rs.next()) {
                column_exists = rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }
        return column_exists;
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

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT SCHEMA_VERSION FROM groupchat_schema_version";
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            rs = ps.executeQuery();
            if (rs.next()) {
                schema.setIsPresent(true);
                schema.setVersion(rs.getInt("SCHEMA_VERSION"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return schema;
    }

    /**
     * Runs the given statements, which take no values, one after another on a single connection.
     */
    private void executeStatements(String... statements) throws SQLException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            for (String statement : statements) {
                ps = conn.prepareStatement(statement);
                ps.executeUpdate();
                ps.close();
                ps = null;
            }
        } finally {
            close(conn, ps, null);
        }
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
        // groupchat_ranks goes before groupchat_groups, which it references.
        String[] tables = { "groupchat_ranks", "groupchat_groups", "groupchat_players", "groupchat_messages", "groupchat_invitations", "groupchat_schema_version" };

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = ds.getConnection();
            for (String table : tables) {
                ps = conn.prepareStatement("DROP TABLE IF EXISTS " + table);
                ps.executeUpdate();
                ps.close();
                ps = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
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
     * Turns a stored set such as "[uuid1, uuid2]" back into UUIDs, skipping empty entries; null counts as an empty set.
     */
    private Set<UUID> parseUUIDSet(String raw) {
        Set<UUID> uuids = new HashSet<>();
        if (raw == null) {
            return uuids;
        }
        for (String uuidStr : raw.replace("[", "").replace("]", "").split(", ")) {
            if (!uuidStr.isEmpty()) {
                uuids.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(uuidStr));
            }
        }
        return uuids;
    }

    /**
     * Builds a group from the current row of a result set over groupchat_groups.
     */
    private Group readGroup(ResultSet rs) throws SQLException {
        Group group = new Group(instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("group_owner")), rs.getString("group_name"));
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
        String sql = "INSERT INTO groupchat_groups (group_name, group_displayname, group_owner, group_members, group_description, group_type, banned_players, muted_players, chat_locked, id) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
                + "ON CONFLICT(id) DO UPDATE SET group_name = excluded.group_name, group_displayname = excluded.group_displayname, group_owner = excluded.group_owner, "
                + "group_members = excluded.group_members, group_description = excluded.group_description, group_type = excluded.group_type, "
                + "banned_players = excluded.banned_players, muted_players = excluded.muted_players, chat_locked = excluded.chat_locked";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, group.getName());
            ps.setString(2, group.getDisplayName());
            ps.setString(3, group.getOwner().toString());
            ps.setString(4, group.getMembers().toString());
            ps.setString(5, group.getDescription());
            ps.setString(6, group.getType().toString());
            ps.setString(7, group.getBannedPlayers().toString());
            ps.setString(8, group.getMutedPlayers().toString());
            ps.setInt(9, group.isChatLocked() ? 1 : 0);
            ps.setLong(10, group.getID());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
        return group;
    }

    @Override
    public Group getGroup(Long groupID) {
        Group group = null;
        String sql = "SELECT * FROM groupchat_groups WHERE id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            rs = ps.executeQuery();
            if (rs.next()) {
                group = readGroup(rs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return group;
    }

    @Override
    public boolean groupExists(Long groupID) {
        String sql = "SELECT 1 FROM groupchat_groups WHERE id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            rs = ps.executeQuery();
            return rs.next();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return false;
    }

    @Override
    public List<Group> getAllGroups() {
        List<Group> groups = new ArrayList<>();
        String sql = "SELECT * FROM groupchat_groups ORDER BY id ASC";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                groups.add(readGroup(rs));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return groups;
    }

    @Override
    public void deleteGroup(Long groupID) {
        String sql = "DELETE FROM groupchat_groups WHERE id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public void deleteAllGroups() {
        String sql = "DELETE FROM groupchat_groups";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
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
        List<PlayerSettings> allPlayersSettings = new ArrayList<>();
        String sql = "SELECT * FROM groupchat_players";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                UUID playerUUID = instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("player_id"));
                allPlayersSettings.add(readPlayerSettings(playerUUID, rs));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return allPlayersSettings;
    }

    @Override
    public PlayerSettings getPlayerSettings(UUID playerUUID) {
        PlayerSettings playerSettings = null;
        String sql = "SELECT * FROM groupchat_players WHERE player_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerUUID.toString());
            rs = ps.executeQuery();
            if (rs.next()) {
                playerSettings = readPlayerSettings(playerUUID, rs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return playerSettings;
    }

    @Override
    public boolean playerSettingsExists(UUID playerUUID) {
        boolean playerSettingsExists = false;
        String sql = "SELECT 1 FROM groupchat_players WHERE player_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerUUID.toString());
            rs = ps.executeQuery();
            playerSettingsExists = rs.next();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return playerSettingsExists;
    }

    @Override
    public void savePlayerSettings(PlayerSettings playerSettings) {
        String sql = "INSERT INTO groupchat_players (current_group_id, active_messages_groups, sound_enabled, sound_number, spy_enabled, messages_enabled, plugin_tips_enabled, notification_sound_tips_count, player_id) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) "
                + "ON CONFLICT(player_id) DO UPDATE SET current_group_id = excluded.current_group_id, active_messages_groups = excluded.active_messages_groups, "
                + "sound_enabled = excluded.sound_enabled, sound_number = excluded.sound_number, spy_enabled = excluded.spy_enabled, messages_enabled = excluded.messages_enabled, "
                + "plugin_tips_enabled = excluded.plugin_tips_enabled, notification_sound_tips_count = excluded.notification_sound_tips_count";

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, playerSettings.getCurrentGroupID());
            ps.setString(2, playerSettings.getActiveGroups().toString());
            ps.setInt(3, Utils.getIntegerFromBoolean(playerSettings.isMessageNotificationSoundEnabled()));
            ps.setInt(4, playerSettings.getMessageNotificationSoundNumber());
            ps.setInt(5, Utils.getIntegerFromBoolean(playerSettings.isMessageSpyEnabled()));
            ps.setInt(6, Utils.getIntegerFromBoolean(playerSettings.areMessagesEnabled()));
            ps.setInt(7, Utils.getIntegerFromBoolean(playerSettings.arePluginTipsEnabled()));
            ps.setInt(8, playerSettings.getNotificationSoundTipsCount());
            ps.setString(9, playerSettings.getPlayerUUID().toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public void deletePlayerSettings(PlayerSettings playerSettings) {
        String sql = "DELETE FROM groupchat_players WHERE player_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerSettings.getPlayerUUID().toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public void deleteAllPlayerSettings() {
        String sql = "DELETE FROM groupchat_players";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public List<Invitation> getAllInvitations() {
        List<Invitation> invitations = new ArrayList<>();
        String sql = "SELECT * FROM groupchat_invitations";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                UUID invitedPlayerUUID = instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("invited_player_id"));
                Long invitingGroupID = rs.getLong("inviting_group_id");
                invitations.add(new Invitation(invitedPlayerUUID, invitingGroupID));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return invitations;
    }

    @Override
    public List<Invitation> getInvitationsForPlayer(UUID playerUUID) {
        List<Invitation> invitations = new ArrayList<>();
        String sql = "SELECT * FROM groupchat_invitations WHERE invited_player_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerUUID.toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                Long invitingGroupID = rs.getLong("inviting_group_id");
                invitations.add(new Invitation(playerUUID, invitingGroupID));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return invitations;
    }

    @Override
    public List<Invitation> getInvitationsFromGroup(Long groupID) {
        List<Invitation> invitations = new ArrayList<>();
        String sql = "SELECT * FROM groupchat_invitations WHERE inviting_group_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            rs = ps.executeQuery();
            while (rs.next()) {
                UUID invitedPlayerUUID = instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("invited_player_id"));
                invitations.add(new Invitation(invitedPlayerUUID, groupID));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return invitations;
    }

    @Override
    public void saveInvitation(Invitation invitation) {
        // An invitation that is already stored is left as it is.
        String sql = "INSERT OR IGNORE INTO groupchat_invitations (invited_player_id, inviting_group_id) VALUES (?, ?)";
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, invitation.getInvitedPlayerUUID().toString());
            ps.setLong(2, invitation.getInvitingGroupID());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public void deleteInvitation(Invitation invitation) {
        String sql = "DELETE FROM groupchat_invitations WHERE invited_player_id = ? AND inviting_group_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, invitation.getInvitedPlayerUUID().toString());
            ps.setLong(2, invitation.getInvitingGroupID());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public Map<UUID, GROUP_RANK> getGroupRanksForGroup(Long groupID) {
        Map<UUID, GROUP_RANK> ranks = new HashMap<>();
        String sql = "SELECT player_uuid, rank FROM groupchat_ranks WHERE group_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            rs = ps.executeQuery();
            while (rs.next()) {
                UUID uuid = instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("player_uuid"));
                GROUP_RANK rank = GROUP_RANK.valueOf(rs.getString("rank"));
                ranks.put(uuid, rank);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return ranks;
    }

    @Override
    public void setGroupRankForPlayer(Long groupID, UUID playerUUID, GROUP_RANK rank) {
        String sql = "INSERT INTO groupchat_ranks (group_id, player_uuid, rank) VALUES (?, ?, ?) "
                + "ON CONFLICT(group_id, player_uuid) DO UPDATE SET rank = excluded.rank";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            ps.setString(2, playerUUID.toString());
            ps.setString(3, rank.name());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public void removeGroupRankForPlayer(Long groupID, UUID playerUUID) {
        String sql = "DELETE FROM groupchat_ranks WHERE group_id = ? AND player_uuid = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            ps.setString(2, playerUUID.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    /**
     * Replaces all stored ranks of the group with the given ones, in one transaction. A null map changes nothing.
     */
    @Override
    public void setGroupRanksForGroup(Long groupID, Map<UUID, GROUP_RANK> ranks) {
        if (ranks == null) return;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement("DELETE FROM groupchat_ranks WHERE group_id = ?");
            ps.setLong(1, groupID);
            ps.executeUpdate();
            ps.close();
            ps = conn.prepareStatement("INSERT INTO groupchat_ranks (group_id, player_uuid, rank) VALUES (?, ?, ?)");
            for (Map.Entry<UUID, GROUP_RANK> entry : ranks.entrySet()) {
                ps.setLong(1, groupID);
                ps.setString(2, entry.getKey().toString());
                ps.setString(3, entry.getValue().name());
                ps.executeUpdate();
            }
            conn.commit();
        } catch (SQLException e) {
            rollback(conn);
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public void removeAllGroupRanksForGroup(Long groupID) {
        String sql = "DELETE FROM groupchat_ranks WHERE group_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    /**
     * Builds a message from the current row of a result set over groupchat_messages.
     */
    private Message readMessage(ResultSet rs) throws SQLException {
        return new Message(rs.getLong("id"),
                instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("sender_id")),
                rs.getLong("group_id"),
                rs.getLong("sent_date"),
                rs.getString("message"));
    }

    /**
     * Runs a message query whose parameters are the given values (Long or String, in order) and returns the messages in the order of the query,
     * or null if the query fails, as the MySQL storage does.
     */
    private List<Message> queryMessages(String query, Object... parameters) {
        List<Message> messages = new ArrayList<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] instanceof Long) {
                    ps.setLong(i + 1, (Long) parameters[i]);
                } else {
                    ps.setString(i + 1, (String) parameters[i]);
                }
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                messages.add(readMessage(rs));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            messages = null;
        } finally {
            close(conn, ps, rs);
        }
        return messages;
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
        if (playerUUID == null) {
            return queryMessages("SELECT * FROM groupchat_messages WHERE group_id = ? AND sent_date " + operator + " ? ORDER BY sent_date DESC", groupID, timestamp);
        } else if (groupID == null) {
            return queryMessages("SELECT * FROM groupchat_messages WHERE sender_id = ? AND sent_date " + operator + " ? ORDER BY sent_date DESC", playerUUID, timestamp);
        } else {
            return queryMessages("SELECT * FROM groupchat_messages WHERE group_id = ? AND sender_id = ? AND sent_date " + operator + " ? ORDER BY sent_date DESC", groupID, playerUUID, timestamp);
        }
    }

    @Override
    public List<Message> getGroupMessagesFromHistoryInDatesRange(Long groupID, String playerUUID, Long startTimestamp, Long endTimestamp) {
        if (playerUUID == null) {
            return queryMessages("SELECT * FROM groupchat_messages WHERE group_id = ? AND (sent_date >= ? AND sent_date <= ?) ORDER BY sent_date DESC", groupID, startTimestamp, endTimestamp);
        } else if (groupID == null) {
            return queryMessages("SELECT * FROM groupchat_messages WHERE sender_id = ? AND (sent_date >= ? AND sent_date <= ?) ORDER BY sent_date DESC", playerUUID, startTimestamp, endTimestamp);
        } else {
            return queryMessages("SELECT * FROM groupchat_messages WHERE (group_id = ? AND sender_id = ?) AND (sent_date >= ? AND sent_date <= ?) ORDER BY sent_date DESC", groupID, playerUUID, startTimestamp, endTimestamp);
        }
    }

    @Override
    public List<Message> getGroupMessagesFromHistory(Long groupID, String playerUUID) {
        if (playerUUID == null) {
            return queryMessages("SELECT * FROM groupchat_messages WHERE group_id = ? ORDER BY sent_date DESC", groupID);
        } else if (groupID == null) {
            return queryMessages("SELECT * FROM groupchat_messages WHERE sender_id = ? ORDER BY sent_date DESC", playerUUID);
        } else {
            return queryMessages("SELECT * FROM groupchat_messages WHERE group_id = ? AND sender_id = ? ORDER BY sent_date DESC", groupID, playerUUID);
        }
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
        if (contains_id) {
            // A message with an ID is updated if it is stored, and inserted under that ID otherwise.
            query = "INSERT INTO groupchat_messages (group_id, sender_id, sent_date, message, id) VALUES (?, ?, ?, ?, ?) "
                    + "ON CONFLICT(id) DO UPDATE SET group_id = excluded.group_id, sender_id = excluded.sender_id, sent_date = excluded.sent_date, message = excluded.message";
        } else {
            query = "INSERT INTO groupchat_messages (group_id, sender_id, sent_date, message) VALUES (?, ?, ?, ?)";
        }

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet keys = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setLong(1, message.getGroupID());
            ps.setString(2, message.getSenderUUID().toString());
            ps.setLong(3, message.getDate());
            ps.setString(4, message.getMessageContent());
            if (contains_id) {
                ps.setLong(5, message.getId());
            }
            ps.executeUpdate();
            ps.close();
            ps = null;

            // A newly inserted message takes the ID generated by the database. The pool's only connection is still held, so last_insert_rowid() is this insert's.
            if (!contains_id) {
                ps = conn.prepareStatement("SELECT last_insert_rowid()");
                keys = ps.executeQuery();
                if (keys.next() && keys.getLong(1) > 0) {
                    message.setId(keys.getLong(1));
                } else {
                    throw new SQLException("Cannot get unique ID for newly created Message object. Check database setup & connection");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, keys);
        }
    }

    @Override
    public boolean messageExists(Long id) {
        String query = "SELECT 1 FROM groupchat_messages WHERE id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean exists = false;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setLong(1, id);
            rs = ps.executeQuery();
            exists = rs.next();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return exists;
    }

    @Override
    public void deleteGroupMessages(Long groupID) {
        String query = "DELETE FROM groupchat_messages WHERE group_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setLong(1, groupID);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public void deleteMessage(Long id) {
        String query = "DELETE FROM groupchat_messages WHERE id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setLong(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    @Override
    public void deleteMessages(List<Message> messages) {
        for (Message message : messages) {
            deleteMessage(message.getId());
        }
    }

    @Override
    public void deleteAllMessages() {
        String query = "DELETE FROM groupchat_messages";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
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
