import static org.junit.Assert.*;

import org.junit.Test;

/** J2: with a language stored in Idioma_Sokoban, the start skips the language list. */
public class LaterStartTest
{
    @Test
    public void storedLanguageGoesStraightToSoundScreen() throws Exception
    {
        Phone.start();
        // stored while the splash still plays, as a first run's choice leaves it
        new RecordStore("Idioma_Sokoban").add("Italiano");
        Phone.waitFor(3);
        assertNull(GameState.languageLines);
        assertEquals("Gioca", Phone.canvas().textReader.line(2));
    }
}
