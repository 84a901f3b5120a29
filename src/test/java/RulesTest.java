/*
 * Checks QuizGame scoring, time and accuracy text, and the high-score table, plus TextUtil
 * wrapping and ResourceLoader ids, by calling these classes in the test JVM without the host.
 * Private static fields and awardPoints are reached by reflection through set, get and award.
 * newGame zeros every per-player stat first, so each check sums from known values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** The rules under the jobs, on the game's classes outside the host. */
public class RulesTest {

    private static void set(String name, Object value) throws Exception {
        Field f = QuizGame.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object get(String name) throws Exception {
        Field f = QuizGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Each stat array gets two zeroed slots, one per player, and player 0 is made current, so
     * award measures from scores[0] = 0.
     */
    private static void newGame(int difficulty) throws Exception {
        QuizGame.difficulty = difficulty;
        QuizGame.currentPlayer = 0;
        for (String stat : new String[] {"scores", "timeSpent", "correctCount", "perfectCount", "bestStreak", "streak"}) {
            set(stat, new int[2]);
        }
    }

    /**
     * awardPoints reads timer 0, so it is set to the given ms first. The result is the rise in
     * scores[0], and correct/divisor is the share of matches, for example 2 of 3.
     */
    private static int award(int timer, int correct, int divisor) throws Exception {
        TimerStore.setTimer(timer, 0);
        int before = ((int[]) get("scores"))[0];
        Method m = QuizGame.class.getDeclaredMethod("awardPoints", int.class, int.class);
        m.setAccessible(true);
        m.invoke(null, correct, divisor);
        return ((int[]) get("scores"))[0] - before;
    }

    @Test
    public void pointsFollowTimeLeftGraceDifficultyAndMatchShare() throws Exception {
        // On easy, a timer at 15000 or above pays 250, and below that 250 × t / 15000, so 7500
        // gives 125 and 2 of 3 at 15000 gives 166. Time spent adds 15000 minus the timer, or 0
        // above 15000: 0, 7500, 0 and 12000. Only the first, fully timed answer counts as perfect,
        // and the 2-of-3 answer counts as correct.
        newGame(0);
        assertEquals("the first 2000 ms count as full time", 250, award(17000, 1, 1));
        assertEquals(1, ((int[]) get("perfectCount"))[0]);
        assertEquals(125, award(7500, 1, 1));
        assertEquals("2 of 3 matched", 166, award(15000, 2, 3));
        assertEquals(0, award(3000, 0, 1));
        assertEquals("the streak ends on a miss", 3, ((int[]) get("bestStreak"))[0]);
        assertEquals(0, ((int[]) get("streak"))[0]);
        assertEquals(0 + 7500 + 0 + 12000, ((int[]) get("timeSpent"))[0]);
        assertEquals(3, ((int[]) get("correctCount"))[0]);
        // At 7500, difficulty 1 pays 250 and difficulty 2 pays 500, where easy paid 125, so points
        // double and then quadruple.
        newGame(1);
        assertEquals(250, award(7500, 1, 1));
        newGame(2);
        assertEquals(500, award(7500, 1, 1));
    }

    @Test
    public void timeRoundsUpToWholeSecondsAndAccuracyIsOutOfTen() throws Exception {
        // 61001 ms shows 01:02 because any part of a second counts as a whole one (62 s), while
        // 60000 is exactly 01:00. Seven right answers show 70%, each being a tenth.
        newGame(0);
        ((int[]) get("timeSpent"))[0] = 61001;
        ((int[]) get("timeSpent"))[1] = 60000;
        assertEquals("01:02", QuizGame.formatTime(0));
        assertEquals("01:00", QuizGame.formatTime(1));
        ((int[]) get("correctCount"))[0] = 7;
        assertEquals("70%", QuizGame.formatAccuracy(0));
    }

    /**
     * With both arrays null, getCategoryScore(0) reloads them, so each call starts from the same
     * table, whose first four scores are 1250, 1000, 750 and 500. addHighScore then files
     * scores[0] into category 0.
     */
    private static int[] table(int score, String name) throws Exception {
        set("categoryNames", null);
        set("categoryScores", null);
        QuizGame.category = 0;
        QuizGame.getCategoryScore(0);
        newGame(0);
        ((int[]) get("scores"))[0] = score;
        QuizGame.addHighScore(name);
        int[] ranks = new int[5];
        for (int i = 0; i < 5; i++) {
            ranks[i] = QuizGame.getCategoryScore(i);
        }
        return ranks;
    }

    @Test
    public void highScoresGoInAtTheirRank() throws Exception {
        // A new score goes above an equal one, so 750 takes rank 2 ahead of the old 750, and 250
        // takes the last rank from an equal score.
        assertArrayEquals("a new top", new int[] {2000, 1250, 1000, 750, 500}, table(2000, "TOP"));
        assertEquals("TOP", QuizGame.getCategoryName(0));
        assertArrayEquals("a tie goes above the equal score", new int[] {1250, 1000, 750, 750, 500}, table(750, "TIE"));
        assertEquals("TIE", QuizGame.getCategoryName(2));
        assertArrayEquals("last place", new int[] {1250, 1000, 750, 500, 300}, table(300, "LAST"));
        assertEquals("LAST", QuizGame.getCategoryName(4));
        assertArrayEquals("equal to the last rank takes it", new int[] {1250, 1000, 750, 500, 250}, table(250, "LOW"));
        assertEquals("LOW", QuizGame.getCategoryName(4));
    }

    @Test
    public void textWrapsAtSpacesWithinTheWidth() throws Exception {
        // Loads the ui pack's main font at one size. Six 7-wide letters, a 4-wide space and six
        // 1-pixel gaps make "aaa bbb" 52, so width 52 keeps it on one line and 51 breaks at each
        // space. A word wider than the limit keeps a line of its own.
        lib.TextUtil.initFonts(1);
        lib.ResourceLoader.openPack("ui");
        lib.TextUtil.loadFont(0, null, lib.ResourceLoader.loadData(generated.ResourceNames.mainFontData[0]), 1, 2);
        assertEquals("3 glyphs of 7 and 2 gaps", 23, lib.TextUtil.stringWidth(0, "aaa"));
        assertEquals(52, lib.TextUtil.stringWidth(0, "aaa bbb"));
        assertEquals(Arrays.asList("aaa bbb", "ccc"), lib.TextUtil.wrapText(0, "aaa bbb ccc", 52));
        assertEquals(Arrays.asList("aaa", "bbb", "ccc"), lib.TextUtil.wrapText(0, "aaa bbb ccc", 51));
        assertEquals("a longer word keeps its line", Arrays.asList("aaaaaaaa", "b"), lib.TextUtil.wrapText(0, "aaaaaaaa b", 20));
    }

    @Test
    public void resourceIdsNameThePackFileAndRecord() throws Exception {
        // 196609 is 3 << 16 | 1, record 1 of file ui_3. In a PNG, bytes 16–19 hold the width and
        // 20–23 the height, so bytes 19 and 23 are their low bytes. Id 2 is record 2 of ui_0. Id
        // 13 is a record number of ui_0, and 262144 is 4 << 16, file ui_4; both must throw
        // IOException.
        lib.ResourceLoader.openPack("ui");
        byte[] arrow = lib.ResourceLoader.loadData(196609);
        assertEquals("record 1 of /ui_3: the 24x18 down arrow", 24, arrow[19]);
        assertEquals(18, arrow[23]);
        byte[] button = lib.ResourceLoader.loadData(2);
        assertEquals("record 2 of /ui_0: the 100x28 button", 100, button[19]);
        for (int missing : new int[] {13, 262144}) {
            try {
                lib.ResourceLoader.loadData(missing);
                fail("no record " + missing);
            } catch (IOException expected) {
                // a missing record or pack file
            }
        }
    }
}
