/**
 * A stage's ground: its size in 16-pixel tiles, a flag byte per tile (8: occupied) and the start
 * position in pixels, read from line stage of the resource /maps.txt (width height startX startY
 * startAngle).
 */
final class TileMap {

    int width, height;

    byte[][] flags;

    int startX, startY, startAngle;

    TileMap(int stage) {
        // The index counts only non-empty, non-comment lines, so 0 is the first map; an index past
        // the end throws.
        String line = (String) DataLoader.readLines("/maps.txt").elementAt(stage);
        int[] v = DataLoader.numbers(line, 0);
        this.width = v[0];
        this.height = v[1];
        this.startX = v[2];
        this.startY = v[3];
        this.startAngle = v[4];
        // Indexed [y][x]; all flags start at 0.
        this.flags = new byte[this.height][this.width];
    }
}
