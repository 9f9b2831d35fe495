/**
 * The stage hub: the chosen stage's map around the player's actor, with the stage's name and the
 * actor's health. The right soft key fades back to the menu.
 */
public final class HubScreen extends Scene {

    /**
     * Picks the stage: it selects the line TileMap reads and the name text, id 2101 +
     * selectedIndex. It must be set before reset runs.
     */
    public int selectedIndex;

    TileMap map;

    Actor actor;

    protected final boolean isOpaque() {
        return true;
    }

    protected final boolean reset() {
        this.beginFade(1, 4, 0, true);
        // A fresh map and actor are built on every reset. The actor's catalog, rank and owned
        // ships are set before enterMap places it on the map.
        this.map = new TileMap(this.selectedIndex);
        this.actor = new Actor();
        this.actor.catalog = CMainApp.instance.catalog;
        this.actor.index = CMainApp.instance.player.rank;
        this.actor.equipped = CMainApp.instance.player.ownedShips;
        this.actor.enterMap(this.map);
        return true;
    }

    protected final boolean drawFrame() {
        int w = Draw.width();
        int h = Draw.height();
        // The view is centred on the actor.
        int originX = w / 2 - this.actor.posX;
        int originY = h / 2 - this.actor.posY;
        Draw.fillRect(0, 0, w, h, 0, 0x000000, 0);
        for (int y = 0; y < this.map.height; ++y) {
            for (int x = 0; x < this.map.width; ++x) {
                // Tiles with flag bit 8 get one colour and the rest another. Tiles sit 16 pixels
                // apart but are drawn 15 wide, leaving a 1-pixel gap.
                int color = (this.map.flags[y][x] & 8) != 0 ? 0x4A6A2A : 0x2A3A4A;
                Draw.fillRect(originX + x * 16, originY + y * 16, 15, 15, 0, color, 0);
            }
        }
        // The actor is always a 12x12 square at screen centre, which is where the origin offsets
        // above put it.
        Draw.fillRect(w / 2 - 6, h / 2 - 6, 12, 12, 0, 0xFFD040, 0);
        Draw.drawText(DataLoader.loadString(2101 + this.selectedIndex), 0, -1, 2, 2, null, 0xFFFFFF, false, false);
        // Builds "current/max" in one buffer. The 24 entries leave room for '/' and max's digits
        // with its closing 0; 85 and 120 give "85/120" then 0.
        short[] health = DataLoader.numberToString(this.actor.currentHealth, 24);
        int len = DataLoader.length(health);
        health[len++] = '/';
        short[] max = DataLoader.numberToString(this.actor.maxHealth, -1);
        System.arraycopy(max, 0, health, len, max.length);
        Draw.drawText(health, 0, -1, 2, h - Draw.lineHeight() - 2, null, 0xFFFFFF, false, false);
        return true;
    }

    protected final boolean update() {
        ++this.timer;
        return true;
    }

    protected final boolean onKey(int type, int code) {
        // Only type 0 with code 20 reacts; every key is still reported as handled.
        if (type == 0 && code == 20) {
            this.beginFade(2, 4, 1, true);
        }
        return true;
    }

    protected final boolean onLeave() {
        return true;
    }

    protected final boolean advance() {
        // The old scene exits first, then a fresh MenuScreen is installed and restarted before
        // false is returned.
        if (this.pendingAdvance == 1) {
            CMainApp.scene.exit();
            CMainApp.scene = new MenuScreen();
            CMainApp.scene.restart();
            return false;
        }
        return true;
    }
}
