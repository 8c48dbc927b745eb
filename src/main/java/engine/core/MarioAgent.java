/*
 * Contract an agent meets for the game and the tool: setup, buttons for a playstyle, and hooks for
 * kills, deaths, failed restarts, policy edits, segment play and biased exploration.
 */
package engine.core;

import java.io.IOException;
import java.util.Vector;

/**
 * What a game and the tool ask of an agent.
 */
public interface MarioAgent {
    void initialize(MarioForwardModel model, MarioTimer timer);

    boolean[] getActions(MarioForwardModel model, MarioTimer timer, Integer iPlaystyle) throws IOException;

    Vector<Integer> getCurrentState();

    Integer getTrainingStatus();

    void addKill(Integer iResults);

    void addFailedRestart();

    void death();

    void updatePolicy(Vector<Integer> viState, Integer iAction);

    Boolean playBySegment(Vector<Integer> viSegmentBehaviors);

    Boolean setAttentionbasedExploration(Integer iActionID, Integer iGoal);

    void loadPolicyPatch();
}
