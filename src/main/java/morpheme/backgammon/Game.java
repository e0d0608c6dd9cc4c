/*
 * Ties a Board, a MoveValidator, a PointCycle of turns and an AiPlayer into one match. A player's
 * color comes from its position in the turn cycle: index 0 is White and any other index is Black.
 * applyMoves checks a whole sequence with the validator before touching the board, then applies it
 * move by move and records whether a side has emptied. playTurn uses this for the computer's moves
 * and then passes the turn. endTurn adds cube-based points to score, and canMove stays true while
 * that score is below 2.
 */
package morpheme.backgammon;

import morpheme.backgammon.ai.AiPlayer;

public class Game  
{	
	public static final String TITLE = "Backgammon";
	
    public boolean started;
	
    public static int STATE_START    = 1;
    public static int STATE_PLAY     = 2;
    public static int STATE_WAIT     = 3;
    public static int STATE_MOVE     = 4;
    public static int STATE_DOUBLE   = 5;
    public static int STATE_END      = 6;
    
	AiPlayer generator = new AiPlayer(this);
	boolean waiting = false;
	protected Board board;
	protected PlayerName whitePlayer;
	protected PlayerName blackPlayer;

    protected char turnColor = ' ';

    protected transient MoveValidator validator;

    protected PointCycle turns;
	
	private int score = 0;
    private int moves = 0;
    private boolean rolled = false;
    private boolean finished = false;

	public Game() 
	{		
		board = new Board(this);
		validator = new MoveValidator(this);
		turns = new PointCycle(this);
		generator = new AiPlayer(this);	
	}

    public boolean isFinished()
    {
        return finished;
    }

    public void updateTurn() 
	{
		turns.advance();
	}

	public void endTurn() 
	{
		String whiteName = whitePlayer.getName();
        String blackName = blackPlayer.getName();

        // Points start at the cube value and are doubled or tripled according to the board state
        // of whitePlayer's color. For example, a cube of 2 with all of that color borne off adds
        // 4.
        int awardPoints = board.getCubeValue();
		if(board.isAllBorneOff(colorName(whitePlayer).charAt(0))) 
		{
			awardPoints *= 2;
		}
		else if(board.canFinish(colorName(whitePlayer).charAt(0))) 
		{
			awardPoints *= 3;
		}
		score += awardPoints;
	}

    public void resetWaiting() 
	{
			waiting = false;
			
	}

	public boolean applyMoves(Move[] moves) 
	{
		if(!validator.isLegalSequence(moves)) 
		{
			return false;
		}
		// ASSERT: with legal move 
		int move = 0;
		// Moves are applied up to the first null entry, and finished reflects the board after the
		// last one applied.
		while(move < moves.length && moves[move] != null) 
		{
			board.applyMove(moves[move]);
			finished = board.hasOneSideEmpty();
			move++;
		}		
		return true;
	}

    public Board getBoard() 
	{
		return board;
	}

    public boolean canMove() {
        return score < 2;
    }

    public String colorName(PlayerName name) {
        return (turns.indexOf(name) == 0 ? "White" : "Black");		
	}

    public String opponentName(PlayerName name) {
        return (turns.indexOf(name) == 0 ? "Black" : "White");
	}

    public PointCycle getTurns() {
        return turns;
	}

    public void playTurn()
    {
		// Does nothing until started is set, when there is no generator, or once a side has no
		// checkers left.
		if(!started || generator == null || board.hasOneSideEmpty())
			return;

        char color = colorName(turns.currentPoint()).charAt(0);
        Move[] moves = generator.chooseMoves();
        // Moves are chosen before the legal-move check, and the turn advances whether or not any
        // were applied.
        if(board.hasLegalMove(color)) {
			applyMoves(moves);	
		}
        turns.advance();
    }

    public char colorOf(PlayerName name) {
        return colorName(name).charAt(0);
	}

	public char currentColor() {
        return colorOf(turns.currentPoint());
	}

    public boolean isRolled() {
        return rolled;
	}

    public void startWaiting() 
	{
		waiting = true;

		// The cube goes to the current player only while it is unowned, which is marked by a
		// space.
		if(board.getCubeOwner() == ' ') 
		{
			board.setCubeOwner(colorName(turns.currentPoint()).charAt(0));
		}
	}

    public boolean isWaiting() 
	{
    	return waiting;
	}

	public void newGame() 
	{
    	waiting = false;
    	board.resetCube();
	}

    public void stopWaiting() 
	{
		waiting = false;
	}

    public boolean setLevel(int level) {
        return generator.setLevel(level);		
	}

    public int getLevel() {
        return generator.getLevel();
	}

    public MoveValidator getValidator() {
        return validator;
    }

    public void setValidator(MoveValidator newValidator) {
        validator = newValidator;
    }

}
