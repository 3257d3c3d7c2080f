/*
 * Fills the profile store to five entries, enters a new name through the menus and picks which
 * stored profile it overwrites. The checks show the store still holds five records, the chosen
 * name is gone, and the new profile starts with nothing solved.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** J7: a sixth name replaces the profile chosen from the list. */
public class ProfilesFullTest
{
    @Test
    public void sixthNameReplacesChosenProfile() throws Exception
    {
        Phone.toMainMenu(1, false);
        RecordStore profiles = new RecordStore("Hospital_Sokoban_Perf");
        for (String name : new String[] {"AA", "BB", "CC", "DD", "EE"})
        {
            // Each seeded record has level 0 solved, so the last check can tell the new profile's
            // empty progress apart.
            profiles.add(name + ",3,1" + Phone.NO_LEVELS.substring(1));
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(5);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(14);
        Phone.press(56, 56, Phone.FIRE);
        Phone.waitFor(19);
        Phone.press(Phone.FIRE);
        Phone.waitFor(18);
        Phone.press(Phone.DOWN);
        // The name current after the highlight moves is the one expected to vanish once FIRE
        // confirms the replacement.
        String replaced = GameState.profileName;
        Phone.press(Phone.FIRE);
        Phone.waitFor(16);
        String stored = Arrays.toString(profiles.records());
        assertEquals(5, profiles.size);
        assertTrue(stored, stored.contains("U,1," + Phone.NO_LEVELS));
        assertFalse(stored, stored.contains(replaced + ","));
        assertEquals("U", GameState.profileName);
        // the hospitals belong to the new profile, with nothing solved
        Phone.press(Phone.FIRE);
        Phone.waitFor(17);
        assertEquals(0, GameState.levelSolved[0]);
    }
}
