import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The save job: save on the map, go back to the main menu, continue, and find the game as saved. */
public class SaveLoadTest {
    @Test
    public void aSavedGameComesBackFromTheMainMenu() {
        Emulator.start();
        Emulator.newGame();
        Emulator.walk(GameCanvas.KEY_UP, 8);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.closeDialogs();
        Emulator.walk(GameCanvas.KEY_LEFT, 2);

        // Menu, system tab, save into the first slot.
        Emulator.openSaveScreen();
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.backToMap();

        // Play on a little: walk away and spend the gold.
        Emulator.walk(GameCanvas.KEY_DOWN, 2);
        MainScene.gold = 0;

        // System tab, back to the main menu, continue from the first slot.
        Emulator.press(GameCanvas.KEY_SOFT_LEFT);
        Emulator.press(GameCanvas.KEY_LEFT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.press(GameCanvas.KEY_UP);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(52);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(2);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(47);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(7);

        assertEquals("测试村", MainScene.view.mapName);
        assertEquals(7, Emulator.col());
        assertEquals(8, Emulator.row());
        assertEquals(100, MainScene.gold);
        assertEquals(3, MainScene.countItem(MainScene.itemBag, 0));
        assertEquals(1, MainScene.activeTaskIds.size());
        assertEquals(1, SceneLoader.scriptVars[200]);
    }
}
