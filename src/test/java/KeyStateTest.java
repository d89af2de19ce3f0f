import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyStateTest {

    @Test
    public void digitsAndLettersSetAndClearTheirOwnFlags() {
        // The flags are static, so they start cleared of earlier presses.
        KeyState.keyFlags = 0;
        // the digits take the flags of the letters r t y / f g h / v b n and m in the keyboard's block
        assertEquals(KeyState.KEY_0 << 10, KeyState.pressKey('5'));
        // Releasing the key clears its flag again.
        assertEquals(0, KeyState.releaseKey('5'));
        assertEquals(KeyState.KEY_5, KeyState.pressKey('0'));
        assertEquals(0, KeyState.releaseKey('0'));
        assertEquals(KeyState.KEY_0 << 14, KeyState.pressKey('n'));
        assertEquals(0, KeyState.releaseKey('n'));
    }
}
