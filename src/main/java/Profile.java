/** A rank's health scales, in percent. */
final class Profile {
    /**
     * Percentages, so 100 leaves a health value unchanged.
     */
    int healthScale, totalScale;
}
