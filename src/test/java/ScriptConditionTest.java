/*
 * Exercises ScriptRunner.evalCondition on condition strings, and runs two-line scripts to check
 * that commands step on to the next line. Conditions read SceneLoader.scriptVars, MainScene.gold
 * and GameCanvas.selectedIndex, so each check sets those statics first. As the asserts show, =
 * tests equality, ~ inequality, > and < order, & is and, @ is or, ! negates, and brackets group.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The script's conditions, as events' if and visible lines use them, and commands that step on. */
public class ScriptConditionTest {
    @BeforeClass
    public static void startTheGame() {
        Emulator.start();
    }

    @Test
    public void comparisonsReadEventFlagsMoneyAndTheChoice() {
        SceneLoader.scriptVars[200] = 0;
        assertTrue(ScriptRunner.evalCondition("event[200]=0"));
        SceneLoader.scriptVars[200] = 1;
        assertFalse(ScriptRunner.evalCondition("event[200]=0"));
        assertTrue(ScriptRunner.evalCondition("event[200]~0"));
        MainScene.gold = 150;
        assertTrue(ScriptRunner.evalCondition("money>100"));
        assertFalse(ScriptRunner.evalCondition("money<100"));
        GameCanvas.selectedIndex = 1;
        assertTrue(ScriptRunner.evalCondition("choice=1"));
        assertFalse(ScriptRunner.evalCondition("choice=0"));
    }

    /** Runs the command, then a line that sets event 201, one step each. */
    private static void runThenSetAFlag(String command) {
        // Parses two numbered lines, compiles them, clears event 201 and advances twice. Event 201
        // reads 1 only if the first command let the script move on to the second line.
        ScriptRunner script = new ScriptRunner();
        script.parseLine("1. " + command);
        script.parseLine("2. set event[201],1");
        script.compileScript();
        SceneLoader.scriptVars[201] = 0;
        script.advance();
        script.advance();
    }

    @Test
    public void teamAndEquipmentRemovalGoOnToTheNextLine() {
        // With two heroes, changeTeam 1,2 keeps the party at two. With an empty party, the
        // equipment removal still steps on.
        MainScene.handCards = new byte[] {1, 0};
        runThenSetAFlag("changeTeam 1,2");
        assertEquals(2, MainScene.handCards.length);
        assertEquals(1, SceneLoader.scriptVars[201]);
        MainScene.handCards = new byte[0];
        runThenSetAFlag("changeEquip del,3,1");
        assertEquals(1, SceneLoader.scriptVars[201]);
    }

    @Test
    public void andOrNotAndBracketsCombine() {
        assertTrue(ScriptRunner.evalCondition("true&true"));
        assertFalse(ScriptRunner.evalCondition("true&false"));
        assertTrue(ScriptRunner.evalCondition("false@true"));
        assertFalse(ScriptRunner.evalCondition("!true"));
        assertTrue(ScriptRunner.evalCondition("!(true&false)"));
        // The bracketed or is true, so the and with true is true.
        assertTrue(ScriptRunner.evalCondition("(false@true)&true"));
        // No precedence: the right side groups, so this is false&(true@true).
        assertFalse(ScriptRunner.evalCondition("false&true@true"));
    }
}
