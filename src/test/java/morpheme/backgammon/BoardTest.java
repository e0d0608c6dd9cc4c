/*
 * Tests the Board rules that the game and computer rely on: copying, applying moves, spending
 * dice, listing targets and splitting moves into single-die steps. Points 0 to 23 are the playing
 * points, and White moves down while Black moves up. A hit black stone lands on 24 and a white one
 * on 25; Black enters at die minus 1 and White at 24 minus die. A spent die reads -1 from getDie,
 * and the target -11 bears a stone off.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Rules of the board that the jobs rest on: copies, dice spent by moves, targets and expansion. */
public class BoardTest {
	/**
	 * Returns a new board with no stones, for tests that place their own.
	 */
	private static Board empty() {
		return empty(new Board());
	}

	/** Takes every stone off the board. */
	static Board empty(Board board) {
		// Covers all 26 slots, including both bars, 24 and 25.
		for (int point = 0; point < 26; point++)
			board.setPoint(point, ' ', 0);
		return board;
	}

	/**
	 * Lists targets in the order legalMovesFrom returns them; the first entry is the starting
	 * point itself.
	 */
	private static String targets(Vector moves) {
		String text = "";
		for (int i = 0; i < moves.size(); i++)
			text += ((Move) moves.elementAt(i)).getTo() + " ";
		return text.trim();
	}

	@Test
	public void aCopyKeepsEveryPointsColourAndCountAndTheDiceAndCube() {
		Board board = new Board();
		board.setPoint(25, 'W', 2);
		board.setDice(4, 4);
		board.doubleCube();
		Board copy = new Board(board);
		assertEquals(Phone.points(board), Phone.points(copy));
		assertEquals(board.toString(), copy.toString());
		// The opening board has two white stones on 23, so moving one on the copy must leave the
		// original at 2.
		copy.applyMove(new Move(23, 19, 'W'));
		assertEquals("the copy is its own", 2, board.getCount(23));
	}

	@Test
	public void whiteBearingOffSpendsTheExactDieOrElseALargerOne() {
		Board board = empty();
		board.setPoint(2, 'W', 2);
		board.setPoint(20, 'B', 1);
		board.setDice(3, 1);
		// White bears off from 2 with exactly a 3 (point plus 1), so die 0, the 3, is spent and
		// the 1 stays.
		board.applyMove(new Move(2, -11, 'W'));
		assertEquals(1, board.getCount(2));
		assertEquals(-1, board.getDie(0));
		assertEquals(1, board.getDie(1));

		board.setDice(5, 1);
		// With no 3 the larger 5 is used, because 2 is White's highest point.
		board.applyMove(new Move(2, -11, 'W'));
		assertEquals(0, board.getCount(2));
		assertEquals("the 5 is spent", -1, board.getDie(0));
		assertEquals(1, board.getDie(1));
	}

	@Test
	public void blackBearingOffSpendsTheExactDieOrElseALargerOne() {
		Board board = empty();
		board.setPoint(21, 'B', 2);
		board.setPoint(3, 'W', 1);
		board.setDice(6, 3);
		// Black's stone on 21 needs 24 minus 21 = 3, so the exact die 1 is spent and the 6 stays.
		board.applyMove(new Move(21, -11, 'B'));
		assertEquals(1, board.getCount(21));
		assertEquals(6, board.getDie(0));
		assertEquals(-1, board.getDie(1));

		board.setDice(2, 6);
		// The 2 is too small, so the 6 bears the stone off.
		board.applyMove(new Move(21, -11, 'B'));
		assertEquals(0, board.getCount(21));
		assertEquals(2, board.getDie(0));
		assertEquals("the 6 is spent", -1, board.getDie(1));
	}

	@Test
	public void aHitSendsTheBlotToItsBarAndEnteringSpendsTheDie() {
		Board board = new Board();
		board.setPoint(20, 'B', 1);
		board.setDice(3, 1);
		// The 3 takes White from 23 onto the black blot on 20 and sends that blot to Black's bar,
		// 24.
		board.applyMove(new Move(23, 20, 'W'));
		assertEquals('W', board.getColor(20));
		assertEquals(1, board.getCount(24));
		assertEquals(-1, board.getDie(0));

		board.setDice(3, 1);
		// Black enters on 3 minus 1 = 2, so the 3 is the die spent.
		board.applyMove(new Move(24, 2, 'B'));
		assertEquals(0, board.getCount(24));
		assertEquals(1, board.getCount(2));
		assertEquals(-1, board.getDie(0));
	}

	@Test
	public void legalTargetsLeaveOutBlockedPointsAndCombineTheDice() {
		Board board = new Board();
		board.setDice(3, 1);
		// From 23 with 3 and 1: 22 by the 1, 20 by the 3, and 19 by both.
		assertEquals("itself, one die, the other, both", "23 22 20 19", targets(board.legalMovesFrom(23, 'W')));
		board.setDice(5, 1);
		// The 1 reaches 22 and the 5 from there reaches 17, so the combined target stays legal
		// even though the direct 5 is blocked.
		assertEquals("18 holds five black stones; 17 is reached through 22", "23 22 17", targets(board.legalMovesFrom(23, 'W')));
		board.setDice(2, 2);
		// A double gives four steps of 2 from 12, each target one step further on.
		assertEquals("doubles step on", "12 10 8 6 4", targets(board.legalMovesFrom(12, 'W')));
		board.setDice(4, 3);
		// White enters on 24 minus 3 = 21 and 24 minus 4 = 20, and with both dice goes on to 17.
		assertEquals("from the bar", "25 21 20 17", targets(board.legalMovesFrom(25, 'W')));
	}

	@Test
	public void aTargetFromTheBarIsReachedFromThatBar() {
		Board board = empty();
		board.setPoint(24, 'B', 1);
		board.setPoint(25, 'W', 1);
		board.setDice(4, 3);
		// Tries Black's bar, 24, and White's bar, 25, each with its own colour.
		for (int bar = 24; bar < 26; bar++) {
			Vector moves = board.legalMovesFrom(bar, bar == 24 ? 'B' : 'W');
			// Starts at index 1 to skip the first entry, the origin itself. Each target is
			// expanded and played on its own copy so that the tries do not affect one another.
			for (int i = 1; i < moves.size(); i++) {
				Board copy = new Board(board);
				Move[] steps = copy.expandMoves(new Move[] { (Move) moves.elementAt(i) });
				for (int step = 0; step < steps.length && steps[step] != null; step++)
					copy.applyMove(steps[step]);
				assertEquals("the stone left bar " + bar, 0, copy.getCount(bar));
				assertTrue("a die is spent", copy.getDie(0) == -1 || copy.getDie(1) == -1);
			}
		}
	}

	@Test
	public void expandSplitsACombinedMoveIntoSingleDieSteps() {
		Board board = new Board();
		board.setDice(6, 1);
		Move[] steps = board.expandMoves(new Move[] { new Move(12, 5, 'W') });
		// The combined 7 is split as the larger die first, 12 to 6, then the 1 from 6 to 5.
		assertEquals("12 to 6 with the larger die first, then 6 to 5", "12-6 6-5", steps(steps));
		board.setDice(2, 2);
		// Under 2-2 a 6-point move becomes three 2-steps.
		assertEquals("12-10 10-8 8-6", steps(board.expandMoves(new Move[] { new Move(12, 6, 'W') })));
		board.setDice(6, 1);
		// Neither 6, 1 nor 7 makes the distance 4, so the result is an empty array.
		assertEquals("no die makes 4", 0, board.expandMoves(new Move[] { new Move(12, 8, 'W') }).length);
	}

	/**
	 * Renders steps as from-to pairs, stopping at the first null.
	 */
	private static String steps(Move[] moves) {
		String text = "";
		for (int i = 0; i < moves.length && moves[i] != null; i++)
			text += moves[i].getFrom() + "-" + moves[i].getTo() + " ";
		return text.trim();
	}

	@Test
	public void aStoneOnTheBarThatCannotEnterLeavesNoLegalMove() {
		Board board = empty();
		board.setPoint(25, 'W', 1);
		board.setPoint(5, 'W', 14);
		// Black pairs on 18 to 23 cover every point White can enter on (24 minus die), so the
		// stone on the bar has no move.
		for (int point = 18; point < 24; point++)
			board.setPoint(point, 'B', 2);
		board.setDice(4, 2);
		assertFalse(board.hasLegalMove('W'));
		// One black stone on 20 can be hit, and the 4 enters there (24 minus 4).
		board.setPoint(20, 'B', 1);
		assertTrue("a blot on the entry point", board.hasLegalMove('W'));
	}
}
