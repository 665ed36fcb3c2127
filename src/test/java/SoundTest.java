/*
 * Follows the sound setting from the splash screen's choice through the main menu's Sound item to
 * record 1, which holds 1 for sound on and 0 for off. Toggling only changes memory; the byte is
 * written when the MIDlet ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {

    @Test
    public void splashChoiceIsKeptTheMenuTogglesItAndExitSavesIt() throws Exception {
        DragRacing midlet = Phone.start();
        Phone.waitFor("the sound choice", () -> (Boolean) Phone.field(midlet.splashScreen, "optionsVisible"));
        // DOWN then FIRE picks Off; the next FIRE leaves the splash screen.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("Off chosen", midlet.gameData.soundOff);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> midlet.screenId == 1 && midlet.display.getCurrent() == midlet.menu);
        Phone.settle();
        String[] items = (String[]) Phone.field(midlet.menu, "items");
        assertEquals("Sound-Off", items[2]);

        // Sound is the third main-menu item; choosing it flips the setting and its label and puts
        // the selection back at index 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(false, midlet.gameData.soundOff);
        assertEquals("Sound-On", ((String[]) Phone.field(midlet.menu, "items"))[2]);
        assertEquals("the selection starts again at the top", 0, midlet.menu.selectedIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(true, midlet.gameData.soundOff);
        // Record 1 still holds the 1 written at start, since toggling does not write the store.
        assertArrayEquals("not saved yet", new byte[] {1}, Phone.record(1));

        // RIGHT_SOFT on the main menu ends the MIDlet, after which record 1 must read 0.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> midlet.gameData.stopped && Phone.record(1)[0] == 0);
    }
}
