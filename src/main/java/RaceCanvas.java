/*
 * Draws a full-screen menu page for the racing game: a background with animated headlight and
 * reflection sprites, two tiled panels that slide in from opposite sides, and either a high-score
 * table or word-wrapped text that scrolls upward. showNotify loads the images and wakes the
 * animation thread that the constructor starts. run then advances the slide, the sprite bounce and
 * the scroll offset, and repaints after waits of up to 10 ms; hideNotify stops it and drops the
 * images. Key and pointer input set held and latch flags that run turns into scroll speed, and
 * soft keys -6 and -7 pass the two stored commands to the listener. wrapText must fill lines
 * before a text page is shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceCanvas extends Canvas implements Runnable {
	String emptyMessage;
	String title;
	String[] lines;
	/**
	 * Number of entries in lines filled by wrapText; a value of exactly 1 makes paint draw one
	 * centred, unscrolled line.
	 */
	byte lineCount;
	/**
	 * Index of the first line the scrolling text draws; run moves it by one each time scrollOffset
	 * passes a window of one line height.
	 */
	byte firstVisibleLine;
	byte lineTotal;
	/**
	 * One past the last line index paint managed to draw; paint uses it for the arrows and run
	 * uses it for scrolling.
	 */
	byte visibleEnd;
	byte margin;
	byte lineHeight = 0;
	int screenWidth;
	int screenHeight;
	Font font;
	Command primaryCommand;
	Command secondaryCommand;
	CommandListener commandListener;
	DragRacing game;
	Thread thread;
	/**
	 * Current frame, 0 to 3, of the headlight and reflection strips; bounceDown tells whether it
	 * is counting down.
	 */
	byte bounce;
	public boolean bounceDown;
	/**
	 * Pixels subtracted from the text's start position, so larger values move the text higher.
	 */
	int scrollOffset;
	boolean running, animating;
	public boolean lowMemory;
	boolean paused;
	public Image upArrow;
	public Image downArrow ;
    public Image menuBackground;
	public Image  commandBar;
    public Image  rightArrow ;
	public Image  leftArrow ;
	public Image  reflection;
    public Image blockTile;
    public Image headlight ;
	Image panelImage;
	/**
	 * Horizontal offsets of the top and bottom panels; they start one screen width off to the
	 * right and left, and run slides both to 0.
	 */
	int[] laneOffsets;
	int counter;
	int tileWidth, tileHeight;
	boolean drawingList;
	byte state;
	int drawY;
	int anchor;
	int indent;
	byte scrollSpeed;
	boolean moved;
	/**
	 * Makes run play sound pendingMode on the animation thread; it is cleared after the call even
	 * if the call throws.
	 */
	boolean pendingCall;
	byte pendingMode;
	int frameCounter;
	int spareLimit;
	/**
	 * The held flags last only while a key or pointer is down; the latch flags survive release so
	 * run can ease scrollSpeed back to 0.
	 */
	boolean downHeld, upHeld , downLatch, upLatch;

	public RaceCanvas(DragRacing game, String title) {

		this.emptyMessage = "No Data ";
		this.lines = new String[5];
		this.margin = 6;
		this.screenWidth = 240;
		this.screenHeight = 400;
		this.font = Font.getFont(0, 0, 8);
		this.thread = null;
		this.bounce = 0;
		this.bounceDown = false;
		this.scrollOffset = 0;
		this.menuBackground  = null;
		this.leftArrow = null;
		this.laneOffsets = new int[] { this.screenWidth, -this.screenWidth };
		this.counter = 0;
		this.tileWidth = 16;
		this.tileHeight = 16;
		this.drawingList = false;
		this.state = 0;
		this.drawY = 2;
		this.anchor = 20;
		this.indent = 0;
		this.moved = false;
		this.pendingCall = false;
		this.frameCounter = 0;
		this.spareLimit = 50;
		this.downHeld = false;
		this.upHeld = false;
		this.downLatch = false;
		this.upLatch = false;
		this.title = title;
		this.game = game;
		DragRacing.setFullScreen(this);
		// The screen height is split into 21 rows: 400 / 21 gives 19.
		this.cellSize = (byte) (this.screenHeight / 21);
		// Line spacing is the font height plus the margin of 6, less 3.
		this.lineHeight = (byte) (this.font.getHeight() + this.margin - 3);
		this.fontHeight = this.font.getHeight();
		// The thread starts at once but blocks in waitFor(0) until showNotify sets animating and
		// notifies it.
		if (this.thread == null) {
			(this.thread = new Thread(this)).start();
		}
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	// Draws frame number "frame" of a horizontal sprite strip, clipped to one frame
	public void drawScrolledImage( Graphics graphics,  Image image,  int frameWidth,  int frameHeight,  int x,  int y,  int frame,  boolean animated)
	{
    	// The clip is two pixels taller than the frame. Shifting the strip left by frame *
    	// frameWidth puts the wanted frame inside it, so frame 2 of a 66 px strip is drawn from x
    	// - 132.
    	graphics.setClip(x, y, frameWidth, frameHeight + 2);
		graphics.drawImage(image, x - frame * frameWidth, y, 0);
		// The clip goes back to the whole 240 x 400 screen so that later drawing is not cut to
		// this frame.
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	}

	public void paint(final Graphics graphics) {
		DragRacing.reset();
		try {
			int i = 0;
			// In list mode drawY is not reset, so it grows from its previous value, and lines are
			// spaced lineHeight - 5 apart.
			if (this.drawingList) {
				this.drawY += 50;
				for (i = this.firstVisibleLine; i < this.lineCount; ++i) {
					BitmapFont.drawAligned(graphics, this.lines[i], this.indent + 25, this.drawY, this.anchor);
					this.drawY += this.lineHeight - 5;
				}
				this.visibleEnd = (byte)i;
				return;
			}
			this.drawY = 2;
			// Anchor 20 is TOP|LEFT in MIDP Graphics; 17, used below, is TOP|HCENTER.
			this.anchor = 20;
            if ( this.menuBackground != null) {
                graphics.drawImage(menuBackground, 0, 0, this.anchor);
            }
            // Both sprites take bounce as their frame, so they step through the same 0-3 cycle.
            drawScrolledImage( graphics, this.headlight, 66, 40, 67, 165, this.bounce, true );
            drawScrolledImage( graphics, this.reflection, 41, 21, 83, 258, this.bounce, true );
			// Three nested rounded rectangles in three greens, one pixel apart, frame the top
			// panel at tile columns 1 to 13 and rows 4 to 5, which is 208 x 32 px at y 64.
			graphics.setColor(0x268E01);
			graphics.drawRoundRect(this.laneOffsets[0] + 1 * this.tileWidth - 1, 4 * this.tileHeight - 1, 13 * this.tileWidth + 2, 2 * this.tileHeight + 2, 20, 20);
			graphics.setColor(0x124001);
			graphics.drawRoundRect(this.laneOffsets[0] + 1 * this.tileWidth, 4 * this.tileHeight, 13 * this.tileWidth, 2 * this.tileHeight, 2, 2);
			graphics.setColor(0x2DD901);
			graphics.drawRoundRect(this.laneOffsets[0] + 1 * this.tileWidth + 1, 4 * this.tileHeight + 1, 13 * this.tileWidth - 2, 2 * this.tileHeight - 2, 2, 2);
			// Tiles the top panel with 16 px blocks that move with laneOffsets[0].
			for (int j = 4; j < 6; ++j) {
				for (int k = 1; k < 14; ++k) {
					graphics.drawImage(this.blockTile, this.laneOffsets[0] + k * 16, j * 16, 0);
				}
			}
			graphics.setColor(0x268E01);
			// The bottom panel gets the same frame over tile rows 7 to 18 (208 x 192 px from y
			// 112) and follows laneOffsets[1].
			graphics.drawRoundRect(this.laneOffsets[1] + 1 * this.tileWidth - 1, 7 * this.tileHeight - 1, 13 * this.tileWidth + 2, 12 * this.tileHeight + 2, 20, 20);
			graphics.setColor(0x124001);
			graphics.drawRoundRect(this.laneOffsets[1] + 1 * this.tileWidth, 7 * this.tileHeight, 13 * this.tileWidth, 12 * this.tileHeight, 2, 2);
			graphics.setColor(0x2DD901);
			graphics.drawRoundRect(this.laneOffsets[1] + 1 * this.tileWidth + 1, 7 * this.tileHeight + 1, 13 * this.tileWidth - 2, 12 * this.tileHeight - 2, 2, 2);
			for (int l = 7; l < 19; ++l) {
				for (int m = 1; m < 14; ++m) {
					graphics.drawImage(this.blockTile, this.laneOffsets[1] + m * 16, l * 16, 0);
				}
			}
			graphics.setFont(this.font);
			if (this.title != null) {
				// Titles are compared by reference, so only the identical string object, such as
				// the same literal, selects an image. If none matches, panelImage keeps its last
				// value; a match reloads the resource on every paint.
				if (this.title == "High Scores") {
					this.panelImage = Image.createImage("/highscores.png");
				}
				else if (this.title == "Controls") {
					this.panelImage = Image.createImage("/controls.png");
				}
				else if (this.title == "Environments") {
					this.panelImage = Image.createImage("/environments.png");
				}
				else if (this.title == "Modes") {
					this.panelImage = Image.createImage("/modes.png");
				}
				
				else if (this.title == "About Us") {
					this.panelImage = Image.createImage("/aboutus.png");
				}
				else if (this.title == "Disclaimer") {
					this.panelImage = Image.createImage("/disclaimer.png");
				}
				// Centred on the top panel at x = laneOffsets[0] + 120, and at y 67 because drawY
				// is 2 here.
				graphics.drawImage(this.panelImage, this.laneOffsets[0] + this.screenWidth / 2, drawY + 65, 17);
			}
			graphics.setColor(235, 205, 205);
			if (this.title == "High Scores") {
				this.font = Font.getFont(0, 1, 8);
				graphics.setFont(this.font);
				graphics.setColor(217, 232, 0);
				// Screen 1410 shows the table from rows 0 to 4 of highScoreNames and lapTimes.
				if (this.game.screenId == 1410) {
					BitmapFont.drawAligned(graphics, "Time Achiever", this.laneOffsets[1] + this.screenWidth / 2, 120, 17);
					for (int track = 0; track < 5; ++track) {
						BitmapFont.drawAligned(graphics, "Track " + (track + 1), this.laneOffsets[1] + 17, 145 + track * 24, 20);
						BitmapFont.drawAligned(graphics, this.game.gameData.highScoreNames[track], this.laneOffsets[1] + this.screenWidth / 4 + 11, 145 + track * 24, 20);
						// Each time has three parts, and the first two get a trailing colon. A
						// value up to 9 gets a separate "0" and moves 8 px right: with
						// laneOffsets[1] at 0, part 0 = 3 draws "0" at x 156 and "3:" at x 164.
						for (int part = 0; part < 3; ++part) {
							if (part < 2) {
								if (this.game.gameData.lapTimes[track][0][part] <= 9) {
									BitmapFont.drawAligned(graphics, "0", this.laneOffsets[1] + this.screenWidth * 2 / 3 - 4 + part * 25, 145 + track * 24, 20);
									BitmapFont.drawAligned(graphics, this.game.gameData.lapTimes[track][0][part] + ":", this.laneOffsets[1] + this.screenWidth * 2 / 3 + 4 + part * 25, 145 + track * 24, 20);
								}
								else {
									BitmapFont.drawAligned(graphics, this.game.gameData.lapTimes[track][0][part] + ":", this.laneOffsets[1] + this.screenWidth * 2 / 3 - 4 + part * 25, 145 + track * 24, 20);
								}
							}
							else if (this.game.gameData.lapTimes[track][0][part] <= 9) {
								BitmapFont.drawAligned(graphics, "0", this.laneOffsets[1] + this.screenWidth * 2 / 3 - 4 + part * 25, 145 + track * 24, 20);
								BitmapFont.drawAligned(graphics, String.valueOf(this.game.gameData.lapTimes[track][0][part]), this.laneOffsets[1] + this.screenWidth * 2 / 3 + 4 + part * 25, 145 + track * 24, 20);
							}
							else {
								BitmapFont.drawAligned(graphics, String.valueOf(this.game.gameData.lapTimes[track][0][part]), this.laneOffsets[1] + this.screenWidth * 2 / 3 - 4 + part * 25, 145 + track * 24, 20);
							}
						}
					}
				}
				else if (this.game.screenId == 14110 || this.game.screenId == 14111 || this.game.screenId == 14112 || this.game.screenId == 14113) {
					graphics.drawImage(this.leftArrow, this.laneOffsets[1] + 2 * this.tileWidth + 6, 9 * this.tileHeight - 8, 0);
					graphics.drawImage(this.rightArrow, this.laneOffsets[1] + 12 * this.tileWidth, 9 * this.tileHeight - 8, 0);
					// screenId 14110 to 14113 give laps 1 to 4. Rows are track + 5 * lap, so lap 1
					// reads rows 5-9 and lap 4 reads rows 20-24, which needs at least 25 rows.
					final int lap = this.game.screenId % 10 + 1;
					BitmapFont.drawAligned(graphics, "Quick Race", this.laneOffsets[1] + this.screenWidth / 2, 120, 17);
					BitmapFont.drawAligned(graphics, "Lap " + lap, this.laneOffsets[1] + this.screenWidth / 2, 137, 17);
					for (int track = 0; track < 5; ++track) {
						BitmapFont.drawAligned(graphics, "Track " + (track + 1), this.laneOffsets[1] + 17, 160 + track * 24, 20);
						BitmapFont.drawAligned(graphics, this.game.gameData.highScoreNames[track + 5*lap], this.laneOffsets[1] + this.screenWidth / 4 + 11, 160 + track * 24, 20);
						for (int part = 0; part < 3; ++part) {
							if (part < 2) {
								if (this.game.gameData.lapTimes[track + 5*lap][0][part] <= 9) {
									BitmapFont.drawAligned(graphics, "0", this.laneOffsets[1] + this.screenWidth * 2 / 3 - 4 + part * 25, 160 + track * 24, 20);
									BitmapFont.drawAligned(graphics, this.game.gameData.lapTimes[track + 5*lap][0][part] + ":", this.laneOffsets[1] + this.screenWidth * 2 / 3 + 4 + part * 25, 160 + track * 24, 20);
								}
								else {
									BitmapFont.drawAligned(graphics, this.game.gameData.lapTimes[track + 5*lap][0][part] + ":", this.laneOffsets[1] + this.screenWidth * 2 / 3 - 4 + part * 25, 160 + track * 24, 20);
								}
							}
							else if (this.game.gameData.lapTimes[track + 5*lap][0][part] <= 9) {
								BitmapFont.drawAligned(graphics, "0", this.laneOffsets[1] + this.screenWidth * 2 / 3 - 4 + part * 25, 160 + track * 24, 20);
								BitmapFont.drawAligned(graphics, String.valueOf(this.game.gameData.lapTimes[track + 5*lap][0][part]), this.laneOffsets[1] + this.screenWidth * 2 / 3 + 4 + part * 25, 160 + track * 24, 20);
							}
							else {
								BitmapFont.drawAligned(graphics, String.valueOf(this.game.gameData.lapTimes[track + 5*lap][0][part]), this.laneOffsets[1] + this.screenWidth * 2 / 3 - 4 + part * 25, 160 + track * 24, 20);
							}
						}
					}
				}
			}
			else {
				// Multi-line text starts at y 317 minus scrollOffset and stops before a line would
				// reach y 395, and visibleEnd records how far it got.
				if (this.lineCount != 1) {
					this.drawY += 315;
					this.drawY -= this.scrollOffset;
					for (i = this.firstVisibleLine; i < this.lineCount && this.drawY + this.lineHeight < this.screenHeight - 5; ++i) {
						BitmapFont.drawAligned(graphics, this.lines[i], 25, this.drawY, 20);
						this.drawY += this.lineHeight;
					}
					this.visibleEnd = (byte)i;
				}
				else {
					// A single line is drawn centred at y 300 and does not scroll.
					this.drawY = 300;
					graphics.drawString(this.lines[0], this.screenWidth / 2, this.drawY, 17);
				}
				graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                // The down arrow shows while lines remain past the last one drawn; the up arrow
                // shows once more than 7 lines are done or the end is reached.
                if ((i = this.visibleEnd) < this.lineCount) {
                    graphics.drawImage(this.downArrow, this.laneOffsets[1] + this.screenWidth - 30, 295, 20);
                }
                if (i > 7 || i == lineCount) {
                    graphics.drawImage(this.upArrow, screenWidth - 30, 120, 20);
                }
			}

            graphics.setColor(0, 255, 0);
            // Frame 3 of the 18 x 14 command strip is drawn at the bottom-left corner only while a
            // primary command is set.
            if (this.primaryCommand != null) {
                drawScrolledImage( graphics, this.commandBar, 18, 14, 0, screenHeight-14, 3, true );
            }
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void run() {
		try {
			// The loop runs only while the running thread is the one stored in thread.
			while (Thread.currentThread() == this.thread) {
				if (this.pendingCall) {
					try {
						// The sound call holds the canvas lock, the same lock used by waitFor and
						// showNotify.
						synchronized (this) {
							this.game.playSound(this.pendingMode);
						}
					}
					catch (Exception ex2) {}
					this.pendingCall = false;
				}
				else if (this.animating) {
					
					// Every third frame bounce steps 0,1,2,3,2,1,0,1 and so on: it climbs to 3,
					// then falls with bounceDown set until reaching 0 clears the flag.
					if (this.frameCounter % 3 == 0) {
						if (this.bounce < 3 && !this.bounceDown) {
							++this.bounce;
						}
						else if (this.bounce > 0) {
							--this.bounce;
						this.bounceDown = true; 
						}
						if (this.bounce == 0 ) {
							this.bounceDown = false;
						}
					}
					// Each frame moves both panels 16 px toward 0; from 240 and -240 they both
					// reach 0 after 15 frames.
					if (this.laneOffsets[0] >= this.tileWidth) {
						this.laneOffsets[0] -= 16;
					}
					if (this.laneOffsets[1] < 0) {
						this.laneOffsets[1] += 16;
					}
					// scrollSpeed stays within -8..3, so scrollOffset moves between -6 and 5 px per
					// frame.
					if (this.running) {
						if ( this.downHeld ) {
							if ( this.scrollSpeed < 3 ) {
								this.scrollSpeed++;
							}
						}
						else 
						{
							// downLatch is set by the same key press as downHeld. After
							// release, scrollSpeed eases back down to 0 instead of dropping at
							// once.
							if ( this.scrollSpeed > 0 && this.downLatch )
							{
								this.scrollSpeed--;
							}
							else  { this.downLatch = false; }
						}
						if (this.upHeld && this.moved && this.firstVisibleLine != 0  ) {
							if ( this.scrollSpeed > -8 ) this.scrollSpeed--; 
						}
						else {
							// Near the top (visibleEnd at most 8) with no up latch, holding up
							// sets a gentle -2, and holding no key sets 0, which leaves only the
							// base drift.
							if ( !this.upLatch && this.visibleEnd <= 8 && this.upHeld ) this.scrollSpeed = -2;
							else if ( !this.upLatch && this.visibleEnd <= 8 && !this.downHeld && !this.upHeld ) this.scrollSpeed = 0;
							// upLatch is set together with upHeld. After release, a negative
							// scrollSpeed climbs back by one per frame until it reaches 0.
							if  ( scrollSpeed < 0 && this.upLatch ) this.scrollSpeed++;
							else this.upLatch = false;
						}
	                     // The base 2 px per frame makes the text drift upward even with no key
	                     // held.
	                     this.scrollOffset = this.scrollOffset + 2 + this.scrollSpeed;
						// If lineHeight were 17, the window would be 167 to 202: at or below 167
						// with up held, one earlier line comes back and the offset grows by a
						// line; at 202 or more the top line is dropped and the offset shrinks by a
						// line, so the text does not jump.
						if ( this.scrollOffset <= this.lineHeight + 150 && this.firstVisibleLine > 0) {
							if (this.upHeld) {
								--this.firstVisibleLine;
								this.scrollOffset += this.lineHeight;
							}
						}
						else if (this.scrollOffset >= this.lineHeight + 185) {
							this.moved = true;
							++this.firstVisibleLine;
							this.scrollOffset -= this.lineHeight;
						}
						// Leaves the page through onRaceEnd once visibleEnd - 1 reaches lineTotal.
						if (this.lineTotal <= this.visibleEnd - 1) {
							this.onRaceEnd();
						}
					}
					
					++this.frameCounter;
					// The wait paces frames and can end early on a notify; serviceRepaints runs
					// paint before the next step, so visibleEnd is current when run reads it.
					this.waitFor(10);
					this.repaint();
					this.serviceRepaints();
				}
				else {
					// While idle, the arrow images are released and the thread blocks until
					// showNotify notifies it.
					this.upArrow = null;
					this.downArrow = null;
					this.waitFor(0);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

	// 0 waits until notified, -1 notifies, any other value waits that many milliseconds
	public void waitFor(final int millis) {
		try {
			synchronized (this) {
				if (millis == 0) {
					// The check is made under the lock, so if showNotify has already set animating
					// the thread does not wait for a notify that has already passed.
					if (!this.animating) {
						this.wait();
					}
				}
				else if (millis == -1) {
					this.notify();
				}
				else {
					this.wait(millis);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onRaceEnd() {
		// In low-memory mode only the background is dropped and animation stops on this screen;
		// the flag is cleared, so this path is taken once.
		if (this.lowMemory) {
			this.menuBackground = null;
			System.gc();
			this.animating =false;
			this.lowMemory = false;
		}
		else {
			this.animating =false;
			// Otherwise it moves to screen screenId / 10, so 1410 becomes 141 and 14112 becomes
			// 1411.
			this.game.showScreen( this.game.screenId / 10) ;
		}
	}

	public void removeCommand( Command cmd ) {
		// Only a command held in one of the two slots is cleared; any other command is ignored.
		if ( cmd == primaryCommand ) {
			primaryCommand = null;
		}
		else if ( cmd == secondaryCommand )
			secondaryCommand = null;
	}
	public void addCommand(final Command command) {
		final int commandType = command.getCommandType();
		// Types 2, 3 and 7 (BACK, CANCEL and EXIT in MIDP) go to the slot fired by key -7, and
		// every other type goes to the slot fired by -6. A new command replaces the one in its
		// slot, and super is not called, so the platform never receives it.
		if (commandType == 2 || commandType == 3 || commandType == 7) {
			this.secondaryCommand = command;
		}
		else {
			this.primaryCommand = command;
		}
	}

	public void setCommandListener(final CommandListener commandListener) {
		this.commandListener = commandListener;
	}

	// Splits the text into lines that fit the screen width, breaking at spaces where possible
	public void wrapText(final String text) {
		int start = 0;
		int wordWidth = 0;
		int lineWidth = 0;
		// Leaves room for one "M" and a 40 px margin, giving 200 px minus the width of M.
		final int maxWidth = this.screenWidth - this.font.stringWidth("M") - 40;
		this.firstVisibleLine = 0;
		this.lineCount = 0;
		this.lines[this.lineCount] = "";
		// A trailing space is appended so the space case flushes the last word.
		final char[] charArray = new StringBuffer(String.valueOf(text)).append(" ").toString().toCharArray();
		boolean hadSpace = false;
		for (int i = 0; i < charArray.length; ++i) {
			wordWidth += this.font.charWidth(charArray[i]);
			// A line break closes the current line with any pending characters and opens an empty
			// one.
			if (charArray[i] == '\r' || charArray[i] == '\n') {
				this.lines[this.lineCount] = this.lines[this.lineCount] + new String(charArray, start, i - start);
				++this.lineCount;
				this.growLines(this.lineCount);
				this.lines[this.lineCount] = "";
				lineWidth = 0;
				wordWidth = 0;
				start = i + 1;
			}
			else if (charArray[i] == ' ') {
				// At a space the pending word and the space join the current line, and lineWidth
				// is measured again from the whole line.
				this.lines[this.lineCount] = new StringBuffer(String.valueOf(this.lines[this.lineCount])).append(new String(charArray, start, i - start)).append(" ").toString();
				wordWidth = 0;
				lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
				start = i + 1;
				hadSpace = true;
			}
			else if (wordWidth + lineWidth > maxWidth) {
				// If the line already holds a word, the overflowing word moves whole to a new
				// line; otherwise a word longer than the line is cut here and continues on the
				// next.
				if (hadSpace) {
					this.lineCount++;
					this.growLines(this.lineCount);
					this.lines[this.lineCount] = new String(charArray, start, i - start);
					hadSpace = false;
				}
				else {
					this.lines[this.lineCount] = this.lines[this.lineCount] + new String(charArray, start, i - start);
					this.lineCount = (byte)(this.lineCount + 1);
					this.growLines(this.lineCount);
					this.lines[this.lineCount] = "";
				}
				// Counting restarts at the overflowing character, which stays pending because
				// start = i.
				wordWidth = this.font.charWidth(charArray[i]);
				lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
				start = i;
			}
		}
		// lineCount becomes a count instead of the last index, and lineTotal keeps it for run.
		++this.lineCount;
		this.growLines(this.lineCount);
		this.lineTotal = this.lineCount;
	}
	public void growLines(final int count) {
		// Grows the array by 5 when count reaches its length, so index 5 in a 5-slot array makes
		// it 10. Callers raise count one step at a time, so it never skips past the length.
		if (count == this.lines.length) {
			final String[] lines = new String[this.lines.length + 5];
			System.arraycopy(this.lines, 0, lines, 0, this.lines.length);
			this.lines = null;
			this.lines = lines;
			System.gc();
		}
	}
	public void keyReleased(final int keyCode) 
	{
		// Any release clears both held flags; the latches stay set so run can ease the speed off.
		this.downHeld = false;
		this.upHeld = false;
	}

	public void pointerReleased( int pointerX, int pointerY )
	{
		keyReleased( 10 );
	}

	public void pointerPressed( int pointerX, int pointerY )
	{
		// The right strip (x 160-240) acts as up for y 50-220 and as down for y 230-370; the
		// bottom-left corner acts as key -6, which fires the primary command.
		if((pointerX >=160 && pointerX <= 240) && (pointerY >=50 && pointerY <=220)){
			keyPressed( -1 );
		}
		if((pointerX >=160 && pointerX <= 240) && ( pointerY >= 230 && pointerY <=370)){
			keyPressed( -2 );
		}
		if((pointerX > 0 && pointerX <70) && ( pointerY > 350 && pointerY <400)){
	    		keyPressed( -6 );
	    		System.out.println("Back me");
		}
	}

	public void keyPressed(final int keyCode) {
		if (keyCode == -2) {
			this.downHeld = true;
			this.downLatch = true;
		}
		if (keyCode == -1) {
			this.upHeld = true;
			this.upLatch = true;
		}
		
		// While paused, command keys work only on the High Scores page; the up and down flags
		// above are set in every case.
		if (!this.paused || this.title == "High Scores" ) {
			
			if (keyCode == -6) {
				if (this.primaryCommand != null && this.commandListener != null) {
					this.commandListener.commandAction(this.primaryCommand, this);
					
					this.animating =false;
				}
			}
			else if (keyCode == -7  ) {
				if (this.secondaryCommand != null && this.commandListener != null) {
					// Key -7 plays sound 5 before firing the secondary command; both soft keys
					// then stop the animation.
					this.game.playSound(5);
					this.commandListener.commandAction(this.secondaryCommand, this);
					this.animating =false;
				}

			}
			// On the quick-race screens, LEFT and RIGHT cycle screenId through 14110-14113 and
			// wrap at both ends, which changes the lap shown.
			if  ( ( this.game.screenId >=14110 ) && ( this.game.screenId <=14113 ) )
				switch( getGameAction(keyCode) ) {
					case Canvas.LEFT:
						this.game.screenId--;
						if (this.game.screenId < 14110) {
							this.game.screenId = 14113;
						}
						repaint();
						break;
					case Canvas.RIGHT :
						this.game.screenId++;
						if (this.game.screenId > 14113){
							this.game.screenId = 14110;
						}
						repaint();
						break;
				}	
		}
		this.repaint();
	}

	public void showNotify() {
		try {
			// Every show reloads all the images; if one fails, the rest of the block is skipped
			// and those fields keep their old values.
			DragRacing.setFullScreen(this);
			this.game.playSound(5);
		    this.menuBackground = Image.createImage("/menu.jpg");
            this.upArrow = Image.createImage("/uparrow.png");
            this.downArrow = Image.createImage("/downarrow.png");
            this.headlight  = Image.createImage("/headlight.png");
            this.reflection  = Image.createImage("/reflaction.png");
            this.blockTile = Image.createImage("/block.png");
            this.commandBar = Image.createImage("/command.png");
            this.rightArrow  = Image.createImage("/rightarrow.png");
            this.leftArrow  = Image.createImage("/leftarrow.png");
		}
		catch (Exception ex2) {}

      this.downHeld = false;
      this.upHeld = false;
	  // Puts the panels back off-screen and starts the text at y 367, so each show replays the
	  // slide-in and the scroll.
	  this.laneOffsets[0] = this.screenWidth;
	  this.laneOffsets[1] = -this.screenWidth;
	  this.scrollOffset = -50;
	  this.visibleEnd = 0;
	  this.animating =true;
	  
		// animating is set before this notify, so the waiting run thread leaves waitFor(0) and
		// begins animating.
		synchronized (this) {
			this.notify();
		}
	  this.running = true;
	  this.paused = false;
	}

	public void hideNotify() {
		// Stops animation and scrolling and drops every image reference so the garbage collector
		// can reclaim them; showNotify loads them again.
		this.paused = true;
		this.animating =false;
        this.running = false;
        this.headlight  = null;
        this.reflection  = null;
        this.blockTile = null;
        this.upArrow = null;
        this.downArrow = null;
        this.menuBackground = null;
        this.panelImage = null;
        this.commandBar = null;
        this.rightArrow = null;
        this.leftArrow = null;
        this.moved = false;
		System.gc();
	}

	/**
	 * Set in the constructor from the screen height and the font.
	 */
	byte cellSize;
	int fontHeight;
}
