import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** J11: the last bed on its place shows the stats, stores the record and the solved level, and a fifth solved level opens the next hospital. */
public class LevelSolvedTest
{
    @Test
    public void solvedLevelIsStoredAndOpensNextHospital() throws Exception
    {
        Phone.toLevel("ANA,1,0111100000" + Phone.NO_LEVELS.substring(10), 1, 1);
        RecordStore profiles = new RecordStore("Hospital_Sokoban_Perf");
        Phone.walk("RRR");
        Phone.waitFor(21);
        assertEquals(3, GameState.moveCount);
        assertTrue(GameState.newRecord);
        assertEquals("ANA", GameState.bestName);
        assertEquals("3", GameState.bestMovesStr);
        assertTrue("new hospital line", GameState.perfectFlag);
        assertTrue(Arrays.asList(new RecordStore("Max_Records_Sokoban").records()).contains("0,ANA,3"));
        // the panel grows, then shows its rows one after another
        Phone.waitUntil("record row", () -> GameState.showRecordStat);
        assertTrue(GameState.showNameStat && GameState.showPerfStat && GameState.showRecordStat);
        Phone.press(Phone.FIRE);
        Phone.waitFor(32);
        assertEquals(2, GameState.unlockedCount);
        assertEquals("ANA,2,1111100000" + Phone.NO_LEVELS.substring(10), profiles.records()[0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor(15);
        assertEquals(1, GameState.levelIndex);
        assertEquals(0, GameState.moveCount);
    }
}
