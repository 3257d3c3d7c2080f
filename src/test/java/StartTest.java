import static org.junit.Assert.*;

import org.junit.Test;

/** J1: the MIDlet starts in MicroEmulator, plays its splash and, on a first run, lists the languages. */
public class StartTest
{
    @Test
    public void firstRunShowsSplashThenLanguageList() throws Exception
    {
        Hospital_Sokoban midlet = Phone.start();
        assertNotNull(midlet.gameScreen);
        assertEquals(1, SokobanCanvas.screenState);
        Phone.waitFor(28);
        // six languages, three lines each: name, prompt, file code
        assertEquals("Portugues", GameState.languageLines[17]);
        assertNull(GameState.languageLines[18]);
        assertSame(midlet.gameScreen, Phone.display().getCurrent());
    }
}
