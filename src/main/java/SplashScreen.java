/**
 * Shows two images one after the other, then a third, and then switches to GameScene; all keys
 * are ignored.
 */
public final class SplashScreen extends Scene {

    /**
     * Stage 0, 1 and 2 show images 5001, 5002 and 5010 in turn; a higher stage draws nothing.
     */
    private int stage;

    protected final boolean isOpaque() {
        return true;
    }

    protected final boolean reset() {
        this.stage = 0;
        return true;
    }

    protected final boolean drawFrame() {
        int screenW = Draw.width();
        int screenH = Draw.height();
        Bitmap img;
        int imgW;
        int imgH;
        if (this.stage != 0 && this.stage != 1) {
            if (this.stage == 2) {
                Draw.fillRect(0, 0, screenW, screenH, 0, 16777215, 0);
                img = ResourceCache.get(5010);
                imgW = img.width;
                imgH = img.height;
                Draw.drawSprite((screenW - imgW) / 2, (screenH - imgH) / 2, imgW, imgH, img, 0, 0, 1, 0, 0);
            }
        } else {
            Draw.fillRect(0, 0, screenW, screenH, 0, 16777215, 0);
            if (this.stage == 0) {
                img = ResourceCache.get(5001);
            } else {
                img = ResourceCache.get(5002);
            }

            imgW = img.width;
            imgH = img.height;
            Draw.drawSprite((screenW - imgW) / 2, (screenH - imgH) / 2, imgW, imgH, img, 0, 0, 1, 0, 0);
        }

        return true;
    }

    protected final boolean update() {
        // timer is the static counter from Scene, zeroed by restart and at each stage change. The
        // stages last 10, 30 and 24 ticks.
        ++this.timer;
        if (this.stage == 0) {
            if (this.timer >= 10) {
                this.stage = 1;
                this.timer = 0;
            }
        } else if (this.stage == 1) {
            if (this.timer >= 30) {
                this.stage = 2;
                this.timer = 0;
            }
        } else if (this.stage == 2 && this.timer >= 24) {
            this.timer = 0;
            // advance is called directly, without a fade.
            this.pendingAdvance = 1;
            this.advance();
        }

        return true;
    }

    protected final boolean onKey(int type, int code) {
        return true;
    }

    protected final boolean onLeave() {
        return true;
    }

    /**
     * The return value of false is the one updateScene treats as stop after a fade.
     */
    protected final boolean advance() {
        switch(this.pendingAdvance) {
            case 1:
                CMainApp.scene.exit();
                CMainApp.scene = new GameScene();
                // restart empties ResourceCache, so the splash images are released before
                // GameScene's reset runs.
                CMainApp.scene.restart();
                return false;
            default:
                return true;
        }
    }
}
