/*
 * Game event that keeps only its EventType's integer value, for comparisons.
 */
package engine.core;

import engine.helper.EventType;

public class MarioEvent {
    private final int eventType;

    public MarioEvent(EventType eventType) {
        this.eventType = eventType.getValue();
    }

    public int getEventType() {
        return eventType;
    }
}
