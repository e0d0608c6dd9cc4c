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
		Thread watcher = null;
		Phone phone = Phone.start();
		final Phone p = phone;
		long end = System.currentTimeMillis() + 20000;
		while (!(p.controller.awaitingInput && p.type() == 20) && System.currentTimeMillis() < end) {
			Byte type = new Byte(p.type());
			if (!seen.contains(type)) seen.addElement(type);
			Thread.sleep(1);
		}
		phone.toMenu();
		assertTrue("splash then title: " + seen, seen.indexOf(new Byte((byte) 1)) < seen.indexOf(new Byte((byte) 2)));
		assertTrue("the title tune plays", Phone.printed.toString().contains("Melody: playing 35 notes"));
		assertTrue("the layout was read", phone.canvas.menuItemHeight > 0 && phone.canvas.pointTops[25] > 0);

		assertEquals(1, phone.controller.menuSelection);
		phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(3, phone.controller.menuSelection);
		phone.press(Phone.UP);
		assertEquals(2, phone.controller.menuSelection);
		phone.close();
	}
}
