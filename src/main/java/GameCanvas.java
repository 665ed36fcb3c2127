/*
 * Runs a top-down racing game on a 240×320 MIDP Canvas. For the chosen track it loads a tile sheet
 * and two 60×40 tile maps. A background thread moves the player's car and, in race mode, three
 * computer cars, and keeps the race clock and lap counts; paint draws the map, cars, start
 * sequence, status bar and end screens. Most race state lives in the shared GameData object, and
 * many scratch fields are written by one method and read by the next, so updateCorners must run
 * before hitsOtherCar or hitsAnyCarAt. startGame launches run once; requestStop and hideNotify
 * make run save and block in wait, and showNotify reloads the level and wakes it.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas for the race screen that is also its own Runnable for the game loop and its own
 * CommandListener. Its overrides of addCommand and setCommandListener keep commands in fields
 * instead of handing them to the Canvas.
 */
public final class GameCanvas
extends Canvas
implements Runnable,
CommandListener {
    /**
     * Owning MIDlet: it supplies the Display for alerts, the sound players that hideNotify
     * silences, playSound, refreshScreen, and the menu screen that showNotify hides.
     */
    DragRacing midlet;
    /**
     * Loop thread: run keeps looping while the current thread is this one, and startGame creates
     * it only while it is still null.
     */
    Thread gameThread;
    /**
     * Shared game state: car positions and angles, lap checkpoint flags, finish counters, the
     * clock, scroll offsets, best times and the stop flags that run reads.
     */
    GameData state;
    /**
     * Set together with state.stopped by requestStop and by the finish timeout in run. After the
     * frame loop exits, run saves and blocks only when this is set, and then clears it.
     */
    private boolean stopPending = false;
    /**
     * Holds the last command of a non-back type passed to the addCommand override, which stores it
     * here instead of registering it with the Canvas.
     */
    private Command primaryCommand;
    /**
     * Holds the last BACK, CANCEL or EXIT command passed to the addCommand override.
     */
    private Command secondaryCommand;
    private Command startCommand = new Command("", Command.OK, 2);
    /**
     * Compared in commandAction, where it is handled like the -7 key and ends the race through
     * requestStop.
     */
    private Command cancelCommand = new Command("", Command.CANCEL, 1);
    /**
     * Track tile sheet with 16-pixel tiles laid out left to right, row by row. drawTile finds a
     * tile's cell from the sheet width; the base and overlay maps store 1-based indexes into it.
     */
    private Image trackImage;
    /**
     * Player car strip with one 31-pixel frame per angle. showNotify derives unit from its width,
     * and paint draws frame carStars[0] from it.
     */
    private Image carImage;
    /**
     * Sprites for the three computer cars, loaded by loadLevel from the car numbers other than the
     * player's.
     */
    private Image[] carImages;
    /**
     * Images for the result panel background (blockImage), the status bar (penalImage and
     * speedBarImage) and its digit strips (digitalImage for the clock, numberImage for laps).
     * loadLevel loads all of them and hideNotify drops them.
     */
    private Image blockImage;
    private Image penalImage;
    private Image digitalImage;
    private Image numberImage;
    private Image speedBarImage;
    /**
     * Three full-screen frames for the idle screen. paint loads them lazily, and keyPressed drops
     * them when a key closes that screen.
     */
    private Image[] menuBackgrounds;
    private Image menuCarImage;
    /**
     * Frame shown on the idle screen, cycling 0, 1, 2 once per loop pass while pausedMenu is set.
     * It picks both the background image and the sprite frame.
     */
    private byte menuFrame = (byte)0;
    /**
     * X position of the idle screen's 177-pixel-wide sprite. run moves it 15 pixels left per pass
     * while it is above -177 and then puts it back at 240, the right screen edge, so it slides
     * across and re-enters.
     */
    private int menuX = 240;
    /**
     * Lets the centre touch area in pointerPressed act as the advance-or-retry key.
     * drawResultPanel sets it the first time it draws its prompt.
     */
    private boolean retryReady = false;
    /**
     * Map tile size in pixels. Drawing, the start positions and the computer-car tile lookups use
     * these fields, while run's player tile lookups divide by the literal 16.
     */
    private byte tileWidth = 16;
    private byte tileHeight = 16;
    /**
     * unit and halfUnit start at 16 and 8 and are recomputed in showNotify from the car strip
     * width. unit splits the 0 to 31 angle range into the two halves the step formula and corner
     * tables use, and halfUnit is the total size of a step.
     */
    private int unit = tileWidth;
    private int halfUnit = tileWidth / 2;
    /**
     * Scratch result of the angle-to-step formula, shared by updateStepFromAngle and the inline
     * copies of that formula in run.
     */
    private int offset;
    /**
     * Size of one car frame. run also uses it for the edge margins when the map can no longer
     * scroll.
     */
    private int carWidth = 31;
    private int carHeight = 31;
    /**
     * Held-key flags: keyPressed sets them and keyReleased clears them. run reads them once per
     * pass to steer and to choose the forward or reverse branch.
     */
    private boolean brakeHeld = false;
    private boolean leftHeld = false;
    private boolean rightHeld = false;
    /**
     * False while loadLevel rebuilds the level. While it is false, paint draws nothing except the
     * idle screen and isDrivable answers true. It stays false if loading throws.
     */
    private boolean mapReady = false;
    /**
     * Shared loop counters, reused by loadLevel, hitsAnyCarAt, drawMap, paint and drawStatusBar's
     * callers.
     */
    private int rowIndex;
    private int colIndex;
    /**
     * Stays at 1 until an end screen starts counting: paint adds one per drawn victory frame, and
     * run ends the game once it reaches 30 after the player finished. keyPressed accepts the
     * advance key only while it is still 1.
     */
    private int victoryFrames = 1;
    /**
     * Base tile layer, indexed [row][col] over 60 rows and 40 columns, where each cell is a
     * 1-based sheet index drawn under the cars. scanForObstacle reads it, and so do the track 4
     * and custom-track branches of isDrivable.
     */
    private byte[][] terrainMap = new byte[60][40];
    /**
     * Overlay tile layer with the same shape, drawn after the cars, with 0 meaning empty.
     * isDrivable tests it against each track's tile list.
     */
    private byte[][] roadMap = new byte[60][40];
    /**
     * Custom-track tile list cut from the downloaded payload. On track 5, isDrivable answers true
     * when either layer's cell equals any byte in it.
     */
    private byte[] allowedTiles;
    /**
     * Custom-track parameter bytes; loadLevel copies the first six into state.
     */
    private byte[] levelParams;
    /**
     * Three 5-row by 3-column on/off patterns. drawTransition scales them into filled squares for
     * its three start stages: A first, then B, then C.
     */
    private byte[][] wipePatternC = new byte[][]{{1, 1, 0}, {0, 1, 0}, {0, 1, 0}, {0, 1, 0}, {0, 1, 0}};
    private byte[][] wipePatternB = new byte[][]{{1, 1, 1}, {0, 0, 1}, {1, 1, 1}, {1, 0, 0}, {1, 1, 1}};
    private byte[][] wipePatternA = new byte[][]{{1, 1, 1}, {0, 0, 1}, {1, 1, 1}, {0, 0, 1}, {1, 1, 1}};
    /**
     * Race clock bookkeeping: lastTimerMillis marks the instant already counted, and each pass in
     * run adds the newly elapsed milliseconds into state.raceTime.
     */
    private long lastTimerMillis;
    private long timerMillis;
    private long elapsedMillis;
    /**
     * Time of the last key press. run compares the current time against it and opens the idle
     * screen after 60 seconds.
     */
    private long lastInputMillis;
    private long nowMillis;
    private long idleMillis;
    /**
     * Pixel offsets of the four car corners from the frame's top-left, with 17 entries per table
     * for angles 0 to 16. For angles above unit, updateCorners and run index the tables with angle
     * minus unit and swap their roles, so tables 2 and 3 give the leading pair and tables 0 and 1
     * the trailing pair.
     */
    private byte[] cornerDx0 = new byte[]{0, 0, 0, 0, 0, 2, 3, 5, 7, 8, 11, 15, 18, 21, 25, 28, 29};
    private byte[] cornerDy0 = new byte[]{7, 11, 15, 18, 21, 25, 28, 30, 31, 28, 28, 29, 29, 26, 24, 22, 24};
    private byte[] cornerDx1 = new byte[]{0, 2, 5, 6, 8, 11, 14, 18, 24, 22, 24, 25, 26, 28, 29, 28, 29};
    private byte[] cornerDy1 = new byte[]{24, 22, 24, 26, 27, 28, 28, 30, 31, 28, 27, 23, 21, 17, 16, 11, 7};
    private byte[] cornerDx2 = new byte[]{30, 29, 27, 23, 21, 17, 16, 11, 7, 5, 3, 2, 0, 0, 0, 0, 0};
    private byte[] cornerDy2 = new byte[]{7, 6, 2, 1, 0, 0, 0, 0, 0, 2, 5, 6, 8, 11, 14, 19, 24};
    private byte[] cornerDx3 = new byte[]{30, 28, 28, 27, 26, 25, 24, 21, 24, 21, 17, 14, 10, 9, 8, 3, 0};
    private byte[] cornerDy3 = new byte[]{23, 18, 17, 14, 10, 9, 8, 2, 0, 0, 0, 0, 0, 2, 3, 5, 7};
    /**
     * Map size in tiles and pixels: 40 columns by 60 rows gives 640 by 960 pixels, which bounds
     * the scroll offsets in shiftScrollX and shiftScrollY.
     */
    private int mapCols = 40;
    private int mapRows = 60;
    private int mapPixelWidth = this.mapCols * this.tileWidth;
    private int mapPixelHeight = this.mapRows * this.tileHeight;
    /**
     * Screen size used for the scroll limits and the visible tile window; showNotify sets the same
     * 240 by 320 again.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    /**
     * Width of trackImage in pixels, set in loadLevel and showNotify. drawTile divides it by the
     * tile width to get the number of tiles per sheet row.
     */
    private int trackImageWidth;
    private int tilesPerRow;
    private int tileRow;
    private int tileCol;
    /**
     * Search radius for scanForObstacle, one entry per car. It starts at 2, grows by one on each
     * pass where a computer car finds none of its target tiles close by, and returns to 2 once the
     * car moves normally.
     */
    private int[] stuckCount = new int[]{2, 2, 2, 2};
    /**
     * Multiplier on a computer car's step when predicting its corners for the collision test.
     */
    private int speedScale = 1;
    /**
     * Outputs of scanForObstacle: the column or row where each directional scan first matched, the
     * hit flags, and the blocked flags that make up its return value.
     */
    private int hitCol = 0;
    private int hitRow = 0;
    private int hitCol2 = 0;
    private int hitRow2 = 0;
    private int scanCol = 0;
    private int scanRow = 0;
    private int scanCol2 = 0;
    private int scanRow2 = 0;
    private boolean hitRight = false;
    private boolean blockedHoriz = false;
    private boolean hitLeft = false;
    private boolean blockedVert = false;
    private boolean hitDown = false;
    private boolean blockedDown = false;
    private boolean hitUp = false;
    private boolean blockedUp = false;
    /**
     * World-space corner points for each car, filled by updateCorners. Index 0 is the player,
     * whose screen position is shifted by the view offset to get world coordinates.
     */
    private int[] cornerX0 = new int[4];
    private int[] cornerY0 = new int[4];
    private int[] cornerX1 = new int[4];
    private int[] cornerY1 = new int[4];
    private int[] cornerX2 = new int[4];
    private int[] cornerY2 = new int[4];
    private int[] cornerX3 = new int[4];
    private int[] cornerY3 = new int[4];
    /**
     * Bounding-box scratch for hitsOtherCar and hitsAnyCarAt; minCorner and maxCorner hold the box
     * of the car being tested against.
     */
    private int minX = 0;
    private int minY = 0;
    private int minCornerX = 0;
    private int minCornerY = 0;
    private int maxCornerX = 0;
    private int maxCornerY = 0;
    /**
     * Movement in pixels per pass for the angle being processed, set by updateStepFromAngle or its
     * inline copies in run.
     */
    private int stepX;
    private int stepY;
    /**
     * Probe points: first the corner offsets for the current angle, then replaced by run with
     * world positions one step away for the car collision test.
     */
    private int probeX1;
    private int probeX2;
    private int probeX3;
    private int probeX4;
    private int probeY1;
    private int probeY2;
    private int probeY3;
    private int probeY4;
    /**
     * Tile cells under the two probed corners before the move, passed to isDrivable and to the lap
     * checkpoint tests.
     */
    private int tileCol1;
    private int tileRow1;
    private int tileCol2;
    private int tileRow2;
    /**
     * Delay per loop pass in milliseconds: 20 while racing and 150 on the idle screen.
     */
    private int sleepMillis = 20;
    /**
     * True while the idle screen is shown. run skips all game logic and paint draws only that
     * screen until a key press clears it.
     */
    private boolean pausedMenu;
    /**
     * Visible tile window computed by paint and shared with drawMap: the first and last row and
     * column to draw, and the screen pixel where the first tile goes.
     */
    private int firstRow;
    private int scrollPixelY;
    private int lastRow;
    private int firstCol;
    private int scrollPixelX;
    private int lastCol;
    /**
     * Tiles per sheet row; paint computes it and prints it only when its tile loop throws.
     */
    private int carTiles;
    private int drawX;
    private int drawY;
    private int tileIndex;
    /**
     * The six digits of the race clock, two per state.raceTime field, kept by updateTimeDigits for
     * the status bar and the end screens.
     */
    private byte[] timeDigits = new byte[6];
    /**
     * Fifteen particles stored as {x, y, size}. A size of 0 marks a slot that updateParticles
     * refills, and the different starting sizes stagger their lifetimes.
     */
    private int[][] particles = new int[][]{{0, 0, 1}, {0, 0, 5}, {0, 0, 3}, {0, 0, 5}, {0, 0, 1}, {0, 0, 4}, {0, 0, 4}, {0, 0, 5}, {0, 0, 4}, {0, 0, 2}, {0, 0, 3}, {0, 0, 5}, {0, 0, 4}, {0, 0, 3}, {0, 0, 2}};
    /**
     * Counter shared by all particles in updateParticles: every seventh visit to a live particle
     * shrinks that particle.
     */
    private byte particleTick = 0;
    /**
     * Source of the random respawn positions for particles.
     */
    private BoundedRandom random = new BoundedRandom();
    /**
     * Flips on each drawResultPanel call, so the prompt text is drawn on every other frame.
     */
    private boolean blinkState = true;

    /**
     * Draws one tile by clipping to the destination cell and offsetting the whole sheet so the
     * wanted tile lands in it. With a 128-pixel sheet there are 8 tiles per row, so index 19 is
     * row 2, column 3, and the sheet is drawn at (x-48, y-32). Afterwards the clip is reset to the
     * full 240×320 screen.
     */
    private void drawTile(Graphics g, Image image, int width, int height, int x, int y, int tileIndex) {
        // Tiles per row come from trackImageWidth whatever image is passed, so only sheets as wide
        // as trackImage line up.
        this.tilesPerRow = this.trackImageWidth / this.tileWidth;
        this.tileRow = tileIndex / this.tilesPerRow;
        this.tileCol = tileIndex % this.tilesPerRow;
        g.setClip(x, y, width, height);
        g.drawImage(image, x - this.tileCol * width, y - this.tileRow * height, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Rebuilds everything for state.track. This covers the tile sheet and both maps (from
     * resources for tracks 1 to 4, or parsed from the downloaded custom track for track 5), the
     * shared sprites, and the starting race state unless a stopped race is being resumed. mapReady
     * is false for the whole rebuild and becomes true only at the end. Any exception while loading
     * images or parsing is printed and returns with mapReady still false.
     */
    private void loadLevel() {
        this.mapReady = false;
        try {
            // Tracks 1 to 4 only pick their sheet here; loadMap below reads their maps. Track 5
            // gets its sheet, maps, tile list and parameters from the custom track stored in
            // state.
            switch (this.state.track) {
                case 1: {
                    this.trackImage = Image.createImage("/forest.png");
                    break;
                }
                case 2: {
                    this.trackImage = Image.createImage("/ice.png");
                    break;
                }
                case 3: {
                    this.trackImage = Image.createImage("/desert.png");
                    break;
                }
                case 4: {
                    this.trackImage = Image.createImage("/forestcity.png");
                    break;
                }
                case 5: {
                    // Fresh maps, so any cells the payload does not fill stay 0 instead of keeping
                    // the previous track's tiles.
                    this.terrainMap = new byte[60][40];
                    this.roadMap = new byte[60][40];
                    // Fills state.customTrackHeader and customTrackData. The header is a run of
                    // '#'-separated numbers: first a segment count n, then 4n lengths of the
                    // payload pieces.
                    this.state.loadCustomTrack();
                    boolean headerRead = false;
                    int segmentCount = 0;
                    // Offset into the payload. It starts at 1, so the first character of
                    // customTrackData is never read.
                    int position = 1;
                    int lengthIndex = 0;
                    int tokenCount = 0;
                    int part = 0;
                    int[] lengths = null;
                    TextSegmenter tokenizer = new TextSegmenter(this.state.customTrackHeader);
                    while (true) {
                        // The header has been consumed, so the payload is cut into pieces using
                        // the collected lengths. Pieces cycle through image, maps, tile list and
                        // parameters. Zero lengths are skipped without advancing the cycle, and
                        // later groups of four overwrite earlier ones. For lengths 300, 4800, 5
                        // and 6 the pieces are characters 1-300, 301-5100, 5101-5105 and
                        // 5106-5111.
                        if (tokenizer.atEnd) {
                            // the payload holds the tile image, both maps, the blocking tiles and the level parameters
                            String payload = this.state.customTrackData;
                            for (int i = 0; i < lengths.length; ++i) {
                                if (lengths[i] == 0) continue;
                                if (part == 0) {
                                    // The characters become bytes through String.getBytes, and
                                    // createImage decodes those bytes. If decoding fails the error
                                    // is printed and the following pieces are still read.
                                    byte[] imgB = payload.substring(position, lengths[i] + position).getBytes();
                                    try {
                                        this.trackImage = Image.createImage(imgB, 0, imgB.length);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    part = 1;
                                } else if (part == 1) {
                                    // This piece holds 2400 base-layer bytes and then 2400 overlay
                                    // bytes, each row by row. A shorter piece throws into the
                                    // outer catch, which leaves mapReady false.
                                    byte[] mapB = payload.substring(position, lengths[i] + position).getBytes();
                                    int index = 0;
                                    for (int y = 0; y < 60; ++y) {
                                        for (int x = 0; x < 40; ++x) {
                                            this.terrainMap[y][x] = mapB[index++];
                                        }
                                    }
                                    for (int y = 0; y < 60; ++y) {
                                        for (int x = 0; x < 40; ++x) {
                                            this.roadMap[y][x] = mapB[index++];
                                        }
                                    }
                                    part = 2;
                                } else if (part == 2) {
                                    // Kept whole: isDrivable compares every byte in it against
                                    // both map layers.
                                    this.allowedTiles = payload.substring(position, lengths[i] + position).getBytes();
                                    part = 3;
                                } else if (part == 3) {
                                    // Bytes 0 to 2 become the terrain values that scanForObstacle
                                    // steers by, and bytes 3 to 5 fill the other three fields.
                                    // Tracks 1 to 4 set per-track defaults for these six fields
                                    // below; track 5 keeps these.
                                    this.levelParams = payload.substring(position, lengths[i] + position).getBytes();
                                    if (this.levelParams != null) {
                                        this.state.brakeLevel = this.levelParams[0];
                                        this.state.suspensionLevel = this.levelParams[1];
                                        this.state.nitroLevel = this.levelParams[2];
                                        this.state.musicVolume = this.levelParams[3];
                                        this.state.sfxVolume = this.levelParams[4];
                                        this.state.brightness = this.levelParams[5];
                                    }
                                    // Back to the image piece, so a header with more than one
                                    // group of four repeats the cycle.
                                    part = 0;
                                }
                                position += lengths[i];
                            }
                            break;
                        }
                        String token;
                        // Empty segments are skipped and do not count as tokens.
                        if ((token = tokenizer.nextSegment('#')).equals("")) continue;
                        // The first nonempty token is the segment count. A count of 0 shows a
                        // connection-error alert and abandons parsing, so no pieces are read and
                        // the stored strings are cleared below.
                        if (!headerRead && (segmentCount = Integer.parseInt(token)) == 0) {
                            Alert alert = new Alert("Info");
                            alert.setString("Connection Error! Try Again or check your GPRS settings.");
                            this.midlet.display.setCurrent(alert);
                            break;
                        }
                        // Only tokens 1 to 4n are kept as lengths: token 0 is the count itself,
                        // and tokens after the 4n-th length are counted but ignored. With n = 1,
                        // tokens 1 to 4 fill lengths[0..3].
                        if (tokenCount <= segmentCount << 2) {
                            if (!headerRead) {
                                headerRead = true;
                                lengths = new int[segmentCount << 2];
                            } else {
                                lengths[lengthIndex++] = Integer.parseInt(token);
                            }
                        }
                        ++tokenCount;
                    }
                    // The downloaded strings are released once parsed; loadCustomTrack fills them
                    // again on the next track 5 load.
                    this.state.customTrackHeader = null;
                    this.state.customTrackData = null;
                    break;
                }
            }
            // Sprites shared by every track.
            this.blockImage = Image.createImage("/block.png");
            this.penalImage = Image.createImage("/penal.png");
            this.digitalImage = Image.createImage("/digital.png");
            Image.createImage("/left.png");
            Image.createImage("/right.png");
            Image.createImage("/down.png");
            Image.createImage("/pause.png");
            this.numberImage = Image.createImage("/number.png");
            this.speedBarImage = Image.createImage("/speedbar.png");
            // Cached for drawTile and for the tile loop in paint.
            this.trackImageWidth = this.trackImage.getWidth();
            this.trackImage.getHeight();
            // Picks three computer-car sprites from car1.png upward, skipping the player's car
            // number state.car + 1. rowIndex is stepped back on the skipped number, so the array
            // still fills completely. With state.car = 1 the loop loads car1, car3 and car4.
            this.carImages = new Image[3];
            this.rowIndex = 0;
            this.colIndex = 1;
            while (this.rowIndex < 3) {
                if (this.colIndex != this.state.car + 1) {
                    this.carImages[this.rowIndex] = Image.createImage("/car" + this.colIndex + ".png");
                } else {
                    --this.rowIndex;
                }
                ++this.rowIndex;
                ++this.colIndex;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Bundled tracks read both map layers from their .data resource; track 5 already filled
        // them above.
        switch (this.state.track) {
            case 1: {
                this.loadMap("/level1.data");
                break;
            }
            case 2: {
                this.loadMap("/level2.data");
                break;
            }
            case 3: {
                this.loadMap("/level3.data");
                break;
            }
            case 4: {
                this.loadMap("/level4.data");
                break;
            }
        }
        // A resumed race (inProgress set by requestStop) keeps its positions, laps and time;
        // otherwise each track starts over here. In effect the branches differ only in the six
        // values written to brakeLevel through brightness (track 5 keeps those from its
        // parameters) and in track 1 also resetting trackUnlocked.
        if (!this.state.inProgress) {
            // In race mode, position[0] starts at 0 and run adds one for the player's final lap
            // and one for each computer car that completes its laps first, which gives the
            // finishing place. In time trials it counts laps instead.
            this.state.speed = 0;
            this.state.position[0] = 0;
            this.state.position[1] = 1;
            this.state.position[2] = 2;
            this.state.position[3] = 3;
            switch (this.state.track) {
                case 1: {
                    // With hintShown false, paint replays the start sequence and run holds the
                    // cars and the clock until it ends.
                    this.state.hintShown = false;
                    // Terrain tile values that computer cars steer by in scanForObstacle.
                    this.state.brakeLevel = 15;
                    this.state.suspensionLevel = 15;
                    this.state.nitroLevel = 15;
                    this.state.musicVolume = 13;
                    this.state.sfxVolume = 13;
                    this.state.brightness = 13;
                    // The clock and its digits start at zero.
                    this.state.raceTime[0] = 0;
                    this.state.raceTime[1] = 0;
                    this.state.raceTime[2] = 0;
                    for (int i = 0; i < 6; ++i) {
                        this.timeDigits[i] = 0;
                    }
                    // Per-car checkpoint flags, finish counters and lap counts are cleared.
                    for (int i = 0; i < 4; ++i) {
                        this.state.finished[i] = false;
                        this.state.carBought[i] = false;
                        this.state.carUnlocked[i] = false;
                        this.state.carOwned[i] = false;
                        this.state.carHandling[i] = 0;
                        this.state.lapsDone[i] = 0;
                    }
                    // Marks entry 0 locked and entries 1 to 3 unlocked; only the track 1 branch
                    // touches these.
                    this.state.trackUnlocked[0] = false;
                    this.state.trackUnlocked[1] = true;
                    this.state.trackUnlocked[2] = true;
                    this.state.trackUnlocked[3] = true;
                    // Race grid: the player starts at (32,112) and the computer cars at (64,72),
                    // (64,112) and (32,72), since tileHeight/2 is 8. Every car starts at angle 8,
                    // whose step is (0, +8), straight down the map, with the view at the map's
                    // top-left. Time trials place the player alone at (48,112).
                    if (this.state.raceMode) {
                        this.state.carX[1] = 4 * this.tileWidth;
                        this.state.carY[1] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[1] = 8;
                        this.state.carX[2] = 4 * this.tileWidth;
                        this.state.carY[2] = 7 * this.tileHeight;
                        this.state.carStars[2] = 8;
                        this.state.carX[3] = 2 * this.tileWidth;
                        this.state.carY[3] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[3] = 8;
                        this.state.carX[0] = 2 * this.tileWidth;
                        this.state.carY[0] = 7 * this.tileHeight;
                        this.state.carStars[0] = 8;
                        this.state.viewX = 0;
                        this.state.viewY = 0;
                        this.state.mapX = 0;
                        this.state.mapY = 0;
                        break;
                    }
                    this.state.mapX = 0;
                    this.state.mapY = 0;
                    this.state.carX[0] = 3 * this.tileWidth;
                    this.state.carY[0] = 7 * this.tileHeight;
                    this.state.carStars[0] = 8;
                    this.state.viewX = 0;
                    this.state.viewY = 0;
                    break;
                }
                // Same reset as track 1, with its own terrain values and without touching
                // trackUnlocked.
                case 2: {
                    this.state.hintShown = false;
                    this.state.brakeLevel = 26;
                    this.state.suspensionLevel = 26;
                    this.state.nitroLevel = 26;
                    this.state.musicVolume = 25;
                    this.state.sfxVolume = 25;
                    this.state.brightness = 25;
                    this.state.speed = 0;
                    this.state.raceTime[0] = 0;
                    this.state.raceTime[1] = 0;
                    this.state.raceTime[2] = 0;
                    for (int i = 0; i < 6; ++i) {
                        this.timeDigits[i] = 0;
                    }
                    for (int i = 0; i < 4; ++i) {
                        this.state.finished[i] = false;
                        this.state.carBought[i] = false;
                        this.state.carUnlocked[i] = false;
                        this.state.carOwned[i] = false;
                        this.state.carHandling[i] = 0;
                        this.state.lapsDone[i] = 0;
                    }
                    if (this.state.raceMode) {
                        this.state.mapX = 0;
                        this.state.mapY = 0;
                        this.state.carX[1] = 4 * this.tileWidth;
                        this.state.carY[1] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[1] = 8;
                        this.state.carX[2] = 4 * this.tileWidth;
                        this.state.carY[2] = 7 * this.tileHeight;
                        this.state.carStars[2] = 8;
                        this.state.carX[3] = 2 * this.tileWidth;
                        this.state.carY[3] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[3] = 8;
                        this.state.carX[0] = 2 * this.tileWidth;
                        this.state.carY[0] = 7 * this.tileHeight;
                        this.state.carStars[0] = 8;
                        this.state.viewX = 0;
                        this.state.viewY = 0;
                        break;
                    }
                    this.state.mapX = 0;
                    this.state.mapY = 0;
                    this.state.carX[0] = 3 * this.tileWidth;
                    this.state.carY[0] = 7 * this.tileHeight;
                    this.state.carStars[0] = 8;
                    this.state.viewX = 0;
                    this.state.viewY = 0;
                    break;
                }
                // Same reset again for track 3, with its own terrain values.
                case 3: {
                    this.state.hintShown = false;
                    this.state.brakeLevel = 15;
                    this.state.suspensionLevel = 15;
                    this.state.nitroLevel = 15;
                    this.state.musicVolume = 14;
                    this.state.sfxVolume = 14;
                    this.state.brightness = 14;
                    this.state.raceTime[0] = 0;
                    this.state.raceTime[1] = 0;
                    this.state.raceTime[2] = 0;
                    for (int i = 0; i < 6; ++i) {
                        this.timeDigits[i] = 0;
                    }
                    for (int i = 0; i < 4; ++i) {
                        this.state.finished[i] = false;
                        this.state.carBought[i] = false;
                        this.state.carUnlocked[i] = false;
                        this.state.carOwned[i] = false;
                        this.state.carHandling[i] = 0;
                        this.state.lapsDone[i] = 0;
                    }
                    if (this.state.raceMode) {
                        this.state.mapX = 0;
                        this.state.mapY = 0;
                        this.state.carX[1] = 4 * this.tileWidth;
                        this.state.carY[1] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[1] = 8;
                        this.state.carX[2] = 4 * this.tileWidth;
                        this.state.carY[2] = 7 * this.tileHeight;
                        this.state.carStars[2] = 8;
                        this.state.carX[3] = 2 * this.tileWidth;
                        this.state.carY[3] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[3] = 8;
                        this.state.carX[0] = 2 * this.tileWidth;
                        this.state.carY[0] = 7 * this.tileHeight;
                        this.state.carStars[0] = 8;
                        this.state.viewX = 0;
                        this.state.viewY = 0;
                        break;
                    }
                    this.state.mapX = 0;
                    this.state.mapY = 0;
                    this.state.carX[0] = 3 * this.tileWidth;
                    this.state.carY[0] = 7 * this.tileHeight;
                    this.state.carStars[0] = 8;
                    this.state.viewX = 0;
                    this.state.viewY = 0;
                    break;
                }
                // Same reset for track 4, with its own terrain values.
                case 4: {
                    this.state.hintShown = false;
                    this.state.brakeLevel = 3;
                    this.state.suspensionLevel = 2;
                    this.state.nitroLevel = 1;
                    this.state.musicVolume = 75;
                    this.state.sfxVolume = 68;
                    this.state.brightness = 68;
                    this.state.raceTime[0] = 0;
                    this.state.raceTime[1] = 0;
                    this.state.raceTime[2] = 0;
                    for (int i = 0; i < 6; ++i) {
                        this.timeDigits[i] = 0;
                    }
                    for (int i = 0; i < 4; ++i) {
                        this.state.finished[i] = false;
                        this.state.carBought[i] = false;
                        this.state.carUnlocked[i] = false;
                        this.state.carOwned[i] = false;
                        this.state.carHandling[i] = 0;
                        this.state.lapsDone[i] = 0;
                    }
                    if (this.state.raceMode) {
                        this.state.mapX = 0;
                        this.state.mapY = 0;
                        this.state.carX[1] = 4 * this.tileWidth;
                        this.state.carY[1] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[1] = 8;
                        this.state.carX[2] = 4 * this.tileWidth;
                        this.state.carY[2] = 7 * this.tileHeight;
                        this.state.carStars[2] = 8;
                        this.state.carX[3] = 2 * this.tileWidth;
                        this.state.carY[3] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[3] = 8;
                        this.state.carX[0] = 2 * this.tileWidth;
                        this.state.carY[0] = 7 * this.tileHeight;
                        this.state.carStars[0] = 8;
                        this.state.viewX = 0;
                        this.state.viewY = 0;
                        break;
                    }
                    this.state.mapX = 0;
                    this.state.mapY = 0;
                    this.state.carX[0] = 3 * this.tileWidth;
                    this.state.carY[0] = 7 * this.tileHeight;
                    this.state.carStars[0] = 8;
                    this.state.viewX = 0;
                    this.state.viewY = 0;
                    break;
                }
                // Track 5 keeps the terrain values and other fields copied from its parameter
                // piece, and resets only positions, clock and flags.
                case 5: {
                    this.state.hintShown = false;
                    this.state.raceTime[0] = 0;
                    this.state.raceTime[1] = 0;
                    this.state.raceTime[2] = 0;
                    for (int i = 0; i < 6; ++i) {
                        this.timeDigits[i] = 0;
                    }
                    for (int i = 0; i < 4; ++i) {
                        this.state.finished[i] = false;
                        this.state.carBought[i] = false;
                        this.state.carUnlocked[i] = false;
                        this.state.carOwned[i] = false;
                        this.state.carHandling[i] = 0;
                        this.state.lapsDone[i] = 0;
                    }
                    if (this.state.raceMode) {
                        this.state.mapX = 0;
                        this.state.mapY = 0;
                        this.state.carX[1] = 4 * this.tileWidth;
                        this.state.carY[1] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[1] = 8;
                        this.state.carX[2] = 4 * this.tileWidth;
                        this.state.carY[2] = 7 * this.tileHeight;
                        this.state.carStars[2] = 8;
                        this.state.carX[3] = 2 * this.tileWidth;
                        this.state.carY[3] = 4 * this.tileHeight + this.tileHeight / 2;
                        this.state.carStars[3] = 8;
                        this.state.carX[0] = 2 * this.tileWidth;
                        this.state.carY[0] = 7 * this.tileHeight;
                        this.state.carStars[0] = 8;
                        this.state.viewX = 0;
                        this.state.viewY = 0;
                        break;
                    }
                    this.state.mapX = 0;
                    this.state.mapY = 0;
                    this.state.carX[0] = 3 * this.tileWidth;
                    this.state.carY[0] = 7 * this.tileHeight;
                    this.state.carStars[0] = 8;
                    this.state.viewX = 0;
                    this.state.viewY = 0;
                    break;
                }
            }
        }
        // Cleared so that a later load with no requestStop in between starts fresh.
        this.state.inProgress = false;
        // Only now may paint draw the maps and isDrivable consult them.
        this.mapReady = true;
    }

    /**
     * Reads exactly 4800 bytes (two layers of 40×60) from a bundled resource: the base layer
     * first, then the overlay, each row by row. The maps are replaced with zeroed arrays before
     * reading, and copying starts only after the whole buffer is read. If the resource is missing
     * or short, both maps stay all zero and the error is only printed.
     */
    private void loadMap(String resourceName) {
        try {
            this.terrainMap = new byte[60][40];
            this.roadMap = new byte[60][40];
            byte[] data = new byte[2 * (this.mapCols * this.mapRows)];
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(resourceName));
            for (int i = 0; i < data.length; ++i) {
                data[i] = dis.readByte();
            }
            dis.close();
            int idx = 0;
            for (int row = 0; row < this.mapRows; ++row) {
                for (int col = 0; col < this.mapCols; ++col) {
                    this.terrainMap[row][col] = data[idx++];
                }
            }
            for (int row = 0; row < this.mapRows; ++row) {
                for (int col = 0; col < this.mapCols; ++col) {
                    this.roadMap[row][col] = data[idx++];
                }
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("Error in readMap()").append(e.getClass()).toString());
        }
        finally {
            // Requests a collection once the temporary buffer is no longer referenced.
            System.gc();
        }
    }

    /**
     * Puts the player's lap checkpoint flags, the start-sequence counters and the clock back to
     * their start values, and re-arms the end screens by setting victoryFrames to 1. With lastRace
     * at 1 and all three stage flags false, the next paints replay the start sequence from its
     * smallest squares.
     */
    public final void resetRace() {
        this.state.carOwned[0] = false;
        this.state.carUnlocked[0] = false;
        this.state.carBought[0] = false;
        this.state.lastRace = 1;
        this.state.difficulty = 0;
        this.state.laps = 0;
        this.state.tutorialDone = false;
        this.state.gearsShown = false;
        this.state.hintShown = false;
        this.state.raceTime[0] = 0;
        this.state.raceTime[1] = 0;
        this.state.raceTime[2] = 0;
        this.victoryFrames = 1;
    }

    /**
     * Steers computer car carIdx by looking for terrain cells equal to brakeLevel, suspensionLevel
     * or nitroLevel. It scans up to four strips one tile beside (col,row), range cells each way,
     * and the angle band decides which strips run. A match off to one side nudges the angle by one
     * and returns true at once; a match in line sets a blocked flag. The result is true if any
     * blocked flag is set and false when nothing matched. The angle can leave 0 to 31, so callers
     * wrap it.
     */
    private boolean scanForObstacle(int col, int row, int carIdx, int range) {
        try {
            // Every result field is reset first, because the fields persist between calls and feed
            // the return value.
            this.hitCol = 0;
            this.scanCol = 0;
            this.hitRow = 0;
            this.scanRow = 0;
            this.hitCol2 = 0;
            this.scanCol2 = 0;
            this.hitRow2 = 0;
            this.scanRow2 = 0;
            this.hitRight = false;
            this.blockedHoriz = false;
            this.hitLeft = false;
            this.blockedVert = false;
            this.hitDown = false;
            this.blockedDown = false;
            this.hitUp = false;
            this.blockedUp = false;
            // Angles 0 to 16 scan the row below, from column col-range up to col+range-1, clipped
            // to the map. For example, col 10, row 20 and range 2 read terrainMap[21][8..11]; a
            // match at column 8 lowers the angle by one.
            if (this.state.carStars[carIdx] >= 0 && this.state.carStars[carIdx] <= 16) {
                this.scanCol = col - range;
                if (this.scanCol < 0) {
                    this.scanCol = 0;
                }
                while (this.scanCol < col + range && this.scanCol < this.mapCols) {
                    if (this.terrainMap[row + 1][this.scanCol] == this.state.brakeLevel || this.terrainMap[row + 1][this.scanCol] == this.state.suspensionLevel || this.terrainMap[row + 1][this.scanCol] == this.state.nitroLevel) {
                        this.hitRight = true;
                        this.hitCol = this.scanCol;
                        break;
                    }
                    ++this.scanCol;
                }
                // A match at a lower column lowers the angle and one at a higher column raises it.
                // A match in the car's own column only marks it blocked.
                if (this.hitCol < col && this.hitRight) {
                    --this.state.carStars[carIdx];
                    return true;
                }
                if (this.hitCol > col && this.hitRight) {
                    ++this.state.carStars[carIdx];
                    return true;
                }
                if (this.hitRight) {
                    this.blockedHoriz = true;
                }
            }
            // Angles 8 to 24 scan the column to the right, over rows row-range to row+range-1. A
            // match above raises the angle and one below lowers it, unless the first strip already
            // matched.
            if (this.state.carStars[carIdx] >= 8 && this.state.carStars[carIdx] <= 24) {
                this.scanRow = row - range;
                if (this.scanRow < 0) {
                    this.scanRow = 0;
                }
                while (this.scanRow < row + range && this.scanRow < this.mapRows) {
                    if (this.terrainMap[this.scanRow][col + 1] == this.state.brakeLevel || this.terrainMap[this.scanRow][col + 1] == this.state.suspensionLevel || this.terrainMap[this.scanRow][col + 1] == this.state.nitroLevel) {
                        this.hitDown = true;
                        this.hitRow = this.scanRow;
                        break;
                    }
                    ++this.scanRow;
                }
                if (this.hitRow < row && this.hitDown && !this.hitRight) {
                    ++this.state.carStars[carIdx];
                    return true;
                }
                if (this.hitRow > row && this.hitDown && !this.hitRight) {
                    --this.state.carStars[carIdx];
                    return true;
                }
                if (this.hitDown) {
                    this.blockedDown = true;
                }
            }
            // Angles 17 to 31 scan the row above. Row 0 is moved to 1 first, so row-1 stays inside
            // the map.
            if (this.state.carStars[carIdx] > 16 && this.state.carStars[carIdx] < 32) {
                this.scanCol2 = col - range;
                if (this.scanCol2 < 0) {
                    this.scanCol2 = 0;
                }
                if (row == 0) {
                    row = 1;
                }
                while (this.scanCol2 < col + range && this.scanCol2 < this.mapCols) {
                    if (this.terrainMap[row - 1][this.scanCol2] == this.state.brakeLevel || this.terrainMap[row - 1][this.scanCol2] == this.state.suspensionLevel || this.terrainMap[row - 1][this.scanCol2] == this.state.nitroLevel) {
                        this.hitLeft = true;
                        this.hitCol2 = this.scanCol2;
                        break;
                    }
                    ++this.scanCol2;
                }
                if (this.hitCol2 < col && this.hitLeft && !this.hitRight && !this.hitDown) {
                    ++this.state.carStars[carIdx];
                    return true;
                }
                if (this.hitCol2 > col && this.hitLeft && !this.hitRight && !this.hitDown) {
                    --this.state.carStars[carIdx];
                    return true;
                }
                if (this.hitLeft) {
                    this.blockedVert = true;
                }
            }
            // Angles 24 to 31 and 0 to 8 scan the column to the left. At a map edge, row+1, col+1
            // or col-1 can fall outside the arrays; the catch then returns the blocked flags set
            // so far.
            if (this.state.carStars[carIdx] >= 24 || this.state.carStars[carIdx] <= 8) {
                this.scanRow2 = row - range;
                if (this.scanRow2 < 0) {
                    this.scanRow2 = 0;
                }
                while (this.scanRow2 < row + range && this.scanRow2 < this.mapRows) {
                    if (this.terrainMap[this.scanRow2][col - 1] == this.state.brakeLevel || this.terrainMap[this.scanRow2][col - 1] == this.state.suspensionLevel || this.terrainMap[this.scanRow2][col - 1] == this.state.nitroLevel) {
                        this.hitUp = true;
                        this.hitRow2 = this.scanRow2;
                        break;
                    }
                    ++this.scanRow2;
                }
                if (this.hitRow2 < row && this.hitUp && !this.hitRight && !this.hitLeft && !this.hitDown) {
                    --this.state.carStars[carIdx];
                    return true;
                }
                if (this.hitRow2 > row && this.hitUp && !this.hitRight && !this.hitLeft && !this.hitDown) {
                    ++this.state.carStars[carIdx];
                    return true;
                }
                if (this.hitUp) {
                    this.blockedUp = true;
                }
            }
        }
        catch (Exception e) {
            return this.blockedHoriz || this.blockedVert || this.blockedDown || this.blockedUp;
        }
        return this.blockedHoriz || this.blockedVert || this.blockedDown || this.blockedUp;
    }

    /**
     * Turns carIdx's angle into a step whose two component magnitudes add up to halfUnit. With
     * unit 16 and halfUnit 8: angle 0 gives (-8,0), 8 gives (0,8), 16 gives (8,0), 20 gives
     * (4,-4), 24 gives (0,-8) and 31 gives (-7,-1). The 32 angles therefore trace a diamond of
     * directions.
     */
    private void updateStepFromAngle(int carIdx) {
        if (this.state.carStars[carIdx] <= this.unit) {
            this.offset = this.state.carStars[carIdx] - this.halfUnit;
            this.stepX = this.offset;
            if (this.offset < 1) {
                this.stepY = this.halfUnit + this.offset;
            } else {
                this.stepY = this.halfUnit - this.offset;
            }
        } else {
            this.offset = this.halfUnit - this.state.carStars[carIdx] % this.unit;
            this.stepX = this.offset;
            if (this.offset > -1) {
                this.stepY = this.offset - this.halfUnit;
            } else {
                this.stepY = -this.halfUnit - this.offset;
            }
        }
    }

    /**
     * Recomputes the four corner points of all four cars from their positions and angles, swapping
     * table roles above unit. For example, angle 20 reads entry 4 of tables 2, 3, 0 and 1 for
     * corners 0 to 3. The player's corners get viewX and viewY added because carX[0] and carY[0]
     * are screen positions, which makes every corner a world position. An index error stops the
     * loop and leaves the later cars' corners as they were.
     */
    private void updateCorners() {
        try {
            for (int i = 0; i < 4; ++i) {
                if (this.state.carStars[i] <= this.unit) {
                    this.cornerX0[i] = this.state.carX[i] + this.cornerDx0[this.state.carStars[i]];
                    this.cornerY0[i] = this.state.carY[i] + this.cornerDy0[this.state.carStars[i]];
                    this.cornerX1[i] = this.state.carX[i] + this.cornerDx1[this.state.carStars[i]];
                    this.cornerY1[i] = this.state.carY[i] + this.cornerDy1[this.state.carStars[i]];
                    this.cornerX2[i] = this.state.carX[i] + this.cornerDx2[this.state.carStars[i]];
                    this.cornerY2[i] = this.state.carY[i] + this.cornerDy2[this.state.carStars[i]];
                    this.cornerX3[i] = this.state.carX[i] + this.cornerDx3[this.state.carStars[i]];
                    this.cornerY3[i] = this.state.carY[i] + this.cornerDy3[this.state.carStars[i]];
                } else {
                    this.cornerX0[i] = this.state.carX[i] + this.cornerDx2[this.state.carStars[i] - this.unit];
                    this.cornerY0[i] = this.state.carY[i] + this.cornerDy2[this.state.carStars[i] - this.unit];
                    this.cornerX1[i] = this.state.carX[i] + this.cornerDx3[this.state.carStars[i] - this.unit];
                    this.cornerY1[i] = this.state.carY[i] + this.cornerDy3[this.state.carStars[i] - this.unit];
                    this.cornerX2[i] = this.state.carX[i] + this.cornerDx0[this.state.carStars[i] - this.unit];
                    this.cornerY2[i] = this.state.carY[i] + this.cornerDy0[this.state.carStars[i] - this.unit];
                    this.cornerX3[i] = this.state.carX[i] + this.cornerDx1[this.state.carStars[i] - this.unit];
                    this.cornerY3[i] = this.state.carY[i] + this.cornerDy1[this.state.carStars[i] - this.unit];
                }
                if (i != 0) continue;
                this.cornerX0[i] += this.state.viewX;
                this.cornerY0[i] += this.state.viewY;
                this.cornerX1[i] += this.state.viewX;
                this.cornerY1[i] += this.state.viewY;
                this.cornerX2[i] += this.state.viewX;
                this.cornerY2[i] += this.state.viewY;
                this.cornerX3[i] += this.state.viewX;
                this.cornerY3[i] += this.state.viewY;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Inclusive point-in-rectangle test, edges included.
     */
    private static boolean isPointInRect(int x, int y, int rectLeft, int rectTop, int rectRight, int rectBottom) {
        return x >= rectLeft && x <= rectRight && y >= rectTop && y <= rectBottom;
    }

    /**
     * Tests whether corner 0 or corner 1 of carIdx, as already shifted by the caller, falls inside
     * the axis-aligned bounding box of any other car, the player included. The boxes come from the
     * shared corner arrays, so updateCorners must have run this pass. A car whose corners span x
     * 100 to 130 and y 50 to 80 catches a point at (110, 80), because the test is inclusive.
     */
    private boolean hitsOtherCar(int carIdx) {
        this.minX = 0;
        this.minY = 0;
        this.minCornerX = 0;
        this.minCornerY = 0;
        this.maxCornerX = 0;
        this.maxCornerY = 0;
        if (this.cornerX0[carIdx] >= this.cornerX1[carIdx] && this.cornerX0[carIdx] >= this.cornerX2[carIdx] && this.cornerX0[carIdx] >= this.cornerX3[carIdx]) {
            this.minX = this.cornerX0[carIdx];
        } else if (this.cornerX1[carIdx] >= this.cornerX0[carIdx] && this.cornerX1[carIdx] >= this.cornerX2[carIdx] && this.cornerX1[carIdx] >= this.cornerX3[carIdx]) {
            this.minX = this.cornerX1[carIdx];
        } else if (this.cornerX2[carIdx] >= this.cornerX0[carIdx] && this.cornerX2[carIdx] >= this.cornerX1[carIdx] && this.cornerX2[carIdx] >= this.cornerX3[carIdx]) {
            this.minX = this.cornerX2[carIdx];
        } else if (this.cornerX3[carIdx] >= this.cornerX0[carIdx] && this.cornerX3[carIdx] >= this.cornerX1[carIdx] && this.cornerX3[carIdx] >= this.cornerX2[carIdx]) {
            this.minX = this.cornerX3[carIdx];
        }
        if (this.cornerY0[carIdx] >= this.cornerY1[carIdx] && this.cornerY0[carIdx] >= this.cornerY2[carIdx] && this.cornerY0[carIdx] >= this.cornerY3[carIdx]) {
            this.minY = this.cornerY0[carIdx];
        } else if (this.cornerY1[carIdx] >= this.cornerY0[carIdx] && this.cornerY1[carIdx] >= this.cornerY2[carIdx] && this.cornerY1[carIdx] >= this.cornerY3[carIdx]) {
            this.minY = this.cornerY1[carIdx];
        } else if (this.cornerY2[carIdx] >= this.cornerY0[carIdx] && this.cornerY2[carIdx] >= this.cornerY1[carIdx] && this.cornerY2[carIdx] >= this.cornerY3[carIdx]) {
            this.minY = this.cornerY2[carIdx];
        } else if (this.cornerY3[carIdx] >= this.cornerY0[carIdx] && this.cornerY3[carIdx] >= this.cornerY1[carIdx] && this.cornerY3[carIdx] >= this.cornerY2[carIdx]) {
            this.minY = this.cornerY3[carIdx];
        }
        // Each chain picks the smallest or largest of the four corners; the first true comparison
        // wins, so ties give the same value.
        for (int i = 0; i < 4; ++i) {
            if (i == carIdx) continue;
            if (this.cornerX0[i] <= this.cornerX1[i] && this.cornerX0[i] <= this.cornerX2[i] && this.cornerX0[i] <= this.cornerX3[i]) {
                this.minCornerX = this.cornerX0[i];
            } else if (this.cornerX1[i] <= this.cornerX0[i] && this.cornerX1[i] <= this.cornerX2[i] && this.cornerX1[i] <= this.cornerX3[i]) {
                this.minCornerX = this.cornerX1[i];
            } else if (this.cornerX2[i] <= this.cornerX0[i] && this.cornerX2[i] <= this.cornerX1[i] && this.cornerX2[i] <= this.cornerX3[i]) {
                this.minCornerX = this.cornerX2[i];
            } else if (this.cornerX3[i] <= this.cornerX0[i] && this.cornerX3[i] <= this.cornerX1[i] && this.cornerX3[i] <= this.cornerX2[i]) {
                this.minCornerX = this.cornerX3[i];
            }
            if (this.cornerY0[i] <= this.cornerY1[i] && this.cornerY0[i] <= this.cornerY2[i] && this.cornerY0[i] <= this.cornerY3[i]) {
                this.minCornerY = this.cornerY0[i];
            } else if (this.cornerY1[i] <= this.cornerY0[i] && this.cornerY1[i] <= this.cornerY2[i] && this.cornerY1[i] <= this.cornerY3[i]) {
                this.minCornerY = this.cornerY1[i];
            } else if (this.cornerY2[i] <= this.cornerY0[i] && this.cornerY2[i] <= this.cornerY1[i] && this.cornerY2[i] <= this.cornerY3[i]) {
                this.minCornerY = this.cornerY2[i];
            } else if (this.cornerY3[i] <= this.cornerY0[i] && this.cornerY3[i] <= this.cornerY1[i] && this.cornerY3[i] <= this.cornerY2[i]) {
                this.minCornerY = this.cornerY3[i];
            }
            if (this.cornerX0[i] >= this.cornerX1[i] && this.cornerX0[i] >= this.cornerX2[i] && this.cornerX0[i] >= this.cornerX3[i]) {
                this.maxCornerX = this.cornerX0[i];
            } else if (this.cornerX1[i] >= this.cornerX0[i] && this.cornerX1[i] >= this.cornerX2[i] && this.cornerX1[i] >= this.cornerX3[i]) {
                this.maxCornerX = this.cornerX1[i];
            } else if (this.cornerX2[i] >= this.cornerX0[i] && this.cornerX2[i] >= this.cornerX1[i] && this.cornerX2[i] >= this.cornerX3[i]) {
                this.maxCornerX = this.cornerX2[i];
            } else if (this.cornerX3[i] >= this.cornerX0[i] && this.cornerX3[i] >= this.cornerX1[i] && this.cornerX3[i] >= this.cornerX2[i]) {
                this.maxCornerX = this.cornerX3[i];
            }
            if (this.cornerY0[i] >= this.cornerY1[i] && this.cornerY0[i] >= this.cornerY2[i] && this.cornerY0[i] >= this.cornerY3[i]) {
                this.maxCornerY = this.cornerY0[i];
            } else if (this.cornerY1[i] >= this.cornerY0[i] && this.cornerY1[i] >= this.cornerY2[i] && this.cornerY1[i] >= this.cornerY3[i]) {
                this.maxCornerY = this.cornerY1[i];
            } else if (this.cornerY2[i] >= this.cornerY0[i] && this.cornerY2[i] >= this.cornerY1[i] && this.cornerY2[i] >= this.cornerY3[i]) {
                this.maxCornerY = this.cornerY2[i];
            } else if (this.cornerY3[i] >= this.cornerY0[i] && this.cornerY3[i] >= this.cornerY1[i] && this.cornerY3[i] >= this.cornerY2[i]) {
                this.maxCornerY = this.cornerY3[i];
            }
            if (GameCanvas.isPointInRect(this.cornerX0[carIdx], this.cornerY0[carIdx], this.minCornerX, this.minCornerY, this.maxCornerX, this.maxCornerY) || GameCanvas.isPointInRect(this.cornerX1[carIdx], this.cornerY1[carIdx], this.minCornerX, this.minCornerY, this.maxCornerX, this.maxCornerY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same bounding-box test for the player: the two given world points are checked against
     * computer cars 1 to 3 only, using the colIndex field as the loop counter. The corner arrays
     * are those from the last updateCorners call, which run makes at the end of the previous pass.
     */
    private boolean hitsAnyCarAt(int probeX1, int probeY1, int probeX2, int probeY2) {
        this.minX = 0;
        this.minY = 0;
        this.minCornerX = 0;
        this.minCornerY = 0;
        this.maxCornerX = 0;
        this.maxCornerY = 0;
        if (probeX1 >= probeX2 && probeX1 >= this.probeX3 && probeX1 >= this.probeX4) {
            this.minX = probeX1;
        } else if (probeX2 >= probeX1 && probeX2 >= this.probeX3 && probeX2 >= this.probeX4) {
            this.minX = probeX2;
        } else if (this.probeX3 >= probeX1 && this.probeX3 >= probeX2 && this.probeX3 >= this.probeX4) {
            this.minX = this.probeX3;
        } else if (this.probeX4 >= probeX1 && this.probeX4 >= probeX2 && this.probeX4 >= this.probeX3) {
            this.minX = this.probeX4;
        }
        if (probeY1 >= probeY2 && probeY1 >= this.probeY3 && probeY1 >= this.probeY4) {
            this.minY = probeY1;
        } else if (probeY2 >= probeY1 && probeY2 >= this.probeY3 && probeY2 >= this.probeY4) {
            this.minY = probeY2;
        } else if (this.probeY3 >= probeY1 && this.probeY3 >= probeY2 && this.probeY3 >= this.probeY4) {
            this.minY = this.probeY3;
        } else if (this.probeY4 >= probeY1 && this.probeY4 >= probeY2 && this.probeY4 >= this.probeY3) {
            this.minY = this.probeY4;
        }
        this.colIndex = 1;
        while (this.colIndex < 4) {
            int idx = this.colIndex;
            if (this.cornerX0[idx] <= this.cornerX1[idx] && this.cornerX0[idx] <= this.cornerX2[idx] && this.cornerX0[idx] <= this.cornerX3[idx]) {
                this.minCornerX = this.cornerX0[idx];
            } else if (this.cornerX1[idx] <= this.cornerX0[idx] && this.cornerX1[idx] <= this.cornerX2[idx] && this.cornerX1[idx] <= this.cornerX3[idx]) {
                this.minCornerX = this.cornerX1[idx];
            } else if (this.cornerX2[idx] <= this.cornerX0[idx] && this.cornerX2[idx] <= this.cornerX1[idx] && this.cornerX2[idx] <= this.cornerX3[idx]) {
                this.minCornerX = this.cornerX2[idx];
            } else if (this.cornerX3[idx] <= this.cornerX0[idx] && this.cornerX3[idx] <= this.cornerX1[idx] && this.cornerX3[idx] <= this.cornerX2[idx]) {
                this.minCornerX = this.cornerX3[idx];
            }
            if (this.cornerY0[idx] <= this.cornerY1[idx] && this.cornerY0[idx] <= this.cornerY2[idx] && this.cornerY0[idx] <= this.cornerY3[idx]) {
                this.minCornerY = this.cornerY0[idx];
            } else if (this.cornerY1[idx] <= this.cornerY0[idx] && this.cornerY1[idx] <= this.cornerY2[idx] && this.cornerY1[idx] <= this.cornerY3[idx]) {
                this.minCornerY = this.cornerY1[idx];
            } else if (this.cornerY2[idx] <= this.cornerY0[idx] && this.cornerY2[idx] <= this.cornerY1[idx] && this.cornerY2[idx] <= this.cornerY3[idx]) {
                this.minCornerY = this.cornerY2[idx];
            } else if (this.cornerY3[idx] <= this.cornerY0[idx] && this.cornerY3[idx] <= this.cornerY1[idx] && this.cornerY3[idx] <= this.cornerY2[idx]) {
                this.minCornerY = this.cornerY3[idx];
            }
            if (this.cornerX0[idx] >= this.cornerX1[idx] && this.cornerX0[idx] >= this.cornerX2[idx] && this.cornerX0[idx] >= this.cornerX3[idx]) {
                this.maxCornerX = this.cornerX0[idx];
            } else if (this.cornerX1[idx] >= this.cornerX0[idx] && this.cornerX1[idx] >= this.cornerX2[idx] && this.cornerX1[idx] >= this.cornerX3[idx]) {
                this.maxCornerX = this.cornerX1[idx];
            } else if (this.cornerX2[idx] >= this.cornerX0[idx] && this.cornerX2[idx] >= this.cornerX1[idx] && this.cornerX2[idx] >= this.cornerX3[idx]) {
                this.maxCornerX = this.cornerX2[idx];
            } else if (this.cornerX3[idx] >= this.cornerX0[idx] && this.cornerX3[idx] >= this.cornerX1[idx] && this.cornerX3[idx] >= this.cornerX2[idx]) {
                this.maxCornerX = this.cornerX3[idx];
            }
            if (this.cornerY0[idx] >= this.cornerY1[idx] && this.cornerY0[idx] >= this.cornerY2[idx] && this.cornerY0[idx] >= this.cornerY3[idx]) {
                this.maxCornerY = this.cornerY0[idx];
            } else if (this.cornerY1[idx] >= this.cornerY0[idx] && this.cornerY1[idx] >= this.cornerY2[idx] && this.cornerY1[idx] >= this.cornerY3[idx]) {
                this.maxCornerY = this.cornerY1[idx];
            } else if (this.cornerY2[idx] >= this.cornerY0[idx] && this.cornerY2[idx] >= this.cornerY1[idx] && this.cornerY2[idx] >= this.cornerY3[idx]) {
                this.maxCornerY = this.cornerY2[idx];
            } else if (this.cornerY3[idx] >= this.cornerY0[idx] && this.cornerY3[idx] >= this.cornerY1[idx] && this.cornerY3[idx] >= this.cornerY2[idx]) {
                this.maxCornerY = this.cornerY3[idx];
            }
            if (GameCanvas.isPointInRect(probeX1, probeY1, this.minCornerX, this.minCornerY, this.maxCornerX, this.maxCornerY) || GameCanvas.isPointInRect(probeX2, probeY2, this.minCornerX, this.minCornerY, this.maxCornerX, this.maxCornerY)) {
                return true;
            }
            ++this.colIndex;
        }
        return false;
    }

    /**
     * Answers whether the tile at (col,row) is in the current track's listed set. Tracks 1 to 3
     * test the overlay value, track 4 tests the overlay and then the base layer, track 5 tests
     * both layers against the downloaded list, and other tracks answer false. run treats true at
     * either probed corner as a blocked move and moves the car only when both answers are false.
     * It also answers true while the map is not ready and when the lookup throws, such as for a
     * cell outside the map.
     */
    private boolean isDrivable(int col, int row) {
        try {
            if (!this.mapReady) {
                return true;
            }
            switch (this.state.track) {
                case 1: {
                    // Listed values fall through the empty cases to the return true after the
                    // switch; every other value goes to default.
                    switch (this.roadMap[row][col]) {
                        default: {
                            return false;
                        }
                        case 31: 
                        case 32: 
                        case 33: 
                        case 34: 
                        case 36: 
                        case 41: 
                        case 42: 
                        case 43: 
                        case 44: 
                        case 45: 
                        case 46: 
                        case 47: 
                        case 48: 
                        case 49: 
                        case 50: 
                    }
                    return true;
                }
                case 2: {
                    switch (this.roadMap[row][col]) {
                        default: {
                            return false;
                        }
                        case 32: 
                        case 41: 
                        case 46: 
                        case 47: 
                        case 48: 
                        case 49: 
                        case 50: 
                        case 51: 
                        case 52: 
                        case 53: 
                        case 54: 
                        case 55: 
                        case 56: 
                        case 59: 
                        case 60: 
                        case 61: 
                        case 62: 
                        case 63: 
                        case 64: 
                        case 65: 
                        case 66: 
                        case 67: 
                        case 68: 
                        case 69: 
                        case 70: 
                        case 71: 
                        case 72: 
                        case 73: 
                        case 75: 
                        case 76: 
                        case 77: 
                        case 78: 
                        case 79: 
                    }
                    return true;
                }
                case 3: {
                    switch (this.roadMap[row][col]) {
                        default: {
                            return false;
                        }
                        case 34: 
                        case 35: 
                        case 36: 
                        case 37: 
                        case 38: 
                        case 39: 
                        case 40: 
                        case 41: 
                        case 42: 
                        case 43: 
                        case 44: 
                        case 47: 
                        case 48: 
                        case 49: 
                        case 50: 
                        case 51: 
                        case 52: 
                        case 53: 
                        case 54: 
                        case 55: 
                        case 56: 
                        case 57: 
                        case 58: 
                        case 59: 
                        case 60: 
                        case 61: 
                        case 62: 
                        case 63: 
                        case 64: 
                        case 65: 
                        case 66: 
                    }
                    return true;
                }
                case 4: {
                    switch (this.roadMap[row][col]) {
                        default: {
                            // An overlay value that is not listed still counts when the base tile
                            // is in this second list; break leads to the same return true.
                            switch (this.terrainMap[row][col]) {
                                default: {
                                    return false;
                                }
                                case 4: 
                                case 5: 
                                case 6: 
                                case 7: 
                                case 8: 
                                case 71: 
                                case 72: 
                                case 73: 
                                case 74: 
                                case 75: 
                                case 76: 
                                case 77: 
                            }
                            break;
                        }
                        case 79: 
                        case 80: 
                        case 81: 
                        case 82: 
                        case 83: 
                        case 84: 
                        case 85: 
                        case 86: 
                        case 87: 
                        case 88: 
                        case 89: 
                        case 90: 
                        case 91: 
                        case 92: 
                        case 93: 
                        case 94: 
                        case 95: 
                        case 97: 
                        case 98: 
                    }
                    return true;
                }
                case 5: {
                    // The list comes from the payload; if it was never read, the loop throws and
                    // the catch answers true.
                    for (int i = 0; i < this.allowedTiles.length; ++i) {
                        if (this.roadMap[row][col] != this.allowedTiles[i] && this.terrainMap[row][col] != this.allowedTiles[i]) continue;
                        return true;
                    }
                    return false;
                }
                default: {
                    return false;
                }
            }
        }
        catch (Exception e) {
            return true;
        }
    }

    /**
     * Asks run to leave its frame loop and save. Setting inProgress marks the race as resumable,
     * so the next loadLevel keeps positions, laps and time instead of resetting them. A call while
     * already stopped changes nothing.
     */
    public final void requestStop() {
        if (!this.state.stopped) {
            this.stopPending = true;
            this.state.stopped = true;
            this.state.inProgress = true;
        }
    }

    /**
     * Draws frame number frame of a horizontal strip of width-wide frames at (x,y). It clips to
     * one frame, two rows taller than height, and shifts the strip left by frame*width. Frame 3 of
     * the 14-pixel digit strip drawn at x 139 puts the strip at x 97. The clip is then reset to
     * the full screen.
     */
    private static void drawNumberSprite(Graphics g, Image image, int width, int height, int x, int y, int frame) {
        g.setClip(x, y, width, height + 2);
        g.drawImage(image, x - frame * width, y, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Clears the stop flag and creates the loop thread on the first call. Later calls only clear
     * the flag, so a thread blocked in pauseThread(0) resumes only after a notify such as the one
     * in showNotify.
     */
    public final void startGame() {
        this.state.stopped = false;
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    /**
     * The addCommand and setCommandListener calls here reach this class's overrides, which store
     * the two commands in fields and ignore the listener. lastTimerMillis is seeded so the first
     * clock update does not count the whole time since the epoch.
     */
    public GameCanvas(DragRacing midlet, GameData state) {
        this.midlet = midlet;
        DragRacing.setFullScreen(this);
        this.state = state;
        this.setCommandListener(this);
        this.addCommand(this.startCommand);
        this.addCommand(this.cancelCommand);
        this.lastTimerMillis = System.currentTimeMillis();
    }

    /**
     * CANCEL is handled like the -7 key, ending the race through keyPressed.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == this.cancelCommand) {
            this.keyPressed(-7);
        }
    }

    /**
     * Forgets a command only if it is one of the two stored; the Canvas itself is not involved.
     */
    public final void removeCommand(Command command) {
        if (command == this.primaryCommand) {
            this.primaryCommand = null;
        } else if (command == this.secondaryCommand) {
            this.secondaryCommand = null;
        }
    }

    /**
     * Stores BACK, CANCEL and EXIT commands as secondary and every other type as primary,
     * replacing any earlier command of the same kind. The superclass method is not called.
     */
    public final void addCommand(Command command) {
        int type = command.getCommandType();
        if (type != Command.BACK && type != Command.CANCEL && type != Command.EXIT) {
            this.primaryCommand = command;
        } else {
            this.secondaryCommand = command;
        }
    }

    /**
     * Empty override: any listener passed in is discarded.
     */
    public final void setCommandListener(CommandListener listener) {
    }

    /**
     * keyCode is not read. When brake and a turn key are both held, any release clears only the
     * turn flags, so the car keeps reversing straight. Otherwise every held flag is cleared, so
     * releasing one key also drops any other key still held.
     */
    public final void keyReleased(int keyCode) {
        if (this.brakeHeld && (this.leftHeld || this.rightHeld)) {
            this.leftHeld = false;
            this.rightHeld = false;
            return;
        }
        this.brakeHeld = false;
        this.leftHeld = false;
        this.rightHeld = false;
    }

    /**
     * Records the press for the idle timer first. While the idle screen is up, any key only closes
     * it: the clock base is reset so idle time is not counted, the delay returns to 20 ms, and the
     * idle images are freed. Codes 50, 52, 53, 54 and 56 are Canvas.KEY_NUM2, 4, 5, 6 and 8, each
     * paired with a negative device code for the same action.
     */
    public final void keyPressed(int keyCode) {
        this.lastInputMillis = System.currentTimeMillis();
        if (this.pausedMenu) {
            this.pausedMenu = false;
            this.lastTimerMillis = System.currentTimeMillis();
            this.sleepMillis = 20;
            this.menuBackgrounds = null;
            this.menuCarImage = null;
            return;
        }
        // -7 stops the race and then falls into the switch, which has no case for it.
        if (keyCode == -7) {
            this.requestStop();
        }
        switch (keyCode) {
            case -5: 
            case 53: {
                // The advance key works only after the player finished and before any victory
                // frame. A race winner or any time-trial finisher moves to the next track and
                // raises that mode's unlock count while it is below 7; any other finisher reloads
                // the same track. loadLevel then starts the race fresh, because inProgress is
                // false at this point.
                if (!this.state.finished[0] || this.victoryFrames != 1) break;
                if (this.state.raceMode && this.state.position[0] == 1 || !this.state.raceMode) {
                    ++this.state.track;
                    if (!this.state.raceMode && this.state.timeTracksUnlocked < 7) {
                        ++this.state.timeTracksUnlocked;
                    } else if (this.state.raceMode && this.state.raceTracksUnlocked < 7) {
                        ++this.state.raceTracksUnlocked;
                    }
                }
                System.out.println(new StringBuffer().append("param.unlockLevelTime ").append(this.state.timeTracksUnlocked).toString());
                System.out.println(new StringBuffer().append("param.unlockLevelRace ").append(this.state.raceTracksUnlocked).toString());
                this.loadLevel();
                break;
            }
            // Turn and brake keys only set held flags; run applies them on its next pass.
            case -4: 
            case 54: {
                this.rightHeld = true;
                return;
            }
            case -3: 
            case 52: {
                this.leftHeld = true;
                return;
            }
            case -2: 
            case 56: {
                this.brakeHeld = true;
                return;
            }
            // Up (-1 or 2) is accepted and ignored; the car moves forward whenever brake is not
            // held.
            case -1: 
            case 50: {
                return;
            }
        }
    }

    /**
     * When the canvas leaves the screen, the race is stopped as resumable and the images and maps
     * are dropped to free memory; loadLevel and showNotify create them again. The MIDlet's players
     * 1 to 3 are deallocated and stopped if they are running. Any error there, including a missing
     * player, is ignored.
     */
    public final void hideNotify() {
        this.requestStop();
        this.carImage = null;
        this.blockImage = null;
        this.penalImage = null;
        this.digitalImage = null;
        this.numberImage = null;
        this.speedBarImage = null;
        this.carImages = null;
        this.trackImage = null;
        this.terrainMap = null;
        this.roadMap = null;
        try {
            if (this.midlet.players[1].getState() == Player.STARTED) {
                this.midlet.players[1].deallocate();
                this.midlet.players[1].stop();
            }
            if (this.midlet.players[2].getState() == Player.STARTED) {
                this.midlet.players[2].deallocate();
                this.midlet.players[2].stop();
            }
            if (this.midlet.players[3].getState() == Player.STARTED) {
                this.midlet.players[3].deallocate();
                this.midlet.players[3].stop();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Prepares the canvas each time it becomes visible. It sets full screen, hides the menu,
     * resets the idle and clock bases, rebuilds the level and chooses the player sprite, then
     * wakes the loop thread if it waits in pauseThread. Car number 5 with a stored custom car uses
     * the downloaded image; otherwise car<n>.png is loaded, but only if no sprite is held yet.
     */
    public final void showNotify() {
        int width;
        DragRacing.setFullScreen(this);
        this.midlet.menu.hideNotify();
        this.lastInputMillis = System.currentTimeMillis();
        this.lastTimerMillis = this.lastInputMillis;
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.loadLevel();
        try {
            this.state.loadCustomCar();
            // The custom car image is turned from a string into bytes with getBytes, in the same
            // way as the custom track image.
            if (this.state.customCarName != null && this.state.car + 1 == 5) {
                byte[] clubLogo = this.state.customCarImage.getBytes();
                this.carImage = Image.createImage(clubLogo, 0, clubLogo.length);
            } else if (this.carImage == null) {
                this.carImage = Image.createImage(new StringBuffer().append("/car").append(this.state.car + 1).append(".png").toString());
            }
            this.trackImageWidth = this.trackImage.getWidth();
        }
        catch (Exception e) {
        }
        // unit is the number of 31-pixel frames in half the strip: a 992-pixel strip of 32 frames
        // gives 992 / 62 = 16, and halfUnit is 8. These values match the 17-entry corner tables
        // and the angle wrap at 31.
        this.unit = width = this.carImage.getWidth() / (2 * this.carWidth);
        this.halfUnit = width / 2;
        try {
            // Wakes run if it is blocked in pauseThread(0) after a stop, or cuts a frame delay
            // short.
            synchronized (this) {
                this.notify();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Game loop. The outer loop lasts while this is the game thread, and the inner loop makes one
     * pass per frame until state.stopped. Each pass picks a sound and, once the start sequence is
     * over, applies the player's input and movement. It then advances the clock or records a best
     * time, moves the computer cars in race mode and refreshes corners. Finally it handles the
     * idle screen, sleeps, repaints synchronously and checks the finish timeout.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        while (current == this.gameThread) {
            // Frame loop; it ends once requestStop, hideNotify or the finish timeout sets
            // state.stopped.
            while (!this.state.stopped) {
                try {
                    // Nothing in the race advances while the idle screen is up.
                    if (!this.pausedMenu) {
                        System.out.println("in game000000000000000");
                        // Sound choice per pass: 4 while the result panel can show, 3 once victory
                        // frames are counting, and 2 during the race.
                        if (this.state.finished[0] && this.victoryFrames == 1) {
                            System.out.println("in gameaaaaaaaaaaa");
                            System.out.println("in game1111111111");
                            this.midlet.playSound(4);
                        } else if (this.state.finished[0] && this.victoryFrames > 1) {
                            System.out.println("in game2222222222");
                            this.midlet.playSound(3);
                        } else {
                            System.out.println("in game333333333333");
                            this.midlet.playSound(2);
                        }
                        // drawTransition sets hintShown when the start sequence ends; until then
                        // the cars stay put and the clock does not run.
                        if (this.state.hintShown) {
                            System.out.println("in game5555555555");
                            if (!this.state.finished[0]) {
                                System.out.println("in game666666666666");
                                // Forward branch: the leading corners (probes 1 and 2) are tested
                                // and the step is added.
                                if (!this.brakeHeld) {
                                    try {
                                        // Right lowers the angle and left raises it, wrapping
                                        // within 0 to 31; a held turn key turns one step per pass.
                                        if (this.rightHeld) {
                                            --this.state.carStars[0];
                                            if (this.state.carStars[0] < 0) {
                                                this.state.carStars[0] = 31;
                                            }
                                        } else if (this.leftHeld) {
                                            ++this.state.carStars[0];
                                            if (this.state.carStars[0] > 31) {
                                                this.state.carStars[0] = 0;
                                            }
                                        }
                                        // Same step formula as updateStepFromAngle, plus the
                                        // corner offsets for this angle. For angles above unit the
                                        // tables swap, so probes 1 and 2 remain the leading
                                        // corners.
                                        if (this.state.carStars[0] <= this.unit) {
                                            this.offset = this.state.carStars[0] - this.halfUnit;
                                            this.stepX = this.offset;
                                            if (this.offset < 1) {
                                                this.stepY = this.halfUnit + this.offset;
                                            } else {
                                                this.stepY = this.halfUnit - this.offset;
                                            }
                                            this.probeX1 = this.cornerDx0[this.state.carStars[0]];
                                            this.probeY1 = this.cornerDy0[this.state.carStars[0]];
                                            this.probeX2 = this.cornerDx1[this.state.carStars[0]];
                                            this.probeY2 = this.cornerDy1[this.state.carStars[0]];
                                            this.probeX3 = this.cornerDx2[this.state.carStars[0]];
                                            this.probeY3 = this.cornerDy2[this.state.carStars[0]];
                                            this.probeX4 = this.cornerDx3[this.state.carStars[0]];
                                            this.probeY4 = this.cornerDy3[this.state.carStars[0]];
                                        } else {
                                            this.offset = this.halfUnit - this.state.carStars[0] % this.unit;
                                            this.stepX = this.offset;
                                            if (this.offset > -1) {
                                                this.stepY = this.offset - this.halfUnit;
                                            } else {
                                                this.stepY = -this.halfUnit - this.offset;
                                            }
                                            this.probeX1 = this.cornerDx2[this.state.carStars[0] - this.unit];
                                            this.probeY1 = this.cornerDy2[this.state.carStars[0] - this.unit];
                                            this.probeX2 = this.cornerDx3[this.state.carStars[0] - this.unit];
                                            this.probeY2 = this.cornerDy3[this.state.carStars[0] - this.unit];
                                            this.probeX3 = this.cornerDx0[this.state.carStars[0] - this.unit];
                                            this.probeY3 = this.cornerDy0[this.state.carStars[0] - this.unit];
                                            this.probeX4 = this.cornerDx1[this.state.carStars[0] - this.unit];
                                            this.probeY4 = this.cornerDy1[this.state.carStars[0] - this.unit];
                                        }
                                        // Tiles under the leading corners at the current world
                                        // position (screen position plus view offset), followed by
                                        // the same corners one step ahead for the car test. For
                                        // example, carX 100, viewX 200 and a probe offset of 24
                                        // give world x 324, which is column 20.
                                        this.tileCol1 = (this.state.carX[0] + this.state.viewX + this.probeX1) / 16;
                                        this.tileRow1 = (this.state.carY[0] + this.state.viewY + this.probeY1) / 16;
                                        this.tileCol2 = (this.state.carX[0] + this.state.viewX + this.probeX2) / 16;
                                        this.tileRow2 = (this.state.carY[0] + this.state.viewY + this.probeY2) / 16;
                                        this.probeX1 = this.state.carX[0] + this.state.viewX + this.probeX1 + this.stepX;
                                        this.probeY1 = this.state.carY[0] + this.state.viewY + this.probeY1 + this.stepY;
                                        this.probeX2 = this.state.carX[0] + this.state.viewX + this.probeX2 + this.stepX;
                                        this.probeY2 = this.state.carY[0] + this.state.viewY + this.probeY2 + this.stepY;
                                        // The move goes ahead only when neither leading tile is in
                                        // isDrivable's list. In race mode, a step into a computer
                                        // car's box stops the player without slowing, and ends the
                                        // race once the finish counter has started.
                                        if (!this.isDrivable(this.tileCol1, this.tileRow1) && !this.isDrivable(this.tileCol2, this.tileRow2)) {
                                            if (this.state.raceMode && this.hitsAnyCarAt(this.probeX1, this.probeY1, this.probeX2, this.probeY2)) {
                                                if (this.state.carHandling[0] != 0) {
                                                    this.state.finished[0] = true;
                                                }
                                            } else {
                                                // Accelerates by 4 per moving pass while below 43,
                                                // so speed tops out at 44.
                                                if (this.state.speed < 43) {
                                                    this.state.speed += 4;
                                                }
                                                // Lap checkpoints on columns 1 to 6. Row 10 arms
                                                // carOwned and clears the other two flags; row 7
                                                // while armed sets carBought; row 9 sets carUnlocked
                                                // but disarms unless carBought is already set. With
                                                // all three set, one lap counts and carOwned is
                                                // cleared, so crossing rows 10, 7 and 9 in that
                                                // order completes a lap.
                                                if (this.tileCol1 >= 1 && this.tileCol1 <= 6 && this.tileRow1 == 7 && this.state.carOwned[0]) {
                                                    this.state.carBought[0] = true;
                                                }
                                                if (this.tileCol1 >= 1 && this.tileCol1 <= 6 && this.tileRow1 == 9) {
                                                    this.state.carUnlocked[0] = true;
                                                    if (!this.state.carBought[0]) {
                                                        this.state.carOwned[0] = false;
                                                    }
                                                }
                                                // In race mode position[0] rises only on the last
                                                // required lap; in time trials it rises on every
                                                // lap.
                                                if (this.state.carBought[0] && this.state.carOwned[0] && this.state.carUnlocked[0]) {
                                                    ++this.state.lapsDone[0];
                                                    this.state.carOwned[0] = false;
                                                    if (this.state.raceMode && this.state.lapsDone[0] >= this.state.raceLaps) {
                                                        ++this.state.position[0];
                                                    } else if (!this.state.raceMode) {
                                                        ++this.state.position[0];
                                                    }
                                                }
                                                // carHandling counts the moving passes after the
                                                // needed laps: one lap in time trials, raceLaps in a
                                                // race. More than 14 such passes ends the player's
                                                // race, and from the first one on, any blocked move
                                                // ends it at once.
                                                if (!this.state.raceMode && this.state.lapsDone[0] >= 1) {
                                                    ++this.state.carHandling[0];
                                                } else if (this.state.raceMode && this.state.lapsDone[0] >= this.state.raceLaps) {
                                                    ++this.state.carHandling[0];
                                                }
                                                if (this.state.carHandling[0] > 14) {
                                                    this.state.finished[0] = true;
                                                }
                                                if (this.tileCol1 >= 1 && this.tileCol1 <= 6 && this.tileRow1 == 10) {
                                                    this.state.carOwned[0] = true;
                                                    this.state.carBought[0] = false;
                                                    this.state.carUnlocked[0] = false;
                                                }
                                                // Vertical follow, where world y = viewY + carY[0],
                                                // and 960 - worldY < 800 means worldY > 160. Moving
                                                // down (angle 1 to 15) past mid-screen scrolls the
                                                // map when shiftScrollY allows; otherwise the car
                                                // moves on screen until it is within 46 pixels of
                                                // the map bottom. Moving up (angle 17 to 30) with
                                                // more than 160 pixels below scrolls back, or moves
                                                // the car until worldY reaches 15. Each scroll
                                                // changes mapY and viewY by opposite amounts,
                                                // keeping mapY = -viewY.
                                                if (this.mapPixelHeight - (this.state.viewY + this.state.carY[0]) < this.mapPixelHeight - 160 && this.state.carStars[0] > 0 && this.state.carStars[0] < 16) {
                                                    if (this.shiftScrollY(-this.stepY)) {
                                                        this.state.viewY += this.stepY;
                                                    } else if (this.mapPixelHeight - (this.state.viewY + this.state.carY[0]) > this.carHeight + this.carHeight / 2) {
                                                        this.state.carY[0] += this.stepY;
                                                    }
                                                } else if (this.mapPixelHeight - (this.state.viewY + this.state.carY[0]) > 160 && this.state.carStars[0] > 16 && this.state.carStars[0] < 31) {
                                                    if (this.shiftScrollY(-this.stepY)) {
                                                        this.state.viewY += this.stepY;
                                                    } else if (this.mapPixelHeight - (this.state.viewY + this.state.carY[0]) < this.mapPixelHeight - this.carHeight / 2) {
                                                        this.state.carY[0] += this.stepY;
                                                    }
                                                } else if (this.state.carY[0] > 0 || this.state.carStars[0] > 0 && this.state.carStars[0] < 16) {
                                                    this.state.carY[0] += this.stepY;
                                                }
                                                // Horizontal follow works the same way around 120,
                                                // half the screen width. Angles 9 to 23 move right
                                                // and scroll once worldX > 120; angles above 24 or
                                                // below 8 move left and scroll while more than 120
                                                // pixels of map lie to the car's right.
                                                if (this.mapPixelWidth - (this.state.viewX + this.state.carX[0]) < this.mapPixelWidth - 120 && this.state.carStars[0] > 8 && this.state.carStars[0] < 24) {
                                                    if (this.shiftScrollX(-this.stepX)) {
                                                        this.state.viewX += this.stepX;
                                                    } else if (this.mapPixelWidth - (this.state.viewX + this.state.carX[0]) > this.carWidth + this.carWidth / 2) {
                                                        this.state.carX[0] += this.stepX;
                                                    }
                                                } else if (this.mapPixelWidth - (this.state.viewX + this.state.carX[0]) > 120 && (this.state.carStars[0] > 24 || this.state.carStars[0] < 8)) {
                                                    if (this.shiftScrollX(-this.stepX)) {
                                                        this.state.viewX += this.stepX;
                                                    } else if (this.mapPixelWidth - (this.state.viewX + this.state.carX[0]) < this.mapPixelWidth - this.carWidth / 2) {
                                                        this.state.carX[0] += this.stepX;
                                                    }
                                                } else if (this.state.carX[0] > 0 || this.state.carStars[0] > 0 && this.state.carStars[0] < 16) {
                                                    this.state.carX[0] += this.stepX;
                                                }
                                            }
                                        } else {
                                            // A blocked move ends the race once the finish counter
                                            // has started; otherwise it only slows the car by 8,
                                            // which can take speed below zero.
                                            if (this.state.carHandling[0] != 0) {
                                                this.state.finished[0] = true;
                                            }
                                            if (this.state.speed > 0) {
                                                this.state.speed -= 8;
                                            }
                                        }
                                    }
                                    catch (ArithmeticException ex) {
                                    }
                                } else if (this.brakeHeld) {
                                    try {
                                        if (this.rightHeld) {
                                            --this.state.carStars[0];
                                            if (this.state.carStars[0] < 0) {
                                                this.state.carStars[0] = 31;
                                            }
                                        } else if (this.leftHeld) {
                                            ++this.state.carStars[0];
                                            if (this.state.carStars[0] > 31) {
                                                this.state.carStars[0] = 0;
                                            }
                                        }
                                        if (this.state.carStars[0] <= this.unit) {
                                            this.offset = this.state.carStars[0] - this.halfUnit;
                                            this.stepX = this.offset;
                                            if (this.offset < 1) {
                                                this.stepY = this.halfUnit + this.offset;
                                            } else {
                                                this.stepY = this.halfUnit - this.offset;
                                            }
                                            this.probeX1 = this.cornerDx0[this.state.carStars[0]];
                                            this.probeY1 = this.cornerDy0[this.state.carStars[0]];
                                            this.probeX2 = this.cornerDx1[this.state.carStars[0]];
                                            this.probeY2 = this.cornerDy1[this.state.carStars[0]];
                                            this.probeX3 = this.cornerDx2[this.state.carStars[0]];
                                            this.probeY3 = this.cornerDy2[this.state.carStars[0]];
                                            this.probeX4 = this.cornerDx3[this.state.carStars[0]];
                                            this.probeY4 = this.cornerDy3[this.state.carStars[0]];
                                        } else {
                                            this.offset = this.halfUnit - this.state.carStars[0] % this.unit;
                                            this.stepX = this.offset;
                                            if (this.offset > -1) {
                                                this.stepY = this.offset - this.halfUnit;
                                            } else {
                                                this.stepY = -this.halfUnit - this.offset;
                                            }
                                            this.probeX1 = this.cornerDx2[this.state.carStars[0] - this.unit];
                                            this.probeY1 = this.cornerDy2[this.state.carStars[0] - this.unit];
                                            this.probeX2 = this.cornerDx3[this.state.carStars[0] - this.unit];
                                            this.probeY2 = this.cornerDy3[this.state.carStars[0] - this.unit];
                                            this.probeX3 = this.cornerDx0[this.state.carStars[0] - this.unit];
                                            this.probeY3 = this.cornerDy0[this.state.carStars[0] - this.unit];
                                            this.probeX4 = this.cornerDx1[this.state.carStars[0] - this.unit];
                                            this.probeY4 = this.cornerDy1[this.state.carStars[0] - this.unit];
                                        }
                                        // Tiles under the trailing corners, then those corners one
                                        // step back for the car test.
                                        this.tileCol1 = (this.state.carX[0] + this.state.viewX + this.probeX3) / 16;
                                        this.tileRow1 = (this.state.carY[0] + this.state.viewY + this.probeY3) / 16;
                                        this.tileCol2 = (this.state.carX[0] + this.state.viewX + this.probeX4) / 16;
                                        this.tileRow2 = (this.state.carY[0] + this.state.viewY + this.probeY4) / 16;
                                        this.probeX3 = this.state.carX[0] + this.state.viewX + this.probeX3 - this.stepX;
                                        this.probeY3 = this.state.carY[0] + this.state.viewY + this.probeY3 - this.stepY;
                                        this.probeX4 = this.state.carX[0] + this.state.viewX + this.probeX4 - this.stepX;
                                        this.probeY4 = this.state.carY[0] + this.state.viewY + this.probeY4 - this.stepY;
                                        if (!this.isDrivable(this.tileCol1, this.tileRow1) && !this.isDrivable(this.tileCol2, this.tileRow2)) {
                                            if (this.state.raceMode && this.hitsAnyCarAt(this.probeX3, this.probeY3, this.probeX4, this.probeY4)) {
                                                if (this.state.carHandling[0] != 0) {
                                                    this.state.finished[0] = true;
                                                }
                                            } else {
                                                if (this.state.speed < 43) {
                                                    this.state.speed += 4;
                                                }
                                                // The same lap checkpoints apply while reversing,
                                                // measured at the trailing corner.
                                                if (this.tileCol1 >= 1 && this.tileCol1 <= 6 && this.tileRow1 == 7 && this.state.carOwned[0]) {
                                                    this.state.carBought[0] = true;
                                                }
                                                if (this.tileCol1 >= 1 && this.tileCol1 <= 6 && this.tileRow1 == 9) {
                                                    this.state.carUnlocked[0] = true;
                                                    if (!this.state.carBought[0]) {
                                                        this.state.carOwned[0] = false;
                                                    }
                                                }
                                                if (this.state.carBought[0] && this.state.carOwned[0] && this.state.carUnlocked[0]) {
                                                    ++this.state.lapsDone[0];
                                                    this.state.carOwned[0] = false;
                                                    if (this.state.raceMode && this.state.lapsDone[0] >= this.state.raceLaps) {
                                                        ++this.state.position[0];
                                                    } else if (!this.state.raceMode) {
                                                        ++this.state.position[0];
                                                    }
                                                }
                                                if (!this.state.raceMode && this.state.lapsDone[0] >= 1) {
                                                    ++this.state.carHandling[0];
                                                } else if (this.state.raceMode && this.state.lapsDone[0] >= this.state.raceLaps) {
                                                    ++this.state.carHandling[0];
                                                }
                                                if (this.state.carHandling[0] > 14) {
                                                    this.state.finished[0] = true;
                                                }
                                                if (this.tileCol1 >= 1 && this.tileCol1 <= 6 && this.tileRow1 == 10) {
                                                    this.state.carOwned[0] = true;
                                                    this.state.carBought[0] = false;
                                                    this.state.carUnlocked[0] = false;
                                                }
                                                // Mirror of the vertical follow above: when
                                                // reversing, angles 17 to 30 move down the map and
                                                // angles 1 to 15 move up it.
                                                if (this.mapPixelHeight - (this.state.viewY + this.state.carY[0]) < this.mapPixelHeight - 160 && this.state.carStars[0] > 16 && this.state.carStars[0] < 31) {
                                                    if (this.shiftScrollY(this.stepY)) {
                                                        this.state.viewY -= this.stepY;
                                                    } else if (this.mapPixelHeight - (this.state.viewY + this.state.carY[0]) > this.carHeight + this.carHeight / 2) {
                                                        this.state.carY[0] -= this.stepY;
                                                    }
                                                } else if (this.mapPixelHeight - (this.state.viewY + this.state.carY[0]) > 160 && this.state.carStars[0] > 0 && this.state.carStars[0] < 16) {
                                                    if (this.shiftScrollY(this.stepY)) {
                                                        this.state.viewY -= this.stepY;
                                                    } else if (this.mapPixelHeight - (this.state.viewY + this.state.carY[0]) < this.mapPixelHeight - this.carHeight / 2) {
                                                        this.state.carY[0] -= this.stepY;
                                                    }
                                                } else if (this.state.carY[0] > 0 || this.state.carStars[0] > 0 && this.state.carStars[0] < 16) {
                                                    this.state.carY[0] -= this.stepY;
                                                }
                                                if (this.mapPixelWidth - (this.state.viewX + this.state.carX[0]) < this.mapPixelWidth - 120 && (this.state.carStars[0] > 24 || this.state.carStars[0] < 8)) {
                                                    if (this.shiftScrollX(this.stepX)) {
                                                        this.state.viewX -= this.stepX;
                                                    } else if (this.mapPixelWidth - (this.state.viewX + this.state.carX[0]) > this.carWidth + this.carWidth / 2) {
                                                        this.state.carX[0] -= this.stepX;
                                                    }
                                                } else if (this.mapPixelWidth - (this.state.viewX + this.state.carX[0]) > 120 && this.state.carStars[0] > 8 && this.state.carStars[0] < 24) {
                                                    if (this.shiftScrollX(this.stepX)) {
                                                        this.state.viewX -= this.stepX;
                                                    } else if (this.mapPixelWidth - (this.state.viewX + this.state.carX[0]) < this.mapPixelWidth - this.carWidth / 2) {
                                                        this.state.carX[0] -= this.stepX;
                                                    }
                                                } else if (this.state.carX[0] > 0 || this.state.carStars[0] > 0 && this.state.carStars[0] < 16) {
                                                    this.state.carX[0] -= this.stepX;
                                                }
                                            }
                                        } else {
                                            if (this.state.carHandling[0] != 0) {
                                                this.state.finished[0] = true;
                                            }
                                            if (this.state.speed > 0) {
                                                this.state.speed -= 8;
                                            }
                                        }
                                    }
                                    catch (ArithmeticException ex) {
                                    }
                                }
                                // The clock runs until the player's finish counter starts.
                                // raceTime[2] gains elapsed/9 per pass and carries into
                                // raceTime[1] at 90, which carries into raceTime[0] at 60; a carry
                                // resets raceTime[2] to 0 instead of keeping the excess. For
                                // example, 27 ms since the last update adds 3. lastTimerMillis
                                // advances by the whole elapsed time, so the remainder of the
                                // division is dropped.
                                if (this.state.carHandling[0] == 0) {
                                    this.timerMillis = System.currentTimeMillis();
                                    this.elapsedMillis = this.timerMillis - this.lastTimerMillis;
                                    if (this.elapsedMillis >= 1L) {
                                        this.state.raceTime[2] = (byte)(this.state.raceTime[2] + this.elapsedMillis / 9L);
                                        if (this.state.raceTime[2] >= 90) {
                                            ++this.state.raceTime[1];
                                            if (this.state.raceTime[1] >= 60) {
                                                ++this.state.raceTime[0];
                                                this.state.raceTime[1] = 0;
                                            }
                                            this.state.raceTime[2] = 0;
                                        }
                                        this.lastTimerMillis += this.elapsedMillis;
                                        this.updateTimeDigits();
                                    }
                                }
                            } else if (this.state.finished[0]) {
                                this.updateTimeDigits();
                                System.out.println("in game77777777777777");
                                if (this.state.raceMode) {
                                    int i = this.state.track - 1 + 5 * this.state.raceLaps;
                                    if (this.state.lapTimes[i][0][0] > this.state.raceTime[0]) {
                                        this.state.highScoreNames[i] = this.state.playerName;
                                        this.state.lapTimes[i][0][0] = this.state.raceTime[0];
                                        this.state.lapTimes[i][0][1] = this.state.raceTime[1];
                                        this.state.lapTimes[i][0][2] = this.state.raceTime[2];
                                    } else if (this.state.lapTimes[i][0][0] == this.state.raceTime[0]) {
                                        if (this.state.lapTimes[i][0][1] > this.state.raceTime[1]) {
                                            this.state.highScoreNames[i] = this.state.playerName;
                                            this.state.lapTimes[i][0][0] = this.state.raceTime[0];
                                            this.state.lapTimes[i][0][1] = this.state.raceTime[1];
                                            this.state.lapTimes[i][0][2] = this.state.raceTime[2];
                                        } else if (this.state.lapTimes[i][0][1] == this.state.raceTime[1] && this.state.lapTimes[i][0][2] > this.state.raceTime[2]) {
                                            this.state.highScoreNames[i] = this.state.playerName;
                                            this.state.lapTimes[i][0][0] = this.state.raceTime[0];
                                            this.state.lapTimes[i][0][1] = this.state.raceTime[1];
                                            this.state.lapTimes[i][0][2] = this.state.raceTime[2];
                                        }
                                    }
                                } else if (this.state.lapTimes[this.state.track - 1][0][0] > this.state.raceTime[0]) {
                                    this.state.highScoreNames[this.state.track - 1] = this.state.playerName;
                                    this.state.lapTimes[this.state.track - 1][0][0] = this.state.raceTime[0];
                                    this.state.lapTimes[this.state.track - 1][0][1] = this.state.raceTime[1];
                                    this.state.lapTimes[this.state.track - 1][0][2] = this.state.raceTime[2];
                                } else if (this.state.lapTimes[this.state.track - 1][0][0] == this.state.raceTime[0]) {
                                    if (this.state.lapTimes[this.state.track - 1][0][1] > this.state.raceTime[1]) {
                                        this.state.highScoreNames[this.state.track - 1] = this.state.playerName;
                                        this.state.lapTimes[this.state.track - 1][0][0] = this.state.raceTime[0];
                                        this.state.lapTimes[this.state.track - 1][0][1] = this.state.raceTime[1];
                                        this.state.lapTimes[this.state.track - 1][0][2] = this.state.raceTime[2];
                                    } else if (this.state.lapTimes[this.state.track - 1][0][1] == this.state.raceTime[1] && this.state.lapTimes[this.state.track - 1][0][2] > this.state.raceTime[2]) {
                                        this.state.highScoreNames[this.state.track - 1] = this.state.playerName;
                                        this.state.lapTimes[this.state.track - 1][0][0] = this.state.raceTime[0];
                                        this.state.lapTimes[this.state.track - 1][0][1] = this.state.raceTime[1];
                                        this.state.lapTimes[this.state.track - 1][0][2] = this.state.raceTime[2];
                                    }
                                }
                            }
                            // Computer cars, race mode only. For each car: take its leading corner
                            // offsets, predict its corners one speedScale step ahead, and leave it
                            // still if that overlaps another car or it has finished.
                            if (this.state.raceMode) {
                                this.probeX1 = 0;
                                this.probeY1 = 0;
                                this.probeX2 = 0;
                                this.probeY2 = 0;
                                try {
                                    for (int i = 1; i < 4; ++i) {
                                        if (this.state.carStars[i] <= this.unit) {
                                            this.probeX1 = this.cornerDx0[this.state.carStars[i]];
                                            this.probeY1 = this.cornerDy0[this.state.carStars[i]];
                                            this.probeX2 = this.cornerDx1[this.state.carStars[i]];
                                            this.probeY2 = this.cornerDy1[this.state.carStars[i]];
                                        } else {
                                            this.probeX1 = this.cornerDx2[this.state.carStars[i] - this.unit];
                                            this.probeY1 = this.cornerDy2[this.state.carStars[i] - this.unit];
                                            this.probeX2 = this.cornerDx3[this.state.carStars[i] - this.unit];
                                            this.probeY2 = this.cornerDy3[this.state.carStars[i] - this.unit];
                                        }
                                        // updateCorners recomputes every car, so each prediction
                                        // starts from true corners and any earlier car's predicted
                                        // shift is discarded.
                                        this.updateCorners();
                                        this.updateStepFromAngle(i);
                                        this.cornerX0[i] += this.speedScale * this.stepX;
                                        this.cornerY0[i] += this.speedScale * this.stepY;
                                        this.cornerX1[i] += this.speedScale * this.stepX;
                                        this.cornerY1[i] += this.speedScale * this.stepY;
                                        this.cornerX2[i] += this.speedScale * this.stepX;
                                        this.cornerY2[i] += this.speedScale * this.stepY;
                                        this.cornerX3[i] += this.speedScale * this.stepX;
                                        this.cornerY3[i] += this.speedScale * this.stepY;
                                        if (this.hitsOtherCar(i) || this.state.finished[i]) continue;
                                        // When neither leading corner finds a target terrain tile
                                        // within 2 cells, the search radius grows by one per pass.
                                        // The car moves only on a pass where that wider search
                                        // finds one, after its possibly turned angle is wrapped.
                                        if (!this.scanForObstacle((this.state.carX[i] + this.probeX1) / this.tileWidth, (this.state.carY[i] + this.probeY1) / this.tileHeight, i, 2) && !this.scanForObstacle((this.state.carX[i] + this.probeX2) / this.tileWidth, (this.state.carY[i] + this.probeY2) / this.tileHeight, i, 2)) {
                                            int tc1 = (this.state.carX[i] + this.probeX1) / this.tileWidth;
                                            int tr1 = (this.state.carY[i] + this.probeY1) / this.tileHeight;
                                            int tc2 = (this.state.carX[i] + this.probeX2) / this.tileWidth;
                                            int tr2 = (this.state.carY[i] + this.probeY2) / this.tileHeight;
                                            // The radius keeps growing while nothing is found,
                                            // widening the strips scanned; the strips stay clipped
                                            // to the map.
                                            ++this.stuckCount[i];
                                            this.updateCorners();
                                            this.updateStepFromAngle(i);
                                            this.cornerX0[i] += this.speedScale * this.stepX;
                                            this.cornerY0[i] += this.speedScale * this.stepY;
                                            this.cornerX1[i] += this.speedScale * this.stepX;
                                            this.cornerY1[i] += this.speedScale * this.stepY;
                                            this.cornerX2[i] += this.speedScale * this.stepX;
                                            this.cornerY2[i] += this.speedScale * this.stepY;
                                            this.cornerX3[i] += this.speedScale * this.stepX;
                                            this.cornerY3[i] += this.speedScale * this.stepY;
                                            if (!this.hitsOtherCar(i) && (this.scanForObstacle(tc1, tr1, i, this.stuckCount[i]) || this.scanForObstacle(tc2, tr2, i, this.stuckCount[i]))) {
                                                // A scan may have turned the car past either end of
                                                // the range, so the angle is wrapped back into 0 to
                                                // 31 before its step is derived.
                                                if (this.state.carStars[i] < 0) {
                                                    this.state.carStars[i] = 31;
                                                }
                                                if (this.state.carStars[i] > 31) {
                                                    this.state.carStars[i] = 0;
                                                }
                                                this.updateStepFromAngle(i);
                                                this.state.carX[i] += this.stepX;
                                                this.state.carY[i] += this.stepY;
                                            }
                                            continue;
                                        }
                                        // A nearby scan found something and may have turned the
                                        // car by one; the angle is wrapped into 0 to 31 before the
                                        // step is derived.
                                        if (this.state.carStars[i] < 0) {
                                            this.state.carStars[i] = 31;
                                        }
                                        if (this.state.carStars[i] > 31) {
                                            this.state.carStars[i] = 0;
                                        }
                                        this.updateStepFromAngle(i);
                                        // Computer cars use their own checkpoint rows on columns 1
                                        // to 6. Row 15 arms carOwned, row 9 while armed sets
                                        // carBought, and row 11 sets carUnlocked, disarming unless
                                        // carBought is set. Here carX and carY are already world
                                        // positions, with no view offset.
                                        int cellCol = (this.state.carX[i] + this.probeX1) / this.tileWidth;
                                        int cellRow = (this.state.carY[i] + this.probeY1) / this.tileHeight;
                                        if (cellCol >= 1 && cellCol <= 6 && cellRow == 9 && this.state.carOwned[i]) {
                                            this.state.carBought[i] = true;
                                        }
                                        if (cellCol >= 1 && cellCol <= 6 && cellRow == 11) {
                                            this.state.carUnlocked[i] = true;
                                            if (!this.state.carBought[i]) {
                                                this.state.carOwned[i] = false;
                                            }
                                        }
                                        if (this.state.carBought[i] && this.state.carOwned[i] && this.state.carUnlocked[i]) {
                                            ++this.state.lapsDone[i];
                                            this.state.carOwned[i] = false;
                                            System.out.println(new StringBuffer().append(this.state.lapsDone[i]).append(" >= ").append(this.state.raceLaps).append(" ").append(this.state.carHandling[0]).toString());
                                            // A computer car completing its laps before the
                                            // player's finish counter starts pushes the player one
                                            // place back.
                                            if (this.state.lapsDone[i] >= this.state.raceLaps && this.state.carHandling[0] == 0) {
                                                ++this.state.position[0];
                                                System.out.println(new StringBuffer().append("level complete ").append(this.state.position[0]).toString());
                                            }
                                        }
                                        // After its laps its finish counter climbs each moving
                                        // pass; past 12 the car is marked finished and stops
                                        // moving.
                                        if (this.state.lapsDone[i] >= this.state.raceLaps) {
                                            ++this.state.carHandling[i];
                                        }
                                        if (this.state.carHandling[i] > 12) {
                                            this.state.finished[i] = true;
                                        }
                                        if (cellCol >= 1 && cellCol <= 6 && cellRow == 15) {
                                            this.state.carOwned[i] = true;
                                            this.state.carBought[i] = false;
                                            this.state.carUnlocked[i] = false;
                                        }
                                        this.state.carX[i] += this.stepX;
                                        this.state.carY[i] += this.stepY;
                                        // Moving normally resets the search radius.
                                        this.stuckCount[i] = 2;
                                    }
                                }
                                catch (ArithmeticException ex) {
                                }
                            }
                            // Fresh corners for the next pass's collision tests, including
                            // hitsAnyCarAt.
                            this.updateCorners();
                            System.out.println("in game88888888888");
                            // After the finish, the player's speed keeps dropping by 8 per pass
                            // while it is above 0.
                            if (this.state.speed > 0 && this.state.finished[0]) {
                                this.state.speed -= 8;
                            }
                            // Only track 2 has particles.
                            if (this.state.track == 2) {
                                this.updateParticles();
                            }
                        }
                    }
                    // Sixty seconds without a key press during a race opens the idle screen with a
                    // 150 ms delay. The idle base moves forward so the count restarts.
                    this.nowMillis = System.currentTimeMillis();
                    this.idleMillis = this.nowMillis - this.lastInputMillis;
                    if (this.idleMillis >= 60000L && !this.pausedMenu && this.state.hintShown) {
                        this.lastInputMillis += this.idleMillis;
                        this.pausedMenu = true;
                        this.sleepMillis = 150;
                    }
                    // The idle animation steps once per pass: the sprite moves 15 pixels left
                    // until it passes -177 and then jumps back to 240, while the frame repeats 0,
                    // 1, 2.
                    if (this.pausedMenu) {
                        this.menuX = this.menuX > -177 ? (this.menuX -= 15) : 240;
                        this.menuFrame = this.menuFrame < 2 ? (byte)(this.menuFrame + 1) : 0;
                    }
                    // Sleep first, then repaint and serviceRepaints; serviceRepaints waits for
                    // paint, so each pass's drawing completes before the next update starts.
                    this.pauseThread(this.sleepMillis);
                    this.repaint();
                    this.serviceRepaints();
                    // Thirty victory frames after the player finished, the game stops as not
                    // resumable, so the next loadLevel starts fresh.
                    if (this.state.finished[0] && this.victoryFrames >= 30 && !this.state.stopped) {
                        this.state.inProgress = false;
                        this.stopPending = true;
                        this.state.stopped = true;
                    }
                }
                catch (Exception ex) {
                    // Errors in a pass are printed, and the loop continues with the next pass.
                    System.out.println("error in gamecanvas run");
                    ex.printStackTrace();
                }
            }
            // Saves both the general data and this mode's game data, lets the MIDlet refresh its
            // screen, then blocks until a notify; startGame alone does not wake it.
            if (this.stopPending) {
                this.state.saveAll(false);
                this.state.saveGameData(this.state.raceMode);
                this.midlet.refreshScreen();
                this.stopPending = false;
                this.pauseThread(0);
            }
        }
    }

    /**
     * Waits on this canvas's monitor. 0 waits until notified, -1 notifies instead of waiting, and
     * any other value waits up to that many milliseconds. Interruptions are printed and ignored.
     */
    private void pauseThread(int milliseconds) {
        try {
            synchronized (this) {
                if (milliseconds == 0) {
                    this.wait();
                } else if (milliseconds == -1) {
                    this.notify();
                } else {
                    this.wait(milliseconds);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the overlay layer over the window that paint computed. Cells with 0 are skipped and
     * others draw tile value - 1, so the overlay covers the cars drawn before it.
     */
    private void drawMap(Graphics g) {
        try {
            this.drawX = this.scrollPixelX;
            this.drawY = this.scrollPixelY;
            this.tileIndex = 0;
            for (this.rowIndex = this.firstRow; this.rowIndex < this.lastRow; ++this.rowIndex) {
                for (this.colIndex = this.firstCol; this.colIndex < this.lastCol; ++this.colIndex) {
                    this.tileIndex = this.roadMap[this.rowIndex][this.colIndex];
                    if (this.tileIndex > 0) {
                        --this.tileIndex;
                        this.drawTile(g, this.trackImage, this.tileWidth, this.tileWidth, this.drawX, this.drawY, this.tileIndex);
                    }
                    this.drawX += this.tileWidth;
                }
                this.drawY += this.tileHeight;
                this.drawX = this.scrollPixelX;
            }
        }
        catch (ArithmeticException e) {
        }
    }

    /**
     * Start sequence drawn before the race, in three stages A, B and C. Each stage fills a green
     * square of side lastRace for every 1 in its 5×3 pattern. lastRace grows by one per call, and
     * a stage ends once it reaches 12, after which the next stage starts at size 1 in the same
     * call. The end of stage C sets hintShown, restarts the clock base and clears the stage flags.
     * state.difficulty and state.laps serve here only as row and column counters and are left at
     * 0.
     */
    private void drawTransition(Graphics g) {
        g.setColor(23, 222, 18);
        if (!this.state.tutorialDone) {
            while (this.state.difficulty < 5) {
                while (this.state.laps < 3) {
                    if (this.wipePatternA[this.state.difficulty][this.state.laps] == 1) {
                        // Cell (row r, column c) of size s is placed at x = 120 - s + c*s and y =
                        // 160 - 2s + r*s. For s = 10 the columns start at x 110, 120 and 130, and
                        // the rows at y 140 to 180.
                        g.fillRect(120 - 1 * this.state.lastRace + this.state.laps * this.state.lastRace, 160 - 2 * this.state.lastRace + this.state.difficulty * this.state.lastRace, this.state.lastRace, this.state.lastRace);
                    }
                    ++this.state.laps;
                }
                this.state.laps = 0;
                ++this.state.difficulty;
            }
            if (this.state.lastRace >= 12) {
                this.state.tutorialDone = true;
                this.state.lastRace = 1;
            }
            this.state.difficulty = 0;
            this.state.laps = 0;
        }
        if (this.state.tutorialDone && !this.state.gearsShown) {
            while (this.state.difficulty < 5) {
                while (this.state.laps < 3) {
                    if (this.wipePatternB[this.state.difficulty][this.state.laps] == 1) {
                        g.fillRect(120 - 1 * this.state.lastRace + this.state.laps * this.state.lastRace, 160 - 2 * this.state.lastRace + this.state.difficulty * this.state.lastRace, this.state.lastRace, this.state.lastRace);
                    }
                    ++this.state.laps;
                }
                this.state.laps = 0;
                ++this.state.difficulty;
            }
            if (this.state.lastRace >= 12) {
                this.state.gearsShown = true;
                this.state.lastRace = 1;
            }
            this.state.difficulty = 0;
            this.state.laps = 0;
        }
        if (this.state.tutorialDone && this.state.gearsShown && !this.state.hintShown) {
            while (this.state.difficulty < 5) {
                while (this.state.laps < 3) {
                    if (this.wipePatternC[this.state.difficulty][this.state.laps] == 1) {
                        g.fillRect(120 - 1 * this.state.lastRace + this.state.laps * this.state.lastRace, 160 - 2 * this.state.lastRace + this.state.difficulty * this.state.lastRace, this.state.lastRace, this.state.lastRace);
                    }
                    ++this.state.laps;
                }
                this.state.laps = 0;
                ++this.state.difficulty;
            }
            if (this.state.lastRace >= 12) {
                this.state.hintShown = true;
                this.lastTimerMillis = System.currentTimeMillis();
                this.state.tutorialDone = false;
                this.state.gearsShown = false;
                this.state.lastRace = 1;
            }
            this.state.difficulty = 0;
            this.state.laps = 0;
        }
        ++this.state.lastRace;
    }

    /**
     * Splits each clock field into tens and units for the digit sprites: 7 becomes 0 and 7, and 45
     * becomes 4 and 5.
     */
    private void updateTimeDigits() {
        if (this.state.raceTime[0] < 10) {
            this.timeDigits[0] = 0;
            this.timeDigits[1] = this.state.raceTime[0];
        } else {
            this.timeDigits[0] = (byte)(this.state.raceTime[0] / 10);
            this.timeDigits[1] = (byte)(this.state.raceTime[0] % 10);
        }
        if (this.state.raceTime[1] < 10) {
            this.timeDigits[2] = 0;
            this.timeDigits[3] = this.state.raceTime[1];
        } else {
            this.timeDigits[2] = (byte)(this.state.raceTime[1] / 10);
            this.timeDigits[3] = (byte)(this.state.raceTime[1] % 10);
        }
        if (this.state.raceTime[2] < 10) {
            this.timeDigits[4] = 0;
            this.timeDigits[5] = this.state.raceTime[2];
        } else {
            this.timeDigits[4] = (byte)(this.state.raceTime[2] / 10);
            this.timeDigits[5] = (byte)(this.state.raceTime[2] % 10);
        }
    }

    /**
     * Fills each live particle as a circle with diameter equal to its size, whose bounding box
     * ends at (x, y). A size of 0 marks a slot waiting to respawn. The caller sets the colour.
     */
    private static void drawParticles(int[][] particles, Graphics g) {
        for (int i = 0; i < 15; ++i) {
            if (particles[i][2] == 0) continue;
            int dim = particles[i][2];
            g.fillArc(particles[i][0] - dim, particles[i][1] - dim, dim, dim, 0, 360);
        }
    }

    /**
     * Respawns spent particles at a random point with size 5, and drifts live ones one pixel left
     * and one down per pass. particleTick counts visits across all particles, so one visit in
     * seven shrinks the particle visited: with the tick at 6, the next live particle loses 1 and
     * the count restarts.
     */
    private void updateParticles() {
        for (int i = 0; i < 15; ++i) {
            if (this.particles[i][2] == 0) {
                this.particles[i][0] = this.random.nextInRange(0, 240);
                this.particles[i][1] = this.random.nextInRange(0, 300);
                this.particles[i][2] = 5;
                continue;
            }
            --this.particles[i][0];
            ++this.particles[i][1];
            if (this.particleTick > 5) {
                --this.particles[i][2];
                this.particleTick = 0;
                continue;
            }
            ++this.particleTick;
        }
    }

    /**
     * Draws one frame in layers. When the idle screen is up, only that screen is drawn. Otherwise
     * the layers are base tiles, a white bar, the cars, overlay tiles, particles on track 2, the
     * start sequence until it ends, the status bar, and then a victory screen or the result panel.
     * Nothing is drawn while the level is being rebuilt.
     */
    public final void paint(Graphics g) {
        try {
            DragRacing.reset();
            // Font.getFont(0, 1, 8) is the system face, bold style, small size.
            g.setFont(Font.getFont(0, 1, 8));
            if (this.pausedMenu) {
                // The idle images are created on first use; keyPressed frees them when the screen
                // closes.
                if (this.menuBackgrounds == null) {
                    this.menuBackgrounds = new Image[3];
                    for (int i = 0; i < 3; ++i) {
                        this.menuBackgrounds[i] = Image.createImage(new StringBuffer().append("/").append(i + 1).append(".jpg").toString());
                    }
                }
                if (this.menuCarImage == null) {
                    this.menuCarImage = Image.createImage("/menucar.png");
                }
                g.drawImage(this.menuBackgrounds[this.menuFrame], 0, 0, 0);
                // The strip holds 177×40 frames and uses the same frame number as the background.
                GameCanvas.drawNumberSprite(g, this.menuCarImage, 177, 40, this.menuX, 279, this.menuFrame);
                return;
            }
            if (!this.mapReady) {
                return;
            }
            try {
                // Visible window from the scroll offsets. mapY -100 gives firstRow 6, drawn at y
                // -4, and lastRow 28, capped at 60. mapX -50 gives column 3, stepped back one to 2
                // and drawn from x -18, with lastCol 20, capped at 40.
                this.firstRow = this.state.mapY < 0 ? -this.state.mapY / this.tileHeight : 0;
                this.scrollPixelY = this.state.mapY + this.firstRow * this.tileHeight;
                this.lastRow = this.firstRow + this.screenHeight / this.tileHeight + 2;
                this.lastRow = this.lastRow <= this.mapRows ? this.lastRow : this.mapRows;
                this.firstCol = this.state.mapX < 0 ? -this.state.mapX / this.tileWidth : 0;
                this.firstCol -= this.firstCol > 0 ? 1 : 0;
                this.scrollPixelX = this.state.mapX + this.firstCol * this.tileWidth;
                this.lastCol = this.firstCol + this.screenWidth / this.tileWidth + 3;
                this.lastCol = this.lastCol <= this.mapCols ? this.lastCol : this.mapCols;
                this.carTiles = this.trackImageWidth / this.tileWidth;
                this.drawX = this.scrollPixelX;
                this.drawY = this.scrollPixelY;
                this.tileIndex = 0;
                this.rowIndex = this.firstRow;
                while (this.rowIndex < this.lastRow) {
                    this.colIndex = this.firstCol;
                    while (this.colIndex < this.lastCol) {
                        // Every base cell is drawn as its value minus 1; this layer has no empty
                        // marker.
                        this.tileIndex = this.terrainMap[this.rowIndex][this.colIndex];
                        this.tileIndex--;
                        this.drawTile(g, this.trackImage, this.tileWidth, this.tileWidth, this.drawX, this.drawY, this.tileIndex);
                        ++this.colIndex;
                        this.drawX += this.tileWidth;
                    }
                    ++this.rowIndex;
                    this.drawY += this.tileHeight;
                    this.drawX = this.scrollPixelX;
                }
                g.setColor(255, 255, 255);
                // A 96×4 white bar along the top of row 9 across columns 1 to 6, placed in world
                // space and shifted by the view. These are the cells where row 9 counts as the
                // player's lap checkpoint.
                g.fillRect(this.tileWidth - this.state.viewX, 9 * this.tileHeight - this.state.viewY, 6 * this.tileWidth, 4);
            }
            catch (ArithmeticException ex) {
                System.out.println(new StringBuffer().append("11111 ").append(this.tileIndex).append(" ").append(this.carTiles).toString());
            }
            g.setColor(255, 0, 0);
            // Computer cars are stored in world coordinates and drawn minus the view offset, while
            // the player is stored and drawn in screen coordinates. Each car's frame is its angle.
            if (this.state.raceMode) {
                for (this.rowIndex = 0; this.rowIndex < 3; ++this.rowIndex) {
                    GameCanvas.drawNumberSprite(g, this.carImages[this.rowIndex], this.carWidth, this.carHeight, this.state.carX[this.rowIndex + 1] - this.state.viewX, this.state.carY[this.rowIndex + 1] - this.state.viewY, this.state.carStars[this.rowIndex + 1]);
                }
            }
            GameCanvas.drawNumberSprite(g, this.carImage, this.carWidth, this.carHeight, this.state.carX[0], this.state.carY[0], this.state.carStars[0]);
            // The overlay is drawn after the cars so that its tiles cover them.
            this.drawMap(g);
            // Particles are drawn in white, and only on the track that run updates them for.
            if (this.state.track == 2) {
                g.setColor(255, 255, 255);
                GameCanvas.drawParticles(this.particles, g);
            }
            if (!this.state.hintShown) {
                this.drawTransition(g);
            }
            this.drawStatusBar(g);
            // A track 4 winner sees the victory screen only when no custom track is stored;
            // loadCustomTrack is called on every such frame to check.
            if (this.state.finished[0] && this.state.position[0] == 1 && this.state.track == 4 && this.victoryFrames < 30) {
                this.state.loadCustomTrack();
                if (this.state.customTrackHeader == null) {
                    this.drawVictoryScreen(g);
                    ++this.victoryFrames;
                }
            }
            // A track 5 winner gets the victory screen. Otherwise, once the player has finished
            // and before any victory frame, the result panel is drawn. victoryFrames counts up to
            // 30, and run then stops the game.
            if (this.state.finished[0] && this.state.position[0] == 1 && this.state.track == 5 && this.victoryFrames < 30) {
                this.drawVictoryScreen(g);
                ++this.victoryFrames;
            } else if (this.state.finished[0] && this.victoryFrames == 1) {
                this.drawResultPanel(g);
            }
        }
        catch (Exception ex) {
            System.out.println("error in gamecanvas paint");
            ex.printStackTrace();
        }
    }

    /**
     * Lifting a touch from any of the three bottom control areas (brake x 100-150, left x 0-50,
     * right x 190-240) counts as a key release. keyReleased ignores the code, so 1 only marks the
     * release.
     */
    protected final void pointerReleased(int x, int y) {
        if (x >= 100 && x <= 150 && y >= 320 && y <= 375) {
            this.keyReleased(1);
        }
        if (x >= 0 && x <= 50 && y >= 324 && y <= 400) {
            this.keyReleased(1);
        }
        if (x >= 190 && x <= 240 && y >= 320 && y <= 400) {
            this.keyReleased(1);
        }
    }

    /**
     * Maps touch areas to key codes: bottom centre to brake (-2), bottom left to turn left (-3),
     * bottom right to turn right (-4), and the top-right 40×40 square to stop (-7). The centre
     * band x 37-212, y 150-200 sends the advance key (53), but only once the result panel has
     * shown its prompt.
     */
    protected final void pointerPressed(int x, int y) {
        if (x >= 100 && x <= 150 && y >= 320 && y <= 375) {
            this.keyPressed(-2);
        }
        if (x >= 0 && x <= 50 && y >= 324 && y <= 400) {
            this.keyPressed(-3);
        }
        if (x >= 190 && x <= 240 && y >= 320 && y <= 400) {
            this.keyPressed(-4);
        }
        if (x >= 200 && x <= 240 && y >= 0 && y <= 40) {
            this.keyPressed(-7);
        }
        if (x >= 37 && x <= 212 && y >= 150 && y <= 200 && this.retryReady) {
            this.keyPressed(53);
        }
    }

    /**
     * End-of-race panel over tiles 2-12 × 7-11. It draws three rounded outlines, tiles the block
     * image across that area (x << 4 is x*16), then writes the name, the time and, in race mode,
     * the position, centred at x 120 with anchor 17 (TOP | HCENTER). The prompt blinks by being
     * drawn on every other call. A race winner or time-trial finisher is offered the next track
     * and everyone else a retry, and the first drawn prompt enables the touch area in
     * pointerPressed.
     */
    private void drawResultPanel(Graphics g) {
        g.setColor(38, 142, 1);
        g.drawRoundRect(2 * this.tileWidth - 1, 7 * this.tileHeight - 1, 11 * this.tileWidth + 2, 5 * this.tileHeight + 2, 20, 20);
        g.setColor(18, 64, 1);
        g.drawRoundRect(2 * this.tileWidth, 7 * this.tileHeight, 11 * this.tileWidth, 5 * this.tileHeight, 2, 2);
        g.setColor(45, 217, 1);
        g.drawRoundRect(2 * this.tileWidth + 1, 7 * this.tileHeight + 1, 11 * this.tileWidth - 2, 5 * this.tileHeight - 2, 15, 15);
        ++this.minCornerY;
        for (int y = 7; y < 12; ++y) {
            for (int x = 2; x < 13; ++x) {
                g.drawImage(this.blockImage, x << 4, y << 4, 0);
            }
        }
        FontRenderer.drawText(g, new StringBuffer().append(this.state.playerName).append("   Time taken").toString(), 120, 7 * this.tileHeight + 8, 17);
        // The time is written as three two-digit groups, for example 01 : 23 : 45.
        FontRenderer.drawText(g, new StringBuffer().append(this.timeDigits[0]).append("").append(this.timeDigits[1]).append(" : ").append(this.timeDigits[2]).append("").append(this.timeDigits[3]).append(" : ").append(this.timeDigits[4]).append("").append(this.timeDigits[5]).toString(), 120, 8 * this.tileHeight + 8, 17);
        if (this.state.raceMode) {
            FontRenderer.drawText(g, new StringBuffer().append("Position : ").append(this.state.position[0]).toString(), 120, 9 * this.tileHeight + 8, 17);
        }
        // The same winner test as keyPressed, so the prompt matches what the advance key will do.
        if (this.state.raceMode && this.state.position[0] == 1 || !this.state.raceMode) {
            if (this.blinkState) {
                FontRenderer.drawText(g, "Press key for next track", 120, 10 * this.tileHeight + 12, 17);
                this.retryReady = true;
                this.blinkState = false;
            } else {
                this.blinkState = true;
            }
        } else if (this.blinkState) {
            FontRenderer.drawText(g, "Touch to try again", 120, 10 * this.tileHeight + 12, 17);
            this.blinkState = false;
            this.retryReady = true;
        } else {
            this.blinkState = true;
        }
    }

    /**
     * Full-screen victory picture with a second image from y 200, plus the player's name and time
     * centred at y 264 and 280. Both images are created from resources on every call, and a load
     * failure silently skips the rest.
     */
    private void drawVictoryScreen(Graphics g) {
        try {
            g.drawImage(Image.createImage("/1.jpg"), 0, 0, 0);
            g.drawImage(Image.createImage("/cong.png"), 0, 200, 0);
            FontRenderer.drawText(g, new StringBuffer().append(this.state.playerName).append("   Time taken").toString(), 120, 17 * this.tileHeight - 8, 17);
            FontRenderer.drawText(g, new StringBuffer().append(this.timeDigits[0]).append("").append(this.timeDigits[1]).append(" : ").append(this.timeDigits[2]).append("").append(this.timeDigits[3]).append(" : ").append(this.timeDigits[4]).append("").append(this.timeDigits[5]).toString(), 120, 18 * this.tileHeight - 8, 17);
        }
        catch (IOException e) {
        }
    }

    /**
     * Bottom bar: a black box holds the speed gauge, with one bar image per speed point spaced 2
     * pixels apart from x 40. Speed 44 reaches x 126, inside the box from 38 to 128, and zero or
     * negative speed draws no bars. penalImage is anchored at the bottom-left (36 is BOTTOM |
     * LEFT), followed by the lap counter and the six clock digits.
     */
    private void drawStatusBar(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(38, 303, 90, 17);
        for (int i = 0; i < this.state.speed; ++i) {
            g.drawImage(this.speedBarImage, 40 + (i << 1), 318, 36);
        }
        g.drawImage(this.penalImage, 0, 319, 36);
        if (this.state.raceMode) {
            // Lap counter: the left frame is lapsDone[0] until the laps are done and then raceLaps
            // - 1, the same frame used for the total after the slash. Time trials show frame 0 on
            // both sides.
            if (this.state.lapsDone[0] < this.state.raceLaps) {
                GameCanvas.drawNumberSprite(g, this.numberImage, 7, 7, 20, 308, this.state.lapsDone[0]);
            } else {
                GameCanvas.drawNumberSprite(g, this.numberImage, 7, 7, 20, 308, this.state.raceLaps - 1);
            }
            g.setColor(0, 0, 0);
            // Font.getFont(32, 0, 8) is the proportional face, plain style, small size.
            g.setFont(Font.getFont(32, 0, 8));
            g.drawString("/", 24, 318, 36);
            GameCanvas.drawNumberSprite(g, this.numberImage, 7, 7, 31, 308, this.state.raceLaps - 1);
        } else {
            GameCanvas.drawNumberSprite(g, this.numberImage, 7, 7, 20, 308, 0);
            g.setColor(0, 0, 0);
            g.setFont(Font.getFont(32, 0, 8));
            g.drawString("/", 24, 318, 36);
            GameCanvas.drawNumberSprite(g, this.numberImage, 7, 7, 31, 308, 0);
        }
        // Clock digits come in pairs 16 pixels apart with 18 pixels between pairs, each a 14-pixel
        // frame of the digit strip.
        GameCanvas.drawNumberSprite(g, this.digitalImage, 14, 14, 139, 304, this.timeDigits[0]);
        GameCanvas.drawNumberSprite(g, this.digitalImage, 14, 14, 155, 304, this.timeDigits[1]);
        GameCanvas.drawNumberSprite(g, this.digitalImage, 14, 14, 173, 304, this.timeDigits[2]);
        GameCanvas.drawNumberSprite(g, this.digitalImage, 14, 14, 189, 304, this.timeDigits[3]);
        GameCanvas.drawNumberSprite(g, this.digitalImage, 14, 14, 207, 304, this.timeDigits[4]);
        GameCanvas.drawNumberSprite(g, this.digitalImage, 14, 14, 223, 304, this.timeDigits[5]);
    }

    /**
     * Moves the map horizontally only if mapX stays between 240 - 640 = -400 and 0, so the map
     * keeps covering the screen, and reports whether it moved. From mapX -398, a move of -4 would
     * give -402 and is refused, so run moves the car on screen instead.
     */
    private boolean shiftScrollX(int amount) {
        int nextX = this.state.mapX + amount;
        if (nextX <= 0 && nextX + this.mapPixelWidth >= this.screenWidth) {
            this.state.mapX += amount;
            return true;
        }
        return false;
    }

    /**
     * Vertical counterpart, keeping mapY between 320 - 960 = -640 and 0.
     */
    private boolean shiftScrollY(int amount) {
        int nextY = this.state.mapY + amount;
        if (nextY <= 0 && nextY + this.mapPixelHeight >= this.screenHeight) {
            this.state.mapY += amount;
            return true;
        }
        return false;
    }
}
