/*
 * Full-screen menu page for the game: it slides two tiled panels in from opposite sides, shows a
 * title image and either a high-score table or auto-scrolling wrapped text, and maps the soft keys
 * to stored commands. wrapText fills lines, and paint draws them from firstLine, shifted by
 * scrollOffset. A thread started in the constructor runs the frame loop in run, which advances the
 * sway animation, panel positions and scrolling and then repaints; it blocks in waitOrNotify while
 * animating is false. showNotify loads the images and wakes the thread, and hideNotify stops it
 * and drops the images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas2 extends Canvas implements Runnable {
    private String title;
    /**
     * Wrapped text lines. ensureLineCapacity grows the array by 5 whenever lineCount reaches its
     * length.
     */
    private String[] lines = {
        null, null, null, null, null
    };
    private byte lineCount;
    /**
     * Index of the first line drawn; run moves it each time the text scrolls a whole line.
     */
    private byte firstLine;
    /**
     * Set by wrapText to the final line count.
     */
    private byte lastLine;
    /**
     * One past the last line drawn in the latest paint; run and the arrow logic read it.
     */
    private byte visibleEnd;
    private byte lineGap = 6;
    /**
     * Vertical step between text lines: font height + 6 - 3, e.g. 15 for a 12 px font.
     */
    private byte lineStep;
    private int width = 240;
    private int height = 320;
    private Font font;
    private Command primaryCommand;
    private Command backCommand;
    private CommandListener listener;
    private DragRacing game;
    private Thread thread = null;
    /**
     * Frame index 0..3 into the headlight and reflection strips; swayReturning is true while it
     * counts back down.
     */
    private byte swayFrame = 0;
    private boolean swayReturning = false;
    /**
     * Subtracted from the text's starting y, so growing it moves the text up; showNotify starts it
     * at -50.
     */
    private int scrollOffset = 0;
    private boolean running;
    private boolean animating = false;
    private boolean idle = false;
    private boolean hidden;
    private Image upArrow;
    private Image downArrow;
    private Image background = null;
    private Image commandBar;
    private Image rightArrow;
    private Image leftArrow = null;
    private Image reflection;
    private Image blockTile;
    private Image headlight;
    private Image titleImage;
    /**
     * X offsets of the top (title) panel and the body panel. showNotify places them a screen width
     * off to the right and to the left, and run steps each one 16 px per frame until both reach 0.
     */
    private int[] scrollX = {
        width, -width
    };
    private int tileWidth = 16;
    private int tileHeight = 16;
    boolean textMode = false;
    int textY = 2;
    int textAnchor = 20;
    int textX = 0;
    /**
     * Added to the base drift of 2 px per frame; run keeps it between -8 and 3.
     */
    private byte scrollSpeed;
    /**
     * Set once a line has scrolled off the top; only then can holding up scroll back quickly.
     */
    private boolean passedLine;
    private boolean started;
    private int frameCounter;
    private int margin;
    private boolean downHeld;
    private boolean upHeld;
    /**
     * Set on press and kept after release, so run can ease scrollSpeed back toward 0 instead of
     * stopping it at once.
     */
    private boolean downLatch;
    private boolean upLatch;

    /**
     * Uses the small plain system font and starts the frame thread right away; the thread waits
     * until showNotify sets animating.
     */
    public MenuCanvas2(DragRacing game, String title) {
        this.font = Font.getFont(0, 0, 8);
        this.passedLine = false;
        this.started = false;
        this.frameCounter = 0;
        this.margin = 60;
        this.title = title;
        this.game = game;
        DragRacing.setFullScreen(this);
        this.font.getHeight();
        this.lineStep = (byte)(this.font.getHeight() + this.lineGap - 3);
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Draws one frame of a horizontal strip by clipping to a frame-sized box (2 px taller) and
     * shifting the strip left by frameIndex frames; e.g. headlight frame 2 is drawn at x = 67 -
     * 132. The clip is then reset to the full canvas.
     */
    private void drawSlidingImage(Graphics g, Image img, int frameWidth, int frameHeight, int x, int y, int frameIndex) {
        g.setClip(x, y, frameWidth, frameHeight + 2);
        g.drawImage(img, x - frameIndex * frameWidth, y, 0);
        g.setClip(0, 0, this.width, this.height);
    }

    public final void paint(Graphics g) {
        DragRacing.reset();

        try {
            int i;
            // In text mode, lines start 50 px below the stored textY, which is advanced in place,
            // and then step by lineStep - 5.
            if (this.textMode) {
                this.textY += 50;
                for (i = this.firstLine; i < this.lineCount; ++i) {
                    FontRenderer.drawText(g, this.lines[i], this.textX + 25, this.textY, this.textAnchor);
                    this.textY += this.lineStep - 5;
                }

                this.visibleEnd = (byte)i;
            } else {
                // Non-text mode rebuilds its layout from y = 2 on every paint.
                this.textY = 2;
                this.textAnchor = 20;
                if (this.background != null) {
                    g.drawImage(this.background, 0, 0, this.textAnchor);
                }

                this.drawSlidingImage(g, this.headlight, 66, 40, 67, 165, this.swayFrame);
                this.drawSlidingImage(g, this.reflection, 41, 21, 83, 258, this.swayFrame);
                g.setColor(38, 142, 1);
                // Three nested rounded rectangles in different greens frame the top panel, which
                // spans tile columns 1..13 and rows 4..5: x 16..224 and y 64..96 before the scroll
                // offset.
                g.drawRoundRect(this.scrollX[0] + 1 * this.tileWidth - 1, 4 * this.tileHeight - 1, 13 * this.tileWidth + 2, 2 * this.tileHeight + 2, 20, 20);
                g.setColor(18, 64, 1);
                g.drawRoundRect(this.scrollX[0] + 1 * this.tileWidth, 4 * this.tileHeight, 13 * this.tileWidth, 2 * this.tileHeight, 2, 2);
                g.setColor(45, 217, 1);
                g.drawRoundRect(this.scrollX[0] + 1 * this.tileWidth + 1, 4 * this.tileHeight + 1, 13 * this.tileWidth - 2, 2 * this.tileHeight - 2, 2, 2);

                // Tiles fill the panel; j << 4 and i << 4 multiply by 16, matching tileWidth and
                // tileHeight.
                for (i = 4; i < 6; ++i) {
                    for (int j = 1; j < 14; ++j) {
                        g.drawImage(this.blockTile, this.scrollX[0] + (j << 4), i << 4, 0);
                    }
                }

                g.setColor(38, 142, 1);
                // The same frame for the body panel, rows 7..18 (y 112..304), which slides in from
                // the left via scrollX[1].
                g.drawRoundRect(this.scrollX[1] + 1 * this.tileWidth - 1, 7 * this.tileHeight - 1, 13 * this.tileWidth + 2, 12 * this.tileHeight + 2, 20, 20);
                g.setColor(18, 64, 1);
                g.drawRoundRect(this.scrollX[1] + 1 * this.tileWidth, 7 * this.tileHeight, 13 * this.tileWidth, 12 * this.tileHeight, 2, 2);
                g.setColor(45, 217, 1);
                g.drawRoundRect(this.scrollX[1] + 1 * this.tileWidth + 1, 7 * this.tileHeight + 1, 13 * this.tileWidth - 2, 12 * this.tileHeight - 2, 2, 2);

                for (i = 7; i < 19; ++i) {
                    for (int j = 1; j < 14; ++j) {
                        g.drawImage(this.blockTile, this.scrollX[1] + (j << 4), i << 4, 0);
                    }
                }

                g.setFont(this.font);
                if (this.title != null) {
                    // The title is matched with ==, by reference, so only these same string
                    // constants (which Java interns) pick an image; any other title keeps the
                    // previous titleImage. The image is reloaded on each paint.
                    if (this.title == "High Scores") {
                        this.titleImage = Image.createImage("/highscores.png");
                    } else if (this.title == "Controls") {
                        this.titleImage = Image.createImage("/controls.png");
                    } else if (this.title == "Environments") {
                        this.titleImage = Image.createImage("/environments.png");
                    } else if (this.title == "Modes") {
                        this.titleImage = Image.createImage("/modes.png");
                    } else if (this.title == "About Us") {
                        this.titleImage = Image.createImage("/aboutus.png");
                    } else if (this.title == "Disclaimer") {
                        this.titleImage = Image.createImage("/disclaimer.png");
                    }

                    // Centred on the top panel (anchor 17 = TOP|HCENTER) at y = 67.
                    g.drawImage(this.titleImage, this.scrollX[0] + this.width / 2, this.textY + 65, 17);
                }

                g.setColor(235, 205, 205);
                if (this.title == "High Scores") {
                    // this.font is replaced with the small bold font and stays that way, so later
                    // paints and wrapText measure with it.
                    this.font = Font.getFont(0, 1, 8);
                    g.setFont(this.font);
                    g.setColor(217, 232, 0);
                    int col;
                    // Screen 1410 lists the first five records, indices 0..4.
                    if (this.game.screenId == 1410) {
                        FontRenderer.drawText(g, "Time Achiever", this.scrollX[1] + this.width / 2, 120, 17);

                        for (i = 0; i < 5; ++i) {
                            FontRenderer.drawText(g, "Track " + (i + 1), this.scrollX[1] + 17, 145 + i * 24, 20);
                            FontRenderer.drawText(g, this.game.gameData.highScoreNames[i], this.scrollX[1] + this.width / 4 + 11, 145 + i * 24, 20);

                            // Three time fields are drawn at x = 156 + col * 25 (480 / 3 = 160,
                            // minus 4), and the first two get a trailing ':'. A value of 9 or less
                            // gets a '0' at that x and the number 8 px to its right, so every
                            // field shows two digits.
                            for (col = 0; col < 3; ++col) {
                                if (col < 2) {
                                    if (this.game.gameData.lapTimes[i][0][col] <= 9) {
                                        FontRenderer.drawText(g, "0", this.scrollX[1] + (this.width << 1) / 3 - 4 + col * 25, 145 + i * 24, 20);
                                        FontRenderer.drawText(g, String.valueOf(this.game.gameData.lapTimes[i][0][col]) + ":", this.scrollX[1] + (this.width << 1) / 3 + 4 + col * 25, 145 + i * 24, 20);
                                    } else {
                                        FontRenderer.drawText(g, String.valueOf(this.game.gameData.lapTimes[i][0][col]) + ":", this.scrollX[1] + (this.width << 1) / 3 - 4 + col * 25, 145 + i * 24, 20);
                                    }
                                } else if (this.game.gameData.lapTimes[i][0][col] <= 9) {
                                    FontRenderer.drawText(g, "0", this.scrollX[1] + (this.width << 1) / 3 - 4 + col * 25, 145 + i * 24, 20);
                                    FontRenderer.drawText(g, String.valueOf(this.game.gameData.lapTimes[i][0][col]), this.scrollX[1] + (this.width << 1) / 3 + 4 + col * 25, 145 + i * 24, 20);
                                } else {
                                    FontRenderer.drawText(g, String.valueOf(this.game.gameData.lapTimes[i][0][col]), this.scrollX[1] + (this.width << 1) / 3 - 4 + col * 25, 145 + i * 24, 20);
                                }
                            }
                        }
                    } else if (this.game.screenId == 14110 || this.game.screenId == 14111 || this.game.screenId == 14112 || this.game.screenId == 14113) {
                        // Lap screens 14110..14113 show arrows for switching laps with left and
                        // right, handled in keyPressed.
                        g.drawImage(this.leftArrow, this.scrollX[1] + 2 * this.tileWidth + 6, 9 * this.tileHeight - 8, 0);
                        g.drawImage(this.rightArrow, this.scrollX[1] + 12 * this.tileWidth, 9 * this.tileHeight - 8, 0);
                        // The last digit picks the lap: 14112 gives lap 3, whose records are
                        // indices 15..19 (i + 3 * 5).
                        int lapNumber = this.game.screenId % 10 + 1;
                        FontRenderer.drawText(g, "Quick Race", this.scrollX[1] + this.width / 2, 120, 17);
                        FontRenderer.drawText(g, "Lap " + lapNumber, this.scrollX[1] + this.width / 2, 137, 17);

                        for (i = 0; i < 5; ++i) {
                            FontRenderer.drawText(g, "Track " + (i + 1), this.scrollX[1] + 17, 160 + i * 24, 20);
                            FontRenderer.drawText(g, this.game.gameData.highScoreNames[i + lapNumber * 5], this.scrollX[1] + this.width / 4 + 11, 160 + i * 24, 20);

                            for (col = 0; col < 3; ++col) {
                                if (col < 2) {
                                    if (this.game.gameData.lapTimes[i + lapNumber * 5][0][col] <= 9) {
                                        FontRenderer.drawText(g, "0", this.scrollX[1] + (this.width << 1) / 3 - 4 + col * 25, 160 + i * 24, 20);
                                        FontRenderer.drawText(g, String.valueOf(this.game.gameData.lapTimes[i + lapNumber * 5][0][col]) + ":", this.scrollX[1] + (this.width << 1) / 3 + 4 + col * 25, 160 + i * 24, 20);
                                    } else {
                                        FontRenderer.drawText(g, String.valueOf(this.game.gameData.lapTimes[i + lapNumber * 5][0][col]) + ":", this.scrollX[1] + (this.width << 1) / 3 - 4 + col * 25, 160 + i * 24, 20);
                                    }
                                } else if (this.game.gameData.lapTimes[i + lapNumber * 5][0][col] <= 9) {
                                    FontRenderer.drawText(g, "0", this.scrollX[1] + (this.width << 1) / 3 - 4 + col * 25, 160 + i * 24, 20);
                                    FontRenderer.drawText(g, String.valueOf(this.game.gameData.lapTimes[i + lapNumber * 5][0][col]), this.scrollX[1] + (this.width << 1) / 3 + 4 + col * 25, 160 + i * 24, 20);
                                } else {
                                    FontRenderer.drawText(g, String.valueOf(this.game.gameData.lapTimes[i + lapNumber * 5][0][col]), this.scrollX[1] + (this.width << 1) / 3 - 4 + col * 25, 160 + i * 24, 20);
                                }
                            }
                        }
                    }
                } else {
                    // A single line is centred near the bottom in the system font instead of being
                    // scrolled.
                    if (this.lineCount == 1) {
                        this.textY = 300;
                        g.drawString(this.lines[0], this.width / 2, this.textY, 17);
                    } else {
                        // Text starts at y = 317 minus scrollOffset, and drawing stops before a
                        // line would reach y 315 (height - 5). E.g. with lineStep 15 and
                        // scrollOffset 60, lines go at 257, 272 and 287, then stop because 302 +
                        // 15 is not below 315.
                        this.textY += 315;
                        this.textY -= this.scrollOffset;
                        for (i = this.firstLine; i < this.lineCount && this.textY + this.lineStep < this.height - 5; ++i) {
                            FontRenderer.drawText(g, this.lines[i], 25, this.textY, 20);
                            this.textY += this.lineStep;
                        }

                        this.visibleEnd = (byte)i;
                    }

                    g.setClip(0, 0, this.width, this.height);
                    // The down arrow shows while lines remain below the last one drawn; the up
                    // arrow shows once visibleEnd passes 7 or every line is drawn.
                    if (this.visibleEnd < this.lineCount) {
                        g.drawImage(this.downArrow, this.scrollX[1] + this.width - 30, 295, 20);
                    }

                    if (this.visibleEnd > 7 || this.visibleEnd == this.lineCount) {
                        g.drawImage(this.upArrow, this.width - 30, 120, 20);
                    }
                }

                g.setColor(0, 255, 0);
                if (this.primaryCommand != null) {
                    // Frame 3 of the 18x14 command strip, at the bottom left, drawn only while a
                    // primary command is set.
                    this.drawSlidingImage(g, this.commandBar, 18, 14, 0, this.height - 14, 3);
                }

            }
        } catch (Exception ex) {
            Exception exception = ex;
            ex.printStackTrace();
        }
    }

    public final void run() {
        try {
            Thread currentThread = Thread.currentThread();

            // Loops while this thread is still the one held in this.thread, so replacing that
            // field ends the loop.
            while (currentThread == this.thread) {
                if (this.animating) {
                    // Every third frame the sway frame ping-pongs 0,1,2,3,2,1,0: at 3 it steps
                    // down and sets swayReturning, and reaching 0 clears it.
                    if (this.frameCounter % 3 == 0) {
                        if (this.swayFrame < 3 && !this.swayReturning) {
                            ++this.swayFrame;
                        } else if (this.swayFrame > 0) {
                            --this.swayFrame;
                            this.swayReturning = true;
                        }

                        if (this.swayFrame == 0) {
                            this.swayReturning = false;
                        }
                    }

                    // Panels move 16 px per frame. From 240, the top panel reaches 0 after 15
                    // frames and stops there since 0 < 16; the body panel climbs from -240 to 0
                    // the same way.
                    if (this.scrollX[0] >= this.tileWidth) {
                        this.scrollX[0] -= 16;
                    }

                    if (this.scrollX[1] < 0) {
                        this.scrollX[1] += 16;
                    }

                    if (this.running) {
                        // Holding down raises scrollSpeed by 1 per frame up to 3. After release,
                        // downLatch makes it fall back by 1 per frame to 0, and then the latch
                        // clears.
                        if (this.downHeld) {
                            if (this.scrollSpeed < 3) {
                                ++this.scrollSpeed;
                            }
                        } else if (this.scrollSpeed > 0 && this.downLatch) {
                            --this.scrollSpeed;
                        } else {
                            this.downLatch = false;
                        }

                        // Holding up drives scrollSpeed down to -8, but only after a line has
                        // passed the top and while firstLine is above 0. Otherwise, with upLatch
                        // cleared and visibleEnd at most 8, holding up sets a fixed -2 and holding
                        // no key sets 0; a still-set upLatch eases a negative speed back by 1 per
                        // frame and then clears.
                        if (this.upHeld && this.passedLine && this.firstLine != 0) {
                            if (this.scrollSpeed > -8) {
                                --this.scrollSpeed;
                            }
                        } else {
                            if (!this.upLatch && this.visibleEnd <= 8 && this.upHeld) {
                                this.scrollSpeed = -2;
                            } else if (!this.upLatch && this.visibleEnd <= 8 && !this.downHeld && !this.upHeld) {
                                this.scrollSpeed = 0;
                            }

                            if (this.scrollSpeed < 0 && this.upLatch) {
                                ++this.scrollSpeed;
                            } else {
                                this.upLatch = false;
                            }
                        }

                        // A base drift of 2 px per frame plus scrollSpeed, so the text moves
                        // between -6 and +5 px per frame.
                        this.scrollOffset += 2 + this.scrollSpeed;
                        // Keeps scrollOffset in a band while firstLine changes, adding or removing
                        // one lineStep so the drawn text does not jump. With lineStep 15, reaching
                        // 200 advances firstLine and drops the offset to 185; stepping back needs
                        // up held and an offset of at most 165.
                        if (this.scrollOffset <= this.lineStep + 150 && this.firstLine > 0) {
                            if (this.upHeld) {
                                --this.firstLine;
                                this.scrollOffset += this.lineStep;
                            }
                        } else if (this.scrollOffset >= this.lineStep + 185) {
                            this.passedLine = true;
                            ++this.firstLine;
                            this.scrollOffset -= this.lineStep;
                        }

                        // All lines have scrolled past: return to the parent screen
                        if (this.lastLine <= this.visibleEnd - 1) {
                            MenuCanvas2 menuCanvas = this;
                            this.animating = false;
                            this.game.showScreen(this.game.screenId / 10);
                        }
                    }

                    // Waits about 10 ms, then calls repaint and serviceRepaints so each paint
                    // finishes before the next frame's update.
                    ++this.frameCounter;
                    this.waitOrNotify(10);
                    this.repaint();
                    this.serviceRepaints();
                } else {
                    // Paused: drops the arrow images and blocks until showNotify notifies.
                    this.upArrow = null;
                    this.downArrow = null;
                    this.waitOrNotify(0);
                }
            }
        } catch (Exception ex) {
            Exception exception = ex;
            ex.printStackTrace();
        }
    }

    /**
     * A timeout of 0 blocks until notified, but only if animating is still false; -1 wakes a
     * waiting thread; any other value is a timed wait used as the frame delay. showNotify sets
     * animating before its own synchronized notify, so checking the flag under the same lock keeps
     * that wakeup from being missed.
     */
    private void waitOrNotify(int timeout) {
        try {
            synchronized (this) {
                if (timeout == 0) {
                    if (!this.animating) {
                        this.wait();
                    }
                } else if (timeout == -1) {
                    this.notify();
                } else {
                    this.wait(timeout);
                }

            }
        } catch (Exception ex) {
            Exception exception = ex;
            ex.printStackTrace();
        }
    }

    /**
     * Commands are kept here instead of being passed to the platform, and keyPressed fires them
     * from the soft keys.
     */
    public final void removeCommand(Command command) {
        if (command == this.primaryCommand) {
            this.primaryCommand = null;
        } else if (command == this.backCommand) {
            this.backCommand = null;
        }

    }

    /**
     * BACK, CANCEL and EXIT types fill the back slot and every other type fills the primary slot;
     * adding a second command of either kind replaces the first.
     */
    public final void addCommand(Command command) {
        int commandType;
        if ((commandType = command.getCommandType()) != Command.BACK && commandType != Command.CANCEL && commandType != Command.EXIT) {
            this.primaryCommand = command;
        } else {
            this.backCommand = command;
        }

    }

    public final void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Splits text at spaces into lines that fit within maxWidth - 30, measured with this.font.
     * charWidth holds the width of the word in progress and lineWidth that of the committed line;
     * at each space the word and the space are appended. A trailing space is added so the final
     * word is flushed.
     */
    public final void wrapText(String text) {
        int startPos = 0;
        int charWidth = 0;
        int lineWidth = 0;
        boolean wordBreak = false;
        // With the 240 px width and the 60 px margin, this is 170 if 'M' is 10 px wide, so lines
        // break past 140.
        int maxWidth = this.width - this.font.stringWidth("M") - this.margin;
        this.firstLine = 0;
        this.lineCount = 0;
        this.lines[this.lineCount] = "";
        char[] chars = (text = String.valueOf(text) + " ").toCharArray();

        for (int s = 0; s < chars.length; ++s) {
            charWidth += this.font.charWidth(chars[s]);
            if (chars[s] != '\r' && chars[s] != '\n') {
                if (chars[s] == ' ') {
                    this.lines[this.lineCount] = String.valueOf(this.lines[this.lineCount]) + new String(chars, startPos, s - startPos) + " ";
                    charWidth = 0;
                    lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
                    startPos = s + 1;
                    wordBreak = true;
                } else if (charWidth + lineWidth > maxWidth - 30) {
                    // If the line already holds a word, the partial word moves to a new line. A
                    // single word longer than the line is instead cut here and continues on a
                    // fresh empty line.
                    if (wordBreak) {
                        ++this.lineCount;
                        this.ensureLineCapacity(this.lineCount);
                        this.lines[this.lineCount] = new String(chars, startPos, s - startPos);
                        charWidth = this.font.charWidth(chars[s]);
                        lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
                        startPos = s;
                        wordBreak = false;
                    } else {
                        this.lines[this.lineCount] = String.valueOf(this.lines[this.lineCount]) + new String(chars, startPos, s - startPos);
                        ++this.lineCount;
                        this.ensureLineCapacity(this.lineCount);
                        this.lines[this.lineCount] = "";
                        charWidth = this.font.charWidth(chars[s]);
                        lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
                        startPos = s;
                    }
                }
            } else {
                // Each '\r' or '\n' ends the line, so "\r\n" produces an empty line in between.
                this.lines[this.lineCount] = String.valueOf(this.lines[this.lineCount]) + new String(chars, startPos, s - startPos);
                ++this.lineCount;
                this.ensureLineCapacity(this.lineCount);
                this.lines[this.lineCount] = "";
                charWidth = 0;
                lineWidth = 0;
                startPos = s + 1;
            }
        }

        // Turns the last index into a count; lines[lineCount] still exists because of the capacity
        // check.
        ++this.lineCount;
        this.ensureLineCapacity(this.lineCount);
        this.lastLine = this.lineCount;
    }

    private void ensureLineCapacity(int size) {
        // Called after each increment so that lines[size] can be written; grows the array by 5
        // once size reaches its length.
        if (size == this.lines.length) {
            String[] expanded = new String[this.lines.length + 5];
            System.arraycopy(this.lines, 0, expanded, 0, this.lines.length);
            this.lines = null;
            this.lines = expanded;
            System.gc();
        }

    }

    /**
     * Any key release clears both held flags; the latches stay set so run can decelerate.
     */
    public final void keyReleased(int keyCode) {
        this.downHeld = false;
        this.upHeld = false;
    }

    public final void keyPressed(int keyCode) {
        // Key codes -2 and -1 set the down and up flags that run reads.
        if (keyCode == -2) {
            this.downHeld = true;
            this.downLatch = true;
        }

        if (keyCode == -1) {
            this.upHeld = true;
            this.upLatch = true;
        }

        // Soft keys act only while the page is shown, except on the High Scores page. -6 fires the
        // primary command, -7 plays sound 5 and fires back, and either one stops the animation.
        if (!this.hidden || this.title == "High Scores") {
            if (keyCode == -6) {
                if (this.primaryCommand != null && this.listener != null) {
                    this.listener.commandAction(this.primaryCommand, this);
                    this.animating = false;
                }
            } else if (keyCode == -7 && this.backCommand != null && this.listener != null) {
                this.game.playSound(5);
                this.listener.commandAction(this.backCommand, this);
                this.animating = false;
            }

            // On lap screens, the LEFT (2) and RIGHT (5) game actions cycle screenId through
            // 14110..14113, wrapping at each end.
            if (this.game.screenId >= 14110 && this.game.screenId <= 14113) {
                switch (this.getGameAction(keyCode)) {
                    case 2:
                        --this.game.screenId;
                        if (this.game.screenId < 14110) {
                            this.game.screenId = 14113;
                        }

                        this.repaint();
                        break;
                    case 5:
                        ++this.game.screenId;
                        if (this.game.screenId > 14113) {
                            this.game.screenId = 14110;
                        }

                        this.repaint();
                }
            }

        }
        this.repaint();
    }

    /**
     * If any image fails to load, the ones after it stay null. It then moves the panels
     * off-screen, sets scrollOffset to -50, sets animating and wakes the thread; running is set
     * last and enables scrolling in run.
     */
    public final void showNotify() {
        try {
            DragRacing.setFullScreen(this);
            this.game.playSound(5);
            this.background = Image.createImage("/menu.jpg");
            this.upArrow = Image.createImage("/uparrow.png");
            this.downArrow = Image.createImage("/downarrow.png");
            this.headlight = Image.createImage("/headlight.png");
            this.reflection = Image.createImage("/reflaction.png");
            this.blockTile = Image.createImage("/block.png");
            this.commandBar = Image.createImage("/command.png");
            this.rightArrow = Image.createImage("/rightarrow.png");
            this.leftArrow = Image.createImage("/leftarrow.png");
        } catch (Exception exception) {
        }

        this.downHeld = false;
        this.upHeld = false;
        this.scrollX[0] = this.width;
        this.scrollX[1] = -this.width;
        this.scrollOffset = -50;
        this.visibleEnd = 0;
        this.animating = true;
        synchronized (this) {
            this.notify();
        }
        this.running = true;
        this.hidden = false;
    }

    /**
     * Clearing animating makes run wait on its next pass; the images are released and the next
     * showNotify reloads them.
     */
    public final void hideNotify() {
        this.hidden = true;
        this.animating = false;
        this.running = false;
        this.headlight = null;
        this.reflection = null;
        this.blockTile = null;
        this.upArrow = null;
        this.downArrow = null;
        this.background = null;
        this.titleImage = null;
        this.commandBar = null;
        this.rightArrow = null;
        this.leftArrow = null;
        this.passedLine = false;
        System.gc();
    }
}
