import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Levelling: stats follow the hero's curves, item gains stay, experience carries over, and level 10 teaches a skill. */
public class LevelUpTest {
    @BeforeClass
    public static void startAGame() {
        Emulator.start();
        Emulator.newGame();
    }

    @Test
    public void aLevelRaisesStatsRefillsAndCarriesTheRestOver() {
        // Hero 1 starts with prop.dat row 1: attack 32 and HP 220; the level rule asks 80 to leave level 1.
        Character hero = new Character(1);
        hero.hp = 1;
        hero.pendingExp = 80 + 7;
        hero.agility += 5;
        int agility = hero.agility;
        assertEquals(-1, hero.levelUp());
        assertEquals("an item's agility stays, and the curve adds 1", agility + 1, hero.agility);
        assertEquals(2, hero.level);
        assertEquals("his attack curve adds 13 a level", 45, hero.attack);
        assertEquals("his HP curve adds 48 a level, and HP refills", 268, hero.hp);
        assertEquals(7, hero.pendingExp);
        assertEquals("level 2 asks ((2 + 1) * 40 + 2 * 3 / 2 * 8) * 2", 288, hero.expNeeded);
    }

    @Test
    public void levelTenTeachesTheHeroItsNextSkill() {
        Character hero = new Character(1);
        hero.levelUpTo(9);
        hero.pendingExp = hero.expNeeded;
        assertEquals(11, hero.levelUp());
        assertEquals(10, hero.level);
        boolean knows = false;
        for (int i = 0; i < hero.skills.length; i++) {
            knows |= hero.skills[i] == 11;
        }
        assertTrue(knows);
    }
}
