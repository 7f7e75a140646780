import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The save record in the MIDP record store: what it keeps, and the slot that was never saved. */
public class SaveRecordTest {
    @BeforeClass
    public static void startAGame() {
        Emulator.start();
        Emulator.newGame();
    }

    @Test
    public void aSlotKeepsPartyBagGoldAndFlags() {
        GameCanvas canvas = GameCanvas.instance;
        Character hero = MainScene.slots[1];
        MainScene.gold = 321;
        hero.hp = 99;
        hero.level = 4;
        MainScene.addStack(MainScene.itemBag, MainScene.items, 1, 2, false);
        MainScene.addEquip(MainScene.bagSlots, (byte) 3, false);
        SceneLoader.readBuffer[42] = 7;
        canvas.saveSlot(2);

        MainScene.gold = 0;
        hero.hp = 1;
        hero.level = 1;
        MainScene.removeItem(MainScene.itemBag, 1, 2);
        MainScene.removeBag((byte) 3);
        SceneLoader.readBuffer[42] = 0;

        assertTrue(canvas.loadSlot(2, false));
        assertEquals(321, MainScene.gold);
        assertEquals(99, hero.hp);
        assertEquals(4, hero.level);
        assertEquals(2, MainScene.countItem(MainScene.itemBag, 1));
        assertEquals(1, MainScene.collectEquips(MainScene.bagSlots).size());
        assertEquals(7, SceneLoader.readBuffer[42]);
        assertEquals("saved levels head the record", 4, GameCanvas.recordValues[2][0]);
    }

    @Test
    public void aSlotNeverSavedIsNotLoaded() {
        assertFalse(GameCanvas.instance.loadSlot(1, true));
        assertFalse(GameCanvas.instance.loadSlot(1, false));
        assertEquals(0, GameCanvas.dateBytes[1][1]);
    }
}
