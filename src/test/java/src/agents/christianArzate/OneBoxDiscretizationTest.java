/*
 * Exercises OneBoxDiscretization on small hand-built levels and on the MDP file Stories reads:
 * parsing the shipped file, rebuilding it from play, reading the discretized state, running the
 * attention-based exploration loop, and overriding the policy. Levels come from world(). On each
 * frame a test hands the discretizer a fresh forward model of a clone before step advances the
 * real world with that action's buttons. parse() reaches private parts of Stories by reflection
 * and flattens them into one list whose positions the assertions index. The test that overwrites
 * the shared MDP file restores its bytes in a finally block.
 */
package src.agents.christianArzate;

import static org.junit.jupiter.api.Assertions.*;

import engine.core.MarioForwardModel;
import engine.core.MarioTimer;
import engine.core.MarioWorld;
import engine.helper.MarioActions;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import src.Stories;

class OneBoxDiscretizationTest {
    static final Path MDP = Paths.get(Stories.m_strMDPpath + Stories.m_strMDPName);

    static MarioWorld world(String row13, String ground) {
        MarioWorld world = new MarioWorld(null);
        // Thirteen empty rows come first, then the row holding the player and objects, then two
        // identical ground rows; a '-' in the ground rows leaves a gap, which the pit test relies
        // on.
        world.initializeLevel("-\n".repeat(13) + row13 + "\n" + ground + "\n" + ground + "\n", 100000);
        return world;
    }

    static void step(MarioWorld world, int action) {
        boolean[] buttons = new boolean[MarioActions.numberOfActions()];
        Vector<String> names = new Vector<>();
        Vector<Vector<Integer>> ids = new Vector<>();
        // Only the button ids are used: the entry at the action's index lists which button slots
        // to press, so step presses exactly the buttons the discretizer defines for that action.
        new OneBoxDiscretization().getActions(names, ids, new Vector<>());
        for (int button : ids.get(action))
            buttons[button] = true;
        world.update(buttons);
    }

    /**
     * What parseMDP read: variables, actions, the dying probabilities of each action for each
     * isCliffNear value, and the reward trees' roots with their children.
     */
    @SuppressWarnings("unchecked")
    static List<Object> parse() throws Exception {
        assertTrue(Stories.parseMDP(0));
        Field variables = Stories.class.getDeclaredField("m_vvstrVariables");
        variables.setAccessible(true);
        Method dying = Stories.class.getDeclaredMethod("getProbabilityOfDying", Integer.class, Vector.class);
        dying.setAccessible(true);
        // Layout: position 0 holds the variables and 1 the actions. Positions 2 to 23 hold the
        // dying pairs at 2 + action*2 + cliff, 24 to 28 the five roots with their edge=child
        // lists, and 29 the data of tree 4's node at [3][0].
        List<Object> parsed = new ArrayList<>();
        parsed.add(variables.get(null));
        parsed.add(new ArrayList<>(Stories.m_vstrActions));
        // A 17-entry state that is zero everywhere except entry 9, the isCliffNear value, isolates
        // the cliff's effect on each action's dying probabilities.
        Vector<Integer> state = new Vector<>(Arrays.asList(new Integer[17]));
        for (int action = 0; action < 11; action++)
            for (int cliff = 0; cliff < 2; cliff++) {
                for (int i = 0; i < 17; i++)
                    state.set(i, i == 9 ? cliff : 0);
                parsed.add(dying.invoke(null, action, state));
            }
        for (int tree = 0; tree < 5; tree++) {
            Stories.Node<String> root = Stories.m_vvvnodeRewardTrees.get(tree).get(0).get(0);
            List<String> children = new ArrayList<>();
            for (Stories.Node<String> child : root.getChildren())
                children.add(child.getEdge() + "=" + child.getData());
            // Appending the list uses its toString, which gives strings such as isDead[no=0,
            // yes=-100].
            parsed.add(root.getData() + children);
        }
        parsed.add(Stories.m_vvvnodeRewardTrees.get(4).get(3).get(0).getData());
        return parsed;
    }

    @SuppressWarnings("unchecked")
    @Test
    void parseMDPReadsTheBotsMDP() throws Exception {
        List<Object> parsed = parse();
        Vector<Vector<String>> variables = (Vector<Vector<String>>) parsed.get(0);
        assertEquals(17, variables.size());
        for (int i = 0; i < 17; i++)
            assertEquals(Arrays.asList(OneBoxDiscretization.m_astrVariables[i]), variables.get(i));
        assertEquals(Arrays.asList(OneBoxDiscretization.m_astrActions), parsed.get(1));
        // Each of the 22 dying pairs must sum to 1 within 1e-3.
        for (int i = 2; i < 24; i++)
            assertEquals(1f, ((Vector<Float>) parsed.get(i)).get(0) + ((Vector<Float>) parsed.get(i)).get(1), 1e-3);
        // Position 11 is action 4 with a cliff ahead: 2 + 4*2 + 1.
        Vector<Float> runRightOnCliff = (Vector<Float>) parsed.get(2 + 4 * 2 + 1);
        Vector<Float> fastJumpRightOnCliff = (Vector<Float>) parsed.get(2 + 8 * 2 + 1);
        Vector<Float> runRightNoCliff = (Vector<Float>) parsed.get(2 + 4 * 2);
        assertTrue(runRightOnCliff.get(1) > 0.5f && fastJumpRightOnCliff.get(1) < 0.1f && runRightNoCliff.get(1) < 0.1f);
        assertEquals("box5Type[empty=0, coin=10, ground=0, enemy=0]", parsed.get(24));
        assertEquals("isDead[no=0, yes=-100]", parsed.get(25));
        assertEquals("progressX[no=0, yes=5]", parsed.get(26));
        assertEquals("progressY[no=0, yes=1]", parsed.get(27));
        assertEquals("50", parsed.get(29));
    }

    @SuppressWarnings("unchecked")
    @Test
    void aFileWrittenByTheClassParsesTheSameWay() throws Exception {
        List<Object> shipped = parse();
        // The shipped file is overwritten below, so its bytes are kept here for the finally block.
        byte[] original = Files.readAllBytes(MDP);
        try {
            OneBoxDiscretization box = new OneBoxDiscretization();
            // With a gap in the ground ahead, 40 frames of action 4 followed by death(4) give the
            // exported MDP observations of that action near a cliff.
            MarioWorld world = world("--M------", "XXXXX--XX");
            box.initialize(new MarioForwardModel(world.clone()), new MarioTimer(40), false);
            for (int i = 0; i < 40; i++) {
                // update is given the frame before step applies the same action to the world.
                box.update(new MarioForwardModel(world.clone()), 4);
                step(world, 4);
            }
            box.death(4);
            box.exportSPUDD();
            // exportSPUDD writes userMDP.dat, and copying it over the shipped path lets parse()
            // read it with the same code.
            Files.copy(Paths.get(Stories.m_strMDPpath + "userMDP.dat"), MDP, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            List<Object> written = parse();
            assertEquals(shipped.subList(0, 2), written.subList(0, 2));
            assertEquals(shipped.subList(24, 30), written.subList(24, 30));
            Vector<Float> runRightOnCliff = (Vector<Float>) written.get(2 + 4 * 2 + 1);
            // Action 4 on a cliff now dies with some probability but survives more often. Action 5
            // with a cliff was never played, so it gets an even split.
            assertTrue(runRightOnCliff.get(1) > 0 && runRightOnCliff.get(0) > runRightOnCliff.get(1));
            assertEquals(Arrays.asList(0.5f, 0.5f), written.get(2 + 5 * 2 + 1));
        } finally {
            Files.write(MDP, original);
        }
    }

    @Test
    void theStateShowsACoinAnEnemyAndAPitInFront() {
        OneBoxDiscretization box = new OneBoxDiscretization();
        // The row places a coin next to the player and an enemy four tiles further on, and the
        // ground has a gap at column 6.
        MarioWorld world = world("--Mo---g-", "XXXXXX-XX");
        box.initialize(new MarioForwardModel(world.clone()), new MarioTimer(40), false);
        box.update(new MarioForwardModel(world.clone()), 10);
        assertEquals(17, box.getCurrentState().size());
        assertEquals(1, box.getCurrentState().get(5));
        assertEquals(2, box.getCurrentState().get(7));
        assertEquals(0, box.getCurrentState().get(9));
        // These loops stop once entry 4 turns 1 or entry 5 reaches 3. They are capped at 20 and 30
        // steps, so a miss fails the assertion instead of looping forever.
        for (int i = 0; i < 20 && box.getCurrentState().get(4) == 0; i++) {
            step(world, 1);
            box.update(new MarioForwardModel(world.clone()), 1);
        }
        assertEquals(1, box.getCurrentState().get(4));
        assertEquals(1, box.getCurrentState().get(12));
        for (int i = 0; i < 30 && box.getCurrentState().get(5) != 3; i++) {
            step(world, 1);
            box.update(new MarioForwardModel(world.clone()), 1);
        }
        assertEquals(3, box.getCurrentState().get(5));
        assertEquals(2, box.getCurrentState().get(10));
        assertEquals(2, box.getCurrentState().get(16));
        assertEquals(1, box.getCurrentState().get(9));
    }

    /**
     * Plays like MarioGame in attention-bias mode: status 1 reloads the start, and runs until the
     * status is negative.
     */
    static List<Integer> explore(String row13, int action, int goal) throws Exception {
        OneBoxDiscretization box = new OneBoxDiscretization();
        box.initializeSegmentPlay(new Vector<>(Arrays.asList(0)));
        box.initializeAttentionbasedExploration(action, goal);
        MarioWorld start = world(row13, "X".repeat(40)), world = start.clone();
        box.initialize(new MarioForwardModel(world.clone()), new MarioTimer(40), false);
        List<Integer> statuses = new ArrayList<>();
        // The loop stops at the first negative status or after 1000 frames. A status is recorded
        // only when it changes, so the list reads as the sequence of phases.
        for (int frame = 0; frame < 1000 && box.getTrainingStatus() >= 0; frame++) {
            int chosen = box.attentionbasedBiasExploration(0);
            box.update(new MarioForwardModel(world.clone()), chosen);
            if (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(box.getTrainingStatus()))
                statuses.add(box.getTrainingStatus());
            // Status 1 restarts from a clone of the untouched start instead of advancing the
            // world.
            if (box.getTrainingStatus() == 1)
                world = start.clone();
            else
                step(world, chosen);
        }
        return statuses;
    }

    @Test
    void anExplorationRunsEpisodesAndEndsWithTheFixOrWithoutTheGoal() throws Exception {
        File fix = new File(OneBoxDiscretization.m_strOutputPath + "fixMDP.dat");
        // Deleting the file first makes the existence check reflect this run alone.
        fix.delete();
        // With goal 3, five 0/1 pairs run, then a final 0 ends at -1 and fixMDP.dat appears. With
        // goal 0, the twelfth recorded status is -2 and no file is written.
        assertEquals(Arrays.asList(0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, -1), explore("--M------------", 4, 3));
        assertTrue(fix.exists());
        fix.delete();
        assertEquals(-2, explore("--M------------", 4, 0).get(11));
        assertFalse(fix.exists());
    }

    @Test
    void updatePolicyFixesTheActionOfThatStateOnly() throws Exception {
        OneBoxDiscretization box = new OneBoxDiscretization();
        box.initializeSegmentPlay(new Vector<>(Arrays.asList(0, 0)));
        MarioWorld world = world("--M------", "XXXXXXXXX");
        box.initialize(new MarioForwardModel(world.clone()), new MarioTimer(40), false);
        box.update(new MarioForwardModel(world.clone()), 10);
        // On this flat level, action 4 is the best action for the first state.
        assertEquals(4, box.bestAction(0));
        // The override targets the current state only: after one step and update, bestAction falls
        // back to 4.
        box.updatePolicy(box.getCurrentState(), 9);
        assertEquals(9, box.bestAction(0));
        step(world, 4);
        box.update(new MarioForwardModel(world.clone()), 4);
        assertEquals(4, box.bestAction(0));
    }
}
