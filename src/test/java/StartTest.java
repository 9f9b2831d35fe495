/*
 * Covers start-up: the splash images and the move to the title, cached art lookups, number
 * formatting into string buffers, and text wrapping inside a box.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void splashShowsItsThreeImagesThenTheTitleMenu() {
        int centre = (Game.height / 2) * Game.width + Game.width / 2;
        int[] seen = new int[3];
        int shown = 0;
        int[] art = { Game.color(5001), Game.color(5002), Game.color(5010) };
        for (int i = 0; i < 200 && CMainApp.scene instanceof SplashScreen; ++i) {
            // The alpha byte is forced to opaque before comparing against the art colour at the
            // screen centre.
            int colour = Game.step(1)[centre] | 0xFF000000;
            // An image counts only when it appears after the images before it, so the splash must
            // show them in that order.
            if (shown < 3 && colour == art[shown]) {
                seen[shown++] = colour;
            }
        }
        assertEquals("5001, 5002 and 5010 in turn", 3, shown);
        assertTrue(CMainApp.scene instanceof GameScene);
    }

    @Test
    public void absentArtIsNull() {
        assertNull("a row's absent second tile", ResourceCache.get(-1));
        assertNull(ResourceCache.get(9999));
        // A second lookup of the same id returns the same instance.
        assertSame("kept once read", ResourceCache.get(3006), ResourceCache.get(3006));
    }

    @Test
    public void numbersFillTheBufferTheCallerAsksFor() {
        short[] ratio = DataLoader.numberToString(75, 16);
        assertEquals(16, ratio.length);
        assertEquals(2, DataLoader.length(ratio));
        assertEquals('7', ratio[0]);
        assertEquals('5', ratio[1]);
        // A length of -1 gives a buffer sized to the digits plus one: 1250 has 4 digits, so the
        // buffer has length 5 with 0 at index 4.
        short[] cash = DataLoader.numberToString(1250, -1);
        assertEquals(5, cash.length);
        assertEquals(0, cash[4]);
        assertNull("no such entry", DataLoader.loadString(5));
    }

    @Test
    public void wrappedTextBreaksAtSpacesToFitTheBox() {
        short[] text = DataLoader.loadString(1202);
        int width = DataLoader.measure(text);
        // The box is half as wide as the whole text, so the text must wrap over at least two
        // lines.
        int[] box = { 10, 0, width / 2, 200 };
        Draw.beginFrame(Game.width, Game.height);
        int lines = Draw.drawText(text, 0, -1, 10, 0, box, 0, true, true);
        assertTrue(lines >= 2 && lines <= 4);
        // With the eighth argument set to false, the same text is drawn as a single line.
        assertEquals(1, Draw.drawText(text, 0, -1, 10, 0, box, 0, false, true));
    }
}
