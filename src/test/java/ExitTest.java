/*
 * Drives the title's pause overlay through resume and quit. It then checks that the game's entry
 * points refuse work once no scene is left.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void pauseOverlayResumesOrQuitsTheGame() {
        GameScene title = Game.title();
        Game.press(Game.RIGHT_SOFT);
        assertTrue("right soft key on the grid pauses", ((Boolean) Game.get(title, "paused")).booleanValue());
        int[] frame = Game.step(1);
        assertEquals("the overlay is dark", 0xFF000000, Game.pixel(frame, 2, 2));
        Game.press(Game.LEFT_SOFT);
        assertFalse("left soft key resumes", ((Boolean) Game.get(title, "paused")).booleanValue());

        // After the resume, three UP presses and FIRE pick title entry 4, which pauses too.
        Game.press(Game.UP, 3);
        Game.press(Game.FIRE);
        assertTrue("title entry 4 pauses", ((Boolean) Game.get(title, "paused")).booleanValue());
        Game.press(Game.RIGHT_SOFT);

        // Quitting leaves no scene; tick, updateGame and handleKey then return false, and paint
        // must still return without throwing.
        assertNull(CMainApp.scene);
        assertFalse(CMainApp.tick());
        assertFalse(CMainApp.updateGame());
        assertFalse(CMainApp.handleKey(0, 21));
        Game.paint();
    }
}
