/**
 * Holds the state of one actor and places it on a map. enterMap clears bit 8 of the map flags on
 * the 2x2 tiles under the old position, moves the actor to the map's start point and sets bit 8 on
 * the 2x2 tiles there. It then zeroes the motion, attack and animation counters. If a catalog is
 * attached, it also recomputes health and equipment weight from the profile chosen by index and
 * the ships marked in equipped. It finishes by setting initialized to 1.
 */
final class Actor {
    int posX;
    int posY;
    short angle;
    short velocity;
    boolean flagged;
    byte kind;
    boolean blocked;
    int energy;
    boolean moving;
    boolean attacking;
    int cooldown;
    int spawnTimer;
    int rejectCount;
    int phase;
    Animation animation;
    byte animTimer;
    byte frameIndex;
    byte turnState;
    byte pathIndex;
    byte direction;
    int totalHealth;
    int maxHealth;
    int currentHealth;
    int totalWeight;
    int initialWeight;
    byte[] tileSlots = new byte[10];
    byte initialized;
    /**
     * An entry equal to 1 marks the ship at that index as equipped. enterMap reads only the first
     * catalog.shipCount entries.
     */
    byte[] equipped = new byte[7];
    boolean hasSpecial;
    boolean dead;
    int spawnX;
    int spawnY;
    int targetX;
    int targetY;
    int actionTimer;
    byte index;
    Catalog catalog;

    Actor() {
    }

    /**
     * With a null map the actor goes to 0,0 facing angle 0 and no tile flags change. The resets
     * after the if/else run in both cases.
     */
    public final void enterMap(TileMap map) {
        if (map == null) {
            this.posX = 0;
            this.posY = 0;
            this.angle = 0;
        } else {
            // clear the occupied flag on the 2x2 tiles under the old position
            int prevGridX = (this.posX - 8) / 16;
            int prevGridY = (this.posY - 8) / 16;
            // Each of the four tiles is bounds-checked on its own, so an actor at a map edge
            // touches only the tiles that exist.
            if (prevGridX >= 0 && prevGridX < map.width && prevGridY >= 0 && prevGridY < map.height) {
                map.flags[prevGridY][prevGridX] &= ~8;
            }

            if (prevGridX + 1 >= 0 && prevGridX + 1 < map.width && prevGridY >= 0 && prevGridY < map.height) {
                map.flags[prevGridY][prevGridX + 1] &= ~8;
            }

            if (prevGridX >= 0 && prevGridX < map.width && prevGridY + 1 >= 0 && prevGridY + 1 < map.height) {
                map.flags[prevGridY + 1][prevGridX] &= ~8;
            }

            if (prevGridX + 1 >= 0 && prevGridX + 1 < map.width && prevGridY + 1 >= 0 && prevGridY + 1 < map.height) {
                map.flags[prevGridY + 1][prevGridX + 1] &= ~8;
            }

            // This must come after the clearing above, because the old tiles are computed from the
            // old posX/posY.
            this.posX = map.startX;
            this.posY = map.startY;
            this.angle = (short) map.startAngle;
            // mark the 2x2 tiles under the start position as occupied
            int newGridX = (this.posX - 8) / 16;
            int newGridY = (this.posY - 8) / 16;
            if (newGridX >= 0 && newGridX < map.width && newGridY >= 0 && newGridY < map.height) {
                map.flags[newGridY][newGridX] |= 8;
            }

            if (newGridX + 1 >= 0 && newGridX + 1 < map.width && newGridY >= 0 && newGridY < map.height) {
                map.flags[newGridY][newGridX + 1] |= 8;
            }

            if (newGridX >= 0 && newGridX < map.width && newGridY + 1 >= 0 && newGridY + 1 < map.height) {
                map.flags[newGridY + 1][newGridX] |= 8;
            }

            if (newGridX + 1 >= 0 && newGridX + 1 < map.width && newGridY + 1 >= 0 && newGridY + 1 < map.height) {
                map.flags[newGridY + 1][newGridX + 1] |= 8;
            }
        }

        this.velocity = 0;
        this.energy = 0;
        this.flagged = false;
        this.blocked = false;
        this.moving = false;
        this.attacking = false;
        this.phase = 0;
        this.turnState = 0;
        this.animTimer = 0;
        this.pathIndex = 0;
        this.frameIndex = 0;
        if (this.catalog != null) {
            // Requires index to be a valid profile index and equipped to hold at least shipCount
            // entries.
            Profile profile = this.catalog.profiles[this.index];
            // The result equals stats.maxHealth times healthScale. For example, 50 and 120 give
            // 50*100*120/100 = 6000.
            this.maxHealth = this.catalog.stats.maxHealth * 100 * profile.healthScale / 100;
            this.currentHealth = this.maxHealth;
            // For example, 200 and 150 give 200*150/100 = 300.
            this.totalHealth = this.catalog.stats.totalHealth * profile.totalScale / 100;
            this.totalWeight = 0;
            this.hasSpecial = false;
            this.dead = false;

            // A ship counts only when its equipped entry is exactly 1. One special ship is enough
            // to set hasSpecial.
            for (int i = 0; i < this.catalog.shipCount; ++i) {
                if (this.equipped[i] == 1) {
                    this.totalWeight += this.catalog.ships[i].weight;
                    if (this.catalog.ships[i].special) {
                        this.hasSpecial = true;
                    }
                }
            }

            // This snapshot of the equipped weight is taken at entry, before anything can change
            // totalWeight.
            this.initialWeight = this.totalWeight;
        }

        this.initialized = 1;
    }
}
