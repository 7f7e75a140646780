import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The script's conditions, as events' if and visible lines use them. */
public class ScriptConditionTest {
    @BeforeClass
    public static void startTheGame() {
        Emulator.start();
    }

    @Test
    public void comparisonsReadEventFlagsMoneyAndTheChoice() {
        SceneLoader.readBuffer[200] = 0;
        assertTrue(ScriptRunner.evalCondition("event[200]=0"));
        SceneLoader.readBuffer[200] = 1;
        assertFalse(ScriptRunner.evalCondition("event[200]=0"));
        assertTrue(ScriptRunner.evalCondition("event[200]~0"));
        MainScene.gold = 150;
        assertTrue(ScriptRunner.evalCondition("money>100"));
        assertFalse(ScriptRunner.evalCondition("money<100"));
        GameCanvas.selectedIndex = 1;
        assertTrue(ScriptRunner.evalCondition("choice=1"));
        assertFalse(ScriptRunner.evalCondition("choice=0"));
    }

    @Test
    public void andOrNotAndBracketsCombine() {
        assertTrue(ScriptRunner.evalCondition("true&true"));
        assertFalse(ScriptRunner.evalCondition("true&false"));
        assertTrue(ScriptRunner.evalCondition("false@true"));
        assertFalse(ScriptRunner.evalCondition("!true"));
        assertTrue(ScriptRunner.evalCondition("!(true&false)"));
        assertTrue(ScriptRunner.evalCondition("(false@true)&true"));
        // No precedence: the right side groups, so this is false&(true@true).
        assertFalse(ScriptRunner.evalCondition("false&true@true"));
    }
}
