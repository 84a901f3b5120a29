/*
 * Hosts the game on one full-screen MIDP canvas and routes each paint and pointer event to the
 * startup, menu or quiz code according to screenState. The constructor must run before startGame,
 * which sets up the splash, switches to state 0 and starts a thread that runs the frame loop on
 * the shared instance. The loop repaints about every 50 ms until stopGame clears running. Hiding
 * and showing the canvas call pauseGame and resumeGame, and the paused flag keeps either of them
 * from acting twice in a row.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main MIDP canvas — delegates rendering and input to the active scene
 * (StartupScreens, MenuController, or QuizGame).
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Set by the constructor; startGame starts its frame thread on this object, so a GameCanvas
     * must exist first.
     */
    private static GameCanvas instance = null;
    /**
     * Cleared only by stopGame, and nothing here sets it back to true, so once it is cleared the
     * loop ends after its current frame.
     */
    private static boolean    running  = true;

    public static int screenWidth  = 400;
    public static int screenHeight = 240;

    /**
     * Stays -1 until startGame, so paint and pointer events do nothing before then; any value
     * outside 0 to 2 falls through every switch.
     */
    private static int screenState = -1;  // 0=startup, 1=menu, 2=quiz
    private static boolean paused;

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        paused   = false;
    }

    // ---- Rendering (dispatch to active scene) ---------------------------------

    protected final void paint(Graphics g) {
        switch (screenState) {
            case 0:
                StartupScreens.paintState(g);
                break;
            case 1:
                MenuController.paint(g);
                break;
            case 2:
                QuizGame.render(g);
                break;
        }
    }

    protected final void hideNotify() {
        super.hideNotify();
        pauseGame();
    }

    protected final void showNotify() {
        super.showNotify();
        resumeGame();
    }

    // ---- Game loop (~20 FPS target) -------------------------------------------

    public final void run() {
        // Each pass measures the paint time and sleeps for the rest of 50 ms: a 20 ms paint sleeps
        // 30 ms, and a 70 ms paint does not sleep at all.
        long frameDelay = 50; // ms target frame time
        while (running) {
            try {
                long t0 = System.currentTimeMillis();
                repaint();
                // serviceRepaints blocks until paint has run, so the measured time includes the
                // drawing.
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - t0;
                if (elapsed < frameDelay) {
                    Thread.sleep(frameDelay - elapsed);
                }
            } catch (Exception ex) {
                // Ignore — keep loop alive
            }
        }
    }

    // ---- Lifecycle ------------------------------------------------------------

    public static void startGame() {
        paused = false;
        StartupScreens.initSplash();
        screenState = 0;
        new Thread(instance).start();
    }

    public static void stopGame() {
        TimerStore.saveToStore();
        lib.Sound.stopAll();
        lib.Sound.release();
        running = false;
    }

    public static void pauseGame() {
        // A second hide without a show in between does nothing, so sound is stopped and the pause
        // menu opened only once.
        if (paused) {
            return;
        }
        lib.Sound.stopAll();
        // Leaving mid-quiz opens the pause menu, so a resume does not land in the running quiz.
        if (screenState == 2) {
            MenuController.initPauseMenu(false);
        }
        paused = true;
    }

    public static void resumeGame() {
        if (!paused) {
            return;
        }
        // Resuming restarts sound 5, the sound that loops.
        TimerStore.playSound(TimerStore.SOUND_LOOP);
        paused = false;
    }

    public static void showMenuScreen() {
        screenState = 1;
    }

    public static void showQuizScreen() {
        screenState = 2;
    }

    // ---- Input dispatch -------------------------------------------------------

    public final void pointerPressed(int x, int y) {
        switch (screenState) {
            case 0:
                StartupScreens.updateButtons(x, y);
                break;
            case 1:
                MenuController.pointerPressed(x, y);
                break;
            case 2:
                QuizGame.updateHover(x, y);
                break;
        }
    }

    public final void pointerReleased(int x, int y) {
        switch (screenState) {
            case 0:
                StartupScreens.pressButtons(x, y);
                break;
            case 1:
                MenuController.pointerReleased(x, y);
                break;
            case 2:
                QuizGame.handleClick(x, y);
                break;
        }
    }

    public final void pointerDragged(int x, int y) {
        switch (screenState) {
            case 0:
                StartupScreens.dragButtons(x, y);
                break;
            case 1:
                MenuController.pointerDragged(x, y);
                break;
            case 2:
                // On the quiz screen, drags go to QuizGame.handleRelease.
                QuizGame.handleRelease(x, y);
                break;
        }
    }
}
