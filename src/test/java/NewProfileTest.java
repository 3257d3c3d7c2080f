import static org.junit.Assert.*;

import org.junit.Test;

/** J5: a name typed by multi-tap is saved as a new profile; an empty or existing name saves nothing. */
public class NewProfileTest
{
    @Test
    public void typedNameIsSavedOnce() throws Exception
    {
        Phone.toMainMenu(1, false);
        RecordStore profiles = new RecordStore("Hospital_Sokoban_Perf");
        Phone.press(Phone.FIRE);
        Phone.waitFor(14);
        Phone.press(Phone.FIRE);
        assertEquals(14, SokobanCanvas.screenState);
        profiles.records();
        assertEquals(0, profiles.size);
        // 2 = A, 6 6 = N, 2 = A, 0 deletes the last letter, 8 = T
        Phone.press(50, 54, 54, 50, 48, 56);
        assertEquals("ANT", GameState.nameInput);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(16);
        assertEquals("ANT,1," + Phone.NO_LEVELS, profiles.records()[0]);
        assertTrue(GameState.levelStartPending);
        assertEquals("", GameState.nameInput);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(5);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(14);
        Phone.press(50, 54, 54, 56, Phone.FIRE);
        assertTrue("name exists", GameState.recordFound);
        assertEquals(14, SokobanCanvas.screenState);
        profiles.records();
        assertEquals(1, profiles.size);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(5);
        assertEquals("", GameState.nameInput);
    }
}
