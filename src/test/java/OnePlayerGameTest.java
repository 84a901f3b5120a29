import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One start of the game: a one-player quiz, its end, pause and resume, then a new start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnePlayerGameTest {

    /**
     * Runs once for the whole class, so all tests share one host and one set of static game
     * fields, and no test resets them.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Midlet.start();
        Midlet.toMainMenu(1);
    }

    /**
     * Starts from the main menu, where item 0 opens game options and item 1 there starts a game
     * with the options as they are. It returns once GameCanvas.screenState is 2 and the quiz
     * screen is past 0, the same condition job04 waits on.
     */
    private static void startQuiz() throws Exception {
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_GAME_OPTIONS, Midlet.menu());
        Midlet.tap(Midlet.item(1));
        Midlet.await("the quiz", () -> Midlet.num("GameCanvas", "screenState") == 2 && Quiz.screen() > 0);
    }

    /** Main menu, Settings, sound carousel to on, back to the main menu. */
    private static void soundOnFromMainMenu() throws Exception {
        // Item 3 of the main menu opens Settings, and item 1 of Settings is the sound carousel.
        // Its previous button must bring lib.Sound.mode to 0, which these tests read as on, while
        // job20 reads 1 as off. Item 0 then leaves Settings.
        Midlet.tapItem(3);
        Midlet.tap(Midlet.field(Midlet.item(1), "prevButton"));
        Midlet.await("sound on", () -> Midlet.num("lib.Sound", "mode") == 0);
        Midlet.tapItem(0);
    }

    /**
     * sounded compares this first slot of lib.Sound.players by identity, to tell a newly started
     * player from the one saved before.
     */
    private static Object sound() throws Exception {
        return ((Object[]) Midlet.get("lib.Sound", "players"))[0];
    }

    /** Clip id was played since the log was cleared: a player started, or (no audio device) failed. */
    private static boolean sounded(int id, Object before) throws Exception {
        // True when the log holds the failure line for this clip id, or when slot 0 is non-null
        // and no longer the object passed as before. Passing null, as job20 does for clip 4,
        // accepts any player in that slot.
        return Midlet.logged("Fail to play sound " + id + ":") || sound() != null && sound() != before;
    }

    @Test
    public void job04GameOptionsChooseDifficultyAndModeThenStart() throws Exception {
        // In game options, item 2 is the difficulty carousel. Next and then previous must move
        // QuizGame.difficulty from 0 to 1 and back, so the game starts on easy.
        Midlet.tapItem(0);
        Object difficulty = Midlet.item(2);
        Object next = Midlet.field(difficulty, "nextButton");
        Midlet.tap(next);
        Midlet.await("hard", () -> Midlet.num("QuizGame", "difficulty") == 1);
        Midlet.tap(Midlet.field(difficulty, "prevButton"));
        Midlet.await("easy", () -> Midlet.num("QuizGame", "difficulty") == 0);
        Midlet.tap(Midlet.item(1));
        Midlet.await("the quiz", () -> Midlet.num("GameCanvas", "screenState") == 2 && Quiz.screen() > 0);
        // A new game is in mode 0 (TwoPlayerGameTest uses 1 for two players) at question 0, and
        // the first question opens on screen 1.
        assertEquals(0, Midlet.num("QuizGame", "gameMode"));
        assertEquals(0, Midlet.num("QuizGame", "questionNumber"));
        assertEquals("true/false comes first", 1, Quiz.screen());
    }

    @Test
    public void job05OnePlayerGamePlaysTenQuestionsOfAllKinds() throws Exception {
        // types collects each question's type. asked collects the size of askedIds after each
        // answer, so ten distinct sizes mean the list grew after every question.
        TreeSet<Integer> types = new TreeSet<>();
        TreeSet<Integer> asked = new TreeSet<>();
        int pictures = 0;
        for (int q = 0; q < 10; q++) {
            assertEquals(q, Midlet.num("QuizGame", "questionNumber"));
            types.add(Midlet.num("QuizGame", "questionType"));
            // scores[0] is read before answering, so the points for this answer alone can be
            // measured.
            int before = ((int[]) Midlet.get("QuizGame", "scores"))[0];
            Object picture = Midlet.get("QuizGame", "headerImage");
            // On screen 2, the multiple-choice screen, a non-null headerImage must be drawn before
            // answering. Exactly one such picture is expected over the ten questions.
            if (Quiz.screen() == 2 && picture != null) {
                Midlet.await("the multiple-choice picture is drawn", () -> Midlet.shown(picture) != null);
                pictures++;
            }
            // The first answer is wrong and the other nine are right. This gives bestStreak 9
            // below and the 90% accuracy that job07c checks.
            Quiz.answer(q != 0);
            // Screen 7 holds match cards and has no single correct button. On every other screen,
            // the correct button's second child must be in font 2 after the answer.
            if (Quiz.screen() != 7) {
                int correct = Midlet.num("QuizGame", "correctChoice");
                assertEquals("right answer marked", 2, Midlet.field(((Vector) Midlet.field(Quiz.button(correct), "children")).elementAt(1), "font"));
            }
            int after = ((int[]) Midlet.get("QuizGame", "scores"))[0];
            if (q == 0) {
                assertEquals("no points for a wrong answer", before, after);
                // On q = 0, which job04 shows is the true/false screen 1, the wrong button is 3 -
                // correctChoice. This agrees with Quiz.answer: correct 1 gives 2 and correct 2
                // gives 1. The wrong button must then carry a third child, the stamp.
                int wrong = 3 - Midlet.num("QuizGame", "correctChoice");
                assertEquals("stamp on the wrong answer", 3, ((Vector) Midlet.field(Quiz.button(wrong), "children")).size());
            } else {
                // RulesTest shows that a fully timed right answer on easy pays 250, so 200 leaves
                // room for the time the taps take.
                assertTrue("points for a right answer answered at once", after - before >= 200);
            }
            asked.add(((Vector) Midlet.get("QuizGame", "askedIds")).size());
            // Waits until questionNumber leaves q for player 0 before the next pass checks it.
            Quiz.awaitNext(q, 0);
        }
        // Types 2 and 4 never appear, because x1 shows they have no questions and are skipped.
        assertEquals("[0, 1, 3, 5, 6]", types.toString());
        assertEquals(10, asked.size());
        assertEquals("one multiple-choice question has a picture", 1, pictures);
        Midlet.await("the name entry", () -> Midlet.menu() == MenuController.MENU_NAME_ENTRY);
        // After the tenth question the game sets questionNumber to -1 and opens name entry. The
        // run of nine right answers stays in bestStreak[0].
        assertEquals(-1, Midlet.num("QuizGame", "questionNumber"));
        assertEquals(9, ((int[]) Midlet.get("QuizGame", "bestStreak"))[0]);
    }

    /**
     * Maps nameIndices through charSet and stops at the first negative slot, which marks a slot
     * never set, so unset trailing slots are not part of the name.
     */
    private static String name() throws Exception {
        int[] slots = (int[]) Midlet.get("MenuController", "nameIndices");
        char[] chars = (char[]) Midlet.get("MenuController", "charSet");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < slots.length && slots[i] >= 0; i++) {
            b.append(chars[slots[i]]);
        }
        return b.toString();
    }

    /**
     * Calls MenuController.pointerReleased at the item's centre rather than Midlet.tap. It then
     * waits for selectedIndex to drop below 0, which these tests take as the press being handled.
     */
    private static void press(int item) throws Exception {
        Midlet.call("MenuController", "pointerReleased", Midlet.centreX(Midlet.item(item)), Midlet.centreY(Midlet.item(item)));
        Midlet.await("the tap is handled", () -> Midlet.num("MenuController", "selectedIndex") < 0);
    }

    @Test
    public void job07aNameEntryWrapsCursorAndLettersAndRefusesAnEmptyName() throws Exception {
        // As used here, name entry items are 0 confirm, 1 cursor left, 2 cursor right, 3 letter up
        // and 4 letter down. Waiting for item 4 to be placed makes sure the arrows are laid out
        // before any press.
        Midlet.await("the arrows are drawn", () -> Midlet.placed(Midlet.item(4)));
        press(0);
        assertEquals("an empty name is not confirmed", MenuController.MENU_NAME_ENTRY, Midlet.menu());
        press(1);
        assertEquals("the cursor stops at the left end", 0, Midlet.num("MenuController", "cursorPos"));
        // Up on unset slot 0 wraps to the last character of charSet, and down from that wraps to
        // the first, a space. The slot's index therefore goes -1, then last, then 0.
        press(3);
        assertEquals("up from an unset slot wraps to the last letter", "9", name());
        press(4);
        assertEquals("down from the last letter wraps to a space", " ", name());
        press(0);
        assertEquals("a name of spaces is empty", MenuController.MENU_NAME_ENTRY, Midlet.menu());
        // Eight right presses from slot 0 stop at slot 6, so the cursor never passes the seventh
        // slot. Slots 1 to 5, passed while unset, become spaces; with slot 0's space that makes
        // six characters, and slot 6 stays unset.
        for (int i = 0; i < 8; i++) {
            press(2);
        }
        assertEquals("the cursor stops at the seventh slot", 6, Midlet.num("MenuController", "cursorPos"));
        assertEquals("slots passed become spaces", 6, name().length());
    }

    @Test
    public void job07bNameEntryThenScoreCountsUpThenDetails() throws Exception {
        // Continues with the cursor on slot 6. One left press reaches slot 5, and down on its
        // space gives the next charSet character, so the name is five spaces and an A.
        Midlet.tap(Midlet.item(1));
        Midlet.await("cursor at the sixth slot", () -> Midlet.num("MenuController", "cursorPos") == 5);
        Midlet.tap(Midlet.item(4));
        Midlet.await("an A", () -> name().trim().equals("A"));
        // Confirming files scores[0] under the trimmed name. It lands in rank 0 of category 0, as
        // getCategoryName and getCategoryScore show right after the results menu opens.
        int score = ((int[]) Midlet.get("QuizGame", "scores"))[0];
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_GAME_TIMEOUT, Midlet.menu());
        assertEquals("A", Midlet.call("QuizGame", "getCategoryName", 0));
        assertEquals(score, Midlet.call("QuizGame", "getCategoryScore", 0));
        // The test waits until TimerStore.timerValues[0] reaches 0, so job07c taps only after the
        // score count on the results screen has finished.
        Midlet.await("the score counts up to its end", () -> ((int[]) Midlet.get("TimerStore", "timerValues"))[0] == 0);
    }

    @Test
    public void job07cDetailsThenPlayAgainOrMainMenu() throws Exception {
        // Item 2 of the results opens player one's details, where 9 right answers out of 10 give
        // 90%. Item 0 goes back to the results and item 1 opens game options. A finished game
        // leaves nothing saved, and item 0 returns to the main menu.
        Midlet.tapItem(2);
        assertEquals(MenuController.MENU_PLAYER_ONE_RESULT, Midlet.menu());
        assertEquals("90%", Midlet.call("QuizGame", "formatAccuracy", 0));
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_GAME_TIMEOUT, Midlet.menu());
        Midlet.tapItem(1);
        assertEquals(MenuController.MENU_GAME_OPTIONS, Midlet.menu());
        assertFalse((Boolean) Midlet.call("QuizGame", "hasSavedGame"));
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_MAIN, Midlet.menu());
    }

    @Test
    public void job13BackButtonPausesWithSettingsMainMenuAndResume() throws Exception {
        // Button 0 of the quiz pauses it, which sets screenState to 1. Pause item 0 opens
        // Settings, whose item 0 goes back to the pause menu, not to the main menu.
        startQuiz();
        Quiz.pause();
        assertEquals(1, Midlet.num("GameCanvas", "screenState"));
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_SETTINGS, Midlet.menu());
        Midlet.tapItem(0);
        assertEquals("settings returns to the pause menu", MenuController.MENU_PAUSE, Midlet.menu());
        // The test keeps this Vector reference and reads its size later, so the check relies on
        // the game adding to the same object. Item 2 of the pause menu resumes and must add
        // exactly one asked id.
        Object asked = Midlet.get("QuizGame", "askedIds");
        int before = ((Vector) asked).size();
        Midlet.tap(Midlet.item(2));
        Midlet.await("a new question", () -> Midlet.num("GameCanvas", "screenState") == 2);
        assertEquals(before + 1, ((Vector) asked).size());
        Quiz.pause();
        // Pause item 1 goes to the main menu and keeps the unfinished game saved, which job14
        // relies on.
        Midlet.tapItem(1);
        assertEquals(MenuController.MENU_MAIN, Midlet.menu());
    }

    @Test
    public void job14PlayWithAnUnfinishedGameAsksToResume() throws Exception {
        // With a saved game, Play (item 0) opens the resume prompt, and item 0 of the prompt goes
        // back to the main menu. Play and then item 1 resume the saved game, which job13 left at
        // question 0.
        assertTrue((Boolean) Midlet.call("QuizGame", "hasSavedGame"));
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_PAUSE_ASK, Midlet.menu());
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_MAIN, Midlet.menu());
        Midlet.tapItem(0);
        Midlet.tap(Midlet.item(1));
        Midlet.await("the quiz again", () -> Midlet.num("GameCanvas", "screenState") == 2);
        assertEquals(0, Midlet.num("QuizGame", "questionNumber"));
        Quiz.pause();
        // Pause and item 1 return to the main menu, then Play opens the prompt again. Item 2 of
        // the prompt starts over through game options and drops the saved game, and item 0 there
        // leads back to the main menu for job18.
        Midlet.tapItem(1);
        Midlet.tapItem(0);
        Midlet.tapItem(2);
        assertEquals(MenuController.MENU_GAME_OPTIONS, Midlet.menu());
        assertFalse("a new game drops the old one", (Boolean) Midlet.call("QuizGame", "hasSavedGame"));
        Midlet.tapItem(0);
    }

    @Test
    public void job18HidingTheGameMidQuizPausesAndShowingRestartsSound() throws Exception {
        // Turns sound on and starts a quiz, keeping the canvas and the current player in slot 0.
        soundOnFromMainMenu();
        startQuiz();
        Object canvas = Midlet.display().getCurrent();
        Object before = sound();
        // Clearing the log makes sounded see only what happens after the canvas is hidden.
        Midlet.log.clear();
        // Any other Displayable made current hides the canvas, which must pause the game and open
        // the pause menu.
        Midlet.display().setCurrent(new javax.microedition.lcdui.Form("other"));
        Midlet.await("the pause menu", () -> Midlet.menu() == MenuController.MENU_PAUSE && (Boolean) Midlet.get("GameCanvas", "paused"));
        // Showing the same canvas object again clears paused and plays clip 5, while the pause
        // menu stays.
        Midlet.display().setCurrent((javax.microedition.lcdui.Displayable) canvas);
        Midlet.await("resumed", () -> !(Boolean) Midlet.get("GameCanvas", "paused"));
        assertTrue("sound 5 plays on resume", sounded(5, before));
        assertEquals(MenuController.MENU_PAUSE, Midlet.menu());
    }

    @Test
    public void job20SoundsPlayOnlyWhileSoundIsOn() throws Exception {
        // Starts in the pause menu left by job18, where item 2 resumes with a new question and
        // clip 3. A wrong answer then plays clip 1, and a right one plays clip 0 and later clip 4.
        Midlet.log.clear();
        Object before = sound();
        Midlet.tap(Midlet.item(2));
        Midlet.await("a new question", () -> Midlet.num("GameCanvas", "screenState") == 2 && Quiz.screen() > 0);
        assertTrue("the click sounds", sounded(3, before));
        before = sound();
        Quiz.answer(false);
        assertTrue("the wrong answer sounds", sounded(1, before));
        Quiz.awaitNext(Midlet.num("QuizGame", "questionNumber"), 0);
        before = sound();
        Quiz.answer(true);
        assertTrue("the right answer sounds", sounded(0, before));
        Midlet.await("the score sound", () -> sounded(4, null));
        Quiz.awaitNext(Midlet.num("QuizGame", "questionNumber"), 0);
        // Pause, open Settings, and the carousel's next button sets mode 1. With the log cleared
        // and Settings left, a direct TimerStore.playSound(1) must leave player slot 0 null and
        // log no failure. Pause item 1 then returns to the main menu with this game still saved.
        Quiz.pause();
        Midlet.tapItem(0);
        Midlet.tap(Midlet.field(Midlet.item(1), "nextButton"));
        Midlet.await("sound off", () -> Midlet.num("lib.Sound", "mode") == 1);
        Midlet.log.clear();
        Midlet.tapItem(0);
        Midlet.call("TimerStore", "playSound", 1);
        assertNull("nothing sounds while sound is off", sound());
        assertFalse(Midlet.logged("Fail to play sound"));
        Midlet.tapItem(1);
    }

    @Test
    public void x1RulesQuestionChoiceSkipsEmptyTypesRepeatsNoIdAndFollowsTheRecordType() throws Exception {
        // Calls QuizGame methods directly instead of tapping. questionIds[0] holds the ids per
        // type for easy, and screens gives the quiz screen each type opens, with -1 for types 2
        // and 4, which have none.
        int[][] ids = ((int[][][]) Midlet.get("QuizGame", "questionIds"))[0];
        int[] screens = {1, 4, -1, 7, -1, 2, 5};
        // With the easy_fr pack open, loadData fetches each listed id, and byte 0 of each record
        // must equal the type it is listed under.
        Midlet.call("lib.ResourceLoader", "openPack", "easy_fr");
        for (int type : new int[] {0, 1, 3, 5, 6}) {
            for (int id : ids[type]) {
                assertEquals("record " + id + " sorted by its type", type, ((byte[]) Midlet.call("lib.ResourceLoader", "loadData", id))[0]);
            }
        }
        Midlet.set("QuizGame", "difficulty", 0);
        // Setting an empty type and calling nextQuestion must move on to type + 1 and show that
        // type's screen.
        for (int type : new int[] {2, 4}) {
            Midlet.set("QuizGame", "questionType", type);
            Midlet.call("QuizGame", "nextQuestion");
            assertEquals("an empty type is skipped", type + 1, Midlet.num("QuizGame", "questionType"));
            assertEquals(screens[type + 1], Quiz.screen());
        }
        // Each round resets askedIds to a new Vector holding only the type's first id.
        // nextQuestion must then append the second id every time, so across four rounds the first
        // id is never picked again.
        for (int type : new int[] {0, 1, 3, 5, 6}) {
            for (int round = 0; round < 4; round++) {
                Vector asked = new Vector();
                asked.addElement(Integer.valueOf(ids[type][0]));
                Midlet.set("QuizGame", "askedIds", asked);
                Midlet.set("QuizGame", "questionType", type);
                Midlet.call("QuizGame", "nextQuestion");
                assertEquals(screens[type], Quiz.screen());
                assertEquals("the id not yet asked", Integer.valueOf(ids[type][1]), asked.lastElement());
            }
        }
    }

    @Test
    public void x2Job16ExitPromptGoesBackOrQuitsAfterSaving() throws Exception {
        // Main menu item 5 opens the exit prompt, where item 0 goes back and item 1 quits.
        soundOnFromMainMenu();
        Midlet.tapItem(5);
        assertEquals(MenuController.MENU_EXIT, Midlet.menu());
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_MAIN, Midlet.menu());
        Midlet.tapItem(5);
        // The GameCanvas class and the current MIDlet are captured before quitting. The test then
        // waits for the static running flag to turn false and for MIDletBridge to report a
        // different MIDlet.
        Class<?> canvas = Midlet.cls("GameCanvas");
        Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        Midlet.tap(Midlet.item(1));
        Midlet.await("the game stops", () -> !(Boolean) Midlet.field(canvas, null, "running"));
        Midlet.await("the MIDlet ends", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void x3Job15ANewStartKeepsScoresLanguageSoundAndTheUnfinishedGame() throws Exception {
        // Restarts the host in the same JVM, so only what the quit saved carries over. The
        // assertion inside the wait fails as soon as the language list (stateId 3) shows. The main
        // menu must then bring back the chosen language's text for string 1, sound mode 0 from x2,
        // the high score named A, and job20's unfinished game, which item 1 of the prompt resumes
        // past question 0.
        Midlet.restart();
        Midlet.await("the main menu", () -> {
            assertTrue("no language list", Midlet.num("StartupScreens", "stateId") != 3);
            return Midlet.menu() == 0 && Midlet.placed(Midlet.item(0));
        });
        assertEquals("Jouer", Midlet.string(1));
        assertEquals(0, Midlet.num("lib.Sound", "mode"));
        assertEquals("A", Midlet.call("QuizGame", "getCategoryName", 0));
        Midlet.tapItem(0);
        assertEquals(MenuController.MENU_PAUSE_ASK, Midlet.menu());
        Midlet.tap(Midlet.item(1));
        Midlet.await("the quiz goes on", () -> Midlet.num("GameCanvas", "screenState") == 2 && Quiz.screen() > 0);
        assertTrue(Midlet.num("QuizGame", "questionNumber") > 0);
    }
}
