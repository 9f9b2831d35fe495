import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator, headless and in-process, and drives it as a player would:
 * the game loop is held, and each step ticks and paints the game as GameCanvas.run does.
 */
final class Game {

    /**
     * Key codes as the canvas receives them from the emulated device.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static int width, height;

    static GameCanvas canvas;

    /** Starts the MIDlet, waits for its loop to run, then holds the loop for the test to step. */
    static void start() {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "CMainApp" });
        // Waits for a tick so the MIDlet is set up before its fields are read.
        waitForLoop();
        // Once the loop is held, ticks come only from step, so frames repeat from run to run.
        CMainApp.paused = true;
        canvas = CMainApp.instance.gameCanvas;
        width = Draw.width();
        height = Draw.height();
    }

    /** Polls until the game loop has ticked at least once more. */
    static void waitForLoop() {
        int seen = ticks();
        // Gives up after 60 seconds.
        long giveUp = System.currentTimeMillis() + 60000;
        // Compared with the count on entry, so one new tick is enough.
        while (ticks() == seen) {
            if (System.currentTimeMillis() > giveUp) {
                throw new AssertionError("the game loop never ticked");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static int ticks() {
        return getInt(CMainApp.instance, "tickCount");
    }

    /** Steps the game n ticks, painting after each, and returns the last frame's pixels. */
    static int[] step(int n) {
        int[] pixels = null;
        for (int i = 0; i < n; ++i) {
            CMainApp.tick();
            pixels = paint();
        }
        return pixels;
    }

    static int[] paint() {
        // A fresh image for each paint, so no earlier frame shows through.
        Image screen = Image.createImage(width, height);
        canvas.paint(screen.getGraphics());
        int[] pixels = new int[width * height];
        screen.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /** Presses and releases a device key, as the canvas gets it, then steps one tick. */
    static int[] press(int deviceKey) {
        // Press and release both land before the tick, so the game sees a whole key press when it
        // steps.
        canvas.keyPressed(deviceKey);
        canvas.keyReleased(deviceKey);
        return step(1);
    }

    /** Presses a device key, then steps the given number of ticks more. */
    static int[] press(int deviceKey, int ticks) {
        press(deviceKey);
        return step(ticks);
    }

    /** Steps until the current scene is of the given class and its fade in is over. */
    static void stepTo(Class scene) {
        // At most 500 ticks.
        for (int i = 0; i < 500 && !scene.isInstance(CMainApp.scene); ++i) {
            step(1);
        }
        if (!scene.isInstance(CMainApp.scene)) {
            throw new AssertionError("never reached " + scene.getName());
        }
        // Six more ticks clear the fade in.
        step(6);
    }

    /** Opens the title menu afresh, as MenuScreen's exit to the title does. */
    static GameScene title() {
        return (GameScene) open(new GameScene());
    }

    /** Opens the game menu for the player, as the title does. */
    static MenuScreen menu(GameData player) {
        CMainApp.instance.player = player;
        return (MenuScreen) open(new MenuScreen());
    }

    /** Switches to the scene as the scenes' advance does, and steps past its fade in. */
    private static Scene open(Scene next) {
        // The old scene exits before it is replaced, as the scenes' own switches do.
        CMainApp.scene.exit();
        CMainApp.scene = next;
        next.restart();
        step(6);
        return next;
    }

    /** The colour of a placeholder art, opaque RGB. */
    static int color(int artId) {
        // Placeholder art is one colour, so its first pixel stands for all of it; forced opaque to
        // compare with pixel and count.
        return ResourceCache.get(artId).pixels()[0] | 0xFF000000;
    }

    static int pixel(int[] pixels, int x, int y) {
        // Forced opaque so pixels compare by RGB only.
        return pixels[y * width + x] | 0xFF000000;
    }

    static int count(int[] pixels, int color) {
        int n = 0;
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] | 0xFF000000) == color) {
                ++n;
            }
        }
        return n;
    }

    /** The leftmost and rightmost columns that hold the colour. */
    static int[] columns(int[] pixels, int color) {
        // With no match, left stays width and right stays -1.
        int left = width, right = -1;
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] | 0xFF000000) == color) {
                left = Math.min(left, i % width);
                right = Math.max(right, i % width);
            }
        }
        return new int[] { left, right };
    }

    /** A private field of the game's own code, read as a test reads state the screen shows. */
    static Object get(Object owner, String name) {
        try {
            // Looks only at the runtime class, so a field declared in a superclass is not found.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object owner, String name) {
        // Throws ClassCastException for a field that does not hold an int.
        return ((Integer) get(owner, name)).intValue();
    }
}
