/**
 * The type of Actor's animation field, which nothing reads yet.
 */
final class Animation {
}
