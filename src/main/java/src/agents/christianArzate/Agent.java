/*
 * Picks one of eleven action indices (0–10) each frame and turns it into the engine's button
 * array; learning and state tracking are handed to a OneBoxDiscretization instance. initialize
 * must run before getActions, because it allocates the arrays and loads the table from action
 * index to buttons. playBySegment, setAttentionbasedExploration and loadPolicyPatch choose the
 * mode. In automatic mode the index comes from the patch, the biased exploration or the best
 * action, and a chosen jump is held for several frames. In human mode the keys recorded by the
 * KeyAdapter callbacks are mapped to an index and passed on, so the discretization sees what the
 * player does.
 */
package src.agents.christianArzate;

import engine.core.MarioAgent;
import engine.core.MarioForwardModel;
import engine.core.MarioTimer;
import engine.helper.MarioActions;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Vector;

public final class Agent extends KeyAdapter implements MarioAgent {
	
	/**
	 * Every public method below forwards to this instance, which holds the learned data and the
	 * current state.
	 */
	OneBoxDiscretization m_juanBox = new OneBoxDiscretization();
	
	Vector<Integer> m_viProposedbehaviors;

	Vector<String>  m_strNameActions;
	Vector<Vector<Integer> > m_vviIDActions;

	Vector<Integer> m_viNumValuesActions;
	Integer m_iNumberActions;
	/**
	 * These three fields carry the jump hold across getActions calls.
	 */
	Integer m_iJumpCounter;
	Integer m_iLastJumpAction;
	Boolean bJump;
	Boolean bHumanInput = false;
	
	Boolean m_bInitialized = false;
	Boolean m_attentionBasedExploration = false;
	Integer m_iBiasAction;
	Integer m_iBiasGoal;
	Boolean m_bUsePolicyPatch = false;

	/**
	 * A one-element array holding the index chosen in the current frame; death reads it, so it
	 * needs initialize to have run.
	 */
	int[] m_iActionExploration;
    
	private boolean[] actions = null;

    private boolean[] bMarioActions = null;

	
	Integer i = 0;
	public Agent(){}
	

	public void death() 
	{
		m_juanBox.death(m_iActionExploration[0]);
	}
	
	/**
	 * The patch flag is checked only here, so loadPolicyPatch has to be called first. The method
	 * always returns false.
	 */
	public Boolean playBySegment(Vector<Integer> viSegmentBehaviors)
	{
		
		m_juanBox.initializeSegmentPlay(viSegmentBehaviors);
		if(m_bUsePolicyPatch)
			m_juanBox.setPolicyPatch();

		return false;
	}
	
	public void addFailedRestart()
	{
		m_juanBox.addFailedRestart();
		
	}
	
	public Boolean isInitialized()
	{
		return m_bInitialized; 
	}
	
	public Integer getTrainingStatus()
	{
		return m_juanBox.getTrainingStatus();
	}
	
	/**
	 * Thanks to m_bInitialized the discretization is set up only once, and an exception leaves the
	 * flag false so the next call tries again. The arrays and action tables, however, are rebuilt
	 * on every call, which also clears any keys already recorded.
	 */
	public void initialize(MarioForwardModel model, MarioTimer timer)
	{
		
		try{
			if(m_bInitialized == false){
				m_juanBox.initialize(model, timer, false);
				m_bInitialized = true;
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		actions = new boolean[MarioActions.numberOfActions()];
		bMarioActions = new boolean[MarioActions.numberOfActions()];
		
		//Load names and variables for policy
		m_strNameActions = new Vector<String>();
		m_vviIDActions = new Vector< Vector<Integer> >();
		m_viNumValuesActions = new Vector<Integer>();
		
		// Fills the three vectors together; entry i of m_vviIDActions lists the button indices
		// that getActions sets for action i.
		m_juanBox.getActions(m_strNameActions, m_vviIDActions, m_viNumValuesActions);
		
		m_iNumberActions = m_strNameActions.size();			//not used yet
		
		//Allocate memory for vectors
		m_iActionExploration = new int[1];
		m_iJumpCounter = 0;
		m_iLastJumpAction = 0;
		bJump = false;
	}
	
    //Records MDP behavior in this state
	public void updatePolicy(Vector<Integer> viState, Integer iAction){
		m_juanBox.updatePolicy(viState , iAction);
	}
	
	/**
	 * Nothing shown turns this flag off again, so getActions uses the key-mapping branch from now
	 * on. An IOException is printed, and true is still returned.
	 */
	public Boolean initializeLearningUserPlaystyle(){
		bHumanInput = true;
		try {
			m_juanBox.initializeLearninUserPlaystyle();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * The bias takes effect in getActions only while no policy patch is loaded.
	 */
	public Boolean setAttentionbasedExploration(Integer iActionID, Integer iGoal){
		m_iBiasAction = iActionID;
		m_iBiasGoal = iGoal;
		m_juanBox.initializeAttentionbasedExploration(m_iBiasAction, m_iBiasGoal);
		m_attentionBasedExploration = true;
		return true;
	}
	
	public void  loadPolicyPatch()
	{
		m_bUsePolicyPatch = true;
	}
	
	public void addKill(Integer iResults) {
		m_juanBox.MarioKilled(iResults);
		return;
		
	}
	
	/**
	 * In automatic mode the same bMarioActions array is cleared and returned on every call, so its
	 * contents are valid only until the next call.
	 */
	public boolean[] getActions(MarioForwardModel model, MarioTimer timer, Integer viPlaystyle) throws IOException
	{
		
		for(int i = 0; i < bMarioActions.length; i++)
			bMarioActions[i] = false;
		
		if(! bHumanInput ){

				// Priority: biased exploration without a patch first, then the patch action, then
				// the best action for the given playstyle.
				if(m_attentionBasedExploration  && ! m_bUsePolicyPatch){
					m_iActionExploration[0] = m_juanBox.attentionbasedBiasExploration(viPlaystyle);
					
				}
				else if(m_bUsePolicyPatch)
					m_iActionExploration[0] = m_juanBox.bestPatchAction();
				else
					m_iActionExploration[0] = m_juanBox.bestAction(viPlaystyle);
			
			
				// Indices 5–9 are the jump actions (see the human branch). Choosing one records it
				// and starts or extends the hold; a newer jump chosen during a hold replaces the
				// held one.
				if (m_iActionExploration[0] >= 5 && m_iActionExploration[0] <= 9){
					m_iLastJumpAction = m_iActionExploration[0];
					bJump = true;
					
				}
		
				// Trace: a jump chosen while the counter is 0 is forced for the frames with
				// counter 0 to 4, five frames in all. In the sixth frame the counter (now 5)
				// resets, bJump clears, and that frame's own choice is used.
				if(bJump && m_iJumpCounter <=4){
					m_iActionExploration[0] = m_iLastJumpAction;
					m_iJumpCounter++;
		
				}
				else if(m_iJumpCounter > 4){
					m_iJumpCounter = 0;
					bJump = false;
				}
				
				if(m_iActionExploration[0] >= 5 && m_iActionExploration[0] <= 9 ){
		
					// This check runs after the hold, so a held jump is also swapped for 10 once
					// Mario can neither start nor extend a jump; the counter still advances.
					if(   !model.getMarioCanJumpHigher()  && !model.mayMarioJump() ){
						m_iActionExploration[0] = 10;			//jump impossible, do nothing instead
					}
				}
				
				// The discretization receives the final index, after the hold and the jump check,
				// so it records what is actually executed.
				m_juanBox.update(model, m_iActionExploration[0]);
	
			
				// Sets each button listed for the chosen index; an index with two listed buttons
				// presses both at once.
				int iNumValues = m_vviIDActions.elementAt(m_iActionExploration[0]).size();
				for(int i = 0; i < iNumValues; i++)
					bMarioActions[m_vviIDActions.elementAt(m_iActionExploration[0]).elementAt(i)] = true;
					
				return bMarioActions;
	
			}
		else {

			// The checks run in order, so overlaps resolve to the first match. For example,
			// Right+Speed+Down fails checks 1 and 2 and gives 4, and Left+Right+Jump reaches only
			// the last jump check, giving 9.
			if(		actions[ MarioActions.LEFT.getValue() ] == true 	&&
					actions[ MarioActions.RIGHT.getValue() ] == false 	&& 
					actions[ MarioActions.SPEED.getValue() ] == false 	&&
					actions[ MarioActions.JUMP.getValue()] == false 
						){
				m_iActionExploration[0] = 0;	//LEFT
			} 
			else if( 	actions[ MarioActions.RIGHT.getValue() ] == true 	&&
						actions[ MarioActions.LEFT.getValue() ] == false 	&&
						actions[ MarioActions.SPEED.getValue() ] == false 	&&
						actions[ MarioActions.JUMP.getValue()] == false
							){
				m_iActionExploration[0] = 1;	//RIGHT
				
			} 
			else if		(	actions[ MarioActions.DOWN.getValue() ] == true 	&&
							actions[ MarioActions.RIGHT.getValue() ] == false 	&&
							actions[ MarioActions.LEFT.getValue() ] == false 	&&
							actions[ MarioActions.JUMP.getValue()] == false
								){
				m_iActionExploration[0] = 2;	//DOWN
				
			} 
			else if		(	actions[ MarioActions.LEFT.getValue() ] == true 	&&
							actions[ MarioActions.SPEED.getValue() ] == true 	&&
							actions[ MarioActions.RIGHT.getValue() ] == false 	&&
							actions[ MarioActions.JUMP.getValue()] == false
								){
				m_iActionExploration[0] = 3;	//LEFT AND SPEED
				
			} 
			else if 	(	
					actions[ MarioActions.RIGHT.getValue() ] == true 		&&
					actions[ MarioActions.SPEED.getValue()] == true 		&&
					actions[ MarioActions.LEFT.getValue() ] == false 		&&
					actions[ MarioActions.JUMP.getValue()] == false
						){
				m_iActionExploration[0] = 4;	//RIGHT AND SPEED
				
			}
			else if 	(	actions[ MarioActions.LEFT.getValue() ] == true 	&&
							actions[ MarioActions.JUMP.getValue()] == true 	&&
							actions[ MarioActions.SPEED.getValue() ] == false 	&&
							actions[ MarioActions.RIGHT.getValue() ] == false 
								){
				m_iActionExploration[0] = 5;	//LEFT AND JUMP
			} 
			else if 	(actions[ MarioActions.RIGHT.getValue() ] == true 	&&
						 actions[ MarioActions.JUMP.getValue()] == true 	&&
								actions[ MarioActions.SPEED.getValue() ] == false 	&&
								actions[ MarioActions.LEFT.getValue() ] == false 
									){
				m_iActionExploration[0] = 6;	//RIGHT AND JUMP
				
			} 
			else if 	(   actions[ MarioActions.LEFT.getValue() ] == true 	&&
							actions[ MarioActions.JUMP.getValue()] == true 	&&
							actions[ MarioActions.SPEED.getValue() ] == true 	&&
							actions[ MarioActions.RIGHT.getValue() ] == false 
								){
				m_iActionExploration[0] = 7;	//LEFT AND JUMP AND SPEED
				
			} 
			else if 	(	actions[ MarioActions.RIGHT.getValue() ] == true 	&&
							actions[ MarioActions.JUMP.getValue()] == true 	&&
							actions[ MarioActions.SPEED.getValue() ] == true 	&&
							actions[ MarioActions.LEFT.getValue() ] == false 
								){
				m_iActionExploration[0] = 8;	//RIGHT AND JUMP AND SPEED
				
			} 
			else if 	(       actions[ MarioActions.JUMP.getValue() ] == true && 
							actions[ MarioActions.LEFT.getValue()] == false &&
							actions[ MarioActions.RIGHT.getValue()] == false
								){
				m_iActionExploration[0] = 9;	//JUMP
				
			}
			else if 	(   actions[ MarioActions.LEFT.getValue() ]  == false && 
							actions[ MarioActions.JUMP.getValue()] == false &&
							actions[ MarioActions.RIGHT.getValue()] == false
								){
				// With left, right and jump all released, this gives 10 whether or not Down or
				// Speed is held, since Down alone was already caught above.
				m_iActionExploration[0] = 10;

			}
			else if 	(   actions[ MarioActions.LEFT.getValue() ]  == true && 
						    actions[ MarioActions.RIGHT.getValue() ]  == true && 
						    actions[ MarioActions.JUMP.getValue()] == true 
								){
				m_iActionExploration[0] = 9;
				
			}
			else{
				m_iActionExploration[0] = 10;
				
			}
			m_juanBox.update(model, m_iActionExploration[0]);
		
			// Returns the shared key array itself, not bMarioActions, so the game receives exactly
			// the keys held, whatever index was recorded.
			return actions;
		}
		
	}

	
	public Vector<Integer> getCurrentState () {
		return m_juanBox.getCurrentState(); 	
	}
	
	/**
	 * Each call exports SPUDD and refreshes the proposed behaviours; a failed export is printed.
	 * getSimilarBehaviorsUser returns null until this has run.
	 */
	public String getAgentName() {
		
		try 
		{
			m_juanBox.exportSPUDD();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_viProposedbehaviors =  m_juanBox.getProposedBehaviors();
		return "rUOKBusterWolf!";
	}
	
	public Vector<Integer> getSimilarBehaviorsUser(){
		return m_viProposedbehaviors;
	}
	
	
	
    /*
     * control
     */

    @Override
    public void keyPressed(KeyEvent e) {
        toggleKey(e.getKeyCode(), true);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        toggleKey(e.getKeyCode(), false);
    }
	
    
    /**
     * Keys that arrive before initialize allocates the array are dropped. S maps to jump, A to
     * speed, and any other key is ignored.
     */
    private void toggleKey(int keyCode, boolean isPressed) {
        if (actions == null) {
            return;
        }
        switch (keyCode) {
        case KeyEvent.VK_LEFT:
            actions[ MarioActions.LEFT.getValue()] = isPressed;
            break;
        case KeyEvent.VK_RIGHT:
            actions[ MarioActions.RIGHT.getValue()] = isPressed; 
            break;
        case KeyEvent.VK_DOWN:
            actions[ MarioActions.DOWN.getValue()] = isPressed;   
            break;
        case KeyEvent.VK_S:
        	actions[ MarioActions.JUMP.getValue()] = isPressed;  
            break;
        case KeyEvent.VK_A:
            actions[ MarioActions.SPEED.getValue()] = isPressed;   
            break;
		default:
			break;
    }
        
    }

}
