import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walkability and collision: walls and NPCs stop the hero, the keypad walks as the arrows do. */
public class WalkingTest {
    @Test
    public void wallsAndNpcsStopTheHeroAndTheCameraFollows() {
        Emulator.start();
        Emulator.newGame();
        int scrollY = MapScene.scrollY;

        // The village head stands at (9,7): walking up stops on the tile below him.
        Emulator.walk(GameCanvas.KEY_NUM2, 10);
        assertEquals(9, Emulator.col());
        assertEquals(8, Emulator.row());
        assertEquals(0, MainScene.npcs[MainScene.currentNpc].facing);
        assertTrue("the camera follows the hero up", MapScene.scrollY < scrollY);

        // Column 0 is wall: walking left along row 9 stops at column 1, facing the wall.
        Emulator.walk(GameCanvas.KEY_NUM8, 1);
        Emulator.walk(GameCanvas.KEY_NUM4, 12);
        assertEquals(1, Emulator.col());
        assertEquals(9, Emulator.row());
        assertEquals(3, MainScene.npcs[MainScene.currentNpc].facing);
        ActorSprite hero = MainScene.npcs[MainScene.currentNpc];
        assertFalse(MainScene.view.canWalkTo(hero.getHomeX() - 16, hero.getHomeBottom() - 1));
        assertTrue(MainScene.view.canWalkTo(hero.getHomeX() + 16, hero.getHomeBottom() - 1));
    }
}
