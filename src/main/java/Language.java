import java.util.Hashtable;
import java.util.Vector;

/**
 * Language reads the list of languages and the texts of the chosen one.
 * The list (for example "/t") holds a language name a line, the texts of
 * language number i stand in the list's name followed by i ("/t0", "/t1")
 * as key=value lines. Both are UTF-8 text that begins with a byte-order mark.
 */
public final class Language
{
	// the language loaded first and preselected in the language menu
	public static int defaultIndex = 0;

	// members
	private static String basePath;
	private static Vector languageNames = new Vector();
	private static Hashtable texts = new Hashtable();
	private static String current;

	/**
	 * constructor that reads the list of languages and loads the default one
	 * 
	 * @param path
	 *            resource name of the list of languages
	 */
	public Language( String path )
	{
		// The list and the texts are static, so a second Language replaces them for every caller.
		basePath = path;
		languageNames = readLines( path );
		// With too few names nothing loads, and getString then returns each key unchanged.
		if ( languageNames.size() > defaultIndex )
			load( (String) languageNames.elementAt( defaultIndex ) );
		return;
	}

	/**
	 * This method reads a text resource and returns its lines that are not
	 * empty.
	 * 
	 * @param name
	 *            resource name of the text
	 * @return vector of lines
	 */
	private static Vector readLines( String name )
	{
		Vector lines = new Vector();
		String text = CanvasUtil.readUtfBytes( CanvasUtil.loadResource( name ) );
		if ( text == null ) return lines;
		// the first character is the space that replaced the byte-order mark
		int start = 1;
		while ( start < text.length() )
		{
			// Only '\n' ends a line, so a '\r' before it stays in the text; a last line without
			// '\n' runs to the end.
			int end = text.indexOf( '\n', start );
			if ( end < 0 ) end = text.length();
			// Empty lines are skipped.
			if ( end > start ) lines.addElement( text.substring( start, end ) );
			start = end + 1;
		}
		return lines;
	}

	/**
	 * returns the number of languages
	 */
	public static int count()
	{
		return languageNames.size();
	}

	/**
	 * returns the names of the languages as listed
	 */
	public static Vector names()
	{
		// This is the list itself, so changes made through it change the languages.
		return languageNames;
	}

	/**
	 * returns the name of a language or null past the end of the list
	 */
	public static String getName( int index )
	{
		if ( ( index < 0 ) || ( index >= languageNames.size() ) ) return null;
		return (String) languageNames.elementAt( index );
	}

	/**
	 * This method loads the texts of the language with the given name.
	 * 
	 * @param name
	 *            name of the language as listed
	 */
	public static void load( String name )
	{
		// The texts resource is found by list position: with "/t" and the name at index 1 it is
		// "/t1". An unknown name leaves texts and current as they were.
		int index = languageNames.indexOf( name );
		if ( index < 0 ) return;
		Vector lines = readLines( basePath + index );
		// A missing resource reads as no lines and leaves the table empty.
		texts.clear();
		for ( int i = 0; i < lines.size(); i++ )
		{
			String line = (String) lines.elementAt( i );
			int separator = line.indexOf( '=' );
			// The key ends at the first '='; a line without one, or starting with one, is skipped,
			// and a later duplicate key wins.
			if ( separator > 0 )
				texts.put( line.substring( 0, separator ), line.substring( separator + 1 ) );
		}
		current = name;
		return;
	}

	/**
	 * returns the name of the language loaded
	 */
	public static String getCurrent()
	{
		return current;
	}

	/**
	 * returns the text for a key in the language loaded or the key itself
	 * where the language has none
	 */
	public static String getString( String key )
	{
		String text = (String) texts.get( key );
		if ( text == null ) return key;
		return text;
	}
}
