import static org.junit.Assert.*;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** J16: the host pauses and resumes the MIDlet; the same canvas goes on. */
public class PauseResumeTest
{
    @Test
    public void resumeKeepsTheCanvas() throws Exception
    {
        SokobanCanvas canvas = Phone.toMainMenu(1, false);
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        access.startApp();
        assertSame(canvas, Phone.midlet.gameScreen);
        assertSame(canvas, Phone.display().getCurrent());
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(24);
    }
}
