/*
 * Drives the emulated phone to the main menu and seeds the profile store with two records in name,
 * unlocked count, level-flags form. It then opens one by name and checks that its progress is
 * loaded. The closing presses leave through the menus, each followed by a wait for the screen to
 * change.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J6: the profile list opens a saved profile with its progress, or the name entry from its last row. */
public class ProfileListTest
{
    @Test
    public void savedProfileOpensWithItsProgress() throws Exception
    {
        Phone.toMainMenu(1, false);
        RecordStore profiles = new RecordStore("Hospital_Sokoban_Perf");
        profiles.add("BOB,1," + Phone.NO_LEVELS);
        // Flag characters 0, 1 and 10 are 1, so levels 1 and 10 read as solved while level 2 stays
        // 0.
        profiles.add("ANA,2,11000000001000000000" + Phone.NO_LEVELS.substring(20));
        Phone.openProfile("ANA");
        assertEquals("ANA", GameState.profileName);
        assertEquals(2, GameState.unlockedCount);
        assertEquals(1, GameState.levelSolved[1]);
        assertEquals(1, GameState.levelSolved[10]);
        assertEquals(0, GameState.levelSolved[2]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(5);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(14);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(4);
    }
}
