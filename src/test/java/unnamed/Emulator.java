package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts main.MainMIDlet in MicroEmulator without a window, once for each test class, and drives
 * its canvas as a player would. What the program prints is kept in out.
 */
final class Emulator
{
    interface Condition
    {
        boolean holds();
    }

    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static GameCanvas canvas;

    private Emulator()
    {
    }

    /** Starts the MIDlet and waits for its canvas, which then shows the splash. */
    static GameCanvas start()
    {
        System.setOut(new PrintStream(out, true));
        Headless.main(new String[] {"--resizableDevice", "128", "128", "--rms", "memory",
                "--appclassloader", "system", "main.MainMIDlet"});
        waitFor(() -> current() instanceof GameCanvas && ((GameCanvas) current()).state == -1, 10000);
        canvas = (GameCanvas) current();
        // startApp goes on to write the default score table; the fifth entry comes last.
        waitFor(() -> new StoredList(new ScoreEntry(), 5, "scores.hsc").getCount() == 5, 10000);
        return canvas;
    }

    /** Starts the MIDlet and skips the splash with a key release, as a player may. */
    static GameCanvas startAtMainMenu()
    {
        start();
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        return canvas;
    }

    static Displayable current()
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(Condition condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out");
            }
            sleep(10);
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    static void press(int gameAction)
    {
        int keyCode = canvas.getKeyCode(gameAction);
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Presses and releases a soft key: -6 left, -7 right. */
    static void softKey(int keyCode)
    {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Moves the menu's selection down to the item with this text and picks it with fire. */
    static void choose(String item)
    {
        for (int i = 0; !item.equals(canvas.menu.items.elementAt(canvas.menu.selectedIndex)); i++)
        {
            if (i > canvas.menu.items.size())
            {
                fail("no item " + item + " in " + canvas.menu.items);
            }
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    /**
     * Picks "Jugar" in the main menu, then stops the game thread, so that the test alone ticks
     * the engine.
     */
    static GameEngine startGame()
    {
        if (canvas.state != 1)
        {
            canvas.setState(1, 0);
        }
        choose("Jugar");
        canvas.stop();
        sleep(100);
        frame();
        sleep(100);
        return canvas.playfield;
    }

    /** Draws one frame, as the game loop does. */
    static void frame()
    {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /** Advances the engine by ticks of at least 10 ms each, so each one counts. */
    static void tick(int ticks)
    {
        GameEngine engine = canvas.playfield;
        for (int i = 0; i < ticks; i++)
        {
            sleep(11);
            synchronized (engine)
            {
                engine.tick(11);
            }
        }
    }

    /** Ticks until the condition holds and returns the number of ticks it took. */
    static int tickUntil(Condition condition, int maxTicks)
    {
        int ticks = 0;
        while (!condition.holds())
        {
            if (ticks++ == maxTicks)
            {
                fail("not reached in " + maxTicks + " ticks");
            }
            tick(1);
        }
        return ticks;
    }

    /** Checks the name and score at one place of a score table. */
    static void assertEntry(StoredList table, int index, String name, int score)
    {
        ScoreEntry entry = (ScoreEntry) table.items[index];
        assertEquals(name, entry.name);
        assertEquals(score, entry.score);
    }

    /** The text printed since the last call. */
    static String takeOutput()
    {
        String text = out.toString();
        out.reset();
        return text;
    }
}
