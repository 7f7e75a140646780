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

        // Deck units that are not drawn (key 1) or not in the unit table are skipped, and the
        // unit after them still blocks the tile to the right.
        MapScene.deckTable = new short[][] {{999, 0, 0, 0}, {1, 0, 0, 0}, {3, (short) (hero.getHomeX() + 16), (short) hero.getHomeBottom(), 0}};
        Emulator.frames(2);
        assertFalse(MainScene.view.canWalkTo(hero.getHomeX() + 16, hero.getHomeBottom() - 1));
        MapScene.deckTable = null;

        // Sprite 53, the one sprite drawn whole as draw type 4, has an image.
        MainScene.npcs[1].spriteId = 53;
        MainScene.npcs[1].loadImage();
        assertEquals(4, MainScene.npcs[1].drawType);
        assertFalse(Emulator.errors(), Emulator.errors().contains("Exception"));
    }
}
