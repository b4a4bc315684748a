/*
 * Keeps one high-score record, a score and a name, stored as an int followed by a length-prefixed
 * byte string through Util.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreEntry implements Storable
{
	public int score;
	public String name;
	
	public ScoreEntry() {name = new String();}
	
	//FUNCION newInstance  //para crear una nueva instancia
	public Storable newInstance()
	{
		return new ScoreEntry();
	}
	
	//FUNCION matches // indica si este puntaje supera al otro
	public boolean matches(Storable comparand)
	{
		// True only for a strictly higher score, so an equal score gives false; a non-ScoreEntry
		// argument throws ClassCastException.
		ScoreEntry scoreEntry = (ScoreEntry) comparand;
		return score > scoreEntry.score;
	}

    public void write(DataOutputStream out)
    {
        // Any exception here is caught and dropped, so callers see no error, while read passes
        // IOException up.
        try
        {
            out.writeInt(score);
            Util.writeString(out, name);
        }

        catch (Exception e) { }
    }

    public void read(DataInputStream in) throws IOException
    {
		score = in.readInt();
		name = Util.readString(in);
    }
    
}
