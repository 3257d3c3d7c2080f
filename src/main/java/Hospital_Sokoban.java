/*
 * Runs the game as a MIDP MIDlet. The first startApp builds a SokobanCanvas bound to this MIDlet
 * and shows it. A startApp that follows pauseApp only calls the empty resumeMIDlet, so the canvas
 * is created once per run. Exit clears the display, runs destroyApp and then tells the platform
 * the MIDlet has ended.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Hospital_Sokoban extends MIDlet
{
    private boolean paused = false;
    public SokobanCanvas gameScreen;

    private void initGame() {
        gameScreen = new SokobanCanvas(this);
    }

    public void startMIDlet()
    {
      getDisplay().setCurrent(gameScreen);
    }

    public void resumeMIDlet()
    {
    }

    public void switchDisplayable(Alert alert, Displayable nextDisplayable)
    {
      Display display = getDisplay();
      if (alert == null)
      {
        display.setCurrent(nextDisplayable);
      }
      else
      {
        display.setCurrent(alert, nextDisplayable);
      }
    }

    public Display getDisplay()
    {
      return Display.getDisplay(this);
    }

    public void exitMIDlet()
    {
      switchDisplayable(null, null);
      destroyApp(true);
      notifyDestroyed();
    }

    public void startApp()
    {
      // The paused flag stops a resume from replacing the existing canvas with a new one.
      if (paused) {
          resumeMIDlet();
      } else {
          initGame();
          startMIDlet();
      }
      paused = false;
    }

    public void pauseApp()
    {
        paused = true;
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
