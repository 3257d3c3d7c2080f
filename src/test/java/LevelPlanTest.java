/*
 * Makes a one-letter profile, goes from the hospitals to the level plan and back, then opens a
 * level. A new profile's level shows the instructions (screen 10) before play (screen 15), and
 * play clears levelStartPending.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J9: the level plan opens the chosen level; a new profile's first level shows the instructions first. */
public class LevelPlanTest
{
    @Test
    public void newProfilesFirstLevelStartsWithInstructions() throws Exception
    {
        SokobanCanvas canvas = Phone.toMainMenu(1, false);
        Phone.press(Phone.FIRE);
        Phone.waitFor(14);
        // Key code 50 is the keypad 2, whose first tap gives A; FIRE then leads on to the
        // hospitals.
        Phone.press(50, Phone.FIRE);
        Phone.waitFor(16);
        Phone.press(Phone.FIRE);
        Phone.waitFor(17);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(2, canvas.cursor);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(16);
        Phone.press(Phone.FIRE);
        Phone.waitFor(17);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(10);
        assertEquals(1, GameState.levelIndex);
        assertEquals(5, GameState.mapMaxRow);
        assertEquals(6, GameState.mapMaxCol);
        // On the instructions screen, DOWN moves scrollTop from 0 to 1.
        Phone.press(Phone.DOWN);
        assertEquals(1, canvas.scrollTop);
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor(15);
        assertFalse(GameState.levelStartPending);
    }
}
