/*
 * Plays the game in the emulator with its loop stopped, so only Emulator.tick moves the engine and
 * frames are drawn only when a test asks. One canvas serves the class, and before each test a new
 * game is started from the main menu and must reach state 10. Tests set up positions by writing
 * engine.cells and placing the active piece directly. They then tick until the score, line count,
 * phase or canvas state reaches what the rule gives, and check drawing through pixels of an
 * off-screen image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest
{
    private static GameCanvas canvas;
    private GameEngine engine;

    @BeforeClass
    public static void start()
    {
        canvas = Emulator.startAtMainMenu();
    }

    @Before
    public void newGame()
    {
        engine = Emulator.startGame();
        assertEquals(10, canvas.state);
    }

    @Test
    public void pieceFallsMovesRotatesDropsFasterAndLands()
    {
        engine.activePiece.spawn(6, 0);
        engine.activePiece.place(3, 4);
        Emulator.tickUntil(() -> engine.activePiece.getRow() == 4, 30);
        // The cell the piece covers at row 4, column 4 must be drawn in another colour than the
        // empty top cell of that column.
        Image screen = Image.createImage(128, 128);
        engine.boardChanged = true;
        canvas.renderer.drawGame(screen.getGraphics());
        assertTrue(pixel(screen, 4, 4) != pixel(screen, 4, 0));

        // hold keeps the key down through one tick, so each move shifts the piece one column.
        hold(Canvas.LEFT, 1);
        assertEquals(3, engine.activePiece.getCol());
        hold(Canvas.RIGHT, 1);
        assertEquals(4, engine.activePiece.getCol());
        Emulator.press(Canvas.UP);
        assertEquals(1, engine.activePiece.getRotation());

        // Held down for 12 ticks, the piece must gain at least five rows; falling on its own, it
        // steps once per 13 ticks.
        int row = engine.activePiece.getRow();
        hold(Canvas.DOWN, 12);
        assertTrue(engine.activePiece.getRow() >= row + 5);

        // Landing scores 10, and the piece shown as next becomes the active one.
        int next = engine.nextPiece.getType();
        Emulator.tickUntil(() -> engine.score == 10, 400);
        assertEquals(next, engine.activePiece.getType());
        assertTrue(engine.cells[17][4].isSettled());
    }

    @Test
    public void aFullRowIsClearedAndTheRowsAboveComeDown()
    {
        // Row 17 is full but for columns 3 to 6, which the horizontal line fills; the lone block
        // at row 16 shows the row above coming down.
        fill(17, 9);
        engine.cells[16][0].setSettled(true);
        engine.activePiece.spawn(1, 0);
        engine.activePiece.place(17, 4);
        emptyRow(17, 3, 6);

        // 100 for the row plus 10 for landing.
        Emulator.tickUntil(() -> engine.score == 110, 20);
        assertEquals(1, engine.linesCleared);
        // The row leaves the board some ticks after it is scored.
        Emulator.tickUntil(() -> !engine.cells[17][9].isSettled(), 20);
        assertTrue(engine.cells[17][0].isSettled());
        assertFalse(engine.cells[16][0].isSettled());
    }

    @Test
    public void fourRowsAtOnceScore650()
    {
        clearFourRows();
        // 650 for the four rows plus 10 for landing.
        assertEquals(660, engine.score);
        assertEquals(4, engine.linesCleared);
    }

    @Test
    public void bonusPieceClearsItsTwoRowsFor200()
    {
        // Neither row 16 nor row 17 is full, yet the bonus square clears both, and the block at
        // row 15 falls two rows to row 17.
        engine.cells[15][0].setSettled(true);
        engine.cells[17][9].setSettled(true);
        engine.activePiece.spawn(0, 2);
        engine.activePiece.place(17, 4);

        Emulator.tickUntil(() -> engine.score == 200, 20);
        assertEquals(2, engine.linesCleared);
        Emulator.tickUntil(() -> !engine.cells[17][9].isSettled(), 40);
        assertTrue(engine.cells[17][0].isSettled());
        assertFalse(engine.cells[16][0].isSettled());
        assertFalse(engine.cells[15][0].isSettled());
    }

    @Test
    public void bonusPieceStoppedInTheTopRowScoresAndPlayGoesOn()
    {
        // Only row 0 stays free in columns 4 and 5, so the bonus stops in the top row, still
        // scores, and a new piece follows.
        for (int r = 1; r < 18; r++)
        {
            engine.cells[r][4].setSettled(true);
            engine.cells[r][5].setSettled(true);
        }
        engine.activePiece.spawn(0, 2);
        Emulator.tickUntil(() -> engine.score == 200, 60);
        assertFalse(engine.activePiece.getType() == 0 && engine.activePiece.getRotation() == 2);
    }

    @Test
    public void everyFallingPieceButTheBonusIsPaintedIntoTheBoard()
    {
        engine.activePiece.spawn(0, 0);
        engine.activePiece.place(3, 4);
        Emulator.tick(1);
        int row = engine.activePiece.getRow();
        assertEquals(6, engine.cells[row][4].getType());
        assertFalse(engine.cells[row][4].isVisible());
    }

    @Test
    public void drawingCoversOnlyTheCellsItIsFor()
    {
        Image screen = Image.createImage(128, 128);
        Graphics g = screen.getGraphics();
        // Frame 10, the 14 x 14 bonus square, at cells 5 and 6: the rest of the sheet stays out.
        canvas.renderer.blocksImage.drawFrame(g, 36, 36, 10);
        // Drawn at 36, the 14-pixel frame spans cells 5 and 6; the centre of cell 8 keeps the
        // white of a new image.
        assertTrue(pixel(screen, 5, 5) != pixel(screen, 8, 5));
        assertEquals(0xffffffff, pixel(screen, 8, 5));

        // After a full repaint, the next square does not erase where the last one was.
        engine.activePiece.spawn(0, 2);
        engine.activePiece.place(10, 4);
        engine.boardChanged = true;
        canvas.renderer.drawGame(g);
        // Row 9 is filled only after the full repaint; the redraw asked for by redrawNeeded after
        // the move must leave row 9, column 4, where the square was, looking like column 0.
        fill(9, 9);
        engine.activePiece.place(3, 0);
        engine.redrawNeeded = true;
        canvas.renderer.drawGame(g);
        assertEquals(pixel(screen, 9, 0), pixel(screen, 9, 4));
    }

    @Test
    public void everyFourRowsSpeedUpAndEveryThirdTimeAPictureOpensUntilTheFifthEndsTheGame()
    {
        // The fall interval goes from 13 ticks to 12 after the first four-row clear, which is
        // counted a tick later as round 2.
        assertEquals(13, rowInterval());
        clearFourRows();
        Emulator.tick(1);
        assertEquals(2, engine.roundCounter);
        assertEquals(12, rowInterval());
        clearFourRows();
        clearFourRows();
        showPictureAndGoOn();
        assertEquals(0, engine.phase);
        assertEquals(0, engine.linesCleared);
        for (int r = 0; r < 18; r++)
        {
            for (int c = 0; c < 10; c++)
            {
                assertFalse(engine.cells[r][c].isSettled());
            }
        }

        // Pictures come every third clear, at rounds 4, 7, 10, 13 and 16, so from 15 the next
        // clear brings the fifth, which ends the game.
        engine.roundCounter = 15;
        clearFourRows();
        showPictureAndGoOn();
        Emulator.tickUntil(() -> canvas.state == 6, 5);
    }

    @Test
    public void gameOverWithAHighScoreTakesANameThatTheTableThenShowsInOrder()
    {
        // 5000 beats the table, so the game over asks for a name in state 6.
        engine.score = 5000;
        stackToTheTop();
        assertEquals(6, canvas.state);

        // From AAA, up makes the first letter B, two rights reach the third, and down twice goes
        // from A through the space to Z, giving BAZ; the left soft key confirms it.
        Emulator.press(Canvas.UP);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.DOWN);
        Emulator.softKey(-6);
        // The paint that the key asks for must not read the store while the engine saves it.
        Emulator.frame();
        Emulator.tickUntil(() -> canvas.state == 7, 5);

        // BAZ enters first with 5000 plus the 10 scored before the end; IGN's 700 moves from
        // fourth to last, pushing VRN's 600 out.
        StoredList table = new StoredList(new ScoreEntry(), 5, "scores.hsc");
        assertEquals(5, table.getCount());
        Emulator.assertEntry(table, 0, "BAZ", 5010);
        Emulator.assertEntry(table, 1, "MAX", 1000);
        Emulator.assertEntry(table, 4, "IGN", 700);
    }

    @Test
    public void gameOverWithALowScoreShowsTheTableAsItWas()
    {
        // A score below the whole table goes straight to state 7 and leaves each entry as it was.
        StoredList before = new StoredList(new ScoreEntry(), 5, "scores.hsc");
        stackToTheTop();
        assertEquals(7, canvas.state);
        StoredList after = new StoredList(new ScoreEntry(), 5, "scores.hsc");
        assertEquals(before.getCount(), after.getCount());
        for (int i = 0; i < before.getCount(); i++)
        {
            ScoreEntry entry = (ScoreEntry) before.items[i];
            Emulator.assertEntry(after, i, entry.name, entry.score);
        }
    }

    @Test
    public void pauseMenuContinuesOrGoesBackToTheMainMenu()
    {
        Emulator.softKey(-7);
        assertEquals(9, canvas.state);
        assertEquals("[Continuar, Sonido on, Salir]", canvas.menu.items.toString());
        Emulator.choose("Continuar");
        assertEquals(10, canvas.state);

        Emulator.softKey(-7);
        Emulator.choose("Salir");
        assertEquals(1, canvas.state);
        assertEquals("Jugar", canvas.menu.items.elementAt(0));
    }

    @Test
    public void soundSwitchesOffAndOnInThePauseMenu()
    {
        Emulator.softKey(-7);
        Emulator.choose("Sonido on");
        assertEquals(9, canvas.state);
        assertFalse(canvas.soundOn);
        assertEquals("Sonido off", canvas.menu.items.elementAt(1));
        Emulator.choose("Sonido off");
        assertTrue(canvas.soundOn);
        assertEquals("Sonido on", canvas.menu.items.elementAt(1));
    }

    /** The colour at the middle of a board cell. */
    private static int pixel(Image screen, int row, int col)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, col * 7 + 4, row * 7 + 4, 1, 1);
        return rgb[0];
    }

    /** Holds a move key for some ticks. */
    private void hold(int gameAction, int ticks)
    {
        // Unlike Emulator.press, the key stays down while the engine ticks.
        int keyCode = canvas.getKeyCode(gameAction);
        canvas.keyPressed(keyCode);
        Emulator.tick(ticks);
        canvas.keyReleased(keyCode);
    }

    private void fill(int row, int toCol)
    {
        for (int c = 0; c <= toCol; c++)
        {
            engine.cells[row][c].setSettled(true);
            engine.cells[row][c].setType(2);
        }
    }

    private void emptyRow(int row, int fromCol, int toCol)
    {
        for (int c = fromCol; c <= toCol; c++)
        {
            engine.cells[row][c].setSettled(false);
        }
    }

    /** Fills rows 14 to 17 but their last column, which a vertical line then completes. */
    private void clearFourRows()
    {
        int score = engine.score;
        for (int r = 14; r < 18; r++)
        {
            fill(r, 8);
        }
        // Placed at row 16, the upright line spans rows 14 to 17, as the shape bounds in RulesTest
        // give, and so completes all four rows.
        engine.activePiece.spawn(1, 1);
        engine.activePiece.place(16, 9);
        Emulator.tickUntil(() -> engine.score == score + 660, 20);
        // Row 17 empties once the four rows leave, as nothing stood above them.
        Emulator.tickUntil(() -> !engine.cells[17][0].isSettled(), 40);
    }

    /** The number of ticks between two steps of the falling piece. */
    private int rowInterval()
    {
        // Waiting for row 4 aligns the count to a step, so the second wait measures one full
        // interval.
        engine.activePiece.spawn(6, 0);
        engine.activePiece.place(3, 4);
        Emulator.tickUntil(() -> engine.activePiece.getRow() == 4, 30);
        return Emulator.tickUntil(() -> engine.activePiece.getRow() == 5, 30);
    }

    /** Waits for the level picture, as the screen draws it, then goes on with fire. */
    private void showPictureAndGoOn()
    {
        Emulator.tickUntil(() -> engine.phase == 1, 200);
        // Phase 20 means the picture is shown; a frame goes before each tick, as the picture loads
        // through the screen's drawing.
        for (int i = 0; engine.phase != 20; i++)
        {
            assertTrue(i < 300);
            Emulator.frame();
            Emulator.tick(1);
        }
        assertNotNull(canvas.renderer.levelImage);
        Emulator.press(Canvas.FIRE);
        Emulator.tick(1);
    }

    /** Fills columns 4 and 5 to the top, so the next square cannot enter the board. */
    private void stackToTheTop()
    {
        // With row 0 filled too, the square cannot enter, so the game over is flagged first and
        // the canvas leaves state 10 some ticks later.
        for (int r = 0; r < 18; r++)
        {
            engine.cells[r][4].setSettled(true);
            engine.cells[r][5].setSettled(true);
        }
        engine.activePiece.spawn(0, 0);
        Emulator.tickUntil(() -> engine.gameOverPending, 60);
        Emulator.tickUntil(() -> canvas.state != 10, 80);
    }
}
