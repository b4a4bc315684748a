/*
 * The right soft key in the main menu must end the MIDlet: the emulator soon runs no MainMIDlet.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import main.MainMIDlet;

public class ExitTest
{
    @Test
    public void rightSoftKeyInTheMainMenuEndsTheMidlet()
    {
        Emulator.startAtMainMenu();
        Emulator.softKey(-7);
        Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet), 5000);
    }
}
