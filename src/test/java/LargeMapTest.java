import static org.junit.Assert.*;

import org.junit.Test;

/** J10, J11: a map wider than 11 tiles is drawn with 8 px tiles and played to its end. */
public class LargeMapTest
{
    @Test
    public void largeMapPlaysToTheEnd() throws Exception
    {
        Phone.toLevel("BIG,3," + Phone.NO_LEVELS, 3, 9);
        assertEquals(13, GameState.mapMaxCol);
        Phone.walk("RUULUULLLLLLLDRURRDRRRRDRULULLLLLLDRURURUULL");
        assertEquals(8, GameState.tileSize);
        Phone.waitFor(21);
        assertEquals(44, GameState.moveCount);
    }
}
