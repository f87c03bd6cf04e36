/*
 * Checks that the plug-in's own events reach a listener that belongs to another plug-in. A
 * Recorder is registered under the GroupChat plug-in once the server has started. Chat, lock,
 * toggle and sound-window commands are then scripted; before each step the matching list is
 * cleared, and afterwards the test asserts how many events arrived and what they carried. A final
 * restart checks that the changes behind those events were stored.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import pl.lorrato.groupchat.events.GroupMessageEvent;
import pl.lorrato.groupchat.events.GroupModifyEvent;
import pl.lorrato.groupchat.events.PlayerSettingsModifyEvent;
import pl.lorrato.groupchat.events.PlayerSoundNotificationsNumberModifyEvent;
import standin.server.StandInServer;

/** The events other plug-ins can listen to. */
class EventsTest extends ServerTestBase {

    /**
     * Collects each event of the four handled types into its own list. Copy-on-write lists allow
     * adds and reads from different threads without extra locking.
     */
    public static class Recorder implements Listener {
        final List<GroupMessageEvent> messages = new CopyOnWriteArrayList<>();
        final List<GroupModifyEvent> groups = new CopyOnWriteArrayList<>();
        final List<PlayerSettingsModifyEvent> settings = new CopyOnWriteArrayList<>();
        final List<PlayerSoundNotificationsNumberModifyEvent> sounds = new CopyOnWriteArrayList<>();

        @EventHandler
        public void onMessage(GroupMessageEvent e) { messages.add(e); }

        @EventHandler
        public void onGroup(GroupModifyEvent e) { groups.add(e); }

        @EventHandler
        public void onSettings(PlayerSettingsModifyEvent e) { settings.add(e); }

        @EventHandler
        public void onSound(PlayerSoundNotificationsNumberModifyEvent e) { sounds.add(e); }
    }

    @Test
    void eventsReachOtherPluginsListeners() {
        start();
        Recorder rec = new Recorder();
        // Events fired before this registration are not recorded, so the lists are only checked
        // for the steps that follow.
        Bukkit.getPluginManager().registerEvents(rec, Bukkit.getPluginManager().getPlugin("GroupChat"));
        UUID alice = StandInServer.offlineUuid("Alice");
        // Bob joins Alice's group team, so both messages below go to the same group.
        run("join Alice", "join Bob", "as Alice groupchat create team", "as Bob groupchat join team", "wait 2");

        run("as Alice groupchat say hello there", "as Bob groupchat say hi");
        // One event per say command, in the order sent.
        assertEquals(2, rec.messages.size());
        assertEquals("hello there", rec.messages.get(0).getMessage().getMessageContent());
        assertEquals(alice, rec.messages.get(0).getMessage().getSenderUUID());
        // The group ID is not known in advance, so it is read from the first event and compared
        // with the second.
        Long teamId = rec.messages.get(0).getMessage().getGroupID();
        assertEquals(teamId, rec.messages.get(1).getMessage().getGroupID());

        // Clearing drops any group events from the setup steps, so only the lock has to add
        // exactly one.
        rec.groups.clear();
        run("as Alice groupchat lock", "wait 2");
        assertEquals(1, rec.groups.size());
        assertEquals("team", rec.groups.get(0).getGroup().getName());
        assertTrue(rec.groups.get(0).getGroup().isChatLocked());

        rec.settings.clear();
        // Toggle turns Bob's messages off, so the single settings event must show messages
        // disabled.
        run("as Bob groupchat toggle", "wait 2");
        assertEquals(1, rec.settings.size());
        assertEquals(StandInServer.offlineUuid("Bob"), rec.settings.get(0).getPlayerSettings().getPlayerUUID());
        assertTrue(!rec.settings.get(0).getPlayerSettings().areMessagesEnabled());

        // choosing sound 2 in the sound window: the subtype reaches listeners of both types
        rec.settings.clear();
        // The click selects sound 2 in place of the starting sound 1, as the asserts on old and
        // new IDs below show.
        run("as Alice groupchat sound", "wait 5", "click Alice 1 left", "wait 3");
        assertEquals(1, rec.sounds.size());
        assertEquals(1, rec.sounds.get(0).getOldSoundID());
        assertEquals(2, rec.sounds.get(0).getNewSoundID());
        assertEquals(alice, rec.sounds.get(0).getPlayerSettings().getPlayerUUID());
        // The settings list was cleared before this step and holds exactly the sound event, so the
        // subtype also reached the handler for its parent type.
        assertEquals(1, rec.settings.size());
        assertTrue(rec.settings.get(0) instanceof PlayerSoundNotificationsNumberModifyEvent);

        // the plug-in's own listeners queued the changes, so they survive a restart
        restart();
        // After the restart Bob's message is refused with the messages-off notice, and the sound
        // window marks Bell as chosen, so both changes were stored.
        String out = text("join Alice", "join Bob", "as Bob groupchat say after", "as Alice groupchat sound", "wait 5");
        assertContains(out, "[to Bob] [GroupChat] You have group chat messages turned off.");
        assertContains(out, "\"2. Bell (chosen)\"");
    }
}
