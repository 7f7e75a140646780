import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shop job: with the village head's gold, buy three potions from the merchant and sell two back. */
public class ShopTest {
    @Test
    public void buyThreePotionsAndSellTwoBack() {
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
        int price = MainScene.items[0].price;

        // The price times the quantity is paid.
        Emulator.openShop(0, 42);
        Emulator.deal(2);
        Emulator.waitForScreen(42);
        assertEquals(100 - 3 * price, MainScene.gold);
        assertEquals(6, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.backToMap();

        // Each one sold brings a quarter of its price.
        Emulator.openShop(2, 43);
        Emulator.deal(1);
        Emulator.waitForScreen(43);
        assertEquals(100 - 3 * price + 2 * (price / 4), MainScene.gold);
        assertEquals(4, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.backToMap();
    }
}
