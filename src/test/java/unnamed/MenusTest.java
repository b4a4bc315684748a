/*
 * Walks the menus a player reaches from the main menu: the sound switch and its tune, the help
 * pages, the score table, credits, the name editor and the text wrapping that fills menu items.
 * The canvas starts once for the class. Before each test it is put back in state 1 and the printed
 * output is drained, so a test sees only the lines its own steps print.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenusTest
{
    private static GameCanvas canvas;

    @BeforeClass
    public static void start()
    {
        canvas = Emulator.startAtMainMenu();
    }

    @Before
    public void atMainMenu()
    {
        canvas.setState(1, 0);
        Emulator.takeOutput();
    }

    @Test
    public void soundSwitchesOffAndOnInTheMainMenuWithItsTune()
    {
        Emulator.choose("Sonido on");
        assertFalse(canvas.soundOn);
        assertEquals("Sonido off", canvas.menu.items.elementAt(1));
        assertFalse(Emulator.takeOutput().contains("Sound: play"));

        Emulator.choose("Sonido off");
        assertTrue(canvas.soundOn);
        assertEquals("Sonido on", canvas.menu.items.elementAt(1));
        assertTrue(Emulator.takeOutput().contains("Sound: play 283 bytes, loops 0"));
    }

    @Test
    public void helpTurnsItsPagesAndGoesBack()
    {
        Emulator.choose("Ayuda");
        assertEquals(8, canvas.state);
        assertTrue(canvas.menu.items.contains("  Zed."));

        // Down moves by more than one item, a page at a time, and up goes back through the same
        // indexes; the right soft key leaves help.
        Emulator.press(Canvas.DOWN);
        int secondPage = canvas.menu.selectedIndex;
        assertTrue(secondPage > 0);
        Emulator.press(Canvas.DOWN);
        assertTrue(canvas.menu.selectedIndex > secondPage);
        Emulator.press(Canvas.UP);
        assertEquals(secondPage, canvas.menu.selectedIndex);
        Emulator.press(Canvas.UP);
        assertEquals(0, canvas.menu.selectedIndex);

        Emulator.softKey(-7);
        assertEquals(1, canvas.state);
    }

    @Test
    public void recordsShowTheDefaultTableAndASavedTableReadsBackAsSaved()
    {
        Emulator.choose("R\u00e9cords");
        assertEquals(7, canvas.state);
        // Each paint of Récords reloads the table, so it is read once the paint is done.
        Emulator.frame();
        // The default table runs from MAX at 1000 down to VRN at 600, in steps of 100.
        String[] names = {"MAX", "CAM", "MTX", "IGN", "VRN"};
        assertEquals(5, canvas.scoreStore.getCount());
        for (int i = 0; i < 5; i++)
        {
            Emulator.assertEntry(canvas.scoreStore, i, names[i], 1000 - 100 * i);
        }
        Emulator.softKey(-7);
        assertEquals(1, canvas.state);

        // A separate store name keeps scores.hsc untouched; the entries read back highest first,
        // so BOB's 70 comes before ANA's 50 although it was added second.
        StoredList saved = new StoredList(new ScoreEntry(), 3);
        saved.add(entry("ANA", 50));
        saved.add(entry("BOB", 70));
        saved.save("other.hsc");
        StoredList read = new StoredList(new ScoreEntry(), 3, "other.hsc");
        assertEquals(2, read.getCount());
        Emulator.assertEntry(read, 0, "BOB", 70);
        Emulator.assertEntry(read, 1, "ANA", 50);
    }

    @Test
    public void creditsShowTheAboutScreenAndGoBack()
    {
        Emulator.choose("Cr\u00e9ditos");
        assertEquals(4, canvas.state);
        assertEquals("about", canvas.menu.title);
        Emulator.softKey(-7);
        assertEquals(1, canvas.state);
    }

    @Test
    public void theMainMenuKeepsTheRowItWrappedToAfterAnotherScreen()
    {
        // Choosing Créditos leaves the selection on index 4. Down wraps it to 0 and up wraps it
        // back to 4, and that row stays selected after credits return to the main menu.
        Emulator.choose("Cr\u00e9ditos");
        Emulator.softKey(-7);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.UP);
        Emulator.press(Canvas.FIRE);
        assertEquals(4, canvas.state);
        Emulator.softKey(-7);
        assertEquals(4, canvas.menu.selectedIndex);
    }

    @Test
    public void nameEditorCyclesLettersThroughSpaceAndMovesAcrossThreeColumns()
    {
        // The editor is driven through the menu's own handleKey, with editingText set by hand.
        // Down steps back from A to the space and then Z, and 25 more reach A again, a cycle of
        // 27; up steps forward. The cursor wraps over three columns, from 0 left to 2 and from 2
        // right to 0, which gives BAB.
        ListScreen editor = canvas.menu;
        editor.editingText = true;
        editor.handleKey(Canvas.DOWN, 0);
        assertEquals(' ', editor.editChars[0]);
        editor.handleKey(Canvas.DOWN, 0);
        assertEquals('Z', editor.editChars[0]);
        for (int i = 0; i < 25; i++)
        {
            editor.handleKey(Canvas.DOWN, 0);
        }
        assertEquals('A', editor.editChars[0]);
        editor.handleKey(Canvas.UP, 0);
        assertEquals('B', editor.editChars[0]);

        editor.handleKey(Canvas.LEFT, 0);
        assertEquals(2, editor.editCursor);
        editor.handleKey(Canvas.UP, 0);
        editor.handleKey(Canvas.RIGHT, 0);
        assertEquals(0, editor.editCursor);
        assertEquals("BAB", String.valueOf(editor.editChars));
    }

    @Test
    public void wrapTextBreaksAtNewlinesAndAfterTheLastSeparatorThatFits()
    {
        Vector items = canvas.menu.items;
        items.removeAllElements();
        // A blank line between two newlines stays as an empty item.
        canvas.menu.wrapText("uno\n\ndos");
        assertEquals("[uno, , dos]", items.toString());

        // Every line but the last ends with one of the separators space, comma, period or colon,
        // since a break falls right after one.
        items = wrapsIntoLinesThatFit("Una linea larga, que no cabe: hay que partirla en varias partes.");
        for (int i = 0; i < items.size() - 1; i++)
        {
            String line = (String) items.elementAt(i);
            assertTrue(" ,.:".indexOf(line.charAt(line.length() - 1)) >= 0);
        }

        // A word with no separator is cut where it overflows.
        wrapsIntoLinesThatFit("Otorrinolaringologicamente-largo");
    }

    /** Wraps a text too wide for one line and checks that the lines fit and join back into it. */
    private static Vector wrapsIntoLinesThatFit(String text)
    {
        // Each line is measured in the bold font against the screen width; joining the lines must
        // give back the text, so a break neither drops nor adds a character.
        Vector items = canvas.menu.items;
        items.removeAllElements();
        canvas.menu.wrapText(text);
        assertTrue(items.size() > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
        {
            String line = (String) items.elementAt(i);
            assertTrue(ListScreen.boldFont.stringWidth(line) < Util.screenWidth);
            joined.append(line);
        }
        assertEquals(text, joined.toString());
        return items;
    }

    private static ScoreEntry entry(String name, int score)
    {
        ScoreEntry entry = new ScoreEntry();
        entry.name = name;
        entry.score = score;
        return entry;
    }
}
