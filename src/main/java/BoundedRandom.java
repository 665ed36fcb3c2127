/*
 * Returns a random int from min to max inclusive by redrawing nextInt(max + 1) until it reaches
 * min.
 */
import java.util.Random;

final class BoundedRandom extends Random {
    public BoundedRandom() {
    }

    public final int nextInRange(int min, int max) {
        int value = super.nextInt(max + 1);
        while (value < min) {
            value = super.nextInt(max + 1);
        }
        return value;
    }
}
