package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
    private static final Object[] MAIN_MENU = {"Jugar", "Sonido on", "Ayuda", "R\u00e9cords", "Cr\u00e9ditos"};

    @Test
    public void splashGivesWayToTheMainMenuAfterItsTimeOrAtAKeyRelease()
    {
        GameCanvas canvas = Emulator.start();
        long shown = System.currentTimeMillis();
        assertEquals(-1, canvas.state);

        // The paint that ends the splash sets the state before it plays the tune and fills the menu.
        Emulator.waitFor(() -> canvas.state == 1 && canvas.menu.items.size() == MAIN_MENU.length, 8000);
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        assertEquals(Arrays.asList(MAIN_MENU), canvas.menu.items);
        assertTrue(Emulator.takeOutput().contains("Sound: play 283 bytes, loops 0"));

        // The splash again, as start() enters it when the MIDlet resumes. It is entered between two
        // paints, so that none ends it with the time of the first splash.
        Emulator.stopGameLoop();
        Emulator.onEventThread(() -> canvas.setState(-1, 0));
        assertEquals(-1, canvas.state);
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(1, canvas.state);
        assertEquals(Arrays.asList(MAIN_MENU), canvas.menu.items);
    }
}
