import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Levelling: stats follow the hero's curves, experience carries over, and level 10 teaches a skill. */
public class LevelUpTest {
    @BeforeClass
    public static void startAGame() {
        Emulator.start();
        Emulator.newGame();
    }

    @Test
    public void aLevelRaisesStatsRefillsAndCarriesTheRestOver() {
        Character hero = new Character(1);
        int attack = hero.attack;
        hero.hp = 1;
        hero.pendingExp = hero.expNeeded + 7;
        assertEquals(-1, hero.levelUp());
        assertEquals(2, hero.level);
        assertEquals(attack + hero.getAttackAtLevel(1, 2) - hero.getAttackAtLevel(1, 1), hero.attack);
        assertEquals(hero.getMaxHp(), hero.hp);
        assertEquals(7, hero.pendingExp);
        assertEquals(hero.expForLevel(1, 2), hero.expNeeded);
    }

    @Test
    public void levelTenTeachesTheHeroItsNextSkill() {
        Character hero = new Character(1);
        hero.levelUpTo(9);
        hero.pendingExp = hero.expNeeded;
        assertEquals(11, hero.levelUp());
        assertEquals(10, hero.level);
        boolean knows = false;
        for (int i = 0; i < hero.items.length; i++) {
            knows |= hero.items[i] == 11;
        }
        assertTrue(knows);
    }
}
