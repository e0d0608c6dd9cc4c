package morpheme.backgammon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Ordered ring of players with a cursor that steps forwards or backwards and wraps at either end;
 * a saved cursor lets a caller return to an earlier position.
 */
public class PointCycle {

	private Vector points;
	/**
	 * Byte-sized, so indexOf and positionOf results beyond 127 would not fit; a missing player
	 * gives -1.
	 */
	private byte cursor;
	private byte savedCursor;
	private boolean reversed;
	private Game game;
	private int count;
	
	public PointCycle(Game g) {
		this.game = g;
		this.points = new Vector();
		this.cursor = 0;
		this.reversed = false;
	}
	
	/*
	 * Add a point to the cycle
	 */
	public void addPoint(PlayerName p) {
		points.addElement(p);
	}
	
	/*
	 * Change the pointCycle direction
	 * */
	public void toggleDirection() {
		reversed = !reversed;
	}
	
	public byte getCursor() {
		return cursor;
	}
	
	/*
	 * Returns the index of the p in the point Cycle
	 * */
	public byte indexOf(PlayerName p) {
		return (byte) points.indexOf(p);
	}
	
	/*
	 * Return current point on the cycle
	 * */
	public PlayerName currentPoint() {
		// Throws if the cycle is empty or the cursor was set past the last point.
		return (PlayerName) points.elementAt(cursor);
	}
	
	
	public PlayerName pointAt(int position) {
		return (PlayerName)points.elementAt(position);
	}
	
	public synchronized boolean hasTwoPoints() {
		return ( points.size()==2? true:false );
	}
	
	/**
	 * @return the count
	 */
	public int pointCount() {
		return points.size();
	}
	
	/*
	 * Move the cursor one step in the current direction, wrapping around,
	 * and return the point it lands on
	 * */
	public PlayerName advance() {
		// Forward step wraps from size-1 to 0; with three points the cursor goes 2 to 0.
		if(!reversed) {
			cursor++;
			if(cursor>=points.size()) {
				cursor = 0;
			}
			return (PlayerName)points.elementAt(cursor);
		}
		// Backward step wraps from 0 to size-1; with three points the cursor goes 0 to 2.
		cursor--;
		if(cursor==-1) {
			cursor = (byte)(points.size()-1);
		}
		return (PlayerName)points.elementAt(cursor);
	}
	
	public void setSavedCursor(byte b) {
		savedCursor = b;
	}
	
	/*
	 * Reset the cursor to the savedCursor
	 * */
	public void restoreCursor() {
		cursor = savedCursor;
	}

	/*
	 * Indicate whether the cursor is at the savedCursor
	 * */
	public boolean atSavedCursor() {
		return cursor==savedCursor;
	}
	
	/**@return the savedCursor */
	public byte getSavedCursor() {
		return savedCursor;
	}

	/*
	 * Remove a point from the point cycle 
	 * */
	public void removePoint(int pos) {
		// Removing a point does not adjust the cursor or savedCursor, so they may now refer to a
		// different point or run past the end.
		points.removeElementAt(pos);
	}

	public void setCursor(byte cursor) {
		this.cursor = cursor;
	}

	public byte positionOf(PlayerName pName) {
		return (byte)points.indexOf(pName);
	}


	/*
	 * Write the pointcycle onto a stream
	 * */
	public void writeTo(DataOutputStream os) {
		 // Layout is an int count, each point, the cursor byte and the direction flag; readFrom
		 // must read in the same order. savedCursor is not written.
		 count = points.size();
		try {
			os.writeInt(count);
			for(int i = 0; i<count; i++) {
				((PlayerName)points.elementAt(i)).write(os);
			}
			os.writeByte(cursor);
			os.writeBoolean(reversed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Rebuild a point cycle from a stream
	 * */
	public void readFrom(DataInputStream is) {
		try {
			count = is.readInt();
			// A fresh vector replaces the old contents, so points from before the read are
			// discarded even if the read fails part way.
			points = new Vector();
			for(int i = 0; i<count;i++) {
				points.addElement(PlayerName.read(is));
			}
			cursor = is.readByte();
			reversed = is.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
