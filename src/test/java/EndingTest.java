import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The sage's gameOver leads to the ending screen, and a key from there back to the main menu. */
public class EndingTest {
    @Test
    public void theSageEndsTheGame() {
        Emulator.start();
        Emulator.newGame();
        Emulator.walk(GameCanvas.KEY_UP, 5);
        Emulator.walk(GameCanvas.KEY_RIGHT, 10);
        Emulator.waitForMap("草原");
        Emulator.walk(GameCanvas.KEY_RIGHT, 14);
        Emulator.walk(GameCanvas.KEY_DOWN, 9);
        Emulator.walk(GameCanvas.KEY_RIGHT, 1);
        Emulator.talkUntil(56);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(18);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(2);
        assertFalse(Emulator.errors(), Emulator.errors().contains("Exception"));
    }
}
