/** One ship of the catalog. */
final class Ship {
    int iconId, cost, weight;
    /**
     * True where the ship line's fourth number is non-zero.
     */
    boolean special;
}
