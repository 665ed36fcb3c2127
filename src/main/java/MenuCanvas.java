/*
 * Runs a full-screen menu that serves many menu screens from one canvas, choosing layout, panels
 * and content by game.screenId. A thread started in showNotify ticks the animations
 * (selection-arrow wobble, headlight blink, car sprite frames, panel slide-in, idle attract mode)
 * and repaints; hideNotify drops the images and parks that thread until the next showNotify
 * notifies it. keyPressed moves the list selection or changes the car, track or lap choice, and
 * passes select and exit to the registered CommandListener. It then pushes the panels off-screen
 * and reloads the panel layout through loadStateRange. paint only reads the state that run and
 * keyPressed share: panelOffsets, stateBase and stateSpan, the visible window and the selections.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Keeps its own two command slots and list items instead of relying on the platform, so
 * addCommand, removeCommand and setCommandListener replace the inherited behaviour, and soft keys
 * are read as raw key codes in keyPressed.
 */
public final class MenuCanvas extends Canvas implements Runnable {

    /**
     * Layout is fixed to 240x320; every position below is built from these fields, not from
     * getWidth or getHeight.
     */
    private int screenWidth  = 240;
    private int screenHeight = 320;
    private int maxItems     = 20;
    /**
     * 320 / 3 + 10 = 116, the y of the first list row; the title image is drawn 48 pixels above
     * it.
     */
    private int listTop      = screenHeight / 3 + 10;
    /**
     * 320 / 25 = 12, so each list row advances rowHeight + lineGap = 23 pixels.
     */
    private int lineGap      = screenHeight / 25;

    private Thread         thread;
    private DragRacing     game;
    private CommandListener commandListener;
    /**
     * Used by FIRE only when commandListener is null.
     */
    private CommandListener pendingListener;
    private String         title;

    private Image[] trackImages;

    /**
     * selectedIndex is kept in 0..itemCount-1 by the modular steps in keyPressed.
     */
    int itemCount = 0;
    int selectedIndex = 0;

    private int     anchor      = 20;
    /**
     * Fixed capacity of 20 entries; addItem beyond that index throws.
     */
    private String[] items      = new String[maxItems];
    /**
     * firstVisible and lastVisible are an inclusive window over items, at most visibleRows long,
     * and paint draws exactly this range.
     */
    private int     firstVisible = 0;
    private int     lastVisible  = 0;

    /**
     * Size of one frame in each car sprite sheet; wheelFrame picks the frame.
     */
    private byte carWidth  = 31;
    private byte carHeight = 31;

    private Command selectCommand;
    private Command exitCommand;

    /**
     * Font constants 32, 0, 8 are FACE_MONOSPACE, STYLE_PLAIN and SIZE_SMALL.
     */
    private Font  font    = Font.getFont(32, 0, 8);
    private int   rowHeight = 11;
    private int   visibleRows;
    private Image backgroundImage  = null;
    private Image headlightImage;
    private Image reflectionImage;
    private Image blockImage;
    private Image lockImage;
    private Image smallLeftArrow;
    private Image smallRightArrow;
    private Image[] backgroundFrames;
    private Image titleImage;
    private Image commandBarImage;

    /**
     * While false the run loop blocks in pauseFor(0) instead of animating.
     */
    private boolean running;
    /**
     * Base time for the 40-second idle check in run; every key press and showNotify reset it.
     */
    private long lastInputTime;
    private long now;
    private long delta;
    /**
     * Pause per tick: 3 ms while panels slide, 5 ms once they rest.
     */
    private int waitMillis;

    /**
     * Current wobble offsets for the selection arrows, copied from the wheel offset tables on each
     * tick.
     */
    private int leftArrowX;
    private int leftArrowY;
    private int rightArrowX;
    private int rightArrowY;

    /**
     * 0..3, used as the frame index of the headlight and reflection sprites.
     */
    private byte headlightLevel  = 0;
    /**
     * Highest selectable index: 3 for the bundled cars and tracks, raised to 4 when a custom car
     * or track fills slot 4.
     */
    private byte maxCarIndex     = 3;
    private byte maxTrackIndex   = 3;

    private Image[] carImages;
    private Image rightArrow;
    private Image leftArrow;
    private Image menuCarImage;
    private Image accelerateImage;
    private Image gripImage;
    private Image steeringImage;
    private Image barImage;

    /**
     * Text entry field shown on screens 101000 and 1110000; run rebuilds it on every sliding tick
     * so it moves with panel 1.
     */
    MultiTapTextBox textBox;

    /**
     * Counts down from 31 to 0 and wraps, one step per tick.
     */
    private byte wheelFrame = 0;

    /**
     * Set by loadStateRange: stateSpan is the number of extra panels and stateBase the first
     * cell-table index they use.
     */
    private int stateSpan;
    private int stateBase;
    /**
     * Index into panelOffsets of the panel currently being drawn.
     */
    private int panelIndex = 0;

    /**
     * One text per track, indexed by selectedLevel - 1; slot 4 starts empty and receives the
     * custom track's name.
     */
    private String[] descriptions;

    /**
     * Lap choice, kept in 1..4 with wraparound.
     */
    byte selectedLaps = 1;

    public MenuCanvas(String title, DragRacing game) {
        this.maxItems     = 20;
        // (320 - 116) / (11 + 12) = 204 / 23 = 8 rows fit below listTop.
        this.visibleRows  = (screenHeight - listTop) / (rowHeight + lineGap);
        this.headlightLevel = 0;
        this.maxCarIndex    = 3;
        this.maxTrackIndex  = 3;
        this.headlightDimming = false;
        // Field initializers run before the constructor body, so these assignments are the values
        // that remain; they match the declarations below.
        this.leftWheelOffsets = new byte[][] {
            {6,2},{4,2},{-4,-2},{-6,-2},{2,-2},{2,-2},{14,-2}
        };
        this.rightWheelOffsets = new byte[][] {
            {-6,-2},{-4,-2},{4,2},{6,2},{-2,2},{-2,2},{-14,2}
        };
        this.selectedCar = 0;
        this.wheelFrame = 0;
        // Three parallel rows of 22 columns: row 0 holds screen ids, row 1 the extra panel count
        // and row 2 the first cell-table index. For screen 101 the column gives span 2 and base 4,
        // so paint draws panels from entries 4-5 and 6-7.
        this.stateTable = new int[][] {
            {1,10,101,1010,10100,101000,11,111,1110,11100,111000,1110000,12,
             122,1220,121,1210,13,14,15,151,1511},
            {1,1,2,2,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1},
            {2,12,4,8,22,16,12,20,4,8,22,16,12,2,2,2,2,2,14,14,12,24}
        };
        this.panelIndex = 0;
        // Panels start off-screen (right, left, right) so the first display slides them in.
        this.panelOffsets = new int[] { screenWidth, -screenWidth, screenWidth };
        // Layout entries in 16-pixel cells, used in pairs: an even entry gives a bordered
        // rectangle (origin and size), the odd entry after it a block fill (start and exclusive
        // end). Entry 0 is a 208x32 rectangle at (16, 64); entry 1 fills rows 4-5, columns 1-13.
        this.cellX = new byte[] {1,1,1,1,1,1,10,10,1,1,8,8,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
        this.cellY = new byte[] {4,4,7,7,7,7,15,15,7,7,15,15,7,7,7,7,7,7,15,15,7,7,7,7,7,7};
        this.cellSpanX = new byte[] {13,14,13,14,11,12,4,14,10,11,6,14,13,14,13,14,8,9,13,14,6,7,11,12,13,14};
        this.cellSpanY = new byte[] {2,6,12,19,7,14,3,18,7,14,4,19,4,11,6,13,2,9,2,17,4,11,5,12,8,15};
        // Indexed by selectedLevel - 1, so levels 1..5 map to entries 0..4.
        this.descriptions = new String[] {
            "Race through the forest which is full of lush greenery. But lookout for the deadly twists and turns.",
            "Slide and ride through the dangerous and slippery Ice. This track will definitely cool you off.",
            "Ride through this burning hot track as you race for victory. Watchout for those desert storms.",
            "Race through the countryside filled with trees and curves. Lookout for the Pedestrians.",
            ""
        };
        this.selectedLevel = 1;
        // Each mask has 5 rows of 3 cells; drawPattern fills every cell holding 1 and picks the
        // mask by selectedLaps 1..4.
        this.patternFirst = new byte[][] {
            {1,1,0},{0,1,0},{0,1,0},{0,1,0},{0,1,0}
        };
        this.patternSecond = new byte[][] {
            {1,1,1},{0,0,1},{1,1,1},{1,0,0},{1,1,1}
        };
        this.patternThird = new byte[][] {
            {1,1,1},{0,0,1},{1,1,1},{0,0,1},{1,1,1}
        };
        this.patternFourth = new byte[][] {
            {1,0,1},{1,0,1},{1,1,1},{0,0,1},{0,0,1}
        };
        // Per-car bar lengths in 16-pixel cells, indexed by selectedCar; the five entries cover
        // the custom car in slot 4.
        this.steeringBars  = new byte[] {4,3,5,2,5};
        this.accelBars  = new byte[] {5,4,5,4,5};
        this.gripBars   = new byte[] {4,6,3,5,3};
        this.panelsSliding = false;
        this.steerIndex  = 0;
        this.idle        = false;
        this.loaded      = false;
        this.frameCounter = 0;
        // The attract-mode car starts at the right screen edge.
        this.introX      = 240;
        this.introFrame  = 0;
        // Side in pixels of one filled cell in drawPattern.
        this.cellSize    = 8;

        System.getProperty("fileconn.dir.photos");
        this.title = title;
        this.game  = game;
        DragRacing.setFullScreen(this);

        // Initial text box; run replaces it while panels slide.
        textBox = new MultiTapTextBox(32, 122, 90, 20, 8, 0, game);
    }

    // Selection arrow wobble offsets [x,y] per frame
    private byte[][] leftWheelOffsets  = {{6,2},{4,2},{-4,-2},{-6,-2},{2,-2},{2,-2},{14,-2}};
    /**
     * Mirror of leftWheelOffsets with the signs reversed, so the right-hand arrows move opposite
     * to the left-hand ones.
     */
    private byte[][] rightWheelOffsets = {{-6,-2},{-4,-2},{4,2},{6,2},{-2,2},{-2,2},{-14,2}};
    /**
     * Kept in 0..maxCarIndex; indexes carImages and the three stat arrays.
     */
    public byte selectedCar  = 0;
    /**
     * Block fills shift by 4 bits (times 16) instead of multiplying by these, so the two must stay
     * equal to 16.
     */
    private byte cellWidth   = 16;
    private byte cellHeight  = 16;

    /**
     * Horizontal slide offsets: [0] for the title and first panel, [1] for the list, stats and
     * description, [2] for the car or track preview. run moves each toward 0 in 16-pixel steps.
     */
    private int[] panelOffsets = new int[3];
    private byte[] cellX;
    private byte[] cellY;
    private byte[] cellSpanX;
    private byte[] cellSpanY;

    private byte[][] patternFirst;
    private byte[][] patternSecond;
    private byte[][] patternThird;
    private byte[][] patternFourth;
    /**
     * See the constructor: row 0 screen ids, row 1 panel counts, row 2 cell-table bases.
     */
    private int[][] stateTable;
    /**
     * True while the headlight blink is counting down from 3 to 0.
     */
    private boolean headlightDimming;

    /**
     * Track choice, kept in 1..maxTrackIndex + 1.
     */
    byte selectedLevel;

    private byte[] steeringBars;
    private byte[] accelBars;
    private byte[] gripBars;

    /**
     * True until panelOffsets[0] settles; keyPressed ignores menu keys meanwhile.
     */
    private boolean panelsSliding;
    private int steerIndex;
    /**
     * True in attract mode, entered after 40 seconds without input.
     */
    private boolean idle;
    private boolean loaded;
    /**
     * Advanced only on ticks where the panels rest, so the headlight and attract steps pause
     * during slides.
     */
    private int frameCounter;
    private int introX;
    private byte introFrame;
    private int cellSize;

    // ------------------------------------------------------------------
    // Internal helpers / joy-pad navigation
    // ------------------------------------------------------------------

    private void loadStateRange() {
        // Scans all 22 columns and keeps the last match; a screen id with no column leaves the
        // previous span and base unchanged.
        try {
            for (int i = 0; i < 22; i++) {
                if (stateTable[0][i] == game.screenId) {
                    stateSpan = stateTable[1][i];
                    stateBase = stateTable[2][i];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scrolls the visibleRows-long window just enough to contain selectedIndex. With 8 rows
     * showing 0..7, moving to 8 gives window 1..8; wrapping up from 0 to 9 of 10 items gives 2..9.
     */
    private void keepSelectionVisible() {
        if (selectedIndex < firstVisible) {
            firstVisible = selectedIndex;
            lastVisible  = firstVisible + visibleRows - 1;
        } else if (selectedIndex > lastVisible) {
            lastVisible  = selectedIndex;
            firstVisible = lastVisible - visibleRows + 1;
        } else if (lastVisible - firstVisible < visibleRows - 1) {
            firstVisible--;
        }
        // Clamp both ends into the list so paint never reads past itemCount or below 0.
        if (lastVisible >= itemCount)  lastVisible = itemCount - 1;
        if (firstVisible < 0)          firstVisible = 0;
    }

    // ------------------------------------------------------------------
    // keyPressed  –  unified key + action handler
    // ------------------------------------------------------------------

    public final void keyPressed(int keyCode) {
        // The text box sees every key first, even while idle or sliding, and each key restarts the
        // idle timer.
        textBox.handleKey(keyCode);
        lastInputTime = System.currentTimeMillis();

        // The first key after the idle timeout only leaves attract mode and is otherwise consumed.
        if (idle) {
            idle = false;
            return;
        }

        // Menu keys are ignored until the panels finish sliding in.
        if (!panelsSliding) {
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    if (itemCount > 0) {
                        // Java's % keeps the sign of the dividend, so itemCount is added back: at
                        // 0 of 5 items, ((-1 % 5) + 5) % 5 = 4.
                        selectedIndex = ((selectedIndex - 1) % itemCount + itemCount) % itemCount;
                        keepSelectionVisible();
                        game.playSound(5);
                        repaint();
                    }
                    break;

                case Canvas.LEFT:
                    // On car screens 101 and 1110 the car index wraps: from 0, LEFT gives
                    // maxCarIndex (3, or 4 with a custom car).
                    if (game.screenId == 101 || game.screenId == 1110) {
                        selectedCar--;
                        if (selectedCar < 0)          selectedCar = maxCarIndex;
                        else if (selectedCar > maxCarIndex) selectedCar = 0;
                    } else if (game.screenId == 1010 || game.screenId == 11100) {
                        selectedLevel--;
                        // Levels wrap within 1..maxTrackIndex + 1: with maxTrackIndex 3, LEFT from
                        // 1 gives 4.
                        if (selectedLevel < 1)              selectedLevel = (byte)(maxTrackIndex + 1);
                        else if (selectedLevel > maxTrackIndex + 1) selectedLevel = 1;
                    } else if (game.screenId == 111) {
                        // Lap screen 111 cycles 1..4; LEFT from 1 gives 4.
                        selectedLaps = (selectedLaps > 1) ? (byte)(selectedLaps - 1) : 4;
                    }
                    break;

                case Canvas.RIGHT:
                    if (game.screenId == 101 || game.screenId == 1110) {
                        selectedCar++;
                        if (selectedCar < 0)          selectedCar = maxCarIndex;
                        else if (selectedCar > maxCarIndex) selectedCar = 0;
                    } else if (game.screenId == 1010 || game.screenId == 11100) {
                        selectedLevel++;
                        if (selectedLevel < 1)              selectedLevel = (byte)(maxTrackIndex + 1);
                        else if (selectedLevel > maxTrackIndex + 1) selectedLevel = 1;
                    } else if (game.screenId == 111) {
                        selectedLaps = (selectedLaps < 4) ? (byte)(selectedLaps + 1) : 1;
                    }
                    break;

                case Canvas.DOWN:
                    if (itemCount > 0) {
                        // Wraps to 0 past the last item.
                        selectedIndex = (selectedIndex + 1) % itemCount;
                        keepSelectionVisible();
                        game.playSound(5);
                        repaint();
                    }
                    break;

                case Canvas.FIRE:
                    // FIRE does nothing on text-entry screens 101000 and 1110000.
                    if (game.screenId != 101000 && game.screenId != 1110000) {
                        game.playSound(5);
                        // On track screens a level is blocked when its zero-based index reaches
                        // the unlocked count for the current mode: with raceTracksUnlocked 2,
                        // level 3 gives 2 >= 2, blocked.
                        boolean blocked = (
                            (game.screenId == 1010 || game.screenId == 11100) &&
                            (game.gameRunner.state.raceMode
                                ? selectedLevel - 1 >= game.gameRunner.state.raceTracksUnlocked
                                : selectedLevel - 1 >= game.gameRunner.state.timeTracksUnlocked)
                        );
                        if (!blocked) {
                            // commandListener is preferred; pendingListener is the fallback when
                            // it is null.
                            if (commandListener != null)
                                commandListener.commandAction(List.SELECT_COMMAND, this);
                            else if (pendingListener != null)
                                pendingListener.commandAction(List.SELECT_COMMAND, this);
                            // Pushing the panels back off-screen makes run slide them in again;
                            // loadStateRange runs after the listener so it reads whatever screenId
                            // the listener leaves.
                            panelOffsets[0] = screenWidth;
                            panelOffsets[1] = -screenWidth;
                            panelOffsets[2] = screenWidth;
                            loadStateRange();
                        }
                    }
                    break;
            }

            // Soft-key presses for select / exit command bar
            switch (keyCode) {
                case -7: // right soft key → exit / back
                    // Ignored on the text-entry screens, as FIRE is.
                    if (game.screenId != 101000 && game.screenId != 1110000) {
                        game.playSound(5);
                        // Dispatches only when both an exit command and a listener are set, but
                        // the panel reset below happens either way.
                        if (exitCommand != null && commandListener != null)
                            commandListener.commandAction(exitCommand, this);
                        panelOffsets[0] = screenWidth;
                        panelOffsets[1] = -screenWidth;
                        panelOffsets[2] = screenWidth;
                        loadStateRange();
                    }
                    break;

                case -6: // left soft key → select
                    // Same lock rule as FIRE, but this key is not excluded on the text-entry
                    // screens.
                    boolean locked = (
                        (game.screenId == 1010 || game.screenId == 11100) &&
                        (game.gameRunner.state.raceMode
                            ? selectedLevel - 1 >= game.gameRunner.state.raceTracksUnlocked
                            : selectedLevel - 1 >= game.gameRunner.state.timeTracksUnlocked)
                    );
                    if (!locked) {
                        game.playSound(5);
                        if (selectCommand != null && commandListener != null)
                            commandListener.commandAction(selectCommand, this);
                        panelOffsets[0] = screenWidth;
                        panelOffsets[1] = -screenWidth;
                        panelOffsets[2] = screenWidth;
                        loadStateRange();
                    }
                    break;
            }
        }
    }

    // ------------------------------------------------------------------
    // Animation helpers
    // ------------------------------------------------------------------

    public final void drawFrame(Graphics g, Image sprite, int frameWidth, int frameHeight,
                                int x, int y, int frame) {
        // Treats sprite as a horizontal strip of frames: clip to one frame, 2 pixels taller, and
        // shift the strip left. Frame 2 of width 31 draws the strip at x - 62, so strip columns
        // 62..92 show.
        g.setClip(x, y, frameWidth, frameHeight + 2);
        g.drawImage(sprite, x - frame * frameWidth, y, 0);
        // Restores the full-screen clip so later drawing is not cut off.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // ------------------------------------------------------------------
    // Run loop
    // ------------------------------------------------------------------

    public final void run() {
        // The loop runs only while this.thread refers to the running thread.
        Thread current = Thread.currentThread();

        while (current == thread) {
            try {
                // Parked: pauseFor(0) waits until showNotify sets running and notifies.
                if (!running) {
                    pauseFor(0);
                    continue;
                }

                // Advance selection arrow animation
                if (steerIndex < 7) {
                    leftArrowX  = leftWheelOffsets[steerIndex][0];
                    leftArrowY  = leftWheelOffsets[steerIndex][1];
                    rightArrowX = rightWheelOffsets[steerIndex][0];
                    rightArrowY = rightWheelOffsets[steerIndex][1];
                    steerIndex++;
                } else {
                    steerIndex  = 0;
                    leftArrowX  = leftWheelOffsets[steerIndex][0];
                    leftArrowY  = leftWheelOffsets[steerIndex][1];
                    rightArrowX = rightWheelOffsets[steerIndex][0];
                    rightArrowY = rightWheelOffsets[steerIndex][1];
                }

                // Headlight blink cycle
                if (frameCounter % 3 == 0) {
                    if (headlightLevel < 3 && !headlightDimming)
                        headlightLevel++;
                    else if (headlightLevel > 0) {
                        headlightLevel--;
                        headlightDimming = true;
                    }
                    if (headlightLevel == 0) headlightDimming = false;
                }

                // Car preview animation frame
                wheelFrame--;
                if (wheelFrame < 0) wheelFrame = 31;
                else if (wheelFrame > 31) wheelFrame = 0;

                // Slide panels in
                if (panelOffsets[0] >= cellWidth) panelOffsets[0] -= 16;
                if (panelOffsets[1] < 0)          panelOffsets[1] += 16;
                if (panelOffsets[2] >= cellWidth) panelOffsets[2] -= 16;

                // Idle timeout check
                now   = System.currentTimeMillis();
                delta = now - lastInputTime;
                // After 40 s without input: adding delta sets lastInputTime to now, and idle is
                // entered once.
                if (delta >= 40000L && !idle) {
                    lastInputTime += delta;
                    idle = true;
                }

                // Idle intro car animation
                if (idle && frameCounter % 5 == 0) {
                    if (introX > -177) introX -= 15;
                    else               introX  = screenWidth;
                    // introFrame cycles 0,1,2 and selects both the background frame and the car
                    // sprite frame.
                    if (introFrame < 2) introFrame++;
                    else                introFrame = 0;
                }

                // panelOffsets[0] still moving marks a slide; the text box is rebuilt at 42 plus
                // panel 1's offset so it moves with that panel.
                if (panelOffsets[0] >= cellWidth) {
                    panelsSliding = true;
                    textBox = new MultiTapTextBox(42 + panelOffsets[1], 122, 120, 20, 6, 0, game);
                    waitMillis = 3;
                } else {
                    panelsSliding = false;
                    waitMillis  = 5;

                    // Load the extra track from stored data
                    if ((game.screenId == 1010 || game.screenId == 11100)) {
                        game.gameData.loadCustomTrack();
                        extraTrack:
                        if (game.gameData.customTrackHeader != null && trackImages[4] == null) {
                            int tokenIndex   = 0;
                            int headerCount  = 0;
                            int[] lengths    = null;
                            int arrayIdx     = 0;
                            int tokenCount   = 0;
                            maxTrackIndex    = 4;
                            TextSegmenter reader = new TextSegmenter(game.gameData.customTrackHeader);
                            // The header is a '#'-separated list; empty tokens are skipped.
                            while (!reader.atEnd) {
                                String token = reader.nextSegment('#');
                                if (!token.equals("")) {
                                    // The first token is the entry count; a count of 0 leaves the
                                    // labelled block, so no image is built.
                                    if (tokenIndex == 0) {
                                        headerCount = Integer.parseInt(token);
                                        if (headerCount == 0) break extraTrack;
                                    }
                                    // The first token allocates lengths; the next headerCount * 6
                                    // tokens fill it and any later tokens are ignored.
                                    if (tokenCount <= headerCount * 6) {
                                        if (tokenIndex == 0) {
                                            tokenIndex = 1;
                                            lengths    = new int[headerCount * 6];
                                        } else {
                                            lengths[arrayIdx++] = Integer.parseInt(token);
                                        }
                                    }
                                    tokenCount++;
                                }
                            }
                            // The name and image are the last two data fields, located after all
                            // earlier fields. For one entry with lengths L0..L5: start = 1 + L0 +
                            // L1 + L2 + L3, the name is L4 characters and the image the next L5.
                            int startOffset = 1;
                            int lengthIdx = 0;
                            while (lengthIdx < lengths.length - 2) {
                                startOffset += lengths[lengthIdx++];
                            }
                            String name = game.gameData.customTrackData.substring(startOffset, lengths[lengthIdx] + startOffset);
                            descriptions[4] = name;
                            int imgStart = lengths[lengthIdx] + startOffset;
                            lengthIdx++;
                            // Image bytes come from the string with the platform default encoding.
                            byte[] imgBytes = game.gameData.customTrackData.substring(imgStart, lengths[lengthIdx] + imgStart).getBytes();
                            try {
                                // If decoding fails slot 4 stays null, so the whole parse repeats
                                // on the next tick.
                                trackImages[4] = Image.createImage(imgBytes, 0, imgBytes.length);
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }
                    // Counted only on resting ticks, which drive the headlight and attract timing.
                    frameCounter++;
                }

                // Pause first, then ask for a repaint; paint runs on the UI thread.
                pauseFor(waitMillis);
                repaint();

            } catch (Exception ex) {
                // Any exception is logged and the loop continues with the next tick.
                System.out.println("error in menu run");
                ex.printStackTrace();
            }
        }
    }

    /**
     * waitTime 0 blocks until notified, but only when not running; -1 wakes a waiting thread; any
     * other value is a timed wait in milliseconds.
     */
    private void pauseFor(int waitTime) {
        try {
            // wait and notify need this object's monitor; without it they throw
            // IllegalMonitorStateException, which the catch would only print.
            synchronized (this) {
                if (waitTime == 0)       { if (!running) wait(); }
                else if (waitTime == -1) notify();
                else                     wait(waitTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    public final void showNotify() {
        // Reads the layout for the current screen id each time the canvas is shown; the track
        // choice restarts at 1.
        DragRacing.setFullScreen(this);
        loadStateRange();
        selectedLevel = 1;

        try {
            // A failure here leaves the later images null; paint then fills black instead of the
            // background.
            backgroundImage  = Image.createImage("/menu.jpg");
            headlightImage   = Image.createImage("/headlight.png");
            reflectionImage  = Image.createImage("/reflaction.png");
            blockImage       = Image.createImage("/block.png");
            lockImage        = Image.createImage("/lock.png");
            commandBarImage  = Image.createImage("/command.png");
        } catch (Exception ex) {}

        try {
            maxCarIndex = 3;
            // Five slots: 0..3 for the bundled images, slot 4 reserved for the custom car or
            // track.
            carImages   = new Image[5];
            for (int i = 0; i < 4; i++)
                carImages[i] = Image.createImage("/car" + (i + 1) + ".png");

            trackImages = new Image[5];
            for (int i = 0; i < 4; i++)
                trackImages[i] = Image.createImage("/track" + (i + 1) + ".png");

            backgroundFrames = new Image[3];
            for (int i = 0; i < 3; i++)
                backgroundFrames[i] = Image.createImage("/" + (i + 1) + ".jpg");

            rightArrow    = Image.createImage("/rightarrow.png");
            leftArrow     = Image.createImage("/leftarrow.png");
            smallLeftArrow  = Image.createImage("/larrow.png");
            smallRightArrow = Image.createImage("/rarrow.png");

            accelerateImage = Image.createImage("/acc.png");
            gripImage       = Image.createImage("/grip.png");
            steeringImage   = Image.createImage("/stairing.png");
            barImage        = Image.createImage("/bar.png");

            // The thread is created once; later shows reuse it and only wake it.
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        } catch (Exception ex) {}

        // Restarting the idle timer and setting running before notify lets the parked run loop
        // resume animating.
        running = true;
        lastInputTime = System.currentTimeMillis();
        textBox.reset();
        try {
            synchronized (this) { notify(); }
        } catch (Exception ex) {}
    }

    public final void hideNotify() {
        // Drops every image reference and asks for a collection; showNotify reloads them.
        backgroundImage  = null;
        headlightImage   = null;
        reflectionImage  = null;
        carImages        = null;
        blockImage       = null;
        rightArrow       = null;
        leftArrow        = null;
        titleImage       = null;
        backgroundFrames = null;
        smallLeftArrow   = null;
        smallRightArrow  = null;
        menuCarImage     = null;
        trackImages      = null;
        lockImage        = null;
        commandBarImage  = null;
        accelerateImage  = null;
        gripImage        = null;
        steeringImage    = null;
        barImage         = null;
        System.gc();
        // On its next iteration run parks in pauseFor(0).
        running = false;
        textBox.reset();
    }

    // ------------------------------------------------------------------
    // Paint
    // ------------------------------------------------------------------

    public final void paint(Graphics g) {
        DragRacing.reset();

        try {
            if (!idle) {
                // The attract car image is dropped whenever the normal menu is shown and reloaded
                // when idle returns.
                if (menuCarImage != null) menuCarImage = null;

                g.setFont(font);

                // Counts drawn list rows so the key-control text can follow the list.
                int itemRow = 0; // current row index for menu items

                // Draw background panel
                if (backgroundImage != null) {
                    // The headlight and reflection sprites share headlightLevel as their frame.
                    g.drawImage(backgroundImage, 0, 0, anchor);
                    drawFrame(g, headlightImage, 66, 40, 67, 165, headlightLevel);
                    drawFrame(g, reflectionImage, 41, 21, 83, 258, headlightLevel);
                } else {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }

                g.setColor(255, 255, 255);
                panelIndex = 0;
                int tableIdx = 0;

                // ---- first panel ----
                if (game.screenId != 1111 && game.screenId != 11111) {
                    // Outer green border
                    g.setColor(38, 142, 1);
                    // The first panel always uses cell entries 0 and 1 with panelOffsets[0], and
                    // is skipped on screens 1111 and 11111. Each panel gets three nested round
                    // rectangles: outer 1 pixel larger, middle exact, inner 1 pixel smaller.
                    g.drawRoundRect(panelOffsets[panelIndex] + cellX[tableIdx] * cellWidth - 1,
                            cellY[tableIdx] * cellHeight - 1,
                            cellSpanX[tableIdx] * cellWidth + 2,
                            cellSpanY[tableIdx] * cellHeight + 2, 20, 20);
                    g.setColor(18, 64, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellX[tableIdx] * cellWidth,
                            cellY[tableIdx] * cellHeight,
                            cellSpanX[tableIdx] * cellWidth,
                            cellSpanY[tableIdx] * cellHeight, 2, 2);
                    g.setColor(45, 217, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellX[tableIdx] * cellWidth + 1,
                            cellY[tableIdx] * cellHeight + 1,
                            cellSpanX[tableIdx] * cellWidth - 2,
                            cellSpanY[tableIdx] * cellHeight - 2, 15, 15);
                    for (int row = cellY[tableIdx + 1]; row < cellSpanY[tableIdx + 1]; row++)
                        for (int col = cellX[tableIdx + 1]; col < cellSpanX[tableIdx + 1]; col++)
                            g.drawImage(blockImage, panelOffsets[panelIndex] + (col << 4), row << 4, 0);
                }
                // Advanced even when the first panel was skipped, so extra panels always begin at
                // panelOffsets[1].
                panelIndex++;

                // Remaining panels defined by stateTable
                int state = stateBase;
                // Each pass draws a border from an even entry and blocks from the next odd entry.
                // With base 4 and span 2: entries 4-5 at panel 1, then 6-7 at panel 2, and state 8
                // > 6 ends the loop.
                while (state <= stateBase + stateSpan) {
                    g.setColor(38, 142, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellX[state] * cellWidth - 1,
                            cellY[state] * cellHeight - 1,
                            cellSpanX[state] * cellWidth + 2,
                            cellSpanY[state] * cellHeight + 2, 20, 20);
                    g.setColor(18, 64, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellX[state] * cellWidth,
                            cellY[state] * cellHeight,
                            cellSpanX[state] * cellWidth,
                            cellSpanY[state] * cellHeight, 2, 2);
                    g.setColor(45, 217, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellX[state] * cellWidth + 1,
                            cellY[state] * cellHeight + 1,
                            cellSpanX[state] * cellWidth - 2,
                            cellSpanY[state] * cellHeight - 2, 15, 15);
                    // Moves from the border entry to its block-fill entry.
                    state++;
                    for (int row = cellY[state]; row < cellSpanY[state]; row++)
                        for (int col = cellX[state]; col < cellSpanX[state]; col++)
                            g.drawImage(blockImage, panelOffsets[panelIndex] + (col << 4), row << 4, 0);
                    state++;
                    panelIndex++;
                }

                // ---- car/track preview panel ----
                if (game.screenId == 101 || game.screenId == 1110) {
                    // The custom car is reloaded on every paint, but its image is built only while
                    // slot 4 is empty, which also unlocks car index 4.
                    game.gameData.loadCustomCar();
                    if (game.gameData.customCarName != null && carImages[4] == null) {
                        byte[] bytes = game.gameData.customCarImage.getBytes();
                        carImages[4] = Image.createImage(bytes, 0, bytes.length);
                        maxCarIndex  = 4;
                    }

                    g.drawImage(accelerateImage, panelOffsets[1] + 2 * cellWidth - 8, 8 * cellHeight - 3, 0);
                    g.drawImage(steeringImage,   panelOffsets[1] + 2 * cellWidth - 8, 10 * cellHeight - 3, 0);
                    g.drawImage(gripImage,       panelOffsets[1] + 2 * cellWidth - 8, 12 * cellHeight - 3, 0);

                    g.drawImage(barImage, panelOffsets[1] + 4 * cellWidth,  8 * cellHeight, 0);
                    g.drawImage(barImage, panelOffsets[1] + 4 * cellWidth, 10 * cellHeight, 0);
                    g.drawImage(barImage, panelOffsets[1] + 4 * cellWidth, 12 * cellHeight, 0);

                    // Car preview uses the animated wheelFrame and the selected car's sprite
                    // strip.
                    drawFrame(g, carImages[selectedCar], carWidth, carHeight,
                            panelOffsets[2] + 11 * cellWidth + 2, 16 * cellHeight - 4, wheelFrame);
                    g.drawImage(leftArrow,  panelOffsets[2] + 10 * cellWidth + 4, 16 * cellHeight, 0);
                    g.drawImage(rightArrow, panelOffsets[2] + 13 * cellWidth + 4, 16 * cellHeight, 0);

                    g.setColor(255, 255, 255);
                    // Bar lengths are stat times 16 pixels: car 0 has acceleration 5, so 80
                    // pixels.
                    g.fillRoundRect(panelOffsets[1] + 4 * cellWidth + 3,  8 * cellHeight + 3, accelBars[selectedCar] * cellWidth, 11, 0, 0);
                    g.fillRoundRect(panelOffsets[1] + 4 * cellWidth + 3, 10 * cellHeight + 3, steeringBars[selectedCar]  * cellWidth, 11, 0, 0);
                    g.fillRoundRect(panelOffsets[1] + 4 * cellWidth + 3, 12 * cellHeight + 3, gripBars[selectedCar]   * cellWidth, 11, 0, 0);

                } else if ((game.screenId == 1010 || game.screenId == 11100)) {
                    // textMode is switched on only around this call; the description follows panel
                    // 1's offset.
                    game.helpForm.textMode = true;
                    game.helpForm.wrapText(descriptions[selectedLevel - 1]);
                    game.helpForm.textY      = 70;
                    game.helpForm.textAnchor = 20;
                    game.helpForm.textX      = panelOffsets[1];
                    game.helpForm.paint(g);
                    game.helpForm.textMode = false;

                    FontRenderer.drawText(g, "" + selectedLevel,
                            panelOffsets[2] + 8 * cellWidth + 8, 15 * cellHeight + 8, 0);

                    // Shows the track image or a lock by the same unlocked-count rule that
                    // keyPressed uses to block selection.
                    if (!game.gameRunner.state.raceMode) {
                        if (selectedLevel - 1 < game.gameRunner.state.timeTracksUnlocked)
                            g.drawImage(trackImages[selectedLevel - 1], panelOffsets[2] + 10 * cellWidth, 15 * cellHeight + 14, 0);
                        else
                            g.drawImage(lockImage, panelOffsets[2] + 10 * cellWidth, 16 * cellHeight - 2, 0);
                    } else if (selectedLevel - 1 < game.gameRunner.state.raceTracksUnlocked) {
                        g.drawImage(trackImages[selectedLevel - 1], panelOffsets[2] + 10 * cellWidth, 15 * cellHeight + 14, 0);
                    } else {
                        g.drawImage(lockImage, panelOffsets[2] + 10 * cellWidth, 16 * cellHeight - 2, 0);
                    }

                    g.drawImage(leftArrow,  panelOffsets[2] + 8 * cellWidth + 6, 17 * cellHeight - 6, 0);
                    g.drawImage(rightArrow, panelOffsets[2] + 13 * cellWidth,    17 * cellHeight - 6, 0);
                }

                // ---- title image ----
                if (title != null && game.screenId != 1111 && game.screenId != 11111) {
                    try {
                        // Picks a title bitmap by the current title; an unmatched title keeps the
                        // previous titleImage.
                        if      (title == "MENU")            titleImage = Image.createImage("/menu.png");
                        else if (title == "Time Achiever")   titleImage = Image.createImage("/timeachiever.png");
                        else if (title == "Quick Race")      titleImage = Image.createImage("/quickrace.png");
                        else if (title == "Settings")        titleImage = Image.createImage("/settings.png");
                        else if (title == "Help")            titleImage = Image.createImage("/help.png");
                        else if (title == "Info")            titleImage = Image.createImage("/info.png");
                        else if (title == "Select Car")      titleImage = Image.createImage("/selectcar.png");
                        else if (title == "Select Track")    titleImage = Image.createImage("/selecttrack.png");
                        else if (title == "Key Controls")    titleImage = Image.createImage("/keycontrol.png");
                        else if (title == "Player Name")     titleImage = Image.createImage("/playername.png");
                        else if (title == "Select Lap")      titleImage = Image.createImage("/selectlap.png");
                        else if (title == "High Scores")     titleImage = Image.createImage("/highscores.png");
                        // Anchor 17 is TOP|HCENTER, so the title is centred at x 120 and its top
                        // is at 116 - 48 = 68.
                        g.drawImage(titleImage, panelOffsets[0] + screenWidth / 2,
                                listTop + 0 * (rowHeight + lineGap) - 48, 17);
                    } catch (IOException ex) {}
                }

                // ---- menu item list ----
                if (itemCount > 0 || (game.screenId == 1111 || game.screenId == 11111)) {
                    if (game.screenId != 1111 && game.screenId != 11111) {
                        for (int i = firstVisible; i <= lastVisible; i++) {
                            if (selectedIndex == i) {
                                if (smallRightArrow != null) {
                                    // For a selected item of width 60 the text starts at x 120 -
                                    // 30 = 90; the two arrows sit at 57 and 68 plus their wobble
                                    // offsets, and the right pair mirrors them past x 150.
                                    g.drawImage(smallRightArrow, panelOffsets[1] + leftArrowX  + (screenWidth / 2 - FontRenderer.stringWidth(items[i]) / 2) - 33, listTop + itemRow * (rowHeight + lineGap) + 3, 0);
                                    g.drawImage(smallRightArrow, panelOffsets[1] + leftArrowY  + (screenWidth / 2 - FontRenderer.stringWidth(items[i]) / 2) - 22, listTop + itemRow * (rowHeight + lineGap) + 3, 0);
                                    g.drawImage(smallLeftArrow,  panelOffsets[1] + rightArrowY + (screenWidth / 2 + FontRenderer.stringWidth(items[i]) / 2) + 5,  listTop + itemRow * (rowHeight + lineGap) + 3, 0);
                                    g.drawImage(smallLeftArrow,  panelOffsets[1] + rightArrowX + (screenWidth / 2 + FontRenderer.stringWidth(items[i]) / 2) + 16, listTop + itemRow * (rowHeight + lineGap) + 3, 0);
                                }
                                // The selected item is drawn blue, the others white.
                                g.setColor(0, 0, 255);
                            } else {
                                g.setColor(255, 255, 255);
                            }
                            // Each row is 23 pixels below the last, starting 5 pixels under
                            // listTop.
                            FontRenderer.drawText(g, items[i],
                                    panelOffsets[1] + screenWidth / 2,
                                    listTop + itemRow * (rowHeight + lineGap) + 5, 17);
                            itemRow++;
                        }
                    } else {
                        // New-game prompt
                        FontRenderer.drawText(g, "Play the new game", panelOffsets[1] + screenWidth / 2, listTop + 0 * (rowHeight + lineGap), 17);
                        // The prompt lines are spaced 18 pixels apart, all centred on panel 1.
                        FontRenderer.drawText(g, "from the beginning and", panelOffsets[1] + screenWidth / 2, listTop + 0 * (rowHeight + lineGap) + 18, 17);
                        FontRenderer.drawText(g, "opt for start option.", panelOffsets[1] + screenWidth / 2, listTop + 0 * (rowHeight + lineGap) + 36, 17);
                    }
                }

                // ---- key controls text ----
                if (game.screenId == 10100 || game.screenId == 111000) {
                    // Anchor 20 is TOP|LEFT; the lines start below the last drawn list row, 20
                    // pixels apart.
                    FontRenderer.drawText(g, "LEFT    : Left or 4 key",  panelOffsets[1] + screenWidth / 8, listTop + itemRow * (rowHeight + lineGap) + 10, 20);
                    FontRenderer.drawText(g, "RIGHT : Right or 6 key",   panelOffsets[1] + screenWidth / 8, listTop + itemRow * (rowHeight + lineGap) + 30, 20);
                    FontRenderer.drawText(g, "DOWN : Down or 8 key",    panelOffsets[1] + screenWidth / 8, listTop + itemRow * (rowHeight + lineGap) + 50, 20);
                }

                // ---- multi-tap text box ----
                if (game.screenId == 101000 || game.screenId == 1110000) {
                    // Only the text-entry screens draw the text box.
                    textBox.paint(g);
                }

                // ---- number selector (digits 1-4) ----
                if (game.screenId == 111) {
                    // Lap screen 111 draws the lap choice as a cell mask.
                    drawPattern(g);
                }

                // ---- command bar ----
                if (selectCommand != null) {
                    // commandBarImage holds 18x14 frames: 0 Select, 3 Next on the left; 1 Exit, 2
                    // Back on the right.
                    if (selectCommand.getLabel() == "Select")
                        drawFrame(g, commandBarImage, 18, 14, 0, screenHeight - 14, 0);
                    else if (selectCommand.getLabel() == "Next")
                        drawFrame(g, commandBarImage, 18, 14, 0, screenHeight - 14, 3);
                }

                if (exitCommand != null) {
                    if (exitCommand.getLabel() == "Exit") {
                        drawFrame(g, commandBarImage, 18, 14, screenWidth - 19, screenHeight - 14, 1);
                        // An Exit bar clears slot 4 of both image arrays, so the custom car and
                        // track are rebuilt the next time their screens paint.
                        carImages[4]  = null;
                        trackImages[4] = null;
                    } else if (exitCommand.getLabel() == "Back") {
                        drawFrame(g, commandBarImage, 18, 14, screenWidth - 19, screenHeight - 14, 2);
                    }
                }

            } else {
                // Idle / attract screen
                if (menuCarImage == null)
                    menuCarImage = Image.createImage("/menucar.png");
                // Attract mode draws the background frame and car frame chosen by introFrame at
                // introX.
                g.drawImage(backgroundFrames[introFrame], 0, 0, 0);
                drawFrame(g, menuCarImage, 177, 40, introX, 279, introFrame);
            }

        } catch (Exception ex) {
            System.out.println("error in menu paint");
            ex.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Digit drawing (number selector)
    // ------------------------------------------------------------------

    private void drawPattern(Graphics g) {
        // Each set cell is an 8-pixel block; with panel offset 0, row 2 column 1 fills from x 60,
        // y 140.
        g.setColor(30, 200, 0);
        switch (selectedLaps) {
            case 1:
                for (int row = 0; row < 5; row++)
                    for (int col = 0; col < 3; col++)
                        if (patternFirst[row][col] == 1)
                            g.fillRect(panelOffsets[1] + screenWidth / 3 - cellSize + col * cellSize - 20,
                                    screenHeight / 2 - 2 * cellSize + row * cellSize - 20,
                                    panelOffsets[1] + cellSize, cellSize);
                break;
            case 2:
                for (int row = 0; row < 5; row++)
                    for (int col = 0; col < 3; col++)
                        if (patternSecond[row][col] == 1)
                            g.fillRect(panelOffsets[1] + screenWidth / 3 - cellSize + col * cellSize - 20,
                                    screenHeight / 2 - 2 * cellSize + row * cellSize - 20,
                                    panelOffsets[1] + cellSize, cellSize);
                break;
            case 3:
                for (int row = 0; row < 5; row++)
                    for (int col = 0; col < 3; col++)
                        if (patternThird[row][col] == 1)
                            g.fillRect(panelOffsets[1] + screenWidth / 3 - cellSize + col * cellSize - 20,
                                    screenHeight / 2 - 2 * cellSize + row * cellSize - 20,
                                    panelOffsets[1] + cellSize, cellSize);
                break;
            case 4:
                for (int row = 0; row < 5; row++)
                    for (int col = 0; col < 3; col++)
                        if (patternFourth[row][col] == 1)
                            g.fillRect(panelOffsets[1] + screenWidth / 3 - cellSize + col * cellSize - 20,
                                    screenHeight / 2 - 2 * cellSize + row * cellSize - 20,
                                    panelOffsets[1] + cellSize, cellSize);
                break;
        }
        // The arrows flank the number area on panel 1.
        g.drawImage(leftArrow,  panelOffsets[1] + cellWidth + 6,    9 * cellHeight - 8, 0);
        g.drawImage(rightArrow, panelOffsets[1] + 6 * cellWidth,     9 * cellHeight - 8, 0);
    }

    // ------------------------------------------------------------------
    // Command + item management
    // ------------------------------------------------------------------

    public final void removeCommand(Command cmd) {
        // Only clears a slot holding this exact command; any other command is ignored.
        if (cmd == selectCommand) selectCommand = null;
        else if (cmd == exitCommand) exitCommand = null;
    }

    public final void addCommand(Command cmd) {
        // BACK, CANCEL and EXIT types fill the right-hand exit slot, any other type the left
        // select slot; a new command replaces the old one.
        int type = cmd.getCommandType();
        if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT)
            exitCommand  = cmd;
        else
            selectCommand = cmd;
    }

    public final void setCommandListener(CommandListener listener) {
        try {
            pendingListener  = listener;
        } catch (Exception ex) {
            commandListener  = listener;
        }
        // On return both listener fields hold the given listener.
        commandListener = listener;
    }

    public final void addItem(String item) {
        // Callers must stay within the 20-entry capacity.
        items[itemCount] = item;
        itemCount++;
        // Grows the window while it is shorter than a page: after n adds (n up to 8) lastVisible
        // is n - 1.
        if (lastVisible - firstVisible < visibleRows - 1 && lastVisible < itemCount - 1)
            lastVisible++;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void removeItem(int index) {
        if (0 < itemCount && itemCount > 0) {
            for (int i = 0; i < itemCount; i++)
                items[i] = items[i + 1];
            items[itemCount] = null;
            itemCount--;
            // If the selection now points past the end and sits on the last visible row it steps
            // back one, then keepSelectionVisible clamps the window.
            if (selectedIndex >= itemCount && selectedIndex != 0 && lastVisible == selectedIndex)
                selectedIndex--;
            keepSelectionVisible();
            repaint();
        }
    }
}
