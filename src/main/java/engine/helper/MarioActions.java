package engine.helper;

/**
 * The buttons, in the order of the boolean arrays that agents return.
 */
public enum MarioActions {
    LEFT(0), RIGHT(1), DOWN(2), SPEED(3), JUMP(4);

    private final int value;

    MarioActions(int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }

    public static int numberOfActions() {
        return MarioActions.values().length;
    }
}
