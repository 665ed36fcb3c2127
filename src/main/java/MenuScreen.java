/*
 * Draws a full-screen menu for a racing game and turns key and touch input into list navigation or
 * listener callbacks. paint draws the list rows plus the extra panels for the current
 * game.screenId: car stats, track preview, key help, name keypad or a cell pattern. A background
 * thread, started from showNotify, advances the animation state (arrow wobble, headlight bounce,
 * car frame, panel slide-in and the idle scroll) and repaints every 3 or 5 ms while visible; it
 * parks on this object's monitor when hidden. hideNotify drops the images and showNotify reloads
 * them, so paint relies on showNotify having run first. Commands are kept in two soft-key slots,
 * and keyPressed delivers them to the listener.
 */
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A full-screen menu component. This is essentially a J2ME List drawn within a
 * full-screen Canvas element.
 *
 */
public class MenuScreen extends Canvas implements Runnable {

    //<editor-fold defaultstate="collapsed" desc=" initialization ">
    public int screenWidth =240;
    /**
     * The derived fields below are computed once at construction from these two values, so
     * changing screenWidth or screenHeight later does not move listTop, the row sizes or
     * panelOffsets.
     */
    public int screenHeight=400;
    public int maxItems = 20;
    /**
     * y of the first list row: 400/3 + 5 = 133 + 5 = 138. paint places row n at 138 + n*37.
     */
    public int listTop = (screenHeight/3)+5;
    public int cellWidth = screenWidth/6;
    /**
     * 400/15 = 26 px. With itemPadding 11, each list row takes 37 px in paint and in the touch
     * bands of pointerPressed.
     */
    public int rowHeight = screenHeight/15;
    Thread thread;
    public DragRacing game; // game screen
    /**
     * Receives FIRE, OK and Back from keyPressed. fallbackListener is tried only on FIRE, and only
     * when this field is null.
     */
    CommandListener selectListener; // command listeners
    CommandListener fallbackListener; // command listeners
    String title;
    public String statusText = "";
    Image[] trackImages;
    int itemCount = 0;
    int selectedIndex = 0;
    int drawAnchor = Graphics.TOP | Graphics.LEFT;
    /**
     * Fixed capacity of maxItems (20). addItem writes past the end with no check, so a 21st item
     * throws ArrayIndexOutOfBoundsException.
     */
    String[] items = new String[maxItems];
    /**
     * Inclusive range of item indices that paint draws. addItem and updateVisibleWindow keep it at
     * most visibleCount rows wide and within 0..itemCount-1.
     */
    int firstVisible = 0;
    int lastVisible = 0;
    byte tileWidth = 16;
    byte tileHeight = 16;
    /**
     * Each frame of a car sprite strip is 31 px wide. drawClippedImage picks frame carFrame by
     * shifting the strip left by 31*carFrame.
     */
    byte carWidth = 31;
    byte carHeight = 31;
    Command primaryCommand;
    Command secondaryCommand;
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int itemPadding = 11; // Number of pixels between items
    /**
     * Rows that fit under listTop: (400 - 138) / 37 = 262 / 37 = 7 (integer division).
     */
    int visibleCount = (screenHeight - listTop) / (itemPadding+rowHeight);
    Image backgroundImage = null;
    Image headlightImage;
    Image reflectionImage;
    Image blockImage;
    Image lockImage;
    Image leftArrowImage;
    Image rightArrowImage;
    Image[] backgroundImages;
    Image titleImage;
    Image commandImage;
    // Other stuff
    boolean visible;
    long lastInputTime;   // Last time we pressed a key
    long currentTime;     // Current time
    long idleTime;        // time elapsed between lastInputTime and currentTime
    short textAnchor = Graphics.TOP | Graphics.HCENTER;
    int textWidth=144;
    int frameDelay=60;
    int pauseFrames=30;
    int speedX=1;
    int speedY=1;
    int leftCarDx;          //current x shift
    int leftCarDy;          //current y shift
    int rightCarDx;         //current x shift
    int rightCarDy;         //current y shift
    int pendingIndex = 0;
    byte bounceLevel = 0;
    byte maxCarIndex = 3;
    byte menuCount = 3;
    public Image[] carImages;
    public Image nextButtonImage;
    public Image prevButtonImage;
    public Image menuCarImage;
    public Image accelIcon;
    public Image gripIcon;
    public Image steeringIcon;
    public Image barImage;
    public short selectedSlot = 0;
    MultiTapTextBox keypad;
    public boolean bouncing = false;
    /**
     * Seven (dx, dy) pairs that run applies one per frame. paint uses both numbers of each pair as
     * x shifts: leftCarDx and leftCarDy move the two right-pointing arrows, and rightCarDx and
     * rightCarDy move the two left-pointing ones. This makes the arrows beside the selected row
     * wobble.
     */
    public byte[][] leftCarOffsets = new byte[][] {
        new byte[] {6, 2}, new byte[] {4, 2}, new byte[] {-4, -2}, new byte[] {-6, -2}, new byte[] {2, -2}, new byte[] {2, -2}, new byte[] {14, -2}};
    /**
     * Mirrors leftCarOffsets entry by entry with the signs flipped, so the arrows on the two sides
     * of the selected label move in opposite directions.
     */
    public byte[][] rightCarOffsets = new byte[][] {
            new byte[] {-6, -2}, new byte[] {-4, -2}, new byte[] {4, 2}, new byte[] {6, 2}, new byte[] {-2, 2}, new byte[] {-2, 2}, new byte[] {-14, 2}
                                            ,};
    /**
     * Index into carImages and the three bar arrays. Left and right wrap it within 0..maxCarIndex,
     * which is 3, or 4 once a custom car image is built in paint.
     */
    public byte selectedCar = 0;
    /**
     * Strip frame 0..31 for the selected car. run counts it down by one per frame and wraps from 0
     * back to 31.
     */
    public byte carFrame = 0;
    /**
     * Three parallel rows searched by loadTrackParams: row 0 holds screen ids, row 1 segmentCount
     * and row 2 segmentStart. For example, screenId 10 is column 1, so it gives count 1 and start
     * 12.
     */
    int[][] trackTable = new int[][] {
            new int[] {1, 10, 101, 1010, 10100, 101000, 11, 111, 1110, 11100, 111000, 1110000, 12, 122, 1220, 121, 1210, 13, 14, 15, 151, 1511},
            new int[] {1, 1, 2, 2, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
    new int[] {2, 12, 4, 8, 22, 16, 12, 20, 4, 8, 22, 16, 12, 2, 2, 2, 2, 2, 14, 14, 12, 24}};
    int segmentCount;
    int segmentStart;
    /**
     * x offsets of the three panels paint draws. Every select, OK or Back sets them back to +240,
     * -240 and +240, and run slides them 16 px per frame toward 0. That is 15 frames, since 240/16
     * = 15.
     */
    int[] panelOffsets = {screenWidth, -screenWidth, screenWidth};//panel offsets

    /**
     * Panel whose offset the current drawing uses. paint resets it to 0, then raises it once per
     * segment pair it draws.
     */
    int panelIndex = 0;
    /**
     * cellStartX, cellStartY, cellWidths and cellHeights are parallel arrays in 16-px tiles, used
     * in pairs. An even index gives a rounded outline at (startX, startY) of size width×height.
     * The next, odd index gives a block-tile grid covering columns startX..width-1 and rows
     * startY..height-1. Example: entry 0 is an outline at x=16, y=64, size 208×32 px; entry 1
     * fills columns 1–13 of rows 4–5.
     */
    byte[] cellStartX = { 1, 1, 1, 1, 1, 1, 10, 10, 1, 1, 8, 8, 1, 1, 1,
                            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    byte[] cellStartY = { 4, 4, 7, 7, 7, 7, 15, 15, 7, 7, 15, 15, 7, 7, 7,
                            7, 7, 7, 15, 15, 7, 7, 7, 7, 7, 7};
    byte[] cellWidths = { 13, 14, 13, 14, 11, 12, 4, 14, 10, 11, 6, 14, 13, 14,
                            13, 14, 8, 9, 13, 14, 6, 7, 11, 12, 13, 14};
    byte[] cellHeights = { 2, 6, 12, 19, 7, 14, 3, 18, 7, 14, 4, 19, 4, 11,
                            6, 13, 2, 9, 2, 17, 4, 11, 5, 12, 8, 15};
    /**
     * Indexed by menuIndex-1. Slot 4 starts empty and run fills it from the custom track data.
     */
    String[] trackDescriptions = new String[] {
        "Race through the forest which is full of lush greenery. But lookout for the deadly twists and turns.",
        "Slide and ride through the dangerous and slippery Ice. This track will definitely cool you off.",
        "Ride through this burning hot track as you race for victory. Watchout for those desert storms.",
        "Race through the countryside filled with trees and curves. Lookout for the Pedestrians.",
        ""
    };
    /**
     * 1-based track position on the track screens. Left and right wrap it within 1..menuCount+1,
     * so 1..4 normally and 1..5 once run finds a custom track.
     */
    byte menuIndex = 1; // current track

    /**
     * Five rows of three cells each, where 1 marks a filled cell. drawPatternPage chooses one of
     * the four grids by patternPage.
     */
    final byte[][] patternOne = new byte[][] { new byte[] { 1,1,0 }, new byte[] { 0,1,0 },
         new byte[] { 0,1,0 }, new byte[] { 0,1,0 }, new byte[] { 0,1,0 }};
    final byte[][] patternTwo = new byte[][] { new byte[] { 1,1,1 }, new byte[] { 0,0,1 },
         new byte[] { 1,1,1 }, new byte[] { 1,0,0 }, new byte[] { 1,1,1 }};
    final byte[][] patternThree = new byte[][] { new byte[] { 1,1,1 }, new byte[] { 0,0,1 },
         new byte[] { 1,1,1 }, new byte[] { 0,0,1 }, new byte[] { 1,1,1 }};
    final byte[][] patternFour = new byte[][] { new byte[] { 1,0,1 }, new byte[] { 1,0,1 },
         new byte[] { 1,1,1 }, new byte[] { 0,0,1 }, new byte[] { 0,0,1 }};
    /**
     * Per-car bar lengths in 16-px tiles, indexed by selectedCar. Each of the three bar arrays has
     * five entries, one per car slot including the custom slot 4.
     */
    byte[] steeringBars = new byte[] { 4,3,5,2,5 };
    byte[] accelBars = new byte[] { 5,4,5,4,5 };
    byte[] gripBars = new byte[] { 4,6,3,5,3 };
    /**
     * True while panel 0 is still sliding in. keyPressed ignores all navigation and selection
     * while it is set.
     */
    public boolean panelsSliding = false;
    int offsetIndex=0;
    /**
     * Set by run after 40 s without input. It switches paint to the scrolling-car animation, and
     * the next key only clears it.
     */
    boolean idleExpired;
    int waitMillis;
    boolean started = false;
    boolean resetPending = false;
    boolean resetDone=false;
    int menuFlag = 0;
    int frameTick = 0;
    /**
     * x of the scrolling car in the idle animation. It moves 15 px left every fifth tick: 240,
     * 225, …, -165, -180. Once it is at -180 (no longer above -177, the width of the strip frame),
     * it jumps back to 240.
     */
    int scrollX=240;
    /**
     * Cycles 0, 1, 2 in the idle animation. It picks both the background image and the frame of
     * the scrolling car strip.
     */
    byte backgroundFrame=0;
    int rowIndex;
    int colIndex;
    int cellSize = 8;
    /**
     * Page 1..4 shown by drawPatternPage. Left and right wrap it on screen 111.
     */
    byte patternPage = 1;
    byte pendingCell = 0;
    byte pendingMode = 0;
    String pendingText = "";
    String pendingLabel = "";
    int actionState=12;
    int pendingCounter = 0;
    String photosDirectory = System.getProperty("fileconn.dir.photos");
    HttpConnection connection = null;
    //</editor-fold>

    /** Constructs a menu with the given title. */
    public MenuScreen(String title, DragRacing game) {

        System.out.println("fffffffff");
        this.title = title;
       this.game = game;
       DragRacing.setFullScreen(this);
       // This first keypad only lasts until the first sliding frame. run then rebuilds it each
       // frame with its own arguments, with x tracking panel 1.
       keypad = new MultiTapTextBox(32,122,90,20,8,0,game);
    }

    /* method to  clip and draw image */
    public void drawClippedImage(Graphics g, Image src, int xSpan, int ySpan,
            int x, int y, int frame, boolean centerAL) {
        // Draws one frame of a horizontal image strip. The strip is shifted left by frame*xSpan
        // and clipped to an xSpan-wide window, so frame 2 of a 66-px strip is drawn at x-132. The
        // clip is 2 px taller than ySpan. Afterwards the clip is reset to the whole screen, so any
        // clip a caller set earlier is lost.
        g.setClip(x, y, xSpan, ySpan + 2);
        g.drawImage(src, x - (xSpan * frame), y, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }//end function drawClippedImage
    /**
     * Asks the platform for a repaint; the drawing happens later in paint.
     */
    public void refresh() {
        System.out.println("gggggggggg");
       repaint(); // repaint now
    }

    public void run() {

        // The loop continues only while the thread field still refers to this thread. Replacing or
        // clearing that field ends it after the current pass.
        Thread thisThread = Thread.currentThread();
        while (thisThread == thread) {
            try {
                if (visible) {
                    // Entries 0–6 are applied as offsetIndex goes from 0 to 7. On the next frame
                    // index 7 resets to 0 and applies entry 0 without advancing, so entry 0 is
                    // shown on two frames of every eight-frame cycle.
                    if (offsetIndex < 7) {
                        leftCarDx = (int) leftCarOffsets[offsetIndex][0];
                        leftCarDy = (int) leftCarOffsets[offsetIndex][1];
                        rightCarDx = (int) rightCarOffsets[offsetIndex][0];
                        rightCarDy = (int) rightCarOffsets[offsetIndex][1];
                        offsetIndex += 1;
                    } else {
                        offsetIndex = 0;
                        leftCarDx = (int) leftCarOffsets[offsetIndex][0];
                        leftCarDy = (int) leftCarOffsets[offsetIndex][1];
                        rightCarDx = (int) rightCarOffsets[offsetIndex][0];
                        rightCarDy = (int) rightCarOffsets[offsetIndex][1];
                    }
                    // On every third tick the bounce climbs 0→1→2→3. At 3 the first branch fails,
                    // the level drops and bouncing is set, so it falls 3→2→1→0, clears bouncing
                    // and climbs again. frameTick only advances on settled frames, so while the
                    // panels slide this test gives the same result on every frame.
                    if (frameTick % 3 == 0) {
                        if (bounceLevel < 3 && !bouncing) {
                            bounceLevel += 1;
                        } else if (bounceLevel > 0) {
                            bounceLevel -= 1;
                            bouncing = true;
                        }
                        if (bounceLevel == 0) {
                            bouncing = false;
                        }
                    }
                    // The lower bound wraps 0 back to 31. The upper check only matters if carFrame
                    // was set above 31 elsewhere.
                    carFrame -= 1;
                    if (carFrame < 0) {
                        carFrame = 31;
                    } else if (carFrame > 31) {
                        carFrame = 0;
                    }
                    // Panels 0 and 2 move left and panel 1 moves right, 16 px per frame, until
                    // each reaches 0. Starting from ±240, each panel gets there in exactly 15
                    // steps.
                    if (panelOffsets[0] >= tileWidth) {
                        panelOffsets[0] -= 16;
                    }
                    if (panelOffsets[1] < 0) {

                        panelOffsets[1] += 16;
                    }
                    if (panelOffsets[2] >= tileWidth) {

                        panelOffsets[2] -= 16;
                    }
                    // After 40 000 ms without input, the idle mode switches on once. lastInputTime
                    // is moved forward to now, so the idle time starts counting again from 0.
                    currentTime = System.currentTimeMillis();
                    idleTime = currentTime - lastInputTime;
                    if (idleTime >= 40000 && !idleExpired) {
                        lastInputTime += idleTime;
                        idleExpired = true;
                    }
                    // The idle animation advances only on ticks divisible by five, which slows the
                    // scroll and background cycle compared with the frame rate.
                    if (idleExpired && frameTick % 5 == 0) {
                        if (scrollX > -177) {
                            scrollX -= 15;
                        } else {
                            scrollX = screenWidth;
                        }
                        if (backgroundFrame < 2) {
                            backgroundFrame += 1;
                        } else {
                            backgroundFrame = 0;
                        }
                    }
                    // While panel 0 is still at 16 or more the slide-in is running. Keys are
                    // ignored via panelsSliding, and the loop waits 3 ms per frame instead of 5. The
                    // keypad is rebuilt each such frame so its x follows panel 1, ending at 42
                    // once panel 1 reaches 0.
                    if (panelOffsets[0] >= tileWidth) {
                        panelsSliding = true;
                        keypad = new MultiTapTextBox(42 + panelOffsets[1], 122, 120, 20, 6, 0, game);
                       waitMillis = 3;
                    } else {
                        panelsSliding = false;
                        waitMillis = 5;
                        // Once reset is requested, the first settled frame records resetDone.
                        if (resetPending) {
                            resetPending = false;
                            panelsSliding = false;
                            resetDone = true;
                        }
                        // Screens 1010 and 11100 show the track descriptions and images. The
                        // custom track is reloaded every settled frame, but its header is parsed
                        // only while trackImages[4] is null, so parsing stops once an image is
                        // built. paint clears that slot when Exit is the right soft key.
                        if (game.screenId == 1010 || game.screenId == 11100) {
                            game.gameData.loadCustomTrack();
                            if (game.gameData.customTrackHeader != null && trackImages[4] == null) {
                                int totalCount =0, counter=0, size=0;
                                int [] offsets = null;
                                int offsetCounter = 0;
                                // Allowing menuIndex up to 5 exposes the fifth description and
                                // track-image slot.
                                menuCount = 4;
                                // The header is a list of integers separated by '#'. The first is
                                // an entry count, and the next count*6 values are section lengths.
                                // For "1#3#4#10#5#20#100", count is 1, offsets gets 6 slots and
                                // the six lengths fill them; any further tokens are ignored.
                                Tokenizer mapDataSplitter = new Tokenizer(game.gameData.customTrackHeader);
                                String tempData;
                                while(!mapDataSplitter.atEnd){
                                    tempData = mapDataSplitter.nextToken('#');
                                    // Empty tokens are skipped and do not advance counter, so
                                    // repeated separators do not shift the positions.
                                    if(!tempData.equals("")&& tempData!=null)
                                    {
                                        if(totalCount==0)
                                        {
                                            // A non-numeric token throws NumberFormatException.
                                            // The catch at the end of the loop prints it, and the
                                            // parse is retried on the next frame because
                                            // trackImages[4] is still null.
                                            size = Integer.parseInt(tempData);
                                            if(size ==0){
                                                 // No entries: offsets stays null and nothing is
                                                 // parsed.
                                                 break;
                                            }
                                            // A negative count is rejected. So is any count above
                                            // header length/6, which keeps the size*6 array no
                                            // larger than the header text itself.
                                            if(size < 0 || size > game.gameData.customTrackHeader.length() / 6){
                                                offsets = null;
                                                break;
                                            }
                                        }
                                        // Token 0 allocates the array and tokens 1..size*6 fill it
                                        // in order. offsetCounter never passes size*6-1 because
                                        // counter runs one ahead of it.
                                        if(counter<=size*6){
                                            if(totalCount==0){
                                                totalCount=1;
                                                offsets = null;
                                                offsets = new int[size*6];
                                            }
                                            else{
                                                offsets[offsetCounter++] = Integer.parseInt(tempData);
                                            }
                                        }
                                        counter++;
                                    }
                                }
                                // The data text is read from index 1. All lengths except the last
                                // two are skipped by summing them. The second-to-last is the
                                // description length and the last is the image length. With
                                // lengths [3,4,10,5,20,100]: offset becomes 1+3+4+10+5 = 23, the
                                // description is chars 23–42, and the image is chars 43–142.
                                String imgData = "";
                                int offset=1, j=0;
                                if (offsets != null && offsets.length >= 2) {
                                    int limit = game.gameData.customTrackData.length();
                                    boolean inRange = true;
                                    while(j<offsets.length-2){
                                        // Each span is checked against the data length before it
                                        // is added. Because of this, the sums stay in range and
                                        // the substring calls below never go past the end of the
                                        // text.
                                        if (!fitsWithin(offset, offsets[j], limit)) {
                                            inRange = false;
                                            break;
                                        }
                                        offset += offsets[j++];
                                    }
                                    if (inRange && fitsWithin(offset, offsets[j], limit)
                                            && fitsWithin(offset + offsets[j], offsets[j + 1], limit)) {
                                        trackDescriptions[4] = game.gameData.customTrackData.substring(offset, offset+offsets[j++]);
                                        offset = offset + offsets[j-1];
                                        imgData = game.gameData.customTrackData.substring(offset, offset+offsets[j])+"";
                                        // String.getBytes() encodes with the platform default
                                        // charset. The image bytes are therefore whatever that
                                        // encoding makes of the stored characters.
                                        byte []bytes = imgData.getBytes();//convert string to bytes
                                        try {
                                            // If decoding fails, the slot stays null, so the
                                            // header is parsed and decoded again on the next
                                            // frame.
                                            trackImages[4] = Image.createImage(bytes, 0, bytes.length);
                                        } catch(Exception e){
                                           
                                        }
                                    }
                                }
                            }
                        }
                        // Counts only settled frames. The bounce and the idle animation step on
                        // multiples of this count.
                        frameTick++;
                    }
                    // Waits 3 ms while sliding and 5 ms once settled, then repaints. When hidden,
                    // waitForSignal(0) blocks until showNotify notifies.
                    waitForSignal(waitMillis);
                    repaint();
                } else {
                    waitForSignal(0);
                }
            } catch (Exception e) {
                System.out.println("error in menu run");
                e.printStackTrace();
            }
        }
    } //end run

    /**
     * The end check is written as length <= limit - start, not start + length <= limit, so large
     * values cannot overflow. Example: start 10, length 5, limit 12 gives 5 <= 2, which is false.
     */
    private static boolean fitsWithin(int start, int length, int limit) {
        return start >= 0 && length >= 0 && start <= limit && length <= limit - start;
    }

    /**
     * 0 parks the caller while the screen is hidden, -1 wakes one waiting thread, and any positive
     * value sleeps up to that many ms (a notify ends it early). The visibility check and the wait
     * happen under the same monitor that showNotify locks to notify, so a wake-up sent after the
     * check is not lost.
     */
    public void waitForSignal(int renderState) {
        try {
            synchronized (this) {

                // wait(long) throws on other negative values. The catch below prints that and
                // returns at once.
                if (renderState==0){
                    if (!visible) {
                        this.wait();
                    }
                } else if (renderState==-1) {
                    this.notify();
                } else {
                    this.wait(renderState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of trackTable row 0 for the current screenId. If nothing matches, segmentCount
     * and segmentStart keep their previous values, so paint draws the last matched layout. It runs
     * on showNotify and after every select, OK or Back, since the listener may have changed
     * screenId.
     */
    public void loadTrackParams() {
        try {
            for(int i=0; i<trackTable[0].length; i++){
                System.out.println("value  of"+i);
                if(trackTable[0][i]==game.screenId){
                    segmentCount = trackTable[1][i];
                    segmentStart = trackTable[2][i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the canvas is shown. It reloads everything hideNotify released, starts the
     * animation thread on first use and wakes it on later uses.
     */
    public void showNotify() {
       DragRacing.setFullScreen(this);
        loadTrackParams();
       // Each time the canvas is shown, the track screen starts again at track 1.
       menuIndex=1;
        menuFlag = 0;
        try{
            backgroundImage = Image.createImage("/menu.jpg");
            headlightImage = Image.createImage("/headlight.png");
            reflectionImage = Image.createImage("/reflaction.png");
            blockImage = Image.createImage("/block.png");
            lockImage = Image.createImage("/lock.png");
            commandImage = Image.createImage("/command.png");
        } catch (Exception exp) {
           
        }
        // One failed load here skips the rest of this block, including the thread start below. The
        // thread therefore starts only once every image in this block has loaded.
        try{
            maxCarIndex = 3;
            // Five slots with four loaded. Slot 4 is kept for the custom car that paint builds,
            // and trackImages[4] for the custom track built in run.
            carImages = new Image[5];
            for(int i=0; i<4; i++){
                carImages[i] = Image.createImage("/car"+(i+1)+".png");
            }
            trackImages = new Image[5];
            for(int i=0; i<4; i++){
                trackImages[i] = Image.createImage("/track"+(i+1)+".png");
            }
            backgroundImages = new Image[3];
            for(int i=0; i<3; i++){
                backgroundImages[i] = Image.createImage("/"+(i+1)+".jpg");
            }
            nextButtonImage = Image.createImage("/rightarrow.png");
            prevButtonImage = Image.createImage("/leftarrow.png");
            leftArrowImage = Image.createImage("/larrow.png");
            rightArrowImage = Image.createImage("/rarrow.png");
            accelIcon = Image.createImage("/acc.png");
            gripIcon = Image.createImage("/grip.png");
            steeringIcon = Image.createImage("/stairing.png");
            barImage = Image.createImage("/bar.png");
            // The thread is created once. Later showNotify calls reuse it and only wake it with
            // the notify below.
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        } catch (Exception e) {
           
        }
            // visible is set before the notify, so the woken thread sees it and does not park
            // again.
            visible = true; // we're now visible
      // Resets the idle timer so the 40 s countdown starts again when the menu is shown.
      lastInputTime = System.currentTimeMillis();
      keypad.reset();
      try {
            synchronized (this) {
                this.notify();
            }
        } catch (Exception e) {
           
        }
    }

    public void hideNotify() {
        // Releases the images for garbage collection while the menu is hidden; showNotify loads
        // them again. paint's catch-all prints any exception from a frame drawn in between.
        backgroundImage = null;
        headlightImage = null;
        reflectionImage = null;
       carImages = null;
    blockImage = null;
        nextButtonImage = null;
        prevButtonImage = null;
        titleImage = null;
       backgroundImages = null;
       leftArrowImage = null;
       rightArrowImage = null;
       menuCarImage = null;
       trackImages = null;
       lockImage = null;
       commandImage = null;
       accelIcon = null;
       gripIcon = null;
       steeringIcon = null;
       barImage = null;
       System.gc();
       // run checks this flag on its next pass and parks in waitForSignal(0).
       visible = false;
       keypad.reset();
    }

    /**
     * The idle mode draws only the background and the scrolling car. Otherwise a frame is drawn in
     * this order: background, panel 0, the segment panels, the screen-specific content, title,
     * list rows, extra screens, then soft-key icons. Any exception ends the frame early and is
     * printed by the catch.
     */
    public void paint(Graphics g) {
        DragRacing.reset();
        try{
        if (!idleExpired) {
            // The idle image is released once input has ended idle mode, and paint loads it again
            // the next time idle mode starts.
            if (menuCarImage != null) {
                menuCarImage = null;
            }

            g.setFont(font);
            int display_index = 0; // display string index
            if (backgroundImage != null) {
                g.drawImage(backgroundImage, 0, 0, drawAnchor);
                // bounceLevel 0..3 picks the headlight and reflection frames, so they pulse in
                // step with the bounce cycle in run.
                drawClippedImage(g, headlightImage, 66, 40, 67, 165, bounceLevel, true);
                drawClippedImage(g, reflectionImage, 41, 21, 83, 258, bounceLevel, true);
            }else{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            g.setColor(255, 255, 255);
            panelIndex = 0; //first menu component
            int segmentIndex = 0;
            // Screens 1111 and 11111 draw no panel 0 frame and no title. They show three fixed
            // lines in place of the list.
            if (!(game.screenId==1111 || game.screenId==11111)) {
                g.setColor(38, 142, 1);
                // Three nested rounded rectangles from cell entry 0 (outer, middle, inner) form
                // the frame of panel 0. Block tiles from entry 1 are then drawn inside it.
                // Everything is shifted by panelOffsets[0], so it slides in together.
                g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[segmentIndex] * tileWidth - 1, cellStartY[segmentIndex] * tileHeight - 1, cellWidths[segmentIndex] * tileWidth + 2, cellHeights[segmentIndex] * tileHeight + 2, 20, 20);
                g.setColor(18, 64, 1);
                g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[segmentIndex] * tileWidth, cellStartY[segmentIndex] * tileHeight, cellWidths[segmentIndex] * tileWidth, cellHeights[segmentIndex] * tileHeight, 2, 2);
                g.setColor(45, 217, 1);
                g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[segmentIndex] * tileWidth + 1, cellStartY[segmentIndex] * tileHeight + 1, cellWidths[segmentIndex] * tileWidth - 2, cellHeights[segmentIndex] * tileHeight - 2, 15, 15);
                segmentIndex++;
                for (int i = cellStartY[segmentIndex]; i < cellHeights[segmentIndex]; i++) {
                    for (int j = cellStartX[segmentIndex]; j < cellWidths[segmentIndex]; j++) {
                        g.drawImage(blockImage, panelOffsets[panelIndex] + j * 16, i * 16, 0);
                    }
                }
            }
            panelIndex += 1;
            // The loop runs from segmentStart to segmentStart+segmentCount inclusive, and the i++
            // inside each branch uses two entries per pass, so segmentCount pairs are drawn. With
            // start 4 and count 2, pairs (4,5) and (6,7) go to panels 1 and 2, and i = 8 ends the
            // loop.
            for (int i = this.segmentStart; i <= this.segmentStart + segmentCount; i++) {
                // The High Scores layout stretches the outline 58 px and the block grid 4 rows
                // below the table values. Other titles stretch them 31–32 px and 2 rows.
                if (title=="High Scores") {
                    g.setColor(38, 142, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[i] * tileWidth - 1, cellStartY[i] * tileHeight - 1, cellWidths[i] * tileWidth + 2, cellHeights[i] * tileHeight + 59, 20, 20);
                    g.setColor(18, 64, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[i] * tileWidth, cellStartY[i] * tileHeight, cellWidths[i] * tileWidth, cellHeights[i] * tileHeight + 58, 2, 2);
                    g.setColor(45, 217, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[i] * tileWidth + 1, cellStartY[i] * tileHeight + 1, cellWidths[i] * tileWidth - 2, cellHeights[i] * tileHeight + 58, 15, 15);
                    i++;
                    for (int j = cellStartY[i]; j < cellHeights[i] + 4; j++) {
                        for (int k = cellStartX[i]; k < cellWidths[i]; k++) {
                            g.drawImage(blockImage, panelOffsets[panelIndex] + k * 16, j * 16, 0);
                        }
                    }
                } else {
                    g.setColor(38, 142, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[i] * tileWidth - 1, cellStartY[i] * tileHeight - 1, cellWidths[i] * tileWidth + 2, cellHeights[i] * tileHeight + 32, 20, 20);
                    g.setColor(18, 64, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[i] * tileWidth, cellStartY[i] * tileHeight, cellWidths[i] * tileWidth, cellHeights[i] * tileHeight + 31, 2, 2);
                    g.setColor(45, 217, 1);
                    g.drawRoundRect(panelOffsets[panelIndex] + cellStartX[i] * tileWidth + 1, cellStartY[i] * tileHeight + 1, cellWidths[i] * tileWidth - 2, cellHeights[i] * tileHeight + 32, 15, 15);
                    i++;
                    for (int j = cellStartY[i]; j < cellHeights[i] + 2; j++) {
                        for (int k = cellStartX[i]; k < cellWidths[i]; k++) {
                            g.drawImage(blockImage, panelOffsets[panelIndex] + k * 16, j * 16, 0);
                        }
                    }
                }//end if not highscore screen
                panelIndex += 1;
            }
            // On the car selection screens, the custom car is reloaded on every frame, but its
            // image is built only while slot 4 is empty. Raising maxCarIndex to 4 lets the left
            // and right keys reach it. If createImage throws here, the rest of the frame is
            // skipped by the outer catch.
            if (game.screenId == 101 || game.screenId == 1110) {
                game.gameData.loadCustomCar(); //update opponent list
                if (game.gameData.customCarName != null && carImages[4] == null) {
                    byte []bytes = game.gameData.customCarImage.getBytes();//convert string to bytes
                    carImages[4] = Image.createImage(bytes, 0, bytes.length);
                    maxCarIndex = 4;
                }
                // The three stat rows sit at tile rows 8, 10 and 12 (y 128, 160 and 192 px). Each
                // icon is moved 8 px left and 3 px up from the bar that follows it.
                g.drawImage(accelIcon, panelOffsets[1] + 2 * tileWidth - 8, 8 * tileHeight - 3, 0);
                g.drawImage(steeringIcon, panelOffsets[1] + 2 * tileWidth - 8, 10 * tileHeight - 3, 0);
                g.drawImage(gripIcon, panelOffsets[1] + 2 * tileWidth - 8, 12 * tileHeight - 3, 0);
                g.drawImage(barImage, panelOffsets[1] + 4 * tileWidth, 8 * tileHeight, 0);
                g.drawImage(barImage, panelOffsets[1] + 4 * tileWidth, 10 * tileHeight, 0);
                g.drawImage(barImage, panelOffsets[1] + 4 * tileWidth, 12 * tileHeight, 0);
                // Frame carFrame of the selected car's strip is drawn at panel 2 + 178, y 252.
                // Because carFrame counts down every frame, the car turns in place.
                drawClippedImage(g, carImages[selectedCar], carWidth, carHeight,
                        panelOffsets[2] + 11 * tileWidth + 2, 16 * tileHeight - 4,
                        (carFrame), true); //draw selected car frame

                g.drawImage(prevButtonImage, panelOffsets[2] + 10 * tileWidth + 4, 16 * tileHeight, 0);
                g.drawImage(nextButtonImage, panelOffsets[2] + 13 * tileWidth + 4, 16 * tileHeight, 0);
                g.setColor(255, 255, 255);
                // Bar length is the car's value in 16-px tiles, so accelBars[0] = 4 gives 64 px.
                // The bar arrays have five entries, one per car slot 0–4.
                g.fillRoundRect(panelOffsets[1] + 4 * tileWidth + 3, 8 * tileHeight + 3, accelBars[selectedCar] * tileWidth, 11, 0, 0);
                g.fillRoundRect(panelOffsets[1] + 4 * tileWidth + 3, 10 * tileHeight + 3, steeringBars[selectedCar] * tileWidth, 11, 0, 0);
                g.fillRoundRect(panelOffsets[1] + 4 * tileWidth + 3, 12 * tileHeight + 3, gripBars[selectedCar] * tileWidth, 11, 0, 0);

            } else if (game.screenId == 1010 || game.screenId == 11100) {
                // The help form is reused to wrap and draw the current track's description at
                // panel 1's x. textMode is switched on only for this one paint call.
                game.helpForm.textMode = true;
                game.helpForm.wrapText(trackDescriptions[menuIndex - 1]);
                game.helpForm.textY = 70;
                game.helpForm.textAnchor = 20;
                game.helpForm.textX = panelOffsets[1];
                game.helpForm.paint(g);
                game.helpForm.textMode = false;
                BitmapFont.drawAligned(g, menuIndex + "", (panelOffsets[2] + (8 * tileWidth) + 8), 15 * tileHeight + 8,0);
               // A track is shown only when its zero-based index is below the unlocked count for
               // the current mode. Otherwise the lock is drawn. Example: timeTracksUnlocked 2 and
               // menuIndex 3 give 2 >= 2, so the lock is drawn.
               if (!game.gameData.raceMode) {
                    if (menuIndex - 1 < game.gameData.timeTracksUnlocked) {
                        g.drawImage(trackImages[menuIndex - 1], panelOffsets[2] + 10 * tileWidth, (15 * tileHeight) + 14, 0);// draw track image
                    } else {
                        g.drawImage(lockImage, panelOffsets[2] + 10 * tileWidth, (16 * tileHeight) - 2, 0);
                    }
                } else {
                    if (menuIndex - 1 < game.gameData.raceTracksUnlocked) {
                        g.drawImage(trackImages[menuIndex - 1], panelOffsets[2] + 10 * tileWidth, (15 * tileHeight) + 14, 0);// draw track image
                    } else {
                        g.drawImage(lockImage, panelOffsets[2] + 10 * tileWidth, (16 * tileHeight) - 2, 0);
                    }
                }
               g.drawImage(prevButtonImage, panelOffsets[2] + (8 * tileWidth) + 6, (17 * tileHeight) - 6, 0);
               g.drawImage(nextButtonImage, panelOffsets[2] + 13 * tileWidth, (17 * tileHeight) - 6, 0);
            }
            if (title != null && !(game.screenId==1111 || game.screenId==11111)) {
                try {
                    if (title == "MENU") {
                        titleImage = Image.createImage("/menu.png");
                    } else if (title == "Time Achiever") {
                        titleImage = Image.createImage("/timeachiever.png");
                    } else if (title == "Quick Race") {
                        titleImage = Image.createImage("/quickrace.png");
                    } else if (title == "Settings") {
                        titleImage = Image.createImage("/settings.png");
                    } else if (title == "Help") {
                        titleImage = Image.createImage("/help.png");
                    } else if (title == "Info") {
                        titleImage = Image.createImage("/info.png");
                    } else if (title == "Select Car") {
                        titleImage = Image.createImage("/selectcar.png");
                    } else if (title == "Select Track") {
                        titleImage = Image.createImage("/selecttrack.png");
                    } else if (title == "Key Controls") {
                        titleImage = Image.createImage("/keycontrol.png");
                    } else if (title == "Player Name") {
                        titleImage = Image.createImage("/playername.png");
                    } else if (title == "Select Lap") {
                        titleImage = Image.createImage("/selectlap.png");
                    } else if (title == "High Scores") {
                        titleImage = Image.createImage("/highscores.png");
                    }
                    // display_index is still 0 here, so the title image is centred at y 138 - 75 =
                    // 63, moving in with panel 0.
                    g.drawImage(titleImage, panelOffsets[0] + screenWidth / 2,
                            listTop + display_index * (itemPadding + rowHeight) - 75,
                            Graphics.HCENTER | Graphics.TOP);
                } catch (IOException e) {
                }
            }
            // One row is drawn for each index from firstVisible to lastVisible, so visible row n
            // lands at 138 + n*37 + 5. The third visible row is at y 217.
            if (itemCount > 0 || (game.screenId==1111 || game.screenId==11111)) {
                if (!(game.screenId==1111 || game.screenId==11111)) {
                    for (int i = this.firstVisible; i <= this.lastVisible; i++) {
                        if (this.selectedIndex == i) {
                            if (rightArrowImage != null) {
                                // The two arrow pairs sit just outside the label, placed by its
                                // bitmap-font width. For a 60-px label, the inner right-pointing
                                // arrow starts at 240/2 - 30 - 22 = 68 plus the wobble and panel
                                // offset.
                                g.drawImage(rightArrowImage, panelOffsets[1] +
                                        leftCarDx +
                                        (screenWidth / 2 - BitmapFont.getStringWidth(items[i]) / 2) - 33,
                                        listTop + display_index * (itemPadding + rowHeight) + 3, 0);
                                g.drawImage(rightArrowImage, panelOffsets[1] +
                                        leftCarDy +
                                        (screenWidth / 2 - BitmapFont.getStringWidth(items[i]) / 2) - 22,
                                        listTop + display_index * (itemPadding + rowHeight) + 3, 0);

                                g.drawImage(leftArrowImage, panelOffsets[1] +
                                        rightCarDy +
                                        (screenWidth / 2 + BitmapFont.getStringWidth(items[i]) / 2) + 5,
                                        listTop + display_index * (itemPadding + rowHeight) + 3, 0);
                                g.drawImage(leftArrowImage, panelOffsets[1] +
                                        rightCarDx +
                                        (screenWidth / 2 + BitmapFont.getStringWidth(items[i]) / 2) + 16,
                                        listTop + display_index * (itemPadding + rowHeight) + 3, 0);
                            }
                            g.setColor(0, 0, 255);
                        } else {
                            g.setColor(255, 255, 255);
                        }
                        BitmapFont.drawAligned(g, items[i], panelOffsets[1] + screenWidth / 2,
                                listTop + display_index * (itemPadding + rowHeight) + 5,
                                Graphics.HCENTER | Graphics.TOP);
                        display_index++;
                    }
                } else {
                        // The fixed notice lines are 18 px apart, starting at listTop. They slide
                        // in with panel 1.
                        BitmapFont.drawAligned(g, "Play the new game", panelOffsets[1] + screenWidth / 2,
                                listTop + display_index * (itemPadding + rowHeight),
                                Graphics.HCENTER | Graphics.TOP);
                        BitmapFont.drawAligned(g, "from the beginning and", panelOffsets[1] + screenWidth / 2,
                                listTop + display_index * (itemPadding + rowHeight)+18,
                                Graphics.HCENTER | Graphics.TOP);
                        BitmapFont.drawAligned(g, "opt for start option.", panelOffsets[1] + screenWidth / 2,
                                listTop + display_index * (itemPadding + rowHeight)+36,
                                Graphics.HCENTER | Graphics.TOP);
                }
            }
            // The key-help lines start at x = panel 1 + 30 (240/8) and are 20 px apart below the
            // list rows.
            if (game.screenId == 10100 || game.screenId == 111000) {
                BitmapFont.drawAligned(g, "LEFT    :Touch Left  ", panelOffsets[1] + screenWidth / 8,
                        listTop + display_index * (itemPadding + rowHeight)+10,
                        Graphics.TOP | Graphics.LEFT);
                BitmapFont.drawAligned(g, "RIGHT : Touch Right ", panelOffsets[1] + screenWidth / 8,
                        listTop + display_index * (itemPadding + rowHeight)+30,
                        Graphics.TOP | Graphics.LEFT);
                BitmapFont.drawAligned(g, "DOWN : Touch Down ", panelOffsets[1] + screenWidth / 8,
                        listTop + display_index * (itemPadding + rowHeight)+50,
                        Graphics.TOP | Graphics.LEFT);
           }
            // The keypad background is loaded from the resources again on every frame while the
            // name-entry screens are shown.
            if (game.screenId == 101000 || game.screenId == 1110000) {
                keypad.paint(g);
                g.drawImage(Image.createImage("/keypad1.png"),0,180,0);
            }
            // Screen 111 shows the pattern page chosen by patternPage.
            if(game.screenId == 111){
                drawPatternPage(g);
            }
            // The soft-key icons are 18×14 frames of one strip. The left key uses frame 0 for
            // Select and 3 for Next; the right key uses 1 for Exit and 2 for Back. Other labels
            // draw no icon.
            if (primaryCommand != null) {
                if (primaryCommand.getLabel() == "Select") {
                    drawClippedImage(g, commandImage, 18, 14, 0, screenHeight - 14, 0, true);
                } else if (primaryCommand.getLabel() == "Next") {
                    drawClippedImage(g, commandImage, 18, 14, 0, screenHeight - 14, 3, true);
                }
            }
            if (secondaryCommand != null) {
                if (secondaryCommand.getLabel() == "Exit") {
                    drawClippedImage(g, commandImage, 18, 14, screenWidth - 19, screenHeight - 14, 1, true);
                    // While Exit is shown, the custom car and track slots are cleared on every
                    // frame, so they are rebuilt from game data the next time those screens are
                    // shown.
                    carImages[4] = null;
                    trackImages[4] = null;
                } else if (secondaryCommand.getLabel() == "Back") {
                    drawClippedImage(g, commandImage, 18, 14, screenWidth - 19, screenHeight - 14, 2, true);
                }
            }
        } else {
            // Idle mode: one of three backgrounds is drawn, and the car strip frame drawn at
            // scrollX follows the same counter.
            if (menuCarImage == null) {
                menuCarImage = Image.createImage("/menucar.png");
            }
            g.drawImage(backgroundImages[backgroundFrame], 0, 0, 0);
            drawClippedImage(g, menuCarImage, 177, 40, scrollX, 279, backgroundFrame, true);
        }
        }catch(Exception e){
            System.out.println("error in menu paint");
            e.printStackTrace();
        }
    }
    /**
     * Each cell is an 8-px square. The grid origin is panel 1 + 80 - 8 - 17 = panel 1 + 55, y =
     * 200 - 16 - 40 = 144, so cell (row r, column c) is at (panel 1 + 55 + 8c, 144 + 8r). Values
     * of patternPage outside 1..4 draw no cells, but the arrows below are still drawn.
     */
    public void drawPatternPage(Graphics g){
        g.setColor(30, 200, 0);
        switch(patternPage){
            case 1:
                for (rowIndex = 0; rowIndex < 5; rowIndex++) {
                    for (colIndex = 0; colIndex < 3; colIndex++) {
                        if (patternOne[rowIndex][colIndex] == 1) {
                            g.fillRect(panelOffsets[1] + screenWidth / 3 - cellSize + colIndex * cellSize-17,
                                    screenHeight / 2 - 2 * cellSize + rowIndex * cellSize-40,
                                    panelOffsets[1] + cellSize, cellSize);
                        }
                    }
                    colIndex = 0;
                }
                break;
            case 2:
                for (rowIndex = 0; rowIndex < 5; rowIndex++) {
                    for (colIndex = 0; colIndex < 3; colIndex++) {
                        if (patternTwo[rowIndex][colIndex] == 1) {
                            g.fillRect(panelOffsets[1] + screenWidth / 3 - cellSize + colIndex * cellSize-17,
                                    screenHeight / 2 - 2 * cellSize + rowIndex * cellSize-40,
                                    panelOffsets[1] + cellSize, cellSize);
                        }
                    }
                    colIndex = 0;
                }
                break;
            case 3:
                for (rowIndex = 0; rowIndex < 5; rowIndex++) {
                    for (colIndex = 0; colIndex < 3; colIndex++) {
                        if (patternThree[rowIndex][colIndex] == 1) {
                            g.fillRect(panelOffsets[1] + screenWidth / 3 - cellSize + colIndex * cellSize-17,
                                    screenHeight / 2 - 2 * cellSize + rowIndex * cellSize-40,
                                    panelOffsets[1] + cellSize, cellSize);
                        }
                    }
                    colIndex = 0;
                }
                break;
            case 4:
                for (rowIndex = 0; rowIndex < 5; rowIndex++) {
                    for (colIndex = 0; colIndex < 3; colIndex++) {
                        if (patternFour[rowIndex][colIndex] == 1) {
                            g.fillRect(panelOffsets[1] + screenWidth / 3 - cellSize + colIndex * cellSize-17,
                                    screenHeight / 2 - 2 * cellSize + rowIndex * cellSize-40,
                                    panelOffsets[1] + cellSize, cellSize);
                        }
                    }
                    colIndex = 0;
                }
                break;
        }
        // Previous and next arrows at tile row 9 minus 8 px (y 136), on either side of the grid,
        // moving with panel 1.
        g.drawImage(prevButtonImage, panelOffsets[1] + tileWidth + 6, 9 * tileHeight - 8, 0);
        g.drawImage(nextButtonImage, panelOffsets[1] + 6 * tileWidth, 9 * tileHeight - 8, 0);
    }
    /**
     * Turns touches into key codes using fixed rectangles for a 240×400 screen. The ifs are not
     * chained with else, so a touch in overlapping rectangles triggers each matching action.
     */
    public void pointerPressed(int x,int y) {


        if (x >= 82 && x <= 114 && y >= 115 && y <= 175 && title == "Select Lap" && title != "Select Car" && title != "Select Track" && title != "Player Name") {



            keyPressed(-4); //right

        }

        // The five list bands start near y 135, 168, 210, 247 and 286, close to rows drawn at 138
        // + n*37. Each band sets selectedIndex directly and then sends OK (-6), so the touched row
        // is the one selected.
        if (x >= 40 && x <= 210 && y >= 135 && y <= 165 && title != "Select Lap" && title != "Select Car" && title != "Select Track" && title != "Player Name") {



            selectedIndex = 0;

        keyPressed(-6);

        }

        if (x >= 40 && x <= 210 && y >= 168 && y <= 205 && title != "Select Lap" && title != "Select Car" && title != "Select Track" && title != "Player Name") {

            selectedIndex = 1;

        keyPressed(-6);

        }

        if (x >= 40 && x <= 210 && y >= 210 && y <= 242&& title != "Select Lap" && title != "Select Car" && title != "Select Track" && title != "Player Name") {

            selectedIndex = 2;

        keyPressed(-6);

        }



        if (x >= 40 && x <= 210 && y >= 247 && y <= 283 && title != "Select Lap" && title != "Select Car" && title != "Select Track" && title != "Player Name") {

            selectedIndex = 3;

        keyPressed(-6);

        }

        if (x >= 40 && x <= 210 && y >= 286 && y <= 325 &&title != "Select Lap" && title != "Select Car" && title != "Select Track" && title != "Player Name") {

            selectedIndex = 4;

        keyPressed(-6);

        }



        // The bottom-left corner acts as the left soft key (-6) on every screen.
        if (x >0 && x <70 && y >350 && y <400 ) {                  // ok button

        System.out.println("ok walr code me");

        keyPressed(-6);

        }

        // The bottom-right corner acts as Back except on Player Name. There a separate strip below
        // the keypad sends -7 to the keypad.
        if ( x>200 && x<240 &&  y>350 && y<400 &&title != "Player Name") {            // back button

        System.out.println("back wale codr me");

        keyPressed(-7);

        }

       // On Select Lap, the left box sends -3 and the box at x 82–114 sends -4, which step through
       // choices as the arrow keys do.
       if (x >= 15&& x <= 53 && y >= 115 && y <= 175 && title == "Select Lap") {



            keyPressed(-3); //left

        }

        // The car screen's touch boxes sit over the previous and next buttons drawn beside the car
        // sprite, around y 245–290.
        if (x >= 140 && x <= 185 && y >= 245 && y <= 290 && title == "Select Car") {



        keyPressed(-3); //left

        }



        if (x >= 210 && x <= 240 && y >= 245 && y <= 290 && title == "Select Car") {



        keyPressed(-4); //right

        }



        // The track screen's touch boxes cover the arrows drawn at y 266 near panel 2's track
        // preview.
        if (x >= 115 && x <= 160 && y >= 250 && y <= 310 && title == "Select Track") {



            keyPressed(-3); //left

        }



        if (x >= 195 && x <= 240 && y >= 250 && y <= 310 && title == "Select Track") {



        keyPressed(-4); //right

        }





        // for player name screen



        if (title == "Player Name") {



            // On the name screen, touches go straight to the keypad rather than through
            // keyPressed, so they refresh lastInputTime and end the idle animation here. The
            // keys form four columns by three rows, and the corner keys of the bottom row send -3
            // and -4.
            lastInputTime = System.currentTimeMillis();
            // The keypad grid is four columns (x bands 0–54, 65–115, 125–176, 186–240) by three
            // rows (y bands from 194, 256 and 317). Touches in the gaps between bands do nothing.
            idleExpired = false;
            if (x >= 0&& x <= 54 && y >= 194 && y <= 248) {



            keypad.handleKey('1');



            }



            if (x >= 65 && x <= 115 && y >= 194 && y <= 248) {



            keypad.handleKey('2');



            }



            if (x >= 125 && x <= 176 && y >= 194 && y <= 248) {



            keypad.handleKey('3');



            }



            if (x >= 186 && x <= 240 && y >= 194 && y <= 248) {



            keypad.handleKey('4');



            }



            if (x >= 0 && x <= 54 && y >= 256 && y <= 306) {



            keypad.handleKey('5');



            }



            if (x >= 65 && x <= 115 && y >= 256 && y <= 306) {



            keypad.handleKey('6');



            }



            if (x >= 125 && x <= 176 && y >= 256 && y <= 306) {

            keypad.handleKey('7');

            }



            if (x >= 186 && x <= 240 && y >= 256 && y <= 306) {



            keypad.handleKey('8');



            }



            if (x >= 0 && x <= 54 && y >= 317 && y <= 372) {



            keypad.handleKey(-3);



           }



            if (x >= 65 && x <= 115 && y >= 317 && y <= 372) {



            keypad.handleKey('9');



            }



            if (x >= 125 && x <= 176 && y >= 317 && y <= 372) {



            keypad.handleKey('0');



            }



            if (x >= 186 && x <= 240 && y >= 317 && y <= 370) {



            keypad.handleKey(-4);



            }

            if (x >= 175 && x <= 240 && y >= 377 && y <= 390) {



            keypad.handleKey(-7);



            }



        }

    }


    /**
     * Every key goes to the keypad first on every screen. The idle timer is then reset, and a key
     * that ends idle mode does nothing more. After that the key is handled twice: once by its game
     * action (navigation and FIRE) and once by its raw code (-7 Back, -6 OK).
     */
    public void keyPressed(int keyCode){
        System.out.println("Key press");
        keypad.handleKey(keyCode);
        lastInputTime = System.currentTimeMillis();
        if(idleExpired){
            idleExpired = false;
            return;
        }
        // Nothing below runs while the panels slide in, so a selection cannot fire again before
        // the new screen has settled.
        if(!panelsSliding){
            switch(getGameAction(keyCode)){
                case Canvas.UP :
                    if (itemCount > 0){// scroll up
                        // The remainder is brought back into range, so moving up from 0 wraps to
                        // the last item. With 5 items, ((0-1)%5 + 5)%5 = 4.
                        selectedIndex = ((selectedIndex - 1) % itemCount +itemCount) %itemCount;
                        updateVisibleWindow();
                        game.playSound(5);
                        repaint();
                    }
                    break;
                case Canvas.LEFT :
                     // Pattern pages wrap in both directions within 1..4. The inner break leaves
                     // the switch before the wrap assignment.
                     if(game.screenId == 111){
                        if(patternPage>1){
                            patternPage--;
                            break;
                        }
                        patternPage = 4;
                    }
                    else if (game.screenId == 101 || game.screenId == 1110) { // screen is car selection screen
                        // Wraps the byte below 0 to maxCarIndex. The upper branch only applies if
                        // selectedCar was already above maxCarIndex, for example after showNotify
                        // set maxCarIndex back to 3.
                        selectedCar -= 1;
                        if (selectedCar < 0) {
                            selectedCar = maxCarIndex;
                        } else if (selectedCar > maxCarIndex) {
                            selectedCar = 0;
                        }
                    } else if (game.screenId == 1010 || game.screenId == 11100) {
                        // With menuCount 3, moving left from track 1 gives 4, and moving right
                        // from 4 gives 1.
                        menuIndex -= 1;
                        if (menuIndex < 1) {
                            menuIndex = (byte) (menuCount + 1);
                        } else if (menuIndex > menuCount + 1) {
                            menuIndex = 1;
                        }
                    }
                    break;
                case Canvas.RIGHT:
                     if(game.screenId == 111){
                        if(patternPage<4){
                            patternPage++;
                            break;
                        }
                        patternPage = 1;
                    }
                    else if (game.screenId == 101 || game.screenId == 1110) { // screen is car selection screen
                        selectedCar += 1;
                        if (selectedCar < 0) {
                            selectedCar = maxCarIndex;
                        } else if (selectedCar > maxCarIndex) {
                            selectedCar = 0;
                        }
                    } else if (game.screenId == 1010 || game.screenId == 11100) {
                        menuIndex += 1;
                        if (menuIndex < 1) {
                            menuIndex = (byte) (menuCount + 1);
                        } else if (menuIndex > menuCount + 1) {
                            menuIndex = 1;
                        }
                    }
                    break;
                case Canvas.DOWN:
                     if(itemCount>0){ // scroll down
                        selectedIndex = (selectedIndex +1) % itemCount;
                        updateVisibleWindow();
                        game.playSound(5);
                        repaint();
                    }
                    break;

                case Canvas.FIRE:
                    // The name-entry screens skip FIRE, since the keypad handles it. On track
                    // screens, FIRE on a locked track (index at or above the unlocked count for
                    // the current mode) is ignored.
                    if(!(game.screenId==101000 || game.screenId==1110000)){
                        game.playSound(5); // menu selected 
                        if((game.screenId==1010||game.screenId==11100) && (!game.gameData.raceMode && menuIndex-1>=game.gameData.timeTracksUnlocked || (game.screenId==1010||game.screenId==11100) && (game.gameData.raceMode && menuIndex-1>=game.gameData.raceTracksUnlocked))){
                           break;
                       }
                        // The listener may switch screens, so panels are reset to slide in and
                        // track parameters are reread for the new screenId.
                        if(selectListener!=null){
                            selectListener.commandAction(List.SELECT_COMMAND, this);
                        }else if(fallbackListener!=null){
                            fallbackListener.commandAction(List.SELECT_COMMAND, this);
                        }
                        panelOffsets[0] = screenWidth; //new menu
                        panelOffsets[1] = -screenWidth;
                        panelOffsets[2] = screenWidth;
                        loadTrackParams();
                    }
                    break;
                 default:
                     break;
            }

            switch(keyCode){
                // Back reaches only selectListener, and only when a right soft-key command exists.
                // The panels and track parameters are reset the same way as for a selection.
                case -7: // Back
                    if(!(game.screenId==101000 || game.screenId==1110000)){
                        game.playSound(5); // menu selected
                        if(secondaryCommand!=null){
                            if(selectListener!=null){
                                selectListener.commandAction(secondaryCommand,this);
                            }
                        }
                        panelOffsets[0] = screenWidth; //new menu
                        panelOffsets[1] = -screenWidth;
                        panelOffsets[2] = screenWidth;
                        loadTrackParams();
                    }
                    break;
                case -6: // Ok
                     // OK uses the same locked-track guard as FIRE but no screen exclusion, so it
                     // also fires on the name-entry screens.
                     if((game.screenId==1010||game.screenId==11100) && (!game.gameData.raceMode && menuIndex-1>=game.gameData.timeTracksUnlocked || (game.screenId==1010||game.screenId==11100) && (game.gameData.raceMode && menuIndex-1>=game.gameData.raceTracksUnlocked))){
                        break;
                    }
                    System.out.println("apstate"+actionState);
                    game.playSound(5); // menu selected
                    // The left soft-key command reaches only selectListener. The panel reset below
                    // runs even when there is no command or listener.
                    if(primaryCommand!=null){
                        if(selectListener!=null){
                            selectListener.commandAction(primaryCommand,this);
                        }
                    }
                    panelOffsets[0] = screenWidth; //new menu
                    panelOffsets[1] = -screenWidth;
                    panelOffsets[2] = screenWidth;
                    loadTrackParams();
                    break;
                default:
                    break;
            }
        }
    }

    /** Forgets the given command if it is one of the two shown */
    public void removeCommand(Command command) {
        // Matches by reference. A command that is in neither slot is ignored.
        if (command == primaryCommand) {
            primaryCommand = null;
        } else if (command == secondaryCommand) {
            secondaryCommand = null;
        }
    }

    /** Back, cancel and exit commands go to the right soft key, all others to the left */
    public void addCommand(Command command) {
        int commandType = command.getCommandType();
        // There is one slot per side, so adding a second command of the same kind replaces the
        // first.
        if (commandType != Command.BACK && commandType != Command.CANCEL && commandType != Command.EXIT) {
            primaryCommand = command;
        } else {
            secondaryCommand = command;
        }
    }

    /**
     * Both fields end up holding l, so FIRE goes to l through selectListener. Passing null clears
     * both, and selections then reach no one.
     */
    public void setCommandListener(CommandListener l) {
       try {
            fallbackListener = l;
        } catch(Exception e) {
            this.selectListener = l;
        }
        this.selectListener = l;
     }

    /**
     * Keeps selectedIndex inside a window at most visibleCount rows wide. With 7 rows and 10
     * items, moving from 6 to 7 gives window 1..7; wrapping from 9 to 0 gives 0..6. If the window
     * has shrunk (after a removal), firstVisible moves back one row to grow it, and the two clamps
     * keep it inside 0..itemCount-1.
     */
    private void updateVisibleWindow() {
        if (selectedIndex < firstVisible) {
            firstVisible = selectedIndex;
            lastVisible = firstVisible + visibleCount - 1;
        } else if (selectedIndex > lastVisible) {
            lastVisible = selectedIndex;
            firstVisible = lastVisible - visibleCount + 1;
        } else if ((lastVisible - firstVisible) < (visibleCount - 1)) {
            firstVisible--;
        }

        if (lastVisible >= itemCount) {
            lastVisible = itemCount - 1;
        }
        if (firstVisible < 0) {
            firstVisible = 0;
        }
    }

    /** Add the given image to the list along with a text label */
    public void addItemWithIcon(String label, Image img) {
        addItem(label);
    }

    /** Add a menu item with an empty icon */
    public void addItem(String label) {
        // The visible window grows with each new item until it holds visibleCount rows. With 7
        // rows, items 1–7 raise lastVisible to 6, and the eighth item leaves it at 6.
        items[itemCount] = label;
        itemCount++;
        if ((lastVisible - firstVisible) < (visibleCount - 1) && lastVisible < itemCount - 1) {
            lastVisible++;
        }
    }

    /** Sets the title of this list */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Return the index of the currently selected item */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Set the selected item in this list */
    public void setSelectedIndex(int index, boolean state) {
        // Sets the index directly without calling updateVisibleWindow, so the selected row may be
        // outside the drawn window until the next up or down key.
        this.selectedIndex = index;
    }

    public int getItemCount() {
        return itemCount;
    }

    /** Removes the item at the given position */
    public void removeItem(int pos) {
        // A pos outside 0..itemCount-1 changes nothing when it is at or above itemCount. Later
        // items shift left by one and the freed last slot is set to null.
        if (pos < itemCount && itemCount > 0) {
            int moveIndex = pos;
            while (moveIndex < itemCount - 1) {
                items[moveIndex] = items[moveIndex + 1];
                moveIndex++;
            }
            items[itemCount - 1] = null;
            itemCount--;
            // Only a selection that was on the removed last row moves back one, and only when that
            // row was the window's last. Example: 3 items, selection 2, remove 2: itemCount
            // becomes 2, the selection becomes 1, and updateVisibleWindow clamps lastVisible to 1.
            if (selectedIndex >= itemCount) {
                if (selectedIndex != 0) {
                    if (lastVisible == selectedIndex) {
                        selectedIndex--;
                    }
                }
            }
            updateVisibleWindow();
            repaint();
        }
    }
    
    

}
