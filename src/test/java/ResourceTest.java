/*
 * Checks the game's text and files: Help and Info screens must show the /Game.txt entry under
 * their menu label and return to their menu, every resource path the main sources name must load,
 * and a FontRenderer glyph must fill a given pixel. The resource check scans src/main/java with
 * two regular expressions, adds paths built by number, and gathers every failure before a single
 * assert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceTest {

    private static DragRacing midlet;

    @BeforeClass
    public static void startToMenu() throws Exception {
        midlet = Phone.startToMenu();
    }

    private static void expect(int screenId) throws Exception {
        Phone.waitFor("screen " + screenId, () -> midlet.screenId == screenId);
        Phone.settle();
    }

    private static void select(int index) throws Exception {
        while (midlet.menu.selectedIndex != index) {
            // Moves one item per press, down or up, until the wanted index is selected.
            Phone.press(midlet.menu.selectedIndex < index ? Phone.DOWN : Phone.UP);
        }
    }

    /** The text MenuCanvas2 holds, its lines joined, white space left out. */
    private static String shownText() throws Exception {
        // lines may hold more than lineCount entries; joining only the counted ones without white
        // space lets the text match however it was wrapped.
        String[] lines = (String[]) Phone.field(midlet.helpForm, "lines");
        int count = (Byte) Phone.field(midlet.helpForm, "lineCount");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(lines[i]);
        }
        return text.toString().replaceAll("\\s", "");
    }

    private static void expectText(String key) throws Exception {
        String text = new StringTable("/Game.txt").lookup(key);
        assertNotNull(key, text);
        // Help texts must exceed 20 characters so an empty or stub entry fails; About Us and
        // Disclaimer are exempt.
        assertTrue(key, text.length() > 20 || key.equals("About Us") || key.equals("Disclaimer"));
        assertEquals(key, text.replaceAll("\\s", ""), shownText());
    }

    @Test
    public void helpAndInfoScreensShowTheirOwnTextAndReturnToTheirMenu() throws Exception {
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        expect(13);
        String[] keys = {"Controls", "Environments", "Modes"};
        for (int i = 0; i < keys.length; i++) {
            select(i);
            Phone.press(Phone.FIRE);
            // Help items open screens 131, 132 and 133 in menu order.
            expect(131 + i);
            assertEquals(midlet.helpForm, midlet.display.getCurrent());
            expectText(keys[i]);
            // The Controls screen returns to the Help menu by itself after scrolling, so the test
            // waits instead of pressing LEFT_SOFT.
            if (i == 0) {
                Phone.waitFor("the text to scroll past and return", () -> midlet.screenId == 13);
            } else {
                Phone.press(Phone.LEFT_SOFT);
                expect(13);
            }
            Phone.waitFor("the Help menu", () -> midlet.display.getCurrent() == midlet.menu);
            Phone.settle();
        }

        Phone.press(Phone.RIGHT_SOFT);
        expect(1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        expect(14);
        select(1);
        Phone.press(Phone.FIRE);
        expect(142);
        expectText("About Us");
        Phone.press(Phone.LEFT_SOFT);
        expect(14);
        Phone.waitFor("the Info menu", () -> midlet.display.getCurrent() == midlet.menu);
        Phone.settle();
        select(2);
        Phone.press(Phone.FIRE);
        expect(143);
        expectText("Disclaimer");
    }

    @Test
    public void everyResourceTheSourcesNameLoads() throws Exception {
        TreeSet<String> paths = new TreeSet<String>();
        // Absolute paths to png, jpg, txt or data files are taken as written; sound files are
        // named bare and looked up under /sound/.
        Pattern literal = Pattern.compile("\"(/[\\w/]+\\.(png|jpg|txt|data))\"");
        Pattern sound = Pattern.compile("\"(\\w+\\.mid)\"");
        try (DirectoryStream<Path> sources = Files.newDirectoryStream(Paths.get("src/main/java"), "*.java")) {
            for (Path source : sources) {
                String code = new String(Files.readAllBytes(source), "UTF-8");
                Matcher m = literal.matcher(code);
                while (m.find()) {
                    paths.add(m.group(1));
                }
                m = sound.matcher(code);
                while (m.find()) {
                    paths.add("/sound/" + m.group(1));
                }
            }
        }
        // Paths for tracks 1 to 4 and pictures 1 to 3 are added by number; the set drops any the
        // scan already found.
        for (int i = 1; i <= 4; i++) {
            paths.add("/car" + i + ".png");
            paths.add("/track" + i + ".png");
            paths.add("/level" + i + ".data");
        }
        for (int i = 1; i <= 3; i++) {
            paths.add("/" + i + ".jpg");
        }
        // More than 60 paths guards against the scan matching nothing and passing trivially.
        assertTrue(paths.size() > 60);

        List<String> missing = new ArrayList<String>();
        for (String path : paths) {
            try {
                // Images go through Image.createImage, which fails on a file that is absent or
                // cannot be decoded; other files only have to open.
                if (path.endsWith(".png") || path.endsWith(".jpg")) {
                    Image.createImage(path);
                } else {
                    InputStream in = getClass().getResourceAsStream(path);
                    if (in == null) {
                        missing.add(path);
                    } else {
                        in.close();
                    }
                }
            } catch (Exception e) {
                // Each failure is kept with its exception so the final assert lists every bad path
                // at once.
                missing.add(path + " " + e);
            }
        }
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    public void aGlyphIsDrawnTheFontsFullHeight() throws Exception {
        // A 20-pixel-high "!" drawn at (0, 0) must colour pixel (2, 10), halfway down, 0xE6E6E6,
        // with the alpha byte masked off.
        Image image = Image.createImage(20, 20);
        FontRenderer.drawText(image.getGraphics(), "!", 0, 0, 20);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 2, 10, 1, 1);
        assertEquals(0xE6E6E6, pixel[0] & 0xFFFFFF);
    }
}
