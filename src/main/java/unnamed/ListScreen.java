/*
 * Draws and drives a text menu on a Canvas. open empties the list and resets every mode flag for a
 * title, and callers then fill items directly or through wrapText. paint draws either the item
 * list or a three-letter editor, then the Ok and Volver soft-key labels. handleKey moves the
 * selection and reports choices to the ListListener as handleCommand(title, text). Lists that fit
 * are centered, and longer ones are split into pages around selectedIndex. Fonts and pulseColors
 * are static and shared by all instances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ListScreen
{
    public Vector items;
    public String title;
    public int centerX;
    public int centerY;
    public int areaHeight;
    public boolean hasTitle;
    public boolean editingText;
    public boolean confirmSave;
    public boolean exitMode;
    public static final int[] pulseColors;
    /**
     * pulseIndex bounces between 0 and 6 across paints, and pulseUp holds its direction; see
     * drawItems.
     */
    private int pulseIndex;
    private boolean pulseUp;
    /**
     * After a move it lies within 0..items.size()-1 while items is non-empty.
     */
    public int selectedIndex;
    /**
     * Selection kept across open calls for the screen titled " ", and open restores it for that
     * title only.
     */
    public int lastSelectedIndex;
    public int scrollIndex;
    public boolean boldItems;
    public boolean compactLayout;
    public boolean scrolled;
    public boolean smallItems;
    public boolean itemsLocked;
    public boolean itemsAnimating;
    /**
     * Per-item x positions and step sizes for the slide-in animation. They are indexed by item, so
     * while itemsAnimating is true each array needs one entry per item.
     */
    private int[] itemProgress;
    private int[] itemSpeed;
    private int doneCount;
    private boolean hasBackButton;
    private boolean hasOkButton;
    public boolean wrapAround;
    public static Font smallFont;
    public static Font mediumFont;
    public static Font boldFont;
    public Canvas canvas;
    public int letterWidth;
    public ListListener listener;
    /**
     * Set by layoutRows: rowCount rows fit in areaHeight, and rowsPerPage of them hold items.
     */
    private int rowCount;
    private int rowsPerPage;
    /**
     * The three characters shown by drawEditor and changed by handleEditorKey; editCursor names
     * the active slot.
     */
    public char[] editChars;
    public int editCursor;
    public int pageStart;
    public int editAnchor;
    public int editMode;


    public ListScreen(ListListener listener, Canvas canvas)
    {
        items = new Vector();
        lastSelectedIndex = 0;
        editCursor = 0;
        pageStart = 0;
        editAnchor = 0;
        editMode = 0;
        pulseIndex = 0;
        pulseUp = true;
        this.canvas = canvas;
        this.listener = listener;
        // boldFont is set by the static block during class initialization, before any constructor
        // runs; drawEditor spaces its slots from this width.
        letterWidth = boldFont.stringWidth("G");
    }

    /**
     * Resets flags and empties items, so callers set flags and add items after calling it. Both
     * buttons come back on, wrapAround is on and the edit buffer holds three 'A's again.
     */
    public void open(String title)
    {
        this.title = title;

        items.removeAllElements();

        // This uses ==, so the remembered selection is restored only when the title is the same
        // String object as the literal " "; any other title starts at row 0.
        if(this.title == " ")
        {
            selectedIndex = lastSelectedIndex;
        }
        else
        {
            selectedIndex = 0;
        }

        hasTitle = false;
        boldItems = false;
        compactLayout = false;
        scrolled = false;
        itemsLocked = false;
        smallItems = false;
        itemsAnimating = false;

        itemProgress = null;
        itemSpeed = null;
        doneCount = 0;
        scrollIndex = 0;

        wrapAround = true;
        setHasOkButton(true);
        setHasBackButton(true);
        centerX = Util.screenWidth / 2;
        centerY = Util.screenHeight / 2;
        areaHeight = Util.screenHeight;
        editingText = false;
        confirmSave = false;
        editChars = newEditBuffer();
    }

    /**
     * Moves each unfinished item right by its speed toward the target x, which is centerX or 12 in
     * compact layout. Within 6 px of the target the speed drops by 1 per step, never below 1. An
     * item that reaches the target is clamped and counted once, because it then fails the < target
     * test. With target 120, progress 110 and speed 5: 115 gives speed 4, 119 gives 3, and 122 is
     * clamped to 120.
     */
    public void animateItems()
    {
        for (int i = 0; i < items.size(); i++)
        {
            int target = centerX;

            if (compactLayout)
            {
                target = 12;
            }

            if (itemProgress[i] < target)
            {
                itemProgress[i] += itemSpeed[i];

                if (itemProgress[i] > target - 6)
                {
                    itemSpeed[i]--;

                    if (itemSpeed[i] < 1)
                    {
                        itemSpeed[i] = 1;
                    }
                }

                if (itemProgress[i] >= target)
                {
                    itemProgress[i] = target;
                    doneCount++;
                }
            }
        }

        if (doneCount >= items.size())
        {
            itemsAnimating = false;
        }
    }

    /**
     * A height of 320 with font height 19 gives 320/16 = 20 rows, so 18 per page, or 17 under a
     * title.
     */
    private void layoutRows()
    {
        rowCount = areaHeight / (boldFont.getHeight() - 3);
        rowsPerPage = rowCount - 2;

        if (hasTitle)
        {
            rowsPerPage--;
        }
    }

    /**
     * Draws rows start..finish, one lineHeight apart. Unpaged lists are centered: with finish 4,
     * lineHeight 18 and centerY 160, the first row starts at y 115. Paged lists start below the
     * up-arrow slot instead. up and down pick each arrow's color, and an arrow appears only if
     * rows exist beyond that side. The highlight shows only while wrapAround is true.
     */
    public void drawItems(Graphics g, int start, int finish, int lineHeight, boolean paged, boolean up, boolean down)
    {
        int upScrollColor = 0;
        int upShadowColor = 0;
        int downScrollColor = 0;
        int downShadowColor = 0;

        g.setFont(boldFont);

        if (compactLayout && !smallItems)
        {
            // The 5 px downward shift is undone by the matching translate at the end, so the two
            // must stay paired.
            g.translate(0, 5);
        }

        int y = centerY - (finish + 1) * lineHeight / 2;

        if (hasTitle)
        {
            int titleY = y - lineHeight;

            if (scrolled)
            {
                titleY = 4;
            }

            drawTextShadow(g, title, centerX, titleY, 14548872, 0, Graphics.TOP | Graphics.HCENTER);

            if (scrolled)
            {
                y = centerY - (finish + 1) * lineHeight / 2;
            }
        }

        if (paged)
        {
            int upOffset = lineHeight + 3;

            if (up)
            {
                upScrollColor = 10083737;
                upShadowColor = 0;
            }
            else
            {
                upScrollColor = 10066329;
                upShadowColor = 0;
            }

            if (start > 0)
            {
                drawUpArrow(g, centerX, upOffset, 6, 6, upScrollColor, upShadowColor);
            }

            y = upOffset + lineHeight;
            int downOffset = Util.screenHeight - boldFont.getHeight();

            if (down)
            {
                downScrollColor = 10083737;
                downShadowColor = 0;
            }
            else
            {
                downScrollColor = 10066329;
                downShadowColor = 0;
            }

            if (items.size() - 1 > finish)
            {
                drawDownArrow(g, centerX, Util.screenHeight, 6, 6, downScrollColor, downShadowColor);
            }
        }

        for (int i = start; i <= finish; i++)
        {
            int shadow;
            int text;

            boolean selected = selectedIndex == i && wrapAround;

            if (selected)
            {
                shadow = 142657;
                // The pulse steps once for each selected row drawn. At either end the index is
                // clamped and the direction flips, so the end colors each show twice in a row, for
                // example indices 5, 6, 6, 5.
                text = pulseColors[pulseIndex];

                if (pulseUp)
                {
                    pulseIndex++;
                }
                else
                {
                    pulseIndex--;
                }

                if (pulseIndex > 6)
                {
                    pulseUp = false;
                    pulseIndex = 6;
                }
                else
                {
                    if (pulseIndex < 0)
                    {
                        pulseUp = true;
                        pulseIndex = 0;
                    }
                }
            }
            else
            {
                shadow = 3098369;
                text = 15132390;
            }

            // In the non-animated path the font is chosen again below from the title, so this
            // choice reaches only animated rows.
            if (boldItems || smallItems)
            {
                g.setFont(mediumFont);
            }

            if (!itemsAnimating)
            {
                int x = centerX;
                int align = Graphics.TOP | Graphics.HCENTER;

                if (compactLayout)
                {
                    x = 8;
                    align = Graphics.TOP | Graphics.LEFT;
                }

                // An empty title, matched by identity with "", draws rows in the small font lifted
                // 10 px; any other title uses the medium font.
                if(this.title == "")
                {
                    g.setFont(smallFont);
                }
                else
                {
                    g.setFont(mediumFont);
                }

                if(this.title == "")
                {
                    drawTextShadow(g, (String) items.elementAt(i), x, y - 10, text, shadow, align);
                }
                else
                {
                    drawTextShadow(g, (String) items.elementAt(i), x, y, text, shadow, align);
                }
            }
            else
            {
                // animateItems runs once per row drawn, so in one paint every item advances that
                // many steps.
                animateItems();
                int align = Graphics.TOP | Graphics.HCENTER;

                if (compactLayout)
                {
                    align = Graphics.TOP | Graphics.LEFT;
                }
                drawTextShadow(g, (String) items.elementAt(i), itemProgress[i], y, text, shadow, align);

            }

            y = y + lineHeight;
        }

        if (compactLayout && !smallItems)
        {
            g.translate(0, -5);
        }
    }

    public void paint(Graphics g)
    {
        // The caller's clip is saved here, opened to the whole canvas for the list, and restored
        // before the soft-key labels are drawn.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();

        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

        if (editingText)
        {
            drawEditor(g);
        }
        else
        {
            // If every item plus an optional title row fits at the full font height, the whole
            // list is drawn with lines one pixel shorter than the font; otherwise it is paged.
            int rows = areaHeight / boldFont.getHeight();
            int numRows = items.size();

            if (hasTitle)
            {
                numRows++;
            }



            if (rows >= numRows)
            {
                int lineHeight = boldFont.getHeight() - 3 + 2;
                drawItems(g, 0, items.size() - 1, lineHeight, false, false, false);
            }
            else
            {
                // The page that holds the selection is drawn: with rowsPerPage 18 and
                // selectedIndex 25, page 1 covers rows 18..35, trimmed to the last item.
                layoutRows();
                int lineHeight = boldFont.getHeight() - 3;
                int selectedPage = selectedIndex / rowsPerPage;
                int rowStart = selectedPage * rowsPerPage;
                int rowFinish = (selectedPage + 1) * rowsPerPage - 1;

                if (rowFinish >= items.size())
                {
                    rowFinish = items.size() - 1;
                }

                drawItems(g, rowStart, rowFinish, lineHeight, true, selectedPage > 0, rowFinish != items.size() - 1);
            }
        }

        g.setClip(oldX, oldY, oldWidth, oldHeight);
        g.setFont(mediumFont);

        // Guardar replaces Ok while confirmSave is set, and Salir replaces Volver in exitMode.
        if (hasOkButton)
        {
            if (!confirmSave)
            {
                // Both labels sit on the bottom edge, 2 px in from the sides.
                drawTextShadow(g, "Ok", 2, Util.screenHeight, 14548872, 0, Graphics.BOTTOM | Graphics.LEFT);
            }
            else
            {
                drawTextShadow(g, "Guardar", 2, Util.screenHeight, 14548872, 0, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        if (hasBackButton)
        {
            if (!exitMode)
            {
                drawTextShadow(g, "Volver", Util.screenWidth - 2, Util.screenHeight, 14548872, 0, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else
            {
                drawTextShadow(g, "Salir", Util.screenWidth - 2, Util.screenHeight, 14548872, 0, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        g.setFont(boldFont);
    }

    public void onIdle(int gameAction, int keyCode)
    {
    }

    /**
     * keyCode -6 follows the FIRE path and -7 sends "Volver". While editing, every key goes to the
     * editor.
     */
    public void handleKey(int gameAction, int keyCode)
    {
        if (editingText)
        {
            handleEditorKey(keyCode, gameAction);
        }
        else
        {
            // Page jumps need a current rowsPerPage, so it is recomputed from areaHeight on every
            // key.
            layoutRows();

            // With wrapAround each key moves one row, wraps at the ends and updates
            // lastSelectedIndex. Without it a key jumps a page and clamps: with 40 items and
            // rowsPerPage 18, DOWN from 30 gives 48, clamped to 39.
            if (gameAction == Canvas.UP)
            {
                if (wrapAround)
                {
                    selectedIndex--;
                    lastSelectedIndex = selectedIndex;
                }
                else
                {
                    selectedIndex -= rowsPerPage;
                }

                if (selectedIndex < 0)
                {
                    if (wrapAround)
                    {
                        selectedIndex = items.size() - 1;
                        lastSelectedIndex = selectedIndex;
                    }
                    else
                    {
                        selectedIndex = 0;
                    }
                }
            }
            else if (gameAction == Canvas.DOWN)
            {

                if (wrapAround)
                {
                    selectedIndex++;
                    lastSelectedIndex = selectedIndex;
                }
                else
                {
                    selectedIndex += rowsPerPage;
                }

                if (selectedIndex >= items.size())
                {
                    if (wrapAround)
                    {
                        selectedIndex = 0;
                        lastSelectedIndex = selectedIndex;
                    }
                    else
                    {
                        selectedIndex = items.size() - 1;
                    }
                }
            }
            else if (gameAction == Canvas.FIRE || keyCode == -6)
            {

                // With wrapAround the chosen item's text is the command; otherwise FIRE sends "Ok"
                // only while the Ok button is on.
                if (wrapAround)
                {


                    // On the " " screen the selection is remembered unless the chosen item is the
                    // Volver entry, compared by identity.
                    if(this.title == " " && items.elementAt(selectedIndex) != "Volver")
                    {
                        lastSelectedIndex = selectedIndex;
                    }

                    listener.handleCommand(this.title, (String) items.elementAt(selectedIndex));
                }
                else
                {
                    if (hasOkButton)
                    {
                        listener.handleCommand(this.title, "Ok");

                        if(this.title == " ")
                        {
                            lastSelectedIndex = selectedIndex;
                        }
                    }
                }
            }
            else if (keyCode == -7)
            {
                if (hasBackButton)
                {
                    listener.handleCommand(this.title, "Volver");

                    if(this.title == " " || this.title == "Menu Opciones")
                    {
                        lastSelectedIndex = selectedIndex;
                    }

                }
            }
        }
    }

    public void setHasBackButton(boolean flag)
    {
        hasBackButton = flag;
    }

    public void setHasOkButton(boolean flag)
    {
        hasOkButton = flag;
    }


    /**
     * Appends s to items as lines narrower than Util.screenWidth in boldFont, also splitting at
     * each '\n'. Items already present are kept. "a\n\nb" gives "a", "" and "b", and a trailing
     * '\n' adds no empty line because only a non-empty remainder is added.
     */
    public void wrapText(String s)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);

            if (ch == '\n')
            {
                items.addElement(sb.toString());
                sb.setLength(0);
            }
            else
            {
                sb.append(ch);

                if (boldFont.stringWidth(sb.toString()) >= Util.screenWidth)
                {
                    // On overflow this backs up to the nearest space, newline, '.', ',' or ':'
                    // before the last character. The separator stays at the end of the line, and i
                    // is rewound so scanning resumes just after it. "Hola mundo" overflowing at
                    // the last 'o' gives "Hola " and resumes at 'm'. A line without such a
                    // separator is cut just before the last character, which starts the next line.
                    int delta = 0;

                    do
                    {
                        // The loop stops at delta sb.length()-1, so the scan goes back no further
                        // than index 0.
                        delta++;
                        ch = sb.charAt(sb.length() - 1 - delta);

                    }
                    while (!isSeparator(ch) && delta < sb.length() - 1);

                    if (!isSeparator(ch))
                    {
                        delta = 1;
                    }

                    sb.setLength(sb.length() - delta);
                    items.addElement(sb.toString());
                    sb.setLength(0);
                    i -= delta;
                }
            }
        }

        if (sb.length() > 0)
        {
            items.addElement(sb.toString());
        }
    }

    private static boolean isSeparator(char ch)
    {
        return ch == ' ' || ch == '\n' || ch == '.' || ch == ',' || ch == ':';
    }

    static
    {
        // There are seven entries, matching the 0..6 range that pulseIndex bounces within in
        // drawItems.
        pulseColors = new int[]
        {
            0x35C7C,  /* 220284 */
            0x16491,  /* 91281  */
            0x177AC,  /* 96172  */
            0x91D1,   /* 37329  */
            0x9ADD,   /* 39645  */
            0xABF4,   /* 44020  */
            0x1DBF7   /* 121847 */
        };
    }

    /**
     * The shadow is drawn first, 1 px right and down, so the main text covers it.
     */
    public static void drawTextShadow(Graphics g, String text, int x, int y, int color, int shadow, int align)
    {
        g.setColor(shadow);
        g.drawString(text, x + 1, y + 1, align);
        g.setColor(color);
        g.drawString(text, x, y, align);
    }

    public static char[] newEditBuffer()
    {
        char[] buffer = new char[3];

        for (int i = 0; i < 3; i++)
        {
            buffer[i] = 'A';
        }

        return buffer;
    }

    /**
     * Draws the three editChars slots, each with a chevron above and one below, and highlights the
     * slot at editCursor. The middle slot sits on centerX: a letterWidth of 10 gives a spacing of
     * 15 and slots at centerX-15, centerX and centerX+15.
     */
    public void drawEditor(Graphics g)
    {
        g.setFont(boldFont);

        int itemSpacing = letterWidth * 3 / 2;

        g.translate(centerX - itemSpacing, Util.screenHeight / 2);

        for (int i = 0; i < 3; i++)
        {
            int scrollColor;
            int shadow;

            if (editCursor == i)
            {
                shadow = 11468800;
                scrollColor = 16768196;
            }
            else
            {
                shadow = 0;
                scrollColor = 16777215;
            }

            drawUpArrow(g, i * itemSpacing, 0, letterWidth, letterWidth, scrollColor, shadow);
            drawDownArrow(g, i * itemSpacing, boldFont.getHeight() * 2, letterWidth, letterWidth, scrollColor, shadow);
            drawTextShadow(g, String.valueOf(editChars[i]), i * itemSpacing, boldFont.getHeight(), scrollColor, shadow, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // This clears the whole translation, including any set before this method was called, and
        // leaves the origin at 0,0.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Soft key -6 sends the three characters as one command string, and LEFT and RIGHT step
     * editCursor through Util.mod over 3. DOWN and UP step the letter through a ring of space and
     * A to Z: DOWN goes A, space, Z, Y, and UP goes Z, space, A, B. Other keys do nothing.
     */
    public void handleEditorKey(int keyCode, int gameAction)
    {
        if (keyCode == -6)
        {
            listener.handleCommand(this.title, String.valueOf(editChars));
        }
        else
        {
            if (gameAction == Canvas.LEFT)
            {
                editCursor = Util.mod(editCursor - 1, 3);
            }
            else
            {
                if (gameAction == Canvas.RIGHT)
                {
                    editCursor = Util.mod(editCursor + 1, 3);
                }
                else
                {
                    if (gameAction == Canvas.DOWN)
                    {
                        if (editChars[editCursor] == 'A')
                        {
                            editChars[editCursor] = ' ';
                        }
                        else if (editChars[editCursor] == ' ')
                        {
                            editChars[editCursor] = 'Z';
                        }
                        else
                        {
                            editChars[editCursor]--;
                        }
                    }
                    else if (gameAction == Canvas.UP)
                    {
                        if (editChars[editCursor] == 'Z')
                        {
                            editChars[editCursor] = ' ';
                        }
                        else if (editChars[editCursor] == ' ')
                        {
                            editChars[editCursor] = 'A';
                        }
                        else
                        {
                            editChars[editCursor]++;
                        }
                    }
                }
            }
        }
    }

    /**
     * y is first lifted by half the boldFont height. The tip sits height/2 above that y, and the
     * legs reach width/2 to each side. The shadow copy is drawn first, 1 px right and down;
     * drawDownArrow mirrors this with the tip at the bottom.
     */
    public void drawUpArrow(Graphics g, int x, int y, int width, int height, int color, int shadow)
    {
        y = y - boldFont.getHeight() / 2;

        g.setColor(shadow);
        g.drawLine(x + 1, y + 1 - height / 2, x + 1 + width / 2, y + 1 + height / 2);
        g.drawLine(x + 1, y + 1 - height / 2, x + 1 - width / 2, y + 1 + height / 2);

        g.setColor(color);
        g.drawLine(x, y - height / 2, x + width / 2, y + height / 2);
        g.drawLine(x, y - height / 2, x - width / 2, y + height / 2);
    }

    public void drawDownArrow(Graphics g, int x, int y, int width, int height, int color, int shadow)
    {
        y = y - boldFont.getHeight() / 2;
        g.setColor(shadow);
        g.drawLine(x + width / 2 + 1, y - height / 2 + 1, x + 1, y + height / 2 + 1);
        g.drawLine(x - width / 2 + 1, y - height / 2 + 1, x + 1, y + height / 2 + 1);

        g.setColor(color);
        g.drawLine(x + width / 2, y - height / 2, x, y + height / 2);
        g.drawLine(x - width / 2, y - height / 2, x, y + height / 2);
    }

    static
    {
        ListScreen.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        ListScreen.mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        ListScreen.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }
}
