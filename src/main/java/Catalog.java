/*
 * Reads the catalog resource into typed arrays. load sorts each line by its kind word into a list
 * per kind and builds an Upgrade, Tier, Ship, Profile or Stats from the numbers after that word.
 * Each list is then copied into an array in file order, so an entry's index is its place among the
 * lines of its kind. release drops every array and stats, so load must run again before any of
 * them is read.
 */
import java.util.Vector;

/**
 * What the game sells and how ranks scale it, read from the resource /catalog.txt: one entry a
 * line, a kind word and its whole numbers (see that file's comments).
 */
public final class Catalog {

    /**
     * The number of upgrades; it equals upgrades.length after load.
     */
    public int count;

    public Upgrade[] upgrades;

    /** One per rank. */
    public Tier[] tiers;

    /**
     * Set from the ship list's size, so it matches ships.length.
     */
    public byte shipCount;

    public Ship[] ships;

    /** One per rank. */
    public Profile[] profiles;

    /**
     * Built from a stats line. Where several stats lines appear the last one wins, and with none
     * this keeps its earlier value.
     */
    public Stats stats;

    public final void load() {
        Vector upgradeList = new Vector(), tierList = new Vector(), shipList = new Vector(), profileList = new Vector();
        Vector lines = DataLoader.readLines("/catalog.txt");
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            // Every line's words after the first are parsed as numbers before its kind is checked;
            // for "tier 150 20", v[0] is 150 and v[1] is 20.
            int[] v = DataLoader.numbers(line, 1);
            if (line.startsWith("upgrade ")) {
                Upgrade u = new Upgrade();
                u.iconId = v[0];
                u.hits = v[1];
                u.range = v[2];
                u.speed = v[3];
                u.power = v[4];
                u.cooldown = v[5];
                u.price = v[6];
                upgradeList.addElement(u);
            } else if (line.startsWith("tier ")) {
                Tier t = new Tier();
                t.percent = v[0];
                t.base = v[1];
                tierList.addElement(t);
            } else if (line.startsWith("ship ")) {
                Ship s = new Ship();
                s.iconId = v[0];
                s.cost = v[1];
                s.weight = v[2];
                // Any nonzero fourth number marks the ship special.
                s.special = v[3] != 0;
                shipList.addElement(s);
            } else if (line.startsWith("profile ")) {
                Profile p = new Profile();
                p.healthScale = v[0];
                p.totalScale = v[1];
                profileList.addElement(p);
            } else if (line.startsWith("stats ")) {
                this.stats = new Stats();
                this.stats.maxHealth = v[0];
                this.stats.totalHealth = v[1];
            }
        }
        this.count = upgradeList.size();
        upgradeList.copyInto(this.upgrades = new Upgrade[this.count]);
        tierList.copyInto(this.tiers = new Tier[tierList.size()]);
        this.shipCount = (byte) shipList.size();
        shipList.copyInto(this.ships = new Ship[this.shipCount]);
        profileList.copyInto(this.profiles = new Profile[profileList.size()]);
    }

    public final void release() {
        this.upgrades = null;
        this.tiers = null;
        this.ships = null;
        this.profiles = null;
        this.stats = null;
    }
}
