import static org.junit.Assert.*;

import org.junit.Test;

/** J12: the pause menu continues, restarts the level, quits to the level plan or quits the game. */
public class PauseMenuTest
{
    @Test
    public void pauseMenuRows() throws Exception
    {
        SokobanCanvas canvas = Phone.toLevel("ANA,1," + Phone.NO_LEVELS, 1, 2);
        Phone.walk("UUR");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(22);
        Phone.press(Phone.FIRE);
        Phone.waitFor(15);
        assertEquals(3, GameState.moveCount);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(22);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(15);
        assertEquals(0, GameState.moveCount);
        assertEquals(4, canvas.sprites[0].col);
        assertEquals(3, canvas.sprites[0].row);
        // undo has nothing to take back after a restart
        assertEquals(0, GameState.historySize);
        Phone.walk("U");
        Thread.sleep(2500);
        assertTrue(GameState.elapsedSeconds >= 2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(22);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(29);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(22);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(29);
        Phone.press(Phone.FIRE);
        Phone.waitFor(17);
        Phone.press(Phone.FIRE);
        Phone.waitFor(15);
        // the next level's clock starts again: its first frame counts the first second
        assertTrue(GameState.elapsedSeconds <= 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(22);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(30);
        Phone.press(Phone.FIRE);
        Phone.waitForEnd();
    }
}
