import static org.junit.Assert.*;

import org.junit.Test;

/** J13: Options switches the sound and the language, and comes back to itself. */
public class OptionsTest
{
    @Test
    public void soundToggleAndLanguageChange() throws Exception
    {
        SokobanCanvas canvas = Phone.toMainMenu(1, false);
        assertEquals(-1, canvas.sound.getState((byte) 0));
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(24);
        assertEquals(29, GameState.menuItemsC[1]);
        Phone.press(Phone.DOWN, Phone.FIRE);
        // the toggle makes the new player on the game's event thread; the first MIDI use is slow
        Phone.waitUntil("music on", () -> canvas.sound.getState((byte) 0) != -1);
        assertTrue(GameState.soundOn);
        assertEquals(28, GameState.menuItemsC[1]);
        assertNotEquals("music on", -1, canvas.sound.getState((byte) 0));
        Phone.waitFor(24);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitUntil("sound off", () -> !GameState.soundOn && canvas.sound.getState((byte) 0) != 2);
        assertFalse(GameState.soundOn);
        assertEquals(29, GameState.menuItemsC[1]);
        assertNotEquals("music stopped", 2, canvas.sound.getState((byte) 0));
        Phone.waitFor(24);
        Phone.press(Phone.FIRE);
        Phone.waitFor(28);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(24);
        assertEquals("Options", canvas.textReader.line(3));
        assertEquals("Francais", new RecordStore("Idioma_Sokoban").records()[0]);
    }
}
