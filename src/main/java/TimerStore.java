/*
 * Keeps four countdown timers, the load and save of the game record, a pseudo-random generator and
 * sound playback for the game. Timers live in parallel arrays indexed by slot: setTimer stores a
 * start value and a time, and each tickTimer call subtracts the time since the previous call.
 * loadFromStore reads the record's sections in the same order that saveToStore writes them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Manages timers for the whole game, and its saved record, random numbers and sounds.
 */
public final class TimerStore {

    // --- Sound ids ----------------------------------------------------------
    /**
     * These numbers are passed to lib.Sound.play as sound ids: a right answer, a wrong answer, a
     * button click, the points shown, and the sound that loops from a resume.
     */
    public static int SOUND_RIGHT = 0;
    public static int SOUND_WRONG = 1;  
    public static int SOUND_CLICK = 3; 
    public static int SOUND_SCORE = 4;
    public static int SOUND_LOOP  = 5; 
 
    // --- State --------------------------------------------------------------
    private static int[]  timerValues = new int[4];
    /**
     * Time of the last setTimer or tickTimer for each slot; slots run from 0 to 3.
     */
    private static long[] timerStamps = new long[4];
    private static int    seed        = -1;

    static {
        // Seeded from the clock, so the sequence differs between runs.
        seed = (int)System.currentTimeMillis();
    }

    // --- Timer API ----------------------------------------------------------

    public static void setTimer(int ms, int slot) {
        timerStamps[slot] = System.currentTimeMillis();
        timerValues[slot] = ms;
    }

    public static int getTimer(int slot) {
        return timerValues[slot];
    }

    public static int tickTimer(int slot) {
        long now     = System.currentTimeMillis();
        int  elapsed = (int)(now - timerStamps[slot]);
        timerStamps[slot] = now;
        // At most 1000 ms is taken per call, so a long gap such as a pause uses up no more than a
        // second; e.g. 3000 ms counting down in 50 ms frames ends after about 60 calls.
        if (elapsed > 1000) {
            elapsed = 1000;
        }
        timerValues[slot] -= elapsed;
        if (timerValues[slot] < 0) {
            timerValues[slot] = 0;
        }
        // Never below 0, so callers test for 0 to see the timer expire.
        return timerValues[slot];
    }

    // --- Persistence --------------------------------------------------------

    public static void loadFromStore() {
        try {
            byte[] data = lib.ResourceLoader.loadRecord("APTC");
            DataInputStream in = null;
            ByteArrayInputStream bis = null;
            if (data != null) {
                bis = new ByteArrayInputStream(data);
                in = new DataInputStream(bis);
                // The record starts with an int 0; a record with any other first int is closed,
                // and each loader then gets null, as it does when no record exists.
                if (in.readInt() != 0) {
                    in.close();
                    bis.close();
                    in = null;
                }
            }
            // Sections are read in the order saveToStore writes them: strings, sound, quiz.
            StringTable.load(in);
            lib.Sound.load(in);
            QuizGame.load(in);
            if (in != null) {
                in.close();
                bis.close();
            }
        } catch (Exception ex) {
            System.out.println("Fail to load data from RMS.");
            ex.printStackTrace();
        }
    }

    public static void saveToStore() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeInt(0);
            StringTable.save(out);
            lib.Sound.save(out);
            QuizGame.save(out);
            lib.ResourceLoader.saveRecord("APTC", bos.toByteArray());
            out.close();
            bos.close();
        } catch (Exception ex) {
            System.out.println("Fail to save data to RMS.");
            ex.printStackTrace();
        }
    }

    // --- Utilities ----------------------------------------------------------

    public static int nextRandom() {
        // Multiplies the seed by 125 modulo 2796203 and returns its absolute value less 1, e.g.
        // seed 1 becomes 125 and returns 124; a seed of 0 stays 0 and returns -1.
        return Math.abs(seed = seed * 125 % 2796203) - 1;
    }

    public static void playSound(int sound) {
        // Sound 5 plays with the third argument true (looping), the rest false; sound 1 also
        // vibrates for 500 ms.
        if (sound == SOUND_LOOP) {
            lib.Sound.play(sound, 0, true);
        } else {
            lib.Sound.play(sound, 0, false);
        }
        if (sound == SOUND_WRONG) {
            lib.Sound.vibrate(500);
        }
    }
}
