/*
 * Loses two fights by keeping the hero at 1 hp. After the scripted chief fight, play returns to
 * the grassland with the chief still shown, script variable 11 unset and the hero healed. A
 * wandering fight, with the map's enemy ids cut to 3 and 4, then leads through screen 8 to screen
 * 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Defeat: a fight the script allows to lose returns to the map; any other ends the game. */
public class DefeatTest {
    private static void loseTheBattle() {
        Emulator.waitForScreen(22);
        // Hp is reset to 1 before each command so any enemy hit can finish the hero, and two fire
        // presses confirm a command and its target.
        BattleScene.rightUnits[0].hp = 1;
        while (Emulator.nextCommand()) {
            BattleScene.rightUnits[0].hp = 1;
            Emulator.press(GameCanvas.KEY_FIRE);
            Emulator.press(GameCanvas.KEY_FIRE);
        }
    }

    @Test
    public void losingEndsTheGameUnlessTheScriptAllowsIt() {
        Emulator.start();
        Emulator.toGrassland();
        Emulator.walk(GameCanvas.KEY_RIGHT, 14);
        Emulator.talkUntil(22);
        loseTheBattle();
        assertFalse("isWin", ScriptRunner.evalCondition("isWin"));
        Emulator.waitForScreen(10);
        Emulator.closeDialogs();
        assertEquals("草原", MainScene.view.mapName);
        assertTrue("the chief still bars the road", MainScene.npcs[1].visible);
        assertEquals(0, SceneLoader.scriptVars[11]);
        assertEquals("the party is healed", BattleScene.rightUnits[0].getMaxHp(), BattleScene.rightUnits[0].hp);

        // With only two enemy ids listed, the wandering enemy's fight draws from those two.
        MainScene.view.enemyIds = new byte[] {3, 4};
        Emulator.walk(GameCanvas.KEY_LEFT, 11);
        // Steps up at most ten tiles, stopping once an encounter takes play off the map.
        for (int i = 0; i < 10 && GameCanvas.currentScreen == 7; i++) {
            Emulator.walk(GameCanvas.KEY_UP, 1);
        }
        Emulator.waitForScreen(22);
        for (int i = 0; i < BattleScene.leftCount; i++) {
            assertTrue(BattleScene.leftUnits[i].heroIndex == 3 || BattleScene.leftUnits[i].heroIndex == 4);
        }
        loseTheBattle();
        Emulator.waitForScreen(8);
        Emulator.press(GameCanvas.KEY_FIRE);
        Emulator.waitForScreen(2);
    }
}
