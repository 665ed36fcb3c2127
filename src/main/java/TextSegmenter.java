/**
 * Cuts a string into pieces separated by '#', keeping a cursor between calls. Each nextSegment
 * call returns the text from pos up to the next '#', without it, and moves pos past it; the last
 * piece is the rest of the text and sets atEnd, e.g. "a#b" gives "a" and then "b".
 */
public final class TextSegmenter {
    private int pos;
    private char[] chars;
    boolean atEnd;

    public TextSegmenter(String text) {
        this.pos = 0;
        this.chars = text.toCharArray();
    }

    private TextSegmenter() {
        this.pos = 0;
    }

    final String nextSegment(char separator) {
        // Segments always end at '#'; the separator argument is not consulted.
        char mode = '#';
        boolean found = false;

        int i;
        for (i = this.pos; i < this.chars.length; ++i) {
            char ch = this.chars[i];
            switch (mode) {
                case '#':
                    found = ch == '#';
                    break;
                case '^':
                    found = ch == '#' || ch == '|' || ch == '^';
                    break;
                case '|':
                    found = ch == '#' || ch == '|';
                    break;
                default:
                    found = false;
            }

            if (found) {
                break;
            }
        }

        String segment;
        // Once the text is used up, further calls return an empty string.
        if (i >= this.chars.length) {
            segment = new String(this.chars, this.pos, this.chars.length - this.pos);
            this.pos = this.chars.length;
            this.atEnd = true;
        } else {
            segment = new String(this.chars, this.pos, i - this.pos);
            this.pos = i + 1;
        }
        return segment;
    }
}
