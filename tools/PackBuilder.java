import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Builds the game's binary packs in src/main/resources from the readable sources in this folder
 * and the string tables. Run from the repository root: java tools/PackBuilder.java
 *
 * A pack file /name_N is [int count][count x {int size, size bytes}]; id (N << 16) | record.
 * images.txt: "pack id width height rrggbb" (or aarrggbb) a line, a flat placeholder PNG each.
 * questions_SUFFIX.txt: "[group]" starts a difficulty's questions; each question is one line of
 * fields separated by " | " (see the file's head for the layouts).
 * Generated here: the placeholder fonts (ui ids in generated.ResourceNames), the guess tile layout
 * (game 4) and silent WAV clips (pack "sound", one per sound id).
 */
public class PackBuilder {

    static final File OUT = new File("src/main/resources");
    /**
     * Records per pack name, keyed by full id. They are written only at the end, as one name may
     * span several files.
     */
    static final Map<String, TreeMap<Integer, byte[]>> packs = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(new File("tools/images.txt").toPath())) {
            String[] f = line.trim().split("\\s+");
            // Blank lines split to a single field and are skipped too.
            if (f.length < 5 || f[0].startsWith("#")) {
                continue;
            }
            put(f[0], Integer.parseInt(f[1]), png(flat(Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                    (int) Long.parseLong(f[4], 16))));
        }
        // Printable ASCII is always in the fonts, plus every character in the string tables and
        // question files. All of them must be read before the fonts are built.
        TreeSet<Character> charset = new TreeSet<>();
        for (char c = ' '; c < 127; c++) {
            charset.add(c);
        }
        File[] tables = OUT.listFiles((d, n) -> n.startsWith("strings_") && n.endsWith(".txt"));
        for (File table : tables) {
            // "strings_fr.txt" gives "fr": the 8-char prefix and ".txt" are dropped.
            String suffix = table.getName().substring(8, table.getName().length() - 4);
            addChars(charset, Files.readString(table.toPath()));
            File questions = new File("tools/questions_" + suffix + ".txt");
            addChars(charset, Files.readString(questions.toPath()));
            questions(suffix, Files.readAllLines(questions.toPath(), StandardCharsets.UTF_8));
        }
        // 393216 = 6 << 16: the image goes in record 0 of /ui_6 and its data in record 1. 393218
        // uses records 2 and 3.
        font(393216, charset, 12, 1);
        font(393218, charset, 18, 3);
        tiles();
        // One clip per sound id, 0 to 5.
        for (int id = 0; id <= 5; id++) {
            put("sound", id, silentWav());
        }
        for (Map.Entry<String, TreeMap<Integer, byte[]>> pack : packs.entrySet()) {
            write(pack.getKey(), pack.getValue());
        }
    }

    static void addChars(TreeSet<Character> charset, String text) {
        for (char c : text.toCharArray()) {
            // Control characters and the two list separators are never drawn, so they get no
            // glyph.
            if (c >= ' ' && c != '\u00a7' && c != '\u00a6') {
                charset.add(c);
            }
        }
    }

    static void put(String pack, int id, byte[] data) {
        packs.computeIfAbsent(pack, k -> new TreeMap<>()).put(id, data);
    }

    static BufferedImage flat(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Alpha is used only when the top byte is set, so a six-digit rrggbb gives an opaque
        // colour.
        g.setColor(new Color(rgb, (rgb >>> 24) != 0));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A white box per character, glyphs side by side; data: chars as UTF, a width byte each. */
    static void font(int imageId, TreeSet<Character> charset, int height, int scale) throws IOException {
        StringBuilder chars = new StringBuilder();
        List<Integer> widths = new ArrayList<>();
        int total = 0;
        for (char c : charset) {
            // Base widths: space 4, narrow 3, wide 9, all others 7.
            int w = c == ' ' ? 4 : "iIl.,:;'!|".indexOf(c) >= 0 ? 3 : "mwMW".indexOf(c) >= 0 ? 9 : 7;
            // Scale 1 keeps the width and scale 3 doubles it: 7 becomes 14.
            w = w * (scale + 1) / 2;
            chars.append(c);
            widths.add(w);
            total += w;
        }
        BufferedImage image = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        int x = 0;
        for (int i = 0; i < widths.size(); i++) {
            if (chars.charAt(i) != ' ') {
                // The box runs from a quarter of the height to the bottom: height 12 fills rows 3
                // to 11.
                g.fillRect(x, height / 4, widths.get(i), height - height / 4);
            }
            x += widths.get(i);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // writeUTF allows at most 65535 encoded bytes; a width byte holds up to 255.
        data.writeUTF(chars.toString());
        for (int w : widths) {
            data.writeByte(w);
        }
        put("ui", imageId, png(image));
        put("ui", imageId + 1, bytes.toByteArray());
    }

    /** game 4: short count, count cell rectangle numbers, count rectangles x, y, w, h (7x7 cells). */
    static void tiles() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // Cell i uses rectangle i: 32-pixel squares in 7 columns, row by row, so cell 8 sits at
        // (32, 32).
        data.writeShort(49);
        for (int i = 0; i < 49; i++) {
            data.writeShort(i);
        }
        for (int i = 0; i < 49; i++) {
            data.writeShort(i % 7 * 32);
            data.writeShort(i / 7 * 32);
            data.writeShort(32);
            data.writeShort(32);
        }
        put("game", 4, bytes.toByteArray());
    }

    /** 0.1 s of silence, 8 kHz, 8 bit, mono. */
    static byte[] silentWav() throws IOException {
        // 800 samples at 8000 Hz last 0.1 s.
        int n = 800;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size counts everything after this field: 36 header bytes plus the data.
        le(bytes, 36 + n, 4);
        bytes.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(bytes, 16, 4);
        // PCM format 1, one channel. The sample rate and byte rate are both 8000, since a sample
        // is one byte; block align 1, 8 bits.
        le(bytes, 1, 2);
        le(bytes, 1, 2);
        le(bytes, 8000, 4);
        le(bytes, 8000, 4);
        le(bytes, 1, 2);
        le(bytes, 8, 2);
        bytes.write("data".getBytes(StandardCharsets.US_ASCII));
        le(bytes, n, 4);
        for (int i = 0; i < n; i++) {
            // 8-bit PCM is unsigned, so 0x80 is the zero level.
            bytes.write(0x80);
        }
        return bytes.toByteArray();
    }

    /**
     * Low byte first, as WAV requires.
     */
    static void le(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write(value >> (8 * i) & 0xFF);
        }
    }

    /**
     * One pack per group and locale (GROUP_SUFFIX) and one of observe sub-questions
     * (GROUP_SUFFIX_subs). Lines by type:
     * 0 | question | right§wrong | picture
     * 1 | picture | question | rights§wrongs
     * 3 | question | §left choices | left picture | §right choices | right picture
     * 5 | question | rights§wrongs | picture          (6, the guess question, likewise)
     * Choice lists separate their entries with '¦'; picture -1 is none.
     */
    static void questions(String suffix, List<String> lines) throws IOException {
        String group = null;
        int record = 0;
        int sub = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                // "[easy]" with suffix fr gives pack easy_fr. Records and sub-records number from
                // 0 again in each group.
                group = line.substring(1, line.length() - 1) + "_" + suffix;
                record = 0;
                sub = 0;
                continue;
            }
            String[] f = line.split(" \\| ");
            int type = Integer.parseInt(f[0]);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            if (type == 1) {
                // Type 1 stores its picture, a zero byte and the index of its sub-question, a type
                // 5 record in the _subs pack.
                out.writeInt(Integer.parseInt(f[1]));
                out.writeByte(0);
                out.writeInt(sub);
                ByteArrayOutputStream subBytes = new ByteArrayOutputStream();
                DataOutputStream subOut = new DataOutputStream(subBytes);
                subOut.writeByte(5);
                text(subOut, f[2]);
                text(subOut, f[3]);
                // Picture -1 followed by an int 0, the layout of a type 5 line with no picture.
                subOut.writeInt(-1);
                subOut.writeInt(0);
                put(group + "_subs", sub++, subBytes.toByteArray());
            } else if (type == 3) {
                text(out, f[1]);
                text(out, f[2]);
                out.writeInt(Integer.parseInt(f[3]));
                text(out, f[4]);
                out.writeInt(Integer.parseInt(f[5]));
            } else {
                text(out, f[1]);
                text(out, f[2]);
                int picture = Integer.parseInt(f[3]);
                out.writeInt(picture);
                // Type 0 never gets the extra int; other types with no picture do.
                if (picture == -1 && type != 0) {
                    out.writeInt(0);
                }
            }
            // The record number is the line's position in its group, so reordering lines changes
            // the ids.
            put(group, record++, bytes.toByteArray());
        }
    }

    static void text(DataOutputStream out, String s) throws IOException {
        // A short byte length, then plain UTF-8 bytes.
        byte[] utf = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(utf.length);
        out.write(utf);
    }

    static void write(String pack, TreeMap<Integer, byte[]> records) throws IOException {
        TreeMap<Integer, TreeMap<Integer, byte[]>> files = new TreeMap<>();
        for (Map.Entry<Integer, byte[]> r : records.entrySet()) {
            // The high 16 bits pick the file and the low 16 the record: 196609 goes to /ui_3,
            // record 1.
            files.computeIfAbsent(r.getKey() >>> 16, k -> new TreeMap<>()).put(r.getKey() & 0xFFFF, r.getValue());
        }
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> file : files.entrySet()) {
            // Count is the highest record + 1. Missing records are written with size 0, so every
            // record stays at its index.
            int count = file.getValue().lastKey() + 1;
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(OUT, pack + "_" + file.getKey())))) {
                out.writeInt(count);
                for (int i = 0; i < count; i++) {
                    byte[] data = file.getValue().getOrDefault(i, new byte[0]);
                    out.writeInt(data.length);
                    out.write(data);
                }
            }
        }
    }
}
