/*
 * Plays one sound at a time from a fixed table of slots, each holding a resource path and a format
 * index taken from the file extension. A call to play either rewinds and restarts the existing
 * player when the same slot is asked for, or closes that player and starts a background thread
 * whose run method creates, prefetches and starts a new one for the slot stored in loadSlot. The
 * player, loadSlot, loopCount and playerThread fields are shared between the caller and that
 * thread. A new load begins only while no load thread is running. Volume is kept in a field and
 * reapplied around each start.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener, Runnable
{
    private Player player;
    private Thread playerThread;
    /**
     * Stays -1 until a start succeeds. playSlot compares it with the requested slot to choose
     * between a restart and a fresh load.
     */
    private int playingSlot = -1;
    private int loadSlot = -1;
    /**
     * Passes the requested loop count from playSlot to the loader thread.
     */
    private int loopCount = 1;
    private int maxSlots;
    private String[] slotPaths;
    private int[] slotTypes;
    /**
     * A negative value makes applyVolume leave the device level alone.
     */
    private int volume = -1;

    public boolean muted;

    private static final String[] mimeTypes = { "audio/midi", "audio/amr", "audio/mpeg", "audio/x-wav", "audio/x-mmf" };
    private static final String[] fileExtensions = { ".mid", ".amr", ".mp3", ".wav", ".mmf" };

    private final void allocateSlots( int slotCount )
    {
        slotPaths = new String[ slotCount ];
        slotTypes = new int[ slotCount ];
    }

    private static CanvasUtil resourceProvider = new CanvasUtil();

    public final void run()
    {
        if ( player == null )
        {
            try
            {
                // Create and start the player on this separate thread.

                player = Manager.createPlayer( CanvasUtil.openResource( slotPaths[ loadSlot ] ),
                                                                                mimeTypes[ slotTypes[ loadSlot ] ] );

                try { player.realize(); player.prefetch(); } catch ( Exception e ) {}
                try { player.setLoopCount( loopCount ); } catch ( Exception e ) {}
                applyVolume();

                try
                {
                    player.start();
                    applyVolume();
                    playingSlot = loadSlot;
                }
                catch ( Exception e ) {}
            }
            catch ( Exception e ) {}
        }

        // Cleared even when creation fails, so that the next playSlot call can launch another
        // load.
        playerThread = null;
    }

    public final void playerUpdate( Player player, String event, Object data ) {}

    private final int registerSound( String fileName )
    {
        int slot;
        // This is a linear scan for the first free slot. For example, with 3 slots where 0 and 1
        // are in use it picks slot 2, and with all 3 in use it returns -1.
        for ( slot = 0; slot < maxSlots && slotPaths[ slot ] != null; slot++ );
        if ( slot == maxSlots ) return -1;

        // Find out the sound format type.
        int fileExtensionIndex;
        // A file such as "song.mp3" matches index 2, which run later maps to "audio/mpeg".
        for ( fileExtensionIndex = 0; fileExtensionIndex < fileExtensions.length; fileExtensionIndex++ )
            if ( fileName.endsWith( fileExtensions[ fileExtensionIndex ] ) ) break;

        if ( fileExtensionIndex == fileExtensions.length )
            slotTypes[ slot ] = -1;
        else
            slotTypes[ slot ] = fileExtensionIndex;

        slotPaths[ slot ] = fileName;

        return slot;
    }

    private final void clearSlot( int soundSlot )
    {
        if ( slotPaths[ soundSlot ] == null ) return;
        slotPaths[ soundSlot ] = null;
        slotTypes[ soundSlot ] = -1;
        // Resetting this for any cleared slot forces the next play to build a new player instead
        // of restarting the old one.
        playingSlot = -1;
    }

    private final void playSlot( int slot, int loopCount )
    {
        if ( slotPaths[ slot ] == null ) return;
        // The MIDP media API treats a loop count of -1 as repeating indefinitely.
        if ( loopCount == 0 ) loopCount = -1;

        try
        {
            // If the same slot is already loaded, the code rewinds and restarts it rather than
            // reloading the resource.
            if ( player != null && playingSlot == slot )
            {
                try { player.stop(); } catch ( Exception e ) {}
                try { player.setMediaTime( 0 ); } catch ( Exception e ) {}
                try { player.setLoopCount( loopCount ); } catch ( Exception e ) {}
                applyVolume();
                player.start();
                applyVolume();

                playingSlot = slot;
                return;
            }

            if ( player != null )
            {
                try { player.stop(); } catch ( Exception e ) {}
                try { player.deallocate(); } catch ( Exception e ) {}
                try { player.close(); } catch ( Exception e ) {}

                player = null;
            }

            // While a previous load thread is still running, this request is dropped.
            if ( playerThread == null )
            {
                playerThread = new Thread( this );
                loadSlot = slot;
                this.loopCount = loopCount;
                playerThread.start();
            }
        }
        catch ( Exception e ) {}
    }

    private final void stopPlayer()
    {
        if ( player == null ) return;
        // Silence the player before stopping it, keeping the stored volume.
        int initialVolume = volume;
        setVolume( 0 );
        volume = initialVolume;
        try { player.stop(); } catch ( Exception e ) {}
        loopCount = 1;
    }

    private final void applyVolume()
    {
        try
        {
            if ( player == null || volume < 0 ) return;

            VolumeControl control = ( VolumeControl )player.getControl( "VolumeControl" );
            if ( control != null ) control.setLevel( volume );
        }
        catch ( Exception e ) {}
    }

    public SoundPlayer( int slots ) throws IllegalArgumentException
    {
        // A zero or negative slot count is rejected.
        if ( slots <= 0 ) throw new IllegalArgumentException( "0" );

        allocateSlots( slots );
        maxSlots = slots;
    }

    public final int addSound( String fileName ) { return registerSound( fileName ); }

    public final void play( int slot, int loopCount ) { if ( !muted ) playSlot( slot, loopCount ); }

    public final void stop() { stopPlayer(); }

    public final void removeSound( int slot )
    {
        // A negative slot number clears every slot.
        if ( slot < 0 ) for ( int i = 0; i < maxSlots; i++ ) clearSlot( i );
        else clearSlot( slot );
    }

    public final void setVolume( int volume )
    {
        this.volume = volume;
        applyVolume();
    }

    public final void setMuted( boolean muted )
    {
        // The player is stopped before the flag is set. While muted, play does nothing, and
        // unmuting does not restart any sound.
        if ( muted ) stopPlayer();
        this.muted = muted;
    }
}
