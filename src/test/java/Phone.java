import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator's Headless mode (memory RMS, the game's classes
 * from the test class path) and presses its keys through the emulator's display, as the phone's
 * key events do.
 */
public final class Phone
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static Hospital_Sokoban midlet;

    public static Hospital_Sokoban start() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "Hospital_Sokoban"});
        midlet = (Hospital_Sokoban) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    public static SokobanCanvas canvas()
    {
        return midlet.gameScreen;
    }

    /** Starts the game, chooses the language that stands downs rows below the first, sound on or off, and waits for the main menu. */
    public static SokobanCanvas toMainMenu(int downs, boolean sound) throws Exception
    {
        start();
        waitFor(28);
        for (int i = 0; i < downs; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        waitFor(3);
        press(sound ? LEFT : RIGHT, FIRE);
        waitFor(4);
        return canvas();
    }

    /** Forty unsolved levels, as a new profile stores them. */
    public static final String NO_LEVELS = "0000000000000000000000000000000000000000";

    /** Starts the game (English, no sound), stores the profile record, opens it and plays a level. */
    public static SokobanCanvas toLevel(String profile, int hospital, int level) throws Exception
    {
        toMainMenu(1, false);
        new RecordStore("Hospital_Sokoban_Perf").add(profile);
        openProfile(profile.substring(0, profile.indexOf(',')));
        openLevel(hospital, level);
        return canvas();
    }

    /** From the main menu, Play and the stored profile name: waits for its hospitals. */
    public static void openProfile(String name) throws Exception
    {
        press(FIRE);
        waitFor(5);
        while (!canvas().menuEntries[canvas().cursor].startsWith(name + ","))
        {
            press(DOWN);
        }
        press(FIRE);
        waitFor(16);
    }

    /** From the hospitals, opens level 1 to 10 of hospital 1 to 4 and waits for play. */
    public static void openLevel(int hospital, int level) throws Exception
    {
        if (hospital > 2)
        {
            press(DOWN);
        }
        if (hospital % 2 == 0)
        {
            press(RIGHT);
        }
        press(FIRE);
        waitFor(17);
        for (int i = 1; i < level; i++)
        {
            press(RIGHT);
        }
        press(FIRE);
        waitFor(15);
    }

    /** Walks the nurse a step for each letter U, D, L or R, letting each step end before the next. */
    public static void walk(String steps) throws InterruptedException
    {
        for (char step : steps.toCharArray())
        {
            press(step == 'U' ? UP : step == 'D' ? DOWN : step == 'L' ? LEFT : RIGHT);
            long end = System.currentTimeMillis() + 5000;
            while ((GameState.movingLeft || GameState.movingRight || GameState.movingUp || GameState.movingDown) && System.currentTimeMillis() < end)
            {
                Thread.sleep(10);
            }
        }
    }

    public static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, then waits two frames of the game loop. */
    public static void press(int... codes) throws InterruptedException
    {
        for (int code : codes)
        {
            display().keyPressed(code);
            display().keyReleased(code);
            Thread.sleep(120);
        }
    }

    /** Waits for the game loop to end and the emulator to drop the MIDlet. */
    public static void waitForEnd() throws InterruptedException
    {
        poll(() -> canvas().gameThread == null && MIDletBridge.getCurrentMIDlet() != midlet);
        org.junit.Assert.assertNull("game loop", canvas().gameThread);
        org.junit.Assert.assertNotSame("current MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Waits up to 20 s for the canvas to show the given screen number with its selection blink
     * over. The instructions (10) and play (15) are entered with the blink flag still set, and
     * nothing there ticks it.
     */
    public static void waitFor(int screen) throws InterruptedException
    {
        boolean shown = poll(() -> SokobanCanvas.screenState == screen && (!canvas().blinking || screen == 10 || screen == 15));
        org.junit.Assert.assertTrue("screen " + screen + ", shown " + SokobanCanvas.screenState, shown);
    }

    /** Waits up to 20 s for a value that the game's threads set, and fails with what was awaited if it does not come. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException
    {
        org.junit.Assert.assertTrue(what, poll(condition));
    }

    /** Checks the condition every 20 ms for up to 20 s and gives its last value. */
    private static boolean poll(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
