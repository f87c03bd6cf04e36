/*
 * Runs the storage tests against a local MySQL or MariaDB database, reached over JDBC as root.
 * Before each test every plug-in table is dropped. The plug-in then either builds its schema from
 * nothing or meets a schema the test made by hand. startOnMySQL points the plug-in at the same
 * database the test reads. One test round-trips every record, one upgrades a version-1 schema, and
 * one migrates a pre-3.0 layout.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.GroupType;
import pl.lorrato.groupchat.data.PlayerSettings;

/** Storage on MySQL (MariaDB on 127.0.0.1:3306, database test unless -Dgroupchat.test.db names another). */
class StorageMySQLTest extends GroupChatTestSupport {

    /**
     * The database name comes from the groupchat.test.db system property and falls back to test;
     * connect and startOnMySQL both use it.
     */
    private static final String DB = System.getProperty("groupchat.test.db", "test");

    private static Connection connect() throws SQLException {
        // These Connector/J options allow public key retrieval and turn SSL off, so a local server
        // accepts the root login with an empty password.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?allowPublicKeyRetrieval=true&useSSL=false", "root", "");
    }

    private void startOnMySQL() {
        // Each line replaces the matching key in config.yml; '' is the YAML empty string for the
        // empty password.
        start("StorageType: mysql", "DatabaseHost: 127.0.0.1", "DatabaseName: " + DB, "DatabaseUser: root", "DatabasePassword: ''");
    }

    @BeforeEach
    void dropTables() throws SQLException {
        try (Connection c = connect()) {
            // The schema version table is dropped too, so no version from an earlier run is seen.
            execute(c, "DROP TABLE IF EXISTS groupchat_ranks, groupchat_groups, groupchat_players, groupchat_messages,"
                    + " groupchat_invitations, groupchat_schema_version");
        }
    }

    @Test
    void roundTripsEveryRecord() throws SQLException {
        startOnMySQL();
        roundTripEveryRecord();
        // the ranks table, which refers to the groups table, is dropped first
        storage().deleteAllTables();
        // No table whose name begins with groupchat may remain in the database.
        try (Connection c = connect(); ResultSet tables = c.getMetaData().getTables(DB, null, "groupchat%", null)) {
            assertFalse(tables.next());
        }
    }

    @Test
    void versionOneSchemaIsUpgradedAtStart() throws Exception {
        // The connection stays open across the start, so the check reads what the plug-in wrote.
        try (Connection c = connect()) {
            makeVersion1Schema(c);
            startOnMySQL();
            assertUpgradedFromVersion1(c);
        }
    }

    /** A database of before 3.0: UUID group ids, no display names, players' groups given by UUID. */
    @Test
    void pre3_0DatabaseIsMigratedAtStart() throws Exception {
        // Group UUIDs are random, while player UUIDs come from uuid(name), so they match the
        // players who join later.
        UUID alpha = UUID.randomUUID(), beta = UUID.randomUUID(), alice = uuid("Alice"), bob = uuid("Bob"), carol = uuid("Carol");
        try (Connection c = connect()) {
            // In the old layout, members and banned players are text lists written as [a, b], and
            // a player's current group is a group UUID.
            execute(c, "CREATE TABLE groupchat_groups (id INT PRIMARY KEY AUTO_INCREMENT, group_id VARCHAR(36), group_name VARCHAR(64),"
                    + " group_description VARCHAR(256), group_owner VARCHAR(36), group_type VARCHAR(16), group_members TEXT, banned_players TEXT)",
                    "CREATE TABLE groupchat_players (player_id VARCHAR(36) PRIMARY KEY, current_group_id VARCHAR(36), active_messages_groups TEXT)");
            String sql = "INSERT INTO groupchat_groups (id, group_id, group_name, group_description, group_owner, group_type, group_members, banned_players) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            // The row ids 1 and 2 become the group IDs after migration.
            update(c, sql, 1, alpha.toString(), "alpha", "first", alice.toString(), "PUBLIC", "[" + alice + ", " + bob + "]", "[]");
            update(c, sql, 2, beta.toString(), "beta", "second", bob.toString(), "PRIVATE", "[" + bob + "]", "[" + carol + "]");
            sql = "INSERT INTO groupchat_players (player_id, current_group_id, active_messages_groups) VALUES (?, ?, ?)";
            update(c, sql, alice.toString(), alpha.toString(), "[" + alpha + "]");
            update(c, sql, bob.toString(), beta.toString(), "[" + alpha + ", " + beta + "]");
            // An empty current group must become -1, and an empty list must become an empty set.
            update(c, sql, carol.toString(), "", "[]");
        }
        startOnMySQL();
        // The migration reports how many groups and players it moved.
        assertContains(String.join("\n", server.output()),
                "[GroupChat] Updated database from very old version of GroupChat. 2 groupchat(s) and 3 player(s) data have been migrated.");

        Group a = storage().getGroup(1L), b = storage().getGroup(2L);
        // The old rows have no display name, so the display name is copied from the name.
        assertEquals(List.of("alpha", "alpha", "first", GroupType.PUBLIC, alice, Set.of(alice, bob)),
                List.of(a.getName(), a.getDisplayName(), a.getDescription(), a.getType(), a.getOwner(), a.getMembers()));
        assertEquals(List.of("beta", GroupType.PRIVATE, bob, Set.of(carol)), List.of(b.getName(), b.getType(), b.getOwner(), b.getBannedPlayers()));
        PlayerSettings bobs = storage().getPlayerSettings(bob);
        // Bob's group UUIDs map to numeric IDs: his current group, beta, is 2, and his active
        // groups, alpha and beta, are 1 and 2.
        assertEquals(List.of(2L, Set.of(1L, 2L)), List.of(bobs.getCurrentGroupID(), bobs.getActiveGroups()));
        assertEquals(1L, storage().getPlayerSettings(alice).getCurrentGroupID());
        PlayerSettings carols = storage().getPlayerSettings(carol);
        assertEquals(List.of(-1L, Set.of()), List.of(carols.getCurrentGroupID(), carols.getActiveGroups()));
        // The migrated group can also be found by name among the loaded groups.
        assertNotNull(plugin().getManagers().getGroupsManager().getGroup("beta"));
        run("join Alice", "join Bob");
        // Bob gets Alice's message in alpha because alpha stays among his active groups, though
        // his current group is beta.
        assertContains(text("as Alice groupchat say hello"), "[to Bob] [alpha] [Owner] Alice: hello");
        // Bob's own message goes to his current group, beta, which he owns.
        assertContains(text("as Bob groupchat say hey"), "[to Bob] [beta] [Owner] Bob: hey");
    }
}
