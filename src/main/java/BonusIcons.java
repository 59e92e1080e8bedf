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
    public static final int iconCount = 6;
    public static final Image[] ufoImages = new Image[3];
    public static int currentLevel = 0;
    public static boolean visible = true;

    // 0 mode, 1 difficulty, 2 score, 3 lives
    private static int[] iconValues = new int[4];
    private static boolean loaded = false;
    private static int state = 0;
    // board 3 x 3 as keys 1..9: -1 empty, 0..5 bonus kind, UFO
    private static final int UFO = 6;
    private static final int[] cells = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final int[] cellTimes = new int[9];
    private static int nextAppearance = 0;
    // frames left of the timed bonuses 2, 3 and 4
    private static final int[] bonusTimes = new int[6];
    private static final int BONUS_TIME = 100;
    private static final Random random = new Random();

    public BonusIcons(Rooter rooter) {
        game = rooter;
    }

    public static final void setIcon(int mode, int difficulty) {
        iconValues[0] = mode;
        iconValues[1] = difficulty;
        iconValues[2] = 0;
        iconValues[3] = 3;
        currentLevel = 0;
        loaded = true;
        NameEntry.tgl = false;
    }

    public static final int getIconValue(int id) {
        return iconValues[id];
    }

    public static final boolean isLoaded() {
        return loaded;
    }

    public static final void loadIcons(boolean save) {
        if (!loaded) {
            return;
        }
        int pos = 37;
        RecordStorage.saveData[pos++] = (byte) iconValues[0];
        RecordStorage.saveData[pos++] = (byte) iconValues[1];
        RecordStorage.saveData[pos++] = (byte) currentLevel;
        RecordStorage.saveData[pos++] = (byte) iconValues[3];
        RecordStorage.saveData[pos++] = (byte) (iconValues[2] & 255);
        RecordStorage.saveData[pos++] = (byte) ((iconValues[2] >> 8) & 255);
        Menu.setOption(8, 16, save);
    }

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
            iconValues[0] = RecordStorage.saveData[pos++] & 255;
            iconValues[1] = RecordStorage.saveData[pos++] & 255;
            currentLevel = RecordStorage.saveData[pos++] & 255;
            iconValues[3] = RecordStorage.saveData[pos++] & 255;
            iconValues[2] = (RecordStorage.saveData[pos++] & 255) + ((RecordStorage.saveData[pos++] << 8) & 65280);
            loaded = Menu.findOptionValue(8) == 16;
        }
    }

    public static final void resetIcons() {
        for (int i = 0; i < ufoImages.length; i++) {
            ufoImages[i] = null;
        }
        release(false);
    }

    public static final void release(boolean collect) {
        for (int i = 0; i < GameResources.bonusIcons.length; i++) {
            GameResources.bonusIcons[i] = null;
        }
        if (collect) {
            System.gc();
        }
    }

    public static final boolean checkCode(int code) {
        if (code != 5439) {
            return false;
        }
        iconValues[2] = thresholds[currentLevel][0];
        return true;
    }

    public static final void setBonus(int kind, int n) {
        switch (kind) {
            case 0:
                iconValues[3] += n;
                break;
            case 1:
                iconValues[3] -= n;
                Rooter.playSound(5);
                break;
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

    private static void hit(int cell) {
        cells[cell] = -1;
        iconValues[2] += (bonusTimes[4] > 0 ? 10 : 5) * (1 + iconValues[1] + iconValues[0]);
        Rooter.playSound(4);
    }

    public final void enter() {
    }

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
                    int kind = cells[cell];
                    cells[cell] = -1;
                    setBonus(kind, 1);
                }
        }
        return -9999;
    }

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
            if (cells[i] >= 0 && --cellTimes[i] <= 0) {
                // a UFO left until its time runs out escapes
                if (cells[i] == UFO) {
                    iconValues[3]--;
                    Rooter.playSound(3);
                    Rooter.vibrate(300);
                }
                cells[i] = -1;
            }
        }
        if (--nextAppearance <= 0) {
            nextAppearance = thresholds[currentLevel][2];
            int cell = random.nextInt(cells.length);
            for (int i = 0; i < cells.length && cells[cell] >= 0; i++) {
                cell = (cell + 1) % cells.length;
            }
            if (cells[cell] < 0) {
                cells[cell] = random.nextInt(6) == 0 ? random.nextInt(6) : UFO;
                cellTimes[cell] = thresholds[currentLevel][1] * 6 / (5 + iconValues[1] + iconValues[0]);
                if (bonusTimes[2] > 0) {
                    cellTimes[cell] *= 2;
                }
                if (bonusTimes[3] > 0) {
                    cellTimes[cell] /= 2;
                }
            }
        }
        if (iconValues[3] <= 0) {
            Rooter.playSound(6);
            gameOver();
        } else if (iconValues[2] >= thresholds[currentLevel][0]) {
            Rooter.playSound(7);
            currentLevel++;
            if (currentLevel < thresholds.length) {
                setState(0);
            } else {
                gameOver();
            }
        }
    }

    private void gameOver() {
        state = 0;
        loaded = false;
        if (Menu.panels[iconValues[0]].qualifies(iconValues[2])) {
            Rooter.setRequestedState(3, 0);
        } else {
            Rooter.setRequestedState(1, 38);
        }
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 205);
        g.setColor(0);
        g.fillRect(0, 0, 176, 205);
        for (int i = 0; i < cells.length; i++) {
            int x = 1 + (i % 3) * 58;
            int y = 18 + (i / 3) * 62;
            g.setColor(3355494);
            g.drawRect(x, y, 57, 61);
            try {
                if (cells[i] == UFO) {
                    g.drawImage(ufoImages[iconValues[0]], x + 29, y + 31, Graphics.HCENTER | Graphics.VCENTER);
                } else if (cells[i] >= 0) {
                    g.drawImage(GameResources.bonusIcons[cells[i]], x + 29, y + 31, Graphics.HCENTER | Graphics.VCENTER);
                }
            } catch (Exception e) {
            }
        }
        if (visible) {
            g.setFont(TextRenderer.smallFont);
            g.setColor(0);
            TextRenderer.drawOutlinedString(g, TextLoader.getText(112) + " " + iconValues[2], 2, 2, 20, 16777215);
            g.setColor(0);
            TextRenderer.drawOutlinedString(g, TextLoader.getText(113) + " " + iconValues[3], 88, 2, 17, 16777215);
            g.setColor(0);
            TextRenderer.drawOutlinedString(g, TextLoader.getText(114) + " " + (currentLevel + 1), 174, 2, 24, 16777215);
        }
    }

    public final void pause() {
        if (state == 1) {
            Rooter.setRequestedState(1, 34);
        }
    }

    public final void resume() {
    }
}
