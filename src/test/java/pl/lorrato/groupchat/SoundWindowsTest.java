/*
 * Drives the notification sound windows from the console. groupchat sound opens the picker, click
 * lines press a slot with a mouse button, and wait lines give scheduled steps time to run before
 * the output is read. Windows are printed as [inv player] followed by one line per slot, and
 * played sounds as [sound player] name volume pitch. The last test writes its own sounds.yml
 * before start, so the plug-in loads that file.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The sound picker window, the sound details window, and the sounds.yml parser behind them. */
class SoundWindowsTest extends GroupChatTestSupport {

    @Test
    void pickerSelectsPreviewsTogglesAndExits() {
        start();
        // Bob joins Alice's group so that her messages later reach him with his chosen sound.
        run("join Alice", "join Bob", "as Alice groupchat create team", "as Bob groupchat join team");
        String out = text("as Bob groupchat sound", "wait 3");
        // Entries fill the picker from slot 0, and the current choice is marked chosen.
        assertFinds(out, "^\\[inv Bob\\] Notification sounds\n  0: MUSIC_DISC_\\w+ \"1\\. Pling \\(chosen\\)\" \\| A short, bright note\\.");
        // Entry 10 is shown by its ID and sound key instead of a numbered name. Slot 45 closes the
        // window, 48 switches sounds on and off, and 49 holds the help.
        assertFinds(out, "^  9: MUSIC_DISC_\\w+ \"#10 BLOCK_NOTE_BLOCK_BIT\" \\| A retro 8-bit beep\\.\n  45: BARRIER \"Close\"\n"
                + "  48: NOTE_BLOCK \"Sound notifications on/off\"");
        assertContains(out, "  49: BOOK \"How to choose a sound\"");

        // A right click only previews slot 2, the chime; the left click after it makes the chime
        // the chosen sound.
        assertContains(text("click Bob 2 right", "wait 3"), "[sound Bob] BLOCK_NOTE_BLOCK_CHIME 1.0 1.0");
        assertContains(text("click Bob 2 left", "wait 3"), "[to Bob] [GroupChat] Your message notification sound has been changed.");
        assertContains(text("as Alice groupchat say hello"), "[sound Bob] BLOCK_NOTE_BLOCK_CHIME 1.0 1.0");
        out = text("as Bob groupchat sound", "wait 3");
        // After reopening, the chosen mark has moved from Pling to Chime.
        assertFinds(out, "\"1\\. Pling\" \\|");
        assertFinds(out, "\"3\\. Chime \\(chosen\\)\" \\|");

        // Slot 48 turns notification sounds off, so Alice's next message plays nothing for Bob.
        assertContains(text("click Bob 48 left", "wait 3"), "[to Bob] [GroupChat] Message notification sounds are now off.");
        assertNotContains(text("as Alice groupchat say again"), "[sound Bob]");
        // The close item shuts the window, so the later close finds none open.
        assertContains(text("as Bob groupchat sound", "wait 3", "click Bob 45 left", "wait 2", "close Bob"), "Bob has no inventory open");
    }

    @Test
    void eachSoundCanRequireItsOwnPermission() {
        // With this option each sound needs its own permission; Bob gets only the one for sound 2.
        start("EachNotificationSoundRequiresPermission: true");
        run("join Bob", "perm Bob groupchat.sound.2 true");
        String out = text("as Bob groupchat sound", "wait 3");
        // The default choice, Pling, still shows, with a line telling Bob he lacks the permission;
        // Bell has no such line.
        assertContains(out, "\"1. Pling (chosen)\" | A short, bright note. | The default sound. |   | You don't have permission to do that.");
        assertFinds(out, "\"2\\. Bell\" \\| A clear bell tone\\.\n");
        // Choosing a forbidden sound is refused, and after the wait the picker is shown again.
        out = text("click Bob 0 left", "wait 25");
        assertContains(out, "[to Bob] [GroupChat] You don't have permission to do that.\n[inv Bob] Notification sounds");
        assertContains(text("click Bob 1 left", "wait 3"), "[to Bob] [GroupChat] Your message notification sound has been changed.");

        // Hiding inaccessible sounds leaves only Bell, now in slot 0 and still chosen after the
        // restart.
        restart("EachNotificationSoundRequiresPermission: true", "DisplayInaccessibleSoundsInSoundInventory: false");
        run("join Bob");
        out = text("as Bob groupchat sound", "wait 3");
        assertFinds(out, "^  0: MUSIC_DISC_\\w+ \"2\\. Bell \\(chosen\\)\" \\| A clear bell tone\\.\n  45: BARRIER");
    }

    @Test
    void detailsShowEachPartPlayItAndGoBack() {
        start();
        run("join Bob", "as Bob groupchat sound", "wait 3");
        // A shift right click on slot 5 opens that entry's details: one item per part, with its
        // volume, pitch and pause in ticks.
        String out = text("click Bob 5 shift_right", "wait 5");
        assertFinds(out, "^\\[inv Bob\\] Sound details\n  0: MUSIC_DISC_\\w+ \"#1 BLOCK_NOTE_BLOCK_CHIME\" \\| Sound: BLOCK_NOTE_BLOCK_CHIME"
                + " \\| Volume: 1\\.0 \\| Pitch: 0\\.8 \\| Pause after: 2 ticks");
        assertFinds(out, "^  2: MUSIC_DISC_\\w+ \"#3 BLOCK_NOTE_BLOCK_CHIME\" \\| .* Pitch: 1\\.6 \\| Pause after: 0 ticks");
        assertFinds(out, "^  45: ARROW \"Back\"\n  49: BOOK \"What is this\\?\"");
        // A right click on a part plays only that part: pitch 1.2, and not part 1's 0.8.
        out = text("click Bob 1 right", "wait 3");
        assertTrue(out.contains("[sound Bob] BLOCK_NOTE_BLOCK_CHIME 1.0 1.2") && !out.contains("0.8"), out);
        // Back returns to the picker.
        assertContains(text("click Bob 45 left", "wait 3"), "[inv Bob] Notification sounds");
    }

    /** The parser of sounds.yml: bad entries are logged and left out; more than 45 sounds take a second page. */
    @Test
    void soundsFileEntriesAreCheckedAndPaged() throws Exception {
        // Parts of an entry are split by semicolons and fields by commas. Entry 1 has a full part
        // (volume 0.5, pitch 2, delay 4) followed by a bare sound key. Entries 2 to 4 fail on
        // field count, on sound key and on a non-number.
        StringBuilder yml = new StringBuilder("1:\n  SoundName: \"BLOCK_NOTE_BLOCK_HARP,0.5,2,4;BLOCK_NOTE_BLOCK_BELL\"\n"
                + "2:\n  SoundName: \"BLOCK_NOTE_BLOCK_HARP,0.5\"\n3:\n  SoundName: \"NO_SUCH_SOUND\"\n"
                + "4:\n  SoundName: \"BLOCK_NOTE_BLOCK_HARP,loud,1\"\nabc:\n  SoundName: \"BLOCK_NOTE_BLOCK_HARP\"\n");
        // Entries 5 to 49 add 45 more, so with 1 and 50 there are 47 valid entries: 45 fill page
        // one, and #49 and #50 go to page two.
        for (int id = 5; id <= 49; id++) yml.append(id).append(":\n  SoundName: BLOCK_NOTE_BLOCK_BELL\n");
        // An entry that is only a semicolon still loads, with no parts, and is shown as #50 with
        // an empty name.
        yml.append("50:\n  SoundName: \";\"\n");
        Path sounds = folder.resolve("plugins/GroupChat/sounds.yml");
        Files.createDirectories(sounds.getParent());
        Files.writeString(sounds, yml);
        start();
        // All output since start, which includes the load messages.
        String log = String.join("\n", server.output());
        String[][] rejected = { { "2", "Invalid parameters length for sound entry! Required 3-4 parameters. Processed text: BLOCK_NOTE_BLOCK_HARP,0.5" },
                { "3", "Invalid in-game sound identifier for sound entry! Processed text: NO_SUCH_SOUND" },
                { "4", "Invalid value of volume/pitch/delay for sound entry! Processed text: BLOCK_NOTE_BLOCK_HARP,loud,1" } };
        for (String[] r : rejected)
            assertContains(log, "[GroupChat] Cannot load configuration for sound with ID \"" + r[0] + "\". Check details in next message.\n[GroupChat] " + r[1]);
        // A non-numeric ID gets a one-line message, with no detail line after it.
        assertContains(log, "[GroupChat] Cannot load configuration for sound with ID \"abc\". ID has to be a number!");

        run("join Bob");
        String out = text("as Bob groupchat sound", "wait 3");
        // Rejected entries leave no gap, so slot 1 holds #5. Entry 1 shows the sound key of its
        // first part.
        assertFinds(out, "^  0: MUSIC_DISC_\\w+ \"#1 BLOCK_NOTE_BLOCK_HARP \\(chosen\\)\"\n  1: MUSIC_DISC_\\w+ \"#5 BLOCK_NOTE_BLOCK_BELL\"");
        assertFinds(out, "^  44: MUSIC_DISC_\\w+ \"#48 BLOCK_NOTE_BLOCK_BELL\"\n  45: BARRIER");
        assertContains(out, "  53: ARROW \"Next page\" | Page 2");
        out = text("click Bob 53 left", "wait 3");
        assertFinds(out, "^\\[inv Bob\\] Notification sounds\n  0: MUSIC_DISC_\\w+ \"#49 BLOCK_NOTE_BLOCK_BELL\"\n  1: MUSIC_DISC_\\w+ \"#50 \"\n  45: BARRIER");
        assertContains(out, "  52: ARROW \"Previous page\" | Page 1");
        // Back on page 1, a right click on entry 1 plays the harp part and then, after its 4-tick
        // delay, the bell at volume and pitch 1.0.
        out = text("click Bob 52 left", "wait 3", "click Bob 0 right", "wait 10");
        // Other lines may appear between the two sounds.
        assertFinds(out, "\\[sound Bob\\] BLOCK_NOTE_BLOCK_HARP 0\\.5 2\\.0\n(.*\n)*\\[sound Bob\\] BLOCK_NOTE_BLOCK_BELL 1\\.0 1\\.0");
        // an entry with no sounds still has a details window, with the help and back items
        assertFinds(text("click Bob 53 left", "wait 3", "click Bob 1 shift_right", "wait 3"), "^\\[inv Bob\\] Sound details\n  45: ARROW \"Back\"\n  49: BOOK");
    }
}
