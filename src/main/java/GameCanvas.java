/*
 * Runs the game loop on a full-screen MIDP canvas and turns handset keys into the app's key codes.
 * startThread launches run, which sleeps out each frame of frameDelay ms, calls CMainApp.tick,
 * then forces a synchronous repaint. paint sizes Draw to the canvas, calls CMainApp.updateGame and
 * renders. hideNotify and showNotify toggle CMainApp.paused, which stops the ticking. On resume a
 * 10-frame countdown reapplies the sound setting. Each key press reaches CMainApp.handleKey twice,
 * as type 0 and then type 1; a release is sent as type 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * The soft-key codes start at -6/-7. mapKeyCode switches them to -21/-22 or 21/22 once it sees
     * a key from that scheme, and the change holds for every later key.
     */
    private static int leftSoftKey = -6;

    private static int rightSoftKey = -7;

    /**
     * This is the target frame length in ms; 75 ms is about 13 frames a second.
     */
    private long frameDelay = 75L;

    private long lastFrameTime;

    private Thread thread = null;

    private boolean paused = false;

    /**
     * This counts ticks after a resume; the sound setting is reapplied when it reaches zero.
     */
    private int resumeCountdown = 0;

    protected final void hideNotify() {
        if (!CMainApp.paused) {
            CMainApp.paused = true;
            if (CMainApp.scene != null) {
                CMainApp.scene.isOpaque();
            }
        }
    }

    /**
     * The repaint and serviceRepaints pair paints at once instead of waiting for the next loop
     * pass.
     */
    protected final void showNotify() {
        if (CMainApp.paused) {
            this.resumeCountdown = 10;

            CMainApp.paused = false;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    public final void resize() {
        Draw.setViewSize(this.getWidth(), this.getHeight());
    }

    public final void stopThread() {
        // Clearing the field ends run's loop after its current frame.
        if (this.thread != null) {
            this.thread = null;
        }

    }

    /**
     * Seeding lastFrameTime keeps the first frame's elapsed time small, so the first sleep is
     * close to frameDelay.
     */
    public final void startThread() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.lastFrameTime = System.currentTimeMillis();
            this.thread.start();
            this.paused = false;
        }

    }

    public final void run() {
        // The loop ends as soon as the thread field no longer refers to this thread. That happens
        // after stopThread, or when a new thread replaces it.
        while (this.thread == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            long elapsed = now - this.lastFrameTime;
            // sleep for the rest of the frame, but never less than 5 ms
            long sleepTime = 5L;
            // With elapsed 30 the sleep is 75-30 = 45 ms. With elapsed 72 the difference is 3,
            // which is not above 5, so the sleep is 5 ms.
            if (5L < this.frameDelay - elapsed) {
                sleepTime = this.frameDelay - elapsed;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
            // Stamped after sleeping, so the next elapsed time is only the tick and paint.
            this.lastFrameTime = System.currentTimeMillis();

            // An exception from a tick or paint is printed, and the loop keeps running.
            try {
                if (!CMainApp.paused) {
                    if (this.resumeCountdown > 0) {
                        --this.resumeCountdown;
                        // The sound setting is reapplied only on the tick where the countdown
                        // reaches zero, only outside the splash screen, and only when sound is
                        // enabled.
                        if (this.resumeCountdown == 0 && !(CMainApp.scene instanceof SplashScreen) && CMainApp.instance.soundEnabled) {
                            CMainApp.setSoundEnabled(CMainApp.instance.soundEnabled);
                        }
                    }

                    CMainApp.tick();
                    this.repaint();
                    // serviceRepaints waits until paint has finished, so one tick and its paint
                    // never overlap with the next tick.
                    this.serviceRepaints();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        Draw.beginFrame(this.getWidth(), this.getHeight());
        CMainApp.updateGame();
        Draw.render(g);
    }

    /**
     * Returns 0 for unmapped keys. 13 and 20 are the left and right soft keys. 16, 14, 15, 17 and
     * 21 are up, left, right, down and fire, taken from digits 2, 4, 6, 8 and 5 or from the UP,
     * LEFT, RIGHT, DOWN and FIRE game actions. '#', '*' and the other digits get their own codes.
     */
    private static final int mapKeyCode(int rawKey) {
        int appKey = 0;
        // -6 reported as game action 6: soft keys are -21/-22 on this handset
        if (rawKey == -6 && CMainApp.instance.gameCanvas.getGameAction(rawKey) == 6) {
            leftSoftKey = -21;
            rightSoftKey = -22;
            // That handset reports its down key as -6, so the down code 17 is returned.
            return 17;
        } else {
            // The codes are set before the comparison below, so a key that reveals the scheme is
            // already mapped as a soft key.
            if (rawKey == -21 || rawKey == -22) {
                leftSoftKey = -21;
                rightSoftKey = -22;
            }

            if (rawKey == 21 || rawKey == 22) {
                leftSoftKey = 21;
                rightSoftKey = 22;
            }

            if (rawKey == leftSoftKey) {
                appKey = 13;
            } else if (rawKey == rightSoftKey) {
                appKey = 20;
            } else {
                switch(rawKey) {
                    case 35:
                        appKey = 11;
                        break;
                    case 42:
                        appKey = 12;
                        break;
                    case 48:
                        appKey = 1;
                        break;
                    case 49:
                        appKey = 2;
                        break;
                    case 50:
                        appKey = 16;
                        break;
                    case 51:
                        appKey = 4;
                        break;
                    case 52:
                        appKey = 14;
                        break;
                    case 53:
                        appKey = 21;
                        break;
                    case 54:
                        appKey = 15;
                        break;
                    case 55:
                        appKey = 8;
                        break;
                    case 56:
                        appKey = 17;
                        break;
                    case 57:
                        appKey = 10;
                        break;
                    default:
                        // This guards getGameAction when no app or canvas exists yet, leaving the
                        // key as 0.
                        if (CMainApp.instance == null || CMainApp.instance.gameCanvas == null) {
                            break;
                        }

                        int gameAction = CMainApp.instance.gameCanvas.getGameAction(rawKey);
                        switch(gameAction) {
                            case 1:
                                appKey = 16;
                                break;
                            case 2:
                                appKey = 14;
                                break;
                            case 5:
                                appKey = 15;
                                break;
                            case 6:
                                appKey = 17;
                                break;
                            case 8:
                                appKey = 21;
                                break;
                            default:
                        }
                }
            }

            return appKey;
        }
    }

    /**
     * The same code is sent twice. Scene, LaneGrid and ScrollPanel act only on type 0 in their
     * handlers.
     */
    protected final void keyPressed(int keyCode) {
        int key = mapKeyCode(keyCode);
        CMainApp.handleKey(0, key);
        CMainApp.handleKey(1, key);
    }

    protected final void keyReleased(int keyCode) {
        CMainApp.handleKey(2, mapKeyCode(keyCode));
    }
}
