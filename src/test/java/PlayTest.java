import static org.junit.Assert.*;

import org.junit.Test;

/** J10: the nurse walks on 16 px tiles, walls stop her, she pushes a bed, undo takes it back; timer, counter and the idle question mark run. */
public class PlayTest
{
    @Test
    public void walkPushAndUndo() throws Exception
    {
        SokobanCanvas canvas = Phone.toLevel("ANA,1," + Phone.NO_LEVELS, 1, 1);
        Sprite nurse = canvas.sprites[0], bed = canvas.sprites[1];
        assertEquals(23, bed.kind);
        Phone.walk("LU");
        assertEquals(1, nurse.col);
        assertEquals(0, GameState.moveCount);
        Phone.walk("RR");
        assertEquals(16, GameState.tileSize);
        assertEquals(3, nurse.col);
        assertEquals(4, bed.col);
        assertEquals(2, GameState.moveCount);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, nurse.col);
        assertEquals(3, bed.col);
        assertEquals(1, GameState.historySize);
        assertEquals(3, GameState.moveCount);
        Thread.sleep(1500);
        assertTrue(GameState.elapsedSeconds >= 1);
        assertTrue("question mark", GameState.hintShown);
        // more than the 400 moves that the history first holds, and undo still takes the last back
        canvas.frameDelay = 5;
        for (int i = 0; i < 200; i++)
        {
            Phone.walk("LR");
        }
        assertEquals(401, GameState.historySize);
        assertEquals(2, nurse.col);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, nurse.col);
        assertEquals(400, GameState.historySize);
    }
}
