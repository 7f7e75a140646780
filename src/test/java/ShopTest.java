import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shop job: with the village head's gold, buy a potion from the merchant and sell it back. */
public class ShopTest {
    @Test
    public void buyOnePotionAndSellItBack() {
        Emulator.start();
        Emulator.newGame();
        Emulator.walk(GameCanvas.KEY_UP, 8);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.closeDialogs();
        Emulator.walk(GameCanvas.KEY_DOWN, 1);
        Emulator.walk(GameCanvas.KEY_RIGHT, 6);
        Emulator.walk(GameCanvas.KEY_UP, 1);
        assertEquals(100, MainScene.gold);
        assertEquals(3, MainScene.countItem(MainScene.itemBag, 0));

        ShopRulesTest.openShop(0, 42);
        ShopRulesTest.deal(0);
        Emulator.waitForScreen(42);
        assertEquals(100 - MainScene.items[0].width, MainScene.gold);
        assertEquals(4, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.backToMap();

        ShopRulesTest.openShop(2, 43);
        ShopRulesTest.deal(0);
        Emulator.waitForScreen(43);
        assertEquals(100 - MainScene.items[0].width + MainScene.items[0].width / 4, MainScene.gold);
        assertEquals(3, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.backToMap();
    }
}
