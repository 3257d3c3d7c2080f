/*
 * Checks that a profile with two unlocked hospitals keeps the hospital cursor off the locked ones,
 * and that choosing the second hospital opens its level plan with that profile's solved levels
 * loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J8: only the unlocked hospitals can be reached and chosen; the chosen one opens its level plan. */
public class HospitalsTest
{
    @Test
    public void lockedHospitalsStayOutOfReach() throws Exception
    {
        SokobanCanvas canvas = Phone.toMainMenu(1, false);
        // Unlocked count 2, then one digit per level at hospital*10+level: indices 0 to 2 and 11
        // are solved.
        new RecordStore("Hospital_Sokoban_Perf").add("ANA,2,11100000000100000000" + Phone.NO_LEVELS.substring(20));
        Phone.openProfile("ANA");
        assertEquals(1, canvas.cursor);
        Phone.press(Phone.DOWN);
        assertEquals(1, canvas.cursor);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
        assertEquals(2, canvas.cursor);
        Phone.press(Phone.FIRE);
        Phone.waitFor(17);
        assertEquals(1, GameState.packIndex);
        assertEquals(1, GameState.levelSolved[11]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(16);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(5);
    }
}
