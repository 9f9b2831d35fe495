/**
 * Sine and cosine of whole degrees in 16.16 fixed point.
 */
public final class FixedMath {

    public static int sin(int degrees) {
        // Truncated toward zero: sin(90) is 65536, but sin(30) is 32767, not 32768.
        return (int) (Math.sin(Math.toRadians(degrees)) * 65536);
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }
}
