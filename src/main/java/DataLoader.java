import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The text bank: every on-screen text by id, read from the resource /text.txt (one entry a line:
 * its id, a space, its text). Texts are handed out as short[] character codes ending with 0.
 */
public final class DataLoader {

    private static Hashtable bank;

    /**
     * A later line with the same id replaces an earlier one. Lines with no space, or starting with
     * one, are skipped; a non-numeric id throws NumberFormatException.
     */
    public final void load() {
        bank = new Hashtable();
        Vector lines = readLines("/text.txt");
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            if (space > 0) {
                bank.put(Integer.valueOf(line.substring(0, space)), line.substring(space + 1));
            }
        }
    }

    public static void release() {
        bank = null;
    }

    /** Entry id as a 0-terminated short[], or null where the bank has no such entry. */
    public static short[] loadString(int id) {
        // Needs load first; after release the bank is null.
        String text = (String) bank.get(new Integer(id));
        // One entry more than the text, for the ending 0.
        return text == null ? null : toShorts(text, text.length() + 1);
    }

    /** The width in pixels of text in Draw's font. */
    public static int measure(short[] text) {
        // Only the characters before the 0 are measured.
        char[] chars = toChars(text, 0, length(text));
        return Draw.font().charsWidth(chars, 0, chars.length);
    }

    /** text[start..end) as chars. */
    static char[] toChars(short[] text, int start, int end) {
        char[] chars = new char[end - start];
        for (int i = start; i < end; ++i) {
            chars[i - start] = (char) text[i];
        }
        return chars;
    }

    /** text's character codes in a 0-filled buffer of size entries. */
    private static short[] toShorts(String text, int size) {
        short[] chars = new short[size];
        for (int i = 0; i < text.length(); ++i) {
            chars[i] = (short) text.charAt(i);
        }
        return chars;
    }

    /** The number of characters before the 0. */
    public static int length(short[] text) {
        int len = 0;
        // Also stops at the array's end, so a text with no 0 counts all its entries.
        while (len < text.length && text[len] != 0) {
            ++len;
        }
        return len;
    }

    /** value's decimal digits and a 0, in a buffer of size entries, or just long enough for size -1. */
    public static short[] numberToString(int value, int size) {
        String digits = Integer.toString(value);
        // Size -1 gives just the digits and the 0, e.g. 3 entries for 42.
        return toShorts(digits, size < 0 ? digits.length() + 1 : size);
    }

    /** The non-empty lines of a text resource that are not # comments. */
    static Vector readLines(String name) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStream in = DataLoader.class.getResourceAsStream(name);
            // Each byte becomes one char of the same code, so multi-byte text is not decoded.
            for (int c = in.read(); ; c = in.read()) {
                // End of stream also ends the last line, so a file with no final newline keeps it.
                if (c == '\n' || c == -1) {
                    String text = line.toString();
                    // Only a # in the very first column marks a comment; an indented one is kept.
                    if (text.trim().length() > 0 && text.charAt(0) != '#') {
                        lines.addElement(text);
                    }
                    line.setLength(0);
                    if (c == -1) {
                        break;
                    }
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /** The whole numbers of a line of words separated by spaces, after its first skip words. */
    static int[] numbers(String line, int skip) {
        Vector words = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            // A run of spaces gives empty words, which are skipped.
            if (end > start) {
                words.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        // skip must not exceed the word count. Example: numbers("tier 50 100", 1) gives {50, 100}.
        int[] v = new int[words.size() - skip];
        for (int i = 0; i < v.length; ++i) {
            v[i] = Integer.parseInt((String) words.elementAt(i + skip));
        }
        return v;
    }
}
