import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu's rules: equipping, the level a piece asks for, gems in sockets, potions. */
public class MenuRulesTest {
    @BeforeClass
    public static void startAGame() {
        Emulator.start();
        Emulator.newGame();
    }

    /** Each case starts with an empty equipment bag. */
    @Before
    public void emptyTheEquipmentBag() {
        for (int i = 0; i < MainScene.bagSlots.length; i++) {
            java.util.Arrays.fill(MainScene.bagSlots[i], (byte) 0);
        }
    }

    @After
    public void backToTheMap() {
        Emulator.backToMap();
    }

    /** Menu, then the tab so many steps to the right, focused. */
    private static void openTab(int steps) {
        Emulator.press(GameCanvas.KEY_SOFT_LEFT);
        Emulator.waitForScreen(3);
        Emulator.press(GameCanvas.KEY_RIGHT, steps);
        Emulator.press(GameCanvas.KEY_FIRE);
    }

    @Test
    public void equippingMovesThePieceFromTheBagAndAddsItsAttack() {
        Character hero = MainScene.slots[1];
        int attack = hero.getAttack();
        MainScene.addEquip(MainScene.bagSlots, (byte) 1, false);
        openTab(2);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(28);
        Emulator.press(GameCanvas.KEY_RIGHT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(3);
        assertEquals(1, hero.equipSlots[0][0]);
        assertEquals(attack + MainScene.equips[1].posX, hero.getAttack());
        assertEquals(0, MainScene.collectEquips(MainScene.bagSlots).size());

        // The list's first entry takes the piece off again.
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(28);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(3);
        assertEquals(-1, hero.equipSlots[0][0]);
        assertEquals(attack, hero.getAttack());
        assertEquals(1, MainScene.collectEquips(MainScene.bagSlots).size());
    }

    @Test
    public void aPieceAboveTheHerosLevelIsRefused() {
        Character hero = MainScene.slots[1];
        byte level = MainScene.equips[4].direction;
        MainScene.equips[4].direction = (byte) (hero.level + 1);
        try {
            MainScene.addEquip(MainScene.bagSlots, (byte) 4, false);
            openTab(2);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForScreen(28);
            Emulator.press(GameCanvas.KEY_RIGHT);
            Emulator.press(GameCanvas.KEY_FIRE);
            assertTrue("需要等级 is shown", GameCanvas.inputLocked);
            assertEquals(-1, hero.equipSlots[0][0]);
            Emulator.press(GameCanvas.KEY_FIRE);
        } finally {
            MainScene.equips[4].direction = level;
        }
    }

    @Test
    public void aGemGoesIntoTheFirstEmptySocketUntilNoneIsLeft() {
        MainScene.addEquip(MainScene.bagSlots, (byte) 1, false);
        MainScene.addStack(MainScene.skillBag, MainScene.items, 16, 3, false);
        byte[] sword = null;
        for (int i = 0; i < MainScene.bagSlots.length; i++) {
            if (MainScene.bagSlots[i][0] == 1) {
                sword = MainScene.bagSlots[i];
            }
        }
        for (int gem = 0; gem < 3; gem++) {
            openTab(3);
            Emulator.press(GameCanvas.KEY_DOWN);
            Emulator.press(GameCanvas.KEY_RIGHT);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForScreen(54);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForScreen(55);
            Emulator.press(GameCanvas.KEY_FIRE);
            if (gem < 2) {
                Emulator.waitForScreen(3);
                assertEquals("the ruby's effect fills socket " + gem, 16 - 14, sword[gem + 1]);
                assertEquals(3 - gem - 1, MainScene.countItem(MainScene.skillBag, 16));
            } else {
                assertTrue("插孔已满无法镶嵌 is shown", GameCanvas.inputLocked);
                assertEquals(1, MainScene.countItem(MainScene.skillBag, 16));
                Emulator.press(GameCanvas.KEY_FIRE);
            }
            backToTheMap();
        }
    }

    @Test
    public void aPotionHealsTheChosenHeroOnceAndNotAFullOne() {
        Character hero = MainScene.slots[1];
        MainScene.addStack(MainScene.itemBag, MainScene.items, 0, 2, false);
        int potions = MainScene.countItem(MainScene.itemBag, 0);
        hero.hp = hero.getMaxHp() - 80;
        openTab(3);
        Emulator.press(GameCanvas.KEY_RIGHT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(54);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(35);
        Emulator.press(GameCanvas.KEY_FIRE);
        assertEquals(hero.getMaxHp() - 30, hero.hp);
        assertEquals(potions - 1, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.press(GameCanvas.KEY_FIRE);

        hero.hp = hero.getMaxHp();
        Emulator.press(GameCanvas.KEY_FIRE);
        assertTrue("生命已满 is shown", GameCanvas.inputLocked);
        assertEquals(potions - 1, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.press(GameCanvas.KEY_FIRE);
    }
}
