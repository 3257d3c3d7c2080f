import static org.junit.Assert.*;

import org.junit.Test;

/** J2: the chosen language's texts are used and the choice is stored in RMS Idioma_Sokoban. */
public class LanguageTest
{
    @Test
    public void chosenLanguageIsStoredAndItsTextsShown() throws Exception
    {
        Phone.start();
        Phone.waitFor(28);
        // the highlight stops at the sixth and last language
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, Phone.canvas().cursor);
        Phone.press(Phone.UP, Phone.UP);
        // the list's drawing takes the code of the highlighted language
        Phone.waitUntil("Deutsch highlighted", () -> "Deutsch".equals(Phone.canvas().languageCode));
        assertEquals("Deutsch", Phone.canvas().languageCode);
        Phone.press(Phone.FIRE);
        Phone.waitFor(3);
        assertEquals("Spielen", Phone.canvas().textReader.line(2));
        RecordStore store = new RecordStore("Idioma_Sokoban");
        assertEquals("Deutsch", store.records()[0]);
        assertEquals(1, store.size);
    }
}
