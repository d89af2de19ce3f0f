import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class is to create and paint wrapped scroll text  to a Canvas.
 */
public final class ScrollText
{
	// sub-class used to store text segments
	private static final class Segment
	{
		// members
		public String text;
		/**
		 * In segments, flags hold style bits plus bit 12; in wrappedLines, flags hold style bits
		 * only, width is the pixel width and line the index of the wrapped line.
		 */
		public int flags;
		public int width;
		public int line;
	}

	// members to store the text
	private Vector segments;
	/**
	 * Segments in line order, as paintLines expects.
	 */
	public Vector wrappedLines;
	
	// line and other vertical addressing
	private int fontSize;
	private int fontFace;
	public int lineHeight;
	/**
	 * Index of the first wrapped line drawn, reset to 0 by layout.
	 */
	public int scrollOffset;
	public int lineCount;
	public int visibleLines;
	
	// coordinates
	private int areaLeft;
	private int areaTop;
	private int areaRight;
	private int areaBottom;
	
	// other attributes
	private boolean boldText;
	
	/**
	 * the horizontal and vertical offset in pixel of the drawn text
	 */
	public int paddingX;
	/**
	 * Added to every drawn position; cleared by clear.
	 */
	public int paddingY;
	
	// font style constants
	public static final int DEFAULT   = 0x0000;
	/**
	 * The style values match Font.STYLE_BOLD, STYLE_ITALIC and STYLE_UNDERLINED, so segment flags
	 * go straight to Font.getFont.
	 */
	public static final int BOLD      = 0x0001;
	public static final int ITALIC    = 0x0002;
	public static final int UNDER     = 0x0004;
	
	// alignment constants for painting
	public static final int LEFT      = 0x0000;
	public static final int CENTER    = 0x0001;
	public static final int RIGHT     = 0x0002;
	
	public static final int TOP       = 0x0000;
	/**
	 * VCENTER and BOTTOM use bits above CENTER and RIGHT, so both can be combined in one alignment
	 * value.
	 */
	public static final int VCENTER   = 0x0004;
	public static final int BOTTOM    = 0x0008;
	
	// layout option that disables word wrapping
	public static final int DIRECT    = 0x2000;
	
	/**
	 * default constructor
	 */
	public ScrollText()
	{
		// vectors to hold the text
		segments = new Vector( 5, 3 );
		wrappedLines = new Vector( 5, 3 );
		return;
	}

	/**
	 * Add a segment to the segments vector. If a segment with the text "\n"
	 * is created, a newline is forced to occur at this place.
	 * 
	 * @param s
	 *            string to be added
	 * @param flags
	 *            flags to be added
	 */
	private void addSegment( String s, int flags )
	{
		// do nothing if the argument is not a string
		if ( s == null ) return;
		// create a text segment
		Segment segment = new Segment();
		// add the string as text to be displayed
		segment.text = s;
		// Keeps the three style bits and bit 12, the continuation mark; other option bits such as
		// DIRECT are dropped.
		segment.flags = flags & ( BOLD | ITALIC | UNDER | 0x1000 );
		segment.width = 0;
		segment.line = 0;
		// store the text segment
		segments.addElement( segment );
		return;
	}

	/**
	 * This method parses an input string and splits it into segments that
	 * can be processed by layout to create viewable lines. Escapes like %b,
	 * %i and %u toggle the font style, %% produces a percent sign and
	 * newline characters create an explicit segment here.
	 * 
	 * @param s
	 *            string to be parsed
	 */
	public final void parseText( String s )
	{
		// sanity check
		if ( s == null ) return;
		// intialize the variables
		char c;
		char c2;
		int flags = DEFAULT;
		int flags_old = DEFAULT;
		boolean split = false;
		StringBuffer buffer = new StringBuffer();
		// convert the string character by character
		for (int i = 0; i < s.length(); i++)
		{
			// get the next character
			c = s.charAt( i );
			// newline to create a new segment
			if ( c == '\n' )
			{
				// The newline is not kept in the buffer; the pending text is stored and
				// END_OF_LINE added after it.
				split = true;
			}
			else if ( c == '%' )
			{
				// the escape code follows the percent sign, a last one stands for itself
				i++;
				// A '%' at the end of the string counts as "%%" and adds a percent sign; i then
				// stops the loop.
				switch ( c2 = ( i < s.length() ) ? s.charAt( i ) : '%' )
				{
					// literal percent sign
					case '%':
						buffer.append( '%' );
						break;

					// boldface
					case 'b':
						// %b is ignored while boldText is set, which layout does for the BOLD
						// option and clear undoes, so text parsed after a bold layout stays bold
						// without toggles.
						if ( !this.boldText )
							flags ^= BOLD;
						break;

					// italic formatting
					case 'i':
						flags ^= ITALIC;
						break;

					// underlined formatting
					case 'u':
						flags ^= UNDER;
						break;

					// unknown escapes are kept as text
					default:
						buffer.append( '%' );
						buffer.append( c2 );
				}
			}
			else
			{
				buffer.append( c );
			}
			// force a new segment to be generated
			if ( ( flags != flags_old ) || ( split ) )
			{
				if ( buffer.length() > 0 )
				{
					this.addSegment( buffer.toString(), flags_old );
					buffer.setLength( 0 );
					// From the first stored segment on, every later one carries bit 12, which
					// tells layout to continue the current line; the first text segment lacks it
					// and so opens a line of its own. "ab%bcd" gives ("ab", DEFAULT) and ("cd",
					// BOLD | bit 12).
					flags = flags | ( 1 << 12 );
				}
				flags_old = flags;
			}
			if ( split )
			{
				this.addSegment( END_OF_LINE, DEFAULT );
				split = false;
			}
		}
		if ( buffer.length() > 0 )
			this.addSegment( buffer.toString(), flags );
	}

	/**
	 * This method deletes all segments that have been added.
	 */
	public final void clear()
	{
		// delete the vectors
		this.boldText = false;
		// Also resets boldText and the padding; layout values such as lineCount stay until the
		// next layout.
		this.paddingX = 0;
		this.paddingY = 0;
		this.segments.removeAllElements();
		this.wrappedLines.removeAllElements();
		return;
	}

	/**
	 * This method breaks the parsed segments into wrapped lines that fit
	 * into the given area.
	 * 
	 * @param left
	 *            left border of the scroll text area
	 * @param top
	 *            top border of the scroll text area
	 * @param right
	 *            right border of the scroll text area
	 * @param bottom
	 *            bottom border of the scroll text area
	 * @param options
	 *            bit field that combines bold text, font face and size
	 *            and the DIRECT option
	 */
	public final void layout( int left, int top, int right, int bottom, int options )
	{
		// set up variables to layout text elements
		int x = 0;
		int line = -1;
		int fontFlags_old = 0;
		int fontFlags;
		int w_real = right - left;
		int h_real = bottom - top;
		Segment s = null;
		boolean word_wrap = true;
		// check if word wrapping should be disabled
		if ((options & DIRECT) != 0)
		{
			word_wrap = false;
		}
		// store the text area
		this.areaLeft = left;
		this.areaTop = top;
		this.areaRight = right;
		this.areaBottom = bottom;
		this.scrollOffset = 0;
		// FACE_MONOSPACE and FACE_PROPORTIONAL are 32 and 64 and FACE_SYSTEM 0; both bits set
		// gives 96, which is not a face and falls back to the system face.
		this.fontFace = options & ( Font.FACE_MONOSPACE | Font.FACE_PROPORTIONAL );
		// fall back to the system face for invalid bit combinations
		if (	( this.fontFace != Font.FACE_SYSTEM ) &&
				( this.fontFace != Font.FACE_MONOSPACE ) &&
				( this.fontFace != Font.FACE_PROPORTIONAL ) )
		{
			this.fontFace = Font.FACE_SYSTEM;
		}
		// SIZE_SMALL is 8, SIZE_LARGE 16 and SIZE_MEDIUM 0; both bits give 24 and fall back to
		// medium. These bits do not overlap DIRECT or the style bits.
		this.fontSize = options & ( Font.SIZE_SMALL | Font.SIZE_LARGE );
		// fall back to the medium size for invalid bit combinations
		if (	( this.fontSize != Font.SIZE_SMALL ) &&
				( this.fontSize != Font.SIZE_MEDIUM ) &&
				( this.fontSize != Font.SIZE_LARGE ) )
		{
			this.fontSize = Font.SIZE_MEDIUM;
		}
		Font font;
		if ( ( options & BOLD ) == BOLD )
		{
			this.boldText = true;
			font = CanvasUtil.getFont( this.fontFace, Font.STYLE_BOLD, this.fontSize );
		}
		else
		{
			this.boldText = false;
			font = CanvasUtil.getFont( this.fontFace, 0, this.fontSize );
		}
		this.lineHeight = CanvasUtil.getFontHeight( font );
		// Whole lines only: a 160 pixel area with 15 pixel lines shows 10.
		this.visibleLines = h_real / lineHeight;
		// now we are ready to break the text into lines
		wrappedLines.removeAllElements();
		int segment_offset = 0;
		int segment_width = 0;
		int word_start = 0;
		int word_width = 0;
		int i = 0;
		int w = 0;
		// parse all segments in
		for ( int si = 0; si < segments.size(); si++ )
		{
			String segmentText = ( (Segment) segments.elementAt( si ) ).text;
			fontFlags = ( (Segment) segments.elementAt( si ) ).flags;
			// END_OF_LINE starts the next line and adds nothing to wrappedLines.
			if ( segmentText.compareTo( END_OF_LINE ) == 0 )
			{
				// forced line breaks directly start a new line break
				x = 0;
				line++;
				continue;
			}
			else if ((fontFlags & (1 << 12)) == 0)
			{
				// segments without the continuation bit start a new line
				line++;
				// x counts pixels across all segments of the current line, so segments with bit 12
				// continue where the previous one ended.
				x = 0;
			}
			fontFlags = fontFlags & ~( 1 << 12 );
			if ( fontFlags_old != fontFlags )
			{
				// The base font from above serves until the style changes; bold is added whenever
				// boldText is set.
				font = CanvasUtil.getFont( this.fontFace, this.boldText ? fontFlags | BOLD : fontFlags, this.fontSize );
				fontFlags_old = fontFlags;
			}
			// remember the beginning of the segment for later
			segment_offset = 0;
			segment_width = 0;
			word_start = 0;
			word_width = 0;
			// check where the segment needs to get broken into additional lines
			for ( i = 0; i < segmentText.length(); i++ )
			{
				// check if we maybe want to wordwrap this
				if ( word_wrap == true )
				{
					// check if we found a new word start and if we do so remember
					// the current position and width in this segment
					if ( segmentText.charAt( i ) == ' ' )
					{
						// The last space seen marks where the line can be broken; word_width is
						// the width before it.
						word_start = i;
						word_width = segment_width;
					}
				}
				// check if the character fits
				if ( segmentText.charAt( i ) != '\n' )
					w = CanvasUtil.getCharWidth( font, segmentText.charAt( i ) );
				else
					w = 0;
				// A character that would pass right - left breaks the line before it.
				if ( ( x + w ) > w_real )
				{
					// check if we maybe want to wordwrap this
					if ( ( word_wrap == true ) && ( word_start > segment_offset ) )
					{
						// Back up to the last space if it lies after the start of the current
						// piece; otherwise a long word is split at this character. Characters
						// after the space are measured again on the new line.
						i = word_start;
						segment_width = word_width;
					}
					// generate a new wrapped line
					s = new Segment();
					s.text = segmentText.substring( segment_offset, i );
					s.flags = fontFlags;
					s.width = segment_width;
					// The stored piece stays on the current line; the rest goes to the next.
					s.line = line++;
					wrappedLines.addElement( s );
					segment_width = 0;
					// move the segment offset to the rest of the segment
					segment_offset = i;
					x = 0;
					// eat up the space if we break the line there
					if ( segmentText.charAt( i ) == ' ' )
					{
						// The space at the break is neither stored nor measured.
						segment_offset++;
						continue;
					}
				}
				x += w;
				segment_width += w;
			}
			// add the remaining segment
			if ( segment_offset < i )
			{
				// The rest of the segment stays on the current line, where the next segment may
				// continue.
				s = new Segment();
				s.text = segmentText.substring( segment_offset, i );
				s.flags = fontFlags;
				s.width = segment_width;
				s.line = line;
				wrappedLines.addElement( s );
			}
		}
		// set the number of wrapped lines
		lineCount = line + 1;
		// remove spaces at the end and at the beginning of the lines
		int line_old = 0;
		for (int id = 0; id < wrappedLines.size(); id++)
		{
			// check if we are in a new line now
			if ( ( (Segment) wrappedLines.elementAt( id ) ).line != line_old )
			{
				// the last segment of the previous line loses a trailing space
				if ( ( id > 0 ) &&
						( ( (Segment) wrappedLines.elementAt( id - 1 ) ).text.length() > 1 ) &&
						( ( (Segment) wrappedLines.elementAt( id - 1 ) ).text.charAt( ( (Segment) wrappedLines.elementAt( id - 1 ) ).text.length() - 1 ) == ' ' ) )
				{
					( (Segment) wrappedLines.elementAt( id - 1 ) ).text =
						( (Segment) wrappedLines.elementAt( id - 1 ) ).text.substring( 0, ( (Segment) wrappedLines.elementAt( id - 1 ) ).text.length() - 1 );
				}
				// remember the new line number
				line_old = ( (Segment) wrappedLines.elementAt( id ) ).line;
				// check if the current element needs to have its first
				// character deleted
				if ( ( (Segment) wrappedLines.elementAt( id ) ).text.length() > 1 )
				{
					if ( ( (Segment) wrappedLines.elementAt( id ) ).text.charAt( 0 ) == ' ' )
					{
						( (Segment) wrappedLines.elementAt( id ) ).text =
							( (Segment) wrappedLines.elementAt( id ) ).text.substring( 1, ( (Segment) wrappedLines.elementAt( id ) ).text.length() );
					}
				}
			}
		}
	}

	/**
	 * This method is used to scroll the text vertically. The scroll offset
	 * defines the first line at the top. An increment of 0 moves to the
	 * beginning of the text, other increments are added to the offset,
	 * which is kept between 0 and the last full page.
	 * 
	 * @param deltaY
	 *        amount to be scrolled
	 */
	public final void scrollBy( int deltaY )
	{
		// an increment of 0 moves to the top
		if ( deltaY == 0 )
		{
			// An increment of 0 resets to the top.
			scrollOffset = 0;
		}
		else
		{
			// increase the scroll offset
			scrollOffset += deltaY;
		}
		// boundary check
		if ( scrollOffset > ( lineCount - visibleLines ) )
			scrollOffset = lineCount - visibleLines;
		// Applied after the upper bound, so a text shorter than a page ends at 0: 5 lines with 10
		// visible gives -5, then 0.
		if ( scrollOffset < 0 )
			scrollOffset = 0;
		return;
	}

	/**
	 * scroll one page down
	 */
	public final void pageDown()
	{
		scrollBy( this.visibleLines );
		return;
	}

	/**
	 * scroll one page up
	 */
	public final void pageUp()
	{
		scrollBy( -this.visibleLines );
		return;
	}
	
	/**
	 * This method paints the wrapped lines into the text area. The clipping
	 * is set to the text area while drawing and restored afterwards.
	 * 
	 * @param g
	 *            graphics object to draw to
	 * @param centered
	 *            display the text centered horizontally
	 * @param scrollbar
	 *            indicates if a scrollbar has to get drawn
	 * 
	 */
	public final void paint( Graphics g, boolean centered, boolean scrollbar )
	{
		// The ternary binds weaker than |, so the choice is CENTER or TOP | LEFT, which is 0.
		paintLines( g, centered ? CENTER : TOP | LEFT, centered, scrollbar );
		return;
	}

	/**
	 * This method draws the visible wrapped lines starting at the scroll
	 * offset.
	 * 
	 * @param g
	 *            graphics context used for drawing
	 * @param alignment
	 *            horizontal and vertical alignment of the text
	 * @param centered
	 *            spread the lines evenly over the text area
	 * @param scrollbar
	 *            draw a scrollbar
	 */
	private void paintLines( Graphics g,
							 int alignment,
							 boolean centered,
							 boolean scrollbar )
	{
		// draw the text into the clipping area
		int id = 0;
		int x = 0;
		int x_offset = 0;
		int line;
		int line_old = -1;
		int line_space;
		int line_rest;
		int line_gap = 0;
		int align = alignment;
		int vertical_offset = 0;
		Segment s;
		int fontFlags_old = -1;
		int fontFlags;
		Font font;
		// calculate the height of every text line
		line_space = this.lineHeight;
		// store the current font
		font = CanvasUtil.getGraphicsFont( g );
		// find the first segment that is in the drawing area
		while (	( id < wrappedLines.size() ) &&
				( ( (Segment) wrappedLines.elementAt( id ) ).line < this.scrollOffset ) )
		{
			id++;
		}
		// Nothing lies at or below the offset; the clip is left untouched.
		if ( id == wrappedLines.size() ) return;
		// Save the Original Clip Area
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_w = g.getClipWidth();
		int clip_h = g.getClipHeight();
		// The clip keeps its horizontal range and is cut vertically to the text area, so a partly
		// visible last line is cut off.
		g.setClip(	clip_x,
					this.areaTop,
					clip_w,
					this.areaBottom - this.areaTop );
		// calculate the vertical offset for drawing with alignment
		if ( this.lineCount < this.visibleLines )
		{
			// spacing for centered lines
			if ( centered )
			{
				// remaining vertical space after drawing the text
				line_rest = ( this.areaBottom - this.areaTop ) - ( lineCount * lineHeight );
				// space equal before and between all lines
				line_gap = line_rest / ( lineCount + 1 );
				align = CENTER;
				// Centered lines share the rest equally above, between and below; with a 100 pixel
				// area and 3 lines of 20 the rest is 40, the gap 10 and the first line starts at
				// 10, each next one 30 further. A remainder is split half above.
				vertical_offset = line_gap + ( line_rest - line_gap * ( lineCount + 1 ) ) / 2;
			}
			else if ( ( align & VCENTER ) > 0 )
			{
				vertical_offset = ( ( this.areaBottom - this.areaTop ) - ( lineCount * line_space ) ) / 2;
			}
			else if ( ( align & BOTTOM ) > 0 )
			{
				vertical_offset = this.areaBottom - ( lineCount * line_space );
			}
		}
		// there are more lines available than fit into the text area
		else if ( centered )
		{
			// put the visible lines equally spaced vertically
			line_rest = ( this.areaBottom - this.areaTop ) - ( visibleLines * line_space );
			line_gap = line_rest / ( visibleLines + 1 );
			// Same spacing over the visible lines when the text needs scrolling.
			vertical_offset = line_gap + ( line_rest - line_gap * ( visibleLines + 1 ) ) / 2;
		}
		// draw lines
		for ( ; id < wrappedLines.size(); id++ )
		{
			// Lines up to visibleLines below the offset are drawn, one more than fit, so a partial
			// line shows at the bottom within the clip.
			s = (Segment) wrappedLines.elementAt( id );
			// new line has been reached
			if ( line_old != s.line )
			{	
				// check if the line is in the area we should render
				if ( s.line - this.scrollOffset > this.visibleLines ) break;
				// update the line value
				line_old = s.line;
				if ( ( align & ( CENTER | RIGHT ) ) > 0 )
				{
					// compute the size of a complete line
					x = s.width;
					// Sums the widths of all segments on this line to align it as a whole.
					for ( int next_id = id + 1; 
						  next_id < wrappedLines.size();
						  next_id++ )
					{
						if (	( (Segment) wrappedLines.elementAt( next_id ) ).line ==
									line_old )
						{
							x += ( (Segment) wrappedLines.elementAt( next_id ) ).width;
						}
					}
					// center alignment
					if ( ( align & CENTER ) > 0 )
					{
						// A 160 pixel wide area and a 100 pixel line give an offset of 30.
						x_offset = ( this.areaRight - this.areaLeft - x ) / 2;
					}
					// right alignment
					else
					{
						x_offset = this.areaRight - x;
					}
				}
				// align=LEFT
				else
					x_offset = 0;
			}
			// check if we need to change the font for drawing
			if ( s.flags != fontFlags_old )
			{
				fontFlags = s.flags;
				// add boldText bit if needed
				if ( this.boldText ) fontFlags |= BOLD;
				CanvasUtil.setFont( g, CanvasUtil.getFont( this.fontFace, fontFlags, this.fontSize ) );
				fontFlags_old = fontFlags;
			}
			// draw the text, for an explicitly added line break nothing is
			// drawn
			if ( ( s.text.length() != 1 ) ||
					( s.text.charAt( 0 ) != '\n' ) )
			{
				// Each line is line_space + line_gap below the previous one, counted from the
				// scroll offset; anchor 0 draws from the top left.
				CanvasUtil.drawAlignedString( g, 
											  s.text,
											  this.paddingX + this.areaLeft + x_offset,
											  this.paddingY + vertical_offset + this.areaTop + ( ( s.line - this.scrollOffset ) * ( line_space + line_gap ) ),
											  0 );
			}
			// the next segment of the line follows this one
			x_offset += s.width;
		}
		// set the default font again (from the initial font variable above)
		CanvasUtil.setFont( g, font );
		// draw a scrollbar in the current color
		if ( ( scrollbar ) && ( this.visibleLines < this.lineCount ) )
		{
			// draw the frame of the scrollbar
			CanvasUtil.drawRect( g,
								 this.areaRight + 1,
								 this.areaTop,
								 6,
								 this.areaBottom - this.areaTop );
			// draw the bar inside of the scrollbar
			line = ( ( ( this.areaBottom - this.areaTop ) - 4 ) * this.visibleLines + this.lineCount - 1 ) / this.lineCount;
			// The track inside the frame is height - 4 pixels. The bar is track * visibleLines /
			// lineCount long, rounded up, and starts at track * scrollOffset / lineCount: with a
			// 156 pixel track, 10 visible of 30 lines and offset 20 it is 52 long at 104, ending
			// at the track's end.
			line_old = ( ( ( this.areaBottom - this.areaTop ) - 4 ) * this.scrollOffset ) / this.lineCount;
			// The frame spans areaRight + 1 to areaRight + 6; the 2 pixel bar sits inside at
			// areaRight + 3.
			CanvasUtil.fillRect( g, this.areaRight + 3, this.areaTop + 2 + line_old, 2, line );
		}

		// reset the graphics context clipping
		g.setClip( clip_x, clip_y, clip_w, clip_h );
		// Restores the clip saved above, so callers see it unchanged.
		return;
	}
	
	/**
	 * the END_OF_LINE text is used to create explicit line breaks
	 */
	private static final String END_OF_LINE = "\n";
}
