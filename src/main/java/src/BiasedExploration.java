/*
 * Runs a biased exploration of a Mario level from a copy of a live game state, then starts an
 * external solver on an MDP file. Callers store the bias parameters with initializeBias and the
 * file paths with setPaths. Then updateModel clones the given world into m_clonedWorld, plays one
 * game from that state on a one-thread pool with an agent biased toward the proposed action and
 * goal, waits up to 20 seconds, and runs the solver unless the agent reports status -2. checkFix
 * later replays from the same clone with a policy-patch agent, so it relies on updateModel having
 * run first.
 */
package src;

import engine.core.MarioAgent;
import engine.core.MarioEvent;
import engine.core.MarioGame;
import engine.core.MarioWorld;
import engine.helper.MarioActions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import src.agents.christianArzate.Agent;

public class BiasedExploration
{
	/**
	 * Public and static, so other code can reach the running games; each updateModel call replaces
	 * it with a new vector holding one game.
	 */
	public static Vector<MarioGame> m_vMariogames;	
	/**
	 * Filled by initializeBias with the caller's own inner vectors: the outer vector is new, the
	 * inner ones are shared.
	 */
	private Vector<Vector<Integer>> m_vvBecauseVariables;
	private Vector<Vector<String>> vvstrVariablesNames;
	/**
	 * Snapshot taken in updateModel before the biased run starts; checkFix restarts from it, and
	 * it stays null until updateModel has run.
	 */
	private MarioWorld m_clonedWorld;
	private Float m_fSafetyValue;
	private Boolean m_bSafeOrNot;
	private Integer m_iProposedAction;
	private Integer m_iProposedGoal;
	
	private String m_strLevel;
	private String m_strMDP;
	private String m_strPolicy;
	private String m_strValueFunction;
	private String m_strSPUDD;
	
	private Boolean m_bVisuals = true;
	
	private MarioEvent[] m_killEvents;
	
	private JFrame m_frameInterface;
	private JPanel m_panelInterface;
	/**
	 * Resolved against the working directory when the object is built; it must contain the Spudd
	 * executable and is also the solver's working directory.
	 */
	private String m_strOutputPath = new File("data/AttentionbasedMDPs/").getAbsolutePath() + File.separator;

	
	public BiasedExploration()
	{
	
	}
	
	/**
	 * Stores nothing and returns false when the list is empty or when the safety, action or goal
	 * value is negative (for example fSafety = -0.5). Null boxed arguments throw on unboxing, and
	 * the name list is not checked, so an empty one is accepted.
	 */
	public Boolean initializeBias(Vector<Vector<Integer>> vvBecauseVar,  Float fSafety, Boolean bisSafe, Integer iAction, Integer iGoal, Vector<Vector<String>> vvstrVariables)
	{
		if(	vvBecauseVar.isEmpty()  ||
			fSafety < 0 ||
			iAction < 0 ||
			iGoal < 0
				)
		{
			System.out.println("\nIncorrect parameter initializeBias\n");
			return false;
		}
		
		//Load Because variables
		m_vvBecauseVariables= new Vector<Vector<Integer>>();
		for(Vector<Integer> viOb : vvBecauseVar)
		{
			m_vvBecauseVariables.add(viOb);
		}

		vvstrVariablesNames = new Vector<Vector<String>>();

		for(Vector<String> viVarName : vvstrVariables)
			vvstrVariablesNames.add(viVarName);
		
		
		//copy the proposed bias parameters
		m_fSafetyValue  = fSafety;
		m_bSafeOrNot = bisSafe;
		m_iProposedAction = iAction;
		m_iProposedGoal = iGoal;
		
		return true;
	}
	
	
	/**
	 * Either all five paths are stored or none: a single empty string rejects the whole call.
	 */
	public Boolean setPaths(String strLevel, String strMDP, String strPolicy, String strValue, String strSPUDD)
	{
		if(	strLevel.isEmpty()  ||
			strMDP.isEmpty() ||
			strPolicy.isEmpty() ||
			strValue.isEmpty()||
			strSPUDD.isEmpty()
				)
		{
			System.out.println("\nIncorrect parameter setPaths\n");
			return false;
		}
		
		m_strLevel = strLevel;
		m_strMDP = strMDP;
		m_strPolicy = strPolicy;
		m_strValueFunction = strValue;
		m_strSPUDD = strSPUDD;
		
		return true;
		
	}
	
	//Returns the level's content in string; a read failure is printed and gives an empty string
	 public static String getLevel(String filepath) 
	{
	    String content = "";
	    try 
	    {
	        content = new String(Files.readAllBytes(Paths.get(filepath)));
	    } 
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	    return content;
    }
	
	/**
	 * Blocks the caller for up to 20 seconds for the game, then until the solver exits; the result
	 * is shown only in the small window opened here.
	 */
	public void updateModel(ValueFunctionLoader valueFunction, ValueFunctionLoader policy, Vector<Vector<Integer> > vviSimilarStates, MarioGame game) throws InterruptedException
	{
		m_panelInterface = new JPanel();
		m_frameInterface = new JFrame("Computing Fix");
		
		m_frameInterface.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		m_frameInterface.setSize(300,100);
		m_frameInterface.setLocation(970,1060);
		m_frameInterface.getContentPane().add(m_panelInterface);
		m_frameInterface.setVisible(true);
		
		
		
		GridBagLayout	layout 			=	new GridBagLayout();
		GridBagConstraints gridConstrains	=	new GridBagConstraints();
		
		m_panelInterface.setLayout(layout);
		gridConstrains.gridx = 0;
		gridConstrains.gridy = 0;
		
		
	
		JLabel labelStaticSegment	=	new JLabel();
		
		m_panelInterface.add(labelStaticSegment, gridConstrains);
		m_panelInterface.updateUI();
		
		
		// Cloned before the game below advances, so checkFix can start again from this exact
		// state.
		m_clonedWorld = game.world.clone();
		
		// Two zero entries are passed as the segment behaviours; checkFix passes the same vector.
		Vector<Integer> viAssignedBehaviors = new Vector<Integer>();

		viAssignedBehaviors.setSize(2);
		
		for(int j = 0; j < viAssignedBehaviors.size(); j++){
			viAssignedBehaviors.setElementAt(0, j);
		}

		MarioAgent agentArzate = new Agent();
		
		agentArzate.playBySegment(viAssignedBehaviors);
		
		// The games vector and the thread pool are both sized by this count, so each game gets its
		// own thread.
		Integer iNumberBehaviorsToDisplay = 1;
		
		m_vMariogames = new Vector<MarioGame>();
		
		m_vMariogames.setSize(iNumberBehaviorsToDisplay);
		for(int i = 0; i < iNumberBehaviorsToDisplay; i++){
			m_vMariogames.setElementAt(new MarioGame(), i);
		}
		
		ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(iNumberBehaviorsToDisplay);
		List<Future<String>> resultList = new ArrayList<Future<String>>();

		Vector<Integer> viPosiiton = new Vector<Integer>();
		viPosiiton.add(750);
		viPosiiton.add(0);
		

		int iGameID = 0; 
		// The bias is placed on the agent before the game is initialized and started with it.
		agentArzate.setAttentionbasedExploration(m_iProposedAction, m_iProposedGoal);
		m_vMariogames.get(iGameID).InitializeParallelMario(agentArzate, getLevel(m_strLevel), 100, 0, false, 30, viPosiiton,"Biased Exploration", 2, 0);
		
		m_vMariogames.get(iGameID).startAttentionbasedBiasMode(game.world);
		
		// An all-false button array is passed with the state, so the copied game continues with no
		// buttons held.
		boolean[] actionForClone = new boolean[MarioActions.numberOfActions()];

		for(int i=0;i<actionForClone.length;i++)
			actionForClone[i] = false;
		
		m_vMariogames.get(iGameID).loadStateAndContinue(game.world, actionForClone);
		
		// The game is run as a Callable<String> on the pool thread.
		Future<String> result = executor.submit(m_vMariogames.get(iGameID));
		resultList.add(result);
			
			for (Future<String> future : resultList){
				future.isDone();
			}
		
			
		// shutdown still lets the submitted game finish; awaitTermination stops waiting after 20
		// seconds whether or not it has ended.
		executor.shutdown();
		try {
			executor.awaitTermination(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		
	
		// Status -2 from the agent ends the method early, with no solver run and the label left
		// empty.
		if(agentArzate.getTrainingStatus() == -2) {
			
			return;
		}
		
		String strMDPName 	= "fixMDP.dat";

		
		// The solver is started from the output directory, so fixMDP.dat is looked up there, and
		// "-dd" is passed as its flag.
		String execCode[] = {
				m_strOutputPath+"Spudd",
				strMDPName,
				"-dd"};
	    ProcessBuilder pb = new ProcessBuilder(execCode);
	    pb.redirectErrorStream(true);
	    // The solver's output goes to this program's console, so a full pipe never blocks it.
	    pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
	    pb.directory(new File(m_strOutputPath));
	    
	    Process pr = null;
		
	    try 
		{
	        pr = pb.start();
	        
	    } 
		
		catch (IOException e) 
		{
	        e.printStackTrace();
	    }
		
	    // If start threw, pr is null and the wait is skipped; then, or when the solver exits with
	    // an error code, the label reports the failure instead of "Done!".
	    if (pr != null && pr.waitFor() == 0)
	        labelStaticSegment.setText("Done!");
	    else
	        labelStaticSegment.setText("The solver failed");
	    m_panelInterface.updateUI();
		
	}
	
	/**
	 * Plays the level again from m_clonedWorld with an agent that uses the policy patch. It does
	 * not wait: shutdown returns at once while the game keeps running on the pool thread.
	 */
	public void checkFix()
	{
		Vector<Integer> viAssignedBehaviors = new Vector<Integer>();

		viAssignedBehaviors.setSize(2);
		
		for(int j = 0; j < viAssignedBehaviors.size(); j++){
			viAssignedBehaviors.setElementAt(0, j);
		}

		boolean[] actionForClone = new boolean[MarioActions.numberOfActions()];

		for(int i=0;i<actionForClone.length;i++)
			actionForClone[i] = false;


		Vector<Integer> viPosiiton = new Vector<Integer>();
		viPosiiton.add(750);
		viPosiiton.add(0);
		
		MarioAgent agentArzate007 = new Agent();
		// This must come before playBySegment, because Agent.playBySegment reads the patch flag
		// only at that moment.
		agentArzate007.loadPolicyPatch();
		agentArzate007.playBySegment(viAssignedBehaviors);
		
		ThreadPoolExecutor executor007 = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		List<Future<String>> resultList007 = new ArrayList<Future<String>>();
		
		MarioGame patchGame = new MarioGame();
		// Action 0 and goal 0 are placeholders: with the patch loaded, Agent.getActions takes the
		// patch action before the biased exploration.
		agentArzate007.setAttentionbasedExploration(0, 0);
		patchGame.InitializeParallelMario(agentArzate007, getLevel(m_strLevel), 100, 0, true, 30, viPosiiton,"Patch", 2, 0);
		patchGame.startAttentionbasedBiasMode(m_clonedWorld);
		patchGame.loadStateAndContinue(m_clonedWorld, actionForClone);
		Future<String> result007 = executor007.submit(patchGame);
		resultList007.add(result007);
		
		for (Future<String> future : resultList007)
			future.isDone();
	
	
		executor007.shutdown();
		
	}
}
