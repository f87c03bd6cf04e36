/*
 * Drives the history inventory through commands and slot clicks. It covers listing by current
 * group, named group, everyone or one player, as well as paging and the per-message actions
 * window. It also covers deletion by click and by deletehistory, with and without confirmation,
 * and the reopening of waiting windows that are closed. Each test starts a fresh server, seeds
 * dated messages, and reads chat replies and window contents from the recorded output. Deletions
 * are checked against storage as well as the reopened window, and a nested listener records
 * whether each inventory click was cancelled.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.junit.jupiter.api.Test;

/** History window, message actions, deletehistory with confirm delete, and window keeping. */
class HistoryTest extends GroupChatTestSupport {

    /**
     * Kept without a recipient prefix so it can be joined to "[to Bob] " or matched on its own.
     */
    private static final String NO_PERMISSION = "[GroupChat] You don't have permission to do that.";

    @Test
    void historyShowsOwnNamedAllAndPlayerMessages() {
        start();
        run("join Alice", "join Bob", "join Carol", "op Alice", "as Alice groupchat create team", "as Bob groupchat create club");
        seed("Alice", "team", "2020-05-01 08:00", "the quick brown fox jumps over the lazy dog again and again");
        seed("Alice", "team", "2020-05-01 09:00", "aaaa bbbb cccc dddd eeee fffff");
        seed("Bob", "club", "2020-05-01 10:00", "hi club");
        // The first message has 59 characters and the second exactly 30, so there is one on each
        // side of the wrap limit.
        String out = text("as Alice groupchat history", "wait 2");
        // newest first; longer than 30 characters wraps at word ends, 30 characters stay on one line
        assertEquals(List.of("aaaa bbbb cccc dddd eeee fffff", "the quick brown fox jumps"), shown(out));
        // Slot 1 holds the older message because slot 0 takes the newest. Each wrapped line keeps
        // the space after its last word, hence the two spaces before each separator.
        assertFinds(out, "^  1: PAPER \"2020-05-01 08:00:00\" \\| From Alice in team"
                + " \\| the quick brown fox jumps  \\| over the lazy dog again and  \\| again \\|");
        assertEquals(List.of("hi club"), shown(text("as Alice groupchat history club", "wait 2")));
        // A star for both group and sender selects everything, giving all three messages.
        assertEquals(3, shown(text("as Alice groupchat history * *", "wait 2")).size());
        assertEquals(List.of("hi club"), shown(text("as Alice groupchat history * Bob", "wait 2")));
        // Bob may list his own messages across groups, although the broader lists below are
        // refused to him.
        assertEquals(List.of("hi club"), shown(text("as Bob groupchat history * Bob", "wait 2")));

        for (String refused : List.of("team", "* *", "* Alice")) assertContains(text("as Bob groupchat history " + refused), "[to Bob] " + NO_PERMISSION);
        assertContains(text("as Alice groupchat history nosuch"), "[to Alice] [GroupChat] That group doesn't exist.");
        assertContains(text("as Alice groupchat history * Nobody"), "[to Alice] [GroupChat] Player not found.");
        // Carol is online but in no group, so the bare command has no group to read.
        assertContains(text("as Carol groupchat history"), "[to Carol] [GroupChat] You have no current group.");
        assertContains(text("as Carol groupchat create empty", "as Carol groupchat history"), "[to Carol] [GroupChat] No messages found.");
        // The dollar sign and backslash are special in Java regex replacement strings, so this
        // checks that they reach the window unchanged.
        seed("Carol", "empty", "2020-05-02 08:00", "it costs $5 \\ now");
        assertEquals(List.of("it costs $5 \\ now"), shown(text("as Carol groupchat history", "wait 2")));
    }

    @Test
    void historyPagesHoldFortyFiveMessages() {
        start();
        run("join Alice", "as Alice groupchat create team");
        // Forty-six messages at 10:01 to 10:46 fill page 1 with the 45 newest, m46 down to m2, and
        // leave m1 for page 2.
        for (int i = 1; i <= 46; i++) seed("Alice", "team", String.format("2020-01-01 10:%02d", i), "m" + i);
        String out = text("as Alice groupchat history", "wait 2");
        assertEquals(45, shown(out).size());
        // The next-page arrow sits in slot 53 and the previous-page arrow in slot 45, below the
        // message slots 0 to 44.
        assertContains(out, "  53: ARROW \"Next page\" | Page 2");
        out = text("click Alice 53 left", "wait 2");
        assertEquals(List.of("m1"), shown(out));
        assertContains(out, "  45: ARROW \"Previous page\" | Page 1");
        assertEquals("m46", shown(text("click Alice 45 left", "wait 2")).get(0));
    }

    @Test
    void messageActionsDeleteAfterConfirmationAndGoBack() {
        start();
        run("join Alice", "join Bob", "op Alice", "as Alice groupchat create team", "as Bob groupchat join team");
        seed("Alice", "team", "2020-05-01 08:00", "first");
        seed("Alice", "team", "2020-05-01 09:00", "second");
        // Bob is a plain member without the actions permission, so clicking a message opens
        // nothing.
        String out = text("as Bob groupchat history", "wait 2", "click Bob 0 left", "wait 3");
        assertTrue(!out.contains("Left-click for more actions") && !out.contains("Message actions"), out);
        // Slot 49 closes the window, as the window test below also shows; the permission then lets
        // Bob open the actions window but offers no delete button.
        out = text("click Bob 49 left", "perm Bob groupchat.history.actions true", "as Bob groupchat history", "wait 2", "click Bob 0 left", "wait 3");
        assertContains(out, "[inv Bob] Message actions\n  0: PAPER");
        assertNotContains(out, "Delete message");

        out = text("as Alice groupchat history", "wait 2", "click Alice 0 left", "wait 3");
        // Alice, as operator, gets the delete button in slot 4 and the back arrow in slot 8.
        assertFinds(out, "\\[inv Alice\\] Message actions\n  0: PAPER \".*\" \\| From Alice in team \\| second\n"
                + "  4: LAVA_BUCKET \"Delete message\" \\| Click to delete this message\n  8: ARROW \"Back\"");
        // Back returns to the history, which still holds both messages.
        assertEquals(List.of("second", "first"), shown(text("click Alice 8 left", "wait 3")));
        run("click Alice 0 left", "wait 3");
        // With the inventory confirmation setting left unchanged, the first click on delete only
        // arms it and the second click deletes.
        assertNotContains(text("click Alice 4 left", "wait 3"), "Deleted");
        out = text("click Alice 4 left", "wait 12");
        assertContains(out, "[to Alice] [GroupChat] Deleted 1 message(s).");
        // After the deletion the history reopens with the one remaining message, and storage
        // agrees with it.
        assertEquals(List.of("first"), shown(out));
        assertEquals(List.of("first"), texts(storage().getAllMessagesFromHistory()));
    }

    @Test
    void deleteHistoryIsHeldUntilConfirmed() {
        start();
        run("join Alice", "join Bob", "op Alice", "as Alice groupchat create team", "as Bob groupchat join team");
        seed("Alice", "team", "2020-05-01 08:00", "a1");
        seed("Bob", "team", "2020-05-01 09:00", "b1");
        seed("Bob", "team", "2020-05-01 10:00", "b2");
        // Only Alice is operator, so Bob is refused before his query matters.
        assertContains(text("as Bob groupchat deletehistory ALL"), "[to Bob] " + NO_PERMISSION);
        assertContains(text("as Alice groupchat deletehistory"), "[to Alice] [GroupChat] /groupchat deletehistory <query>");
        assertContains(text("as Alice groupchat deletehistory Nobody ALL"), "[to Alice] [GroupChat] The player in the query was not found.");
        // No message predates 2000, so nothing is queued for confirmation.
        assertContains(text("as Alice groupchat deletehistory BEFORE 2000-01-01_00:00"), "[to Alice] [GroupChat] No messages match that query.");
        assertContains(text("as Alice groupchat confirm delete"), "[to Alice] [GroupChat] There is no deletion waiting for confirmation.");

        // The deletion is only announced here, and storage still holds all three messages until it
        // is confirmed.
        assertContains(text("as Alice groupchat deletehistory Bob,team ALL"),
                "[to Alice] [GroupChat] 2 message(s) will be deleted. Type /groupchat confirm delete to confirm.");
        assertEquals(3, storage().getAllMessagesFromHistory().size());
        assertContains(text("as Alice groupchat confirm delete"), "[to Alice] [GroupChat] Deleted 2 message(s).");
        assertEquals(List.of("a1"), texts(storage().getAllMessagesFromHistory()));
        // A confirmation is used up once applied, so a second one finds nothing pending.
        assertContains(text("as Alice groupchat confirm delete"), "There is no deletion waiting for confirmation.");

        // The console can queue and confirm a deletion too; only a1 is left to match ALL.
        assertContains(text("groupchat deletehistory ALL"), "[console] [GroupChat] 1 message(s) will be deleted.");
        assertContains(text("groupchat confirm delete"), "[console] [GroupChat] Deleted 1 message(s).");
        assertEquals(List.of(), storage().getAllMessagesFromHistory());
    }

    @Test
    void deletionsWithoutConfirmationAreImmediate() {
        // Both confirmation settings are off, so a single click and a single command each delete
        // at once.
        start("MessagesDeletionByCommandRequiresConfirmation: false", "MessagesDeletionByInventoryRequiresConfirmation: false");
        run("join Alice", "op Alice", "as Alice groupchat create team");
        seed("Alice", "team", "2020-05-01 08:00", "one");
        seed("Alice", "team", "2020-05-01 09:00", "two");
        String out = text("as Alice groupchat history", "wait 2", "click Alice 0 left", "wait 3", "click Alice 4 left", "wait 3");
        assertContains(out, "[to Alice] [GroupChat] Deleted 1 message(s).");
        assertEquals(List.of("one"), texts(storage().getAllMessagesFromHistory()));
        assertContains(text("as Alice groupchat deletehistory ALL"), "[to Alice] [GroupChat] Deleted 1 message(s).");
        assertEquals(List.of(), storage().getAllMessagesFromHistory());
    }

    /**
     * Records, after the plug-in's listener, whether each click is cancelled. The stand-in event has no
     * isCancelled(), so its field is read.
     */
    public static class ClickRecorder implements Listener {
        /**
         * A thread-safe list that receives one entry per click in arrival order and is read by the
         * test afterwards.
         */
        final List<Boolean> cancelled = new CopyOnWriteArrayList<>();

        @EventHandler
        public void onClick(InventoryClickEvent e) throws ReflectiveOperationException {
            // The flag is declared on InventoryInteractEvent, the superclass of
            // InventoryClickEvent, so the lookup starts there, and setAccessible lifts the access
            // check on the field.
            java.lang.reflect.Field f = InventoryInteractEvent.class.getDeclaredField("cancelled");
            f.setAccessible(true);
            cancelled.add(f.getBoolean(e));
        }
    }

    @Test
    void waitingWindowsReopenWhenClosedAndTheirClicksAreCancelled() {
        start();
        ClickRecorder clicks = new ClickRecorder();
        // Registering needs the started plug-in as owner, hence after start().
        Bukkit.getPluginManager().registerEvents(clicks, plugin());
        run("join Alice", "op Alice", "as Alice groupchat create team");
        seed("Alice", "team", "2020-05-01 08:00", "hello");
        run("as Alice groupchat history", "wait 2");
        // Closing the history window while it waits reopens it at once.
        assertContains(text("close Alice", "wait 2"), "[inv Alice] Message history");
        // With one message slot 20 is empty, and slot 60 lies past the last slot used (53); both
        // clicks are still expected to be cancelled.
        run("click Alice 20 left", "click Alice 60 left", "click Alice 0 left", "wait 3");
        assertContains(text("close Alice", "wait 2"), "[inv Alice] Message actions");
        // Back returns to the history and slot 49 closes it, after which closing finds nothing
        // open.
        run("click Alice 8 left", "wait 3", "click Alice 49 left", "wait 2");
        assertContains(text("close Alice"), "Alice has no inventory open");
        run("as Alice groupchat sound", "wait 3");
        assertContains(text("close Alice", "wait 2"), "[inv Alice] Notification sounds");
        run("click Alice 45 left", "wait 2");
        // Six clicks were made, in slots 20, 60, 0, 8, 49 and 45, and each one must have been
        // cancelled so that no item can leave a window.
        assertEquals(List.of(true, true, true, true, true, true), clicks.cancelled);
    }
}
