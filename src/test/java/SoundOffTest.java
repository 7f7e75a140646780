/*
 * Answers no to the sound question at launch, then checks that the menu is reached with the volume
 * at 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundOffTest {
    @Test
    public void answeringNoToSoundMutesTheGameAndGoesOn() {
        Emulator.start();
        Emulator.waitFor("the sound question", new Emulator.Condition() {
            public boolean holds() {
                // The question counts as shown once the intro phase is over and cursorIndex has
                // passed 21.
                return !SplashScreen.introPhase && GameCanvas.cursorIndex > 21;
            }
        });
        Emulator.press(GameCanvas.KEY_SOFT_RIGHT);
        Emulator.waitForScreen(2);
        assertEquals(0, SoundPlayer.volume);
    }
}
