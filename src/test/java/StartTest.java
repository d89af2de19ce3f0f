/*
 * Drives the game through a simulated phone: startup through language choice and the sound
 * question to state 3, then toggling sound from there and checking the saved "Cfg" record, then
 * saving over a store that is held open.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs a, b, then c, so b starts from the state that a left behind.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_startShowsLanguageChoiceThenSoundQuestionThenMenu() {
        Phone.canvas();
        Phone.waitFor("the language menu", () -> SlotsCanvas.state == 2);
        assertEquals(2, Language.count());
        Phone.press(Phone.SELECT);
        assertEquals(16, SlotsCanvas.state);
        assertEquals("English", Language.getCurrent());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, SlotsCanvas.state);
        assertEquals(0, SlotsCanvas.soundOff);
    }

    @Test
    public void b_soundSwitchIsKeptInTheSettings() {
        Phone.choose(4);
        assertEquals(1, SlotsCanvas.soundOff);
        assertEquals(true, SlotsCanvas.sound.muted);
        // Byte 5 of the saved "Cfg" record mirrors soundOff, so the switch is stored and not only
        // held in memory.
        assertEquals(1, CanvasUtil.loadRecord("Cfg")[5]);
        Phone.press(Phone.SELECT);
        assertEquals(0, SlotsCanvas.soundOff);
        assertEquals(0, CanvasUtil.loadRecord("Cfg")[5]);
    }

    @Test
    public void c_aSaveWritesOverTheOldBytesAndSaysSo() throws RecordStoreException {
        assertTrue(CanvasUtil.saveRecord("held", new byte[] {1}));
        // a store that is open elsewhere can't be deleted
        RecordStore.openRecordStore("held", true);
        // Even with the store still open, the save must report success and replace the old bytes.
        assertTrue(CanvasUtil.saveRecord("held", new byte[] {2}));
        assertArrayEquals(new byte[] {2}, CanvasUtil.loadRecord("held"));
    }
}
