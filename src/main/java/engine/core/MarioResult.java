/*
 * Bundles a world with its game events and agent events; the constructor stores the given
 * references without copying them.
 */
package engine.core;

import java.util.ArrayList;

public class MarioResult {
    public final MarioWorld world;
    public final ArrayList<MarioEvent> gameEvents;
    public final ArrayList<MarioAgentEvent> agentEvents;

    public MarioResult(MarioWorld world, ArrayList<MarioEvent> gameEvents, ArrayList<MarioAgentEvent> agentEvents) {
        this.world = world;
        this.gameEvents = gameEvents;
        this.agentEvents = agentEvents;
    }
}
