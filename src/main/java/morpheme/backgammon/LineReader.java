/*
 * Reads a byte stream either whole or line by line, where a line ends at a carriage return
 * followed by one more byte. The public atEnd flag is set once the end of the stream is hit, and
 * it is what stops the readLines and readNonEmptyLine loops. The static readResource loads a
 * classpath resource through a shared instance that is used only for its class.
 */
package morpheme.backgammon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Vector;

public class LineReader extends DataInputStream
{
	public boolean atEnd = false;
	
	public LineReader(InputStream in)
	{
		super(in);
	}
	
	private static boolean opened = false;
	private static LineReader instance = null;
	
	public static void init()
	{
		// The one-byte stream is never read; the instance only supplies getClass for resource
		// lookup.
		instance = new LineReader(new ByteArrayInputStream(new byte[] {0}));
		opened = true;
	}
	

	public static byte[] readResource(String resource) 
	{ 
		try {
			if (!opened)
				init();
			LineReader reader = new LineReader(instance.getClass().getResourceAsStream(resource));
			byte[] result = reader.readAll();
			reader.close();
			reader = null;
			System.gc();
			return result;
		} catch(Exception e) {
			// A missing resource or any other failure ends in null.
			e.printStackTrace();
			return null;
		}
	}

	public byte[] readAll() 
	{
		byte currentByte;
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		try {
			while(true) {
				// Bytes are gathered until readByte throws EOFException, which is the normal exit
				// and returns what was collected. Any other failure discards the bytes and gives
				// null.
				currentByte = readByte();
				writer.write(currentByte);
			}
		} catch(EOFException e) {
			atEnd = true;
			return writer.toByteArray();
		} catch(Exception e) {
			return null;
		}
	}
	
	public String readText() 
	{
		try {
			return new String(readAll());
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
		
	public Vector readLines() {
		try {
			Vector parts = new Vector();
			// A stream that ends right after a line break adds one last empty string: the bytes a,
			// b, CR, LF give the lines "ab" and "".
			while(!atEnd) {
				parts.addElement(readLineString());
			}
			return parts;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String[] readLineArray() {
		try {
			Vector v = readLines();
			String[] sa = new String[v.size()];
			for (int i = 0; i < sa.length; i++)
				sa[i] = (String)v.elementAt(i);
			return sa;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public byte[] readLineBytes() 
	{
		byte currentByte;
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		try {
			while (true) {
				currentByte = readByte();
				if(currentByte == 13)
					break;
				writer.write(currentByte);
			}
			readByte(); // skip the byte after the carriage return
		} catch(EOFException e) {
			atEnd = true;
		} catch(Exception e) {
			// A stream that fails ends the reading too, or readLines would never stop.
			atEnd = true;
			e.printStackTrace();
		}
		return writer.toByteArray();
	}
	
	public String readLineString() 
	{
		try {
			return new String(readLineBytes());
		} catch(Exception e) {
			e.printStackTrace();
			return "";	
		}		
	}
	
	public String readNonEmptyLine() 
	{
		String result = "";
		// At the end of the stream this returns the last line read, which may be empty.
		while(!atEnd && (result == null || result.length() == 0)) {
			result = readLineString();
		}
		return result;
	}
		
	public int readIntLine() 
	{
		try {
			// An empty or non-numeric line gives 0, the same as a line holding 0.
			return Integer.parseInt(readLineString());
		} catch(Exception e) {
			return 0;
		}
	}
	
	public boolean resourceExists(String filename) 
	{
		try {
			// getResourceAsStream gives null for a missing resource, so wrapping or closing it
			// fails and false is returned.
			DataInputStream reader = new DataInputStream(getClass().getResourceAsStream(filename));
			reader.close();
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
