import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import generated.ResourceNames;

/**
 * The strings of the current locale. Each locale ships as /strings_SUFFIX.txt, UTF-8, one string
 * a line: line n holds string n.
 */
public final class StringTable {

    private static int locale;
    private static String[] strings = new String[0];

    private StringTable() {
    }

    public static int getLocaleCount() {
        return ResourceNames.localeSuffixes.length;
    }

    public static int getLocaleIndex() {
        return locale;
    }

    public static void setLocale(int index) {
        locale = index;
    }

    /** Reads the current locale's strings. */
    public static void loadStrings() throws IOException {
        String name = "/strings_" + ResourceNames.localeSuffixes[locale] + ".txt";
        InputStream in = StringTable.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("No resource " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read returns -1 at the end; the test "> 0" also stops on a 0-byte read.
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        // Splits at '\n' only, so a '\r' before it stays in the string. Text ending in a newline
        // gets a last empty string: "a\nb\n" gives 3 entries.
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(text.substring(start, end));
        }
        lines.addElement(text.substring(start));
        String[] table = new String[lines.size()];
        lines.copyInto(table);
        // The table is replaced only after the whole file is read and decoded, so a failure keeps
        // the previous strings.
        strings = table;
    }

    /** String id of the current locale, or "" when it has none. */
    public static String get(int id) {
        // Ids outside the table give "" rather than throwing.
        return id >= 0 && id < strings.length ? strings[id] : "";
    }

    /** The saved locale; nothing saved (in == null) gives locale 0. */
    public static void load(DataInputStream in) throws IOException {
        // readByte is signed; a saved value outside localeSuffixes makes loadStrings throw.
        locale = in == null ? 0 : in.readByte();
    }

    public static void save(DataOutputStream out) throws IOException {
        out.writeByte(locale);
    }
}
