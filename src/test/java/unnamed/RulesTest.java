/*
 * Checks rules that need no play: the ordering and capacity of StoredList, the cells and rotation
 * cycles of every piece type, reading a stored text, and Util.mod. None of these tests starts the
 * emulator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class RulesTest
{
    @Test
    public void storedListKeepsScoresInOrderUpToItsCapacity()
    {
        // With capacity 3, the list keeps the highest score first, and add returns the place
        // taken. 30 goes ahead of 10, the second 20 goes after the first, and the fourth add drops
        // 10, the lowest.
        StoredList list = new StoredList(new ScoreEntry(), 3);
        assertEquals(0, list.add(entry(10)));
        assertEquals(0, list.add(entry(30)));
        assertEquals(1, list.add(entry(20)));
        assertEquals(2, list.add(entry(20)));
        assertScores(list, 30, 20, 20);

        // When the list is full, a score below the last is refused with -1, and 25 goes in at
        // place 1, pushing out the last 20.
        assertEquals(-1, list.indexOf(entry(5)));
        assertEquals(-1, list.add(entry(5)));
        assertEquals(1, list.add(entry(25)));
        assertScores(list, 30, 25, 20);
    }

    @Test
    public void everyPieceShapeIsFourJoinedCellsInItsBoxAndSpawnsAboveTheBoard()
    {
        // Types 1, 2 and 3 have two rotations, the others four.
        int[] rotations = {4, 2, 2, 2, 4, 4, 4};
        for (int type = 0; type < 7; type++)
        {
            for (int rotation = 0; rotation < rotations[type]; rotation++)
            {
                Piece piece = new Piece();
                piece.spawn(type, rotation);
                for (int i = 0; i < 4; i++)
                {
                    assertTrue(piece.blocks[i].getRow() < 0);
                }
                // Placed at row 5, column 5, every block lies in rows 3 to 5 and columns 4 to 7,
                // with row 6 allowed only for the upright line; no two blocks share a cell, and
                // all four must be joined side by side.
                piece.place(5, 5);
                int lowest = type == 1 && rotation == 1 ? 6 : 5;
                boolean[][] box = new boolean[5][4];
                for (int i = 0; i < 4; i++)
                {
                    int row = piece.blocks[i].getRow() - 3;
                    int col = piece.blocks[i].getCol() - 4;
                    String at = "type " + type + " rotation " + rotation;
                    assertTrue(at, row >= 0 && row <= lowest - 3 && col >= 0 && col <= 3);
                    assertTrue(at, !box[row][col]);
                    box[row][col] = true;
                }
                assertEquals("type " + type + " rotation " + rotation, 4, joined(box));
            }
        }
    }

    @Test
    public void rotationCyclesTwoStatesForLineAndSkewsAndFourForTheRest()
    {
        int[] cycles = {4, 2, 2, 2, 4, 4, 4};
        for (int type = 0; type < 7; type++)
        {
            Piece piece = new Piece();
            piece.spawn(type, 0);
            for (int step = 1; step <= cycles[type]; step++)
            {
                piece.rotate();
                // After a full cycle the rotation is back at 0.
                assertEquals(step % cycles[type], piece.getRotation());
            }
        }
    }

    @Test
    public void aStoredTextReadsBackItsLettersAbove127() throws IOException
    {
        // Four bytes give the length 2, then the text follows; 0xe9 is negative as a Java byte and
        // must read back as é, not as a sign-extended value.
        byte[] record = {0, 0, 0, 2, 'J', (byte) 0xe9};
        assertEquals("J\u00e9", Util.readString(new DataInputStream(new ByteArrayInputStream(record))));
    }

    @Test
    public void modOfANegativeNumberIsPositive()
    {
        // Java's % gives -1 for -7 % 3; mod must return 2, in the range 0 to 2.
        assertEquals(2, Util.mod(-7, 3));
        assertEquals(2, Util.mod(-1, 3));
        assertEquals(1, Util.mod(7, 3));
    }

    /** Counts the cells reached from the first filled one through side-by-side neighbours. */
    private static int joined(boolean[][] box)
    {
        // Returns 0 for an empty box; otherwise floods from the first filled cell in row order.
        for (int r = 0; r < box.length; r++)
        {
            for (int c = 0; c < box[r].length; c++)
            {
                if (box[r][c])
                {
                    return flood(box, r, c, new boolean[box.length][box[0].length]);
                }
            }
        }
        return 0;
    }

    private static int flood(boolean[][] box, int r, int c, boolean[][] seen)
    {
        if (r < 0 || c < 0 || r >= box.length || c >= box[0].length || !box[r][c] || seen[r][c])
        {
            return 0;
        }
        // Marking the cell before recursing counts each cell once and keeps the four-way recursion
        // from looping.
        seen[r][c] = true;
        return 1 + flood(box, r + 1, c, seen) + flood(box, r - 1, c, seen)
                + flood(box, r, c + 1, seen) + flood(box, r, c - 1, seen);
    }

    private static void assertScores(StoredList list, int... scores)
    {
        assertEquals(scores.length, list.getCount());
        for (int i = 0; i < scores.length; i++)
        {
            assertEquals(scores[i], ((ScoreEntry) list.items[i]).score);
        }
    }

    private static ScoreEntry entry(int score)
    {
        ScoreEntry entry = new ScoreEntry();
        entry.score = score;
        return entry;
    }
}
