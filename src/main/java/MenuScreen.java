/**
 * Draws and drives a six-tab menu: a player stats page (mode 0), an upgrade list with a per-item
 * detail view (1), a ship browser (2), save slots (3), a stage list with a stage briefing (4) and
 * a single-entry page (5). drawFrame renders the active tab and fills in itemCount and
 * visibleCount whenever they have been zeroed. onKey then uses those two values to wrap the
 * selection and clamp scrolling, so every place that zeroes itemCount relies on the next frame to
 * measure again. Tab changes and exits run as a slide-out, then advance swaps the mode and starts
 * a slide-in, then a later advance ends it. Purchases and saves write directly into the player and
 * slot data on CMainApp.instance.
 */
public final class MenuScreen extends Scene
{
    /**
     * Active tab, 0 to 5. It picks both the drawFrame branch and how onKey interprets keys; reset
     * starts on 4.
     */
    private int              mode;
    /**
     * Index of the highlighted entry in the current tab. In mode 1's detail view and mode 4's
     * briefing it instead names the item being shown, so it stays fixed while those views are
     * open.
     */
    private int              selected;
    /**
     * Tab title animation state: 0 at rest, 1 sliding out after a tab or back key, 2 sliding in
     * after advance has switched mode.
     */
    private int              tabSlide;
    /**
     * Tab chosen by the tab keys. It is copied into mode only when advance finishes the slide-out.
     */
    private int              savedMode;
    /**
     * Sprite frame for each soft-key button from bitmap 3011: index 0 is the left button and 1 the
     * right. Frame 8 hides the button.
     */
    private int[]            buttonFrames;
    /**
     * First list row or text line shown. onKey changes it, and drawFrame reads it for both row
     * placement and scrollbar position.
     */
    private int              scrollOffset;
    /**
     * Row count of the current view as measured by drawFrame. 0 means not yet measured, and the
     * next frame stores the real count. Mode 5 rewrites it to 1 every frame.
     */
    private int              itemCount;
    /**
     * Rows that fit on screen, stored together with itemCount so onKey can keep the selection
     * inside the visible window.
     */
    private int              visibleCount;
    /**
     * Set by the back key from a top-level view so the next finished slide-out lands on mode 5
     * instead of savedMode.
     */
    private boolean          exiting;
    /**
     * True while mode 4 shows one stage's briefing rather than the stage list.
     */
    private boolean          inSubmenu;
    /**
     * Stage-list scrollOffset, saved on entering the briefing and restored by the back key.
     */
    private int              savedScrollOffset;
    /**
     * True while mode 1 shows one upgrade's stats rather than the upgrade list.
     */
    private boolean          inDetail;
    /**
     * Upgrade-list scrollOffset, saved on entering the detail view and restored by the back key.
     */
    private int              savedDetailScroll;
    /**
     * Base price of each stage by list position, scaled by the current rank tier's base percentage
     * when shown. For example, position 2 (12000) at base 50 shows 6000.
     */
    private static int[]     stageCosts;
    
    static {
        // Position 0 costs nothing, so the first stage always shows a cost of 0.
        MenuScreen.stageCosts = new int[] { 0, 9000, 12000, 15000, 17000, 20000, 23000, 26000, 29000, 32000, 35000, 38000, 41000, 44000 };
    }
    
    /**
     * Only the button-frame array is created here; the remaining state gets its starting values in
     * reset.
     */
    public MenuScreen() {
        this.buttonFrames = new int[2];
    }
    
    /**
     * Reports the screen as opaque, which fits drawFrame covering the full width and height with
     * its first fill.
     */
    @Override
    protected final boolean isOpaque() {
        return true;
    }
    
    /**
     * Returns the menu to its starting state: stage tab in list view, no slide running, left
     * button on frame 6 and right button hidden, then starts an opening fade. savedMode equals
     * mode here, so a tab-finish in advance before any tab key keeps the same tab.
     */
    @Override
    protected final boolean reset() {
        this.inSubmenu = false;
        this.savedScrollOffset = 0;
        this.inDetail = false;
        this.savedDetailScroll = 0;
        this.exiting = false;
        this.tabSlide = 0;
        this.savedMode = (this.mode = 4);
        this.selected = 0;
        this.buttonFrames[0] = 6;
        this.buttonFrames[1] = 8;
        this.beginFade(1, 4, 0, true);
        return true;
    }
    
    /**
     * Paints the header, tab strip, animated title, scrollbar track and soft-key buttons around
     * whichever tab body mode selects. Draw.anchor is forced to 0 for the drawing and restored at
     * the end, so the anchor of 19 set by transitions is kept. Each list branch records itemCount
     * and visibleCount on the first frame after they were zeroed.
     */
    @Override
    protected final boolean drawFrame() {
        final int w = Draw.width();
        final int h = Draw.height();
        final int fontHeight = Draw.lineHeight();
        final int prevAnchor = Draw.anchor;
        Draw.anchor = 0;
        final int fillColor = 16762949;
        final int textColor = 2289663;
        final int bgColor = 10546;
        Draw.fillRect(0, 0, w, h, 0, 26750, 0);
        // Dark block behind the left part of the header. The two narrower one-pixel lines below it
        // give it a stepped lower edge.
        Draw.fillRect(0, 2, 62, 12, 0, bgColor, 0);
        Draw.fillRect(0, 14, 61, 1, 0, bgColor, 0);
        Draw.fillRect(0, 15, 60, 1, 0, bgColor, 0);
        int tabX;
        int tabW;
        // Highlight under the active tab. Tabs 0-2 are 9 pixels wide from x 62, and tabs 3-5 are
        // 10 pixels wide from x 89, so mode 4 lands at 89 + 10 = 99.
        if (this.mode < 3) {
            tabX = 62 + this.mode * 9;
            tabW = 9;
        }
        else {
            tabX = 89 + (this.mode - 3) * 10;
            tabW = 10;
        }
        Draw.fillRect(tabX, 2, tabW, 11, 0, fillColor, 0);
        Bitmap tabsBmp;
        final short tabsW = (tabsBmp = ResourceCache.get(3022)).width;
        final short tabsH = tabsBmp.height;
        // The tab-label bitmap is drawn over the highlight, and the rest of the strip out to the
        // right edge is filled.
        Draw.drawSprite(62, 2, tabsW, tabsH, tabsBmp, 0, 0, 1, 0, 0);
        final int afterTabs = 62 + tabsW;
        Draw.fillRect(afterTabs, 2, w - afterTabs, tabsH, 0, bgColor, 0);
        Draw.fillRect(0, 17, w, 1, 0, bgColor, 0);
        Bitmap arrowBmp;
        final short arrowW = (arrowBmp = ResourceCache.get(3023)).width;
        // Bitmap 3023 holds six titles stacked vertically, one per tab, so the source row for a
        // tab is arrowH * mode.
        final int arrowH = arrowBmp.height / 6;
        // Slide the tab title in or out while a transition is running
        int scrollOffsetX;
        // Offset 32 is the rest position. While sliding out, ((4 - timer) << 5) / 4 falls from 32
        // at timer 0 to 0 at timer 4, with timer 2 giving 16. Sliding in rises from 0 to 32 over
        // the same four ticks.
        if (this.tabSlide == 1) {
            scrollOffsetX = (4 - MenuScreen.timer << 5) / 4;
        }
        else if (this.tabSlide == 2) {
            scrollOffsetX = (MenuScreen.timer << 5) / 4;
        }
        else {
            scrollOffsetX = 32;
        }
        Draw.drawSprite(5, 2, arrowW, arrowH, arrowBmp, 0, arrowH * this.mode, 9, scrollOffsetX, 0);
        final int segW = (arrowBmp = ResourceCache.get(3024)).width / 2;
        final short segH = arrowBmp.height;
        // The two halves of bitmap 3024 sit at the left and right of the header and shift one
        // pixel with the timer's low bit, so they alternate on every update.
        Draw.drawSprite(0 + (MenuScreen.timer & 0x1), 5, segW, segH, arrowBmp, 0, 0, 1, 0, 0);
        Draw.drawSprite(57 - (MenuScreen.timer & 0x1), 5, segW, segH, arrowBmp, segW, 0, 1, 0, 0);
        // Scrollbar track at x 4, with the top and bottom caps from bitmap 3025 drawn over its
        // ends.
        Draw.fillRect(4, 25, 7, h - 25 - 7, 0, bgColor, 0);
        Bitmap capBmp;
        final short capW = (capBmp = ResourceCache.get(3025)).width;
        final int capH = capBmp.height / 2;
        Draw.drawSprite(4, 20, capW, capH, capBmp, 0, 0, 1, 0, 0);
        Draw.drawSprite(4, h - (5 + 1), capW, capH, capBmp, 0, capH, 1, 0, 0);
        // Mode 0 shows seven read-only player statistics, scrolled by scrollOffset with no
        // selection.
        if (this.mode == 0) {
            final int rowW = w - 16 - 4;
            final int areaH = h - 20 - 4;
            // Example: h 160 and font height 16 give 20-pixel rows in a 136-pixel area, so 6 of
            // the 7 rows fit.
            final int rowH = fontHeight + 4;
            final int visRows = areaH / rowH;
            for (int row = 0; row + this.scrollOffset < 7 && row < visRows; ++row) {
                int rowTextColor = textColor;
                Draw.fillRect(16, 21 + rowH * row, rowW, rowH - 2, 0, 16462, 0);
                // Row labels come from strings 1401 onward by absolute row index; the switch below
                // picks each value.
                short[] label = DataLoader.loadString(row + 1401 + this.scrollOffset);
                Draw.drawText(label, 0, -1, 18, 22 + rowH * row, null, rowTextColor, false, false);
                int statVal = 0;
                switch (row + this.scrollOffset) {
                    case 0: {
                        // Row 0 shows a rank name string instead of a number, so statVal stays 0
                        // and the number conversion below is skipped for it.
                        label = DataLoader.loadString(1507 + CMainApp.instance.player.rank);
                        break;
                    }
                    case 1: {
                        statVal = CMainApp.instance.player.score;
                        break;
                    }
                    case 2: {
                        statVal = CMainApp.instance.player.money;
                        break;
                    }
                    case 3: {
                        statVal = CMainApp.instance.player.attempts;
                        break;
                    }
                    case 4: {
                        statVal = CMainApp.instance.player.clears;
                        break;
                    }
                    case 5: {
                        // Clear ratio in whole percent; zero attempts show 0 instead of dividing.
                        // Example: 3 clears in 4 attempts gives 300 / 4 = 75, shown as 75%.
                        if (CMainApp.instance.player.attempts == 0) {
                            statVal = 0;
                            break;
                        }
                        statVal = CMainApp.instance.player.clears * 100 / CMainApp.instance.player.attempts;
                        break;
                    }
                    case 6: {
                        statVal = CMainApp.instance.player.kills;
                        break;
                    }
                }
                if (row + this.scrollOffset != 0) {
                    label = DataLoader.numberToString(statVal, 16);
                }
                if (row + this.scrollOffset == 5) {
                    // Append a percent sign to the ratio
                    int len = DataLoader.length(label);
                    // Writes the sign and a new terminator into the array returned by
                    // numberToString, so that array needs room for two more elements past the
                    // digits.
                    label[len++] = '%';
                    label[len] = '\0';
                }
                // Values are right-aligned: x is the row's right edge minus the measured width
                // minus 2.
                Draw.drawText(label, 0, -1, 16 + rowW - DataLoader.measure(label) - 2, 22 + rowH * row, null, rowTextColor, false, false);
            }
            // First frame after itemCount was zeroed. Record the fixed 7 rows and the rows that
            // fit; onKey uses them to clamp scrolling.
            if (this.itemCount == 0) {
                this.itemCount = 7;
                this.visibleCount = visRows;
            }
            if (visRows < 7) {
                // Thumb size and position are proportional. With h 160, 6 visible rows and
                // scrollOffset 1, the thumb is 128 * 6 / 7 = 109 pixels high at y 25 + 128 / 7 =
                // 43.
                final int sbH = (h - 32) * visRows / 7;
                final int sbY = 25 + (h - 32) * this.scrollOffset / 7;
                Draw.fillRect(5, sbY, 5, sbH, 0, fillColor, 0);
            }
            else {
                // When every row fits, the thumb fills the whole track.
                Draw.fillRect(5, 25, 5, h - 32, 0, fillColor, 0);
            }
        }
        else if (this.mode == 1 && !this.inDetail) {
            // Mode 1 list: one row per catalog upgrade, the selected row in swapped colours, and
            // owned upgrades marked by a small square before the name.
            final int rowW = w - 16 - 4;
            final int areaH = h - 20 - 20;
            final int rowH = fontHeight + 2;
            final int visRows = areaH / rowH;
            // The loop walks every remaining catalog entry but draws only the first visRows of
            // them.
            for (int row = 0; row + this.scrollOffset < CMainApp.instance.catalog.count; ++row) {
                if (row < visRows) {
                    int rowFillColor;
                    int rowTextColor;
                    if (row + this.scrollOffset == this.selected) {
                        rowFillColor = bgColor;
                        rowTextColor = fillColor;
                    }
                    else {
                        rowFillColor = 16462;
                        rowTextColor = textColor;
                    }
                    Draw.fillRect(16, 21 + rowH * row, rowW, rowH - 2, 0, rowFillColor, 0);
                    // ownedUpgrades is indexed by catalog position, so it must be at least as long
                    // as catalog.count.
                    if (CMainApp.instance.player.ownedUpgrades[row + this.scrollOffset] != 0) {
                        Draw.fillRect(18, 21 + rowH * row + 2, fontHeight - 4, fontHeight - 4, 0, 16776960, 0);
                    }
                    // Names are strings 1601 onward by catalog position. The text starts one font
                    // height in, leaving room for the owned marker.
                    Draw.drawText(DataLoader.loadString(row + 1601 + this.scrollOffset), 0, -1, 16 + fontHeight, 21 + rowH * row, null, rowTextColor, false, false);
                }
            }
            final int total = CMainApp.instance.catalog.count;
            // Records the catalog size so onKey can wrap selected around the whole list.
            if (this.itemCount == 0) {
                this.itemCount = total;
                this.visibleCount = visRows;
            }
            if (visRows < total) {
                final int sbH = (h - 32) * visRows / total;
                final int sbY = 25 + (h - 32) * this.scrollOffset / total;
                Draw.fillRect(5, sbY, 5, sbH, 0, fillColor, 0);
            }
            else {
                Draw.fillRect(5, 25, 5, h - 32, 0, fillColor, 0);
            }
        }
        else if (this.mode == 1 && this.inDetail) {
            // Mode 1 detail: a framed icon at the top, then up to ten info lines starting at y 57
            // inside the scroll window.
            final int yellow = 16776960;
            Bitmap deco;
            final short decoW = (deco = ResourceCache.get(3026)).width;
            final short decoH = deco.height;
            // The frame is centred in the area right of the scrollbar (x 12 to w). The two halves
            // of bitmap 3026 are drawn swapped, right half on the left.
            final int decoX = 12 + (w - 12 - decoW) / 2;
            Draw.fillRect(decoX - 1, 20, decoW + 2, decoH + 2, 0, textColor, 0);
            Draw.drawSprite(decoX, 21, decoW / 2, decoH, deco, decoW / 2, 0, 1, 0, 0);
            Draw.drawSprite(decoX + decoW / 2, 21, decoW / 2, decoH, deco, 0, 0, 1, 0, 0);
            // The upgrade's own icon is centred inside the frame.
            final Bitmap icon = ResourceCache.get(CMainApp.instance.catalog.upgrades[this.selected].iconId);
            final short iconW = icon.width;
            final short iconH = icon.height;
            Draw.drawSprite(decoX + (decoW - iconW) / 2, 20 + (decoH - iconH) / 2, iconW, iconH, icon, 0, 0, 1, 0, 0);
            final int statsH = 57;
            final int rowW = w - 16 - 4;
            final int areaH = h - statsH - 20;
            final int rowH = fontHeight + 2;
            final int visRows = areaH / rowH;
            final int visEnd = this.scrollOffset + visRows;
            int rowTextColor = textColor;
            // Bar room after the stat label column. With rowW 156 and font height 16 this is 156 -
            // 32 - 4 = 120 pixels.
            final int barMaxW = rowW - (fontHeight << 1) - 4;
            // Only lines that are actually drawn move statY down, so the visible lines always pack
            // from y 57 whatever scrollOffset is.
            int statY = statsH;
            // Lines: 0 is the name, 1 the description, 2-6 stat bars, 7 the price, 8 the player's
            // money, and 9 an owned notice shown only when the upgrade is owned.
            for (int line = 0; line < 10; ++line) {
                if (line < this.scrollOffset || line >= visEnd) {
                    continue;
                }
                Draw.fillRect(16, statY + 1, rowW, rowH - 2, 0, 16462, 0);
                if (line == 0) {
                    final short[] label;
                    final int labelW = DataLoader.measure(label = DataLoader.loadString(1601 + this.selected));
                    final int lblX = 16 + (rowW - labelW) / 2;
                    Draw.drawText(label, 0, -1, lblX, statY + 1, null, rowTextColor, false, false);
                }
                else if (line == 1) {
                    Draw.drawText(DataLoader.loadString(1701 + this.selected), 0, -1, 18, statY + 1, null, rowTextColor, false, false);
                }
                else if (line < 7) {
                    int barVal = 0;
                    int barMax = 0;
                    Draw.drawText(DataLoader.loadString(line + 2001 - 2), 0, -1, 18, statY + 1, null, rowTextColor, false, false);
                    if (line == 2) {
                        barVal = CMainApp.instance.catalog.upgrades[this.selected].hits;
                        barMax = 250;
                    }
                    else if (line == 3) {
                        barVal = CMainApp.instance.catalog.upgrades[this.selected].range;
                        barMax = 1000;
                    }
                    else if (line == 4) {
                        // Speed is drawn inversely, so a smaller speed value gives a longer bar;
                        // speed 4 gives 1000 / 4 = 250.
                        barVal = 1000 / CMainApp.instance.catalog.upgrades[this.selected].speed;
                        barMax = 1000;
                    }
                    else if (line == 5) {
                        barVal = CMainApp.instance.catalog.upgrades[this.selected].power;
                        barMax = 30;
                    }
                    else {
                        barVal = CMainApp.instance.catalog.upgrades[this.selected].cooldown;
                        barMax = 100;
                    }
                    // Values above the scale are capped so the bar never extends past barMaxW.
                    if (barVal > barMax) {
                        barVal = barMax;
                    }
                    int barW;
                    // Width scales to barMaxW, and a result of 0 is raised to 1 so every stat
                    // shows at least a sliver. Example: range 500 of 1000 on 120 pixels gives 60.
                    if ((barW = barMaxW * barVal / barMax) == 0) {
                        barW = 1;
                    }
                    Draw.fillRect(20 + (fontHeight << 1), statY + 4, barW, rowH - 8, 0, yellow, 0);
                }
                else if (line == 7) {
                    final short[] label;
                    final int costLblW = DataLoader.measure(label = DataLoader.loadString(1901));
                    Draw.drawText(label, 0, -1, 18, statY + 1, null, rowTextColor, false, false);
                    // Price is scaled by the rank tier's percent: price 5000 at 80 percent shows
                    // 4000. onKey charges the same formula when buying.
                    final int upgradeCost = CMainApp.instance.catalog.upgrades[this.selected].price * CMainApp.instance.catalog.tiers[CMainApp.instance.player.rank].percent / 100;
                    final short[] costStr = DataLoader.numberToString(upgradeCost, -1);
                    Draw.drawText(costStr, 0, -1, 18 + costLblW + fontHeight, statY + 1, null, rowTextColor, false, false);
                }
                else if (line == 8) {
                    final short[] label;
                    final int costLblW = DataLoader.measure(label = DataLoader.loadString(1902));
                    Draw.drawText(label, 0, -1, 18, statY + 1, null, rowTextColor, false, false);
                    final int playerCash = CMainApp.instance.player.money;
                    final short[] cashStr = DataLoader.numberToString(playerCash, -1);
                    Draw.drawText(cashStr, 0, -1, 18 + costLblW + fontHeight, statY + 1, null, rowTextColor, false, false);
                }
                else {
                    if (line != 9) {
                        continue;
                    }
                    if (CMainApp.instance.player.ownedUpgrades[this.selected] == 0) {
                        continue;
                    }
                    Draw.fillRect(16, statY + 1, rowW, rowH - 2, 0, 16462, 0);
                    // The owned notice is drawn in its own colour rather than the normal text
                    // colour.
                    Draw.drawText(DataLoader.loadString(1903), 0, -1, 18, statY + 1, null, 255 << 16, false, false);
                }
                statY += rowH;
            }
            int totalItems;
            // The item count is 10 with the owned line and 9 without. onKey raises itemCount after
            // a purchase so scrolling reaches the new line without measuring again.
            if (CMainApp.instance.player.ownedUpgrades[this.selected] != 0) {
                totalItems = 10;
            }
            else {
                totalItems = 9;
            }
            if (this.itemCount == 0) {
                this.itemCount = totalItems;
                this.visibleCount = visRows;
            }
            if (visRows < totalItems) {
                final int sbH = (h - 32) * visRows / totalItems;
                final int sbY = 25 + (h - 32) * this.scrollOffset / totalItems;
                Draw.fillRect(5, sbY, 5, sbH, 0, fillColor, 0);
            }
            else {
                Draw.fillRect(5, 25, 5, h - 32, 0, fillColor, 0);
            }
        }
        else if (this.mode == 2) {
            // Mode 2 shows one ship at a time, so the thumb marks which of catalog.shipCount ships
            // is shown rather than a scroll window. Example: shipCount 7, h 160 and selected 3
            // give a thumb 128 / 7 = 18 pixels high at y 25 + 384 / 7 = 79.
            final int scrollBarY = 25 + (h - 32) * this.selected / CMainApp.instance.catalog.shipCount;
            final int fillScrollH = (h - 32) / CMainApp.instance.catalog.shipCount;
            Draw.fillRect(5, scrollBarY, 5, fillScrollH, 0, fillColor, 0);
            Bitmap iconBmp;
            final short iconW2 = (iconBmp = ResourceCache.get(3027)).width;
            final short iconH2 = iconBmp.height;
            // Framed backdrop from bitmap 3027 with its halves swapped, then the ship's own icon
            // centred over it.
            Draw.fillRect(17, 20, iconW2 + 2, iconH2 + 2, 0, textColor, 0);
            Draw.drawSprite(18, 21, iconW2 / 2, iconH2, iconBmp, iconW2 / 2, 0, 1, 0, 0);
            Draw.drawSprite(18 + iconW2 / 2, 21, iconW2 / 2, iconH2, iconBmp, 0, 0, 1, 0, 0);
            final short iconW3 = (iconBmp = ResourceCache.get(CMainApp.instance.catalog.ships[this.selected].iconId)).width;
            final short iconH3 = iconBmp.height;
            Draw.drawSprite(18 + (iconW2 - iconW3) / 2, 20 + (iconH2 - iconH3) / 2, iconW3, iconH3, iconBmp, 0, 0, 1, 0, 0);
            // Name, price label and tier-scaled price stack in three rows at x 66, to the right of
            // the icon.
            int infoRowW = w - 66 - 4;
            final int rowH = fontHeight + 2;
            int rowTextColor = textColor;
            Draw.fillRect(66, 21, infoRowW, rowH - 2, 0, 16462, 0);
            Draw.drawText(DataLoader.loadString(1801 + this.selected), 0, -1, 66 + 2, 21, null, rowTextColor, false, false);
            Draw.fillRect(66, 20 + rowH + 1, infoRowW, rowH - 2, 0, 16462, 0);
            short[] label = DataLoader.loadString(1901);
            Draw.drawText(label, 0, -1, 66 + 2, 20 + rowH + 1, null, rowTextColor, false, false);
            // Same scaling as for upgrades: ship cost times tier percent / 100. onKey uses the
            // same value when buying.
            final int shipCost = CMainApp.instance.catalog.ships[this.selected].cost * CMainApp.instance.catalog.tiers[CMainApp.instance.player.rank].percent / 100;
            Draw.fillRect(66, 20 + rowH * 2 + 1, infoRowW, rowH - 2, 0, 16462, 0);
            final short[] costStr2 = DataLoader.numberToString(shipCost, -1);
            Draw.drawText(costStr2, 0, -1, 66 + 2, 20 + rowH * 2 + 1, null, rowTextColor, false, false);
            // Below the icon the rows span the full width again; money and the owned notice sit at
            // fixed y 83 and 83 + rowH.
            infoRowW = w - 16 - 4;
            Draw.fillRect(16, 83, infoRowW, rowH - 2, 0, 16462, 0);
            final int shipCashW = DataLoader.measure(label = DataLoader.loadString(1902));
            Draw.drawText(label, 0, -1, 18, 83, null, rowTextColor, false, false);
            final int shipCash = CMainApp.instance.player.money;
            final short[] shipCashStr = DataLoader.numberToString(shipCash, -1);
            Draw.drawText(shipCashStr, 0, -1, 18 + shipCashW + fontHeight, 83, null, rowTextColor, false, false);
            if (CMainApp.instance.player.ownedShips[this.selected] != 0) {
                Draw.fillRect(16, rowH + 82 + 1, infoRowW, rowH - 2, 0, 16462, 0);
                Draw.drawText(DataLoader.loadString(1903), 0, -1, 18, rowH + 82 + 1, null, 255 << 16, false, false);
            }
        }
        else if (this.mode == 3) {
            // Mode 3 lists five save slots. Each row shows its slot name followed by either the
            // empty-slot string 1506 or the stored rank name.
            final int rowW = w - 16 - 4;
            final int areaH = h - 20 - 20;
            final int rowH = fontHeight + 4;
            final int visRows = areaH / rowH;
            for (int row = 0; row + this.scrollOffset < 5 && row < visRows; ++row) {
                int rowFillColor;
                int rowTextColor;
                if (row + this.scrollOffset == this.selected) {
                    rowFillColor = bgColor;
                    rowTextColor = fillColor;
                }
                else {
                    rowFillColor = 16462;
                    rowTextColor = textColor;
                }
                Draw.fillRect(16, 21 + rowH * row, rowW, rowH - 2, 0, rowFillColor, 0);
                final short[] label;
                final int nameW = DataLoader.measure(label = DataLoader.loadString(row + 1501 + this.scrollOffset));
                Draw.drawText(label, 0, -1, 18, 22 + rowH * row, null, rowTextColor, false, false);
                short[] statusStr;
                if (!CMainApp.instance.slots[row + this.scrollOffset].used) {
                    statusStr = DataLoader.loadString(1506);
                }
                else {
                    statusStr = DataLoader.loadString(1507 + CMainApp.instance.slots[row + this.scrollOffset].rank);
                }
                int statusX;
                // The gap before the status text is one font height, used only when at least eight
                // font heights fit across a row.
                if ((w - 16 - 4) / fontHeight >= 8) {
                    statusX = 18 + nameW + fontHeight;
                }
                else {
                    statusX = 18 + nameW;
                }
                Draw.drawText(statusStr, 0, -1, statusX, 22 + rowH * row, null, rowTextColor, false, false);
            }
            // The slot count is fixed at 5, matching the wrap in onKey.
            if (this.itemCount == 0) {
                this.itemCount = 5;
                this.visibleCount = visRows;
            }
            if (visRows < 5) {
                final int sbH = (h - 32) * visRows / 5;
                final int sbY = 25 + (h - 32) * this.scrollOffset / 5;
                Draw.fillRect(5, sbY, 5, sbH, 0, fillColor, 0);
            }
            else {
                Draw.fillRect(5, 25, 5, h - 32, 0, fillColor, 0);
            }
        }
        else if (this.mode == 4 && !this.inSubmenu) {
            // Mode 4 list: unlocked stages, each row two text lines high (name, then cost).
            final int rowW = w - 16 - 4;
            final int areaH = h - 20 - 20;
            final int rowH = (fontHeight << 1) + 2;
            final int visRows = areaH / rowH;
            final Bitmap leftIcon = ResourceCache.get(3030);
            final Bitmap rightIcon = ResourceCache.get(3031);
            int totalItems = 0;
            // Counts rows from scrollOffset up to position 10 or the first stage whose state is 0.
            // Only the leading run of nonzero states is listed; states after a 0 are not shown.
            while (totalItems + this.scrollOffset < 10 && CMainApp.instance.player.stageStates[totalItems + this.scrollOffset] != 0) {
                if (totalItems < visRows) {
                    int rowFillColor;
                    int rowTextColor;
                    if (totalItems + this.scrollOffset == this.selected) {
                        rowFillColor = bgColor;
                        rowTextColor = fillColor;
                    }
                    else {
                        rowFillColor = 16462;
                        rowTextColor = textColor;
                    }
                    Draw.fillRect(16, 21 + rowH * totalItems, rowW, rowH - 2, 0, rowFillColor, 0);
                    // Both icons are placed using the first icon's height
                    if (CMainApp.instance.player.stageStates[totalItems + this.scrollOffset] == 2) {
                        Draw.drawSprite(18, 21 + rowH * totalItems + (rowH - leftIcon.height) / 2, leftIcon.width, leftIcon.height, leftIcon, 0, 0, 1, 0, 0);
                    }
                    else {
                        Draw.drawSprite(18, 21 + rowH * totalItems + (rowH - leftIcon.height) / 2, rightIcon.width, rightIcon.height, rightIcon, 0, 0, 1, 0, 0);
                    }
                    Draw.drawText(DataLoader.loadString(totalItems + 2101 + this.scrollOffset), 0, -1, 22 + leftIcon.width, 21 + rowH * totalItems, null, rowTextColor, false, false);
                    final short[] costLbl;
                    final int costW = DataLoader.measure(costLbl = DataLoader.loadString(2201));
                    Draw.drawText(costLbl, 0, -1, 22 + leftIcon.width, 21 + rowH * totalItems + fontHeight, null, rowTextColor, false, false);
                    // The cost shown is stageCosts scaled by the tier's base percent, the same
                    // value the briefing shows.
                    final short[] costVal = DataLoader.numberToString(MenuScreen.stageCosts[totalItems + this.scrollOffset] * CMainApp.instance.catalog.tiers[CMainApp.instance.player.rank].base / 100, -1);
                    Draw.drawText(costVal, 0, -1, 22 + leftIcon.width + costW, 21 + rowH * totalItems + fontHeight, null, rowTextColor, false, false);
                }
                ++totalItems;
            }
            // Adding back scrollOffset turns the count of rows from the window into the total
            // length of the unlocked run. Example: scrollOffset 2 with 4 more unlocked stages
            // gives 6.
            totalItems += this.scrollOffset;
            if (this.itemCount == 0) {
                this.itemCount = totalItems;
                this.visibleCount = visRows;
            }
            if (visRows < totalItems) {
                final int sbH = (h - 32) * visRows / totalItems;
                final int sbY = 25 + (h - 32) * this.scrollOffset / totalItems;
                Draw.fillRect(5, sbY, 5, sbH, 0, fillColor, 0);
            }
            else {
                Draw.fillRect(5, 25, 5, h - 32, 0, fillColor, 0);
            }
        }
        else if (this.mode == 4 && this.inSubmenu) {
            // Mode 4 briefing for the selected stage. It shows five fixed lines (centred name,
            // cost, two fixed strings and the stage's string from 2401 onward), then the wrapped
            // description. wrapBuf holds one wrapped line plus its terminator, so a line must be
            // under 512 characters.
            final short[] wrapBuf = new short[512];
            final int rowW2 = w - 16 - 4;
            final int areaH = h - 20 - 20;
            final int rowH2 = fontHeight + 2;
            final int visRows = areaH / rowH2;
            final int visEnd2 = this.scrollOffset + visRows;
            // Unlike the upgrade detail, lines keep their absolute slot: the whole block starts
            // scrollOffset rows above y 20, and hidden lines still advance lineY.
            int lineY = 20 - this.scrollOffset * rowH2;
            for (int line = 0; line < 5; ++line) {
                if (line >= this.scrollOffset && line < visEnd2) {
                    Draw.fillRect(16, lineY + 1, rowW2, rowH2 - 2, 0, 16462, 0);
                    int strIdx;
                    if (line == 0) {
                        strIdx = 2101 + this.selected;
                    }
                    else if (line == 1) {
                        strIdx = 2201;
                    }
                    else if (line == 2) {
                        strIdx = 2202;
                    }
                    else if (line == 3) {
                        strIdx = 2401 + this.selected;
                    }
                    else {
                        strIdx = 2203;
                    }
                    final short[] label4;
                    final int labelW2 = DataLoader.measure(label4 = DataLoader.loadString(strIdx));
                    int labelX;
                    if (line == 0) {
                        labelX = 16 + (rowW2 - labelW2) / 2;
                    }
                    else {
                        labelX = 18;
                    }
                    Draw.drawText(label4, 0, -1, labelX, lineY + 1, null, textColor, false, false);
                    if (line == 1) {
                        final int stageCost = MenuScreen.stageCosts[this.selected] * CMainApp.instance.catalog.tiers[CMainApp.instance.player.rank].base / 100;
                        final short[] costStr3 = DataLoader.numberToString(stageCost, -1);
                        Draw.drawText(costStr3, 0, -1, labelX + labelW2, lineY + 1, null, textColor, false, false);
                    }
                }
                lineY += rowH2;
            }
            // Wrap the description into lines of a fixed number of characters
            final short[] descSrc = DataLoader.loadString(2301 + this.selected);
            final int descW = DataLoader.measure(descSrc);
            // A description that fits goes on one line; otherwise the font height is used as a
            // per-character width estimate. Example: length 50, rowW2 156 and font height 16 give
            // 9 characters per line and (50 + 8) / 9 = 6 lines, the last holding 50 - 45 = 5.
            int charsPerLine;
            if (descW <= rowW2) {
                charsPerLine = DataLoader.length(descSrc);
            }
            else {
                charsPerLine = rowW2 / fontHeight;
            }
            final int descLen;
            final int descLines = ((descLen = DataLoader.length(descSrc)) + charsPerLine - 1) / charsPerLine;
            for (int descLine = 0; descLine < descLines; ++descLine) {
                if (descLine < descLines - 1) {
                    // Full lines copy charsPerLine characters and the last copies only what
                    // remains. Each line gets a 0 terminator for drawText.
                    System.arraycopy(descSrc, descLine * charsPerLine, wrapBuf, 0, charsPerLine);
                    wrapBuf[charsPerLine] = 0;
                }
                else {
                    System.arraycopy(descSrc, descLine * charsPerLine, wrapBuf, 0, descLen - descLine * charsPerLine);
                    wrapBuf[descLen - descLine * charsPerLine] = 0;
                }
                // Description line n counts as overall line n + 5 for the scroll window.
                if (descLine + 5 >= this.scrollOffset && descLine + 5 < visEnd2) {
                    Draw.fillRect(16, lineY + 1, rowW2, rowH2 - 2, 0, 16462, 0);
                    Draw.drawText(wrapBuf, 0, -1, 18, lineY + 1, null, textColor, false, false);
                }
                lineY += rowH2;
            }
            // The total scroll length is the five fixed lines plus the description lines.
            final int submenuItems = descLines + 5;
            if (this.itemCount == 0) {
                this.itemCount = submenuItems;
                this.visibleCount = visRows;
            }
            if (visRows < submenuItems) {
                final int sbH = (h - 32) * visRows / submenuItems;
                final int sbY = 25 + (h - 32) * this.scrollOffset / submenuItems;
                Draw.fillRect(5, sbY, 5, sbH, 0, fillColor, 0);
            }
            else {
                Draw.fillRect(5, 25, 5, h - 32, 0, fillColor, 0);
            }
        }
        else if (this.mode == 5) {
            // Mode 5 has one selectable row (string 2505). itemCount is set to 1 every frame, and
            // the thumb always fills the track.
            final int rowW = w - 16 - 4;
            final int rowH = fontHeight + 4;
            this.itemCount = 1;
            for (int row = 0; row < 1; ++row) {
                int rowFillColor;
                int rowTextColor;
                if (row == this.selected) {
                    rowFillColor = bgColor;
                    rowTextColor = fillColor;
                }
                else {
                    rowFillColor = 16462;
                    rowTextColor = textColor;
                }
                Draw.fillRect(16, 21 + rowH * row, rowW, rowH - 2, 0, rowFillColor, 0);
                Draw.drawText(DataLoader.loadString(2505), 0, -1, 18, 22 + rowH * row, null, rowTextColor, false, false);
            }
            Draw.fillRect(5, 25, 5, h - 32, 0, fillColor, 0);
        }
        // Soft-key buttons; frame 8 means the button is hidden
        final int rightX = Draw.width();
        final int btnAreaH = Draw.height();
        Bitmap btnBmp;
        final short btnW = (btnBmp = ResourceCache.get(3011)).width;
        final short btnH2 = btnBmp.height;
        // Bitmap 3011 stacks eight equal frames, so frame n starts at frmH * n; a value of 8 skips
        // drawing.
        final int frmH = btnH2 / 8;
        final int btnY2;
        final int leftX;
        if (this.buttonFrames[1] != 8) {
            // The right button sits in the bottom-right corner; the left one sits at x 20 on the
            // same bottom line.
            leftX = rightX - btnW;
            btnY2 = btnAreaH - frmH;
            Draw.drawSprite(leftX, btnY2, btnW, frmH, btnBmp, 0, frmH * this.buttonFrames[1], 0, 0, 0);
        }
        if (this.buttonFrames[0] != 8) {
            Draw.drawSprite(20, btnAreaH - frmH, btnW, frmH, btnBmp, 0, frmH * this.buttonFrames[0], 0, 0, 0);
        }
        // Restores the anchor saved at the top, so a transition's anchor of 19 carries over past
        // this frame.
        Draw.anchor = prevAnchor;
        return true;
    }
    
    /**
     * Advances the shared timer once per update. The slide offset and header jitter in drawFrame
     * derive from it, and the key handlers zero it to start a slide.
     */
    @Override
    protected final boolean update() {
        ++MenuScreen.timer;
        return true;
    }
    
    /**
     * Handles key events: 13 and 21 act on the current item, 14 and 15 switch tabs, 16 and 17 move
     * the selection or scroll, and 20 goes back. Returns false only for other keys of type 0.
     */
    @Override
    protected final boolean onKey(final int type, final int key) {
        final CMainApp app = CMainApp.instance;
        final Catalog catalog = app.catalog;
        // Keys act only on type 0. Other types are consumed without effect.
        if (type == 0) {
            switch (key) {
                case 13:
                case 21: {
                    switch (this.mode) {
                        case 1: {
                            if (this.inDetail) {
                                // Buying in the detail view: if already owned, message 2601; if
                                // money is short, 2603; otherwise mark it owned, deduct the
                                // tier-scaled price and show 2602. Example: money 6000 and cost
                                // 4000 leave 2000.
                                final int upgradeCost = catalog.upgrades[this.selected].price * catalog.tiers[app.player.rank].percent / 100;
                                if (app.player.ownedUpgrades[this.selected] != 0) {
                                    this.showMessage(2, 4, 2601);
                                }
                                else if (app.player.money < upgradeCost) {
                                    this.showMessage(2, 4, 2603);
                                }
                                else {
                                    app.player.ownedUpgrades[this.selected] = 1;
                                    app.player.money -= upgradeCost;
                                    this.showMessage(2, 4, 2602);
                                    ++this.itemCount;
                                }
                                break;
                            }
                            // From the list: open the detail view for selected, saving the list
                            // scroll, and zero itemCount so the next frame measures the detail
                            // lines.
                            this.inDetail = true;
                            this.savedDetailScroll = this.scrollOffset;
                            this.itemCount = 0;
                            this.scrollOffset = 0;
                            this.buttonFrames[0] = 3;
                            this.buttonFrames[1] = 0;
                            break;
                        }
                        case 2: {
                            // Ship purchase follows the same owned, money, buy order as upgrades.
                            final int shipCost = catalog.ships[this.selected].cost * catalog.tiers[app.player.rank].percent / 100;
                            if (app.player.ownedShips[this.selected] != 0) {
                                this.showMessage(2, 4, 2601);
                            }
                            else if (app.player.money < shipCost) {
                                this.showMessage(2, 4, 2603);
                            }
                            else {
                                app.player.ownedShips[this.selected] = 1;
                                app.player.money -= shipCost;
                                this.showMessage(2, 4, 2602);
                            }
                            break;
                        }
                        case 3: {
                            // Copy the current player data into the chosen save slot
                            final GameData slot = app.slots[this.selected];
                            final GameData savedPlayer = app.player;
                            slot.used = savedPlayer.used;
                            slot.rank = savedPlayer.rank;
                            slot.attempts = savedPlayer.attempts;
                            slot.clears = savedPlayer.clears;
                            slot.kills = savedPlayer.kills;
                            slot.progress = savedPlayer.progress;
                            slot.score = savedPlayer.score;
                            slot.money = savedPlayer.money;
                            // Arrays are copied element by element: 10 stage states, 10 upgrade
                            // flags and 7 ship flags.
                            for (int i = 0; i < 10; ++i) {
                                slot.stageStates[i] = savedPlayer.stageStates[i];
                            }
                            for (int i = 0; i < 10; ++i) {
                                slot.ownedUpgrades[i] = savedPlayer.ownedUpgrades[i];
                            }
                            for (int i = 0; i < 7; ++i) {
                                slot.ownedShips[i] = savedPlayer.ownedShips[i];
                            }
                            // All slots are written through SaveUtil.save. Message 6 appears only
                            // when it returns true; otherwise nothing is shown.
                            if (SaveUtil.save(app.slots)) {
                                this.showMessage(2, 4, 6);
                                break;
                            }
                            break;
                        }
                        case 4: {
                            // In the briefing a press starts a fade with third argument 1;
                            // advance's pendingAdvance case 1 is where mode 4 moves on to
                            // HubScreen. From the list the press opens the briefing instead.
                            if (this.inSubmenu) {
                                this.beginFade(2, 4, 1, true);
                            }
                            else {
                                this.inSubmenu = true;
                                this.savedScrollOffset = this.scrollOffset;
                                this.itemCount = 0;
                                this.scrollOffset = 0;
                                this.buttonFrames[0] = 7;
                                this.buttonFrames[1] = 0;
                            }
                            // Returns at once, with the same true value the method would return
                            // after the switch.
                            return true;
                        }
                        case 5: {
                            // Only entry 0 exists, and it starts the same fade; advance's case 1
                            // handles mode 5 by opening GameScene.
                            switch (this.selected) {
                                case 0: {
                                    this.beginFade(2, 4, 1, true);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 14:
                case 15: {
                    // Anchor 19 is held during the slide and set back to 0 in advance.
                    Draw.anchor = 19;
                    // Tab wrap: key 15 moves forward, with 5 wrapping to 0; key 14 moves back,
                    // with 0 wrapping to 5. mode itself changes only in advance, after the
                    // slide-out.
                    if (key == 15) {
                        if (this.mode == 5) {
                            this.savedMode = 0;
                        }
                        else {
                            this.savedMode = this.mode + 1;
                        }
                    }
                    else if (this.mode == 0) {
                        this.savedMode = 5;
                    }
                    else {
                        this.savedMode = this.mode - 1;
                    }
                    // The slide-out starts from timer 0 so the offset runs through its full range.
                    this.tabSlide = 1;
                    this.beginFade(3, 2, 2, false);
                    MenuScreen.timer = 0;
                    return true;
                }
                case 16:
                case 17: {
                    // List views wrap selected inside itemCount, then shift scrollOffset just
                    // enough to keep it visible. Example: visibleCount 4, scrollOffset 0 and
                    // selected moving to 4 set scrollOffset to 4 - 4 + 1 = 1.
                    if (this.mode == 1 && !this.inDetail) {
                        if (key == 16) {
                            --this.selected;
                        }
                        else {
                            ++this.selected;
                        }
                        // Relies on the itemCount measured by the last drawn frame.
                        if (this.selected >= this.itemCount) {
                            this.selected = 0;
                        }
                        else if (this.selected < 0) {
                            this.selected = this.itemCount - 1;
                        }
                        if (this.selected < this.scrollOffset) {
                            this.scrollOffset = this.selected;
                        }
                        else if (this.selected >= this.scrollOffset + this.visibleCount) {
                            this.scrollOffset = this.selected - this.visibleCount + 1;
                        }
                    }
                    else if (this.mode == 1 && this.inDetail) {
                        // Text views scroll directly, clamped to 0..itemCount - visibleCount. The
                        // lower clamp runs last, so when everything fits the offset stays 0.
                        if (key == 16) {
                            --this.scrollOffset;
                        }
                        else {
                            ++this.scrollOffset;
                        }
                        if (this.scrollOffset > this.itemCount - this.visibleCount) {
                            this.scrollOffset = this.itemCount - this.visibleCount;
                        }
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    }
                    else if (this.mode == 2) {
                        // Ships wrap over catalog.shipCount with no scroll window, since one ship
                        // is shown at a time.
                        if (key == 16) {
                            --this.selected;
                        }
                        else {
                            ++this.selected;
                        }
                        if (this.selected >= catalog.shipCount) {
                            this.selected = 0;
                        }
                        else if (this.selected < 0) {
                            this.selected = catalog.shipCount - 1;
                        }
                    }
                    else if (this.mode == 3) {
                        if (key == 16) {
                            --this.selected;
                        }
                        else {
                            ++this.selected;
                        }
                        // The five fixed slots wrap from 4 to 0 and back.
                        if (this.selected >= 5) {
                            this.selected = 0;
                        }
                        else if (this.selected < 0) {
                            this.selected = 4;
                        }
                        if (this.selected < this.scrollOffset) {
                            this.scrollOffset = this.selected;
                        }
                        else if (this.selected >= this.scrollOffset + this.visibleCount) {
                            this.scrollOffset = this.selected - this.visibleCount + 1;
                        }
                    }
                    else if (this.mode == 4 && !this.inSubmenu) {
                        if (key == 16) {
                            --this.selected;
                        }
                        else {
                            ++this.selected;
                        }
                        if (this.selected >= this.itemCount) {
                            this.selected = 0;
                        }
                        else if (this.selected < 0) {
                            this.selected = this.itemCount - 1;
                        }
                        if (this.selected < this.scrollOffset) {
                            this.scrollOffset = this.selected;
                        }
                        else if (this.selected >= this.scrollOffset + this.visibleCount) {
                            this.scrollOffset = this.selected - this.visibleCount + 1;
                        }
                    }
                    else if (this.mode == 4 && this.inSubmenu) {
                        if (key == 16) {
                            --this.scrollOffset;
                        }
                        else {
                            ++this.scrollOffset;
                        }
                        if (this.scrollOffset > this.itemCount - this.visibleCount) {
                            this.scrollOffset = this.itemCount - this.visibleCount;
                        }
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    }
                    else if (this.mode == 0) {
                        if (key == 16) {
                            --this.scrollOffset;
                        }
                        else {
                            ++this.scrollOffset;
                        }
                        // The stats page clamps against its fixed 7 rows.
                        if (this.scrollOffset > 7 - this.visibleCount) {
                            this.scrollOffset = 7 - this.visibleCount;
                        }
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    }
                    else if (this.mode == 5) {
                        if (key == 16) {
                            --this.selected;
                        }
                        else {
                            ++this.selected;
                        }
                        // With a single entry, selected always ends at 0.
                        if (this.selected >= 1) {
                            this.selected = 0;
                        }
                        else if (this.selected < 0) {
                            this.selected = 0;
                        }
                    }
                    return true;
                }
                case 20: {
                    // Back leaves the briefing or detail view, restoring the saved list scroll and
                    // zeroing itemCount so the list is measured again. selected is left alone, so
                    // the same item stays highlighted.
                    if (this.mode == 4 && this.inSubmenu) {
                        this.inSubmenu = false;
                        this.itemCount = 0;
                        this.scrollOffset = this.savedScrollOffset;
                        this.buttonFrames[0] = 6;
                        this.buttonFrames[1] = 8;
                    }
                    else if (this.mode == 1 && this.inDetail) {
                        this.inDetail = false;
                        this.itemCount = 0;
                        this.scrollOffset = this.savedDetailScroll;
                        this.buttonFrames[0] = 6;
                        this.buttonFrames[1] = 8;
                    }
                    else {
                        // From a top-level view, slide out with exiting set so that advance lands
                        // on mode 5.
                        Draw.anchor = 19;
                        this.exiting = true;
                        this.tabSlide = 1;
                        this.beginFade(3, 2, 2, false);
                        MenuScreen.timer = 0;
                    }
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
        // Events of any type other than 0 are consumed with no effect.
        return true;
    }
    
    @Override
    protected final boolean onLeave() {
        return true;
    }
    
    /**
     * Acts on pendingAdvance: 1 leaves the menu for HubScreen (mode 4) or GameScene (mode 5), and
     * 2 moves the tab slide to its next stage. Any other value returns true.
     */
    @Override
    protected final boolean advance() {
        switch (this.pendingAdvance) {
            case 1: {
                Draw.anchor = 0;
                if (this.mode == 4) {
                    // selectedIndex on the new HubScreen is set to the highlighted stage before
                    // restart is called on it.
                    final int savedSel = this.selected;
                    CMainApp.scene.exit();
                    CMainApp.scene = new HubScreen();
                    ((HubScreen)CMainApp.scene).selectedIndex = savedSel;
                    CMainApp.scene.restart();
                }
                else if (this.mode == 5) {
                    CMainApp.scene.exit();
                    CMainApp.scene = new GameScene();
                    CMainApp.scene.restart();
                }
                return false;
            }
            case 2: {
                // The slide-in has finished: stop the slide and restore anchor 0.
                if (this.tabSlide == 2) {
                    Draw.anchor = 0;
                    this.tabSlide = 0;
                }
                else if (this.exiting) {
                    // The back-key slide-out has finished: show mode 5 with the left button on
                    // frame 1 and start sliding in. savedMode is left unchanged.
                    this.mode = 5;
                    this.selected = 0;
                    this.scrollOffset = 0;
                    this.itemCount = 0;
                    this.tabSlide = 2;
                    this.beginFade(4, 2, 2, false);
                    MenuScreen.timer = 0;
                    this.buttonFrames[0] = 1;
                    this.buttonFrames[1] = 8;
                    this.exiting = false;
                }
                else {
                    // A tab-key slide-out has finished: close any open sub-view, clear selection,
                    // scroll and item count, switch to savedMode and slide in.
                    if (this.inSubmenu) {
                        this.inSubmenu = false;
                    }
                    else if (this.inDetail) {
                        this.inDetail = false;
                    }
                    this.selected = 0;
                    this.scrollOffset = 0;
                    this.itemCount = 0;
                    this.tabSlide = 2;
                    this.beginFade(4, 2, 2, false);
                    this.mode = this.savedMode;
                    MenuScreen.timer = 0;
                    // Each tab has its own left button frame. The right button stays hidden, and
                    // mode 0 hides both.
                    switch (this.mode) {
                        case 0: {
                            this.buttonFrames[0] = 8;
                            this.buttonFrames[1] = 8;
                            break;
                        }
                        case 1: {
                            this.buttonFrames[0] = 6;
                            this.buttonFrames[1] = 8;
                            break;
                        }
                        case 2: {
                            this.buttonFrames[0] = 3;
                            this.buttonFrames[1] = 8;
                            break;
                        }
                        case 3: {
                            this.buttonFrames[0] = 5;
                            this.buttonFrames[1] = 8;
                            break;
                        }
                        case 4: {
                            this.buttonFrames[0] = 6;
                            this.buttonFrames[1] = 8;
                            break;
                        }
                        case 5: {
                            this.buttonFrames[0] = 1;
                            this.buttonFrames[1] = 8;
                            break;
                        }
                    }
                }
                return false;
            }
            default: {
                return true;
            }
        }
    }
}
