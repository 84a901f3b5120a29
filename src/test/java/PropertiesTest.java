/*
 * Starts the host once with the application properties Cheat and Mg-Url, and checks what each
 * changes. With Cheat, the easy set's questions are asked one by one in type and list order, each
 * showing its place i/n. The service page prompt opens the Mg-Url address and ends the MIDlet.
 * That test ends the host, so its name starts with lastJob to sort after job19 under
 * NAME_ASCENDING.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One start with the application properties Cheat=true and Mg-Url set. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PropertiesTest {

    /**
     * Passed as Mg-Url, and looked for in the log line written when the service page quits.
     */
    private static final String URL = "http://localhost/service";

    @BeforeClass
    public static void startGame() throws Exception {
        Midlet.start("Cheat: true", "Mg-Url: " + URL);
        Midlet.toMainMenu(0);
    }

    @Test
    public void job19CheatAsksEveryQuestionOfEachKindInOrderThenShowsResults() throws Exception {
        Midlet.tapItem(0);
        Midlet.tap(Midlet.item(1));
        Midlet.await("the quiz", () -> Midlet.num("GameCanvas", "screenState") == 2 && Quiz.screen() > 0);
        // The expected list goes type by type from 0 to 6 and id by id in questionIds[0] order,
        // with progressText i/n for the i-th of n ids. A type with no ids adds nothing.
        int[][] ids = ((int[][][]) Midlet.get("QuizGame", "questionIds"))[0];
        List<String> expected = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (int type = 0; type < 7; type++) {
            for (int i = 0; i < ids[type].length; i++) {
                expected.add(type + ":" + ids[type][i] + " " + (i + 1) + "/" + ids[type].length);
            }
        }
        // Records the type, the last asked id and the progress text, answers right, and waits
        // until askedIds grows or screenState leaves 2. It stops as soon as the quiz screen is
        // gone.
        while (Midlet.num("GameCanvas", "screenState") == 2) {
            Vector asked = (Vector) Midlet.get("QuizGame", "askedIds");
            seen.add(Midlet.num("QuizGame", "questionType") + ":" + asked.lastElement() + " " + Midlet.get("QuizGame", "progressText"));
            Quiz.answer(true);
            int count = asked.size();
            Midlet.await("the next question", () -> Midlet.num("GameCanvas", "screenState") != 2
                    || ((Vector) Midlet.get("QuizGame", "askedIds")).size() > count);
        }
        assertEquals(expected, seen);
        // The results menu must follow without any input, and item 0 there returns to the main
        // menu.
        Midlet.await("the results", () -> Midlet.menu() == MenuController.MENU_GAME_TIMEOUT);
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_MAIN, Midlet.menu());
    }

    @Test
    public void lastJob17ServicePagePromptsThenQuitsOpeningTheAddress() throws Exception {
        // Main menu item 4 opens the service page prompt. Item 0 backs out, and item 1 must log
        // the URL line, end the MIDlet and log notifyDestroyed.
        Midlet.tapItem(4);
        assertEquals(MenuController.MENU_AD_SPLASH, Midlet.menu());
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_MAIN, Midlet.menu());
        Midlet.tapItem(4);
        Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        Midlet.tap(Midlet.item(1));
        Midlet.await("the address is opened", () -> Midlet.logged("following URL: " + URL));
        Midlet.await("the MIDlet ends", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue(Midlet.logged("notifyDestroyed"));
    }
}
