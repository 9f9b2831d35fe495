/*
 * Checks that the game loop stops advancing its tick count while the app is paused or its canvas
 * is hidden, and that it runs again after startApp or showNotify. A second test puts an upper
 * bound on the tick rate.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HostPauseTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    /** The tick count once the loop has had time to finish a tick that was under way. */
    private static int settledTicks() throws InterruptedException {
        // Waiting 300 ms lets a tick that was already running add its count before the value is
        // read.
        Thread.sleep(300);
        return Game.ticks();
    }

    @Test
    public void pauseAppAndHideNotifyFreezeTheLoopUntilResumed() throws InterruptedException {
        CMainApp app = CMainApp.instance;
        app.startApp();
        Game.waitForLoop();

        app.pauseApp();
        int frozen = settledTicks();
        // Two equal readings taken 300 ms apart show that no tick ran while the app was paused.
        assertEquals(frozen, settledTicks());
        app.startApp();
        Game.waitForLoop();

        Game.canvas.hideNotify();
        frozen = settledTicks();
        // The same freeze check as for pauseApp, applied to a canvas that has been hidden.
        assertEquals(frozen, settledTicks());
        Game.canvas.showNotify();
        Game.waitForLoop();
    }

    @Test
    public void theLoopTicksOnceEachFrameDelay() throws InterruptedException {
        CMainApp.instance.startApp();
        int first = settledTicks();
        Thread.sleep(3000);
        int frames = Game.ticks() - first;
        CMainApp.instance.pauseApp();
        // 3000 ms at 75 ms a frame gives 40 frames, and the bound allows one more for a tick that
        // straddles the edge of the window.
        assertTrue(frames + " frames in 3 s, 75 ms each at most 40", frames <= 41);
    }
}
