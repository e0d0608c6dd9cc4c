/*
 * Tests PointCycle, the ring of players whose cursor marks the one to move. The tests check how
 * advance wraps in each direction and after a player is removed, and how writeTo and readFrom
 * carry players, flags, cursor and direction through a byte stream.
 */
package morpheme.backgammon;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The ring of players whose cursor says whose turn it is, and how a save keeps it. */
public class PointCycleTest {
	/**
	 * Two players, the first human, with the cursor starting on the first.
	 */
	private PointCycle ring() {
		PointCycle ring = new PointCycle(new Game());
		ring.addPoint(new PlayerName("Alex", true));
		ring.addPoint(new PlayerName("Hal", false));
		return ring;
	}

	@Test
	public void theCursorWrapsEitherWay() {
		PointCycle ring = ring();
		assertEquals("Hal", ring.advance().getName());
		assertEquals("Alex", ring.advance().getName());
		// Reversed, advancing from 0 wraps to the last index, 1.
		ring.toggleDirection();
		assertEquals("Hal", ring.advance().getName());
		assertEquals(1, ring.getCursor());

		ring.toggleDirection();
		// Removing the point the cursor stands on, the last one, then advancing lands on the
		// first.
		ring.removePoint(1);
		assertEquals("the cursor stood on the removed last point", "Alex", ring.advance().getName());
	}

	@Test
	public void aSaveRestoresThePlayersTheirFlagsTheTurnAndTheDirection() throws Exception {
		PointCycle ring = ring();
		ring.setCursor((byte) 1);
		ring.toggleDirection();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ring.writeTo(new DataOutputStream(bytes));

		PointCycle loaded = new PointCycle(new Game());
		// A player added before loading is replaced, so the count comes out as the saved two.
		loaded.addPoint(new PlayerName("Someone", false));
		loaded.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(2, loaded.pointCount());
		assertEquals("Hal", loaded.currentPoint().getName());
		assertEquals(true, loaded.pointAt(0).isHuman());
		// indexOf finds the player by name even though the human flag differs.
		assertEquals(0, loaded.indexOf(new PlayerName("Alex", false)));
		// The saved reversed direction steps from 1 back to 0.
		assertEquals("backwards, as saved", "Alex", loaded.advance().getName());
	}
}
