/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It is a plain MIDP 2.0
 * Canvas put in full-screen mode, so the soft keys reach keyPressed as -6 (left) and -7 (right).
 * As on the phone, the keys 2, 4, 5, 6 and 8 also give the game actions of the arrows and fire.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }

    public int getGameAction(int keyCode)
    {
        switch (keyCode)
        {
            case KEY_NUM2:
                return UP;
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM5:
                return FIRE;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM8:
                return DOWN;
            default:
                return super.getGameAction(keyCode);
        }
    }
}
