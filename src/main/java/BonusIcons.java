/*
 * Runs one game on a 3 x 3 board where UFOs and bonus icons land on random cells and are taken
 * with keys 1 to 9; hitting a UFO scores, and letting one stay costs a life. All game data lives
 * in static fields, so the running scene and the static entry points newGame, storeGame,
 * prepareIcons and setBonus share one board and one score. setState(1) clears the board before
 * play, update advances one frame and then checks for loss or level end, and setState(0) or
 * gameOver hand control back through Rooter. storeGame and prepareIcons write and read the same
 * six bytes of RecordStorage.saveData from offset 37.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BonusIcons implements Scene {
    private final Rooter game;

    // {score that clears the level, frames a UFO stays, frames between appearances}
    public static final int[][] thresholds = {
            {150, 30, 12},
            {350, 27, 11},
            {600, 24, 10},
            {900, 21, 9},
            {1250, 18, 8},
            {1650, 16, 7},
            {2100, 14, 6},
            {2600, 12, 5}
    };
    // bytes of the stored game in RecordStorage.saveData from 37: mode, difficulty, level, lives, score (2)
    public static final int storedGameSize = 6;
    /**
     * One UFO picture per game mode, chosen in paint by gameValues[0]; a null entry only leaves
     * that cell blank, because paint swallows the drawing exception.
     */
    public static final Image[] ufoImages = new Image[3];
    /**
     * Zero-based index into thresholds; the score line shows it plus one, and update ends the game
     * once it moves past the last row.
     */
    public static int currentLevel = 0;
    /**
     * When false, paint leaves out the score, lives and level line at the top.
     */
    public static boolean showScoreLine = true;

    // 0 mode, 1 difficulty, 2 score, 3 lives
    private static int[] gameValues = new int[4];
    /**
     * True from newGame until gameOver; storeGame does nothing while it is false, and prepareIcons
     * sets it from option 8 when it loads.
     */
    private static boolean inProgress = false;
    /**
     * 1 while the board is played; 0 makes handleKey, update and pause do nothing.
     */
    private static int state = 0;
    // board 3 x 3 as keys 1..9: -1 empty, 0..5 bonus kind, UFO
    private static final int UFO = 6;
    private static final int[] cells = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Frames each occupied cell has left; it means something only where cells holds a kind or UFO.
     */
    private static final int[] cellTimes = new int[9];
    /**
     * Frames until the next landing, reloaded from the third column of thresholds.
     */
    private static int nextAppearance = 0;
    // frames left of the timed bonuses 2, 3 and 4
    private static final int[] bonusTimes = new int[6];
    /**
     * Frames added to a timed bonus for each unit of n in setBonus.
     */
    private static final int BONUS_TIME = 100;
    private static final Random random = new Random();

    public BonusIcons(Rooter rooter) {
        game = rooter;
    }

    /**
     * Starts a fresh game with 3 lives, score 0 and the first level, and clears NameEntry.cheated;
     * the board itself is emptied only by setState(1).
     */
    public static final void newGame(int mode, int difficulty) {
        gameValues[0] = mode;
        gameValues[1] = difficulty;
        gameValues[2] = 0;
        gameValues[3] = 3;
        currentLevel = 0;
        inProgress = true;
        NameEntry.cheated = false;
    }

    /**
     * id follows the gameValues layout (0 mode, 1 difficulty, 2 score, 3 lives); any other id
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int getGameValue(int id) {
        return gameValues[id];
    }

    public static final boolean isInProgress() {
        return inProgress;
    }

    /**
     * Writes the game to offsets 37 to 42 in the order prepareIcons reads it, then passes 16 for
     * option 8 together with the save flag to Menu.setOption; prepareIcons treats a stored game as
     * in progress only when option 8 reads 16.
     */
    public static final void storeGame(boolean save) {
        if (!inProgress) {
            return;
        }
        int pos = 37;
        RecordStorage.saveData[pos++] = (byte) gameValues[0];
        RecordStorage.saveData[pos++] = (byte) gameValues[1];
        RecordStorage.saveData[pos++] = (byte) currentLevel;
        RecordStorage.saveData[pos++] = (byte) gameValues[3];
        // Only the low 16 bits of the score are kept, low byte first; a score of 300 is stored as
        // 44 and 1.
        RecordStorage.saveData[pos++] = (byte) (gameValues[2] & 255);
        RecordStorage.saveData[pos++] = (byte) ((gameValues[2] >> 8) & 255);
        Menu.setOption(8, 16, save);
    }

    /**
     * Loads each bonus icon that is still null from /Res/bonus<i>.png; one image that fails to
     * load ends the loop and leaves the later slots null, and paint then skips them.
     */
    public static final void prepareIcons(boolean load) {
        try {
            for (int i = 0; i < GameResources.bonusIcons.length; i++) {
                if (GameResources.bonusIcons[i] == null) {
                    GameResources.bonusIcons[i] = Image.createImage("/Res/bonus" + i + ".png");
                }
            }
        } catch (Exception ex) {
            System.out.println(" >>> BonusIcons.prepareIcons E:" + ex);
        }
        if (load) {
            int pos = 37;
            gameValues[0] = RecordStorage.saveData[pos++] & 255;
            gameValues[1] = RecordStorage.saveData[pos++] & 255;
            currentLevel = RecordStorage.saveData[pos++] & 255;
            gameValues[3] = RecordStorage.saveData[pos++] & 255;
            // Masking the shifted high byte with 65280 drops the sign bits that a byte above 127
            // would bring; the bytes 44 and 1 give 44 + 256 = 300.
            gameValues[2] = (RecordStorage.saveData[pos++] & 255) + ((RecordStorage.saveData[pos++] << 8) & 65280);
            inProgress = Menu.findOptionValue(8) == 16;
        }
    }

    /**
     * Drops the UFO pictures and the bonus icons without asking for garbage collection.
     */
    public static final void releaseImages() {
        for (int i = 0; i < ufoImages.length; i++) {
            ufoImages[i] = null;
        }
        release(false);
    }

    /**
     * Clears only the bonus icons; with collect set it also runs System.gc so the freed images can
     * be reclaimed at once.
     */
    public static final void release(boolean collect) {
        for (int i = 0; i < GameResources.bonusIcons.length; i++) {
            GameResources.bonusIcons[i] = null;
        }
        if (collect) {
            System.gc();
        }
    }

    /**
     * On the one accepted code, sets the score to the current level's target so the next update
     * finishes the level; any other code changes nothing and returns false.
     */
    public static final boolean checkCode(int code) {
        if (code != 5439) {
            return false;
        }
        gameValues[2] = thresholds[currentLevel][0];
        return true;
    }

    /**
     * Applies n units of a bonus kind: 0 adds n lives, 1 takes n lives, 2, 3 and 4 add n * 100
     * frames to their own timer, and 5 hits every UFO on the board as a key press would. Other
     * kinds do nothing.
     */
    public static final void setBonus(int kind, int n) {
        switch (kind) {
            case 0:
                gameValues[3] += n;
                break;
            case 1:
                gameValues[3] -= n;
                Rooter.playSound(5);
                break;
            // Kind 3 plays its sound and then falls through, so it adds time the same way 2 and 4
            // do.
            case 3:
                Rooter.playSound(5);
            case 2:
            case 4:
                bonusTimes[kind] += n * BONUS_TIME;
                break;
            case 5:
                for (int i = 0; i < cells.length; i++) {
                    if (cells[i] == UFO) {
                        hit(i);
                    }
                }
                break;
        }
    }

    /**
     * Empties the cell and scores 5 points, or 10 while bonus 4 runs, times 1 + difficulty + mode;
     * mode 0 at difficulty 4 gives 5 * 5 = 25.
     */
    private static void hit(int cell) {
        cells[cell] = -1;
        gameValues[2] += (bonusTimes[4] > 0 ? 10 : 5) * (1 + gameValues[1] + gameValues[0]);
        Rooter.playSound(4);
    }

    public final void enter() {
    }

    /**
     * 0 stops play and starts a new thread that requests Rooter state 0, waits about 300 ms, then
     * sets LoadingScreen's next state and marks it finished, so the caller returns at once. 1
     * empties the board and the timers and starts play. Any other value only sets state to 1.
     */
    public final void setState(int st) {
        switch (st) {
            case 0:
                state = 0;
                new Thread() {
                    @Override
                    public final void run() {
                        Rooter.setRequestedState(0, 2);
                        Thread.yield();
                        try {
                            Thread.sleep(300L);
                        } catch (Exception ex) {
                        }
                        LoadingScreen.setNext(2, 1);
                        LoadingScreen.markFinished();
                    }
                }.start();
                return;
            case 1:
                // cellTimes is left as it is: a cell's time is read only while the cell is
                // occupied, and each landing sets it afresh.
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = -1;
                }
                for (int i = 0; i < bonusTimes.length; i++) {
                    bonusTimes[i] = 0;
                }
                nextAppearance = thresholds[currentLevel][2];
                break;
        }
        state = 1;
    }

    /**
     * Always returns -9999. The soft keys -21 and -22 pause; keys '1' to '9' map through KEY_NUM1
     * to cells 0 to 8, and an empty cell or any other key is ignored.
     */
    public final int handleKey(int key) {
        if (state != 1) {
            return -9999;
        }
        switch (key) {
            case -21:
            case -22:
                pause();
                break;
            default:
                int cell = key - Canvas.KEY_NUM1;
                if (cell < 0 || cell >= cells.length || cells[cell] < 0) {
                    break;
                }
                if (cells[cell] == UFO) {
                    hit(cell);
                } else {
                    // A bonus leaves its cell before setBonus runs, so kind 5 clears only the UFOs
                    // on other cells.
                    int kind = cells[cell];
                    cells[cell] = -1;
                    setBonus(kind, 1);
                }
        }
        return -9999;
    }

    /**
     * Runs one frame in a fixed order: the bonus timers count down, expired cells clear and an
     * expired UFO costs a life, a new icon may land, and only then are lives and score checked. If
     * the lives run out in the same frame the target is reached, the game is lost.
     */
    public final void update() {
        if (state != 1) {
            return;
        }
        for (int i = 0; i < bonusTimes.length; i++) {
            if (bonusTimes[i] > 0) {
                bonusTimes[i]--;
            }
        }
        for (int i = 0; i < cells.length; i++) {
            // The decrement runs only for occupied cells, because && stops at an empty one.
            if (cells[i] >= 0 && --cellTimes[i] <= 0) {
                // a UFO left until its time runs out escapes
                if (cells[i] == UFO) {
                    gameValues[3]--;
                    Rooter.playSound(3);
                    Rooter.vibrate(300);
                }
                cells[i] = -1;
            }
        }
        // A landing picks a random cell and steps forward to the first empty one; if all nine are
        // full, the loop ends on an occupied cell and nothing lands this time.
        if (--nextAppearance <= 0) {
            nextAppearance = thresholds[currentLevel][2];
            int cell = random.nextInt(cells.length);
            for (int i = 0; i < cells.length && cells[cell] >= 0; i++) {
                cell = (cell + 1) % cells.length;
            }
            if (cells[cell] < 0) {
                // One landing in six is a bonus of a uniformly chosen kind from 0 to 5; the rest
                // are UFOs.
                cells[cell] = random.nextInt(6) == 0 ? random.nextInt(6) : UFO;
                // The stay time shrinks as difficulty and mode rise: the first level at difficulty
                // 4 and mode 0 gives 30 * 6 / 9 = 20 frames, 40 under bonus 2, 10 under bonus 3,
                // and 20 under both, since doubling comes first.
                cellTimes[cell] = thresholds[currentLevel][1] * 6 / (5 + gameValues[1] + gameValues[0]);
                if (bonusTimes[2] > 0) {
                    cellTimes[cell] *= 2;
                }
                if (bonusTimes[3] > 0) {
                    cellTimes[cell] /= 2;
                }
            }
        }
        if (gameValues[3] <= 0) {
            Rooter.playSound(6);
            gameOver();
        } else if (gameValues[2] >= thresholds[currentLevel][0]) {
            Rooter.playSound(7);
            currentLevel++;
            if (currentLevel < thresholds.length) {
                setState(0);
            } else {
                gameOver();
            }
        }
    }

    /**
     * Stops play and requests Rooter state 3 when the Menu.panels entry for this mode qualifies
     * the score, and otherwise state 1 with 38.
     */
    private void gameOver() {
        state = 0;
        inProgress = false;
        if (Menu.panels[gameValues[0]].qualifies(gameValues[2])) {
            Rooter.setRequestedState(3, 0);
        } else {
            Rooter.setRequestedState(1, 38);
        }
    }

    public final void paint(Graphics g) {
        // Draws on a fixed 176 x 205 area: each cell is a 57 x 61 frame on a 58 x 62 pitch
        // starting at (1, 18), with its icon centred at (x + 29, y + 31); cell 4 sits at (59, 80).
        g.setClip(0, 0, 176, 205);
        g.setColor(0);
        g.fillRect(0, 0, 176, 205);
        for (int i = 0; i < cells.length; i++) {
            int x = 1 + (i % 3) * 58;
            int y = 18 + (i / 3) * 62;
            g.setColor(0x333366);
            g.drawRect(x, y, 57, 61);
            // A failed draw, such as one with a null image, skips only that cell's icon.
            try {
                if (cells[i] == UFO) {
                    g.drawImage(ufoImages[gameValues[0]], x + 29, y + 31, Graphics.HCENTER | Graphics.VCENTER);
                } else if (cells[i] >= 0) {
                    g.drawImage(GameResources.bonusIcons[cells[i]], x + 29, y + 31, Graphics.HCENTER | Graphics.VCENTER);
                }
            } catch (Exception e) {
            }
        }
        // Score, lives and level (counted from 1) go left, centre and right along the top, drawn
        // by TextRenderer.drawOutlinedString with colours 0 and 0xffffff.
        if (showScoreLine) {
            g.setFont(TextRenderer.smallFont);
            g.setColor(0);
            TextRenderer.drawOutlinedString(g, TextLoader.getText(112) + " " + gameValues[2], 2, 2, Graphics.TOP | Graphics.LEFT, 0xffffff);
            g.setColor(0);
            TextRenderer.drawOutlinedString(g, TextLoader.getText(113) + " " + gameValues[3], 88, 2, Graphics.TOP | Graphics.HCENTER, 0xffffff);
            g.setColor(0);
            TextRenderer.drawOutlinedString(g, TextLoader.getText(114) + " " + (currentLevel + 1), 174, 2, Graphics.TOP | Graphics.RIGHT, 0xffffff);
        }
    }

    /**
     * Acts only during play; it asks Rooter for state 1 with 34 and leaves the board as it is.
     */
    public final void pause() {
        if (state == 1) {
            Rooter.setRequestedState(1, 34);
        }
    }

    public final void resume() {
    }
}
