/*
 * Tests the save, load, pause and resume paths through the Phone harness. One test saves mid-turn
 * with edited checkers and a doubled cube, relaunches, loads, and checks that every part comes
 * back and that the save is then gone. Another test hides the canvas behind a Form and waits for a
 * save to appear, then disappear once the canvas returns. A third pauses and restarts the MIDlet
 * and checks that the controller stops, then resumes at the same selected point.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13, Save and Exit then Load, and job 15, pause and resume by the phone. */
public class SaveTest {
	/**
	 * Each test assigns its Phone here so close() can shut it down after the test.
	 */
	private Phone phone;

	@After
	public void close() throws Exception {
		phone.close();
	}

	@Test
	public void saveAndExitThenLoadRestoresTheGameOnce() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		phone.roll(4, 2);
		// Holds the controller's lock so these board edits do not interleave with code that
		// synchronizes on it.
		synchronized (phone.controller) {
			phone.board().setPoint(10, 'B', 1);
			phone.board().doubleCube();
			phone.board().setCubeOwner('B');
		}
		// Records the points before saving, to compare with the loaded board.
		String board = Phone.points(phone.board());
		phone.press(Phone.BACK, Phone.UP, Phone.UP, Phone.SELECT);
		assertNotSame("Save and Exit closes the MIDlet", phone.midlet, MIDletBridge.getCurrentMIDlet());

		phone = Phone.restart().toMenu();
		// From the first item, UP lands on 6, so the menu now has six items.
		phone.press(Phone.UP);
		assertEquals("six items with a save: Load is there", 6, phone.controller.menuSelection);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(board, Phone.points(phone.board()));
		assertEquals(4, phone.board().getDie(0));
		assertEquals(2, phone.board().getDie(1));
		assertEquals(2, phone.board().getCubeValue());
		assertEquals('B', phone.board().getCubeOwner());
		assertEquals('W', phone.controller.model.currentColor());
		assertTrue(phone.controller.humanTurn);
		assertEquals(4, phone.type());
		// Loading consumes the save.
		assertFalse("the save is used once", phone.controller.hasSavedGame());
	}

	@Test
	public void hidingTheScreenDuringYourTurnSavesAndShowingItAgainDropsTheSave() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		phone.roll(4, 2);
		// Showing a Form takes the canvas off screen, as an incoming call would.
		phone.midlet.display.setCurrent(new Form("Incoming call"));
		// The save happens asynchronously, so this polls instead of checking once.
		Phone.waitFor("the save", new Phone.Condition() { boolean holds() { return phone.controller.hasSavedGame(); } });
		phone.midlet.display.setCurrent(phone.canvas);
		Phone.waitFor("the save dropped", new Phone.Condition() { boolean holds() { return !phone.controller.hasSavedGame(); } });
	}

	@Test
	public void pauseStopsTheGameThreadAndResumeGoesOnWhereItWas() throws Exception {
		phone = Phone.start().toMenu().toYourTurn();
		phone.roll(4, 2);
		int point = phone.canvas.selectedPoint;
		// Calls pauseApp() the way the platform would.
		MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		assertTrue(phone.controller.isStopped());
		MIDletBridge.getMIDletAccess(phone.midlet).startApp();
		assertFalse(phone.controller.isStopped());
		assertEquals(4, phone.type());
		assertEquals(point, phone.canvas.selectedPoint);
		// A hint appearing proves that key presses are handled again after resume.
		phone.press(Phone.SELECT);
		assertTrue("keys work again", phone.canvas.showingHint);
	}
}
