/*
 * Checks the main menu's behaviour by pressing keys through the Emulator. The game is started and
 * brought to the menu once for the whole class, so every case shares one running MIDlet and relies
 * on the previous case leaving the menu with the cursor on its first entry. After each case, the
 * @After hook waits for the menu screen and fails if the emulator's error log mentions an
 * exception. Results are read from statics such as GameCanvas.cursorIndex, SoundPlayer.volume,
 * Emulator.requests and Emulator.destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's rules; each case starts and ends on the menu with the cursor on its first entry. */
public class MainMenuRulesTest {
    @BeforeClass
    public static void toMenu() {
        Emulator.start();
        Emulator.toMainMenu();
    }

    @After
    public void backOnTheMenu() {
        // The hook waits for the screen rather than checking it at once, because a case may end on
        // a key press whose effect lands later.
        Emulator.waitForScreen(2);
        assertFalse(Emulator.errors(), Emulator.errors().contains("Exception"));
    }

    @Test
    public void theCursorWrapsAtBothEnds() {
        // Left on the first entry wraps to index 6, the last of seven entries. KEY_NUM6 then moves
        // right and wraps back to 0.
        Emulator.press(GameCanvas.KEY_LEFT);
        assertEquals(6, GameCanvas.cursorIndex);
        Emulator.press(GameCanvas.KEY_NUM6);
        assertEquals(0, GameCanvas.cursorIndex);
    }

    @Test
    public void theExitPromptsCancelBackToTheMenu() {
        // The wrapped-to last entry opens the exit prompt. The left soft key there cancels, so the
        // MIDlet must not be destroyed.
        Emulator.press(GameCanvas.KEY_LEFT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(-50);
        Emulator.press(GameCanvas.KEY_SOFT_LEFT);
        assertFalse(Emulator.destroyed);
    }

    @Test
    public void moreGamesHandsTheUrlToTheHostOrGoesBack() {
        Emulator.press(GameCanvas.KEY_RIGHT, 2);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(-52);
        Emulator.press(GameCanvas.KEY_FIRE);
        assertEquals(1, Emulator.requests.size());
        assertTrue(((String) Emulator.requests.elementAt(0)).startsWith("http://"));
        Emulator.press(GameCanvas.KEY_SOFT_RIGHT);
        assertFalse(Emulator.destroyed);
    }

    @Test
    public void theVolumeScreenSetsTheVolumeInStepsUpToTheTop() {
        Emulator.press(GameCanvas.KEY_RIGHT, 3);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(4);
        // The level is read first because the steps are relative. If it starts at 100, left gives
        // 80, the first right press gives 100 again, and the other four presses show that it stops
        // there.
        int before = SoundPlayer.volume;
        Emulator.press(GameCanvas.KEY_LEFT);
        assertEquals(before - 20, SoundPlayer.volume);
        Emulator.press(GameCanvas.KEY_RIGHT, 5);
        assertEquals(100, SoundPlayer.volume);
        Emulator.press(GameCanvas.KEY_SOFT_RIGHT);
    }

    @Test
    public void helpPagesStopAtTheLastPage() {
        Emulator.press(GameCanvas.KEY_RIGHT, 4);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(5);
        // Help pages do not wrap. Left on page 0 stays at 0, and twelve right presses stop at the
        // last page, 7.
        Emulator.press(GameCanvas.KEY_LEFT);
        assertEquals(0, GameCanvas.cursorIndex);
        Emulator.press(GameCanvas.KEY_RIGHT, 12);
        assertEquals(7, GameCanvas.cursorIndex);
        Emulator.press(GameCanvas.KEY_SOFT_RIGHT);
    }

    @Test
    public void hidingTheCanvasPausesAndTheRightKeyResumes() {
        // Making a Form current hides the canvas. Once the canvas is shown again, it must come
        // back on screen 9 rather than the menu, and the right soft key resumes.
        Display display = Display.getDisplay(GameMIDlet.instance);
        display.setCurrent(new Form("call"));
        Emulator.frames(0);
        display.setCurrent(GameMIDlet.instance.canvas);
        Emulator.waitForScreen(9);
        Emulator.press(GameCanvas.KEY_SOFT_RIGHT);
    }
}
