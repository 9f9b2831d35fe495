/** One upgrade of the catalog: its icon, its stats and its price. */
final class Upgrade {
    /**
     * Fields follow the order of an upgrade line's numbers.
     */
    int iconId, hits, range, speed, power, cooldown, price;
}
