import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * J11: a later run with more moves keeps the level's record, wherever the record store hands
 * that record back: each stored record rewrites the store and turns its order around.
 */
public class RecordLookupTest
{
    @Test
    public void moreMovesKeepTheRecord() throws Exception
    {
        Phone.toLevel("ANA,1," + Phone.NO_LEVELS, 1, 1);
        Phone.walk("RRR");
        Phone.waitFor(21);
        Phone.press(Phone.FIRE);
        Phone.waitFor(32);
        Phone.press(Phone.FIRE);
        Phone.waitFor(15);
        Phone.walk("DLLUURURRDDLURUL");
        Phone.waitFor(21);
        Phone.press(Phone.FIRE);
        Phone.waitFor(32);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(17);
        Phone.press(Phone.FIRE);
        Phone.waitFor(15);
        Phone.walk("RLRRR");
        Phone.waitFor(21);
        assertFalse(GameState.newRecord);
        assertEquals("ANA", GameState.bestName);
        assertEquals("3", GameState.bestMovesStr);
        String records = Arrays.toString(new RecordStore("Max_Records_Sokoban").records());
        assertTrue(records, records.contains("0,ANA,3") && records.contains("1,ANA,16"));
    }
}
