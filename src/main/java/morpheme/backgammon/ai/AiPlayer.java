/*
 * Picks a turn for the computer side, which plays 'B', by running a fixed list of heuristic rules
 * against a private copy of the game's board. searchMoves calls the rules in priority order. Each
 * rule helper tries combinations of unused dice and commits a move only after MoveValidator
 * accepts it: the move is stored in the moves array and applied to the copy. Two-move helpers test
 * the second move on a further copy first, so its legality reflects the first move. The fields
 * board, moves and moveCount are reset by chooseMoves and searchMoves, so the helpers only work
 * after that setup. The doubling decisions read the game's live board directly.
 */
package morpheme.backgammon.ai;

import morpheme.backgammon.Board;
import morpheme.backgammon.Game;
import morpheme.backgammon.Move;
import morpheme.backgammon.MoveValidator;

public class AiPlayer {
	private int level = 1;
	private Game game = null;
	public static String name = "Hal From 2001";
	/**
	 * Upper bound enforced by setLevel; levels run from 1 to this value.
	 */
	public static final int MAX_LEVEL = 2;
	/**
	 * The moves chosen this turn, in play order; moveCount is the next free slot, and both are
	 * reset at the start of every search.
	 */
	private Move[] moves;
	/**
	 * The helpers assume black moves toward higher point indices, has its home board on 18 to 23,
	 * keeps its bar checkers at index 24 and bears off to -11.
	 */
	private char myColor = 'B';
	private char opponentColor = 'W';
	/**
	 * Working copy made in chooseMoves; every helper reads and mutates this copy, never the game's
	 * own board.
	 */
	private Board board;
	private int moveCount = 0;
	private MoveValidator validator;
	/**
	 * Number of moves allowed this turn: 4 for doubles, otherwise 2.
	 */
	private int maxMoves = 0;
	private static boolean searching = false;
	private Move[][][] cache = new Move[7][7][4];

	public AiPlayer(Game g) {
		this.game = g;
		this.validator = new MoveValidator(this.game);
	}
	
	public Move[] chooseMoves() {
		// Copying lets the rules play trial moves without touching the game; the returned array
		// has four slots, and any not filled stay null.
		board = new Board(game.getBoard());
		this.searchMoves(myColor);
		return moves;
	}
	
	public void reset() {
		
	}
	
	/**
	 * Accepts only 1 to MAX_LEVEL; for example 3 is rejected and the current level stays
	 * unchanged.
	 */
	public boolean setLevel(int level) {
		if(level>0 && level<=MAX_LEVEL) {
			this.level = level;
			return true;
		}
		return false;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	/**
	 * Single-move commit path shared by the helpers: on success the move is recorded and the copy
	 * is updated, so later checks see the new position.
	 */
	public boolean applyMove(Move move) {
		if(validator.isLegal(move, board)) {
			moves[moveCount++] = move;
			board.applyMove(move);
			return true;
		}
		return false;
	}

	/**
	 * Each pass tries the rules in priority order and repeats until no dice, no legal move, a side
	 * is empty, the move limit is reached or a pass plays nothing. Both exits return false; the
	 * caller reads the result through the moves array.
	 */
	public boolean searchMoves(char color) {
		
		maxMoves = board.isDoubles()?4:2;
		moves = new Move[4];
		moveCount = 0;
		boolean moved = false;
		// Before each pass the loop requires a legal move, a die left, both sides still on the
		// board and room under maxMoves.
		while( board.hasLegalMove(myColor) && !board.noDiceLeft() && !board.hasOneSideEmpty() && moveCount < maxMoves) {
			// Snapshot used by the break at the end of the pass to detect a pass that played
			// nothing.
			int movesBefore = moveCount;

			/* *****************************************************************************
			 * RULE 1: IF YOU CAN BEAR OFF DO SO IF APPLICABLE <include prim modes>
			 ******************************************************************************/
			if(board.canBearOff(myColor)) {
				// bearOff returns true only from its contact branch, so this loop stops once that
				// branch no longer finds a move.
				while(bearOff()) { moved = true; }
			}
		
			/* *****************************************************************************
			 * RULE 1B: ENTER IF YOU CAN, FROM BAR
			 ******************************************************************************/
			if(board.getCount(24)>0) {
				// Index 24 holds black's bar checkers; they are entered before any other rule
				// moves a checker.
				while(enterFromBar()) { moved = true; }
			}
			
			/* *****************************************************************************
			 *	RULE 1C: NO CONTACT MODE
			 ******************************************************************************/
			if(this.noContact()) {
				while(moveAny()) {
					moved = true;
				}
			}
		
			/* *****************************************************************************
			 * RULE 2: MOVE ONTO IF YOU CAN
			 ******************************************************************************/
			for(int i = 0;i<7;i++) {
				// Only points 0 to 6 are checked for an opponent checker to land on.
				if (board.getColor(i) == opponentColor){
					while(moveOnto(i)) { 
						moved = true; 
					}
				}
			}
			
			/* *****************************************************************************
			 * RULE 3. MAKE A POINT IN THE OPPONENT INNER TABLE ( 0>= x <=17)
			 ******************************************************************************/
			for(int i = 0;i<18;i++) {
				if(isSingle(i, opponentColor)) { 
					// Short-circuit order: make a point on the blot, otherwise hit it, otherwise
					// hit and run on, otherwise build up behind it; the first success ends the
					// chain for that point.
					if(makePointAt(i,23) || hitBlot(i) || escapeBlot(i) || buildPoint(i)) { 
						moved = true;  
					}
				}
			}
			
			/* *****************************************************************************
			 * RULE 4. MAKE POINTS ABOUT IT, NOT AT IT
			 ******************************************************************************/
			for(int i = 0;i<24;i++) {
				// Passes a limit of 30 through fillPoint, so no source point is excluded.
				if(fillPoint(i)) {
					moved = true;
				}
			}

			/* *****************************************************************************
			 * RULE 5. MAKE TWO POINTS IN THE HOME BOARD ( X<= 5 )
			 ******************************************************************************/
			for(int i = 6;i>0;i--) {
				// Tries points 6 down to 1; point 0 is never a target here.
				if(makeTwoPoints(i)){ 
					moved = true;
				}
			}

			/* *****************************************************************************
			 * RULE 6. COVER YOUR HOMEBOARD
			 ******************************************************************************/
			if(this.coverHome()) {
				moved = true;
			}

			/* *****************************************************************************
			 * RULE 7. Move stragglers unless it exposes a point
			 ******************************************************************************/
			for(int i = 0;i < 6;i++) {
				// Moves a lone black checker on 0 to 5 when a white checker sits up to nine points
				// ahead.
				if(isSingle(i,myColor) && hasNearby(i, opponentColor)) {
					if(movePiece(i)) { 
						moved = true; 
					}
				}
			}
			
			/* *****************************************************************************
			 * RULE 8. IF YOU HAVE A POINT IN THE OPPONENT TABLE, BRING UP STRAGGLERS FROM BEHIND
			 ******************************************************************************/
			for(int i=23;i>=0;i--) {
				if(moveFromBehind(i)) {
					moved = true;
				}
			}
	
			/* *****************************************************************************
			 * RULE 9. If you have a backgame, bring in stragglers
			 ******************************************************************************/
			for(int i = 23;i>=6;i--) {
				if(isSingle(i,myColor) && hasNearby(i, opponentColor)) {
					if(movePiece(i)) { 
						moved = true; 
					}
				}
			}
			
			/* *****************************************************************************
			 * RULE 10. Cover 18 point last if doubles
			 ******************************************************************************/
			if(board.getDie(0) == board.getDie(1)) {
				// Applies only when the first two dice match. The whole sweep of makePointAt over
				// points 21 to 0, with sources below 18, repeats once for each ordered pair of
				// distinct unused dice. Its results are not stored in moved, but the moveCount
				// check still counts them.
				for(int i = 0; i < 4;i++) {
					if(board.getDie(i)!=-1) {
						
						for(int j = 0; j < 4;j++) {
							if(j!=i&&board.getDie(j)!=-1) {
								for(int k = 21;k>=0;k--) {
									makePointAt(k, 18);
								}
							}	
						}
					}
				}
			}
			
			/* *****************************************************************************
			 * RULE 11. Move from the outfield if opponent is not touching you
			 ******************************************************************************/
			if(pointFromOutfield()) {
				moved = true;
			}
			
			/* *****************************************************************************
			 * RULE 12. IF YOU HAVE LESS THEN 3 PIECES ONTOP OF A SINGLE POINT
			 ******************************************************************************/
			if(makePoint()) {
				moved = true;
			}
			
			/* *****************************************************************************
			 * RULE 13, move freely if opponent is not dangerous
			 ******************************************************************************/
			if(this.moveFreely()) {
				moved = true;
			}
			
			/* *****************************************************************************
			 * RULE 14. Ensure you can move all pieces ignoring all rules
			 ******************************************************************************/
			
			if(moveAny()) {
				// Last resort: plays any landing move for any die without the safety checks of the
				// earlier rules.
				moved = true;
			}
			
			// A pass that plays nothing leaves the board as it was, so another pass would not either.
			if(moveCount == movesBefore) break;
		}
		
		if(board.noDiceLeft() || !board.hasLegalMove(myColor)) return false;
		return false;
	}
	/**
	 * Under contact it first looks for a white checker on 19 to 23. It then tries to bring up or
	 * move a checker from the points between 18 and that checker. If none moves, it attacks that
	 * point with a die large enough to reach it.
	 */
	private boolean bearOff() {
		if(board.canBearOff(myColor) && !board.noDiceLeft() && moveCount!=4 ) {
			
			if(!noContact()) {
				
				//Loop through opponents points
				for(int i =19; i<24;i++) {
					
					if(board.getColor(i)==opponentColor) {
						
						//Make sure that their point is sealed.
						for(int j=18;j<i;j++) {
							if(movePiece(j) || moveFromBehind(j))
								return true;
						}
						
						//Apply attack to one of these points
						for(int k=0;k<4;k++) {
							if(board.getDie(k)!=-1&&i>24-board.getDie(k)) { //Has we got a useable die
								if(makePoint()||makePointAt(i, 18)||moveFreely() || this.hitBlot(i) ) {
									return true;
								}
							}
						}

					}
				}
			
			}
			
			// Walks the die slots from 3 down to 0; a value of -1 marks a used die. After a die is
			// played, the labelled continue moves on to the next slot. Whatever this loop plays,
			// the method still ends by returning false.
			dieLoop:
				//loop based on value of die
				for(int i = 3;i>=0;i--) {
					
					int value = board.getDie(i);
					
					//Skip dice that have been used
					if( value != -1 ) {
							
						//Check if we can bear off directly
						if(board.getCount(24-value)>0 && board.getColor(24-value) == myColor) {
							// Exact bear-off: a die of 6 removes a checker from point 18, and a
							// die of 1 removes one from point 23.
							Move m = new Move(24-value, -11, myColor);
							if(this.applyMove(m)) {
								
								continue dieLoop; //Choose next die
							}
						} 
						
						//if not, try to move a checker further inside the home board
						else {
							int j;
							// No checker sits on the exact point, so a checker is moved deeper
							// inside; for example a die of 2 tries points 21 down to 18, moving to
							// 23 down to 20.
							for(j=23-value;j>=18;j--) {
								if(board.getCount(j) > 0 && board.getColor(j) == myColor) {
									Move m = new Move(j, j+value, myColor);
									if(board.canLand(myColor, j+value) && this.applyMove(m)) {
										continue dieLoop; //Move has been played, choose next die
									}
								}
							}
							
							//Otherwise bear off a checker from a higher point
							for(j=25-value;j<24;j++) {
								// Falls back to bearing off from a point nearer the edge; for a
								// die of 3 it checks points 22 and 23.
								if(board.getCount(j)>0&&board.getColor(j)==myColor&&applyMove(new Move(j, -11, myColor))) 
									break;
							}
						}
							
					}
				}
				
		}
		return false;
	}
	/**
	 * Tries every own point with every unused die, so it can play more than one move in a single
	 * call; canLand decides targets past 23.
	 */
	private boolean moveAny() {
		boolean moved = false;
		for( int i = 0; i< 24; i++) {
			if(board.getColor(i) == myColor && board.getCount(i)>0	&& !board.noDiceLeft() ) {
				
				for(int j = 0; j < 4; j++) {
					if(board.getDie(j)!=-1) {
						int pos = i + board.getDie(j);
						
						if(board.canLand(myColor, pos)) {
							if( this.applyMove(new Move(i, pos, myColor)) ) {
								moved = true;
							}
						}	
					}
				}
				
			}
		}
		return moved;
	}
	private boolean exposes(int pointA, int pointB) {
		return this.isExposed(new Move(pointA, pointB, myColor));
	}
	/**
	 * Only a source with exactly two checkers counts, because moving one leaves a blot there. The
	 * number of points scanned ahead depends on the zone. For example a source at 10 scans points
	 * 11 to 17 for white, and a source at 20 scans 21 to 23.
	 */
	private boolean isExposed(Move move) {
		
		int point = move.getFrom();
		
		
		if(board.getCount(point)==2) {
			int range;
			
			if( point < 6 ) range=6;
			else if(point < 12) {
				range = 8;
			}
			else if(point < 18) {
				range = 12;
			} 
			else {
				range = 6;
			}
			
			for(int i = point+1; i < Math.min(24,point+range);i++) {
				if (board.getColor(i)==opponentColor){
					return true;
				}
			}

		}
		return false;
	}
	/**
	 * For black every zone gives a range of 6, scanning the point and the five below it, clamped
	 * at 0. For white the range is 6 from point 18 up and 9 elsewhere, scanning forward and
	 * clamped at 23; for example point 15 scans 15 to 23. Any other colour, or a point outside 0
	 * to 23, gives false.
	 */
	private boolean hasNearby(int point,char color) {
		if(point > 23 || point < 0) return false;
		int black = 'B';
		int white = 'W';
		
		if (color == black) {
			
			int range = 0;
			if( point < 6 ) range=6;
			else if(point < 12) {
				range = 6;
			}
			else if(point < 18) {
				range = 6;
			} 
			else {
				range = 6;
				
			}
			
			for(int i = 0; i < range; i++ ) {
				if(board.getColor(Math.max(0, point-i))==black&&board.getCount(Math.max(0,point-i))>=1 ) {
					return true; 
				}
			}
		}
		
		else if(color == 'W') {
			int range = 0;
			if( point >= 18) range=6;
			else if(point >= 12) {
				range = 9;
			}
			else if(point >= 6) {
				range = 9;
			} 
			else {
				range = 9;
			}
			
			for(int i = 0; i < range; i++ ) {
				if(board.getColor(Math.min(23, point+i))==white&&board.getCount(Math.min(23,point+i))>=1 ) {
					return true; 
				}
			}
		}
			
		return false;
	}
	/**
	 * A blot: exactly one checker of the given colour.
	 */
	private boolean isSingle(int point,char color) {
		return (board.getCount(point)==1 && board.getColor(point)==color);
	}
	/**
	 * A made point: two or more checkers of the given colour.
	 */
	private boolean isMadeBy(int point,char color) {
		return ( board.getColor(point)==color && board.getCount(point)>1 );
	}
	/**
	 * Moves a black blot forward with the first unused die that lands below 24 on a point white
	 * has not made.
	 */
	private boolean movePiece(int point) {
		if(!this.isSingle(point, myColor)) return false;
		
		for(int i = 0; i < 4;i++) {
			if(board.getDie(i)!=-1) {
				
				int pos = point + board.getDie(i);
				
				if(pos<24 && !this.isMadeBy(pos, opponentColor) && this.applyMove(new Move(point, pos, myColor))) {
					return true;
				} 
					
			}
		}
		
		return false;
	}
	/**
	 * Brings a black checker onto a black blot at pos. It first tries a single move from pos minus
	 * a die, provided that move does not expose the source.
	 */
	private boolean moveFromBehind(int pos) {
		if(!isSingle(pos, this.myColor)) return false;
		
		for(int i = 0; i < 4;i++) {
			
			if(board.getDie(i)!=-1) {

				int firstPos = pos - board.getDie(i);
				Move move = new Move(firstPos, pos, myColor);
				
				if(firstPos > -1 && board.getColor(firstPos)==myColor && !this.exposes(firstPos, pos)) {
					if(this.applyMove(move)) {
						return true;	
					}
				}
			
			}
		}
		
		//Else bring a checker up in two moves via an intermediate point.
		for(int i = 0; i < 4;i++) {
			
			if(board.getDie(i)!=-1) {

				int firstPos = pos - board.getDie(i);
				Move move = new Move(firstPos, pos, myColor);
				
				// Second phase: two dice chained from lastPos through firstPos to pos. The
				// intermediate point must be one black can land on.
				if(firstPos > -1 && board.canLand(myColor, firstPos)) {
					
					
					for(int j=0;j<4;j++) {
						if( j!=i && board.getDie(j)!=-1 ) {
							int lastPos = firstPos - board.getDie(j);
							Move final_move = new Move(lastPos, firstPos, myColor);
							
							if(lastPos > -1 && board.getColor(lastPos)==myColor && !this.isExposed(final_move)) {
								// The first move is applied to a scratch copy so that the legality
								// of the second move is judged on the position after the first.
								Board newboard = new Board(board);
								if(validator.isLegal(final_move, newboard)) {
									newboard.applyMove(final_move);
									if(validator.isLegal(move, newboard)){
										moves[moveCount++] = final_move;
										moves[moveCount++] = move;
										board.applyMove(final_move);
										board.applyMove(move);
										return true;
									}
								}
							}
						}
					}
					
				}
			}
		}
		
		return false;
	}
	/**
	 * Makes a new point at i by bringing two checkers, one for each of two different dice. Source
	 * points must lie below lastPos, and a point already made by either side is skipped.
	 */
	private boolean makePointAt(int i,int lastPos) {
		
		
		if(isMadeBy(i, myColor)||isMadeBy(i,opponentColor)) {
			return false;
		}
		
		for(int j = 0; j<4;j++) {
			if(board.getDie(j)!=-1) {
				int dstPos = i - board.getDie(j);
				if(dstPos > -1 && board.getColor(dstPos)==myColor) {
					
					for(int k = 0; k<4;k++) {
						if(k!=j && board.getDie(k)!=-1) {
							int srcPos = i - board.getDie(k);
							if(srcPos > -1 && board.getColor(srcPos)==myColor) {
								// Equal dice give the same source twice, so that case needs more
								// than three checkers there; for example with double 3 onto point
								// 9, point 6 must hold at least four.
								if((board.getDie(j)!=board.getDie(k)||board.getCount(dstPos)>3 ) && (dstPos<lastPos || dstPos==24) && (srcPos<lastPos || srcPos == 24)) {
									
									// A source with two checkers must not leave a blot that white
									// can reach; isExposed never reports a source with more than
									// two.
									if((board.getCount(dstPos)>2 || board.getCount(dstPos)<=2&& !this.exposes(dstPos, i))&&(board.getCount(srcPos)>2 || board.getCount(srcPos)<=2&& !this.exposes(srcPos, i)))
									{
									
									
										Move m1 = new Move(dstPos, i, myColor);
										Move m2 = new Move(srcPos, i, myColor);

										if(validator.isLegal(m1, board)) {
											Board newboard = new Board(board);
											newboard.applyMove(m1);
											if(validator.isLegal(m2, newboard)) {
												moves[moveCount++] = m1;
												moves[moveCount++] = m2;
												board.applyMove(m1);
												board.applyMove(m2);
												// A new point may complete the home board, so any
												// bear-off that becomes possible is played at once.
												if(board.canBearOff(myColor))
													while(bearOff()) {}
												return true;
											}
										}
										
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Enters bar checkers one die at a time; for example a die of 3 enters on point 2.
	 */
	private boolean enterFromBar() {
		boolean moved = false;
		if(board.getCount(24)<1) return moved;
		
		for(int i=0;i<4;i++) {
			if(board.getDie(i)!=-1) {
				int dstPos = board.getDie(i)-1;
				// The condition passes exactly when white has not made the entry point, because
				// the other checks are covered by that last one.
				if( (isSingle(dstPos, opponentColor) || isSingle(dstPos, myColor) || board.getCount(dstPos)==0 || !this.isMadeBy(dstPos, opponentColor)) &&  this.applyMove(new Move(24, dstPos, myColor))) {
					moved = true;
				} 
			}
			// Stops as soon as the bar is empty, leaving the remaining dice for later rules.
			if(board.getCount(24)<1) return moved;
		}
		return moved;

	}	
	
	/*
	 * Returns a copy of the move whose destination is replaced by the off position (-11)
	 * when it carries a checker past the end of its home board
	 * */
	private Move normalizeBearOff(Move move) {
		// A black move from 18 to 23 that goes past 23, or a white move from 0 to 5 that goes
		// below 0, is turned into a bear-off. For example black from 21 with a 5 gives a target of
		// 26, which becomes -11.
		int from = move.getFrom();
		int to = move.getTo();
		char color = move.getColor();
		if(from > 17 && color == 'B' && to > 23) {
			to = -11;
		}
		if(color == 'W' && from < 6 && to < 0) {
			to = -11;
		}
		return new Move(from, to, color);
	}
	
	/**
	 * Contact ends only when both bars, 24 and 25, are empty and no white checker lies at or
	 * beyond black's rearmost checker. With no black checker on the board, i ends at 24 and the
	 * result is true.
	 */
	private boolean noContact() {
		int i,j;
		if(board.getCount(24)>0||board.getCount(25)>0) {
			return false;
		}
		for( i = 0;i<24;i++) {
			if( board.getColor(i) == 'B') {
				break;
			}
		}
		
		for(j=i;j<24;j++) {
			if(board.getColor(j)=='W') {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Hits a white blot by moving a black checker from point minus a die, using the first die that
	 * works.
	 */
	private boolean moveOnto(int point) {
		if(!isSingle(point, opponentColor)) return false;
		
		for(int i = 0; i < 4;i++) {
			if(board.getDie(i)!=-1) {
				
				int pos = point - board.getDie(i);
				
				if(board.getColor(pos)==myColor && board.getCount(pos)>0&&this.applyMove(new Move(pos, point, myColor))) {
					return true;
				} 
					
			}
		}
		
		
		return false;
	}
	
	/**
	 * Like moveOnto, but it also refuses a source that would be left as a reachable blot.
	 */
	private boolean hitBlot(int pos) {
		if(!isSingle(pos, opponentColor)) return false;
		
		for(int i = 0; i<4;i++) {
			if(board.getDie(i)!=-1) {
				int dstPos = pos - board.getDie(i);
				if( ( dstPos>-1 || dstPos==24 ) && board.getColor(dstPos)==myColor && !exposes(dstPos, pos)&& applyMove(new Move(dstPos, pos, myColor)))
				{
					return true;	
				} 
			}
		}
		return false;
	}

	/**
	 * Hit and run on: one die hits the blot, then another carries the same checker further.
	 * Targets of 24 or more are remapped to 25 or beyond and then rejected, so only targets up to
	 * 23 go on. The hit is committed by its own applyMove, and true is returned only if the onward
	 * move is also played.
	 */
	private boolean escapeBlot(int point) {
		if(!isSingle(point, opponentColor)) return false;
		
		for(int i=0;i<4;i++) {
			if(board.getDie(i)!=-1) {
				
				int bloPt =point - board.getDie(i);
				
				if(( bloPt > -1 || bloPt==24) && board.getColor(bloPt) == myColor) {
					
					for(int j = 0;j<4;j++) {
						if(j!=i && board.getDie(j)!=-1) {
							int pos = point + board.getDie(j);
							if (pos>24) {
								pos += 1;
							} else if (pos==24) pos = 25;
							
							if(myColor == 'B') {
								if(pos < 25 && !isMadeBy(pos, opponentColor)) {
									Move m = new Move(point, pos, myColor);
									Move bloMov = new Move(bloPt, point, myColor);
									
									if(this.applyMove(bloMov) && this.applyMove(m)) {
											return true;
									}
									
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	private boolean buildPoint(int point) {
		if(!isSingle(point, opponentColor)) return false;
		
		for(int i=0;i<4;i++) {
			if(board.getDie(i)!=-1) {
				
				//OneBack
				int bloPt =point - board.getDie(i);
				// The first stop must be a point where canLand reports false for black; a black
				// point made two dice back then supplies the checker.
				if(bloPt > -1 && !board.canLand(myColor, bloPt) ){
					
					for(int j = 0; j<4;j++) {
						if(j!=i && board.getDie(j)!=-1 ) {
							//TwoBack
							int a =bloPt - board.getDie(j);
							if(a > -1 && isMadeBy(a, myColor)) {
								Move bloMov = new Move(a, bloPt, myColor);
								Move pMov = new Move(bloPt, point, myColor);
								if(this.applyMove(bloMov) && this.applyMove(pMov)) {
										return true;
								}								
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Makes a point by moving one checker from each of two black made points. A source of -1 is
	 * read as the bar at 24; for example point 2 with a die of 3 gives a source of -1.
	 */
	private boolean makeTwoPoints(int point) {
		if(isMadeBy(point, myColor) || isMadeBy(point, opponentColor)) {
			return false;
		}

		for( int i = 0;i<4;i++) {
			
			if(board.getDie(i)!=-1) {
				
				int a = point - board.getDie(i);
				
				if(a==-1) a=24;
				
				if(a > -1 && isMadeBy(a, myColor)) {
					
					for(int j = 0; j<4;j++) {
						if(i!=j && board.getDie(j)!=-1) {
							int b = point - board.getDie(j);
							if( b ==-1) b=24;
							if(b> -1 && isMadeBy(b, myColor) && (board.getDie(i)==board.getDie(j)&&board.getCount(b)>1 || board.getDie(i)!=board.getDie(j))) {
								
								Move m1 = new Move(a, point, myColor);
								Move m2 = new Move(b, point, myColor);
								
								if(validator.isLegal(m1, board)) {
									Board newboard = new Board(board);
									newboard.applyMove(m1);
									if(validator.isLegal(m2, newboard)) {
										moves[moveCount++] = m1; moves[moveCount++] = m2; board.applyMove(m1); board.applyMove(m2);
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * Decides whether black should offer the cube, judged from the game's live board; it never
	 * doubles while black's pip count is 100 or more.
	 */
	public boolean shouldDouble() {
		//do not let comp cube
		Board b = game.getBoard();
		if(b.pipCount('B')>=100) return false;

		
		//Cube Value
		int cv = b.getCubeValue();
		
		int mc = b.countCheckers('B');
		int oc = b.countCheckers('W');
		//Relative Pip Count
		int rpc = (b.pipCount('B')*100/b.pipCount('W')-100);
		
		
		// The relative pip count is the percentage by which black's pips exceed white's; for
		// example 120 against 100 gives 20. At a cube of 16 or more, only the race case with rpc
		// above 12 is left.
		if( cv < 16) {
			
			if(mc < oc && b.canBearOff('B') && b.canBearOff('W') && rpc > 12 ) {
				return true;
			} 
			else if( b.getCount(25) >= 1 && b.hasPrime('B') ) {
				// Index 25 is read here as white's bar, combined with a black prime.
				return true;
			}
			else if(b.canBearOff('B') && mc < oc) return true;


		}
		
		
		else if ( cv >= 16 ) {
			if(mc < oc && b.canBearOff('B') && b.canBearOff('W') && rpc > 12 ) {
				return true;
			}
		}

		return false;
	}
	public boolean shouldAcceptDouble() {
		Board b = game.getBoard();
		
		//Cube Value
		int cv = b.getCubeValue();
		
		int mc = b.countCheckers('B');
		int oc = b.countCheckers('W');
		
		int amp = b.pipCount('B');
		int aop = b.pipCount('W');

		// Percentage by which black's pip count exceeds white's; division by zero throws if white
		// has no pips.
		int rpc = (amp*100/aop-100);
		
		// Declines a late race in which black trails by more than 12 percent and both sides are
		// bearing off. Otherwise it accepts as long as any one of the listed cases holds.
		if(rpc > 12 && b.canBearOff('W') && b.canBearOff('B') ) {
			return false;
		} 
		
		if(b.pipCount('B')>80 || b.pipCount('W')>80) {
			return true;
		} else 	if(b.pipCount('B') < b.pipCount('W')) {
			return true;
		} else if( (!b.canBearOff('W')) && b.canBearOff('B') ) {
			return true;
		} else if(b.getColor(25) == 'W' && b.hasPrime('B') ){
			return true;
		} else if( (b.canBearOff('B') && mc < oc ) ) {
			return true;
		} 
		
		return false;
	}
	
		//Rule 4
	private boolean fillPoint(int point) {
		// Sources are at most 22, so a limit of 30 excludes no source point.
		return makePointAt(point, 30);
	}

	/**
	 * Walks from point 17 upward and stops at the first point white has made. For each point it
	 * tries to make a point in a window below it, with sources below point minus 6.
	 */
	private boolean coverHome() {
		int lastPos;
		
		for( int point = 17;point<24 && !isMadeBy(point, opponentColor);point++) {
				
			// Window end: point 17 gives 15, which is below 21, so the window runs 11 to 17. Point
			// 23 gives 21, so it runs 17 to 21.
			lastPos = point - 2;
			if(lastPos==22) {
				lastPos++;
			}
			if(lastPos < 21) lastPos = point;

			for( int i = point-6;i<=lastPos;i++) {
				if(makePointAt(i,point-6)) {
					return true;
				}
			}
			
		}
		return false;
	}

	
	/**
	 * Moves a single checker onto 13 to 16 without leaving a reachable blot. It requires either no
	 * white checker within nine points ahead or a checker on index 25.
	 */
	private boolean pointFromOutfield() {
		
		
		for(int i = 13;i<17;i++) {
			for(int j=0;j<4;j++) {
				if(board.getDie(j)!=-1) {
					
					int frPoint = i - board.getDie(j);
					
					if(frPoint > -1 && board.getColor(frPoint)==myColor) {
						if(!this.isMadeBy(i, opponentColor) && !this.exposes(frPoint, i) ) {
							if(!this.hasNearby(i, opponentColor) || board.getCount(25)>0 ) {
								if(applyMove(new Move(frPoint, i, myColor))) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * First tries a single safe move to a point with no white checker nearby. Failing that, it
	 * chains two dice on one checker, needing only the final point to be clear of white.
	 */
	private boolean moveFreely() {
		
		//Simple
		for(int i = 0;i<24;i++) {
			if(board.getColor(i)==myColor) {
				for(int j = 0;j<4;j++) {
					if(board.getDie(j)!=-1) {
						int b = i + board.getDie(j);
						if(b<24 && !isMadeBy(b, opponentColor) && !this.hasNearby(b, opponentColor) && !this.exposes(i, b) && applyMove(new Move(i, b, myColor))) {
							return true;
						}
					}
				}
			}
		}
		
		for(int i = 0;i<24;i++) {
			if(board.getColor(i)==myColor) {
				for(int j = 0;j<4;j++) {
					if(board.getDie(j)!=-1) {
						int b = i + board.getDie(j);
						if( b<23 && !isMadeBy(b, opponentColor) && !this.exposes(i, b) ) {
							
							for(int k = 0;k<4;k++) {	
								if(k!=j && board.getDie(k)!=-1) {
									int c = b + board.getDie(k);
									if(c<24 && !isMadeBy(c, opponentColor) && !this.hasNearby(c, opponentColor)) {

										Move a = new Move(i, b, myColor); 
										Move d = new Move(b, c, myColor);
										Board bb = new Board(board);
										if(this.validator.isLegal(a, bb)) {
											bb.applyMove(a);
											if(this.validator.isLegal(d, bb)) {
												// Both moves were checked in order on the scratch
												// copy, so they are recorded and replayed on the
												// real copy in the same order.
												moves[moveCount++] = a; moves[moveCount++] = d; board.applyMove(a); board.applyMove(d);
												return true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Splits two checkers from a black point holding two, or four or more, to two safe points
	 * ahead. Before black can bear off, a candidate above 17 ends the search.
	 */
	private boolean makePoint() {

		for(int i = 0; i < 23;i++) {
			if( board.getColor(i) == myColor && board.getCount(i)!=3 && board.getCount(i)!=1){
				if( ! board.canBearOff(myColor) && i > 17 ) return false;
				int start = i;
				
				for(int j=0;j<4;j++) {
					if(board.getDie(j)!=-1) {
					
						int a = i + board.getDie(j);
						Move m1 = new Move(i, a, myColor);
						if( a < 24 && !isMadeBy(a, opponentColor) &&	!hasNearby(a, opponentColor) ) { 
							for(int k=0;k<4;k++) {
								if( k!=j && board.getDie(k)!=-1) {
									int b = i + board.getDie(k);
									Move m2 = new Move(i, b, myColor);
									if( b < 24 && !isMadeBy(b, opponentColor) && !hasNearby(b, opponentColor) && validator.isLegal(m1, board)) {
										Board bb = new Board(board);
										bb.applyMove(m1);
										if(validator.isLegal(m2, bb)) {
											moves[moveCount++] = m1; moves[moveCount++] = m2; board.applyMove(m1); board.applyMove(m2);
											return true;
										}
									}
								}
							}
						}
					}
				}
				
				// A candidate below 12 that fails ends the search, so only the first such point is
				// ever tried.
				if(start<12) return false;
			} 
		}
		return false;
	}
}
