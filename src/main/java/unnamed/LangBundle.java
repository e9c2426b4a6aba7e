/*
 * Keeps localized UI text as char arrays in static state. loadLangTable reads the list of
 * languages, loadBundle reads one bundle of strings from a file whose name carries the selected
 * language code, and getString finds a string by a packed id. The bundle file starts with a string
 * count for each bundle, which readBundle turns into cumulative offsets that getString later uses
 * to turn a file-wide string index into an index inside the bundle. substituteArgs fills numbered
 * placeholders, and wrapText splits text into lines that fit a font width. The language table must
 * be loaded before any bundle whose file name should carry a language code, and a bundle must be
 * loaded before its strings are read.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class LangBundle {
    /**
     * Cumulative string counts: offsets[b] is the file-wide index of bundle b's first string,
     * offsets[0] is 0 and the last entry is the total; every readBundle call replaces it.
     */
    private static int[] offsets;
    /**
     * Selected language; -1 means none was chosen, and loadBundle then uses language 0.
     */
    private static int langIndex = -1;
    private static char[][] langNames;
    /**
     * Two characters per language, so language n's code sits at 2n and 2n+1; while it is null,
     * loadBundle uses the path unchanged.
     */
    private static char[] langCodes;
    /**
     * One slot per bundle, sized from the first file read and never resized afterwards.
     */
    private static char[][][] bundles;

    private LangBundle() {
    }

    public static void loadBundle(int bundleIndex, String path) {
        if (langCodes != null) {
            int lang = langIndex == -1 ? 0 : langIndex;
            // With code "en" at index 0 and path "/strings.dat", the path becomes
            // "/stringsen.dat".
            StringBuffer buffer = new StringBuffer(path);
            // the two-letter language code goes in front of the file extension
            path = buffer.insert(path.lastIndexOf('.'),
                    langCodes != null ? new char[] {langCodes[lang << 1], langCodes[(lang << 1) + 1]} : null)
                    .toString();
        }
        // readBundle gives null if reading fails before the strings array is created, and a partly
        // filled array if it fails later.
        char[][] strings = readBundle(path, bundleIndex);
        if (bundles == null) {
            // offsets has a leading 0, so its length minus one is the number of bundles named in
            // the header just read.
            bundles = new char[offsets == null ? 0 : offsets.length - 1][][];
        }
        bundles[bundleIndex] = strings;
    }

    public static boolean isBundleLoaded(int bundleIndex) {
        return bundles != null && bundles[bundleIndex] != null;
    }

    /**
     * The header is an unsigned byte holding the bundle count, then one short per bundle with its
     * string count, and the strings follow as readUTF entries in bundle order. Strings of earlier
     * bundles are read only to skip past them. Example: counts 3 and 5 give offsets [0,3,8], and
     * bundle 1 reads 8 strings and keeps the last 5 at indexes 0 to 4.
     */
    private static char[][] readBundle(String path, int bundleIndex) {
        char[][] strings = null;
        try {
            DataInputStream in = ResourceLoader.openStream(path);

            try {
                int count;
                offsets = new int[(count = in.readUnsignedByte()) + 1];

                int index;
                int total;
                int end;
                for (total = 0, index = 0; index < count; ++index) {
                    total += in.readShort();
                    offsets[index + 1] = total;
                }

                int start = offsets[bundleIndex];
                strings = new char[(end = offsets[bundleIndex + 1]) - start][];
                index = 0;

                // Reading stops at offsets[bundleIndex + 1], so strings after the requested bundle
                // are never read.
                for (total = 0; total < end; ++total) {
                    String line;
                    if ((line = in.readUTF()) == null) {
                        break;
                    }

                    if (total >= start) {
                        strings[index++] = line.toCharArray();
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {

        }

        return strings;
    }

    public static void unloadBundle(int bundleIndex) {
        if (isBundleLoaded(bundleIndex)) {
            bundles[bundleIndex] = null;
        }

    }

    // id holds the bundle index in the high 16 bits and the string index in the low 16 bits
    public static char[] getString(int id) {
        // The low 16 bits count strings across the whole file, so offsets[bundleIndex] from the
        // most recent read is subtracted; with offsets [0,3,8], the id (1 << 16) | 4 gives bundle
        // 1, local index 1. A negative id or one outside the bundle gives null. The bundle must be
        // loaded first because its array is read directly.
        char[] result = null;
        if (id >= 0) {
            int local = id & '\uffff';
            int bundleIndex = id >>> 16;
            id = local - offsets[bundleIndex];
            char[][] strings = bundles[bundleIndex];
            if (id >= 0 && id < strings.length) {
                result = strings[id];
            }
        }

        return result;
    }

    public static int getLangIndex() {
        return langIndex;
    }

    public static void setLangIndex(int index) {
        langIndex = index;
    }

    /**
     * The file holds a short equal to twice the language count, then a UTF name and a UTF code for
     * each language; only the first two characters of each code are kept. Failures are swallowed,
     * so the table may be left partly filled.
     */
    public static void loadLangTable() {
        try {
            DataInputStream in = ResourceLoader.openStream("/langs.utf8");

            try {
                int count;
                langNames = new char[(count = in.readShort()) / 2][];
                langCodes = new char[count];

                for (count = 0; count < langNames.length; ++count) {
                    langNames[count] = in.readUTF().toCharArray();
                    char[] code = in.readUTF().toCharArray();
                    System.arraycopy(code, 0, langCodes, count << 1, 2);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {

        }
    }

    public static char[] getLangName(int index) {
        return langNames[index];
    }

    public static int getLangCount() {
        // Reports one language when no table has been loaded.
        return langNames == null ? 1 : langNames.length;
    }

    /**
     * A '$' followed by a digit n is replaced by args[n], "$$" gives one literal '$', and a '$'
     * before any other character is copied as it is. Example: "Hi $0!" with {"Bob"}: the '$' at 3
     * sets escaped, the '0' at 4 copies "Hi ", appends "Bob" and moves lastCopy to 5, and "!" is
     * added after the loop, giving "Hi Bob!". Only digits 0 to 9 are read, so at most ten
     * arguments are used.
     */
    public static char[] substituteArgs(char[] text, char[][] args) {
        if (args != null && args.length > 0) {
            int length = text.length;
            boolean escaped = false;
            StringBuffer out = new StringBuffer();
            int lastCopy = 0;

            for (int i = 0; i < length; i++) {
                char ch = text[i];
                if (ch == '$') {
                    // Second '$' of a pair: copy text up to and including the first '$', then skip
                    // this one.
                    if (escaped) {
                        if (i - lastCopy != 0) {
                            out.append(text, lastCopy, i - lastCopy);
                        }
                        lastCopy = i + 1;
                    }
                    // Toggling makes "$$$0" read as a literal '$' followed by placeholder 0.
                    escaped = !escaped;
                } else {
                    if (escaped && ch >= '0' && ch <= '9') {
                        if (i - 1 - lastCopy != 0) {
                            out.append(text, lastCopy, i - 1 - lastCopy);
                        }
                        out.append(args[ch - '0']);
                        lastCopy = i + 1;
                    }
                    escaped = false;
                }
            }

            // lastCopy stays 0 only when nothing was replaced, and then the input array itself is
            // returned.
            if (lastCopy != 0) {
                if (length - lastCopy != 0) {
                    out.append(text, lastCopy, length - lastCopy);
                }
                text = new char[out.length()];
                out.getChars(0, out.length(), text, 0);
            }
        }

        return text;
    }

    public static char[][] wrapText(OverloadedFont font, char[] text, int maxWidth) {
        int length = text.length;
        Vector lines = new Vector();
        if (length == 0) {
            lines.addElement(text);
        } else {
            StringBuffer lineBuf = new StringBuffer();
            int startOfLine = 0;
            int lastBreak = 0;
            int lastBreakBufLen = 0;

            for (int i = 0; i < length; i++) {
                char ch = text[i];
                boolean emitLine = false;
                if (ch != '\n' && ch != '\u0082' && ch != 0x200B && ch != 0xAD) {
                    lineBuf.append(ch);
                }

                // Example with one width unit per character, maxWidth 5 and "aa bb cc": the spaces
                // at 2 and 5 are recorded; at the end "aa bb cc" is 8 wide, so the buffer drops
                // back to "aa bb", i returns to 5 and "cc" becomes the second line.
                if (ch == ' ' || i == length - 1 || ch == '\n') {
                    char[] seg;
                    int lineLen = lineBuf.length();
                    if (ch == ' ') {
                        // The space just appended is not measured.
                        lineLen--;
                    }

                    seg = new char[lineLen];
                    if (lineLen != 0) {
                        lineBuf.getChars(0, lineLen, seg, 0);
                    }

                    if (font.stringWidth(seg, 0, lineLen) > maxWidth) {
                        // lastBreak 0 means no space has been recorded on this line, since it is
                        // reset to 0 after each emitted line.
                        if (lastBreak == 0) {
                            boolean found = false;
                            // cDel counts the buffered characters passed while scanning back; hint
                            // characters are not in lineBuf, so lineBuf.length() - cDel is the
                            // buffer length before the hint at scan.
                            int cDel = 0;
                            int scan = i;
                            // look back for a break hint; a soft hyphen adds a visible '-'
                            while (scan >= startOfLine) {
                                if (text[scan] == '\u0082' || text[scan] == 0x200B || text[scan] == 0xAD) {
                                    boolean appendHyphen = text[scan] == 0xAD;
                                    int foundWidth = maxWidth;
                                    if (appendHyphen) {
                                        char[] h = new char[]{'-'};
                                        foundWidth -= font.stringWidth(h, 0, h.length);
                                    }
                                    if (font.stringWidth(seg, 0, lineBuf.length() - cDel) <= foundWidth) {
                                        lineBuf.setLength(lineBuf.length() - cDel);
                                        if (appendHyphen) {
                                            lineBuf.append('-');
                                        }
                                        // The loop's i++ resumes right after the hint.
                                        i = scan;
                                        found = true;
                                        break;
                                    }
                                } else {
                                    cDel++;
                                }
                                scan--;
                            }

                            if (!found) {
                                // Starting at 2 keeps at least one character on each line, so the
                                // loop always advances. The first prefix that overflows is cut
                                // back by one, and the shorter buffer ends the loop. i is set so
                                // the next character read is startOfLine + trunc - 1.
                                for (int trunc = 2; trunc <= lineBuf.length(); trunc++) {
                                    if (font.stringWidth(seg, 0, trunc) > maxWidth) {
                                        lineBuf.setLength(trunc - 1);
                                        i = startOfLine + (trunc - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            lineBuf.setLength(lastBreakBufLen);
                            // Resumes after the recorded space, which appears on neither line.
                            i = lastBreak;
                        }
                        emitLine = true;
                    } else if (i == length - 1 || ch == '\n') {
                        emitLine = true;
                    } else {
                        lastBreak = i;
                        // Minus one leaves out the space just appended.
                        lastBreakBufLen = lineBuf.length() - 1;
                    }
                }

                if (emitLine) {
                    char[] lineChars = new char[lineBuf.length()];
                    if (lineChars.length != 0) {
                        lineBuf.getChars(0, lineChars.length, lineChars, 0);
                    }
                    lineBuf = new StringBuffer();
                    lines.addElement(lineChars);
                    lastBreak = 0;
                    lastBreakBufLen = 0;
                    // startOfLine limits the backward hint scan for the next line.
                    startOfLine = i + 1;
                }
            }
        }

        char[][] result = new char[lines.size()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = (char[]) lines.elementAt(i);
        }
        return result;
    }
}
