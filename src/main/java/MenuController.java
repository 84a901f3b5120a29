/*
 * Runs the game's menu screens as a static state machine: currentMenu picks which paint routine
 * runs, and each routine lays out the widgets in menuItems from the current screen size, draws
 * them, then acts on selectedIndex. No menu action happens inside the touch handlers;
 * pointerReleased only records the index of the released widget, and the next paint of the current
 * menu performs the action. A transition is clearMenu followed by an init method, which builds a
 * new menuItems array, loads that screen's images, sets currentMenu, asks GameCanvas to show the
 * menu screen and clears selectedIndex. Scrolling text lists share one set of view fields:
 * beginScrollArea and addItem fill them, paintScrollArea draws them and pointerDragged moves them.
 * loadResources must run before any init method, because the init methods build widgets from the
 * images it loads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.ResourceLoader;
import lib.Sound;
import lib.TextUtil;

public final class MenuController {

    /**
     * Values held by currentMenu and dispatched on by paint; the -1 held before any init matches
     * no case, so nothing is drawn. MENU_PAUSE_ASK is drawn by paintResumeMenu.
     */
    public static final byte MENU_MAIN = 0;
    public static final byte MENU_EXIT = 1;
    public static final byte MENU_GAME_OPTIONS = 2;
    public static final byte MENU_LEADERBOARD = 3;
    public static final byte MENU_HELP = 4;
    public static final byte MENU_SETTINGS = 5;
    public static final byte MENU_ABOUT = 6;
    public static final byte MENU_LANGUAGE = 7;
    public static final byte MENU_PAUSE = 8;
    public static final byte MENU_PAUSE_ASK = 9;
    public static final byte MENU_NAME_ENTRY = 10;
    public static final byte MENU_GAME_TIMEOUT = 11;
    public static final byte MENU_PLAYER_ONE_RESULT = 12;
    public static final byte MENU_TWO_PLAYERS_RESULT = 13;
    public static final byte MENU_AD_SPLASH = 14;
    public static final byte MENU_CREDITS = 15;

    /**
     * Number of character slots in name entry; it sizes nameIndices and the row of boxes drawn by
     * paintNameEntryMenu.
     */
    private static final byte MAX_NAME_LENGTH = 7;

    // indicate the pressed menu item.
    private static int selectedIndex = -1;

    /** menu items */
    private static Widget[] menuItems;
    /** -1 means menu are not active. */
    private static int currentMenu = -1;

    /**
     * Picks the screen dimension that corner offsets scale with: width when true, height when
     * false. At 360 pixels the 10/360 factor gives an offset of 10.
     */
    private static boolean isLandscape = false;

    /**
     * Read once in loadResources from the application property Mg-Url. When null, the main menu
     * skips item 4, so the ad splash, which passes this value to APMidlet.quit, cannot be opened.
     */
    private static String serviceUrl;

    /** indicate the list texts have been added to the scroll area. */
    private static boolean listBuilt;
    /**
     * Like listBuilt, these tell the help, about and credits paints that the scroll list already
     * holds their text. Each matching init method clears its flag so the next paint rebuilds the
     * list for the rectangle it computes from the screen size.
     */
    private static boolean helpBuilt;
    private static boolean aboutBuilt;
    private static boolean creditsBuilt;

    /**
     * Scroll view rectangle in screen pixels, set by beginScrollArea and used for the clip, the
     * hit tests in the pointer handlers and the scrollbar geometry.
     */
    private static int viewX, viewY, viewW, viewH;
    /**
     * Widgets of the current scroll list from top to bottom; while null, presses and drags do not
     * scroll.
     */
    private static Vector scrollItems;
    /**
     * Pixels the list content is moved up, held between 0 and scrollHeight - viewH by
     * pointerDragged.
     */
    private static int scrollOffset;
    /**
     * Sum of the heights of the widgets added with addItem since the last beginScrollArea.
     */
    private static int scrollHeight;
    /**
     * Y of the last press or drag inside the view, so each drag step scrolls by the distance moved
     * since the previous event.
     */
    private static int lastDragY;

    /**
     * Menu that opened settings, MENU_PAUSE or MENU_MAIN; the settings back button goes to the
     * pause menu only when it holds MENU_PAUSE. Re-entering settings from the language or credits
     * menu leaves it unchanged.
     */
    private static int previousMenu;

    /* menu resources */
    private static Image arrowLeft, arrowRight, arrowLeftSelected, arrowRightSelected;
    private static Image arrowUp;
    private static Image arrowDown;

    /**
     * Images used by several screens, loaded by loadResources and kept when clearMenu runs.
     */
    private static Image buttonBackground;
    private static Image panelBackground;
    private static Image progressBar;
    private static Image progressLabel;
    private static Image progressBackground;
    private static Image menuButtonBackground;
    private static Image secondaryButtonBackground;
    private static Image dialogButtonBackground;
    private static Image tertiaryButtonBackground;
    private static Image optionsBackground;
    private static Image sliderLeftImage;
    private static Image sliderRightImage;

    /**
     * Screen images loaded by the init method of the screen that draws them; clearMenu sets this
     * group to null.
     */
    private static Image mainTitle;
    private static Image mainLogo;
    private static Image optionsTitle;
    private static Image gameOptionsTitle;
    private static Image sideImage;
    private static Image bigTigerImage;

    private static Image twoPlayerImage;
    private static Image exitImage;
    private static Image tipImage;
    private static Image aboutImage;
    private static Image languageImage;

    /**
     * Slot that the up and down arrows change in name entry, from 0 to MAX_NAME_LENGTH - 1; the
     * left and right arrows move it.
     */
    private static int cursorPos;

    /** the index of element in charSet. */
    private static int[] nameIndices;
    /**
     * Characters offered in name entry: index 0 is a space and the rest are the characters of
     * string 37 in order. A slot in nameIndices that was never set holds -1.
     */
    private static char[] charSet;

    /**
     * Opens the ui pack and loads the shared images by numeric id. Any exception stops the
     * remaining loads and is printed and swallowed, so the fields not yet reached keep their
     * previous values. The init methods read several of these images, such as arrowLeft and
     * sliderRightImage, when building widgets.
     */
    public static void loadResources() {
        serviceUrl = APMidlet.getProperty("Mg-Url");

        /* load menu resources */
        try {
            ResourceLoader.openPack("ui");
            optionsBackground = ResourceLoader.loadImage(5);
            buttonBackground = ResourceLoader.loadImage(2);
            panelBackground = ResourceLoader.loadImage(2);
            arrowDown = ResourceLoader.loadImage(196609);
            arrowLeft = ResourceLoader.loadImage(196610);
            arrowRight = ResourceLoader.loadImage(196611);
            arrowLeftSelected = ResourceLoader.loadImage(131075);
            arrowRightSelected = ResourceLoader.loadImage(196616);
            arrowUp = ResourceLoader.loadImage(196612);

            sliderLeftImage = ResourceLoader.loadImage(327682);
            sliderRightImage = ResourceLoader.loadImage(327683);

            menuButtonBackground = ResourceLoader.loadImage(6);
            secondaryButtonBackground = ResourceLoader.loadImage(9);
            dialogButtonBackground = ResourceLoader.loadImage(8);
            tertiaryButtonBackground = ResourceLoader.loadImage(7);
        } catch (Exception e) {
            System.out.println("Fail to load menu resources.");
            e.printStackTrace();
        }
    }

    // Main drawing function.
    public static void paint(Graphics g) {
        // A paint routine may switch to another menu while it runs, so after this call currentMenu
        // can differ from the screen just drawn.
        switch (currentMenu) {

            case MENU_MAIN:

                paintMainMenu(g);
                break;

            case MENU_EXIT:
                paintExitMenu(g);
                break;

            case MENU_GAME_OPTIONS:
                paintGameOptionsMenu(g);
                break;

            case MENU_LEADERBOARD:
                paintLeaderboardMenu(g);
                break;

            case MENU_HELP:
                paintHelpMenu(g);
                break;

            case MENU_SETTINGS:
                paintSettingsMenu(g);
                break;

            case MENU_ABOUT:
                paintAboutMenu(g);
                break;

            case MENU_CREDITS:
                paintCreditsMenu(g);
                break;

            case MENU_LANGUAGE:
                paintLanguageMenu(g);
                break;

            case MENU_PAUSE:
                paintPauseMenu(g);
                break;

            case MENU_PAUSE_ASK:
                paintResumeMenu(g);
                break;

            case MENU_NAME_ENTRY:
                paintNameEntryMenu(g);
                break;

            case MENU_GAME_TIMEOUT:
                paintGameTimeoutMenu(g);
                break;

            case MENU_PLAYER_ONE_RESULT:
                paintPlayerOneResultMenu(g);
                break;

            case MENU_TWO_PLAYERS_RESULT:
                paintTwoPlayersResultMenu(g);
                break;

            case MENU_AD_SPLASH:
                paintAdSplashMenu(g);
                break;
        }
    }

    /**
     * Draws the wrapped text of string 8 centred on the screen, with a back button at bottom-right
     * and a quit button at bottom-left.
     */
    private static void paintAdSplashMenu(Graphics g) {
        /* following is the common paints for all menus */
        // clear the screen before
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Lines step by the font height plus half of it and the block is centred on cy. With a 16
        // pixel font and 3 lines the step is 24 and the block 72 high, so y starts at cy - 36.
        final int lineHeight = TextUtil.getFontHeight(0) / 2;
        final int cx = GameCanvas.screenWidth / 2;
        final int cy = GameCanvas.screenHeight / 2;
        Vector lines = TextUtil.wrapText(0, StringTable.get(8),
                GameCanvas.screenWidth * 7 / 8);
        int y = cy - (TextUtil.getFontHeight(0) + lineHeight) * lines.size() / 2;
        
        for ( int i = 0; i < lines.size(); i++ ) {
            TextUtil.drawString(
                    g,
                    0,
                    (String)lines.elementAt(i),
                    cx,
                    y,
                    0);
            y += TextUtil.getFontHeight(0) + lineHeight;
        }
        
        // Corner inset for both buttons, 10/360 of the chosen screen dimension.
        final int offset = isLandscape ? (GameCanvas.screenWidth * 10/360) : (GameCanvas.screenHeight * 10/360);

        menuItems[0].setPosition(GameCanvas.screenWidth - offset, GameCanvas.screenHeight - offset, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);
        menuItems[1].setPosition(offset, GameCanvas.screenHeight - offset, Graphics.BOTTOM | Graphics.LEFT);
        menuItems[1].paint(g);

        switch (selectedIndex) {
            case 0:	// Go back.
                clearMenu();
                initMainMenu();
                return;

            case 1:
                // Quits with serviceUrl as the argument, whereas the exit menu passes null.
                APMidlet.quit(serviceUrl);
                break;
        }
    }

    /**
     * Same button layout as the ad splash, with the exit image at bottom-left and the text of
     * string 7 wrapped beside it.
     */
    private static void paintExitMenu(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // draw exit icon.
        g.drawImage(exitImage, 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

        // The wrap width leaves room for the image on the left: on a 360 wide screen it is 360 -
        // 40 - 80 = 240. Line i is drawn at (i + 1) times the font height minus 2 plus 8/360 of
        // the width, so the first line sits one step below the top.
        Vector lines = TextUtil.wrapText(0, StringTable.get(7),
                GameCanvas.screenWidth - 5 * GameCanvas.screenWidth * 8 / 360 - 80);

        for ( int i = 0; i < lines.size(); i++ ) {
            TextUtil.drawString( g, 0, (String)lines.elementAt(i), GameCanvas.screenWidth - 5,
                    (i + 1) * (TextUtil.getFontHeight(0) - 2 + GameCanvas.screenWidth * 8 / 360), 2 );
        }

        // Bottom to top, right to left
        final int offset = isLandscape ? (GameCanvas.screenWidth * 10 / 360) : (GameCanvas.screenHeight * 10 / 360);

        menuItems[0].setPosition(GameCanvas.screenWidth - offset, GameCanvas.screenHeight - offset, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);

        menuItems[1].setPosition(offset, GameCanvas.screenHeight - offset, Graphics.BOTTOM | Graphics.LEFT);
        menuItems[1].paint(g);

        switch (selectedIndex) {
            case 0: // go back
                clearMenu();
                initMainMenu();
                return;

            case 1: // quit
                APMidlet.quit(null);
                break;
        }
    }

    /** main menu */
    private static void paintMainMenu(Graphics g) {
        // fill background color of main menu.
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Splits the height left after three button rows and the title into six gaps. For a 360
        // high screen, 40 high buttons and a 60 high title, ver_space is (360 - 120 - 60) / 6 =
        // 30.
        final int ver_space = (GameCanvas.screenHeight - menuItems[0].height * 3
                - mainTitle.getHeight()) / 6;
        final int offset = GameCanvas.screenHeight * 10 / 360;

        // draw title logo.
        g.drawImage(mainTitle, GameCanvas.screenWidth - offset, offset, Graphics.TOP | Graphics.RIGHT );
        
        // draw bottom logo.
        g.drawImage(mainLogo, 0, GameCanvas.screenHeight,
            Graphics.LEFT | Graphics.BOTTOM);
        
        // draw menu items.
        final int itemY = GameCanvas.screenHeight - 3
                * (menuItems[0].height + ver_space) - ver_space;
        // The first row starts three rows and one gap above the bottom, 360 - 3 * 70 - 30 = 120 in
        // the example above. Even indices go in the column centred at 56% of the width and odd
        // ones at 85%, and i / 2 picks the row, so the six items form three rows of two.
        final int itemX0 = GameCanvas.screenWidth * 56 / 100;
        final int itemX1 = GameCanvas.screenWidth * 85 / 100;
            
        for (int i = 0; i < menuItems.length; i++) {
            // Without a service URL item 4 is neither positioned nor painted, leaving a gap in the
            // third row.
            if (i == 4 && serviceUrl == null) {
                continue;
            }
            
            if ((i & 1) == 0) {
                menuItems[i].setPosition(itemX0, itemY
                        + (i / 2) * (menuItems[0].height + ver_space),
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                menuItems[i].setPosition(itemX1, itemY + (i / 2)
                        * (menuItems[0].height + ver_space),
                        Graphics.TOP | Graphics.HCENTER);
            }
            
            menuItems[i].paint(g);
        }

        // handle menu commands.
        if (selectedIndex < 0) {
            return;
        }

        switch (selectedIndex) {
            case 0: // Play
                clearMenu();
                // With a saved game, Play first opens the resume prompt; otherwise it goes
                // straight to game options.
                if (QuizGame.hasSavedGame()) {
                    initResumeMenu();
                } else {
                    initGameOptionsMenu();
                }
                return;

            case 1: // leaderboard
                clearMenu();
                initLeaderboardMenu();
                return;

            case 2: // help menu
                clearMenu();
                initHelpMenu();
                return;

            case 3: // settings menu
                clearMenu();
                initSettingsMenu();
                return;

            case 4: // service page
                // Item 4 is not laid out without a URL, so a hit on it only clears the press and
                // the main menu stays.
                if (serviceUrl == null) {
                    menuItems[selectedIndex].pressed = false;
                    selectedIndex = -1;
                    break;
                }

                clearMenu();
                initAdSplashMenu();
                return;
            case 5: // exit menu
                clearMenu();
                initExitMenu();
                return;
                
            default:
                menuItems[selectedIndex].pressed = false;
                selectedIndex = -1;
                break;
        }
    }

    /**
     * Draws the panel with the options title image, the difficulty and mode carousels, and back
     * and start buttons in the bottom corners.
     */
    private static void paintGameOptionsMenu(Graphics g) {
        // difficulty and game mode selection.
        g.setColor(0x678bba);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // itemX serves as both the panel inset and the button margin, 10 on a 360 wide screen. The
        // panel height leaves room below it for one button row plus two margins.
        final int itemX = GameCanvas.screenWidth * 10 / 360;
        final int itemY = GameCanvas.screenHeight * 50 / 360;
        final int itemW = GameCanvas.screenWidth - itemX * 2;
        final int itemH = GameCanvas.screenHeight - itemY - itemX * 2 - menuItems[0].height;
        
        g.setColor(0x5c7a9e);
        g.fillRect(itemX, itemY, itemW, itemH);

        g.drawImage(gameOptionsTitle, 0, itemY + itemH, Graphics.LEFT | Graphics.BOTTOM );

        TextUtil.drawString(g, 0, StringTable.get(32),
                itemX, itemY - itemX, 1);

        menuItems[0].setPosition(GameCanvas.screenWidth - itemX,
                GameCanvas.screenHeight - itemX, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);

        menuItems[1].setPosition(itemX, GameCanvas.screenHeight - itemX,
                Graphics.BOTTOM | Graphics.LEFT);
        menuItems[1].paint(g);

        final int carouselY = itemY + menuItems[3].height;
        // Carousels are centred between the right edge of the title image and the panel's right
        // edge: with itemX 10, itemW 340 and a 100 wide title, carouselX is (10 + 340 + 100) / 2 =
        // 225. The mode carousel sits two carousel heights below the difficulty one.
        final int carouselX = (itemX + itemW + gameOptionsTitle.getWidth()) / 2;
        menuItems[2].setPosition(carouselX, carouselY, Graphics.TOP
                | Graphics.HCENTER);
        menuItems[2].paint(g);

        menuItems[3].setPosition(carouselX, carouselY + menuItems[3].height * 2, Graphics.TOP
                | Graphics.HCENTER);
        menuItems[3].paint(g);

        switch (selectedIndex) {
            case 0: // go back
                clearMenu();
                initMainMenu();
                return;

            case 1: // game continue selected
                clearMenu();
                // Leaves the menus by starting a new game; no menu is initialised here.
                QuizGame.startNewGame();
                return;

            case 2: // difficulty
                // A press on a carousel copies its current index into QuizGame and clears the
                // press, so the screen stays open for further changes.
                QuizGame.difficulty = ((ItemCarousel) menuItems[selectedIndex])
                        .getCurrentIndex();
                menuItems[selectedIndex].pressed = false;
                selectedIndex = -1;
                break;

            case 3: // game mode
                QuizGame.gameMode = ((ItemCarousel) menuItems[selectedIndex])
                        .getCurrentIndex();
                menuItems[selectedIndex].pressed = false;
                selectedIndex = -1;
                break;
        }
    }

    /**
     * Draws the category carousel and a scrolling list of five rows; the list is built on the
     * first paint because its rectangle comes from the screen size.
     */
    private static void paintLeaderboardMenu(Graphics g) {
        g.setColor(0xde4189);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // The inset comes from the height and the panel top from the width; boxY, at half the
        // width, is where the list ends, so the list runs from itemY to boxY.
        final int itemX = GameCanvas.screenHeight * 8 / 360;
        final int itemY = GameCanvas.screenWidth * 72 / 640;
        final int itemW = GameCanvas.screenWidth - itemX * 2;
        final int itemH = GameCanvas.screenHeight - itemY - itemX * 2 - menuItems[0].height;

        g.setColor(0xbc417d);
        g.fillRect(itemX, itemY, itemW, itemH);

        final int boxY = GameCanvas.screenWidth * 320 / 640;
        final int boxH = boxY - itemY;
        TextUtil.drawString(g, 0, StringTable.get(3),
                itemX, itemY - itemX, 1);

        menuItems[0].setPosition(GameCanvas.screenWidth - itemX,
                GameCanvas.screenHeight - itemX, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);

        // The carousel is centred at a third of the width, at a height of (panel bottom + boxH) /
        // 2 + 20, where the panel bottom is itemY + itemH.
        menuItems[1].setPosition(GameCanvas.screenWidth / 3,
                (GameCanvas.screenHeight + itemY - itemX * 2 - menuItems[0].height + boxH) / 2 + 20,
                Graphics.HCENTER | Graphics.VCENTER);
        menuItems[1].paint(g);

        final int padding = 2;
        final int tx = itemX + padding;
        final int ty = itemY + padding;
        final int tw = itemW - padding * 2;
        final int th = boxH - padding * 2;

        if (!listBuilt) {
            buildLeaderboardList(tx, ty, tw, th);
        }
        
        // The scrollbar is 1/32 of the list width but at least 6 pixels: a 300 wide list gives 9,
        // a 150 wide one 6.
        int scrollbarWidth = tw / 32;
        final int scrollbarMin = 6;

        if (scrollbarWidth < scrollbarMin) {
            scrollbarWidth = scrollbarMin;
        }

        paintScrollArea(g, scrollbarWidth, 0xffffff);
        switch (selectedIndex) {
            case 0: // go back
                clearMenu();
                initMainMenu();
                return;

            case 1: // difficulty
                // Changing the carousel marks the list as stale, so the next frame rebuilds the
                // category rows with the new category value.
                QuizGame.category = ((ItemCarousel) menuItems[1])
                        .getCurrentIndex();
                menuItems[selectedIndex].pressed = false;
                selectedIndex = -1;
                listBuilt = false;
                break;
        }
    }

    /**
     * Draws the help panel with the tip image at bottom-left and the wrapped help text scrolling
     * to its right.
     */
    private static void paintHelpMenu(Graphics g) {
        g.setColor(0xde4189);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        final int itemX = GameCanvas.screenHeight * 12 / 360;
        final int itemY = GameCanvas.screenWidth * 62 / 640;
        final int itemW = GameCanvas.screenWidth - itemX * 2;
        final int itemH = GameCanvas.screenHeight - itemY - itemX - menuItems[0].height;

        g.setColor(0xbc417d);
        g.fillRect(itemX, itemY, itemW, itemH);
        
        g.drawImage(tipImage, 0, itemY + itemH, Graphics.LEFT | Graphics.BOTTOM );

        // The text rectangle starts 2 pixels right of the tip image and stays 2 pixels inside the
        // panel at the top, bottom and right.
        final int tx = itemX + tipImage.getWidth() + 2;
        final int ty = itemY + 2;
        final int tw = itemW - tipImage.getWidth() - 4;
        final int th = itemH - 4;

        TextUtil.drawString(g, 0, StringTable.get(34),
                itemX, itemY - itemX, 1);

        menuItems[0].setPosition(GameCanvas.screenWidth - itemX,
                GameCanvas.screenHeight - itemX / 2, Graphics.BOTTOM
                | Graphics.RIGHT);
        menuItems[0].paint(g);

        menuItems[1].setPosition(itemX, GameCanvas.screenHeight - itemX / 2,
                Graphics.BOTTOM | Graphics.LEFT);
        menuItems[1].paint(g);

        if (!helpBuilt) {
            buildHelpList(tx, ty, tw, th);
        }
        
        int scrollbarWidth = tw / 32;
        final int scrollbarMin = 6;

        if (scrollbarWidth < scrollbarMin) {
            scrollbarWidth = scrollbarMin;
        }

        paintScrollArea(g, scrollbarWidth, 0xffffff);
        switch (selectedIndex) {
            case 0:
                clearMenu();
                // clearItems drops the help list before leaving, so drags in the old rectangle
                // stop scrolling.
                clearItems();
                initMainMenu();
                return;

            case 1: // About
                clearMenu();
                clearItems();
                initAboutMenu();
                return;
        }
    }

    /**
     * Stacks three label and widget pairs, the sound carousel and the language and credits
     * buttons, to the right of the options title image.
     */
    private static void paintSettingsMenu(Graphics g) {
        g.setColor(0xde4189);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        final int height = TextUtil.getFontHeight(0);
        
        final int itemX = GameCanvas.screenHeight * 12 / 360;
        final int itemY = GameCanvas.screenWidth * 70 / 640;
        final int itemW = GameCanvas.screenWidth - itemX * 2;
        final int itemH = GameCanvas.screenHeight - itemY - GameCanvas.screenHeight * 6 / 360 * 2 - menuItems[0].height;

        g.setColor(0xbc417d);
        g.fillRect(itemX, itemY, itemW, itemH);

        // Spare panel height after three labels and three widgets, split into tenths. With itemH
        // 280, a 16 pixel font and 40 high widgets the margin is (280 - 48 - 120) / 10 = 11; the
        // stack uses nine margins, so it spans 48 + 120 + 99 = 267 and leaves 13 below.
        final int margin = ((itemH - height * 3) - menuItems[1].height * 3)/10;
        
        final int optionX = (itemX + itemW + optionsTitle.getWidth()) / 2;
        int optionY = itemY + margin * 2;

        TextUtil.drawString(g, 0, StringTable.get(14), optionX, optionY + height, 0);
        
        optionY += (height + margin );
        menuItems[1].setPosition(optionX, optionY, Graphics.TOP
                | Graphics.HCENTER);
        menuItems[1].paint(g);

        optionY += menuItems[1].height + margin * 2;
        TextUtil.drawString(g, 0, StringTable.get(110), optionX, optionY + height, 0);
        optionY += (height + margin );
        menuItems[2].setPosition(optionX, optionY, Graphics.TOP
                | Graphics.HCENTER);
        menuItems[2].paint(g);

        optionY += menuItems[2].height + margin * 2;
        TextUtil.drawString(g, 0, StringTable.get(120), optionX, optionY + height, 0);
        optionY += (height + margin );
        menuItems[3].setPosition(optionX, optionY, Graphics.TOP
                | Graphics.HCENTER);
        menuItems[3].paint(g);

        g.drawImage(optionsTitle, itemX, itemY + itemH, Graphics.LEFT | Graphics.BOTTOM );

        TextUtil.drawString(g, 0, StringTable.get(5), itemX,
                itemY - itemX, 1);

        menuItems[0].setPosition(GameCanvas.screenWidth - itemX,
                GameCanvas.screenHeight - GameCanvas.screenHeight * 6 / 360,
                Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);
        
        switch (selectedIndex) {
            case 0: // go back
                selectedIndex = -1;
                System.out.println("3333333333333333333333333333333333333");
                clearMenu();
                // previousMenu picks the return target; initSettingsMenu sets it only when
                // settings is opened from the pause or main menu.
                if(previousMenu == MENU_PAUSE)
                    initPauseMenu();
                else
                    initMainMenu();
                return;

            case 1: // sound
                Sound.mode = ((ItemCarousel) menuItems[selectedIndex])
                        .getCurrentIndex();
                // Choosing index 0 of the sound carousel also calls Sound.vibrate(500).
                if(Sound.mode == 0)
                    Sound.vibrate(500);
                menuItems[selectedIndex].pressed = false;
                selectedIndex = -1;
                break;
            case 2: // language
                menuItems[selectedIndex].pressed = false;
                selectedIndex = -1;
                clearMenu();
                System.out.println("44444444");
                initLanguageMenu();
                
                return;
            case 3: // credits
                // Back from credits reopens settings through initSettingsMenu, which keeps
                // previousMenu because currentMenu then holds MENU_CREDITS.
                clearMenu();
                initCreditsMenu();
                return;
        }
    }

    /**
     * Draws the about text as a scroll list beside aboutImage; its back button returns to the help
     * menu rather than the main menu.
     */
    private static void paintAboutMenu(Graphics g) {
        g.setColor(0xde4189);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        final int itemX = GameCanvas.screenHeight * 12 / 360;
        final int itemY = GameCanvas.screenWidth * 62 / 640;
        final int itemH = GameCanvas.screenHeight - itemY - itemX - menuItems[0].height;
        final int itemW = GameCanvas.screenWidth - itemX * 2;
        
        g.setColor(0xbc417d);
        g.fillRect(itemX, itemY, itemW, itemH);
        
        g.drawImage(aboutImage, 0, itemY + itemH, Graphics.LEFT | Graphics.BOTTOM );

        // itemX + (image width - itemX) reduces to the image width, so the text starts 2 pixels
        // right of the image drawn at x 0. tw is the panel width minus the part of the image
        // inside the panel, minus 4.
        final int tx = itemX + (aboutImage.getWidth() - itemX) + 2;
        final int ty = itemY + 2;
        final int tw = itemW - (aboutImage.getWidth() - itemX) - 4;
        final int th = itemH - 4;

        TextUtil.drawString(g, 0, StringTable.get(35),
                itemX, itemY - itemX, 1);

        menuItems[0].setPosition(GameCanvas.screenWidth - itemX,
                GameCanvas.screenHeight - itemX / 2, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);

        if (!aboutBuilt) {
            buildAboutList(tx, ty, tw, th);
        }
        //paint scroll list
        int scrollbarWidth = tw / 32;
        final int scrollbarMin = 6;

        if (scrollbarWidth < scrollbarMin) {
            scrollbarWidth = scrollbarMin;
        }

        paintScrollArea(g, scrollbarWidth, 0xffffff);
        
        switch (selectedIndex) {
            case 0:
                clearMenu();
                initHelpMenu();
                return;
        }
    }
    
    /**
     * Uses the whole screen except a 2 pixel border for the credits list, with the back button at
     * the list's bottom-right, left of the scrollbar column.
     */
    private static void paintCreditsMenu(Graphics g) {
        g.setColor(0xde4189);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        final int itemX = 2;
        final int itemY = 2;
        final int itemW = GameCanvas.screenWidth - itemX * 2;
        final int itemH = GameCanvas.screenHeight - itemY * 2;

        if (!creditsBuilt) {
            buildCreditsList(itemX, itemY, itemW, itemH);
        }
        //paint scroll list
        int scrollbarWidth = itemW / 32;
        final int scrollbarMin = 6;

        if (scrollbarWidth < scrollbarMin) {
            scrollbarWidth = scrollbarMin;
        }
        
        paintScrollArea(g, scrollbarWidth, 0xffffff);

        // The button is drawn after the list so it lies on top of it. The clip left by
        // paintScrollArea still includes this spot, since it lies inside the view and left of the
        // scrollbar column.
        menuItems[0].setPosition(itemX + itemW - scrollbarWidth, itemY + itemH, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);
        
        switch (selectedIndex) {
            case 0:
                clearMenu();
                initSettingsMenu();
                return;
                
        }
    }

    /**
     * Lists one text widget per locale below the title, with the language image at bottom-left and
     * the back button at top-right.
     */
    private static void paintLanguageMenu(Graphics g) {
        g.setColor(0xde4189);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        final int itemX = GameCanvas.screenWidth * 10 / 640;
        final int itemY = GameCanvas.screenHeight * 66 / 360;
        final int itemH = GameCanvas.screenHeight - itemY - itemX;
        final int itemW = GameCanvas.screenWidth - itemX * 2;

        g.setColor(0xbc417d);
        g.fillRect(itemX, itemY, itemW, itemH);

        TextUtil.drawString(g, 0, StringTable.get(110),
                itemX, itemY - itemX, 1);

        menuItems[0].setPosition(GameCanvas.screenWidth - itemX,
                itemX, Graphics.TOP | Graphics.RIGHT);
        menuItems[0].paint(g);
        
        g.drawImage(languageImage, 0, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

        int x = itemX + languageImage.getWidth();
        int w = itemW - languageImage.getWidth();

        // Rows start 16% down the panel, are spaced by each widget's height plus 8% of the panel
        // height, and are left-aligned at 28% of the width right of the image.
        int ay = itemY + itemH * 16 / 100;
        final int gap = itemH * 8 / 100;
        int ax = x + w * 28 / 100;

        
        for (int i = 1; i < menuItems.length; i++) {
            menuItems[i].setPosition(ax, ay,
                    Graphics.TOP | Graphics.LEFT);
            menuItems[i].paint(g);
            ay += menuItems[i].height + gap;
        }

        switch (selectedIndex) {
            case 0:

                clearMenu();
                initSettingsMenu();
                return;
            case 1:

            case 2:

            case 3:
            case 4:

            case 5:

            case 6:

            case 7:

            case 8:
                // Cases 1 to 8 share this handler, and item i stands for locale i - 1. A different
                // locale is applied and the menu rebuilt, so its widgets are created again from
                // StringTable; choosing the current locale only clears the press.
                if (StringTable.getLocaleIndex() != selectedIndex - 1) {
                    StartupScreens.changeLocale(selectedIndex - 1);
                    System.out.println(" selectedIdx 111 =  : : : "
                            + selectedIndex);
                    clearMenu();
                    initLanguageMenu();
                    return;
                }
                menuItems[selectedIndex].pressed = false;
                selectedIndex = -1;
                
                break;
        }
    }

    /**
     * Pause screen: a settings button at bottom-right, two text buttons in the panel each with a
     * wrapped caption below it, and the side image at the right edge.
     */
    private static void paintPauseMenu(Graphics g) {
        
        g.setColor(0x678bba);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        final int itemX = GameCanvas.screenHeight * 6 / 360;
        final int itemY = GameCanvas.screenWidth * 60 / 640;
        final int itemH = GameCanvas.screenHeight - itemY - itemX * 2 - menuItems[0].height;
        final int itemW = GameCanvas.screenWidth - itemX * 2;
        
        g.setColor(0x5c7a9e);
        g.fillRect(itemX, itemY, itemW, itemH);
        
        TextUtil.drawString(g, 0, StringTable.get(20),
                itemX, itemY - itemX, 1);
        
        g.drawImage(sideImage, GameCanvas.screenWidth - sideImage.getWidth(),
                GameCanvas.screenHeight - itemX * 2 - menuItems[0].height, Graphics.LEFT | (Graphics.BOTTOM));
        
        // Caption wrap width works out to the panel width less the side image width and one itemX.
        int textWidth = itemW - itemX * 2 - sideImage.getWidth() + itemX;
        
        menuItems[0].setPosition(GameCanvas.screenWidth - itemX,
                GameCanvas.screenHeight - itemX, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);
        
        // Both text buttons centre on menuItems[1].width between itemX and the left edge of the
        // side image, so item 2 is left-aligned with item 1 rather than centred on its own width.
        menuItems[1].setPosition(((itemX
                + GameCanvas.screenWidth - sideImage.getWidth() - menuItems[1].width)/2),
                itemY + itemX * 2, Graphics.TOP | Graphics.LEFT);
        menuItems[1].paint(g);
        
        menuItems[2].setPosition(((itemX
                + GameCanvas.screenWidth - sideImage.getWidth() - menuItems[1].width)/2),
                itemY + itemH / 2, Graphics.TOP | Graphics.LEFT);
        menuItems[2].paint(g);
        
        
        // Captions start below their buttons, item 1 at itemY + 2 * itemX and item 2 at the
        // panel's vertical middle; each line advances by the font 3 height plus itemX.
        int ty = itemY + itemX * 3 + menuItems[1].height + TextUtil.getFontHeight(3);
        
        Vector lines = TextUtil.wrapText(3, StringTable
                .get(24), textWidth);
        
        for ( int i = 0; i < lines.size(); i++ ) {

            TextUtil.drawString( g, 3, (String)lines.elementAt(i), itemX + itemX * 2,
                    ty, 
                    1 );
            ty += TextUtil.getFontHeight(3) + itemX;
        }
        
        int ty2 = itemY + itemH / 2 + itemX + menuItems[1].height + TextUtil.getFontHeight(3);
        
        lines = TextUtil.wrapText(3, StringTable.get(22),
                textWidth);
        
        for ( int i = 0; i < lines.size(); i++ ) {

            TextUtil.drawString( g, 3, (String)lines.elementAt(i), itemX + itemX * 2,
                    ty2, 
                    1 );
            
            ty2 += TextUtil.getFontHeight(3) + itemX;
        }
        
        switch (selectedIndex) {
            case 0:

                // Opening settings from here lets initSettingsMenu store MENU_PAUSE, because
                // clearMenu leaves currentMenu unchanged.
                clearMenu();
                initSettingsMenu();
                break;
            case 1:

                clearMenu();
                initMainMenu();
                return;
            case 2:

                clearMenu();
                // Leaves the menus through QuizGame.restartQuestion; no menu is initialised.
                QuizGame.restartQuestion();
                return;
        }
    }

    /**
     * Asks about a saved game: the prompt text at the top, two buttons left and right of the big
     * tiger image, and a back button to the main menu.
     */
    private static void paintResumeMenu(Graphics g) {
        g.setColor(0x678bba);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        final int itemX = GameCanvas.screenHeight * 12 / 360;
        final int itemY = GameCanvas.screenWidth * 70 / 640;
        final int itemH = GameCanvas.screenHeight - itemY - itemX * 2 - menuItems[0].height;
        final int itemW = GameCanvas.screenWidth - itemX * 2;
        
        g.setColor(0x5c7a9e);
        g.fillRect(itemX, itemY, itemW, itemH);

        Vector lines = TextUtil.wrapText(0, StringTable.get(26),
                GameCanvas.screenWidth - 2 * GameCanvas.screenWidth * 8 / 360);
        for ( int i = 0; i < lines.size(); i++ ) {
            TextUtil.drawString( g, 0, (String)lines.elementAt(i), GameCanvas.screenWidth / 2,
                    ( i + 1 ) * ( TextUtil.getFontHeight(0) - 2 + GameCanvas.screenWidth * 8 / 360 ), 0 );
        }
        
        g.drawImage(bigTigerImage, GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight - itemX * 2 - menuItems[0].height,
                 Graphics.HCENTER | Graphics.BOTTOM);

        menuItems[0].setPosition(GameCanvas.screenWidth - itemX,
                GameCanvas.screenHeight - itemX, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);

        // Both buttons are centred vertically at the panel top plus half the height the image
        // leaves free: with itemH 250 and a 150 high image that is itemY + 50.
        final int tigerY = itemY + (itemH - bigTigerImage.getHeight()) / 2;
        
        menuItems[1].setPosition(GameCanvas.screenWidth / 4,
                tigerY, Graphics.HCENTER | Graphics.VCENTER );
        menuItems[1].paint(g);

        menuItems[2].setPosition(GameCanvas.screenWidth * 3 / 4 - 3,
                tigerY,
                Graphics.HCENTER | Graphics.VCENTER );
        menuItems[2].paint(g);

        switch (selectedIndex) {
            case 0:
                clearMenu();
                initMainMenu();
                return;
            case 1:
                clearMenu();
                // Index 1 continues through restartQuestion; index 2 below discards the game with
                // resetGame and opens game options.
                QuizGame.restartQuestion();
                return;
            case 2:
                clearMenu();
                QuizGame.resetGame();
                initGameOptionsMenu();
                return;
        }
    }

    /**
     * High score name entry: seven character boxes edited with four arrow buttons, and a done
     * button painted once the name has text.
     */
    private static void paintNameEntryMenu(Graphics g) {
        
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        String name = "";
        int i;
        // The name is read slot by slot up to the first unset (-1) slot and then trimmed, so a
        // name of spaces alone is empty.
        for ( i = 0; i < MAX_NAME_LENGTH && nameIndices[i] >= 0; i++ ) {
            name += charSet[nameIndices[i]];
        }
        name = name.trim();

        // paint the title.
        Vector lines = TextUtil.wrapText(0, StringTable.get(36),
                GameCanvas.screenWidth * 4 / 5);

        final int height = TextUtil.getFontHeight(0);
        // The title block sits above the centre: lines step by twice the font height, with one
        // extra step after the first line.
        int ty = GameCanvas.screenHeight / 2 - height * (lines.size() + 1) * 2;
        for ( i = 0; i < lines.size(); i++ ) {
            TextUtil.drawString( g, 0, (String)lines.elementAt(i), GameCanvas.screenWidth / 2, ty, 0 );
            ty += height * 2;

            if ( 0 == i ) {
                ty += height * 2;
            }
        }

        // Boxes are twice the font height tall and two thirds of that wide, with a gap of a
        // quarter box width but at least 1. With a 16 pixel font that is 32 tall, 21 wide and a
        // gap of 5; seven boxes span 147 + 30 = 177, so on a 360 wide screen x starts at 180 - 88
        // = 92.
        final int buttonH = height * 2;
        final int width = buttonH * 2 / 3;
        int padding = width / 4;
        if ( padding < 1 ) {
            padding = 1;
        }
        int x = GameCanvas.screenWidth / 2 - ( width * MAX_NAME_LENGTH + padding
                * ( MAX_NAME_LENGTH - 1 ) ) / 2;

        final int y = GameCanvas.screenHeight * 3 / 4 - buttonH / 2;

        final int offset = isLandscape ? (GameCanvas.screenWidth * 10/360) : (GameCanvas.screenHeight * 10/360) ;
        
        menuItems[1].setPosition(x - offset, y + buttonH / 2, Graphics.VCENTER | Graphics.RIGHT);

        for ( i = 0; i < MAX_NAME_LENGTH; i++ ) {
            g.setColor(0x333333);
            // The up and down arrows are placed above and below whichever box holds the cursor, so
            // they move with it.
            if ( i == cursorPos ) {
                g.setColor(0x848484);

                menuItems[3].setPosition(x + width / 2, y - offset, Graphics.BOTTOM | Graphics.HCENTER );
                menuItems[4].setPosition(x + width / 2, y + offset + buttonH,
                        Graphics.TOP | Graphics.HCENTER );
            }

            g.fillRect(x, y, width, buttonH);
            // Index 0 is the space and -1 means unset; neither draws a character.
            if ( nameIndices[i] > 0 ) {
                TextUtil.drawString( g, 0, "" + charSet[nameIndices[i]], x + width / 2, y
                        + buttonH * 3 / 4, 0 );
            }
            x += width + padding;
        }

        // After the loop x is one gap past the last box, so subtracting padding puts the right
        // arrow offset pixels beyond it.
        menuItems[2].setPosition(x + offset - padding, y + buttonH / 2, Graphics.VCENTER | Graphics.LEFT);
        //paint
        menuItems[0].setPosition(offset, GameCanvas.screenHeight - offset, Graphics.BOTTOM | Graphics.LEFT);
        menuItems[1].paint(g);
        menuItems[2].paint(g);
        menuItems[3].paint(g);
        menuItems[4].paint(g);
                
        // The done button is painted only for a non-empty name, but it is still positioned, so its
        // case below checks the name again before saving.
        if (name.length() > 0) {
            menuItems[0].paint(g);
        }
        
        switch ( selectedIndex ) {
            case 0:
                menuItems[selectedIndex].pressed = false;
                if ( name.length() > 0 ) {
                    QuizGame.addHighScore(name);
                    clearMenu();

                    // Passing true makes initGameTimeoutMenu reset the timer with
                    // TimerStore.setTimer.
                    initGameTimeoutMenu(true);
                }

                break;

            case 1:
                if ( cursorPos > 0 ) {
                    cursorPos--;
                }

                menuItems[selectedIndex].pressed = false;
                break;

            case 2:
                if ( cursorPos < MAX_NAME_LENGTH - 1 ) {
                    // Moving right fills an unset slot with the space, so the name read above does
                    // not stop there and later characters stay part of the name.
                    if ( nameIndices[cursorPos] < 0 ) {
                        nameIndices[cursorPos] = 0;
                    }

                    cursorPos++;
                }

                menuItems[selectedIndex].pressed = false;
                break;

            case 3:

                // Up steps back through charSet and wraps from the space, or from an unset slot,
                // to the last character.
                if ( nameIndices[cursorPos] <= 0 ) {
                    nameIndices[cursorPos] = charSet.length - 1;
                } else {
                    nameIndices[cursorPos]--;
                }

                menuItems[selectedIndex].pressed = false;
                break;

            case 4:
                // Down from unset goes to index 1, the first character after the space; past the
                // last character it wraps to the space.
                if ( nameIndices[cursorPos] < 0 ) {
                    nameIndices[cursorPos] = 1;
                } else if ( ++nameIndices[cursorPos] > charSet.length - 1 ) {
                    nameIndices[cursorPos] = 0;
                }

                menuItems[selectedIndex].pressed = false;
                break;
            // No pending selection: return and leave selectedIndex as it is.
            default:
                return;
        }

        // Each handled case ends here with the selection cleared, so the screen stays active
        // unless done switched menus.
        selectedIndex = -1;
    }

    /**
     * Result screen after play: three buttons, the score scaled by a time factor, a streak message
     * and a progress bar image shifted by the best streak.
     */
    private static void paintGameTimeoutMenu(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        final int offset = isLandscape ? (GameCanvas.screenWidth * 10/360) : (GameCanvas.screenHeight * 10/360);
        final int height = TextUtil.getFontHeight(0);
        // timeFactor is 1000 minus TimerStore.tickTimer(0) and scales the shown score: a score of
        // 500 with timeFactor 400 shows 500 * 400 / 1000 = 200.
        final int timeFactor = (1000 - TimerStore.tickTimer(0));
        
        // Buttons are centred vertically halfway between the bottom of the progress label block
        // and screenHeight - 23 - offset.
        final int buttonY = ((offset + height) * 4 + progressLabel.getHeight() + (GameCanvas.screenHeight - 23 - offset )) / 2;
        // The width left after three buttons is split into four equal gaps: on a 360 wide screen
        // with 80 wide buttons the gap is 30, so the buttons start at 30, 140 and 250.
        final int buttonPadding = (GameCanvas.screenWidth - menuItems[0].width - menuItems[1].width - menuItems[2].width) / 4;
        
        menuItems[0].setPosition(buttonPadding, buttonY, Graphics.VCENTER | Graphics.LEFT);
        menuItems[0].paint(g);

        menuItems[1].setPosition(buttonPadding * 2 + menuItems[0].width, buttonY, Graphics.VCENTER | Graphics.LEFT);
        menuItems[1].paint(g);

        menuItems[2].setPosition(buttonPadding * 3 + menuItems[0].width + menuItems[1].width, buttonY, Graphics.VCENTER | Graphics.LEFT);
        menuItems[2].paint(g);

        int ty = offset + height;
        TextUtil.drawString(g, 0, StringTable.get(33), 
                GameCanvas.screenWidth / 2, ty, 0);

        ty += offset + height;
        TextUtil.drawString(g, 0, "" + QuizGame.getScore(0) * timeFactor / 1000, 
                GameCanvas.screenWidth / 2, ty, 0);

        ty += offset + height;
        // The streak message appears only while timeFactor is exactly 1000; its string index is 86
        // plus the best streak.
        if (timeFactor == 1000) {
            TextUtil.drawString(g, 0, StringTable.get(86 + QuizGame.getBestStreak()), 
                    GameCanvas.screenWidth / 2, ty, 0);
        }

        final int progressHeight = progressBar.getHeight();
        final int progressY = (offset + height) * 4 + progressHeight / 2;
        // The bar image moves left in proportion to timeFactor times the best streak. On a 360
        // wide screen with timeFactor 1000 and streak 3: 180 - 146 - 43 - 3000 * 1844 / 21000 = -9
        // - 263 = -272.
        final int progressX = GameCanvas.screenWidth / 2 - 146 - 43 - timeFactor * QuizGame.getBestStreak() * 1844 / 21000;
        
        g.drawImage(progressBar, progressX, progressY, 
                             Graphics.LEFT | Graphics.VCENTER);

        // The background is drawn after the bar, so it covers the bar where they overlap, and the
        // label goes on top of both.
        g.drawImage(progressBackground, 0, progressY + 1, 
                             Graphics.LEFT | Graphics.VCENTER);
        
        g.drawImage(progressLabel, GameCanvas.screenWidth / 2, progressY + 1, 
                             Graphics.HCENTER | Graphics.VCENTER);

        switch(selectedIndex) {
            case 0:
                clearMenu();
                QuizGame.resetGame();
                initMainMenu();
                
                selectedIndex = -1;
                return;

            case 1:
                clearMenu();
                QuizGame.resetGame();
                initGameOptionsMenu();
                
                selectedIndex = -1;
                return;

            case 2:
                clearMenu();
                // The result screen's back button calls initGameTimeoutMenu(false), so returning
                // here does not reset the timer.
                initPlayerOneResultMenu();
                
                selectedIndex = -1;
        }
    }

    /**
     * Single-player results: rows for score, time, accuracy and rating with a wrapped caption,
     * labels on the left and values in a right column.
     */
    private static void paintPlayerOneResultMenu(Graphics g) {
        g.setColor(0xde4189);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        final int offset = isLandscape ? (GameCanvas.screenWidth * 11 / 360) : 
            (GameCanvas.screenHeight * 11 / 360);
        final int height = TextUtil.getFontHeight(0);
        
        final int itemX = offset;
        final int itemY = GameCanvas.screenHeight * 92 / 640;
        final int itemW = GameCanvas.screenWidth - offset * 2;
        final int itemH = GameCanvas.screenHeight - itemY - offset * 2 - menuItems[0].height + 4;

        g.setColor(0xbc417d);
        g.fillRect(itemX, itemY, itemW, itemH);

        TextUtil.drawString(g, 0, StringTable.get(72),
                offset, itemY - offset, 1);

        // Row pitch is the font height plus two offsets; the first and third rows get the lighter
        // stripe, filled from offset + height above the row's text y.
        final int padding = height + offset * 2;
        
        // The label column is 71.3% of the panel width and values centre in the part right of the
        // divider strip: with itemX 11 and itemW 338, boxW is 240 and valueX is (11 + 240 + 11 +
        // 11 + 338) / 2 = 305.
        final int boxW = itemW * 713 / 1000;
        
        final int valueX = (itemX + boxW + offset + itemX + itemW) / 2;

        int ay = itemY + offset + height;
        final int ax = itemX + offset / 2;
        
        g.setColor(0xc65d90);
        g.fillRect(itemX, ay - offset - height, itemW, padding);
        TextUtil.drawString(g, 0, StringTable.get(73), ax, ay, 1);
        TextUtil.drawString(g, 0, "" + QuizGame.getScore(0), valueX, ay, 0);

        ay = ay + padding;
        TextUtil.drawString(g, 0, StringTable.get(74), ax, ay, 1);
        TextUtil.drawString(g, 0, QuizGame.formatTime(0), valueX, ay, 0);
        
        ay = ay + padding;
        g.fillRect(itemX, ay - offset - height, itemW, padding);
        
        TextUtil.drawString(g, 0, StringTable.get(75), ax, ay, 1);

        TextUtil.drawString(g, 0, QuizGame.formatAccuracy(0), valueX, ay, 0);

        ay = ay + padding;

        // The rating value shares its row with the first line of the string 76 caption, which
        // starts at the same ay.
        TextUtil.drawString(g, 0, "" + QuizGame.getRating(), valueX, ay, 0);

        // fill caption for average
        Vector lines = TextUtil.wrapText(0, StringTable.get(76),
                boxW - 50);

        for ( int i = 0; i < lines.size(); i++ ) {
            TextUtil.drawString( g, 0, (String)lines.elementAt(i), ax, ay, 1 );
            ay = ay + padding;
        }

        g.setColor(0xde4189);
        // Drawn in the page colour over the stripes, this strip forms the divider between labels
        // and values.
        g.fillRect(itemX + boxW, itemY, offset, itemH);

        menuItems[0].setPosition(GameCanvas.screenWidth - offset,
                GameCanvas.screenHeight - offset, Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);
        
        switch ( selectedIndex ) {
            case 0: // continue

                clearMenu();
                initGameTimeoutMenu(false);
                
                selectedIndex = -1;
        }
    }

    /**
     * Two-player results: a header naming the winner or a tie, then score, accuracy and time rows
     * in two value columns split by divider strips.
     */
    private static void paintTwoPlayersResultMenu(Graphics g) {
        g.setColor(0xde4189);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        final int offset = isLandscape ? (GameCanvas.screenWidth * 12 / 360) : 
            (GameCanvas.screenHeight * 12 / 360);
        final int height = TextUtil.getFontHeight(0);
        
        final int itemX = offset;
        final int itemY = GameCanvas.screenWidth * 90 / 640;
        final int itemW = GameCanvas.screenWidth - offset * 2;
        final int itemH = GameCanvas.screenHeight - itemY - offset - menuItems[0].height - 1;
        
        g.setColor(0xbc417d);
        g.fillRect(itemX, itemY, itemW, itemH);

        if ( QuizGame.getScore(0) == QuizGame.getScore(1) ) {
            // it's a tie.
            TextUtil.drawString( g, 0, StringTable.get(81), offset, itemY - offset, 1 );
        } else {
            // Header string 84 when player 0 scores higher and 85 otherwise; in both cases string
            // 80 is drawn above it in font 3.
            TextUtil.drawString( g, 0, StringTable.get(
                                QuizGame.getScore(0) > QuizGame.getScore(1) ?
                                84 : 85), 
                    offset, itemY - offset, 1 );
            
            // draw winner caption.
            TextUtil.drawString( g, 3, StringTable.get(80), offset, 
                    itemY - offset * 2 - TextUtil.getFontHeight(0), 1 );
        }

        final int padding = height + GameCanvas.screenHeight * 10/360 * 2;
        
        // firstDivider and secondDivider are the x offsets of the two column dividers, at 38.4% and
        // 67.4% of itemW. For example, itemW 600 gives 230 and 404. The two value columns are
        // centred between them.
        final int firstDivider = itemW * 384 / 1000;
        final int secondDivider = itemW * 674 / 1000;
        
        // Each value column is centred between the right edge of one divider strip and the next
        // boundary. With itemX 12, offset 12 and itemW 600, valueX_1 is (12 + 230 + 11 + 12 + 404)
        // / 2 = 334 and valueX_2 is (12 + 404 + 11 + 12 + 600) / 2 = 519.
        final int valueX_1 = (itemX + firstDivider + offset - 1 + itemX + secondDivider) / 2;
        
        final int valueX_2 = (itemX + secondDivider + offset - 1 + itemX + itemW) / 2;

        int ty = itemY + offset + height;

        TextUtil.drawString(g, 3, StringTable.get(82), valueX_1, ty, 0);
        TextUtil.drawString(g, 3, StringTable.get(83), valueX_2, ty, 0);

        ty += padding; // space for the headline.
        g.setColor(0xc65d90);
        // The stripe top uses the 10/360 height factor rather than offset.
        g.fillRect(itemX, ty - GameCanvas.screenHeight * 10 / 360 - height, itemW, padding);

        TextUtil.drawString(g, 0, StringTable.get(77), itemX + offset / 2, ty, 1);

        TextUtil.drawString(g, 0, "" + QuizGame.getScore(0), valueX_1, ty, 0);

        TextUtil.drawString(g, 0, "" + QuizGame.getScore(1), valueX_2, ty, 0);

        ty += padding;

        TextUtil.drawString(g, 0, StringTable.get(78), itemX + offset / 2, ty, 1);

        TextUtil.drawString(g, 0, QuizGame.formatAccuracy(0), valueX_1, ty, 0);

        TextUtil.drawString(g, 0, QuizGame.formatAccuracy(1), valueX_2, ty, 0);

        ty += padding;
        g.fillRect(itemX, ty - GameCanvas.screenHeight * 10 / 360 - height, itemW, padding);
        
        TextUtil.drawString(g, 0, StringTable.get(79), itemX + offset / 2, ty, 1);

        TextUtil.drawString(g, 0, QuizGame.formatTime(0), valueX_1, ty, 0);

        TextUtil.drawString(g, 0, QuizGame.formatTime(1), valueX_2, ty, 0);

        g.setColor(0xde4189);
        // Dividers are painted after the stripes so they cut through them.
        g.fillRect(itemX + firstDivider, itemY, offset - 1, itemH);
        g.fillRect(itemX + secondDivider, itemY, offset - 1, itemH);

        g.drawImage(twoPlayerImage, GameCanvas.screenWidth / 2 - 11,
                GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);

        menuItems[0].setPosition(GameCanvas.screenWidth - offset, GameCanvas.screenHeight - offset / 2,
                Graphics.BOTTOM | Graphics.RIGHT);
        menuItems[0].paint(g);

        menuItems[1].setPosition(offset, GameCanvas.screenHeight - offset / 2,
                Graphics.BOTTOM | Graphics.LEFT);
        menuItems[1].paint(g);

        switch (selectedIndex) {
            case 0: // rematch
                clearMenu();
                QuizGame.resetGame();
                initGameOptionsMenu();
                
                selectedIndex = -1;
                break;

            case 1: // exit
                clearMenu();
                QuizGame.resetGame();
                initMainMenu();
                
                selectedIndex = -1;
                return;
        }
    }

    /**
     * Builds the six main menu buttons and loads the title and logo; the array order must match
     * the cases in paintMainMenu, where items pair into rows 0-1, 2-3 and 4-5.
     */
    public static void initMainMenu() {
        menuItems = new Widget[6];

        menuItems[0] = new Widget(menuButtonBackground,
                StringTable.get(1),
            3);

        menuItems[1] = new Widget(menuButtonBackground,
                StringTable.get(2),
            3);

        menuItems[2] = new Widget(menuButtonBackground,
                StringTable.get(34),
            3);

        menuItems[3] = new Widget(menuButtonBackground,
                StringTable.get(5),
            3);

        menuItems[4] = new Widget(menuButtonBackground,
                StringTable.get(4),
            3);

        menuItems[5] = new Widget(menuButtonBackground,
                StringTable.get(6),
            3);

        // A failed load is printed and the menu is still shown.
        try {
            ResourceLoader.openPack("ui");
            mainTitle = ResourceLoader.loadImage(1);
            mainLogo = ResourceLoader.loadImage(131074);
        } catch (Exception e) {
            System.out.println("Fail to load main menu resources.");
            e.printStackTrace();
        }

        // Each init method ends with these three steps, so a press recorded on the previous screen
        // cannot carry over to the new one.
        currentMenu = MENU_MAIN;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * The two carousels start at index 0, and QuizGame is set to match, so starting without
     * touching them uses index 0.
     */
    private static void initGameOptionsMenu() {
        menuItems = new Widget[4];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
            3);

        menuItems[1] = new Widget(buttonBackground,
                StringTable.get(1),
            3);

        /* difficulty */
        menuItems[2] = new ItemCarousel(sliderLeftImage, sliderRightImage, 145,
                sliderRightImage.getHeight() / 3);

        ((ItemCarousel) menuItems[2]).addItem(StringTable.get(9),
                3);
        ((ItemCarousel) menuItems[2]).addItem(StringTable.get(10),
                3);

        ((ItemCarousel) menuItems[2]).setArrows(arrowLeft, arrowRight,
                arrowLeftSelected, arrowRightSelected, arrowLeft.getHeight() / 3);
        ((ItemCarousel) menuItems[2]).setCurrentIndex(0);
        // paintGameOptionsMenu changes this value only when the carousel is pressed.
        QuizGame.difficulty = 0;
        /* game mode */
        menuItems[3] = new ItemCarousel(sliderLeftImage, sliderRightImage, 145,
                sliderRightImage.getHeight() / 3);

        ((ItemCarousel) menuItems[3]).addItem(StringTable.get(30),
                3);
        ((ItemCarousel) menuItems[3]).addItem(StringTable.get(31),
                3);

        ((ItemCarousel)menuItems[3]).setCurrentIndex(0);
             
        ((ItemCarousel) menuItems[3]).setArrows(arrowLeft, arrowRight,
                arrowLeftSelected, arrowRightSelected, arrowLeft.getHeight() / 3);
        QuizGame.gameMode = 0;
        try {
            ResourceLoader.openPack("ui");
            gameOptionsTitle = ResourceLoader.loadImage(196614);
        } catch (Exception e) {
            System.out.println("Fail to load game options menu resources.");
            e.printStackTrace();
        }

        currentMenu = MENU_GAME_OPTIONS;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * Back and quit buttons: string 28 at index 0 returns to the main menu and string 27 at index
     * 1 quits.
     */
    private static void initExitMenu() {
        menuItems = new Widget[2];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(28),
            3);

        menuItems[1] = new Widget(buttonBackground,
                StringTable.get(27),
            3);

        try {
            ResourceLoader.openPack("ui");
            exitImage = ResourceLoader.loadImage(131076);
        } catch (Exception e) {
            System.out.println("Fail to load exit menu resources.");
            e.printStackTrace();
        }

        currentMenu = MENU_EXIT;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }
    
    /**
     * Same two buttons as the exit menu but no image load; the body text is string 8, read at
     * paint time.
     */
    private static void initAdSplashMenu() {
        menuItems = new Widget[2];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(28),
            3);

        menuItems[1] = new Widget(buttonBackground,
                StringTable.get(27),
            3);
        
        currentMenu = MENU_AD_SPLASH;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * Fills the scroll area with five rows, one per category index, alternating the two panel
     * colours and showing each category's name and score.
     */
    private static void buildLeaderboardList(int x, int y, int w, int h) {
        beginScrollArea(x, y, w, h);
        // Five rows of h / 5 never exceed h, so the list fits the view and no scrollbar is drawn.
        final int itemH = h / 5;
        int padding = w / 32;

        if ( padding < 1 ) {
            padding = 1;
        }

        for ( int i = 0; i < 5; i++ ) {
            // Rows are numbered from 1: row i shows i + 1, a dot and the category name.
            String ts = ( i + 1) + ". " + QuizGame.getCategoryName(i);

            Widget item = new Widget(w, itemH, ( i & 1 ) > 0 ? 0xbc417d : 0xc65d90);

            if ( ts.length() > 0 ) {
                item.addText(ts, 0, padding, 0, Graphics.LEFT | Graphics.VCENTER);
            }

            ts = "" + QuizGame.getCategoryScore(i);

            if ( ts.length() > 0 ) {
                item.addText(ts, 0, w / 4, 0,
                        Graphics.HCENTER | Graphics.VCENTER);
            }

            addItem(item);
        }

        listBuilt = true;
    }

    private static void initLeaderboardMenu() {
        menuItems = new Widget[2];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
            3);

        menuItems[1] = new ItemCarousel(sliderLeftImage, sliderRightImage, 145,
                sliderRightImage.getHeight() / 3);

        ((ItemCarousel) menuItems[1]).addItem(StringTable.get(9),
            3);

        ((ItemCarousel) menuItems[1]).addItem(StringTable.get(10),
            3);

        ((ItemCarousel) menuItems[1]).setCurrentIndex(0);
        ((ItemCarousel) menuItems[1]).setArrows(arrowLeft, arrowRight,
                arrowLeftSelected, arrowRightSelected, arrowLeft.getHeight() / 3);
        QuizGame.category = 0;
        // Clearing listBuilt makes the first paint build the list in the rectangle it derives from
        // the screen size.
        listBuilt = false;
        currentMenu = MENU_LEADERBOARD;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * Wraps help string 109 into lines and adds one widget per line, one and a half font heights
     * tall, so the list scrolls line by line.
     */
    private static void buildHelpList(int x, int y, int w, int h) {
        beginScrollArea(x, y, w, h);

        final int lineHeight = TextUtil.getFontHeight(0) / 2;
        int pad = w / 32;

        if ( pad < 1 ) {
            pad = 1;
        }

        final int bw = w / 32;
        final int scrollbarMin = 6;
        
        // The wrap width leaves the left pad plus the scrollbar width the paint will use, 1/32 of
        // w but at least 6: for w 300 that is 300 - 9 - 9 = 282, for w 150 it is 150 - 4 - 6 =
        // 140.
        Vector lines = TextUtil.wrapText(
                0,
                StringTable.get(109),
                w - pad - ( bw >= scrollbarMin ? bw : scrollbarMin ));

        for ( int i = 0; i < lines.size(); i++ ) {
            String ts = (String)lines.elementAt(i);
            Widget item = new Widget(w, TextUtil.getFontHeight(0) + lineHeight, 0xbc417d);

            if ( ts.length() > 0 ) {
                item.addText(ts, 0, pad, 0,
                        Graphics.LEFT | Graphics.VCENTER);
            }

            addItem(item);
        }

        helpBuilt = true;
    }

    /** Initialize help menu items and resources. */
    private static void initHelpMenu() {
        menuItems = new Widget[2];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
                3);

        menuItems[1] = new Widget(buttonBackground,
                StringTable.get(35),
                3);

        helpBuilt = false;

        try {
            ResourceLoader.openPack("ui");
            tipImage = ResourceLoader.loadImage(11);
        } catch (Exception e) {
            System.out.println("Fail to load help menu resources.");
            e.printStackTrace();
        }
        currentMenu = MENU_HELP;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * The sound carousel starts at Sound.mode; language and credits are plain buttons on the
     * options background.
     */
    private static void initSettingsMenu() {
        menuItems = new Widget[4];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
            3);
        
        menuItems[1] = new ItemCarousel(sliderLeftImage, sliderRightImage, 145,
                sliderRightImage.getHeight() / 3);

        ((ItemCarousel)menuItems[1]).addItem(StringTable.get(18),
            3);
        ((ItemCarousel)menuItems[1]).addItem(StringTable.get(19),
            3);

        ((ItemCarousel)menuItems[1]).setCurrentIndex(Sound.mode);
        ((ItemCarousel)menuItems[1]).setArrows(arrowLeft, arrowRight,
                arrowLeftSelected, arrowRightSelected, arrowLeft.getHeight() / 3);
         
        menuItems[2] = new Widget(optionsBackground,
                StringTable.get(110),
            3);

        menuItems[3] = new Widget(optionsBackground,
                StringTable.get(120),
            3);

        try {
            ResourceLoader.openPack("ui");
            optionsTitle = ResourceLoader.loadImage(10);
        } catch (Exception e) {
            System.out.println("Fail to load options menu resources.");
            e.printStackTrace();
        }

        // Runs before currentMenu is overwritten: entering from main or pause stores the origin,
        // while returning from language or credits keeps the stored one.
        if (currentMenu == MENU_PAUSE || currentMenu == MENU_MAIN) {
            previousMenu = currentMenu;
        }
        
        currentMenu = MENU_SETTINGS;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }
    
    /**
     * Same construction as buildHelpList, with about string 124.
     */
    private static void buildAboutList(int x, int y, int w, int h) {
        beginScrollArea(x, y, w, h);

        final int lineHeight = TextUtil.getFontHeight(0) / 2;
        int pad = w / 32;

        if ( pad < 1 ) {
            pad = 1;
        }

        final int bw = w / 32;
        final int scrollbarMin = 6;
        
        Vector lines = TextUtil.wrapText(
                0,
                StringTable.get(124),
                w - pad - ( bw >= scrollbarMin ? bw : scrollbarMin ));

        for ( int i = 0; i < lines.size(); i++ ) {
            String ts = (String)lines.elementAt(i);
            Widget item = new Widget(w, TextUtil.getFontHeight(0) + lineHeight, 0xbc417d);

            if ( ts.length() > 0 ) {
                item.addText(ts, 0, pad, 0,
                        Graphics.LEFT | Graphics.VCENTER);
            }

            addItem(item);
        }

        aboutBuilt = true;
    }
    
    /**
     * A single back button; clearing aboutBuilt makes the next paint rebuild the list for this
     * screen's rectangle.
     */
    private static void initAboutMenu() {
        menuItems = new Widget[1];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
                3);

        aboutBuilt = false;
        try {
            ResourceLoader.openPack("ui");
            aboutImage = ResourceLoader.loadImage(0);
        } catch (Exception e) {
            System.out.println("Fail to load about menu resources.");
            e.printStackTrace();
        }

        currentMenu = MENU_ABOUT;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }
    
    private static void initCreditsMenu() {
        menuItems = new Widget[1];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
                3);

        creditsBuilt = false;
        currentMenu = MENU_CREDITS;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * Same construction as buildHelpList, with credits string 119 in the nearly full-screen
     * rectangle.
     */
    private static void buildCreditsList(int x, int y, int w, int h) {
        beginScrollArea(x, y, w, h);

        final int lineHeight = TextUtil.getFontHeight(0) / 2;
        int pad = w / 32;

        if ( pad < 1 ) {
            pad = 1;
        }

        final int bw = w / 32;
        final int scrollbarMin = 6;
        
        Vector lines = TextUtil.wrapText(
                0,
                StringTable.get(119),
                w - pad - ( bw >= scrollbarMin ? bw : scrollbarMin ));

        for ( int i = 0; i < lines.size(); i++ ) {
            String ts = (String)lines.elementAt(i);
            Widget item = new Widget(w, TextUtil.getFontHeight(0) + lineHeight, 0xbc417d);

            if ( ts.length() > 0 ) {
                item.addText(ts, 0, pad, 0,
                        Graphics.LEFT | Graphics.VCENTER);
            }

            addItem(item);
        }

        creditsBuilt = true;
    }
    
    private static void initLanguageMenu() {
        // Slot 0 is back, and each following slot is one language, so the array size follows
        // StringTable.getLocaleCount().
        menuItems = new Widget[1 + StringTable.getLocaleCount()];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
            3);

        for (int i = 1; i < menuItems.length; i++) {
            // Item i shows string 111 + i - 1, so locale 0 is labelled with string 111.
            menuItems[i] = new Widget(StringTable.get(111 + i - 1),
                0);
        }
        System.out.println(" LANGUAGE_ITEM_NUMBER  ===  1");
        System.out.println(" APLocale.getLocaleIdx()  ===  " + StringTable.getLocaleIndex());
        System.out.println(" ((LANGUAGE_ITEM_NUMBER + APLocale.getLocaleIdx()))  ===  " + (1
                + StringTable.getLocaleIndex()));

        try {
            ResourceLoader.openPack("ui");
            languageImage = ResourceLoader.loadImage(327680);
        } catch (Exception e) {
            System.out.println("Fail to load language menu resources.");
            e.printStackTrace();
        }

        currentMenu = MENU_LANGUAGE;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }
    
    /**
     * The default entry plays the click sound.
     */
    public static void initPauseMenu() {
        initPauseMenu(true);
    }

    public static void initPauseMenu(boolean click) {
        // The click flag only controls whether the click sound plays first. The timer store is
        // written in both cases.
        if (click)
            TimerStore.playSound(TimerStore.SOUND_CLICK);
        
        TimerStore.saveToStore();

        // Index 0 opens settings, 1 returns to the main menu and 2 calls QuizGame.restartQuestion,
        // as handled in paintPauseMenu.
        menuItems = new Widget[3];

        menuItems[1] = new Widget(StringTable.get(23),
                0);

        menuItems[2] = new Widget(StringTable.get(21),
                0);

        menuItems[0] = new Widget(panelBackground,
                StringTable.get(5),
            3);

        try {
            ResourceLoader.openPack("ui");
            sideImage = ResourceLoader.loadImage(12);
        } catch (Exception e) {
            System.out.println("Fail to load menu resources.");
            e.printStackTrace();
        }

        currentMenu = MENU_PAUSE;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * Built when Play is chosen with a saved game; index 1 continues it and index 2 discards it.
     */
    private static void initResumeMenu() {
        menuItems = new Widget[3];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
            3);

        menuItems[1] = new Widget(secondaryButtonBackground,
                StringTable.get(27),
            3);

        menuItems[2] = new Widget(tertiaryButtonBackground,
                StringTable.get(25),
            3);

        try {
            ResourceLoader.openPack("ui");
            bigTigerImage = ResourceLoader.loadImage(327681);
        } catch (Exception e) {
            System.out.println("Fail to big tiger.");
            e.printStackTrace();
        }

        currentMenu = MENU_PAUSE_ASK;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * String 70 leads to the main menu and string 71 to game options, here and in the timeout
     * menu, though their indices differ between the two screens.
     */
    public static void initTwoPlayersResultMenu() {
        menuItems = new Widget[2];

        menuItems[1] = new Widget(buttonBackground,
                StringTable.get(70),
            3);

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(71),
            3);

        try {
            ResourceLoader.openPack("ui");
            twoPlayerImage = ResourceLoader.loadImage(196613);
        } catch (Exception e) {
            System.out.println("Fail to load menu resources.");
            e.printStackTrace();
        }

        currentMenu = MENU_TWO_PLAYERS_RESULT;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * Only a back button, which returns to the timeout screen without resetting the timer.
     */
    private static void initPlayerOneResultMenu() {
        menuItems = new Widget[1];

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(29),
            3);

        currentMenu = MENU_PLAYER_ONE_RESULT;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * Builds four arrow widgets, a done button, the character set and seven unset slots, with the
     * cursor on the first slot.
     */
    public static void initNameEntryMenu() {
        final int offset = isLandscape ? (GameCanvas.screenWidth * 10/360) : (GameCanvas.screenHeight * 10/360);

        // 5 buttons.
        menuItems = new Widget[5];

        // Each arrow widget is offset * 2 larger than its image in both directions.
        menuItems[1] = new Widget( // left
                arrowLeft.getWidth() + offset * 2,
                arrowLeft.getHeight() + offset * 2, 0);

        menuItems[1].addImage(arrowLeft, offset, 0, Graphics.HCENTER | Graphics.VCENTER);

        menuItems[2] = new Widget( // right
                arrowRight.getWidth() + offset * 2,
                arrowRight.getHeight() + offset * 2, 0);

        menuItems[2].addImage(arrowRight, -offset, 0, Graphics.HCENTER | Graphics.VCENTER);

        menuItems[3] = new Widget( // up
                arrowUp.getWidth() + offset * 2,
                arrowUp.getHeight() + offset * 2, 0);

        menuItems[3].addImage(arrowUp, 0, offset, Graphics.HCENTER | Graphics.VCENTER);

        menuItems[4] = new Widget( // down
                arrowDown.getWidth() + offset * 2,
                arrowDown.getHeight() + offset * 2, 0);

        menuItems[4].addImage(arrowDown, 0, -offset, Graphics.HCENTER | Graphics.VCENTER);

        menuItems[0] = new Widget(buttonBackground,
                StringTable.get(12),
            3);

        String alphabet = StringTable.get(37);
        // One extra slot holds the space at index 0.
        charSet = new char[alphabet.length() + 1];
        charSet[0] = ' ';

        for ( int i = 0; i < charSet.length - 1; i++ ) {
            charSet[i + 1] = alphabet.charAt(i);
        }

        nameIndices = new int[MAX_NAME_LENGTH];

        for ( int i = 0; i < MAX_NAME_LENGTH; i++ ) {
            nameIndices[i] = -1;
        }

        cursorPos = 0;
        currentMenu = MENU_NAME_ENTRY;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    public static void initGameTimeoutMenu(boolean fresh) {
        menuItems = new Widget[3];

        // Index 2 (string 69) opens the single-player result screen, index 0 the main menu and
        // index 1 game options.
        menuItems[2] = new Widget(dialogButtonBackground,
                StringTable.get(69),
            3);

        menuItems[0] = new Widget(dialogButtonBackground,
                StringTable.get(70),
            3);

        menuItems[1] = new Widget(dialogButtonBackground,
                StringTable.get(71),
            3);

        try {
            ResourceLoader.openPack("ui");
            progressBar = ResourceLoader.loadImage(65536);
            progressLabel = ResourceLoader.loadImage(131072);
            progressBackground = ResourceLoader.loadImage(131073);
        } catch (Exception e) {
            System.out.println("Fail to load menu resources.");
            e.printStackTrace();
        }

        // Only a fresh entry (fresh true) resets the timer. Returning from the result screen passes
        // false, so the shown values are kept.
        if (fresh)
            TimerStore.setTimer( 1000, 0 );
        
        currentMenu = MENU_GAME_TIMEOUT;
        GameCanvas.showMenuScreen();
        selectedIndex = -1;
    }

    /**
     * Drops the current widgets and the per-screen images. It leaves currentMenu, selectedIndex,
     * the scroll list and the shared images from loadResources alone; initSettingsMenu relies on
     * currentMenu still holding the menu being left.
     */
    private static void clearMenu() {
        menuItems = null;

        mainTitle = null;
        mainLogo = null;

        optionsTitle = null;
        gameOptionsTitle = null;

        sideImage = null;
        bigTigerImage = null;

        twoPlayerImage = null;
        exitImage = null;
        tipImage = null;

        aboutImage = null;
        charSet = null;

        nameIndices = null;

        progressBar = null;
        progressLabel = null;
        progressBackground = null;
    }

    // User input handlers.
    public static void pointerPressed(int x, int y) {
        // Sets each widget's pressed flag to whether it contains the point.
        for ( int i = 0; i < menuItems.length; i++ ) {
            menuItems[i].pressed = menuItems[i].contains(x, y);
        }

        // A press inside the scroll view, edges excluded, records y so the first drag step scrolls
        // from here.
        if ( scrollItems != null
                && ( ( viewX < x ) && ( viewX + viewW > x )
                        && ( viewY < y ) && ( viewY + viewH > y ) ) ) {
            lastDragY = y;
        }
    }

    /**
     * Plays the click and records the first widget, in array order, that contains the release
     * point. Nothing is recorded while a selection is still pending; the paint of the current menu
     * performs the action.
     */
    public static void pointerReleased(int x, int y) {
        for ( int i = 0; i < menuItems.length; i++ ) {
            if ( menuItems[i].contains(x, y) && selectedIndex < 0 ) {
                TimerStore.playSound(TimerStore.SOUND_CLICK);
                selectedIndex = i;
                return;
            }
        }
    }

    /**
     * Pressed flags follow the pointer, so dragging off a widget clears its flag.
     */
    public static void pointerDragged(int x, int y) {
        for ( int i = 0; i < menuItems.length; i++ ) {
            menuItems[i].pressed = menuItems[i].contains(x, y);
        }

        if ( scrollItems != null
                && ( ( viewX < x ) && ( viewX + viewW > x )
                        && ( viewY < y ) && ( viewY + viewH > y ) ) ) {
            // Dragging upward, with y falling, raises scrollOffset and moves the content up. The
            // upper clamp comes first so that a list shorter than the view ends at 0: with
            // scrollHeight 150 and viewH 200 it clamps to -50, then to 0.
            scrollOffset += lastDragY - y;

            if ( scrollOffset > scrollHeight - viewH ) {
                scrollOffset = scrollHeight - viewH;
            }

            if ( scrollOffset < 0 ) {
                scrollOffset = 0;
            }

            lastDragY = y;
        }
    }

    /** Begins scroll area by initializing essential fields. */
    private static void beginScrollArea(int x, int y, int w, int h) {
        // Replaces any previous list with an empty one and resets offset and height, so a rebuilt
        // list starts at the top.
        if ( scrollItems != null ) {
            scrollItems = null;
        }

        viewX = x;
        viewY = y;
        viewW = w;
        viewH = h;
        scrollOffset = 0;
        scrollHeight = 0;
        scrollItems = new Vector();
    }

    /** Adds specified "item" in the "scrollItems" vector. */
    private static void addItem(Widget item) {
        // The total height sets the scroll range and the scrollbar size.
        scrollHeight += item.height;
        scrollItems.addElement(item);
    }

    /** Paint regional menu items. */
    private static void paintScrollArea(Graphics g, int scrollbarWidth,
            int scrollbarColor) {
        // Items are clipped to the view minus the scrollbar column; the clip is not restored on
        // return.
        g.setClip(viewX, viewY, viewW - scrollbarWidth, viewH);

        Widget item;
        // ty is each item's top relative to the view; drawing stops once an item would start below
        // the view, and items ending above it are skipped.
        int ty = -scrollOffset;

        for ( int i = 0; i < scrollItems.size(); i++ ) {
            item = (Widget) scrollItems.elementAt(i);

            if ( ty > viewH ) {
                break;
            }

            int itemY = ty;
            ty += item.height;

            if ( itemY + item.height >= 0 ) {
                item.setPosition( viewX + viewW / 2, viewY + itemY, Graphics.HCENTER | Graphics.TOP );
                item.paint(g);
            }
        }

        // The scrollbar is drawn only when the content is taller than the view, which also keeps
        // the divisor scrollHeight - viewH above zero.
        if ( scrollHeight > viewH ) {
            g.setClip(viewX, viewY, viewW, viewH);
            g.setColor(scrollbarColor);
            g.drawRect(viewX + viewW - scrollbarWidth,
                    viewY,
                    scrollbarWidth - 1,
                    viewH - 1);

            // Thumb height is the visible fraction of the track inset 2 pixels at each end, at
            // least 4. With viewH 200 and scrollHeight 500 it is 196 * 200 / 500 = 78; its top
            // moves over the remaining 200 - 4 - 78 = 118 pixels in proportion to scrollOffset,
            // reaching the end at the maximum offset of 300.
            int scrollbarHeight = (viewH - 4)
                    * viewH / scrollHeight;

            if ( scrollbarHeight < 4 ) {
                scrollbarHeight = 4;
            }

            int scrollbarY = viewY + 2 +
                             (viewH - 4 - scrollbarHeight) *
                             scrollOffset / (scrollHeight - viewH);
            
            g.fillRect(
                    viewX + viewW - scrollbarWidth + 2,
                    scrollbarY,
                    scrollbarWidth - 4,
                    scrollbarHeight);
        }
    }

    /**
     * With scrollItems null, presses and drags in the old view rectangle no longer scroll.
     */
    private static void clearItems() {
        scrollItems = null;
    }
}
