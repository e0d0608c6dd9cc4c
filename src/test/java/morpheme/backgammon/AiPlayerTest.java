/*
 * Checks that the computer's chosen moves are legal and use up its dice, and that choosing them
 * leaves the game's board unchanged. Each test builds a fresh Game whose turn ring holds a human
 * and the computer. It sets up a position and dice, then applies the returned moves through the
 * game so that the game's own rules judge them.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import morpheme.backgammon.ai.AiPlayer;

/** The computer's plan: legal moves that spend its dice, made on a copy of the game's board. */
public class AiPlayerTest {
	private Game game;
	private Board board;

	@Before
	public void blackToMove() {
		game = new Game();
		board = game.getBoard();
		game.getTurns().addPoint(new PlayerName("Alex", true));
		game.getTurns().addPoint(new PlayerName(AiPlayer.name, false));
		// Cursor 1 is the second player added, the computer (flag false), so it is the side to
		// move.
		game.getTurns().setCursor((byte) 1);
	}

	/**
	 * Counts entries up to the first null or the end of the array, because the move array is read
	 * as ending at its first null.
	 */
	private int count(Move[] moves) {
		int n = 0;
		while (n < moves.length && moves[n] != null)
			n++;
		return n;
	}

	@Test(timeout = 10000)
	public void theOpeningPlanIsLegalAndLeavesTheGamesBoardAlone() {
		board.setDice(6, 5);
		// Snapshot of every point, so the next assertion can show that chooseMoves worked on a
		// copy.
		String before = Phone.points(board);
		Move[] moves = new AiPlayer(game).chooseMoves();
		assertEquals(before, Phone.points(board));
		assertEquals(2, count(moves));
		assertTrue(game.applyMoves(moves));
		assertTrue(board.noDiceLeft());
	}

	@Test(timeout = 10000)
	public void itRunsNoStoneOffAPairThatWhiteStandsJustAheadOf() {
		BoardTest.empty(board);
		board.setPoint(1, 'B', 2);
		board.setPoint(23, 'B', 13);
		board.setPoint(0, 'W', 13);
		board.setPoint(2, 'W', 1);
		board.setPoint(5, 'W', 1);
		// With 3 and 2, the assertion below holds only if both black stones leave point 1; moving
		// one would leave a blot there.
		board.setDice(3, 2);
		assertTrue(game.applyMoves(new AiPlayer(game).chooseMoves()));
		assertEquals("no blot is left behind on 1", 0, board.getCount(1));
	}

	@Test(timeout = 10000)
	public void itBearsOffWithLargerDiceToTheLastStone() {
		BoardTest.empty(board);
		board.setPoint(5, 'W', 15);
		board.setPoint(21, 'B', 1);
		board.setPoint(22, 'B', 1);
		// Black bears off from 22 with a 2 and from 21 with a 3, since its off distance is 24
		// minus the point. Both dice are larger, so each must bear off the highest remaining stone
		// in turn.
		board.setDice(6, 5);
		Move[] moves = new AiPlayer(game).chooseMoves();
		assertEquals(2, count(moves));
		assertTrue(game.applyMoves(moves));
		assertEquals(0, board.countCheckers('B'));
	}
}
