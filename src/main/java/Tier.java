/** A rank's price scales: percent for upgrades and ships, base for stages. */
final class Tier {
    /**
     * percent is a percentage, so 100 leaves a price unchanged.
     */
    int percent, base;
}
