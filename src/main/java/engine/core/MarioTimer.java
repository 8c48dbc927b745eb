package engine.core;

/**
 * The time an agent is given to answer, in milliseconds, from the moment it is made.
 */
public class MarioTimer {
    public final long startTime;
    public final long maxTime;

    public MarioTimer(long maxTime) {
        this.startTime = System.currentTimeMillis();
        this.maxTime = maxTime;
    }
}
