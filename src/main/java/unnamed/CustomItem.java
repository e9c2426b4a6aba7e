package unnamed;

/**
 * The name entry (widget type 25): a text typed with the
 * keypad, each digit key going round its letters; left
 * deletes. Field 30 holds the longest name, 31 the key
 * being tapped (-1 when the letter is settled).
 **/
public abstract class CustomItem extends ItemPainter {
    private static final String[] LETTERS = {" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    /**
     * Time of the last digit tap. It is shared by every name entry.
     */
    private static long lastTap;

    public static int layout(short[] data, int node, int width, int min, int max) {
        return measureText(data, node, width, min, max);
    }

    public static boolean handleSoftKey(short[] data, int node, int key) {
        char[] text = getText(data, node);
        if (text == null) {
            text = new char[0];
        }
        StringBuffer name = new StringBuffer(new String(text));
        long now = System.currentTimeMillis();
        if (key <= 9) {
            String letters = LETTERS[key];
            // The same key again within a second cycles the last letter. On an empty name, 2, 2,
            // 2, 2, 2 gives A, B, C, 2, then A again. A letter not in the key's list goes to the
            // key's first character.
            if (key == data[node + 31] && now - lastTap < 1000L && name.length() > 0) {
                int at = letters.indexOf(Character.toLowerCase(name.charAt(name.length() - 1)));
                char next = letters.charAt((at + 1) % letters.length());
                name.setCharAt(name.length() - 1, name.length() == 1 ? Character.toUpperCase(next) : next);
            } else if (name.length() < data[node + 30]) {
                name.append(name.length() == 0 ? Character.toUpperCase(letters.charAt(0)) : letters.charAt(0));
            } else {
                // a full name takes no new letter: the next tap starts none either
                key = -1;
            }
            data[node + 31] = (short) key;
            lastTap = now;
        } else if (key == 12 && name.length() > 0) {
            name.setLength(name.length() - 1);
            data[node + 31] = -1;
        } else {
            // Other keys, and key 12 on an empty name, go to the common handling.
            return WidgetData.handleSoftKey(data, node, key);
        }
        setText(data, node, name.toString().toCharArray());
        // Lays the new text out again at the size the widget already has.
        measureText(data, node, getWidth(data, node), getHeight(data, node), getHeight(data, node));
        return false;
    }

    // settles the tapped letter after a second and blinks the cursor behind the name
    public static void tick(short[] data, int node) {
        long now = System.currentTimeMillis();
        // Uses the same one-second window as the tap cycle.
        if (data[node + 31] != -1 && now - lastTap >= 1000L) {
            data[node + 31] = -1;
        }
        char[] text = getText(data, node);
        String shown = text == null ? "" : new String(text);
        // The cursor shows for the first half of each second. It changes only the lines shown,
        // never the text.
        setLines(data, node, new char[][] {(shown + (now % 1000L < 500L ? "_" : " ")).toCharArray()});
    }

    /**
     * Leaving a name entry settles its letter and shows the text without the cursor.
     */
    public static void onFocusChange(short[] data, int node, int previous) {
        if (previous != -1 && containsType(data, previous, 25)) {
            data[previous + 31] = -1;
            setLines(data, previous, new char[][] {getText(data, previous)});
        }
    }
}
