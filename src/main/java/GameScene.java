/**
 * Runs the title menu as a phase-driven scene: a five-button grid from sheet 3006 that opens a
 * four-item rotating wheel (phase 6, switched in by advance()) or, after an exit animation, slides
 * in a save-slot grid (stage 1) or a scrolling text panel (stages 2 and 3). update() advances
 * phase and frame once per tick (1→2→3 when opening an entry, 4→5→0 when leaving it). onKey()
 * takes input only in the resting phases 0, 3 and 6 and starts those transitions, while
 * drawFrame() draws whatever phase, stage and the paused flag select. The grid and panel objects
 * are reused and reconfigured by resetBoard(), the stage-1 setup in update() and initMenuPanel().
 * advance() acts on pendingAdvance, either toggling the wheel screen or filling
 * CMainApp.instance.player and replacing the scene with a MenuScreen.
 */
public final class GameScene extends Scene {

    /**
     * One LaneGrid serves both the menu buttons (sheet 3006) and the save-slot list (sheet 3028);
     * resetBoard() and the stage-1 branch of update() overwrite the same instance's layout and
     * tiles.
     */
    private LaneGrid    grid;
    /**
     * Null until initMenuPanel() first runs, which is why update(), the slide-out step and
     * onLeave() test it before use.
     */
    private ScrollPanel panel;

    // stage: selected menu entry (0 = wheel screen, 1 = slot grid, 2 and 3 = text panels)
    private int     stage;
    // cursor: wheel index for stage=0; slot index for stage=1
    private int     cursor;
    /**
     * Wheel rotation in degrees, kept in 0..359; update() moves it 15 per tick, so a six-tick turn
     * covers 90 degrees, one item.
     */
    private int     angle;
    /**
     * Direction of the current wheel turn: true after the previous-item key, which makes update()
     * increase the angle.
     */
    private boolean reverse;
    // phase: 0=menu interactive, 1=exit anim, 2=slide-in, 3=idle,
    //        4=slide-out, 5=enter anim, 6=wheel screen
    private int      phase;
    /**
     * Step counter for the animated phases; it is set back to 0 on every phase change, so each
     * animation counts from its own start.
     */
    private int      frame;
    /**
     * Set only when a used save slot is confirmed; advance() then copies that slot instead of
     * building new-game defaults.
     */
    private boolean  fromSlot;
    private short[]  icons     = new short[2]; // [left, right] HUD icon frames; 8 hides the icon
    /**
     * Height of one button slice, reused by initMenuPanel() to place the text panel just below the
     * button shown at the top left.
     */
    private int      rowHeight;
    private int      itemWidth; // one grid-item width (used for the grid offset when returning to the menu)
    /**
     * While true, update() freezes all animation, drawFrame() shows only the pause overlay and
     * onKey() reads only resume and quit keys.
     */
    private boolean  paused;

    /**
     * Always reports true.
     */
    protected final boolean isOpaque() {
        return true;
    }

    /**
     * resetBoard() leaves grid.cursor at 0, so stage starts at 0 as well each time the scene is
     * reset.
     */
    protected final boolean reset() {
        beginFade(1, 4, 0, true);
        resetBoard();
        grid.enabled = true;
        stage = grid.cursor;
        phase  = 0;
        cursor = 0;
        paused = false;
        return true;
    }

    /** Draws the bottom 14px HUD bar with its left and right icons. */
    private void drawHud(int alpha) {
        // Icons come from sheet 3011, eight equal frames stacked vertically; the icons value picks
        // the frame. Example: a 128-pixel-tall sheet gives 16-pixel frames, and value 2 reads from
        // y=32.
        int sw = Draw.width();
        int sh = Draw.height();
        // The bar is filled first so both icons are drawn over it, each aligned to the bottom
        // edge.
        Draw.fillRect(0, sh - 14, sw, 14, 0x2E00, 0, 0);
        // Right pane icon
        if (icons[1] != 8) {
            Bitmap bmp = ResourceCache.get(3011);
            short hudW   = bmp.width;
            int   hudH   = bmp.height / 8;
            Draw.drawSprite(sw - hudW, sh - hudH, hudW, hudH, bmp, 0, icons[1] * hudH, 8, alpha, 0);
        }
        // Left pane icon
        if (icons[0] != 8) {
            Bitmap bmp2  = ResourceCache.get(3011);
            short  iconW = bmp2.width;
            int    iconH = bmp2.height / 8;
            Draw.drawSprite(0, sh - iconH, iconW, iconH, bmp2, 0, icons[0] * iconH, 8, alpha, 0);
        }
    }

    /**
     * The paused overlay replaces everything else; phase 6 draws only the wheel screen; every
     * other phase draws the background strip and logo, then the phase's content, then the HUD for
     * phases 0, 1 and 5.
     */
    protected final boolean drawFrame() {
        int w = Draw.width();
        int h = Draw.height();
        int th = Draw.lineHeight();

        // The full-screen fill covers anything left from earlier frames, and the early return
        // skips all other drawing.
        if (paused) {
            // Full-screen dark overlay
            Draw.fillRect(0, 0, w, h, 0, 0x000000, 0);

            // Progress bar-style box
            int barW = w - 20;
            int barH = 4;
            // With barW = w - 20 the bar starts at x=10, the same margin the two corner labels
            // use.
            int barX = (w - barW) / 2;
            int barY = h - 24;
            Draw.fillRect(barX, barY, barW, barH, 0, 0xFFFFFF, 0);

            // The three labels are loaded again on every paused frame.
            short[] restartTxt = DataLoader.loadString(4000);
            short[] menuTxt    = DataLoader.loadString(4001);
            short[] quitTxt    = DataLoader.loadString(4002);
            // Centred using the measured width. Example: w=176 and a 60-pixel label give x=58.
            Draw.drawText(restartTxt, 0, -1,
                          (w - DataLoader.measure(restartTxt)) / 2, (h - th) / 2, null, 0xFFFFFF, false, false);
            Draw.drawText(menuTxt, 0, -1,
                          10, h - th - 2, null, 0xFFFFFF, false, false);
            Draw.drawText(quitTxt, 0, -1,
                          w - DataLoader.measure(quitTxt) - 10, h - th - 2, null, 0xFFFFFF, false, false);
            return true;
        }

        // In phase 6 only stage 0 draws anything; another stage here returns with nothing drawn.
        if (phase == 6) {
            // Wheel screen (stage 0)
            if (stage == 0) {
                // Banner, then its tile repeated to the right edge
                Bitmap banner = ResourceCache.get(3017);
                short bW = banner.width; short bH = banner.height;
                Draw.drawSprite(0, 0, bW, bH, banner, 0, 0, 0, 0, 0);
                // The banner tile repeats from the banner's right edge until x reaches the screen
                // width, so the last copy may extend past the edge.
                int rx = bW;
                Bitmap bannerTile = ResourceCache.get(3018);
                short  tileW = bannerTile.width; short tileH = bannerTile.height;
                while (rx < w) { Draw.drawSprite(rx, 0, tileW, tileH, bannerTile, 0, 0, 0, 0, 0); rx += tileW; }
                int tlY;
                {
                    // Fills from the banner bottom down to 30 pixels above the screen bottom with
                    // alternating one-pixel rows of c1 and c2, stepping two rows per pass, then a
                    // solid 30-pixel footer in c3.
                    int ty = bH, bot = h - 30;
                    int c1 = 0x27A2B7, c2 = 0x41B5B0, c3 = 0x173E64, yy = ty;
                    while (yy < bot) { Draw.fillRect(0,yy,w,1,0,c1,0); Draw.fillRect(0,yy+1,w,1,0,c2,0); yy+=2; }
                    Draw.fillRect(0, h-30, w, 30, 0, c3, 0);
                    Bitmap tl = ResourceCache.get(3019);
                    // tlY is the top of sprite 3019, which sits on the footer 70 pixels from the
                    // right; the trim lines beside it are placed relative to tlY.
                    short tlH = tl.height; tlY = h - 30 - tlH;
                    Draw.drawSprite(w-70, tlY, tl.width, tlH, tl, 0, 0, 0, 0, 0);
                    Draw.fillRect(0, tlY,   w-70, 1, 0, c3, 0);
                    Draw.fillRect(0, tlY+1, w-70, 1, 0, c2, 0);
                    Draw.fillRect(0, tlY+2, w-70, 3, 0, c3, 0);
                    Draw.fillRect(w-66, tlY+3, 66, 1, 0, c3, 0);
                    Draw.fillRect(w-66, tlY+4, 66, 1, 0, c2, 0);
                }
                drawHud(32);
                int aAlpha, aIdx = cursor;
                // timer counts down from 6 during a turn. While timer is above 2, aIdx steps back
                // to the item being left and fades out (6→32, 5→21, 4→10, 3→0); from 2 down to 0
                // the new cursor item fades in (2→10, 1→21, 0→32).
                if (timer > 2) {
                    if (reverse) aIdx++; else aIdx--;
                    aAlpha = (32 * (timer - 3)) / 3;
                }
                else            { aAlpha = (32 * (3 - timer)) / 3; }
                // Wraps the stepped-back index into 0..3: -1 becomes 3 and 4 becomes 0.
                if (aIdx < 0) aIdx = 3; else if (aIdx >= 4) aIdx = 0;
                Bitmap curArr  = ResourceCache.get(3021);
                // Sheet 3021 holds four frames stacked vertically, one per wheel item; sheet 3020
                // below uses the same indexing.
                short  arrW    = curArr.width; int arrH = curArr.height / 4;
                int    arrDstX = w - arrW - 3;
                Draw.drawSprite(arrDstX, tlY + 7, arrW, arrH, curArr, 0, aIdx * arrH, 8, aAlpha, 0);
                Bitmap badge = ResourceCache.get(3016);
                // The badge sits left of the arrow with a one-pixel gap.
                int badgeX = arrDstX - (badge.width + 1), badgeY = tlY + 6;
                Draw.drawSprite(badgeX, badgeY, badge.width, badge.height, badge, 0, 0, 1, 0, 0);
                Bitmap grayArr = ResourceCache.get(3020);
                int gH = grayArr.height / 4;
                Draw.drawSprite(2, badgeY-4, grayArr.width, gH, grayArr, 0, aIdx * gH, 9, aAlpha, 0);
                // 3D rotation: cos→x offset, sin→depth (size/alpha)
                int   wheelCY  = h - 50;
                int   wheelRad;
                // wheelRad scales item sizes as a percentage. Example: h=208 and bH=40 leave 134,
                // so wheelRad is 100 and the centre moves up to y=138; h=160 leaves 86, so
                // wheelRad is 86 and the centre stays at y=110.
                if (h - bH - 34 < 100) { wheelRad = h - bH - 34; } else { wheelRad = 100; wheelCY -= 20; }
                // Horizontal radius is 30% of the width; w=176 gives 52.
                int   distance = w * 3 / 10;
                int   itemAlpha[] = new int[4], itemScale[] = new int[4];
                int   order[]     = new int[4];
                // Per item, the pixel in its bitmap that is placed on the item's wheel position;
                // it is scaled together with the bitmap.
                int   anchors[][] = { {28,89},{31,87},{20,92},{34,88} };
                int   itemPos[][]= { new int[2],new int[2],new int[2],new int[2] };
                for (int i = 0; i < 4; i++) order[i] = -1;
                for (int i = 0; i < 4; i++) {
                    // Items sit 90 degrees apart. FixedMath values are treated as 16.16 fixed
                    // point (65536 is 1.0), which the shifts by 16 below undo.
                    int angleSin = FixedMath.sin(angle + 90 * i), angleCos = FixedMath.cos(angle + 90 * i);
                    // x offset is distance·cos; y offset is 10·sin, so items nearer the front are
                    // drawn up to 10 pixels lower.
                    itemPos[i][0] = (distance * angleCos) >> 16;
                    itemPos[i][1] = (angleSin * 10) >> 16;
                    // alpha from depth
                    itemAlpha[i]   = 32 - ((32 * (angleSin + 2*65536)) / 3) / 65536;
                    // scale in percent, 50 to 100 with depth
                    itemScale[i]   = ((angleSin + 3*65536) * 100 / 4) >> 16;
                    // Builds a back-to-front draw order: items with y above 0 take slots 2 and 3
                    // (largest y last), items below 0 take slots 0 and 1 (smallest y first), and
                    // items at exactly 0 fill slot 1 or 2.
                    if (itemPos[i][1] > 0) {
                        if (order[3]==-1) order[3]=i; else if (itemPos[order[3]][1]<itemPos[i][1]) { order[2]=order[3]; order[3]=i; } else order[2]=i;
                    } else if (itemPos[i][1] < 0) {
                        if (order[0]==-1) order[0]=i; else if (itemPos[order[0]][1]>itemPos[i][1]) { order[1]=order[0]; order[0]=i; } else order[1]=i;
                    } else {
                        if (order[1]==-1) order[1]=i; else order[2]=i;
                    }
                }
                for (int i = 0; i < 4; i++) {
                    // Bitmaps 3012 to 3015 hold the four wheel items, selected by item number.
                    Bitmap itm = ResourceCache.get(3012 + order[i]);
                    short itmW = itm.width, itmH = itm.height;
                    // Size is the bitmap size times scale percent times wheelRad percent. Example:
                    // width 60, scale 100 and wheelRad 86 give 51.
                    int sW = (itmW * itemScale[order[i]] * wheelRad) / 100 / 100;
                    int sH = (itmH * itemScale[order[i]] * wheelRad) / 100 / 100;
                    int sX = (w / 2) + itemPos[order[i]][0], sY = wheelCY + itemPos[order[i]][1];
                    // Subtracting the scaled anchor puts each item's anchor pixel exactly on (sX,
                    // sY).
                    Draw.drawBitmapTinted(sX - anchors[order[i]][0] * itemScale[order[i]] * wheelRad / 100 / 100,
                                      sY - anchors[order[i]][1] * itemScale[order[i]] * wheelRad / 100 / 100,
                                      sW, sH, itm, 0, 0,itmW,itmH,16, 0, itemAlpha[order[i]] << 24);
                }
            }
            return true;
        }

        // Background strip (1), tiled from x=-120
        Bitmap bgBmp = ResourceCache.get(1);
        short gW = bgBmp.width;
        short gH = bgBmp.height;
        // The strip's bottom sits at three quarters of the height; a dark fill covers the area
        // above it and black the area below.
        int bgY  = h*3/4 - gH;
        if (bgY > 0)       Draw.fillRect(0,        0,        w, bgY, 0, 0x0D0D36, 0);
        if ((bgY + gH) < h) Draw.fillRect(0, bgY + gH,      w, h-bgY-gH, 0, 0x000000, 0);
        // Tiling starts at -120, so the first copy is shifted partly off the left edge.
        int rx = -120;
        while (rx < w) { Draw.drawSprite(rx, bgY, gW, gH, bgBmp, 0, 0, 0, 0, 0); rx += gW; }

        // Logo (3002) at x=(w-logoW)/2, y=0
        Bitmap logoBmp = ResourceCache.get(3002);
        short lW = logoBmp.width;
        short lH = logoBmp.height;
        Draw.drawSprite((w - lW) / 2, 0, lW, lH, logoBmp, 0, 0, 1, 0, 0);

        if (phase == 0) {
            grid.render();
        } else if (phase == 1) {
            // Grid + exit animation of the selected button (3006)
            // Frame thresholds: 7/8, 4/8, 1/8, 0 → linear offset toward the top
            grid.render();
            Bitmap exitBmp  = ResourceCache.get(3006);
            short  exitW    = exitBmp.width;
            int    exitItemH= exitBmp.height / 5;
            // Sheet 3006 has five vertical slices, one per menu entry, so stage selects the button
            // that was confirmed.
            int    exitSrcY = stage * exitItemH; // button image for selected stage (vertical slice)
            int exDstX, exDstY;
            // update() raises frame before drawing, so this phase mostly shows frames 1 to 5:
            // first the button rises from 7/8 of the middle row's y to 0, then it slides left from
            // centre.
            if (frame < 4) {
                // Linear scale: frame 0→7/8, 1→4/8, 2→1/8, 3→0
                int[] nn = { 7, 4, 1, 0 };
                exDstX = (w - exitW) / 2;
                // The middle row's y. Example: originY=40, cellHeight=20 and rowCount=5 give 80.
                int cy = grid.originY + grid.cellHeight * (grid.rowCount / 2);
                // Example: cy=80 at frame 1 gives 80·4/8 = 40.
                exDstY = cy * nn[frame] / 8;
            } else {
                // Linear lerp toward the left edge: frame 4→half, 5→0
                exDstY = 0;
                // Frame 4 gives half the centred x and frame 5 gives 0, the top-left spot where
                // phases 2 to 4 draw the button.
                exDstX = ((w - exitW) / 2) * (5 - frame) / 2;
            }
            Draw.drawSprite(exDstX, exDstY, exitW, exitItemH, exitBmp, 0, exitSrcY, 1, 0, 0);
        } else if (phase == 2 || phase == 3 || phase == 4) {
            // Selected button image (3006) at the top left + HUD
            Bitmap btnBmp = ResourceCache.get(3006);
            short  btnW   = btnBmp.width;
            int    btnH   = btnBmp.height / 5;
            int    btnSrcY= stage * btnH; // button image for selected stage (vertical slice)
            Draw.drawSprite(0, 0, btnW, btnH, btnBmp, 0, btnSrcY, 1, 0, 0);
            int strAlpha;
            if (phase == 2) {
                // Example: frame 2 gives 16, and frame 4 reaches the full 32 used by the idle
                // phase.
                strAlpha = (frame << 5) / 4;      // 0→32 over 4 frames (enter)
            } else if (phase == 4) {
                strAlpha = ((4 - frame) << 5) / 4; // 32→0 over 4 frames (exit)
            } else {
                strAlpha = 32;
            }
            drawHud(strAlpha);
            if (stage == 1) {
                // Slot grid, with a label for the selected slot while idle
                if (phase == 3 && grid.moveState == 0) {
                    // The slot index comes from grid.cursor, so it must be smaller than
                    // slots.length.
                    GameData sel = CMainApp.instance.slots[grid.cursor];
                    if (!sel.used) {
                        // Empty slot: frame 4
                        Bitmap dlg    = ResourceCache.get(3029);
                        short  dlgW   = dlg.width;
                        int    dlgItH = dlg.height / 5;
                        // The label sits two slice heights above the screen bottom; dlgItH << 2 is
                        // the offset of the fifth slice.
                        Draw.drawSprite((w - dlgW) / 2, h - (dlgItH << 1), dlgW, dlgItH, dlg, 0, dlgItH << 2, 1, 0, 0);
                    } else {
                        // Occupied slot: frame chosen by the slot's index
                        Bitmap dlg    = ResourceCache.get(3029);
                        short  dlgW   = dlg.width;
                        int    dlgItH = dlg.height / 5;
                        // sel.rank must be between 0 and 4 to select a valid slice of the
                        // five-frame sheet.
                        Draw.drawSprite((w - dlgW) / 2, h - (dlgItH << 1), dlgW, dlgItH, dlg, 0, dlgItH * sel.rank, 1, 0, 0);
                    }
                }
                // Drawn after the label, so grid tiles cover the label where they overlap.
                grid.render();
            } else {
                // Text panel for stages 2 and 3
                panel.draw();
            }
        } else if (phase == 5) {
            // Grid + enter animation of the selected button (3006)
            // Reverse of exit: from the top left back to the grid's middle row
            grid.render();
            Bitmap enterBmp  = ResourceCache.get(3006);
            short  enterW    = enterBmp.width;
            int    enterItemH= enterBmp.height / 5;
            int    enterSrcY = stage * enterItemH;
            int enDstX, enDstY;
            // Frames 0 and 1 slide the button right along the top; from frame 2 the array is read
            // backwards through nn[5 - frame], which stays in bounds only for frames 2 to 5.
            if (frame < 2) {
                // Linear lerp: 0→0, 1→half
                enDstY = 0;
                enDstX = ((w - enterW) / 2) * frame / 2;
            } else {
                // Linear scale: frame 2→0, 3→1/8, 4→4/8, 5→7/8
                int[] nn = { 7, 4, 1, 0 };
                enDstX = (w - enterW) / 2;
                int cy = grid.originY + grid.cellHeight * (grid.rowCount / 2);
                enDstY = cy * nn[5 - frame] / 8;
            }
            Draw.drawSprite(enDstX, enDstY, enterW, enterItemH, enterBmp, 0, enterSrcY, 1, 0, 0);
        }

        // Shared HUD overlay for animation phases
        if (phase == 1 || phase == 0 || phase == 5) {
            int hudAlpha;
            if (phase == 1) {
                // Example: frame 3 gives 16.
                hudAlpha = ((6 - frame) << 5) / 6; // 32→0 over 6 frames
            } else if (phase == 5) {
                hudAlpha = (frame << 5) / 6;        // 0→32 over 6 frames
            } else {
                hudAlpha = 32;
            }
            drawHud(hudAlpha);
        }

        return true;
    }

    /**
     * Always returns true; while paused nothing moves, including the grid and the panel blink.
     */
    protected final boolean update() {
        if (paused) return true;

        int sw = Draw.width();

        // Grid and panel ticks run in every phase, before the phase-specific step.
        if (grid != null && grid.enabled) grid.tick();
        if (panel != null && panel.visible) panel.tickBlink();
        switch (phase) {
            case 6: {
                // A turn lasts while timer is above 0; each tick moves 15 degrees and uses one
                // tick, so six ticks give the 90 degrees between items.
                if (stage == 0 && timer > 0) {
                    if (reverse) {
                        angle += 15;
                        if (angle >= 360) angle -= 360;
                    } else {
                        angle -= 15;
                        if (angle < 0) angle += 360;
                    }
                    timer--;
                }
                break;
            }
            case 1:
                frame++;
                // Six steps of sw/6 push the menu grid right by about a screen width (sw=176: 6 ×
                // 29 = 174), clearing space before the new content slides in.
                grid.centerX += sw / 6;
                if (frame >= 6) {
                    frame  = 0;
                    phase  = 2;
                    if (stage == 3) {
                        // Load strings 1201-1211 into the text panel
                        initMenuPanel();
                        // Eleven lines, strings 1201 to 1211.
                        for (int i = 1201; i < 1212; i++) panel.addLine(DataLoader.loadString(i));
                        grid.enabled = false;
                        panel.visible = true;
                        icons[0] = 8;
                        icons[1] = 0;
                    } else if (stage == 1) {
                        // Build the slot grid (3028)
                        if (grid == null) grid = new LaneGrid();
                        Bitmap invBmp = ResourceCache.get(3028);
                        // Populate LaneGrid: 5 items, one per frame of the image
                        grid.animated    = true;
                        grid.showProgressBar = true;
                        grid.hasHeader   = false;
                        grid.cycleLength = 5;
                        grid.rowCount    = 5;
                        // Slot rows are slices of sheet 3028, split into cycleLength (5) equal
                        // parts.
                        int itemH     = invBmp.height / grid.cycleLength;
                        short itemBW  = invBmp.width;
                        int sh2 = Draw.height(); int sw2 = Draw.width();
                        itemWidth = itemBW;
                        // Gap between rows, capped at 4. Example: sh=208 and itemH=30 give (208 -
                        // 150) / 10 = 5, capped to 4, so cellHeight is 34.
                        int spacing = (sh2 - itemH * 5) / 10;
                        if (spacing > 4) spacing = 4;
                        grid.cellHeight = itemH + spacing;
                        // Places the middle row near the vertical centre. With the numbers above:
                        // 30 + 89 - 34·2 = 51.
                        grid.originY   = itemH + (sh2 - itemH) / 2 - grid.cellHeight * (grid.rowCount / 2);
                        // Phase 2 then adds sw/4 four times, ending at sw/2. Example: sw=176 goes
                        // from -88 to 88.
                        grid.centerX   = -sw2 / 2; // starts off-screen left; phase 2 advances it
                        rowHeight      = itemH;
                        for (int i = 0; i < 5; i++) {
                            grid.tileIds[i][0]      = 3028;
                            grid.tileIds[i][1]      = -1;
                            grid.tileOffsets[i][0][0]     = 0;
                            grid.tileOffsets[i][0][1]     = i * itemH;
                            grid.tileOffsets[i][1][0]     = 0;
                            grid.tileOffsets[i][1][1]     = 0;
                            grid.tileSizes[i][0][0] = invBmp.width;
                            grid.tileSizes[i][0][1] = itemH;
                            grid.tileSizes[i][1][0] = 0;
                            grid.tileSizes[i][1][1] = 0;
                            grid.flipped[i]         = true;
                        }
                        // Cursor and movement state start at rest so the slot label can show as
                        // soon as the slide-in ends.
                        grid.moveState     = 0;
                        grid.cursor        = 0;
                        grid.previousCursor = 0;
                        grid.frameCounter  = 0;
                        icons[0] = 1;
                        icons[1] = 0;
                    } else if (stage == 2) {
                        // Load strings 1301-1308 into the text panel
                        initMenuPanel();
                        // Eight lines, strings 1301 to 1308.
                        for (int i = 1301; i <= 1308; i++) panel.addLine(DataLoader.loadString(i));
                        grid.enabled = false;
                        panel.visible = true;
                        icons[0] = 8;
                        icons[1] = 0;
                    }
                }
                break;

            case 2: // grid (stage 1) or panel slides in
                frame++;
                if (stage == 1) {
                    // Both the grid and the panel move right by a quarter width per frame; the
                    // panel starts at 4 - sw, so after four frames it is back at x=4.
                    grid.centerX += sw / 4;
                } else {
                    panel.panelX  += sw / 4;
                }
                if (frame >= 4) {
                    frame = 0;
                    phase = 3;
                }
                break;

            case 4: // grid (stage 1) or panel slides out
                frame++;
                if (stage == 1) {
                    // The same step as the slide-in.
                    grid.centerX += sw / 4;
                } else {
                    panel.panelX  += sw / 4;
                }
                if (frame >= 4) {
                    frame = 0;
                    phase = 5;
                    // resetBoard() rebuilds the five-button menu and zeroes its cursor, so the
                    // cursor assignments that follow must come after it to keep the entry just
                    // left highlighted.
                    resetBoard();   // back to the menu grid
                    // Phase 5 adds sw/6 six times before the final snap.
                    grid.centerX = -itemWidth / 2; // starts off-screen left; phase 5 returns it to center
                    grid.previousCursor = stage;
                    grid.cursor = stage;
                    grid.enabled = true;
                    if (panel != null) panel.visible = false;
                    icons[0] = 1;
                    icons[1] = 2;
                }
                break;

            case 5: // menu grid returns (enter animation)
                frame++;
                grid.centerX += sw / 6;
                if (frame >= 6) {
                    frame        = 0;
                    phase        = 0;
                    // Snaps to the exact centre, removing the remainder from the sw/6 steps.
                    // Example: sw=176 and itemWidth=120 end at -60 + 174 = 114 before this snap to
                    // 88.
                    grid.centerX = sw / 2;
                }
                break;
        }

        return true;
    }

    // Key handling; input is only taken in phases 0, 3 and 6
    protected final boolean onKey(int type, int keyCode) {
        // Keys arriving during any animation phase are dropped, not queued.
        if (phase != 0 && phase != 3 && phase != 6) return true;

        // Pause overlay intercepts all input
        if (paused) {
            // Only type-0 keys count: code 13 resumes; code 20 tears the application down through
            // destroyApp() and then notifyDestroyed().
            if (type == 0 && keyCode == 13) paused = false; // resume
            else if (type == 0 && keyCode == 20) {           // quit the application
                CMainApp.instance.destroyApp(false);
                CMainApp.instance.notifyDestroyed();
            }
            return true;
        }

        if (grid.enabled) {
            // The grid's result codes drive the menu: 2 is back, 3 is confirm, and anything else
            // is treated as movement whose cursor is mirrored below.
            int result = grid.handleKey(type, keyCode);
            if (result == 2) {
                // Back: open pause overlay (phase 0) or leave the slot grid (phase 3, stage 1)
                if (phase == 0) {
                    // Back on the main menu opens the pause overlay; in the slot list it starts
                    // the slide-out, and in other cases it does nothing.
                    paused = true;
                } else if (phase == 3 && stage == 1) {
                    phase = 4;
                    frame = 0;
                }
            } else if (result == 3) {
                // OK: confirm selection
                if (phase == 0) {
                    // Entry 0 starts a fade instead of the button animation, entries 1 to 3 run
                    // the exit animation (phase 1), and entry 4 opens the pause overlay.
                    stage = grid.cursor;
                    switch (grid.cursor) {
                        case 0: beginFade(2, 4, 2, true);
                                break;
                        case 1: phase = 1; frame = 0;
                                break;
                        case 2: phase = 1; frame = 0;
                                break;
                        case 3: phase = 1; frame = 0;
                                break;
                        case 4: paused = true;
                                break;
                    }
                } else if (stage == 1) {
                    // Keeps the confirmed slot index for advance() to copy.
                    cursor = grid.cursor;
                    GameData gd = CMainApp.instance.slots[cursor];
                    // Confirming an empty slot does nothing here. New games start through the
                    // wheel screen instead, with fromSlot still false.
                    if (gd.used) {
                        fromSlot = true;
                        beginFade(2, 4, 1, true);
                    }
                }
            } else {
                if (phase == 0) {
                    // On the menu, stage follows the highlighted entry so the phase-1 animation
                    // shows the right button; in the slot list, cursor follows the highlighted
                    // slot.
                    stage = grid.cursor;
                } else if (phase == 3) {
                    cursor = grid.cursor;
                }
            }
            return true;
        }

        // With the grid disabled, input reaches either the wheel (stage 0 in phase 6) or a text
        // panel (stages 2 and 3 in phase 3).
        if (stage == 0) {
            // 15: next wheel item; 14: previous wheel item
            if (type == 0) {
                if (keyCode == 20) {
                    beginFade(2, 4, 2, true);
                } else if (keyCode == 15) {
                    // A new turn starts only when the previous one has finished (timer is 0); the
                    // cursor wraps within 0..3 and timer is set to 6 for the six-tick turn.
                    if (timer == 0) {
                        if (cursor == 3) cursor = 0; else cursor++;
                        timer = 6; reverse = false;
                    }
                } else if (keyCode == 14) {
                    if (timer == 0) {
                        if (cursor == 0) cursor = 3; else cursor--;
                        timer = 6; reverse = true;
                    }
                } else if (keyCode == 13 || keyCode == 21) {
                    // Confirming is ignored while the wheel is turning.
                    if (timer == 0) beginFade(2, 4, 1, true);
                }
            }
        } else if (stage == 3 || stage == 2) {
            if (type == 0) {
                // Code 20 starts the slide-out; every other type-0 key is passed to the panel for
                // scrolling.
                if (keyCode == 20) { // leave the text panel
                    phase = 4;
                    frame = 0;
                } else {
                    panel.handleKey(type, keyCode);
                }
            }
        }
        // stage == 1 with the grid disabled: no input
        return true;
    }

    /**
     * Disposes the panel if one was made and drops the icon array.
     */
    protected final boolean onLeave() {
        if (panel != null) { panel.dispose(); }
        icons = null;
        return true;
    }

    /**
     * Returns false only after CMainApp.scene has been replaced; every other path returns true.
     */
    protected final boolean advance() {
        switch (pendingAdvance) {
            case 1: // start the game with the selected or a new slot
                // The selected save slot's data is copied field by field into the player, so later
                // changes to the player do not alter the slots.
                if (fromSlot) {
                    CMainApp.instance.player.used = CMainApp.instance.slots[cursor].used;
                    CMainApp.instance.player.rank   = CMainApp.instance.slots[cursor].rank;
                    CMainApp.instance.player.attempts  = CMainApp.instance.slots[cursor].attempts;
                    CMainApp.instance.player.clears    = CMainApp.instance.slots[cursor].clears;
                    CMainApp.instance.player.kills  = CMainApp.instance.slots[cursor].kills;
                    CMainApp.instance.player.progress       = CMainApp.instance.slots[cursor].progress;
                    CMainApp.instance.player.score       = CMainApp.instance.slots[cursor].score;
                    CMainApp.instance.player.money      = CMainApp.instance.slots[cursor].money;
                    // The arrays are copied element by element, 10, 10 and 7 entries, so both
                    // objects' arrays must be at least that long.
                    for (int i = 0; i < 10; i++) CMainApp.instance.player.stageStates[i] = CMainApp.instance.slots[cursor].stageStates[i];
                    for (int i = 0; i < 10; i++) CMainApp.instance.player.ownedUpgrades[i] = CMainApp.instance.slots[cursor].ownedUpgrades[i];
                    for (int i = 0; i < 7; i++) CMainApp.instance.player.ownedShips[i] = CMainApp.instance.slots[cursor].ownedShips[i];
                } else {
                    // Example: a new game with wheel cursor 2 gives rank 2, stageStates {1,0,...},
                    // upgrades 0 and 1 owned and no ships.
                    CMainApp.instance.player.used   = true;
                    // A new game stores the wheel cursor (0 to 3) as the rank, opens the first
                    // stage and owns upgrades 0 and 1.
                    CMainApp.instance.player.rank    = (byte) cursor;
                    CMainApp.instance.player.attempts   = 0;
                    CMainApp.instance.player.clears     = 0;
                    CMainApp.instance.player.kills   = 0;
                    CMainApp.instance.player.progress        = 0;
                    CMainApp.instance.player.score        = 0;
                    CMainApp.instance.player.money       = 0;
                    for (int i = 0; i < 10; i++) CMainApp.instance.player.stageStates[i] = 0;
                    for (int i = 0; i < 10; i++) CMainApp.instance.player.ownedUpgrades[i] = 0;
                    for (int i = 0; i < 7; i++) CMainApp.instance.player.ownedShips[i] = 0;
                    CMainApp.instance.player.stageStates[0]   = 1;
                    CMainApp.instance.player.ownedUpgrades[0]  = 1;
                    CMainApp.instance.player.ownedUpgrades[1]  = 1;
                }
                // The current scene exits before the new MenuScreen is installed and restarted.
                CMainApp.scene.exit();
                CMainApp.scene = new MenuScreen();
                CMainApp.scene.restart();
                return false;
            case 2: // toggle between the menu and the wheel screen
                // From the menu this switches to the wheel at rest (timer 0); for stage 0 the
                // wheel also resets to item 0 and angle 0. From any other phase it returns to the
                // menu with the grid re-enabled.
                if (phase == 0) {
                    phase        = 6;
                    grid.enabled = false;
                    timer        = 0;
                    if (stage == 0) {
                        icons[0] = 1;
                        icons[1] = 0;
                        cursor   = 0;
                        angle    = 0;
                    }
                } else {
                    phase        = 0;
                    grid.enabled = true;
                    icons[0] = 1;
                    icons[1] = 2;
                }
                // Each toggle starts the same fade as reset().
                beginFade(1, 4, 0, true);
                return true;
        }
        return true;
    }

    private void resetBoard() {
        // Creates the grid on first use; later calls reconfigure the existing one.
        if (grid == null) grid = new LaneGrid();
        Bitmap invBmp = ResourceCache.get(3006);
        grid.animated = true;
        grid.showProgressBar = false;
        grid.hasHeader   = true;

        int sh = Draw.height(); int sw = Draw.width();
        grid.cycleLength = 5;

        // Screens taller than 141 pixels use five rows, smaller ones three.
        if (sh > 141) {
            grid.rowCount    = 5;
        } else {
            grid.rowCount    = 3;
        }

        int itemH    = invBmp.height / 5;
        itemWidth    = invBmp.width;

        grid.cellHeight = itemH + 1;
        // Centres the middle row. Example: sh=208 and itemH=30 give cellHeight 31 and originY = 30
        // + 89 - 31·2 = 57, or 88 with three rows.
        grid.originY   = itemH + (sh - itemH) / 2 - grid.cellHeight * (grid.rowCount / 2);
        grid.centerX   = sw / 2;
        rowHeight      = itemH;
        // Row i shows slice i of sheet 3006; the second tile layer is switched off with id -1 and
        // zero size.
        for (int i = 0; i < 5; i++) {
            grid.tileIds[i][0]      = 3006;
            grid.tileIds[i][1]      = -1;
            grid.tileOffsets[i][0][0]     = 0;
            grid.tileOffsets[i][0][1]     = i * itemH;
            grid.tileOffsets[i][1][0]     = 0;
            grid.tileOffsets[i][1][1]     = 0;
            grid.tileSizes[i][0][0]       = invBmp.width;
            grid.tileSizes[i][0][1]       = itemH;
            grid.tileSizes[i][1][0]       = 0;
            grid.tileSizes[i][1][1]       = 0;
            grid.flipped[i]         = true;
        }
        grid.moveState     = 0;
        grid.cursor        = 0;
        grid.previousCursor  = 0;
        grid.frameCounter    = 0;
        icons[0] = 1;
        icons[1] = 2;
    }

    /**
     * Reuses an existing panel by clearing its lines and creates one only on the first call;
     * either way the bounds are set again.
     */
    private void initMenuPanel() {
        if (panel == null) {
            panel = new ScrollPanel();
        } else {
            panel.clearLines();
        }
        // panel starts one screen width to the left; update() slides it in
        int sw = Draw.width();
        int sh = Draw.height();
        // Example: sw=176, sh=208 and rowHeight=30 give x=-172, y=34, width 168 and height 150, so
        // the panel starts one screen width to the left, and four quarter-width steps bring it to
        // x=4.
        panel.setBounds(4 - sw, rowHeight + 4, sw - 8, sh - rowHeight - 20 - 8, 4, 4);
        panel.setScrollStep(Draw.lineHeight());
        panel.setTextColor(0xFFFFFF);
    }
}
