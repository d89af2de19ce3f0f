import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws one frame of a strip or grid of equal-sized frames cut from a single image, stepping
 * through a sequence of frame indices.
 */
public final class AnimatedSprite
{
    public Image image;

    private short[] frameX, frameY;
    private short frameCount;

    private byte[] defaultSequence;
    private byte[] sequence;
    /** 
     *  The current index in the animation sequence.
     */
    public byte sequenceIndex;
    private short sequenceLength;

    public short frameWidth, frameHeight;

    /** 
     *  The position of the sprite on the screen.
     */
    public short posX, posY;

    /** 
     *  The pixel coordinates of the origin of the frames - the point 
     *  that is drawn at the (posX, posY) screen location.
     */
    public short originX, originY;
    
    /**
     *  Optionally, you can use this helper method or set the frames up manually.
     *  
     *  @param  image   The source image that holds the animation frames
     *  @param  frameWidth  The width of a frame, in pixels
     *  @param  frameHeight The height of a frame, in pixels
     */
    public AnimatedSprite( Image image, int frameWidth, int frameHeight )
    {
        // A frame count of 0 takes every whole frame from the top-left corner. Invalid arguments
        // leave the fields at their defaults, so draw() draws nothing.
        layoutFrames( image, 0, 0, frameWidth, frameHeight, 0 );
    }

    public AnimatedSprite() { reset(); }

    public final int layoutFrames( Image image, int x, int y, int frameWidth, int frameHeight,
                                    int numFrames )
    {
        // Rejected arguments return -1 before reset(), so the previous layout is kept.
        if ( x < 0 || y < 0 || numFrames < 0 || frameWidth <= 0 || frameHeight <= 0 || image == null )
            return -1;

        reset();
        this.image = image;
        this.frameWidth = ( short )frameWidth;
        this.frameHeight = ( short )frameHeight;

        // A frame count of 0 means: use every frame that fits in the image.
        if (numFrames == 0)
        {
            // Only the first row starts at x; later rows start at column 0. Example: a 64x32 image
            // with 16x16 frames from (32, 0) gives 2 + 4 = 6 frames.
            for ( int fy = y; fy + frameHeight <= image.getHeight(); fy += frameHeight )
                for ( int fx = fy == y ? x : 0; fx + frameWidth <= image.getWidth(); fx += frameWidth )
                    numFrames++;
        }

        frameCount = ( short )numFrames;

        // Arrays are reused when already large enough, so their length may exceed frameCount;
        // frameCount and sequenceLength bound every use.
        if ( frameX == null || frameX.length < frameCount )
        {
            frameX = new short[ frameCount ];
            frameY = new short[ frameCount ];
            defaultSequence = new byte[ frameCount ];
        }

        // Use the default sequence, which covers every frame in order.
        sequence = defaultSequence;
        sequenceLength = frameCount;

        // Cache the frame's coordinates.
        for ( int fi = 0, fy = y; fy + frameHeight <= image.getHeight() && fi < numFrames; fy += frameHeight )
        {
            for ( int fx = fy == y ? x : 0; fx + frameWidth <= image.getWidth() && fi < numFrames; fx += frameWidth )
            {
                frameX[ fi ] = ( short )fx;
                frameY[ fi ] = ( short )fy;
                defaultSequence[ fi ] = ( byte )fi++;
            }
        }

        return numFrames;
    }

    /**
     *  Clear all used variables
     */
    public final void reset()
    {
        // The frame arrays are kept so a later layoutFrames() can reuse them.
        image = null;
        sequence = null;
        frameCount = 0;
        sequenceIndex = 0;
        sequenceLength = 0;

        originX = originY = 0;
        posX = posY = 0;
    }

    /**
     *  Move to the next frame in the sequence.
     */
    public final void nextFrame()
    {
        if ( sequence == null ) return;

        // Wraps back to the first entry after the last.
        if ( ++sequenceIndex >= sequenceLength )
            sequenceIndex = 0;
    }

    /**
     *  Define which frames make up the character's animation sequence.
     *  Each entry is a frame index; null restores the default sequence.
     * 
     *  @param  frames The frame IDs that define the animation sequence.
     */
    public final void setSequence( int[] frames )
    {
        if ( frames == null )
        {
            sequence = defaultSequence;
            sequenceLength = frameCount;
        }
        else
        {
            // Copy the user's array into a new byte sequence
            sequence = new byte[ frames.length ];
            // Each entry is narrowed to a byte.
            for ( int i = 0; i < sequence.length; i++ ) sequence[ i ] = ( byte )frames[ i ];
            sequenceLength = ( short )sequence.length;
        }

        sequenceIndex = 0;
    }

    /**
     *  Define the character's animation sequence.
     *  For an explanation of the 'frames' parameter, see the setSequence( int[] )
     *  method.
     * 
     *  @param  frames The frame indices that define the animation sequence.
     */
    public final void setSequence( byte[] frames )
    {
        if ( frames == null )
        {
            sequence = defaultSequence;
            sequenceLength = frameCount;
        }
        else
        {
            // The caller's array is held, not copied, so later changes to it alter the running
            // animation.
            sequence = frames;
            sequenceLength = ( short )sequence.length;
        }

        sequenceIndex = 0;
    }

    /**
     *  Set current frame, if it is valid.
     * 
     *  @param  frame The frame to display for the next draw()
     */
    public final void setFrame( int frame )
    {
        // The argument is a position in the sequence, not a frame index.
        if ( frame >= sequenceLength ) return;
        sequenceIndex = ( byte )frame;
    }

    /** 
     *  Set the on-screen position of the character's origin.
     * 
     *  @param  x New X position
     *  @param  y New Y position
     */
    public final void setPosition( int x, int y )
    {
        posX = ( short )x;
        posY = ( short )y;
    }

    /** 
     *  Draws the currently animated frame at the specified location.
     * 
     *  @param  g The Graphics context being drawn into
     */
    public final void draw( Graphics g )
    {
        if ( image == null ) return;

        // The clip is saved here and restored after drawRegion.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        byte frame = sequence[ sequenceIndex ];

        // Sequence entries naming a frame beyond the layout are skipped without drawing.
        if ( frame >= frameCount ) return;

        // The origin is subtracted so it lands at (posX, posY): posX 100 with originX 8 puts the
        // frame's left edge at 92.
        int drawX = posX - originX;
        int drawY = posY - originY;

        g.drawRegion( image, frameX[ frame ], frameY[ frame ], frameWidth, frameHeight,
                            Sprite.TRANS_NONE, drawX, drawY, 0 );

        // Restore the old clipping.
        g.setClip( clipX, clipY, clipWidth, clipHeight );
    }
}
