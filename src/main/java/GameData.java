/**
 * The save record: the player's progress, and each of the five save slots.
 */
public final class GameData {

    /**
     * False for a slot never saved.
     */
    public boolean used;

    public byte rank;

    public int attempts, clears, kills, progress, score, money;

    /** Per stage: 0 locked, 1 open, 2 cleared. */
    public byte[] stageStates = new byte[10];

    /**
     * These sizes, with stageStates', fix the record layout SaveUtil writes and reads.
     */
    public byte[] ownedUpgrades = new byte[10];

    public byte[] ownedShips = new byte[7];
}
