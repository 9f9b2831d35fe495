/**
 * Draws and drives a vertical menu of up to 10 rows. Each row is two tile images placed side by
 * side and centred on centerX. The arrays are indexed [row][part][x or y]. handleKey moves cursor
 * with wraparound and returns 1 when a key is consumed, 2 for the right soft key, 3 for select and
 * 0 otherwise. tick advances frameCounter, which both pulses the selected row and times the
 * three-step slide that a cursor move starts through moveState. render has two modes. In animated
 * mode it shows a window of rowCount rows around cursor, faded by distance from the middle;
 * otherwise it shows rows 0 to rowCount-1 fixed. hasHeader adds a framed backdrop and limits
 * Draw's vertical clip to the rows while rendering.
 */
public final class LaneGrid {

    /**
     * moveState is 0 when idle, 1 while sliding after a move up and 2 after a move down.
     * cycleLength is the number of entries the cursor cycles through.
     */
    public int rowCount, cellHeight, originY, centerX, cycleLength, cursor, previousCursor, moveState, frameCounter;

    public boolean hasHeader, enabled, animated, showProgressBar;

    /**
     * These arrays hold 10 entries, so cycleLength, and rowCount in the fixed mode, must not
     * exceed 10.
     */
    public int tileIds[][] = new int[10][2];

    public int tileOffsets[][][] = new int[10][2][2];

    public int tileSizes[][][] = new int[10][2][2];

    /**
     * A true entry shifts that row's pulse so it stays on the white tint.
     */
    public boolean flipped[] = new boolean[10];

    public final void render() {
        int centerY = this.originY;
        int cellH = this.cellHeight;
        if (this.hasHeader) {
            // The header adds a 12-pixel top border above the first row.
            centerY += 12;
        }

        // y of the middle row, used to fade rows by distance
        int middleY = centerY + cellH * (this.rowCount >> 1);
        int screenW = Draw.width();
        if (this.hasHeader) {
            Bitmap headerImg = ResourceCache.get(3033);
            int headerW = headerImg.width;
            int headerPartH = headerImg.height;
            int headerX = this.centerX - (headerW / 2);
            int headerY = this.originY;
            // The header image is sliced: top 27 px, a 16-px middle slice from y 27 repeated
            // rowCount-2 times, and a bottom 21 px from y 43. Five rows give 27+48+21 = 96 px.
            if (this.rowCount == 3) {
                Draw.drawSprite(headerX, headerY, headerW, headerPartH, headerImg, 0, 0, 1, 0, 0);
            } else {
                Draw.drawSprite(headerX, headerY, headerW, 27, headerImg, 0, 0, 1, 0, 0);
                headerY += 27;

                for (int i = 0; i < this.rowCount - 2; ++i) {
                    Draw.drawSprite(headerX, headerY, headerW, 16, headerImg, 0, 27, 1, 0, 0);
                    headerY += 16;
                }

                Draw.drawSprite(headerX, headerY, headerW, 21, headerImg, 0, 43, 1, 0, 0);
            }

            int topBorderY = this.originY + 12;
            int headerH = this.rowCount * this.cellHeight;
            // Rows sliding in or out during animation are clipped to the header's row area; the
            // end of render restores the full height.
            Draw.clipTop = topBorderY;
            Draw.clipBottom = topBorderY + headerH;
        }

        if (this.animated) {
            int topRowIdx;
            int yShift = centerY;
            if (this.moveState == 1) {
                topRowIdx = this.cursor - (this.rowCount >> 1);
                // A move up draws from the new cursor shifted one cell up, then slides down. With
                // cellH 20, frames 0 to 3 give shifts of -20, -13, -6 and 0.
                yShift -= cellH * (3 - this.frameCounter) / 3;
            } else if (this.moveState == 2) {
                topRowIdx = this.previousCursor - (this.rowCount >> 1);
                // A move down draws from the previous cursor and slides up: shifts of 0, -6, -13
                // and -20 with cellH 20.
                yShift -= cellH * this.frameCounter / 3;
            } else {
                topRowIdx = this.cursor - (this.rowCount >> 1);
            }

            if (topRowIdx < 0) {
                // Only one wrap is applied. Cursor 0, rowCount 5 and cycleLength 8 give -2+8 = 6,
                // so rowCount/2 must not exceed cycleLength.
                topRowIdx += this.cycleLength;
            }

            // While sliding, rowCount+1 rows are drawn so the row entering the window is filled;
            // at rest, rowCount rows are drawn.
            for (int i = 0; i < this.rowCount + 1 && (this.moveState != 0 || i != this.rowCount); ++i) {
                int idx = topRowIdx + i;
                if (idx >= this.cycleLength) {
                    idx -= this.cycleLength;
                }

                int laneTotalW = this.tileSizes[idx][0][0] + this.tileSizes[idx][1][0];
                int laneX = this.centerX - (laneTotalW >> 1);
                int laneY = yShift + cellH * i;
                if (this.showProgressBar && !this.hasHeader) {
                    int progalpha;
                    if (laneY <= middleY) {
                        // The shift binds looser than the subtraction, so this is distance times
                        // 32 over half the list height. With laneY 40, middleY 80, cellH 20 and 5
                        // rows, 1280/60 = 21.
                        progalpha = (middleY - laneY << 5) / (cellH * ((this.rowCount + 1) / 2));
                    } else {
                        progalpha = (laneY - middleY << 5) / (cellH * ((this.rowCount + 1) / 2));
                    }

                    if (progalpha < 0) {
                        progalpha = 0;
                    } else if (progalpha > 32) {
                        progalpha = 32;
                    }

                    // The strength 32-progalpha sits in bits 8 and up beside flag 2, the same
                    // packing Scene uses for its fade overlay, so backdrops fade away from the
                    // middle.
                    Draw.fillRect(this.centerX - (screenW / 2) + 4, laneY - 1, screenW - 8, this.tileSizes[idx][0][1] + 2, 2 | (32 - progalpha) << 8, 100 << 16, 0);
                }

                if (this.moveState == 0 && i == (this.rowCount >> 1)) {
                    // selected row pulses between dark and light
                    int alpha = this.frameCounter % 8;
                    int bright;
                    if (alpha < 4) {
                        if (!this.flipped[idx]) {
                            bright = alpha * 6;
                        } else {
                            bright = 32 + (4 - alpha) * 6;
                        }
                    } else if (this.flipped[idx]) {
                        bright = 32 + (alpha - 4) * 6;
                    } else {
                        bright = 32 + (4 - alpha) * 6;
                    }

                    int r;
                    // A value below 32 becomes a black tint of strength 32-bright; otherwise it
                    // becomes a white tint of strength bright-32. The strength goes in the top
                    // byte and the colour in the low 24 bits.
                    if (bright < 32) {
                        r = 0;
                        bright = 32 - bright;
                    } else {
                        r = 16777215;
                        bright -= 32;
                    }

                    Bitmap img = ResourceCache.get(this.tileIds[idx][0]);
                    Draw.drawSprite(laneX, laneY, this.tileSizes[idx][0][0], this.tileSizes[idx][0][1], img, this.tileOffsets[idx][0][0], this.tileOffsets[idx][0][1], 17, 0, (bright << 24) | r);
                    // The second part is drawn only when its image resolves to non-null, so a row
                    // can have one part.
                    if ((img = ResourceCache.get(this.tileIds[idx][1])) != null) {
                        Draw.drawSprite(laneX + this.tileSizes[idx][0][0], laneY, this.tileSizes[idx][1][0], this.tileSizes[idx][1][1], img, this.tileOffsets[idx][1][0], this.tileOffsets[idx][1][1], 17, 0, (bright << 24) | r);
                    }
                } else {
                    int alpha;
                    if (this.hasHeader) {
                        alpha = 32;
                    } else if (laneY <= middleY) {
                        // With the earlier numbers, a row two cells above the middle gets alpha
                        // 32-21 = 11; the middle row gets 32.
                        alpha = 32 - ((middleY - laneY << 5) / (cellH * (this.rowCount + 1 >> 1)));
                    } else {
                        alpha = 32 - ((laneY - middleY << 5) / (cellH * (this.rowCount + 1 >> 1)));
                    }

                    Bitmap img = ResourceCache.get(this.tileIds[idx][0]);
                    Draw.drawSprite(laneX, laneY, this.tileSizes[idx][0][0], this.tileSizes[idx][0][1], img, this.tileOffsets[idx][0][0], this.tileOffsets[idx][0][1], 9, alpha, 0);
                    if ((img = ResourceCache.get(this.tileIds[idx][1])) != null) {
                        Draw.drawSprite(laneX + this.tileSizes[idx][0][0], laneY, this.tileSizes[idx][1][0], this.tileSizes[idx][1][1], img, this.tileOffsets[idx][1][0], this.tileOffsets[idx][1][1], 9, alpha, 0);
                    }
                }
            }

            // Arrow halves come from image 3007: the top half is drawn above the middle row and
            // the bottom half below it. frameCounter & 1 makes them bob by one pixel every frame.
            if (this.showProgressBar && !this.hasHeader && this.moveState == 0) {
                int idx = topRowIdx + this.rowCount / 2;
                if (idx >= this.cycleLength) {
                    idx -= this.cycleLength;
                }

                int lineY = yShift + this.rowCount / 2 * cellH;
                int lineX = this.centerX - (screenW / 2) + 4;
                Bitmap arrowImg = ResourceCache.get(3007);
                int arrowW = arrowImg.width;
                int arrowH = arrowImg.height / 2;
                Draw.drawSprite(this.centerX - (arrowW / 2), lineY - 2 - arrowH - (this.frameCounter & 1), arrowW, arrowH, arrowImg, 0, 0, 1, 0, 0);
                Draw.fillRect(lineX, lineY - 2, screenW - 8, 1, 0, 16761398, 0);
                // The lower line sits under the middle row's first-part height, not under cellH.
                int progY = lineY + this.tileSizes[idx][0][1];
                Draw.fillRect(lineX, progY + 1, screenW - 8, 1, 0, 16761398, 0);
                Draw.drawSprite(this.centerX - (arrowW / 2), progY + 2 + (this.frameCounter & 1), arrowW, arrowH, arrowImg, 0, arrowH, 1, 0, 0);
            }
        } else {
            // In this mode rows map straight to indices 0 to rowCount-1, with no scrolling or
            // wrap; cursor only picks which row pulses.
            for (int row = 0; row < this.rowCount; ++row) {
                int laneTotalW = this.tileSizes[row][0][0] + this.tileSizes[row][1][0];
                int laneX = this.centerX - (laneTotalW >> 1);
                int laneY = centerY + cellH * row;
                int selIdx = row;
                Draw.fillRect(this.centerX - (screenW / 2) + 4, laneY - 1, screenW - 8, this.tileSizes[selIdx][0][1] + 2, 0, 100 << 16, 0);
                if (selIdx == this.cursor) {
                    int alpha = this.frameCounter % 8;
                    int bright;
                    if (alpha < 4) {
                        if (!this.flipped[selIdx]) {
                            bright = alpha * 6;
                        } else {
                            bright = 32 + (4 - alpha) * 6;
                        }
                    } else if (this.flipped[selIdx]) {
                        bright = 32 + (alpha - 4) * 6;
                    } else {
                        bright = 32 + (4 - alpha) * 6;
                    }

                    int r;
                    if (bright < 32) {
                        r = 0;
                        bright = 32 - bright;
                    } else {
                        r = 16777215;
                        bright -= 32;
                    }

                    Bitmap img = ResourceCache.get(this.tileIds[selIdx][0]);
                    Draw.drawSprite(laneX, laneY, this.tileSizes[selIdx][0][0], this.tileSizes[selIdx][0][1], img, this.tileOffsets[selIdx][0][0], this.tileOffsets[selIdx][0][1], 17, 0, (bright << 24) | r);
                    if ((img = ResourceCache.get(this.tileIds[selIdx][1])) != null) {
                        Draw.drawSprite(laneX + this.tileSizes[selIdx][0][0], laneY, this.tileSizes[selIdx][1][0], this.tileSizes[selIdx][1][1], img, this.tileOffsets[selIdx][1][0], this.tileOffsets[selIdx][1][1], 17, 0, (bright << 24) | r);
                    }
                } else {
                    Bitmap img = ResourceCache.get(this.tileIds[selIdx][0]);
                    Draw.drawSprite(laneX, laneY, this.tileSizes[selIdx][0][0], this.tileSizes[selIdx][0][1], img, this.tileOffsets[selIdx][0][0], this.tileOffsets[selIdx][0][1], 1, 0, 0);
                    if ((img = ResourceCache.get(this.tileIds[selIdx][1])) != null) {
                        Draw.drawSprite(laneX + this.tileSizes[selIdx][0][0], laneY, this.tileSizes[selIdx][1][0], this.tileSizes[selIdx][1][1], img, this.tileOffsets[selIdx][1][0], this.tileOffsets[selIdx][1][1], 1, 0, 0);
                    }
                }
            }
        }

        if (this.hasHeader) {
            Draw.clipTop = 0;
            Draw.clipBottom = Draw.height();
        }

    }

    /**
     * frameCounter goes back to 0 on overflow. A slide ends once frameCounter passes 3, which
     * matches the three steps render divides by.
     */
    public final void tick() {
        if (this.enabled) {
            ++this.frameCounter;
            if (this.frameCounter < 0) {
                this.frameCounter = 0;
            }

            if (this.animated && this.moveState != 0 && this.frameCounter > 3) {
                this.moveState = 0;
            }

        }
    }

    public final int handleKey(int type, int code) {
        if (!this.enabled) {
            return 0;
        } else {
            if (type == 0) {
                switch(code) {
                    case 13:
                    case 21:
                        // Select during a slide is swallowed as 1, so 3 is returned only when the
                        // list is at rest.
                        if (this.moveState != 0) {
                            return 1;
                        }

                        return 3;
                    case 16:
                        // render uses previousCursor as the top anchor while moveState is 2.
                        this.previousCursor = this.cursor;
                        if (this.cursor == 0) {
                            this.cursor = this.cycleLength - 1;
                        } else {
                            --this.cursor;
                        }

                        // Resetting the counter starts both the slide and the pulse from frame 0.
                        this.frameCounter = 0;
                        if (this.animated) {
                            this.moveState = 1;
                        }

                        return 1;
                    case 17:
                        this.previousCursor = this.cursor;
                        if (this.cursor == this.cycleLength - 1) {
                            this.cursor = 0;
                        } else {
                            ++this.cursor;
                        }

                        this.frameCounter = 0;
                        if (this.animated) {
                            this.moveState = 2;
                        }

                        return 1;
                    case 20:
                        return 2;
                }
            }

            return 0;
        }
    }
}
