import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A wandering enemy's battle: skill costs, the damage rule, goods on a chosen hero and on the party, the battle shop, fleeing. */
public class BattleRulesTest {
    @Test
    public void skillsCostMpDamageFollowsTheRuleGoodsCureAndHealTheShopDoublesAndFleeingLeaves() {
        Emulator.start();
        Emulator.toGrassland();
        Emulator.walkIntoEncounter();
        Character hero = BattleScene.rightUnits[0];
        // The enemies are made to last the whole test, and the bag holds a cure-all.
        for (int i = 0; i < BattleScene.leftCount; i++) {
            BattleScene.leftUnits[i].baseMaxHp = 500;
            BattleScene.leftUnits[i].hp = 500;
        }
        MainScene.addStack(MainScene.itemBag, MainScene.items, 4, 1, false);
        assertTrue(Emulator.nextCommand());

        // Without the mana the skill costs, it is refused and the list stays open.
        RecordData skill = MainScene.skills[hero.skills[0]];
        hero.mp = skill.mpCost - 1;
        Emulator.press(GameCanvas.KEY_RIGHT);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForPhase(5);
        Emulator.press(GameCanvas.KEY_FIRE);
        assertTrue("法力不足 is shown", GameCanvas.inputLocked);
        Emulator.press(GameCanvas.KEY_FIRE);
        assertEquals(5, BattleScene.phase);
        assertEquals(skill.mpCost - 1, hero.mp);

        // With it, the skill is cast on the first enemy and its cost is paid. The skill brings no
        // status, so the stun attack (effect 14) of the pieces worn, twelve in all, stuns it.
        hero.mp = 40;
        for (int i = 0; i < 4; i++) {
            hero.equipSlots[i] = new byte[] {1, 14, 14, 14};
        }
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForPhase(7);
        Emulator.press(GameCanvas.KEY_FIRE);
        assertEquals(40 - skill.mpCost, hero.mp);
        waitForTheAction();
        assertTrue(BattleScene.leftUnits[0].effects[3][0] > 0);
        for (int i = 0; i < 4; i++) {
            hero.equipSlots[i] = new byte[] {-1, 0, 0, 0};
        }

        // A plain attack does attack * 95..105% * (100 - defence)%: twice that on a critical hit,
        // half against a guard, nothing when dodged.
        assertTrue(Emulator.nextCommand());
        Character target = BattleScene.leftUnits[0];
        int before = target.hp;
        int attack = hero.getAttack();
        int defence = target.getDefense();
        attack(target);
        waitForTheAction();
        int damage = before - target.hp;
        int low = attack * 95 / 100 * (100 - defence) / 100;
        int high = attack * 105 / 100 * (100 - defence) / 100;
        assertTrue("damage " + damage + " from attack " + attack + " on defence " + defence, damage == 0
                || damage >= low && damage <= high || damage >= 2 * low && damage <= 2 * high
                || damage >= low / 2 && damage <= high / 2);

        // A won double-strike roll (skill 8) strikes the target twice in the one attack.
        assertTrue(Emulator.nextCommand());
        {
            byte known = hero.skills[0];
            short chance = MainScene.skills[8].statusChance;
            hero.skills[0] = 8;
            MainScene.skills[8].statusChance = 100;
            target.dodge = 0;
            int hp = target.hp;
            int strikes = 0;
            attack(target);
            while (BattleScene.phase == 9) {
                Emulator.frames(1);
                strikes += target.hp < hp ? 1 : 0;
                hp = target.hp;
            }
            assertEquals(2, strikes);
            hero.skills[0] = known;
            MainScene.skills[8].statusChance = chance;
        }

        // A good used on the chosen hero cures every state it bears, and the bag holds one fewer.
        assertTrue(Emulator.nextCommand());
        {
            Emulator.press(GameCanvas.KEY_RIGHT, 2);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForPhase(6);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForPhase(7);
            hero.effects[2][0] = 3;
            hero.effects[5][0] = 3;
            Emulator.press(GameCanvas.KEY_FIRE);
            waitForTheAction();
            assertEquals(0, MainScene.countItem(MainScene.itemBag, 4));
            assertEquals(0, hero.effects[2][0]);
            assertEquals(0, hero.effects[5][0]);
        }

        // The battle shop sells at twice the price, and going back returns to the battle.
        assertTrue(Emulator.nextCommand());
        MainScene.gold = 300;
        Emulator.press(GameCanvas.KEY_RIGHT, 3);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(49);
        Emulator.press(GameCanvas.KEY_DOWN, 8);
        Emulator.deal(0);
        Emulator.waitForScreen(49);
        assertEquals(300 - 2 * MainScene.items[8].price, MainScene.gold);
        while (GameCanvas.currentScreen == 49) {
            Emulator.press(GameCanvas.KEY_SOFT_RIGHT);
        }
        Emulator.waitForScreen(22);

        // The good bought there heals the whole party by 80 before the enemies strike.
        assertTrue(Emulator.nextCommand());
        {
            hero.hp = 60;
            Emulator.press(GameCanvas.KEY_LEFT);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForPhase(6);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForPhase(7);
            Emulator.press(GameCanvas.KEY_FIRE);
            waitForTheAction();
            assertEquals(0, MainScene.countItem(MainScene.itemBag, 8));
            assertEquals(140, hero.hp);
        }

        // A good for every ally (area 7) used by a party of one reaches him alone.
        assertTrue(Emulator.nextCommand());
        {
            int area = MainScene.items[0].targetKind;
            MainScene.items[0].targetKind = 7;
            MainScene.addStack(MainScene.itemBag, MainScene.items, 0, 1, false);
            Emulator.press(GameCanvas.KEY_RIGHT, 2);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForPhase(6);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForPhase(7);
            Emulator.press(GameCanvas.KEY_FIRE);
            waitForTheAction();
            MainScene.items[0].targetKind = (short) area;
            assertEquals(0, MainScene.countItem(MainScene.itemBag, 0));
            assertFalse(Emulator.errors(), Emulator.errors().contains("Exception"));
        }

        // Enemies that can neither move nor cast (effect 6) defend on their turn and harm no one.
        assertTrue(Emulator.nextCommand());
        {
            for (int i = 0; i < BattleScene.leftCount; i++) {
                BattleScene.leftUnits[i].effects[3][0] = 0;
                BattleScene.leftUnits[i].effects[6][0] = 3;
            }
            int[] hps = new int[BattleScene.rightCount];
            for (int i = 0; i < hps.length; i++) {
                BattleScene.rightUnits[i].effects[2][0] = 0;
                hps[i] = BattleScene.rightUnits[i].hp;
            }
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForPhase(7);
            Emulator.press(GameCanvas.KEY_FIRE);
            assertTrue(Emulator.nextCommand());
            for (int i = 0; i < hps.length; i++) {
                assertEquals(hps[i], BattleScene.rightUnits[i].hp);
            }

            // A guarding enemy that survives a hit stands again rather than falling.
            target.hp = 500;
            target.defending = true;
            attack(target);
            waitForTheAction();
            assertTrue(target.hp > 0);
            assertTrue(target.currentState != 2);
        }

        // Fleeing ends the battle with no reward and puts the hero back on the map.
        int gold = MainScene.gold;
        assertTrue(Emulator.nextCommand());
        {
            while (BattleScene.instance.menuCursor != 4) {
                Emulator.press(GameCanvas.KEY_RIGHT);
            }
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForScreen(7);
            assertEquals(gold, MainScene.gold);
        }
    }

    /** From the command menu: attack, choose the given enemy, confirm. */
    private static void attack(Character target) {
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForPhase(7);
        while (BattleScene.leftUnits[BattleScene.instance.targetSlot] != target) {
            Emulator.press(GameCanvas.KEY_UP);
        }
        Emulator.press(GameCanvas.KEY_FIRE);
    }

    private static void waitForTheAction() {
        Emulator.waitFor("the action", new Emulator.Condition() {
            public boolean holds() {
                return BattleScene.phase != 9 && BattleScene.phase != 7;
            }
        });
    }
}
