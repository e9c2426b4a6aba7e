/*
 * Generates every resource file the game loads, in one run of main: text bundles and a language
 * list, two bitmap fonts (PNG atlas plus metrics), the menu layout graphs, sprite packs,
 * flat-colour PNGs and short MIDI tunes. The steps share the static EN and DE tables, so texts
 * must run before font, which builds each charset from them. Layout trees are built as Node
 * objects, numbered in depth-first order, then written big-endian through DataOutputStream. Sprite
 * packs collect tiles, cells and layers in a Pack before write serializes them. Each generated
 * file except the PNGs goes to disk through save.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Writes the data files that the game reads into src/main/resources:
 * the texts, the two bitmap fonts, the menu layouts, the sprite packs,
 * the placeholder images (plain colours) and the sounds.
 * Run from the project folder: java tools/DataGen.java
 */
public class DataGen {
    /**
     * Relative to the working directory, which is why the tool must run from the project folder.
     */
    static final File OUT = new File("src/main/resources");
    /**
     * Screen size in pixels; full-screen images, the map cell and the scene width use it.
     */
    static final int W = 176, H = 220;

    /**
     * The order matters: texts() fills EN and DE before font() scans them for characters, so a
     * font never misses a glyph used by a text.
     */
    public static void main(String[] args) throws Exception {
        // save and ImageIO.write open files directly under OUT and fail if the folder does not
        // exist.
        OUT.mkdirs();
        texts();
        font("/fontMedium", new Font("DejaVu Sans", Font.BOLD, 11), 13);
        font("/skfont", new Font("DejaVu Sans", Font.PLAIN, 9), 11);
        layouts();
        packs();
        images();
        sounds();
    }

    // ------------------------------------------------------------------ texts
    // global text ids; bundle 0 is 0..193, bundle 1 is 194..221, bundle 2 from 222
    static final int BUNDLE1 = 194, BUNDLE2 = 222, COUNT = 260;
    /**
     * Indexed by global text id; texts() first sets every slot to "" so writeUTF never gets a
     * null.
     */
    static final String[] EN = new String[COUNT], DE = new String[COUNT];
    /**
     * Names of the scene objects: entry i becomes text id 240 + i and object i of every scene. Its
     * 18 entries use ids 240 to 257, below COUNT. NAMES_DE must keep the same length and order.
     */
    static final String[] NAMES = {"a key", "a cup", "a book", "a clock", "a lamp", "a hat", "a shoe", "a ring", "a coin",
        "a feather", "a shell", "the golden star", "a bottle", "a map", "a glove", "a bell", "a leaf", "a candle"};
    static final String[] NAMES_DE = {"ein Schluessel", "eine Tasse", "ein Buch", "eine Uhr", "eine Lampe", "ein Hut", "ein Schuh",
        "ein Ring", "eine Muenze", "eine Feder", "eine Muschel", "der goldene Stern", "eine Flasche", "eine Karte", "ein Handschuh",
        "eine Glocke", "ein Blatt", "eine Kerze"};

    /**
     * Sets one id in both languages; a later call for the same id replaces both strings.
     */
    static void t(int id, String en, String de) {
        EN[id] = en;
        DE[id] = de;
    }

    static void texts() throws IOException {
        // Every id starts as an empty string, so gaps such as 2 to 5 are written as empty texts
        // and writeUTF never throws on null.
        for (int i = 0; i < COUNT; i++) {
            t(i, "", "");
        }
        t(0, "Loading...", "Laden...");
        t(1, "Press $4 to continue", "Taste $4: weiter");
        t(6, "OK", "OK");
        t(7, "Menu", "Menue");
        t(8, "Next", "Weiter");
        t(9, "Back", "Zurueck");
        t(10, "Delete", "Loeschen");
        t(11, "OK", "OK");
        t(12, "Pause", "Pause");
        t(14, "Resume", "Weiter");
        t(20, "Select", "Waehlen");
        t(21, "Yes", "Ja");
        t(22, "No", "Nein");
        t(23, "Sound", "Ton");
        t(24, "Hint", "Tipp");
        t(25, "Sound: on", "Ton: an");
        t(26, "Sound: off", "Ton: aus");
        t(27, "Tips: on", "Hinweise: an");
        t(28, "Tips: off", "Hinweise: aus");
        t(29, "Vibration: on", "Vibration: an");
        t(30, "Vibration: off", "Vibration: aus");
        t(41, "$1 up, $7 down", "$1 hoch, $7 runter");
        t(42, "Quit to menu", "Zum Menue");
        t(43, "Quit to the main menu? Your progress is saved.", "Zum Hauptmenue? Der Spielstand ist gesichert.");
        t(46, "Paused", "Pause");
        String[] awards = {"First finds", "Sharp eyes", "Chapter done", "Explorer", "Collector", "Great collector", "Finisher",
            "Quick search", "Star finder", "Last second", "Stubborn", "Saver", "Treasure hunter", "Bright spark",
            "No time lost", "Lucky find", "Golden touch", "Keen seeker", "Master detective"};
        String[] about = {"Find three objects in one place.", "Find five objects in a row without a miss.",
            "Finish every place of a chapter.", "Visit every place of the second kind.", "Find 9 objects in all.",
            "Find 19 objects in all.", "Finish the last chapter.", "Finish a place within two minutes.",
            "Find the special object of the garden.", "Finish with less than ten seconds left.", "Lose time twice in one place.",
            "Use up all of your hints.", "Find the special object of the attic.", "Find the special object of the kitchen.",
            "Finish a place before the time runs out.", "Find the special object of the library.",
            "Find the special object of the harbour.", "Award for a keen seeker.", "Award for a master detective."};
        // Award titles go to 48..66 and their descriptions to 67..85, English in both tables; only
        // id 78 (67 + 11, the hints award) gets German text afterwards.
        for (int i = 0; i < 19; i++) {
            t(48 + i, awards[i], awards[i]);
            t(67 + i, about[i], about[i]);
        }
        t(78, about[11], "Alle Hinweise aufbrauchen.");
        t(86, "Tip: press fire only over an object on the list. A miss costs you your streak.",
            "Hinweis: Feuer nur ueber einem Gegenstand der Liste druecken.");
        t(87, "Tip: move the cursor with the arrow keys or 2, 4, 6 and 8, and press 5 over a listed object.",
            "Hinweis: Zeiger mit den Pfeilen oder 2, 4, 6, 8 bewegen, 5 drueckt.");
        t(88, "Tip: the two pictures differ. Find the objects of the list in either of them.",
            "Hinweis: Die zwei Bilder sind verschieden. Suche in beiden.");
        t(89, "Tip: press 0 for a hint.", "Hinweis: 0 fuer einen Tipp.");
        t(90, "Tip: press * to read the whole list.", "Hinweis: * zeigt die ganze Liste.");
        t(91, "Tip: after five misses in a row you lose a minute.", "Hinweis: Nach fuenf Fehlern geht eine Minute verloren.");
        t(92, "Tip: the awards of a chapter are listed at its end.", "Hinweis: Die Auszeichnungen stehen am Ende des Kapitels.");
        String[] places = {"The garden", "The attic", "", "", "", "The kitchen", "The library", "The harbour", ""};
        String[] placesDe = {"Der Garten", "Der Dachboden", "", "", "", "Die Kueche", "Die Bibliothek", "Der Hafen", ""};
        // Place names at ids 93..101; the empty entries leave those ids blank in both languages.
        for (int i = 0; i < 9; i++) {
            t(93 + i, places[i], placesDe[i]);
        }
        t(107, "OK", "OK");
        t(108, "End of the chapter", "Ende des Kapitels");
        t(110, "Found:", "Gefunden:");
        t(111, "Find the listed objects", "Finde die Gegenstaende");
        t(112, "Compare the two pictures", "Vergleiche die zwei Bilder");
        t(113, "Use the PDA", "Benutze den PDA");
        int[][] pages = {{115, 1, 1}, {116, 1, 2}, {117, 1, 3}, {120, 2, 1}, {121, 2, 2}, {122, 4, 1}, {123, 4, 2}, {124, 4, 3},
            {125, 6, 1}, {126, 6, 2}, {127, 6, 3}, {128, 7, 1}, {129, 7, 2}, {130, 7, 3}, {152, 11, 1}, {153, 11, 2},
            {154, 11, 3}, {155, 11, 4}, {156, 12, 1}, {157, 12, 2}, {158, 13, 1}, {159, 13, 2}, {160, 13, 3}, {161, 13, 4},
            {162, 13, 5}, {163, 14, 1}, {164, 14, 2}, {165, 14, 3}, {166, 16, 1}, {167, 16, 2}, {172, 18, 1}, {173, 18, 2}};
        String[] who = {"Cindy", "Claire", "Lindsay"};
        // Each entry is {text id, place number, page}.
        for (int[] p : pages) {
            // Place numbers run 1 to 18, three to a chapter: {152, 11, 4} gives chapter (11 - 1) /
            // 3 + 1 = 4 and place (11 - 1) % 3 + 1 = 2.
            int chapter = (p[1] - 1) / 3 + 1, place = (p[1] - 1) % 3 + 1;
            t(p[0], "Story of chapter " + chapter + ", place " + place + ", page " + p[2]
                    + ": the friends look for what was lost. Press 5 for the next page.",
                "Geschichte, Kapitel " + chapter + ", Ort " + place + ", Seite " + p[2] + ". Taste 5: weiter.");
        }
        // Ids 174..179 become pages 1..6 through i - 173.
        for (int i = 174; i <= 179; i++) {
            t(i, "The end of the story, page " + (i - 173) + ": the friends found all that was lost. Press 5.",
                "Das Ende der Geschichte, Seite " + (i - 173) + ". Taste 5.");
        }
        String[] chapters = {"The garden party", "Up in the attic", "Old rooms", "The kitchen", "The library", "The harbour"};
        String[] chaptersDe = {"Das Gartenfest", "Auf dem Dachboden", "Alte Zimmer", "Die Kueche", "Die Bibliothek", "Der Hafen"};
        // Fills 180..185 with the chapter-end texts and 188..193 with the chapter names; 187 is
        // set below, and 193 is the last id of bundle 0.
        for (int i = 0; i < 6; i++) {
            t(180 + i, "Chapter " + (i + 1) + " is done. Tip: hints circle an object you still have to find.",
                "Kapitel " + (i + 1) + " ist geschafft.");
            t(188 + i, chapters[i], chaptersDe[i]);
        }
        // The German chapter-end texts stay short and omit the English tip.
        t(187, "Chapter $0", "Kapitel $0");
        // bundle 1: the main menu
        t(194, "Main menu", "Hauptmenue");
        t(195, "Continue", "Weiterspielen");
        t(196, "New game", "Neues Spiel");
        t(197, "Do you want sound?", "Mit Ton spielen?");
        t(198, "Awards", "Auszeichnungen");
        t(199, "Options", "Optionen");
        t(200, "Help", "Hilfe");
        t(201, "About", "Ueber");
        t(202, "Choose a language", "Sprache waehlen");
        t(203, "$0\nVersion $1\n$2", "$0\nVersion $1\n$2");
        t(204, "More games", "Mehr Spiele");
        t(205, "Delete progress", "Spielstand loeschen");
        t(206, "Exit", "Beenden");
        t(207, "Help. Each chapter has places on its map. Choose a place with left and right and press 5. "
                + "In a place, find the objects of the list at the top before the time bar runs out. "
                + "Move the cursor with the arrow keys or 2, 4, 6 and 8 and press 5 over an object. "
                + "Press 0 or the left soft key for a hint, * to read the whole list, and the right soft key to pause. "
                + "Each find gives points, more for a streak. Misses cost time. "
                + "Awards come for special finds; see them in the awards menu. "
                + "Scroll this text with up and down.",
            "Hilfe. Waehle einen Ort mit links und rechts und druecke 5. Finde die Gegenstaende der Liste, "
                + "bevor die Zeit ablaeuft. 0 gibt einen Tipp, * zeigt die Liste. Mit hoch und runter blaettern.");
        t(208, "Your name", "Dein Name");
        t(209, "Type your name with the keypad, then press OK.", "Name mit den Tasten eingeben, dann OK.");
        t(210, "Delete all progress?", "Alles loeschen?");
        t(211, "Exit the game?", "Spiel beenden?");
        t(212, "Start a new game? Your progress is lost.", "Neues Spiel? Der Spielstand geht verloren.");
        t(213, "Visit more games on the web?", "Mehr Spiele im Netz ansehen?");
        t(214, "The phone's memory is full, so the game can't save. Press 5 for the title, or Exit.",
            "Der Speicher ist voll. Taste 5: Titel, oder Beenden.");
        t(215, "Language", "Sprache");
        t(216, "Press 5 to play", "Taste 5: spielen");
        // bundle 2: in the game
        t(222, "Well done! You found every object.", "Gut gemacht! Alles gefunden.");
        t(223, "The time is up.", "Die Zeit ist um.");
        t(225, "Press 5", "Taste 5");
        // Object names land on 240..257, the ids scene() gives as names to the object frames.
        for (int i = 0; i < NAMES.length; i++) {
            t(240 + i, NAMES[i], NAMES_DE[i]);
        }
        // Runs only after every t call, since the bundles are written from the finished tables.
        writeLangs();
        writeBundle("/text_en.utf8", EN);
        writeBundle("/text_de.utf8", DE);
    }

    /**
     * Writes a short 4, equal to the four strings that follow, then name and code pairs as
     * modified UTF-8, each with a two-byte length.
     */
    static void writeLangs() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(4);
        o.writeUTF("English");
        o.writeUTF("en");
        o.writeUTF("Deutsch");
        o.writeUTF("de");
        save("/langs.utf8", b.toByteArray());
    }

    /**
     * Header: byte 3, then the sizes of the three bundles, 194, 28 and 38, which add up to COUNT.
     * Then all COUNT strings follow in id order, so a text's place in the file is its global id.
     */
    static void writeBundle(String name, String[] texts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(3);
        o.writeShort(BUNDLE1);
        o.writeShort(BUNDLE2 - BUNDLE1);
        o.writeShort(COUNT - BUNDLE2);
        for (String s : texts) {
            o.writeUTF(s);
        }
        save(name, b.toByteArray());
    }

    // ------------------------------------------------------------------ fonts
    // white letters with a dark edge, readable on light and dark grounds
    static void font(String name, Font awt, int lineHeight) throws IOException {
        // TreeSet removes duplicates and keeps the characters sorted, so the charset string and
        // the widths written after it are in ascending char order.
        TreeSet<Character> set = new TreeSet<>();
        // Printable ASCII 32..126 is always present, whether or not a text uses it.
        for (char c = 32; c < 127; c++) {
            set.add(c);
        }
        for (String[] table : new String[][] {EN, DE}) {
            for (String s : table) {
                for (char c : s.toCharArray()) {
                    // Skips control characters such as the '\n' in text 203, which get no glyph.
                    if (c >= 32) {
                        set.add(c);
                    }
                }
            }
        }
        // Both square characters are always in the charset, even though no text contains them.
        set.add('\u25a0');
        set.add('\u25a1');
        StringBuilder charset = new StringBuilder();
        for (char c : set) {
            charset.append(c);
        }
        // A 1x1 image only to get FontMetrics, because the atlas size is known only after the
        // widths are measured.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(awt);
        int imgW = 256;
        int[] widths = new int[charset.length()];
        int[] xs = new int[charset.length()];
        int x = 0;
        for (int i = 0; i < widths.length; i++) {
            // Two extra pixels leave a one-pixel column on each side for the dark edge drawn at
            // offsets of -1 and +1.
            widths[i] = fm.charWidth(charset.charAt(i)) + 2;
            // Glyphs sit on one long strip cut into rows 256 wide; a glyph that would cross a row
            // end moves to the next row's start. With x = 250 and a width of 9, 250 + 9 > 256, so
            // x becomes 256, row 1, column 0.
            if (x % imgW + widths[i] > imgW) {
                x = (x / imgW + 1) * imgW;
            }
            xs[i] = x;
            x += widths[i];
        }
        // One more row than x / imgW, so the last row still holding glyphs fits; when x ends
        // exactly on a row boundary this adds an empty row.
        int rows = x / imgW + 1;
        BufferedImage img = new BufferedImage(imgW, rows * lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(awt);
        // Antialiasing off keeps every glyph pixel either the dark edge colour, white or
        // transparent.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        // Centres the font's height in lineHeight and moves down by the ascent to get the baseline
        // within each row.
        int base = (lineHeight - fm.getHeight()) / 2 + fm.getAscent();
        for (int i = 0; i < widths.length; i++) {
            String s = String.valueOf(charset.charAt(i));
            // Column and row come back from the strip position as xs[i] % imgW and xs[i] / imgW;
            // the +1 skips the left edge pixel.
            int gx = xs[i] % imgW + 1, gy = xs[i] / imgW * lineHeight + base;
            // Clipping to the glyph's own cell keeps its edge strokes from spilling into
            // neighbouring glyphs.
            g.setClip(xs[i] % imgW, xs[i] / imgW * lineHeight, widths[i], lineHeight);
            g.setColor(new Color(0x10, 0x18, 0x30));
            // Nine dark copies at every offset of -1..1 form the outline; the white copy drawn
            // after covers the centre.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    g.drawString(s, gx + dx, gy + dy);
                }
            }
            g.setColor(Color.WHITE);
            g.drawString(s, gx, gy);
        }
        ImageIO.write(img, "png", new File(OUT, name + ".png"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Metrics header: bytes 0, lineHeight, baseline, space width plus the same two margin
        // pixels, and 0xFF. The charset string follows, then one width byte per character in
        // charset order.
        o.writeByte(0);
        o.writeByte(lineHeight);
        o.writeByte(base);
        o.writeByte(fm.charWidth(' ') + 2);
        o.writeByte(-1);
        o.writeUTF(charset.toString());
        for (int w : widths) {
            o.writeByte(w);
        }
        save(name + ".font", b.toByteArray());
    }

    // ------------------------------------------------------------------ layouts
    // node flags: 1 shown, 2 entered by the focus search, 4 ticks, 8 takes the focus,
    // 16 scrolls, 32 leaves room for the soft-key labels, 64 wraps round
    static final int SHOWN = 1, INNER = 2, TICK = 4, FOCUS = 8, SCROLL = 16, LABELS = 32;
    /**
     * Flags of a selectable row: shown, entered by the focus search and taking the focus, 1 | 2 |
     * 8 = 11.
     */
    static final int ITEM = SHOWN | INNER | FOCUS;
    /**
     * The layouts OR B1 into text ids of bundle 1, e.g. B1 | 197 = 65733.
     */
    static final int B1 = 1 << 16, B2 = 2 << 16;

    /**
     * One layout node: type 2 is a container with kids, 3 a text, 4 an image and 25 a text with a
     * length limit. offset is set by writeGraph.
     */
    static class Node {
        int type, id, flags, fire, actA, textA, actB, textB, kind, text = -1, align = 3, image = 3, maxLen;
        List<Node> kids = new ArrayList<>();
        int offset;

        /**
         * Slots a node takes in the layout's offset space, not the bytes written: 30 for a text,
         * 27 for an image, 33 for type 25, and 30 plus one per child for a container.
         */
        int size() {
            return type == 2 ? 30 + kids.size() : type == 4 ? 27 : type == 25 ? 33 : 30;
        }

        /**
         * Sets the two soft-key action and text pairs and returns the node, so calls can chain
         * after text() or box().
         */
        Node soft(int actA, int textA, int actB, int textB) {
            this.actA = actA;
            this.textA = textA;
            this.actB = actB;
            this.textB = textB;
            return this;
        }
    }

    static Node box(int id, int flags, int kind, Node... kids) {
        Node n = new Node();
        n.type = 2;
        n.id = id;
        n.flags = flags;
        n.kind = kind;
        // List.of rejects null kids, so every child must be a built node.
        n.kids.addAll(List.of(kids));
        return n;
    }

    static Node text(int id, int flags, int fire, int text) {
        Node n = new Node();
        n.type = 3;
        n.id = id;
        n.flags = flags;
        n.fire = fire;
        n.text = text;
        return n;
    }

    /**
     * The image number becomes the node id; the image byte written stays at the default 3.
     */
    static Node image(int id) {
        Node n = new Node();
        n.type = 4;
        n.id = id;
        n.flags = SHOWN;
        return n;
    }

    // a screen: the menu background under a centred column
    static Node screen(int bg, Node... column) {
        // Outer container of kind 1 holding the background image and an inner column of kind 3
        // with the LABELS flag; both take id -129.
        return box(-129, SHOWN | INNER, 1, image(bg), box(-129, SHOWN | INNER | LABELS, 3, column));
    }

    static Node title(int id, int text) {
        return text(id, SHOWN, 0, text);
    }

    static Node question(int id, int text, int actA, int actB, int textB) {
        // The first soft key always shows text 21, "Yes" in bundle 0.
        return text(id, ITEM, 0, text).soft(actA, 21, actB, textB);
    }

    static void layouts() throws IOException {
        Map<Integer, Node> main = new LinkedHashMap<>();
        // Both rows share the same soft keys and differ only in their texts, 21 and 22.
        Node yes = text(7, ITEM, -1, 21).soft(-2, 20, -1, 22);
        Node no = text(7, ITEM, -1, 22).soft(-2, 20, -1, 22);
        // Traced offsets for this layout: outer box 0 (size 32), image 32, column box 59 (size
        // 33), title 92, text 122, yes/no box 152 (size 32), yes 184, no 214.
        main.put(1, screen(1, title(194, 23), text(8, SHOWN, 0, B1 | 197), box(-129, SHOWN | INNER, 2, yes, no)));
        Node prompt = text(17, ITEM, 5, 1);
        // Offsets here: box 0 (size 33), image 33, text 60, prompt 90.
        main.put(3, box(-129, SHOWN | INNER, 1, image(0), text(15, SHOWN | TICK, 0, B1 | 221), prompt).soft(-2, 20, 0, 0));
        main.put(5, screen(1, title(194, B1 | 194), box(-129, SHOWN | INNER, 2,
                text(28, ITEM, -1, B1 | 195), text(29, ITEM, 13, B1 | 196), text(31, ITEM, -1, B1 | 196),
                text(157, ITEM, 10, B1 | 198), text(100, ITEM, 26, B1 | 199), text(104, ITEM, 11, B1 | 200),
                text(109, ITEM, 12, B1 | 201), text(34, ITEM, -1, B1 | 204), text(110, ITEM, 14, B1 | 205),
                text(114, ITEM, 15, B1 | 206)).soft(-2, 20, 15, 206 | B1), text(-55, SHOWN, 0, B1 | 221)));
        // Thirteen rows with ids 41..53, all showing text 48.
        Node[] rows = new Node[13];
        for (int i = 0; i < 13; i++) {
            rows[i] = text(41 + i, SHOWN, 0, 48);
        }
        main.put(10, screen(1, title(204, B1 | 198), title(189, 41), box(-129, ITEM | SCROLL, 2, rows).soft(0, 0, 5, 9)));
        main.put(11, screen(1, title(209, B1 | 200), text(105, ITEM, 0, B1 | 207).soft(0, 0, 5, 9)));
        main.put(12, screen(1, title(262, B1 | 201), text(214, ITEM, 5, B1 | 203).soft(-2, 11, 5, 9)));
        Node name = text(227, ITEM, 0, B1 | 221);
        // Changing the type after text() makes size() count 33 slots and writeGraph add the maxLen
        // byte.
        name.type = 25;
        name.maxLen = 10;
        main.put(13, screen(1, title(274, B1 | 208), text(-129, SHOWN, 0, B1 | 209), name).soft(0, 0, 5, 9));
        main.put(14, screen(1, question(161, B1 | 210, -1, 5, 22)));
        main.put(15, screen(1, question(218, B1 | 211, -1, 5, 22)));
        main.put(26, screen(1, title(199, B1 | 199), box(-129, SHOWN | INNER, 2,
                text(154, ITEM, -1, 25), text(155, ITEM, -1, 29), text(156, ITEM, -1, 27), text(153, ITEM, -1, B1 | 215))
                .soft(-2, 20, 5, 9)));
        main.put(28, screen(1, question(163, B1 | 213, -1, -1, 22)));
        main.put(39, screen(1, question(222, B1 | 212, -1, 5, 22)));
        main.put(41, screen(1, text(230, ITEM, -1, B1 | 214).soft(0, 0, -1, B1 | 206)));
        writeGraph("/MainMenuGraph.twe", 1, 41, main);
        // offset is only set inside writeGraph, so this check must come after it; editing layout 1
        // or 3 in a way that moves these nodes stops the run here.
        if (yes.offset != 184 || no.offset != 214 || prompt.offset != 90) {
            throw new IllegalStateException("layout offsets: " + yes.offset + " " + no.offset + " " + prompt.offset);
        }
        Map<Integer, Node> pause = new LinkedHashMap<>();
        Node menu = screen(232, title(246, 46), title(268, 41), box(-129, SHOWN | INNER, 2,
                text(236, ITEM, -1, 14), text(237, ITEM, -1, 25), text(238, ITEM, -1, 29), text(239, ITEM, -1, 27),
                text(-129, ITEM, 43, 42)));
        // The root's id and soft keys are set after screen() built it with id -129 and no soft
        // keys.
        menu.id = 235;
        menu.soft(-2, 20, -1, 14);
        pause.put(42, menu);
        pause.put(43, screen(243, question(242, 43, -1, 42, 22)));
        // Layouts 42 and 43 only; main's ids 1..41 go to their own file.
        writeGraph("/PauseMenuGraph.twe", 42, 2, pause);
    }

    static void writeGraph(String file, int first, int count, Map<Integer, Node> layouts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Header: the first layout id and the count, one byte each, so ids and counts above 255 do
        // not fit.
        o.writeByte(first);
        o.writeByte(count);
        for (int n = first; n < first + count; n++) {
            // An id without a layout gets a fresh empty container of kind 2: 30 slots, written as
            // 0 and 30.
            Node root = layouts.getOrDefault(n, box(-129, SHOWN | INNER, 2));
            List<Node> order = new ArrayList<>();
            collect(root, order);
            // Offsets restart at 0 in every layout, so they are local to it.
            int off = 0;
            // All offsets are numbered before anything is written, because a container writes its
            // kids' offsets and the kids come after it in the order.
            for (Node node : order) {
                node.offset = off;
                off += node.size();
            }
            o.writeShort(0);
            // The total number of slots the layout takes, the sum of size() over its nodes.
            o.writeShort(off);
            for (Node node : order) {
                o.writeShort(node.type);
                o.writeShort(node.id);
                o.writeByte(node.flags);
                o.writeByte(node.fire);
                writeSoft(o, node.actA, node.textA);
                writeSoft(o, node.actB, node.textB);
                if (node.type == 2) {
                    o.writeByte(node.kind);
                    o.writeByte(node.kids.size());
                    for (Node kid : node.kids) {
                        o.writeShort(kid.offset);
                    }
                } else if (node.type == 4) {
                    o.writeByte(node.image);
                    o.writeByte(0);
                } else {
                    // Text and type 25 nodes write the text reference as an int, so the bit set by
                    // B1 survives.
                    o.writeInt(node.text);
                    o.writeShort(node.align);
                    if (node.type == 25) {
                        o.writeByte(node.maxLen);
                    }
                }
            }
        }
        save(file, b.toByteArray());
    }

    /**
     * Depth-first pre-order: a parent comes before its kids, and a subtree's nodes stay together.
     */
    static void collect(Node node, List<Node> order) {
        order.add(node);
        for (Node kid : node.kids) {
            collect(kid, order);
        }
    }

    static void writeSoft(DataOutputStream o, int action, int text) throws IOException {
        o.writeByte(action);
        // Actions 0 and -3 are written as one byte with no text int; every other action is
        // followed by its text.
        if (action != 0 && action != -3) {
            o.writeInt(text);
        }
    }

    // ------------------------------------------------------------------ sprite packs
    // tiles: an image region, or a colour box (253 filled, 254 outline);
    // cells (frames): {x, y, w, h} of their box, the text id of their name, and entries
    // {tile, dx, dy} or {-2 - frame, dx, dy}; layers: animation sequences of {cell, ms}
    static class Pack {
        /**
         * Each tile is {image, x, y, w, h}, or {253, low 16 bits of the colour, high bits, w, h}
         * for a box.
         */
        List<int[]> tiles = new ArrayList<>();
        List<int[]> cells = new ArrayList<>();
        List<List<int[]>> entries = new ArrayList<>();
        List<int[]> layers = new ArrayList<>();

        /**
         * Returns the new tile's index, which entries use to refer to it.
         */
        int image(int img, int x, int y, int w, int h) {
            tiles.add(new int[] {img, x, y, w, h});
            return tiles.size() - 1;
        }

        int box(int rgb, int w, int h) {
            // the low half is read back as a signed short: a green of 0x80 or more turns the red full
            if ((rgb & 0x8000) != 0 && (rgb >>> 16) != 0xff) {
                throw new IllegalArgumentException("colour " + Integer.toHexString(rgb));
            }
            // The colour is split so write can put it together again as t[1] | t[2] << 16.
            tiles.add(new int[] {253, rgb & 0xffff, rgb >>> 16, w, h});
            return tiles.size() - 1;
        }

        // a frame: one box of the colour, drawn at dx, dy from the point given
        int frame(int rgb, int w, int h, int dx, int dy) {
            // Tile and cell are both created here; the cell gets name 0, its box at dx, dy, and a
            // single entry for the tile at the same offset.
            return cell(dx, dy, w, h, 0, new int[] {box(rgb, w, h), dx, dy});
        }

        /**
         * name is a text id, 0 for unnamed cells; the entries are stored in their own list, at the
         * same index as the cell.
         */
        int cell(int x, int y, int w, int h, int name, int[]... list) {
            cells.add(new int[] {x, y, w, h, name});
            List<int[]> l = new ArrayList<>();
            for (int[] e : list) {
                l.add(e);
            }
            entries.add(l);
            return cells.size() - 1;
        }

        void write(String name) throws IOException {
            // A size count, not the bytes written: 5 per tile, 8 per cell, 4 per entry, and 2 per
            // layer plus 3 per step. The bubble pack of 9 tiles, 9 cells and 9 entries gives 45 +
            // 72 + 36 = 153.
            int size = tiles.size() * 5 + cells.size() * 8 + layers.size() * 2;
            for (List<int[]> l : entries) {
                size += l.size() * 4;
            }
            for (int[] l : layers) {
                size += (l.length / 2) * 3;
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.writeShort(size);
            o.writeShort(0xffff); // every value a signed short
            o.writeShort(tiles.size());
            o.writeShort(cells.size());
            o.writeShort(layers.size());
            for (int[] t : tiles) {
                o.writeByte(t[0]);
                // Image tiles (type below 240) write x and y as shorts; box tiles write the colour
                // again as one int.
                if (t[0] < 240) {
                    o.writeShort(t[1]);
                    o.writeShort(t[2]);
                } else {
                    o.writeInt(t[1] | t[2] << 16);
                }
                o.writeShort(t[3]);
                o.writeShort(t[4]);
            }
            for (int c = 0; c < cells.size(); c++) {
                int[] cell = cells.get(c);
                o.writeShort(entries.get(c).size());
                for (int i = 0; i < 4; i++) {
                    o.writeShort(cell[i]);
                }
                // Each cell writes its entry count, its box, -1 and its name; each entry writes a
                // tile index or -2 - frame, dx, dy and a zero byte.
                o.writeShort(-1);
                o.writeShort(cell[4]);
                for (int[] e : entries.get(c)) {
                    o.writeShort(e[0]);
                    o.writeShort(e[1]);
                    o.writeShort(e[2]);
                    o.writeByte(0);
                }
            }
            // A layer writes its step count, then each {cell, ms} pair with a zero byte.
            for (int[] l : layers) {
                o.writeShort(l.length / 2);
                for (int i = 0; i < l.length; i += 2) {
                    o.writeShort(l[i]);
                    o.writeShort(l[i + 1]);
                    o.writeByte(0);
                }
            }
            save(name, b.toByteArray());
        }
    }

    // nine frames of a box: corners, edges and middle, right and bottom ones anchored at their far side
    static void nine(Pack p, int border, int fill, int s) {
        // The nine positions run row by row; the right column (2, 5, 8) is shifted by -s in x and
        // the bottom row (6, 7, 8) by -s in y.
        int[][] at = {{0, 0}, {0, 0}, {-s, 0}, {0, 0}, {0, 0}, {-s, 0}, {0, -s}, {0, -s}, {-s, -s}};
        for (int i = 0; i < 9; i++) {
            // Only index 4, the middle, takes the fill colour; the eight others take the border
            // colour.
            p.frame(i == 4 ? fill : border, s, s, at[i][0], at[i][1]);
        }
    }

    /**
     * The scene area between the top bar and the floor: 220 - 22 - 14 = 184 pixels high.
     */
    static final int HUD_TOP = 22, HUD_FLOOR = 14, SCENE_H = H - HUD_TOP - HUD_FLOOR;

    static void packs() throws IOException {
        Pack load = new Pack();
        // Each entry is {w, h, dx, dy}; a negative dx or dy anchors the frame at its right or
        // bottom side.
        int[][] border = {{6, 6, 0, 0}, {6, 6, -6, 0}, {8, 6, 0, 0}, {6, 6, 0, -6}, {6, 6, -6, -6}, {8, 6, 0, -6}};
        for (int[] f : border) {
            load.frame(0x204060, f[0], f[1], f[2], f[3]);
        }
        load.frame(0x102030, 3, 9, 0, 0);
        load.frame(0x102030, 3, 9, -3, 0);
        load.frame(0x405060, 4, 9, 0, 0);
        load.frame(0xffb030, 4, 7, 0, 0);
        load.write("/loadingscreen.uspac");

        Pack menu = new Pack();
        menu.frame(0x305070, W, 15, 0, 0);
        menu.frame(0x305070, 1, 1, 0, 0);
        menu.frame(0x402050, 8, 6, 0, 0);
        menu.frame(0x402050, 8, 6, 0, -6);
        menu.write("/menu.uspac");

        Pack bubble = new Pack();
        nine(bubble, 0x203050, 0x506070, 4);
        bubble.write("/bubble.uspac");

        Pack speech = new Pack();
        // The frames are written in the order of this comment, not row by row as in nine();
        // order[i] only picks the colour, and at[i] anchors the frame at its far side.
        int[] order = {0, 2, 6, 8, 3, 5, 1, 7, 4}; // TL, TR, BL, BR, left, right, top, bottom, middle
        int[][] at = {{0, 0}, {-6, 0}, {0, -6}, {-6, -6}, {0, 0}, {-6, 0}, {0, 0}, {0, -6}, {0, 0}};
        for (int i = 0; i < 9; i++) {
            speech.frame(order[i] == 4 ? 0x304060 : 0x101828, 6, 6, at[i][0], at[i][1]);
        }
        speech.write("/dialogbubble.uspac");

        Pack cursor = new Pack();
        // Cell 0 is a centred cross: a 12x2 bar at -6, -1 and a 2x12 bar at -1, -6, with both
        // tiles created inline.
        int cross = cursor.cell(-6, -6, 12, 12, 0, new int[] {cursor.box(0xff2020, 12, 2), -6, -1},
                new int[] {cursor.box(0xff2020, 2, 12), -1, -6});
        cursor.frame(0xff2020, 12, 12, -6, -6);
        for (int i = 0; i < 6; i++) {
            int s = 8 - i;
            // Squares from 8 down to 3 pixels, centred with -s / 2. The colour loses 0x1010 per
            // step, so for i = 5 it is 0xfff060 - 0x5050 = 0xffa010; red stays 0xff and box()
            // accepts the green of 0xa0.
            cursor.frame(0xfff060 - i * 0x1010, s, s, -s / 2, -s / 2);
        }
        // One layer with a single step: cell 0 for 300 ms.
        cursor.layers.add(new int[] {cross, 300});
        cursor.write("/cursor.uspac");

        Pack hud = new Pack();
        int mark16, mark17;
        hud.frame(0x403020, 8, HUD_FLOOR, 0, -HUD_FLOOR);              // 0 floor
        hud.frame(0x182838, 8, HUD_TOP, 0, 0);                         // 1 top bar
        // the time bar's frames (2 to 6) stand in the top bar's last rows, above the point they are drawn at
        hud.frame(0xffb030, 8, 5, -4, -5);                             // 2 time left, list ornament
        hud.frame(0x203040, 4, 5, -4, -5);                             // 3 right end of the time bar
        hud.frame(0x203040, 4, 5, 0, -5);                              // 4 left end, left arrow
        hud.frame(0x283848, 8, 5, 0, -5);                              // 5 bar ground, right arrow
        // 6 name box (16 high, its text centred in that), time blinking: the box reaches from the bar down
        hud.cell(-60, -5, 120, 16, 0, new int[] {hud.box(0x202a40, 120, 21), -60, -5});
        hud.frame(0xffe040, 8, 8, 0, -4);                   // 7 hint left
        hud.frame(0x505050, 8, 8, 0, -4);                              // 8 hint spent
        hud.frame(0x606060, 8, 4, 0, 0);                               // 9 ruler
        hud.frame(0x506070, 2, 4, 0, 0);                               // 10 panel left side
        hud.frame(0x506070, 4, 2, 0, -2);                              // 11 panel bottom
        hud.frame(0x506070, 2, 4, -2, 0);                              // 12 panel right side
        hud.frame(0x506070, 2, 2, -2, -2);                             // 13 bottom right corner
        hud.frame(0x506070, 2, 2, 0, -2);                              // 14 bottom left corner
        // Frames 0..14 create tiles 0..14, so one zero-size box fills index 15 and the two markers
        // become tiles 16 and 17, as their names say.
        while (hud.tiles.size() < 16) {
            hud.box(0, 0, 0);
        }
        mark16 = hud.box(0, 0, 0);
        mark17 = hud.box(0, 0, 0);
        // markers: where the time bar and the panel's text begin and end
        hud.entries.get(4).add(new int[] {mark16, 4, 0});
        hud.entries.get(3).add(new int[] {mark16, -4, 0});
        hud.entries.get(10).add(new int[] {mark17, 4, 3});
        hud.entries.get(12).add(new int[] {mark17, -4, 3});
        hud.write("/hud.uspac");

        Pack award = new Pack();
        // Two boxes: an 8x8 ribbon centred at the top and a 20x18 medal below it at y 8, inside a
        // 20x26 cell.
        award.cell(-10, 0, 20, 26, 0, new int[] {award.box(0x4050a0, 8, 8), -4, 0}, new int[] {award.box(0xffc020, 20, 18), -10, 8});
        award.write("/award.uspac");

        Pack map = new Pack();
        // Cell 0 shows the whole map image, image number 1; cells 1..17 are 24x24 markers, yellow
        // for 1..8 and green from 9.
        map.cell(0, 0, W, H, 0, new int[] {map.image(1, 0, 0, W, H), 0, 0});
        for (int i = 1; i < 18; i++) {
            map.frame(i < 9 ? 0xffd040 : 0x406020, 24, 24, 0, 0);
        }
        map.write("/map.uspac");

        Pack people = new Pack();
        for (int i = 0; i < 3; i++) {
            // Cells 0..2 each show the full image numbered by i, 48x56.
            people.cell(0, 0, 48, 56, 0, new int[] {people.image(i, 0, 0, 48, 56), 0, 0});
        }
        people.write("/characters.uspac");

        // Each scene's background image number is passed on to scene().
        int[][] scenes = {{1, 1}, {2, 1}, {6, 0}, {7, 0}, {8, 0}}; // scene number, index of its background image
        for (int[] s : scenes) {
            scene(s[0], s[1]);
        }
    }

    // a scene: cell 0 holds its size; roots 3 and 4 are the two pictures (the same ground,
    // different objects), drawn one over the other in a scene of the first kind and one
    // above the other in the second; objects are the frames 5 and up, named 240 and up
    static void scene(int number, int bkg) throws IOException {
        Pack p = new Pack();
        // Cells 0, 1 and 2 come first so the roots land on cells 3 and 4; cells 1 and 2 stay
        // empty.
        p.cell(0, 0, W, SCENE_H, 0);
        p.cell(0, 0, 0, 0, 0);
        p.cell(0, 0, 0, 0, 0);
        // The first tile of the pack, index 0; both roots draw it first, so the two pictures share
        // the ground.
        int ground = p.image(bkg, 0, 0, W, SCENE_H);
        List<int[]> top = new ArrayList<>(), bottom = new ArrayList<>();
        top.add(new int[] {ground, 0, 0});
        bottom.add(new int[] {ground, 0, 0});
        int root3 = p.cell(0, 0, W, SCENE_H, 0);
        int root4 = p.cell(0, 0, W, SCENE_H, 0);
        for (int i = 0; i < NAMES.length; i++) {
            // Sizes run from 14 to 21: for scene 1, object 0 is 14 + 1 % 8 = 15.
            int size = 14 + (i * 5 + number) % 8;
            // Red and blue stay in 0x30..0xfe and green in 0x10..0x7e, so bit 15 is never set and
            // box() never throws.
            int rgb = (0x30 + i * 53 % 0xcf) << 16 | (0x10 + (i * 97 + number * 31) % 0x6f) << 8 | (0x30 + i * 71 % 0xcf);
            // Each pass adds one cell, so object i is frame 5 + i with name 240 + i. Its dark
            // inner square is size / 3, e.g. 5x5 at 5, 5 for size 15.
            int frame = p.cell(0, 0, size, size, 240 + i, new int[] {p.box(rgb, size, size), 0, 0},
                    new int[] {p.box(0x101010, size / 3, size / 3), size / 3, size / 3});
            // Six columns 27 apart plus a shift of 0..8 keep x + size at most 8 + 135 + 8 + 21 =
            // 172, inside 176.
            int x = 8 + (i % 6) * 27 + (i * 7 + number * 3) % 9;
            // Three rows 58 apart plus 0..29 keep y + size at most 6 + 116 + 29 + 21 = 172, inside
            // SCENE_H. For i = 7 in scene 2: x = 8 + 27 + 55 % 9 = 36 and y = 6 + 58 + 101 % 30 =
            // 75.
            int y = 6 + (i / 6) * 58 + (i * 13 + number * 5) % 30;
            (i % 2 == 0 ? top : bottom).add(new int[] {-2 - frame, x, y});
        }
        // The roots' empty entry lists are replaced once all the objects exist: even objects in
        // root 3, odd in root 4, nine each.
        p.entries.set(root3, top);
        p.entries.set(root4, bottom);
        p.write("/scene" + number + ".uspac");
    }

    // ------------------------------------------------------------------ images
    static void images() throws IOException {
        png("/menubg.png", W, H, 0x6080a0);
        png("/splash.png", W, H, 0x304878);
        png("/iplay.png", 48, 48, 0x4060c0);
        png("/loadingscreen.png", 8, 8, 0x204060);
        png("/barselection.png", 8, 8, 0x305070);
        png("/menuarrows.png", 8, 8, 0x402050);
        png("/bubble.png", 8, 8, 0x506070);
        png("/cursoranim.png", 8, 8, 0x7f0000);
        png("/locations.png", 8, 8, 0x7fd040);
        png("/map_bkg.png", W, H, 0x88a070);
        png("/cindy.png", 48, 56, 0xd08080);
        png("/claire.png", 48, 56, 0x80b0d0);
        png("/lindsay.png", 48, 56, 0xc0c070);
        png("/dialogbubble.png", 8, 8, 0x304060);
        png("/hud.png", 8, 8, 0x182838);
        png("/awardmedal.png", 8, 8, 0x7fc020);
        png("/awards.png", 8, 8, 0x7fc020);
        int[][] scenes = {{1, 0x6a8a50}, {2, 0x8a6a50}, {6, 0x9a9080}, {7, 0x7a6040}, {8, 0x5070a0}};
        for (int[] s : scenes) {
            // Scene backgrounds are W by SCENE_H, the size scene() gives the ground tile.
            png("/scene" + s[0] + "bkg.png", W, SCENE_H, s[1]);
        }
        png("/scene1Obj1.png", 8, 8, 0xa0a0a0);
        png("/scene2obj1.png", 8, 8, 0xa0a0a0);
        png("/scene6obj1.png", 8, 8, 0xa0a0a0);
        png("/scene7Obj1.png", 8, 8, 0xa0a0a0);
        png("/scene8obj1.png", 8, 8, 0xa0a0a0);
    }

    static void png(String name, int w, int h, int rgb) throws IOException {
        // A single solid colour without alpha, covering the whole image.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ImageIO.write(img, "png", new File(OUT, name));
    }

    // ------------------------------------------------------------------ sounds
    static void sounds() throws IOException {
        midi("/theme.mid", 0, 60, 64, 67, 72, 67, 64);
        midi("/sceneselect.mid", 11, 72, 76);
        midi("/scenecompleted.mid", 0, 60, 64, 67, 72);
        midi("/scenefailed.mid", 0, 67, 63, 60);
        midi("/storycomplete.mid", 0, 60, 65, 69, 72, 77);
        midi("/hint.mid", 11, 84, 88);
        midi("/founditem.mid", 11, 79, 84);
        midi("/clickfailed.mid", 11, 48);
    }

    // a one-track tune: the notes one after the other, an eighth each
    static void midi(String name, int program, int... notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Delta 0 and a program change on channel 0 pick the instrument before the first note.
        track.write(new byte[] {0, (byte) 0xC0, (byte) program});
        for (int n : notes) {
            // Each note: note-on at delta 0, velocity 100, then note-off after 48 ticks. With 96
            // ticks per quarter that is an eighth, and every delta fits in one byte.
            track.write(new byte[] {0, (byte) 0x90, (byte) n, 100, 48, (byte) 0x80, (byte) n, 0});
        }
        // The end-of-track event the track needs after its last note.
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeBytes("MThd");
        o.writeInt(6);
        // Format 0 header: one track, 96 ticks per quarter note.
        o.writeShort(0);
        o.writeShort(1);
        o.writeShort(96);
        o.writeBytes("MTrk");
        o.writeInt(track.size());
        o.write(track.toByteArray());
        save(name, b.toByteArray());
    }

    static void save(String name, byte[] data) throws IOException {
        // substring(1) drops the leading slash, so "/hud.uspac" becomes a file under OUT; each
        // name must start with one character to drop.
        try (FileOutputStream f = new FileOutputStream(new File(OUT, name.substring(1)))) {
            f.write(data);
        }
    }
}
