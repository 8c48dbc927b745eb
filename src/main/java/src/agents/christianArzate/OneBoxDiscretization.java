/*
 * Turns a MarioForwardModel into a 17-variable discrete state, picks one of 11 actions, and counts
 * transitions into per-action tables that writeMDP exports. On each new tick, update computes the
 * state and records the move from the previous state under the action last passed in; death adds a
 * move into isDead = yes. Actions come from cached dot policies per playstyle or level segment,
 * overridden per state by updatePolicy, or during biased exploration from a fixed action 70% of
 * the time, over short episodes whose progress getTrainingStatus reports.
 */
package src.agents.christianArzate;

import engine.core.MarioForwardModel;
import engine.core.MarioTimer;
import engine.helper.MarioActions;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import src.Stories;
import src.ValueFunctionLoader;

/**
 * Discretizes the game into the 17 state variables and 11 actions of the MDPs, chooses actions
 * from the playstyle policies, records transitions and writes them as MDP files.
 */
public class OneBoxDiscretization {
	/**
	 * Folder for fixMDP.dat and the patch policy read by bestPatchAction.
	 */
	public static final String m_strOutputPath = "data/AttentionbasedMDPs/";

	/**
	 * A state holds, for variable i, the position of its value minus one, so 0 is the first value.
	 * Boxes 1 to 9 are the 3x3 tiles around Mario, row by row from the top left; box5 is his own
	 * tile.
	 */
	public static final String[][] m_astrVariables = {
			{"box1Type", "empty", "coin", "ground", "enemy"}, {"box2Type", "empty", "coin", "ground", "enemy"},
			{"box3Type", "empty", "coin", "ground", "enemy"}, {"box4Type", "empty", "coin", "ground", "enemy"},
			{"box5Type", "empty", "coin", "ground", "enemy"}, {"box6Type", "empty", "coin", "ground", "enemy"},
			{"box7Type", "empty", "coin", "ground", "enemy"}, {"box8Type", "empty", "coin", "ground", "enemy"},
			{"box9Type", "empty", "coin", "ground", "enemy"}, {"isCliffNear", "no", "yes"},
			{"enemyDistanceX", "none", "far", "close"}, {"isDead", "no", "yes"}, {"progressX", "no", "yes"},
			{"isOnGround", "no", "yes"}, {"mayJump", "no", "yes"}, {"progressY", "no", "yes"},
			{"enemyDistanceY", "none", "below", "same", "above"}};
	public static final String[] m_astrActions = {"walkLeft", "walkRight", "down", "runLeft", "runRight", "jumpLeft",
			"jumpRight", "fastJumpLeft", "fastJumpRight", "neutralJump", "doNothing"};
	/**
	 * Buttons of each action, in the order of m_astrActions; doNothing presses none.
	 */
	private static final MarioActions[][] m_aButtons = {{MarioActions.LEFT}, {MarioActions.RIGHT}, {MarioActions.DOWN},
			{MarioActions.SPEED, MarioActions.LEFT}, {MarioActions.SPEED, MarioActions.RIGHT},
			{MarioActions.JUMP, MarioActions.LEFT}, {MarioActions.JUMP, MarioActions.RIGHT},
			{MarioActions.SPEED, MarioActions.JUMP, MarioActions.LEFT},
			{MarioActions.SPEED, MarioActions.JUMP, MarioActions.RIGHT}, {MarioActions.JUMP}, {}};
	private static final int CLIFF = 9, ENEMY_X = 10, DEAD = 11, PROGRESS_X = 12, ON_GROUND = 13, MAY_JUMP = 14,
			PROGRESS_Y = 15, ENEMY_Y = 16;
	// Rewards of the MDP files: stomping an enemy, a coin, dying, progress in X and in Y.
	private static final int[] m_aiRewards = {50, 10, -100, 5, 1};
	/**
	 * Frames per exploration episode, episodes per exploration, and failed restarts tolerated
	 * before exploration stops.
	 */
	private static final int EPISODE_FRAMES = 15, EPISODES = 6, MAX_FAILED_RESTARTS = 4;

	private final Vector<Vector<String>> m_vvstrVariables = new Vector<>();
	private final Vector<String> m_vstrActions = new Vector<>(Arrays.asList(m_astrActions));
	private boolean m_bVerbose = false;

	private Vector<Integer> m_viCurrentState = new Vector<>(Arrays.asList(new Integer[m_astrVariables.length]));
	private Vector<Integer> m_viPreviousState;
	private int m_iPreviousAction;
	private float m_fMarioX, m_fMarioY;
	/**
	 * Level width starts at 1 so the segment division in bestAction never divides by zero;
	 * initialize keeps it at least 1.
	 */
	private int m_iCoins, m_iTick = -1, m_iLevelWidth = 1;
	private boolean m_bKilled = false;

	// m_aiCounts[action][variable][value][next value]; isDead's table counts [action][isCliffNear][next isDead].
	private int[][][][] m_aiCounts;
	private List<Vector<Integer>> m_lRecordedStates = new ArrayList<>();
	private List<Integer> m_lRecordedActions = new ArrayList<>();

	private Vector<Integer> m_viSegmentBehaviors = new Vector<>();
	private final Map<Integer, ValueFunctionLoader> m_mapPolicies = new HashMap<>();
	private final Map<Vector<Integer>, Integer> m_mapPolicyUpdates = new HashMap<>();
	private ValueFunctionLoader m_policyPatch;
	private boolean m_bUsePatch = false;

	private int m_iBiasAction, m_iBiasGoal, m_iTrainingStatus = 0, m_iEpisode, m_iEpisodeFrames, m_iFailedRestarts;
	private boolean m_bExploring = false, m_bEpisodeOver, m_bGoalReached, m_bDiedInEpisode;
	private final Random m_random = new Random(7);

	public OneBoxDiscretization() {
		for (String[] astrVariable : m_astrVariables)
			m_vvstrVariables.add(new Vector<>(Arrays.asList(astrVariable)));
		for (int i = 0; i < m_viCurrentState.size(); i++)
			m_viCurrentState.set(i, 0);
		resetCounts();
	}

	private void resetCounts() {
		// The last two sizes are 4 because no variable has more than four values.
		m_aiCounts = new int[m_astrActions.length][m_astrVariables.length][4][4];
		m_lRecordedStates = new ArrayList<>();
		m_lRecordedActions = new ArrayList<>();
	}

	public void initialize(MarioForwardModel model, MarioTimer timer, boolean bVerbose) {
		m_bVerbose = bVerbose;
		m_iLevelWidth = Math.max(1, model.getLevelWidth());
		m_fMarioX = model.getMarioFloatPos()[0];
		m_fMarioY = model.getMarioFloatPos()[1];
		m_iCoins = model.getNumCollectedCoins();
	}

	/**
	 * Appends to the caller's vectors, per action, its name, its button indices and their count;
	 * e.g. fastJumpRight gives [3, 4, 1] and 3.
	 */
	public void getActions(Vector<String> vstrNames, Vector<Vector<Integer>> vviButtons, Vector<Integer> viNumberButtons) {
		for (int i = 0; i < m_astrActions.length; i++) {
			vstrNames.add(m_astrActions[i]);
			Vector<Integer> viButtons = new Vector<>();
			for (MarioActions button : m_aButtons[i])
				viButtons.add(button.getValue());
			vviButtons.add(viButtons);
			viNumberButtons.add(viButtons.size());
		}
	}

	public Vector<Integer> getCurrentState() {
		return m_viCurrentState;
	}

	/**
	 * Box code: 3 if an enemy's bottom pixel lies in the tile, checked first so an enemy over a
	 * coin reads as enemy; else 1 coin, 2 ground or block, 0 the rest. An enemy at y 176 uses
	 * pixel 175, row 10.
	 */
	private static int boxType(MarioForwardModel model, List<float[]> lEnemies, int iTileX, int iTileY) {
		for (float[] afEnemy : lEnemies)
			if ((int) Math.floor(afEnemy[0] / 16) == iTileX && (int) Math.floor((afEnemy[1] - 1) / 16) == iTileY)
				return 3;
		char cTile = model.getTile(iTileX, iTileY);
		return cTile == 'o' ? 1 : (cTile == 'X' || cTile == '#') ? 2 : 0;
	}

	private Vector<Integer> computeState(MarioForwardModel model) {
		float[] afMario = model.getMarioFloatPos();
		List<float[]> lEnemies = model.getEnemiesFloatPos();
		// Mario's tile is taken at his bottom pixel minus one, the same rule as for enemies.
		int iTileX = (int) Math.floor(afMario[0] / 16), iTileY = (int) Math.floor((afMario[1] - 1) / 16);
		Integer[] aiState = new Integer[m_astrVariables.length];
		for (int i = 0; i < 9; i++)
			aiState[i] = boxType(model, lEnemies, iTileX + i % 3 - 1, iTileY + i / 3 - 1);
		// The world clears a coin tile as soon as it is collected, so box5 is set to coin when the
		// count rose since the last tick.
		if (model.getNumCollectedCoins() > m_iCoins)
			aiState[4] = 1;
		aiState[CLIFF] = 0;
		// isCliffNear is yes when Mario's column or either of the next two in his facing direction
		// has no ground or block from below him to the last row.
		for (int d = 0; d <= 2; d++) {
			boolean bGround = false;
			for (int y = Math.max(0, iTileY + 1); y < 16; y++)
				bGround |= boxType(model, lEnemies, iTileX + d * model.getMarioFacing(), y) == 2;
			if (!bGround)
				aiState[CLIFF] = 1;
		}
		// Nearest enemy by horizontal distance; with none, fNearest stays Float.MAX_VALUE and
		// reads as none.
		float fNearest = Float.MAX_VALUE, fNearestY = 0;
		for (float[] afEnemy : lEnemies)
			if (Math.abs(afEnemy[0] - afMario[0]) < Math.abs(fNearest)) {
				fNearest = afEnemy[0] - afMario[0];
				fNearestY = afEnemy[1] - afMario[1];
			}
		// Under 48 px (3 tiles) is close, under 160 px far; e.g. 100 px gives far.
		aiState[ENEMY_X] = Math.abs(fNearest) < 48 ? 2 : Math.abs(fNearest) < 160 ? 1 : 0;
		// y grows downward, so an enemy bottom more than 8 px lower is below and more than 8 px
		// higher is above.
		aiState[ENEMY_Y] = aiState[ENEMY_X] == 0 ? 0 : fNearestY > 8 ? 1 : fNearestY < -8 ? 3 : 2;
		// Never yes here; only death builds a dead state.
		aiState[DEAD] = 0;
		// Compared with the position saved at the previous tick: a move of more than 0.1 px right,
		// or up for progressY.
		aiState[PROGRESS_X] = afMario[0] > m_fMarioX + 0.1f ? 1 : 0;
		aiState[PROGRESS_Y] = afMario[1] < m_fMarioY - 0.1f ? 1 : 0;
		aiState[ON_GROUND] = model.isMarioOnGround() ? 1 : 0;
		aiState[MAY_JUMP] = model.mayMarioJump() ? 1 : 0;
		return new Vector<>(Arrays.asList(aiState));
	}

	/**
	 * Counts each variable's value pair, except isDead, counted by the source isCliffNear and the
	 * next isDead to match the table writeMDP gives it.
	 */
	private void record(Vector<Integer> viFrom, int iAction, Vector<Integer> viTo) {
		for (int v = 0; v < m_astrVariables.length; v++)
			if (v == DEAD)
				m_aiCounts[iAction][DEAD][viFrom.get(CLIFF)][viTo.get(DEAD)]++;
			else
				m_aiCounts[iAction][v][viFrom.get(v)][viTo.get(v)]++;
		m_lRecordedStates.add(viFrom);
		m_lRecordedActions.add(iAction);
	}

	/**
	 * Computes the state of this frame and records the transition that led to it. A model of the
	 * same tick (the game is paused) only refreshes the chosen action.
	 */
	public void update(MarioForwardModel model, int iAction) {
		if (model.getTick() != m_iTick) {
			m_iTick = model.getTick();
			m_viCurrentState = computeState(model);
			// No transition is recorded on the first tick, after a death or after an exploration
			// restart, since those leave m_viPreviousState null.
			if (m_viPreviousState != null)
				record(m_viPreviousState, m_iPreviousAction, m_viCurrentState);
			m_viPreviousState = m_viCurrentState;
			// Saved after computeState, so the next tick's progress flags compare with this one.
			m_fMarioX = model.getMarioFloatPos()[0];
			m_fMarioY = model.getMarioFloatPos()[1];
			m_iCoins = model.getNumCollectedCoins();
			if (m_bExploring) {
				m_iEpisodeFrames++;
				if (goalReached())
					m_bGoalReached = true;
			}
			if (m_bVerbose)
				System.out.println(m_viCurrentState + " " + m_astrActions[iAction]);
		}
		m_iPreviousAction = iAction;
	}

	/**
	 * Goals follow the order of m_aiRewards; goal 2 (dying) is handled in endEpisode.
	 */
	private boolean goalReached() {
		switch (m_iBiasGoal) {
		case 0:
			return m_bKilled;
		case 1:
			return m_viCurrentState.get(4) == 1;
		case 3:
			return m_viCurrentState.get(PROGRESS_X) == 1;
		case 4:
			return m_viCurrentState.get(PROGRESS_Y) == 1;
		default:
			return false;
		}
	}

	public void death(int iAction) {
		// The dead state copies the current one with isDead yes, recorded under the action being
		// played.
		Vector<Integer> viDead = new Vector<>(m_viCurrentState);
		viDead.set(DEAD, 1);
		record(m_viCurrentState, iAction, viDead);
		m_viCurrentState = viDead;
		// Cleared so the next tick does not record a move out of the dead state.
		m_viPreviousState = null;
		if (m_bExploring && !m_bEpisodeOver) {
			m_bDiedInEpisode = true;
			endEpisode();
		}
	}

	public void MarioKilled(Integer iResult) {
		m_bKilled = iResult == 1;
		if (m_bKilled && m_bExploring && m_iBiasGoal == 0)
			m_bGoalReached = true;
	}

	/* Play */

	public void initializeSegmentPlay(Vector<Integer> viBehaviors) {
		m_viSegmentBehaviors = new Vector<>(viBehaviors);
	}

	private static String playstylePath(int iBehavior) {
		// getProposedBehaviors stops at the first missing number.
		return Stories.m_strBehaviorpath + "SPUDD-OPTpolicy_" + iBehavior + ".dot";
	}

	private ValueFunctionLoader getPolicy(int iBehavior) throws IOException {
		ValueFunctionLoader policy = m_mapPolicies.get(iBehavior);
		if (policy == null) {
			policy = new ValueFunctionLoader();
			policy.loadDotValueFunction(playstylePath(iBehavior));
			m_mapPolicies.put(iBehavior, policy);
		}
		return policy;
	}

	/**
	 * The action fixed by updatePolicy for this exact state, else the action of the policy that
	 * plays the segment Mario is in (the given playstyle when no segments are set).
	 */
	public int bestAction(Integer iPlaystyle) throws IOException {
		Integer iFixed = m_mapPolicyUpdates.get(m_viCurrentState);
		if (iFixed != null)
			return iFixed;
		int iBehavior = iPlaystyle;
		if (!m_viSegmentBehaviors.isEmpty()) {
			// The level is cut into equal segments by Mario's x at the last tick; e.g. 3 segments,
			// width 1600, x 900: 900 * 3 / 1600 = 1.69, segment 1. The clamp maps x past either
			// end to the first or last segment.
			int iSegment = (int) (m_fMarioX * m_viSegmentBehaviors.size() / m_iLevelWidth);
			iBehavior = m_viSegmentBehaviors.get(Math.max(0, Math.min(m_viSegmentBehaviors.size() - 1, iSegment)));
		}
		return getPolicy(iBehavior).bestAction(m_viCurrentState, m_vvstrVariables, m_vstrActions);
	}

	public void updatePolicy(Vector<Integer> viState, Integer iAction) {
		// The state is copied so later changes to the caller's vector do not alter the key.
		m_mapPolicyUpdates.put(new Vector<>(viState), iAction);
	}

	public void setPolicyPatch() {
		// Only marks the patch for use; bestPatchAction loads it on its first call.
		m_bUsePatch = true;
	}

	public int bestPatchAction() throws IOException {
		if (m_policyPatch == null && m_bUsePatch) {
			m_policyPatch = new ValueFunctionLoader();
			m_policyPatch.loadDotValueFunction(m_strOutputPath + "SPUDD-OPTpolicy.dot");
		}
		return m_policyPatch.bestAction(m_viCurrentState, m_vvstrVariables, m_vstrActions);
	}

	/* Fix exploration */

	/**
	 * Episodes of EPISODE_FRAMES frames from the same start, playing iAction most of the time;
	 * iGoal is a position in Stories.m_vstrRewardNames.
	 */
	public void initializeAttentionbasedExploration(Integer iAction, Integer iGoal) {
		m_iBiasAction = iAction;
		m_iBiasGoal = iGoal;
		m_iTrainingStatus = 0;
		m_iEpisode = 0;
		m_iEpisodeFrames = 0;
		m_iFailedRestarts = 0;
		m_bGoalReached = false;
		m_bDiedInEpisode = false;
		m_bEpisodeOver = false;
		m_bExploring = false;
		resetCounts();
	}

	public int attentionbasedBiasExploration(Integer iPlaystyle) throws IOException {
		// Episodes are counted only while this drives the agent (a patch game does not).
		m_bExploring = m_iTrainingStatus >= 0;
		// Status 1 marks an ended episode; the next call starts a new one by clearing the
		// per-episode state, and clearing m_viPreviousState keeps the old episode's end from
		// linking to the new start.
		if (m_iTrainingStatus == 1 || (m_iTrainingStatus == 0 && m_bEpisodeOver)) {
			m_iTrainingStatus = 0;
			m_iEpisodeFrames = 0;
			m_bEpisodeOver = false;
			m_bDiedInEpisode = false;
			m_viPreviousState = null;
		}
		// Episode frames are counted by update only while exploring.
		if (m_iTrainingStatus == 0 && m_iEpisodeFrames >= EPISODE_FRAMES)
			endEpisode();
		// 70% of choices are the biased action, the rest come from bestAction for the playstyle.
		return m_random.nextFloat() < 0.7f ? m_iBiasAction : bestAction(iPlaystyle);
	}

	private void endEpisode() {
		// Avoiding death counts as reached by any episode that ends without dying.
		if (m_iBiasGoal == 2 && !m_bDiedInEpisode)
			m_bGoalReached = true;
		m_bEpisodeOver = true;
		// Status stays 1 until the next attentionbasedBiasExploration call; -2 means exploration
		// stopped without output, -1 that fixMDP.dat was written.
		m_iEpisode++;
		m_iTrainingStatus = 1;
		// Once more than four restarts have failed, exploration stops with nothing written.
		if (m_iFailedRestarts > MAX_FAILED_RESTARTS) {
			m_iTrainingStatus = -2;
		} else if (m_iEpisode >= EPISODES) {
			m_iTrainingStatus = -2;
			// m_bGoalReached is cleared only by initializeAttentionbasedExploration, so a goal
			// reached in any episode counts.
			if (m_bGoalReached) {
				int[] aiRewards = new int[m_aiRewards.length];
				// Only the goal's reward is set: 100, or -100 for goal 2 (dying); all others stay
				// 0.
				aiRewards[m_iBiasGoal] = m_iBiasGoal == 2 ? -100 : 100;
				try {
					writeMDP(m_strOutputPath + "fixMDP.dat", aiRewards);
					m_iTrainingStatus = -1;
				} catch (IOException e) {
					// A failed write leaves the status at -2.
					e.printStackTrace();
				}
			}
		}
		if (m_iTrainingStatus < 0)
			m_bExploring = false;
	}

	public void addFailedRestart() {
		m_iFailedRestarts++;
		// Ends the running episode, if any, so a failed restart uses up an episode.
		if (m_bExploring && !m_bEpisodeOver)
			endEpisode();
	}

	public Integer getTrainingStatus() {
		return m_iTrainingStatus;
	}

	/* A user's playstyle */

	public void initializeLearninUserPlaystyle() throws IOException {
		resetCounts();
		// Cleared so the first recorded transition belongs to the user's own game.
		m_viPreviousState = null;
	}

	public void exportSPUDD() throws IOException {
		writeMDP(Stories.m_strMDPpath + "userMDP.dat", m_aiRewards);
	}

	/**
	 * The playstyles in the playstyle folder, ranked by how often their policy picks the action
	 * recorded in a recorded state, best first.
	 */
	public Vector<Integer> getProposedBehaviors() {
		List<int[]> lScores = new ArrayList<>();
		for (int iBehavior = 0; new File(playstylePath(iBehavior)).exists(); iBehavior++) {
			int iAgree = 0;
			try {
				// A policy that cannot be loaded scores 0, since getPolicy fails on its first
				// call.
				for (int i = 0; i < m_lRecordedStates.size(); i++)
					if (getPolicy(iBehavior).bestAction(m_lRecordedStates.get(i), m_vvstrVariables, m_vstrActions).equals(m_lRecordedActions.get(i)))
						iAgree++;
			} catch (IOException e) {
				e.printStackTrace();
			}
			lScores.add(new int[] {iBehavior, iAgree});
		}
		// Highest agreement first; the sort is stable, so ties keep the lower number first.
		lScores.sort((a, b) -> b[1] - a[1]);
		Vector<Integer> viBehaviors = new Vector<>();
		for (int[] aiScore : lScores)
			viBehaviors.add(aiScore[0]);
		return viBehaviors;
	}

	/* MDP files */

	/**
	 * Writes the recorded transitions as an MDP that Stories.parseMDP and the solver read: the
	 * variables; per action isDead's table on isCliffNear, then one table per variable that tests
	 * the variable itself (uniform in a row never seen), then the cost; the reward trees.
	 * isCliffNear has no table of its own, since parseMDP joins tree roots by name and isDead's
	 * table is rooted at it; the solver keeps a variable without a table unchanged.
	 */
	public void writeMDP(String strPath, int[] aiRewards) throws IOException {
		try (PrintWriter writer = new PrintWriter(strPath, "UTF-8")) {
			writer.println("variables");
			for (String[] astrVariable : m_astrVariables)
				writer.println("(" + String.join(" ", astrVariable) + ")");
			for (int a = 0; a < m_astrActions.length; a++) {
				writer.println("action " + m_astrActions[a]);
				// isDead's next value is conditioned on the current isCliffNear, with two
				// outcomes.
				writer.println("\tisDead\t(isCliffNear" + rows(m_aiCounts[a][DEAD], m_astrVariables[CLIFF], 2) + ")");
				for (int v = 0; v < m_astrVariables.length; v++)
					if (v != CLIFF && v != DEAD)
						writer.println("\t" + m_astrVariables[v][0] + "\t(" + m_astrVariables[v][0]
								+ rows(m_aiCounts[a][v], m_astrVariables[v], m_astrVariables[v].length - 1) + ")");
				writer.println("\tcost\t(1)");
				writer.println("endaction");
			}
			// The reward trees add up: coin in box5, death, progress in X and Y, and a stomp, paid
			// when an enemy is close and below while Mario is in the air.
			writer.println("reward [+\t(box5Type\t(empty\t(0))\t(coin\t(" + aiRewards[1] + "))\t(ground\t(0))\t(enemy\t(0)))");
			writer.println("\t(isDead\t(no\t(0))\t(yes\t(" + aiRewards[2] + ")))");
			writer.println("\t(progressX\t(no\t(0))\t(yes\t(" + aiRewards[3] + ")))");
			writer.println("\t(progressY\t(no\t(0))\t(yes\t(" + aiRewards[4] + ")))");
			writer.println("\t(enemyDistanceX\t(none\t(0))\t(far\t(0))\t(close\t(enemyDistanceY\t(none\t(0))\t(below\t(isOnGround\t(no\t("
					+ aiRewards[0] + "))\t(yes\t(0))))\t(same\t(0))\t(above\t(0)))))");
			writer.println("]");
			writer.println("discount 0.9");
			writer.println("tolerance 0.1");
		}
	}

	// One branch per tested value with the distribution of the next value, uniform in a row never
	// seen.
	private static String rows(int[][] aiCounts, String[] astrTested, int iNumberNext) {
		StringBuilder builder = new StringBuilder();
		// astrTested starts with the variable's name, so row i is for the value at i + 1.
		for (int i = 0; i + 1 < astrTested.length; i++) {
			int iTotal = 0;
			for (int j = 0; j < iNumberNext; j++)
				iTotal += aiCounts[i][j];
			String[] astrProbabilities = new String[iNumberNext];
			for (int j = 0; j < iNumberNext; j++)
				astrProbabilities[j] = String.format(Locale.ROOT, "%.4f", iTotal == 0 ? 1f / iNumberNext : aiCounts[i][j] / (float) iTotal);
			builder.append("\t(").append(astrTested[i + 1]).append("\t(").append(String.join(" ", astrProbabilities)).append("))");
		}
		return builder.toString();
	}
}
