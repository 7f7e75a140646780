/*
 * Checks the merchant's buy and sell rules. One game is started for the class, and the hero is
 * walked to stand in front of the merchant. Each case opens a shop list with Emulator.openShop and
 * trades with deal, and the @After hook returns to the map. Gold and bags are set directly on
 * MainScene first, so the expected amounts follow from the price tables.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The merchant's rules: equipment and gems sell for a quarter, a bought gem goes to the gem bag, too little gold, a full bag. */
public class ShopRulesTest {
    @BeforeClass
    public static void standBeforeTheMerchant() {
        Emulator.start();
        Emulator.newGame();
        Emulator.walk(GameCanvas.KEY_UP, 7);
        Emulator.walk(GameCanvas.KEY_RIGHT, 6);
        Emulator.walk(GameCanvas.KEY_UP, 1);
    }

    @After
    public void backOnTheMap() {
        Emulator.backToMap();
    }

    @Test
    public void equipmentAndGemsSellForAQuarterAndABoughtGemGoesToTheGemBag() {
        MainScene.gold = 500;
        int gold = MainScene.gold;
        MainScene.addEquip(MainScene.bagSlots, (byte) 1, false);
        Emulator.openShop(3, 41);
        Emulator.deal(0);
        // Selling pays price / 4 with integer division, so a price of 30 brings 7.
        assertEquals(gold + MainScene.equips[1].price / 4, MainScene.gold);
        assertEquals(0, MainScene.collectEquips(MainScene.bagSlots).size());
        Emulator.backToMap();

        // A gem bought from the merchant lands in the gem bag, and sells back from there.
        gold = MainScene.gold;
        Emulator.openShop(0, 42);
        // Two presses down move to gem 16 on the buy list.
        Emulator.press(GameCanvas.KEY_DOWN, 2);
        Emulator.deal(0);
        assertEquals(gold - MainScene.items[16].price, MainScene.gold);
        assertEquals(1, MainScene.countItem(MainScene.gemBag, 16));
        assertEquals(0, MainScene.countItem(MainScene.itemBag, 16));
        Emulator.backToMap();

        gold = MainScene.gold;
        Emulator.openShop(4, 43);
        Emulator.deal(0);
        assertEquals(gold + MainScene.items[16].price / 4, MainScene.gold);
        assertEquals(0, MainScene.countItem(MainScene.gemBag, 16));
    }

    @Test
    public void tooLittleGoldIsRefused() {
        // The gold is one short of the price, so the purchase is refused behind a message and
        // neither the gold nor the bag changes.
        MainScene.gold = MainScene.equips[1].price - 1;
        Emulator.openShop(1, 40);
        Emulator.deal(0);
        assertTrue("金钱不足 is shown", GameCanvas.inputLocked);
        assertEquals(MainScene.equips[1].price - 1, MainScene.gold);
        assertEquals(0, MainScene.collectEquips(MainScene.bagSlots).size());
    }

    @Test
    public void aFullBagTakesNoMoreEquipment() {
        MainScene.gold = 1000;
        // One addEquip per slot fills the bag with piece 2.
        for (int i = 0; i < MainScene.bagSlots.length; i++) {
            MainScene.addEquip(MainScene.bagSlots, (byte) 2, false);
        }
        try {
            Emulator.openShop(1, 40);
            Emulator.deal(0);
            assertTrue("包裹已满 is shown", GameCanvas.inputLocked);
            assertEquals(1000, MainScene.gold);
        } finally {
            // The finally block empties the bag even when an assertion fails, so a full bag never
            // carries over into the other cases.
            for (int i = 0; i < MainScene.bagSlots.length; i++) {
                java.util.Arrays.fill(MainScene.bagSlots[i], (byte) 0);
            }
        }
    }
}
