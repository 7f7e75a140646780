import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Exits: each map's exit puts the hero on the other map where the script says, facing its way. */
public class MapChangeTest {
    @Test
    public void theExitsLeadToTheOtherMapAndBack() {
        Emulator.start();
        Emulator.newGame();
        Emulator.walk(GameCanvas.KEY_UP, 5);
        Emulator.walk(GameCanvas.KEY_RIGHT, 10);
        Emulator.waitForMap("草原");
        assertEquals(1, Emulator.col());
        assertEquals(11, Emulator.row());
        Emulator.walk(GameCanvas.KEY_LEFT, 1);
        Emulator.waitForMap("测试村");
        assertEquals(18, Emulator.col());
        assertEquals(11, Emulator.row());
        assertEquals(3, MainScene.npcs[MainScene.currentNpc].facing);
    }
}
