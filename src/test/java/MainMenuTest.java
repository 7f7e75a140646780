/*
 * Plays one session from launch to exit: reach the menu, check that the title tune is playing,
 * turn a help page, go back, then leave through the two exit prompts. SoundPlayer's state is read
 * by reflection through field().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main-menu job as a player does it: splash, menu, help and back, then exit. */
public class MainMenuTest {
    /**
     * Reads a static field of SoundPlayer by name, whatever its access. Any lookup or access
     * failure is rethrown as an AssertionError, so the test fails with the cause attached.
     */
    private static Object field(String name) {
        try {
            java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reachTheMenuReadHelpAndExit() {
        Emulator.start();
        Emulator.toMainMenu();
        assertEquals(2, GameCanvas.currentScreen);
        // The expected 1 is boxed to an Integer, so this holds only if currentTrack is an int
        // field holding 1.
        assertEquals("the title tune is on", 1, field("currentTrack"));
        assertEquals(javax.microedition.media.Player.STARTED,
                ((javax.microedition.media.Player) field("player")).getState());

        Emulator.press(GameCanvas.KEY_RIGHT, 4);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(5);
        Emulator.press(GameCanvas.KEY_RIGHT);
        assertEquals("second help page", 1, GameCanvas.cursorIndex);
        Emulator.press(GameCanvas.KEY_SOFT_RIGHT);
        Emulator.waitForScreen(2);

        // Left wraps to the exit entry. The last key goes through pressToExit, after which
        // Emulator.destroyed must be true.
        Emulator.press(GameCanvas.KEY_LEFT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(-50);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(-51);
        Emulator.pressToExit(GameCanvas.KEY_SOFT_RIGHT);
        assertTrue("the MIDlet asked to be destroyed", Emulator.destroyed);
        assertFalse(Emulator.errors(), Emulator.errors().contains("Exception"));
    }
}
