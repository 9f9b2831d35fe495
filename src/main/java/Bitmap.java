import javax.microedition.lcdui.Image;

/**
 * One piece of art: its image, its size, and its ARGB pixels once Draw has needed them to blend or
 * tint.
 */
public final class Bitmap {

    /**
     * Width and height are cut to short, so an image over 32767 pixels on a side would give a
     * wrong size.
     */
    public short width, height;

    final Image image;

    private int[] pixels;

    Bitmap(Image image) {
        this.image = image;
        this.width = (short) image.getWidth();
        this.height = (short) image.getHeight();
    }

    /**
     * Read from the image on the first call and kept; every caller gets the same array, so writing
     * into it changes later draws.
     */
    final int[] pixels() {
        if (this.pixels == null) {
            this.pixels = new int[this.width * this.height];
            this.image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        }
        return this.pixels;
    }
}
