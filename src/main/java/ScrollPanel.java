/**
 * Holds up to 50 text lines, stored as short character arrays, and draws them in a framed box with
 * a 10-px top bar. Lines wrap inside a text rectangle, and a line starting with '[' is centred in
 * a fixed colour. The first draw after clearLines or resetScroll measures the total text height.
 * handleKey uses that height to clamp scrolling by scrollStep. tickBlink moves the scroll arrows.
 * setBounds and setScrollStep must be called before draw.
 */
public final class ScrollPanel {

    public int panelX;

    private int panelY, panelWidth, panelHeight, padding, margin, textColor, scrollStep;

    /**
     * A contentHeight of 0 means the text has not been measured yet; draw fills in both it and
     * viewHeight.
     */
    private int blinkTimer, scrollOffset, contentHeight, viewHeight, lineCount;

    public boolean visible;

    private short[][] lines;

    public ScrollPanel() {
        this.visible = false;
        this.blinkTimer = 0;
        this.scrollOffset = 0;
        this.contentHeight = 0;
        this.viewHeight = 0;
        this.lineCount = 0;
        this.lines = new short[50][];
    }

    public final void dispose() {
        this.clearLines();
        this.lines = null;
    }

    public final void setBounds(int x, int y, int w, int h, int pad, int marg) {
        this.panelX = x;
        this.panelY = y;
        this.panelWidth = w;
        this.panelHeight = h;
        this.padding = pad;
        this.margin = marg;
    }

    public final void setTextColor(int c) {
        this.textColor = c;
    }

    public final void setScrollStep(int s) {
        this.scrollStep = s;
    }

    public final void resetScroll() {
        this.blinkTimer = 0;
        this.scrollOffset = 0;
        this.contentHeight = 0;
        this.viewHeight = 0;
    }

    public final void clearLines() {
        for (int i = 0; i < this.lineCount; ++i) {
            this.lines[i] = null;
        }

        this.lineCount = 0;
        this.resetScroll();
    }

    public final void addLine(short[] chars) {
        // Lines past the 50th, and null lines, are dropped silently.
        if (this.lineCount < 50 && chars != null) {
            this.lines[this.lineCount++] = chars;
        }

    }

    public final void draw() {
        // draw sets this fixed colour on every call, before any line is drawn.
        this.textColor = 16761398;
        int[] border = new int[4];

        Draw.fillRect(this.panelX, this.panelY, this.panelWidth, 10, 0, 3276800, 0);
        Draw.fillRect(this.panelX, this.panelY, 1, this.panelHeight, 0, 3276800, 0);
        Draw.fillRect(this.panelX + this.panelWidth - 1, this.panelY, 1, this.panelHeight, 0, 3276800, 0);
        Draw.fillRect(this.panelX, this.panelY + this.panelHeight - 1, this.panelWidth, 1, 0, 3276800, 0);
        Draw.fillRect(this.panelX + 1, this.panelY + 10, this.panelWidth - 2, this.panelHeight - 11, 16, 100 << 16, 0);
        // The text rectangle, as x, y, width and height, is inset by padding on both sides, starts
        // 16 px below the top and is 18 px shorter than the panel. drawText receives it as its
        // bounds.
        border[0] = this.panelX + this.padding;
        border[1] = this.panelY + 16;
        border[2] = this.panelWidth - (this.padding << 1);
        border[3] = this.panelHeight - 18;
        int textX = border[0];
        int currentY = border[1] - this.scrollOffset;
        int totalHeight = 0;
        int lineH = Draw.lineHeight();

        for (int i = 0; i < this.lineCount; ++i) {
            int rows;
            // lines starting with '[' are drawn centered
            if (this.lines[i][0] == 91) {
                int centeredX = border[0] + (border[2] - DataLoader.measure(this.lines[i])) / 2;
                rows = Draw.drawText(this.lines[i], 0, -1, centeredX, currentY, border, 65535, false, true);
            } else {
                rows = Draw.drawText(this.lines[i], 0, -1, textX, currentY, border, this.textColor, true, true);
            }

            // drawText returns the number of wrapped rows, so each line advances by rows times the
            // line height.
            currentY += rows * lineH;
            totalHeight += rows * lineH;
        }

        // For example, panelHeight 100 and margin 5 give viewHeight 100-10-10 = 80.
        if (this.contentHeight == 0) {
            this.contentHeight = totalHeight;
            this.viewHeight = this.panelHeight - (this.margin << 1) - 10;
        }

        Bitmap arrowImg = ResourceCache.get(3007);
        int arrowW = arrowImg.width;
        int arrowH = arrowImg.height / 2;
        if (this.scrollOffset > 0) {
            // blinkTimer % 4 makes the arrows bob by 0 to 3 px.
            Draw.drawSprite(this.panelX + this.panelWidth - arrowW - this.padding, this.panelY + 10 + this.margin + this.blinkTimer % 4, arrowW, arrowH, arrowImg, 0, 0, 1, 0, 0);
        }

        if (this.scrollOffset + this.viewHeight < this.contentHeight) {
            Draw.drawSprite(this.panelX + this.panelWidth - arrowW - this.padding, this.panelY + this.panelHeight - this.margin - arrowH - this.blinkTimer % 4, arrowW, arrowH, arrowImg, 0, arrowH, 1, 0, 0);
        }
    }

    public final void tickBlink() {
        ++this.blinkTimer;
        // blinkTimer goes back to 0 on overflow, keeping the modulo non-negative.
        if (this.blinkTimer < 0) {
            this.blinkTimer = 0;
        }

    }

    /**
     * Returns true for codes 16 and 17 of type 0 even when nothing scrolls, so Scene treats those
     * keys as consumed.
     */
    public final boolean handleKey(int type, int code) {
        if (type == 0) {
            switch (code) {
                case 16:
                    if (this.scrollOffset < this.scrollStep) {
                        this.scrollOffset = 0;
                    } else {
                        this.scrollOffset -= this.scrollStep;
                    }

                    return true;
                case 17:
                    // With contentHeight 200, viewHeight 80, step 30 and offset 100, the offset
                    // becomes 130 and is clamped to 120. When the content is shorter than the
                    // view, nothing scrolls.
                    if (this.scrollOffset + this.viewHeight <= this.contentHeight) {
                        this.scrollOffset += this.scrollStep;
                        if (this.scrollOffset + this.viewHeight > this.contentHeight) {
                            this.scrollOffset = this.contentHeight - this.viewHeight;
                        }
                    }

                    return true;
                default:
                    break;
            }
        }

        return false;
    }
}
