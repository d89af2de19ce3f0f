import javax.microedition.lcdui.Display;

/**
 * DisplayHelper keeps the Display that the game is shown on.
 */
public final class DisplayHelper
{
	// member
	private Display display;

	/**
	 * constructor that keeps the display of the MIDlet
	 * 
	 * @param newDisplay
	 *            display the game is shown on
	 */
	public DisplayHelper( Display newDisplay )
	{
		// The display is kept as passed in; null is not checked here.
		this.display = newDisplay;
		return;
	}
}
