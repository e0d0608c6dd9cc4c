/*
 * Walks the main menu and the screens its items open on the running MIDlet. The tests check
 * menuSelection, the screen type and awaitingInput after each key press. The menu has five items
 * without a game and seven during one, and the marker wraps at both ends.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2, 9, 10, 11, 12 and 14: the main menu and what its items open. */
public class MenuTest {
	private Phone phone;

	@After
	public void close() throws Exception {
		phone.close();
	}

	@Test
	public void menuWithoutAGameHasFiveItemsAndItsMarkerWraps() throws Exception {
		phone = Phone.start().toMenu();
		// UP from the first item wraps to the last.
		phone.press(Phone.UP);
		assertEquals("Exit is the fifth item", 5, phone.controller.menuSelection);
		phone.press(Phone.DOWN);
		assertEquals(1, phone.controller.menuSelection);
	}

	@Test
	public void helpShowsFivePagesOnePerKeyThenTheMenu() throws Exception {
		phone = Phone.start().toMenu();
		// DOWN then SELECT opens Help, the second item.
		phone.press(Phone.DOWN, Phone.SELECT);
		for (int page = 13; page <= 17; page++) {
			assertEquals(page, phone.type());
			// No menu takes input while a page shows; SELECT moves on to the next page.
			assertFalse(phone.controller.awaitingInput);
			phone.press(Phone.SELECT);
		}
		assertEquals(20, phone.type());
		assertTrue(phone.controller.awaitingInput);
	}

	@Test
	public void creditsShowUntilAKeyThenTheMenu() throws Exception {
		phone = Phone.start().toMenu();
		// The third item opens the screen of type 19.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(19, phone.type());
		phone.press(Phone.SELECT);
		assertEquals(20, phone.type());
		assertTrue(phone.controller.awaitingInput);
	}

	@Test
	public void musicItemTurnsTheTunesOffAndOn() throws Exception {
		phone = Phone.start().toMenu();
		assertTrue(phone.controller.soundEnabled);
		// From item 1, UP wraps to 5 and then reaches 4, the music item.
		phone.press(Phone.UP, Phone.UP, Phone.SELECT);
		assertFalse(phone.controller.soundEnabled);
		int before = Phone.printed.size();
		// Calls playSound directly to check that nothing is printed while music is off.
		phone.controller.playSound(1);
		assertEquals("no tune while music is off", before, Phone.printed.size());
		// The marker stays on the music item, so SELECT switches music back on.
		phone.press(Phone.SELECT);
		assertTrue(phone.controller.soundEnabled);
		assertTrue(phone.controller.awaitingInput);
	}

	@Test
	public void exitClosesTheMidlet() throws Exception {
		phone = Phone.start().toMenu();
		// UP wraps to item 5, Exit.
		phone.press(Phone.UP, Phone.SELECT);
		assertTrue("the game thread stops", phone.controller.isStopped());
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void backDuringYourTurnOpensTheGameMenuThenContinueAndNewGame() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		// SELECT on "Roll dice" shows the type 4 screen.
		phone.press(Phone.SELECT);
		assertEquals(4, phone.type());
		assertTrue(phone.controller.humanTurn);
		String before = Phone.points(phone.board());

		phone.press(Phone.BACK);
		assertTrue(phone.controller.awaitingInput);
		assertEquals(20, phone.type());
		// UP wraps to the last item, which is 7 while a game is running.
		phone.press(Phone.UP);
		assertEquals("seven items during a game", 7, phone.controller.menuSelection);
		// DOWN wraps to item 1, Continue, which returns to the board with the same stones.
		phone.press(Phone.DOWN, Phone.SELECT);
		assertFalse("Continue", phone.controller.awaitingInput);
		assertEquals(4, phone.type());
		assertTrue(phone.controller.humanTurn);
		assertEquals(before, Phone.points(phone.board()));

		// BACK opens the menu again; DOWN and SELECT choose the second item, which asks before
		// starting a new game.
		phone.press(Phone.BACK, Phone.DOWN, Phone.SELECT);
		assertEquals("Start new game?", phone.text());
		phone.press(Phone.SELECT);
		assertTrue(phone.text(), phone.text().equals("You start") || phone.text().equals("Opponent starts"));
		assertEquals("a fresh board", Phone.points(new Board()), Phone.points(phone.board()));
	}
}
