import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point. The constructor builds every shared subsystem, and the static tick,
 * render and key entry points forward to the current scene.
 */
public class CMainApp extends MIDlet {

    public static CMainApp instance;

    private Display display;

    public  ResourceCache    resources;
    private Draw            screen;
    private DataLoader      dataLoader;
    public  GameCanvas      gameCanvas;
    public  ScrollPanel     messagePanel;

    public  short[][]       closeHints    = new short[3][];
    public  short[]         loadingText;

    public  boolean         soundEnabled = true;
    private boolean         musicEnabled = true;  // loaded from save settings in constructor

    public  GameData[]      slots;
    public  GameData        player       = new GameData();

    Catalog catalog = new Catalog();

    public static Scene   scene;
    private static int    tickCount = 0;
    public static boolean paused    = false;

	public CMainApp(){
		// The singleton must be set first, because the subsystems built below may reach back
		// through CMainApp.instance.
		instance = this;
		display = Display.getDisplay(this);
		
		resources  = new ResourceCache();
		resources.load();
		
		dataLoader = new DataLoader();
		dataLoader.load();
		
		screen = new Draw();
		// Draw.instance is published here, before the canvas and the message panel are built,
		// because their setup calls Draw's static size queries.
		Draw.instance = screen;
		
		gameCanvas = new GameCanvas();
		gameCanvas.resize();
		// The canvas becomes current before the message panel is laid out, so the Draw sizes read
		// next reflect the shown screen.
		display.setCurrent(gameCanvas);
		
		int w = Draw.width();
		int h = Draw.height();
		
		messagePanel = new ScrollPanel();
		// Example: on a 176x208 screen the message panel is x=4, y=52, 168 wide and 104 tall.
		messagePanel.setBounds(4, h / 4, w - 8, h / 2, 6, 6);
		messagePanel.setScrollStep(Draw.lineHeight());
		messagePanel.setTextColor(0xFFFFFF);
		messagePanel.resetScroll();
		
		loadingText = DataLoader.loadString(4);
		closeHints[0] = DataLoader.loadString(1);
		closeHints[1] = DataLoader.loadString(2);
		closeHints[2] = DataLoader.loadString(3);
		
		// The sound flag is forced off on every start, whatever value setSoundEnabled last saved.
		soundEnabled = false; // sound disabled
		
		// Restore music setting from persistent store
		musicEnabled  = SaveUtil.loadSettings();
		
		slots = SaveUtil.loadSlots();
	
		// Load the catalog
		catalog.load();
		
		// The splash scene is created last, so anything it reads from the instance is already
		// loaded.
		scene = new SplashScreen();
		scene.restart();
	}

    public void startApp() {
        gameCanvas.startThread();
        // The flag is cleared on every start, and startApp also runs on the first launch, when
        // paused is still false.
        if (paused) {
            paused = false;
        }
    }

    public void pauseApp() {
        // This guard makes repeated pause calls harmless; only the first one after a resume
        // notifies the scene.
        if (!paused) {
            paused = true;
            if (scene != null) {
                scene.isOpaque();
            }
        }
    }

    /**
     * Teardown releases the scene first and the canvas thread last. The null checks in tick,
     * updateGame and handleKey then turn late calls into no-ops that return false.
     */
    public void destroyApp(boolean unconditional) {
        // The class lock, which tick, updateGame and handleKey hold, so teardown waits for them.
        synchronized (CMainApp.class) {
            if (scene != null) {
                scene.exit();
                scene = null;
            }
            messagePanel.dispose();
            messagePanel = null;
            catalog.release();
            catalog = null;
            slots = null;
            DataLoader.release();
            dataLoader = null;
            ResourceCache.release();
            resources = null;
            Draw.release();
            screen = null;
            gameCanvas.stopThread();
            gameCanvas = null;
        }
    }

    /**
     * Sets the sound flag and persists the settings.
     */
    public static final boolean setSoundEnabled(boolean enabled) {
        // The change is saved together with the current music setting. The return value reports
        // whether the save succeeded, not the flag itself.
        instance.soundEnabled = enabled;
        return SaveUtil.saveSettings(instance.soundEnabled, instance.musicEnabled);
    }

    /**
     * Renders the scene. This returns false once teardown has cleared screen or resources, so
     * callers can tell the app is gone.
     */
    public static final synchronized boolean updateGame() {
        if (instance.screen == null || instance.resources == null) {
            return false;
        }
        if (scene != null) {
            scene.renderTransition();
        }
        return true;
    }

    // Advances the tick counter and updates the current scene.
    public static final synchronized boolean tick() {
        if (instance.screen == null || instance.resources == null) {
            return false;
        }
        // On overflow the counter wraps to zero, so it never stays negative.
        tickCount++;
        if (tickCount < 0) {
            tickCount = 0;
        }
        if (scene != null) {
            scene.updateScene();
        }
        return true;
    }

    /**
     * Passes key events on to the scene. It returns false after teardown, in the same way as tick.
     */
    public static final synchronized boolean handleKey(int keyType, int keyCode) {
        if (instance.screen == null || instance.resources == null) {
            return false;
        }
        if (scene != null) {
            scene.dispatchKey(keyType, keyCode);
        }
        return true;
    }
}
