/*
 * Runs the shared record round trip and the version-1 upgrade on the SQLite file that the plug-in
 * uses by default. It also checks that changes held back by batched saving survive a restart.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Batched saving and storage on the default SQLite storage (a file in the temporary server folder). */
class StorageSQLiteTest extends GroupChatTestSupport {

    @Test
    void roundTripsEveryRecord() {
        start();
        roundTripEveryRecord();
    }

    /** With the default save intervals nothing is written before the stop, which flushes it all. */
    @Test
    void pendingChangesAreSavedOnStopAndLoadedAtStart() {
        start();
        // Covers an open invitation, a membership, a helper, a history message and a toggled
        // setting, all still pending when the restart stops the server.
        run("join Alice", "join Bob", "join Carol", "as Alice groupchat create team", "as Alice groupchat invite Bob",
                "as Alice groupchat invite Carol", "as Bob groupchat join team", "as Alice groupchat helpers add Bob",
                "as Alice groupchat say kept on stop", "as Bob groupchat toggle");
        restart();
        run("join Alice", "join Bob", "join Carol");
        assertContains(text("as Carol groupchat invitations"), "[to Carol] 1. team");
        assertContains(text("as Alice groupchat helpers"), "[to Alice] 1. Bob");
        assertContains(text("as Bob groupchat say hi"), "[to Bob] [GroupChat] You have group chat messages turned off.");
        assertEquals(List.of("kept on stop"), shown(text("as Alice groupchat history", "wait 2")));
    }

    @Test
    void versionOneSchemaIsUpgradedAtStart() throws Exception {
        Path db = folder.resolve("plugins/GroupChat/database.db");
        Files.createDirectories(db.getParent());
        // The test opens the same file the plug-in will use and keeps it open across the start, to
        // check the upgrade.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            makeVersion1Schema(c);
            start();
            assertUpgradedFromVersion1(c);
        }
    }
}
