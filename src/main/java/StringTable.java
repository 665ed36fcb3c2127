/*
 * Loads a keyed table of strings from a resource and looks values up by key. Each byte read is
 * taken as one char: a record starts at '#', its key runs to ':', a newline or the next '#', and
 * its value runs to the next '#' with newlines removed. For "#title:Drag Race\n#" the key is
 * "title" and the value "Drag Race".
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class StringTable {

	private Vector keys = new Vector();
	private Vector values = new Vector();

	public StringTable(String filename) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(this.getClass().getResourceAsStream(filename));
			int c = in.read();
			String key = "";
			String value = "";
			while (c != -1) {
				key = "";
				value = "";
				while ((c != -1) && (c != 35)) {
					c = in.read();
				}
				c = in.read();
				while ((c != -1) && (c != 58) && (c != 10) && (c != 35)) {
					key = key + (char)c;
					c = in.read();
				}
				if (key.trim().length() > 0) {
					c = in.read();
					while ((c != -1) && (c != 35)) {
						if (c != 10) {
							value = value + (char)c;
						}
						c = in.read();
					}
					// Keys are stored lower-cased and both parts trimmed; records with a blank key
					// are skipped.
					keys.addElement(key.toLowerCase().trim());
					values.addElement(value.trim());
				}
			}
		}
		catch(Exception ex) {
		}
		finally {
			try {
				in.close();
			}
			catch(Exception ex) {
			}
		}
	}

	/**
	 * Matching ignores case but not surrounding spaces; the first record with a key wins, and a
	 * missing or null key gives null.
	 */
	public final String lookup(String key) {
		try {
			return (String)values.elementAt(keys.indexOf(key.toLowerCase()));
		}
		catch(Exception ex) {
			return null;
		}
	}
}
