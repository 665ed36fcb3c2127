import java.util.Random;

final class BoundedRandom extends Random {
    public BoundedRandom() {
    }

    // The lower bound is not applied; results range from 0 to max.
    public final int nextInRange(int min, int max) {
        int value = super.next(8);
        while (value < 0 || value > max) {
            value = super.next(8);
        }
        return value;
    }
}
