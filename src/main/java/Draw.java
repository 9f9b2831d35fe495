import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's renderer. Scenes draw through the statics into an off-screen frame, which render
 * then copies to the canvas. Blends and tints are worked out per pixel and drawn as an image with
 * alpha, since the host's drawRGB does not blend onto a mutable image.
 */
public final class Draw {

    public static Draw instance;

    /** Rows outside clipTop..clipBottom are left untouched. */
    public static int clipTop, clipBottom;

    public static int anchor;

    private Image frame;

    private Graphics g;

    private int viewWidth, viewHeight;

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Also resets the clip rows to the whole view height.
     */
    public static void setViewSize(int w, int h) {
        instance.viewWidth = w;
        instance.viewHeight = h;
        clipTop = 0;
        clipBottom = h;
    }

    /** Readies the frame for a new paint; does nothing once released. */
    public static void beginFrame(int w, int h) {
        Draw d = instance;
        if (d == null) {
            return;
        }
        // A frame of the same size is kept, so last paint's pixels stay until drawn over.
        if (d.frame == null || d.frame.getWidth() != w || d.frame.getHeight() != h) {
            d.frame = Image.createImage(w, h);
            d.g = d.frame.getGraphics();
        }
        setViewSize(w, h);
    }

    /**
     * Does nothing before the first beginFrame or after release.
     */
    public static void render(Graphics target) {
        Draw d = instance;
        if (d != null && d.frame != null) {
            target.drawImage(d.frame, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void release() {
        if (instance != null) {
            instance.frame = null;
            instance.g = null;
            instance = null;
        }
    }

    public static int width() {
        return instance.viewWidth;
    }

    public static int height() {
        return instance.viewHeight;
    }

    public static int lineHeight() {
        return instance.font.getHeight();
    }

    static Font font() {
        return instance.font;
    }

    /**
     * Every draw resets the clip here, so a box clip from drawText never carries into the next
     * call.
     */
    private static Graphics clipped() {
        Graphics g = instance.g;
        g.setClip(0, clipTop, instance.viewWidth, clipBottom - clipTop);
        return g;
    }

    /** Solid where mode lacks bit 2; with it, blended at strength mode >> 8 out of 32. */
    public static void fillRect(int x, int y, int w, int h, int mode, int color, int unused) {
        if (w <= 0 || h <= 0) {
            return;
        }
        Graphics g = clipped();
        if ((mode & 2) == 0) {
            g.setColor(color);
            g.fillRect(x, y, w, h);
            return;
        }
        // Example: mode 0x1002 gives strength 16, so alpha 255 * 16 / 32 = 127, pixels 0x7F plus
        // the colour.
        int alpha = mode >> 8;
        if (alpha <= 0) {
            return;
        }
        int[] argb = new int[w * h];
        int pixel = scaleAlpha(0xFF000000, alpha) | (color & 0xFFFFFF);
        for (int i = argb.length - 1; i >= 0; --i) {
            argb[i] = pixel;
        }
        g.drawImage(Image.createRGBImage(argb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawSprite(int x, int y, int w, int h, Bitmap bmp, int srcX, int srcY, int mode, int alpha, int color) {
        drawBitmapTinted(x, y, w, h, bmp, srcX, srcY, w, h, mode, alpha, color);
    }

    /**
     * Draws the srcW x srcH region at srcX, srcY of bmp scaled to w x h. Mode bit 8 blends it at
     * alpha / 32; bit 16 tints it toward color's RGB by (color >>> 24) / 32.
     */
    public static void drawBitmapTinted(int x, int y, int w, int h, Bitmap bmp, int srcX, int srcY, int srcW, int srcH, int mode, int alpha, int color) {
        srcW = Math.min(srcW, bmp.width - srcX);
        srcH = Math.min(srcH, bmp.height - srcY);
        if (w <= 0 || h <= 0 || srcW <= 0 || srcH <= 0 || ((mode & 8) != 0 && alpha <= 0)) {
            return;
        }
        Graphics g = clipped();
        // Only an unblended, untinted, unscaled draw goes straight from the image; any other reads
        // pixels, which keeps them in the Bitmap.
        if ((mode & 24) == 0 && w == srcW && h == srcH) {
            g.drawRegion(bmp.image, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int[] src = bmp.pixels();
        int[] argb = new int[w * h];
        // Strength is the colour's top byte: 0x10FFFFFF tints halfway (16 of 32) toward white.
        int tint = (mode & 16) != 0 ? color >>> 24 : 0;
        for (int row = 0; row < h; ++row) {
            // Nearest-neighbour scaling: output row r takes source row srcY + r * srcH / h; srcH 8
            // drawn at h 16 repeats each row twice.
            int from = (srcY + row * srcH / h) * bmp.width + srcX;
            for (int col = 0; col < w; ++col) {
                int p = src[from + col * srcW / w];
                if (tint != 0) {
                    // The source pixel's own alpha is kept through the tint.
                    p = (p & 0xFF000000) | mix(p, color, tint, 16) | mix(p, color, tint, 8) | mix(p, color, tint, 0);
                }
                // At strength 32 or more the pixel's alpha is left as it is.
                if ((mode & 8) != 0 && alpha < 32) {
                    p = scaleAlpha(p, alpha) | (p & 0xFFFFFF);
                }
                argb[row * w + col] = p;
            }
        }
        g.drawImage(Image.createRGBImage(argb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static int scaleAlpha(int p, int alpha) {
        return ((p >>> 24) * alpha / 32) << 24;
    }

    /** The channel at shift, moved from p's value toward target's by strength / 32. */
    private static int mix(int p, int target, int strength, int shift) {
        int from = (p >> shift) & 0xFF;
        int to = (target >> shift) & 0xFF;
        // Example: 0x40 toward 0xFF at 16 gives 0x40 + 0xBF * 16 / 32 = 64 + 95 = 0x9F.
        return (from + (to - from) * strength / 32) << shift;
    }

    /**
     * Draws text[start..end) (end -1: up to the 0) at x, y, clipped to box {x, y, w, h} where one
     * is given. With wrap, lines break at spaces to fit the box's width from x. The last flag is
     * taken and not used. Returns the number of lines drawn.
     */
    public static int drawText(short[] text, int start, int end, int x, int y, int[] box, int color, boolean wrap, boolean flag) {
        if (end < 0) {
            end = DataLoader.length(text);
        }
        char[] chars = DataLoader.toChars(text, start, end);
        Graphics g = clipped();
        if (box != null) {
            g.clipRect(box[0], box[1], box[2], box[3]);
        }
        Font font = instance.font;
        g.setFont(font);
        g.setColor(color);
        // Without a box or without wrap the width is unbounded, so the whole text goes on one
        // line.
        int maxWidth = box != null && wrap ? box[0] + box[2] - x : Integer.MAX_VALUE;
        int lines = 0;
        int lineStart = 0;
        // An empty text still draws one empty line and returns 1.
        do {
            // A line always takes at least one character, so a word wider than the box still moves
            // on.
            int lineEnd = lineStart + 1;
            int lastSpace = -1;
            while (lineEnd < chars.length && font.charsWidth(chars, lineStart, lineEnd + 1 - lineStart) <= maxWidth) {
                if (chars[lineEnd] == ' ') {
                    lastSpace = lineEnd;
                }
                ++lineEnd;
            }
            // Breaks at the last space only when text remains and a space came after the line's
            // first character; otherwise the cut falls mid-word.
            if (lineEnd < chars.length && lastSpace > lineStart) {
                lineEnd = lastSpace;
            }
            lineEnd = Math.min(lineEnd, chars.length);
            g.drawChars(chars, lineStart, lineEnd - lineStart, x, y + lines * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            ++lines;
            lineStart = lineEnd;
            // Spaces at the break are skipped so the next line starts on a word.
            while (lineStart < chars.length && chars[lineStart] == ' ') {
                ++lineStart;
            }
        } while (lineStart < chars.length);
        return lines;
    }
}
