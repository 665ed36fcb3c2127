/*
 * Draws text onto a J2ME Graphics by cutting glyphs out of one horizontal font strip image, all
 * through static state shared by every caller. charOffsets and charWidths both index the
 * characters '!' (code 33) to '~' (code 126) as ch - 33. drawChar clips to one glyph cell and
 * draws the whole strip shifted left, drawString chains those calls and advances x by each
 * returned width, and drawAligned moves the start point using getStringWidth and getLineHeight
 * before calling drawString. The image is loaded once in a static initializer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
    // Maps printable ASCII characters to their x position in the font image
    static short [] charOffsets = new short[94];// char offsets from beginning of image in pixels
    /**
     * Entry i belongs to character (char)(i + 33), and each offset equals the previous offset plus
     * the previous character's width in charWidths; e.g. '!' sits at 0 with width 5, so '"' starts
     * at 5. Changing a glyph's width in the image therefore shifts every later offset.
     */
    static
    {
        charOffsets[  0] = 0; // !
        charOffsets[  1] = 5; // "
        charOffsets[  2] = 12; // #
        charOffsets[  3] = 22; // $
        charOffsets[  4] = 31; // %
        charOffsets[  5] = 46; // &
        charOffsets[  6] = 56; // '
        charOffsets[  7] = 60; // (
        charOffsets[  8] = 67; // )
        charOffsets[  9] = 74; // *
        charOffsets[ 10] = 83; // +
        charOffsets[ 11] = 93; // ,
        charOffsets[ 12] = 97; // -
        charOffsets[ 13] = 103; // .
        charOffsets[ 14] = 107; // /
        charOffsets[ 15] = 115; // 0
        charOffsets[ 16] = 124; // 1
        charOffsets[ 17] = 133; // 2
        charOffsets[ 18] = 142; // 3
        charOffsets[ 19] = 151; // 4
        charOffsets[ 20] = 160; // 5
        charOffsets[ 21] = 169; // 6
        charOffsets[ 22] = 178; // 7
        charOffsets[ 23] = 187; // 8
        charOffsets[ 24] = 196; // 9
        charOffsets[ 25] = 205; // :
        charOffsets[ 26] = 210; // ;
        charOffsets[ 27] = 215; // <
        charOffsets[ 28] = 225; // =
        charOffsets[ 29] = 235; // >
        charOffsets[ 30] = 245; // ?
        charOffsets[ 31] = 252; // @
        charOffsets[ 32] = 264; // A
        charOffsets[ 33] = 273; // B
        charOffsets[ 34] = 282; // C
        charOffsets[ 35] = 291; // D
        charOffsets[ 36] = 301; // E
        charOffsets[ 37] = 309; // F
        charOffsets[ 38] = 317; // G
        charOffsets[ 39] = 327; // H
        charOffsets[ 40] = 337; // I
        charOffsets[ 41] = 343; // J
        charOffsets[ 42] = 350; // K
        charOffsets[ 43] = 359; // L
        charOffsets[ 44] = 367; // M
        charOffsets[ 45] = 378; // N
        charOffsets[ 46] = 388; // O
        charOffsets[ 47] = 399; // P
        charOffsets[ 48] = 408; // Q
        charOffsets[ 49] = 419; // R
        charOffsets[ 50] = 428; // S
        charOffsets[ 51] = 437; // T
        charOffsets[ 52] = 445; // U
        charOffsets[ 53] = 455; // V
        charOffsets[ 54] = 464; // W
        charOffsets[ 55] = 478; // X
        charOffsets[ 56] = 487; // Y
        charOffsets[ 57] = 497; // Z
        charOffsets[ 58] = 505; // [
        charOffsets[ 59] = 511; // \
        charOffsets[ 60] = 519; // ]
        charOffsets[ 61] = 525; // ^
        charOffsets[ 62] = 535; // _
        charOffsets[ 63] = 544; // `
        charOffsets[ 64] = 553; // a
        charOffsets[ 65] = 561; // b
        charOffsets[ 66] = 569; // c
        charOffsets[ 67] = 576; // d
        charOffsets[ 68] = 584; // e
        charOffsets[ 69] = 592; // f
        charOffsets[ 70] = 597; // g
        charOffsets[ 71] = 605; // h
        charOffsets[ 72] = 613; // i
        charOffsets[ 73] = 617; // j
        charOffsets[ 74] = 622; // k
        charOffsets[ 75] = 630; // l
        charOffsets[ 76] = 634; // m
        charOffsets[ 77] = 646; // n
        charOffsets[ 78] = 654; // o
        charOffsets[ 79] = 662; // p
        charOffsets[ 80] = 670; // q
        charOffsets[ 81] = 678; // r
        charOffsets[ 82] = 684; // s
        charOffsets[ 83] = 691; // t
        charOffsets[ 84] = 696; // u
        charOffsets[ 85] = 704; // v
        charOffsets[ 86] = 712; // w
        charOffsets[ 87] = 724; // x
        charOffsets[ 88] = 732; // y
        charOffsets[ 89] = 740; // z
        charOffsets[ 90] = 747; // {
        charOffsets[ 91] = 756; // |
        charOffsets[ 92] = 762; // }
        charOffsets[ 93] = 771; // ~
    }

    /**
     * 94 pixel widths in the same ch - 33 order as charOffsets, e.g. index 32 ('A') is 9.
     */
    static byte[] charWidths = new byte[]{ // char widths
        5, 7, 10, 9, 15, 10, 4, 7, 7, 9, 10, 4, 6, 4, 8,
        9,9,9,9,9,9,9,9,9,9,5,5,10,10,10,
        7,12,9,9,9,10,8,8,10,10,6,7,9,8,11,
        10,11,9,11,9,9,8,10,9,14,9,10,8,6,8,
        6,10,9,9,8,8,7,8,8,5,8,8,4,5,8,
        4,12,8,8,8,8,6,7,5,8,8,12,8,8,7,9,6,9,10
    };

    /**
     * Strip holding every glyph side by side; it stays null if no load attempt below succeeds.
     */
    static Image fontImage;
    /**
     * Only values 0 and 1 give a nonzero line height in getLineHeight.
     */
    static int style = 0; // PLAIN
    /**
     * Space and tab have no glyph in the strip; these widths only advance the pen.
     */
    static int spaceWidth = 4;
    static int tabWidth = 8;

    static int spacing = 1;

    static{
        // The load runs four times whether or not it succeeds, and a thrown exception is
        // swallowed, so fontImage keeps the result of the last successful attempt.
        for(int i=0;i<4;i++){
            try{
                fontImage   = Image.createImage("/font_strip11.png");
            }catch(Exception e){

            }
        }}

    /**
     * Every member is static, so an instance carries no state.
     */
    public BitmapFont(){

    }

    /**
     * Pixel height used for vertical alignment; any other style gives 0, which disables vertical
     * shifting.
     */
    static int getLineHeight(){
        if(style == 0 || style == 1)
            return 15;

        return 0;
    }

    /**
     * Characters below space, other than tab, and codes 127 and above measure 0 and are skipped
     * when drawing.
     */
    static int getCharWidth(char ch){
        if(ch>' ' && ch < 127)
            return charWidths[ch - 33];
        else if(ch==' ')
            return spaceWidth;
        else if(ch=='\t')
            return tabWidth;
        else
            return 0;
    }

    /**
     * Sums per-character advances with no extra gap, e.g. "Hi" gives 10 + 4 = 14; a null str
     * throws.
     */
    static int getStringWidth(String str){
        int width = 0;

        for(int i = 0, l = str.length(); i < l; i++){
            width+=getCharWidth(str.charAt(i));
        }

        return width;
    }

    /**
     * aligned takes Graphics anchor flags; with no horizontal or vertical flag the point is
     * treated as left or top.
     */
    static void drawAligned(Graphics g, String str, int x, int y, int aligned){
        int horizontalAlign = 0;
        int verticalAlign = 0;

        // LEFT is tested first, so it wins if several horizontal flags are set.
        if((aligned & Graphics.LEFT)!=0)
            horizontalAlign = 1;
        else if((aligned & Graphics.RIGHT)!=0)
            horizontalAlign = 2;
        else if((aligned & Graphics.HCENTER)!=0)
            horizontalAlign = 3;

        if((aligned & Graphics.TOP)!=0)
            verticalAlign = 1;
        else if((aligned & Graphics.BOTTOM)!=0)
            verticalAlign = 2;
        else if((aligned & Graphics.VCENTER)!=0)
            verticalAlign = 3;

        // RIGHT with "Hi" at x = 100 starts drawing at 86; HCENTER starts at 93.
        switch(horizontalAlign){
            case 2:
                x-=getStringWidth(str);
                break;
            case 3:
                x-=getStringWidth(str)/2;
                break;
        }

        // VCENTER uses integer division, so y = 50 becomes 50 - 7 = 43.
        switch(verticalAlign){
            case 2:
                y-=getLineHeight();
                break;
            case 3:
                y-=getLineHeight()/2;
                break;
        }

        drawString(g,str,x,y);
    }

    /**
     * Each drawChar call returns its advance, which places the next character.
     */
    public static void drawString(Graphics g, String str, int x, int y){
        int newX = x;

        for(int i = 0, l = str.length(); i < l; i++){
            newX+=drawChar(g,str.charAt(i),newX,y);
        }
        // Reset the clip set by drawChar
        g.setClip(0,0,240,400);
    }

    /**
     * Only codes 33 to 126 draw; the clip it leaves behind is reset by drawString.
     */
    static int drawChar(Graphics g, char ch, int x, int y){
        if(ch>' ' && ch < 127){
            // The clip is one glyph wide and as tall as the strip; e.g. 'A' at x = 10 clips to
            // columns 10 to 18 and draws the strip at 10 - 264 = -254.
            g.setClip(x, y, charWidths[ch - 33], fontImage.getHeight() );
            // Clip to the character cell and shift the strip left so only this glyph lands inside the clip
            g.drawImage(fontImage, x - charOffsets[ch - 33], y, Graphics.LEFT | Graphics.TOP);
            return charWidths[ch - 33];
        }else{
        return getCharWidth(ch);
        }
    }
}
