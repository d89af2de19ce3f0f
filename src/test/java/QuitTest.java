/*
 * Plays into a game, leaves it, quits through menu item 7 and waits for the thread to end, then
 * reads the "Cfg" record back in its written order, checking what this run of the suite leaves,
 * among them the name entered in the score test.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class QuitTest {

    @Test
    public void quitSavesTheGameAndEndsTheMIDlet() throws IOException {
        Phone.choose(1);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(7);
        Phone.waitFor("the MIDlet to end", () -> !SlotsCanvas.thread.isAlive());

        DataInputStream settings = new DataInputStream(new ByteArrayInputStream(CanvasUtil.loadRecord("Cfg")));
        assertEquals(1, settings.readByte());
        assertEquals(0, settings.readInt());
        assertEquals(0, settings.readByte());
        settings.readByte();
        assertEquals("SMOTS", settings.readUTF());
        assertEquals(100, settings.readInt());
        assertEquals(0, settings.readInt());
        assertEquals(2, settings.readInt());
        assertEquals(1, settings.readInt());
    }
}
