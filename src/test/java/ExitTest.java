import org.junit.Test;

/** J15: Exit in the main menu ends the game loop and the MIDlet. */
public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.toMainMenu(1, false);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForEnd();
    }
}
