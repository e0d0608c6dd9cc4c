/*
 * Plays a game against the computer through key presses on the running MIDlet. Tests reach White's
 * "Your turn" menu, edit the board under the controller's lock, and use Phone.roll to fix the
 * dice. They then move the cursor and press SELECT to pick a stone and a target, and assert on the
 * board, the dice and the text shown. Each test closes the MIDlet at the end.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 3, 4, 5, 6 and 8: a game against the computer, played by keys. */
public class GameTest {
	private Phone phone;

	@After
	public void close() throws Exception {
		phone.close();
	}

	@Test
	public void newGameSaysWhoStartsAndTheComputerPlaysItsTurn() throws Exception {
		phone = Phone.start().toMenu();
		phone.press(Phone.SELECT);
		// The screen after choosing a new game is type 5, which shows who starts.
		assertEquals(5, phone.type());
		char side = phone.controller.model.currentColor();
		assertEquals(side == 'W' ? "You start" : "Opponent starts", phone.text());

		// Repeats new games until the computer opens, so that its turn can be watched.
		phone.startWith("Opponent starts");
		String before = Phone.points(phone.board());
		phone.press(Phone.SELECT);
		assertEquals("Opponent's Turn ends", phone.text());
		assertNotEquals("the black stones moved", before, Phone.points(phone.board()));
		phone.press(Phone.SELECT);
		assertEquals("Your turn", phone.text());
		assertEquals('W', phone.controller.model.currentColor());
	}

	@Test
	public void yourTurnPicksAStoneStepsToATargetAndMoves() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		synchronized (phone.controller) {
			// Resets to the opening position, so the targets asserted below are known.
			phone.board().newGame();
		}
		// Index 0 of currentTexts is the title, so the choices start at 1.
		assertEquals("Roll dice", phone.controller.flow.currentTexts()[1]);
		assertEquals("Offer double", phone.controller.flow.currentTexts()[2]);
		// Sets the dice after the roll key so that the test knows them.
		phone.roll(3, 1);
		assertEquals(4, phone.type());
		assertEquals('W', phone.board().getColor(phone.canvas.selectedPoint));

		phone.cursorTo(23).press(Phone.SELECT);
		assertTrue("its targets are shown", phone.canvas.showingHint);
		// LEFT moves from the picked stone to its first target, 22, reached with the 1.
		phone.press(Phone.LEFT);
		assertEquals(22, phone.canvas.selectedPoint);
		phone.press(Phone.SELECT);
		assertEquals(1, phone.board().getCount(23));
		assertEquals(1, phone.board().getCount(22));
		// Die 1, the 1, is spent.
		assertEquals(-1, phone.board().getDie(1));

		// Only the 3 remains, so from 22 the one target is 19.
		phone.cursorTo(22).press(Phone.SELECT, Phone.LEFT);
		assertEquals(19, phone.canvas.selectedPoint);
		phone.press(Phone.SELECT);
		assertEquals('W', phone.board().getColor(19));
		assertTrue(phone.board().noDiceLeft());
		assertEquals("Opponent's Turn", phone.text());
		phone.press(Phone.SELECT);
		assertEquals("Opponent's Turn ends", phone.text());
	}

	@Test
	public void aMoveThatStrandsTheOtherDieIsInvalidAndAStoneWithoutTargetsSaysSo() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		synchronized (phone.controller) {
			phone.clear('W');
			phone.clear('B');
			// White stands on 7 and 1. Black holds 0 with a pair, and the rest of the black stones
			// stand on 12.
			phone.board().setPoint(7, 'W', 1);
			phone.board().setPoint(1, 'W', 1);
			phone.board().setPoint(0, 'B', 2);
			phone.board().setPoint(12, 'B', 13);
		}
		phone.roll(6, 1);
		// From 1 the 1 hits the black pair on 0, and the 6 cannot bear off while White still has a
		// stone on 7, so this stone has no targets.
		phone.cursorTo(1).press(Phone.SELECT);
		assertEquals("No moves possible for this stone", phone.text());
		phone.press(Phone.SELECT);

		// RIGHT moves the cursor onto 6, the target for the 1.
		phone.cursorTo(7).press(Phone.SELECT, Phone.RIGHT);
		assertEquals(6, phone.canvas.selectedPoint);
		phone.press(Phone.SELECT);
		// After 7 to 6, the 6 would lead to 0, which is blocked, so using the 1 first would strand
		// the 6.
		assertEquals("Invalid move!", phone.text());
		assertEquals(1, phone.board().getCount(7));
		// SELECT dismisses the message; RIGHT then moves to 1, the target for the 6.
		phone.press(Phone.SELECT, Phone.RIGHT);
		assertEquals(1, phone.canvas.selectedPoint);
		phone.press(Phone.SELECT);
		assertEquals(2, phone.board().getCount(1));
		// Every white stone is now on 1, and bearing off from 1 needs a 2, so the remaining 1
		// cannot be played.
		assertEquals("No moves possible", phone.text());
	}

	@Test
	public void aStoneOnTheBarMustEnterFirst() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		synchronized (phone.controller) {
			phone.clear('W');
			phone.clear('B');
			phone.board().setPoint(25, 'W', 1);
			phone.board().setPoint(23, 'W', 1);
			phone.board().setPoint(12, 'W', 13);
			phone.board().setPoint(0, 'B', 15);
		}
		phone.roll(3, 1);
		assertEquals(25, phone.canvas.selectedPoint);
		// While a stone is on the bar, none of the four cursor keys moves the cursor off it.
		phone.press(Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.DOWN);
		assertEquals("the cursor stays on the bar", 25, phone.canvas.selectedPoint);
		// The first target from the bar is 24 minus 1 = 23.
		phone.press(Phone.SELECT, Phone.LEFT);
		assertEquals(23, phone.canvas.selectedPoint);
		phone.press(Phone.SELECT);
		assertEquals(0, phone.board().getCount(25));
		assertEquals(2, phone.board().getCount(23));
		// The 3 is left unused, which shows that the 1 was the die spent.
		assertEquals(3, phone.board().getDie(0));
	}

	@Test
	public void bearingOffAsksFirstThenSpendsTheDieAndTheLastStoneWins() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		synchronized (phone.controller) {
			phone.clear('W');
			phone.clear('B');
			// Both white stones are home and the black ones are far away, so White may bear off.
			phone.board().setPoint(0, 'W', 1);
			phone.board().setPoint(2, 'W', 1);
			phone.board().setPoint(12, 'B', 15);
		}
		// From 2 White needs a 3; with 5 and 1 the larger 5 bears off the highest stone.
		phone.roll(5, 1);
		phone.cursorTo(2).press(Phone.SELECT);
		assertEquals("Bear Off?", phone.text());
		phone.press(Phone.SELECT);
		assertEquals(0, phone.board().getCount(2));
		assertEquals("the 5 is spent", -1, phone.board().getDie(0));
		assertEquals(1, phone.board().getDie(1));

		// The stone on 0 needs exactly the remaining 1.
		phone.cursorTo(0).press(Phone.SELECT);
		assertEquals("Bear Off?", phone.text());
		phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("No keeps the stone", 1, phone.board().getCount(0));
		assertEquals(1, phone.board().getDie(1));

		int printed = Phone.printed.size();
		// The first SELECT picks the stone on 0 again, and the second answers Yes to "Bear Off?".
		phone.press(Phone.SELECT, Phone.SELECT);
		assertEquals("You have won", phone.text());
		assertTrue("the game is over", phone.controller.model.isFinished());
		assertTrue("the winning tune", Phone.printed.toString().substring(printed).contains("Melody: playing"));
		phone.press(Phone.SELECT);
		assertEquals("Start new game?", phone.text());
		// Yes starts a new game with all fifteen white stones back on the board.
		phone.press(Phone.SELECT);
		assertTrue(phone.text().equals("You start") || phone.text().equals("Opponent starts"));
		assertEquals(15, phone.board().countCheckers('W'));
	}
}
