package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.MainMIDlet;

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
        // startApp goes on to write the default score table. A read of the store meanwhile
        // would keep it open and make a save fail, so the test waits for startApp to return.
        waitFor(() -> !running(MainMIDlet.class, "startApp"), 10000);
        return canvas;
    }

    /**
     * Starts the MIDlet, stops the game loop and skips the splash with a key release, as a player
     * may. Then the screen is drawn only when the test or a key asks for it.
     */
    static GameCanvas startAtMainMenu()
    {
        start();
        stopGameLoop();
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        frame();
        return canvas;
    }

    /**
     * Stops the game loop and waits for its thread to end, so that no paint or tick of the loop
     * overlaps what the test reads or ticks.
     */
    static void stopGameLoop()
    {
        canvas.stop();
        // Each frame lets the loop out of waitFrame.
        waitFor(() -> {
            frame();
            return !running(GameCanvas.class, "run");
        }, 10000);
    }

    /** Whether some thread is inside this method. */
    private static boolean running(Class<?> type, String method)
    {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(
                call -> call.getClassName().equals(type.getName()) && call.getMethodName().equals(method));
    }

    /** Runs the action on the emulator's event thread, between two paints, and waits for it. */
    static void onEventThread(Runnable action)
    {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            action.run();
            done.countDown();
        });
        waitFor(() -> done.getCount() == 0, 10000);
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
     * Picks "Jugar" in the main menu. The game loop is stopped, so the test alone ticks the
     * engine.
     */
    static GameEngine startGame()
    {
        if (canvas.state != 1)
        {
            canvas.setState(1, 0);
        }
        choose("Jugar");
        frame();
        return canvas.playfield;
    }

    /** Draws one frame, as the game loop does, and waits for the paints asked for before. */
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
