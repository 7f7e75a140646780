/*
 * Drives the in-game menu by key presses from the map and checks the results against MainScene's
 * static party, bags and item tables. One game is started for the class, and the village head is
 * spoken to first so that a second hero joins. Each case starts with an emptied equipment bag and
 * ends back on the map. The heroes themselves are shared, so a change one case makes to a hero
 * stays for later cases. openTab opens the menu and focuses a tab by its position in the row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu's rules: equipping, the level a piece asks for, switching heroes, gems in sockets, the task page, potions. */
public class MenuRulesTest {
    @BeforeClass
    public static void startAGame() {
        Emulator.start();
        Emulator.newGame();
        // The village head's talk brings a second hero into the party.
        Emulator.walk(GameCanvas.KEY_UP, 8);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.closeDialogs();
    }

    /** Each case starts with an empty equipment bag. */
    @Before
    public void emptyTheEquipmentBag() {
        for (int i = 0; i < MainScene.bagSlots.length; i++) {
            // Every byte of each slot is zeroed in place, so the slot arrays MainScene holds stay
            // the same objects.
            java.util.Arrays.fill(MainScene.bagSlots[i], (byte) 0);
        }
    }

    @After
    public void backToTheMap() {
        Emulator.backToMap();
    }

    /** Menu, then the tab so many steps to the right, focused. */
    private static void openTab(int steps) {
        // The left soft key opens the menu. Right presses move along the tab row, and fire focuses
        // the chosen tab.
        Emulator.press(GameCanvas.KEY_SOFT_LEFT);
        Emulator.waitForScreen(3);
        Emulator.press(GameCanvas.KEY_RIGHT, steps);
        Emulator.press(GameCanvas.KEY_FIRE);
    }

    @Test
    public void equippingMovesThePieceFromTheBagAndAddsItsAttack() {
        // slots[1] is the party's first hero, because handCards is {1, 0} once the village head
        // has spoken.
        Character hero = MainScene.slots[1];
        int attack = hero.getAttack();
        MainScene.addEquip(MainScene.bagSlots, (byte) 1, false);
        openTab(2);
        // Fire on the first equipment slot opens the list. Right moves past the list's first entry
        // onto the sword, and fire wears it.
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(28);
        Emulator.press(GameCanvas.KEY_RIGHT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(3);
        assertEquals(1, hero.equipSlots[0][0]);
        // Wearing the piece adds its attackBonus to getAttack and takes it out of the bag.
        assertEquals(attack + MainScene.equips[1].attackBonus, hero.getAttack());
        assertEquals(0, MainScene.collectEquips(MainScene.bagSlots).size());

        // The list's first entry takes the piece off again.
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(28);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(3);
        // -1 marks an empty equipment slot. Taking the piece off restores the attack and returns
        // the piece to the bag.
        assertEquals(-1, hero.equipSlots[0][0]);
        assertEquals(attack, hero.getAttack());
        assertEquals(1, MainScene.collectEquips(MainScene.bagSlots).size());
    }

    @Test
    public void aPieceAboveTheHerosLevelIsRefusedAndTheOtherHeroAtThatLevelTakesIt() {
        // Only the second hero is raised to the level that equipment 4 asks for, so the same piece
        // is refused for one hero and worn by the other.
        Character hero = MainScene.slots[MainScene.handCards[0]];
        Character other = MainScene.slots[MainScene.handCards[1]];
        other.levelUpTo(MainScene.equips[4].requiredLevel);
        MainScene.addEquip(MainScene.bagSlots, (byte) 4, false);
        openTab(2);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(28);
        Emulator.press(GameCanvas.KEY_RIGHT);
        Emulator.press(GameCanvas.KEY_FIRE);
        // inputLocked holds while the refusal message is up; the next fire press dismisses it.
        assertTrue("需要等级 is shown", GameCanvas.inputLocked);
        assertEquals(-1, hero.equipSlots[0][0]);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.backToMap();

        // Right switches the equipment tab to the second hero, who is at the level the piece asks.
        openTab(2);
        // Right on the equipment tab switches to the second hero before fire opens the slot.
        Emulator.press(GameCanvas.KEY_RIGHT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(28);
        Emulator.press(GameCanvas.KEY_RIGHT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(3);
        assertEquals(4, other.equipSlots[0][0]);
        assertEquals(-1, hero.equipSlots[0][0]);
        // Back to the first hero, whom the other cases use.
        Emulator.press(GameCanvas.KEY_RIGHT);
    }

    @Test
    public void aSocketedEffectCountsWhileAnEarlierSlotIsEmpty() {
        Character hero = MainScene.slots[1];
        int attack = hero.getAttack();
        // The armour slot is given piece 2 with effect 2 in its first socket, the value a ruby
        // (gem 16) gets as 16 - 14. With an attack of 45, getAttack must give 45 * 110 / 100 = 49
        // after integer division.
        hero.equipSlots[1] = new byte[] {2, 2, 0, 0};
        assertEquals("the ruby in the armour adds 10% with no weapon worn", attack * 110 / 100, hero.getAttack());
        // Empties the armour slot again, so later cases see the attack without the socket effect.
        hero.equipSlots[1] = new byte[] {-1, 0, 0, 0};
    }

    @Test
    public void aGemGoesIntoTheFirstEmptySocketUntilNoneIsLeft() {
        MainScene.addEquip(MainScene.bagSlots, (byte) 1, false);
        MainScene.addStack(MainScene.gemBag, MainScene.items, 16, 3, false);
        byte[] sword = null;
        // Keeps the bag slot's byte array for piece 1, so its socket bytes can be read after each
        // insert.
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
            // Piece 1 takes two gems. The first two inserts fill sockets 1 and 2 with effect 2 and
            // use one gem each (3, then 2, then 1 left). The third insert is refused and leaves
            // one gem.
            if (gem < 2) {
                Emulator.waitForScreen(3);
                assertEquals("the ruby's effect fills socket " + gem, 16 - 14, sword[gem + 1]);
                assertEquals(3 - gem - 1, MainScene.countItem(MainScene.gemBag, 16));
            } else {
                assertTrue("插孔已满无法镶嵌 is shown", GameCanvas.inputLocked);
                assertEquals(1, MainScene.countItem(MainScene.gemBag, 16));
                Emulator.press(GameCanvas.KEY_FIRE);
            }
            // Each round returns to the map itself, because the @After hook runs only once, after
            // the whole case.
            backToTheMap();
        }
    }

    @Test
    public void theStarKeyOpensTheTaskPageHoldingTheWholeTaskText() {
        // The star key opens the task page straight from the map, in mode 4. taskChars must join
        // back into column 1 of the first active task's row, so the whole text fits in 25
        // characters.
        Emulator.press(GameCanvas.KEY_STAR);
        Emulator.waitForScreen(3);
        assertEquals(4, GameCanvas.instance.mode);
        assertEquals(MainScene.taskTable[MainScene.activeTaskIdList()[0]][1], String.join("", GameCanvas.taskChars));
        assertTrue("the page draws 25 characters", GameCanvas.taskChars.length <= 25);
    }

    @Test
    public void aPotionHealsTheChosenHeroOnceAndNotAFullOne() {
        Character hero = MainScene.slots[1];
        // Two potions (item 0) are added so at least one is in the bag whatever earlier cases
        // used. HP is then set 80 below the maximum.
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
        // A potion restores 50 here: from 80 below the maximum, HP ends 30 below it rather than
        // full, and exactly one potion is used.
        assertEquals(hero.getMaxHp() - 30, hero.hp);
        assertEquals(potions - 1, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.press(GameCanvas.KEY_FIRE);

        // At full HP the same press is refused with a message, and the potion count does not
        // change.
        hero.hp = hero.getMaxHp();
        Emulator.press(GameCanvas.KEY_FIRE);
        assertTrue("生命已满 is shown", GameCanvas.inputLocked);
        assertEquals(potions - 1, MainScene.countItem(MainScene.itemBag, 0));
        Emulator.press(GameCanvas.KEY_FIRE);
    }
}
