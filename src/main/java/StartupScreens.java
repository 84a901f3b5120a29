/*
 * Runs the start-up sequence as a state machine driven by paint: two timed splash images (states 0
 * and 1), a third splash while a background thread loads settings (2), an optional language picker
 * (3), a loading screen while a second thread loads the main resources (4), and then a
 * sound-options picker (5). A timed state moves on when its 3-second timer in slot 0 reaches zero
 * and, where a thread is working, once loaded is set; nextState holds where state 2 goes. The
 * language and sound pickers share localeButtons and chosenLocale, which the pointer handlers fill
 * in and the paint code acts on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles all startup/splash screen states and their lifecycle.
 *
 * Depends on: TimerStore (timing), QuizGame/MenuController (resources).
 */
public final class StartupScreens implements Runnable {

    /**
     * Reused for each full-screen image in turn, and set to null once a screen no longer needs it.
     */
    private static Image splashImage;
    /**
     * Counts loading-screen frames since loadLoadingSprites reset it; the second frame starts the
     * resource thread.
     */
    private static int   frameCount;
    private static Image[] loadingSprites;

    // Current state, and what should follow next
    private static int stateId   = -1;
    /**
     * Set by the step-0 thread, loadLocaleSelect, loadLoadingSprites and loadSoundChooser; state 2
     * switches to it when it finishes.
     */
    private static int nextState = 0;

    // Which resource-loading step to run on the background thread
    private int step;

    /**
     * Written by the loader threads and read by paint on another thread, hence volatile; the paint
     * code clears it before a new load starts.
     */
    private static volatile boolean loaded;
    /**
     * -1 means no pick yet; pressButtons sets it to the index of the touched button, and the paint
     * code acts on it.
     */
    private static int     chosenLocale;

    private static Widget[] localeButtons;
    private static Image    localeImage;

    private StartupScreens(int step) {
        this.step = step;
    }

    /**
     * Step 0 runs from state 2 and step 1 from the loading screen; any other step does nothing.
     */
    public final void run() {
        switch (step) {
            case 0:
                lib.Sound.setOption(1, APMidlet.getAudioOption());
                lib.Sound.setOption(0, 35);
                TimerStore.loadFromStore();
                lib.Sound.init(2);
                System.out.println("APLocale.getLocaleNumber == " + StringTable.getLocaleCount());
                System.out.println("APLocale.getLocaleIdx  == " + StringTable.getLocaleIndex());
                // When there are exactly 5 locales, the locale is set to 0 first; an index of 0
                // then leads to the language picker, and any other index goes to nextState 4, the
                // loading screen.
                if (StringTable.getLocaleCount() == 5) {
                    System.out.println("in first iff  *********** ");
                    StringTable.setLocale(0);
                }
                if (StringTable.getLocaleIndex() == 0) {
                    System.out.println("in second iff  ########## ");
                    loadLocaleSelect();
                } else {
                    nextState = 4;
                }
                // Set last, after nextState, so state 2 does not move on before it knows where to
                // go.
                loaded = true;
                return;
            case 1:
                loadMainResources();
                return;
            default:
                return;
        }
    }

    public static void initSplash() {
        initFonts();
        loaded = false;
        lib.ResourceLoader.openPack("splash");
        try {
            splashImage = lib.ResourceLoader.loadImage(65537);
        } catch (Exception e) {
            System.out.println("Fail to load zed splash.");
            e.printStackTrace();
        }
        // Each splash is held for 3000 ms in timer slot 0, counted down by the tickTimer calls in
        // paintSplashScreens.
        TimerStore.setTimer(3000, 0);
        stateId = 0;
    }

    private static void startThread(int step) {
        new Thread(new StartupScreens(step)).start();
    }

    // ---- Input ------------------------------------------------------------

    public static void updateButtons(int x, int y) {
        // Only the language picker (3) and the sound picker (5) have buttons; in other states
        // localeButtons can be null.
        if (stateId == 3 || stateId == 5) {
            for (int i = 0; i < localeButtons.length; i++) {
                localeButtons[i].pressed = localeButtons[i].contains(x, y);
            }
        }
    }

    public static void pressButtons(int x, int y) {
        if (stateId == 3 || stateId == 5) {
            for (int i = 0; i < localeButtons.length; i++) {
                // Only the first release over a button is kept; later releases are ignored until
                // chosenLocale is reset to -1.
                if (localeButtons[i].contains(x, y) && chosenLocale < 0) {
                    chosenLocale = i;
                    return;
                }
            }
        }
    }

    public static void dragButtons(int x, int y) {
        if (stateId == 3 || stateId == 5) {
            for (int i = 0; i < localeButtons.length; i++) {
                localeButtons[i].pressed = localeButtons[i].contains(x, y);
            }
        }
    }

    // ---- Rendering --------------------------------------------------------

    public static void paintState(Graphics g) {
        switch (stateId) {
            case 0:
            case 1:
            case 2:
                paintSplashScreens(g);
                return;
            case 3:
                paintLocaleSelect(g);
                return;
            case 4:
                paintSplash(g);
                return;
            case 5:
                // State 5 hands over to the main menu from paint.
                MenuController.initMainMenu();
                return;
            default:
                return;
        }
    }

    private static void paintSplash(Graphics g) {
        // The pre-increment starts the thread on the second frame after the reset, and only once,
        // because frameCount keeps rising past 2.
        if (++frameCount == 2) {
            startThread(1);
        }
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(splashImage,
                GameCanvas.screenWidth  - splashImage.getWidth()  >> 1,
                GameCanvas.screenHeight - splashImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        // Maps the millisecond within the current second to one of 8 sprites, e.g. 437 ms gives
        // 437*8/1000 = 3, so the animation loops once a second.
        int frame = (int) (System.currentTimeMillis() % 1000L) * 8 / 1000;
        // On a 400x240 screen the spinner is centred at (308, 160).
        g.drawImage(loadingSprites[frame],
                GameCanvas.screenWidth  * 77 / 100,
                GameCanvas.screenHeight * 67 / 100, Graphics.HCENTER | Graphics.VCENTER);
        // Leaves only when the main resources are loaded and the 3 s timer has run out, whichever
        // comes later.
        if (loaded && TimerStore.tickTimer(0) == 0) {
            splashImage    = null;
            loadingSprites = null;
            loadSoundChooser();
        }
    }

    private static void paintLocaleSelect(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        lib.TextUtil.drawString(g, 0, StringTable.get(110), GameCanvas.screenWidth / 2, GameCanvas.screenHeight * 72 / 640, 0);
        // The gap is the button height less 20, e.g. 5 buttons 40 px high give a gap of 20 and a
        // total of 5*40+4*20 = 280; on a 240 px screen the first top is (240-280)>>1 = -20,
        // because the subtraction binds before the shift.
        int gap = localeButtons[0].height - 20;
        int btnHeight = localeButtons[0].height;
        int total = localeButtons.length * btnHeight + (localeButtons.length - 1) * gap;
        int y = GameCanvas.screenHeight - total >> 1;
        // Buttons are placed again on every frame, so the pointer handlers test against the
        // positions from the last paint.
        for (int i = 0; i < localeButtons.length; i++) {
            // Anchor TOP | HCENTER centres each button on the screen at the
            // running y.
            localeButtons[i].setPosition(GameCanvas.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
            localeButtons[i].paint(g);
            y += btnHeight + gap;
        }
        // A pick drops the buttons, applies the locale and opens the loading screen with a fresh 3
        // s timer.
        if (chosenLocale >= 0) {
            localeButtons = null;
            StringTable.setLocale(chosenLocale);
            loadLoadingSprites();
            loaded = false;
            TimerStore.setTimer(3000, 0);
            stateId = 4;
        }
    }

    private static void paintSplashScreens(Graphics g) {
        // White behind the first two splashes, black behind the third.
        g.setColor(stateId != 2 ? 16777215 : 0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // (width - imageWidth) >> 1 centres the image, because the shift binds more loosely than
        // the minus.
        g.drawImage(splashImage,
                GameCanvas.screenWidth  - splashImage.getWidth()  >> 1,
                GameCanvas.screenHeight - splashImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);

        if (stateId == 0) {
            // Logo: after timer, swap to next splash and continue
            if (TimerStore.tickTimer(0) == 0) {
                lib.ResourceLoader.openPack("splash");
                try {
                    splashImage = lib.ResourceLoader.loadImage(2);
                } catch (Exception ex) {
                    System.out.println("Fail to load spl splash.");
                    ex.printStackTrace();
                }
                TimerStore.setTimer(3000, 0);
                stateId = 1;
            }
        } else if (stateId == 1) {
            // After timer, show the AP splash and start loading in the background
            if (TimerStore.tickTimer(0) == 0) {
                loadApSplash();
                TimerStore.setTimer(3000, 0);
                stateId = 2;
                // The loader thread starts together with the third splash, so loading overlaps its
                // 3 seconds.
                startThread(0);
            }
        } else {
            // Final splash: after timer and loaded, move to next state
            if (TimerStore.tickTimer(0) == 0 && loaded) {
                splashImage = null;
                // Going straight to the loading screen needs its timer, its sprites and a cleared
                // loaded flag, so they are set up here; the language picker does the same after a
                // pick.
                if (nextState == 4) {
                    TimerStore.setTimer(3000, 0);
                    loadLoadingSprites();
                    loaded = false;
                }
                // Clears any earlier pick so the picker waits for a new touch.
                chosenLocale = -1;
                stateId = nextState;
            }
        }
    }

    // ---- Resource loading -------------------------------------------------

    private static void loadApSplash() {
        try {
            lib.ResourceLoader.openPack("splash");
            splashImage = null;
            splashImage = lib.ResourceLoader.loadImage(0);
        } catch (Exception ex) {
            System.out.println("Fail to load AP splash resources.");
            ex.printStackTrace();
        }
    }

    private static void initFonts() {
        lib.TextUtil.initFonts(4);
    }
    
    /**
     * Sets the locale, then reloads question ids, strings and four font slots from the ui pack
     * entries for that locale index: slots 0, 2 and 3 use the main font and slot 1 the alternate
     * one, and slots 3 and 2 get their own colours. An exception is printed and skips the
     * remaining steps.
     */
    public static void changeLocale(int nId)
    {
        try
        {
        	StringTable.setLocale(nId);
        	
            QuizGame.initQuestionIds();
            StringTable.loadStrings();

            lib.ResourceLoader.openPack("ui");

            // Read after setLocale, so the font tables are indexed by the new locale.
            int idx = StringTable.getLocaleIndex();
            
            lib.TextUtil.loadFont(0, lib.ResourceLoader.loadImage(generated.ResourceNames.mainFontImage[idx]), 
            		lib.ResourceLoader.loadData(generated.ResourceNames.mainFontData[idx]), generated.ResourceNames.mainFontCharGap[idx], 
            		generated.ResourceNames.mainFontLineGap[idx]);
            lib.TextUtil.loadFont(1, lib.ResourceLoader.loadImage(generated.ResourceNames.altFontImage[idx]), 
            		lib.ResourceLoader.loadData(generated.ResourceNames.altFontData[idx]), generated.ResourceNames.altFontCharGap[idx], 
            		generated.ResourceNames.altFontLineGap[idx]);
            lib.TextUtil.loadFont(3, lib.ResourceLoader.loadImage(generated.ResourceNames.mainFontImage[idx]), 
            		lib.ResourceLoader.loadData(generated.ResourceNames.mainFontData[idx]), generated.ResourceNames.mainFontCharGap[idx], 
            		generated.ResourceNames.mainFontLineGap[idx]);
            lib.TextUtil.setFontColor(3, 0);
            lib.TextUtil.loadFont(2, lib.ResourceLoader.loadImage(generated.ResourceNames.mainFontImage[idx]), 
            		lib.ResourceLoader.loadData(generated.ResourceNames.mainFontData[idx]), generated.ResourceNames.mainFontCharGap[idx], 
            		generated.ResourceNames.mainFontLineGap[idx]);
            lib.TextUtil.setFontColor(2, 15662613);
            
        
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("Exception in changeLocale ").append(e).toString());
        }
        
     }

    /**
     * loaded is set even when loading fails, so the loading screen does not wait on a failed load.
     */
    private static void loadMainResources() {
        try {
            changeLocale(StringTable.getLocaleIndex());
            MenuController.loadResources();
            QuizGame.loadGameResources();
        } catch (Exception ex) {
            System.out.println("Fail to load main resources.");
            ex.printStackTrace();
        }
        loaded = true;
    }

    /**
     * Fonts come from the index-0 table entries and strings from locale 0, so the picker labels,
     * string ids 111 onward with one per locale, are drawn in locale 0.
     */
    private static void loadLocaleSelect() {
        try {
            lib.ResourceLoader.openPack("ui");
          
            lib.TextUtil.loadFont(0, lib.ResourceLoader.loadImage(generated.ResourceNames.mainFontImage[0]), 
            		lib.ResourceLoader.loadData(generated.ResourceNames.mainFontData[0]), generated.ResourceNames.mainFontCharGap[0], 
            		generated.ResourceNames.mainFontLineGap[0]);

            lib.TextUtil.loadFont(3, lib.ResourceLoader.loadImage(generated.ResourceNames.mainFontImage[0]), 
            		lib.ResourceLoader.loadData(generated.ResourceNames.mainFontData[0]), generated.ResourceNames.mainFontCharGap[0], 
            		generated.ResourceNames.mainFontLineGap[0]);
          
            lib.TextUtil.setFontColor(3, 0);      
            
            System.out.println("APLocale.getLocaleNumber--------------------- == "+ StringTable.getLocaleCount());
            System.out.println("APLocale.getLocaleIdx-----------------------  == "+ StringTable.getLocaleIndex());
      
            localeImage = lib.ResourceLoader.loadImage(6);
            StringTable.setLocale(0);
            StringTable.loadStrings();
            localeButtons = new Widget[StringTable.getLocaleCount()];
            for (int i = 0; i < localeButtons.length; i++) {
                localeButtons[i] = new Widget(localeImage, StringTable.get(111 + i), 3);
            }
        }
        catch (Exception ex) {
            System.out.println("Fail to load language selecting resources.");
            ex.printStackTrace();
        }
        // Set even when loading fails, so state 2 still goes to the picker.
        nextState = 3;
    }

    private static void loadLocaleSplash() {
        try {
            lib.ResourceLoader.openPack("splash");
            splashImage = null;
            splashImage = lib.ResourceLoader.loadImage(1);
        } catch (Exception ex) {
            System.out.println("Fail to load language selecting resources.");
            ex.printStackTrace();
        }
    }

    /**
     * Also swaps splashImage to the image drawn behind the loading animation, and points nextState
     * at the loading screen.
     */
    private static void loadLoadingSprites() {
        loadLocaleSplash();
        try {
            lib.ResourceLoader.openPack("loading");
            // Exactly 8 sprites, matching the 8 frames that paintSplash chooses from.
            loadingSprites = new Image[8];
            for (int i = 0; i < 8; i++) {
                loadingSprites[i] = lib.ResourceLoader.loadImage(0 + i);
            }
        } catch (Exception ex) {
            System.out.println("Fail to load loading sprites.");
            ex.printStackTrace();
        }
        frameCount = 0;
        nextState = 4;
    }

    private static void loadSoundChooser() {
        // Reuses the language picker's array, pointer handlers and chosenLocale for the sound
        // options, one button per label id.
        localeButtons = new Widget[SoundOptions.labelIds.length];
        Image soundBg = null;
        try {
            lib.ResourceLoader.openPack("ui");
            soundBg = lib.ResourceLoader.loadImage(2);
        } catch (Exception ex) {
            System.out.println("Fail to load choose sound image.");
            ex.printStackTrace();
        }
        for (int i = 0; i < localeButtons.length; i++) {
            localeButtons[i] = new Widget(soundBg, StringTable.get(SoundOptions.labelIds[i]), 3);
        }
        chosenLocale = -1;
        stateId      = 5;
        // -1 because no state follows through nextState from here.
        nextState    = -1;
    }
}
