/*
 * Tests MessageQueue directly against the running MIDlet's controller. The queue is started with a
 * type 4 screen, and the tests check what becomes current as messages, menus and timed screens are
 * added and dismissed with back or advanceTimed. They also check how choices are moved through.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The queue of screens: what shows now, what an added message or menu does to it, and choices. */
public class MessageQueueTest {
	private static Phone phone;
	private MessageQueue queue;

	@BeforeClass
	public static void startTheMidlet() throws Exception {
		// One MIDlet serves the whole class, since each queue only needs its controller.
		phone = Phone.start().toMenu();
	}

	@AfterClass
	public static void close() throws Exception {
		phone.close();
	}

	@Before
	public void newQueue() {
		queue = new MessageQueue(phone.controller);
		// Queues a type 4 screen, and advanceTimed makes it current, so every test starts from
		// that screen.
		queue.addType((byte) 4);
		queue.advanceTimed();
	}

	@Test
	public void aMessageAddedWhileAnotherWaitsComesAfterIt() {
		queue.addText("first", (byte) 1);
		queue.addMenu(new String[] { "Start new game?", "Yes", "No" }, (byte) 3);
		assertEquals("first", queue.currentText());
		// Dismissing the message shows the menu that was queued behind it.
		queue.back();
		assertEquals(MessageQueue.TYPE_ACTION, queue.currentType());
		assertEquals("Start new game?", queue.currentText());
		// The level byte given to addMenu is kept.
		assertEquals(3, queue.currentLevelOf());
		queue.back();
		assertEquals(4, queue.currentType());
	}

	@Test
	public void aTimedScreenWaitsItsSeconds() throws Exception {
		// 50 ms is short of the one second given, so type 4 is still current after advanceTimed.
		queue.addTimed((byte) 13, 1);
		Thread.sleep(50);
		queue.advanceTimed();
		assertEquals(4, queue.currentType());
	}

	@Test
	public void choicesWrapWithoutTheTitle() {
		queue.addMenu(new String[] { "Your turn", "Roll dice", "Offer double" }, (byte) 0);
		assertEquals(0, queue.selectedIndex());
		// Indexes count only the choices, not the title; stepping back from 0 wraps to 1, the last
		// choice.
		queue.previousChoice();
		assertEquals(1, queue.selectedIndex());
		assertEquals("Offer double", queue.selectedText());
		queue.nextChoice();
		assertEquals(0, queue.selectedIndex());
	}

	@Test
	public void aHelpPageClearsTheQueueAndAPlayScreenWithNothingLeftDoesToo() {
		queue.addText("first", (byte) 1);
		// Making the type 13 screen current drops the queued "first" message, so back returns
		// straight to type 4.
		queue.addType((byte) 13);
		queue.advanceTimed();
		assertEquals(13, queue.currentType());
		queue.back();
		assertEquals("only the opening menu is left", 4, queue.currentType());

		queue.addType((byte) 4);
		queue.advanceTimed();
		// Back on a type 4 screen with nothing queued leaves type 0.
		queue.back();
		assertEquals(0, queue.currentType());
	}
}
