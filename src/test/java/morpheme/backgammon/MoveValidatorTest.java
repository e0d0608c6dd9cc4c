/*
 * Calls MoveValidator.isLegal and isLegalSequence directly on an empty board where each test
 * places stones and sets dice. White moves down and Black moves up. White's home is points 0 to 5
 * and it bears off from point p with p plus 1, while Black bears off with 24 minus p.
 * isLegalSequence checks its moves on a copy, and game.applyMoves then plays the same list on the
 * game's board.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import morpheme.backgammon.ai.AiPlayer;

/** The rules a move must keep, as MoveValidator checks them on the game's board. */
public class MoveValidatorTest {
	private Game game;
	private Board board;
	private MoveValidator validator;

	@Before
	public void emptyBoard() {
		game = new Game();
		board = game.getBoard();
		validator = game.getValidator();
		game.getTurns().addPoint(new PlayerName("Alex", true));
		game.getTurns().addPoint(new PlayerName(AiPlayer.name, false));
		// The board is emptied after the turn ring is filled, so each test starts with no stones.
		BoardTest.empty(board);
	}

	/**
	 * Checks a single move against the game's board as it stands.
	 */
	private boolean legal(int from, int to, char color) {
		return validator.isLegal(new Move(from, to, color), board);
	}

	@Test
	public void aStoneMovesForwardByOneDieOntoAnOpenPoint() {
		board.setPoint(12, 'W', 2);
		board.setPoint(3, 'B', 2);
		board.setPoint(9, 'B', 1);
		board.setDice(5, 3);
		// 12 to 7 uses the 5, and 12 to 9 with the 3 lands on a lone black stone.
		assertTrue(legal(12, 7, 'W'));
		assertTrue("a blot may be hit", legal(12, 9, 'W'));
		assertFalse("white never moves up", legal(12, 15, 'W'));
		assertFalse("no die of 4", legal(12, 8, 'W'));
		// Point 11 is empty, so there is no stone to move.
		assertFalse("an empty point", legal(11, 6, 'W'));
		// Black moves up, 3 to 6, with the 3.
		assertTrue(legal(3, 6, 'B'));
		assertFalse("black never moves down", legal(3, 0, 'B'));
		board.setPoint(7, 'B', 2);
		assertFalse("two black stones block", legal(12, 7, 'W'));
	}

	@Test
	public void aStoneOnTheBarMustEnterFirst() {
		board.setPoint(25, 'W', 1);
		board.setPoint(12, 'W', 2);
		board.setPoint(24, 'B', 1);
		board.setPoint(0, 'B', 2);
		board.setDice(4, 2);
		// The 4 exists, but White has a stone on the bar.
		assertFalse(legal(12, 8, 'W'));
		assertTrue("enters on 20 with the 4", legal(25, 20, 'W'));
		assertFalse("no die of 3", legal(25, 21, 'W'));
		assertTrue("black enters on 1 with the 2", legal(24, 1, 'B'));
		// Black also has a stone on its bar, 24.
		assertFalse(legal(0, 4, 'B'));
	}

	@Test
	public void bearingOffNeedsAllStonesHomeAndALargerDieOnlyFromTheHighestPoint() {
		board.setPoint(2, 'W', 1);
		board.setPoint(4, 'W', 1);
		board.setPoint(6, 'W', 1);
		board.setPoint(20, 'B', 2);
		board.setDice(6, 3);
		// Point 6 lies outside White's home, 0 to 5.
		assertFalse("a white stone is still on 6", legal(2, -11, 'W'));
		board.setPoint(6, ' ', 0);
		assertTrue("the exact 3", legal(2, -11, 'W'));
		board.setDice(6, 1);
		// The 6 is larger than the 3 needed from 2, but a stone on 4 is higher.
		assertFalse("the 6 may not pass the stone on 4", legal(2, -11, 'W'));
		// From 4 White needs 5, and the larger 6 may be used because 4 is the highest point.
		assertTrue("the 6 bears off the highest stone", legal(4, -11, 'W'));

		board.setPoint(19, 'B', 1);
		board.setDice(5, 1);
		// Black's stone on 20 needs 4; the 5 is larger, but 19 is farther from home, so the 5 may
		// not be used from 20.
		assertFalse("black needs a 4 or the highest point", legal(20, -11, 'B'));
		assertTrue("the exact 5", legal(19, -11, 'B'));
		board.setPoint(10, 'B', 1);
		assertFalse("a black stone is still out", legal(19, -11, 'B'));
	}

	@Test
	public void theSmallerDieMayNotStrandTheLargerOne() {
		board.setPoint(7, 'W', 1);
		board.setPoint(0, 'B', 2);
		board.setDice(6, 1);
		// After 7 to 6 the 6 would lead to 0, which Black holds.
		assertFalse("7 to 6 leaves the 6 no move", legal(7, 6, 'W'));
		assertTrue(legal(7, 1, 'W'));
		board.setPoint(1, 'B', 2);
		// Now 1 is blocked as well, so the 6 has no play from 7 before or after the 1, and the 1
		// alone is allowed.
		assertTrue("the 6 could not be played either way", legal(7, 6, 'W'));
	}

	@Test
	public void aSequenceIsCheckedMoveByMoveOnACopy() {
		board.setPoint(12, 'W', 1);
		board.setPoint(20, 'B', 2);
		board.setDice(5, 3);
		// The null at index 2 ends the list, so the move after it is never checked or played.
		Move[] both = { new Move(12, 7, 'W'), new Move(7, 4, 'W'), null, new Move(4, 0, 'W') };
		assertTrue("the second move starts where the first ends; the null ends the list", validator.isLegalSequence(both));
		assertEquals("the game's board is untouched", 1, board.getCount(12));
		// 7 to 2 needs the 5 again, which the first move has used.
		assertFalse("the 5 is spent by the first", validator.isLegalSequence(new Move[] { new Move(12, 7, 'W'), new Move(7, 2, 'W') }));
		assertTrue(game.applyMoves(both));
		assertEquals(1, board.getCount(4));
		assertTrue(board.noDiceLeft());
	}
}
