/*
 * Starts the emulated MIDlet, checks its canvas is shown, then runs thirty frames and checks the
 * screen number and error log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartupTest {
    @Test
    public void theMidletStartsAndPaintsTheSplash() {
        Emulator.start();
        assertSame(GameMIDlet.instance.canvas, Display.getDisplay(GameMIDlet.instance).getCurrent());
        Emulator.frames(30);
        assertEquals(-3, GameCanvas.currentScreen);
        // The error log is also the failure message, so a failing run prints it.
        assertFalse(Emulator.errors(), Emulator.errors().contains("Exception"));
    }
}
