import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: steers the player's car round the level maps' loop with the LEFT and RIGHT keys,
 * as a player does: down the left side, right along the bottom, up the right side, left along the top.
 */
final class Driver extends Thread {

    private final GameData state;
    private volatile boolean driving = true;
    /** Waits against the top wall, out of the computer cars' way, until set false. */
    volatile boolean parked;
    private int heldKey;

    Driver(GameData state) {
        this.state = state;
        setDaemon(true);
    }

    /** The heading the loop wants at the car's place on the map. */
    private int heading(int x, int y, int angle) {
        boolean park = parked && x > 200 && y <= 120;
        switch (angle / 8 % 4) {
            case 1: // going down
                return y >= 840 ? 16 : 8;
            case 2: // going right
                return x >= 540 ? 24 : 16;
            case 3: // going up
                return y <= 50 && !park ? 0 : 24;
            default: // going left
                return park ? 24 : x <= 40 ? 8 : 0;
        }
    }

    public void run() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int reverseKey = 0;
        try {
            while (driving) {
                int angle = state.carStars[0];
                int x = state.carX[0] + state.viewX;
                int y = state.carY[0] + state.viewY;
                int phase = (angle + 4) % 32 / 8 * 8;
                int turn = (heading(x, y, phase) - angle + 32) % 32;
                int key = turn == 0 ? 0 : turn <= 16 ? Phone.LEFT : Phone.RIGHT;
                // Leaving the top wall where it waited: back away from it while turning.
                int reverse = !parked && y < 40 && phase == 24 ? Phone.DOWN : 0;
                if (reverse != reverseKey) {
                    if (reverse != 0) {
                        display.keyPressed(reverse);
                    } else {
                        // GameCanvas.keyReleased lets go of the steering first while both are held.
                        display.keyReleased(reverseKey);
                        if (heldKey != 0) {
                            display.keyReleased(heldKey);
                            heldKey = 0;
                        }
                    }
                    reverseKey = reverse;
                }
                if (key != heldKey) {
                    if (heldKey != 0) {
                        display.keyReleased(heldKey);
                    }
                    if (key != 0) {
                        display.keyPressed(key);
                    }
                    heldKey = key;
                }
                Thread.sleep(5);
            }
        } catch (InterruptedException stop) {
        }
        if (heldKey != 0) {
            display.keyReleased(heldKey);
        }
        if (reverseKey != 0) {
            display.keyReleased(reverseKey);
        }
    }

    void stopDriving() throws InterruptedException {
        driving = false;
        join();
    }
}
