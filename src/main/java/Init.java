/*
 * Runs the MIDlet lifecycle: the first start creates the slots canvas, later starts clear its
 * static busy flag, ask for a redraw and show it again, pausing sets busy, and destroy clears the
 * display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Init extends MIDlet
{
	// member
	private SlotsCanvas	screen;

	/**
	 * default constructor
	 */
	public Init()
	{
		return;
	}

	/*
	 * (non-Java-doc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp()
	{
		if ( this.screen == null )
			this.screen = new SlotsCanvas( this );
		else
		{
			// A resume reuses the canvas, so the busy flag set by pauseApp must be cleared.
			SlotsCanvas.busy = false;
			SlotsCanvas.needsRedrawFlag = true;
			Display.getDisplay( this ).setCurrent( this.screen );
		}
		return;
	}

	/*
	 * (non-Java-doc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp()
	{
		if ( this.screen != null )
			SlotsCanvas.busy = true;
		return;
	}

	/*
	 * (non-Java-doc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp( boolean unconditional )
	{
		Display.getDisplay( this ).setCurrent( null );
		this.notifyDestroyed();
		return;
	}
}
