/*
 * Tests the sliding help and about panels, their scroll arrows and scroll offset, and how a
 * message panel opens and closes. Pixels of art 3007's colour are counted to find which scroll
 * arrows are drawn. The message checks cover three kinds: one closed by FIRE, one held for a set
 * number of ticks, and one closed only by RIGHT_SOFT.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    /** The arrows' pixels: each shown arrow is half of art 3007. */
    private static int arrows(int[] frame) {
        // Any pixel in the frame with that colour is counted, so other art of the same colour
        // would add to the count.
        return Game.count(frame, Game.color(3007));
    }

    @Test
    public void helpPanelSlidesInScrollsAndSlidesOut() {
        GameScene title = Game.title();
        Game.press(Game.DOWN, 3);
        // Two DOWN presses select title entry 2, the help entry; FIRE slides its panel in.
        Game.press(Game.DOWN, 3);
        int[] frame = Game.press(Game.FIRE, 10);
        ScrollPanel panel = (ScrollPanel) Game.get(title, "panel");
        assertEquals("slid in", 3, Game.getInt(title, "phase"));
        assertEquals(4, panel.panelX);
        assertEquals("texts 1301 to 1308", 8, Game.getInt(panel, "lineCount"));
        int arrow = ResourceCache.get(3007).width * ResourceCache.get(3007).height / 2;
        // At scroll offset 0, only the down arrow's half of the image is drawn.
        assertEquals("only the down arrow: more text lies below", arrow, arrows(frame));

        Game.press(Game.DOWN);
        // One DOWN press scrolls by exactly one line height.
        assertEquals(Draw.lineHeight(), Game.getInt(panel, "scrollOffset"));
        assertEquals("both arrows", 2 * arrow, arrows(Game.step(1)));
        Game.press(Game.UP);
        assertEquals(0, Game.getInt(panel, "scrollOffset"));

        Game.press(Game.RIGHT_SOFT, 4);
        // RIGHT_SOFT starts the slide out, phase 5; after 6 more steps the title is back in phase
        // 0 and its cursor is still on entry 2.
        assertEquals("slid out", 5, Game.getInt(title, "phase"));
        Game.step(6);
        assertEquals(0, Game.getInt(title, "phase"));
        assertEquals(2, ((LaneGrid) Game.get(title, "grid")).cursor);
    }

    @Test
    public void aboutPanelHoldsItsElevenLines() {
        GameScene title = Game.title();
        Game.press(Game.UP, 3);
        // Two UP presses from entry 0 wrap to entry 3, the about entry.
        Game.press(Game.UP, 3);
        Game.press(Game.FIRE, 10);
        assertEquals(11, Game.getInt(Game.get(title, "panel"), "lineCount"));
    }

    @Test
    public void aMessageClosesOnlyByItsOwnKey() {
        Game.title();
        // Kind 2 keeps the message open until FIRE is pressed, and the second line of the panel is
        // the first close hint.
        CMainApp.scene.showMessage(2, 4, 2601);
        Object[] lines = (Object[]) Game.get(CMainApp.instance.messagePanel, "lines");
        assertTrue(Arrays.equals(DataLoader.loadString(2601), (short[]) lines[0]));
        assertSame("the OK hint", CMainApp.instance.closeHints[0], lines[1]);
        int[] hint = Game.columns(Game.step(1), 0xFF00FFFF);
        ScrollPanel box = CMainApp.instance.messagePanel;
        int rightGap = box.panelX + Game.getInt(box, "panelWidth") - 1 - hint[1];
        // The gap on the left, hint[0] - panelX, must match the gap on the right to within 2
        // pixels.
        assertTrue("the [OK] hint centred in the box", Math.abs(hint[0] - box.panelX - rightGap) <= 2);
        Game.press(Game.DOWN);
        // DOWN and RIGHT_SOFT leave a kind 2 message open.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, CMainApp.scene.transition);
        Game.press(Game.FIRE);
        assertEquals(0, CMainApp.scene.transition);

        CMainApp.scene.showMessage(1, 8, 6);
        Game.step(8);
        // Kind 1 stays open for 8 steps and closes on the ninth.
        assertEquals("held for its 8 ticks", 1, CMainApp.scene.transition);
        Game.step(1);
        assertEquals(0, CMainApp.scene.transition);

        CMainApp.scene.showMessage(3, 4, 6);
        Game.press(Game.FIRE);
        // Kind 3 ignores FIRE and closes only on RIGHT_SOFT.
        assertEquals(3, CMainApp.scene.transition);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, CMainApp.scene.transition);
    }
}
