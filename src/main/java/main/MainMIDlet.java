/*
 * Runs the game as a MIDlet: the constructor builds one GameCanvas, and the lifecycle methods show
 * it, hand it to Util.setScreenSize and start or stop it.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.Util;

public class MainMIDlet extends MIDlet
{
    private final GameCanvas controller;

    public MainMIDlet()
    {
        controller = new GameCanvas(this);
    }

    public void startApp() throws MIDletStateChangeException
    {
        // The platform calls startApp on first launch and again after each pause, so the canvas is
        // shown and started every time.
        showScreen(controller);
        Util.setScreenSize(controller);
        controller.start();
    }

    public void showScreen(Displayable displayable)
    {
        Display.getDisplay(this).setCurrent(displayable);
    }

    public void pauseApp()
    {
        controller.stop();
    }

    public void destroyApp(boolean unconditional)
    {
        controller.stop();
    }

    public void exitApp()
    {
        // exitApp stops the canvas through destroyApp before notifyDestroyed reports the MIDlet as
        // ended.
        destroyApp(false);
        notifyDestroyed();
    }
}
