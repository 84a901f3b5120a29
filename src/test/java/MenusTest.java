/*
 * One start of the game, shared by every test in this class and stepped through in name order, so
 * each test leaves the game in the menu the next one expects. The `job` tests sort before the
 * `rules` tests because upper-case letters sort before lower-case ones. The game is driven only
 * through `Midlet`, by taps on the host's screen or by direct calls to `MenuController`'s pointer
 * handlers. Its state is then read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One start of the game: the startup, the language list and the menus around the quiz. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // No properties are given, so no Mg-Url is set; job03 relies on this to find the service
        // item hidden.
        Midlet.start();
    }

    @Test
    public void job01StartShowsSplashesLanguageListThenMainMenu() throws Exception {
        // Holds each distinct `stateId` in the order it was seen, so a state that lasts many polls
        // is recorded once.
        List<Integer> states = new ArrayList<>();
        Midlet.await("the language list", () -> {
            int s = Midlet.num("StartupScreens", "stateId");
            // The comparison unboxes the stored Integer, so it compares values rather than
            // references.
            if (states.isEmpty() || states.get(states.size() - 1) != s) {
                states.add(s);
            }
            return s == 3;
        });
        assertEquals("logo, second splash, AP splash, language list", "[0, 1, 2, 3]", states.toString());
        assertEquals(0, Midlet.call("StringTable", "getLocaleIndex"));
        assertEquals(2, ((Object[]) Midlet.get("StartupScreens", "localeButtons")).length);
    }

    @Test
    public void job02ChoosingALanguageLoadsItAndOpensTheMainMenu() throws Exception {
        // Tapping button 0 chooses locale 0, the first entry of `localeSuffixes`.
        Midlet.tap(((Object[]) Midlet.get("StartupScreens", "localeButtons"))[0]);
        Midlet.await("the loading splash", () -> Midlet.num("StartupScreens", "stateId") == 4);
        Midlet.await("the main menu", () -> Midlet.menu() == 0);
        assertEquals(0, Midlet.call("StringTable", "getLocaleIndex"));
        assertEquals("Play", Midlet.string(1));
        // Read only after the main menu opens, because the questions are loaded while the loading
        // splash shows.
        int[][][] ids = (int[][][]) Midlet.get("QuizGame", "questionIds");
        assertEquals(2, ids[0][5].length);
        assertNotNull(Midlet.get("MenuController", "buttonBackground"));
    }

    @Test
    public void job03MainMenuOpensEachItemAndHidesTheServicePage() throws Exception {
        // Waits for item 5 because the items are placed only once a frame draws them.
        Midlet.await("the main menu is drawn", () -> Midlet.placed(Midlet.item(5)));
        assertFalse("no Mg-Url, no service item", Midlet.placed(Midlet.item(4)));
        // Maps main menu item i to the menu it opens; -1 marks item 4, which is hidden without
        // Mg-Url and so skipped.
        int[] opens = {MenuController.MENU_GAME_OPTIONS, MenuController.MENU_LEADERBOARD, MenuController.MENU_HELP,
            MenuController.MENU_SETTINGS, -1, MenuController.MENU_EXIT};
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] < 0) {
                continue;
            }
            Midlet.tapItem(i);
            assertEquals("main menu item " + i, opens[i], Midlet.menu());
            // Item 0 of each submenu leads back to the main menu; the next assertion checks that.
            Midlet.tapItem(0);
            assertEquals(MenuController.MENU_MAIN, Midlet.menu());
        }
    }

    /**
     * Taps the centre of a carousel's arrow without waiting for it to be placed; callers use it
     * only after the carousel's menu is drawn.
     */
    private static void tapArrow(Object carousel, String arrow) throws Exception {
        Object button = Midlet.field(carousel, arrow);
        Midlet.tap(Midlet.centreX(button), Midlet.centreY(button));
    }

    /**
     * A list row is a widget whose `children` Vector holds its cells; on the leaderboard, cell 1
     * is the rank and name and cell 2 the score.
     */
    private static String rowText(int row, int child) throws Exception {
        Vector rows = (Vector) Midlet.get("MenuController", "scrollItems");
        return (String) Midlet.field(((Vector) Midlet.field(rows.elementAt(row), "children")).elementAt(child), "text");
    }

    @Test
    public void job08LeaderboardShowsFiveDefaultRanksOfTheChosenDifficulty() throws Exception {
        Midlet.tapItem(1);
        Midlet.await("the list", () -> (Boolean) Midlet.get("MenuController", "listBuilt"));
        assertEquals(5, ((Vector) Midlet.get("MenuController", "scrollItems")).size());
        assertEquals("1. " + Midlet.string(51), rowText(0, 1));
        assertEquals("1250", rowText(0, 2));
        assertEquals("5. " + Midlet.string(55), rowText(4, 1));
        // Moving the difficulty carousel to the next item switches `category` to 1, and the list
        // is then rebuilt with the hard table.
        tapArrow(Midlet.item(1), "nextButton");
        Midlet.await("the hard table", () -> Midlet.num("QuizGame", "category") == 1
                && (Boolean) Midlet.get("MenuController", "listBuilt"));
        assertEquals("2500", rowText(0, 2));
        assertEquals("500", rowText(4, 2));
        Midlet.tapItem(0);
    }

    @Test
    public void job09HelpScrollsByDragAndOpensAbout() throws Exception {
        Midlet.tapItem(2);
        Midlet.await("the help text", () -> (Boolean) Midlet.get("MenuController", "helpBuilt"));
        assertTrue(((Vector) Midlet.get("MenuController", "scrollItems")).size() > 3);
        int x = Midlet.num("MenuController", "viewX") + 20;
        int y = Midlet.num("MenuController", "viewY") + 100;
        Midlet.display().pointerPressed(x, y);
        // A drag of 30 pixels upward scrolls the text by exactly 30, so the await below tests a
        // one-to-one mapping.
        Midlet.display().pointerDragged(x, y - 30);
        Midlet.await("the text scrolls", () -> Midlet.num("MenuController", "scrollOffset") == 30);
        Midlet.display().pointerReleased(x, y - 30);
        Midlet.tapItem(1);
        assertEquals(MenuController.MENU_ABOUT, Midlet.menu());
        Midlet.await("the about text", () -> (Boolean) Midlet.get("MenuController", "aboutBuilt"));
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_HELP, Midlet.menu());
        Midlet.tapItem(0);
    }

    @Test
    public void job10SettingsSwitchSoundAndReturnWhereOpened() throws Exception {
        Midlet.tapItem(3);
        // Stays correct only because `restart` is not used here, so this check sees the first
        // start's default.
        assertEquals("the host lists no audio type: off on a first start", 1, Midlet.num("lib.Sound", "mode"));
        tapArrow(Midlet.item(1), "prevButton");
        Midlet.await("sound on", () -> Midlet.num("lib.Sound", "mode") == 0);
        tapArrow(Midlet.item(1), "nextButton");
        Midlet.await("sound off", () -> Midlet.num("lib.Sound", "mode") == 1);
        Midlet.tapItem(2);
        assertEquals(MenuController.MENU_LANGUAGE, Midlet.menu());
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_SETTINGS, Midlet.menu());
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_MAIN, Midlet.menu());
    }

    @Test
    public void job11LanguageMenuSwitchesStringsFontsAndQuestions() throws Exception {
        Midlet.tapItem(3);
        Midlet.tapItem(2);
        // Keeps the slot 1 glyph image and the question table as they were before the switch. The
        // reference checks below then show that both were rebuilt.
        Object fonts = ((Object[]) Midlet.get("lib.TextUtil", "images"))[1];
        Object ids = Midlet.get("QuizGame", "questionIds");
        // Item 2 of the language menu selects locale 1; the menu stays open after the choice.
        Midlet.tapItem(2);
        assertEquals(MenuController.MENU_LANGUAGE, Midlet.menu());
        assertEquals(1, Midlet.call("StringTable", "getLocaleIndex"));
        assertEquals("Jouer", Midlet.string(1));
        assertTrue(fonts != ((Object[]) Midlet.get("lib.TextUtil", "images"))[1]);
        assertTrue(ids != Midlet.get("QuizGame", "questionIds"));
        // Returns to settings, which job12 expects as its starting menu.
        Midlet.tapItem(0);
    }

    @Test
    public void job12CreditsOpenFromSettingsAndReturnThere() throws Exception {
        assertEquals(MenuController.MENU_SETTINGS, Midlet.menu());
        Midlet.tapItem(3);
        assertEquals(MenuController.MENU_CREDITS, Midlet.menu());
        Midlet.await("the credits text", () -> (Boolean) Midlet.get("MenuController", "creditsBuilt"));
        assertTrue(((Vector) Midlet.get("MenuController", "scrollItems")).size() > 1);
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_SETTINGS, Midlet.menu());
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_MAIN, Midlet.menu());
    }

    @Test
    public void rulesCarouselMovesOnceOnPressThenRelease() throws Exception {
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_GAME_OPTIONS, Midlet.menu());
        Object mode = Midlet.item(3);
        Object next = Midlet.field(mode, "nextButton");
        Midlet.await("the arrows are drawn", () -> Midlet.placed(next));
        // Calls the handler directly, so the press has taken effect by the time the next line
        // checks it; the move happens only on release.
        Midlet.call("MenuController", "pointerPressed", Midlet.centreX(next), Midlet.centreY(next));
        assertTrue((Boolean) Midlet.field(next, "pressed"));
        assertEquals(0, Midlet.field(mode, "currentIndex"));
        Midlet.call("MenuController", "pointerReleased", Midlet.centreX(next), Midlet.centreY(next));
        assertEquals(1, Midlet.field(mode, "currentIndex"));
        Midlet.await("the mode is taken", () -> Midlet.num("QuizGame", "gameMode") == 1);
        tapArrow(mode, "nextButton");
        // Moving past the last item changes no state to await, so a fixed pause gives the game
        // time to act before the index is checked.
        Thread.sleep(300);
        assertEquals("no item past the last", 1, Midlet.field(mode, "currentIndex"));
        tapArrow(mode, "prevButton");
        Midlet.await("back to one player", () -> Midlet.num("QuizGame", "gameMode") == 0);
        Midlet.tapItem(0);
    }

    @Test
    public void rulesScrollStopsAtBothEnds() throws Exception {
        Midlet.tapItem(2);
        Midlet.await("the help text", () -> (Boolean) Midlet.get("MenuController", "helpBuilt"));
        int x = Midlet.num("MenuController", "viewX") + 20;
        int y = Midlet.num("MenuController", "viewY") + 10;
        int h = Midlet.num("MenuController", "viewH");
        // Each press and upward drag scrolls by h - 20. Two drags together exceed the scrollable
        // range, so the offset must stop at `scrollHeight` - h.
        Midlet.call("MenuController", "pointerPressed", x, y + h - 20);
        Midlet.call("MenuController", "pointerDragged", x, y);
        Midlet.call("MenuController", "pointerPressed", x, y + h - 20);
        Midlet.call("MenuController", "pointerDragged", x, y);
        assertEquals(Midlet.num("MenuController", "scrollHeight") - h, Midlet.num("MenuController", "scrollOffset"));
        Midlet.call("MenuController", "pointerPressed", x, y);
        Midlet.call("MenuController", "pointerDragged", x, y + h - 20);
        // The second drag, made without a new press, pushes 5 pixels further past the top,
        // checking that the offset stays clamped at 0.
        Midlet.call("MenuController", "pointerDragged", x, y + h - 15);
        assertEquals(0, Midlet.num("MenuController", "scrollOffset"));
        Midlet.call("MenuController", "pointerReleased", x, y + h - 15);
        Midlet.tapItem(0);
    }
}
