/*
 * Checks in the running game's painted frames that scaling, fades and tints from Draw show on
 * screen. Both tests share one game started once and move it only through Game's key presses and
 * steps. They then read pixels, colour columns and private scene fields. Art colours come from
 * Game.color, which takes an art's first pixel.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    /** True where every channel of shaded lies between plain's and toward's, and it is neither. */
    private static boolean between(int shaded, int plain, int toward) {
        // Only the three colour channels are compared; alpha is left out.
        for (int shift = 0; shift < 24; shift += 8) {
            int s = (shaded >> shift) & 0xFF, p = (plain >> shift) & 0xFF, t = (toward >> shift) & 0xFF;
            if (s < Math.min(p, t) || s > Math.max(p, t)) {
                return false;
            }
        }
        // Both ends are compared as opaque colours, so a pixel equal to either end fails and only
        // a real blend passes.
        return shaded != (plain | 0xFF000000) && shaded != (toward | 0xFF000000);
    }

    /** The width of the columns that hold the colour. */
    private static int spread(int[] frame, int color) {
        int[] columns = Game.columns(frame, color);
        // Columns 90 to 149 give 60. With the colour absent the result is -width, below any real
        // spread.
        return columns[1] - columns[0] + 1;
    }

    @Test
    public void theWheelSpinsItsItemsScaledAndShadedByDepth() {
        GameScene title = Game.title();
        int[] frame = Game.press(Game.FIRE, 12);
        assertEquals("the wheel screen", 6, Game.getInt(title, "phase"));
        // At rest item 1 is in front, full size and unshaded; items 0 and 2 stand at the sides.
        assertEquals(60, spread(frame, Game.color(3013)));
        // Item 0's plain colour must be absent, because it is drawn shaded.
        assertEquals(0, Game.count(frame, Game.color(3012)));
        assertTrue("item 0 drawn darker", between(Game.pixel(frame, 150, 120), Game.color(3012), 0));

        Game.press(Game.RIGHT);
        // Two ticks into the turn the front item has shrunk. Four more ticks finish the turn at
        // angle 270, with item 2 in front at full width.
        assertTrue("mid-spin the front item is smaller", spread(Game.step(2), Game.color(3013)) < 60);
        frame = Game.step(4);
        assertEquals(270, Game.getInt(title, "angle"));
        assertEquals(1, Game.getInt(title, "cursor"));
        assertEquals("item 2 has come to the front", 60, spread(frame, Game.color(3014)));

        // Six ticks after LEFT, the angle is back at 0 and item 1 is again in front at full width.
        frame = Game.press(Game.LEFT, 6);
        assertEquals(0, Game.getInt(title, "angle"));
        assertEquals(60, spread(frame, Game.color(3013)));

        Game.press(Game.RIGHT_SOFT, 12);
        assertEquals("back to the grid", 0, Game.getInt(title, "phase"));
    }

    @Test
    public void fadesAndTheSelectedRowPulseBlendInTheFrame() {
        Game.title();
        CMainApp.scene.restart();
        int logo = Game.color(3002);
        int[] frame = Game.step(1);
        // One tick after the restart, the logo's top-centre pixel lies between its colour and
        // white; five more ticks reach the plain colour.
        assertTrue("fading in from white", between(Game.pixel(frame, Game.width / 2, 5), logo, 0xFFFFFF));
        frame = Game.step(5);
        assertEquals(logo, Game.pixel(frame, Game.width / 2, 5));

        LaneGrid grid = (LaneGrid) Game.get(CMainApp.scene, "grid");
        // Probes 5 pixels into grid row 2. The plain-row check uses the same offsets in row 0.
        int middleRow = grid.originY + 12 + grid.cellHeight * 2 + 5;
        int button = Game.color(3006);
        assertEquals("other rows are plain", button, Game.pixel(frame, Game.width / 2, grid.originY + 12 + 5));
        int tinted = 0;
        // Over eight ticks, each pixel that differs from the plain button must be a blend toward
        // white. At least six must differ, so the pulse stays visible through most of its cycle.
        for (int i = 0; i < 8; ++i) {
            int p = Game.pixel(Game.step(1), Game.width / 2, middleRow);
            if (p != button) {
                assertTrue("lightened toward white", between(p, button, 0xFFFFFF));
                ++tinted;
            }
        }
        assertTrue(tinted >= 6);
    }
}
