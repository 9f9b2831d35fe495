/** The player's base health values. */
final class Stats {
    /**
     * Read from the catalog's stats line, in this order.
     */
    int maxHealth, totalHealth;
}
