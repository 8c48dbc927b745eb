package engine.core;

/**
 * The buttons an agent pressed in one frame and where Mario stood after it.
 */
public class MarioAgentEvent {
    public final boolean[] actions;
    public final float marioX;
    public final float marioY;
    public final int marioState;
    public final boolean marioOnGround;
    public final int time;

    public MarioAgentEvent(boolean[] actions, float marioX, float marioY, int marioState, boolean marioOnGround, int time) {
        this.actions = actions;
        this.marioX = marioX;
        this.marioY = marioY;
        this.marioState = marioState;
        this.marioOnGround = marioOnGround;
        this.time = time;
    }
}
