import javax.microedition.lcdui.Canvas;

/**
 * This class maps key codes of real and simulated keyboards to key flags.
 * Pressing a key sets its flag in keyFlags and releasing it clears the
 * flag again, so the key state can be polled.
 */
public final class KeyState
{
	// define key flags
	public static final int KEY_0      = 0x0001;
	public static final int KEY_1      = 0x0002;
	public static final int KEY_2      = 0x0004;
	public static final int KEY_3      = 0x0008;
	public static final int KEY_4      = 0x0010;
	public static final int KEY_5      = 0x0020;
	public static final int KEY_6      = 0x0040;
	public static final int KEY_7      = 0x0080;

	/**
	 * KEY_DOWN is bit 15, right above bits 5 to 14, which pressKey also sets for numeric and
	 * letter keys.
	 */
	public static final int KEY_DOWN   = 0x8000;
	public static final int KEY_UP     = (1 << 16);

	public static final int KEY_SOFT_LEFT  = (1 << 17);
	public static final int KEY_SOFT_RIGHT = (1 << 18);
	
	// used for checking the key state in polling mode
	public static int keyFlags;

	// device key codes
	private static int keyT;
	private static int keyB;
	private static int keyF;
	private static int keyH;
	private static int selectKey;
	/**
	 * Until configureKeys runs, the soft keys use these values and the other device codes are 0,
	 * so hasSelectKey is false and only letters match, as key code 0 is always rejected.
	 */
	private static int keySoftLeft   = 1000;
	private static int keySoftRight  = 2000;

	/**
	 * This method maps the device key codes to our internal keys.
	 * 
	 * @param canvas
	 *            Canvas instance that needs the keyboard mapping data
	 */
	public static void configureKeys( Canvas canvas )
	{
		// check parameters
		if ( canvas == null ) throw new IllegalArgumentException( "n" );
		// set the device key codes
		keySoftLeft = -6;
		keySoftRight = -7;
		// Matched by isKeyT, isKeyB, isKeyF and isKeyH besides the letters.
		keyT = -1;
		keyB = -2;
		keyF = -3;
		keyH = -4;
		selectKey = -5;
		return;
	}


	/**
	 * This method checks if the key code matches key T or 't'/'T'.
	 * 
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false
	 *         if not
	 */
	public static final boolean isKeyT( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if (	( keyCode == keyT ) ||
				( keyCode == 't' ) ||
				( keyCode == 'T' ) ) return true;
			// nothing to do here - the key does not match the desired one
			return false;
	}

	/**
	 * This method checks if the key code matches key B or 'b'/'B'.
	 * 
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false
	 *         if not
	 */
	public static final boolean isKeyB( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if (	( keyCode == keyB ) ||
				( keyCode == 'b' ) ||
				( keyCode == 'B' ) ) return true;
			// nothing to do here - the key does not match the desired one
			return false;
	}

	/**
	 * This method checks if the key code matches key F or 'f'/'F'.
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false
	 *         if not
	 */
	public static final boolean isKeyF( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if (	( keyCode == keyF ) ||
				( keyCode == 'f' ) ||
				( keyCode == 'F' ) ) return true;
			// nothing to do here - the key does not match the desired one
			return false;
	}

	/**
	 * This method checks if the key code matches key H or 'h'/'H'.
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false
	 *         if not
	 */
	public static final boolean isKeyH( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if (   ( keyCode == keyH ) ||
				( keyCode == 'h' ) ||
				( keyCode == 'H' ) ) return true;
		// nothing to do here - the key does not match the desired one
		return false;
	}

	/**
	 * This method checks if the key code matches the select key,
	 * newline or 'g'/'G'.
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false
	 *         if not
	 */
	public static final boolean isKeyG( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if (	( keyCode == selectKey ) ||
				( keyCode == '\n' ) ||
				( keyCode == 'g' ) ||
				( keyCode == 'G' ) ) return true;
		// nothing to do here - the key does not match the desired one
		return false;
	}

	/**
	 * This method checks if the key code is the left soft key.
	 * 
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false if not
	 */
	public static final boolean isSoftLeft( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if ( keyCode == keySoftLeft ) return true;
		// nothing to do here - the key does not match the desired one
		return false;
	}

	/**
	 * This method checks if the key code is the right soft key.
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false
	 *         if not
	 */
	public static final boolean isSoftRight( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if ( keyCode == keySoftRight ) return true;
		// nothing to do here - the key does not match the desired one
		return false;
	}

	/**
	 * This method checks if the key code is 'u'.
	 * 
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false
	 *         if not
	 */
	private static boolean isKeyU( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if ( keyCode == 'u' ) return true;
		// nothing to do here - the key does not match the desired one
		return false;
	}

	/**
	 * This method checks if the key code is 'j'.
	 * 
	 * @param keyCode key code to be checked
	 * @return returns true on the value matches the desired key and false
	 *         if not
	 */
	private static boolean isKeyJ( int keyCode )
	{
		// check for valid input value
		if ( keyCode == 0 ) return false;
		// check if the key is the desired one
		if ( keyCode == 'j' ) return true;
		// nothing to do here - the key does not match the desired one
		return false;
	}



	/**
	 * This method tells the caller if the select key has been defined.
	 * @return returns true if a key has been defined and false if not
	 */
	public static final boolean hasSelectKey()
	{
		// check for valid input value
		if ( selectKey != 0 ) return true;
		// nothing to do here - the key does not match the desired one
		return false;
	}

	/**
	 * This method tells the caller if the right soft key has been defined.
	 * @return returns true if a key has been defined and false if not
	 */
	public static final boolean hasSoftKey()
	{
		// check for valid input value
		if ( keySoftRight != 0 ) return true;
		// nothing to do here - the key does not match the desired one
		return false;
	}

	/**
	 * This method returns the key code of the select key.
	 * @return key code of the select key
	 */
	public static final int getSelectKey()
	{
		// -5 after configureKeys, 0 before.
		return selectKey;
	}

	/**
	 * This method sets the game flag(s) of a pressed key and returns the
	 * resulting flags.
	 */
	public static int pressKey( int keyCode )
	{
		// activate flags based on the key value
		if ( isKeyG( keyCode ) ) keyFlags |= KEY_4;
		else if ( isKeyF( keyCode ) ) keyFlags |= KEY_2;
		else if ( isKeyH( keyCode ) ) keyFlags |= KEY_3;
		else if ( isKeyT( keyCode ) ) keyFlags |= KEY_0;
		else if ( isKeyB( keyCode ) ) keyFlags |= KEY_1;
		// This second chain runs whatever the first one matched, so one key can set two flags: 'f'
		// sets KEY_2 and bit 9, 'T' sets KEY_0 and KEY_7. KEY_NUM0 to KEY_NUM9 set bits 5 to 14,
		// KEY_NUM3 giving 1 << 8, so they share bits with 'm', 'r', 't', 'y' and the later
		// letters. Keys sharing a bit are not counted: releasing either clears it while the other
		// is still held.
		if ( ( keyCode >= Canvas.KEY_NUM0 ) && ( keyCode <= Canvas.KEY_NUM9 ) )
			keyFlags |= KEY_0 << ( keyCode - Canvas.KEY_NUM0 + 5 );
		else if ( isKeyU( keyCode ) ) keyFlags |= KEY_DOWN;
		else if ( isKeyJ( keyCode ) ) keyFlags |= KEY_UP;
		else if ( isSoftLeft( keyCode ) ) keyFlags |= KEY_SOFT_LEFT;
		else if ( isSoftRight( keyCode ) ) keyFlags |= KEY_SOFT_RIGHT;
		else if ( ( keyCode == 'm' ) || ( keyCode == 'M' ) )
			keyFlags |= KEY_5;
		else if ( ( keyCode == 'r' ) || ( keyCode == 'R' ) )
			keyFlags |= KEY_6;
		else if ( ( keyCode == 't' ) || ( keyCode == 'T' ) )
			keyFlags |= KEY_7;
		else if (	( keyCode == 'y' ) || ( keyCode == 'Y' ) ||
				( keyCode == 'z' ) || ( keyCode == 'Z' ))
			keyFlags |= KEY_0 << 8;
		else if ( ( keyCode == 'f' ) || ( keyCode == 'F' ) )
			keyFlags |= KEY_0 << 9;
		else if ( ( keyCode == 'g' ) || ( keyCode == 'G' ) )
			keyFlags |= KEY_0 << 10;
		else if ( ( keyCode == 'h' ) || ( keyCode == 'H' ) )
			keyFlags |= KEY_0 << 11;
		else if ( ( keyCode == 'v' ) || ( keyCode == 'V' ) )
			keyFlags |= KEY_0 << 12;
		else if ( ( keyCode == 'b' ) || ( keyCode == 'B' ) )
			keyFlags |= KEY_0 << 13;
		else
		{
			// 'n' sets bit 14, the same bit as KEY_NUM9.
			if ( ( keyCode == 'n' ) || ( keyCode == 'N' ) )
			{
				keyFlags |= KEY_0 << 14;
			}
		}
		
		// Returns all held flags; a code that matches nothing leaves them unchanged.
		return keyFlags;
	}

	/**
	 * This method clears the game flag(s) of a released key and returns the
	 * resulting flags.
	 */
	public static int releaseKey( int keyCode )
	{
		// deactivate flags based on the key value
		if ( isKeyG( keyCode ) ) keyFlags &= ~KEY_4;
		else if ( isKeyF( keyCode ) ) keyFlags &= ~KEY_2;
		else if ( isKeyH( keyCode ) ) keyFlags &= ~KEY_3;
		else if ( isKeyT( keyCode ) ) keyFlags &= ~KEY_0;
		else if ( isKeyB( keyCode ) ) keyFlags &= ~KEY_1;
		// Mirrors both chains of pressKey, so a release clears exactly the bits the same key set.
		if ( ( keyCode >= Canvas.KEY_NUM0 ) && ( keyCode <= Canvas.KEY_NUM9 ) )
			keyFlags &= ~( KEY_0 << ( keyCode - Canvas.KEY_NUM0 + 5 ) );
		else if ( isKeyU( keyCode ) ) keyFlags &= ~KEY_DOWN;
		else if ( isKeyJ( keyCode ) ) keyFlags &= ~KEY_UP;
		else if ( isSoftLeft( keyCode ) ) keyFlags &= ~KEY_SOFT_LEFT;
		else if ( isSoftRight( keyCode ) ) keyFlags &= ~KEY_SOFT_RIGHT;
		else if ( ( keyCode == 'm' ) || ( keyCode == 'M' ) )
			keyFlags &= ~KEY_5;
		else if ( ( keyCode == 'r' ) || ( keyCode == 'R' ) )
			keyFlags &= ~KEY_6;
		else if ( ( keyCode == 't' ) || ( keyCode == 'T' ) )
			keyFlags &= ~KEY_7;
		else if(	( keyCode == 'y' ) || ( keyCode == 'Y' ) ||
				( keyCode == 'z' ) || ( keyCode == 'Z' ) )
			keyFlags &= ~( KEY_0<< 8);
		else if ( ( keyCode == 'f' ) || ( keyCode == 'F' ) )
			keyFlags &= ~(KEY_0 << 9);
		else if ( keyCode == 'g' || keyCode == 'G' )
			keyFlags &= ~(KEY_0 << 10);
		else if ( keyCode == 'h' || keyCode == 'H' )
			keyFlags &= ~(KEY_0 << 11);
		else if ( keyCode == 'v' || keyCode == 'V' )
			keyFlags &= ~(KEY_0 << 12);
		else if ( keyCode == 'b' || keyCode == 'B' )
			keyFlags &= ~(KEY_0 << 13);
		else if ( keyCode == 'n' || keyCode == 'N' )
			keyFlags &= ~(KEY_0 << 14);
		return keyFlags;
	}
}
