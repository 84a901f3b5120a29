/*
 * Plays a full two-player game in one started host, then checks that a saved record whose first
 * int is not 0 is ignored when loaded. Under NAME_ASCENDING, job06 runs before rulesA, so the
 * record test starts after the quiz has returned to the main menu. Two players answer every
 * question in turn, each behind turn screen 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One start of the game: a two-player quiz and its results, then the saved record's marker. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwoPlayerGameTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Midlet.start();
        Midlet.toMainMenu(0);
    }

    @Test
    public void job06TwoPlayersAnswerEachQuestionInTurnThenSeeTheWinner() throws Exception {
        // Game options item 3 is the mode carousel, where next sets gameMode 1, and the game opens
        // on turn screen 8.
        Midlet.tapItem(0);
        Object mode = Midlet.item(3);
        Midlet.tap(Midlet.field(mode, "nextButton"));
        Midlet.await("two players", () -> Midlet.num("QuizGame", "gameMode") == 1);
        Midlet.tap(Midlet.item(1));
        Midlet.await("the turn screen", () -> Midlet.num("GameCanvas", "screenState") == 2 && Quiz.screen() == 8);
        // Player 0 always answers right, and player 1 answers right only on even questions, so the
        // players end at 100% and 50% and player 0 has more points.
        for (int q = 0; q < 10; q++) {
            for (int player = 0; player < 2; player++) {
                assertEquals(q, Midlet.num("QuizGame", "questionNumber"));
                assertEquals(player, Midlet.num("QuizGame", "currentPlayer"));
                assertEquals("a turn screen before each answer", 8, Quiz.screen());
                int type = Midlet.num("QuizGame", "questionType");
                Quiz.answer(player == 0 || q % 2 == 0);
                assertEquals("both players get the same kind", type, Midlet.num("QuizGame", "questionType"));
                // questionNumber stays at q between the two turns, so the player is passed to tell
                // the turns apart.
                Quiz.awaitNext(q, player);
            }
        }
        Midlet.await("the results", () -> Midlet.menu() == MenuController.MENU_TWO_PLAYERS_RESULT);
        int[] scores = (int[]) Midlet.get("QuizGame", "scores");
        assertEquals("player 1 wins", true, scores[0] > scores[1]);
        assertEquals("100%", Midlet.call("QuizGame", "formatAccuracy", 0));
        assertEquals("50%", Midlet.call("QuizGame", "formatAccuracy", 1));
        // Item 0 of the results starts a rematch through game options, and item 0 there returns to
        // the main menu. A finished game leaves nothing saved.
        Midlet.tapItem(0);
        assertEquals("rematch", MenuController.MENU_GAME_OPTIONS, Midlet.menu());
        Midlet.tapItem(0);
        assertFalse((Boolean) Midlet.call("QuizGame", "hasSavedGame"));
    }

    @Test
    public void rulesARecordNotStartingWithZeroIsIgnored() throws Exception {
        // Sets locale 1 and sound mode 0, then saves the APTC record.
        Midlet.call("StringTable", "setLocale", 1);
        Midlet.set("lib.Sound", "mode", 0);
        Midlet.call("TimerStore", "saveToStore");
        byte[] saved = (byte[]) Midlet.call("lib.ResourceLoader", "loadRecord", "APTC");
        // The OR is 0 only when all four bytes are 0, which is the big-endian int 0 that leads a
        // saved record.
        assertEquals(0, saved[0] | saved[1] | saved[2] | saved[3]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The first int becomes 1 and the rest is kept. Loading must then ignore the whole record:
        // locale index 0, sound mode 1, no category scores and questionNumber -1.
        out.writeInt(1);
        out.write(saved, 4, saved.length - 4);
        Midlet.call("lib.ResourceLoader", "saveRecord", "APTC", bytes.toByteArray());
        Midlet.call("TimerStore", "loadFromStore");
        assertEquals(0, Midlet.call("StringTable", "getLocaleIndex"));
        assertEquals("the host's default", 1, Midlet.num("lib.Sound", "mode"));
        assertNull(Midlet.get("QuizGame", "categoryScores"));
        assertEquals(-1, Midlet.num("QuizGame", "questionNumber"));
    }
}
