/*
 * Checks the title's five-entry grid: the cursor wraps both ways, and the rows slide for 3 steps
 * after each move. FIRE is ignored while the rows slide. The test also checks where the soft-key
 * icons are drawn in the bottom row of the frame.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void upAndDownSlideTheFiveEntryGridAndWrap() {
        GameScene title = Game.title();
        LaneGrid grid = (LaneGrid) Game.get(title, "grid");
        assertEquals(0, grid.cursor);
        Game.press(Game.UP);
        assertEquals("up from the first entry wraps to the last", 4, grid.cursor);
        // moveState 1 means the rows are sliding after UP, and 2 means sliding after DOWN; each
        // settles back to 0 within 3 steps.
        assertEquals("the rows slide", 1, grid.moveState);
        Game.step(3);
        assertEquals(0, grid.moveState);
        Game.press(Game.DOWN);
        assertEquals(2, grid.moveState);
        Game.step(3);
        assertEquals("down from the last entry wraps to the first", 0, grid.cursor);
        assertEquals(0, Game.getInt(title, "stage"));
    }

    @Test
    public void confirmIsIgnoredWhileTheGridSlides() {
        GameScene title = Game.title();
        Game.press(Game.DOWN);
        // FIRE pressed right after DOWN, while the rows still slide, leaves the title in phase 0.
        Game.press(Game.FIRE);
        assertEquals(0, Game.getInt(title, "phase"));
        Game.step(3);
        Game.press(Game.FIRE);
        // Once the rows have settled, FIRE on entry 1 moves the title to phase 1.
        assertEquals("entry 1 starts its exit animation", 1, Game.getInt(title, "phase"));
    }

    @Test
    public void softKeyIconsShowInTheBottomBar() {
        Game.title();
        int[] frame = Game.step(1);
        int icon = Game.color(3011);
        assertEquals(icon, Game.pixel(frame, 0, Game.height - 1));
        assertEquals(icon, Game.pixel(frame, Game.width - 1, Game.height - 1));
        // The bottom corner pixels have the icon's colour, and the middle of the bottom row is
        // opaque black.
        assertEquals("the bar between them", 0xFF000000, Game.pixel(frame, Game.width / 2, Game.height - 1));
    }
}
