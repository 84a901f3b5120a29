package lib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap fonts in numbered slots.
 *
 * A font is a glyph image and its data. The data is the font's characters as one UTF string
 * (DataInputStream.readUTF), then one width byte per character. The glyphs stand side by side in
 * the image, in the same order, each as wide as its width byte and as high as the image.
 */
public final class TextUtil {

    private static Image[] images;
    private static String[] chars;
    private static int[][] widths;
    private static int[][] offsets;
    private static int[] charGaps;
    private static int[] lineGaps;

    private TextUtil() {
    }

    /** n empty slots. */
    public static void initFonts(int n) {
        images = new Image[n];
        chars = new String[n];
        widths = new int[n][];
        offsets = new int[n][];
        charGaps = new int[n];
        lineGaps = new int[n];
    }

    public static void loadFont(int slot, Image image, byte[] data, int charGap, int lineGap) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // indexOf finds the first match, so a character listed twice always uses its first glyph.
        String set = in.readUTF();
        int[] w = new int[set.length()];
        int[] x = new int[set.length()];
        // Offsets are running sums of the widths: widths 3, 5, 4 give x 0, 3, 8.
        for (int i = 0, left = 0; i < w.length; i++) {
            // The width is unsigned, so it ranges from 0 to 255 pixels.
            w[i] = in.readUnsignedByte();
            x[i] = left;
            left += w[i];
        }
        in.close();
        images[slot] = image;
        chars[slot] = set;
        widths[slot] = w;
        offsets[slot] = x;
        charGaps[slot] = charGap;
        lineGaps[slot] = lineGap;
    }

    /** Recolours every visible pixel of the slot's glyphs to rgb, keeping its alpha. */
    public static void setFontColor(int slot, int rgb) {
        Image image = images[slot];
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            // Fully transparent pixels stay as they are. 0x80FFFFFF with rgb 0x00FF00 becomes
            // 0x8000FF00.
            if ((argb[i] & 0xFF000000) != 0) {
                argb[i] = (argb[i] & 0xFF000000) | (rgb & 0xFFFFFF);
            }
        }
        // The slot takes a new image, and a later call recolours this one rather than the loaded
        // image.
        images[slot] = Image.createRGBImage(argb, w, h, true);
    }

    /** The height of a line of the slot's font. */
    public static int getFontHeight(int slot) {
        return images[slot].getHeight() + lineGaps[slot];
    }

    /** {width, height} of text; characters the font lacks take no room. */
    public static int[] measureText(int slot, String text) {
        return new int[] {stringWidth(slot, text), getFontHeight(slot)};
    }

    public static int stringWidth(int slot, String text) {
        int width = 0;
        int glyphs = 0;
        for (int i = 0; i < text.length(); i++) {
            int c = chars[slot].indexOf(text.charAt(i));
            if (c >= 0) {
                width += widths[slot][c];
                glyphs++;
            }
        }
        // Gaps fall only between glyphs the font has: widths 4 and 6 with gap 1 give 11.
        return glyphs > 1 ? width + (glyphs - 1) * charGaps[slot] : width;
    }

    /**
     * Draws one line with its bottom at y. Anchor 0 centres it on x, 1 starts it at x, 2 ends it
     * at x.
     */
    public static void drawString(Graphics g, int slot, String text, int x, int y, int anchor) {
        if (anchor == 0) {
            // Integer halving puts an odd-width line one pixel left of centre.
            x -= stringWidth(slot, text) / 2;
        } else if (anchor == 2) {
            x -= stringWidth(slot, text);
        }
        Image image = images[slot];
        // y is the bottom, so glyphs are drawn from y minus the image height.
        int top = y - image.getHeight();
        for (int i = 0; i < text.length(); i++) {
            int c = chars[slot].indexOf(text.charAt(i));
            if (c < 0) {
                continue;
            }
            // A zero-width glyph draws nothing but still advances by the character gap.
            if (widths[slot][c] > 0) {
                g.drawRegion(image, offsets[slot][c], 0, widths[slot][c], image.getHeight(), Sprite.TRANS_NONE, x, top, Graphics.TOP | Graphics.LEFT);
            }
            // The gap after the last glyph is never drawn, matching stringWidth.
            x += widths[slot][c] + charGaps[slot];
        }
    }

    /** The lines of text, broken at spaces, each no wider than width unless one word is. */
    public static Vector wrapText(int slot, String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // "<=" takes the text after the last space once. Empty text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            // Two spaces in a row give an empty word, which keeps the extra space in the line.
            String word = text.substring(start, end);
            // A line's first word is taken at any width, so an over-wide word gets a line of its
            // own.
            if (line.length() == 0) {
                line = word;
            } else if (stringWidth(slot, line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line + " " + word;
            }
            start = end + 1;
        }
        lines.addElement(line);
        return lines;
    }
}
