/*
 * Rooter is the game's canvas and main loop. The constructor shows it full screen, opens the
 * record store, preloads the click sound and enters scene 0. run() then repeats a frame of about
 * 100 ms: it hands the buffered key to the current scene, updates that scene, applies any
 * requested scene switch and repaints through a 176x205 off-screen image. Platform key callbacks
 * only record keys, so scenes receive keys, updates and switches on the loop thread. Cheat input,
 * the FPS and log overlays, side images and sound wrappers share static state here.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Rooter extends Canvas implements Runnable {
    // центральный класс игры, GUI сцен
    
    public static MainApp app;

    /**
     * Time when the previous loop iteration ended, taken after its sleep.
     */
    private static long lastFrameTime;
    /**
     * Milliseconds left of the 100 ms frame budget in the last frame; negative when the frame
     * overran. The FPS overlay shows it as SPF.
     */
    public static int frameTime;
    
    /**
     * Set by exit(); run() stops after the current iteration.
     */
    private static boolean finished;
    
    // обработка клавиш
    private static int pendingKey = -9999;
    /**
     * True once pendingKey has reached the scene; while it is true, a held key is delivered again
     * only after keyRepeatDelay.
     */
    private static boolean keyFired = false;
    private static long keyPressTime;
    /**
     * -9999 once the key is released; the loop then drops pendingKey after its delivery check.
     */
    private static int lastKey = -9999;

    /**
     * Auto-repeat delay in milliseconds, measured from the press rather than from the last
     * delivery.
     */
    private static int keyRepeatDelay = 400;

    /** Инфорамция о том свернута ли игра или нет. */
    public static boolean paused = false;
    
    // ---------- состояния ----------

    private final Scene[] states              = {new LoadingScreen(this), new Menu(this), new BonusIcons(this), new NameEntry(this)};
    private static Scene  currentState        = null;
    /**
     * -1 before the first setState; afterwards it is the index into states of currentState.
     */
    private static int    stateIndex          = -1;

    /**
     * Compared with stateIndex on every frame; a difference triggers setState. A parameter of -1
     * means the scene's own setState is not called.
     */
    private static int requestedState = -1;
    private static int requestedParam = -1;
    
    // ---------- доп данные ----------
    
    // double buffering
    private Image     bufferImage; 
    private Graphics  bufferGraphics;

    // чит коды
    private static int cheatPos = 5;
    /**
     * Holds the three keys typed after '#'; a cheatPos above the buffer length (5) means no code
     * is being collected.
     */
    private static int[] cheatBuffer = new int[3];
    /**
     * Stays true until readCheatsSetting replaces it from the application property.
     */
    public static boolean cheatsEnabled = true;

    private static boolean showFps = false;
    private static boolean showLog = false;
    /**
     * Eight log lines, newest at index 0.
     */
    private static String[] logLines = {"", "", "", "", "", "", "", ""};

    /**
     * Last ten frameTime samples, shifted once per painted frame while the FPS overlay is on.
     */
    private static int[] fpsHistory = new int[10];

    /**
     * Side images, where an id n maps to images[n-1]; while this is null, setSideImages only
     * records the ids.
     */
    public static Image[] images = null;
    
    // изображения сбоку
    private static int leftImageId;
    /**
     * Id 0 means no side item. A nonzero id with no image is drawn as the text with that id.
     */
    private static int rightImageId;
    private static Image leftImage;
    private static Image rightImage;


    // ---------- конструктор ----------
    public Rooter(MainApp thisMidlet) {
        System.out.println("ROOTER START");

        resetKeys();
        
        app = thisMidlet;

        Display.getDisplay(app).setCurrent(this);                
        setFullScreenMode(true);
        
        RecordStorage.openStore();

        // Loads sound 2 into the click player ahead of time, so playSound(2) only has to start it.
        SoundPlayer.prepareClick();

        // init user interface
        setState(0, 0);

        // Gives SoundPlayer the midlet; until then SoundPlayer.vibrate does nothing because it
        // checks for a null midlet.
        initSound();
        
    } // end constructor
        
    
    // ---------- Состояния ----------
    
    public static final void setRequestedState(int state, int param) {
        // Only records the request. The switch happens in run() after update, so a scene can call
        // this from its own update or key handler and still finish that call.
        requestedState = state;
        requestedParam = param;
    }
    
    private void setState(int index, int param) {
        try {
            stateIndex   = index;
            // Keeping requestedState equal to the new index stops the loop from entering the same
            // scene again on the next frame.
            requestedState = index;
            currentState = states[stateIndex];
           
            // вход в сцену
            currentState.enter();
            
            if (param != -1) currentState.setState(param);
        } catch (Exception e) {
            // Exceptions from enter or setState are printed and swallowed, so stateIndex and
            // currentState already point at the new scene.
            System.out.println(" >>> Set State E:" + e);
        }
    } // end setState(int index, int param)
    
    
    // ---------- игровой цикл и тики ----------

    public final void run() {
            LoadingScreen.setNext(1, 30);
            
            lastFrameTime = System.currentTimeMillis();

            finished = false;

            // подождать, пока будет выбрана сцена
            while (currentState == null) {
                // The constructor normally sets scene 0 before this thread runs, so this wait
                // usually ends at once.
                Thread.yield();
                try {
                    Thread.sleep(25); 
                } catch (Exception e) { }
            } // end while(currentState == null)
            
            LoadingScreen.redraw = true;

            while (!finished) {

                // hideNotify sets paused; while hidden, the loop polls every 100 ms and neither
                // updates nor paints.
                while (paused == true) {
                    Thread.yield();
                    try {
                        Thread.sleep(100); 
                    } catch (Exception e) { }
                } // end while(paused == true)

                // ---------- (1) ---------- keys
                try {
                    // обработка клавиш
                    if (pendingKey != -9999) {
                        // Example: a key pressed at t=0 is delivered on the next frame. While it
                        // is held, frames up to t=400 skip it, and after that it is delivered on
                        // every frame, because keyPressTime is not advanced.
                        if ( (!keyFired) || (System.currentTimeMillis() - keyPressTime > keyRepeatDelay)) {
                            // The scene's return value replaces the pending key; returning -9999
                            // consumes it, and any other code is delivered again under the repeat
                            // rule.
                            pendingKey = currentState.handleKey(pendingKey);
                            keyFired = true;
                        }
                        // сброс, если была отпущена
                        if (lastKey == -9999) {
                            // Clearing only after the check means a tap released between frames is
                            // still delivered exactly once.
                            pendingKey = -9999;
                        }
                    } // end if
                } catch (Exception e) {
                    // ignore SCP's bsod
                    System.out.println(" >>> RUN.KEYS E:" + e);
                }
                
                // ---------- (2) ---------- update SCP
                try {
                    currentState.update();
                } catch (Exception e) {
                    // ignore SCP's bsod
                    System.out.println(" >>> RUN.EXE E:" + e);
                }

                // ---------- (3) ---------- idle
                
                // смена стейта
                if (requestedState != stateIndex) {
                    // The switch runs between update and repaint, so the first paint after it
                    // already shows the new scene.
                    setState(requestedState, requestedParam);
                }

                // ---------- (4) ---------- REPAINT
                try {
                    repaint();
                    // serviceRepaints waits until paint has finished, so drawing is counted in the
                    // frame time below.
                    serviceRepaints();
                } catch (Exception e) {
                    System.out.println("RUN.REPAINT E:" + e);
                }
                
                Thread.yield();
                // и таки спим, если надо
                try {
                    // Example: a frame that took 70 ms gives frameTime 30 and a 30 ms sleep; 97 ms
                    // gives 3, which skips the sleep; 120 ms gives -20 and no sleep.
                    frameTime = 100 - (int)(System.currentTimeMillis() - lastFrameTime);
                    if (frameTime > 5) Thread.sleep(frameTime); 
                } catch (Exception e) {
                    System.out.println(" >>> RUN.SLEEP E:" + e);
                }
                
                lastFrameTime = System.currentTimeMillis();
            } // end while(!finished)
    } // end run()


    // ---------- отрисовка ----------
    
    protected final void drawFrame(Graphics g) {
        try {
            if (currentState != null) {
                currentState.paint(g);
            }
        } catch (Exception e) {
            // A failing scene paint is logged, but side images and the overlay are still drawn
            // over whatever it left.
            System.out.println(" >>> Rooter.Paint E:" + e + "; SCP = " + currentState);
        }
        
        drawSideImages(g);
        
        // The debug overlays are drawn last so they sit above the scene and the side images.
        if (cheatsEnabled) drawDebug(g);
    } // end protected void drawFrame(Graphics g)

    
    protected final void paint(Graphics g) {
            if (bufferImage == null) {
                // The buffer is created once at a fixed 176x205, whatever the real canvas size is,
                // and copied to the top-left corner.
                bufferImage = Image.createImage(176, 205);
                bufferGraphics = bufferImage.getGraphics();
            }

            drawFrame(bufferGraphics);

            g.drawImage(bufferImage, 0, 0, 0);
    } // end protected void paint(Graphics g)

    
    // ---------- пауза и возобновление ----------
    
    protected final void hideNotify() {
        // пауза
        paused = true;
        
        pauseGame();
    } // end protected void hideNotify()

    protected final void showNotify() {
        // снимаем паузу
        paused = false;

        resumeGame();
    } // end protected void showNotify()


    public static final void pauseGame() {
        // Clearing keys stops a key held across the hide from auto-repeating after the game
        // returns.
        resetKeys();
        stopSound();
        
        try {
            if (currentState != null) {
                currentState.pause();
            }
        } catch (Exception e) {
            System.out.println(" >>> Rooter.Pause E:" + e);
        }
    } // end public void pauseGame()

    public static final void resumeGame() {
        resetKeys();
        stopSound();
        
        try {
            if (currentState != null) {
                currentState.resume();
            }
        } catch (Exception e) {
            System.out.println(" >>> Rooter.Resume E:" + e);
        }
    } // end public void resumeGame()

    
    // ---------- Обработка событий и дриблинг по клавишам ----------
    
    public static final void readCheatsSetting() {
        // A missing property turns cheats off; only the exact value "true" turns them on.
        cheatsEnabled = false;

        String property = app.getAppProperty("Cheats");
        
        if(property != null) {
            cheatsEnabled = property.equals("true");
        }
    } // end public static final void readCheatsSetting()

    
    public static final void addLog(String a) {
        if (a == null) return;
        
        try {
            // Shifting every line down one place drops the oldest, at index 7.
            for (int i = logLines.length - 1; i > 0; i--) {
                logLines[i] = logLines[i-1];
            } // end for(int i = logLines.length - 1; i > 0; i--)

            logLines[0] = a;
        } catch (Exception e) { }
    } // end public static final void addLog(String a)
    

    /**
     * The returned key replaces the pressed one; -9999 means the press was swallowed.
     */
    public final static int processCheatKey(int q) {
        if (!cheatsEnabled) return q;

        try {
            addLog(" key: " + q);
            if (q == -8) {
                BonusIcons.showScoreLine = !BonusIcons.showScoreLine;
                return -9999;
            }

            // '#' starts a new three-key code and is swallowed itself.
            if (q == Canvas.KEY_POUND) {
                cheatPos = 0;
                
                for (int i = 0; i < cheatBuffer.length; i++) {
                    cheatBuffer[i] = 0;
                } // end for(int i = 0; i < cheatBuffer.length; i++)

                return -9999;
            } // end if(q == Canvas.KEY_POUND)
            
            // запомнить нажатие
            if (cheatPos < cheatBuffer.length) {
                cheatBuffer[cheatPos++] = q;                
            }

            
            // The first two keys after '#' still pass through to the game.
            if (cheatPos != cheatBuffer.length) return q;
            

            // The codes are raw key codes, not digits. Example: '1','2','3' are 49, 50 and 51,
            // giving 4900+500+51 = 5451.
            int code = (cheatBuffer[0] * 100) + (cheatBuffer[1] * 10) + (cheatBuffer[2] * 1);
     
            boolean updateScore = false;
            
            System.out.println(" CHEAT - " + (code));
            switch(code) {
                case 6101:
                    showFps = !showFps;
                    break;
                    
                case 5652:
                    showLog = !showLog;
                    break;

                case 5994:
                    // This code acts only while scene 1 is current.
                    if (stateIndex == 1) {
                        Menu.setPendingCommand(code);
                        updateScore = true;
                    }
                    break;

                default:
                    // Other codes are checked by BonusIcons only while scene 2 is current.
                    if (stateIndex == 2) {
                        updateScore = BonusIcons.checkCode(code);
                    }
            } // end switch(code)
            
            // Any accepted code marks the player as cheating and sets bonus 5 to 1.
            if (updateScore) {
                NameEntry.cheated = true;
                BonusIcons.setBonus(5, 1);
            }

            // и вернуть чистую клавишу; ввод кода снова ждёт '#'
            cheatPos = 5;

            // The third key is always swallowed, whether it matched or not.
            return -9999;
        } catch (Exception e) {
            System.out.println(" >>> CHEAT E:" + e);
            // On an exception the original key goes through unchanged.
            return q;
        }
    } // end public final static int processCheatKey(int q)

    
    public final void drawDebug(Graphics g) {
        // debug stuff
        if (showFps) {
            g.setClip(0, 0, 176, 205);
            g.setColor(0x00000000);
            g.fillRect(0, 0, 176, 2 + TextRenderer.smallFontHeight);

            g.setFont(TextRenderer.smallFont);
            g.setColor(0x0000ff00);

            
            g.drawString("SPF:" + frameTime, 1, 1, Graphics.TOP | Graphics.LEFT);

            int avg = 0;
            int min = 100;
            // The loop shifts the history and sums entries 1..9 before the new sample is stored at
            // 0. Example: nine samples of 30 and a frameTime of 10 give avg (270+10)/10 = 28 and
            // min 10.
            for (int i = fpsHistory.length - 1; i > 0; i--) {
                fpsHistory[i] = fpsHistory[i-1];
                avg += fpsHistory[i];
                if (fpsHistory[i] < min) min = fpsHistory[i];
            }

            fpsHistory[0] = frameTime;
            avg += fpsHistory[0];
            avg /= fpsHistory.length;

            min = frameTime < min ? frameTime : min;
            
            g.drawString("AVG:" + avg, 88, 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("MIN:" + min, 175, 1, Graphics.TOP | Graphics.RIGHT);
        } // end if(showFps == true)

        if (showLog) {
            g.setClip(0, 0, 176, 205);
            g.setColor(0x00000000);
            g.fillRect(0, 0, 176, 5 + (logLines.length * TextRenderer.smallFontHeight));

            g.setFont(TextRenderer.smallFont);
            g.setColor(0x0000ff00);

            int posy = 1;
            int skip = TextRenderer.smallFontHeight;

            int len = logLines.length;
            
            for (int i = 0; i < len; i++) {
                g.drawString(logLines[i], 1, posy, Graphics.TOP | Graphics.LEFT);
                posy += skip;
            } // end for(int i = 0; i < len; i++)
        } // end if(showLog)
    } // end public final void drawDebug(Graphics g)

    // ---------- отслеживание нажатий ----------
    
    protected final void keyPressed(int q) {
        // читы
        if (cheatsEnabled) {
            // A swallowed key arrives here as -9999, which the loop treats as no pending key.
            q = processCheatKey(q);
        } // end if(cheatsEnabled)
        pendingKey = q;
        lastKey = q;
        keyFired = false;
        keyPressTime = System.currentTimeMillis();
    }

    protected final void keyReleased(int q) {
        // Only lastKey is cleared; pendingKey waits for the loop, so a short tap is not lost.
        lastKey = -9999;
    }


    public static final void resetKeys() {
        pendingKey = -9999;
        lastKey    = -9999;
        keyFired   = false;
    }

    // ---------- доступ по индексу ----------

    public static final int getLeftImageId() {
        return leftImageId;
    }

    public static final int getRightImageId() {
        return rightImageId;
    }

    // ---------- установка значения ----------

    public static final void setSideImages(int left, int right) {
        // The ids are stored even while images is null, so drawSideImages can still fall back to
        // text.
        leftImageId = left;
        rightImageId = right;

        try {
            if (images == null) {
                return;
            }
            
            // Id 0 clears the image; id n selects images[n-1].
            if (left != 0) {
                leftImage = images[left - 1];
            } else {
                leftImage = null;
            }

            if (right != 0) {
                rightImage = images[right - 1];
            } else {
                rightImage = null;
            }
        } catch (Exception e) { }
    } // end public static final void setSideImages(int left, int right)

    // ---------- various draw ----------
    
    private void drawSideImages(Graphics g) {
        // Both items are anchored bottom-centre on the buffer's bottom edge. Example: with images
        // null and leftImageId 7, the text with id 7 is drawn at x=141.
        if (leftImage != null) {
            g.drawImage(leftImage, 141, 205, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (leftImageId != 0) {
            TextRenderer.drawText(g, TextLoader.getText(leftImageId), 141, 205, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (rightImage != null) {
            g.drawImage(rightImage, 35, 205, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (rightImageId != 0) {
            TextRenderer.drawText(g, TextLoader.getText(rightImageId), 35, 205, Graphics.BOTTOM | Graphics.HCENTER);
        }
    } // end private void drawSideImages(Graphics g)
    


    
    /** Передаёт мидлет звуковой подсистеме.
     *
     */
    public static final void initSound() {
            SoundPlayer.setMidlet(app);
    } // end public static final void initSound()

    /** Проигрывает звук с заданным номером; для номера 2 - клик.
     *
     * @param id
     */
    public static final void playSound(int id) {
            // Id 2 restarts the preloaded click player instead of creating a new player in a
            // thread.
            if (id != 2) {
                SoundPlayer.playSound(id);
                System.out.println("PLAY(ID);");
            } else {
                SoundPlayer.playClick();
                System.out.println("playClick()");
            }
    } // end public static final void playSound(int id)
    
    /** Останавливает воспроизведение звука.
     */
    public static final void stopSound() {
            SoundPlayer.stopPlayback();
    } // end public static final void stopSound()

    
    public static final void vibrate(int id) {
            SoundPlayer.vibrate(id);
    } // end public static final void vibrate(int id)

    
    // ---------- terminal ----------
    
    public final void openMoreGamesAndExit() {
            app.openMoreGames();
            exit();
    } // end public final void openMoreGamesAndExit()

    public final void exit() {
        System.out.println("  --- THE END --- ");
        // The loop ends after its current iteration, while destroyApp(false) runs at once on this
        // thread.
        finished = true;
        app.destroyApp(false);

    } // end public final void exit()

    
} // end public final class Rooter extends Canvas implements Runnable
