/*
 * Entry point of the racing game: it owns the Display, builds every screen and moves the user
 * between them using numeric screen ids. A menu choice mostly leads to id*10 plus the picked
 * index, and Back or Ok returns to id/10, so the digits of an id trace the path taken from the
 * main menu. showScreen switches on the id and asks buildScreen to refill the single shared
 * MenuCanvas, while commandAction turns key commands into the next id. The constructor loads or
 * seeds persisted settings in GameData before any screen exists. Race ids copy car, track, laps
 * and name from the menu into the GameCanvas state before its thread runs.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Registered as the CommandListener of the menu, the text screen, the phone form and the splash,
 * so all navigation arrives in commandAction.
 */
public class DragRacing extends MIDlet implements CommandListener {

    public Display display;
    public GameCanvas gameRunner;
    RacingCanvas splashScreen;
    GameData gameData;
    private TextField mobileField;
    private Form mobileForm;
    private Command cancelCommand = new Command("Cancel", Command.OK, 2);
    private Command goCommand = new Command("Go", Command.OK, 1);
    /**
     * Id of the screen now shown; a parent is found by integer division by 10, so 1410 returns to
     * 141 and 141 returns to 14.
     */
    public int screenId;
    /**
     * True when a saved race can be continued; it adds a Continue entry at index 0 and decides
     * whether commandAction shifts the selected index by one on ids 10 to 19.
     */
    private boolean hasSave = false;
    MenuCanvas menu;
    private StringTable textResource;
    private Command okCommand = new Command("Ok", Command.OK, 2);
    private Command backCommand = new Command("Back", Command.CANCEL, 1);
    private Command exitCommand = new Command("Exit", Command.CANCEL, 2);
    private Command selectCommand = new Command("Select", Command.OK, 1);
    private Command nextCommand = new Command("Next", Command.OK, 1);
    /**
     * Shared text screen for help pages, About Us, Disclaimer and high scores; it is created at
     * the end of the constructor, so the showScreen cases that use it cannot run before then.
     */
    MenuCanvas2 helpForm = null;
    /**
     * Resource names under /sound/, looked up by playSound with a one-based id, so id 1 is the
     * first file and id 5 the last.
     */
    private String[] soundFiles;
    /**
     * One player per entry of soundFiles at the same index; a slot stays null when loading it or
     * an earlier file fails.
     */
    Player[] players;
    private boolean ready = false;

    /**
     * Main menu is id 1.
     */
    public void showMenu() {
        showScreen(1);
    }

    /**
     * Re-reads the save flag from gameData and shows the parent of the current screen; for
     * example, from race id 100 it shows the Time Achiever menu, id 10.
     */
    public void refreshScreen() {
        

        if (gameData.inProgress == true) {
            hasSave = true;
        } else if (gameData.inProgress == false) {
            hasSave = false;
        }
        showScreen(screenId / 10);
    }

    // Fills the menu entries and commands for the given screen
    private void buildScreen(int appState) {
        // Every case clears the menu by removing item 0 as many times as the count read before the
        // loop, because each removal lowers itemCount and a live bound would stop halfway.
        int i;
        // Each case also swaps commands: Exit appears only on the main menu, Back below it, and
        // the race setup steps use Next instead of Select.
        switch (appState) {

            case 1: // Main menu
                int size = menu.itemCount;
                for (i = 0; i < size; ++i) {
                    this.menu.removeItem(0);
                }
                menu.setTitle("MENU");

                try {
                    menu.addItem("Time Achiever");
                    menu.addItem("Quick Race");
                    try {
                        // The sound entry shows the current state; choosing it (index 2, giving id
                        // 12) toggles gameData.soundOff and rebuilds this menu.
                        if (!gameData.soundOff) {
                            menu.addItem("Sound-On");
                        } else {
                            menu.addItem("Sound-Off");
                        }
                    } catch (Exception E) {
                    }
                    menu.addItem("Help");
                    menu.addItem("Info");

                } catch (Exception e) {
                }
                menu.removeCommand(backCommand);
                menu.addCommand(selectCommand);
                menu.addCommand(exitCommand);
                break;

            case 10:// On Select Time Achiever from Menu 
                int recordSize = menu.itemCount;
                // false loads the Time Achiever data, so inProgress reflects that mode's save; the
                // level is reset to track 1.
                gameRunner.state.loadGameData(false);
                menu.selectedLevel = 1;
                if (gameRunner.state.inProgress) {
                    hasSave = true;
                } else if (!gameRunner.state.inProgress) {
                    hasSave = false;
                }
                for (i = 0; i < recordSize; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("Time Achiever");
                // With a save, Continue at index 0 leads to id 100 and New Game at index 1 leads
                // to 101; without a save, New Game is index 0, but commandAction adds one, so it
                // still reaches 101.
                if (hasSave) {
                    this.menu.addItem("Continue");
                }
                menu.addItem("New Game");
                menu.removeCommand(exitCommand);
                menu.addCommand(selectCommand);
                menu.addCommand(backCommand);
                break;

            case 11:// On Select Quick Race from Menu
                int recordSize1 = menu.itemCount;
                // true selects the Quick Race data, matching the raceMode true that is set when a
                // Quick Race starts.
                gameRunner.state.loadGameData(true);
                if (gameRunner.state.inProgress) {
                    hasSave = true;
                } else if (!gameRunner.state.inProgress) {
                    hasSave = false;
                }
                for (i = 0; i < recordSize1; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("Quick Race");
                if (hasSave) {
                    menu.addItem("Continue");
                }
                menu.addItem("New Game");
                menu.removeCommand(exitCommand);
                menu.addCommand(selectCommand);
                menu.addCommand(backCommand);
                break;
            case 12:

                // Id 12 has no menu of its own: it flips soundOff and redraws the main menu, and
                // showScreen then sets screenId back to 1, so later selections and Back act as on
                // the main menu.
                System.out.println("param.soundoff 11 " + gameData.soundOff);
                if (!gameData.soundOff) {
                    gameData.soundOff = true;
                } else if (gameData.soundOff) {
                    gameData.soundOff = false;
                }
                System.out.println("param.soundoff 22 " + gameData.soundOff);
                buildScreen(1);
                break;
            case 13:// On Select Help from Menu
                // hasSave is forced false so commandAction adds one to the index: Controls at
                // index 0 becomes id 131, Environments 132 and Modes 133.
                hasSave = false;
                int size31 = menu.itemCount;
                for (i = 0; i < size31; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("Help");
                try {
                    menu.addItem("Controls");
                    menu.addItem("Environments");
                    menu.addItem("Modes");
                } catch (Exception e) {
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(selectCommand);
                menu.addCommand(backCommand);
                break;
            case 14:// On Select Info from Menu
                // The same offset applies here: High Scores at index 0 maps to 141, About Us to
                // 142 and Disclaimer to 143.
                hasSave = false;
                int size14 = menu.itemCount;
                for (i = 0; i < size14; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("Info");
                try {
                    menu.addItem("High Scores");
                    menu.addItem("About Us");
                    menu.addItem("Disclaimer");
                } catch (Exception e) {
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(selectCommand);
                menu.addCommand(backCommand);
                break;
            // Shared by the Time Achiever car step (101) and the Quick Race car step (1110); the
            // menu is left without items, as on the other setup steps.
            case 101:// On Select Time Achiever then Select Continue/NewGame (Car Selection)
            case 1110:
                int size1 = menu.itemCount;
                for (i = 0; i < size1; ++i) {
                    menu.removeItem(0);
                }
                // A pending save turns the id into 1111 instead of a setup step; the next
                // selection there discards the save and returns to 101, while Back from 1111 goes
                // to 10.
                if (hasSave) {
                    screenId = 1111;
                } else {
                    menu.setTitle("Select Car");
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(nextCommand);
                menu.addCommand(backCommand);
                break;
            case 111:// on select quick race then select continue/new game (Select Lap)
                int size2 = menu.itemCount;
                int j = 0;
                // Counts j up to the item count held in i, so it removes the same number of items
                // as the other clearing loops.
                for (i = size2; j < i; ++j) {
                    menu.removeItem(0);
                }
                // A pending Quick Race save turns the id into 11111; the next selection there
                // discards the save and returns here as 111, while Back goes to 11.
                if (hasSave) {
                    screenId = 11111;
                } else {
                    menu.setTitle("Select Lap");
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(nextCommand);
                menu.addCommand(backCommand);
                break;
            // Track step for both modes, restarting at track 1 each time it is entered; with index
            // 0 the next step is 10100 or 111000.
            case 1010:// track selection (Time Achiever)
            case 11100: // track selection (Quick Race)
                int size4 = menu.itemCount;
                for (i = 0; i < size4; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("Select Track");
                menu.selectedLevel = 1;
                menu.removeCommand(exitCommand);
                menu.addCommand(nextCommand);
                menu.addCommand(backCommand);
                break;
            // Key controls step; with index 0, Next leads to the name step 101000 or 1110000.
            case 10100: // key controls (Time Achiever)
            case 111000: // key controls (Quick Race)
                int size210 = menu.itemCount;
                for (i = 0; i < size210; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("Key Controls");
                menu.removeCommand(exitCommand);
                menu.addCommand(nextCommand);
                menu.addCommand(backCommand);
                break;

            // The name step drops Back, so only Next moves on, to 1010000 or 11100000, which start
            // the race.
            case 101000: // player name (Time Achiever)
            case 1110000:// player name (Quick Race)
                int size19 = menu.itemCount;
                int k = 0;
                for (i = size19; k < i; ++k) {
                    menu.removeItem(0);
                }
                menu.setTitle("Player Name");
                menu.removeCommand(exitCommand);
                menu.addCommand(nextCommand);
                menu.removeCommand(backCommand);
                break;

            // For id 141, screenId/10 is 14 rather than 1, so no offset is added: Time Achiever at
            // index 0 gives 1410 and Quick Race at index 1 gives 1411.
            case 141: // On Select High Scores from Info
                int size6 = menu.itemCount;
                for (i = 0; i < size6; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("High Scores");
                try {
                    menu.addItem("Time Achiever");
                    menu.addItem("Quick Race");
                } catch (Exception e) {
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(selectCommand);
                menu.addCommand(backCommand);
                break;
            // Lap entries map directly to ids 14110 through 14113.
            case 1411:// On Select Quick Race from High Scores
                int size8 = menu.itemCount;
                for (i = 0; i < size8; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("High Scores");


                try {
                    menu.addItem("Lap 1");
                    menu.addItem("Lap 2");
                    menu.addItem("Lap 3");
                    menu.addItem("Lap 4");
                } catch (Exception e) {
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(selectCommand);
                menu.addCommand(backCommand);
                break;
            case 1410: // On Select Time Achiever from High Scores
                int size7 = menu.itemCount;
                for (i = 0; i < size7; ++i) {
                    menu.removeItem(0);
                }
                menu.setTitle("High Scores");

                try {
                    menu.addItem("Track 1");
                    menu.addItem("Track 2");
                    menu.addItem("Track 3");
                    menu.addItem("Track 4");
                    menu.addItem("Track 5");
                } catch (Exception e) {
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(backCommand);
                break;


        }
    }

    /**
     * Switches on the target id: menu ids are built on the shared MenuCanvas, text ids go to
     * helpForm and race ids hand over to GameCanvas; each handled case records its id in screenId,
     * and an unlisted id leaves the display and screenId unchanged.
     */
    public void showScreen(int appState) {
        System.out.println(" in show wind ScreenID " + appState);
        switch (appState) {
            case 0:

                display.setCurrent(splashScreen);
                screenId = 0;
                break;
            case 10:// Time Achiever from Menu
            case 11:// Quick Race from Menu
            case 12:// On Select Sound from Menu 
            case 13:// On Select Help from Menu
            case 14:// On Select Info from Menu
            case 101:
            case 111:
            case 121:
            case 122:
            case 141:// On Select High Scores from Info
            case 1010:
            case 1110:
            case 1411:
            case 10100:
            case 11100:
            case 101000:
            case 1110000:
            case 111000:
            case 1:
                screenId = appState;
                buildScreen(appState);
                // The main menu and first-level ids below 100 reset the cursor to the top, while
                // id 13 and deeper ids keep the previous selectedIndex; setCurrent is skipped when
                // the menu is already on display.
                if (appState == 1) {
                    if (display.getCurrent() != menu) display.setCurrent(menu);
                    menu.selectedIndex = 0;
                } else if (appState != 13 && appState / 100 == 0) {
                    if (display.getCurrent() != menu) display.setCurrent(menu);
                    menu.selectedIndex = 0;
                } else {
                    if (display.getCurrent() != menu) display.setCurrent(menu);
                }
                if (screenId == 12) {
                    screenId = 1;
                }
                break;
            // Id 15 builds a fresh phone-number form each time, accepting up to 13 characters;
            // Cancel returns to 15/10 = 1.
            case 15:
                reset();
                mobileField = new TextField("Enter Mobile Number : ", "", 13, TextField.PHONENUMBER);
                mobileForm = new Form("Mobile Number");
                mobileForm.addCommand(okCommand);
                mobileForm.addCommand(cancelCommand);
                mobileForm.setCommandListener(this);
                mobileForm.append(mobileField);
                display.setCurrent(mobileForm);
                screenId = 15;
                break;

            // Id 16 reuses the splash canvas with Back and Go added; Go is handled in
            // commandAction and Back returns to 1.
            case 16:
                reset();
                screenId = 16;
                splashScreen.addCommand(backCommand);
                splashScreen.addCommand(goCommand);
                splashScreen.setCommandListener(this);
                display.setCurrent(splashScreen);
                break;
            // Reached by Continue at index 0 on the Time Achiever menu, this resumes with
            // startGame instead of resetRace; id 110 does the same for Quick Race.
            case 100:// Time Achiever race
                reset();
                gameRunner.startGame();
                display.setCurrent(gameRunner);
                screenId = 100;
                break;
            case 110: // Quick Race
                reset();
                gameRunner.startGame();
                display.setCurrent(gameRunner);
                screenId = 110;
                break;
            //help form
            case 131:
                // Each text page loads /Game.txt anew, looks up its text by the page title and
                // drops the table after wrapping it; Ok then returns to the parent, for example
                // from 131 to 13.
                helpForm.setTitle("Controls");
                textResource = new StringTable("/Game.txt");
                helpForm.wrapText(textResource.lookup("Controls"));
                textResource = null;
                helpForm.addCommand(okCommand);
                display.setCurrent(helpForm);
                screenId = 131;
                break;
            case 132:
                helpForm.setTitle("Environments");
                textResource = new StringTable("/Game.txt");
                helpForm.wrapText(textResource.lookup("Environments"));
                textResource = null;
                helpForm.addCommand(okCommand);
                display.setCurrent(helpForm);
                screenId = 132;
                break;
            case 133:
                helpForm.setTitle("Modes");
                textResource = new StringTable("/Game.txt");
                helpForm.wrapText(textResource.lookup("Modes"));
                textResource = null;
                helpForm.addCommand(okCommand);
                display.setCurrent(helpForm );
                screenId = 133;
                break;
                //about us form
            case 142:
                // Reached as 142 from the Info menu; Ok returns to 14.
                helpForm.setTitle("About Us");
                textResource = new StringTable("/Game.txt");
                helpForm.wrapText(textResource.lookup("About Us"));
                textResource = null;
                helpForm.addCommand(okCommand);
                display.setCurrent(helpForm);
                screenId = 142;
                screenId = 142;
                break;
                // disclaimer form
            case 143:
                helpForm.setTitle("Disclaimer");
                textResource = new StringTable("/Game.txt");
                helpForm.wrapText(textResource.lookup("Disclaimer"));
                textResource = null;
                helpForm.addCommand(okCommand);
                display.setCurrent(helpForm);
                screenId = 143;
                break;
            case 1410://High Scores Value of All Tracks
                // Loads the Time Achiever data before showing the text screen; Ok returns to 141.
                gameRunner.state.loadGameData(false);
                helpForm.setTitle("High Scores");
                helpForm.addCommand(okCommand);
                display.setCurrent(helpForm);
                screenId = 1410;
                break;
            case 14110://Lap 1 Score
            case 14111: //Lap 2 Score
            case 14112: //Lap 3 Score
            case 14113: //Lap 4 Score
                // All four lap views load the Quick Race data, and screenId keeps the exact lap id
                // so that Ok returns to 1411.
                gameRunner.state.loadGameData(true);
                helpForm.setTitle("High Scores");
                helpForm.addCommand(okCommand);
                screenId = appState;
                display.setCurrent(helpForm);
                break;
            case 1010000: // start a Time Achiever race
                // Starts a Time Achiever race: resetRace runs first, raceMode false marks the
                // mode, and car, track and name come from the menu. The game thread is created
                // only when none exists and is otherwise reused; screenId 100 makes the parent 10.
                reset();
                gameRunner.resetRace();
                gameRunner.state.raceMode = false;
                gameRunner.state.car = gameRunner.midlet.menu.selectedCar;
                gameRunner.state.track = gameRunner.midlet.menu.selectedLevel;
                gameRunner.state.playerName = gameRunner.midlet.menu.textBox.getText();
                gameRunner.state.inProgress = false;
                gameRunner.state.stopped = false;
                if (gameRunner.gameThread == null) {
                    gameRunner.gameThread = new Thread(gameRunner);
                    gameRunner.gameThread.start();
                }
                display.setCurrent(gameRunner);
                screenId = 100;
                break;
            case 11100000:// start a Quick Race
                // Same steps with raceMode true and the lap count taken from the menu; screenId
                // 110 makes the parent 11.
                reset();
                gameRunner.resetRace();
                gameRunner.state.raceMode = true;
                gameRunner.state.car = gameRunner.midlet.menu.selectedCar;
                gameRunner.state.track = gameRunner.midlet.menu.selectedLevel;
                gameRunner.state.playerName = gameRunner.midlet.menu.textBox.getText();
                gameRunner.state.inProgress = false;
                gameRunner.state.stopped = false;
		gameRunner.state.raceLaps = gameRunner.midlet.menu.selectedLaps;
                if (gameRunner.gameThread == null) {
                    gameRunner.gameThread = new Thread(gameRunner);
                    gameRunner.gameThread.start();
                }
                display.setCurrent(gameRunner);
                screenId = 110;
                break;
        }
    }

    /**
     * Empty because the constructor already builds the screens and shows the splash.
     */
    protected void startApp() {
    }

    /**
     * Asks the game canvas to stop unless gameData already records it as stopped.
     */
    protected void pauseApp() {

        if (!gameData.stopped) {
            gameRunner.requestStop();
        }
    }

    /**
     * Marks the game stopped, waits 50 ms, writes all data with saveAll(false) and then tells the
     * platform the MIDlet has ended.
     */
    protected void destroyApp(boolean unconditional) {
        if (!gameData.stopped) {
            gameData.stopped = true;
        }
        try {
            Thread.sleep(50L);
        } catch (Exception E) {
        }
        gameData.saveAll(false);
        notifyDestroyed();
    }

    /**
     * Does per-command cleanup first; Back, Ok, Cancel and Exit then stop in the block below, and
     * only Select, Next and the list select command go on to compute the child id.
     */
    public void commandAction(Command c, Displayable s) {
        System.out.println("APPSTATE=in cmd act====  " + screenId);

        // Select and Ok are removed here because buildScreen and the text cases add them again
        // each time a screen is shown.
        if (c == selectCommand) {
            menu.removeCommand(selectCommand);
        } else if (c == okCommand) {
            helpForm.removeCommand(okCommand);
        } else if (c == cancelCommand) {
            mobileForm.removeCommand(cancelCommand);
            showScreen(screenId / 10);
        } else if (c == goCommand) {
            // Go passes the SHARE_URL property from the application descriptor to platformRequest;
            // any failure is printed and the current screen stays.
            try {
                //get the value of property from the application descriptor
                String share_url = getAppProperty("SHARE_URL");
                platformRequest(share_url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (c != List.SELECT_COMMAND && c != selectCommand && c != nextCommand) {
            if (c == backCommand || c == okCommand) {

                // 1111 and 11111 are mapped by hand because dividing by ten would give 111 and
                // 1111, not the mode menus 10 and 11.
                if (screenId == 1111) {
                    showScreen(10);
                } else if (screenId == 11111) {
                    showScreen(11);
                } else if (screenId == 16) {
                    String mText = mobileField.getString();
                    String share_link = getAppProperty("SHARE_URL");
                    showScreen(screenId / 10);
                } else {
                    showScreen(screenId / 10);
                }
                return;
            }
            if (c == exitCommand) {
                destroyApp(true);
                return;
            }
            return;
        }

        int val = 0;
        // On ids 10 to 19 the index is shifted by one when there is no save, so a choice reaches
        // the same child as with a save: on id 10 without a save, index 0 becomes 1 and leads to
        // 101.
        if (screenId / 10 == 1) {

            val = menu.selectedIndex;
            if (!hasSave) {

                val++;

            }
            // A shifted value of 3 also writes all data first; on Help and Info this is the third
            // item, Modes or Disclaimer.
            if (val == 3) //for save
            {
                gameData.saveAll(false);
            }
        } else {
            int select = screenId / 100;
            val = menu.selectedIndex;
        }



        // On 1111 or 11111 a selection discards the save: inProgress is cleared and written for
        // that mode, then the car step (101) or the lap step (111) is shown fresh.
        if (hasSave && screenId == 1111) {
            hasSave = false;
            gameRunner.state.inProgress = false;
            gameRunner.state.saveGameData(false);
            showScreen(101);
            return;
        } else if (hasSave && screenId == 11111) {
            hasSave = false;
            gameRunner.state.inProgress = false;
            gameRunner.state.saveGameData(true);
            showScreen(111);
            return;
        }
        // Otherwise the index is appended as a digit; for example, main menu id 1 with Help at
        // index 3 gives 13.
        showScreen(screenId * 10 + val);
    }

    public static void reset() {
    }

    /**
     * Creates one MIDI player per file from the jar resources; the first exception ends the loop,
     * leaving that slot and all later ones null.
     */
    private void loadSounds() {
        try {

            for (int i = 0; i < players.length; ++i) {
                players[i] = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/" + soundFiles[i])), "audio/midi");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches a canvas to full screen, printing any Throwable instead of passing it on.
     */
    static void setFullScreen(Canvas canvas) {
        try {
            canvas.setFullScreenMode(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Plays the sound with a one-based id, for example 2 for background.mid at index 1, unless
     * sound is off. Every other non-null player is deallocated and stopped first; the chosen one
     * is rebuilt from its resource and started only when it is not already STARTED, so a sound
     * already playing carries on.
     */
    public void playSound(int soundId) {
        if (!gameData.soundOff) {
            try {
                for (int j = 0; j < players.length; ++j) {
                    if (soundId - 1 != j && players[j] != null) {
                        players[j].deallocate();
                        players[j].stop();
                    }
                }
                if (players[soundId - 1].getState() != Player.STARTED) {
                    players[soundId - 1].close();
                    players[soundId - 1] = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/" + soundFiles[soundId - 1])), "audio/midi");
                    players[soundId - 1].realize();
                    players[soundId - 1].start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Order matters: gameData is filled from the record store before any screen reads it, the
     * splash exists before showScreen(0) displays it, and the game canvas, menu and text screen
     * are built last.
     */
    public DragRacing() {
        soundFiles = new String[]{"welcome.mid", "background.mid", "congratulations.mid", "stage_clear.mid", "game_over.mid"};
        players = new Player[soundFiles.length];
        ready = false;
        display = Display.getDisplay(this);
        gameData = new GameData();

        try {
            RecordStore recordstore;
            int numRecords;
            // Fewer than three records counts as a first run: the store is closed, GameData gets
            // default settings, twenty-five default names and times and one unlocked track per
            // mode, and saveAll(true) writes them.
            if ((numRecords = (recordstore = RecordStore.openRecordStore("Sizzling", true)).getNumRecords()) < 3) {
                recordstore.closeRecordStore();
                this.gameData.stopped = true;
                this.gameData.inProgress = false;
                this.gameData.credits = 0;

                this.gameData.soundOff = false;
                this.gameData.musicOff = false;
                this.gameData.highScoreNames = new String[25];
                // Holds 25 entries, each with one row of three numbers, matching the 25 default
                // names set below.
                this.gameData.lapTimes = new int[25][1][3];
                this.gameData.timeTracksUnlocked = 1;
                this.gameData.raceTracksUnlocked = 1;
                this.gameData.lapTimes[0][0][0] = 1;
                this.gameData.lapTimes[0][0][1] = 30;
                this.gameData.lapTimes[0][0][2] = 8;
                this.gameData.lapTimes[1][0][0] = 1;
                this.gameData.lapTimes[1][0][1] = 0;
                this.gameData.lapTimes[1][0][2] = 40;
                this.gameData.lapTimes[2][0][0] = 1;
                this.gameData.lapTimes[2][0][1] = 30;
                this.gameData.lapTimes[2][0][2] = 30;
                this.gameData.lapTimes[3][0][0] = 1;
                this.gameData.lapTimes[3][0][1] = 30;
                this.gameData.lapTimes[3][0][2] = 52;
                this.gameData.lapTimes[4][0][0] = 1;
                this.gameData.lapTimes[4][0][1] = 40;
                this.gameData.lapTimes[4][0][2] = 10;
                this.gameData.lapTimes[5][0][0] = 1;
                this.gameData.lapTimes[5][0][1] = 30;
                this.gameData.lapTimes[5][0][2] = 13;
                this.gameData.lapTimes[6][0][0] = 1;
                this.gameData.lapTimes[6][0][1] = 0;
                this.gameData.lapTimes[6][0][2] = 43;
                this.gameData.lapTimes[7][0][0] = 1;
                this.gameData.lapTimes[7][0][1] = 30;
                this.gameData.lapTimes[7][0][2] = 30;
                this.gameData.lapTimes[8][0][0] = 1;
                this.gameData.lapTimes[8][0][1] = 30;
                this.gameData.lapTimes[8][0][2] = 20;
                this.gameData.lapTimes[9][0][0] = 1;
                this.gameData.lapTimes[9][0][1] = 30;
                this.gameData.lapTimes[9][0][2] = 10;
                this.gameData.lapTimes[10][0][0] = 2;
                this.gameData.lapTimes[10][0][1] = 31;
                this.gameData.lapTimes[10][0][2] = 8;
                this.gameData.lapTimes[11][0][0] = 1;
                this.gameData.lapTimes[11][0][1] = 35;
                this.gameData.lapTimes[11][0][2] = 40;
                this.gameData.lapTimes[12][0][0] = 2;
                this.gameData.lapTimes[12][0][1] = 30;
                this.gameData.lapTimes[12][0][2] = 30;
                this.gameData.lapTimes[13][0][0] = 3;
                this.gameData.lapTimes[13][0][1] = 5;
                this.gameData.lapTimes[13][0][2] = 20;
                this.gameData.lapTimes[14][0][0] = 3;
                this.gameData.lapTimes[14][0][1] = 30;
                this.gameData.lapTimes[14][0][2] = 10;
                this.gameData.lapTimes[15][0][0] = 3;
                this.gameData.lapTimes[15][0][1] = 30;
                this.gameData.lapTimes[15][0][2] = 50;
                this.gameData.lapTimes[16][0][0] = 2;
                this.gameData.lapTimes[16][0][1] = 30;
                this.gameData.lapTimes[16][0][2] = 40;
                this.gameData.lapTimes[17][0][0] = 3;
                this.gameData.lapTimes[17][0][1] = 30;
                this.gameData.lapTimes[17][0][2] = 30;
                this.gameData.lapTimes[18][0][0] = 4;
                this.gameData.lapTimes[18][0][1] = 1;
                this.gameData.lapTimes[18][0][2] = 20;
                this.gameData.lapTimes[19][0][0] = 4;
                this.gameData.lapTimes[19][0][1] = 30;
                this.gameData.lapTimes[19][0][2] = 10;
                this.gameData.lapTimes[20][0][0] = 4;
                this.gameData.lapTimes[20][0][1] = 30;
                this.gameData.lapTimes[20][0][2] = 8;
                this.gameData.lapTimes[21][0][0] = 3;
                this.gameData.lapTimes[21][0][1] = 30;
                this.gameData.lapTimes[21][0][2] = 40;
                this.gameData.lapTimes[22][0][0] = 4;
                this.gameData.lapTimes[22][0][1] = 30;
                this.gameData.lapTimes[22][0][2] = 30;
                this.gameData.lapTimes[23][0][0] = 5;
                this.gameData.lapTimes[23][0][1] = 0;
                this.gameData.lapTimes[23][0][2] = 20;
                this.gameData.lapTimes[24][0][0] = 5;
                this.gameData.lapTimes[24][0][1] = 6;
                this.gameData.lapTimes[24][0][2] = 10;
                this.gameData.highScoreNames[0] = "Arlo";
                this.gameData.highScoreNames[1] = "Brin";
                this.gameData.highScoreNames[2] = "Cora";
                this.gameData.highScoreNames[3] = "Dex";
                this.gameData.highScoreNames[4] = "Elin";
                this.gameData.highScoreNames[5] = "Fenn";
                this.gameData.highScoreNames[6] = "Gale";
                this.gameData.highScoreNames[7] = "Hana";
                this.gameData.highScoreNames[8] = "Ivo";
                this.gameData.highScoreNames[9] = "Jules";
                this.gameData.highScoreNames[10] = "Arlo";
                this.gameData.highScoreNames[11] = "Brin";
                this.gameData.highScoreNames[12] = "Cora";
                this.gameData.highScoreNames[13] = "Dex";
                this.gameData.highScoreNames[14] = "Elin";
                this.gameData.highScoreNames[15] = "Fenn";
                this.gameData.highScoreNames[16] = "Gale";
                this.gameData.highScoreNames[17] = "Hana";
                this.gameData.highScoreNames[18] = "Ivo";
                this.gameData.highScoreNames[19] = "Jules";
                this.gameData.highScoreNames[20] = "Arlo";
                this.gameData.highScoreNames[21] = "Brin";
                this.gameData.highScoreNames[22] = "Cora";
                this.gameData.highScoreNames[23] = "Dex";
                this.gameData.highScoreNames[24] = "Elin";
                gameData.saveAll(true);

            } else {
                byte[] sounddata;
                // Otherwise only the first byte of records 1 and 2 is read: 1 means sound (or
                // music) on, and any other value means off.
                if ((sounddata = recordstore.getRecord(1))[0] == 1) {
                    this.gameData.soundOff = false;
                } else {
                    this.gameData.soundOff = true;
                }
                byte[] musicdata;
                if ((musicdata = recordstore.getRecord(2))[0] == 1) {
                    this.gameData.musicOff = false;
                } else {
                    this.gameData.musicOff = true;
                }

                recordstore.closeRecordStore();

            }
        } catch (Exception e) {
        }
        // Screens are built even if the record store failed, because any exception above is
        // swallowed.
        splashScreen = new RacingCanvas(this);
        loadSounds();
        showScreen(0);//Show splash screens
        // The canvas receives the same gameData object that this class changes for sound and stop
        // flags.
        gameRunner = new GameCanvas(this, gameData);
        menu = new MenuCanvas("Menu", this);
        menu.setCommandListener(this);
        helpForm = new MenuCanvas2(this, "High score");
        helpForm.setCommandListener(this);

    }
}
