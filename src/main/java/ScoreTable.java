import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * ScoreTable holds the high scores, the best first, and keeps them in a
 * J2ME record store.
 */
public final class ScoreTable
{
	// members
	private String recordName;
	private String[] names;
	private int[] values;
	private int count;

	/**
	 * constructor that reads the table from the record store
	 * 
	 * @param name
	 *            name of the record store
	 * @param capacity
	 *            number of entries the table holds at most
	 */
	public ScoreTable( String name, int capacity )
	{
		recordName = name;
		names = new String[ capacity ];
		values = new int[ capacity ];
		byte[] data = CanvasUtil.loadRecord( name );
		// Without a record the table starts empty.
		if ( data == null ) return;
		DataInputStream dis = new DataInputStream( new ByteArrayInputStream( data ) );
		try
		{
			int entries = dis.readInt();
			for ( int i = 0; ( i < entries ) && ( i < capacity ); i++ )
			{
				names[ i ] = dis.readUTF();
				values[ i ] = dis.readInt();
				// count rises only after a whole entry is read, so a cut-off record keeps its
				// complete entries. Entries past capacity are ignored.
				count = i + 1;
			}
			dis.close();
		}
		catch ( Exception e )
		{
			// keep the entries read so far
		}
		return;
	}

	/**
	 * returns the number of entries
	 */
	public int size()
	{
		return count;
	}

	/**
	 * returns the name at a rank from 1 to size()
	 */
	public String getName( int rank )
	{
		// Ranks are 1-based and unchecked. Rank 0 or a rank past capacity throws; a rank between
		// size() and capacity gives null.
		return names[ rank - 1 ];
	}

	/**
	 * returns the score at a rank from 1 to size()
	 */
	public int getScore( int rank )
	{
		// As with getName, a rank past size() but within capacity gives 0.
		return values[ rank - 1 ];
	}

	/**
	 * This method returns the rank a new entry with the given score takes,
	 * below every entry with an equal or higher score.
	 * 
	 * @param score
	 *            score of the new entry
	 * @return rank from 1 or 0 if the score does not make the table
	 */
	public int slotIndex( int score )
	{
		int rank = 1;
		// Equal scores rank below: with 30 and 10 held, 11 takes rank 2 and 10 takes rank 3.
		while ( ( rank <= count ) && ( values[ rank - 1 ] >= score ) )
			rank++;
		// A rank past capacity means the score is too low for a full table.
		if ( rank > names.length ) return 0;
		return rank;
	}

	/**
	 * This method enters a name with its score at the rank the score takes.
	 * The last entry drops off a full table.
	 * 
	 * @param name
	 *            name of the new entry
	 * @param score
	 *            score of the new entry
	 */
	public void setName( String name, int score )
	{
		int rank = slotIndex( score );
		if ( rank == 0 ) return;
		// A full table keeps its count, so the shift below overwrites the last entry.
		if ( count < names.length ) count++;
		for ( int i = count - 1; i >= rank; i-- )
		{
			names[ i ] = names[ i - 1 ];
			values[ i ] = values[ i - 1 ];
		}
		names[ rank - 1 ] = name;
		values[ rank - 1 ] = score;
		return;
	}

	/**
	 * This method writes the entries to the record store.
	 */
	public void save()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( bos );
		try
		{
			// This is the layout the constructor reads: the count, then a name and a score per
			// entry.
			dos.writeInt( count );
			for ( int i = 0; i < count; i++ )
			{
				dos.writeUTF( names[ i ] );
				dos.writeInt( values[ i ] );
			}
			dos.close();
		}
		catch ( Exception e )
		{
			// writing to memory does not fail
		}
		CanvasUtil.saveRecord( recordName, bos.toByteArray() );
		return;
	}
}
