import static org.junit.Assert.*;

import org.junit.Test;

/** J14: Help shows the scrolling instructions, the about page, and More games ends the game. */
public class HelpTest
{
    @Test
    public void instructionsAboutAndMoreGames() throws Exception
    {
        SokobanCanvas canvas = Phone.toMainMenu(1, false);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(23);
        Phone.press(Phone.FIRE);
        Phone.waitFor(25);
        // the page's drawing counts its wrapped lines
        Phone.waitUntil("instructions wrapped", () -> canvas.textLineCount > 0);
        assertTrue(canvas.textLineCount > ScreenLayout.linesPerPage);
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, GameState.scrollPos);
        Phone.press(Phone.UP);
        assertEquals(1, GameState.scrollPos);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(23);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(26);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(23);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(27);
        Phone.waitForEnd();
    }
}
