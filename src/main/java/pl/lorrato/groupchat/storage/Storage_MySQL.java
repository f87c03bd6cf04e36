/*
 * Keeps the chat plugin's groups, player settings, invitations, per-group ranks and message
 * history in a MySQL database reached through a small HikariCP pool, and maps each table row to
 * and from the plugin's data objects. The constructor builds the pool and then either migrates an
 * old-format database or creates the tables, and the other methods work against those tables. Each
 * operation borrows its own pooled connection, runs one or a few prepared statements in the pool's
 * default autocommit mode, prints any SQLException and hands the connection back through close.
 * Sets of players and group ids are stored as their Java toString text and parsed back by
 * stripping brackets and splitting on ", ". A single-row schema version table records which column
 * changes have been applied.
 */
package pl.lorrato.groupchat.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
import pl.lorrato.groupchat.storage.data.Pre3_0Group;
import pl.lorrato.groupchat.storage.data.Pre3_0PlayerSettings;
import pl.lorrato.groupchat.storage.data.SchemaRetrievalResult;
import pl.lorrato.groupchat.utils.Utils;

/**
 * <p>
 * Implementation of the {@link Storage} interface based on MySQL. It uses HikariCP to provide an efficient connection pool, minimising the time spent creating new, fresh connections.
 * </p>
 * <p>
 * Pre-3.0 tables are converted to the current format if needed, and a schema version table is kept so that older tables can be updated when the structure changes.
 * </p>
 */
public class Storage_MySQL implements Storage, Pre3_0Storage {

    /**
     * The config is kept after the pool is built. ds is the pool that every method borrows
     * connections from and that closePool shuts down.
     */
    private HikariConfig config;
    private HikariDataSource ds;

    /**
     * Latest schema version number, written to the schema table when the tables are created from scratch.
     */
    private final int latest_schema_version = 2;

    /**
     * Members, banned and muted players are stored in TEXT columns as the toString of a set of
     * UUIDs, for example "[uuid1, uuid2]", and the getters below parse that form back. chat_locked
     * holds 1 for locked and 0 otherwise. The id has AUTO_INCREMENT, but saveGroup always supplies
     * it explicitly.
     */
    String groups_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_groups (\n"
            + " id BIGINT PRIMARY KEY AUTO_INCREMENT,\n"
            + " group_name VARCHAR(256) NOT NULL,\n"
            + " group_displayname VARCHAR(256) NOT NULL,\n"
            + " group_type VARCHAR(16) NOT NULL,\n"
            + " group_description VARCHAR(256),\n"
            + " group_owner VARCHAR(36) NOT NULL,\n"
            + " group_members TEXT NOT NULL,\n"
            + " banned_players TEXT,\n"
            + " muted_players TEXT,\n"
            + " chat_locked INT(1) DEFAULT 0\n"
            + ");";

    /**
     * current_group_id defaults to -1, the same value the Pre-3.0 conversion stores when a
     * player's old current group is unknown. active_messages_groups holds the toString of a set of
     * group ids, such as "[3, 7]". The INT(1) flags hold the 1 or 0 that savePlayerSettings writes
     * through Utils.getIntegerFromBoolean.
     */
    String players_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_players (\n"
            + " player_id VARCHAR(36) PRIMARY KEY,\n"
            + "	current_group_id BIGINT DEFAULT -1,\n"
            + " active_messages_groups TEXT,\n"
            + " sound_enabled INT(1) DEFAULT 1,\n"
            + " sound_number INT(3) DEFAULT 1,\n"
            + " spy_enabled INT(1),\n"
            + " messages_enabled INT(1) DEFAULT 1,\n"
            + " plugin_tips_enabled INT(1) DEFAULT 1,\n"
            + " notification_sound_tips_count INT(1) DEFAULT 0\n"
            + ");";

    /**
     * sent_date is a BIGINT timestamp that the history queries compare and sort numerically. The
     * message column limits the text to 256 characters.
     */
    String messages_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_messages (\n"
            + " id BIGINT PRIMARY KEY AUTO_INCREMENT,\n"
            + " group_id BIGINT NOT NULL,\n"
            + " sender_id VARCHAR(36) NOT NULL,\n"
            + "	sent_date BIGINT(20) NOT NULL,\n"
            + "	message VARCHAR(256) NOT NULL\n"
            + ");";

    /**
     * The composite primary key allows one row per player and group pair. Saving the same
     * invitation twice therefore fails on the second INSERT, and that error is only printed.
     */
    String invitations_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_invitations (\n"
            + " invited_player_id VARCHAR(36) NOT NULL,\n"
            + " inviting_group_id BIGINT NOT NULL,\n"
            + " PRIMARY KEY (invited_player_id, inviting_group_id)\n"
            + ");";

    /**
     * The foreign key with ON DELETE CASCADE removes a group's rank rows when its groupchat_groups
     * row is deleted. It also means this table must be created after groupchat_groups and dropped
     * before it.
     */
    String ranks_table_create_query = "CREATE TABLE IF NOT EXISTS groupchat_ranks (\n"
            + " group_id BIGINT NOT NULL,\n"
            + " player_uuid VARCHAR(36) NOT NULL,\n"
            + " rank VARCHAR(32) NOT NULL,\n"
            + " PRIMARY KEY (group_id, player_uuid),\n"
            + " FOREIGN KEY (group_id) REFERENCES groupchat_groups(id) ON DELETE CASCADE\n"
            + ");";

    /**
     * The column default is latest_schema_version, but setupTables still inserts the version
     * explicitly. The table normally holds exactly one row, written by updateSchemaTable.
     */
    private String schema_table_creation_query = "CREATE TABLE IF NOT EXISTS groupchat_schema_version (\n"
            + "	SCHEMA_VERSION INT(6) DEFAULT " + latest_schema_version + "\n"
            + ");";

    /**
     * Connection details are copied from the plugin settings in the constructor. dbname is also
     * bound into the information_schema lookups, so those checks only look inside the configured
     * database.
     */
    private String dbaddress;
    private String dbname;
    private String dbuser;
    private String dbpass;
    private int dbport;

    /**
     * Plugin instance used for settings, logging and the UUID parsing helpers that every row
     * mapper calls.
     */
    private GroupChat instance;

    /**
     * <p>
     * Creates a new Storage_MySQL instance, getting database details from the plugin's settings, using them to generate the hikari config and creating the default plugin schema if needed.
     * </p>
     * <p>
     * It also checks if the database contains Pre-3.0 tables, in order to start the conversion of existing data to a newer format.
     * </p>
     * @param plugin The main class instance of GroupChat, used for getting the database configuration and to provide logging.
     */
    public Storage_MySQL(GroupChat plugin) {
        // The settings are read only here, and the pool is built once from them, so later changes
        // to the settings do not reach this pool.
        this.instance = plugin;

        dbaddress = instance.getSettings().DB_HOST;
        dbname = instance.getSettings().DB_NAME;
        dbuser = instance.getSettings().DB_USER;
        dbpass = instance.getSettings().DB_PASS;
        dbport = instance.getSettings().DB_PORT;

        config = new HikariConfig();
        config.setJdbcUrl("jdbc:mysql://" + dbaddress + ":" + dbport + "/" + dbname);
        config.setUsername(dbuser);
        config.setPassword(dbpass);
        // These Connector/J properties turn on a per-connection cache of up to 250 prepared
        // statements, each up to 2048 characters of SQL, prepared on the server side. useUnicode
        // and characterEncoding make the driver exchange text as UTF-8.
        config.addDataSourceProperty("cachePrepStmts", "true");
        config.addDataSourceProperty("prepStmtCacheSize", "250");
        config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        config.addDataSourceProperty("useServerPrepStmts", true);
        config.addDataSourceProperty("characterEncoding", "utf8");
        config.addDataSourceProperty("useUnicode", true);
        // HikariCP's leak threshold is in milliseconds, so a connection held for more than 10
        // seconds is logged as a possible leak. The pool holds at most 3 connections, and
        // updateOldTablesIfNeeded uses two of them at once when it calls updateSchemaTable while
        // still holding its own.
        config.setLeakDetectionThreshold(10000);
        config.setMaximumPoolSize(3);

        ds = new HikariDataSource(config);

        // The Pre-3.0 conversion sets up the tables itself.
        if (!convertPre3_0StorageIfNeeded()) {
            setupTables();
        }
    }

    /**
     * Builds the insert by concatenating the int, so 2 gives INSERT INTO groupchat_schema_version
     * (SCHEMA_VERSION) VALUES (2);. Because value is an int, only digits and a minus sign can
     * enter the SQL text.
     */
    private String getSchemaTableInsertQueryForVersion(int value) {
        return "INSERT INTO groupchat_schema_version (SCHEMA_VERSION) VALUES (" + value + ");";
    }

    /**
     * Replaces the version stored in the schema table with the given one.
     */
    public void updateSchemaTable(int version) {
        // Deleting every row before inserting keeps the table at a single row, so getStoredSchema
        // and updateOldTablesIfNeeded, which read only the first row, see the new version. The two
        // statements commit separately. If the insert fails, the table stays empty, and the next
        // start finds no stored version and stamps the latest one.
        String delete_query = "DELETE FROM groupchat_schema_version";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(delete_query);
            ps.execute();
            ps.close();
            ps = conn.prepareStatement(getSchemaTableInsertQueryForVersion(version));
            ps.execute();
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    /**
     * Counts matching rows in information_schema for the configured database. COUNT(*) always
     * yields one row, so the result is true only when that count is above zero. Any SQLException
     * gives false, and errors with code 1146 are not even printed.
     */
    private boolean tableExists(String table_name) {
        boolean table_exists = false;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ? AND table_name = ?";
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setString(1, dbname);
            ps.setString(2, table_name);
            rs = ps.executeQuery();
            // isBeforeFirst checks that a row came back before next moves onto the count.
            if (rs.isBeforeFirst() && rs.next()) {
                table_exists = rs.getInt(1) > 0;
            }
        } catch(SQLException e) {
            if (e.getErrorCode() != 1146) {
                e.printStackTrace();
            }
        } finally {
            close(conn, ps, null);
        }
        return table_exists;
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
        // The result is also absent, with version 0, when the table exists but has no row. In that
        // case setupTables treats the database as new and stamps the latest version without
        // running migrations.
        SchemaRetrievalResult schema = new SchemaRetrievalResult();
        int stored_schema_version = 0;

        // The existence check comes first, so a database without the schema table yields an absent
        // result without a failing query.
        if (!tableExists("groupchat_schema_version")) {
            schema.setVersion(stored_schema_version);
            return schema;
        }

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT * FROM groupchat_schema_version";
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            rs = ps.executeQuery();
            // Only the first row is read, which is enough because updateSchemaTable keeps at most
            // one.
            if (rs.isBeforeFirst()) {
                rs.next();
                stored_schema_version = rs.getInt("SCHEMA_VERSION");
                // Presence is set only here, so a failed query and an empty table both leave the
                // result absent.
                schema.setIsPresent(true);
                schema.setVersion(stored_schema_version);
            }
        } catch (SQLException e) {
            if (e.getErrorCode() != 1146) {
                e.printStackTrace();
            }
        } finally {
            close(conn, ps, null);
        }

        return schema;
    }

    /**
     * The schema table is handled first so that an existing database is migrated with ALTER TABLE
     * before the CREATE TABLE IF NOT EXISTS statements run. Those leave existing tables untouched
     * and could never add new columns themselves. A database without a stored version gets the
     * schema table created and stamped with latest_schema_version, skipping every migration. The
     * five data tables are then created on one connection, groups before ranks because of the
     * ranks foreign key. The first SQLException stops the remaining creations and is printed.
     */
    @Override
    public void setupTables() {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            SchemaRetrievalResult schema = getStoredSchema();
            if (!schema.isPresent()) {
                conn = ds.getConnection();
                ps = conn.prepareStatement(schema_table_creation_query);
                ps.executeUpdate();
                ps.close();
                // The connection is closed before updateSchemaTable borrows its own, so this path
                // holds only one pooled connection at a time.
                conn.close();
                updateSchemaTable(latest_schema_version);
            } else {
                updateOldTablesIfNeeded(schema);
            }

            // Each CREATE has no effect on a table that already exists, so this block runs
            // unchanged on every start.
            conn = ds.getConnection();
            ps = conn.prepareStatement(groups_table_create_query);
            ps.executeUpdate();
            ps = conn.prepareStatement(players_table_create_query);
            ps.executeUpdate();
            ps = conn.prepareStatement(messages_table_create_query);
            ps.executeUpdate();
            ps = conn.prepareStatement(invitations_table_create_query);
            ps.executeUpdate();
            ps = conn.prepareStatement(ranks_table_create_query);
            ps.executeUpdate();
            close(conn, ps, null);
        } catch (SQLException e) {
            close(conn, ps, null);
            e.printStackTrace();
        }
    }

    /**
     * Drops every plugin table, including the schema version table, each on a fresh connection.
     * groupchat_ranks comes first because its foreign key references groupchat_groups, and MySQL
     * refuses to drop a table that another table's foreign key still references. The first failure
     * stops the loop and leaves the later tables in place.
     */
    @Override
    public void deleteAllTables() {
        String[] tables = { "groupchat_ranks", "groupchat_groups", "groupchat_players", "groupchat_messages", "groupchat_invitations", "groupchat_schema_version" };

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            for (String table : tables) {
                conn = ds.getConnection();
                ps = conn.prepareStatement("DROP TABLE IF EXISTS " + table);
                ps.executeUpdate();
                ps.close();
                conn.close();
            }
        } catch (SQLException e) {
            close(conn, ps, null);
            e.printStackTrace();
        }
    }

    /**
     * Migrates a database in the Pre-3.0 layout. All old groups and player settings are read into
     * memory first, because deleteAllTables below destroys them. They are mapped to current
     * objects, the tables are recreated and the objects are saved. Groups keep their old numeric
     * id, and a map from each old group UUID to that id turns the players' UUID references into
     * ids. Returns true only when the migration ran, which tells the constructor not to call
     * setupTables again.
     */
    private boolean convertPre3_0StorageIfNeeded() {
        // areTablesAlreadyCreated must come first. isConnectedToPre3_0Database also answers true
        // when groupchat_groups does not exist at all, so an empty database would otherwise be
        // taken for an old one.
        if (areTablesAlreadyCreated() && isConnectedToPre3_0Database()) {
            List<Pre3_0Group> oldGroups = getAllPre3_0Groups();
            List<Pre3_0PlayerSettings> oldAllPlayerSettings = getAllPre3_0PlayerSettings();

            int oldGroupsCount = oldGroups.size();
            int oldPlayersSettingsCount = oldAllPlayerSettings.size();

            // Old ids are ints and are widened to long. Since saveGroup inserts the id explicitly,
            // each group's new row keeps the same id. For example, an old group with UUID u and id
            // 5 becomes row 5, and every player reference to u becomes 5.
            Map<UUID, Long> groupUUIDToLongIDMap = new HashMap<>();
            oldGroups.forEach(oldGroup -> groupUUIDToLongIDMap.put(oldGroup.getUUID(), (long) oldGroup.getID()));

            List<Group> newGroups = new ArrayList<>();
            for (Pre3_0Group oldGroup : oldGroups) {
                String shortName = oldGroup.getShortName();
                UUID owner = oldGroup.getOwner();
                Long id = groupUUIDToLongIDMap.get(oldGroup.getUUID());
                Set<UUID> members = oldGroup.getMembers();
                Set<UUID> bannedPlayers = oldGroup.getBannedPlayers();
                String description = oldGroup.getDescription();
                GroupType type = oldGroup.getType();

                // Muted players and the chat lock are not carried over, because Pre-3.0 groups
                // have neither. The new group keeps whatever the Group constructor and setters
                // give it.
                Group newGroup = new Group(owner, shortName);
                newGroup.setID(id);
                newGroup.setMembers(members);
                newGroup.setBannedPlayers(bannedPlayers);
                newGroup.setDescription(description);
                newGroup.setType(type);
                newGroups.add(newGroup);
            }

            List<PlayerSettings> newAllPlayerSettings = new ArrayList<>();
            for (Pre3_0PlayerSettings oldPlayerSettings : oldAllPlayerSettings) {
                UUID playerUUID = oldPlayerSettings.getPlayerUUID();
                // A current group UUID that matches no old group, including a null one, falls back
                // to -1L, the column's default.
                Long currentGroupID = groupUUIDToLongIDMap.getOrDefault(oldPlayerSettings.getCurrentGroupUUID(), -1L);
                Set<Long> activeGroups = new HashSet<>();
                // Active groups whose UUID matches no old group are dropped, so no id is stored
                // for them.
                oldPlayerSettings.getActiveGroups().stream().filter(groupUUIDToLongIDMap::containsKey)
                        .forEach(activeGroupUUID -> activeGroups.add(groupUUIDToLongIDMap.get(activeGroupUUID)));

                PlayerSettings newPlayerSettings = new PlayerSettings();
                // Only the UUID, current group and active groups are passed, so every other
                // setting is whatever this load overload leaves.
                newPlayerSettings.load(playerUUID, currentGroupID, activeGroups);
                newAllPlayerSettings.add(newPlayerSettings);
            }

            // Everything needed is already held in newGroups and newAllPlayerSettings. The drop
            // also removes the schema table, so setupTables below finds no stored version.
            deleteAllTables();
            // The pooled connections keep server-side statements prepared on the old tables
            // (cachePrepStmts, useServerPrepStmts), which fail on the new ones: start afresh.
            ds.getHikariPoolMXBean().softEvictConnections();
            // With no schema row left, setupTables creates all tables fresh and stamps
            // latest_schema_version, skipping the column migrations.
            setupTables();
            // groupExists is false for every id on the empty table, so each saveGroup takes its
            // INSERT path with the old id.
            newGroups.forEach(newGroup -> saveGroup(newGroup));
            newAllPlayerSettings.forEach(newPlayer -> savePlayerSettings(newPlayer));

            String message = "Updated database from very old version of GroupChat. <groupscount> groupchat(s) and <playerscount> player(s) data have been migrated.";
            // replaceAll treats its first argument as a regex, but the placeholders contain no
            // special characters, so they are replaced literally. For example, 4 groups and 10
            // players give "4 groupchat(s) and 10 player(s) data have been migrated."
            instance.getLogger().info(message.replaceAll("<groupscount>", String.valueOf(oldGroupsCount)).replaceAll("<playerscount>", String.valueOf(oldPlayersSettingsCount)));
            return true;
        }

        return false;
    }

    /**
     * Applies column migrations to an existing database in ascending version order. It rereads the
     * stored version instead of trusting the passed result, and falls back to that result's
     * version if the read returns no row or fails. Each block for version n must raise the stored
     * version to n only after its statements succeed.
     */
    private void updateOldTablesIfNeeded(SchemaRetrievalResult schema) {
        int existing_schema_version = schema.getVersion();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT * FROM groupchat_schema_version";
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                rs.next();
                existing_schema_version = rs.getInt("SCHEMA_VERSION");
            }
        } catch (SQLException e) {
            if (e.getErrorCode() != 1146) {
                e.printStackTrace();
            }
        } finally {
            close(conn, ps, null);
        }

        // Databases below version 2 lack muted_players and chat_locked on groupchat_groups. Rows
        // that already exist get NULL for muted_players, which the getters read as an empty list.
        // If either ALTER fails, for example because the column already exists, updateSchemaTable
        // is skipped and the ALTERs run again on the next start.
        if (existing_schema_version < 2) {

            try {
                conn = ds.getConnection();
                ps = conn.prepareStatement("ALTER TABLE groupchat_groups ADD COLUMN muted_players TEXT");
                ps.executeUpdate();
                ps.close();
                ps = conn.prepareStatement("ALTER TABLE groupchat_groups ADD COLUMN chat_locked INT(1) DEFAULT 0");
                ps.executeUpdate();
                // updateSchemaTable borrows a second connection while conn is still open, so this
                // path uses two of the pool's three connections.
                updateSchemaTable(2);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                close(conn, ps, null);
            }
        }
    }

    /**
     * Returns true when information_schema lists groupchat_groups in the configured database,
     * since isBeforeFirst is true only for a non-empty result. Any SQLException is printed and
     * gives false.
     */
    private boolean areTablesAlreadyCreated() {
        String tableCheckSql = "SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(tableCheckSql);
            ps.setString(1, dbname);
            ps.setString(2, "groupchat_groups");
            rs = ps.executeQuery();
            return rs.isBeforeFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }
        return false;
    }

    /**
     * Detects the old layout by the absence of the group_displayname column on groupchat_groups:
     * no matching row in information_schema.COLUMNS gives true. A missing table also gives no row,
     * which is why convertPre3_0StorageIfNeeded checks the table first. Errors give false, so a
     * failed check does not start the conversion, which drops tables.
     */
    @Override
    public boolean isConnectedToPre3_0Database() {
        String pre3_0_database_detection_query = "SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A Pre-3.0 groups table has no group_displayname column.
            conn = ds.getConnection();
            ps = conn.prepareStatement(pre3_0_database_detection_query);
            ps.setString(1, dbname);
            ps.setString(2, "groupchat_groups");
            ps.setString(3, "group_displayname");
            rs = ps.executeQuery();

            return !rs.isBeforeFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return false;
    }


    /**
     * Writes the whole group as one row, using UPDATE when a row with its id exists and INSERT
     * otherwise. Both statements take the id as the tenth parameter, as the WHERE key for an
     * update and as the explicit id column for an insert, so the same bindings serve both. Sets
     * are stored as their toString, so members {a, b} become "[a, b]", which getGroup splits back
     * on ", ". The same group object is returned whether or not the write succeeded.
     */
    @Override
    public Group saveGroup(Group group) {
        boolean update = groupExists(group.getID());
        String sql;
        if (update) {
            sql = "UPDATE groupchat_groups SET group_name = ?, group_displayname = ?, group_owner = ?, group_members = ?, group_description = ?, group_type = ?, banned_players = ?, muted_players = ?, chat_locked = ? WHERE id = ?";
        } else {
            sql = "INSERT INTO groupchat_groups (group_name, group_displayname, group_owner, group_members, group_description, group_type, banned_players, muted_players, chat_locked, id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }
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
            // chat_locked is written as 1 or 0, and the getters read only 1 as locked.
            ps.setInt(9, group.isChatLocked() ? 1 : 0);
            ps.setLong(10, group.getID());
            ps.executeUpdate();
            return group;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
        return group;
    }

    /**
     * Loads one group by id, or returns null when no row has that id or the query fails. A stored
     * group_type that is not a GroupType constant makes valueOf throw IllegalArgumentException,
     * which is not caught here.
     */
    @Override
    public Group getGroup(Long groupID) {
        Group group = null;

        String sql = "SELECT * FROM groupchat_groups WHERE id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String groupName = "";
        String groupDisplayName = "";
        String groupDescription = "";
        UUID groupOwner;
        GroupType groupType;
        Set<UUID> groupMembers = new HashSet<>();
        Set<UUID> groupBannedPlayers = new HashSet<>();
        Set<UUID> groupMutedPlayers = new HashSet<>();

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                rs.next();
                groupName = rs.getString("group_name");
                groupDisplayName = rs.getString("group_displayname");
                groupDescription = rs.getString("group_description");
                groupOwner = instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("group_owner"));
                groupType = GroupType.valueOf(rs.getString("group_type"));

                // Get the members, banned and muted players lists.
                String membersRaw = rs.getString("group_members");
                // A NULL list column, such as muted_players on rows from before the version 2
                // migration, becomes "[]". The parsing below then yields no entries.
                if (membersRaw == null) {
                    membersRaw = "[]";
                }
                String bannedRaw = rs.getString("banned_players");
                if (bannedRaw == null) {
                    bannedRaw = "[]";
                }
                String mutedRaw = rs.getString("muted_players");
                if (mutedRaw == null) {
                    mutedRaw = "[]";
                }
                // Stripping the brackets and splitting on ", " turns "[a, b]" into {"a", "b"}.
                // "[]" becomes a single empty string, which the isEmpty checks below skip.
                String[] membersList = membersRaw.replace("[", "").replace("]", "").split(", ");
                String[] bannedList = bannedRaw.replace("[", "").replace("]", "").split(", ");
                String[] mutedList = mutedRaw.replace("[", "").replace("]", "").split(", ");

                for (String memberUUID : membersList) {
                    if (!memberUUID.isEmpty()) {
                        groupMembers.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(memberUUID));
                    }
                }
                for (String mutedUUID : mutedList) {
                    if (!mutedUUID.isEmpty()) {
                        groupMutedPlayers.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(mutedUUID));
                    }
                }
                for (String bannedUUID : bannedList) {
                    if (!bannedUUID.isEmpty()) {
                        groupBannedPlayers.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(bannedUUID));
                    }
                }

                // Any value other than 1 means unlocked, including SQL NULL, which getInt reads as
                // 0.
                boolean chatLocked = rs.getInt("chat_locked") == 1;

                group = new Group(groupOwner, groupName);
                group.setDisplayName(groupDisplayName);
                group.setDescription(groupDescription);
                group.setID(groupID);
                group.setMembers(groupMembers);
                group.setBannedPlayers(groupBannedPlayers);
                group.setMutedPlayers(groupMutedPlayers);
                group.setChatLocked(chatLocked);
                group.setType(groupType);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return group;
    }

    /**
     * True when at least one row has this id. A failed query gives false, which sends saveGroup to
     * its INSERT path.
     */
    @Override
    public boolean groupExists(Long groupID) {
        String sql = "SELECT * FROM groupchat_groups WHERE id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setLong(1, groupID);
            rs = ps.executeQuery();
            return rs.isBeforeFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }

        return false;
    }

    /**
     * Maps every group row, ordered by id ascending, with the same parsing and NULL handling as
     * getGroup. An empty table gives an empty list, and a failure part-way keeps the groups
     * already read.
     */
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
                Long groupID = rs.getLong("id");
                String groupName = rs.getString("group_name");
                String groupDisplayName = rs.getString("group_displayname");
                String groupDescription = rs.getString("group_description");
                UUID groupOwner = instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("group_owner"));
                GroupType groupType = GroupType.valueOf(rs.getString("group_type"));

                Set<UUID> groupMembers = new HashSet<>();
                Set<UUID> groupBannedPlayers = new HashSet<>();
                Set<UUID> groupMutedPlayers = new HashSet<>();

                String membersRaw = rs.getString("group_members");
                if (membersRaw == null) {
                    membersRaw = "[]";
                }
                String bannedRaw = rs.getString("banned_players");
                if (bannedRaw == null) {
                    bannedRaw = "[]";
                }
                String mutedRaw = rs.getString("muted_players");
                if (mutedRaw == null) {
                    mutedRaw = "[]";
                }
                String[] membersList = membersRaw.replace("[", "").replace("]", "").split(", ");
                String[] bannedList = bannedRaw.replace("[", "").replace("]", "").split(", ");
                String[] mutedList = mutedRaw.replace("[", "").replace("]", "").split(", ");

                for (String memberUUID : membersList) {
                    if (!memberUUID.isEmpty()) {
                        groupMembers.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(memberUUID));
                    }
                }
                for (String bannedUUID : bannedList) {
                    if (!bannedUUID.isEmpty()) {
                        groupBannedPlayers.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(bannedUUID));
                    }
                }
                for (String mutedUUID : mutedList) {
                    if (!mutedUUID.isEmpty()) {
                        groupMutedPlayers.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(mutedUUID));
                    }
                }

                boolean chatLocked = rs.getInt("chat_locked") == 1;

                Group group = new Group(groupOwner, groupName);
                group.setDisplayName(groupDisplayName);
                group.setDescription(groupDescription);
                group.setType(groupType);
                group.setMembers(groupMembers);
                group.setBannedPlayers(groupBannedPlayers);
                group.setMutedPlayers(groupMutedPlayers);
                group.setID(groupID);
                group.setChatLocked(chatLocked);
                groups.add(group);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }

        return groups;
    }

    /**
     * Reads groups in the old layout, where each row has both an int id and a group_id column
     * holding the group's UUID as text. The conversion needs both to translate old UUID references
     * into ids. A failure part-way keeps the groups already read.
     */
    @Override
    public List<Pre3_0Group> getAllPre3_0Groups() {
        List<Pre3_0Group> groups = new ArrayList<>();
        String sql = "SELECT * FROM groupchat_groups ORDER BY id ASC";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();

            while (rs.next()) {
                int groupID = rs.getInt("id");
                // Group UUIDs are parsed with getPlainUUIDFromString, while owner, member and
                // banned strings go through getPlayerUUIDFromString.
                UUID groupUUID = instance.getUtils().getMainUtils().getPlainUUIDFromString(rs.getString("group_id"));
                String groupName = rs.getString("group_name");
                String groupDescription = rs.getString("group_description");
                UUID groupOwner = instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("group_owner"));
                GroupType groupType = GroupType.valueOf(rs.getString("group_type"));

                Set<UUID> groupMembers = new HashSet<>();
                Set<UUID> groupBannedPlayers = new HashSet<>();

                String membersRaw = rs.getString("group_members");
                if (membersRaw == null) {
                    membersRaw = "[]";
                }
                String bannedRaw = rs.getString("banned_players");
                if (bannedRaw == null) {
                    bannedRaw = "[]";
                }
                // For Pre 3.0, muted players are not supported.
                String[] membersList = membersRaw.replace("[", "").replace("]", "").split(", ");
                String[] bannedList = bannedRaw.replace("[", "").replace("]", "").split(", ");

                for (String memberUUID : membersList) {
                    if (!memberUUID.isEmpty()) {
                        groupMembers.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(memberUUID));
                    }
                }
                for (String bannedUUID : bannedList) {
                    if (!bannedUUID.isEmpty()) {
                        groupBannedPlayers.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(bannedUUID));
                    }
                }

                Pre3_0Group group = new Pre3_0Group();
                group.setOwner(groupOwner);
                group.setShortName(groupName);
                group.setDescription(groupDescription);
                group.setType(groupType);
                group.setMembers(groupMembers);
                group.setBannedPlayers(groupBannedPlayers);
                group.setID(groupID);
                group.setUUID(groupUUID);
                groups.add(group);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }

        return groups;
    }

    /**
     * Deletes only the group row. Its ranks go with it through the ranks table's ON DELETE
     * CASCADE, while its invitations and messages remain unless deleteInvitation or
     * deleteGroupMessages removes them.
     */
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

    /**
     * Removes every group row and, through the cascade, every rank row. Player, invitation and
     * message rows are untouched.
     */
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
     * Maps every player row. active_messages_groups "[3, 7]" becomes {3, 7}, keeping only the
     * pieces that Utils.isLong accepts. Flags go through Utils.getBooleanFromInt, and the sound
     * number and tips count are taken as stored, with SQL NULL read as 0 by getInt. A failure
     * part-way keeps the settings already read.
     */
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
                Long currentGroupID = rs.getLong("current_group_id");
                String[] activeGroupsStr = rs.getString("active_messages_groups").replace("[", "").replace("]", "").split(", ");
                Set<Long> activeGroups = new HashSet<>();
                for (String groupStr : activeGroupsStr) {
                    if (Utils.isLong(groupStr)) {
                        activeGroups.add(Long.parseLong(groupStr));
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
                allPlayersSettings.add(settings);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }

        return allPlayersSettings;
    }

    /**
     * Reads player rows in the old layout, where current_group_id and active_messages_groups hold
     * group UUID text instead of numeric ids. The conversion maps these through its UUID-to-id map
     * and drops any that match no old group.
     */
    @Override
    public List<Pre3_0PlayerSettings> getAllPre3_0PlayerSettings() {
        List<Pre3_0PlayerSettings> allPlayersSettings = new ArrayList<>();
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
                UUID currentGroupUUID = instance.getUtils().getMainUtils().getPlainUUIDFromString(rs.getString("current_group_id"));
                String[] activeGroupsStr = rs.getString("active_messages_groups").replace("[", "").replace("]", "").split(", ");
                Set<UUID> activeGroups = new HashSet<>();
                for (String groupStr : activeGroupsStr) {
                    activeGroups.add(instance.getUtils().getMainUtils().getPlayerUUIDFromString(groupStr));
                }

                Pre3_0PlayerSettings settings = new Pre3_0PlayerSettings();
                settings.setPlayerUUID(playerUUID);
                settings.setCurrentGroupUUID(currentGroupUUID);
                settings.setActiveGroups(activeGroups);
                allPlayersSettings.add(settings);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }

        return allPlayersSettings;
    }

    /**
     * Returns null when the player has no row or the query fails. Otherwise it builds settings the
     * same way as getAllPlayerSettings, reusing the passed UUID instead of reparsing it from the
     * row.
     */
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
            if (rs.isBeforeFirst()) {
                rs.next();
                Long currentGroupID = rs.getLong("current_group_id");
                String[] activeGroupsStr = rs.getString("active_messages_groups").replace("[", "").replace("]", "").split(", ");
                Set<Long> activeGroups = new HashSet<>();
                for (String groupStr : activeGroupsStr) {
                    if (Utils.isLong(groupStr)) {
                        activeGroups.add(Long.parseLong(groupStr));
                    }
                }
                boolean soundEnabled = Utils.getBooleanFromInt(rs.getInt("sound_enabled"));
                Integer soundNumber = rs.getInt("sound_number");
                boolean spyEnabled = Utils.getBooleanFromInt(rs.getInt("spy_enabled"));
                boolean messagesEnabled = Utils.getBooleanFromInt(rs.getInt("messages_enabled"));
                boolean pluginTipsEnabled = Utils.getBooleanFromInt(rs.getInt("plugin_tips_enabled"));
                Integer notificationSoundTipsCount = rs.getInt("notification_sound_tips_count");

                playerSettings = new PlayerSettings();
                playerSettings.load(playerUUID, currentGroupID, activeGroups, soundNumber, soundEnabled, spyEnabled, messagesEnabled, pluginTipsEnabled, notificationSoundTipsCount);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }

        return playerSettings;
    }

    /**
     * True when a row exists for the UUID string. A failed query gives false, which sends
     * savePlayerSettings to its INSERT path.
     */
    @Override
    public boolean playerSettingsExists(UUID playerUUID) {
        boolean playerSettingsExists = false;
        String sql = "SELECT * FROM groupchat_players WHERE player_id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, playerUUID.toString());
            rs = ps.executeQuery();
            playerSettingsExists = rs.isBeforeFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }

        return playerSettingsExists;
    }

    /**
     * Writes one row, choosing UPDATE or INSERT through playerSettingsExists. Both statements list
     * player_id last, so the same nine bindings fill either the WHERE key or the inserted key.
     * Active groups are stored as the set's toString, so {3, 7} becomes "[3, 7]", the form the
     * getters parse back.
     */
    @Override
    public void savePlayerSettings(PlayerSettings playerSettings) {
        String sql;
        if (playerSettingsExists(playerSettings.getPlayerUUID())) {
            sql = "UPDATE groupchat_players SET current_group_id = ?, active_messages_groups = ?, sound_enabled = ?, sound_number = ?, spy_enabled = ?, messages_enabled = ?, plugin_tips_enabled = ?, notification_sound_tips_count = ? WHERE player_id = ? ";
        } else {
            sql = "INSERT INTO groupchat_players (current_group_id, active_messages_groups, sound_enabled, sound_number, spy_enabled, messages_enabled, plugin_tips_enabled, notification_sound_tips_count, player_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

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

    /**
     * Deletes by the player's UUID only; the other fields of the passed settings are not used.
     */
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
        Connection conn = null;
        PreparedStatement ps = null;
        String query = "DELETE FROM groupchat_players";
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

    /**
     * Maps every invitation row. Their order is whatever MySQL returns, since the query has no
     * ORDER BY. An empty list means no invitations or a failed query.
     */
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

    /**
     * Builds invitations for one player and reuses the passed UUID for each. An empty list means
     * none were found or the query failed.
     */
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

    /**
     * Builds invitations sent by one group and reuses the passed id for each. An empty list means
     * none were found or the query failed.
     */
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

    /**
     * Inserts only. A duplicate pair breaks the primary key and is printed. A group id with no
     * group row is accepted, because this table has no foreign key.
     */
    @Override
    public void saveInvitation(Invitation invitation) {
        String sql = "INSERT INTO groupchat_invitations (invited_player_id, inviting_group_id) VALUES (?, ?)";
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

    /**
     * Removes the exact player and group pair. Matching no row is not an error.
     */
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

    /**
     * Builds a map from player UUID to rank for one group. The composite key gives each player at
     * most one rank per group. A stored rank that is not a GROUP_RANK name makes valueOf throw
     * IllegalArgumentException, which is not caught here.
     */
    @Override
    public Map<UUID, GROUP_RANK> getGroupRanksForGroup(Long groupID) {
        Map<UUID, GROUP_RANK> ranks = new HashMap<>();
        String sql = "SELECT * FROM groupchat_ranks WHERE group_id = ?";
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

    /**
     * Tries to update the existing rank first and inserts only when the update reports zero
     * affected rows, using one connection for both. Ranks are stored by enum name, the form
     * GROUP_RANK.valueOf reads back in getGroupRanksForGroup. Because of the foreign key, the
     * insert needs groupID to exist in groupchat_groups.
     */
    @Override
    public void setGroupRankForPlayer(Long groupID, UUID playerUUID, GROUP_RANK rank) {
        String updateSql = "UPDATE groupchat_ranks SET rank = ? WHERE group_id = ? AND player_uuid = ?";
        String insertSql = "INSERT INTO groupchat_ranks (group_id, player_uuid, rank) VALUES (?, ?, ?)";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(updateSql);
            ps.setString(1, rank.name());
            ps.setLong(2, groupID);
            ps.setString(3, playerUUID.toString());
            int updated = ps.executeUpdate();
            // Closed here because ps is reassigned below. The finally block closes whichever
            // statement remains.
            ps.close();
            if (updated == 0) {
                ps = conn.prepareStatement(insertSql);
                ps.setLong(1, groupID);
                ps.setString(2, playerUUID.toString());
                ps.setString(3, rank.name());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    /**
     * Deleting a pair that has no row affects nothing and is not an error.
     */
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
     * Replaces all of a group's ranks: its rows are deleted first, then the map is inserted as one
     * JDBC batch. A null map returns before anything is deleted, while an empty map clears the
     * group's ranks and runs an empty batch. The delete and the batch use separate connections and
     * commit separately.
     */
    @Override
    public void setGroupRanksForGroup(Long groupID, Map<UUID, GROUP_RANK> ranks) {
        if (ranks == null) return;
        removeAllGroupRanksForGroup(groupID);
        String insertSql = "INSERT INTO groupchat_ranks (group_id, player_uuid, rank) VALUES (?, ?, ?)";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(insertSql);
            for (Map.Entry<UUID, GROUP_RANK> e : ranks.entrySet()) {
                ps.setLong(1, groupID);
                ps.setString(2, e.getKey().toString());
                ps.setString(3, e.getValue().name());
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    /**
     * Removes every rank row for one group. setGroupRanksForGroup calls it before inserting the
     * new map.
     */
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
     * Runs one getMessageFromHistory query per id, in the iterable's order. Ids with no row or a
     * failed query are skipped, so the list can be shorter than the input.
     */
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

    /**
     * Returns messages from all groups whose sent_date relates to the timestamp as asked, newest
     * first. AFTER and BEFORE exclude the timestamp itself, while SINCE and TO include it. With
     * timestamp 100, a message at 100 appears only for SINCE and TO. An empty list means no match,
     * and null means the query failed.
     */
    @Override
    public List<Message> getMessagesFromHistoryRelativeToDate(Long timestamp, DateRelationType dateRelationType) {
        List<Message> messages = new ArrayList<>();

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query = null;
        switch (dateRelationType) {
            case AFTER:
                query = "SELECT * FROM groupchat_messages WHERE (sent_date > ?) ORDER BY sent_date DESC";
            break;
            case BEFORE:
                query = "SELECT * FROM groupchat_messages WHERE (sent_date < ?) ORDER BY sent_date DESC";
            break;
            case SINCE:
                query = "SELECT * FROM groupchat_messages WHERE (sent_date >= ?) ORDER BY sent_date DESC";
            break;
            case TO:
                query = "SELECT * FROM groupchat_messages WHERE (sent_date <= ?) ORDER BY sent_date DESC";
            break;
        }

        // The query stays null only for a DateRelationType constant the switch does not list. That
        // case returns an empty list without touching the database.
        if (query == null) {
            return messages;
        }

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setLong(1, timestamp);
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                while (rs.next()) {
                    // Each row becomes a Message in the constructor order id, sender UUID, group
                    // id, sent date, text; the other history readers use the same mapping.
                    Message message = new Message(rs.getLong("id"),
                            instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("sender_id")),
                            rs.getLong("group_id"),
                            rs.getLong("sent_date"),
                            rs.getString("message"));
                    messages.add(message);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Failure yields null instead of the partial list, so callers can tell a failed query
            // from an empty history.
            messages = null;
        } finally {
            close(conn, ps, null);
        }

        return messages;
    }

    /**
     * The range includes both ends: start 100 and end 200 return messages at 100, at 200 and in
     * between, newest first. A start after the end gives an empty list, and a failed query gives
     * null.
     */
    @Override
    public List<Message> getMessagesFromHistoryInDatesRange(Long startTimestamp, Long endTimestamp) {
        List<Message> messages = new ArrayList<>();

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query = "SELECT * FROM groupchat_messages WHERE (sent_date >= ? AND sent_date <= ?) ORDER BY sent_date DESC";

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setLong(1, startTimestamp);
            ps.setLong(2, endTimestamp);
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                while (rs.next()) {
                    Message message = new Message(rs.getLong("id"),
                            instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("sender_id")),
                            rs.getLong("group_id"),
                            rs.getLong("sent_date"),
                            rs.getString("message"));
                    messages.add(message);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            messages = null;
        } finally {
            close(conn, ps, null);
        }

        return messages;
    }

    /**
     * Filters by group, sender or both, together with the date relation. A null playerUUID filters
     * by group only, a null groupID with a given player filters by sender only, and two non-null
     * values filter by both. Query text and bindings come from two separate if chains that agree
     * in those three cases. When both are null, the group form is chosen but a null string is
     * bound as the group id, and since a comparison with NULL is never true the list comes back
     * empty. A failed query gives null.
     */
    @Override
    public List<Message> getGroupMessagesFromHistoryRelativeToDate(Long groupID, String playerUUID, Long timestamp, DateRelationType dateRelationType) {
        List<Message> messages = new ArrayList<>();

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query = null;
        switch (dateRelationType) {
            case AFTER:
                if (playerUUID == null) {
                    query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sent_date > ? ORDER BY sent_date DESC";
                } else if (groupID == null) {
                    query = "SELECT * FROM groupchat_messages WHERE sender_id = ? AND sent_date > ? ORDER BY sent_date DESC";
                } else {
                    query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sender_id = ? AND sent_date > ? ORDER BY sent_date DESC";
                }
                break;
            case BEFORE:
                if (playerUUID == null) {
                    query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sent_date < ? ORDER BY sent_date DESC";
                } else if (groupID == null) {
                    query = "SELECT * FROM groupchat_messages WHERE sender_id = ? AND sent_date < ? ORDER BY sent_date DESC";
                } else {
                    query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sender_id = ? AND sent_date < ? ORDER BY sent_date DESC";
                }
                break;
            case SINCE:
                if (playerUUID == null) {
                    query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sent_date >= ? ORDER BY sent_date DESC";
                } else if (groupID == null) {
                    query = "SELECT * FROM groupchat_messages WHERE sender_id = ? AND sent_date >= ? ORDER BY sent_date DESC";
                } else {
                    query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sender_id = ? AND sent_date >= ? ORDER BY sent_date DESC";
                }
                break;
            case TO:
                if (playerUUID == null) {
                    query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sent_date <= ? ORDER BY sent_date DESC";
                } else if (groupID == null) {
                    query = "SELECT * FROM groupchat_messages WHERE sender_id = ? AND sent_date <= ? ORDER BY sent_date DESC";
                } else {
                    query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sender_id = ? AND sent_date <= ? ORDER BY sent_date DESC";
                }
                break;
        }
        if (query == null) {
            return messages;
        }

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            // Bindings follow the placeholder order of the chosen text. sender_id is matched
            // against the UUID string in the toString form that saveMessage writes.
            if (groupID == null) {
                ps.setString(1, playerUUID);
                ps.setLong(2, timestamp);
            } else if (playerUUID == null) {
                ps.setLong(1, groupID);
                ps.setLong(2, timestamp);
            } else {
                ps.setLong(1, groupID);
                ps.setString(2, playerUUID);
                ps.setLong(3, timestamp);
            }
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                while (rs.next()) {
                    Message message = new Message(rs.getLong("id"),
                            instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("sender_id")),
                            rs.getLong("group_id"),
                            rs.getLong("sent_date"),
                            rs.getString("message"));
                    messages.add(message);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            messages = null;
        } finally {
            close(conn, ps, null);
        }

        return messages;
    }

    /**
     * Same filtering over an inclusive date range, newest first, with null on failure. At least
     * one of groupID and playerUUID must be non-null, because with playerUUID null the group id is
     * unboxed into setLong.
     */
    @Override
    public List<Message> getGroupMessagesFromHistoryInDatesRange(Long groupID, String playerUUID, Long startTimestamp, Long endTimestamp) {
        List<Message> messages = new ArrayList<>();

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query;
        if (playerUUID == null) {
            query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND (sent_date >= ? AND sent_date <= ?) ORDER BY sent_date DESC";
        } else {
            if (groupID == null) {
                query = "SELECT * FROM groupchat_messages WHERE sender_id = ? AND (sent_date >= ? AND sent_date <= ?) ORDER BY sent_date DESC";
            } else {
                query = "SELECT * FROM groupchat_messages WHERE (group_id = ? AND sender_id = ?) AND (sent_date >= ? AND sent_date <= ?) ORDER BY sent_date DESC";
            }
        }

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            if (playerUUID == null) {
                ps.setLong(1, groupID);
                ps.setLong(2, startTimestamp);
                ps.setLong(3, endTimestamp);
            } else if (groupID == null) {
                ps.setString(1, playerUUID);
                ps.setLong(2, startTimestamp);
                ps.setLong(3, endTimestamp);
            } else {
                ps.setLong(1, groupID);
                ps.setString(2, playerUUID);
                ps.setLong(3, startTimestamp);
                ps.setLong(4, endTimestamp);
            }
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                while (rs.next()) {
                    Message message = new Message(rs.getLong("id"),
                            instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("sender_id")),
                            rs.getLong("group_id"),
                            rs.getLong("sent_date"),
                            rs.getString("message"));
                    messages.add(message);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            messages = null;
        } finally {
            close(conn, ps, null);
        }

        return messages;
    }

    /**
     * Whole history for a group, a sender or both, newest first, with the same null rules as the
     * range variant. A failed query gives null.
     */
    @Override
    public List<Message> getGroupMessagesFromHistory(Long groupID, String playerUUID) {
        List<Message> messages = new ArrayList<>();

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query;
        if (playerUUID == null) {
            query = "SELECT * FROM groupchat_messages WHERE group_id = ? ORDER BY sent_date DESC";
        } else {
            if (groupID == null) {
                query = "SELECT * FROM groupchat_messages WHERE sender_id = ? ORDER BY sent_date DESC";
            } else {
                query = "SELECT * FROM groupchat_messages WHERE group_id = ? AND sender_id = ? ORDER BY sent_date DESC";
            }
        }

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            if (playerUUID == null) {
                ps.setLong(1, groupID);
            } else if (groupID == null) {
                ps.setString(1, playerUUID);
            } else {
                ps.setLong(1, groupID);
                ps.setString(2, playerUUID);
            }
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                while (rs.next()) {
                    Message message = new Message(rs.getLong("id"),
                            instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("sender_id")),
                            rs.getLong("group_id"),
                            rs.getLong("sent_date"),
                            rs.getString("message"));
                    messages.add(message);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            messages = null;
        } finally {
            close(conn, ps, null);
        }

        return messages;
    }

    /**
     * Every stored message from every group, newest first. An empty table gives an empty list and
     * a failed query gives null.
     */
    @Override
    public List<Message> getAllMessagesFromHistory() {
        List<Message> messages = new ArrayList<>();

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query = "SELECT * FROM groupchat_messages ORDER BY sent_date DESC";

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                while (rs.next()) {
                    Message message = new Message(rs.getLong("id"),
                            instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("sender_id")),
                            rs.getLong("group_id"),
                            rs.getLong("sent_date"),
                            rs.getString("message"));
                    messages.add(message);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            messages = null;
        } finally {
            close(conn, ps, null);
        }

        return messages;
    }

    /**
     * Returns the message with that id, or null when no row has it or the query fails.
     */
    @Override
    public Message getMessageFromHistory(Long id) {
        Message message = null;

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query = "SELECT * FROM groupchat_messages WHERE id = ?";
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setLong(1, id);
            rs = ps.executeQuery();
            if (rs.isBeforeFirst()) {
                rs.next();
                message = new Message(rs.getLong("id"),
                        instance.getUtils().getMainUtils().getPlayerUUIDFromString(rs.getString("sender_id")),
                        rs.getLong("group_id"),
                        rs.getLong("sent_date"),
                        rs.getString("message"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return message;
        } finally {
            close(conn, ps, null);
        }

    return message;
}

    /**
     * Writes one message. An id already in the table takes UPDATE. Otherwise an id other than -1
     * is inserted explicitly, while -1 lets AUTO_INCREMENT choose one, which is then copied back
     * into the object. The id is the fifth parameter in both the UPDATE, as its WHERE key, and the
     * explicit INSERT. For example, a new message with id -1 inserted when the next auto value is
     * 42 ends with getId() returning 42.
     */
    @Override
    public void saveMessage(Message message) {
        Connection conn = null;
        PreparedStatement ps = null;

        // messageExists is called even for -1 and finds no row unless one was stored with id -1.
        boolean update = messageExists(message.getId());
        boolean contains_id = message.getId() != -1;

        try {
            conn = ds.getConnection();
            String query;
            if (update) {
                query = "UPDATE groupchat_messages SET group_id = ?, sender_id = ?, sent_date = ?, message = ? WHERE id = ?";
            } else {
                if (contains_id) {
                    query = "INSERT INTO groupchat_messages (group_id, sender_id, sent_date, message, id) VALUES (?, ?, ?, ?, ?)";
                } else {
                    query = "INSERT INTO groupchat_messages (group_id, sender_id, sent_date, message) VALUES (?, ?, ?, ?)";
                }
            }
            ps = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS); // This is to ensure that after creating a new message, we won't need to get its ID via querying the database manually.
            ps.setLong(1, message.getGroupID());
            ps.setString(2, message.getSenderUUID().toString());
            ps.setLong(3, message.getDate());
            ps.setString(4, message.getMessageContent());
            if (contains_id) {
                ps.setLong(5, message.getId());
            }
            ps.executeUpdate();

            // A newly inserted message takes the ID generated by the database.
            if (!contains_id) {
                ResultSet keys = ps.getGeneratedKeys(); // return only generated keys actually inserted by this ps
                if (keys.isBeforeFirst()) {
                    keys.next();
                    message.setId(keys.getLong(1));
                } else {
                    // Thrown only to reach the catch below, which prints it. The message keeps id
                    // -1.
                    throw new SQLException("Cannot get unique ID for newly created Message object. Check database setup & connection");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    /**
     * True when a row has the id. A failed query gives false, which sends saveMessage to an
     * INSERT.
     */
    @Override
    public boolean messageExists(Long id) {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query = "SELECT * FROM groupchat_messages WHERE id = ?";
        boolean exists = false;

        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(query);
            ps.setLong(1, id);
            rs = ps.executeQuery();
            exists = rs.isBeforeFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return exists;
        } finally {
            close(conn, ps, null);
        }

        return exists;
    }

    /**
     * Removes every message of one group in a single statement. The group row itself is untouched.
     */
    @Override
    public void deleteGroupMessages(Long groupID) {
        Connection conn = null;
        PreparedStatement ps = null;
        String query = "DELETE FROM groupchat_messages WHERE group_id = ?";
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
        Connection conn = null;
        PreparedStatement ps = null;
        String query = "DELETE FROM groupchat_messages WHERE id = ?";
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

    /**
     * Issues one DELETE per message, each on its own connection. A failure for one is printed and
     * the rest continue.
     */
    @Override
    public void deleteMessages(List<Message> messages) {
        for (Message message : messages) {
            deleteMessage(message.getId());
        }
    }

    /**
     * Empties the message table but keeps the table itself.
     */
    @Override
    public void deleteAllMessages() {
        Connection conn = null;
        PreparedStatement ps = null;
        String query = "DELETE FROM groupchat_messages";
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

    /**
     * Closes the connection, statement and result set in that order, skipping nulls and ignoring
     * each close error so one failure does not stop the others. Closing a pooled connection hands
     * it back to HikariCP instead of ending it. Many callers pass null for the result set and rely
     * on closing its statement to close it too.
     */
    @Override
    public void close(Connection  conn,PreparedStatement ps,ResultSet res){
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ignored) {}
        }
        if (ps != null){
            try {
                ps.close();
            } catch (SQLException ignored) {}
        }
        if (res != null){
            try {
                res.close();
            } catch (SQLException ignored) {}
        }
    }

    /**
     * Shuts the pool down once. Later calls do nothing, and after shutdown every getConnection
     * call in this class fails.
     */
    @Override
    public void closePool() {
        if (ds != null && !ds.isClosed()) {
            ds.close();
        }
    }
}
