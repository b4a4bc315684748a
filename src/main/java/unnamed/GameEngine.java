/*
 * Runs a falling-block game on an 18 by 10 grid of cells, driven by repeated calls to tick. Each
 * tick first updates timer counters, which raise flags such as dropDue, moveRequested and
 * slideRequested. It then advances the phase machine, restores and moves the active piece, writes
 * the piece into the grid, and detects, animates and scores full rows. handleInput and
 * clearPending set pendingAction and the request flags that the tick pipeline consumes. The public
 * boolean flags tell the host what to redraw. startGame spawns the first piece and loads the eight
 * sound players; phase 4 hands the score to the host's store.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Runs one game on an 18 x 10 board. Counters advance in ticks of at least 10 ms, so 70 ticks
 * are roughly 700 ms.
 */
public class GameEngine {

    /**
     * Supplies soundOn, renderer, scoreEntry, scoreStore and setState, which this engine reads or
     * calls.
     */
    public GameCanvas host;
    /**
     * Set only inside rotatePiece, where it holds a rotated copy, and reset to null there.
     */
    private Piece trialPiece;
    /**
     * One mark per row, set by detectFullRows or applyBonusRow and consumed by clearMarkedRows;
     * marked rows are skipped by detection, so each full row is counted once.
     */
    public boolean[] fullRows;
    /**
     * 2 means left, 4 right, 16 down and 0 none; while it is 16, applyGravity stands aside so that
     * moveDown drives the descent.
     */
    private int pendingAction;
    /**
     * Ticks between gravity steps, starting at 13 and lowered by one in each speedUp;
     * baseDropDelay is the checkpoint copy that reset restores.
     */
    private int dropDelay;
    private int baseDropDelay;
    /**
     * Type of the piece queued by the previous spawnPiece, compared against the next draw.
     */
    private int lastPieceType;
    public Piece activePiece = new Piece();
    public Piece nextPiece = new Piece();
    /**
     * Indexed [row][col], where row 0 is the top and rows grow downward.
     */
    public Cell[][] cells;
    public int score;
    /**
     * Checkpoint of score, taken at every third round and restored by reset.
     */
    public int savedScore;
    public int linesCleared;
    /**
     * updateState handles phases 0, 2, 4, 8 and 16, and handleInput also reacts to 18 and 20; only
     * in phase 0 do gravity and moveDown move the piece.
     */
    public int phase;
    /**
     * Raised by beginRound each time four pending rows accumulate; every value divisible by 3
     * triggers a checkpoint and phase 16.
     */
    public int roundCounter;
    public int savedRoundCounter;
    public String playerName;
    /**
     * Indexed as loadSounds assigns them: 0 game over, 1 start, 2 bonus, 3 place and 4 to 7 for
     * one to four completed rows.
     */
    private SoundPlayer[] sounds;
    /**
     * Raw data handed unchanged to SoundPlayer.load.
     */
    public byte[] soundGameOver;
    public byte[] soundPlace;
    public byte[] soundLine1;
    public byte[] soundLine2;
    public byte[] soundLine3;
    public byte[] soundLine4;
    public byte[] soundStart;
    public byte[] soundBonus;

    /**
     * Each counter grows by one per tick in updateTimers and is zeroed when it reaches its own
     * threshold.
     */
    private int dropTicks;
    private int rowsCompleted;
    private int animTicks;
    private int moveTicks;
    private int slideTicks;
    private int bonusMessageTicks;
    private int pendingRows;
    private int delayTicks;
    private int stateTicks;
    private int levelMessageTicks;
    private int startMessageTicks;
    private int blinkTicks;
    private long lastTickTime;

    private boolean tickDue;
    private boolean dropDue;
    private boolean animDue;
    private boolean moveRequested;
    private boolean stateWaiting;
    private boolean slideRequested;
    public boolean frameChanged;
    public boolean waitingDelay;
    public boolean blinkReady;
    public boolean scoreDirty;
    public boolean redrawNeeded;
    public boolean pieceSpawned;
    public boolean pointsAdded;
    public boolean boardChanged;
    public boolean levelComplete;
    public boolean levelMessage;
    public boolean gameOverPending;
    public boolean gameComplete;
    public boolean bonusMessage;
    public boolean startMessage;
    public boolean saveScores;
    private boolean bonusAwarded;

    public GameEngine(GameCanvas host) {
        soundGameOver = new byte[]{2, 74, 58, 64, 4, 0, 59, 24, -94, -112, 73, 72, 32, -92, 20, 82, 8, 41, 4,
                -108, -127, 104, 23, -126, -118, 65, 5, 32, 94, 9, 41, 4, 20, -127, 120, 36, -92,
                16, 82, 0, 0};
        soundPlace = new byte[]{2, 74, 58, 64, 4, 0, 11, 32, -125, -112, 73, 88, 0, 0};
        soundLine1 = new byte[]{2, 74, 58, 64, 4, 0, 13, 32, -126, 48, 49, 4, -111, -128, 0};
        soundLine2 = new byte[]{2, 74, 58, 64, 4, 0, 15, 30, -126, 52, 49, 68, -111, -95, 90, 0, 0};
        soundLine3 = new byte[]{2, 74, 58, 64, 4, 0, 17, 30, -126, 52, 49, 68, -111, -95, 90, 24,
                -96, 0};
        soundLine4 = new byte[]{2, 74, 58, 64, 4, 0, 23, 30, -126, 52, 49, 68, -111, -95, 90, 24,
                -95, -70, 40, -116, 0, 0};
        soundStart = new byte[]{2, 74, 58, 64, 4, 0, 41, 30, -126, 52, 43, 67, 52, 73, 26, 32, -27,
                13, -48, -43, 12, -48, -59, 11, -48, -75, 10, -48, -91, 9, -48, -107, 8, -48, 0};
        soundBonus = new byte[]{2, 74, 58, 64, 4, 0, 65, 28, 86, 8, 43, 2, -80, 73, 88, 32, -84, 10,
                -63, 36, -32, -126, -80, 73, 88, 32, -60, 18, 78, 8, 49, 4, -104, -126, 9, -63, 38,
                -96, -126, 112, 73, 88, 0, 0};
        this.host = host;
        // Both start at 1, so the first checkpoint comes when the counter reaches 3.
        this.roundCounter = 1;
        this.savedRoundCounter = 1;
        this.playerName = new String();
        this.cells = new Cell[18][10];
        for (int y = 0; y < 18; y++) {
            for (int x = 0; x < 10; x++) {
                this.cells[y][x] = new Cell();
            }
        }

        this.sounds = new SoundPlayer[8];
        for (int i = 7; i >= 0; i--) {
            this.sounds[i] = new SoundPlayer();
        }

        // Baseline for the first 10 ms tick in updateTimers.
        this.lastTickTime = System.currentTimeMillis();
        this.fullRows = new boolean[18];
        this.dropDelay = 13;
        this.baseDropDelay = 13;
        // Starts true so that the host draws the whole board once.
        this.boardChanged = true;
    }

    private void loadSounds() {
        this.sounds[0].load(this.soundGameOver);
        this.sounds[3].load(this.soundPlace);
        this.sounds[4].load(this.soundLine1);
        this.sounds[5].load(this.soundLine2);
        this.sounds[6].load(this.soundLine3);
        this.sounds[7].load(this.soundLine4);
        this.sounds[1].load(this.soundStart);
        this.sounds[2].load(this.soundBonus);
    }

    /**
     * Spawns the first active piece with a random type and rotation 0, then loads every sound
     * before the start message is shown.
     */
    public void startGame(int i) throws IOException {
        this.activePiece.spawn(Util.randomInt(7), 0);
        loadSounds();
        this.startMessage = true;
    }

    /**
     * Promotes the queued piece to active, then draws a new queued piece.
     */
    private void spawnPiece() {
        int type = this.nextPiece.getType();
        int rotation = this.nextPiece.getRotation();
        this.activePiece.spawn(type, rotation);
        type = Util.randomInt(7);
        // Rotation bounds passed to Util.randomInt: 2 for types 1 to 3, 4 for the rest, then 3 for
        // type 0; type 0 with rotation 2 is the bonus piece, so this bound sets how often it
        // appears.
        if (type == 1 || type == 2 || type == 3) {
            rotation = Util.randomInt(2);
        } else {
            rotation = Util.randomInt(4);
        }
        // Type 0 first falls into the else branch, so this line replaces the rotation drawn there.
        if (type == 0) {
            rotation = Util.randomInt(3);
        }
        // Same type twice in a row: reseed the generator
        if (this.lastPieceType == type) {
            // The type already drawn is still used; only later draws come from the new generator.
            Util.random = new Random();

        }
        this.nextPiece.spawn(type, rotation);
        this.lastPieceType = this.nextPiece.getType();
        this.pieceSpawned = true;
    }

    private void updateTimers() {
        // Grants at most one tick per call however long the gap was, so a slow caller slows the
        // whole game.
        if (System.currentTimeMillis() - this.lastTickTime >= 10) {
            this.lastTickTime = System.currentTimeMillis();
            this.tickDue = true;
        }
        if (this.tickDue) {
            this.bonusMessageTicks++;
            this.dropTicks++;
            this.animTicks++;
            this.moveTicks++;
            this.slideTicks++;
            this.delayTicks++;
            this.blinkTicks++;
            this.stateTicks++;
            this.levelMessageTicks++;
            this.startMessageTicks++;
            this.tickDue = false;
        }
        // The message flags each request one redraw about 700 ms after being set.
        if (this.bonusMessageTicks == 70) {
            if (this.bonusMessage) {
                this.redrawNeeded = true;
            }
            this.bonusMessage = false;
            this.bonusMessageTicks = 0;
        }
        if (this.levelMessageTicks == 70) {
            if (this.levelMessage) {
                this.redrawNeeded = true;
            }
            this.levelMessage = false;
            this.levelMessageTicks = 0;
        }
        if (this.startMessageTicks == 70) {
            if (this.startMessage) {
                this.redrawNeeded = true;
            }
            this.startMessage = false;
            this.startMessageTicks = 0;
        }
        // Uses >= rather than ==, so a dropDelay lowered below the current count still fires on
        // the next tick.
        if (this.dropTicks >= this.dropDelay) {
            this.dropDue = true;
            this.dropTicks = 0;
        }
        if (this.animTicks == 5) {
            this.animTicks = 0;
            this.animDue = true;
        }
        if (this.moveTicks == 4) {
            this.moveTicks = 0;
            this.moveRequested = true;
        }
        if (this.slideTicks == 2) {
            this.slideTicks = 0;
            this.slideRequested = true;
        }
        // speedUp zeroes this counter, giving an 80-tick wait; updateState sets it to 50, which
        // leaves only 30 ticks.
        if (this.delayTicks == 80) {
            this.delayTicks = 0;
            this.waitingDelay = false;
            this.redrawNeeded = true;
        }
        if (this.blinkTicks == 5) {
            this.blinkTicks = 0;
            this.blinkReady = true;
        }
        // Releases stateWaiting 50 ticks, about 500 ms, after a phase 16 entry zeroed the counter.
        if (this.stateTicks == 50) {
            this.stateTicks = 0;
            this.stateWaiting = false;
        }
    }

    // Checks whether the piece fits on the board when shifted by the given offsets
    private synchronized boolean canPlace(Piece piece, int rowOffset, int colOffset) {
        boolean flag = true;
        // Stops at the first blocking block, because the loop condition checks flag.
        for (int index = 3; flag && index >= 0; index--) {
            int row = piece.blocks[index].getRow() + rowOffset;
            int col = piece.blocks[index].getCol() + colOffset;
            // A block below row 17 or outside columns 0 to 9 fails; for example, a block at row 17
            // shifted by 1 lands on row 18 and is rejected.
            if (row > 17 || col < 0 || col > 9 || !flag) {
                flag = false;
            } else if (row >= 0) {
                flag = !this.cells[row][col].isSettled();
            }
        }
        return flag;
    }

    /**
     * Animates each marked row one step per animDue, which comes every 5 ticks: any other type
     * becomes 8, 8 becomes 9, and 9 removes the row, so a row disappears after three steps, about
     * 150 ms.
     */
    private void clearMarkedRows() {
        if (this.animDue) {
            this.animDue = false;
            for (int y = 17; y >= 0; y--) {
                if (this.fullRows[y]) {
                    // Only column 0 is checked, since every step rewrites all ten cells of the row
                    // alike.
                    switch (this.cells[y][0].getType()) {
                        case 8:
                            for (int x = 9; x >= 0; x--) {
                                this.cells[y][x].setType(9);
                            }
                            this.redrawNeeded = true;
                            break;
                        case 9:
                            // The row shifted into y is not revisited in this pass, because the
                            // loop moves on to y - 1.
                            shiftRowsDown(y);
                            this.redrawNeeded = true;
                            break;
                        default:
                            for (int x = 9; x >= 0; x--) {
                                this.cells[y][x].setType(8);
                            }
                            this.redrawNeeded = true;
                            break;
                    }
                }
            }
        }
    }

    private void applyGravity() {
        // Gravity acts only in phase 0, and not while the down action is held.
        if (this.dropDue && this.pendingAction != 16 && this.phase == 0) {
            if (canPlace(this.activePiece, 1, 0)) {
                if (this.activePiece.getRow() < 17) {
                    this.activePiece.place(this.activePiece.getRow() + 1, this.activePiece.getCol());
                    this.dropDue = false;
                }
            } else {
                // lockPiece commits only when dropDue is set, which is always true on this path.
                lockPiece();
            }
        }
    }

    private void applyAction() {
        switch (this.pendingAction) {
            case 2:
                moveLeft();
                break;
            case 4:
                moveRight();
                break;
            case 16:
                moveDown();
                break;
        }
    }

    /**
     * Called once pendingRows reaches 4: most rounds only speed up, but rounds divisible by 3
     * snapshot score, delay and round for reset and enter phase 16. For example, round 3 snapshots
     * and then becomes 4.
     */
    private void beginRound() {
        if (this.roundCounter % 3 != 0) {
            speedUp();
        } else {
            this.savedScore = this.score;
            this.baseDropDelay = this.dropDelay;
            this.savedRoundCounter = this.roundCounter;
            this.stateTicks = 0;
            this.stateWaiting = true;
            this.phase = 16;
            if (this.host.soundOn) {
                this.sounds[2].play(false);
            }
        }
        this.roundCounter++;
    }

    private void updateState() {
        if (this.phase == 0) {
            // Any surplus is dropped, so 5 pending rows go back to 0 rather than 1.
            if (this.pendingRows >= 4) {
                if (this.roundCounter % 3 == 0) {
                    beginRound();
                    // Starts the delay at 50, so waitingDelay clears after 30 ticks instead of 80.
                    this.waitingDelay = true;
                    this.delayTicks = 50;
                } else {
                    beginRound();
                }
                this.pendingRows = 0;
            }
        } else if (this.phase == 8) {
            // Waits until the delay ends and the round just passed a checkpoint; for example,
            // after 3 becomes 4, (4 - 1) % 3 is 0.
            if (!this.waitingDelay && (this.roundCounter - 1) % 3 == 0) {
                this.levelComplete = false;
                this.gameOverPending = false;
                this.gameComplete = false;
                this.phase = 1;
            }
        } else if (this.phase == 2) {
            // Clears the board for a new level, then either finishes at round 15 or more or
            // returns to play with the level message.
            for (int y = 17; y >= 0; y--) {
                for (int x = 9; x >= 0; x--) {
                    this.cells[y][x].setVisible(true);
                    this.cells[y][x].setSettled(false);
                }
            }
            this.linesCleared = 0;
            if (this.roundCounter >= 15) {
                this.levelComplete = false;
                this.gameComplete = false;
                this.phase = 4;
            } else {
                this.phase = 0;
                this.levelMessage = true;
                this.levelMessageTicks = 0;
            }
            this.boardChanged = true;
        } else if (this.phase == 16) {
            // While stateWaiting holds, it raises gameComplete or levelComplete for display; once
            // it clears, a game over goes to phase 4 and everything else goes to phase 8.
            if (this.stateWaiting) {
                if (this.roundCounter >= 15) {
                    this.gameComplete = true;
                } else if (!this.gameOverPending) {
                    this.levelComplete = true;
                }
            } else if (!this.gameOverPending && !this.gameComplete) {
                this.phase = 8;
            } else {
                if (this.gameComplete) {
                    this.phase = 8;
                } else {
                    this.phase = 4;
                }
                this.levelComplete = false;
                this.gameOverPending = false;
                this.gameComplete = false;
            }
        } else if (this.phase == 4) {
            // Copies the name and score into the host's entry; when saveScores is false, the host
            // state depends on whether that entry is already found in the store.
            this.host.scoreEntry.name = this.playerName;
            this.host.scoreEntry.score = this.score;
            if (!this.saveScores) {
                if (this.host.scoreStore.indexOf(this.host.scoreEntry) < 0) {
                    this.host.setState(7, 0);
                } else {
                    this.host.setState(6, 0);
                }
            } else {
                this.host.scoreStore.add(this.host.scoreEntry);
                this.host.scoreStore.save("scores.hsc");
                this.host.setState(7, 0);
            }
        }
    }

    /**
     * bonusAwarded is never cleared, so only the first bonus piece seen raises bonusMessage.
     */
    private void checkBonus() {
        // The bonus piece is type 0 with rotation 2, the same test that lockPiece and
        // writeActiveToBoard use.
        if (this.activePiece.getType() == 0 && this.activePiece.getRotation() == 2 && !this.bonusAwarded) {
            this.bonusAwarded = true;
            this.boardChanged = true;
            this.bonusMessage = true;
            this.bonusMessageTicks = 0;
        }
    }

    private void detectFullRows() {
        boolean full = true;
        // Reset on each call, so it holds only the rows found in this tick, which addLineScore
        // then scores.
        this.rowsCompleted = 0;
        for (int y = 17; y >= 0; y--) {
            if (!this.fullRows[y]) {
                full = true;
                for (int x = 9; x >= 0 && y >= 0; x--) {
                    // Only settled cells count, so the active piece drawn by writeActiveToBoard
                    // never completes a row.
                    if (!this.cells[y][x].isSettled()) {
                        full = false;
                    }
                }
                if (full) {
                    this.fullRows[y] = true;
                    this.pendingRows++;
                    this.linesCleared++;
                    this.rowsCompleted++;
                }
            }
        }
    }

    /**
     * Draws the moving piece by setting type and clearing the visible flag without settling, so
     * canPlace ignores these cells; the bonus piece is not drawn here.
     */
    private void writeActiveToBoard() {
        if (!(this.activePiece.getType() == 0 && this.activePiece.getRotation() == 2)) {
            for (int index = 3; index >= 0; index--) {
                int row = this.activePiece.blocks[index].getRow();
                int col = this.activePiece.blocks[index].getCol();
                if (row >= 0) {
                    this.cells[row][col].setType(this.activePiece.getColor());
                    this.cells[row][col].setVisible(false);
                }
            }
        }
    }

    /**
     * Copies each row from the one above, from y up to 1, along with its mark; row 0 becomes
     * unsettled and visible, and its type is left as it was.
     */
    private void shiftRowsDown(int y) {
        this.fullRows[y] = false;
        for (int row = y; row >= 0; row--) {
            for (int x = 9; x >= 0; x--) {
                if (row > 0) {
                    this.cells[row][x].setVisible(this.cells[row - 1][x].isVisible());
                    this.cells[row][x].setType(this.cells[row - 1][x].getType());
                    this.cells[row][x].setSettled(this.cells[row - 1][x].isSettled());
                    this.fullRows[row] = this.fullRows[row - 1];
                }
                if (row == 0) {
                    this.cells[0][x].setSettled(false);
                    this.cells[0][x].setVisible(true);
                    this.fullRows[row] = false;
                }
            }
        }
        this.redrawNeeded = true;
    }

    /**
     * Settles and marks the piece's row and the row above it while both lie on the board, and counts
     * two rows and 200 points.
     */
    private void applyBonusRow() {
        int row = this.activePiece.getRow();
        // The guard keeps row - 1 in range; at row 0 nothing is marked, but the two rows and 200
        // points are still counted.
        if (row > 0) {
            for (int x = 9; x >= 0; x--) {
                this.cells[row - 1][x].setSettled(true);
                this.cells[row][x].setSettled(true);
            }
            this.fullRows[row - 1] = true;
            this.fullRows[row] = true;
        }
        if (this.host.soundOn) {
            this.sounds[1].play(false);
        }
        this.pendingRows += 2;
        this.linesCleared += 2;
        this.score += 200;
        this.pointsAdded = true;
        this.scoreDirty = true;
        spawnPiece();
    }

    private void moveLeft() {
        // moveRequested limits steps to one per 4 ticks, while a fresh key press sets it at once;
        // a blocked move leaves it set.
        if (this.moveRequested && canPlace(this.activePiece, 0, -1)) {
            this.activePiece.place(this.activePiece.getRow(), this.activePiece.getCol() - 1);
            this.moveRequested = false;
        }
    }

    private void moveRight() {
        if (this.moveRequested && canPlace(this.activePiece, 0, 1)) {
            this.activePiece.place(this.activePiece.getRow(), this.activePiece.getCol() + 1);
            this.moveRequested = false;
        }
    }

    private void moveDown() {
        // slideRequested arrives every 2 ticks, against a drop delay of 13 or less, so holding
        // down falls much faster.
        if (this.slideRequested && this.phase == 0) {
            if (canPlace(this.activePiece, 1, 0)) {
                this.slideRequested = false;
                this.activePiece.place(this.activePiece.getRow() + 1, this.activePiece.getCol());
            } else {
                // Locks only if dropDue is also set, so a piece blocked during a slide waits for
                // the gravity timer.
                lockPiece();
            }

        }
    }

    // Rotates a copy first and only rotates the active piece if the copy fits
    private void rotatePiece() {
        this.trialPiece = new Piece(this.activePiece);
        this.trialPiece.rotate();
        if (canPlace(this.trialPiece, 0, 0)) {
            this.activePiece.rotate();
        }
        this.trialPiece = null;
    }

    /**
     * Sets the visible flag back on the cells under the active piece before it moves, undoing the
     * previous tick's writeActiveToBoard.
     */
    private void markActiveCells() {
        for (int index = 3; index >= 0; index--) {
            int row = this.activePiece.blocks[index].getRow();
            int col = this.activePiece.blocks[index].getCol();
            if (row >= 0 && col >= 0) {
                this.cells[row][col].setVisible(true);
            }
        }
    }

    private void lockPiece() {
        // The bonus piece turns into rows at once, without waiting for dropDue.
        if (this.activePiece.getType() == 0 && this.activePiece.getRotation() == 2) {
            applyBonusRow();
        } else if (this.dropDue) {
            for (int index = 3; index >= 0; index--) {
                int row = this.activePiece.blocks[index].getRow();
                int col = this.activePiece.blocks[index].getCol();
                // Any block outside the board starts game over, but the remaining blocks are still
                // processed, and a new piece and 10 points still follow.
                if (row < 0 || col < 0 || row >= 18 || col >= 10) {
                    if (this.host.soundOn) {
                        this.sounds[0].play(false);
                    }
                    this.stateTicks = 0;
                    this.stateWaiting = true;
                    this.phase = 16;
                    this.gameOverPending = true;
                } else {
                    this.cells[row][col].setSettled(true);
                    this.cells[row][col].setVisible(false);
                    this.cells[row][col].setType(this.activePiece.getColor());
                }
            }
            if (this.host.soundOn) {
                this.sounds[3].play(false);
            }
            spawnPiece();
            this.score += 10;
            this.pointsAdded = true;
            this.redrawNeeded = true;
        }
    }

    private void addLineScore() {
        if (this.host.soundOn) {
            switch (this.rowsCompleted) {
                case 1:
                    this.sounds[4].play(false);
                    break;
                case 2:
                    this.sounds[5].play(false);
                    break;
                case 3:
                    this.sounds[6].play(false);
                    break;
                case 4:
                    this.sounds[7].play(false);
                    break;
            }
        }
        // Scores 100 per row and 250 more for four, so one row gives 100, two give 200 and four
        // give 650.
        if (this.rowsCompleted != 0) {
            for (int i = 0; i < this.rowsCompleted; i++) {
                this.score += 100;
            }
            if (this.rowsCompleted == 4) {
                this.score += 250;
            }
            this.rowsCompleted = 0;
            this.scoreDirty = true;
        }
    }

    /**
     * Returns to the last checkpoint: the board is wiped, and score, drop delay and round are
     * restored from the values beginRound saved.
     */
    public void reset() {
        for (int y = 17; y >= 0; y--) {
            for (int x = 9; x >= 0; x--) {
                this.cells[y][x].setVisible(true);
                this.cells[y][x].setSettled(false);
            }
        }
        this.score = this.savedScore;
        this.linesCleared = 0;
        this.dropDelay = this.baseDropDelay;
        this.roundCounter = this.savedRoundCounter;
        spawnPiece();
        this.boardChanged = true;

    }

    /**
     * Shortens each gravity step by one tick, for example from 13 to 12, and starts an 80-tick
     * wait.
     */
    private void speedUp() {
        this.dropDelay--;
        this.delayTicks = 0;
        this.waitingDelay = true;
    }

    /**
     * Order matters: cells are restored before moving, the piece is written after moving, and rows
     * are detected before addLineScore reads rowsCompleted in the same tick.
     */
    public void tick(int elapsedMs) {
        updateTimers();
        updateState();
        markActiveCells();
        applyAction();
        applyGravity();
        writeActiveToBoard();
        detectFullRows();
        clearMarkedRows();
        addLineScore();
        checkBonus();
    }

    public void handleInput(int gameAction, int keyCode) {
        switch (gameAction) {
            case Canvas.UP:
                // Type 0 never rotates, so its spawned rotation, including the bonus rotation,
                // stays fixed.
                if (this.activePiece.getType() != 0) {
                    rotatePiece();
                }
                break;
            case Canvas.LEFT:
                // Setting moveRequested here lets the first step happen on the next tick without
                // waiting for moveTicks.
                moveRequested = true;
                pendingAction = 2;
                break;
            case Canvas.RIGHT:
                moveRequested = true;
                pendingAction = 4;
                break;
            case Canvas.DOWN:
                pendingAction = 16;
                break;
            case Canvas.FIRE:
                // What the fire key does depends on the phase: from 2 it skips straight to score
                // handling, from 18 it releases images and changes the host state, and from 20 it
                // moves to phase 2.
                if (phase == 2) {
                    host.renderer.releaseLevelImage();
                    phase = 4;
                } else if (phase == 18) {
                    host.renderer.releaseLevelImage();
                    host.renderer.unloadImages();
                    host.setState(1, 0);
                } else if (phase == 20) {
                    phase = 2;
                    host.renderer.releaseLevelImage();
                }
                break;
        }
    }

    /**
     * Drops any pending action, so gravity resumes and left or right stop repeating.
     */
    public void clearPending(int gameAction, int keyCode) {
        pendingAction = 0;
    }
}
