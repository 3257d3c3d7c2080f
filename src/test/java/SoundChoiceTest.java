import static org.junit.Assert.*;

import org.junit.Test;

/** J3: sound on at the sound screen leads to the main menu with its music. */
public class SoundChoiceTest
{
    @Test
    public void soundOnPlaysMenuMusic() throws Exception
    {
        Phone.start();
        Phone.waitFor(28);
        Phone.press(Phone.FIRE);
        Phone.waitFor(3);
        Phone.press(Phone.RIGHT, Phone.LEFT);
        // the screen's drawing sets the sound from the highlight, and FIRE plays music only once it has
        Phone.waitUntil("sound on", () -> GameState.soundOn);
        assertEquals(0, Phone.canvas().cursor);
        Phone.press(Phone.FIRE);
        Phone.waitFor(4);
        assertTrue(GameState.soundOn);
        Phone.waitUntil("music made", () -> Phone.canvas().sound.getState((byte) 0) != -1);
        assertNotEquals("menu music player", -1, Phone.canvas().sound.getState((byte) 0));
    }
}
