/*
 * Loads a factored decision model from a text file into per-action transition trees and reward
 * trees, then runs a Swing front end around a bot playing a game level: a control window, a frame
 * timeline that rewinds the displayed game, and an explanation window. Asking "why did" or "why
 * didn't" clones the displayed game once per candidate action and plays each clone on a thread
 * pool. The clones are ranked by a loaded value function, by reward tallies over their state
 * timelines and by death values read from the action trees, which yields numbered sentences and up
 * to two suggested "because" features. "Submit Fix" hands those features to BiasedExploration and
 * then mixes a solver's new policy and values into the running agent. All state lives in static
 * fields shared by these methods, so main has to parse the model and fill the name, range and
 * button tables before it schedules createAndShowGui on the event thread, and an explanation has
 * to run before Submit Fix does anything.
 */
package src;

import engine.core.MarioAgent;
import engine.core.MarioGame;
import engine.helper.MarioActions;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

import src.agents.christianArzate.Agent;

public class Stories{
    /**
     * Holds one reward: the variable name it rewards, its reward values and a sort key. main
     * builds one per reward tree, adds zero-valued ones for the remaining variables and sorts them
     * by this key, so positions in m_rewards follow variable order, with the enemy-kill entry,
     * keyed 100, after them.
     */
    private static class Reward{
        /**
         * Sort key: the variable's position in m_vvstrVariables, or 100 for the enemy-kill entry.
         */
        private Integer index;
        private String strName;
        /**
         * One reward value per value of the variable, in the order of the reward tree's leaves.
         * The tally code adds element 0 on steps where a flag is 0 and sets element 1 once when it
         * is 1; for the enemy-kill entry the list is [0, kill value].
         */
        private List<Integer> liRewards;
        
        public Reward(){
        }
        
        /**
         * Copies the list, so later changes to the caller's list do not reach this reward.
         */
        public Reward(String name, Integer index, List<Integer> lReward){
            this.strName = name;
            this.liRewards = new ArrayList<Integer>(lReward);
            this.index = index;
        }
        
        public void setName(String name){
            this.strName = name;
        }
        
        public void setRewards(List<Integer> lReward){
            this.liRewards = new ArrayList<Integer>(lReward);
        }
        
        public void setiIndex(Integer index){
            this.index = index;
        }
        
        public String getName(){
            return this.strName;
        }
        
        /**
         * Returns a fresh copy on each call, so editing the result leaves the stored values
         * unchanged.
         */
        public List<Integer> getRewardList(){
            return new ArrayList<Integer>(liRewards);
        }
        
        public Integer getIndex(){
            return this.index;
        }
    }
    
    /**
     * Pairs an integer id with a float score so a list can be sorted by score while keeping the
     * id: action ids by clone state value, variable ids by how often the action holds, reward
     * slots by tally.
     */
    private static class Element{
        private int index;
        private float value;

        public Element (int index, float value)
        {
            this.index = index;
            this.value = value;
        }

        public float getValue ()
        {
            return this.value;
        }
        
        public void setValue (float value)
        {
            this.value = value;
        }

        public int getIndex ()
        {
            return this.index;
        }

        public String toString ()
        {
            return this.value + " " + this.index;
        }
        
        public void print ()
        {
            System.out.println(this);
        }
    };
    
    /**
     * Sorts Elements from highest to lowest value; for example scores 3.0, 7.5 and 1.0 come out as
     * 7.5, 3.0, 1.0. Equal scores compare as 0, and List.sort is stable, so ties keep their
     * insertion order.
     */
    private static class NumberComparator implements Comparator<Element> {
        public int compare(Element o1, Element o2) {
            double p1 = o1.getValue();
            double p2 = o2.getValue();
            if (p1 >  p2) return -1;
            else if (p1 < p2) return +1;
            else return 0;
        }
    };
    
    /**
     * Sorts Rewards by ascending index. The Integer index is unboxed, so every Reward must have
     * its index set before sorting or the comparison throws NullPointerException.
     */
    private static class IndexComparator implements Comparator<Reward> {
        public int compare(Reward o1, Reward o2) {
            int p1 = o1.getIndex();
            int p2 = o2.getIndex();
            if (p1 < p2) return -1;
            else if (p1 > p2) return +1;
            else return 0;
        }
    };
    
    /**
     * Tree node used for both the action transition trees and the reward trees built by parseMDP.
     * data holds a variable name or a leaf number as text, edge holds the value name of the
     * parent's variable that leads here, and parent and children link the levels together.
     */
    public static class Node<T> {
        private T data = null;
        /**
         * Value name on the branch from the parent; parseMDP sets it to "no" on root nodes.
         */
        private String edge;
        private List<Node<T>> children = new ArrayList<>();
        private Node<T> parent = null;

        public Node(T data) {
            this.data = data;
        }

        /**
         * Sets the parent link before appending, then returns the child so calls can be chained.
         * Nothing stops the same child being added twice or to several parents, and its parent
         * link then names the last one.
         */
        public Node<T> addChild(Node<T> child) {
            child.setParent(this);
            this.children.add(child);
            return child;
        }
        
        /**
         * Re-parents every node in the given list to this node, then appends them all in list
         * order.
         */
        public void addChildren(List<Node<T>> children) {
            children.forEach(each -> each.setParent(this));
            this.children.addAll(children);
        }

        /**
         * Returns the live list, so changes made through it change the tree.
         */
        public List<Node<T>> getChildren() {
            return children;
        }
        
        public T getData() {
            return this.data;
        }
        
        public String getEdge() {
            return this.edge;
        }

        public void setData(T data) {
            this.data = data;
        }
        
        public  void setEdge(String strEdge){
            this.edge = strEdge;
        }

        /**
         * Private, but still callable from the enclosing class; parseMDP uses it to clear the
         * parent of root nodes and to set it on inner nodes.
         */
        private void setParent(Node<T> parent) {
            this.parent = parent;
        }

        public Node<T> getParent() {
            return parent;
        }
    }
    //Store the attention-based bias policy.
    public static BiasedExploration m_exploration;
    //Dot value function used for exploitation.
    public static ValueFunctionLoader m_vfDotLoader;
    //Dot policy stored after SPUDD's policy iteration
    public static ValueFunctionLoader m_vfPolicyLoader;
    
    /**
     * Value and policy loaded by mixPolicy from the solver output folder when Submit Fix is
     * pressed; their entries are then copied into the running agent's policy and into
     * m_vfDotLoader.
     */
    public static ValueFunctionLoader m_vfPolicyMixer;
    public static ValueFunctionLoader m_vfValueMixer;
    
    //Number of agents behaviors used to create a new agent.
    public static final Integer m_iNumberOfPlaystyles = 10;
    //Number of different levels.
    public static final Integer m_iNumberLevels = 3;
    //Path of the MDP file
    public static final String m_strMDPName = "marioMDP.dat";
    //Path of the SPUDD-IP policy
    public static final String m_strPolicyName = "SPUDD-OPTpolicy_0.dot";
    //Default path of the value function
    public static final String m_strPathValueFunctions = "data/Solver/";
    //Value function name
    public static final String m_strValueFunctionName = "marioValue.dot";
    //Default base path to look for levels
    public static final String m_strBasepath = "data/levels/original/";
    //Default level name to look for inside basepath
    public static final String m_strLevelName = "lvlSpecial.txt";
    //Default path of the behaviors folders
    public static final String m_strBehaviorpath = "data/Playstyles/";
    //Default path of the MDP
    public static final String m_strMDPpath = "data/MDPs/";
    //Default path of the SPUDD results inside the MDP folder
    private static final String m_strOutputPath = "data/AttentionbasedMDPs/";
    //Default path to store the screenshots of a gameplay.
    public static final String m_strPrintingPath = "data/Screenshots/";
    //Number of variables(state)
    public static final Integer m_iNumberVariables = 17;
    //Number of automatically-updated variables
    public static final Integer m_iNumDependentVariables = 2;
    //Number of actions
    public static final Integer m_iNumberActions = 11;
    //Number of different behaviors down-selected to display in the game.
    public static final Integer m_iNumberBehaviorsToDisplay = 5;
    //Frequency to record the screenshots of a gameplay.
    public static final Integer m_iPrintingFrequency = 1;
    
    /**
     * Frame rate passed to the displayed game when it starts; the Start button sets it back to 30
     * each time.
     */
    public static Integer m_iMarioGameFPS = 30;
    //Vector of trees containing actions.
    public static Vector<Vector<Vector<Vector<Node<String>>>>> m_vvvvnodeActionsTrees;
    //Vector of tree containing rewards
    public static Vector<Vector<Vector<Node<String>>>> m_vvvnodeRewardTrees;
    //Index of the level selected to be loaded.
    public static Integer m_iSelectedLevel = 0;
    //Vector containing the names of the actions
    public static Vector<String> m_vstrActions;
    //Vector that contains the cost of every action.
    public static Vector<Float> m_vfActionsCost;
    //Vector containing the current nodes until an action is selected.
    public static Vector<Vector<String>> m_vvstrPathCurrentNode;
    //Vector containing the current node of the MDPs
    public static Node<String> m_nodeCurrentNode;
    public static JLabel m_labelWorkInProgress;

    
    //Vector containing a copy of the main game used fot display 
    //and the clones of the states.
    public static Vector<MarioGame> m_vMariogames;
    //Vector that contains the future clones of mario
    public static Vector<MarioGame> m_vFutureMarios;
    public static JPanel m_panelInterface;    
    public static JFrame m_frameControls;
    public static JPanel m_panelExplanation;
    public static JFrame m_frameExplanation;
    public static JPanel m_panelStory;
    public static JFrame m_frameEditableStory;
    /**
     * Six combo boxes made in main: index 1 holds the probability words, 2 safe or dangerous, 3
     * and 4 the model's action names and 5 the reward names. In each of these the blank item added
     * last means no choice.
     */
    public static Vector<JComboBox> m_vcomboxExplanation;
    public static JComboBox m_comboFeature1;
    public static JComboBox m_comboFeatureVal1;
    public static JComboBox m_comboFeature2;
    public static JComboBox m_comboFeatureVal2;
    /**
     * One label per entry of m_vstrFixedTextExplanation, seven in all; createAndShowGui places
     * labels 0, 1, 2, 3, 5 and 6 between the combos.
     */
    public static Vector<JLabel> m_vlabelFixedExplanation;
    public static JLabel m_labelContradictoryGoal;
    public static JLabel m_labelContradictoryGoalRow2;
    public static Vector<Vector<String>> m_vvstrTextExplanation;
    public static Vector<String> m_vstrFixedTextExplanation;
    public static Vector<String> m_vstrActionNames;
    /**
     * Id from 0 to 10 of the action the displayed game is pressing, as returned by getActionID; 10
     * is the Do Nothing id and is also the value before any pause.
     */
    public static Integer m_iTakenActionID = 10;
    /**
     * Words for a probability, paired by index with the [min, max] ranges in
     * m_vvfProbabilityRanges.
     */
    public static Vector<String> m_vstrProbabilityWords;
    public static Vector<Vector<Float>> m_vvfProbabilityRanges;
    public static Vector<String> m_vstrGoals;
    /**
     * For each action id, the positions to set true in the game's button array; id 10 maps to an
     * empty list, so no button is pressed.
     */
    public static Vector<Vector<Integer>> m_vviIdtoBoolAction;
    /**
     * Screen position [x, y] of each clone game window, one per action id.
     */
    public static Vector<Vector<Integer>> m_vviWindowPositions;
    public static JComboBox m_comboActionssMenu;
    public static JCheckBox m_checkboxWhydid;
    public static JCheckBox m_checkboxWhydidNot;
    public static JLabel m_labelActionText;
    public static Boolean m_bWhyQuestion = false;
    public static Boolean m_bWhyNotQuestion = false;    
    public static Boolean m_bSlowMario = false;
    public static Boolean m_bVisuals = false;
    
    public static Integer m_iNumSegments = 10;
    public static Integer m_iAssignedBehavior;
    public static Vector<Vector<Integer>> m_vviAssignedBehaviors;
        
    public static Vector<String> m_vstrRewardNames;
    public static Integer m_iNumberRewards;
    public static String[] m_strGoalslMenu;
    public static String[] m_strActionslMenu;
    
    /**
     * [width, height] of the timeline window and of its drawing canvas; the canvas width is what
     * the horizontal scrollbar spans.
     */
    public static Vector<Integer> m_viTimeLineFrameSize;
    public static Vector<Integer> m_viTimeLineCanvasSize;
    /**
     * First state of the clone that played the taken action. The similar-state search works from
     * it, and mixPolicy writes the user's feature choices into this same vector.
     */
    private static Vector<Integer> m_viStateReference;
    /**
     * Copies of the reference state with one variable changed whose value stays within 10 of the
     * reference value and whose policy action is still the taken one; passed to
     * BiasedExploration.updateModel.
     */
    private static Vector<Vector<Integer>> m_vviSimilarStates;
    private static Integer m_iNextGoalID;
    private static Vector<Integer> m_viCurrentState;
    /**
     * True when the death forecast for the taken action came out as forecast 0, safe; passed to
     * initializeBias.
     */
    private static Boolean m_bSafeOrNot;
    /**
     * Leaf values from the taken action's tree at the current state; element 0 is what Submit Fix
     * passes on.
     */
    private static Vector<Float> m_vfProbDieAction;
    /**
     * One or two [variable index, value index] pairs chosen as the "because" features. It stays
     * null until an action explanation has run, and Submit Fix does nothing while it is null.
     */
    private static Vector<Vector<Integer>> m_vviBecauseVarVal;
    private static TextArea m_textArea;
    private static String m_strTextExplanation;
    private static Vector<Vector<String>> m_vvstrVariables;
    /**
     * Rewards sorted by variable index with the enemy-kill entry last; the tally code reads
     * entries 4, 11, 12 and 15 and the last entry directly.
     */
    private static List<Reward> m_rewards;
    private static timelineFrame m_frameTimeline;
    
    /**
     * Timeline window: a scrollable ruler with one tick per recorded frame of the displayed game.
     * Moving the pointer over a tick rewinds the game to that frame, and entering the window while
     * the game is paused grows the ruler to the current frame count.
     */
    public static class timelineFrame extends JFrame implements KeyListener, MouseListener, MouseMotionListener, AdjustmentListener 
    {
        public canvasPanel canvas;
        public JScrollPane scroll;

        /**
         * Number of ticks that have mouse hit boxes; it is set together with the growth of the two
         * range lists, so once set it equals their size.
         */
        public Integer iNumberSegments;
        /**
         * Per tick, the [left, right) x range and the (top, bottom] y range the pointer must fall
         * in to select it.
         */
        Vector<Vector<Integer>> vviRulerMouseRangesX;
        Vector<Vector<Integer>> vviRulerMouseRangesY;
        private Boolean bFirstTime = true;
        /**
         * First and one-past-last tick ids added by the latest growth.
         */
        private Integer iInitialID = 0;
        private Integer iFinalID = 0;
        /**
         * Syncs the ruler to a frame count and returns whether anything was done. A count of zero
         * or less, or the current count, returns false. A count below the existing tick count is a
         * step back: only the blue marker moves to that tick and the view scrolls there. A larger
         * count appends ruler geometry for the new ticks, scrolls, and then has the canvas build
         * its lines.
         */
        public Boolean setNumberSegments(Integer iSegments)
        {
            // Scrolling jumps by whole views: each 160 ticks move the scrollbar 730 pixels, so a
            // count of 350 gives 350 / 160 = 2 views and a scroll value of 1460, clamped to the
            // scrollbar maximum.
            Integer iSegmentViewSize = 730;
            Integer iSegmentsPerView = 160;
            Boolean bPrintOnce = true;
            if(iSegments > 0 && !iSegments.equals(this.iNumberSegments))
            {    
                if(iSegments <= vviRulerMouseRangesX.size() && iSegments < this.canvas.iNumberSegments)
                {
                    if(bPrintOnce)
                    {
                        canvas.remove();
                        canvas.printBlueLine(iSegments);
                        Integer iNumberViews = iSegments/iSegmentsPerView;
                        Integer iSrollVal = iNumberViews * iSegmentViewSize;
                        if(iSrollVal > scroll.getHorizontalScrollBar().getMaximum())
                            iSrollVal = scroll.getHorizontalScrollBar().getMaximum();
                        scroll.getHorizontalScrollBar().setValue(iSrollVal);
                        bPrintOnce = false;
                    }
                    return true;
                }
                else
                {
                    // The first growth starts at tick 0 and later ones at the previous count, so
                    // existing ticks are not appended again.
                    if(!this.bFirstTime)
                        iInitialID = this.iNumberSegments;
                    else
                        iInitialID = 0;
               
                    bPrintOnce = true;
                    bFirstTime = false;
                    iFinalID = iSegments;
                    this.iNumberSegments = iSegments;
                    for(int i = iInitialID; i < iFinalID; ++i)
                    {
                        Vector<Integer> vRangesX = new Vector<>();
                        // Tick i sits at x = initialX + i * separation with a hit range of plus or
                        // minus the tolerance; with the defaults 10, 5 and 2, tick 3 is at x 25
                        // and selects for x from 23 up to but not including 27.
                        vRangesX.add(canvas.iInitialPointX + i * canvas.iSeparation - canvas.iTolerance);
                        vRangesX.add(canvas.iInitialPointX + i * canvas.iSeparation + canvas.iTolerance);
                        vviRulerMouseRangesX.add(vRangesX);

                        Vector<Integer> vRangesY = new Vector<>();
                        // The vertical hit range runs from the top of a tall tick to 5 pixels
                        // below the base line; with base 30 and tall height 15 that is y above 20
                        // and at most 35.
                        vRangesY.add(canvas.iInitialPointY + 5 - canvas.iHighHeight);
                        vRangesY.add(canvas.iInitialPointY + 5 );
                        vviRulerMouseRangesY.add(vRangesY);

                        Vector<Integer> vRulerX = new Vector<>();
                        vRulerX.add(canvas.iInitialPointX + i * canvas.iSeparation);
                        vRulerX.add(canvas.iInitialPointX + i * canvas.iSeparation);
                        canvas.vviRulerX.add(vRulerX);

                        Vector<Integer> vRulerY = new Vector<>();
                        vRulerY.add(canvas.iInitialPointY);
                        // The first tick and every fifth tick (i = 4, 9, 14, ...) are drawn tall,
                        // matching the numbered labels 1, 5, 10, ...; the rest use the normal
                        // height.
                        if((i+1) % 5 == 0 || i == 0)
                            vRulerY.add(canvas.iInitialPointY - canvas.iHighHeight);
                        else
                            vRulerY.add(canvas.iInitialPointY - canvas.iNormalHeight);
                        canvas.vviRulerY.add(vRulerY);
                    }
                    Integer iNumberViews = iSegments/iSegmentsPerView;
                    Integer iSrollVal = iNumberViews * iSegmentViewSize;
                    if(iSrollVal > scroll.getHorizontalScrollBar().getMaximum())
                        iSrollVal = scroll.getHorizontalScrollBar().getMaximum();
                    scroll.getHorizontalScrollBar().setValue(iSrollVal);
                    // Called last, because the canvas builds its tick lines from the vviRulerX and
                    // vviRulerY entries added above.
                    canvas.setNumberSegments(iSegments);
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
        }
        
        /**
         * Puts the canvas in a scroll pane whose horizontal bar is always shown, and registers
         * this frame for mouse events on the canvas and key events on itself.
         */
        public timelineFrame()
        {
            canvas = new canvasPanel();
            scroll = new JScrollPane(canvas, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            vviRulerMouseRangesX = new Vector<>();
            vviRulerMouseRangesY = new Vector<>();
            this.canvas.vviRulerX = new Vector<>();
            this.canvas.vviRulerY = new Vector<>();

            // Listeners sit on the canvas, the scroll pane's view, so pointer coordinates are
            // canvas coordinates and match the tick ranges however far the view is scrolled.
            this.scroll.getViewport().getView().addMouseMotionListener(this);
            this.scroll.getViewport().getView().addMouseListener(this);
            scroll.getViewport().getView().setFocusable(true);
            addKeyListener(this);
            setFocusable(true);
            setFocusTraversalKeysEnabled(false);
            // Clears and repaints on each scroll only once the canvas has painted, because
            // clearing draws on the Graphics that paint saves.
            scroll.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener(){
            @Override
                public void adjustmentValueChanged(AdjustmentEvent e) {
                    if (canvas.g2 != null){
                        canvas.remove();
                        canvas.repaint();
                    }
                }
            });
        }
        
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_RIGHT){
            }
        }
        
        @Override
        public void mouseDragged(MouseEvent e) {
            
        }

        @Override
        public void keyReleased(KeyEvent ke) {}

        @Override
        public void keyTyped(KeyEvent ke) {}

        /**
         * Selects the tick under the pointer. A pointer left of the first tick is clamped to that
         * tick's left edge, so it still selects tick 0 when inside its y range; otherwise the
         * first tick whose hit box holds the point wins. A hit shows the thumbnail, which rewinds
         * the game; a miss only repaints.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            Boolean bFound = false;
            int xPointer = e.getX();
            int yPointer = e.getY();
            if(!vviRulerMouseRangesX.isEmpty())
            {
                if(xPointer < vviRulerMouseRangesX.get(0).get(0))
                    xPointer = vviRulerMouseRangesX.get(0).get(0);   

                for(int i = 0; i < iNumberSegments; ++i)
                {
                    if(xPointer >= vviRulerMouseRangesX.get(i).get(0) && xPointer < vviRulerMouseRangesX.get(i).get(1)
                    && yPointer <= vviRulerMouseRangesY.get(i).get(1)     && yPointer > vviRulerMouseRangesY.get(i).get(0))
                    {        
                        this.canvas.iSelectedFrame = i;
                        bFound = true;
                        break;
                    }
                }        
                if(bFound)
                    this.canvas.showThumbnail();
                else
                    this.canvas.repaint();
            }
        }
        
        /**
         * Acts only while the displayed game is paused: grows the ruler to its frame counter, and
         * repaints instead when setNumberSegments returns false because the count is not positive
         * or unchanged.
         */
        public void mouseEntered(MouseEvent e){
            if (Stories.m_vMariogames.get(0).isPause()) {
                Integer iNumberFrames = Stories.m_vMariogames.get(0).getFrameCounter();
                if(!Stories.m_frameTimeline.setNumberSegments(iNumberFrames))
                    Stories.m_frameTimeline.canvas.repaint();
            }
        }
        
        public void mouseExited(MouseEvent e){
        }
        
        public void mousePressed(MouseEvent e){
        }
        
        public void mouseClicked(MouseEvent e){
        }
        
        public void mouseReleased(MouseEvent e){
        }
    }

    /**
     * Paints the timeline ruler: a base line, one vertical tick per drawn frame with the last one
     * in thick blue, and rotated frame numbers. It keeps a screenshot file name per tick and the
     * last Graphics it painted with, which showThumbnail and remove draw on.
     */
    public static class canvasPanel extends JPanel {
        public Vector<Vector<Integer>> vviRulerX;
        public Vector<Vector<Integer>> vviRulerY;
        ArrayList<String> strNamesImages = new ArrayList<>();
        /**
         * Ticks whose lines exist; -1 until the first setNumberSegments call.
         */
        public Integer iNumberSegments = -1;
        /**
         * Ticks actually drawn, never more than iNumberSegments; the last of them carries the blue
         * marker.
         */
        public Integer iPrintingSegments = 0;
        /**
         * Tick index under the pointer, set by the frame's mouseMoved before showThumbnail runs.
         */
        public Integer iSelectedFrame;
        /**
         * Graphics from the last paint call; null until the canvas has painted once, so
         * showThumbnail and remove need a paint to have happened first.
         */
        Graphics2D g2;
        public Integer iInitialPointX = 10;
        public Integer iInitialPointY = 30;
        public Integer iNormalHeight = 10;
        public Integer iHighHeight = 15;
        public Integer iSeparation = 5;
        public Integer iTolerance = 2;
        private Boolean bFirstTime = true;
        Integer iInitialID = 0;
        Integer iFinalID = 0;
        Vector<Shape> vLinesY = new Vector<>();

        /**
         * Non-positive counts are refused. A count not above the current one only changes how many
         * ticks are drawn and returns false. A larger count appends a tick line and a screenshot
         * name for each new tick and returns true; the frame must already hold ruler coordinates
         * for every new tick.
         */
        public Boolean setNumberSegments (Integer iNumberSegments){
            if(iNumberSegments <= 0)
                return false;
            else if (iNumberSegments <= this.iNumberSegments)
            {
                this.iPrintingSegments = iNumberSegments;
                this.repaint();
                return false;
            }
            else
            {
                // As in the frame, the first growth starts at tick 0 and later ones at the
                // previous count.
                if(!bFirstTime)
                    iInitialID = this.iNumberSegments;
                else
                    iInitialID = 0;
                iFinalID = iNumberSegments;
                this.iNumberSegments = iNumberSegments;
                this.iPrintingSegments = iNumberSegments;
                for (Integer i = iInitialID; i < iFinalID; ++i)
                {
                    Integer number = Stories.m_iPrintingFrequency;
                    // The screenshot name for tick i is the print folder plus i times the print
                    // frequency plus ".png"; with frequency 1, tick 7 maps to
                    // "data/Screenshots/7.png".
                    strNamesImages.add(Stories.m_strPrintingPath + Integer.toString(i*number) + ".png");
                    // Each tick is a vertical line at the tick's x from its tip down to the base
                    // line.
                    vLinesY.add(new Line2D.Double(vviRulerX.get(i).get(0), vviRulerY.get(i).get(1), vviRulerX.get(i).get(1), vviRulerY.get(i).get(0)));
                }
                this.repaint();            
                bFirstTime = false;
                return true;
            }
        }
        
        public void printBlueLine(Integer iSegmentID)
        {
            this.iPrintingSegments = iSegmentID;
            this.repaint();
        }
        
        @Override
        public void paint(Graphics g) {
            // Draws nothing before a count is set, which also keeps the index iPrintingSegments -
            // 1 from going negative.
            if(iPrintingSegments <= 0)
                return;
            g2 = (Graphics2D) g;
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(2f));
            // Base line from the first tick's x to the last drawn tick's x at the base height.
            Shape lineX = new Line2D.Double(vviRulerX.get(0).get(0), iInitialPointY, vviRulerX.get(iPrintingSegments - 1).get(1), iInitialPointY);
            g2.draw(lineX);

            for(Integer i = 0; i < iPrintingSegments; ++i)
            {
                g2.draw(vLinesY.get(i));
                // The last drawn tick is drawn again in blue at width 4 to mark the current frame.
                if(i == iPrintingSegments - 1)
                {
                    g2.setColor(Color.BLUE);
                    g2.setStroke(new BasicStroke(4));
                    g2.draw(vLinesY.get(i));
                }
            }
            g.setColor(Color.BLACK);
            g.setFont(new Font("Bold", Font.BOLD, 12));
            // Labels are drawn under a 90 degree rotation, which maps a drawing point (a, b) to
            // screen (-b, a); drawing at (base + 10, 5 - tickX) therefore lands at screen (tickX -
            // 5, base + 10), just below the tick.
            AffineTransform defaultAt = g2.getTransform();
            AffineTransform at = new AffineTransform();
            at.setToRotation(Math.toRadians(90));
            g2.setTransform(at);
            // Labels are one-based: tick 0 is labelled 1 and tick 4 is labelled 5.
            for(Integer i = 0; i < iPrintingSegments; ++i)
                if((i+1)%5 == 0 || i==0)
                    g.drawString(Integer.toString(i+1), iInitialPointY+10, -vviRulerX.get(i).get(0) + 5);

            // Restores the saved transform so later drawing on this Graphics is not rotated.
            g2.setTransform(defaultAt);
        }
        
        
        /**
         * Writes the selected tick's zero-based index above the ruler, rewinds the displayed game
         * to that frame, waits one second, then reads the buttons held at that frame and shows the
         * matching action name. It is called from mouseMoved, so the one-second sleep runs on the
         * event thread.
         */
        public void showThumbnail()  
        {
            this.remove();
            this.setVisible(true);
            g2.setColor(Color.BLACK);
            g2.setFont(new Font("Bold", Font.BOLD, 12));
            g2.drawString(Integer.toString(iSelectedFrame), vviRulerX.get(iSelectedFrame).get(0) - 13, vviRulerY.get(0).get(1) - 3);
            this.repaint();
            
            // The tick index is used directly as the game's frame number.
            Stories.m_vMariogames.get(0).goBackToFrame(iSelectedFrame);
            try {
                    TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                    e.printStackTrace();
            }
            // The action id read here is the one later Why questions are asked about.
            boolean[] actions = Stories.m_vMariogames.get(0).getAction();
            Stories.m_iTakenActionID = Stories.getActionID(actions);
            Stories.m_labelActionText.setText(Stories.m_vstrActionNames.get(Stories.m_iTakenActionID));  
        }
        
        /**
         * Clears the whole canvas area on the saved Graphics and schedules a repaint; it needs a
         * paint to have run first.
         */
        public void remove() {
            g2.setColor(Color.WHITE);
            g2.clearRect(0, 0, Stories.m_viTimeLineCanvasSize.get(0), Stories.m_viTimeLineCanvasSize.get(1));
            repaint();
        }
       
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(Stories.m_viTimeLineCanvasSize.get(0), Stories.m_viTimeLineCanvasSize.get(1));
        }
    }
    
    /**
     * Reads the model file one character at a time in two phases. The first 17 parenthesised
     * groups become the variables, each a name followed by its value names. Then each "action"
     * header names an action whose tree text is parsed into
     * m_vvvvnodeActionsTrees[action][root][level][slot], with an optional cost, until "endaction";
     * a "reward" header starts the same parsing into m_vvvnodeRewardTrees[root][level][slot], and
     * the first "]" after it closes the reader and returns true. Nodes hang under the node on the
     * level above with the matching name and edge.
     */
    public static Boolean parseMDP(Integer iBehaviorID) throws IOException
    {
        // A missing or unreadable file makes FileReader throw; main prints and rethrows the
        // exception.
        File fileMDP = new File(m_strMDPpath + m_strMDPName);
        FileReader readerMDP = new FileReader(fileMDP);
        String fr = new String(); 
        m_vvstrVariables  = new Vector();
        // Pre-sized so each slot can be filled with setElementAt by index; setElementAt past the
        // size throws ArrayIndexOutOfBoundsException.
        m_vvstrVariables.setSize(m_iNumberVariables);
        m_vvvvnodeActionsTrees = new Vector();
        m_vvvvnodeActionsTrees.setSize(m_iNumberActions);
        m_vvvnodeRewardTrees = new Vector();
        m_vvvnodeRewardTrees.setSize(m_iNumberVariables);
        m_vstrActions = new Vector();
        m_vstrActions.setSize(m_iNumberActions);
        Integer iNumSize = m_iNumberVariables;
        // Fixed slot counts per tree level: up to 200 nodes per level of a reward tree and 1000
        // per level of an action tree; a file needing more makes setElementAt throw.
        Integer iMaxLeafRF = 200;
        Integer iMaxNumLeafs = 1000;
        //Set the dimensions of all the trees as the number of actions multiplied by the number of variables
        for(int i = 0; i < m_iNumberActions; ++i)
        {    
            m_vvvvnodeActionsTrees.setElementAt(new Vector(), i);
            m_vvvvnodeActionsTrees.get(i).setSize(m_iNumberVariables);
            for(int j = 0; j < m_iNumberVariables; ++j){
                m_vvvvnodeActionsTrees.get(i).setElementAt(new Vector(), j);
                m_vvvvnodeActionsTrees.get(i).get(j).setSize(iNumSize);
                m_vvvnodeRewardTrees.setElementAt(new Vector(), j);
                m_vvvnodeRewardTrees.get(j).setSize(iNumSize);
                // Each tree gets one level per variable, so a tree is at most 17 levels deep.
                for(int k = 0; k < iNumSize; ++k){
                    m_vvvvnodeActionsTrees.get(i).get(j).setElementAt(new Vector(), k);
                    m_vvvvnodeActionsTrees.get(i).get(j).get(k).setSize(iMaxNumLeafs);
                    m_vvvnodeRewardTrees.get(j).setElementAt(new Vector(), k);
                    m_vvvnodeRewardTrees.get(j).get(k).setSize(iMaxLeafRF);
                }
            }
        }  
        
        m_vfActionsCost = new Vector();
        m_vfActionsCost.setSize(m_iNumberActions);
        // Actions with no cost entry keep cost 0.
        for(int i = 0; i < m_iNumberActions; ++i){
            m_vfActionsCost.setElementAt(0f,i);   
        }
        
        fr = new String();
        String strLine = new String();
        
        String[] splitStr = new String[] {};
        
        /*Start reading the MDP Variables*/
        Integer iVarCounter = 0;
        // Each ")" ends one variable group. The group text, with the keyword "variables",
        // newlines, tabs and brackets removed, is split on whitespace: word 0 is taken as the
        // variable name and the rest as its value names, so state value v of a variable is named
        // by element v + 1, which the rest of the class relies on.
        while(iVarCounter < m_iNumberVariables)
        {       
            Arrays.fill(splitStr, null);
            fr = Character.toString(readerMDP.read());
            
            if(!fr.isEmpty())
                strLine += fr;
          
            if(fr.compareTo(")")==0)
            {
                strLine = strLine.replaceAll("variables", "");
                strLine = strLine.replaceAll("\n", "");
                strLine = strLine.replaceAll("\t", "");
                strLine = strLine.replaceAll("\\(", "");
                strLine = strLine.replaceAll("\\)", "");
                splitStr = strLine.split("\\s+");
                m_vvstrVariables.setElementAt(new Vector(),iVarCounter);
                m_vvstrVariables.get(iVarCounter).setSize(splitStr.length);
                for(int i = 0; i < splitStr.length;++i){
                    m_vvstrVariables.get(iVarCounter).setElementAt(splitStr[i], i);                        
                } 
                strLine = new String();
                iVarCounter++;
               }
        }
        
        Integer iActionCounter = 0;
        Boolean bSearchName = false;
        Boolean bFindVariable = true;
        Boolean bFindTrans = false;
        Boolean bParseRewards = false;

        // This scan has no exit of its own; it ends through the return after the reward block, or
        // through an exception.
        while(bFindVariable)
        {
            Arrays.fill(splitStr, null);
            fr = Character.toString(readerMDP.read());
            if(!fr.isEmpty())
                strLine += fr;
            // Keywords are found as substrings of the text read so far, and the buffer is cleared
            // once one is found.
            if(strLine.contains("action"))
            {
                strLine = new String();
                bSearchName = true;
            }else if(strLine.contains("reward")){
                strLine = new String();
                bParseRewards = true;         
            }
            
            // The action name is the rest of the header line with spaces removed. iActionCounter
            // then points one past the action just named, which is why the tree and cost code
            // index with iActionCounter - 1.
            while(bSearchName)
            {
                fr = Character.toString(readerMDP.read());
                strLine += fr;
                if(fr.compareTo("\n")==0)
                {    
                    strLine = strLine.replaceAll("\n","");
                    strLine = strLine.replaceAll(" ","");
                    m_vstrActions.setElementAt(strLine, iActionCounter);
                    bSearchName = false;
                    bFindTrans = true;
                    strLine = new String();
                    iActionCounter = iActionCounter + 1;
                }
            }

            Boolean bReadingVariable = false;
            String strTreeWord = new String();
            splitStr = new String[] {};
                    
            // Waits until the buffer contains any variable name, then skips one more character and
            // starts reading the tree; in the reward block tree reading is switched on directly.
            while(bFindTrans || bParseRewards)
            {
                fr = Character.toString(readerMDP.read());
                strLine += fr;
                for(int iVars = 0; iVars < m_iNumberVariables; ++iVars)
                {
                    String strTemp = m_vvstrVariables.get(iVars).get(0);
                    if(strLine.contains(strTemp))
                    {    
                        bReadingVariable = true;
                        fr = Character.toString(readerMDP.read());
                        break;
                    }
                }
                if(bParseRewards)
                    bReadingVariable = true;
                Boolean bFoundVariable = false;
                Boolean bFoundValue = false;
                                           
                Integer iTreeLevel = 0;                    
                String strCurrentVar = new String();
                
                
                Integer iParentesisCounter = 0;
                // Per root, the next free slot on each level; it starts again at zero for each
                // action and for the reward block.
                Vector<Vector<Integer>> vviNodesPerLevel = new Vector();
                vviNodesPerLevel.setSize(m_iNumberVariables);
                // The node being built: [0] its name, [1] the edge into it, and [2] and [3] the
                // name and edge of the node it must hang under on the level above.
                Vector<String> vstrCurrentNodeDefinition = new Vector<>();
                vstrCurrentNodeDefinition.setSize(4);
                Vector<String> vstrTempNodeDefinition = new Vector<>();
                vstrTempNodeDefinition.setSize(4);
                for(int i = 0; i< m_iNumberVariables; ++i)
                {    
                    vviNodesPerLevel.setElementAt(new Vector(), i);
                    vviNodesPerLevel.get(i).setSize(m_iNumberVariables);
                    for(int j = 0; j< m_iNumberVariables; ++j){
                        vviNodesPerLevel.get(i).setElementAt(0, j);
                    }
                }
                Boolean bReadingNumber = false;
                Boolean bLeafAdded = false;
                Boolean bLeafClosed = false;
                Integer iLeafCounter = 0;
                String strRootVariableName = new String();
                Integer iRootVariableID = -1;      
                Integer iRootVariableCounter = 0;
                // Each character extends strTreeWord, and what the token has become decides
                // whether a variable, a value, a leaf list, a closing bracket, a cost or the end
                // of the action was read.
                while(bReadingVariable)
                {
                    fr = Character.toString(readerMDP.read());
                    strTreeWord += fr;
                    // Digits so far, or a minus sign, switch to leaf-number mode, so the next ")"
                    // is read as closing a list of leaf values instead of a branch.
                    if(StringUtils.isNumeric(strTreeWord) || fr.compareTo("-")==0){
                        bReadingNumber = true;
                    }
                    strTreeWord = strTreeWord.replaceAll("\n","");
                    strTreeWord = strTreeWord.replaceAll("\\[","");
                    strTreeWord = strTreeWord.replaceAll("\\+","");
                    // A name is recognised when the "(" after it arrives: the text without
                    // brackets, spaces and tabs is compared with each variable name first and then
                    // with each value name, stopping at the first match. A token that matches
                    // nothing is kept and keeps growing.
                    if((strTreeWord.contains("(")) && strTreeWord.length() > 1 && !bReadingNumber)
                    {
                        strTreeWord = strTreeWord.replaceAll("\\(","");
                        strTreeWord = strTreeWord.replaceAll(" ","");
                        strTreeWord = strTreeWord.replaceAll("\t","");

                        for(int iVars = 0; iVars <m_iNumberVariables; ++iVars)
                        {
                            String strTemp = m_vvstrVariables.get(iVars).get(0);
                            if(strTreeWord.compareTo(strTemp) == 0)
                            {    
                                bFoundVariable = true;
                                // The first variable read at level 0 is the tree's root.
                                if(iTreeLevel == 0){
                                        strRootVariableName = strTreeWord;  
                                        iRootVariableID = iVars;
                                }break;
                            }else{
                                for(int iValues = 1; iValues < m_vvstrVariables.get(iVars).size(); ++iValues)
                                {
                                    strTemp = m_vvstrVariables.get(iVars).get(iValues);
                                    if(strTreeWord.compareTo(strTemp) == 0)
                                    {
                                        bFoundValue = true;
                                        break;
                                    }
                                }if(bFoundValue)
                                    break;
                            }
                        }
                        if(bFoundVariable)
                        {    
                            // A root whose name already heads one of this action's trees, or one
                            // of the reward trees, is not added again. A new name takes the next
                            // root index, gets edge "no", no parent and slot 0 of level 0, and
                            // becomes the parent to match for its first value.
                            if(iTreeLevel == 0)
                            {
                                bReadingNumber = false;
                                bLeafAdded = false;
                                bLeafClosed = false;
                                Boolean bRootExist = false;
                                for(int iRootID = 0; iRootID < m_iNumberVariables; ++iRootID)
                                {
                                    if(bParseRewards)
                                    {
                                        if(m_vvvnodeRewardTrees.get(iRootID).get(iTreeLevel).get(0)!=null)
                                        {    
                                            String strTempRoot = m_vvvnodeRewardTrees.get(iRootID).get(iTreeLevel).get(0).getData();
                                            if(strTempRoot.compareTo(strTreeWord) == 0)
                                            {    
                                                bRootExist = true;
                                                break;
                                            }
                                        }                                        
                                    }else{
                                        if(m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootID).get(iTreeLevel).get(0)!=null)
                                        {
                                            String strTempRoot = m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootID).get(iTreeLevel).get(0).getData();
                                            if(strTempRoot.compareTo(strTreeWord) == 0)
                                            {    
                                                bRootExist = true;
                                                break;
                                            }
                                        }
                                    }
                               }
                                
                                if(!bRootExist)
                                {
                                    iRootVariableCounter++;
                                    if(bParseRewards)
                                    {
                                        m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).setElementAt(new Node(strTreeWord),vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel));
                                        m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setEdge("no");
                                        m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setParent(null);
                                    }else{
                                        m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).setElementAt(new Node(strTreeWord),vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel));
                                        m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setEdge("no");
                                        m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setParent(null);
                                    }
                                    vstrCurrentNodeDefinition.setElementAt(strTreeWord, 0);
                                    vstrCurrentNodeDefinition.setElementAt("no", 1);
                                    vstrCurrentNodeDefinition.setElementAt("no", 2);
                                    vstrCurrentNodeDefinition.setElementAt("no", 3);
                                    // Advances the slot counter for level 0 of this root.
                                    vviNodesPerLevel.get(iRootVariableCounter-1).setElementAt(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)+1,iTreeLevel);
                                }                                    
                            }
                            else if(bParseRewards)
                            {    
                                // A variable below the root is stored in the next slot of the
                                // current level with the last value name as its edge, and is
                                // attached under every node on the level above whose name and edge
                                // equal the stored parent pair.
                                vstrCurrentNodeDefinition.setElementAt(strTreeWord, 0);
                                m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).setElementAt(new Node(vstrCurrentNodeDefinition.get(0)),vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel));
                                m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setEdge(vstrCurrentNodeDefinition.get(1));
                                // Only filled slots of the level above are scanned, so the parent
                                // must already be placed; with several matches the node becomes a
                                // child of each, and its parent link ends at the last.
                                for(int j = 0 ; j < vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel-1); ++j)
                                {
                                    vstrTempNodeDefinition.setElementAt(m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getData(), 0);
                                    vstrTempNodeDefinition.setElementAt(m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getEdge(),1);
                                    if((vstrTempNodeDefinition.get(0)).compareTo(vstrCurrentNodeDefinition.get(2)) == 0 && (vstrTempNodeDefinition.get(1)).compareTo(vstrCurrentNodeDefinition.get(3))== 0)
                                    {    
                                        m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setParent(m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel-1).get(j));
                                        m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).addChild(m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)));
                                    }
                                }
                                vviNodesPerLevel.get(iRootVariableCounter-1).setElementAt(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)+1,iTreeLevel);
                            }else{
                                // Same placement and parent matching as the reward branch, in the
                                // current action's tree.
                                vstrCurrentNodeDefinition.setElementAt(strTreeWord, 0);
                                m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).setElementAt(new Node(vstrCurrentNodeDefinition.get(0)),vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel));
                                m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setEdge(vstrCurrentNodeDefinition.get(1));
                                for(int j = 0 ; j < vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel-1); ++j)
                                {
                                    vstrTempNodeDefinition.setElementAt(m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getData(), 0);
                                    vstrTempNodeDefinition.setElementAt(m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getEdge(),1);
                                    if((vstrTempNodeDefinition.get(0)).compareTo(vstrCurrentNodeDefinition.get(2)) == 0 && (vstrTempNodeDefinition.get(1)).compareTo(vstrCurrentNodeDefinition.get(3))== 0)
                                    {
                                        m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setParent(m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel-1).get(j));
                                        m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).addChild(m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)));
                                    }
                                }
                                vviNodesPerLevel.get(iRootVariableCounter-1).setElementAt(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)+1,iTreeLevel);
                            }
                            strCurrentVar = strTreeWord;
                            iParentesisCounter = 0;
                        }
                        else if(bFoundValue)
                        {    
                            // A value name moves the current name and edge into the parent pair
                            // and becomes the new edge. The level goes one deeper, except right
                            // after a leaf list closed, when the level already is the one under
                            // that parent.
                            vstrCurrentNodeDefinition.setElementAt(vstrCurrentNodeDefinition.get(0),2);
                            vstrCurrentNodeDefinition.setElementAt(vstrCurrentNodeDefinition.get(1),3);
                            vstrCurrentNodeDefinition.setElementAt(strTreeWord,1);
                            if(!bLeafClosed)
                                ++iTreeLevel;
                            else
                                bLeafClosed = false;
                        }

                        if(bFoundVariable || bFoundValue)
                        {
                            strTreeWord = new String();
                            bFoundVariable = false;
                            bFoundValue = false;
                        }
                        iParentesisCounter = 0;
                    }else
                        if(strTreeWord.contains(")") && bReadingNumber)
                        {
                            // A ")" in leaf-number mode closes a list of numbers: the text without
                            // brackets is split on whitespace and each piece becomes a leaf node
                            // on the current level, with the current value name as edge, hung
                            // under the stored parent pair.
                            strTreeWord = strTreeWord.replaceAll("\\(","");
                            strTreeWord = strTreeWord.replaceAll("\\)","");
                            splitStr = new String[] {};

                            splitStr = strTreeWord.split("\\s+");
                            for(int i = 0; i < splitStr.length; ++i)
                            {
                                if(bParseRewards)
                                {
                                    m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).setElementAt(new Node(splitStr[i]),vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel));
                                    m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setEdge(vstrCurrentNodeDefinition.get(1));
                                    for(int j = 0 ; j < vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel-1); ++j)
                                    {
                                        vstrTempNodeDefinition.setElementAt(m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getData(), 0);
                                        vstrTempNodeDefinition.setElementAt(m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getEdge(),1);
                                        if((vstrTempNodeDefinition.get(0)).compareTo(vstrCurrentNodeDefinition.get(2)) == 0 && (vstrTempNodeDefinition.get(1)).compareTo(vstrCurrentNodeDefinition.get(3))== 0)
                                            m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).addChild(m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)));
                                    }
                                    vviNodesPerLevel.get(iRootVariableCounter-1).setElementAt(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)+1,iTreeLevel);
                                }else{
                                    m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).setElementAt(new Node(splitStr[i]),vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel));
                                    m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)).setEdge(vstrCurrentNodeDefinition.get(1));
                                    // Set once any matching parent takes the leaf.
                                    Boolean foundKid = false;
                                    for(int j = 0 ; j < vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel-1); ++j)
                                    {
                                        vstrTempNodeDefinition.setElementAt(m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getData(), 0);
                                        vstrTempNodeDefinition.setElementAt(m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getEdge(),1);
                                        //Cap on the number of leaves some parent nodes can take; -1 means no cap.
                                        int iMaxKids = 0;
                                        // The caps apply only to a parent of that name in the
                                        // first or second root tree of an action; for example,
                                        // once such a parent in the first tree holds 4 children,
                                        // further leaves matching it are not added to it.
                                        if(vstrTempNodeDefinition.get(0).compareTo("isCliffNear") == 0 && iRootVariableCounter == 1){
                                            iMaxKids = 4;
                                        }else if(vstrTempNodeDefinition.get(0).compareTo("box9Type") == 0 && iRootVariableCounter == 2){
                                            iMaxKids = 12;
                                        }else{
                                            iMaxKids = -1;
                                        }
                                            
                                        if((vstrTempNodeDefinition.get(0)).compareTo(vstrCurrentNodeDefinition.get(2)) == 0 && (vstrTempNodeDefinition.get(1)).compareTo(vstrCurrentNodeDefinition.get(3))== 0)
                                        {
                                            Integer numKids = m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).getChildren().size();//how many kids does it has?
                                            // A cap of -1 means no limit, so the leaf is added to
                                            // every matching parent.
                                            if(numKids < iMaxKids || iMaxKids < 0){//If number of kids is fine add one more.
                                                m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel-1).get(j).addChild(m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)));
                                                foundKid = true;
                                            }
                                        }
                                    }if(!foundKid){
                                        // Printed when no parent accepted the leaf; the leaf still
                                        // takes its slot on the level.
                                        System.out.print("Error: Kid not found!");
                                    }
                                    vviNodesPerLevel.get(iRootVariableCounter-1).setElementAt(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)+1,iTreeLevel);
                                }
                            }
                            // Marks that the next ")" closes the value branch that held this leaf
                            // list, not a deeper branch.
                            bLeafAdded = true;
                            iLeafCounter = 0;
                            bReadingNumber = false;
                            strTreeWord = new String();
                        }else
                            if(strTreeWord.contains(")") && !bReadingNumber)
                            {
                                // A ")" outside leaf mode closes a branch. The node last placed on
                                // this level gives its parent's name and edge, which become both
                                // the current node and the parent pair, so the next value name
                                // hangs under that parent.
                                String strParentName = new String();
                                String strparentEdge = new String();
                                
                                
                                if(bParseRewards){
                                    strParentName = m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)-1).getParent().getData();
                                    strparentEdge = m_vvvnodeRewardTrees.get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)-1).getParent().getEdge();
                                }else{
                                    strParentName = m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)-1).getParent().getData();
                                    strparentEdge = m_vvvvnodeActionsTrees.get(iActionCounter-1).get(iRootVariableCounter-1).get(iTreeLevel).get(vviNodesPerLevel.get(iRootVariableCounter-1).get(iTreeLevel)-1).getParent().getEdge();
                                }
                                
                                vstrCurrentNodeDefinition.setElementAt(strParentName, 2);
                                vstrCurrentNodeDefinition.setElementAt(strparentEdge, 3);
                                
                                vstrCurrentNodeDefinition.setElementAt(strParentName, 0);
                                vstrCurrentNodeDefinition.setElementAt(strparentEdge, 1);
                                
                                // After a leaf list the first ")" only closes that value branch
                                // and keeps the level; otherwise the level steps back one.
                                if(bLeafAdded)
                                {   
                                    bLeafAdded = false;
                                    bLeafClosed = true;
                                }else{
                                    --iTreeLevel;
                                    iParentesisCounter++;
                                }
                                
                                // On the second step back in a row the level is raised again, so
                                // two closings without a leaf between them lower the level by one
                                // in total.
                                if(iParentesisCounter == 2)
                                {
                                    ++iTreeLevel;

                                    iParentesisCounter = 0;
                                }

                                strTreeWord = new String();
                            }else
                                if(strTreeWord.contains("cost"))
                                {
                                    // A cost entry is read up to its ")" and what remains after
                                    // stripping brackets, spaces, tabs and the word becomes the
                                    // current action's cost; for example "cost 1.5)" gives 1.5.
                                    // Text that is not a number throws NumberFormatException,
                                    // which main does not catch.
                                    while(fr.compareTo(")") != 0)
                                    {    
                                        fr = Character.toString(readerMDP.read());
                                        strTreeWord += fr;    
                                    }
                                    strTreeWord = strTreeWord.replaceAll("\\(","");
                                    strTreeWord = strTreeWord.replaceAll("\\)","");
                                    strTreeWord = strTreeWord.replaceAll(" ","");
                                    strTreeWord = strTreeWord.replaceAll("\t","");
                                    strTreeWord = strTreeWord.replaceAll("cost","");
                                    
                                    m_vfActionsCost.setElementAt(Float.parseFloat(strTreeWord), iActionCounter-1);
                                    strTreeWord = new String();
                                }else
                                    if(strTreeWord.contains("endaction"))
                                    {
                                        // Ends this action's tree reading and goes back to the
                                        // keyword scan for the next "action" or "reward".
                                        strLine = new String();
                                        bFindTrans = false;
                                        bReadingVariable = false;
                                    }else
                                        if(bParseRewards)
                                        {    
                                            // In the reward block the first "]" read ends parsing
                                            // with success.
                                            if(fr.contains("]"))
                                            {    
                                                readerMDP.close();
                                                return true;
                                            }
                                        }
                }
            }
        }
        return false;
    }

    /**
     * Reads the whole file in the platform default charset. A read failure is printed and an
     * empty result returned, so a missing file and an empty file look the same to callers.
     */
    public static String getLevel (String filepath) {
        String content = "";
        try
        {
            content = new String ( Files.readAllBytes( Paths.get(filepath) ) );
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
    
    /**
     * Loads the solver's value and policy output, applies the user's two feature choices to the
     * reference state, and writes the mixed policy's best action for that edited state and for the
     * displayed agent's current state into the agent's policy. The mixed values for the same two
     * states then overwrite those in m_vfDotLoader. It runs only from Submit Fix after an
     * explanation has set m_viStateReference.
     */
    public static void mixPolicy() throws IOException
    {
        // Both file names are fixed inside the solver output folder.
        m_vfValueMixer = new ValueFunctionLoader();
        m_vfValueMixer.loadDotValueFunction(m_strOutputPath + "SPUDD-OPTvalue.dot");
        
        m_vfPolicyMixer = new ValueFunctionLoader();
        m_vfPolicyMixer.loadDotValueFunction(m_strOutputPath + "SPUDD-OPTpolicy.dot");
        
        // Not a copy: the feature edits below change m_viStateReference itself.
        Vector<Integer> viCurrentState = m_viStateReference;
        Vector<Integer> viClonedState = m_vMariogames.get(0).agent.getCurrentState();
        // A combo index of -1, or the blank item after the variables, means no selection. The
        // feature combo index is the variable index and the value combo index is the value position.
        if(m_comboFeatureVal1.getSelectedIndex() != -1 && m_comboFeature1.getSelectedIndex() != -1 && m_comboFeature1.getSelectedIndex() < m_vvstrVariables.size())
            viCurrentState.setElementAt(m_comboFeatureVal1.getSelectedIndex(), m_comboFeature1.getSelectedIndex());
        // The second feature is applied after the first, so if both name the same variable the
        // second value wins.
        if(m_comboFeatureVal2.getSelectedIndex() != -1 && m_comboFeature2.getSelectedIndex() != -1 && m_comboFeature2.getSelectedIndex() < m_vvstrVariables.size())
            viCurrentState.setElementAt(m_comboFeatureVal2.getSelectedIndex(), m_comboFeature2.getSelectedIndex());
        
        
        Integer iBestActionMix = m_vfPolicyMixer.bestAction(viCurrentState, m_vvstrVariables, m_vstrActions);
        m_vMariogames.get(0).agent.updatePolicy(viCurrentState, iBestActionMix);
        
        // The agent's own current state, read before the edits, gets its own best action from the
        // mixed policy.
        iBestActionMix = m_vfPolicyMixer.bestAction(viClonedState, m_vvstrVariables, m_vstrActions);
        m_vMariogames.get(0).agent.updatePolicy(viClonedState, iBestActionMix);
        
        // Values are looked up in the mixed value function and stored in the main one, which the
        // explanation code uses to score clone states.
        Float fVal = m_vfValueMixer.getValueState(viCurrentState, m_vvstrVariables);
        m_vfDotLoader.updateValue(viCurrentState,fVal,m_vvstrVariables);
        
        fVal = m_vfValueMixer.getValueState(viClonedState, m_vvstrVariables);
        m_vfDotLoader.updateValue(viClonedState,fVal,m_vvstrVariables);
    }
    
    /**
     * Combo renderer that shows a fixed title while nothing is selected (index -1 with a null
     * value) and the item's text otherwise. It returns this one JLabel for every cell, so selected
     * and focused items look the same as the rest.
     */
    public static class MyComboBoxRenderer extends JLabel implements ListCellRenderer
    {
        private String _title;

        public MyComboBoxRenderer(String title)
        {
            _title = title;
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean hasFocus)
        {
            if (index == -1 && value == null)
                setText(_title);
            else 
                setText(value.toString());
            return this;
        }
    }
    
    /**
     * Walks the given action's first tree from its root, at each variable following the child
     * whose edge equals that variable's value in the given state, until the children are leaves;
     * it returns the matching leaf values in tree order. Callers use element 0 for the probability
     * word and element 1 in the death comparison.
     */
    private static Vector<Float> getProbabilityOfDying(Integer iActionID, Vector<Integer> viCurrentState)
    {
        Vector<Float> vfDeadProbability = new Vector<>();
        // When state variable 11, marked elsewhere as the dead flag, is already 1, the result is
        // fixed at [0, 1] without a walk.
        if(viCurrentState.get(11) == 1)
        {    
            vfDeadProbability.addElement(0f);
            vfDeadProbability.addElement(1f);
            return vfDeadProbability;
        }
    
    
        Boolean bTraversing = true;
        Boolean bFoundEdge = false;
        Integer iCurrrentVariableID = 0;
        Integer iCurrrentTreeLevel = 0;
        Integer iCurrentNodeID = 0;
        String strTempName = new String();
        String strTemp = new String();
        Boolean bFoundVariable = false;
        List<Node<String>> vnodeTempChildren = new Vector<>();
        Integer iVaribleIDInCurrentState = 0;
        Integer iVaribleIDInLastState = 0;
        // The walk always starts at slot 0 of level 0 of root 0 of the action's trees.
        Node<String> nodeCurrent = m_vvvvnodeActionsTrees.get(iActionID).get(iCurrrentVariableID).get(iCurrrentTreeLevel).get(iCurrentNodeID);
        Node<String> nodeLast = nodeCurrent;
        // Finds which variable the root names; state value v of that variable is compared with its
        // value name at position v + 1.
        for(int iVar = 0; iVar < m_iNumberVariables; ++iVar){
                strTemp = m_vvstrVariables.get(iVar).get(0);
                if(strTemp.compareTo(nodeLast.getData())==0)
                {
                    iVaribleIDInLastState = iVar;
                }
        }
        while(bTraversing){
            vnodeTempChildren = nodeCurrent.getChildren();
            
            // Children count as leaves when the first child has no children. Each leaf whose edge
            // matches adds its number, so two matching leaves 0.8 and 0.2 give [0.8, 0.2], and the
            // walk then stops.
            if(vnodeTempChildren.get(0).getChildren().size() == 0) 
            {
                for(int i = 0; i<vnodeTempChildren.size(); ++i){
                    if(vnodeTempChildren.get(i).getEdge().compareTo(m_vvstrVariables.get(iVaribleIDInLastState).get(viCurrentState.get(iVaribleIDInLastState)+1))==0)
                        vfDeadProbability.addElement(Float.parseFloat(vnodeTempChildren.get(i).getData()));
                }
                bTraversing = false;
            }
            
            // Otherwise the first child that names a variable and whose edge matches the current
            // value becomes the next node, and its variable is the one whose value is checked
            // next.
            for(int i = 0; i<vnodeTempChildren.size(); ++i){
                strTempName = vnodeTempChildren.get(i).getData();
                bFoundVariable = false;
                bFoundEdge = false;
                //Check whether the child node names a state variable
                for(int iVar = 0; iVar < m_iNumberVariables; ++iVar){
                    strTemp = m_vvstrVariables.get(iVar).get(0);
                    if(strTemp.compareTo(strTempName)==0)
                    {
                        bFoundVariable = true;
                        iVaribleIDInCurrentState = iVar;
                        break;
                    }
                }
                if(bFoundVariable)
                    if(vnodeTempChildren.get(i).getEdge().compareTo(m_vvstrVariables.get(iVaribleIDInLastState).get(viCurrentState.get(iVaribleIDInLastState)+1))==0)
                    {
                        nodeLast = nodeCurrent;
                        nodeCurrent = vnodeTempChildren.get(i);
                        iVaribleIDInLastState = iVaribleIDInCurrentState;
                        break;
                    }
            }
      }
      return vfDeadProbability;
    }
    
    /**
     * Turns the leaf values into [forecast, word index]. The word index is the last range whose
     * (min, max] holds element 0; the forecast is 0 (safe) when element 0 is at least element 1
     * and 1 (dangerous) otherwise. For [0.3, 0.7], 0.3 lies in (0.26, 0.44], giving word 2, and
     * 0.3 < 0.7 gives forecast 1.
     */
    private static Vector<Integer> getForecastAndRange(Vector<Float> vfProbDieAction)
    {
        Vector<Integer> viOutput = new Vector();
        viOutput.setSize(2);
        Integer iProbWordID = 0;
        // A value in no range, such as exactly 0 or 0.105 between two ranges, keeps word index 0;
        // the fixed dead result [0, 1] thus gives word 0 with forecast 1.
        for(int i = 0; i < m_vvfProbabilityRanges.size(); ++i)
        {
            if(vfProbDieAction.get(0) > m_vvfProbabilityRanges.get(i).get(0) && vfProbDieAction.get(0) <= m_vvfProbabilityRanges.get(i).get(1))
            {
                iProbWordID = i;
            }
        }
        viOutput.setElementAt(iProbWordID, 1);
        Integer iForecast = -1;
        if(vfProbDieAction.get(0) > vfProbDieAction.get(1) || vfProbDieAction.get(0).floatValue() == vfProbDieAction.get(1).floatValue())
            iForecast = 0;//safe
        else
            iForecast = 1;//dangerous
        
        viOutput.setElementAt(iForecast, 0);
                
        return viOutput;
    }
    
    /**
     * Builds the numbered sentences for the checked question. "Why did" plays one clone per
     * action, "why didn't" two: the taken action and the asked one. Clones are ranked by
     * last-state value and compared through reward tallies and death values, and the sentences and
     * a predicted goal go to the explanation window. One-variable changes to the taken clone's
     * first state then pick the "because" features, and "why didn't" adds a fourth sentence naming
     * a change that leads to the asked action. Returns false when neither box is checked.
     */
    private static Boolean computeActionExplanation() throws InterruptedException
    {
        Vector<Integer> viAssignedBehaviors;
        Vector<Integer> viActionsSimulation;
        Integer iNumberActions = 0;
        // Clone slot k plays action k for "why did"; for "why didn't", slot 0 plays the taken
        // action and slot 1 the asked one, whose menu index is one above its action id because of
        // the blank entry.
        if(m_checkboxWhydid.isSelected())
        {
            iNumberActions = m_iNumberActions;
            viAssignedBehaviors = new Vector();
            viActionsSimulation  = new Vector();
            viAssignedBehaviors.setSize(iNumberActions);
            viActionsSimulation.setSize(iNumberActions);
            for(int i = 0; i < iNumberActions; ++i)
            {    
                viActionsSimulation.setElementAt(i, i);
            }
        }else if(m_checkboxWhydidNot.isSelected())
        {
            iNumberActions = 2;
            viAssignedBehaviors = new Vector();
            viActionsSimulation  = new Vector();
            viAssignedBehaviors.setSize(iNumberActions);
            viActionsSimulation.setSize(iNumberActions);
            viActionsSimulation.setElementAt(m_iTakenActionID, 0);
            viActionsSimulation.setElementAt(m_comboActionssMenu.getSelectedIndex() - 1, 1);//action asked about in the why-didn't question
        }else
            return false;
            
        // Each clone's agent gets a list of zero behaviour ids, as long as the number of clones.
        for(int j = 0; j < viAssignedBehaviors.size(); ++j)
            viAssignedBehaviors.setElementAt(0,j);
        // One thread per clone.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(iNumberActions);
        List<Future<String>> resultList = new ArrayList<Future<String>>();
        String strPathLevel = Stories.m_strBasepath + Stories.m_strLevelName;
        Vector<Integer> viPosiiton = new Vector();
        viPosiiton.add(1500);
        viPosiiton.add(0);
        m_vFutureMarios = new Vector();
        m_vFutureMarios.setSize(iNumberActions);
        Integer framesWait = 7;
        for(int iAgentID = 0; iAgentID < iNumberActions; ++iAgentID)
        {
            // Each clone runs on its own thread, so each one plays with an agent of its own.
            MarioAgent agentArzate = new Agent();   //Default bot
            agentArzate.playBySegment(viAssignedBehaviors);
            m_vFutureMarios.setElementAt(new MarioGame(), iAgentID);
            // Each clone gets a fresh read of the level text, the window position of its slot and
            // the title "Future k".
            m_vFutureMarios.get(iAgentID).InitializeParallelMario(agentArzate, getLevel(strPathLevel), 100,  0, m_bVisuals, 90, m_vviWindowPositions.get(iAgentID), "Future "+Integer.toString(iAgentID),1f, 0);
            
                // The button array has one entry per button. Each action id's entry in
                // m_vviIdtoBoolAction lists the positions to set, so every listed position must be
                // a button index.
                boolean[] actionForClone =  new boolean[MarioActions.numberOfActions()];           
                for(int i = 0; i < actionForClone.length; i++)
                {
                        actionForClone[i] = false;
                }
                Integer idActionClone = viActionsSimulation.get(iAgentID);
                // Sets the listed button positions; for example action 7 lists positions 3, 4 and
                // 0, so those three are pressed.
                for(int i = 0; i < m_vviIdtoBoolAction.get(idActionClone).size(); ++i)
                    actionForClone[m_vviIdtoBoolAction.get(idActionClone).get(i)] = true;

                // The clone starts from the displayed game's current state with this button array;
                // 7 is passed as framesWait.
                m_vFutureMarios.get(iAgentID).InitializeCloneGameSingleAction(m_vMariogames.get(0), actionForClone, framesWait);
            resultList.add(executor.submit(m_vFutureMarios.get(iAgentID)));
            // Busy-waits on the calling thread until the submitted clones finish or the current
            // one pauses, then sleeps a second per clone, so "why did" spends at least 11 seconds
            // here before scoring starts.
            for (Future<String> future : resultList) 
            {   
                while(!future.isDone() && !m_vFutureMarios.get(iAgentID).isPause())
                   ;
            }
            Thread.sleep(1000);
        }    
        // awaitTermination is called before shutdown, so the pool cannot terminate during it and
        // the call returns after the full 2 seconds; shutdown then refuses new tasks without
        // interrupting running clones.
        executor.awaitTermination(2, TimeUnit.SECONDS);
        executor.shutdown();
        
        TimeUnit.SECONDS.sleep(1);
        
        //Value of the last state reached by each cloned game
        Float[] vfStateValue = new Float[iNumberActions];
        // Scores each clone by the main value function on the last state of its timeline, indexed
        // by clone slot.
        for(int idAction = 0; idAction < m_vFutureMarios.size(); ++idAction)
        {
            Vector<Vector<Integer>> vviState = m_vFutureMarios.get(idAction).gettStatesTimeline();
            vfStateValue[idAction] =m_vfDotLoader.getValueState(vviState.get(vviState.size() - 1),m_vvstrVariables);
        }
        //Sort the actions by state value, highest first
        List<Element> elements = new ArrayList<Element>();
        for (int i=0; i<vfStateValue.length; i++){
            elements.add(new Element(i, (vfStateValue[i])));
        }
        // Descending by value; for values [2.0, 5.0, 1.0] the slot order is 1, 0, 2.
        elements.sort(new NumberComparator());
        
        m_strTextExplanation = new String();
        String tempExplanationGoal = new String();
        Vector<Integer> viActionsCompare = new Vector();
        Vector<Integer> viActionsCompareWhyDidNot = new Vector();
        // The positions compared below: slots 0 and 1 for "why didn't", and for "why did" every
        // slot in value order, so compare position p then refers to elements.get(p).
        if(m_checkboxWhydidNot.isSelected())
        {
            viActionsCompare.addElement(0);
            viActionsCompare.addElement(1);
            viActionsCompareWhyDidNot.addElement(m_iTakenActionID);
            viActionsCompareWhyDidNot.addElement(m_comboActionssMenu.getSelectedIndex() - 1);
        }else if(m_checkboxWhydid.isSelected())
        {
            for(int i = 0; i < m_iNumberActions; ++i)
            {    
                viActionsCompare.addElement(elements.get(i).getIndex());

            }
        }
        // Five tallies per compared clone, in the order of m_vstrRewardNames: enemy kill, coin,
        // not getting killed, progress in X, progress in Y.
        Vector<Vector<Integer>> vviStateRewards = new Vector();
        vviStateRewards.setSize(viActionsCompare.size());    
        Vector<Boolean> vbMarioKilled = new Vector();
        for(int iAgentID = 0; iAgentID < viActionsCompare.size(); ++iAgentID)
        {    
            Vector<Vector<Integer>> viStateFuture = m_vFutureMarios.get(viActionsCompare.get(iAgentID)).gettStatesTimeline();
            vbMarioKilled = m_vFutureMarios.get(viActionsCompare.get(iAgentID)).getKillsTimeLine();
            vviStateRewards.setElementAt(new Vector(), iAgentID);
            vviStateRewards.get(iAgentID).setSize(5);
            for(int x = 0; x < vviStateRewards.get(iAgentID).size(); ++x)
                vviStateRewards.get(iAgentID).setElementAt(0,x);    
            Integer iTempReward = 0;
            for(int i = 0; i < viStateFuture.size(); ++i)
            {
                // Kill slot: the first step with a kill sets it to element 1 of the last reward
                // entry if it is still 0; every other step adds element 0, which is 0 for the kill
                // entry main builds, so the slot keeps the first kill value.
                if(vbMarioKilled.get(i))
                {
                    iTempReward = vviStateRewards.get(iAgentID).get(0);
                    if(iTempReward == 0)
                        vviStateRewards.get(iAgentID).setElementAt((m_rewards.get(m_rewards.size()-1).getRewardList()).get(1), 0);
                }else{
                        iTempReward = vviStateRewards.get(iAgentID).get(0);
                        vviStateRewards.get(iAgentID).setElementAt(iTempReward + (m_rewards.get(m_rewards.size()-1).getRewardList()).get(0),0);
                }
                
                // The coin slot takes element 1 of reward 4 the first time variable 4 is 1;
                // rewards are read by variable index, which matches because m_rewards is sorted
                // with one entry per variable.
                if(viStateFuture.get(i).get(4) == 1){
                    iTempReward = vviStateRewards.get(iAgentID).get(1);
                    if(iTempReward == 0)
                        vviStateRewards.get(iAgentID).setElementAt((m_rewards.get(4).getRewardList()).get(1), 1);
                }
                // Dead slot, variable 11: each step at 0 adds element 0, and a step at 1 sets
                // element 1 only while the slot is still 0. With values [0, -10], states 0, 0, 1
                // give -10; with [1, -10] they give 2, since the slot is already non-zero when the
                // flag rises.
                if(viStateFuture.get(i).get(11) == 1){
                    iTempReward = vviStateRewards.get(iAgentID).get(2);
                    if(iTempReward == 0)
                        vviStateRewards.get(iAgentID).setElementAt((m_rewards.get(11).getRewardList()).get(1), 2);
                }else if(viStateFuture.get(i).get(11) == 0){
                    iTempReward = vviStateRewards.get(iAgentID).get(2);
                    vviStateRewards.get(iAgentID).setElementAt(iTempReward + (m_rewards.get(11).getRewardList()).get(0),2);
                }
                // Progress in X works the same way on variable 12, and progress in Y below sets
                // element 1 once on variable 15.
                if(viStateFuture.get(i).get(12) == 1){
                    iTempReward = vviStateRewards.get(iAgentID).get(3);
                    if(iTempReward == 0)
                        vviStateRewards.get(iAgentID).setElementAt((m_rewards.get(12).getRewardList()).get(1), 3);
                }else if(viStateFuture.get(i).get(12) == 0){
                    iTempReward = vviStateRewards.get(iAgentID).get(3);
                    vviStateRewards.get(iAgentID).setElementAt(iTempReward + (m_rewards.get(12).getRewardList()).get(0),3);
                }
                if(viStateFuture.get(i).get(15) == 1){
                    iTempReward = vviStateRewards.get(iAgentID).get(4);
                    if(iTempReward == 0)
                        vviStateRewards.get(iAgentID).setElementAt((m_rewards.get(15).getRewardList()).get(1), 4);
                }
            }
        }
        
        // Squared distance from the selected clone's tallies to each compared clone's; for [10, 0,
        // 0, 5, 0] against [0, 0, 0, 5, 0] it is 100, and the selected clone's own distance is 0.
        Vector<Double> vdDifferenceIndex = new Vector<>();
        vdDifferenceIndex.setSize(vviStateRewards.size());
        Integer iSelectedActionElementID = -1;
        if(m_checkboxWhydidNot.isSelected())
            iSelectedActionElementID = 0;
        else if(m_checkboxWhydid.isSelected())
        {    
            // For "why did" the selected position is where the taken action landed in value order.
            for(int i = 0; i < elements.size(); ++i)
            {
                if(elements.get(i).getIndex() == m_iTakenActionID)
                {
                    iSelectedActionElementID = i;
                    break;
                }
            }
        }
        for(int i = 0; i < vviStateRewards.size(); ++i)
        {    
            vdDifferenceIndex.setElementAt(0.0,i);
            for(int j = 0; j < vviStateRewards.get(i).size(); ++j)
            {
                Double dTemp = vdDifferenceIndex.get(i) + Math.pow(Math.abs(vviStateRewards.get(iSelectedActionElementID).get(j) - vviStateRewards.get(i).get(j)), 2.0);
                vdDifferenceIndex.setElementAt(dTemp,i);
            }
        }
        Integer iSecondBest = -1;
        Integer iSecondElementsID = -1; 
        // The second best is the first compared position, in value order for "why did", whose
        // tallies differ from the selected one.
        for(int i = 0; i < vdDifferenceIndex.size(); ++i)
        {
            if(vdDifferenceIndex.get(i) > 0.0 && i != iSelectedActionElementID)
            {
                iSecondElementsID = i;
                iSecondBest = elements.get(i).getIndex();
                break;
            }
        }
        // When all tallies match, it falls back to the highest-valued action other than the taken
        // one.
        if(iSecondBest == -1)
            for(int i = 0; i < elements.size(); ++i)
                if(elements.get(i).getIndex() != m_iTakenActionID)
                {
                    iSecondBest = elements.get(i).getIndex();
                    iSecondElementsID = i;
                    break;
                }    
        // For "why didn't" the compared pair is fixed as slot 0, the taken action, against slot 1,
        // the asked one.
        if(m_checkboxWhydidNot.isSelected())
        {
            tempExplanationGoal = "If I perform action " + m_vstrActionNames.get(m_comboActionssMenu.getSelectedIndex() - 1);
            iSelectedActionElementID = 0;
            iSecondElementsID = 1;
        }else if(m_checkboxWhydid.isSelected())
            tempExplanationGoal = "The second best option is doing " + m_vstrActionNames.get(iSecondBest);
        
        // Phrases indexed like the five tallies, plus a last one used by sentence (2).
        Vector<String> vstrParaphrasing = new Vector();
        vstrParaphrasing.addElement(" I won't kill the enemy");
        vstrParaphrasing.addElement(" I won't get the coin");
        vstrParaphrasing.addElement(" I will die");
        vstrParaphrasing.addElement(" I won't make progress in X");
        vstrParaphrasing.addElement(" I won't make progress in Y");
        vstrParaphrasing.addElement(" in the longrun is a worse option");
        
        Boolean bFlagExplanation = false;
        Boolean bMarioDied = false;
        // Sentence (1) gets a phrase for every tally where the selected clone scores higher than
        // the second; "why did" turns "won't" and "will" into the conditional.
        for(int i = 0; i < vviStateRewards.get(0).size(); ++i)
        {
            if(vviStateRewards.get(iSelectedActionElementID).get(i) > vviStateRewards.get(iSecondElementsID).get(i))
            {
                if(bFlagExplanation)
                    tempExplanationGoal = tempExplanationGoal + ", ";
                if(!bFlagExplanation && m_checkboxWhydid.isSelected())
                    tempExplanationGoal = tempExplanationGoal + ", and ";

                if(m_checkboxWhydidNot.isSelected())
                    tempExplanationGoal += vstrParaphrasing.get(i);
                else{
                    String temp = vstrParaphrasing.get(i);
                    temp = temp.replaceAll(" I won't", " I would't ");
                    temp = temp.replaceAll(" I will ", " I would ");
                    tempExplanationGoal += temp;
                }
                // A higher dead tally for the selected clone sets bMarioDied, which suppresses
                // sentences (2) and (3).
                if(i == 2)
                    bMarioDied = true;
                bFlagExplanation = true;
            }
        }
        Boolean bHigerStateValueFlag = false;
        String strValueFunctionExplanation = new String();
        // Sentence (2) compares the value-function scores of the clones compared at the two
        // positions.
        if(vfStateValue[viActionsCompare.get(iSelectedActionElementID)] > vfStateValue[viActionsCompare.get(iSecondElementsID)] && !bMarioDied)
        {
            if(bFlagExplanation && m_checkboxWhydidNot.isSelected())
                tempExplanationGoal = tempExplanationGoal + ", ";
            else if(m_checkboxWhydid.isSelected())
                tempExplanationGoal = tempExplanationGoal + ", and ";
            strValueFunctionExplanation = vstrParaphrasing.get(vstrParaphrasing.size() - 1) + ".";
            bHigerStateValueFlag = true;
        } 
        // With no tally difference, no value advantage and no death, sentence (2) says the results
        // are similar.
        if(!bFlagExplanation && !bHigerStateValueFlag && !bMarioDied)
        {
            strValueFunctionExplanation = " and performing it would give similar results.";
        }
        
        executor.shutdown();
        TimeUnit.SECONDS.sleep(1);
        
        
        /*Probability of dying after each compared action*/
        Vector<Float> vfProbDieAction = new Vector<>();
        vfProbDieAction.setSize(viActionsCompare.size());
        // Reads the death leaf values from each compared clone's action tree at that clone's last
        // state and keeps element 1. For "why did" the compare entry already is the action id; for
        // "why didn't" it is mapped back through the taken and asked pair.
        for(int iAgentID = 0; iAgentID < viActionsCompare.size(); ++iAgentID)
        {    
            Vector<Vector<Integer>> viStateFuture = m_vFutureMarios.get(viActionsCompare.get(iAgentID)).gettStatesTimeline();
            Vector<Float> vfTemp;
            if(m_checkboxWhydid.isSelected())
                vfTemp = getProbabilityOfDying(viActionsCompare.get(iAgentID), viStateFuture.get(viStateFuture.size() - 1));
            else
                vfTemp = getProbabilityOfDying(viActionsCompareWhyDidNot.get(iAgentID), viStateFuture.get(viStateFuture.size() - 1));
            vfProbDieAction.setElementAt(vfTemp.get(1),iAgentID);
        }
        
        tempExplanationGoal = tempExplanationGoal + ".";
        String tempSecondRowExplanation = new String();
        // Sentence (3) appears when the second option's death value is at least the selected
        // one's, unless the selected clone died.
        if(vfProbDieAction.get(iSecondElementsID) >= vfProbDieAction.get(iSelectedActionElementID) && !bMarioDied)
        {
            tempSecondRowExplanation = "Also, it's more likely to die if I don't perform action " +
            m_vstrActionNames.get(m_iTakenActionID);
            if(!bFlagExplanation && m_checkboxWhydidNot.isSelected())
                tempSecondRowExplanation = tempSecondRowExplanation.replaceAll("Also, ", "");
        }
        
        // Each sentence is numbered and put on its own line; a sentence left empty still gets its
        // number.
        tempExplanationGoal = "(1) " + tempExplanationGoal + "\n";
        strValueFunctionExplanation ="(2) " + strValueFunctionExplanation + "\n";
        tempSecondRowExplanation ="(3) " + tempSecondRowExplanation + "\n";

        m_strTextExplanation = tempExplanationGoal + strValueFunctionExplanation + tempSecondRowExplanation;
        m_textArea.setText(m_strTextExplanation);
        // The predicted goal's slot indexes combo 5, whose items are the reward names in the same
        // order.
        m_iNextGoalID = findMarioNextGoals();
        m_vcomboxExplanation.get(5).setSelectedIndex(m_iNextGoalID);
        
        Integer iTakenActionID = -1;
        if(m_checkboxWhydidNot.isSelected())
            iTakenActionID = 0;
        else
            iTakenActionID = m_iTakenActionID;
        
        // The reference is the first state of the clone that played the taken action: slot 0 for
        // "why didn't", the slot equal to the action id for "why did".
        Vector<Vector<Integer>> vviTemp = m_vFutureMarios.get(iTakenActionID).gettStatesTimeline();
        m_viStateReference = vviTemp.get(0);
       
        Float fValueReference = m_vfDotLoader.getValueState(m_viStateReference,m_vvstrVariables);
        // A changed state counts as similar when its value is no more than 10 below the reference:
        // for a reference of 50, 40 counts and 39.9 does not.
        Float fValueRange = 10.0f;
        List<Element> listSimilarStates = new ArrayList<Element>();
        Integer iStatesCounter = 0;
        // Per variable and value, whether that value kept the action, counted as 0 or 1.
        Vector<Vector<Integer>> vviVariableCounter = new Vector<>();
        vviVariableCounter.setSize(m_vvstrVariables.size());
        for(int i = 0; i < m_vvstrVariables.size(); ++i)
        {
            vviVariableCounter.setElementAt(new Vector<>(), i);
            vviVariableCounter.get(i).setSize(m_vvstrVariables.get(i).size() - 1);
            for(int j = 0; j < m_vvstrVariables.get(i).size() - 1; ++j)
                vviVariableCounter.get(i).setElementAt(0,j);
        }
        Integer iReferenceAction = m_vfPolicyLoader.bestAction(m_viStateReference, m_vvstrVariables, m_vstrActions);
        // The comparisons below use the action actually taken.
        iReferenceAction = m_iTakenActionID;
        m_vviSimilarStates = new Vector<>();
        // Each variable is varied alone over all its values while the others stay at the
        // reference.
        for(int iVariableID = 0; iVariableID < m_viStateReference.size(); ++iVariableID)
        {    
            Vector<Integer> viStateCompare = new Vector<>();
            viStateCompare.setSize(m_viStateReference.size());
            for(int i = 0; i < m_viStateReference.size(); ++i)
            {
                viStateCompare.setElementAt(m_viStateReference.get(i), i);
            }

            for(int iValueID = 0; iValueID < m_vvstrVariables.get(iVariableID).size() - 1; ++iValueID)
            {
                if(iValueID != m_viStateReference.get(iVariableID))
                {
                    viStateCompare.setElementAt(iValueID, iVariableID);

                    Float fTempVal = m_vfDotLoader.getValueState(viStateCompare,m_vvstrVariables);
                    if(fTempVal >= fValueReference -  fValueRange)
                    {
                        Integer iCompareAction = m_vfPolicyLoader.bestAction(viStateCompare, m_vvstrVariables, m_vstrActions);
                        if(iCompareAction == iReferenceAction)
                        {
                            Integer iTemp = vviVariableCounter.get(iVariableID).get(iValueID);
                            vviVariableCounter.get(iVariableID).setElementAt(iTemp + 1, iValueID);
                            listSimilarStates.add(new Element(iStatesCounter, fTempVal));
                            // Stored as a copy because viStateCompare keeps changing.
                            m_vviSimilarStates.add(new Vector<>(viStateCompare));
                            ++iStatesCounter;
                        }
                    }
                }else{
                    // The reference's own value always counts, but adds no entry to
                    // m_vviSimilarStates.
                    Integer iTemp = vviVariableCounter.get(iVariableID).get(iValueID);
                    vviVariableCounter.get(iVariableID).setElementAt(iTemp + 1, iValueID);
                    listSimilarStates.add(new Element(iStatesCounter, fValueReference));
                    ++iStatesCounter;
                }
            }
        }
        // Each variable's score is its matching values divided by its number of values; with 3
        // values, the reference plus one match give 2 / 3. A score of 1.0 means every value kept
        // the action.
        List<Element> listVariableCounter = new ArrayList<Element>();
        Vector<Integer> viTotalRepeated = new Vector<>();
        viTotalRepeated.setSize(vviVariableCounter.size());
        for(int i = 0; i < vviVariableCounter.size(); ++i)
        {
            viTotalRepeated.setElementAt(0, i);
            for(int j = 0; j < vviVariableCounter.get(i).size(); ++j)
            {
                viTotalRepeated.setElementAt((viTotalRepeated.get(i) + vviVariableCounter.get(i).get(j)), i);
            }
            listVariableCounter.add(new Element(i,(float)viTotalRepeated.get(i)/vviVariableCounter.get(i).size()));
        }
        // Scores never exceed 1.0, so 2.0 sorts variable 11, and variable 16 when its reference
        // value is 0, to the front, away from the low end that supplies the "because" features.
        listVariableCounter.get(11).setValue(2.0f);//flag dead
        if(m_viStateReference.get(16) == 0)
                listVariableCounter.get(16).setValue(2.0f);
        listVariableCounter.sort(new NumberComparator());
        
        Integer iNumberBecause = 1;
        // After the descending sort the last entry is the variable whose changes most often lose
        // the action, which becomes the first "because" feature.
        Integer iIndex1 = listVariableCounter.get(listVariableCounter.size()-1).getIndex();
        Integer iValIndex1 = m_viStateReference.get(iIndex1);
        // The feature is selected first because its listener refills the value combo; the value
        // index then picks among that variable's value names.
        m_comboFeature1.setSelectedIndex(iIndex1);
        m_comboFeatureVal1.setSelectedIndex(iValIndex1);
        Integer iIndex2 = -1;
        Integer iValIndex2 = -1;
        // The second-lowest variable becomes a second feature only when its score is below 1.0.
        if(listVariableCounter.get(listVariableCounter.size()-2).getValue() < 1.0f)
        {
            iIndex2 = listVariableCounter.get(listVariableCounter.size()-2).getIndex();
            iValIndex2 = m_viStateReference.get(iIndex2);
            m_comboFeature2.setSelectedIndex(iIndex2);
            m_comboFeatureVal2.setSelectedIndex(iValIndex2);
            ++iNumberBecause;
        }
        // One or two [variable index, value index] pairs, the second only when a second feature
        // was found.
        m_vviBecauseVarVal = new Vector<>();
        m_vviBecauseVarVal.setSize(iNumberBecause);
        Vector<Integer> viT1 = new Vector();
        viT1.add(iIndex1);
        viT1.add(iValIndex1);
        m_vviBecauseVarVal.setElementAt(viT1,0);
        if(m_vviBecauseVarVal.size() > 1)
        {
            Vector<Integer> viT2 = new Vector();
            viT2.add(iIndex2);
            viT2.add(iValIndex2);
            m_vviBecauseVarVal.setElementAt(viT2,1);
        }
        
        Integer iCompareAction = -1;    
        // "Why didn't" adds sentence (4): per variable, it counts the one-variable changes for
        // which the policy picks the asked action.
        if(m_checkboxWhydidNot.isSelected())
        {
            iCompareAction = m_comboActionssMenu.getSelectedIndex() - 1;
            iReferenceAction = m_iTakenActionID;
            ArrayList<Vector<Vector<Integer>>> vvlistSameActionState = new ArrayList<Vector<Vector<Integer>>>();
            List<Element> VariableCouter = new ArrayList<Element>();
            for(int i = 0; i < m_iNumberVariables; ++i)
            {
                VariableCouter.add(new Element(i, 0.0f));
                vvlistSameActionState.add(new Vector<Vector<Integer>>());
            }
            //States differing in one variable for which the policy picks the asked action
            for(int iVariableID = 0; iVariableID < m_viStateReference.size(); ++iVariableID)
            {    
                Vector<Integer> viStateCompare = new Vector<>();
                viStateCompare.setSize(m_viStateReference.size());
                for(int i = 0; i < m_viStateReference.size(); ++i)
                {
                    viStateCompare.setElementAt(m_viStateReference.get(i), i);
                }
                for(int iValueID = 0; iValueID < m_vvstrVariables.get(iVariableID).size() - 1; ++iValueID)
                {
                    if(iValueID != m_viStateReference.get(iVariableID))
                    {
                        viStateCompare.setElementAt(iValueID, iVariableID);
                        Integer iTempAction = m_vfPolicyLoader.bestAction(viStateCompare, m_vvstrVariables, m_vstrActions);
                        if(iTempAction == iCompareAction)
                        {    
                            vvlistSameActionState.get(iVariableID).add(new Vector<>(viStateCompare));
                            VariableCouter.get(iVariableID).setValue(VariableCouter.get(iVariableID).getValue() + 1);
                        }
                    }
                }
            }
            // Variables 11, 12 and 15 are left out by zeroing their counts.
            VariableCouter.get(11).setValue(0);//flag dead
            VariableCouter.get(12).setValue(0);
            VariableCouter.get(15).setValue(0);
            VariableCouter.sort(new NumberComparator());
            
            Integer iIndex3 = -1;
            
            // Of the "because" features with a positive count, the last one in descending order,
            // the one with the lower count, is kept.
            for(int i = 0; i < VariableCouter.size(); ++i)
            {
                if(VariableCouter.get(i).getValue() > 0)
                {
                    if(VariableCouter.get(i).getIndex() == iIndex1 || VariableCouter.get(i).getIndex() == iIndex2){
                        iIndex3 = VariableCouter.get(i).getIndex();
                    }
                }
            }
            // Without such a variable no fourth sentence is written.
            if(iIndex3 != -1)
            {
                Integer iValIndex3 = -1;
                // The stored state differs from the reference only at iIndex3, so the first
                // differing position yields the value to name.
                for(int i = 0; i < vvlistSameActionState.get(iIndex3).get(0).size(); ++i)
                {
                    if(m_viStateReference.get(i) != vvlistSameActionState.get(iIndex3).get(0).get(i))
                    {
                        iValIndex3 = vvlistSameActionState.get(iIndex3).get(0).get(i);
                        break;
                    }
                }
                // The value name is at iValIndex3 + 1 because element 0 of each variable entry is
                // its name.
                m_textArea.setText(m_strTextExplanation + "(4) However, if variable " + m_vvstrVariables.get(iIndex3).get(0) + " is " + m_vvstrVariables.get(iIndex3).get(iValIndex3+1) + " I'd perform the suggested action."); 
            }
        }
        // Refreshes the panel so the changed combos and text are redrawn.
        m_panelExplanation.updateUI();
        return true;
    }
    
    /**
     * Plays one more game from the displayed game's world with the taken action's buttons, tallies
     * the five rewards over its state timeline, and returns the slot with the highest tally. For
     * tallies [0, 30, 5, 0, 0] it returns 1, the coin goal; with all tallies equal the stable sort
     * keeps slot 0 first.
     */
    private static Integer findMarioNextGoals() throws InterruptedException
    {
        Vector<Integer> viAssignedBehaviors = new Vector();
        viAssignedBehaviors.setSize(2);
        for(int i = 0; i < viAssignedBehaviors.size(); ++i)
            viAssignedBehaviors.setElementAt(0, i);
        MarioAgent agentArzate2 = new Agent();   //Default bot
        agentArzate2.playBySegment(viAssignedBehaviors);
        ThreadPoolExecutor executor2 = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        MarioGame goalMario = new MarioGame();
        String strPathLevel = Stories.m_strBasepath + Stories.m_strLevelName;
        // This single game uses window position 0 and the title "Goal 0".
        goalMario.InitializeParallelMario(agentArzate2, getLevel(strPathLevel), 100,  0, m_bVisuals, 30, m_vviWindowPositions.get(0), "Goal "+Integer.toString(0),2f,0);
        
        boolean[] actionForClone =  new boolean[MarioActions.numberOfActions()];           
        for(int i = 0; i < actionForClone.length; i++)
        {
                actionForClone[i] = false;
        }
        Integer idActionClone = m_iTakenActionID;//load the predefined action that mario performed
        for(int i = 0; i < m_vviIdtoBoolAction.get(idActionClone).size(); ++i)
            actionForClone[m_vviIdtoBoolAction.get(idActionClone).get(i)] = true;
        // Starts from the displayed game's world rather than through
        // InitializeCloneGameSingleAction as the clones do.
        goalMario.loadStateAndContinue(m_vMariogames.get(0).world, actionForClone);
        List<Future<String>> goalList = new ArrayList<Future<String>>();
        goalList.add(executor2.submit(goalMario));
        // Busy-waits until the game finishes or pauses.
        for (Future<String> future : goalList) 
        {
            while(!future.isDone() && !goalMario.isPause())
                ; 
        }
        // Waits the full 2 seconds, then pauses the game before shutting the pool down.
        executor2.awaitTermination(2, TimeUnit.SECONDS);
        Vector<Vector<Integer>> vviStates = goalMario.gettStatesTimeline();
        Vector<Boolean> vbKillStates = goalMario.getKillsTimeLine();   
        goalMario.pause = true;
        executor2.shutdown();
        // One tally per reward slot, m_iNumberRewards of them, all starting at 0.
        List<Element> elementRewards = new ArrayList<Element>();
        for(int i = 0; i < m_iNumberRewards; ++i)
        {
            elementRewards.add(new Element(i,0));
        }
        // Same tally rules as computeActionExplanation, except that progress in X is only ever set
        // once and never accumulated.
        for(int iStateIndex = 0; iStateIndex < vviStates.size(); ++iStateIndex){
            Float fTempReward;
            if(vbKillStates.get(iStateIndex)){ //killed-an-enemy
                fTempReward = elementRewards.get(0).getValue();
                if(fTempReward==0)
                    elementRewards.get(0).setValue((m_rewards.get(m_rewards.size()-1).getRewardList()).get(1));
            }else{
                fTempReward = elementRewards.get(0).getValue();
                elementRewards.get(0).setValue(fTempReward + (m_rewards.get(m_rewards.size()-1).getRewardList()).get(0));
            }

            if(vviStates.get(iStateIndex).get(4) == 1){//got-a-coin
                fTempReward = elementRewards.get(1).getValue();
                if(fTempReward == 0)
                    elementRewards.get(1).setValue((m_rewards.get(4).getRewardList()).get(1));
            }
            if(vviStates.get(iStateIndex).get(11) == 1){//avoided getting hit
                fTempReward = elementRewards.get(2).getValue();
                if(fTempReward == 0)
                    elementRewards.get(2).setValue((m_rewards.get(11).getRewardList()).get(1));
            }else if(vviStates.get(iStateIndex).get(11) == 0){
                fTempReward = elementRewards.get(2).getValue();
                elementRewards.get(2).setValue(fTempReward + (m_rewards.get(11).getRewardList()).get(0));
            }
            if(vviStates.get(iStateIndex).get(12) == 1){//made-progress-in-X
                fTempReward = elementRewards.get(3).getValue();
                if(fTempReward == 0)
                    elementRewards.get(3).setValue((m_rewards.get(12).getRewardList()).get(1));
            }
            if(vviStates.get(iStateIndex).get(15) == 1){//made-progress-in-Y
                fTempReward = elementRewards.get(4).getValue();
                if(fTempReward == 0)
                    elementRewards.get(4).setValue((m_rewards.get(15).getRewardList()).get(1));
            }
        }
        elementRewards.sort(new NumberComparator());
        return	elementRewards.get(0).getIndex();
    }
    
    private static Boolean computeGoalExplanation()
    {
        return false;
    }
    /**
     * Shows a wait window, computes the death forecast for the taken action in the displayed
     * game's current state, and fills the probability word, safe or dangerous, action and plan
     * combos. When a question box is checked it then runs the action explanation before closing
     * the wait window; that call's result is not passed on, so this returns true whenever it
     * finishes.
     */
    private static Boolean computeExplanation() throws InterruptedException
    {
        JFrame frameBehaviorControls = new JFrame("Computing explanation");
        JPanel pane = new JPanel(new FlowLayout());
        JLabel label = new JLabel();
        label.setText("Computing the explanation. Please wait ...");
        label.setFont(new Font("Verdana", Font.BOLD, 16));
        label.setForeground(Color.BLACK);
        pane.add(label);
        frameBehaviorControls.add(pane);
        frameBehaviorControls.add(label);
        frameBehaviorControls.setSize(880, 330);
        frameBehaviorControls.setLocation(0, 830);        
        frameBehaviorControls.setVisible(true);
        frameBehaviorControls.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        SwingUtilities.updateComponentTreeUI(frameBehaviorControls);
        // The forecast uses the displayed game's state now, not a clone's state.
        m_viCurrentState = m_vMariogames.get(0).getCurrentState();
        m_vfProbDieAction = getProbabilityOfDying(m_iTakenActionID, m_viCurrentState);
        Vector<Integer> viForecastRange = getForecastAndRange(m_vfProbDieAction);
        // Forecast 0 counts as safe; this flag later goes to initializeBias.
        if(viForecastRange.get(0) == 0)
            m_bSafeOrNot = true;
        else
            m_bSafeOrNot = false;
        // Combo 1 lists the probability words in order, so the word index selects directly; combo
        // 2 lists safe then dangerous, matching forecasts 0 and 1.
        m_vcomboxExplanation.get(1).setSelectedIndex(viForecastRange.get(1));//Probability word.
        m_vcomboxExplanation.get(2).setSelectedIndex(viForecastRange.get(0));//Performing action %s is safe/dangerous.
        // The taken action id indexes the model's action names here, so the model file has to list
        // its actions in the id order used by getActionID.
        m_vcomboxExplanation.get(3).setSelectedIndex(m_iTakenActionID);//, to performing action %s is followed by.
        m_vcomboxExplanation.get(4).setSelectedIndex(m_iTakenActionID);//Therefore, my plan is taking action.
        m_panelExplanation.setVisible(true);
        m_panelExplanation.updateUI();
        if(m_checkboxWhydid.isSelected() || m_checkboxWhydidNot.isSelected())
            computeActionExplanation();
        frameBehaviorControls.dispose();
        return true;
    }
    
    /**
     * Builds three windows: controls to start, pause, step back and slow the displayed game and to
     * ask a question; the timeline; and the explanation panel with feature combos, sentence
     * combos, a text area and the Submit Fix button. It reads the variable names, fixed texts,
     * words, action names and reward names prepared in main, so it must run after main has filled
     * them.
     */
    private static void createAndShowGui() 
    {
        // Five game slots are created; the code in this class uses only slot 0, as the displayed
        // game.
        m_vMariogames = new Vector();
        m_vMariogames.setSize(m_iNumberBehaviorsToDisplay);
        for(int i = 0; i< m_iNumberBehaviorsToDisplay; ++i)
            m_vMariogames.setElementAt(new MarioGame(), i);
        
        m_panelInterface = new JPanel(new BorderLayout());
        m_frameControls = new JFrame("Controls");
        
        //Creating first row of buttons
        JPanel panelButtons = new JPanel(new FlowLayout());
        JButton btnPlayGame = new JButton("Start");
        panelButtons.add(btnPlayGame);
        panelButtons.add(Box.createRigidArea(new Dimension(50, 25)));
        
        JButton btnBack = new JButton("Back");
        panelButtons.add(btnBack);
        
        JButton btnPause = new JButton("Pause/Continue");
        panelButtons.add(btnPause);

        JButton btnPlaySlow= new JButton("10 FPS");
        panelButtons.add(btnPlaySlow);
        
        //Creating second row of play options (Next action and checkboxes)
        JPanel panelQuestion = new JPanel(new FlowLayout());     
        JLabel labelNextAction = new JLabel("Next action: ");
        Color maroon = new Color(128, 0, 0);
        labelNextAction.setFont(new Font("Verdana", Font.BOLD, 16));
        labelNextAction.setForeground(maroon);
        panelQuestion.add(labelNextAction);
        
        m_labelActionText = new JLabel(" ");
        m_labelActionText.setFont(new Font("Verdana", Font.BOLD, 16));
        m_labelActionText.setForeground(maroon);
        panelQuestion.add(m_labelActionText);

        panelQuestion.add(Box.createRigidArea(new Dimension(50, 50)));
        m_checkboxWhydid = new JCheckBox("Why did?");
        panelQuestion.add(m_checkboxWhydid);
        panelQuestion.add(Box.createRigidArea(new Dimension(30, 50)));
        m_checkboxWhydidNot = new JCheckBox("Why didn't?");
        panelQuestion.add(m_checkboxWhydidNot);
        
        m_comboActionssMenu = new JComboBox(m_strActionslMenu);
        m_comboActionssMenu.setRenderer(new MyComboBoxRenderer("ACTIONS"));
        // No selection at first, so the renderer shows the "ACTIONS" title.
        m_comboActionssMenu.setSelectedIndex(-1);
        panelQuestion.add(m_comboActionssMenu);
        
        JButton btnAsk = new JButton("Ask");
        panelQuestion.add(btnAsk);
        
        m_panelInterface.add(panelButtons, BorderLayout.NORTH);

        m_panelInterface.add(panelQuestion, BorderLayout.SOUTH);    

        btnPlayGame.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Starts the game at 30 frames per second and disables the button so it cannot
                // start twice.
                m_iMarioGameFPS = 30;
                displayGame();
                btnPlayGame.setEnabled(false);
            }
        });
                      
        btnPause.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Calls PauseGame on the displayed game, waits a second, then reads the buttons
                // held at the current frame, shows the action name and grows the timeline to the
                // frame count.
                m_vMariogames.get(0).PauseGame();
                try {
                        TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException ex) {
                        ex.printStackTrace();
                }

                boolean[] actions = m_vMariogames.get(0).getAction();
                m_iTakenActionID = getActionID(actions);
                m_labelActionText.setText(m_vstrActionNames.get(m_iTakenActionID));
                Integer iNumberFrames = m_vMariogames.get(0).getFrameCounter();
                m_frameTimeline.setNumberSegments(iNumberFrames);
            }
        });
        
        btnBack.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Steps back one frame and refreshes the shown action; the timeline is not resized
                // here.
                m_vMariogames.get(0).OneFrameBack();
                try {
                        TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException ex) {
                        ex.printStackTrace();
                }

                boolean[] actions = m_vMariogames.get(0).getAction();
                m_iTakenActionID = getActionID(actions);
                m_labelActionText.setText(m_vstrActionNames.get(m_iTakenActionID));
            }
        });
        
        btnPlaySlow.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Toggles between 30 and 10 frames per second; the button text names the rate the
                // next click switches to.
                if(m_bSlowMario){
                    m_vMariogames.get(0).updateFPS(30);
                    btnPlaySlow.setText("10 FPS");
                    m_bSlowMario = false;
                }
                else
                {
                    m_vMariogames.get(0).updateFPS(10);
                    btnPlaySlow.setText("30 FPS");
                    m_bSlowMario = true;
                }
            }
        });
        
        // The two question boxes exclude each other: checking one unchecks the other, whose own
        // listener then clears its flag.
        m_checkboxWhydid.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e)  {
                if (m_checkboxWhydid.isSelected()) 
                {
                    m_bWhyQuestion = true;
                }
                else {
                    m_bWhyQuestion = false;
                }
                if (m_checkboxWhydidNot.isSelected() && m_checkboxWhydid.isSelected())
                {
                    m_bWhyNotQuestion = false;
                    m_checkboxWhydidNot.setSelected(false);
                }
                
            }                    
        });
        
        m_checkboxWhydidNot.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e)  {
                if (m_checkboxWhydidNot.isSelected()) 
                {
                    m_bWhyNotQuestion = true;
                }
                else {
                    m_bWhyNotQuestion = false;
                }
                if (m_checkboxWhydidNot.isSelected() && m_checkboxWhydid.isSelected())
                {
                    m_bWhyQuestion = false;
                    m_checkboxWhydid.setSelected(false);
                }
            }                    
        });
        
        
        //Add action listener for explanation
        btnAsk.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                if (!m_checkboxWhydidNot.isSelected() && !m_checkboxWhydid.isSelected())
                {    
                    JOptionPane.showMessageDialog ( m_panelInterface, "You need to select a type of question first (Why or Why not)", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The actions menu's blank entry (0) or no selection (-1) names no action.
                if (m_checkboxWhydidNot.isSelected() && m_comboActionssMenu.getSelectedIndex() < 1)
                {    
                    JOptionPane.showMessageDialog ( m_panelInterface, "You need to select the action of the Why not question first", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                try {
                    if(!computeExplanation())
                        System.out.print("\n Error computing explanation \n");
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }     
           }
        });
        
        // The canvas and scroll pane start at 7000 by 120, but the viewport lays the canvas out at
        // its preferred size, 20000 wide from main.
        m_frameTimeline = new timelineFrame();
        Container contentPane = m_frameTimeline.getContentPane();
        m_frameTimeline.setTitle("Timeline");
        m_frameTimeline.setLocation(0, 550);
        m_frameTimeline.canvas.setSize(7000, 120);
        m_frameTimeline.scroll.setSize(7000, 120);
        contentPane.add(m_frameTimeline.scroll,BorderLayout.CENTER);
        m_frameTimeline.setSize(m_viTimeLineFrameSize.get(0),m_viTimeLineFrameSize.get(1));    
        m_frameTimeline.setVisible(true);
        m_frameControls.add(m_panelInterface);
        m_frameControls.setVisible(true);
        m_frameControls.setSize(880, 120);
        // The controls go just below the timeline: with its height of 130 that is y = 550 + 130 +
        // 15 = 695.
        m_frameControls.setLocation(0, 550+m_viTimeLineFrameSize.get(1)+15);
        m_frameControls.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        m_panelExplanation = new JPanel();
        m_frameExplanation = new JFrame("Explanation");
        FlowLayout g = new FlowLayout();
        m_panelExplanation.setLayout(g);
        
        m_vlabelFixedExplanation.get(0).setText(m_vstrFixedTextExplanation.get(0));
        m_vlabelFixedExplanation.get(0).setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(m_vlabelFixedExplanation.get(0));
        
        m_comboFeature1 = new JComboBox();
        m_comboFeature2 = new JComboBox();
        
        m_comboFeatureVal1 = new JComboBox();
        m_comboFeatureVal2 = new JComboBox();
        // Both feature combos list variable names in variable order, so a selected index is a
        // variable index; the blank added last, at index m_vvstrVariables.size(), is selected
        // first and is read by mixPolicy as no choice.
        for(int i = 0; i < m_vvstrVariables.size(); ++i)
        {
            m_comboFeature1.addItem(m_vvstrVariables.get(i).get(0));
            m_comboFeature2.addItem(m_vvstrVariables.get(i).get(0));
        }
        
        m_comboFeature1.addItem("       ");
        m_comboFeature1.setFont(new Font("Verdana", Font.BOLD, 16));
        m_comboFeature1.setForeground(Color.BLUE);
        m_comboFeature1.setPrototypeDisplayValue(" enemy1DistanceX ");
        // Selected before the listener is added below, so this does not refill the value combo.
        m_comboFeature1.setSelectedIndex(m_comboFeature1.getItemCount()-1);
        m_panelExplanation.add(m_comboFeature1);
        
        JLabel labelIs1 = new JLabel(" is ");
        labelIs1.setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(labelIs1);
        
        // The value combos start with just a blank; choosing a feature refills them.
        m_comboFeatureVal1.addItem("       ");
        m_comboFeatureVal1.setFont(new Font("Verdana", Font.BOLD, 16));
        m_comboFeatureVal1.setForeground(Color.BLUE);
        m_comboFeatureVal1.setPrototypeDisplayValue(" ground ");
        m_comboFeatureVal1.setSelectedIndex(m_comboFeatureVal1.getItemCount()-1);
        m_panelExplanation.add(m_comboFeatureVal1);
        
        JLabel labelAnd = new JLabel(" and ");
        labelAnd.setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(labelAnd);
        
        m_comboFeature2.addItem("       ");
        m_comboFeature2.setFont(new Font("Verdana", Font.BOLD, 16));
        m_comboFeature2.setForeground(Color.BLUE);
        m_comboFeature2.setPrototypeDisplayValue(" enemy1DistanceX ");
        m_comboFeature2.setSelectedIndex(m_comboFeature2.getItemCount()-1);
        m_panelExplanation.add(m_comboFeature2);
        
        JLabel labelIs2 = new JLabel(" is ");
        labelIs2.setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(labelIs2);
        
        m_comboFeatureVal2.addItem("       ");
        m_comboFeatureVal2.setFont(new Font("Verdana", Font.BOLD, 16));
        m_comboFeatureVal2.setForeground(Color.BLUE);
        m_comboFeatureVal2.setPrototypeDisplayValue(" ground ");
        m_comboFeatureVal2.setSelectedIndex(m_comboFeatureVal2.getItemCount()-1);
        m_panelExplanation.add(m_comboFeatureVal2);
        
        // On each new selection the value combo is refilled with that variable's value names,
        // skipping element 0, the name, so a value combo index equals the state value.
        m_comboFeature1.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
               if (event.getStateChange() == ItemEvent.SELECTED){
                    if(m_comboFeature1.getSelectedIndex() == -1)
                        return;
                    m_comboFeatureVal1.removeAllItems();
                    for(int i = 1; i < m_vvstrVariables.get(m_comboFeature1.getSelectedIndex()).size() ; ++i)
                    {
                        m_comboFeatureVal1.addItem(m_vvstrVariables.get(m_comboFeature1.getSelectedIndex()).get(i));
                    }
               }
            }
        
        });
        
        m_comboFeature2.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
               if (event.getStateChange() == ItemEvent.SELECTED){
                    if(m_comboFeature2.getSelectedIndex() == -1)
                        return;
                    m_comboFeatureVal2.removeAllItems();
                    for(int i = 1; i < m_vvstrVariables.get(m_comboFeature2.getSelectedIndex()).size() ; ++i)
                    {
                        m_comboFeatureVal2.addItem(m_vvstrVariables.get(m_comboFeature2.getSelectedIndex()).get(i));
                    }
               }
            }
        
        });
        
        m_vlabelFixedExplanation.get(1).setText(m_vstrFixedTextExplanation.get(1));
        m_vlabelFixedExplanation.get(1).setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(m_vlabelFixedExplanation.get(1));
        // Probability words in range order, then a blank that is selected first.
        for(int i = 0; i < m_vstrProbabilityWords.size(); ++i)
        {    
            m_vcomboxExplanation.get(1).addItem(m_vstrProbabilityWords.get(i));
        }
        m_vcomboxExplanation.get(1).addItem("        ");
        m_vcomboxExplanation.get(1).setFont(new Font("Verdana", Font.BOLD, 16));
        m_vcomboxExplanation.get(1).setForeground(Color.BLUE);
        m_vcomboxExplanation.get(1).setPrototypeDisplayValue("Almost Certainly Not ");
        m_vcomboxExplanation.get(1).setSelectedIndex(m_vcomboxExplanation.get(1).getItemCount()-1);
        m_panelExplanation.add(m_vcomboxExplanation.get(1));
        
        m_vlabelFixedExplanation.get(2).setText(m_vstrFixedTextExplanation.get(2));
        m_vlabelFixedExplanation.get(2).setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(m_vlabelFixedExplanation.get(2));
        
        m_vcomboxExplanation.get(2).addItem(" safe ");
        m_vcomboxExplanation.get(2).addItem(" dangerous ");
        m_vcomboxExplanation.get(2).addItem("        ");
        m_vcomboxExplanation.get(2).setFont(new Font("Verdana", Font.BOLD, 16));
        m_vcomboxExplanation.get(2).setForeground(Color.BLUE);
        m_vcomboxExplanation.get(2).setPrototypeDisplayValue(" dangerous ");
        m_vcomboxExplanation.get(2).setSelectedIndex(m_vcomboxExplanation.get(2).getItemCount()-1);
        m_panelExplanation.add(m_vcomboxExplanation.get(2));
        
        // Labels 3, 5 and 6 get literal text here rather than their fixed-text entries.
        m_vlabelFixedExplanation.get(3).setText("performing action");
        m_vlabelFixedExplanation.get(3).setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(m_vlabelFixedExplanation.get(3));
        
        // Model action names in file order, then a blank.
        for (int i = 0; i < m_vstrActions.size(); ++i)
        {
            m_vcomboxExplanation.get(3).addItem(m_vstrActions.get(i));
        }
        m_vcomboxExplanation.get(3).addItem("        ");
        m_vcomboxExplanation.get(3).setFont(new Font("Verdana", Font.BOLD, 16));
        m_vcomboxExplanation.get(3).setForeground(Color.BLUE);
        m_vcomboxExplanation.get(3).setPrototypeDisplayValue(" fast Jump Left ");
        m_vcomboxExplanation.get(3).setSelectedIndex(m_vcomboxExplanation.get(3).getItemCount()-1);
        m_panelExplanation.add(m_vcomboxExplanation.get(3));
        
        // Shows the numbered sentences written by computeActionExplanation.
        m_textArea = new TextArea("   ", 5, 75, TextArea.SCROLLBARS_NONE);
        m_textArea.setBackground(m_panelExplanation.getBackground());
        m_textArea.setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(m_textArea);
        
        m_labelContradictoryGoal = new JLabel();
        m_labelContradictoryGoal.setText("          ");
        m_labelContradictoryGoal.setFont(new Font("Verdana", Font.BOLD, 16));
        m_labelContradictoryGoal.setForeground(Color.BLUE);
        
        m_labelContradictoryGoalRow2 = new JLabel();
        m_labelContradictoryGoalRow2.setText(" ");
        m_labelContradictoryGoalRow2.setFont(new Font("Verdana", Font.BOLD, 16));
        m_labelContradictoryGoalRow2.setForeground(Color.BLUE);
        
        m_vlabelFixedExplanation.get(5).setText("Therefore, my plan is taking action ");
        m_vlabelFixedExplanation.get(5).setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(m_vlabelFixedExplanation.get(5));
        
        for (int i = 0; i < m_vstrActions.size(); ++i)
        {
            m_vcomboxExplanation.get(4).addItem(m_vstrActions.get(i));
        }
        m_vcomboxExplanation.get(4).addItem("        ");
        m_vcomboxExplanation.get(4).setFont(new Font("Verdana", Font.BOLD, 16));
        m_vcomboxExplanation.get(4).setForeground(Color.BLUE);
        m_vcomboxExplanation.get(4).setPrototypeDisplayValue(" fast Jump Left ");
        m_vcomboxExplanation.get(4).setSelectedIndex(m_vcomboxExplanation.get(4).getItemCount()-1);
        
        m_panelExplanation.add(m_vcomboxExplanation.get(4));
        m_vlabelFixedExplanation.get(6).setText("to achieve goal");
        m_vlabelFixedExplanation.get(6).setFont(new Font("Verdana", Font.BOLD, 16));
        m_panelExplanation.add(m_vlabelFixedExplanation.get(6));
        
        m_vstrGoals = new Vector<String>();
        // These five names are appended to m_vstrActions itself, after combos 3 and 4 and the
        // actions menu were filled, so those keep only the model's actions while m_vstrActions and
        // its copy in m_vstrGoals now include these names.
        m_vstrActions.addElement("Kill enemy");
        m_vstrActions.addElement("Get coin");
        m_vstrActions.addElement("Do progress");
        m_vstrActions.addElement("Avoid enemy");
        m_vstrActions.addElement("Avoid coin");
        for (int i = 0; i < m_vstrActions.size(); ++i)
        {    
            m_vstrGoals.addElement(m_vstrActions.get(i));
        }
        m_vstrGoals.addElement("    ");
        // Combo 5 lists the five reward names in tally order, so the slot from findMarioNextGoals
        // selects its name.
        for(int i = 0; i < m_iNumberRewards; ++i)
            m_vcomboxExplanation.get(5).addItem(m_vstrRewardNames.get(i));
        m_vcomboxExplanation.get(5).addItem("   ");
        m_vcomboxExplanation.get(5).setFont(new Font("Verdana", Font.BOLD, 16));
        m_vcomboxExplanation.get(5).setForeground(Color.BLUE);
        m_vcomboxExplanation.get(5).setPrototypeDisplayValue(" avoid getting killed ");
        m_vcomboxExplanation.get(5).setSelectedIndex(m_vcomboxExplanation.get(5).getItemCount()-1);
        m_panelExplanation.add(m_vcomboxExplanation.get(5));
        m_panelExplanation.add(Box.createRigidArea(new Dimension(430, 100)));
        
        final JButton btnSubmitFix = new JButton("Submit Fix");
        m_panelExplanation.add(btnSubmitFix);
        
        btnSubmitFix.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Needs a finished explanation, because the "because" pairs, the probabilities and
                // the safe flag come from it, so nothing is submitted before one. The model update,
                // the policy mix and the replay of the fix in the "Patch" window run only when
                // initializeBias returns true.
                if(m_vviBecauseVarVal != null && m_exploration.initializeBias(m_vviBecauseVarVal, m_vfProbDieAction.get(0), m_bSafeOrNot, m_vcomboxExplanation.get(4).getSelectedIndex(), m_vcomboxExplanation.get(5).getSelectedIndex(), m_vvstrVariables))
                {
                    try {
                                m_exploration.updateModel(m_vfDotLoader, m_vfPolicyLoader, m_vviSimilarStates, m_vMariogames.get(0));
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    try 
                    {
                        mixPolicy();
                        m_exploration.checkFix();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }      
            }
        });
        
        m_frameExplanation.add(m_panelExplanation);
        m_frameExplanation.setVisible(true);
        m_frameExplanation.setSize(880, 330);
        m_frameExplanation.setLocation(0, 830);
        m_frameExplanation.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
    
    /**
     * Maps the game's button array to an action id 0 to 10 by testing rules in a fixed order,
     * first match wins; the ids index m_vstrActionNames and m_vviIdtoBoolAction, so the three must
     * keep the same order. Left with down gives 0 because the left rule comes first; down with
     * speed still gives 2 since that rule ignores speed; left, right and jump together give 9;
     * left and right without jump fall through to 10.
     */
    private static Integer getActionID(boolean[] actions)
    {
        Integer iTakenAction = 0;
        if(actions[MarioActions.LEFT.getValue()] && !actions[MarioActions.RIGHT.getValue()]
                    && !actions[MarioActions.SPEED.getValue()] && !actions[MarioActions.JUMP.getValue()])
            iTakenAction = 0;//left
        else if (actions[MarioActions.RIGHT.getValue()] && !actions[MarioActions.LEFT.getValue()]
                    && !actions[MarioActions.SPEED.getValue()] && !actions[MarioActions.JUMP.getValue()])
                    iTakenAction = 1;//Right
        else if (actions[MarioActions.DOWN.getValue()] && !actions[MarioActions.RIGHT.getValue()]
                    && !actions[MarioActions.LEFT.getValue()] && !actions[MarioActions.JUMP.getValue()])
                    iTakenAction = 2;//Down
        else if (actions[MarioActions.LEFT.getValue()] && actions[MarioActions.SPEED.getValue()]
                    && !actions[MarioActions.RIGHT.getValue()] && !actions[MarioActions.JUMP.getValue()])
                    iTakenAction = 3;//Run Left
        else if(actions[MarioActions.RIGHT.getValue()] && actions[MarioActions.SPEED.getValue()]
                    && !actions[MarioActions.LEFT.getValue()] && !actions[MarioActions.JUMP.getValue()])
                    iTakenAction = 4;//Run Right
        else if (actions[MarioActions.LEFT.getValue()] && actions[MarioActions.JUMP.getValue()] && !actions[MarioActions.SPEED.getValue()]
                    && !actions[MarioActions.RIGHT.getValue()])
                    iTakenAction = 5;//Jump Left
        else if (actions[MarioActions.RIGHT.getValue()] && actions[MarioActions.JUMP.getValue()] && !actions[MarioActions.SPEED.getValue()]
                    && !actions[MarioActions.LEFT.getValue()])
                    iTakenAction = 6;//Jump Right
        else if (actions[MarioActions.LEFT.getValue()] && actions[MarioActions.JUMP.getValue()] && actions[MarioActions.SPEED.getValue()]
                    && !actions[MarioActions.RIGHT.getValue()])
                    iTakenAction = 7;//Fast Jump Left
        else if (actions[MarioActions.RIGHT.getValue()] && actions[MarioActions.JUMP.getValue()] && actions[MarioActions.SPEED.getValue()]
                    && !actions[MarioActions.LEFT.getValue()])
                    iTakenAction = 8;//Fast Jump Right 
        else if (actions[MarioActions.JUMP.getValue()] && !actions[MarioActions.LEFT.getValue()] && !actions[MarioActions.RIGHT.getValue()])
                    iTakenAction = 9;//Neutral jump (go up without pushing buttons)
        else if (!actions[MarioActions.LEFT.getValue()] && !actions[MarioActions.JUMP.getValue()] && !actions[MarioActions.RIGHT.getValue()])
                    iTakenAction = 10;//Do Nothing
        else if (actions[MarioActions.LEFT.getValue()] && actions[MarioActions.RIGHT.getValue()] && actions[MarioActions.JUMP.getValue()])
                    iTakenAction = 9;//Neutral jump (go up without pushing buttons)
        else iTakenAction = 10;//Do nothing
        return iTakenAction;
    }
    
    /**
     * Starts the displayed game: a new agent with ten zero behaviour ids, slot 0 set up with the
     * level text at window position (260, 0) titled "Bot" at m_iMarioGameFPS, screenshots saved to
     * the print folder every m_iPrintingFrequency frames, then run on a pool. Returns without
     * waiting for the game.
     */
    public static Boolean displayGame()
    {
        Vector<Integer> viAssignedBehaviors = new Vector();
        viAssignedBehaviors.setSize(m_iNumberOfPlaystyles);
        for(int j = 0; j < viAssignedBehaviors.size(); ++j)
            viAssignedBehaviors.setElementAt(0,j);
        MarioAgent agentArzate = new Agent();   //Default bot
        agentArzate.playBySegment(viAssignedBehaviors);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(m_iNumberBehaviorsToDisplay);
        List<Future<String>> resultList = new ArrayList<Future<String>>();
        String strPathLevel = Stories.m_strBasepath + Stories.m_strLevelName;
        
        Vector<Integer> viPosiiton = new Vector();
        viPosiiton.add(260);
        viPosiiton.add(0);
        m_vMariogames.get(0).InitializeParallelMario(agentArzate, getLevel(strPathLevel), 100,  0, true, m_iMarioGameFPS, viPosiiton, "Bot", 2.0f, 0);
        m_vMariogames.get(0).initializeScreenPrinter(Stories.m_strPrintingPath, m_iPrintingFrequency);
        resultList.add(executor.submit(m_vMariogames.get(0)));

        // isDone only queries the future, so this loop does not block.
        for (Future<String> future : resultList) 
        {    
            future.isDone(); 
        }    
        // shutdown lets the running game continue and only refuses further tasks.
        executor.shutdown();
        return true;
    }
       
    /**
     * Parses the model, turns its reward trees into m_rewards, builds the menus, texts, word
     * ranges, button and window tables, loads the value function and policy and sets up
     * BiasedExploration, then schedules the GUI. An IOException from parsing is printed and
     * rethrown, ending startup before any window appears.
     */
    public static void main(String[] args) throws IOException
    {
        try{    
                if(parseMDP(0))
                   System.out.print("\nMDP was loaded");
            }catch (IOException e)
            {
                    e.printStackTrace();
                    throw e;
            }
        // One Reward per reward tree that has a root; the root's name is the rewarded variable.
        m_rewards = new ArrayList<>();
        for(int i = 0; i < m_vvvnodeRewardTrees.size(); ++i)
        {
            if(m_vvvnodeRewardTrees.get(i).get(0).get(0) == null )
                continue;
            m_rewards.add(new Reward());
            m_rewards.get(i).setName((m_vvvnodeRewardTrees.get(i).get(0).get(0)).getData());
            // The "enemyDistanceX" tree becomes the kill reward: the first positive leaf on its
            // level 3 gives [0, value], with the name EnemyKilled and key 100 so it sorts after
            // every variable entry.
            if(((m_rewards.get(i)).getName()).compareTo("enemyDistanceX")==0){//pre-processed rewards
                for(int j = 0; j < m_vvvnodeRewardTrees.get(i).get(3).size(); ++j)
                {
                    Integer iValue = Integer.parseInt((m_vvvnodeRewardTrees.get(i).get(3).get(j)).getData());
                    if(iValue > 0)
                    {    
                        m_rewards.get(i).setName("EnemyKilled");
                        List<Integer> liValues = new ArrayList<>();
                        liValues.add(0);
                        liValues.add(iValue);
                        m_rewards.get(i).setRewards(liValues);
                        m_rewards.get(i).setiIndex(100);//killed enemy should be the last flag to be explained.
                        break;
                    }
                }
                continue;
            }
            // Other rewards take one integer per child of the root, in tree order, and a child
            // that is not an integer throws NumberFormatException; the key is the position of the
            // variable with the same name.
            List<Node<String>> lnodeChildren = (m_vvvnodeRewardTrees.get(i).get(0).get(0)).getChildren();
            List<Integer> liRewards = new ArrayList<>();//Node defining the reward
            for(int j = 0; j < lnodeChildren.size(); ++j)
            {
                liRewards.add(Integer.parseInt(lnodeChildren.get(j).getData()));
            }
            m_rewards.get(i).setRewards(liRewards);    //Finding variables index
            for(int j = 0; j < m_vvstrVariables.size(); ++j)
                if((m_rewards.get(i).getName()).compareTo(m_vvstrVariables.get(j).get(0)) == 0)
                {    
                    m_rewards.get(i).setiIndex(j);
                    break;
                }
        }
        // Variables with no reward get an all-zero entry, one zero per value, so a variable with
        // three values gets [0, 0, 0].
        for(int i = 0; i < m_vvstrVariables.size(); ++i)
        {    
            Boolean bFound = false;
            for(int j = 0; j < m_rewards.size(); ++j)
                if(m_vvstrVariables.get(i).get(0).compareTo(m_rewards.get(j).getName()) == 0)
                {
                    bFound = true;
                    break;
                }
            if(!bFound)
            {
                List<Integer> liRewards = new ArrayList<>();//Node defining the reward
                for(int k = 0; k < m_vvstrVariables.get(i).size() - 1; ++k)
                    liRewards.add(0);
                m_rewards.add(new Reward(m_vvstrVariables.get(i).get(0),i,liRewards));
            }    
        }
        // After sorting, position i holds variable i's reward when each variable appears once,
        // with the kill entry last.
        m_rewards.sort(new IndexComparator());
        
        m_strGoalslMenu = new String[6];
        m_strGoalslMenu[0] = " ";
        m_strGoalslMenu[1] = "Kill enemy";
        m_strGoalslMenu[2] = "Collect coin";
        m_strGoalslMenu[3] = "Make progress";
        m_strGoalslMenu[4] = "Avoid enemy";
        m_strGoalslMenu[5] = "Avoid coin";
        // Menu index k names action k - 1, since index 0 is a blank.
        m_strActionslMenu = new String[m_vstrActions.size() + 1];
        m_strActionslMenu[0] = " ";
        for(int i = 1; i < m_strActionslMenu.length; ++i){
            m_strActionslMenu[i] = m_vstrActions.get(i-1);
        }
        
        /*********Explanation arrays*********/
        Integer iSizeExplanation = 6;
        // Six explanation combos are created here and filled in createAndShowGui.
        m_vvstrTextExplanation = new Vector();
        m_vvstrTextExplanation.setSize(iSizeExplanation);
        m_vcomboxExplanation = new Vector();
        m_vcomboxExplanation.setSize(iSizeExplanation);
        Vector<String> iVecOptions;
        for(int i = 0; i < iSizeExplanation; ++i)
        {
            iVecOptions = new Vector();
            iVecOptions.addElement(Integer.toString(i));
            iVecOptions.addElement(Integer.toString(i+1));
            m_vvstrTextExplanation.setElementAt(iVecOptions, i);
            m_vcomboxExplanation.setElementAt(new JComboBox(),i);
        }
        // Seven fixed texts, each given its own label below.
        m_vstrFixedTextExplanation = new Vector();
        m_vstrFixedTextExplanation.addElement("Because ");
        m_vstrFixedTextExplanation.addElement(", it's");
        m_vstrFixedTextExplanation.addElement(" that it's ");
        m_vstrFixedTextExplanation.addElement(", and ");
        m_vstrFixedTextExplanation.addElement(". Therefore, my plan is to  ");
        m_vstrFixedTextExplanation.addElement(" to achieve goal  ");
        m_vstrFixedTextExplanation.addElement(" to achieve goal  ");
        m_vlabelFixedExplanation = new Vector();
        m_vlabelFixedExplanation.setSize(m_vstrFixedTextExplanation.size());
        for(int i = 0; i < m_vstrFixedTextExplanation.size(); ++i)
            m_vlabelFixedExplanation.setElementAt(new JLabel(),i);
        // Display names in getActionID id order.
        m_vstrActionNames = new Vector();
        m_vstrActionNames.addElement("Walk Left");
        m_vstrActionNames.addElement("Walk Right");
        m_vstrActionNames.addElement("Down");
        m_vstrActionNames.addElement("Run Left");
        m_vstrActionNames.addElement("Run Right");
        m_vstrActionNames.addElement("Jump Left");
        m_vstrActionNames.addElement("Jump Right");
        m_vstrActionNames.addElement("Fast Jump Left");
        m_vstrActionNames.addElement("Fast Jump Right");
        m_vstrActionNames.addElement("Neutral Jump");
        m_vstrActionNames.addElement("Do Nothing");
        
        m_vstrProbabilityWords = new Vector();
        m_vstrProbabilityWords.addElement("impossible");
        m_vstrProbabilityWords.addElement("almost certainly not");
        m_vstrProbabilityWords.addElement("probably not");
        m_vstrProbabilityWords.addElement("changes are even");
        m_vstrProbabilityWords.addElement("probable");
        m_vstrProbabilityWords.addElement("almost certain");
        m_vstrProbabilityWords.addElement("certain");
        
        // getForecastAndRange tests min < p <= max against these ranges, so 0.3 maps to "probably
        // not" and 0.95 to "certain".
        m_vvfProbabilityRanges = new Vector();
        m_vvfProbabilityRanges.setSize(m_vstrProbabilityWords.size());
        for(int i = 0; i < m_vvfProbabilityRanges.size(); ++i)
        {    
            m_vvfProbabilityRanges.setElementAt(new Vector(), i);
            m_vvfProbabilityRanges.get(i).setSize(2);//min and max values
        }
        m_vvfProbabilityRanges.get(0).setElementAt(0.0f, 0);
        m_vvfProbabilityRanges.get(0).setElementAt(0.1f, 1);
        m_vvfProbabilityRanges.get(1).setElementAt(0.11f, 0);
        m_vvfProbabilityRanges.get(1).setElementAt(0.25f, 1);
        m_vvfProbabilityRanges.get(2).setElementAt(0.26f, 0);
        m_vvfProbabilityRanges.get(2).setElementAt(0.44f, 1);
        m_vvfProbabilityRanges.get(3).setElementAt(0.45f, 0);
        m_vvfProbabilityRanges.get(3).setElementAt(0.55f, 1);
        m_vvfProbabilityRanges.get(4).setElementAt(0.56f, 0);
        m_vvfProbabilityRanges.get(4).setElementAt(0.74f, 1);
        m_vvfProbabilityRanges.get(5).setElementAt(0.75f, 0);
        m_vvfProbabilityRanges.get(5).setElementAt(0.89f, 1);
        m_vvfProbabilityRanges.get(6).setElementAt(0.9f, 0);
        m_vvfProbabilityRanges.get(6).setElementAt(1f, 1);
        // Button positions per action id, in getActionID order; id 10 presses nothing.
        m_vviIdtoBoolAction = new Vector();
        m_vviIdtoBoolAction.setSize(m_iNumberActions);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(0)), 0);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(1)), 1);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(2)), 2);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(3,0)), 3);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(3,1)), 4);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(4,0)), 5);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(4,1)), 6);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(3,4,0)), 7);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(3,4,1)), 8);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(Arrays.asList(4)),9);
        m_vviIdtoBoolAction.setElementAt(new Vector<>(),10);
        
        // Clone windows: ids 0 to 5 in a row at y 0 from x 1650 in steps of 270, ids 6 to 10 in a
        // second row at y 350 starting again at x 1650; id 8 lands at (2190, 350).
        m_vviWindowPositions = new Vector();
        m_vviWindowPositions.setSize(m_iNumberActions);
        Integer iPositionYGame = 0;
        Integer iPositionXGame = 1650;
        Integer iPositionXOffset = 270;
        Integer iReset = 0;
        for(int i = 0; i < m_iNumberActions; ++i)
        {
            m_vviWindowPositions.setElementAt(new Vector(), i);
            for(int j = 0; j < 2; ++j)
                m_vviWindowPositions.get(i).setSize(2);
            
            m_vviWindowPositions.get(i).setElementAt(iPositionXGame + (i-iReset)*iPositionXOffset, 0);
            m_vviWindowPositions.get(i).setElementAt(iPositionYGame, 1);
            if(i==5)
            {
                iPositionYGame = 350;
                iReset = 6;
            }
        }
        /******************************************/
        
        m_vfDotLoader = new ValueFunctionLoader();
        // The value function scores clone states; the policy gives the best action for changed
        // states in the similarity search.
        m_vfDotLoader.loadDotValueFunction(m_strPathValueFunctions + m_strValueFunctionName);
        m_vfPolicyLoader = new ValueFunctionLoader();
        m_vfPolicyLoader.loadDotValueFunction(m_strBehaviorpath + m_strPolicyName);
        
        // Five reward names in tally order, used by the goal combo.
        m_iNumberRewards = 5;
        m_vstrRewardNames = new Vector();
        m_vstrRewardNames.setSize(m_iNumberRewards);
        m_vstrRewardNames.setElementAt("kill an enemy",0);
        m_vstrRewardNames.setElementAt("get a coin",1);
        m_vstrRewardNames.setElementAt("avoid getting killed",2);
        m_vstrRewardNames.setElementAt("make progress in X",3);
        m_vstrRewardNames.setElementAt("make progress in Y",4);
        
        // Timeline window 880 by 130; canvas 20000 wide with the same height.
        m_viTimeLineFrameSize = new Vector<>();
        m_viTimeLineFrameSize.add(880);
        m_viTimeLineFrameSize.add(130);
        m_viTimeLineCanvasSize = new Vector<>();
        m_viTimeLineCanvasSize.add(20000);
        m_viTimeLineCanvasSize.add(m_viTimeLineFrameSize.get(1));
        
        // Gives BiasedExploration the level, model, policy and value function paths and the solver
        // folder.
        m_exploration = new BiasedExploration();
        m_exploration.setPaths(
                m_strBasepath + m_strLevelName,
                m_strMDPpath + m_strMDPName,
                m_strBehaviorpath + m_strPolicyName,
                m_strPathValueFunctions + m_strValueFunctionName,
                m_strPathValueFunctions
        );
        // The GUI is built on the event thread, after every table above exists.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {     
                    createAndShowGui();     
            }
        }); 
    }
}
