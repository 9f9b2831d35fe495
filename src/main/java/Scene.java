/**
 * Base for a screen whose subclasses supply the drawing, update, key and switching hooks. restart
 * empties ResourceCache and runs reset, with initializing making renderTransition show a loading
 * screen meanwhile. updateScene runs once per tick. When a message transition is open it only
 * advances the message; otherwise it steps any fade, calls advance when a fade with a
 * pendingAdvance ends, and then calls update. renderTransition draws the scene, then the message
 * panel, then the fade overlay. dispatchKey sends keys to the message while one is open and blocks
 * keys during fades.
 */
public abstract class Scene {

    /**
     * Fade mode 1 fades out of white and 2 into white; 3 fades into black and 4 out of black. 0
     * means no fade.
     */
    private int fadeMode;

    private int fadeElapsed;

    private int fadeDuration;

    protected int pendingAdvance;

    private boolean showsBanner;

    private int holdTimer;

    /**
     * Transition 0 means no message. 1 closes itself after holdDuration ticks. 2 closes on code 13
     * or 21, 3 on code 20, and 4 on any press.
     */
    protected int transition;

    private int holdDuration;

    /**
     * This is a static counter shared by every scene; references through this still reach the one
     * static field.
     */
    public static int timer;

    private boolean initializing = true;

    protected abstract boolean reset();

    protected abstract boolean drawFrame();

    protected abstract boolean update();

    protected abstract boolean onKey(int type, int code);

    protected abstract boolean onLeave();

    protected abstract boolean advance();

    protected abstract boolean isOpaque();

    /**
     * A nonzero advanceTo makes updateScene call advance once the fade finishes.
     */
    public final void beginFade(int mode, int duration, int advanceTo, boolean showBanner) {
        this.fadeMode = mode;
        this.fadeElapsed = 0;
        this.fadeDuration = duration;
        this.pendingAdvance = advanceTo;
        this.showsBanner = showBanner;
    }

    /**
     * The cache is cleared before reset so the new scene reloads what it needs. initializing is
     * lowered only after reset returns.
     */
    public final boolean restart() {
        this.fadeMode = 0;
        this.timer = 0;
        this.initializing = true;
        ResourceCache.clearAll();
        System.gc();
        this.reset();
        this.initializing = false;
        return true;
    }

    public final boolean renderTransition() {
        int alpha = 0;
        int overlayColor = 0;
        if (this.initializing) {
            Draw.fillRect(0, 0, Draw.width(), Draw.height(), 0, 16777215, 0);
            Draw.drawText(CMainApp.instance.loadingText, 0, -1, 0, Draw.height() - Draw.lineHeight(), null, 0, false, true);
            return true;
        } else {
            this.drawFrame();
            if (this.transition != 0) {
                CMainApp.instance.messagePanel.draw();
            }

            if (this.fadeMode != 0) {
                if (this.fadeMode == 1) {
                    // fadeDuration must be nonzero while a fade runs. Duration 10 and elapsed 4
                    // give (6<<5)/10 = 19 here and (4<<5)/10 = 12 for modes 2 and 3.
                    alpha = (this.fadeDuration - this.fadeElapsed << 5) / this.fadeDuration;
                    overlayColor = 16777215;
                } else if (this.fadeMode == 2) {
                    alpha = (this.fadeElapsed << 5) / this.fadeDuration;
                    overlayColor = 16777215;
                } else if (this.fadeMode == 3) {
                    alpha = (this.fadeElapsed << 5) / this.fadeDuration;
                    overlayColor = 0;
                } else if (this.fadeMode == 4) {
                    alpha = (this.fadeDuration - this.fadeElapsed << 5) / this.fadeDuration;
                    overlayColor = 0;
                }

                Draw.fillRect(0, 0, Draw.width(), Draw.height(), 2 | alpha << 8, overlayColor, 0);
                if (this.showsBanner) {
                    int bannerY = Draw.height() - Draw.lineHeight();
                    // The banner is black over white fades and white over black fades.
                    if (this.fadeMode == 1 || this.fadeMode == 2) {
                        Draw.drawText(CMainApp.instance.loadingText, 0, -1, 0, bannerY, null, 0, false, true);
                    } else {
                        Draw.drawText(CMainApp.instance.loadingText, 0, -1, 0, bannerY, null, 16777215, false, true);
                    }
                }

            }
            return true;
        }
    }

    public final boolean exit() {
        return this.onLeave();
    }

    public final boolean updateScene() {
        if (this.transition != 0) {
            CMainApp.instance.messagePanel.tickBlink();
            ++this.holdTimer;
            if (this.transition == 1 && this.holdTimer > this.holdDuration) {
                this.transition = 0;
                this.holdTimer = 0;
            }

            return true;
        } else {
            if (this.fadeMode != 0) {
                ++this.fadeElapsed;
                // A fade lasts fadeDuration+1 ticks. If advance returns false, update is skipped
                // for that tick.
                if (this.fadeElapsed > this.fadeDuration) {
                    this.fadeMode = 0;
                    this.fadeElapsed = 0;
                    if (this.pendingAdvance != 0 && !this.advance()) {
                        return false;
                    }
                }
            }

            return this.update();
        }
    }

    public final boolean dispatchKey(int type, int code) {
        if (this.transition != 0) {
            // The message panel sees the key first, so scroll keys are consumed there. A timed
            // transition swallows every key.
            if (CMainApp.instance.messagePanel.handleKey(type, code) || this.transition == 1) {
                return true;
            } else {
                if (this.transition == 2) {
                    if (type == 0 && (code == 13 || code == 21)) {
                        this.transition = 0;
                        this.holdTimer = 0;
                        return true;
                    }
                } else if (this.transition == 3) {
                    if (type == 0 && code == 20) {
                        this.transition = 0;
                        this.holdTimer = 0;
                        return true;
                    }
                } else if (this.transition == 4 && type == 0) {
                    this.transition = 0;
                    this.holdTimer = 0;
                    return true;
                }

                // While a message is open, every key is reported as handled even when it does not
                // close it.
                return true;
            }
        } else {
            // During a fade, keys return false and never reach onKey.
            return this.fadeMode != 0 ? false : this.onKey(type, code);
        }
    }

    public final void showMessage(int transType, int holdTime, int textId) {
        short[] chars = DataLoader.loadString(textId);
        ScrollPanel panel = CMainApp.instance.messagePanel;
        panel.clearLines();
        panel.addLine(chars);
        if (transType == 2 || transType == 4 || transType == 3) {
            // Transition types 2, 3 and 4 add a second line taken from closeHints entries 0, 1 and
            // 2.
            panel.addLine(CMainApp.instance.closeHints[transType - 2]);
        }

        this.transition = transType;
        if (transType == 1) {
            // Only timed messages use holdDuration; the other types wait for a key.
            this.holdDuration = holdTime;
        }

        this.holdTimer = 0;
        this.isOpaque();
    }
}
