/*
 * Exercises MarioGame end to end: a bot playing a level in a window, clones of a running game
 * advancing on their own threads, and keyboard play that is recorded to a file. The shared helpers
 * give a zero start position, a bot set to segment behavior 0, and a polling wait. Each test
 * builds its own MarioGame and calls InitializeParallelMario before running it. The threaded runs
 * are stopped by setting the world's status to WIN and are then joined through Future.get.
 */
package engine.core;

import static org.junit.jupiter.api.Assertions.*;

import engine.helper.GameStatus;
import engine.helper.MarioActions;

import java.awt.event.KeyEvent;
import java.io.File;
import java.time.Duration;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import src.agents.christianArzate.Agent;

class MarioGameTest {
    /**
     * Loaded once and shared by every test as the level text.
     */
    static final String LEVEL = MarioGame.getLevel("data/levels/original/lvlSpecial.txt");

    /**
     * Two zeros, passed as the position argument of InitializeParallelMario.
     */
    static Vector<Integer> position() {
        Vector<Integer> position = new Vector<>();
        position.add(0);
        position.add(0);
        return position;
    }

    /**
     * The agent is given a single behavior, 0, through playBySegment before any test uses it.
     */
    static Agent bot() {
        Agent agent = new Agent();
        Vector<Integer> behaviors = new Vector<>();
        behaviors.add(0);
        agent.playBySegment(behaviors);
        return agent;
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds, then asserts, so a condition that never
     * holds fails the test instead of hanging it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void theBotPlaysTheLevelToItsExitInAWindow() {
        MarioGame game = new MarioGame();
        Agent agent = bot();
        assertTrue(game.InitializeParallelMario(agent, LEVEL, 100, 0, true, 1000, position(), "Bot", 1f, 0));
        // The game runs on another thread and is aborted after 120 seconds, so a bot that stalls
        // fails rather than blocking the suite.
        MarioResult result = assertTimeoutPreemptively(Duration.ofSeconds(120),
                () -> game.runGame(agent, LEVEL, 100, 0, true, 0));
        assertNotNull(game.render);
        MarioAgentEvent last = result.agentEvents.get(result.agentEvents.size() - 1);
        // Column 174 at 16 pixels per tile is 2784 pixels, which the last recorded x must reach.
        assertTrue(last.marioX >= 174 * 16, "ended at " + last.marioX);
        assertEquals(GameStatus.WIN, result.world.gameStatus);
        // One stored state per agent event.
        assertEquals(result.agentEvents.size(), game.gettStatesTimeline().size());
    }

    @Test
    void clonesContinueARunningGameFromWhereItStood() throws Exception {
        MarioGame source = new MarioGame();
        // The source world is built directly, and its time of 100000 keeps it from timing out
        // during the test.
        source.world = new MarioWorld(null);
        source.world.initializeLevel(LEVEL, 100000);
        boolean[] right = new boolean[MarioActions.numberOfActions()];
        right[MarioActions.RIGHT.getValue()] = true;
        // Sixty frames holding right move Mario off the start, and x keeps that position so the
        // later checks can measure clone progress and confirm the source is untouched.
        for (int i = 0; i < 60; i++)
            source.world.update(right);
        float x = source.world.mario.x;

        MarioGame single = new MarioGame();
        single.InitializeParallelMario(bot(), LEVEL, 100, 0, false, 1000, position(), "Future", 1f, 0);
        assertTrue(single.InitializeCloneGameSingleAction(source, right, 3));
        MarioGame withAgent = new MarioGame();
        withAgent.InitializeParallelMario(bot(), LEVEL, 100, 0, false, 1000, position(), "Future", 1f, 0);
        assertTrue(withAgent.InitializeCloneGame(source));
        // A repeat count above 127, where boxed integers are not cached.
        MarioGame standing = new MarioGame();
        standing.InitializeParallelMario(bot(), LEVEL, 100, 0, false, 1000, position(), "Future", 1f, 0);
        assertTrue(standing.InitializeCloneGameSingleAction(source, new boolean[MarioActions.numberOfActions()], 130));
        // Each MarioGame is submitted as a Callable to its own single-thread executor, so the
        // three clones run at once.
        Future<String> singleRun = Executors.newSingleThreadExecutor().submit(single);
        Future<String> agentRun = Executors.newSingleThreadExecutor().submit(withAgent);
        Future<String> standingRun = Executors.newSingleThreadExecutor().submit(standing);

        // The single-action clone must stop after its three repeats and pause.
        waitFor(() -> single.getFrameCounter() == 3 && single.isPause());
        assertEquals(3, single.gettStatesTimeline().size());
        // Three frames of running right move Mario forward, but by less than 30 pixels.
        assertTrue(single.world.mario.x > x && single.world.mario.x < x + 30);
        waitFor(() -> withAgent.getFrameCounter() > 10);
        assertTrue(withAgent.world.mario.x > x);
        waitFor(() -> standing.getFrameCounter() == 130 && standing.isPause());
        // The counter must still read 130 after a further 100 ms, which shows the clone stops at
        // the repeat count rather than running past it.
        Thread.sleep(100);
        assertEquals(130, standing.getFrameCounter());
        // WIN ends each clone's loop so that the Future.get calls below return.
        single.world.gameStatus = GameStatus.WIN;
        withAgent.world.gameStatus = GameStatus.WIN;
        standing.world.gameStatus = GameStatus.WIN;
        singleRun.get();
        agentRun.get();
        standingRun.get();
        // The source's Mario has not moved, so the clones never wrote to the source world.
        assertEquals(x, source.world.mario.x);
    }

    @Test
    void aPersonPlaysWithTheKeyboardAndThePlayIsRecorded() throws Exception {
        // Deleting the file first means its existence later proves that this run wrote it.
        new File("data/MDPs/userMDP.dat").delete();
        MarioGame game = new MarioGame();
        game.InitializeParallelMario(bot(), LEVEL, 100, 0, true, 30, position(), "Human", 1f, 0);
        Future<MarioResult> run = Executors.newSingleThreadExecutor().submit(() -> game.playGame(LEVEL, 100, 0, 1000));
        // Keys can only be dispatched once the first frame has run and the render component
        // exists.
        waitFor(() -> game.getFrameCounter() > 0 && game.render != null);
        float x = game.world.mario.x, y = game.world.mario.y;
        game.render.dispatchEvent(new KeyEvent(game.render, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        waitFor(() -> game.world.mario.x > x + 16);
        game.render.dispatchEvent(new KeyEvent(game.render, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED));
        // Pressing S lifts Mario more than 16 pixels, so S acts as the jump key here.
        waitFor(() -> game.world.mario.y < y - 16);
        game.render.dispatchEvent(new KeyEvent(game.render, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED));
        game.world.gameStatus = GameStatus.WIN;
        run.get();

        Agent player = (Agent) game.agent;
        // The similar behaviors are still null at this point; they are filled by the getAgentName
        // call below, which is made only for that side effect.
        assertNull(player.getSimilarBehaviorsUser());
        player.getAgentName();
        assertTrue(new File("data/MDPs/userMDP.dat").exists());
        assertEquals(0, player.getSimilarBehaviorsUser().get(0));
    }
}
