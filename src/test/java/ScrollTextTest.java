/*
 * Lays out short marked-up texts with ScrollText and checks painted pixels and line counts; "%i"
 * switches a segment's style, while a final percent sign stays text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScrollTextTest {

    private static ScrollText laidOut(String s, int width, int options) {
        // Starts the MIDlet first when this test runs alone, so the font and image calls run in
        // the emulator.
        Phone.canvas();
        ScrollText text = new ScrollText();
        text.parseText(s);
        text.layout(0, 0, width, 100, options);
        return text;
    }

    @Test
    public void leftAlignedPaintStartsTopLeftWithTheSegmentsOfALineSideBySide() {
        ScrollText text = laidOut("WW%iWW", 100, Font.SIZE_SMALL);
        Image image = Image.createImage(100, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        text.paint(g, false, false);
        int[] rgb = new int[100 * 100];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 100);
        int left = 100, top = 100, right = -1;
        // A new image is white, so every other pixel was painted; their bounds show the text
        // starts top left and reaches past three Ws, so both segments of "WW%iWW" share one line.
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0xffffff) {
                left = Math.min(left, i % 100);
                right = Math.max(right, i % 100);
                top = Math.min(top, i / 100);
            }
        }
        assertTrue(left < 2);
        assertTrue(top < text.lineHeight);
        assertTrue(right > Font.getFont(0, 0, Font.SIZE_SMALL).stringWidth("WWW"));
    }

    @Test
    public void aLastPercentSignIsText() {
        assertEquals(1, laidOut("100%", 100, Font.SIZE_SMALL).lineCount);
    }

    @Test
    public void boldLayoutMeasuresStyledSegmentsInBold() {
        // The width fits "WWWW" in italic exactly, so two lines show that BOLD measured the styled
        // segment in bold.
        int italicWidth = Font.getFont(0, Font.STYLE_ITALIC, Font.SIZE_SMALL).stringWidth("WWWW");
        assertEquals(2, laidOut("%iWWWW", italicWidth, Font.SIZE_SMALL | ScrollText.BOLD).lineCount);
    }
}
