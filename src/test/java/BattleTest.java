/*
 * Plays a new game to the grassland, walks 14 tiles right and talks until battle screen 22 opens,
 * then wins by confirming the default command and target each turn. It then checks the win, the
 * level-up and the dropped gem, and that the map script's win branch ran.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battle job: the scripted fight with the bandit chief, won by attacking. */
public class BattleTest {
    @Test
    public void theBanditChiefIsBeatenByAttacking() {
        Emulator.start();
        Emulator.toGrassland();
        Emulator.walk(GameCanvas.KEY_RIGHT, 14);
        Emulator.talkUntil(22);
        Character hero = BattleScene.rightUnits[0];
        int maxHp = hero.getMaxHp();
        int turns = 0;
        // nextCommand returns false once play leaves the battle screens, so the loop ends with the
        // fight; the cursor at 0 means each first fire takes the attack command.
        while (Emulator.nextCommand()) {
            assertEquals(0, BattleScene.instance.menuCursor);
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.waitForPhase(7);
            Emulator.press(GameCanvas.KEY_FIRE);
            assertTrue("won within 20 turns", ++turns < 20);
        }
        assertEquals(1, BattleScene.battleResult);
        assertEquals("experience 150 takes the hero to level 2", 2, hero.level);
        assertTrue(hero.getMaxHp() > maxHp);
        assertTrue("the chief drops his gem", MainScene.countItem(MainScene.gemBag, 16) > 0);

        // Back on the map where the fight began, the script goes on with its win branch.
        Emulator.waitForScreen(10);
        Emulator.closeDialogs();
        assertEquals("草原", MainScene.view.mapName);
        assertEquals(15, Emulator.col());
        assertEquals(400, MainScene.gold);
        assertFalse(MainScene.npcs[1].visible);
        assertEquals(1, SceneLoader.scriptVars[11]);
        assertFalse(Emulator.errors(), Emulator.errors().contains("Exception"));
    }
}
