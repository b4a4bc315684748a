/*
 * Runs the whole game as one full-screen canvas. A state number chooses what paint draws, what
 * keys do and which menu is built. setState is the only place that switches the state and loads or
 * frees resources for the new one. A background thread repaints about every 33 ms and ticks the
 * game engine while the state is 10, then blocks until paint signals that the frame was drawn.
 * Menu choices come back through handleCommand as item strings, which lead to more setState calls.
 * Scores live in a StoredList backed by the record store, seeded with five defaults when it is
 * empty.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMIDlet;

public class GameCanvas extends FullCanvas implements Runnable, ListListener {
    /**
     * Time the splash state began; updateSplash leaves state -1 once 3200 ms have passed since
     * then, and setState resets it on each entry to -1.
     */
    private long splashStartTime = System.currentTimeMillis();
    /**
     * Read by setState before touching the players, and by the menus to choose which sound label
     * to show.
     */
    public boolean soundOn = true;
    /**
     * Slot 1 holds the looping menu tune; slot 0 is only released, when play is entered with sound
     * on.
     */
    private SoundPlayer[] sounds = new SoundPlayer[2];
    /**
     * Sound data loaded into sounds[1] and looped each time the main menu state is entered with
     * sound on.
     */
    public byte[] menuTune = new byte[] { 2, 74, 58, 64, 4, 1, -23, 28, -126, -84, 73, -58, 32, -85, 18, 85, -120, 42, -60, -107, 98, 10, -79, 37, 88, -125, 12, 73, -58, 32, -61, 18, 97, -120, 48, -60, -104, 98, 12, 49, 38, 24, -126, 108, 73, -90, 32, -101, 18, 77, -120, 38, -60, -109, 98, 9, -79, 36, -40, -126, -84, 73, -122, 32, -85, 18, 85, -120, 48, -60, -104, 98, 9, -79, 36, -40, -126, -84, 73, -58, 32, -85, 18, 85, -120, 42, -59, 21, -127, 56, 32, -85, 18, 113, -120, 48, -60, -100, 98, 12, 49, 38, 24, -125, 12, 73, -56, 26, -126, 12, 49, 38, 24, -126, 108, 73, -90, 32, -101, 18, 77, -120, 38, -60, -102, -127, -120, 32, -101, 18, 77, -120, 42, -60, -107, 98, 10, -79, 37, 88, -125, 12, 73, -122, 32, -101, 18, 77, -123, 88, 106, 7, 32, -126, -84, 73, 88, 19, -127, -122, 24, 97, 54, 21, 97, 86, 26, -127, -56, 32, -61, 18, 86, 4, -32, 97, -122, 24, 77, -123, 88, -126, 108, 73, 118, 32, -101, 18, 93, -120, 38, -60, -105, 98, 9, -79, 37, -40, -126, -84, 73, 86, 32, -85, 18, 85, -120, 48, -60, -104, 98, 9, -79, 36, -40, 85, -122, -96, 114, 8, 42, -60, -107, -127, 56, 24, 97, -122, 19, 97, 86, 21, 97, -88, 28, -126, 12, 49, 37, 96, 78, 6, 24, 97, -124, -40, 85, -120, 38, -60, -105, 98, 9, -79, 37, -40, -126, 108, 73, 118, 32, -101, 18, 93, -120, 42, -60, -107, 98, 10, -79, 37, 88, -125, 76, 73, -90, 32, -101, 18, 77, -128, 0 };
    /**
     * State before the latest setState call. showMainMenu uses it to reset the selection after a
     * pause, and setState uses it to clear confirmSave and to free game images.
     */
    public int previousState;
    public int state;
    private int initialCounter;
    private Thread gameThread;
    private final MainMIDlet midlet;
    public GameScreen renderer;
    public GameEngine playfield;
    public ListScreen menu;
    /**
     * Frames per second, measured by run over windows of just over two seconds.
     */
    private int fps;
    private int frameCount;
    private long lastFpsTime;
    /**
     * When set, run drops the 33 ms pacing but still sleeps the 5 ms minimum.
     */
    private boolean noSleep;
    /**
     * Dialog text, set together with dialogState when Volver is chosen during play.
     */
    private String[] messages;
    private int dialogState;
    /**
     * Makes paint draw through offscreenImage even when the platform already double buffers.
     */
    private boolean forceOffscreen;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    /**
     * Monitor for the frame handshake between run and paint; frameReady is 1 once paint has
     * finished a frame and goes back to 0 when run consumes it.
     */
    public Integer frameLock;
    public int frameReady;
    public ScoreEntry scoreEntry;
    public StoredList scoreStore;
    
    public GameCanvas(final MainMIDlet midlet) {
        this.gameThread = null;
        this.menu = new ListScreen(this, this);
        this.messages = new String[10];
        this.forceOffscreen = false;
        this.frameLock = new Integer(0);
        this.scoreEntry = new ScoreEntry();
        // The constructor that takes a store name loads the saved entries at once, keeping at most
        // 5.
        this.scoreStore = new StoredList(this.scoreEntry, 5, "scores.hsc");
        this.midlet = midlet;
        // playfield is still null here; setState gives the renderer the engine later, when a game
        // is loaded.
        this.renderer = new GameScreen(this, this.menu, this.playfield);
        this.sounds[0] = new SoundPlayer();
        this.sounds[1] = new SoundPlayer();
        this.initialCounter = 3;
    }
    
    /**
     * Enters the splash state before the thread starts, so the first frame draws it. The default
     * scores are then written on the calling thread while the loop already runs.
     */
    public void start() {
        this.setState(-1, 0);
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.initDefaultScores();
    }
    
    /**
     * Replaces the in-memory list with what the record store holds and returns how many entries
     * were kept.
     */
    private int loadScores() {
        this.scoreStore.load("scores.hsc");
        return this.scoreStore.getCount();
    }
    
    /**
     * Seeds the table only when no saved entry exists; the five entries get scores 600 to 1000 in
     * steps of 100.
     */
    private void initDefaultScores() {
        if (this.loadScores() == 0) {
            final ScoreEntry[] entries = new ScoreEntry[5];
            for (int i = 0; i < 5; ++i) {
                entries[i] = new ScoreEntry();
            }
            entries[4].name = "MAX";
            entries[4].score = 1000;
            entries[3].name = "CAM";
            entries[3].score = 900;
            entries[2].name = "MTX";
            entries[2].score = 800;
            entries[1].name = "IGN";
            entries[1].score = 700;
            entries[0].name = "VRN";
            entries[0].score = 600;
            // Each save deletes and rewrites the whole store with the entries added so far, so
            // after the loop the store holds all five.
            for (int j = 0; j < 5; ++j) {
                this.scoreStore.add(entries[j]);
                this.scoreStore.save("scores.hsc");
            }
        }
    }
    
    @Override
    public void run() {
        try {
            // The loop runs only while this thread is still gameThread; stop, or a later start,
            // ends it after the current frame.
            final Thread currentThread = Thread.currentThread();
            long lastTickTime = System.currentTimeMillis();
            this.frameCount = 0;
            while (currentThread == this.gameThread) {
                final long frameStart = System.currentTimeMillis();
                this.repaint();
                // Engine time advances only during play. The playfield lock keeps tick from
                // overlapping any other code that locks the same engine.
                if (this.state == 10) {
                    synchronized (this.playfield) {
                        // elapsed is the number of milliseconds since the previous tick, for
                        // example 35 when two ticks are 35 ms apart.
                        final int elapsed = (int)(System.currentTimeMillis() - lastTickTime);
                        lastTickTime = System.currentTimeMillis();
                        this.playfield.tick(elapsed);
                    }
                }
                // Forcing the queued paint first means waitFrame normally returns as soon as that
                // paint calls signalFrame.
                this.serviceRepaints();
                this.waitFrame();
                // aim for about 33 ms per frame, but always sleep at least 5 ms
                int sleepTime = (int)(33L - (System.currentTimeMillis() - frameStart));
                if (this.noSleep) {
                    sleepTime = 0;
                }
                // Example: a frame that took 20 ms sleeps 13 ms; one that took 30 ms would get 3
                // ms, which is raised to 5.
                if (sleepTime < 5) {
                    sleepTime = 5;
                }
                Thread.sleep(sleepTime);
                // lastFpsTime starts at zero, so the first pass only opens the window. After that,
                // for example, 66 frames over 2200 ms gives an fps of 30.
                if (System.currentTimeMillis() - this.lastFpsTime > 2000L) {
                    this.fps = (int)(this.frameCount * 1000 / (System.currentTimeMillis() - this.lastFpsTime));
                    this.lastFpsTime = System.currentTimeMillis();
                    this.frameCount = 0;
                }
                ++this.frameCount;
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Called from every paint, so the splash ends on the first paint at or after 3200 ms; a key
     * release in keyReleased can end it earlier.
     */
    private void updateSplash() {
        if (this.state == -1 && System.currentTimeMillis() - this.splashStartTime >= 3200L) {
            this.setState(1, 0);
        }
    }
    
    @Override
    public void paint(Graphics graphics) {
        this.updateSplash();
        try {
            // Keeps the real screen graphics. The drawing below goes to the off-screen image when
            // the canvas is not double buffered or forceOffscreen is set, and that image is copied
            // to the screen at the end.
            final Graphics screenGraphics = graphics;
            if (!this.isDoubleBuffered() || this.forceOffscreen) {
                // Created once, at screen size, and reused for every later frame.
                if (this.offscreenImage == null) {
                    this.offscreenImage = Image.createImage(Util.screenWidth, Util.screenHeight);
                    this.offscreenGraphics = this.offscreenImage.getGraphics();
                }
                graphics = this.offscreenGraphics;
            }
            // Most states draw a background and then the menu on top of it. State 10 draws only
            // the game, and states with no case, such as 5 and 11, add nothing.
            switch (this.state) {
                case -1: {
                    this.renderer.drawCredits(graphics);
                    break;
                }
                case 1: {
                    this.renderer.drawCover(graphics);
                    this.menu.paint(graphics);
                    break;
                }
                case 4:
                case 8: {
                    this.renderer.drawMenu(graphics);
                    this.menu.paint(graphics);
                    break;
                }
                case 9: {
                    this.renderer.drawGame(graphics);
                    this.menu.paint(graphics);
                    break;
                }
                case 10: {
                    this.renderer.drawGame(graphics);
                    break;
                }
                case 6: {
                    this.renderer.drawMenu(graphics);
                    this.renderer.drawRecordsTitle(graphics);
                    this.menu.paint(graphics);
                    break;
                }
                case 7: {
                    // The scores are read again from the record store on every frame of this
                    // state.
                    this.loadScores();
                    this.renderer.drawMenu(graphics);
                    this.renderer.drawRecords(graphics, this.scoreStore);
                    this.menu.paint(graphics);
                    break;
                }
                case 254: {
                    this.renderer.drawLoading(graphics);
                    break;
                }
            }
            if (!this.isDoubleBuffered() || this.forceOffscreen) {
                screenGraphics.drawImage(this.offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // Releases the waitFrame call that the game thread is blocked in.
            this.signalFrame();
        }
        catch (Throwable t) {}
    }
    
    /**
     * Only clears the reference; run sees the change at its next loop check and returns.
     */
    public void stop() {
        this.gameThread = null;
    }
    
    /**
     * Reloads the logo and cover images; setState calls it on each entry to the splash state.
     */
    public void resetGame() {
        this.renderer.loadLogoImage();
        this.renderer.loadCoverImages();
        this.repaint();
    }
    
    /**
     * Builds the main menu. The selection goes back to the first item after a pause, and otherwise
     * returns to the item chosen last.
     */
    public void showMainMenu() {
        this.menu.open("Textris ZED");
        if (this.previousState == 9) {
            this.menu.lastSelectedIndex = 0;
            this.menu.selectedIndex = 0;
        }
        else {
            this.menu.selectedIndex = this.menu.lastSelectedIndex;
        }
        this.menu.items.addElement("Jugar");
        // The label shows the current setting, and handleCommand recognises that label to flip
        // soundOn.
        if (this.soundOn) {
            this.menu.items.addElement("Sonido on");
        }
        else {
            this.menu.items.addElement("Sonido off");
        }
        this.menu.items.addElement("Ayuda");
        this.menu.items.addElement("R\u00e9cords");
        this.menu.items.addElement("Cr\u00e9ditos");
        this.menu.hasTitle = false;
        this.menu.setHasOkButton(true);
        this.menu.setHasBackButton(true);
        this.menu.wrapAround = true;
        this.menu.compactLayout = true;
        this.menu.exitMode = true;
        this.repaint();
    }
    
    private void showHelp() {
        this.menu.open("");
        this.menu.wrapAround = false;
        this.menu.setHasOkButton(false);
        this.menu.setHasBackButton(true);
        this.menu.hasTitle = false;
        this.menu.compactLayout = true;
        this.menu.wrapText("  Us\u00e1 los botones\n  direccionales o\n  los numerales\n  4, 6, 2 y 8 para\n  mover las piezas\n  que caen.\n\n  Form\u00e1 l\u00edneas hori-\n  zontales comple-\n  tas para aumentar\n  tu puntaje y des-\n  tapar las chicas\n  Zed.\n\n  Us\u00e1 el Power Up\n  Zed para eliminar\n  dos l\u00edneas extra.");
        this.repaint();
    }
    
    /**
     * Rebuilt on entering state 9 and again after each sound toggle there, so the sound label
     * stays current.
     */
    private void showPauseMenu() {
        this.menu.open("ingame");
        this.menu.items.addElement("Continuar");
        if (this.soundOn) {
            this.menu.items.addElement("Sonido on");
        }
        else {
            this.menu.items.addElement("Sonido off");
        }
        this.menu.items.addElement("Salir");
        this.menu.setHasBackButton(true);
        this.menu.setHasOkButton(true);
        this.menu.selectedIndex = this.menu.lastSelectedIndex;
        this.repaint();
    }
    
    /**
     * Name entry: a single empty editable line and no back button. setState clears confirmSave
     * when this state is left.
     */
    private void showRecords() {
        this.menu.open("R\u00e9cords");
        this.menu.items.addElement("");
        this.menu.confirmSave = true;
        this.menu.wrapAround = false;
        this.menu.editingText = true;
        this.menu.setHasOkButton(true);
        this.menu.setHasBackButton(false);
        this.renderer.loadCoverImages();
    }
    
    private void showHighscores() {
        this.menu.open("show_highscores");
        this.menu.items.addElement("");
        this.menu.wrapAround = false;
        this.menu.setHasBackButton(true);
        this.menu.setHasOkButton(false);
    }
    
    public void showAbout() {
        this.menu.open("about");
        this.menu.items.addElement("");
        this.menu.items.addElement("  ZED-LINE");
        this.menu.items.addElement(" Desarrolado por");
        this.menu.items.addElement(" Kappa Works");
        this.menu.items.addElement("");
        this.menu.items.addElement("Copyright (C) 2004");
        this.menu.setHasOkButton(false);
        this.menu.setHasBackButton(true);
        this.menu.wrapAround = false;
        this.repaint();
    }
    
    /**
     * Records the outgoing state first, then does the entry work for the new state. Several
     * branches call setState again, so one call may pass through several states in a row.
     */
    public void setState(final int state, final int nextState) {
        this.previousState = this.state;
        this.state = state;
        if (this.previousState == 6) {
            this.menu.confirmSave = false;
        }
        if (this.state == -1) {
            this.resetGame();
            this.splashStartTime = System.currentTimeMillis();
        }
        else if (this.state == 1) {
            if (this.previousState == 10) {
                this.renderer.unloadImages();
            }
            if (this.soundOn) {
                this.sounds[1].load(this.menuTune);
                this.sounds[1].play(true);
            }
            this.showMainMenu();
        }
        else if (this.state == 4) {
            this.showAbout();
        }
        else if (this.state == 10) {
            if (this.soundOn) {
                this.sounds[1].stop();
                this.sounds[0].release();
                this.sounds[1].release();
            }
            this.menu.setHasOkButton(false);
            this.menu.setHasBackButton(false);
        }
        else if (this.state == 254) {
            this.menu.setHasOkButton(false);
            this.menu.setHasBackButton(false);
            this.repaint();
            this.serviceRepaints();
            if (nextState == 5) {
                this.renderer.unloadCovers();
                this.playfield = new GameEngine(this);
                this.renderer.playfield = this.playfield;
                this.renderer.loadSprites();
            }
            // After this recursive call, previousState is 254 rather than the state that was
            // active before loading.
            this.setState(nextState, 0);
        }
        else if (this.state == 5) {
            try {
                this.playfield.startGame(0);
                this.setState(10, 0);
            }
            catch (Exception ex) {}
        }
        else if (this.state == 9) {
            this.showPauseMenu();
        }
        else if (this.state == 6) {
            this.showRecords();
        }
        else if (this.state == 7) {
            this.renderer.loadCoverImages();
            this.showHighscores();
        }
        else if (this.state == 8) {
            this.showHelp();
        }
    }
    
    /**
     * Handles a chosen menu item. The strings are compared with ==, that is by reference, so an
     * item matches only when it is the same String object as the literal here, as the interned
     * literals this class adds to the menus are. The checks are not one chain: an in-game item is
     * also tested against the general items below.
     */
    public void handleCommand(final String menuId, final String item) {
        if (menuId == "ingame") {
            if (item == "Salir") {
                this.exitGame();
            }
            else if (item == "Continuar") {
                this.setState(10, 0);
                this.playfield.boardChanged = true;
            }
            else if (item == "Reiniciar Nivel") {
                this.setState(10, 0);
                this.playfield.reset();
            }
        }
        if (item == "R\u00e9cords") {
            this.setState(7, 0);
        }
        // Help and play both go through the loading state 254, which then moves on to 8 or 5.
        if (item == "Ayuda") {
            this.setState(254, 8);
        }
        if (item == "Jugar") {
            this.setState(254, 5);
        }
        else if (item == "Cr\u00e9ditos") {
            this.setState(4, 0);
        }
        else if (item == "Salir") {
            this.renderer.loadCoverImages();
            this.setState(1, 0);
        }
        else if (item == "Volver") {
            if (this.state == 10) {
                // Play is left for state 11, which any key press or Ok then ends.
                this.setState(11, 0);
                this.messages[0] = "Desea Salir?";
                this.dialogState = 1;
            }
            else if (this.state == 1) {
                this.exitGame();
            }
            else if (this.state == 11) {
                this.setState(10, 0);
                this.playfield.boardChanged = true;
            }
            else if (this.state == 4) {
                this.setState(1, 0);
            }
            else if (this.state == 9) {
                this.playfield.boardChanged = true;
                this.setState(10, 0);
            }
            else {
                this.setState(this.state - 1, 0);
            }
        }
        else if (item == "Ok") {
            if (this.state == 11) {
                this.setState(1, 0);
                this.playfield.boardChanged = true;
            }
            else if (this.state == 4) {
                this.setState(1, 0);
            }
        }
        else if (item == "Sonido on") {
            this.soundOn = false;
            if (this.state == 1) {
                this.sounds[1].stop();
                this.sounds[1].release();
            }
            else {
                // Sets the engine's boardChanged flag, as the other paths that return to play do.
                this.playfield.boardChanged = true;
            }
            // Re-entering the same state rebuilds its menu, so the label now shows the new
            // setting.
            if (this.state == 1) {
                this.setState(1, 0);
            }
            else if (this.state == 9) {
                this.setState(9, 0);
            }
            this.repaint();
        }
        else if (item == "Sonido off") {
            this.soundOn = true;
            if (this.state != 1) {
                this.playfield.boardChanged = true;
            }
            // In state 1, setState also reloads and loops the menu tune, since soundOn is now
            // true.
            if (this.state == 1) {
                this.setState(1, 0);
            }
            else if (this.state == 9) {
                this.setState(9, 0);
            }
        }
    }
    
    /**
     * Frees the images. From the pause menu it returns to the main menu; from any other state it
     * ends the MIDlet.
     */
    public void exitGame() {
        this.renderer.unloadImages();
        this.renderer.unloadCovers();
        this.renderer.releaseLevelImage();
        if (this.state == 9) {
            this.setState(1, 0);
        }
        else {
            this.midlet.exitApp();
        }
    }
    
    @Override
    public void keyPressed(final int keyCode) {
        // -6 and -7 are the FullCanvas soft-key codes; -7 serves as back, or as pause during play.
        final int gameAction = this.getGameAction(keyCode);
        if (this.state == 10) {
            if (keyCode == -7) {
                // A pause request is ignored while the engine's phase is 1.
                if (this.playfield.phase != 1) {
                    this.setState(9, 0);
                }
            }
            else if (keyCode == -6) {
                // Key code -6 is passed to the engine as game action FIRE.
                this.playfield.handleInput(FIRE, keyCode);
            }
            else {
                this.playfield.handleInput(gameAction, keyCode);
            }
        }
        else if (this.state == 11) {
            this.setState(10, 0);
            this.playfield.boardChanged = true;
        }
        else if (this.state >= 1 && this.state < 10) {
            if (this.state == 8) {
                if (keyCode == -7) {
                    this.setState(1, 0);
                }
                else {
                    this.menu.handleKey(gameAction, keyCode);
                }
            }
            else if (this.state == 7) {
                // In this state only -7 has an effect; any other key just repaints.
                if (keyCode == -7) {
                    this.setState(1, 0);
                }
                this.repaint();
            }
            else {
                // With the engine in phase 4, -6 stores the edited name, sets saveScores and
                // returns to play. The key is still passed to the menu afterwards.
                if (this.playfield != null && this.playfield.phase == 4 && keyCode == -6) {
                    this.playfield.saveScores = true;
                    this.playfield.playerName = String.valueOf(this.menu.editChars);
                    this.setState(10, 0);
                }
                this.menu.handleKey(gameAction, keyCode);
                this.repaint();
            }
        }
    }
    
    @Override
    public void keyReleased(final int keyCode) {
        // During play releases go to the engine, and in menus they go to the menu. Releasing any
        // key during the splash skips to the main menu.
        final int gameAction = this.getGameAction(keyCode);
        if (this.state == 10) {
            this.playfield.clearPending(gameAction, keyCode);
        }
        else if (this.state >= 1 && this.state < 10) {
            this.menu.onIdle(gameAction, keyCode);
            this.repaint();
        }
        else if (this.state == -1) {
            this.setState(1, 0);
        }
    }
    
    /**
     * Paint side of the handshake: raises the flag and wakes the game thread.
     */
    public void signalFrame() {
        synchronized (this.frameLock) {
            this.frameReady = 1;
            this.frameLock.notifyAll();
        }
    }
    
    public void waitFrame() {
        synchronized (this.frameLock) {
            // The loop tolerates wakeups that arrive without a frame and ignores interrupts. The
            // flag is reset so the next wait needs a new paint.
            while (this.frameReady <= 0) {
                try {
                    this.frameLock.wait();
                }
                catch (InterruptedException ex) {}
            }
            this.frameReady = 0;
        }
    }
}
