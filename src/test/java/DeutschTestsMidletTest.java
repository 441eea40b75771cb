/*
 * Drives DeutschTestsMidlet through the MicroEmulator headless runner and checks each screen it
 * reaches: the info form, the list of 21 tests, the alert for locked entries, a test run with its
 * corrections and score, scores after a restart, and leaving a test midway. Helpers read the shown
 * Displayable and its soft keys, then fire commands through DisplayAccess as a key press would.
 * Every helper that reads the screen calls settle first, so a screen queued by the previous
 * command is already shown. T1, T8 and T18 hold the right answers, in question order, for list
 * entries 0, 7 and 17.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Drives the MIDlet headless and in process, as MicroEmulator runs it, with a fresh in-memory record store. */
public class DeutschTestsMidletTest {

    @Before
    public void start() throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "DeutschTestsMidlet"});
        // Waits for the first screen, the info form, before any test reads it.
        settle();
    }

    static DisplayAccess displayAccess() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the emulator's event thread has shown what setCurrent asked for. */
    static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the runnable behind the events already pending on the event thread,
        // so the latch opens only once earlier setCurrent calls have been handled.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() { done.countDown(); }
        });
        // The timeout makes a stuck event thread fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static Displayable current() throws InterruptedException {
        settle();
        return displayAccess().getCurrent();
    }

    /** The soft keys of the shown screen, by label. */
    static java.util.Map<String, Command> commands() throws InterruptedException {
        settle();
        // LinkedHashMap keeps the soft keys in display order, so the keySet string compared in the
        // first test checks order as well as labels; a repeated label keeps only its last command.
        java.util.Map<String, Command> commands = new java.util.LinkedHashMap<String, Command>();
        for (Object ui : displayAccess().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            commands.put(command.getLabel(), command);
        }
        return commands;
    }

    static void press(String label) throws InterruptedException {
        Command command = commands().get(label);
        assertNotNull("no command " + label, command);
        // No settle follows the command, so callers see its effect only through the next current()
        // or commands() call, which settle first.
        displayAccess().commandAction(command, displayAccess().getCurrent());
    }

    static List openList() throws InterruptedException {
        press("Test starten");
        return (List) current();
    }

    static Form startEntry(int index) throws InterruptedException {
        ((List) current()).setSelectedIndex(index, true);
        press("Test starten");
        return (Form) current();
    }

    /** Picks the right answer, found by its text, or else the first other one, and presses "Fertig". */
    static String answer(String right, boolean correct) throws InterruptedException {
        // The ChoiceGroup sits at index 3 of the question form, after the three StringItems
        // checked in the test run.
        ChoiceGroup answers = (ChoiceGroup) ((Form) current()).get(3);
        for (int i = 0; i < answers.size(); i++) {
            // With correct true this picks the choice equal to right; with false, the first choice
            // that differs from it.
            if (answers.getString(i).equals(right) == correct) {
                answers.setSelectedIndex(i, true);
                press("Fertig");
                return answers.getString(i);
            }
        }
        // Reached only if no choice meets the condition, for example when right is not among the
        // choices and correct is true.
        throw new AssertionError(right + " not among the answers");
    }

    static void answerAll(String... rights) throws InterruptedException {
        for (String right : rights) {
            answer(right, true);
        }
    }

    static final String[] T1 = {"komme", "heißt", "spielen", "liest"};
    static final String[] T8 = {"hätte", "würde", "wüsste"};
    static final String[] T18 = {"Hals", "Wein", "Fleisch", "Faden"};

    @Test
    public void startShowsInfoScreenAndExitEndsMidlet() throws Exception {
        Form info = (Form) current();
        assertEquals("DeutschTests Demo Version", info.get(0).getLabel());
        assertEquals("Webseite", info.get(1).getLabel());
        assertEquals("E-mail", info.get(2).getLabel());
        assertEquals("[Test starten, Exit]", commands().keySet().toString());
        press("Exit");
        settle();
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof DeutschTestsMidlet);
    }

    @Test
    public void listShowsAllTestsWithDemoScores() throws Exception {
        List list = openList();
        assertEquals(21, list.size());
        assertEquals("A1/A2 Verben im Präsens 0%", list.getString(0));
        assertEquals("B1/B2 Konjunktiv II 0%", list.getString(7));
        assertEquals("C1/C2 Redewendungen 0%", list.getString(17));
        for (int i = 0; i < list.size(); i++) {
            assertNotNull(list.getImage(i));
            // Only entries 0, 7 and 17 are open in the demo; every other entry must carry the
            // suffix, and each entry must have an image.
            assertEquals(list.getString(i), i != 0 && i != 7 && i != 17, list.getString(i).endsWith(" [Nur in Vollversion]"));
        }
    }

    @Test
    public void lockedEntriesShowAlertAndReturnToList() throws Exception {
        List list = openList();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0 || i == 7 || i == 17) continue;
            list.setSelectedIndex(i, true);
            press("Test starten");
            assertEquals("Nur in Vollversion verfügbar!", ((Alert) current()).getString());
            press("OK");
            // OK must return to the very same List instance, not a rebuilt one.
            assertSame(list, current());
        }
    }

    @Test
    public void takingATestShowsQuestionsCorrectionsAndScore() throws Exception {
        openList();
        for (int n = 1; n <= T1.length; n++) {
            Form question = n == 1 ? startEntry(0) : (Form) current();
            assertEquals("A1/A2 / Verben im Präsens", ((StringItem) question.get(0)).getText());
            assertEquals("Aufgabe Nr. " + n + "/4", ((StringItem) question.get(1)).getText());
            assertTrue(((StringItem) question.get(2)).getText().contains("___"));
            assertEquals(3, ((ChoiceGroup) question.get(3)).size());
            // Questions 1 and 3 are answered right and 2 and 4 wrong, so 2 of 4 right gives the
            // 50% checked at the end.
            if (n % 2 == 1) {
                answer(T1[n - 1], true);
            } else {
                String chosen = answer(T1[n - 1], false);
                // After a wrong answer the same form stays up, its ChoiceGroup replaced by the
                // right text at index 3 and the chosen one at index 4; a second Fertig moves on.
                assertEquals("Richtig:", question.get(3).getLabel());
                assertEquals(T1[n - 1], ((StringItem) question.get(3)).getText());
                assertEquals("Falsch:", question.get(4).getLabel());
                assertEquals(chosen, ((StringItem) question.get(4)).getText());
                press("Fertig");
            }
        }
        assertEquals("A1/A2 Verben im Präsens 50%", ((List) current()).getString(0));
    }

    @Test
    public void scoresAreKeptAfterRestart() throws Exception {
        openList();
        startEntry(17);
        answerAll(T18);
        assertEquals("C1/C2 Redewendungen 100%", ((List) current()).getString(17));
        // Calling startApp again stands for a restart; the 100% must come back from the record
        // store.
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals("C1/C2 Redewendungen 100%", openList().getString(17));
    }

    @Test
    public void backReturnsToEntryAndNextRunCountsFromZero() throws Exception {
        openList();
        startEntry(7);
        answer(T8[0], true);
        // Leaves after one right answer; the list keeps entry 7 selected, and the next run starts
        // again at question 1 and must reach 100% from its own three answers.
        press("Zurück");
        List list = (List) current();
        assertEquals(7, list.getSelectedIndex());
        assertEquals("Aufgabe Nr. 1/3", ((StringItem) startEntry(7).get(1)).getText());
        answerAll(T8);
        assertEquals("B1/B2 Konjunktiv II 100%", ((List) current()).getString(7));
    }
}
