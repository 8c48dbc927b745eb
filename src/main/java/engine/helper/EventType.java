/*
 * Game event kinds, each with the integer MarioEvent stores.
 */
package engine.helper;

public enum EventType {
    STOMP_KILL(1);

    private final int value;

    EventType(int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
