/*
 * Checks the save record both directly, through GameCanvas.saveSlot and loadSlot, and through the
 * save screen. A save must keep a hero's HP and level and the equipment bag; a store missing its
 * record must not be reported as saved; and a slot that was never written must not load. One game
 * is started for the class, and all cases share the record store "saveDataSB".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The save record in the MIDP record store: what it keeps beyond the save job's checks, and the slot that was never saved. */
public class SaveRecordTest {
    @BeforeClass
    public static void startAGame() {
        Emulator.start();
        Emulator.newGame();
    }

    @Test
    public void aSlotKeepsTheHerosHpAndLevelAndTheEquipmentBag() {
        // The values are set, saved to slot 2, then overwritten, so after loading they can only
        // have come from the record.
        GameCanvas canvas = GameCanvas.instance;
        Character hero = MainScene.slots[1];
        hero.hp = 99;
        hero.level = 4;
        MainScene.addEquip(MainScene.bagSlots, (byte) 3, false);
        canvas.saveSlot(2);

        hero.hp = 1;
        hero.level = 1;
        MainScene.removeBag((byte) 3);

        assertTrue(canvas.loadSlot(2, false));
        assertEquals(99, hero.hp);
        assertEquals(4, hero.level);
        assertEquals(1, MainScene.collectEquips(MainScene.bagSlots).size());
        // saveLevels[2][0] holds the saved level, 4.
        assertEquals("saved levels head the record", 4, GameCanvas.saveLevels[2][0]);
    }

    @Test
    public void aSaveTheStoreRefusesIsNotShownAsSaved() throws Exception {
        // Deleting record 1 makes the next save meet a missing record. The message must then not
        // read as a success, and dateBytes[0][1] must stay 0.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("saveDataSB", false);
        store.deleteRecord(1);
        store.closeRecordStore();
        Emulator.openSaveScreen();
        Emulator.press(GameCanvas.KEY_FIRE);
        assertFalse(String.join("", GameCanvas.messageChars).equals("保存成功"));
        assertEquals("the load list shows no save there", 0, GameCanvas.dateBytes[0][1]);
        Emulator.backToMap();
    }

    @Test
    public void aSlotNeverSavedIsNotLoaded() {
        // loadSlot returns false for slot 1 with either value of its flag.
        assertFalse(GameCanvas.instance.loadSlot(1, true));
        assertFalse(GameCanvas.instance.loadSlot(1, false));
        assertEquals(0, GameCanvas.dateBytes[1][1]);
    }
}
