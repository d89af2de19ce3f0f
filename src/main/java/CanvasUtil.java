import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * CanvasUtil collects drawing, record store and resource helpers that work
 * on the canvas the utilities were created with.
 */
public final class CanvasUtil
{
	// members
	private static Canvas canvas = null;
	private static int color;
	
	// color used for the shadow of drawn strings and characters
	private static int shadowColor = 0x606060;

	// members to locate the resource file correctly
	private static String resourcePath;
	/**
	 * Maps resource names with leading slash to "offset,length" inside the file at resourcePath.
	 */
	private static Hashtable resourceIndex;
	/**
	 * Set by each openResource call: -1 for a directly found resource, otherwise the length from
	 * the index; loadResource reads it right after opening.
	 */
	private static int resourceLength;

	/**
	 * constructor to create a set of utilities that belong to a given canvas
	 * 
	 * @param newCanvas
	 *            canvas that the utilities belong to
	 */
	public CanvasUtil( Canvas newCanvas )
	{
		// store the canvas member
		setCanvas( newCanvas );
		return;
	}

	/**
	 * constructor to create the utilities without a canvas
	 */
	public CanvasUtil()
	{
		return;
	}

	/**
	 * This method sets the canvas a set of utilities acts on.
	 * 
	 * @param value
	 *            canvas that belongs to the utilities
	 */
	private static void setCanvas( Canvas value )
	{
		// The canvas is static: each new CanvasUtil with a canvas replaces it for all helpers, and
		// the constructor without one keeps the previous canvas.
		canvas = value;
		return;
	}

	/**
	 * This method sets a color to a graphics context and stores the
	 * resulting color.
	 * 
	 * @param g
	 *            graphics context
	 * @param value
	 *            color to be set
	 */
	public static void setColor( Graphics g, int value )
	{
		g.setColor( value );
		// Stored so getColor returns it without a graphics context; colors set on g directly are
		// not tracked.
		color = g.getColor();
		return;
	}

	public static void setColorRgb( Graphics g, int red, int green, int blue )
	{
		// Each component is cut to 0..255, since Graphics.setColor rejects values outside that
		// range; 256 becomes 0 and -1 becomes 255.
		g.setColor( red & 0xff, green & 0xff, blue & 0xff );
		color = g.getColor();
		return;
	}

	/**
	 * returns the color last set
	 * 
	 * @return color
	 */
	public static int getColor()
	{
		return color;
	}

	/**
	 * return a font of the specified characteristics
	 */
	public static Font getFont( int face, int style, int size )
	{
		return Font.getFont( face, style, size );
	}

	/**
	 * This set a font as the current one for the given graphics context.
	 */
	public static void setFont( Graphics g, Font font )
	{
		g.setFont( font );
		return;
	}

	/**
	 * Returns the current font which is used for the passed graphics context.
	 */
	public static Font getGraphicsFont( Graphics g )
	{
		return g.getFont();
	}

	/**
	 * Return the font height.
	 */
	public static int getFontHeight( Font font )
	{
		return font.getHeight();
	}

	/**
	 * Draws a string aligned by the anchor bits: bit 0 centers horizontally,
	 * bit 1 centers vertically (on the screen center unless bit 2 is set,
	 * then on the passed coordinate) and bit 7 adds a shadow.
	 */
	public static void drawAlignedString( Graphics g, String s, int x, int y, int anchor )
	{
		// align the string if anchor has any bit other than the shadow bit set
		if ( ( anchor != 0 ) && ( anchor != ( 1 << 7 ) ) )
		{
			// align in horizontal direction
			if ( ( anchor & ( 1 << 0 ) ) != 0 )
			{
				// True only for bit 0 without bit 2: then the string is centered on the screen;
				// with bit 2 the passed x is taken as the center.
				if ( ( anchor & ( ( 1 << 0 ) | ( 1 << 2 ) ) ) == ( 1 << 0 ) )
				{
					// Needs the static canvas; if the utilities were only created without a canvas
					// this throws a NullPointerException.
					x = canvas.getWidth() / 2;
				}
				// Half the width is subtracted so the center lands on x; for x 88 and a 41 pixel
				// string drawing starts at 68.
				x -= g.getFont().stringWidth( s ) / 2;
			}
			
			// align in vertical direction
			if ( ( anchor & ( 1 << 1 ) ) != 0 )
			{
				// Same rule as horizontally, with bit 1 in place of bit 0.
				if ( ( anchor & ( ( 1 << 1 ) | ( 1 << 2 ) ) ) == ( 1 << 1 ) )
				{
					y = canvas.getHeight() / 2;
				}
				y -= g.getFont().getHeight() / 2;
			}
		}
		
		// draw the shadow first
		if ( ( anchor & ( 1 << 7 ) ) != 0 )
		{
			// The caller's color is restored after the shadow. The shadow is drawn first, one
			// pixel up and left, so the text covers it.
			int color = g.getColor();
			g.setColor( shadowColor );
			g.drawString( s, x - 1, y - 1, 0 );
			g.setColor( color );
		}
		// MIDP treats anchor 0 as TOP | LEFT, so x and y are the top left corner.
		g.drawString( s, x, y, 0 );
		return;
	}

	/**
	 * This method can be used like drawAlignedString but for a single
	 * character. Only the shadow bit of the anchor is used.
	 */
	public static void drawAlignedChar( Graphics g, char c, int x, int y, int anchor )
	{
		// draw the shadow first
		if ( ( anchor & ( 1 << 7 ) ) != 0 )
		{
			// As in drawAlignedString, the shadow goes first and the caller's color is kept.
			int color = g.getColor();
			g.setColor( shadowColor );
			g.drawChar( c, x - 1, y - 1, 0 );
			g.setColor( color );
		}
		g.drawChar( c, x, y, 0 );
		return;
	}

	/**
	 * returns the width of the character drawn in the given font
	 */
	public static int getCharWidth( Font font, char c )
	{
		return font.charWidth( c );
	}

	/**
	 * This method displays the passed image at the given coordinates. The
	 * anchor aligns the image horizontally and vertically like the
	 * drawAlignedString method.
	 */
	public static boolean drawAlignedImage( Graphics g, Image image, int x, int y, int anchor )
	{
		// sanity check
		if ( ( image == null ) || ( g == null ) )
		{
			// Unlike drawAlignedString, null arguments are reported by false instead of failing.
			return false;
		}

		// align the image if anchor has any bit other than the shadow bit set
		if ( ( anchor != 0 ) && ( anchor != ( 1 << 7 ) ) )
		{
			// align in horizontal direction
			if ( ( anchor & ( 1 << 0 ) ) != 0 )
			{
				if ( ( anchor & ( ( 1 << 0 ) | ( 1 << 2 ) ) ) == ( 1 << 0 ) )
				{
					// Centering again needs the static canvas.
					x = canvas.getWidth() / 2;
				}
				x -= image.getWidth() / 2;
			}
			
			// align in vertical direction
			if ( ( anchor & ( 1 << 1 ) ) != 0 )
			{
				if ( ( anchor & ( ( 1 << 1 ) | ( 1 << 2 ) ) ) == ( 1 << 1 ) )
				{
					y = canvas.getHeight() / 2;
				}
				y -= image.getHeight() / 2;
			}
		}
		// draw the image
		g.drawImage( image, x, y, 0 );
		return true;
	}

	/**
	 * This method draws the outline of a rectangle of the given dimensions.
	 * The width and height are the outer dimensions of the rectangle.
	 */
	public static void drawRect( Graphics g, int x, int y, int width, int height )
	{
		// MIDP drawRect covers width + 1 by height + 1 pixels, so 1 is subtracted; a width of 6
		// covers 6 columns.
		g.drawRect( x, y, width - 1, height - 1 );
		return;
	}

	/**
	 * This method draws a filled rectangle of the given dimensions.
	 */
	public static void fillRect( Graphics g, int x, int y, int width, int height )
	{
		g.fillRect( x, y, width, height );
		return;
	}

	/**
	 * This method saves a byte array to the J2ME record store.
	 * 
	 * @param name
	 *            name of the record that is stored in the J2ME record store
	 * @param data
	 *            byte array to be stored
	 * @return true if the bytes were stored, false if the old ones stay
	 */
	public static boolean saveRecord( String name, byte[] data )
	{
		// sanity check
		if ( ( name == null ) || ( data == null ) ) return false;
		
		// prepare the record store
		RecordStore record = null;
		boolean saved = false;
		
		// open the record store
		try
		{
			// true creates the store if it does not exist yet.
			record = RecordStore.openRecordStore( name, true );
		}
		catch (Exception e)
		{
			// create failed
		}
		// write the bytes over the first record, so a failure keeps the old ones
		try
		{
			if ( record != null )
			{
				// Record 1 is the first record added to a new store, so the store keeps one record
				// that gets overwritten.
				if ( record.getNumRecords() != 0 )
					record.setRecord( 1, data, 0, data.length );
				else
					record.addRecord( data, 0, data.length );
				// Only reached when the write did not throw.
				saved = true;
			}
		}
		catch (Exception e)
		{
			// giving up
		}
		// close the record store (at the end of the method)
		try
		{
			// Closed even after a failed write so every open is matched by a close.
			if ( record != null )
				record.closeRecordStore();
		}
		catch (Exception e)
		{
			// closing failed
		}
		return saved;
	}

	/**
	 * This creates an array of bytes with the content of the first record
	 * of a J2ME RecordStore.
	 * 
	 * @param name
	 *            J2ME RecordStore name
	 * @return created array with data
	 */
	public static byte[] loadRecord( String name )
	{
		// read the first record from the record store
		byte[] data = null;
		RecordStore record = null;
		// open the record store
		try
		{
			// A missing store is created empty here; an empty store, a null name or any failure
			// gives null.
			record = RecordStore.openRecordStore( name, true );
			if ( record.getNumRecords() != 0 )
				data = record.getRecord( 1 );
		}
		catch (Exception e)
		{
			// loading failed
		}
		// close the record store
		try
		{
			if ( record != null )
				record.closeRecordStore();
		}
		catch (Exception e)
		{
			// closing failed
		}
		return data;
	}

	/**
	 * This method lays out the passed text with a margin and a font size
	 * chosen by the given screen size.
	 */
	public static void layoutScrollText( ScrollText text, int width, int height )
	{
		// Screens with a side of at most 100 pixels get no margin and the small font. The right
		// border width - 8 leaves room for the 6 pixel scrollbar drawn right of it; at width 176
		// the text ends at 168 and the bar spans 169 to 174.
		if ( ( height <= 100 ) || ( width <= 100 ) )
		{
			text.layout( 0, 0, width - 8, height - 1,
						 Font.SIZE_SMALL );
		}
		else
		{
			if ( ( height > 120 ) && ( width > 120 ) )
			{
				// Both sides above 230 get the large font, both above 120 the medium one, anything
				// else the small one; 176 by 208 uses medium.
				if ( ( height > 230 ) && ( width > 230 ) )
				{
					// big screens use the large font
					text.layout( 8, 8, width - 8, height - 8,
								 Font.SIZE_LARGE );
				}
				else
				{
					text.layout( 8, 8, width - 8, height - 8,
								 Font.SIZE_MEDIUM );
				}
			}
			else
			{
				text.layout( 8, 8, width - 8, height - 8,
							 Font.SIZE_SMALL );
			}
		}
		return;
	}

	/**
	 * This method loads a resource from the .jar file and returns it in a
	 * byte array.
	 * 
	 * @param name
	 *            name of the resource to be loaded
	 * @return loaded byte array
	 */
	public static byte[] loadResource( String name )
	{
		// prepare some variables
		InputStream is;
		ByteArrayOutputStream bs;
		byte data[] = null;
		// open the .jar resource file
		is = CanvasUtil.openResource( name );
		// check if the resource is available
		if ( is == null ) return data;
		// now it it time to extract the data from the .jar file
		try
		{
			// check if we have a length parsed from the resource index
			if ( resourceLength > 0 )
			{
				// create a new array and copy the resource to it
				data = new byte[ resourceLength ];
				// A positive length comes from the index, where the stream goes on past this
				// resource, so exactly that many bytes are read; each read value 0..255 is turned
				// into a byte.
				for ( int i = 0; i < resourceLength; i++ )
				{
					// read one byte every time
					data[ i ] = toSignedByte( is.read() );
				}
			}
			// the length is not known so we read the complete stream
			else
			{
				// create an output stream to write the resource to
				bs = null;
				// Without a known length the whole stream is read until read returns -1.
				try
				{
					// create an output stream to buffer the resource data
					bs = new ByteArrayOutputStream();
					int i;
					// copy the resource to the output stream
					while ( ( i = is.read() ) >= 0 )
					{
						bs.write( i );
					}
					data = bs.toByteArray();
				}
				catch (Exception e)
				{
					// writing failed
				}
				// close the output stream in any case
				try
				{
					if ( bs != null ) bs.close();
				}
				catch (Exception e)
				{
					// nothing to do here
				}
			}
		}
		catch (Exception e)
		{
			// reading failed
		}
		try
		{
			// close the resource file
			if ( is != null ) is.close();
		}
		catch (Exception e)
		{
			// closing that file failed
		}
		// trigger the garbage collection
		System.gc();
		// Null if the resource could not be opened.
		return data;
	}

	/**
	 * This method returns a boolean value indicating if a resource exists
	 * in the .jar file.
	 * 
	 * @param name
	 *            name of the resource to be checked
	 * @return true if the resource exists and false if not
	 */
	public static boolean hasResource( String name )
	{
		// open the .jar resource file
		InputStream is = openResource( name );
		// check if the resource is available
		if ( is != null )
		{
			// The stream is only opened to test for the resource; this call also resets
			// resourceLength.
			try
			{
				// close the resource file
				if ( is != null ) is.close();
			}
			catch (Exception e)
			{
		        // closing that file failed
			}
			return true;
		}
		return false;
	}
	
	/**
	 * This method opens an input stream to a resource stored in the .jar file.
	 * @param name name of the resource to be opened
	 * @return opened stream
	 */
	public static InputStream openResource( String name )
	{
		// name must not be null. Class.getResourceAsStream resolves names without a leading slash
		// against the class's package, so one is added: "a.png" becomes "/a.png"; an empty name
		// stays empty.
		InputStream is = null;
		// adapt the path to what we getResourceAsStream expects
		if (	( name.length() > 0 ) &&
				( name.charAt( 0 ) != '/' ) )
		{
			name = '/' + name;
		}
		// try to open the file specified directly
		try
		{
			// open the .jar resource file
			is = canvas.getClass().getResourceAsStream( name );
			// check if the resource is available
			if ( is != null )
			{
				// -1 makes loadResource read the stream to its end.
				resourceLength = -1;
				return is;
			}
		}
		catch (Exception e)
		{
			// opening the file failed
		}
		// check if we can read the file description
		if ( resourcePath == null ) return null;
		// check if the file is in the file description
		String description = (String) resourceIndex.get( name );
		// Index keys include the leading slash, since the adapted name is looked up.
		if ( description == null ) return null;
		// parse the file description "offset,length"
		int separator = description.indexOf( ',' );
		if ( separator < 0 ) return null;
		// For "1024,300" the offset is 1024 and the length 300; a non-numeric part throws
		// NumberFormatException to the caller, as parsing is outside the try block.
		int offset = Integer.parseInt( description.substring( 0, separator ) );
		resourceLength = Integer.parseInt( description.substring( separator + 1 ) );
		// open the packed resource file and skip to the offset
		try
		{
			is = canvas.getClass().getResourceAsStream( resourcePath );
			// After skipping, the next resourceLength bytes of the packed file are the resource.
			if ( is != null ) is.skip( offset );
		}
		catch (Exception e)
		{
			// opening the packed resource file failed
		}
		return is;
	}
	
	/**
	 * The loadImage method loads a resource like Image.createImage(String) but
	 * adds a few features: The loadImage method tries to add .jpg and .png
	 * file name extensions and falls back to loading the image bytes through
	 * loadResource.
	 * @param resName resource name of the image to load
	 * @return image object to load
	 */
	public static Image loadImage( String resName )
	{
		Image image = null;
		try
		{
			// Order: the name as given, with .png, with .jpg, then the bytes through loadResource,
			// which also finds entries in the packed resource index. A missing image throws and is
			// caught.
			image = Image.createImage( resName );
		}
		catch (Exception e)
		{
			// ignore and try the next way
		}
		// check if the image was loaded
		try
		{
			if ( image == null )
				image = Image.createImage( resName + ".png" );
		}
		catch (Exception e)
		{
			// ignore and try the next way
		}
		try
		{
			if ( image == null )
				image = Image.createImage( resName + ".jpg" );
		}
		catch (Exception e)
		{
			// ignore and try the next way
		}
		// check if the image was loaded
		try
		{
			// load the image bytes through loadResource
			byte data[] = null;
			// The empty branches only pick the first loadResource call that returns data; a name
			// already ending in .png or .jpg is tried as it is before the extensions are added.
			if ( image != null ) {}
			else if (	(( resName.endsWith( ".png" ) ) ||
						( resName.endsWith( ".jpg" ) )) &&
						(( data = loadResource( resName )) != null ) ) {}
			else if ((data = loadResource( resName + ".png" )) != null) {}
			else if ((data = loadResource( resName + ".jpg" )) != null) {}
			if ( ( image == null ) && ( data != null ) )
			{
				image = Image.createImage( data, 0, data.length );
				// make space available for other images
				System.gc();
			}
		}
		catch (Exception e)
		{
			// something went wrong
		}
		return image;
	}
	
	/**
	 * This method returns the signed byte for a given integer in the range
	 * 0 to 255.
	 * 
	 * @param in
	 *            integer value to be converted
	 * @return converted byte value
	 */
	private static byte toSignedByte( int in )
	{
		// Same result as a cast: 200 gives -(256 - 200) = -56.
		if ( in < 0x80 ) return (byte) in;
		return (byte) - ( 0x100 - in );
	}
	
	/**
	 * This method returns a string for a given byte array. The first two
	 * bytes are overwritten with the length of the rest of the array and
	 * the third byte with a space, then the array is read as modified UTF-8.
	 * 
	 * @param data array to be converted
	 * @return converted array
	 */
	public static String readUtfBytes( byte[] data )
	{
		// sanity check
		if( data == null ) return null;
		// hack the length into the modified UTF-8 string
		data[ 0 ] = (byte) ( ( data.length - 2 >> 8 ) & 0xff );
		// readUTF expects a two-byte big-endian length before the text, so the first two bytes now
		// hold data.length - 2 (the shift applies after the subtraction); for 300 bytes that is
		// 298, stored as 0x01 and 0x2A.
		data[ 1 ] = (byte) ( ( data.length - 2 ) & 0xff );
		// patch in a space as first character
		data[ 2 ] = 0x20;
		// try to read the string
		ByteArrayInputStream bais = new ByteArrayInputStream( data );
		// The third byte becomes a space, so the result always starts with ' '. The caller's array
		// is changed in place and needs at least three bytes, since those writes come before the
		// try block.
		DataInputStream dais = new DataInputStream( bais );
		// convert the data in the byte array to a string
		String info = null;
		try
		{
			// readUTF throws on invalid modified UTF-8, and the method then returns null.
			info = dais.readUTF();
			dais.close();
			bais.close();
		}
		catch ( Exception e )
		{
			// no error here
		}
		return info;
	}
}
