/*
 * Runs a title sequence and an option page on a full-screen canvas, repainted by a background
 * thread that waits a different delay in each state. On screen 0 the loop moves from a
 * three-second logo splash to a blinking sound On/Off chooser. Confirming the choice shows a
 * "Press any key" picture, and the next key hands control to the game menu. On screen 17 it pages
 * between two background images, draws its own soft-key buttons and forwards those key presses to
 * the registered listener. showNotify and hideNotify start, pause and wake the loop through wait
 * and notify on this canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RacingCanvas extends Canvas implements Runnable {
    private int screenWidth;
    private int screenHeight;
    private DragRacing game;
    /**
     * Set once the sound choice is confirmed; while set, screen 0 shows the front picture and the
     * next key press opens the menu.
     */
    private boolean waitingForKey;
    private Thread loopThread;
    private Command selectCommand;
    private Command backCommand;
    private CommandListener commandListener;
    /**
     * True while the canvas is shown; when false the loop thread blocks in sleepOrWake(0) instead
     * of repainting.
     */
    boolean running;
    /**
     * Becomes true on the loop pass after the splash, which switches screen 0 from the logo to the
     * sound chooser.
     */
    private boolean optionsVisible;
    /**
     * Local copy of the sound setting, loaded from gameData in showNotify and written back only
     * when the choice is confirmed.
     */
    private boolean soundOff;
    boolean paused;
    private int layoutHeight;
    private int layoutWidth;
    private int cellWidth;
    private int cellHeight;
    /**
     * Board position and size in 16-pixel cells: columns 3 to 11 and rows 7 to 12 span pixels 48
     * to 192 across and 112 to 208 down.
     */
    private int boardX;
    private int boardY;
    private int boardCols;
    private int boardRows;
    private Font font;
    private Image blockImage;
    private Image commandImage;
    private Image soundImage;
    private Image backgroundImage;
    private Image upArrowImage;
    private Image downArrowImage;
    /**
     * Advanced on each 200 ms chooser frame; its parity makes the current sound choice blink.
     */
    private int blinkTick;
    /**
     * Page shown on screen 17, kept between 1 and 2 by the up and down keys.
     */
    private int selectedOption;
    /**
     * Milliseconds the loop waits after each repaint, chosen per state in run.
     */
    private int frameDelay;
    /**
     * False only until the first idle pass, so the logo stays for one 3000 ms wait before the
     * chooser appears.
     */
    private boolean introShown;

    public RacingCanvas(DragRacing game) {
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.running = false;
        this.optionsVisible = false;
        this.paused = false;
        this.layoutHeight = 320;
        this.layoutWidth = 240;
        this.cellWidth = 16;
        this.cellHeight = 16;
        this.boardX = 3;
        this.boardY = 7;
        this.boardCols = 9;
        this.boardRows = 6;
        // System face, plain style, small size.
        this.font = Font.getFont(0, 0, 8);
        this.blinkTick = 0;
        this.selectedOption = 1;
        this.frameDelay = 100;
        this.introShown = false;
        // Created here but started only in showNotify, once the canvas is shown.
        this.loopThread = new Thread(this);
        this.game = game;
        DragRacing.setFullScreen(this);
        // A failed load leaves the image null; screen 17 loads command.png again in paint if it is
        // still null.
        try {
            this.blockImage = Image.createImage("/block.png");
            this.commandImage = Image.createImage("/command.png");
            this.soundImage = Image.createImage("/sound.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Clears whichever slot holds this exact command; any other command changes nothing.
     */
    public final void removeCommand(Command c) {
        if (c == this.selectCommand) {
            this.selectCommand = null;
        } else if (c == this.backCommand) {
            this.backCommand = null;
        }
    }

    /**
     * Sorts commands into two slots instead of passing them to Canvas: BACK, CANCEL and EXIT types
     * go to the back slot drawn bottom-right, any other type to the select slot drawn bottom-left.
     * A later command of the same kind replaces the earlier one.
     */
    public final void addCommand(Command c) {
        int type = c.getCommandType();
        if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) {
            this.backCommand = c;
        } else {
            this.selectCommand = c;
        }
    }

    public final void setCommandListener(CommandListener l) {
        this.commandListener = l;
    }

    public final void showNotify() {
        DragRacing.setFullScreen(this);
        this.soundOff = this.game.gameData.soundOff;
        // A Thread can be started only once, so it is started only if not already alive; later
        // shows just wake it.
        if (!this.running && !this.loopThread.isAlive()) {
            this.loopThread.start();
        }
        // Set before the wake-up below, because the woken loop checks running again and would go
        // back to waiting if it were still false.
        this.running = true;
        this.sleepOrWake(-1);
    }

    public final void hideNotify() {
        // The loop sees this on its next pass and blocks until showNotify wakes it.
        this.running = false;
        System.gc();
    }

    public final void run() {
        Thread current = Thread.currentThread();
        // The loop keeps going only while loopThread still refers to the thread running it.
        while (current == this.loopThread) {
            // Exceptions from a single pass are dropped so the loop keeps running.
            try {
                if (!this.running) {
                    this.sleepOrWake(0);
                    continue;
                }
                // Each pass picks the next delay: while waiting for a key, sound 1 plays every 100
                // ms; the chooser blinks at 200 ms. Otherwise the first pass shows the logo for
                // 3000 ms, and the next finds introShown set and switches to the chooser after 100
                // ms.
                if (this.game.screenId == 0) {
                    if (this.waitingForKey) {
                        this.game.playSound(1);
                        this.frameDelay = 100;
                    } else if (this.optionsVisible && !this.waitingForKey) {
                        ++this.blinkTick;
                        this.frameDelay = 200;
                    } else if (!this.waitingForKey) {
                        this.frameDelay = 3000;
                        if (this.introShown) {
                            this.optionsVisible = true;
                            this.frameDelay = 100;
                        }
                        this.introShown = true;
                    }
                }
                this.repaint();
                this.sleepOrWake(this.frameDelay);
            } catch (Exception ex) {
            }
        }
    }

    // 0 waits until notified while the loop is stopped, -1 wakes the loop, any other value waits that many milliseconds
    private void sleepOrWake(int millis) {
        try {
            // wait and notify need this canvas's monitor. Because running is checked inside it, a
            // wake-up from showNotify cannot fall between the check and the wait. A notify also
            // cuts a timed wait short.
            synchronized (this) {
                if (millis == 0) {
                    if (!this.running) {
                        this.wait();
                    }
                } else if (millis == -1) {
                    this.notify();
                } else {
                    this.wait(millis);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        DragRacing.reset();
        try {
            // Screen 0 shows one of three pictures: the front picture once the choice is
            // confirmed, the chooser while optionsVisible, otherwise the logo splash.
            if (this.game.screenId == 0) {
                if (this.waitingForKey) {
                    // Anchor 20 is TOP|LEFT; the JPEG is loaded again on every repaint in this
                    // state.
                    g.drawImage(Image.createImage("/front.jpg"), 0, 0, 20);
                    g.setFont(this.font);
                    g.setColor(0, 200, 255);
                    g.drawRect(1, this.layoutHeight - 18, this.layoutWidth - 3, 16);
                    g.setColor(0, 139, 248);
                    // Anchor 33 is BOTTOM|HCENTER, so the text sits centred on the bottom edge
                    // inside the outlined strip.
                    FontRenderer.drawText(g, "Press any key to continue", this.screenWidth / 2, this.screenHeight - 2, 33);
                } else if (this.optionsVisible) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.setColor(38, 142, 1);
                    // Three nested rounded outlines, one pixel apart, frame the 144 by 96 pixel
                    // board.
                    g.drawRoundRect(this.boardX * this.cellWidth - 1, this.boardY * this.cellHeight - 1,
                            this.boardCols * this.cellWidth + 2, this.boardRows * this.cellHeight + 2, 20, 20);
                    g.setColor(18, 64, 1);
                    g.drawRoundRect(this.boardX * this.cellWidth, this.boardY * this.cellHeight, this.boardCols * this.cellWidth,
                            this.boardRows * this.cellHeight, 2, 2);
                    g.setColor(45, 217, 1);
                    g.drawRoundRect(this.boardX * this.cellWidth + 1, this.boardY * this.cellHeight + 1,
                            this.boardCols * this.cellWidth - 2, this.boardRows * this.cellHeight - 2, 15, 15);
                    for (int row = this.boardY; row < this.boardY + this.boardRows; ++row) {
                        for (int col = this.boardX; col < this.boardX + this.boardCols; ++col) {
                            // Shifting by 4 multiplies by 16, matching the cell size; with the
                            // default layout this draws 9 by 6 = 54 tiles.
                            g.drawImage(this.blockImage, col << 4, row << 4, 0);
                        }
                    }
                    g.setColor(45, 217, 1);
                    g.drawLine((this.boardX + 1) * this.cellWidth, this.boardY * this.cellHeight + 10,
                            (this.boardX + this.boardCols - 1) * this.cellWidth, this.boardY * this.cellHeight + 10);
                    // Anchor 17 is TOP|HCENTER, centring the sound icon between the two rules.
                    g.drawImage(this.soundImage, this.layoutWidth / 2, (this.boardY + 1) * this.cellHeight + 2, 17);
                    g.drawLine((this.boardX + 1) * this.cellWidth, (this.boardY + 3) * this.cellHeight - 2,
                            (this.boardX + this.boardCols - 1) * this.cellWidth, (this.boardY + 3) * this.cellHeight - 2);
                    // The selected word is drawn only on even ticks, so it flashes at the 200 ms
                    // frame rate while the other stays steady; with sound on, "On" blinks.
                    if (!this.soundOff) {
                        if (this.blinkTick % 2 == 0) {
                            FontRenderer.drawText(g, "On", this.layoutWidth / 2, (this.boardY + 3) * this.cellHeight + 8, 17);
                        }
                        FontRenderer.drawText(g, "Off", this.layoutWidth / 2, (this.boardY + 4) * this.cellHeight + 10, 17);
                    } else {
                        FontRenderer.drawText(g, "On", this.layoutWidth / 2, (this.boardY + 3) * this.cellHeight + 8, 17);
                        if (this.blinkTick % 2 == 0) {
                            FontRenderer.drawText(g, "Off", this.layoutWidth / 2, (this.boardY + 4) * this.cellHeight + 10, 17);
                        }
                    }
                    this.game.menu.drawFrame(g, this.commandImage, 18, 14, 0, this.layoutHeight - 14, 0);
                } else {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // Anchor 3 is VCENTER|HCENTER, centring the logo on the screen.
                    g.drawImage(Image.createImage("/M4masti40.png"), this.screenWidth / 2, this.screenHeight / 2, 3);
                }
            } else if (this.game.screenId == 17) {
                // Arrow and button images load once and are kept; the page background is loaded
                // again on each paint for the current page.
                if (this.upArrowImage == null) {
                    this.upArrowImage = Image.createImage("/uparrow.png");
                }
                if (this.downArrowImage == null) {
                    this.downArrowImage = Image.createImage("/downarrow.png");
                }
                if (this.commandImage == null) {
                    this.commandImage = Image.createImage("/command.png");
                }
                if (this.selectedOption == 1) {
                    this.backgroundImage = Image.createImage("/11.png");
                } else if (this.selectedOption == 2) {
                    this.backgroundImage = Image.createImage("/12.png");
                }
                g.drawImage(this.backgroundImage, 0, 0, 0);
                // Page 1 shows only a down arrow and page 2 only an up arrow.
                if (this.selectedOption == 1) {
                    g.drawImage(this.downArrowImage, this.screenWidth - 15, this.layoutHeight - 18, 36);
                } else if (this.selectedOption >= 2) {
                    g.drawImage(this.upArrowImage, this.screenWidth - 15, 10, 36);
                } else {
                    g.drawImage(this.upArrowImage, this.screenWidth - 15, 10, 36);
                    g.drawImage(this.downArrowImage, this.screenWidth - 15, this.layoutHeight - 18, 36);
                }
                g.setColor(0, 255, 0);
                // Each button is drawn only while its command slot is filled: select at the
                // bottom-left using strip frame 0, back at the bottom-right using frame 2.
                if (this.selectCommand != null) {
                    drawButton(g, this.commandImage, 18, 14, 0, this.layoutHeight - 14, 0);
                }
                if (this.backCommand != null) {
                    drawButton(g, this.commandImage, 18, 14, this.layoutWidth - 19, this.layoutHeight - 14, 2);
                }
            }
        } catch (IOException ex) {
            // Drawn when any image in this paint fails to load.
            g.drawString("This is splash Screen", 0, this.screenHeight / 2, 20);
        }
    }

    /**
     * Shows one 18-pixel-wide frame of a horizontal strip image. Clipping to an 18 by 16 box at
     * (x, y) and shifting the image left by option * 18 exposes frame number option; for example,
     * option 2 shows strip pixels 36 to 53.
     */
    private static void drawButton(Graphics g, Image image, int width, int height, int x, int y, int option) {
        g.setClip(x, y, 18, 16);
        g.drawImage(image, x - option * 18, y, 0);
        g.setClip(0, 0, 18, 14);
    }

    public final void keyPressed(int keyCode) {
        // On the chooser, game actions UP (1) and DOWN (6) both toggle the sound choice, since it
        // has only two entries.
        if (this.game.screenId == 0 && this.optionsVisible) {
            switch (this.getGameAction(keyCode)) {
                case 1:
                case 6: {
                    if (this.soundOff) {
                        this.soundOff = false;
                        break;
                    }
                    this.soundOff = true;
                    break;
                }
                // FIRE confirms: the choice is saved to gameData and the method returns before the
                // final check, so the same press does not also dismiss the front picture.
                case 8: {
                    // When already waiting, breaking out lets the final check treat this press as
                    // the awaited key.
                    if (this.waitingForKey) {
                        break;
                    }
                    this.waitingForKey = true;
                    this.game.gameData.soundOff = this.soundOff;
                    return;
                }
            }
            // Key code -6 confirms the same way as FIRE.
            switch (keyCode) {
                case -6: {
                    if (this.waitingForKey) {
                        break;
                    }
                    this.waitingForKey = true;
                    this.game.gameData.soundOff = this.soundOff;
                    return;
                }
            }
        } else if (this.game.screenId == 17) {
            // UP and DOWN step the page within 1 and 2 and repaint at once instead of waiting for
            // the loop's next frame.
            switch (this.getGameAction(keyCode)) {
                case 1: {
                    --this.selectedOption;
                    if (this.selectedOption < 1) {
                        this.selectedOption = 1;
                    }
                    this.repaint();
                    break;
                }
                case 6: {
                    ++this.selectedOption;
                    if (this.selectedOption > 2) {
                        this.selectedOption = 2;
                    }
                    this.repaint();
                    break;
                }
            }
            // Key code -7 fires the back command and -6 the select command, each only when both
            // the command and a listener are set.
            switch (keyCode) {
                case -7: {
                    if (this.backCommand == null || this.commandListener == null) break;
                    this.commandListener.commandAction(this.backCommand, this);
                    break;
                }
                case -6: {
                    if (this.selectCommand == null || this.commandListener == null) break;
                    this.commandListener.commandAction(this.selectCommand, this);
                    break;
                }
            }
        }
        // Any key that reaches this point while waiting, including a second FIRE or -6, clears the
        // wait and opens the menu.
        if (this.game.screenId == 0 && this.waitingForKey) {
            this.waitingForKey = false;
            this.game.showMenu();
        }
    }
}
