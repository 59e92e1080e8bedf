/*
 * Drives the game's menu screens from static tables: each menuTable row gives a screen's type,
 * soft keys and entries, drawTable lists the visible rows of the current list screen, and
 * optionTable holds stored settings as value and flag nibbles. handleKey and handleAction move
 * between screens through setState, enterMenu and restoreState, which keep a four-deep back stack
 * of list screens and rebuild drawTable when a list opens. update advances the timed exit, reset,
 * save and score screens one phase per call, and paint draws according to the current state's
 * type. Background threads load the save, options, texts, images and sound, and state 41 blanks
 * the menu while some of them run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static, so the loader threads and any Menu instance share the same tables,
 * selection and images; only the Rooter reference and pendingId belong to the instance.
 */
public final class Menu implements Scene {
    private final Rooter rooter;
    /**
     * Row 41 has type 7, which paint and handleKey both ignore, so this state blanks the menu and
     * swallows keys while a background thread works.
     */
    protected static final int STATE_WAIT = 41;
    /**
     * Row 48 is a type 2 text screen whose confirm action is 0; handleAction acts on action 0 only
     * while this state is current, and setState makes menu 0 its back target.
     */
    protected static final int STATE_FIRST_RUN = 48;
    // {id, type, left soft key, right soft key, entries...}
    protected static final int[][] menuTable = {
            {0, 0, 1, 3, 1, 26, 2, 3, 4, 44, 24},
            {1, 0, 1, 2, 8, 5, 6, 7},
            {2, 0, 1, 2, 9, 49, 11, 12},
            {3, 0, 1, 2, 19, 20, 21, 23, 22, 40},
            {4, 1, 0, 2, 74, 1},
            {5, 0, 1, 2, 32, 33},
            {7, 0, 1, 2, 32, 33},
            {6, 0, 1, 2, 32, 33},
            {8, 4},
            {9, 3, 62, 1, 2},
            {10, 3, 62, 1, 2},
            {11, 2, 4, 5, 83, 1, 31},
            {12, 0, 1, 2, 14, 16, 18, 15, 17, 43, 50},
            {13, 0, 1, 2},
            {14, 5, 0, 5},
            {15, 5, 1, 6},
            {16, 5, 2, 7},
            {17, 5, 3, 8},
            {18, 5, 4, 9},
            {19, 1, 0, 2, 76, 4},
            {20, 1, 0, 2, 77, 4},
            {21, 1, 0, 2, 78, 4},
            {22, 1, 0, 2, 80, 4},
            {23, 1, 0, 2, 79, 4},
            {24, 2, 4, 5, 81, 1, 25},
            {25, 4, 0, 0, 82, 1},
            {26, 0, 1, 2, 27, 28, 29},
            {27, 6, 0, 2},
            {28, 6, 0, 2},
            {29, 6, 0, 2},
            {30, 7, 0, 0, 0},
            {31, 4, 0, 0, 84, 1},
            {32, 4},
            {33, 3, 64, 1, 2, 3, 4},
            {34, 0, 1, 0, 35, 9, 49, 3, 26, 36},
            {35, 4, 0, 0},
            {36, 2, 4, 5, 85, 1, 37},
            {37, 4, 0, 0, 86, 1},
            {38, 4, 0, 0, 88, 1},
            {39, 2, 4, 5, 87, 1, 39},
            {40, 1, 0, 2, 89, 4},
            {41, 7, 0, 0},
            {42, 1, 0, 2, 90, 4},
            {43, 5, 10, 11},
            {44, 2, 4, 5, 91, 1, 44},
            {45, 2, 4, 5, 92, 1, 44},
            {46, 1, 0, 2, 93, 1},
            {47, 1, 0, 2, 94, 4},
            {48, 2, 4, 5, 95, 1, 0},
            {49, 3, 68, 1, 2, 3, 4, 5},
            {50, 5, 12, 13},
            {51, 5, 14, 15}
    };
    /**
     * On list screens this is the zero-based row, so drawTable row selectedIndex + 1; on text and
     * panel screens it is the first line shown, kept between 0 and maxScroll.
     */
    private static int selectedIndex = 0;
    /**
     * Largest first line for text and panel screens: line count minus the lines that fit. Example:
     * 20 lines, a 146 px area and a 14 px font give 20 - 146 / 14 = 20 - 10 = 10.
     */
    private static int maxScroll = 0;
    /**
     * Row of menuTable for the screen shown; rows are looked up by position, so row n must
     * describe state n.
     */
    protected static int currentState = 0;
    /**
     * Step counter for the timed states 25, 31, 37 and 38; update moves it on by one per call, and
     * the code that enters those states sets it to 0.
     */
    protected static int phase = 0;
    /**
     * Back stack of list screens, newest first, with -1 for empty slots; it holds four entries and
     * drops the oldest when a fifth is pushed.
     */
    protected static int[] stateHistory = {-1, -1, -1, -1};
    /**
     * Mode state 5, 6 or 7 waiting on confirmation screen 39; -1 when nothing is waiting.
     */
    private int pendingId = -1;
    // row 0 holds the shown state and its item count, the other rows hold item id and flags
    private static int[][] drawTable = {
            {0, MainApp.moreGamesScreen == 1 || MainApp.moreGamesScreen == 2 ? 7 : 6},
            {1, 16},
            {26, 16},
            {2, 16},
            {3, 16},
            {4, 16},
            {MainApp.moreGamesScreen == 1 || MainApp.moreGamesScreen == 2 ? 44 : 24, 16},
            {MainApp.moreGamesScreen == 1 || MainApp.moreGamesScreen == 2 ? 24 : 240, MainApp.moreGamesScreen == 1 || MainApp.moreGamesScreen == 2 ? 16 : 240},
            {240, 240},
            {240, 240},
            {240, 240},
            {240, 240},
            {240, 240}
    };
    /**
     * Pairs of {item id, value}. For option items (type 3) the low nibble is the chosen value
     * index; the high nibble is a flag read by buildDrawTable and drawItems: 16 normal, 32 greyed
     * and not selectable, 64 left out of the list, 128 orange and skipped. Example: 69 is 0x45, so
     * item 49 holds index 5 while flag 64 keeps it off menu 2.
     */
    protected static int[][] optionTable = {
            {9, 2}, {10, 2}, {6, 32}, {7, 32}, {8, 32}, {33, 2}, {12, 0}, {49, 69}
    };
    /**
     * One score table per game mode 0 to 2, shown as states 27 to 29.
     */
    public static HiScoreTable[] panels = null;
    /**
     * Table drawn and scrolled while a type 6 screen is current.
     */
    private static HiScoreTable activePanel;
    /**
     * Each of these four images is created by loadImages only while null and set back to null by
     * releaseImages; drawHeader skips a null menu or footer image.
     */
    public static Image backgroundImage = null;
    public static Image footerImage = null;
    public static Image menuImage = null;
    public static Image selectorImage = null;
    /**
     * Result of RecordStorage.load on the load thread; when false, options fall back to defaults,
     * panels write their fresh state and the intro leads to first-run screen 48.
     */
    public static boolean saveLoaded = false;
    /**
     * Command queued for the next update; only values above 0 are handled, so -1 means none.
     */
    private static int pendingCommand = -1;
    /**
     * Start time of the current timed state; its last phase waits until 2000 or 3000 ms have
     * passed since this.
     */
    public static long phaseStartTime = 0L;
    /**
     * Screen whose text enterMenu is preparing; it is static so the thread in enterMenu can read
     * it after the method returns, and enterMenu may swap 44 for 46 here.
     */
    public static int currentMenuId;
    /**
     * Horizontal shift of the selector image, moved by one on each paint of the selected row.
     */
    private static int blinkOffset = 0;
    private static boolean blinkDirection = true;

    /**
     * Column 1 of the current row is the screen type: 0 list, 1 and 2 text, 3 option item, 4
     * action, 5 language item, 6 score panel, 7 blank. A state outside the table yields -1, which
     * paint and handleKey treat like 7.
     */
    public static final int getCurrentType() {
        try {
            return menuTable[currentState][1];
        } catch (Exception ex) {
            System.out.println(" >>> iCurrentTypeIs E:" + ex);
            return -1;
        }
    }

    /**
     * Switches to a screen, applying the special rules for first run, mode start, intro and timed
     * states, then pushes the screen being left if it was a list, resets the selection, rebuilds
     * drawTable for list screens and sets the soft keys. Any exception is printed and leaves the
     * state partly changed.
     */
    public final void setState(int state) {
        // Asking for the state already shown does nothing; enterMenu's nested call relies on this
        // whenever the caller set currentState first, as cases 37 and 38 and handleAction do.
        if (state == currentState) {
            return;
        }
        try {
            switch (state) {
                // No list screen comes before the first-run screen, so the back target is forced
                // to menu 0. enterMenu's nested setState returns at once because currentState is
                // already 48, and the break then sets the soft keys without pushing history.
                case 48:
                    stateHistory[0] = 0;
                    currentState = STATE_FIRST_RUN;
                    enterMenu(currentState);
                    break;
                // Starting a mode while option 8 is not 32 first shows confirmation screen 39 and
                // remembers the mode in pendingId; handleAction 39 sets option 8 to 32 before
                // calling back here, so the second pass goes straight through. The else branch
                // clears a pendingId left set while option 8 is still not 32.
                case 5:
                case 6:
                case 7:
                    if (findOptionValue(8) != 32) {
                        if (pendingId < 0) {
                            pendingId = state;
                            enterMenu(39);
                            return;
                        } else {
                            pendingId = -1;
                        }
                    }
                    break;
                // The intro shows the blank wait state while startIntro loads resources on its own
                // thread; no history or soft keys are set.
                case 30:
                    currentState = STATE_WAIT;
                    startIntro();
                    return;
                // Timed states: enterMenu prepares the text, and phase 0 with a fresh start time
                // lets update run the steps.
                case 37:
                case 38:
                    currentState = state;
                    enterMenu(state);
                    phaseStartTime = System.currentTimeMillis();
                    Rooter.setSideImages(menuTable[state][2], menuTable[state][3]);
                    phase = 0;
                    return;
                // -1 is taken as a request for main menu 0.
                case -1:
                    state = 0;
            }
            // Only list screens are pushed, so backing out of a text screen returns to the list
            // that opened it. Example: 0, then 3, then 19 leaves {3, 0, -1, -1}; back from 19
            // restores 3 and leaves {0, -1, -1, -1}.
            if (getCurrentType() == 0) {
                for (int i = stateHistory.length - 1; i > 0; i--) {
                    stateHistory[i] = stateHistory[i - 1];
                }
                stateHistory[0] = currentState;
            }
            currentState = state;
            selectedIndex = 0;
            // Only list screens need the item table; the other types draw text or panels.
            if (getCurrentType() == 0) {
                buildDrawTable(currentState);
            }
            // Columns 2 and 3 pick the left and right soft-key images, which handleKey reads back
            // on text and panel screens.
            Rooter.setSideImages(menuTable[currentState][2], menuTable[currentState][3]);
        } catch (Exception ex) {
            System.out.println(" >>> Menu.SetState E:" + ex);
        }
    }

    /**
     * Pops the newest list state and rebuilds its table and soft keys directly, without pushing
     * anything. With an empty stack it does nothing, so back on the root menu has no effect.
     * Clearing pendingId makes a cancelled confirmation forget its mode.
     */
    public final void restoreState() {
        if (stateHistory[0] == -1) {
            return;
        }
        currentState = stateHistory[0];
        selectedIndex = 0;
        for (int i = 0; i < stateHistory.length - 1; i++) {
            stateHistory[i] = stateHistory[i + 1];
        }
        stateHistory[stateHistory.length - 1] = -1;
        pendingId = -1;
        buildDrawTable(currentState);
        Rooter.setSideImages(menuTable[currentState][2], menuTable[currentState][3]);
    }

    /**
     * Row 0 of drawTable holds {shown state, row count}; the other rows hold {item id, flags}.
     * With 13 rows a list can show at most 12 items. Out-of-range rows return 0 instead of
     * throwing.
     */
    public static final int getDrawId(int head) {
        try {
            return drawTable[head][0];
        } catch (Exception ex) {
            System.out.println(" >>> iDTHead ID = " + head + "; E:" + ex);
            return 0;
        }
    }

    /**
     * Reads the flags column, or the row count for row 0; out-of-range rows give 0.
     */
    public static final int getDrawValue(int head) {
        try {
            return drawTable[head][1];
        } catch (Exception ex) {
            System.out.println(" >>> iDTValue ID = " + head + "; E:" + ex);
            return 0;
        }
    }

    /**
     * Returns early when the table already shows this state, so later option changes reach it only
     * through setOption's in-place update.
     */
    private static void buildDrawTable(int stateId) {
        if (stateId == getDrawId(0)) {
            return;
        }
        try {
            drawTable[0][0] = stateId;
            // The raw entry count, row length minus the four header columns, serves as the loop
            // bound; it is replaced with the kept count after the loop.
            drawTable[0][1] = menuTable[stateId].length - 4;
            int j = 0;
            for (int i = 1; i < getDrawValue(0) + 1; i++) {
                int itemId;
                // Entries start at column 4, so list row i reads column i + 3.
                switch (itemId = menuTable[stateId][(i + 4) - 1]) {
                    // Item 44 is listed only when MainApp.moreGamesScreen is non-zero; otherwise
                    // the break leaves j unchanged and the entry is dropped.
                    case 44:
                        if (MainApp.moreGamesScreen == 0) {
                            break;
                        } else {
                            j++;
                            drawTable[j][0] = itemId;
                            // Same filtering as the default branch below.
                            int value = findOptionValue(itemId);
                            if ((value & 0xF0) != 64) {
                                if (menuTable[drawTable[j][0]][1] != 3) {
                                    value &= 0xF0;
                                }
                                drawTable[j][1] = value != 240 ? value : 16;
                            } else {
                                j--;
                            }
                            break;
                        }
                    default:
                        j++;
                        drawTable[j][0] = itemId;
                        // Items without an option entry get 240, which becomes the plain flag 16.
                        // Flag 64 removes the row again by taking j back. Non-option items keep
                        // only the high nibble, while option items (type 3) keep the low value
                        // index that drawItems reads. Example: item 9 holding 2 stores 2, item 12
                        // holding 0 stores 0, item 6 holding 32 stores 32.
                        int value = findOptionValue(itemId);
                        if ((value & 0xF0) != 64) {
                            if (menuTable[drawTable[j][0]][1] != 3) {
                                value &= 0xF0;
                            }
                            drawTable[j][1] = value != 240 ? value : 16;
                            break;
                        } else {
                            j--;
                            break;
                        }
                }
            }
            // The row count becomes the number of rows kept; menu 0 with moreGamesScreen 0 keeps
            // 1, 26, 2, 3, 4 and 24, so 6.
            drawTable[0][1] = j;
            // When the first row cannot be selected the selection starts on the second; setState
            // and restoreState reset selectedIndex before calling here, so this value stands. Only
            // the first row is checked.
            if ((drawTable[1][1] & 0xF0) == 128 || (drawTable[1][1] & 0xF0) == 64 || (drawTable[1][1] & 0xF0) == 32) {
                selectedIndex = 1;
            }
            // Unused rows are set to 240 so items left from a longer list are not read.
            for (int i2 = getDrawValue(0) + 1; i2 < drawTable.length; i2++) {
                drawTable[i2][0] = 240;
                drawTable[i2][1] = 240;
            }
        } catch (Exception ex) {
            System.out.println(" >>> Set Draw Table E:" + ex);
        }
    }

    /**
     * Out-of-range indexes return 0 instead of throwing, which findOptionValue and setOption avoid
     * by checking the table length.
     */
    public static final int getOptionId(int head) {
        try {
            return optionTable[head][0];
        } catch (Exception ex) {
            System.out.println(" >>> iCOHead ID = " + head + "; E:" + ex);
            return 0;
        }
    }

    /**
     * Out-of-range indexes return 0 instead of throwing.
     */
    public static final int getOptionValue(int head) {
        try {
            return optionTable[head][1];
        } catch (Exception ex) {
            System.out.println(" >>> iCOValue ID = " + head + "; E:" + ex);
            return 0;
        }
    }

    /**
     * Linear search by item id; 240 means the item has no entry, which buildDrawTable turns into a
     * normal row.
     */
    public static final int findOptionValue(int id) {
        int i = 0;
        while (getOptionId(i) != id) {
            i++;
            if (i >= optionTable.length) {
                return 240;
            }
        }
        return getOptionValue(i);
    }

    /**
     * Two marker values step an option: -99999 forward and -99998 back, wrapping inside the value
     * columns of the item's menuTable row; any other value is stored as given. An id missing from
     * optionTable is ignored.
     */
    public static final void setOption(int id, int val, boolean save) {
        try {
            int i = 0;
            while (getOptionId(i) != id) {
                i++;
                if (i >= optionTable.length) {
                    return;
                }
            }
            // Stepping back below 1 wraps to the last value index, row length minus 3. Example for
            // item 9, row {9, 3, 62, 1, 2}: 1 steps to 0, which wraps to 2.
            if (val == -99998) {
                optionTable[i][1] = optionTable[i][1] - 1;
                if (optionTable[i][1] < 1) {
                    optionTable[i][1] = (menuTable[id].length - 2) - 1;
                }
            } else if (val == -99999) {
                optionTable[i][1] = optionTable[i][1] + 1;
                if (optionTable[i][1] + 2 > menuTable[id].length - 1) {
                    optionTable[i][1] = 1;
                }
            } else {
                optionTable[i][1] = val;
            }
            // The new value is copied into this item's row of the shown list, if it has one, so
            // the next paint shows it without a rebuild; the do-while checks row 1 even when the
            // list is empty.
            int i2 = 1;
            do {
                if (getDrawId(i2) == getOptionId(i)) {
                    drawTable[i2][1] = optionTable[i][1];
                }
                i2++;
            } while (i2 < getDrawValue(0) + 1);
            // The save buffer is refreshed on every change; save decides whether it is also
            // written to storage.
            saveOptions(save);
        } catch (Exception ex) {
            System.out.println(" >>> setOpion E:" + ex);
        }
    }

    /**
     * Packs each {id, value} pair as two little-endian 16-bit numbers from byte 1 of the save
     * buffer, four bytes per entry, so eight entries fill bytes 1 to 32. Any bits above 16 are
     * dropped.
     */
    public static final void saveOptions(boolean save) {
        try {
            int pos = 1;
            for (int i = 0; i < optionTable.length; i++) {
                RecordStorage.saveData[pos++] = (byte) (optionTable[i][0] & 255);
                RecordStorage.saveData[pos++] = (byte) ((optionTable[i][0] >> 8) & 255);
                RecordStorage.saveData[pos++] = (byte) (optionTable[i][1] & 255);
                RecordStorage.saveData[pos++] = (byte) ((optionTable[i][1] >> 8) & 255);
            }
            if (save) {
                RecordStorage.save();
            }
        } catch (Exception ex) {
            System.out.println(" >>> SaveCOToRMS E: " + ex);
        }
    }

    /**
     * Reads back the layout written by saveOptions, restoring the ids as well as the values. Java
     * evaluates operands left to right, so each pos++ pair reads the low byte before the high
     * byte. A missing save or a failed read resets to defaults.
     */
    public static final void loadOptions(boolean saveOK) {
        if (!saveOK) {
            resetOptions();
            return;
        }
        int pos = 1;
        try {
            for (int i = 0; i < optionTable.length; i++) {
                optionTable[i][0] = (RecordStorage.saveData[pos++] & 255) + ((RecordStorage.saveData[pos++] << 8) & 65280);
                optionTable[i][1] = (RecordStorage.saveData[pos++] & 255) + ((RecordStorage.saveData[pos++] << 8) & 65280);
            }
        } catch (Exception e) {
            resetOptions();
        }
    }

    /**
     * The defaults match the optionTable initializer; saveOptions(false) puts them into the save
     * buffer without writing storage.
     */
    public static final void resetOptions() {
        optionTable[0][0] = 9;
        optionTable[0][1] = 2;
        optionTable[1][0] = 10;
        optionTable[1][1] = 2;
        optionTable[2][0] = 6;
        optionTable[2][1] = 32;
        optionTable[3][0] = 7;
        optionTable[3][1] = 32;
        optionTable[4][0] = 8;
        optionTable[4][1] = 32;
        optionTable[5][0] = 33;
        optionTable[5][1] = 2;
        optionTable[6][0] = 12;
        optionTable[6][1] = 0;
        optionTable[7][0] = 49;
        optionTable[7][1] = 69;
        saveOptions(false);
    }

    /**
     * Shows a score table: states 27 to 29 map to panels 0 to 2, and maxScroll is the table size
     * minus the rows that fit in 143 px. After a game the left soft key becomes image 10, which
     * handleKey treats as going back to menu 0 and calling HiScoreTable.resetLastInserted; when
     * opened from the menu, resetLastInserted runs at once.
     */
    private void openPanel(int stateId, boolean afterGame) {
        try {
            setState(stateId);
            selectedIndex = 0;
            activePanel = panels[stateId - 27];
            maxScroll = activePanel.size() - (143 / TextRenderer.mediumFontHeight);
            if (afterGame) {
                Rooter.setSideImages(10, 0);
            } else {
                Rooter.setSideImages(menuTable[currentState][2], menuTable[currentState][3]);
                HiScoreTable.resetLastInserted();
            }
        } catch (Exception ex) {
            System.out.println(" >>> Menu.SetState E:" + ex);
        }
    }

    /**
     * Builds the three score tables; with a save present each loads its stored rows, otherwise
     * each saves its fresh state. The yields and short sleeps give other threads time to run.
     */
    public static final void initPanels(boolean loadFromRMS) {
        Thread.yield();
        try {
            Thread.sleep(25L);
        } catch (Exception ex) {
        }
        panels = new HiScoreTable[3];
        for (int i = 0; i < 3; i++) {
            Thread.yield();
            try {
                Thread.sleep(25L);
            } catch (Exception ex) {
            }
            panels[i] = new HiScoreTable(-1, i);
            Thread.yield();
            try {
                Thread.sleep(25L);
            } catch (Exception ex) {
            }
            if (loadFromRMS) {
                panels[i].load();
            } else {
                panels[i].save(true);
            }
        }
    }

    /**
     * Keeps the Rooter used for exiting and for the more-games action.
     */
    public Menu(Rooter rooter) {
        this.rooter = rooter;
        enter();
    }

    /**
     * Entering the scene only resets the selection; the current state and tables are kept.
     */
    public final void enter() {
        selectedIndex = 0;
    }

    /**
     * Runs on a new thread in a fixed order: load the save, then the options that depend on it,
     * then pick the language, build the panels and load the texts last, before telling
     * LoadingScreen it is finished.
     */
    public static final void startLoadThread() {
        try {
            new Thread() {
                @Override
                public final void run() {
                    Thread.yield();
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ex) {
                    }
                    Menu.saveLoaded = RecordStorage.load();
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    Menu.loadOptions(Menu.saveLoaded);
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    // With a save the stored language option wins. Without one a detected device
                    // locale is used and stored, otherwise option 12's default, which resetOptions
                    // sets to 0.
                    int lang;
                    if (Menu.saveLoaded) {
                        lang = Menu.findOptionValue(12);
                    } else {
                        int deviceLangId = TextLoader.detectLocale();
                        if (deviceLangId == -1) {
                            lang = Menu.findOptionValue(12);
                        } else {
                            lang = deviceLangId;
                            Menu.setOption(12, lang, true);
                        }
                    }
                    Menu.initPanels(Menu.saveLoaded);
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    TextLoader.loadTexts(lang);
                    LoadingScreen.markFinished();
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a new thread while state 41 blanks the menu: it sets Rooter's requested state, loads
     * images, bonus icons and sound, applies the sound option, reads the version and cheats
     * setting, then waits until at least 3000 ms have passed since it started before naming the
     * next screen.
     */
    protected final void startIntro() {
        try {
            new Thread() {
                @Override
                public final void run() {
                    Rooter.setRequestedState(0, 1);
                    long time = System.currentTimeMillis();
                    Thread.yield();
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ex) {
                    }
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    Menu.this.loadImages();
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    BonusIcons.prepareIcons(Menu.saveLoaded);
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    Rooter.initSound();
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    // Sound is on only when the low nibble of option 9 is 1.
                    SoundPlayer.setSoundEnabled((Menu.findOptionValue(9) & 15) == 1);
                    Rooter.playSound(0);
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    // A missing MIDlet-Version property falls back to Alpha, which enterMenu(4)
                    // inserts into its text.
                    MainApp.version = Rooter.app.getAppProperty("MIDlet-Version");
                    if (MainApp.version == null) {
                        MainApp.version = "Alpha";
                    }
                    Thread.yield();
                    try {
                        Thread.sleep(25L);
                    } catch (Exception ex) {
                    }
                    Rooter.readCheatsSetting();
                    // Pads the intro to at least 3000 ms, checking every 100 ms.
                    do {
                        Thread.yield();
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ex) {
                        }
                    } while (System.currentTimeMillis() - time < 3000);
                    // Without a save the first-run screen 48 follows; otherwise main menu 0.
                    if (!Menu.saveLoaded) {
                        LoadingScreen.setNext(1, 48);
                    } else {
                        LoadingScreen.setNext(1, 0);
                    }
                    LoadingScreen.markFinished();
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Each image is created only while null, so a call after releaseImages reloads only what is
     * missing. The sleeps between loads let other threads run.
     */
    protected final void loadImages() {
        try {
            Thread.yield();
            try {
                Thread.sleep(25L);
            } catch (Exception ex) {
            }
            Thread.yield();
            try {
                Thread.sleep(25L);
            } catch (Exception ex) {
            }
            TextRenderer.loadTitleBackground();
            Thread.yield();
            try {
                Thread.sleep(25L);
            } catch (Exception ex) {
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/Res/background.png");
            }
            Thread.yield();
            try {
                Thread.sleep(25L);
            } catch (Exception ex) {
            }
            if (footerImage == null) {
                footerImage = Image.createImage("/Res/backdown.png");
            }
            Thread.yield();
            try {
                Thread.sleep(25L);
            } catch (Exception ex) {
            }
            if (menuImage == null) {
                menuImage = Image.createImage("/Res/menu0.png");
            }
            Thread.yield();
            try {
                Thread.sleep(25L);
            } catch (Exception ex) {
            }
            if (selectorImage == null) {
                selectorImage = Image.createImage("/Res/active.png");
            }
            // A failure in the ufo loop stops it early and is swallowed here, so the outer handler
            // does not print it.
            try {
                if (BonusIcons.ufoImages[0] == null) {
                    for (int i = 0; i < BonusIcons.ufoImages.length; i++) {
                        Thread.yield();
                        try {
                            Thread.sleep(25L);
                        } catch (Exception ex) {
                        }
                        if (BonusIcons.ufoImages[i] == null) {
                            BonusIcons.ufoImages[i] = Image.createImage("/Res/ufo" + i + ".png");
                        }
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception ex) {
            System.out.println(" Menu initRes E:" + ex);
        }
    }

    /**
     * Drops the four menu images and requests garbage collection; the ufo images are kept.
     */
    public static final void releaseImages() {
        backgroundImage = null;
        footerImage = null;
        menuImage = null;
        selectorImage = null;
        System.gc();
    }

    /**
     * Returns -9999 when a key is consumed or ignored, and returns the key itself only for the
     * scroll keys of text and panel screens.
     */
    public final int handleKey(int key) {
        try {
            switch (getCurrentType()) {
                case -1:
                case 7:
                    return -9999;
                case 0:
                    // List screens: the key either moves the selection, goes back, or sets
                    // activate so the selected item's type decides the effect below.
                    boolean activate = false;
                    switch (key) {
                        case -22:
                        case Canvas.KEY_NUM5:
                        case -20:
                            activate = true;
                            break;
                        // The right soft-key column decides: 2 or 5 go back through restoreState,
                        // 3 opens screen 24, whose action is 25; other values do nothing.
                        case -21:
                        case -8:
                            switch (menuTable[currentState][3]) {
                                case 2:
                                case 5:
                                    restoreState();
                                    break;
                                case 3:
                                    enterMenu(24);
                                    break;
                            }
                            break;
                        // Moves to the next row, wrapping to the first; rows flagged 32, 64 or 128
                        // are skipped by handling the same key again.
                        case -6:
                        case Canvas.KEY_NUM8:
                            selectedIndex++;
                            if (selectedIndex > getDrawValue(0) - 1) {
                                selectedIndex = 0;
                            }
                            if ((getDrawValue(selectedIndex + 1) & 240) == 64 || (getDrawValue(selectedIndex + 1) & 240) == 128 || (getDrawValue(selectedIndex + 1) & 240) == 32) {
                                handleKey(-6);
                                break;
                            }
                            break;
                        case -5:
                        case Canvas.KEY_NUM6:
                            // only option items react to the right key, by stepping forward
                            activate = menuTable[getDrawId(selectedIndex + 1)][1] == 3;
                            break;
                        case -2:
                        case Canvas.KEY_NUM4:
                            // Example for item 9 holding 2: one step back gives 1, the second
                            // wraps to 2, and the forward step on activation gives 1.
                            int itemId = getDrawId(selectedIndex + 1);
                            if (menuTable[itemId][1] == 3) {
                                // two steps back, the activation below steps one forward again
                                setOption(itemId, -99998, false);
                                setOption(itemId, -99998, false);
                                activate = true;
                                break;
                            }
                            break;
                        case -1:
                        case Canvas.KEY_NUM2:
                            // Moves to the previous row, wrapping to the last, and skips rows
                            // flagged 32, 64 or 128 the same way.
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = getDrawValue(0) - 1;
                            }
                            if ((getDrawValue(selectedIndex + 1) & 240) == 64 || (getDrawValue(selectedIndex + 1) & 240) == 128 || (getDrawValue(selectedIndex + 1) & 240) == 32) {
                                handleKey(-1);
                                break;
                            }
                            break;
                    }
                    // A row id of -1 or a greyed row (flag 32) does nothing. Otherwise the item's
                    // type picks the effect: open a list, open a text screen, step an option, run
                    // an action, change language or show a score table.
                    if (activate) {
                        int itemId = getDrawId(selectedIndex + 1);
                        if (itemId == -1) {
                            return -9999;
                        }
                        if ((getDrawValue(selectedIndex + 1) & 32) == 32) {
                            return -9999;
                        }
                        switch (menuTable[itemId][1]) {
                            case 0:
                                setState(itemId);
                                break;
                            case 1:
                            case 2:
                                enterMenu(itemId);
                                break;
                            // Steps the option forward and saves it, then applies side effects for
                            // sound (9), vibration (10) and item 49.
                            case 3:
                                setOption(itemId, -99999, true);
                                switch (itemId) {
                                    case 9:
                                        if (findOptionValue(9) != 1) {
                                            SoundPlayer.setSoundEnabled(false);
                                            break;
                                        } else {
                                            SoundPlayer.setSoundEnabled(true);
                                            Rooter.playSound(0);
                                            break;
                                        }
                                    case 10:
                                        if (findOptionValue(10) != 1) {
                                            SoundPlayer.setVibrationEnabled(false);
                                            break;
                                        } else {
                                            SoundPlayer.setVibrationEnabled(true);
                                            Rooter.vibrate(300);
                                            break;
                                        }
                                    // Item 49 drives option 9: when its value index is not 1,
                                    // sound is turned on and option 9 set to 1; otherwise option 9
                                    // becomes 2 and sound goes off.
                                    case 49:
                                        int value = findOptionValue(49) & 15;
                                        if (value != 1) {
                                            SoundPlayer.setSoundEnabled(true);
                                            setOption(9, 1, true);
                                            Rooter.playSound(0);
                                            break;
                                        } else {
                                            setOption(9, 2, true);
                                            SoundPlayer.setSoundEnabled(false);
                                            break;
                                        }
                                }
                                break;
                            case 4:
                                handleAction(itemId);
                                break;
                            // Language items pass their row position, not their item id, to
                            // applyOption.
                            case 5:
                                applyOption(selectedIndex);
                                break;
                            case 6:
                                openPanel(itemId, false);
                                break;
                        }
                    }
                    // Runs after every key on a list screen: when the selected row is a language
                    // item, its columns 2 and 3 plus 96 become the soft-key images.
                    int itemId = getDrawId(selectedIndex + 1);
                    if (menuTable[itemId][1] == 5) {
                        Rooter.setSideImages(menuTable[itemId][2] + 96, menuTable[itemId][3] + 96);
                    }
                    return -9999;
                // Text and panel screens: soft keys act through the images last set, and the
                // scroll keys move the first shown line.
                case 1:
                case 2:
                case 6:
                    switch (key) {
                        case -22:
                        case Canvas.KEY_NUM5:
                        case -20:
                            // The left soft-key image decides: 4 runs the action in column 6 of
                            // the current row, such as 25 for screen 24; 10, set by openPanel
                            // after a game, returns to menu 0.
                            switch (Rooter.getLeftImageId()) {
                                case 4:
                                    handleAction(menuTable[currentState][6]);
                                    break;
                                case 10:
                                    HiScoreTable.resetLastInserted();
                                    setState(0);
                                    break;
                            }
                            return -9999;
                        case -21:
                        case -8:
                            switch (Rooter.getRightImageId()) {
                                case 2:
                                case 5:
                                    restoreState();
                                    break;
                                case 3:
                                    enterMenu(24);
                                    break;
                            }
                            return -9999;
                        // Scrolling stops at maxScroll at the bottom and at 0 at the top instead
                        // of wrapping.
                        case -6:
                        case Canvas.KEY_NUM8:
                            selectedIndex++;
                            if (selectedIndex > maxScroll) {
                                selectedIndex = maxScroll;
                            }
                            return key;
                        case -1:
                        case Canvas.KEY_NUM2:
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            }
                            return key;
                        default:
                            return -9999;
                    }
                // Action screens ignore keys, except state 25, where any key exits at once instead
                // of waiting for the timer.
                case 4:
                    switch (currentState) {
                        case 25:
                            rooter.exit();
                            break;
                    }
            }
        } catch (Exception e) {
        }
        return -9999;
    }

    /**
     * Queues a command for the next update; 5994 is the only value acted on, opening text screen
     * 42.
     */
    public static final void setPendingCommand(int cmd) {
        pendingCommand = cmd;
    }

    /**
     * Prepares the text of a text or action screen: it wraps the text with the id from column 4 to
     * 156 px, sets maxScroll from the 146 px text area, then switches state through setState. The
     * old lines are cleared first so a paint during the change finds no stale text.
     */
    public final void enterMenu(int stateId) {
        currentMenuId = stateId;
        TextRenderer.textLines = TextRenderer.emptyLines;
        selectedIndex = 0;
        switch (stateId) {
            case 4:
                // Screen 4 joins two consecutive text ids around MainApp.version.
                String txt = TextLoader.getText(menuTable[currentMenuId][4]) + MainApp.version + TextLoader.getText(menuTable[currentMenuId][4] + 1);
                TextRenderer.textLines = TextRenderer.wrapText(txt, TextRenderer.mediumFont, 156);
                maxScroll = TextRenderer.textLines.length - (146 / TextRenderer.mediumFontHeight);
                setState(currentMenuId);
                break;
            case 19:
            case 40:
                // Screens 19 and 40 are wrapped on a separate thread behind Rooter's requested
                // state; because it runs after this method returns, it clamps maxScroll itself and
                // reads the target from the static currentMenuId.
                new Thread() {
                    @Override
                    public final void run() {
                        Rooter.setSideImages(0, 0);
                        Rooter.setRequestedState(0, 4);
                        Thread.yield();
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ex) {
                        }
                        TextRenderer.textLines = TextRenderer.wrapText(TextLoader.getText(Menu.menuTable[Menu.currentMenuId][4]), TextRenderer.mediumFont, 156);
                        Menu.maxScroll = TextRenderer.textLines.length - (146 / TextRenderer.mediumFontHeight);
                        if (Menu.maxScroll < 0) {
                            Menu.maxScroll = 0;
                        }
                        Menu.this.setState(Menu.currentMenuId);
                        LoadingScreen.setNext(1, Menu.currentMenuId);
                        LoadingScreen.markFinished();
                    }
                }.start();
                break;
            case 44:
                // With moreGamesScreen 1, screen 46 is shown in place of 44, with
                // MainApp.moreGamesUrl added to its text.
                if (MainApp.moreGamesScreen == 1) {
                    currentMenuId = 46;
                    TextRenderer.textLines = TextRenderer.wrapText(TextLoader.getText(menuTable[currentMenuId][4]) + MainApp.moreGamesUrl, TextRenderer.mediumFont, 156);
                    maxScroll = TextRenderer.textLines.length - (146 / TextRenderer.mediumFontHeight);
                    setState(currentMenuId);
                    break;
                }
                TextRenderer.textLines = TextRenderer.wrapText(TextLoader.getText(menuTable[currentMenuId][4]), TextRenderer.mediumFont, 156);
                maxScroll = TextRenderer.textLines.length - (146 / TextRenderer.mediumFontHeight);
                setState(currentMenuId);
                break;
            default:
                TextRenderer.textLines = TextRenderer.wrapText(TextLoader.getText(menuTable[currentMenuId][4]), TextRenderer.mediumFont, 156);
                maxScroll = TextRenderer.textLines.length - (146 / TextRenderer.mediumFontHeight);
                setState(currentMenuId);
                break;
        }
        // Text shorter than the area would give a negative limit; 0 keeps the text from scrolling.
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    /**
     * Choosing the language already in use does nothing. Otherwise a thread blanks the menu, loads
     * the texts for the chosen index, stores the locale it returns in option 12 and hands menu 0
     * to LoadingScreen as the next screen.
     */
    public final void applyOption(final int selectionIndex) {
        if (selectionIndex == TextLoader.localeIndex) {
            return;
        }
        new Thread() {
            @Override
            public final void run() {
                // Setting currentState directly skips setState, so no history is pushed for the
                // wait state.
                Menu.currentState = STATE_WAIT;
                Rooter.setRequestedState(0, 4);
                Rooter.setSideImages(0, 0);
                Thread.yield();
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
                int locale = TextLoader.loadTexts(selectionIndex);
                Thread.yield();
                try {
                    Thread.sleep(25L);
                } catch (Exception ex) {
                }
                Menu.setOption(12, locale, true);
                Thread.yield();
                try {
                    Thread.sleep(25L);
                } catch (Exception ex) {
                }
                LoadingScreen.setNext(1, 0);
                LoadingScreen.markFinished();
            }
        }.start();
    }

    /**
     * Runs the action of an action item or of a text screen's confirm key; ids that are not listed
     * do nothing.
     */
    private void handleAction(int actionId) {
        switch (actionId) {
            // Action 0 counts only on the first-run screen: it turns sound on through options 9
            // and 49, saving on the second call, and opens the main menu.
            case 0:
                if (currentState == STATE_FIRST_RUN) {
                    setOption(9, 1, false);
                    SoundPlayer.setSoundEnabled(true);
                    setOption(49, 69, true);
                    Rooter.playSound(0);
                    setState(0);
                }
                return;
            case 8:
                Rooter.setRequestedState(2, 0);
                return;
            // Timed states: currentState is set before enterMenu so its nested setState returns
            // early and pushes no history; update then runs the phases.
            case 25:
            case 31:
            case 37:
                currentState = actionId;
                enterMenu(actionId);
                phaseStartTime = System.currentTimeMillis();
                Rooter.setSideImages(menuTable[actionId][2], menuTable[actionId][3]);
                phase = 0;
                return;
            // Starts a game: states 5, 6 and 7 give mode 0, 1 and 2, with option 33's value as the
            // second argument.
            case 32:
                BonusIcons.newGame(currentState - 5, findOptionValue(33));
                Rooter.setRequestedState(2, 0);
                return;
            case 35:
                setState(35);
                Rooter.stopSound();
                Rooter.setRequestedState(2, 2);
                return;
            // Confirmation accepted: option 8 is set to 32 first so that setState for the waiting
            // mode passes its check.
            case 39:
                setOption(8, 32, true);
                setState(pendingId);
                pendingId = -1;
                return;
            // Hands over to Rooter for the more-games page and exit, then falls into the default
            // return.
            case 44:
                rooter.openMoreGamesAndExit();
            default:
                return;
        }
    }

    /**
     * Each call handles one queued command, or else advances the current timed state by one phase.
     * Phases 0 and 1 do no work, so paint can show the screen text before the heavier steps start.
     */
    public final void update() {
        if (pendingCommand > 0) {
            switch (pendingCommand) {
                case 5994:
                    enterMenu(42);
                    break;
            }
            pendingCommand = -1;
            return;
        }
        switch (currentState) {
            // Exit sequence: a splash replaces the background, options are saved, images released,
            // then the app exits once 3000 ms have passed.
            case 25:
                switch (phase) {
                    case 0:
                        try {
                            backgroundImage = Image.createImage("/Res/splash9.png");
                            footerImage = null;
                        } catch (Exception e) {
                        }
                        phase++;
                        return;
                    case 1:
                        phase++;
                        return;
                    case 2:
                        saveOptions(true);
                        phase++;
                        return;
                    case 3:
                        releaseImages();
                        BonusIcons.releaseImages();
                        phase++;
                        return;
                    case 4:
                        if (System.currentTimeMillis() - phaseStartTime > 3000) {
                            rooter.exit();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Calls resetToDefaults and save(false) on every score table, saves options to
            // storage, then returns to menu 0 after 2000 ms.
            case 31:
                switch (phase) {
                    case 0:
                        phase++;
                        return;
                    case 1:
                        phase++;
                        return;
                    case 2:
                        try {
                            for (int i = 0; i < panels.length; i++) {
                                panels[i].resetToDefaults();
                                panels[i].save(false);
                            }
                            saveOptions(true);
                        } catch (Exception e) {
                        }
                        phase++;
                        return;
                    case 3:
                        if (System.currentTimeMillis() - phaseStartTime > 2000) {
                            setState(0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Stores the game; option 8 is set to 32 only when BonusIcons reports no game in
            // progress. The menu image is reloaded before returning to menu 0 after 2000 ms.
            case 37:
                switch (phase) {
                    case 0:
                        phase++;
                        return;
                    case 1:
                        phase++;
                        return;
                    case 2:
                        try {
                            BonusIcons.storeGame(true);
                            if (!BonusIcons.isInProgress()) {
                                Thread.yield();
                                try {
                                    Thread.sleep(25L);
                                } catch (Exception ex) {
                                }
                                setOption(8, 32, true);
                            }
                        } catch (Exception e) {
                        }
                        phase++;
                        return;
                    case 3:
                        // Dropping the reference before System.gc lets the old image be collected
                        // before the new one is created.
                        menuImage = null;
                        System.gc();
                        try {
                            menuImage = Image.createImage("/Res/menu0.png");
                        } catch (Exception e) {
                        }
                        phase++;
                        return;
                    case 4:
                        if (System.currentTimeMillis() - phaseStartTime > 2000) {
                            setState(0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Records the entered name and the score in the panel for the game's mode, saves it,
            // and after 2000 ms shows that panel.
            case 38:
                switch (phase) {
                    case 0:
                        phase++;
                        return;
                    case 1:
                        phase++;
                        return;
                    case 2:
                        try {
                            panels[BonusIcons.getGameValue(0)].insert(new String(NameEntry.text), BonusIcons.getGameValue(2));
                            panels[BonusIcons.getGameValue(0)].save(false);
                            // A score above thresholds[4][0] in mode 0 or 1 sets option 6 or 7 to
                            // 16, making that item selectable in menu 1; the later setOption call
                            // with save true writes it to storage.
                            if (BonusIcons.getGameValue(2) > BonusIcons.thresholds[4][0]) {
                                switch (BonusIcons.getGameValue(0)) {
                                    case 0:
                                        setOption(6, 16, false);
                                        break;
                                    case 1:
                                        setOption(7, 16, false);
                                        break;
                                }
                            }
                            setOption(8, 32, true);
                        } catch (Exception e) {
                        }
                        phase++;
                        return;
                    case 3:
                        menuImage = null;
                        System.gc();
                        try {
                            menuImage = Image.createImage("/Res/menu0.png");
                        } catch (Exception e) {
                        }
                        phase++;
                        return;
                    case 4:
                        if (System.currentTimeMillis() - phaseStartTime > 2000) {
                            // The panel state is 27 plus the mode, opened with the after-game soft
                            // key.
                            openPanel(27 + BonusIcons.getGameValue(0), true);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Draws by screen type: lists get header and items, text screens header and text, panels
     * header and table. Action screens draw their text only in phases 0 and 1 and nothing
     * afterwards; blank and unknown types draw nothing.
     */
    public final void paint(Graphics g) {
        try {
            switch (getCurrentType()) {
                case -1:
                case 7:
                    return;
                case 0:
                    drawHeader(g);
                    drawItems(g);
                    return;
                case 1:
                case 2:
                    drawHeader(g);
                    drawText(g);
                    return;
                case 4:
                    switch (currentState) {
                        case 25:
                        case 31:
                        case 37:
                        case 38:
                            if (phase < 2) {
                                drawHeader(g);
                                drawText(g);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                case 6:
                    drawHeader(g);
                    activePanel.paintTable(g, selectedIndex);
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            System.out.println(" >>> Menu.Paint E:" + ex);
        }
    }

    /**
     * Clips to the 176 x 205 menu area. The menu image is drawn first and the background over it,
     * then the footer anchored at the bottom edge, 205. A null background throws inside the first
     * try and skips the footer, but the title still draws. The title is text id state + 11 over a
     * tiled strip 10 px wider than the text.
     */
    public static final void drawHeader(Graphics g) {
        g.setClip(0, 0, 176, 205);
        try {
            if (menuImage != null) {
                g.drawImage(menuImage, 88, 29, Graphics.HCENTER | Graphics.TOP);
            }
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (footerImage != null) {
                g.drawImage(footerImage, 0, 205, Graphics.BOTTOM | Graphics.LEFT);
            }
        } catch (Exception e) {
        }
        try {
            String titleStr = TextLoader.getText(currentState + 11);
            TextRenderer.drawTiledImage(g, 22, 0, TextRenderer.largeFont.stringWidth(titleStr) + 10, 20);
            g.setFont(TextRenderer.mediumFont);
            g.setColor(0xFF02FD);
            TextRenderer.drawOutlinedString(g, titleStr, 22, 6, Graphics.TOP | Graphics.LEFT, 0xffffff);
        } catch (Exception e) {
        }
    }

    /**
     * Draws the rows of drawTable from y 43, one row height apart, with a blinking selector beside
     * the selected row and a scrollbar when the list is longer than GameConfig.menuRows.
     */
    public static final void drawItems(Graphics g) {
        int y = 43;
        g.setFont(TextRenderer.mediumFont);
        try {
            int start = 1;
            int end = getDrawValue(0) + 1;
            int rows = end - 1;
            if (rows > GameConfig.menuRows) {
                // scroll the visible window so that the selection stays in the middle
                int first = selectedIndex - GameConfig.menuRows / 2 + 1;
                // Example with menuRows 5 and 7 rows (end 8): selection 4 gives first 3, so rows 3
                // to 7 are shown; selection 6 gives first 5, but 5 + 5 > 8 pulls start back to 3.
                int clamped = first < 1 ? 1 : first;
                start = clamped + GameConfig.menuRows > end ? end - GameConfig.menuRows : clamped;
                end = start + GameConfig.menuRows;
                TextRenderer.drawScrollbar(g, rows, start - 1, end - 1, 43, 141, 0xFF02FD);
            }
            for (int row = start; row < end; row++) {
                int flags = getDrawValue(row);
                // Later checks win: grey for flag 32 overrides the selection colour, and orange
                // for flag 128 overrides both.
                int color = 0xffffff;
                if (row - 1 == selectedIndex) {
                    color = 0xFF02FD;
                }
                if ((flags & 32) == 32) {
                    color = 0x999999;
                }
                if ((flags & 128) == 128) {
                    color = 0xFF8000;
                }
                // Option rows add the text of the chosen value: column index + 2 plus the base in
                // column 2. Example: item 9 with index 2 reads column 4, which holds 2, plus 62,
                // so text id 64.
                int valueIndex = flags & 15;
                String itemStr;
                if (valueIndex != 0) {
                    itemStr = TextLoader.getText(getDrawId(row) + 11) + " " + TextLoader.getText(menuTable[getDrawId(row)][valueIndex + 2] + menuTable[getDrawId(row)][2]);
                } else {
                    itemStr = TextLoader.getText(getDrawId(row) + 11);
                }
                // The offset climbs from 0 to 5, then swings between 3 and 5, one step per paint
                // of the selected row.
                if (row - 1 == selectedIndex) {
                    if (blinkDirection) {
                        blinkOffset++;
                        if (blinkOffset > 4) {
                            blinkDirection = false;
                        }
                    } else {
                        blinkOffset--;
                        if (blinkOffset < 4) {
                            blinkDirection = true;
                        }
                    }
                    g.drawImage(selectorImage, 11 + blinkOffset, y + (TextRenderer.mediumFontHeight / 2), Graphics.LEFT | Graphics.VCENTER);
                }
                g.setColor(0);
                TextRenderer.drawOutlinedString(g, itemStr, 34, y, Graphics.TOP | Graphics.LEFT, color);
                y += GameConfig.menuRowHeight;
            }
        } catch (Exception ex) {
            System.out.println(" >>> DRAW MENU ITEMS E:" + ex);
        }
    }

    /**
     * Text starts at line selectedIndex in a 156 x 146 box at (10, 38); column 5 of the row is
     * passed as the last argument, and screen 40 uses the icon renderer.
     */
    public static final void drawText(Graphics g) {
        g.setFont(TextRenderer.mediumFont);
        if (currentState == 40) {
            TextRenderer.drawTextLinesWithIcons(g, TextRenderer.textLines, selectedIndex, 10, 38, 156, 146, menuTable[currentState][5]);
        } else {
            TextRenderer.drawTextLines(g, TextRenderer.textLines, selectedIndex, 10, 38, 156, 146, menuTable[currentState][5]);
        }
    }

    /**
     * Pausing and resuming do no work; the menu state stays as it was.
     */
    public final void pause() {
    }

    public final void resume() {
    }
}
