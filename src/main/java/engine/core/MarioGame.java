/*
 * Runs a Mario level frame by frame for an agent, optionally in a Swing window, and keeps a world
 * snapshot for each played frame so a paused game can be rewound, cloned or restarted.
 * InitializeParallelMario must run first, because gameLoop reads the snapshot vector, timelines
 * and error window it creates. After that, call(), runGame or runGamePosition opens the window,
 * attaches the agent and enters gameLoop. Each unpaused frame takes a snapshot, asks the agent for
 * buttons, steps the world, scores stomps and appends 17 state values and a kill flag. Rewinds and
 * restarts set flags and re-enter gameLoop on the shared world field.
 */
package engine.core;

import src.agents.christianArzate.Agent;

import engine.helper.EventType;
import engine.helper.GameStatus;
import engine.helper.MarioActions;
import engine.helper.SpriteType;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implementing Callable lets an executor run the game configured by InitializeParallelMario on its
 * own thread through call().
 */
public class MarioGame implements Callable<String> {

    private class enemyOnScreen {
        public String id;
        public Float x;
        public Float y;
        public Float xa;
        public Float ya;
    }

    /**
     * Budget passed to every MarioTimer made for the agent. A fresh timer is built before each
     * rewind step and each unpaused frame, but paused frames reuse the last one.
     */
    public static final long maxTime = 40;
    public static final long graceTime = 10;

    /**
     * Size of the off-screen render target. height also drives the fall check in gameLoop: once
     * Mario's y passes 256 + 32 = 288, the game pauses.
     */
    public static final int width = 256;
    public static final int height = 256;
    public static final int tileWidth = 16; // width of a single tile in the
    // tileSet
    public static final int tileHeight = 16; // height of a particular tile,
    // similar to the tileWidth variable

    public static final boolean verbose = false;
    
    /**
     * While true, gameLoop still asks the agent for buttons but does not step the world.
     * OneFrameBack and goBackToFrame only queue a rewind in this state.
     */
    public boolean pause = false;
    private MarioEvent[] killEvents; // kill events passed to every created world
    private JFrame window = null;

    private JPanel m_panelInterface;
    private JFrame m_frameInterface;

    public MarioRender render = null;
    public MarioAgent agent = null;

    private Vector<Vector<Integer>> m_vviStatesTimeline; // holds all the
    // generated
    // states
    private Vector<Boolean> m_vbKillsTimeline; // holds, per recorded state,
    // whether Mario killed an enemy

    public MarioWorld world = null;

    /**
     * Frame snapshots. Slot i holds a copy of the world taken just before the step that moved
     * m_iCurenWorldID from i to i + 1. Slots not yet stored stay null, which the rewind methods
     * test.
     */
    private Vector<MarioWorld> m_vWorld;
    private Vector<String> m_vKilledEnemies;
    /**
     * Rewind request raised by OneFrameBack, goBackToFrame or the loss handler, and consumed at
     * the end of the current loop iteration.
     */
    private Boolean m_bLoadPreviousState = false;
    /**
     * Next free snapshot slot, which is also the frame count getFrameCounter reports. Rewinds
     * lower it, and later frames then overwrite the slots from there up.
     */
    Integer m_iCurenWorldID = 0;
    /**
     * Current capacity of m_vWorld; gameLoop grows the vector when the counter reaches it.
     */
    private Integer m_iWorldVectorSize;

    private MarioWorld m_worldForCloning;
    private MarioWorld m_InitialworldAttention;
    private boolean[] m_bActionForCloning;
    private MarioAgent m_marioParallelAgent;
    private String m_strParallelLevel;
    private int m_iParallelTimer;
    private int m_iParallelMarioState;
    private boolean m_bParallelVisualsOn;
    private boolean m_bPrinting;

    private int m_iParallelFps;
    private Vector<Integer> m_viParallelPosition;
    private String m_strParallelWindowName;
    private float m_fParallelScaleWindow;

    private Integer m_iPlaystyle;
    private Boolean m_bFirstTimeFlag = true; // the game starts paused on its first frame
    private Integer m_iPauseCounter = 0;
    /**
     * Marks the nested gameLoop started for a rewind. Its first paused iteration restores the
     * snapshot, then this flag is cleared so the restore happens once.
     */
    private Boolean m_bFlagUpdate = false;
    /**
     * Number of slots the next rewind drops. OneFrameBack sets 1 or 5, goBackToFrame computes it,
     * and the loss handler sets 1.
     */
    private Integer m_iNumberFramesBack = 10;
    private Boolean m_bPlaySlow = false;
    private boolean[] m_abActions;
    /**
     * How many frames a single-action clone plays its fixed buttons before pausing.
     */
    private Integer m_iNumberFramesRepeateAction = 0;
    /**
     * While set, every frame plays m_bActionForCloning instead of the agent's choice.
     */
    private Boolean m_bCloneFlag = false;

    /**
     * Tells gameLoop to keep the world a clone or load method built instead of rebuilding the
     * level. Nothing in this class clears it once raised.
     */
    private Boolean m_bLoadStateContinue = false;

    /**
     * Counts unpaused frames played with the cloned buttons; it is reset to 0 when it reaches the
     * repeat count.
     */
    private Integer m_iCloneFrameCounter = 0;
    /**
     * Cleared only at the start of gameLoop, so after the first stomp it stays true for the rest
     * of that call. Later frames then record true in the kill timeline and skip the addKill(-1)
     * penalty.
     */
    private Boolean m_bMarioKilled = false;
    private String m_strPathPrinter;

    private Integer m_iPrinterFrequency;

    /**
     * Set by startAttentionbasedBiasMode. It makes gameLoop consult the agent's training status
     * and restart from m_InitialworldAttention on deaths and camera drift.
     */
    private Boolean m_bIsAttentionbiasActive = false;
    /**
     * Set when the training status ends the run; it breaks the loop and suppresses the loss
     * handler.
     */
    private Boolean m_bStopGame = false;
    /**
     * Half-width of the camera window allowed around the restart point in attention-bias mode. It
     * is reassigned to 60 on every unpaused frame.
     */
    private Float m_fMaxOffsetCamera;

    public MarioGame() {
    }

    public MarioGame(MarioEvent[] killEvents) {
        this.killEvents = killEvents;
    }

    /**
     * Integer milliseconds per frame, e.g. 30 fps gives 1000 / 30 = 33 ms. Zero or negative fps
     * gives 0, and so does anything above 1000 by integer division; gameLoop skips sleeping when
     * the result is 0.
     */
    private int getDelay(int fps) {
        if (fps <= 0)
            return 0;
        return (1000 / fps);
    }

    // The keyboard player: the bot's agent with its keyboard mode on.
    private static Agent humanAgent() {
        Agent agent = new Agent();
        agent.initializeLearningUserPlaystyle();
        return agent;
    }

    /**
     * The key listener is attached only when parallel visuals are on, because render exists only
     * then. An agent that is not a KeyAdapter is simply stored.
     */
    private void setAgent(MarioAgent agent) {
        this.agent = agent;
        if (m_bParallelVisualsOn && agent instanceof KeyAdapter) {
            render.addKeyListener((KeyAdapter) this.agent);
        }
    }

    /**
     * Play the level with an agent predefined in the tester class.
     *
     * @param level  Contains a level to be played.
     * @param timer  Contains the time limit for the run in human play mode.
     * @return Result of the run.
     */
    public MarioResult playGame(String level, int timer) throws IOException {
        // Visuals are on, so InitializeParallelMario must have supplied the window title, scale
        // and position. The fps and scale passed here do not reach the window.
        return runGame(humanAgent(), level, timer, 0, true, 30, 2);
    }

    /**
     * Play the level with an agent predefined in the tester class.
     *
     * @param level     Contains a level to be played.
     * @param timer     Contains the time limit for the run.
     * @param marioMode Contains Mario's state: 0 small, 1 large, 2 fire.
     * @return Result of the run.
     */
    public MarioResult playGame(String level, int timer, int marioMode) throws IOException {
        return runGame(humanAgent(), level, timer, marioMode, true, 30, 2);
    }

    /**
     * Play the level with an agent predefined in the tester class.
     *
     * @param level     Contains a level to be played.
     * @param timer     Contains the time limit for the run.
     * @param marioMode Contains Mario's state: 0 small, 1 large, 2 fire.
     * @param fps       Contains Frames Per Second to be displayed on the screen of MarioGame.
     * @return Result of the run.
     */
    public MarioResult playGame(String level, int timer, int marioMode, int fps) throws IOException {
        return runGame(humanAgent(), level, timer, marioMode, true, fps, 2);
    }

    /**
     * Play the level with an agent predefined in the tester class.
     *
     * @param level     Contains a level to be played.
     * @param timer     Contains the time limit for the run.
     * @param marioMode Contains Mario's state: 0 small, 1 large, 2 fire.
     * @param fps       Contains Frames Per Second to be displayed on the screen of MarioGame.
     * @param scale     Change size of window
     * @return Result of the run.
     */
    public MarioResult playGame(String level, int timer, int marioMode, int fps, float scale) throws IOException {
        return runGame(humanAgent(), level, timer, marioMode, true, fps, scale);
    }

    /**
     * Launch the warmup run with no visuals with specified timer.
     *
     * @param agent         MarioAgent that will play the level.
     * @param level         Contains a level to be played.
     * @param warmUpTime    Contains time for warmup the agent.
     */
    public MarioResult runGame(MarioAgent agent, String level, int warmUpTime) throws IOException {
        return runGame(agent, level, warmUpTime, 0, false, 0, 2);
    }

    /**
     * Launch the game with no visuals.
     *
     * @param agent     MarioAgent that will play the level.
     * @param level     Contains a level to be played.
     * @param timer     Contains the time limit for the run.
     * @param marioMode Contains Mario's state: 0 small, 1 large, 2 fire.
     * @return Result of the run.
     */
    public MarioResult runGame(MarioAgent agent, String level, int timer, int marioMode) throws IOException {
        return runGame(agent, level, timer, marioMode, false, 0, 2);
    }

    /**
     * Launch the game with visuals.
     *
     * @param agent      MarioAgent that will play the level.
     * @param level      Contains a level to be played.
     * @param timer      Contains the time limit for the run.
     * @param marioState Contains Mario's state: 0 small, 1 large, 2 fire.
     * @param visuals    show the visuals or not
     * @return Result of the run.
     */
    public MarioResult runGame(MarioAgent agent, String level, int timer, int marioState, boolean visuals) throws IOException {
        return runGame(agent, level, timer, marioState, visuals, visuals ? 30 : 0, 2);
    }

    public MarioResult runGamePosition(MarioAgent agent, String level, int timer, int marioState, boolean visuals, Vector<Integer> ivPosition, String strWindowName, float fScale) throws IOException {
        return runGamePosition(agent, level, timer, marioState, visuals, visuals ? 30 : 0, 2, ivPosition, strWindowName, fScale);
    }

    /**
     * Launch the game with visuals.
     *
     * @param agent      MarioAgent that will play the level.
     * @param level      Contains a level to be played.
     * @param timer      Contains the time limit for the run.
     * @param marioState Contains Mario's state: 0 small, 1 large, 2 fire.
     * @param visuals    show the visuals or not
     * @param fps        frames per second
     * @return Result of the run.
     */
    public MarioResult runGame(MarioAgent agent, String level, int timer, int marioState, boolean visuals, int fps) throws IOException {
        return runGame(agent, level, timer, marioState, visuals, fps, 2);
    }

    /**
     * Launch the game with visuals.
     *
     * @param agent      MarioAgent that will play the level.
     * @param level      Contains a level to be played.
     * @param timer      Contains the time limit for the run.
     * @param marioState Contains Mario's state: 0 small, 1 large, 2 fire.
     * @param visuals    show the visuals or not
     * @param fps        frames per second
     * @param scale      window scale
     * @return Result of the run.
     */
    public MarioResult runGame(MarioAgent agent, String level, int timer, int marioState, boolean visuals, int fps, float scale) throws IOException {
        // The window takes its title, scale and position from the fields InitializeParallelMario
        // set, not from the scale argument. With visuals on, that method must have run or these
        // lookups hit null fields.
        if (visuals) {
            window = new JFrame(m_strParallelWindowName);
            render = new MarioRender(m_fParallelScaleWindow);
            window.setContentPane(render);
            window.pack();
            window.setResizable(false);
            window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            render.init();
            window.setVisible(true);
            // The position vector needs at least two entries, x then y.
            window.setLocation(m_viParallelPosition.get(0), m_viParallelPosition.get(1));

        }
        setAgent(agent);

        return gameLoop(level, timer, marioState, visuals, fps);
    }

    public MarioResult runGamePosition(MarioAgent agent, String level, int timer, int marioState, boolean visuals, int fps, float scale, Vector<Integer> ivPosition, String strWindowName, float fScale) throws IOException {
        if (visuals) {
            window = new JFrame(strWindowName);
            render = new MarioRender(fScale);
            window.setContentPane(render);
            window.pack();
            window.setResizable(false);
            // Unlike the other windows, closing this frame exits the JVM. That includes the
            // WINDOW_CLOSING event gameLoop dispatches when it finishes.
            window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            render.init();
            window.setVisible(true);
            window.setLocation(ivPosition.get(0), ivPosition.get(1));
        }
        setAgent(agent);

        return gameLoop(level, timer, marioState, visuals, fps);
    }

    /**
     * An unreadable path yields an empty string rather than an exception; the error is printed.
     */
    public static String getLevel(String filepath) {
        String content = "";
        try {
            content = new String(Files.readAllBytes(Paths.get(filepath)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public Boolean initializeScreenPrinter(String strPath, Integer iFrequency) {

        // An empty path or a frequency of 0 or less leaves printing off and returns false.
        // Screenshots are taken only when the game runs with visuals.
        if (strPath.isEmpty() || iFrequency <= 0) {
            return false;
        }

        // The path is used as a raw prefix: "shots/" and frame 20 give shots/20.png, while "shots"
        // would give shots20.png in the parent folder.
        m_strPathPrinter = strPath;
        m_iPrinterFrequency = iFrequency;
        m_bPrinting = true;
        return true;
    }

    public Boolean InitializeParallelMario(MarioAgent agent, String level, int timer, int marioState, boolean visuals, int fps, Vector<Integer> ivPosition, String strWindowName, float fScale, Integer iPlaystyle) {

        m_marioParallelAgent = agent;
        m_strParallelLevel = level;
        m_iParallelTimer = timer;
        m_iParallelMarioState = marioState;
        m_bParallelVisualsOn = visuals;
        m_iParallelFps = fps;
        m_viParallelPosition = ivPosition;
        m_strParallelWindowName = strWindowName;
        m_fParallelScaleWindow = fScale;
        m_iPlaystyle = iPlaystyle;

        // Every argument is stored before validation, so a rejected call still overwrites the
        // earlier settings. A null position vector or window name throws here instead of returning
        // false.
        if (m_marioParallelAgent == null || m_strParallelLevel == null || m_iParallelTimer <= 0 ||
                m_iParallelMarioState < 0 || m_iParallelFps <= 0 || m_viParallelPosition.isEmpty() ||
                m_strParallelWindowName.isEmpty() || m_fParallelScaleWindow <= 0) {
            System.out.println("There's and empty or incorrect parameter in InitializeParallelMario");
            return false;
        }
        // These collections are what gameLoop writes to every frame; without this call gameLoop
        // fails on its first snapshot.
        m_vviStatesTimeline = new Vector<Vector<Integer>>();
        m_vbKillsTimeline = new Vector<Boolean>();
        m_bLoadPreviousState = false;
        m_iCurenWorldID = 0;
        // Initial snapshot capacity. setSize fills it with null slots so get(i) is legal before
        // slot i is stored.
        m_iWorldVectorSize = 6000;
        m_vWorld = new Vector<MarioWorld>();
        m_vWorld.setSize(m_iWorldVectorSize);
        m_vKilledEnemies = new Vector<String>();
        m_panelInterface = new JPanel();
        // Built hidden; gameLoop shows it when the agent reports training status -2.
        m_frameInterface = new JFrame("Error; Cannot achieve goal");
        m_frameInterface.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        m_frameInterface.setSize(300, 100);
        m_frameInterface.setLocation(980, 1060);
        m_frameInterface.getContentPane().add(m_panelInterface);
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gridConstrains = new GridBagConstraints();
        m_panelInterface.setLayout(layout);
        gridConstrains.gridx = 0;
        gridConstrains.gridy = 0;
        JLabel labelStaticSegment = new JLabel("We couldn't achieve the proposed goal");
        m_panelInterface.add(labelStaticSegment, gridConstrains);

        return true;
    }

    /**
     * Only acts while paused and once a snapshot is stored, and always returns true. In slow mode
     * it steps back 1 frame, otherwise 5. The rewind itself happens at the end of the current
     * loop iteration.
     */
    public Boolean OneFrameBack() {
        // Needs m_vWorld from InitializeParallelMario, otherwise get(0) throws. Example: at
        // counter 50 in slow mode, the next loop iteration restores slot 49.
        if (pause == true && m_vWorld.get(0) != null) {
            if (m_bPlaySlow) {
                m_iNumberFramesBack = 1;
            } else {
                m_iNumberFramesBack = 5;
            }


            m_bLoadPreviousState = true;

            return true;
        } else {
            return true;
        }
    }

    public Boolean goBackToFrame(Integer iFrame) {
        // The rewind loads snapshot iFrame - 1 (0 for frame 0), which must have been stored.
        if (iFrame < 0 || iFrame > m_vWorld.size() || m_vWorld.get(Math.max(iFrame - 1, 0)) == null)
            return false;

        if (pause == true) {
            // Example: at counter 50, goBackToFrame(20) sets 50 - 20 + 1 = 31 frames back. The
            // nested loop lowers the counter to 19 and restores slot 19, the state just before
            // frame 20 was played.
            m_iNumberFramesBack = m_iCurenWorldID - iFrame + 1;
            m_bLoadPreviousState = true;

            return true;
        } else {
            return false;
        }
    }

    public Boolean PauseGame() {
        // Toggles on every call and always reports success.
        if (pause == false)
            pause = true;
        else
            pause = false;
        return true;

    }

    public boolean isPause() {
        return pause;
    }

    @Override
    public String call() throws java.io.IOException {
        // Same window setup as runGame, built from the stored parallel settings. Without visuals
        // only a notice is printed.
        if (m_bParallelVisualsOn) {
            window = new JFrame(m_strParallelWindowName);
            render = new MarioRender(m_fParallelScaleWindow);
            window.setContentPane(render);
            window.pack();
            window.setResizable(false);
            window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            render.init();
            window.setVisible(true);
            window.setLocation(m_viParallelPosition.get(0), m_viParallelPosition.get(1));

        } else {
            System.out.print("no visuals");
        }

        setAgent(m_marioParallelAgent);
        gameLoop(m_strParallelLevel, m_iParallelTimer, m_iParallelMarioState, m_bParallelVisualsOn, m_iParallelFps);
        // The MarioResult from gameLoop is dropped; the Future only carries this fixed string.
        return "sasa";
    }

    public Integer getFrameCounter() {
        return m_iCurenWorldID;
    }

    public Boolean updateFPS(Integer iFPS) {
        if (iFPS <= 0)
            return false;
        // Slow mode is judged against the current rate, not the first one. Example: 30 to 10 turns
        // it on, and a later 10 to 20 turns it off even though 20 is still below 30.
        if (iFPS < m_iParallelFps) {
            m_bPlaySlow = true;
        } else {
            m_bPlaySlow = false;
        }
        m_iParallelFps = iFPS;
        return true;
    }

    public boolean[] getAction() {

        return m_abActions;
    }

    public Boolean InitializeCloneGameSingleAction(MarioGame inputGame, boolean[] bAction, Integer numberFramesRepeateAction) {
        if (inputGame == null || bAction == null || numberFramesRepeateAction <= 0) {
            System.out.print("Error: InitializeCloneGameSingleAction null objects");
            return false;
        }
        // The source world is read through this copy, so the source game keeps running unaffected
        // by the steps below.
        m_worldForCloning = inputGame.world.clone();
        world = new MarioWorld(killEvents);
        world.visuals = m_bParallelVisualsOn;
        // The level is rebuilt from the stored level text with a 99-second timer (1000 * 99 ms)
        // and then overwritten field by field. Anything not copied below keeps the fresh level's
        // value.
        world.initializeLevel(m_strParallelLevel, 1000 * 99);

        world.cameraX = m_worldForCloning.cameraX;
        world.cameraY = m_worldForCloning.cameraY;

        world.mario.x = m_worldForCloning.mario.x;
        world.mario.y = m_worldForCloning.mario.y;
        world.mario.xa = m_worldForCloning.mario.xa;
        world.mario.ya = m_worldForCloning.mario.ya;
        world.mario.facing = m_worldForCloning.mario.facing;
        world.mario.isLarge = m_worldForCloning.mario.isLarge;
        world.mario.wasOnGround = m_worldForCloning.mario.wasOnGround;
        world.mario.onGround = m_worldForCloning.mario.onGround;
        world.mario.isDucking = m_worldForCloning.mario.isDucking;
        world.mario.canShoot = m_worldForCloning.mario.canShoot;

        world.mario.mayJump = m_worldForCloning.mario.mayJump;
        world.mario.xJumpSpeed = m_worldForCloning.mario.xJumpSpeed;
        world.mario.yJumpSpeed = m_worldForCloning.mario.yJumpSpeed;
        world.mario.invulnerableTime = m_worldForCloning.mario.invulnerableTime;
        world.mario.jumpTime = m_worldForCloning.mario.jumpTime;
        world.mario.xJumpStart = m_worldForCloning.mario.xJumpStart;

        m_bActionForCloning = bAction;

        // The world is stepped once with the given buttons before sprites are matched. Mario
        // therefore ends one step past the source, while the sprites are set back to the source's
        // values.
        world.update(m_bActionForCloning);


        // Sprites pair up by initialCode; each match takes the source's position, speed, facing
        // and alive flag. Sprites present only in the source are not added.
        for (MarioSprite sprite : world.sprites) {
            if (sprite.type != SpriteType.MARIO) {
                Boolean bFoundSprite = false;
                for (MarioSprite currentSprite : m_worldForCloning.sprites) {

                    if (sprite.initialCode.equals(currentSprite.initialCode)) {
                        sprite.x = currentSprite.x;
                        sprite.y = currentSprite.y;
                        sprite.xa = currentSprite.xa;
                        sprite.ya = currentSprite.ya;
                        sprite.facing = currentSprite.facing;
                        sprite.alive = currentSprite.alive;
                        bFoundSprite = true;
                    }
                }

                // A sprite of the rebuilt level with no match in the source is removed, so enemies
                // already gone there stay gone.
                if (bFoundSprite == false)
                    world.removeSprite(sprite);
            }
        }
        // gameLoop plays bAction for this many unpaused frames, then pauses.
        m_iNumberFramesRepeateAction = numberFramesRepeateAction;
        m_bCloneFlag = true;


        return true;
    }

    public Boolean InitializeCloneGame(MarioGame inputGame) {
        if (inputGame == null) {
            System.out.print("Error: InitializeCloneGame null game");
            return false;
        }
        // Same rebuild as the single-action clone, but it steps once with no buttons pressed and
        // leaves the clone flag unset, so gameLoop uses the agent's actions. It marks the world
        // loaded, so gameLoop keeps it instead of rebuilding the level.
        m_worldForCloning = inputGame.world.clone();

        world = new MarioWorld(killEvents);
        world.visuals = m_bParallelVisualsOn;
        world.initializeLevel(m_strParallelLevel, 1000 * 99);


        world.cameraX = inputGame.world.cameraX;
        world.cameraY = inputGame.world.cameraY;
        world.mario.x = inputGame.world.mario.x;
        world.mario.y = inputGame.world.mario.y;
        world.mario.xa = inputGame.world.mario.xa;
        world.mario.ya = inputGame.world.mario.ya;
        world.mario.facing = inputGame.world.mario.facing;
        world.mario.isLarge = inputGame.world.mario.isLarge;
        world.mario.wasOnGround = inputGame.world.mario.wasOnGround;
        world.mario.onGround = inputGame.world.mario.onGround;
        world.mario.isDucking = inputGame.world.mario.isDucking;
        world.mario.canShoot = inputGame.world.mario.canShoot;
        world.mario.mayJump = inputGame.world.mario.mayJump;
        world.mario.xJumpSpeed = inputGame.world.mario.xJumpSpeed;
        world.mario.yJumpSpeed = inputGame.world.mario.yJumpSpeed;
        world.mario.invulnerableTime = inputGame.world.mario.invulnerableTime;
        world.mario.jumpTime = inputGame.world.mario.jumpTime;
        world.mario.xJumpStart = inputGame.world.mario.xJumpStart;


        // No buttons are pressed for the settling step, so Mario moves only by the copied speed.
        m_abActions = new boolean[MarioActions.numberOfActions()];
        for (int i = 0; i < m_abActions.length; i++) {
            m_abActions[i] = false;

        }
        world.update(m_abActions);


        for (MarioSprite sprite : world.sprites) {
            if (sprite.type != SpriteType.MARIO) {
                Boolean bFoundSprite = false;
                for (MarioSprite currentSprite : inputGame.world.sprites) {
                    if (sprite.initialCode.equals(currentSprite.initialCode)) {
                        sprite.x = currentSprite.x;
                        sprite.y = currentSprite.y;
                        sprite.xa = currentSprite.xa;
                        sprite.ya = currentSprite.ya;
                        sprite.facing = currentSprite.facing;
                        sprite.alive = currentSprite.alive;
                        bFoundSprite = true;

                    }
                }
                if (bFoundSprite == false)
                    world.removeSprite(sprite);
            }

        }
        m_bLoadStateContinue = true;

        return true;
    }

    /**
     * Builds the restart point for attention-bias mode in the same way as the clone methods,
     * stepping once with no buttons before restoring sprites. The current world is left alone;
     * gameLoop later restarts from this copy and measures camera drift against its cameraX.
     */
    public void startAttentionbasedBiasMode(MarioWorld inputWorld) {
        m_InitialworldAttention = new MarioWorld(killEvents);
        m_InitialworldAttention.visuals = m_bParallelVisualsOn;
        m_InitialworldAttention.initializeLevel(m_strParallelLevel, 1000 * 99);

        m_InitialworldAttention.cameraX = inputWorld.cameraX;
        m_InitialworldAttention.cameraY = inputWorld.cameraY;

        m_InitialworldAttention.mario.x = inputWorld.mario.x;
        m_InitialworldAttention.mario.y = inputWorld.mario.y;
        m_InitialworldAttention.mario.xa = inputWorld.mario.xa;
        m_InitialworldAttention.mario.ya = inputWorld.mario.ya;
        m_InitialworldAttention.mario.facing = inputWorld.mario.facing;
        m_InitialworldAttention.mario.isLarge = inputWorld.mario.isLarge;
        m_InitialworldAttention.mario.wasOnGround = inputWorld.mario.wasOnGround;
        m_InitialworldAttention.mario.onGround = inputWorld.mario.onGround;
        m_InitialworldAttention.mario.isDucking = inputWorld.mario.isDucking;
        m_InitialworldAttention.mario.canShoot = inputWorld.mario.canShoot;

        m_InitialworldAttention.mario.mayJump = inputWorld.mario.mayJump;
        m_InitialworldAttention.mario.xJumpSpeed = inputWorld.mario.xJumpSpeed;
        m_InitialworldAttention.mario.yJumpSpeed = inputWorld.mario.yJumpSpeed;
        m_InitialworldAttention.mario.invulnerableTime = inputWorld.mario.invulnerableTime;
        m_InitialworldAttention.mario.jumpTime = inputWorld.mario.jumpTime;
        m_InitialworldAttention.mario.xJumpStart = inputWorld.mario.xJumpStart;

        m_bActionForCloning = new boolean[MarioActions.numberOfActions()];
        for (int i = 0; i < m_bActionForCloning.length; i++) {
            m_bActionForCloning[i] = false;

        }
        m_InitialworldAttention.update(m_bActionForCloning);


        for (MarioSprite sprite : m_InitialworldAttention.sprites) {
            if (sprite.type != SpriteType.MARIO) {
                Boolean bFoundSprite = false;
                for (MarioSprite currentSprite : inputWorld.sprites) {

                    if (sprite.initialCode.equals(currentSprite.initialCode)) {
                        sprite.x = currentSprite.x;
                        sprite.y = currentSprite.y;
                        sprite.xa = currentSprite.xa;
                        sprite.ya = currentSprite.ya;
                        sprite.facing = currentSprite.facing;
                        sprite.alive = currentSprite.alive;
                        bFoundSprite = true;
                    }
                }

                if (bFoundSprite == false)
                    m_InitialworldAttention.removeSprite(sprite);
            }
        }
        m_bIsAttentionbiasActive = true;
        return;
    }

    public Boolean loadStateAndContinue(MarioWorld inputGame, boolean[] bAction) {
        if (inputGame == null) {
            System.out.print("Error: InitializeCloneGameSingleAction null objects");
            return false;
        }
        // Restarts pass m_InitialworldAttention here; only a clone of it is read, so the stored
        // restart point is reused for each retry.
        m_worldForCloning = inputGame.clone();
        world = new MarioWorld(killEvents);
        world.visuals = m_bParallelVisualsOn;
        world.initializeLevel(m_strParallelLevel, 1000 * 99);

        world.cameraX = m_worldForCloning.cameraX;
        world.cameraY = m_worldForCloning.cameraY;

        world.mario.x = m_worldForCloning.mario.x;
        world.mario.y = m_worldForCloning.mario.y;
        world.mario.xa = m_worldForCloning.mario.xa;
        world.mario.ya = m_worldForCloning.mario.ya;
        world.mario.facing = m_worldForCloning.mario.facing;
        world.mario.isLarge = m_worldForCloning.mario.isLarge;
        world.mario.wasOnGround = m_worldForCloning.mario.wasOnGround;
        world.mario.onGround = m_worldForCloning.mario.onGround;
        world.mario.isDucking = m_worldForCloning.mario.isDucking;
        world.mario.canShoot = m_worldForCloning.mario.canShoot;

        world.mario.mayJump = m_worldForCloning.mario.mayJump;
        world.mario.xJumpSpeed = m_worldForCloning.mario.xJumpSpeed;
        world.mario.yJumpSpeed = m_worldForCloning.mario.yJumpSpeed;
        world.mario.invulnerableTime = m_worldForCloning.mario.invulnerableTime;
        world.mario.jumpTime = m_worldForCloning.mario.jumpTime;
        world.mario.xJumpStart = m_worldForCloning.mario.xJumpStart;

        // The caller's buttons drive the single settling step before sprites are restored.
        world.update(bAction);


        for (MarioSprite sprite : world.sprites) {
            if (sprite.type != SpriteType.MARIO) {
                Boolean bFoundSprite = false;
                for (MarioSprite currentSprite : m_worldForCloning.sprites) {

                    if (sprite.initialCode.equals(currentSprite.initialCode)) {
                        sprite.x = currentSprite.x;
                        sprite.y = currentSprite.y;
                        sprite.xa = currentSprite.xa;
                        sprite.ya = currentSprite.ya;
                        sprite.facing = currentSprite.facing;
                        sprite.alive = currentSprite.alive;
                        bFoundSprite = true;
                    }
                }

                if (bFoundSprite == false)
                    world.removeSprite(sprite);
            }
        }

        // The load flag keeps this world in the next gameLoop, and clearing the clone flag hands
        // control back to the agent.
        m_bLoadStateContinue = true;
        m_bCloneFlag = false;

        return true;


    }

    public Boolean didMarioKill() {

        return m_bMarioKilled;
    }

    /**
     * Delegates to the agent, so it throws if no agent has been attached yet.
     */
    public Vector<Integer> getCurrentState() {
        return agent.getCurrentState();
    }

    /**
     * This list and the kill timeline grow together, one entry per recorded frame or loss, so
     * index i of one matches index i of the other.
     */
    public Vector<Vector<Integer>> gettStatesTimeline() {
        return m_vviStatesTimeline;
    }

    public Vector<Boolean> getKillsTimeLine() {
        return m_vbKillsTimeline;
    }

    public MarioEvent[] getKillEvents() {
        return killEvents;
    }

    /**
     * Plays until the world leaves RUNNING or a stop is requested. Pacing reads m_iParallelFps,
     * which updateFPS can change mid-run, rather than the fps argument.
     */
    private MarioResult gameLoop(String level, int timer, int marioState, boolean visual, int fps) throws IOException {

        // A clone, load or earlier load-state call already built world. In that case it is kept,
        // and a rewind's nested call then keeps the current world too.
        if (!m_bCloneFlag && !m_bLoadStateContinue) {
            world = new MarioWorld(killEvents);
            world.visuals = visual;
            world.initializeLevel(level, 1000 * timer);
        }


        // render exists only if a window was built earlier, so visual must match the window setup.
        if (visual)
            world.initializeVisuals(render.getGraphicsConfiguration());
        // This also runs on cloned and loaded worlds, so the size copied from the source world is
        // replaced by marioState; e.g. 1 makes Mario large but not fire.
        world.mario.isLarge = marioState > 0;
        world.mario.isFire = marioState > 1;
        // One step with no buttons settles the world before the agent first sees it, for clones
        // and rewinds as well.
        world.update(new boolean[MarioActions.numberOfActions()]);

        // Start of the frame schedule; each frame adds one delay to it, so sleeps correct for time
        // spent working.
        long currentTime = System.currentTimeMillis();

        m_bMarioKilled = false;


        VolatileImage renderTarget = null; // Double buffering to reduce image flickering
        Graphics backBuffer = null;
        Graphics currentBuffer = null;
        if (visual) {
            renderTarget = render.createVolatileImage(MarioGame.width, MarioGame.height);
            backBuffer = render.getGraphics();
            currentBuffer = renderTarget.getGraphics();
            render.addFocusListener(render);
        }

        // The agent is initialised on a copy, so its forward model cannot change the live world.
        MarioTimer agentTimer = new MarioTimer(maxTime);
        agent.initialize(new MarioForwardModel(world.clone()), agentTimer);

        ArrayList<MarioEvent> gameEvents = new ArrayList<MarioEvent>();
        ArrayList<MarioAgentEvent> agentEvents = new ArrayList<MarioAgentEvent>();

        // A world that ended before the first frame (Mario hurt while a clone or load rebuilt the
        // level, or the opening update reached the exit) records the state it ended in, dead on a
        // loss, and stands paused, as the loss handler at the end of the loop does. In
        // attention-bias mode any other end counts as a failed restart, an ended episode restarts
        // from the initial state, and a failed training shows the error window. A rewind's nested
        // call is left out, because its game recorded the loss.
        if (world.gameStatus != GameStatus.RUNNING && !m_bFlagUpdate) {
            m_abActions = agent.getActions(new MarioForwardModel(world.clone()), agentTimer, m_iPlaystyle);
            if (world.gameStatus == GameStatus.LOSE)
                agent.death();
            else if (m_bIsAttentionbiasActive)
                agent.addFailedRestart();
            // Only the first 17 values are kept, as in every timeline entry; a shorter agent state
            // throws IndexOutOfBoundsException from subList.
            m_vviStatesTimeline.add(new Vector<Integer>(agent.getCurrentState().subList(0, 17)));
            m_vbKillsTimeline.addElement(false);
            if (m_bIsAttentionbiasActive && agent.getTrainingStatus() == 1) {
                agent.addKill(-1);
                loadStateAndContinue(m_InitialworldAttention, m_abActions);
                // A successful training episode restarts at once, and that call's result becomes
                // this call's result.
                return gameLoop(m_strParallelLevel, m_iParallelTimer, m_iParallelMarioState, m_bParallelVisualsOn, m_iParallelFps);
            }
            if (m_bIsAttentionbiasActive && agent.getTrainingStatus() == -2)
                m_frameInterface.setVisible(true);
            pause = true;
        }

        while (world.gameStatus == GameStatus.RUNNING) {
            // Set when the training status ends the run; the loop exits and the window is closed
            // below.
            if (m_bStopGame) {
                break;
            }
            // Only the very first iteration on this instance pauses, because the flag never
            // returns to true. The pause counter further down lifts it after 40 iterations.
            if (m_bFirstTimeFlag) {
                pause = true;
                m_bFirstTimeFlag = false;
            }

            // Buttons start released every iteration, so a paused frame does not keep the previous
            // frame's input.
            m_abActions = new boolean[MarioActions.numberOfActions()];
            for (int i = 0; i < m_abActions.length; i++) {
                m_abActions[i] = false;

            }

            // First iteration of a rewind's nested call: restore the chosen snapshot once, then
            // carry on paused.
            if (pause == true && m_bFlagUpdate == true) {
                // Example: counter 50 with 5 frames back gives 45; counter 3 with 5 back clamps to
                // 0 and restores the first snapshot.
                m_iCurenWorldID -= m_iNumberFramesBack;
                if (m_iCurenWorldID < 0) {
                    m_iCurenWorldID = 0;
                }

                world.cameraX = m_vWorld.get(m_iCurenWorldID).cameraX;
                world.cameraY = m_vWorld.get(m_iCurenWorldID).cameraY;

                world.mario.x = m_vWorld.get(m_iCurenWorldID).mario.x;
                world.mario.y = m_vWorld.get(m_iCurenWorldID).mario.y;
                world.mario.xa = m_vWorld.get(m_iCurenWorldID).mario.xa;
                world.mario.ya = m_vWorld.get(m_iCurenWorldID).mario.ya;
                world.mario.facing = m_vWorld.get(m_iCurenWorldID).mario.facing;
                world.mario.isLarge = m_vWorld.get(m_iCurenWorldID).mario.isLarge;
                world.mario.wasOnGround = m_vWorld.get(m_iCurenWorldID).mario.wasOnGround;
                world.mario.onGround = m_vWorld.get(m_iCurenWorldID).mario.onGround;
                world.mario.isDucking = m_vWorld.get(m_iCurenWorldID).mario.isDucking;
                world.mario.canShoot = m_vWorld.get(m_iCurenWorldID).mario.canShoot;

                world.mario.mayJump = m_vWorld.get(m_iCurenWorldID).mario.mayJump;
                world.mario.xJumpSpeed = m_vWorld.get(m_iCurenWorldID).mario.xJumpSpeed;
                world.mario.yJumpSpeed = m_vWorld.get(m_iCurenWorldID).mario.yJumpSpeed;
                world.mario.invulnerableTime = m_vWorld.get(m_iCurenWorldID).mario.invulnerableTime;
                world.mario.jumpTime = m_vWorld.get(m_iCurenWorldID).mario.jumpTime;
                world.mario.xJumpStart = m_vWorld.get(m_iCurenWorldID).mario.xJumpStart;

                agentTimer = new MarioTimer(maxTime);
                // The restored world is stepped once with the agent's buttons before the
                // snapshot's sprites are copied back. Mario therefore sits one step past the
                // snapshot.
                m_abActions = agent.getActions(new MarioForwardModel(world.clone()), agentTimer, m_iPlaystyle);
                world.update(m_abActions);


                // Sprites pair by initialCode and get back position, speed and facing. Unlike the
                // clone methods, the alive flag is not copied here.
                for (MarioSprite sprite : m_vWorld.get(m_iCurenWorldID).sprites) {
                    if (sprite.type != SpriteType.MARIO) {
                        for (MarioSprite currentSprite : world.sprites) {
                            if (sprite.initialCode.equals(currentSprite.initialCode)) {
                                currentSprite.x = sprite.x;
                                currentSprite.y = sprite.y;
                                currentSprite.xa = sprite.xa;
                                currentSprite.ya = sprite.ya;
                                currentSprite.facing = sprite.facing;

                            }
                        }
                    }

                }
                // Enemies named in the snapshot's killed list are removed, so a rewind does not
                // bring them back.
                for (MarioSprite currentSprite : world.sprites) {
                    if (currentSprite.type != SpriteType.MARIO) {

                        ArrayList<String> tempKilled = m_vWorld.get(m_iCurenWorldID).getListKilledEnemies();

                        for (int j = 0; j < tempKilled.size(); j++) {
                            if (tempKilled.get(j).compareTo(currentSprite.getInitialCode()) == 0) {
                                currentSprite.alive = false;
                                world.removeSprite(currentSprite);

                            }
                        }
                    }
                }

                // Asked again after the restore so the recorded event and the next paused
                // iteration see buttons for the restored state.
                m_abActions = agent.getActions(new MarioForwardModel(world.clone()), agentTimer,m_iPlaystyle);
                m_bFlagUpdate = false;

                gameEvents.addAll(world.lastFrameEvents);
                agentEvents.add(new MarioAgentEvent(m_abActions, world.mario.x, world.mario.y,
                        (world.mario.isLarge ? 1 : 0) + (world.mario.isFire ? 1 : 0), world.mario.onGround,
                        world.currentTick));

                // A stomp during the restore step sets the kill flag but, unlike a normal frame,
                // gives the agent no reward.
                for (MarioEvent k : world.lastFrameEvents) {
                    if (k.getEventType() == (EventType.STOMP_KILL).getValue())
                        m_bMarioKilled = true;
                }
                if (visual) {
                    render.renderWorld(world, renderTarget, backBuffer, currentBuffer);
                }
                // In attention-bias mode the rewound game resumes at once instead of waiting for
                // the user.
                if (m_bIsAttentionbiasActive == true)
                    pause = false;

            }
            // equals compares the boxed values; == would compare identities once the count exceeds
            // the cached range. Example: with a repeat count of 3, three cloned frames play and
            // the next iteration pauses.
            if (m_iCloneFrameCounter.equals(m_iNumberFramesRepeateAction) && m_bCloneFlag == true) {
                pause = true;

                m_iCloneFrameCounter = 0;

            }

            // Mario below the screen pauses the game instead of letting it continue off screen.
            if (world.mario.y > MarioGame.height + 32)
                pause = true;

            if (!pause) {


                // Capacity doubles: at 6000 the vector grows to 12000 and the capacity becomes
                // 12000; the next growth, at 12000, goes to 24000.
                if (m_iCurenWorldID >= m_iWorldVectorSize) {
                    m_vWorld.setSize(m_vWorld.size() + m_iWorldVectorSize);
                    m_iWorldVectorSize = m_vWorld.size();
                }

                // The snapshot is taken before this frame's update, so slot i lets a rewind replay
                // frame i + 1.
                m_vWorld.setElementAt(world.clone(), m_iCurenWorldID);
                m_iCurenWorldID++;


                // A fresh timer each frame gives the agent its full budget per decision.
                agentTimer = new MarioTimer(maxTime);
                m_abActions = agent.getActions(new MarioForwardModel(world.clone()), agentTimer, m_iPlaystyle);

                if (m_bIsAttentionbiasActive == true) {
                    Integer iStatus = agent.getTrainingStatus();
                    m_fMaxOffsetCamera = 60.0f;
                    // Status -1 ends the run after a one-second hold; -2 also shows the error
                    // window first.
                    if (iStatus == -1) {


                        try {

                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                        m_bStopGame = true;
                        break;
                    } else if (iStatus == -2) {

                        m_frameInterface.setVisible(true);
                        m_panelInterface.updateUI();
                        m_panelInterface.repaint();
                        try {

                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                        m_bStopGame = true;
                        break;
                    } else if (iStatus == 1) {

                        // Status 1 restarts from the stored initial world and plays the retry in a
                        // nested call. On return, world has been marked LOSE, so this loop ends at
                        // its next check.
                        agent.addKill(-1);
                        loadStateAndContinue(m_InitialworldAttention, m_abActions);
                        gameLoop(m_strParallelLevel, m_iParallelTimer, m_iParallelMarioState, m_bParallelVisualsOn, m_iParallelFps);
                    } else if (world.cameraX > m_InitialworldAttention.cameraX + m_fMaxOffsetCamera || world.cameraX < m_InitialworldAttention.cameraX - m_fMaxOffsetCamera) {

                        // Example: with a restart point at cameraX 100, any camera outside 40 to
                        // 160 counts as a failed restart and reloads the initial world.
                        agent.addFailedRestart();
                        agent.addKill(-1);

                        loadStateAndContinue(m_InitialworldAttention, m_abActions);
                        gameLoop(m_strParallelLevel, m_iParallelTimer, m_iParallelMarioState, m_bParallelVisualsOn, m_iParallelFps);
                    }
                }


                // The cloned buttons replace the agent's choice; the agent is still asked above,
                // so its own bookkeeping keeps running.
                if (m_bCloneFlag) {
                    m_abActions = m_bActionForCloning;
                    m_iCloneFrameCounter++;

                }
                world.update(m_abActions);

                gameEvents.addAll(world.lastFrameEvents);
                agentEvents.add(new MarioAgentEvent(m_abActions, world.mario.x, world.mario.y,
                        (world.mario.isLarge ? 1 : 0) + (world.mario.isFire ? 1 : 0), world.mario.onGround,
                        world.currentTick));

                // Each stomp event in the step rewards the agent with addKill(1).
                for (MarioEvent k : world.lastFrameEvents) {
                    if (k.getEventType() == (EventType.STOMP_KILL).getValue()) {
                        m_bMarioKilled = true;
                        agent.addKill(1);

                    }
                }

                // While no stomp has happened in this call, every frame gives a -1 kill score.
                if (m_bMarioKilled == false) {
                    agent.addKill(-1);

                }
                if (visual) {
                    // Example: with frequency 10, frames 10, 20, 30 and so on are saved. The copy
                    // is taken before renderWorld runs for this frame at the end of the block.
                    if (m_bPrinting == true && (m_iCurenWorldID % m_iPrinterFrequency == 0 || m_iCurenWorldID == 0)) {
                        File outputfile = new File(m_strPathPrinter + m_iCurenWorldID.toString() + ".png");

                        BufferedImage bimage = new BufferedImage(renderTarget.getWidth(null), renderTarget.getHeight(null), BufferedImage.TYPE_INT_ARGB);

                        Graphics2D bGr = bimage.createGraphics();
                        bGr.drawImage(renderTarget, 0, 0, null);
                        bGr.dispose();

                        ImageIO.write(bimage, "png", outputfile);
                    }

                    render.renderWorld(world, renderTarget, backBuffer, currentBuffer);
                }

                // A new 17-slot entry is appended, then filled from the agent's state; each entry
                // is its own vector, so later frames cannot alter it.
                Vector<Integer> viTemp = agent.getCurrentState();
                m_vviStatesTimeline.setSize(m_vviStatesTimeline.size() + 1);
                m_vviStatesTimeline.setElementAt(new Vector<Integer>(), m_vviStatesTimeline.size() - 1);
                m_vviStatesTimeline.get(m_vviStatesTimeline.size() - 1).setSize(17);


                // One kill flag per state entry keeps the two timelines aligned.
                if (m_bMarioKilled) {
                    m_vbKillsTimeline.addElement(true);

                } else {
                    m_vbKillsTimeline.addElement(false);

                }

                for (int x = 0; x < 17; x++) {
                    m_vviStatesTimeline.get(m_vviStatesTimeline.size() - 1).setElementAt(viTemp.get(x), x);
                }


            } else {
                // While paused the world is not stepped, but the agent is still polled so a
                // keyboard player's input and the cloned buttons stay current. The timer is not
                // renewed here.
                m_abActions = agent.getActions(new MarioForwardModel(world.clone()), agentTimer,m_iPlaystyle);
                if (m_bCloneFlag) {
                    m_abActions = m_bActionForCloning;
                }

            }

            // The queued rewind runs here, at the end of the iteration. The nested call starts
            // paused with m_bFlagUpdate set and restores m_iNumberFramesBack slots back.
            if (m_bLoadPreviousState == true) {
                m_bLoadPreviousState = false;
                m_bFlagUpdate = true;
                gameLoop(m_strParallelLevel, m_iParallelTimer, m_iParallelMarioState, m_bParallelVisualsOn, m_iParallelFps);
            }

            // Example: at 30 fps each iteration adds 33 ms to the schedule and sleeps until that
            // point. If work ran late, the sleep is 0 and the schedule is not reset.
            if (getDelay(m_iParallelFps) > 0) {
                try {
                    currentTime += getDelay(m_iParallelFps);
                    Thread.sleep(Math.max(0, currentTime - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }

            // The counter is never reset, so it equals 40 only once per instance; that lifts the
            // opening pause after 40 iterations, about 1.3 s at 30 fps.
            m_iPauseCounter++;
            if (m_iPauseCounter == 40) {
                pause = false;
            }

            // The death frame is recorded like a normal one, then the world is revived so the loop
            // keeps running instead of ending on the loss.
            if (world.gameStatus == GameStatus.LOSE && m_bStopGame == false) {

                // Tells the agent about the death before its state is read, so the recorded entry
                // reflects it.
                agent.death();


                Vector<Integer> viTemp = agent.getCurrentState();
                m_vviStatesTimeline.setSize(m_vviStatesTimeline.size() + 1);
                m_vviStatesTimeline.setElementAt(new Vector<Integer>(), m_vviStatesTimeline.size() - 1);
                m_vviStatesTimeline.get(m_vviStatesTimeline.size() - 1).setSize(17);

                for (int x = 0; x < 17; x++) {
                    m_vviStatesTimeline.get(m_vviStatesTimeline.size() - 1).setElementAt(viTemp.get(x), x);
                }

                // Stomps in the death frame still count toward the recorded kill flag.
                for (MarioEvent k : world.lastFrameEvents) {
                    if (k.getEventType() == (EventType.STOMP_KILL).getValue())
                        m_bMarioKilled = true;
                }

                if (m_bMarioKilled) {
                    m_vbKillsTimeline.addElement(true);

                } else {
                    m_vbKillsTimeline.addElement(false);

                }

                // Both the world and the world Mario refers to are set back to RUNNING with one
                // life, so the while condition and Mario's own checks see a live game.
                world.gameStatus = GameStatus.RUNNING; // RESTART LEVEL, WITH /Mario DEAD
                world.lives = 1;
                world.mario.world.gameStatus = GameStatus.RUNNING; // RESTART LEVEL, WITH /Mario DEAD
                world.mario.world.lives = 1;

                // In attention-bias mode a death becomes a retry from the initial world with a -1
                // kill score.
                if (m_bIsAttentionbiasActive && m_bStopGame == false) {
                    agent.addKill(-1);
                    loadStateAndContinue(m_InitialworldAttention, m_abActions);
                    gameLoop(m_strParallelLevel, m_iParallelTimer, m_iParallelMarioState, m_bParallelVisualsOn, m_iParallelFps);
                } else {
                    // Otherwise the game pauses and queues a one-frame rewind. The next iteration
                    // restores the snapshot taken just before the fatal step.
                    pause = true;

                    m_iNumberFramesBack = 1;
                    m_bLoadPreviousState = true;
                }


            }
        }
        // Refreshes the error panel in case the training status showed it during this run.
        m_panelInterface.updateUI();
        m_panelInterface.repaint();
        // The result holds a copy of the played world, taken before the world is marked LOSE.
        // world is a field shared with any enclosing gameLoop call that started a restart or
        // rewind, so marking it LOSE here also ends those outer loops at their next while check.
        MarioWorld playedWorld = world.clone();
        world.gameStatus = GameStatus.LOSE;
        if (window != null) {
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        }

        return new MarioResult(playedWorld, gameEvents, agentEvents);

    }
}
