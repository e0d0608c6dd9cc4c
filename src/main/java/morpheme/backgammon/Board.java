package morpheme.backgammon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

public class Board {

	public boolean initialized = false;
	private int roll=0;
	private transient Game game;
	
	private static final Checker[] initialPoints = {
		new Checker(0, 'B', 2),
		new Checker(1, ' '),
		new Checker(2, ' '),
		new Checker(3, ' '),
		new Checker(4, ' '),
		new Checker(5, 'W', 5),
		new Checker(6, ' '),
		new Checker(7, 'W', 3),
		new Checker(8, ' '),
		new Checker(9, ' '),
		new Checker(10, ' '),
		new Checker(11, 'B', 5),
		new Checker(12, 'W', 5),
		new Checker(13, ' '),
		new Checker(14, ' '),
		new Checker(15, ' '),
		new Checker(16, 'B', 3),
		new Checker(17, ' '),
		new Checker(18, 'B', 5),
		new Checker(19, ' '),
		new Checker(20, ' '),
		new Checker(21, ' '),
		new Checker(22, ' '),
		new Checker(23, 'W', 2),
		new Checker(24, ' '),
		new Checker(25, ' ')		
	};
	
	public static Checker[] cloneInitialPoints() {
		Checker[] points = new Checker[initialPoints.length];
		for ( int i = 0; i < points.length; ++i ) {
			points[i] = (Checker)initialPoints[i].clone();
		}
		return points;
	}
	
	protected Checker[] points = cloneInitialPoints();
	
	protected int cubeValue = 1;
	protected int cubeMax = 64;
	protected char cubeOwner = ' ';
	protected int doublings = 0;

	protected int[] dice = {-1, -1, -1, -1};
	protected boolean doubles = false;
	
	public Board(Game game) {
		this.game = game;
	}
	
	public Board(String fromStr, int cubeValue, char cubeOwner, int doublings, Game game) {
		this.cubeValue = cubeValue;
		this.cubeOwner = cubeOwner;
		this.doublings = doublings;
		this.game = game;
		
		markInitialized();
	}
	
	public Board() {
	}

	
	public Board(Board b) {
		this.points = new Checker[26]; 
		for ( int i = 0; i < this.points.length; ++i ) {
			this.points[i] = new Checker(b.points[i].point, b.points[i].color, b.points[i].count);
		}
		
		this.dice = new int[] { b.dice[0], b.dice[1], b.dice[2], b.dice[3] };
		this.doubles = b.doubles;
		this.cubeValue = b.cubeValue;
		this.cubeOwner = b.cubeOwner;
		this.doublings = b.doublings;
	}

	public void markInitialized() {
		initialized = true;

	}
	
	public void applyMove(Move move) {
		
		movePiece(move);
		
		// Removing dice
		int from = move.getFrom(),
			to = move.getTo();
		
		if ( to == -11 ) { // If bear-off
			// Defaults for bear-off off the white side of the board
			to = move.getColor() == 'B' ? 24 : -1;
		}
		
		// Bar points are normalised so the distance matches a die: white's bar 25 acts as 24 and
		// black's bar 24 acts as -1. Example: black entering to point 2 gives |-1-2| = 3.
		from = from == 25 ? 24 :  // if white is moving off of start, start is 24, if black, start is -1
			   from == 24 ? -1  : 
			   from;			 // otherwise just use point off which we're coming from
		
		int d = Math.abs(from-to);
		boolean notdone = true;
		
		// Searches from the last die down so doubles spend dice 3 and 2 before dice 0 and 1.
		for ( int i = 3; i > -1 && notdone; --i ) {
			if ( dice[i] == d ) {
				
				clearDie(i);
				notdone = false;
			}
			if ( !notdone )
				break;
		}
		
		// Fallback for a bear-off that used a die larger than the exact distance, with the dice
		// checked in the order 3, 2, 0, 1. 'to' was replaced by 24 or -1 earlier, so the move's
		// own target tells a bear-off here.
		if ( move.getTo() == -11 && notdone ) {
			if ( d < dice[3] )
				clearDie(3);
			else if ( d < dice[2] )
				clearDie(2);
			else if ( d < dice[0] )
				clearDie(0);
			else if ( d < dice[1] )
				clearDie(1);
		}
		
		
	}
	
	private void movePiece(Move move) {
		// Remove from old point
		int from = move.getFrom(),
			to = move.getTo(),
			count = points[from].getCount();
		
		// The point keeps the mover's colour only when a checker will still be left after this one
		// leaves.
		char color = count > 1 ? move.getColor() : ' ';
		
		if ( to == -11 ) {	// bear-off
			setPoint(from, color, count-1);
		} else {
			// Landing on
			// to is the new point we're moving to
			char toColor = points[to].getColor();
			
			// from is the point where the piece originates
			setPoint(from, color, count-1);
			
			// Moving onto a point is different depending on whether
			// the point is owned by the opposite side or not
			// if its not nobody and it isn't mine then it belongs to the other side
			if ( move.getColor() != toColor && toColor != ' ' ) {
				
				// Then we are going to bump the piece currently on the point
				// and place one of our own peices down
				if ( move.getColor() == 'W' ) {
					// A hit sends the single opposing checker to its bar: black's bar is 24 and
					// white's bar is 25.
					setPoint(24, 'B', points[24].getCount()+1);
				} else {
					setPoint(25, 'W', points[25].getCount()+1);
				}
				
				
				// After a hit the target holds exactly one checker of the mover.
				setPoint(to, move.getColor(), 1);
			} else {
				
				
				// Landing on a point that is mine or empty
				int toCount = points[to].getCount();
				setPoint(to, move.getColor(), toCount+1);
			}
		}

	}
	
	public boolean isPointSet(int point) {
		if ( point > 0 && point < 27 ) {
			return points[point].isEmpty();
		}
		return false;
	}
	
	public boolean isFinished() {
		return false;
	}
	
	public void newGame() {
		points = cloneInitialPoints();
		rollDice();
		resetCube();
	}
	
	public boolean hasOneSideEmpty() {
		boolean wEmpty=true, bEmpty = true;
		
		for ( int i = 0; i < 26; ++i ) {
			if ( points[i].getColor() == 'W' )
				wEmpty = false;
			if ( points[i].getColor() == 'B' )
				bEmpty = false;
		}
		
		return bEmpty||wEmpty;
	}
	
	public char getWinner() {
		if ( hasOneSideEmpty() ) {
			boolean wEmpty=true, bEmpty = true;
			
			for ( int i = 0; i < 26; ++i ) {
				if ( points[i].getColor() == 'W' )
					wEmpty = false;
				if ( points[i].getColor() == 'B' )
					bEmpty = false;
			}
			
			if ( bEmpty )
				return 'B';
			else if ( wEmpty )
				return 'W';
			else return ' ';
		} else
			return ' ';
	}

	/**
	 * Black bears off only when nothing is on bar 24 and no black checker is on points 0-17; white
	 * needs bar 25 empty and no white checker on 6-24.
	 */
	public boolean canBearOff(char c) {
		
		if ( c == 'B' ) {
			if ( points[24].getCount() != 0 ) {
				return false;
			}
			
			for ( int i = 0; i < 18; ++i ) {
				if ( points[i].getColor() == 'B' && points[i].getCount() != 0 ) {
					return false;
				}
			}
		} else {
			if ( points[25].getCount() != 0 ) {
				return false;
			}	

			for ( int i = 6; i < 25; ++i ) {
				if ( points[i].getColor() == 'W' && points[i].getCount() != 0 ) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public boolean isAllBorneOff(char color) {
		// 'on' holds the opposite colour as a char code, so the count is of the other side's
		// checkers on points 0-23; 15 is the full set.
		int on = color == 'B' ? 'W' : 'B';
		int count = 0;
		
		for ( int i = 0; i < 24; ++i ) {
			if (getColor(i) == on ) {
				count+=getCount(i);
			}
		}
		
		
		return count == 15;
	}
	
	public boolean canFinish(char color) {
		int on = color == 'B' ? 'W' : 'B';
		int count = 0;
		
		// Starts with the other side's bar count and returns false if that bar is empty.
		count += on == 'B' ? getCount(24) : getCount(25);
		
		if ( count == 0 )
			return false;
		
		for ( int i = 0; i < 24; ++i ) {
			if ( getColor(i) == on ) 
				count+=getCount(i);
		}

		return count == 15;
	}
	
	public boolean setCubeOwner(char c) {
		if ( c != 'B' && c != 'W' && c != ' ' )
			return false;
		
		cubeOwner = c;
		return true;
	}
	
	public int getCubeValue() {
		return cubeValue; 
	}
	
	public void resetCube() {
		cubeValue = 1;
		doublings = 0;
		cubeOwner = ' ';
	}
	
	/**
	 * The cube stops at cubeMax; from 1 it doubles 1, 2, 4, ..., 64, so at most six doublings
	 * succeed.
	 */
	public boolean doubleCube() {
		if ( cubeValue < cubeMax ) {
			cubeValue*=2;
			++doublings;
		} else
			return false;
		
		return true;
	}
	
	public char getCubeOwner() {
		return cubeOwner;
	}
	
	public boolean transferCube() {
		// You can always give the cube back
		
		if ( getCubeOwner() == ' ' ) {
			// An unowned cube goes to the player who is not currently moving.
			setCubeOwner(game.currentColor() == 'W' ? 'B' : 'W');
		} else {
			cubeOwner = cubeOwner == 'B' ? 'W' : 'B';
		}
		
		return true;
	}
	
	public void setPoint(int point, char color, int count) {
		
		// Points outside 0-25 are ignored quietly.
		if ( point < 0 || point > 25 )
			return;
		
		// An empty point has no color
		if ( count < 1 )
			color = ' ';
		// Negative counts are clamped to 0, which also leaves the point colourless.
		if ( count < 0 )
			count = 0;
		
		points[point] = new Checker(point, color, count);
	}
	
	public void clearDie(int d) {
		dice[d] = -1;
	}
	
	public boolean noDiceLeft() {
		for ( int i = 0; i < 4; ++i ) {
			if ( dice[i] != -1 )
				return false;
		}
		
		return true;
	}
	
	public int getCount(int point) {
		return point < 0 || point > 25 ? 0 : points[point].getCount();
	}
	
	public char getColor(int point) {
		return point < 0 || point > 25 ? ' ' : points[point].getColor();
	}
	
	public int getDie(int i) {
		return dice[i];
	}
	
	public String dieText(int d) {
		return dice[d] == -1 ? "" : "" + dice[d];
	}
	
	public boolean isDoubles() {
		return doubles;
	}
	
	public boolean setDice(int d1, int d2) {
		// -1 marks a used or empty die and is accepted alongside the values 1-6.
		if ( ( d1 > 0 && d1 < 7 && d2 > 0 && d2 < 7 ) || d1 == -1 || d2 == -1 ) {
			dice[0] = d1;
			dice[1] = d2;
			doubles = false;
			if ( d1 == d2 ) {
				
				// Doubles give four moves, so dice 2 and 3 copy the value.
				dice[2] = dice[3] = dice[1];
				doubles = true;
			} else
				dice[2] = dice[3] = -1;
		} else
			return false;
		
		return true;
	}
	
	public void rollDice() {
		
		Random r = new Random();
		
		// One of 36 outcomes is split into two dice. Example: roll 20 gives 1+20/6 = 4 and 1+20%6
		// = 3.
		roll = Math.abs(r.nextInt()%36);
		
		dice[0] = 1+roll/6;
		dice[1] = 1+roll%6;
		
		// Dice 0 always holds the larger value, which the bear-off and move expansion logic depend
		// on.
		if ( dice[1] > dice[0] ) {
			int hold = dice[0];
			dice[0] = dice[1];
			dice[1] = hold;
		}
		
		if ( dice[0] == dice[1] ) {
			dice[2] = dice[1];
			dice[3] = dice[1];
			doubles = true;
		} else {
			dice[2] = -1;
			dice[3] = -1;
			doubles = false;
		}
		
	}
	
	/**
	 * Maps a die value to the point a checker stands on in the home board: white d is point d-1,
	 * black d is point 24-d (d=6 gives 18).
	 */
	public int relativePoint(char color, int point) {
		if ( color == 'W' )
			return point-1;
		
		// From the perspective of rotating the board 180 degrees, these are backward (mostly)
		return 6-(point - 18);
	}
	
	/**
	 * Entry point from the bar for a die: black enters on d-1 and white on 24-d, the reverse of
	 * relativePoint.
	 */
	public int relativePointFor(char color, int point) {
		if ( color == 'B' ) {
			return point-1;
		}

		return 6 - (point - 18);
	}
	
	// For checking lands
	
	public boolean canLand(char color, int point) {
		
		boolean result = true;
		
		// -11 is the bear-off target; it is only valid once canBearOff holds.
		if ( point == -11 && canBearOff(color) ) {
			return true;
		}
		
		// Landing is refused on a point with two or more opposing checkers and on anything outside
		// 0-23.
		if ( point < 24 && point >= 0 ) {
			if ( color == 'B' && points[point].getColor() == 'W' && points[point].getCount() > 1 )
				result = false;
			else if ( color == 'W' && points[point].getColor() == 'B' && points[point].getCount() > 1 )
				result = false;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Checks for any remaining player moves on the current board state
	 */
	
	public boolean hasLegalMove(char color) {
		boolean hasDice = false;
		
		for ( int i = 0; i < 4 && !hasDice; ++i ) {
			if ( dice[i] != -1 ) {
				hasDice = true;
			}
		}
		
		if ( !hasDice )
			return false;
		
		int barIndex = color == 'W' ? 25 : 24;
		
		// While a checker sits on the bar, only entering moves count.
		if ( points[barIndex].getCount() != 0 ) {
		    // Have to launch from the bar
			
			for ( int i = 0; i < 4; ++i ) {
				if ( getDie(i) != -1 && canLand(color, relativePointFor(color, getDie(i)) ) ) {
					return true;
				}
			}
			
			return false;
		} else {
			
			if ( canBearOff(color) ) 
			for ( int i = 0; i < 4; ++i ) {
				int d = getDie(i);
				if ( d != -1 ) {

					int pointHere = relativePoint(color, d);
					// Bear off behavior, first check is simple, if there are pieces on the d point then check
					if ( points[pointHere].getColor() == color && points[pointHere].getCount() > 0 )
						return true;

					// With this d, check to see if we can bear off exactly,
					// which would be the case if the points after are all empty
					int pipsLeft = 0;
					// An oversized die can bear off only if no own checkers sit on higher home
					// points.
					for ( int j = 6; j > d; --j ) {
						if ( points[relativePoint(color, j)].getColor() == color ) {
							pipsLeft += points[relativePoint(color, j)].getCount();
						}
					}

					if ( pipsLeft == 0 )
						return true;

				}
			}
			
			if ( isDoubles() ) {
				
				// Walking on doubles is much simpler
				for ( int i = 0; i < 24; ++i ) {
					if ( points[i].getColor() == color && points[i].getCount() > 0 ) {
						// This is a point we can move to some other points with
						int d = 0, count = 0;  // d is the die roll, and count is the number of dice that actually remain.
						// With doubles every remaining die has the same value, so the last one
						// found is used.
						for ( int j = 0; j < 4; ++j ) {
							if ( getDie(j) != -1 ) {
								d = getDie(j);
								++count;
							}
						}
						
						if ( color == 'B' && canLand(color, i+d) )
							return true;
						if ( color == 'W' && canLand(color, i-d) )
							return true;
					}
				}
				
				return false;
				
			} // Dice are not doubles
			for ( int i = 0; i < 24; ++i ) {
				if ( points[i].getColor() == color && points[i].getCount() > 0 ) {
					int d1 = getDie(0), d2 = getDie(1);
					
					int d = d1;
					if ( color == 'B' ) {
						
						if ( canLand(color, i+d) && d != -1 )
							return true;
						
						d = d2;
						if ( canLand(color, i+d) && d != -1 )
							return true;
					} else {
						
						if ( canLand(color, i-d) && d != -1 )
							return true;
						
						d = d2;
						if ( canLand(color, i-d) && d != -1 )
							return true;
					}
				}
			}
			
			return false;
		}
			
		
		
	}
	
	public int getDoublings() { return doublings; }
	
	public Vector legalMovesFrom(int p, char color) {
		Vector moves = new Vector();
		
		// Preliminary checks
		
		moves.addElement(new Move(p,p, 'W'));
		// Moves keep the bar they leave from, though the targets are counted from one point behind it.
		int from = p;
		
		int d1 = getDie(0), d2 = getDie(1);
		
		if ( color == 'W' ) {
			// White's bar 25 is treated as 24 so that p - d lands on the entry point.
			p = p == 25 ? 24 : p;	// If we're launching, the pieces start one point behind the bar
			
			if ( d1 == d2 ) {
				int target = p - d1;				
				int n = 0;
				
				for ( int i = 0; i < 4; ++i ) {
					if ( dice[i] != -1 )
						++n;
				}
				
				// This used to be simpler, now regard as a "maybe" for expansion
				for ( int i = 0; i < n && canLandAt(p - i*d1, d1, 'W'); ++i ) {
					int to = target - (i)*d1;
					if ( to > -1 ) {
						Move m = new Move(from,to, 'W');
						moves.addElement(m);
					}
				}
				
				return moves;
			}
				
			// This is a slightly more advanced algorithm than the one for black
			// It's the same basic idea, but we have to keep in mind that there might be only one die left
			// in which case only one move would be valid anyway!
			boolean c1 = false, c2 = false; 
				
			// Cases
			// Making first roll move
			int t1 = p - d1;
			int t2 = p - d2;
			
			// Run through both dice rolls and see if they would work
			if ( d2 != -1 && canLandAt(p,d2,'W') && t2 > -1 ) {
				c2 = true;
				moves.addElement(new Move(from,t2,'W'));
			}
			
			if ( d1 != -1 && canLandAt(p, d1, 'W') && t1 > -1 ) { 
				c1 = true;
				moves.addElement(new Move(from,t1,'W'));
			}
			// The third move only happens if the two previous moves
			// are allowed and free to be made at the time
			if ( d1 != -1 && d2 != -1 && ( c2 || c1 ) ) {
				// This is based on the result of moving the second roll first,
				// so it will be the first roll's result plus the second
				int t3 = t1 - d2;
				if ( c2 )
					t3 = t2 - d1;
					
				if ( canLand('W',t3) && t3 > -1 )
					moves.addElement(new Move(from, t3,'W'));
			}
		} else if ( color == 'B' ) {
			
			if ( d1 == d2 ) {
				// Doubles for black have a number of moves available, if they are available, but they all have the same direction
				// Start at point p and see how far we can go
				p = p == 24 ? -1 : p;	// If we're launching, the pieces start one point behind the bar
				
				int target = p + d1;
				int n = 0;
				
				for ( int i = 0; i < 4; ++i ) {
					if ( dice[i] != -1 )
						++n;
				}
				
				// This used to be simpler, now regard as a "maybe" for expansion
				for ( int i = 0; i < n && canLandAt(p + i*d1, d1, 'B'); ++i ) {
					int to = target + (i)*d1;
					// Black moves past 23 are turned into -11; the following check then always
					// adds them because -11 < 24.
					if ( to >= 24 ) {
						to = -11;	// bear-off
					}
					if ( to < 24 ) {
						Move m = new Move(from, to, 'B');
						moves.addElement(m);
					}
				}
				
				return moves;
			}
			
			// So the dice are not doubles
			boolean c1 = false, c2 = false; 
			
			// Making first roll move
					
			p = p == 24 ? -1 : p;	// If we're launching, the pieces start one point behind the bar
			
			// Let's get some informative data together
			int t1 = p + d1;
			int t2 = p + d2;
			
			if ( d2 != -1 && canLandAt(p,d2,'B') ) {
				if ( t2 >= 24 ) {
					t2 = -11;
				}
				if ( t2 < 24 ) {
					c2 = true;
					moves.addElement(new Move(from,t2,'B'));
				}
			}
			
			if ( d1 != -1 && canLandAt(p, d1, 'B') ) {
				if ( t1 >= 24 ) {
					t1 = -11;
				}
				if ( t1 < 24 ) {
					c1 = true;
					moves.addElement(new Move(from,t1,'B'));
				}
			}
			
			if ( d1 != -1 && d2 != -1 && ( c2 || c1 ) ) {
				
				int t3 = t1 + d2;
				
				if ( c2 )
					t3 = t2 + d1;
				
				if ( canLand('B',t3) ) {
					if ( t3 >= 24 ) {
						t3 = -11;
					}
					if ( t3 < 24 ) {
						moves.addElement(new Move(from,t3,'B'));
					}
				}
			}
			
			
		}
        
		return moves; 
	}
	
	
	/**
	 * Only checks for blocking by two or more opposing checkers; the range is not checked, since
	 * getColor returns ' ' off the board.
	 */
	public boolean canLandAt(int p, int d, char color) {
		
		if ( color == 'W' ) {
			int s = p - d;
			// White can't land on black unless there is only one of them
			if ( getColor(s) == 'B' ) {
				if ( getCount(s) <= 1 ) {
					return true;
				}
				else return false;
			} else {
				return true;
			}
		} else if ( color == 'B' ) {
			int s = p + d;
			if ( getColor(s) == 'W' ) {
				if ( getCount(s) <= 1 )
					return true;
				else
					return false;
			} else {
				return true;
			}
		}
		
		return false;
	}
	
	public String formatPoint(int i) {
		
		int count = getCount(i);
		char color = getColor(i);
		
		if ( count == 0 )
			return "|   ";
		
		if ( count < 10 )
			return "| " + count + color + "";
		
		return "|" + count + color + "";
	}
	
	public String toString() {
		// The rows print the top half as 11..6, bar 24, 5..0, and the bottom half as 12..17, bar
		// 25, 18..23.
		String str = "", 
			   legend = "| 11| 10| 9 | 8 | 7 | 6 | 24| 5 | 4 | 3 | 2 | 1 | 0 |\n",
			   separator = "-----------------------------------------------------\n",
			   under =     "| 12| 13| 14| 15| 16| 17| 25| 18| 19| 20| 21| 22| 23|\n";
		
		String above = "";
		
		for ( int i = 11; i > 5; --i ) {
			
			above += formatPoint(i);

		}
			
		above += formatPoint(24);
		
		for ( int i = 5; i > -1; --i ) {
			
			above += formatPoint(i);
			
		}
		
		above += "\n";
		
		String below = "";
		
		for ( int i = 12; i < 18; ++i ) {
			below += formatPoint(i);
		}
			
		below += formatPoint(25);
		
		for ( int i = 18; i < 24; ++i ) {
			below += formatPoint(i);
		}
		
		below += "\n";
		
		String dieInfo = "";
		
		for ( int i = 0; i < 4; ++i ) {
			dieInfo += "Dice " + i + " = " + dice[i] + "\n";
		}
		
		String cubeInfo = "";
		
		cubeInfo += "Cube: Value = " + cubeValue + " Owner = " + cubeOwner + "\n";
		
		str += legend + above + separator + below + under + dieInfo + cubeInfo;
		
		return str;
	}
	
	public Move[] compactMoves(Move[] moves) {
		int count = 0;
		
		for ( int i = 0; i < moves.length; ++i ) {
			if ( moves[i] != null )
				++count;
		}
		
		Move[] compact = new Move[count];
		
		int n = 0;
		
		for ( int i = 0; i < moves.length; ++i ) {
			if ( moves[i] != null ) {
				compact[n++] = moves[i];
			}
		}
		
		return compact;
		
	}
	
	
	
	/**
	 * Splits combined moves into single-die steps, with room for at most five steps. It returns an
	 * empty array when a move cannot be matched to the dice or more than four steps would be
	 * needed, and stops at the first null.
	 */
	public Move[] expandMoves(Move[] in) {
		Move[] out = new Move[5];
		
		int count = 0;
		
		int totalDieCount = 0;
		int discrepancy = 0;
		
		int s1 = getDie(0);
		int s2 = getDie(1);
		
		for ( int i = 0; i < 4; ++i ) {
			if ( getDie(i) > 0 )
				totalDieCount += getDie(i);
		}
		
		for ( int i = 0; i < in.length; ++i ) {
			
			if ( in[i] == null ) {
				return out;
			}
			
			int from = in[i].getFrom(), to = in[i].getTo();
			
			char color = in[i].getColor();
			
			int dir = in[i].getColor() == 'B' ? 1 : -1;

			if ( in[i].getFrom() == 25 && in[i].getColor() == 'W' ) {
				from = 24;
			}
			
			
			if ( in[i].getFrom() == 24 && in[i].getColor() == 'B' ) {
				from = -1;
			} 
			
			if ( in[i].getTo() == -11 ) {
				to = color == 'B' ? 24 : -1;
			} 
			

			int expected = Math.abs(from-to);
			
			if ( in[i].getTo() == -11 ) { 
				// This move is a bear-off move
				
				boolean notdone = true;
				
				// A single die at least as large as the bear-off distance is enough on its own.
				for ( int j = 0; j < 4 && notdone; ++j ) {
					if ( expected <= getDie(j) ) {
						out[count++] = in[i];
						if ( count > 4 )
							return new Move[0];
						notdone = false;
					}	
				}
				
				if ( !notdone ) {
					continue;
				}
				
				// So this move isn't a plain bear-off move, it's a combo of several dice
				
				// Doubles
				
				if ( isDoubles() ) {

					// For doubles, steps of s1 are taken until what remains fits in one die, then
					// the checker bears off.
					while ( expected > s1 ) {
						out[count++] = new Move(from,from+dir*s1,color);
						if ( count > 4 )
							return new Move[0];
						expected-=s1;
						from+=dir*s1;
					}
					
					if ( expected <= s1 ) {
						out[count++] = new Move(from, -11,color);
						if ( count > 4 ) {
							return new Move[0];
						}
					}
					
					continue;
				} else {
					// Not doubles
					// bear off always attacks the large die first
					
					if ( expected < totalDieCount ) {
						
						// The larger die s1 is tried first as the intermediate step, then s2.
						if ( canLand(color, from+s1*dir) ) {
							
							// We can combo off the large move, so we don't need to think about the smaller one
							out[count++] = new Move(in[i].getFrom(), in[i].getFrom()+dir*s1,color);
							// Just bear off the rest
							out[count++] = new Move(in[i].getFrom()+dir*s1, -11, color);
							
							// Here we are presuming that if one move pans out we are certain it will work absolutely,
							// hence shortcuts
							continue;						
							
						} else if ( canLand(color, from+s2*dir) ) {
							// Check the smaller one for a combo
							
							// Here we only need to go to the smaller one because if that doesn't pan out then nothing will.
							out[count++] = new Move(in[i].getFrom(), in[i].getFrom()+dir*s2,color);
							out[count++] = new Move(in[i].getFrom()+dir*s2, -11, color);
							
							// So again there is a shortcut because if we can throw down one we are able to do all.
							continue;
						}
					
						
					}
				} 
				
				
				
			}
			
			if ( expected > totalDieCount ) {
				return new Move[0];
			}
			
			if ( isDoubles() ) {
				// For doubles the distance must be an exact multiple of the die. Example: 6 with
				// double 2s gives three steps.
				if ( expected % s1 == 0 && expected <= totalDieCount ) {
					int betweenFrom = in[i].getFrom(); 
					int betweenTo = from+dir*s1;
					
					for ( int divideCount = 0; divideCount < expected/s1; ++divideCount ) {
						out[count++] = new Move(betweenFrom, betweenTo, in[i].getColor());
						betweenFrom = betweenTo;
						betweenTo += dir*s1;
						if ( count > 4 )
							return new Move[0];
					}
				} else {
					return new Move[0];
				}
			} else {
				if ( expected == s1 ) {
					out[count++] = in[i];
					if ( count > 4 )
						return new Move[0];
				} else if ( expected == s2 ) {
					out[count++] = in[i];
					if ( count > 4 )
						return new Move[0];
				} else if ( expected == totalDieCount ) {
					// We'll see if we can move with the larger first then with the smaller
					
					if ( canLand(in[i].getColor(), from+dir*s1) ) {
						out[count++] = new Move(in[i].getFrom(), from+dir*s1, in[i].getColor());
						out[count++] = new Move(from+dir*s1, in[i].getTo(), in[i].getColor());
						if ( count > 4 )
							return new Move[0];
					} else if ( canLand(in[i].getColor(), from+dir*s2) ) {
						out[count++] = new Move(in[i].getFrom(), from+dir*s2, in[i].getColor());
						out[count++] = new Move(from+dir*s2, in[i].getTo(), in[i].getColor());
						if ( count > 4 )
							return new Move[0];
					}
				} else {
					return new Move[0];
				}
			}	
		}
		
		return out;
	}
	
	
	// A note on point counts - "countCheckers" doesn't require any special logic but pips
	// depend on the distance from home; the bars count as 25.
	
	public int countCheckers(char color) {
		int count = 0;
		
		for ( int i = 0; i < 26; ++i ) {
			if ( getColor(i) == color ) {
				count+=getCount(i);
			}
		}
		
		return count;
	}
	
	public int pipCount(char color) {
		int count = 0;
		
		for ( int i = 0; i < 26; ++i ) {
			if ( getColor(i) == color ) {
				count+=getCount(i)*pipDistance(color, i);
			}
		}
		
		return count;
	}
	
	/**
	 * Both bars count 25 pips. Black on point p is 24-p away, white is p+1.
	 */
	public int pipDistance(char color, int point) {
		if ( point > 23 )
			return 25;
		
		return color == 'B' ? 24-point : point+1;
	}
	
	/**
	 * Needs two or more checkers on each of points 0-5 for white or 18-23 for black, whatever
	 * their colour.
	 */
	public boolean hasPrime(char color) {
		int start = 0;
		if ( color == 'B' )
			start = 18;
		
		int end = start + 6;
		
		for ( int i = start; i < end; ++i ) {
			if ( getCount(i) < 2 )
				return false;
		}
		
		return true;
	}
	
	/**
	 * Field order here must match load; points go first, then four dice, doubles, cube value,
	 * owner and doublings.
	 */
	public void save(DataOutputStream stream) {
		for ( int i = 0; i < 26; ++i ) {
			points[i].write(stream);
		}
		
		try {
				
				for ( int i = 0; i < 4; ++i ) {
					stream.writeInt(getDie(i));
				}
				
				stream.writeBoolean(this.doubles);
				stream.writeInt(this.cubeValue);
				stream.writeChar(this.cubeOwner);
				stream.writeInt(this.doublings);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads exactly the layout save writes: 26 points, four dice ints, doubles flag, cube value,
	 * cube owner char, doublings. Changing the order in either method breaks old saved data.
	 */
	public void load(DataInputStream stream) {
		for ( int i = 0; i < 26; ++i ) {
			points[i].read(stream);
		}
		
		try {
			for ( int i = 0; i < 4; ++i ) {
				dice[i] = stream.readInt();
			}
			
			this.doubles = stream.readBoolean();
			this.cubeValue = stream.readInt();
			this.cubeOwner = stream.readChar();
			this.doublings = stream.readInt();
			
		}catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
}
