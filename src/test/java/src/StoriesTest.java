package src;

import static org.junit.jupiter.api.Assertions.*;

import engine.core.MarioGame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs of the Controls, Timeline and Explanation windows, through Stories' own handlers, on
 * one running program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoriesTest {
    /**
     * The program is started once for all the tests, which then wait until the explanation window
     * is showing.
     */
    @BeforeAll
    static void startProgram() throws Exception {
        Stories.main(new String[0]);
        waitFor(() -> Stories.m_frameExplanation != null && Stories.m_frameExplanation.isVisible());
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 seconds, before asserting.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches nested containers depth first for a button whose text matches exactly, and returns
     * null if none is found.
     */
    static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && ((AbstractButton) component).getText().equals(text))
                return (AbstractButton) component;
            if (component instanceof Container) {
                AbstractButton found = button((Container) component, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Looks in the controls window first, then in the explanation window; invokeAndWait runs the
     * click on the event thread and returns only after the handler has finished, so the assertions
     * after it see the result.
     */
    static void click(String text) throws Exception {
        AbstractButton control = button(Stories.m_frameControls.getContentPane(), text);
        if (control == null)
            control = button(Stories.m_frameExplanation.getContentPane(), text);
        SwingUtilities.invokeAndWait(control::doClick);
    }

    static MarioGame game() {
        return Stories.m_vMariogames.get(0);
    }

    /**
     * Reads a possibly private field by reflection; a null owner reads a static field.
     */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Stories.timelineFrame timeline() throws Exception {
        return (Stories.timelineFrame) field(Stories.class, null, "m_frameTimeline");
    }

    /**
     * Pause/Continue toggles, so it is clicked only when the game is running; otherwise it would
     * resume the game.
     */
    static void pause() throws Exception {
        if (!game().isPause())
            click("Pause/Continue");
    }

    /**
     * The name of the action the agent takes, indexed by the taken action id.
     */
    static String actionShown() {
        return Stories.m_vstrActionNames.get(Stories.m_iTakenActionID);
    }

    @Test
    @Order(1)
    void startPlaysTheLevelAndSavesFrames() throws Exception {
        click("Start");
        // Back during the opening pause, before any frame is stored, has nothing to rewind to.
        waitFor(() -> game().render != null && game().isPause());
        click("Back");
        // After 60 frames, Mario is past x 100 and frame 50 has been saved as an image under the
        // printing path.
        waitFor(() -> game().getFrameCounter() > 60);
        assertTrue(game().world.mario.x > 100);
        assertTrue(new File(Stories.m_strPrintingPath + "50.png").exists());
    }

    @Test
    @Order(2)
    void pauseContinueTogglesAndShowsTheNextAction() throws Exception {
        // Pausing shows the taken action in the label and moves the timeline ruler to the frame
        // count.
        click("Pause/Continue");
        assertTrue(game().isPause());
        assertEquals(Stories.m_labelActionText.getText(), actionShown());
        assertEquals(game().getFrameCounter(), timeline().canvas.iPrintingSegments);
        int frames = game().getFrameCounter();
        click("Pause/Continue");
        assertFalse(game().isPause());
        waitFor(() -> game().getFrameCounter() > frames);
    }

    @Test
    @Order(3)
    void tenFpsSlowsTheGameDown() throws Exception {
        // The speed button's text toggles: after 10 FPS is clicked, it reads 30 FPS.
        click("10 FPS");
        assertEquals("30 FPS", button(Stories.m_frameControls.getContentPane(), "30 FPS").getText());
        int frames = game().getFrameCounter();
        Thread.sleep(2000);
        int slow = game().getFrameCounter() - frames;
        click("30 FPS");
        assertNotNull(button(Stories.m_frameControls.getContentPane(), "10 FPS"));
        frames = game().getFrameCounter();
        Thread.sleep(2000);
        int fast = game().getFrameCounter() - frames;
        // Over 2 seconds, a 10 FPS game makes about 20 frames, so at most 25 passes, and 30 FPS
        // must give at least twice as many.
        assertTrue(slow <= 25 && fast >= 2 * slow, slow + " then " + fast);
    }

    @Test
    @Order(4)
    void backRewindsFiveFramesOrOneAtTenFps() throws Exception {
        pause();
        int frames = game().getFrameCounter();
        click("Back");
        // At 30 FPS, Back rewinds 5 frames; at 10 FPS, it rewinds 1, giving frames - 6 in total.
        assertEquals(frames - 5, game().getFrameCounter());
        assertEquals(Stories.m_labelActionText.getText(), actionShown());
        click("10 FPS");
        click("Back");
        assertEquals(frames - 6, game().getFrameCounter());
        // Restores 30 FPS, which the later tests expect.
        click("30 FPS");
    }

    @Test
    @Order(5)
    void enteringTheTimelineWhilePausedBringsTheRulerToTheFrameCount() throws Exception {
        pause();
        Stories.canvasPanel canvas = timeline().canvas;
        int frames = game().getFrameCounter();
        // After the previous test's rewinds, the ruler no longer matches the frame count, which is
        // the precondition for this check.
        assertNotEquals(frames, canvas.iPrintingSegments);
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false)));
        assertEquals(frames, canvas.iPrintingSegments);
    }

    @Test
    @Order(6)
    void hoveringATickRewindsToThatFrame() throws Exception {
        pause();
        Stories.timelineFrame timeline = timeline();
        Stories.canvasPanel canvas = timeline.canvas;
        // Waits until the canvas has painted and has its graphics, which the hover handler uses.
        waitFor(() -> canvas.g2 != null);
        int tick = 20;
        // The x position is the ruler's start plus tick separations, so it lands on tick 20;
        // selecting frame 20 rewinds the game to counter 19.
        SwingUtilities.invokeAndWait(() -> timeline.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0,
                canvas.iInitialPointX + tick * canvas.iSeparation, canvas.iInitialPointY, 0, false)));
        assertEquals(tick, canvas.iSelectedFrame);
        assertEquals(tick - 1, game().getFrameCounter());
        assertEquals(Stories.m_labelActionText.getText(), actionShown());
        // Going back to a frame beyond those stored returns false.
        assertFalse(game().goBackToFrame(game().getFrameCounter() + 1000));
    }

    @Test
    @Order(7)
    void choosingABecauseVariableListsItsValues() throws Exception {
        // The variable at index 10 offers three values, the third being "close".
        SwingUtilities.invokeAndWait(() -> Stories.m_comboFeature1.setSelectedIndex(10));
        assertEquals(3, Stories.m_comboFeatureVal1.getItemCount());
        assertEquals("close", Stories.m_comboFeatureVal1.getItemAt(2));
    }

    static Object errorOnAsk() throws Exception {
        // Clicked with invokeLater because the handler shows a JOptionPane dialog that blocks
        // until it is dismissed, and invokeAndWait would hang on it.
        SwingUtilities.invokeLater(button(Stories.m_frameControls.getContentPane(), "Ask")::doClick);
        JDialog[] dialog = new JDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isVisible() && "Error".equals(((JDialog) window).getTitle()))
                    dialog[0] = (JDialog) window;
            return dialog[0] != null;
        });
        // The message is read from the option pane inside the dialog, which is then disposed on
        // the event thread so the next Ask can open a new one.
        JOptionPane pane = (JOptionPane) dialog[0].getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
        return pane.getMessage();
    }

    @Test
    @Order(8)
    void askingWithoutAQuestionTypeOrTheWhyNotActionIsAnError() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Stories.m_checkboxWhydid.setSelected(false);
            Stories.m_checkboxWhydidNot.setSelected(false);
        });
        assertEquals("You need to select a type of question first (Why or Why not)", errorOnAsk());
        SwingUtilities.invokeAndWait(() -> Stories.m_checkboxWhydidNot.setSelected(true));
        assertEquals("You need to select the action of the Why not question first", errorOnAsk());
    }

    @Test
    @Order(9)
    void whyDidNotComparesTwoFutures() throws Exception {
        pause();
        // Picks an action other than the taken one; the menu index is the action id plus one.
        int asked = Stories.m_iTakenActionID == 0 ? 1 : 0;
        SwingUtilities.invokeAndWait(() -> {
            Stories.m_checkboxWhydidNot.setSelected(true);
            Stories.m_comboActionssMenu.setSelectedIndex(asked + 1);
        });
        click("Ask");
        // Why not builds two futures, one for the asked action and one for the taken action.
        assertEquals(2, Stories.m_vFutureMarios.size());
        String text = ((TextArea) field(Stories.class, null, "m_textArea")).getText();
        assertTrue(text.startsWith("(1) If I perform action " + Stories.m_vstrActionNames.get(asked)), text);
        assertTrue(text.contains("\n(2) ") && text.contains("\n(3) "), text);
    }

    @Test
    @Order(10)
    void whyDidExplainsTheActionFromElevenFutures() throws Exception {
        pause();
        SwingUtilities.invokeAndWait(() -> Stories.m_checkboxWhydid.setSelected(true));
        assertFalse(Stories.m_checkboxWhydidNot.isSelected());
        click("Ask");
        // Why builds one future per action, and they are indexed by action id later.
        assertEquals(11, Stories.m_vFutureMarios.size());
        String text = ((TextArea) field(Stories.class, null, "m_textArea")).getText();
        assertTrue(text.startsWith("(1) The second best option is doing "), text);
        assertTrue(text.contains("\n(2) ") && text.contains("\n(3) "), text);
        // The explanation combos hold a probability word, a choice of two, the taken action twice
        // and a reward index, in that order.
        assertTrue(Stories.m_vcomboxExplanation.get(1).getSelectedIndex() < Stories.m_vstrProbabilityWords.size());
        assertTrue(Stories.m_vcomboxExplanation.get(2).getSelectedIndex() < 2);
        assertEquals(Stories.m_iTakenActionID, Stories.m_vcomboxExplanation.get(3).getSelectedIndex());
        assertEquals(Stories.m_iTakenActionID, Stories.m_vcomboxExplanation.get(4).getSelectedIndex());
        assertTrue(Stories.m_vcomboxExplanation.get(5).getSelectedIndex() < Stories.m_iNumberRewards);
        @SuppressWarnings("unchecked")
        Vector<Integer> reference = (Vector<Integer>) field(Stories.class, null, "m_viStateReference");
        int because = Stories.m_comboFeature1.getSelectedIndex();
        // The because variable is one of the first 17, and its value combo shows that variable's
        // value in the reference state.
        assertTrue(because < 17);
        assertEquals(reference.get(because), Stories.m_comboFeatureVal1.getSelectedIndex());
        @SuppressWarnings("unchecked")
        Vector<Vector<Integer>> similar = (Vector<Vector<Integer>>) field(Stories.class, null, "m_vviSimilarStates");
        // The similar states contain no duplicates.
        assertEquals(similar.size(), new HashSet<>(similar).size());
    }

    @Test
    @Order(11)
    void submitFixSolvesTheExplorationThenReplaysItAndTheBotTakesTheSolvedAction() throws Exception {
        // Deleting the outputs first means their existence afterwards proves this submission wrote
        // them.
        for (String file : new String[] {"fixMDP.dat", "SPUDD-OPTvalue.dot", "SPUDD-OPTpolicy.dot"})
            new File("data/AttentionbasedMDPs/" + file).delete();
        SwingUtilities.invokeAndWait(() -> {
            // The fix is set to action index 4 with reward index 3.
            Stories.m_vcomboxExplanation.get(4).setSelectedIndex(4);
            Stories.m_vcomboxExplanation.get(5).setSelectedIndex(3);
        });
        click("Submit Fix");
        assertTrue(new File("data/AttentionbasedMDPs/fixMDP.dat").exists());
        assertTrue(new File("data/AttentionbasedMDPs/SPUDD-OPTvalue.dot").exists());
        @SuppressWarnings("unchecked")
        Vector<Integer> reference = (Vector<Integer>) field(Stories.class, null, "m_viStateReference");
        // Loads the solved policy independently and checks that its best action for the reference
        // state is the action the agent stored as a policy update for that state.
        ValueFunctionLoader solved = new ValueFunctionLoader();
        solved.loadDotValueFunction("data/AttentionbasedMDPs/SPUDD-OPTpolicy.dot");
        @SuppressWarnings("unchecked")
        Vector<Vector<String>> variables = (Vector<Vector<String>>) field(Stories.class, null, "m_vvstrVariables");
        Object box = field(src.agents.christianArzate.Agent.class, game().agent, "m_juanBox");
        Map<?, ?> fixed = (Map<?, ?>) field(box.getClass(), box, "m_mapPolicyUpdates");
        assertEquals(solved.bestAction(reference, variables, Stories.m_vstrActions), fixed.get(reference));

        // A successful fix opens a window titled Patch.
        waitFor(() -> {
            for (Frame frame : Frame.getFrames())
                if ("Patch".equals(frame.getTitle()) && frame.isVisible())
                    return true;
            return false;
        });
    }

    @Test
    @Order(12)
    void aFutureLostBeforeItsFirstFrameCountsAsDyingAndItsFixFails() throws Exception {
        // Each future rebuilds the level, so from here to column 71 its first update meets the
        // enemy that starts at column 70 and the future is lost before its first frame.
        click("Pause/Continue");
        waitFor(() -> game().world.mario.x > 1060);
        // Dropping to 10 FPS before the second wait gives a finer stopping point before the pause.
        click("10 FPS");
        waitFor(() -> game().world.mario.x > 1118);
        click("Pause/Continue");
        click("30 FPS");
        click("Ask");
        String text = ((TextArea) field(Stories.class, null, "m_textArea")).getText();
        assertTrue(text.startsWith("(1) The second best option is doing "), text);
        MarioGame future = Stories.m_vFutureMarios.get(Stories.m_iTakenActionID);
        // The taken action's future ends with state entry 11 set to 1, which is how it counts as
        // dying, and that future is left paused.
        assertEquals(1, future.gettStatesTimeline().lastElement().get(11));
        assertTrue(future.isPause());

        // "Why didn't?" about the action whose future ended best: the taken one is no better.
        @SuppressWarnings("unchecked")
        Vector<Vector<String>> variables = (Vector<Vector<String>>) field(Stories.class, null, "m_vvstrVariables");
        // Values each future by its last state under the loaded value function and keeps the best
        // action other than the taken one, which must be strictly better than the taken one.
        float[] value = new float[Stories.m_vFutureMarios.size()];
        int taken = Stories.m_iTakenActionID, best = -1;
        for (int action = 0; action < value.length; action++) {
            value[action] = Stories.m_vfDotLoader.getValueState(Stories.m_vFutureMarios.get(action).gettStatesTimeline().lastElement(), variables);
            if (action != taken && (best < 0 || value[action] > value[best]))
                best = action;
        }
        assertTrue(value[best] > value[taken]);
        // The menu index is the action id plus one.
        int asked = best + 1;
        SwingUtilities.invokeAndWait(() -> {
            Stories.m_checkboxWhydidNot.setSelected(true);
            Stories.m_comboActionssMenu.setSelectedIndex(asked);
        });
        click("Ask");
        text = ((TextArea) field(Stories.class, null, "m_textArea")).getText();
        // The answer must not call the taken action a worse option than this one.
        assertFalse(text.contains("worse option"), text);
        // Reselects Why, since the fix below is built from a Why explanation.
        SwingUtilities.invokeAndWait(() -> Stories.m_checkboxWhydid.setSelected(true));

        // Every episode of a fix explored from here is lost at once, so avoiding death fails.
        new File("data/AttentionbasedMDPs/fixMDP.dat").delete();
        // With reward index 2 chosen, the submission writes no MDP file and opens an error window
        // instead.
        SwingUtilities.invokeAndWait(() -> Stories.m_vcomboxExplanation.get(5).setSelectedIndex(2));
        click("Submit Fix");
        assertFalse(new File("data/AttentionbasedMDPs/fixMDP.dat").exists());
        waitFor(() -> {
            for (Frame frame : Frame.getFrames())
                if ("Error; Cannot achieve goal".equals(frame.getTitle()) && frame.isVisible())
                    return true;
            return false;
        });
    }

    @Test
    @Order(13)
    void afterBackNearTheEnemyEachFutureHasAnAgentOfItsOwnAndAsksAgree() throws Exception {
        // Several futures from here are lost and rewound every frame, and each rewind initializes
        // the agent again: futures sharing one agent race on it.
        click("10 FPS");
        // Back at 10 FPS rewinds a single frame.
        click("Back");
        click("30 FPS");
        String[] firstSentence = new String[2];
        // Asks twice from the same paused frame; both answers must open with the same first
        // sentence, and every future must have stored states and its own distinct agent.
        for (int ask = 0; ask < 2; ask++) {
            click("Ask");
            String text = ((TextArea) field(Stories.class, null, "m_textArea")).getText();
            assertTrue(text.startsWith("(1) The second best option is doing "), text);
            firstSentence[ask] = text.substring(0, text.indexOf('\n'));
            for (int i = 0; i < Stories.m_vFutureMarios.size(); i++) {
                assertFalse(Stories.m_vFutureMarios.get(i).gettStatesTimeline().isEmpty());
                for (int j = 0; j < i; j++)
                    assertNotSame(Stories.m_vFutureMarios.get(j).agent, Stories.m_vFutureMarios.get(i).agent);
            }
        }
        assertEquals(firstSentence[0], firstSentence[1]);
    }
}
