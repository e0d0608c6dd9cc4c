package morpheme.backgammon;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PlayerName 
{
	private String name = "";
	private boolean isComputer = false;
	
	public PlayerName(String name, boolean computer) 
	{
		this.name = name;
		this.isComputer = computer;
	}
	
	/**
	 * Two players are equal when their names match; the computer flag is not compared.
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
	
	public boolean isComputer() 
	{
		return isComputer;
	}
	
	/**
	 * Writes the name, then the flag. read() must use the same order.
	 */
	public void write(DataOutputStream out) {
		try {
			// Write player as UTF
			out.writeUTF(name);
			// Write computer as boolean
			out.writeBoolean(isComputer);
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
			// Read computer as boolean
			name.isComputer = input.readBoolean();
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		return name;
	}
}
