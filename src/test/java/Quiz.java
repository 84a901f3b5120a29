/*
 * Reads QuizGame.screenState and buttons, and brings a question from whatever screen it shows to
 * an accepted answer. answer first leaves turn screen 8 by a tap, walks the intro screens 4→3→2 or
 * 5→6→2 with button 1, and then chooses a button or matches cards. awaitNext then waits for the
 * game to move on, and pause leaves through button 0.
 */
import java.util.Vector;

/** Plays the quiz screens through taps on the running game's buttons. */
final class Quiz {

    private Quiz() {
    }

    static int screen() throws Exception {
        return Midlet.num("QuizGame", "screenState");
    }

    static Object button(int i) throws Exception {
        return ((Vector) Midlet.get("QuizGame", "buttons")).elementAt(i);
    }

    static void tapButton(int i) throws Exception {
        Midlet.tap(button(i));
    }

    /**
     * Waits until the screen is from and button 1 has been placed, taps it, then waits for the
     * screen to become to.
     */
    private static void next(int from, int to) throws Exception {
        Midlet.await("quiz screen " + to, () -> screen() == from && Midlet.placed(button(1)));
        tapButton(1);
        Midlet.await("quiz screen " + to, () -> screen() == to);
    }

    /** Answers the question on screen, right or wrong, through its intro screens. */
    static void answer(boolean right) throws Exception {
        int s = screen();
        // Screen 8, the turn screen, is left by a tap at a fixed point rather than on a button.
        if (s == 8) {
            Midlet.tap(200, 120);
            Midlet.await("the question after the turn screen", () -> screen() != 8);
            s = screen();
        }
        if (s == 4) {
            next(4, 3);
            next(3, 2);
        } else if (s == 5) {
            next(5, 6);
            next(6, 2);
        }
        s = screen();
        // Screen 7 has three cards on buttons 1 to 3, and each is selected and then paired with
        // one of two choiceImages. For a right answer, a card whose matchFlags entry is true goes
        // to image 0 and a false one to image 1. A wrong answer swaps them, so every card is
        // mismatched.
        if (s == 7) {
            boolean[] left = (boolean[]) Midlet.get("QuizGame", "matchFlags");
            for (int k = 1; k <= 3; k++) {
                int card = k;
                tapButton(card);
                Midlet.await("card " + card + " chosen", () -> Midlet.num("QuizGame", "selectedMatch") == card);
                Midlet.tapShown(((Object[]) Midlet.get("QuizGame", "choiceImages"))[left[k - 1] == right ? 0 : 1]);
                Midlet.await("card " + card + " matched", () -> ((boolean[]) Midlet.get("QuizGame", "matchDone"))[card - 1]);
            }
        } else {
            int correct = Midlet.num("QuizGame", "correctChoice");
            // Button 0 is the back button, so choices start at 1. A wrong tap is the button after
            // the correct one, wrapping to 1, counted over 2 buttons on screen 1 and 4 otherwise.
            // For example, correct 2 gives 1 on screen 1, and correct 4 gives 1 on the others.
            tapButton(right ? correct : correct % (s == 1 ? 2 : 4) + 1);
        }
        Midlet.await("the answer is taken", () -> (Boolean) Midlet.get("QuizGame", "answered"));
    }

    /** Waits until the quiz moved past the answered question (or left the quiz). */
    static void awaitNext(int question, int player) throws Exception {
        // Done when the quiz screen is gone, or when answered is cleared and either questionNumber
        // or currentPlayer differs from the given ones. In two-player games the question number
        // stays the same between turns, so the player is compared too.
        Midlet.await("the next question", () -> Midlet.num("GameCanvas", "screenState") != 2
                || !(Boolean) Midlet.get("QuizGame", "answered")
                && (Midlet.num("QuizGame", "questionNumber") != question || Midlet.num("QuizGame", "currentPlayer") != player));
    }

    /** Taps the quiz's back button and waits for the pause menu. */
    static void pause() throws Exception {
        tapButton(0);
        Midlet.await("the pause menu", () -> Midlet.num("GameCanvas", "screenState") == 1
                && Midlet.menu() == MenuController.MENU_PAUSE && Midlet.get("MenuController", "menuItems") != null
                && Midlet.placed(Midlet.item(0)));
    }
}
