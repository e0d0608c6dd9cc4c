package morpheme.backgammon;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PlayerName 
{
	private String name = "";
	private boolean isHuman = false;
	
	public PlayerName(String name, boolean human) 
	{
		this.name = name;
		this.isHuman = human;
	}
	
	/**
	 * Two players are equal when their names match; the human flag is not compared.
	 */
	public boolean equals(Object that) 
	{
		if(that != null && that instanceof PlayerName)
			return ((PlayerName)that).getName().equals(getName());
		else
			return false;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public boolean isHuman() 
	{
		return isHuman;
	}
	
	/**
	 * Writes the name, then the flag. read() must use the same order.
	 */
	public void write(DataOutputStream out) {
		try {
			// Write player as UTF
			out.writeUTF(name);
			// Write human as boolean
			out.writeBoolean(isHuman);
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On a read error the fields read so far are kept and the rest keep their defaults ("" and
	 * false).
	 */
	public static PlayerName read(DataInputStream input) {
		PlayerName name = new PlayerName("", false);
		try {
			// Read player as UTF
			name.name = input.readUTF();
			// Read human as boolean
			name.isHuman = input.readBoolean();
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		return name;
	}
}
