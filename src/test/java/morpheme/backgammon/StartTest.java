/*
 * Tests the launch sequence and the line reader. The first test samples the screen type every
 * millisecond until the controller is waiting on type 20. It then checks that splash came before
 * title, that the tune was logged and that layout values were loaded. Finally, it moves the menu
 * marker.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 1: splash, title with its tune, loading, then the main menu whose marker keys 8 and 2 move. */
public class StartTest {
	@Test
	public void startsThroughSplashAndTitleToTheMainMenu() throws Exception {
		final Vector seen = new Vector();
		Phone phone = Phone.start();
		long end = System.currentTimeMillis() + 20000;
		// Records each distinct screen type in the order first seen, giving up after 20 seconds.
		while (!(phone.controller.awaitingInput && phone.type() == 20) && System.currentTimeMillis() < end) {
			Byte type = Byte.valueOf(phone.type());
			if (!seen.contains(type)) seen.addElement(type);
			Thread.sleep(1);
		}
		phone.toMenu();
		// indexOf gives -1 for an unseen type, so the assertion needs splash seen and title seen
		// later.
		int splash = seen.indexOf(Byte.valueOf((byte) 1)), title = seen.indexOf(Byte.valueOf((byte) 2));
		assertTrue("splash then title: " + seen, splash >= 0 && splash < title);
		assertTrue("the title tune plays", Phone.printed.toString().contains("Melody: playing 35 notes"));
		assertTrue("the layout was read", phone.canvas.menuItemHeight > 0 && phone.canvas.nextUp[25] > 0);

		assertEquals(1, phone.controller.menuSelection);
		phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(3, phone.controller.menuSelection);
		phone.press(Phone.UP);
		assertEquals(2, phone.controller.menuSelection);
		phone.close();
	}

	@Test(timeout = 5000)
	public void aLayoutThatCannotBeReadEndsTheLines() {
		// The missing resource yields a null stream; readLines must still return within the
		// timeout.
		assertEquals(1, new LineReader(StartTest.class.getResourceAsStream("/missing.txt")).readLines().size());
	}
}
