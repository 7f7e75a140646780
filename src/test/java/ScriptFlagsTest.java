import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scripted events: a choice picks its branch, and a flag the script sets changes what it says next. */
public class ScriptFlagsTest {
    private static String dialogue() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < GameCanvas.talkChars.length; i++) {
            text.append(GameCanvas.talkChars[i]);
        }
        return text.toString();
    }

    @Test
    public void theChoiceAndTheFlagPickTheirBranches() {
        Emulator.start();
        Emulator.newGame();
        // The old man at (4,8) asks a choice; the second answer takes the else branch.
        Emulator.walk(GameCanvas.KEY_UP, 7);
        Emulator.walk(GameCanvas.KEY_LEFT, 4);
        Emulator.walk(GameCanvas.KEY_UP, 1);
        Emulator.walk(GameCanvas.KEY_LEFT, 1);
        Emulator.talkUntil(56);
        Emulator.press(GameCanvas.KEY_DOWN);
        assertEquals(1, GameCanvas.selectedIndex);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(10);
        assertTrue(dialogue(), dialogue().indexOf("逛逛") >= 0);
        Emulator.closeDialogs();

        // The village head at (9,7) gives once; the flag he sets makes him say the other line.
        Emulator.walk(GameCanvas.KEY_RIGHT, 4);
        Emulator.walk(GameCanvas.KEY_UP, 1);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.closeDialogs();
        assertEquals(100, MainScene.gold);
        assertEquals(1, SceneLoader.scriptVars[200]);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(10);
        assertTrue(dialogue(), dialogue().indexOf("草原看看") >= 0);
        Emulator.closeDialogs();
        assertEquals(100, MainScene.gold);
        assertEquals(3, MainScene.countItem(MainScene.itemBag, 0));
    }
}
