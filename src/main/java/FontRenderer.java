/*
 * Draws ASCII text with a bitmap font held in one horizontal image strip, one glyph after another.
 * Widths come from a per-character table and each glyph's left edge in the strip from a matching
 * offset table, both indexed by character code minus 33. stringWidth sums the same widths that
 * drawText advances by, so measured and drawn text line up.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    /**
     * Covers '!' (index 0) through '~' (index 93); space and tab are not in the table and use
     * spaceWidth and tabWidth.
     */
    private static byte[] charWidths = {
        5, 7, 10, 9, 15, 10, 4, 7, 7, 9, 10, 4, 6, 4, 8, 9, 9, 9, 9, 9,
        9, 9, 9, 9, 9, 5, 5, 10, 10, 10, 7, 12, 9, 9, 9, 10, 8, 8, 10, 10,
        6, 7, 9, 8, 11, 10, 11, 9, 11, 9, 9, 8, 10, 9, 14, 9, 10, 8, 6, 8,
        6, 10, 9, 9, 8, 8, 7, 8, 8, 5, 8, 8, 4, 5, 8, 4, 12, 8, 8, 8,
        8, 6, 7, 5, 8, 8, 12, 8, 8, 7, 9, 6, 9, 10
    };
    /**
     * Left edge of each glyph in fontImage. In the entries shown, each one is the previous offset
     * plus the previous width, e.g. 0 + 5 = 5 and 5 + 7 = 12.
     */
    private static short[] charOffsets = {
        0, 5, 12, 22, 31, 46, 56, 60, 67, 74, 83, 93, 97, 103, 107, 115,
        124, 133, 142, 151, 160, 169, 178, 187, 196, 205, 210, 215, 225, 235, 245, 252,
        264, 273, 282, 291, 301, 309, 317, 327, 337, 343, 350, 359, 367, 378, 388, 399,
        408, 419, 428, 437, 445, 455, 464, 478, 487, 497, 505, 511, 519, 525, 535, 544,
        553, 561, 569, 576, 584, 592, 597, 605, 613, 617, 622, 630, 634, 646, 654, 662,
        670, 678, 684, 691, 696, 704, 712, 724, 732, 740, 747, 756, 762, 771
    };
    private static Image fontImage;
    private static int gap = 0;
    private static int spaceWidth = 4;
    private static int tabWidth = 8;

    static {
        // If every attempt throws, fontImage stays null.
        for (int i = 0; i < 4; i++) {
            try {
                fontImage = Image.createImage("/font_strip11.png");
            } catch (Exception e) {
                // Load failures are ignored
            }
        }
    }

    /**
     * Characters other than '!'..'~', space and tab, such as newlines, measure 0 and so add no
     * advance.
     */
    static int charWidth(char c) {
        if (c > ' ' && c < 127) {
            return charWidths[c - 33];
        } else if (c == ' ') {
            return spaceWidth;
        } else if (c == '\t') {
            return tabWidth;
        } else {
            return 0;
        }
    }

    static int stringWidth(String s) {
        int width = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            width += charWidth(s.charAt(i));
        }
        return width;
    }

    static void drawText(Graphics g, String s, int x, int y, int anchor) {
        int horiz = 0;
        int vert = 0;

        // The bits are the Graphics anchor constants: LEFT 4, RIGHT 8 and HCENTER 1, then TOP 16,
        // BOTTOM 32 and VCENTER 2. BASELINE, or no bit at all, leaves the point as the top-left
        // corner.
        if ((anchor & 4) != 0) {
            horiz = 1;
        } else if ((anchor & 8) != 0) {
            horiz = 2;
        } else if ((anchor & 1) != 0) {
            horiz = 3;
        }

        if ((anchor & 16) != 0) {
            vert = 1;
        } else if ((anchor & 32) != 0) {
            vert = 2;
        } else if ((anchor & 2) != 0) {
            vert = 3;
        }

        switch (horiz) {
            case 2:
                x -= stringWidth(s);
                break;
            case 3:
                x -= stringWidth(s) / 2;
                break;
        }

        // Glyphs are 15 px tall, so BOTTOM lifts y by 15 and VCENTER lifts it by 15 / 2 = 7 in
        // integer arithmetic.
        switch (vert) {
            case 2:
                y -= 15;
                break;
            case 3:
                y -= 15 / 2;
                break;
        }

        int curX = x;
        int curY = y;
        int len = s.length();

        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            int width;
            if (ch > ' ' && ch < 127) {
                // Clips to one glyph cell and shifts the strip left by the glyph's offset, so only
                // that glyph shows at curX.
                g.setClip(curX, curY, charWidths[ch - 33], 15);
                g.drawImage(fontImage, curX - charOffsets[ch - 33], curY, 20);
                width = charWidths[ch - 33];
            } else {
                width = charWidth(ch);
            }

            curX += width;
        }

        // Restores a fixed 240x320 clip, not the caller's previous clip.
        g.setClip(0, 0, 240, 320);
    }
}
