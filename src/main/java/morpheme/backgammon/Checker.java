/*
 * Records one board point's owner color ('W', 'B' or a space for none) and its checker count, and
 * writes or reads them on a data stream as int, char, int so a saved point comes back in the same
 * field order.
 */
package morpheme.backgammon;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public  class Checker 
{	
	public int point = 0;
	public char color = ' ';
	public int count = 0;
	
	public Checker(int point, char color) 
	{
		this.point = point;
		this.color = color;
		this.count = 0;
	}
	
	public Checker(int point, char color, int count) 
	{
		this.point = point;
		this.color = color;
		this.count = count;
	}
	
	public boolean isEmpty() 
	{
		return color == ' ';
	}
	
	public boolean isWhite() 
	{
		return color == 'W';
	}
	
	public boolean isBlack() 
	{
		return color == 'B';
	}
	
	public int getCount() 
	{
		return count;
	}
	
	public char getColor() 
	{
		return color;
	}
	
	public String asString() 
	{
		char[] array = {'a'};
		return new String(array);
	}
	
	/**
	 * The field order here (point, color, count) must match read().
	 */
	public void write(DataOutputStream out) {
		try {
			out.writeInt(point);
			out.writeChar(color);
			out.writeInt(count);
		} 
		catch(Exception e) {
			// A failed write is only printed, so the caller gets no sign that the stream is
			// incomplete.
			e.printStackTrace();
		}
	}
		
	public void read(DataInputStream in) {
		try {
			point = in.readInt();
			color = in.readChar();
			count = in.readInt();
		} 
		catch(Exception e) {
			// If reading fails midway, fields read before the failure keep their new values and
			// the rest keep their old ones.
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return "(" + point + "," + color + ":" + count + ")";
	}

	public Object clone() {
		// All three fields are primitives, so the copy shares nothing with this checker.
		return new Checker(point, color, count);
	}
}
