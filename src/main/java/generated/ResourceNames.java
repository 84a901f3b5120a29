package generated;

/**
 * Ids and names that match the packs in src/main/resources (written by hand, built by
 * tools/PackBuilder.java). Font ids are in the "ui" pack, gaps in pixels; arrays are per locale,
 * groupNames per difficulty.
 */
public final class ResourceNames {

    /**
     * StringTable saves an index into this array, so the order must not change.
     */
    public static final String[] localeSuffixes = {"en", "fr"};

    public static final String[] groupNames = {"easy", "hard"};

    /**
     * Each id is (file << 16) | record: 393216 is record 0 of /ui_6, and 393217 is record 1.
     */
    public static final int[] mainFontImage = {393216, 393216};
    public static final int[] mainFontData = {393217, 393217};
    public static final int[] mainFontCharGap = {1, 1};
    public static final int[] mainFontLineGap = {2, 2};

    public static final int[] altFontImage = {393218, 393218};
    public static final int[] altFontData = {393219, 393219};
    public static final int[] altFontCharGap = {2, 2};
    public static final int[] altFontLineGap = {3, 3};

    private ResourceNames() {
    }
}
