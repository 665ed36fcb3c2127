/*
 * Implements a single-line text field on a full-screen canvas that takes phone-keypad multi-tap
 * input: repeated presses of the same digit key cycle through that key's letters and digit, shown
 * in upper case. handleKey is the entry point; it sends digit keys to pressKey, handles delete and
 * left/right cursor moves, and counts repeats. pressKey, shiftCursor, moveCursor and updateView
 * share the text buffer, the cursor index and the viewStart..viewEnd window of characters that fit
 * in the box. paint draws that visible slice, framing the character being composed for one second
 * after a key press and then blinking a line caret.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MultiTapTextBox extends Canvas {

  
private int left;
private int top;
private int width;
private int height;

/**
 * Limit on the number of characters, also used as the initial capacity of the text buffer.
 */
private int maxLength = 0;
private int padding = 5;
private StringBuffer text;

/**
 * The location of the cursor. The cursor always appears to the right of
 * the character at this index. Note that this means a value of -1
 * indicates the caret is drawn just before the first character.
 */
private int cursor = -1;

/**
 * The x position for the cursor.
 */
private int cursorX;


/**
 * The left-most character that is visible in the viewport.
 */
private int viewStart = 0;

/**
 * The right-most character that is visible in the viewport.
 */
private int viewEnd = -1;

/**
 * The width of the character over which the cursor is placed in the viewport.
 */
private int cursorWidth = 1;

private String visibleText = "";


/**
 * Key code of the character still being composed, or -1 when the next press must start a new
 * character; keyRepeat counts presses of that key since it started.
 */
private int lastKey = -1;
private int keyRepeat = -1;
private boolean moved = false;
/**
 * Time of the last key press; paint uses it for the one-second multi-tap timeout.
 */
private long lastKeyTime = 0L;
private boolean cursorVisible = true;
private int inputMode = 0;
private Font font = Font.getFont(0,0,Font.SIZE_SMALL);

private DragRacing game;

public MultiTapTextBox(int left, int top, int width, int height, int maxLength, int inputMode,DragRacing game) {
        super();
		this.game = game;
		DragRacing.setFullScreen(this);
        this.left = left;
        this.top = 122;
        this.width = width;
        this.height = 20;

        this.maxLength = maxLength;
        cursorX = left + 1;

        text = new StringBuffer(maxLength);

        this.inputMode = 0;
}

	/**
	 * Repeats the constructor's DragRacing.setFullScreen call each time the canvas is shown.
	 */
	public final void showNotify() {
		DragRacing.setFullScreen(this);
	}

/**
 * Width left for text: the box width less 3 and the padding, so a width of 100 leaves 92.
 */
private int getAvailableWidth() {
        return width - 2 - 1 - padding;
}

final String getText() {
        if (text.toString().length() == 0) {
                text.append("");
        }
        return text.toString();
}


/**
 * Fits the window to the available width. It first shrinks it: when the window ends at the cursor
 * it drops characters on the left so the cursor stays visible, otherwise it drops them on the
 * right and pulls the cursor back if it falls outside. It then widens viewEnd to the right while
 * the next character still fits.
 */
private void updateView() {
        int length = font.stringWidth(getSubstring(viewStart, viewEnd));   
        while (length >= getAvailableWidth()) {          
                if(viewEnd == cursor) {
                        viewStart++;
                }
                else {
                        viewEnd--;
						if (cursor > viewEnd) {
							cursor--;
						}
                }
                length = font.stringWidth(getSubstring(viewStart, viewEnd));
        }

        while (viewEnd < text.length() - 1) {             
                if (length + font.charWidth(text.charAt(viewEnd + 1)) > getAvailableWidth()) {
                        break;
                }
                viewEnd++;
                length += font.charWidth(text.charAt(viewEnd));
        }
}

/**
 * Shifts only ASCII a to z, so digits, '.', space and the filler characters pass through
 * unchanged.
 */
private static char toUpperCase(char c)
	{
	   if ( (c>='a') &&  (c<='z') )
	      return (char)(c-32);
	   else
	      return c;
	}

/**
 * Restores the state set by the constructor; lastKeyTime is set to now, so for the next second
 * paint draws the framed caret rather than the blinking line.
 */
final void reset() {
        text = new StringBuffer(maxLength);

        lastKeyTime = System.currentTimeMillis();
        lastKey = -1;
        moved = false;
        cursor = -1;
        viewStart = 0;
        cursorX = left + 1;
        viewEnd = -1;
        cursorWidth = 1;
        visibleText = "";
}

/**
 * Handles a key press, cycling through the characters bound to the key
 * when it is pressed repeatedly.
 */
private void pressKey(int keyCode, int maxKeyRepeat, char c1a, char c1b,char c1c, char c2a, char c2b) {
	char c[]={' ',' ',' ',' ',' '};
	char c1[]={' ',' ',' ',' ',' '};
	c1[0]=c1a;
	c1[1]=c1b;
	c1[2]=c1c;
	c1[3]=c2a;
	c1[4]=c2b;

	// Every character a key yields is shown in upper case, whatever case the arguments use.
	c[0]= toUpperCase(c1[0]);
	c[1]= toUpperCase(c1[1]);
	c[2]= toUpperCase(c1[2]);
	c[3]= toUpperCase(c1[3]);
	c[4]= toUpperCase(c1[4]);
                     
    
    lastKeyTime = System.currentTimeMillis();
    if (inputMode == 1) {
        maxKeyRepeat--; //do not allow cycling over the 'number'
    }
	else if (inputMode == 2 || inputMode == 3) {
		c[0] = (keyCode == KEY_POUND ? '.' : (char)(keyCode  - 48 + 48));
	    maxKeyRepeat = 1; //do not allow cycling
	    lastKey = -1;
		if ( (inputMode == 3) &&  (keyCode == KEY_POUND) || ((keyCode == KEY_POUND) &&  (text.toString().indexOf(".") != -1))) {
			return;
		}
	}
    // A press of a new key, with room left, starts a new character after the cursor; when the
    // cursor was moved by an arrow key or sits inside the window, the character is inserted rather
    // than appended.
    if (text.length() < maxLength &&  (lastKey != keyCode)) { 
        lastKey = keyCode;
        keyRepeat = 0;
		shiftCursor(1);
        // Inserting shifts the rest of the text right, so the window is widened by one and
        // refitted.
        if (moved ||  (cursor < viewEnd)) {
                text.insert(cursor, c[0]);
                viewEnd++;
        		updateView();
        }
        if (cursor >= text.length()) {
                text.append(c[0]);
        }
        else {
		        text.setCharAt(cursor, c[0]);
		}
	}
    else {    
    	// With the text full, a different key still becomes the key being composed, so it replaces
    	// the character at the cursor instead of adding one.
    	if(text.length() >= maxLength &&  (lastKey != keyCode)) {
    		lastKey = keyCode;
    		keyRepeat = 0;
		}
		if ((inputMode == 0) ||  ( (inputMode == 1))) {
	        // Cycles the character at the cursor; handleKey increments keyRepeat after this call,
	        // so for KEY_NUM2 (maxKeyRepeat 4) presses one to five give A, B, C, 2, A.
	        if (keyRepeat % maxKeyRepeat == 0) {
	                text.setCharAt(cursor, c[0]);
	        }
	        else if (keyRepeat % maxKeyRepeat == 1) {
	                text.setCharAt(cursor, c[1]);
	        }
	        else if (keyRepeat % maxKeyRepeat == 2) {
	                text.setCharAt(cursor, c[2]);
	        }
	        else if (keyRepeat % maxKeyRepeat == 3) {
	                text.setCharAt(cursor, c[3]);
	        }
	        else if (keyRepeat % maxKeyRepeat == 4) {
	                text.setCharAt(cursor, c[4]);
	        }
		}
		
		// Resize text if overflowing viewable area

		int length = font.stringWidth(getSubstring(viewStart, viewEnd));
		// Trims the right end of the window while the text is too wide, pulling the cursor back
		// with it, before updateView refits.
		while (length >= getAvailableWidth()) {
			
			viewEnd--;
			if (cursor > viewEnd) {
				cursor--;
			}
			
			
			length = font.stringWidth(getSubstring(viewStart, viewEnd));
		}
		updateView();
        
    }
    if (text.length() > 0) {
    	visibleText=getSubstring(viewStart, viewEnd + 1);
    }

	
    // The caret sits two pixels right of the box's left edge plus the width of the visible
    // characters before the cursor, and is as wide as the character at the cursor.
    cursorX = 2 + left + FontRenderer.stringWidth(getSubstring(viewStart, cursor));
        cursorWidth = FontRenderer.charWidth(text.charAt(cursor));
}

/**
 * A positive shiftMode moves the cursor right; only if it passes viewEnd is the window extended
 * and characters dropped on the left until it fits. A negative one moves it left, steps viewStart
 * back when the cursor passes it, and refits.
 */
private void shiftCursor(int shiftMode) {
	if (shiftMode > 0) {
		cursor++;
		if (cursor > viewEnd) {
			viewEnd++;
		}
		else {
			return;
		}
		while (font.stringWidth(getSubstring(viewStart, viewEnd)) >= getAvailableWidth()) {
			viewStart++;
		}
	}
	else if (shiftMode < 0) {
		cursor--;
		if (cursor < viewStart) {
			viewStart--;
		}
		updateView();
	}
}

/**
 * Moves the cursor index in the specified direction.
 */
private boolean moveCursor(int direction) {
        // Moving right stops at the last character. Moving left from index 0 puts the cursor
        // before the first character (-1) and clears the repeat state, so the next key inserts a
        // new first character; that case returns false.
        if (direction > 0) { 
                if (cursor < text.length() - 1) {
                        shiftCursor(1);
                        return true;
                }
        }
        else {
                if (cursor > 0) {
                        shiftCursor(-1);
                        return true;
                }
                else if (cursor == 0) {
                    lastKey = -1;
                    keyRepeat = 0;
                    cursor = -1;
                }
        }        
        return false;
}

/**
 * Clamps a negative start to 0 and the end to 0..length before taking the substring; the end is
 * exclusive, so callers pass viewEnd + 1 for the whole window.
 */
private String getSubstring(int viewStart, int viewEnd) {
        if (viewStart < 0) {
			viewStart=0;
		}
		if (viewEnd < 0) {
			viewEnd = 0;
        }
        if (viewEnd > text.length()) {
			viewEnd = text.length();
        }
        return text.toString().substring(viewStart, viewEnd);
}

/**
 * Returns false only for keys it does not use. keyRepeat is incremented after every key, including
 * delete and arrows, and any exception raised while editing is printed while the key is still
 * reported handled.
 */
final public boolean handleKey(int key) {
        boolean keyHandled = true;
        try {
        switch (key) {
                case KEY_NUM0:
                        pressKey(KEY_NUM0, 2, ' ', '0', '\uffff', '\uffff', '\uffff');
                        break;
                case KEY_NUM1:
                        pressKey(KEY_NUM1, 2, '.', '1', '\uffff', '\uffff', '\uffff');
                        break;
                case KEY_NUM2:
                        pressKey(KEY_NUM2, 4, 'a', 'b', 'c', '2', '\uffff');
                        break;
                case KEY_NUM3:
                        pressKey(KEY_NUM3, 4, 'd', 'e', 'f', '3', '\uffff');
                        break;
                case KEY_NUM4:
                        pressKey(KEY_NUM4, 4, 'g', 'h', 'i', '4', '\uffff');
                        break;
                case KEY_NUM5:                 	
                        pressKey(KEY_NUM5, 4, 'j', 'k', 'l', '5', '\uffff');
                        break;
                case KEY_NUM6:
                        pressKey(KEY_NUM6, 4, 'm', 'n', 'o', '6', '\uffff');
                        break;
                case KEY_NUM7:
                        pressKey(KEY_NUM7, 5, 'p', 'q', 'r', 's', '7');
                        break;
                case KEY_NUM8:
                        pressKey(KEY_NUM8, 4, 't', 'u', 'v', '8', '\uffff');
                        break;
                case KEY_NUM9:
                        pressKey(KEY_NUM9, 5, 'w', 'x', 'y', 'z', '9');
                        break;
                case KEY_POUND:
                        pressKey(KEY_POUND, 1, '.', '\uffff', '\uffff', '\uffff', '\uffff');
                        break;
                // Window edges that sat on the deleted index step back with it, and the cursor
                // moves to the previous character, or to -1 when the first was deleted; the repeat
                // state is cleared so the next key starts a new character.
                case -7:
                // delete the character at the cursor
                if (text.length() > 0 && cursor >= 0) {
                            text.deleteCharAt(cursor);
                            if (viewEnd == cursor) {
                                    viewEnd--;
                            }
                            if (viewStart == cursor) {
                                    viewStart--;
                            }
                            cursor--;
                            lastKey = -1;
                            keyRepeat = 0; 
                            visibleText = getSubstring(viewStart, viewEnd + 1);
                            
                            if (cursor == -1) {
                                cursorWidth = 1;
                                cursorX = left + 1;
                            }
                            else {
                                cursorWidth = FontRenderer.charWidth(text.charAt(cursor));
                                cursorX = 2 + left + FontRenderer.stringWidth(getSubstring(viewStart, cursor));
                            }               
                            updateView();

                }
                break;
                default:
	                // Game actions 2 and 5 are Canvas.LEFT and Canvas.RIGHT; after a successful
	                // move the moved flag makes later key presses insert at the cursor.
	                if (getGameAction(key) == 2) {
	                        if (moveCursor(-1)) {
	                                moved = true;
	                             
	                                visibleText = getSubstring(viewStart, viewEnd + 1);
	                                cursorX = left + 2 + FontRenderer.stringWidth(getSubstring(viewStart, cursor));
	                                cursorWidth = FontRenderer.charWidth(text.charAt(cursor));
	
	                        }
	                }
	                else if (getGameAction(key) == 5) {
	                        if (moveCursor(1)) {
	                                moved = true;
	                                visibleText = getSubstring(viewStart, viewEnd + 1);
	                                cursorX = 2 + left + FontRenderer.stringWidth(getSubstring(viewStart, cursor));
	                                cursorWidth = FontRenderer.charWidth(text.charAt(cursor));
	
	                        }
	                }
	                else {
	                        keyHandled = false;
	                }
           
        }
        keyRepeat++;
        }
        catch(Exception e) {
                e.printStackTrace();
        }
        return keyHandled;
}

public final void paint(Graphics g) {
	
	g.setFont(font);
        try {


        g.setColor(0,255,0);
        int y = top + height - 6;
        int textHeight =font.getHeight();
        // After a second without a key press the caret becomes a line drawn on every other paint,
        // and lastKey is cleared so pressing the same key again starts a new character; within
        // that second a rectangle frames the character being composed.
        if (System.currentTimeMillis() - lastKeyTime > 1000) {
                if (cursor > -1) {
                        if (cursorVisible) {
                       
                                g.drawLine(cursorX + cursorWidth + 3, y - textHeight, cursorX + cursorWidth +3, y);
                                cursorVisible = false;
                        }
                        else {
                                cursorVisible = true;
                        }
                }
                else {
                        if (cursorVisible) {      
                                g.drawLine(left + 1 + 3, y - textHeight, left + 1 + 3, y);
                                cursorVisible = false;
                        }
                        else {
                                cursorVisible = true;
                        }
                }
                lastKey = -1;
        }
        else {
                g.drawRect(cursorX + 3, y - textHeight, cursorWidth, textHeight);
        }
        g.setFont(Font.getFont(0,0,Font.SIZE_SMALL));
        FontRenderer.drawText(g, visibleText, left + 2 + 3 , y,36);

        }catch(Exception e) {
        	System.out.println("Error in Atextbox");
                e.printStackTrace();
        }
}

}
