import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The merchant's rules: price times quantity, a quarter back on sale, too little gold, a full bag. */
public class ShopRulesTest {
    @BeforeClass
    public static void standBeforeTheMerchant() {
        Emulator.start();
        Emulator.newGame();
        Emulator.walk(GameCanvas.KEY_UP, 7);
        Emulator.walk(GameCanvas.KEY_RIGHT, 6);
        Emulator.walk(GameCanvas.KEY_UP, 1);
    }

    /** Talks to the merchant and takes his menu's entry, which opens the given shop screen. */
    static void openShop(int entry, int screen) {
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(56);
        Emulator.press(GameCanvas.KEY_DOWN, entry);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(screen);
    }

    /** Chooses the highlighted goods, sets the quantity with right presses, confirms. */
    static void deal(int morePresses) {
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(29);
        Emulator.press(GameCanvas.KEY_RIGHT, morePresses);
        Emulator.press(GameCanvas.KEY_FIRE);
    }

    @After
    public void backOnTheMap() {
        Emulator.backToMap();
    }

    @Test
    public void goodsCostPriceTimesQuantityAndSellForAQuarter() {
        MainScene.gold = 500;
        int potions = MainScene.countItem(MainScene.itemBag, 0);
        openShop(0, 42);
        deal(2);
        assertEquals(500 - 3 * MainScene.items[0].width, MainScene.gold);
        assertEquals(potions + 3, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.backToMap();

        openShop(2, 43);
        deal(1);
        assertEquals(500 - 3 * MainScene.items[0].width + 2 * (MainScene.items[0].width / 4), MainScene.gold);
        assertEquals(potions + 1, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.backToMap();

        int gold = MainScene.gold;
        MainScene.addEquip(MainScene.bagSlots, (byte) 1, false);
        openShop(3, 41);
        deal(0);
        assertEquals(gold + MainScene.equips[1].width / 4, MainScene.gold);
        assertEquals(0, MainScene.collectEquips(MainScene.bagSlots).size());
        Emulator.backToMap();

        // A gem bought from the merchant lands in the gem bag, and sells back from there.
        gold = MainScene.gold;
        openShop(0, 42);
        Emulator.press(GameCanvas.KEY_DOWN, 2);
        deal(0);
        assertEquals(gold - MainScene.items[16].width, MainScene.gold);
        assertEquals(1, MainScene.countItem(MainScene.skillBag, 16));
        assertEquals(0, MainScene.countItem(MainScene.itemBag, 16));
        Emulator.backToMap();

        gold = MainScene.gold;
        openShop(4, 43);
        deal(0);
        assertEquals(gold + MainScene.items[16].width / 4, MainScene.gold);
        assertEquals(0, MainScene.countItem(MainScene.skillBag, 16));
    }

    @Test
    public void tooLittleGoldIsRefused() {
        MainScene.gold = MainScene.equips[1].width - 1;
        openShop(1, 40);
        deal(0);
        assertTrue("金钱不足 is shown", GameCanvas.inputLocked);
        assertEquals(MainScene.equips[1].width - 1, MainScene.gold);
        assertEquals(0, MainScene.collectEquips(MainScene.bagSlots).size());
    }

    @Test
    public void aFullBagTakesNoMoreEquipment() {
        MainScene.gold = 1000;
        for (int i = 0; i < MainScene.bagSlots.length; i++) {
            MainScene.addEquip(MainScene.bagSlots, (byte) 2, false);
        }
        try {
            openShop(1, 40);
            deal(0);
            assertTrue("包裹已满 is shown", GameCanvas.inputLocked);
            assertEquals(1000, MainScene.gold);
        } finally {
            for (int i = 0; i < MainScene.bagSlots.length; i++) {
                java.util.Arrays.fill(MainScene.bagSlots[i], (byte) 0);
            }
        }
    }
}
