import static org.junit.Assert.*;

import org.junit.Test;

/** J4: the main menu opens Options, Help and, with no profile yet, the name entry. */
public class MainMenuTest
{
    @Test
    public void menuRowsOpenTheirScreens() throws Exception
    {
        SokobanCanvas canvas = Phone.toMainMenu(1, false);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(24);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(4);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(23);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(4);
        Phone.press(Phone.FIRE);
        Phone.waitFor(14);
        assertEquals(1, canvas.menuItemCount);
    }
}
