package morpheme.backgammon;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A stack of count checkers of one color. ' ' marks an empty point.
 */
public  class Checker 
{	
	public int count = 0;
	public char color = ' ';
	public int position = 0;
	
	public Checker(int count, char color) 
	{
		this.count = count;
		this.color = color;
		this.position = 0;
	}
	
	public Checker(int count, char color, int position) 
	{
		this.count = count;
		this.color = color;
		this.position = position;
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
	
	public int getPosition() 
	{
		return position;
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
	 * The field order here (count, color, position) must match read().
	 */
	public void write(DataOutputStream out) {
		try {
			out.writeInt(count);
			out.writeChar(color);
			out.writeInt(position);
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	public void read(DataInputStream in) {
		try {
			count = in.readInt();
			color = in.readChar();
			position = in.readInt();
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return "(" + count + "," + color + ":" + position + ")";
	}

	public Object clone() {
		return new Checker(count, color, position);
	}
}
