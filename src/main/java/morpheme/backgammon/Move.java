/*
 * Holds one checker move as source point, destination point and color, with -1 for an unset point.
 */
package morpheme.backgammon;

public class Move 
{
	protected int from = -1;
	protected int to = -1;
	protected char color = ' ';
	
	public Move()
	{
	}
	
	public Move(Move that)
	{
		this.from = that.from;
		this.to = that.to;
		this.color = that.color;
	}
	
	public Move(int from, int to, char color)
	{
		this.from = from;
		this.to = to;
		this.color = color;
	}
	
	public int getFrom() { return from; }
	
	public int getTo() { return to; } 
	
	public char getColor() { return color; } 
	
	public String toString()
	{
		if(from == -1 || to == -1)
			return "";
		else 
		{
			char[] result = new char[2];
			// Points become letters counted from 'a', so a move from 12 to 7 prints as "mh".
			result[0] = (char)(97+from);
			// -11 marks a checker borne off
			result[1] = (to == -11 ? ' ' : (char)(97+to));
			return new String(result);
		}
	}
}
