import static org.junit.Assert.*;

import org.junit.Test;

/** J10: a bed cannot be pushed into a second bed. */
public class PushRulesTest
{
    @Test
    public void secondBedBlocksThePush() throws Exception
    {
        // level 9: row 4 holds a bed, a place and a bed; the nurse starts below
        SokobanCanvas canvas = Phone.toLevel("ANA,1," + Phone.NO_LEVELS, 1, 9);
        Phone.walk("UULL");
        assertEquals(4, GameState.moveCount);
        Phone.walk("L");
        assertEquals(4, GameState.moveCount);
        assertEquals(4, canvas.sprites[0].col);
        assertEquals(4, canvas.sprites[0].row);
    }
}
