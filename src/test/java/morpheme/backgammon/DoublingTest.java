/*
 * Drives the running MIDlet through Phone's key presses to test doubling. On the "Your turn" menu,
 * DOWN then SELECT offers a double, and the computer takes or refuses it depending on the
 * position. A separate helper builds a position in which White cannot move, so that the computer
 * is the one to offer. Edits to the board are made while holding the controller's lock so that the
 * game loop cannot run between them.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 7, doubling both ways, and job 8's lost game with "Start new game?" No. */
public class DoublingTest {
	private Phone phone;

	@After
	public void close() throws Exception {
		// Closes the MIDlet after each test so that the next Phone.start runs a fresh one.
		phone.close();
	}

	@Test
	public void youDoubleAndTheComputerTakesTheCube() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		// DOWN moves from "Roll dice" to "Offer double"; SELECT offers.
		phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("You offered a cube value of 2. Your opponent accepts.", phone.text());
		assertEquals(2, phone.board().getCubeValue());
		// Black, the computer, now owns the cube.
		assertEquals('B', phone.board().getCubeOwner());
		phone.press(Phone.SELECT);
		assertEquals("Your turn", phone.text());
		// Only the title and "Roll dice" remain; the menu no longer offers a double.
		assertEquals("no more doubling while the computer holds the cube", 2, phone.controller.flow.currentTexts().length);
	}

	@Test
	public void youDoubleAndTheComputerConcedes() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		synchronized (phone.controller) {
			phone.clear('W');
			phone.clear('B');
			// All fifteen white stones are on 0 and all fifteen black ones on 18; the computer
			// refuses this double.
			phone.board().setPoint(0, 'W', 15);
			phone.board().setPoint(18, 'B', 15);
		}
		phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("You offered a cube value of 2. Your opponent refuses and concedes the game.", phone.text());
		phone.press(Phone.SELECT);
		assertEquals("You have won", phone.text());
		phone.press(Phone.SELECT);
		assertEquals("Start new game?", phone.text());
	}

	/** White stands on the bar against Black's closed board: it can't move, and the computer doubles. */
	private void toTheComputersDouble() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		synchronized (phone.controller) {
			phone.clear('W');
			phone.clear('B');
			// Fifteen white stones on White's bar. Black holds 18 to 22 with two each and 23 with
			// five, so all fifteen stones block every entry point.
			phone.board().setPoint(25, 'W', 15);
			for (int point = 18; point < 23; point++)
				phone.board().setPoint(point, 'B', 2);
			phone.board().setPoint(23, 'B', 5);
		}
		// SELECT rolls, and no roll can enter a stone.
		phone.press(Phone.SELECT);
		assertEquals("No moves possible", phone.text());
		phone.press(Phone.SELECT);
		assertEquals("Opponent offers a double of 2", phone.text());
	}

	@Test
	public void theComputerDoublesAndYouAccept() throws Exception {
		toTheComputersDouble();
		phone.press(Phone.SELECT);
		assertEquals("Double accepted", phone.text());
		assertEquals(2, phone.board().getCubeValue());
		assertEquals('W', phone.board().getCubeOwner());
		phone.press(Phone.SELECT);
		assertEquals("the computer plays on", "Opponent's Turn ends", phone.text());
	}

	@Test
	public void theComputerDoublesAndYouDeclineAndLose() throws Exception {
		toTheComputersDouble();
		// Remembers how much output exists, so that only the lines printed after this point are
		// searched for the tune.
		int printed = Phone.printed.size();
		phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("Double rejected", phone.text());
		phone.press(Phone.SELECT);
		assertEquals("You have lost", phone.text());
		assertTrue("the losing tune", Phone.printed.toString().substring(printed).contains("Melody: playing"));
		phone.press(Phone.SELECT);
		assertEquals("Start new game?", phone.text());
		// DOWN picks No on "Start new game?".
		phone.press(Phone.DOWN, Phone.SELECT);
		assertTrue("No opens the main menu", phone.controller.awaitingInput);
		// Type 20 is the screen that Phone.toMenu waits for as the main menu.
		assertEquals(20, phone.type());
		assertEquals(false, phone.controller.gameInProgress);
	}
}
