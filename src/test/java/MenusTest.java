import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        Midlet.start();
    }

    @Test
    public void job01StartShowsSplashesLanguageListThenMainMenu() throws Exception {
        List<Integer> states = new ArrayList<>();
        Midlet.await("the language list", () -> {
            int s = Midlet.num("StartupScreens", "stateId");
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
        Midlet.tap(((Object[]) Midlet.get("StartupScreens", "localeButtons"))[1]);
        Midlet.await("the loading splash", () -> Midlet.num("StartupScreens", "stateId") == 4);
        Midlet.await("the main menu", () -> Midlet.menu() == 0);
        assertEquals(1, Midlet.call("StringTable", "getLocaleIndex"));
        assertEquals("Jouer", Midlet.string(1));
        int[][][] ids = (int[][][]) Midlet.get("QuizGame", "questionIds");
        assertEquals(2, ids[0][5].length);
        assertNotNull(Midlet.get("MenuController", "buttonBackground"));
    }

    @Test
    public void job03MainMenuOpensEachItemAndHidesTheServicePage() throws Exception {
        Midlet.await("the main menu is drawn", () -> (Boolean) Midlet.field(Midlet.item(5), "placed"));
        assertFalse("no Mg-Url, no service item", (Boolean) Midlet.field(Midlet.item(4), "placed"));
        int[] opens = {MenuController.MENU_GAME_OPTIONS, MenuController.MENU_LEADERBOARD, MenuController.MENU_HELP,
            MenuController.MENU_SETTINGS, -1, MenuController.MENU_EXIT};
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] < 0) {
                continue;
            }
            Midlet.tapItem(i);
            assertEquals("main menu item " + i, opens[i], Midlet.menu());
            Midlet.tapItem(0);
            assertEquals(MenuController.MENU_MAIN, Midlet.menu());
        }
    }
}
