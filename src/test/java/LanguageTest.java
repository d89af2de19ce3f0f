/*
 * Drives the language menu, reached by item 6, to the second listed language and back, checking
 * the loaded name, one translated text and the language index kept in byte 4 of the "Cfg" record;
 * the second test checks the fallbacks of getString and getName.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void choosingALanguageInTheMenuChangesTheTexts() {
        Phone.choose(6);
        assertEquals(2, SlotsCanvas.state);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(3, SlotsCanvas.state);
        assertEquals("Deutsch", Language.getCurrent());
        assertEquals("Beenden", Language.getString("mqu"));
        assertEquals(1, CanvasUtil.loadRecord("Cfg")[4]);

        Phone.choose(6);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        assertEquals("Quit", Language.getString("mqu"));
        assertEquals(0, CanvasUtil.loadRecord("Cfg")[4]);
    }

    @Test
    public void missingKeyGivesTheKeyAndNamesEndWithNull() {
        Phone.canvas();
        assertEquals("no such key", Language.getString("no such key"));
        assertEquals("Deutsch", Language.getName(1));
        assertNull(Language.getName(Language.count()));
    }
}
