import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Art by id, read once from the PNG resource /id.png and kept until clearAll.
 */
public final class ResourceCache {

    private static Hashtable cache;

    public final void load() {
        cache = new Hashtable();
    }

    /** Returns art id's Bitmap, or null where there is no such art. */
    public static Bitmap get(int id) {
        Integer key = new Integer(id);
        Bitmap bmp = (Bitmap) cache.get(key);
        // Negative ids are never loaded and give null. A missing image is not kept, so each call
        // tries to load it again.
        if (bmp == null && id >= 0) {
            try {
                // Id 3013, for example, reads /3013.png.
                bmp = new Bitmap(Image.createImage("/" + id + ".png"));
                cache.put(key, bmp);
            } catch (IOException e) {
                return null;
            }
        }
        return bmp;
    }

    public static void clearAll() {
        cache.clear();
    }

    public static void release() {
        cache = null;
    }
}
