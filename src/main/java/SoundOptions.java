/** The string ids of the startup sound chooser's buttons: the sound on and off labels. */
public final class SoundOptions {

    /**
     * Index i is the label of Sound mode i: 18 for on (0), 19 for off (1).
     */
    public static final int[] labelIds = {18, 19};

    private SoundOptions() {
    }
}
