import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The new-game job as a player does it: new game, walk, talk to the village head, leave the village and come back. */
public class NewGameTest {
    @Test
    public void newGameWalkTalkAndChangeMapBothWays() {
        Emulator.start();
        // A task from row 31 on, as an earlier game leaves it, is gone in the new one.
        MainScene.doneTaskIds.addElement("31");
        Emulator.newGame();
        assertEquals(0, MainScene.doneTaskIds.size());
        assertEquals("测试村", MainScene.view.mapName);
        assertEquals(9, Emulator.col());
        assertEquals(16, Emulator.row());
        Character hero = MainScene.slots[MainScene.handCards[0]];
        assertEquals(NpcData.propNames[MainScene.handCards[0]], hero.heroName);
        assertTrue(hero.hp > 0);

        Emulator.walk(GameCanvas.KEY_UP, 8);
        assertEquals(8, Emulator.row());
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(10);
        assertTrue(GameCanvas.currentName.startsWith("村长"));
        Emulator.closeDialogs();
        assertEquals(100, MainScene.gold);
        assertEquals(3, MainScene.countItem(MainScene.itemBag, 0));
        assertEquals(1, MainScene.activeTaskIds.size());
        assertArrayEquals("阿青 joins the party", new byte[] {1, 0}, MainScene.handCards);

        Emulator.walk(GameCanvas.KEY_DOWN, 3);
        Emulator.walk(GameCanvas.KEY_RIGHT, 10);
        Emulator.waitForMap("草原");
        assertEquals(1, Emulator.col());
        assertEquals(11, Emulator.row());
        assertEquals(1, MainScene.npcs[MainScene.currentNpc].facing);

        // One step west leads back to the village's east end, facing west.
        Emulator.walk(GameCanvas.KEY_LEFT, 1);
        Emulator.waitForMap("测试村");
        assertEquals(18, Emulator.col());
        assertEquals(11, Emulator.row());
        assertEquals(3, MainScene.npcs[MainScene.currentNpc].facing);
        assertFalse(Emulator.errors(), Emulator.errors().contains("Exception"));
    }
}
