/*
 * Keeps a scrolling, layered tile map on an off-screen Image used as a wrap-around ring buffer, so
 * moving the view by one tile redraws only one column or row strip instead of the whole map.
 * loadMap stores the tile images and two or three short[][] layers, and setLayers fills the buffer
 * once from the map origin before scrolling to the requested start cell. scrollBy, scrollToPoint
 * and the per-frame target walk started by setTarget all change scrollX and scrollY through
 * updateViewport, which draws the strips that come into range. render then copies the buffer to
 * the screen in up to four pieces, because map pixel (x, y) sits at buffer (x % bufferWidth, y %
 * bufferHeight).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap {

   
    /**
     * Pixel size of the off-screen buffer: the view size rounded up to whole tiles, plus one
     * margin when the view is at least as large as the screen. Every buffer coordinate, and
     * render's source rectangle, wraps modulo these.
     */
    public final int bufferWidth;
    public final int bufferHeight;
    
    
    /**
     * Whole tiles in the buffer (bufferWidth / tileSize and bufferHeight / tileSize); the strip
     * drawers wrap back to the buffer's start after this many cells.
     */
    private final int bufferCols;
    private final int bufferRows; 
    /**
     * Size of the visible window in pixels; render never copies more than this from the buffer.
     */
    private final int viewWidth;    
    private final int viewHeight;   
    /**
     * Map pixel position of the first column (offsetX) and first row (offsetY) held in the buffer.
     * It moves by exactly tileSize per strip drawn, so it stays a multiple of tileSize.
     */
    private int offsetX;        
    private int offsetY;

    // 当前滚动位置（正值，向右/下滚动）
    public int scrollX;
    /**
     * render reads these to pick the buffer region, while only updateViewport draws the strips a
     * change needs, so moves made through scrollBy keep the buffer in step with them.
     */
    public int scrollY;
    /**
     * Ring buffer holding the map area around the view; every tile draw goes through
     * bufferGraphics.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    
    
    /**
     * Slack in pixels, tileSize times the margin count (one tile from the public constructor). A
     * rightward or downward move loads a new strip only once the scroll passes the held offset by
     * more than this.
     */
    private final int bufferMargin;
    /**
     * In mode 0 the number of atlas columns (atlas width / tileSize); in mode 2 the number of tile
     * images. Cell values are split into remainder and quotient by this count. Mode 1 leaves it
     * unset.
     */
    private int tileFrames;
    /**
     * 0 clips tiles out of one atlas image, 1 draws tileImages[value] directly, 2 draws
     * tileImageGrid[value / tileFrames][value % tileFrames]; any other value draws nothing.
     */
    private final byte renderMode;

    // 图片图集与分层数据
    private Image tileImage;
    /**
     * The array passed to loadMap. Mode 1 indexes it by raw cell value, and mode 2 wraps it as the
     * single row of tileImageGrid, so only group 0 exists there.
     */
    private Image[] tileImages;
    private Image[][] tileImageGrid;
    /**
     * Cells are indexed [row][col]. The shape of baseLayer sets mapRows and mapCols, so the other
     * layers need at least that many rows and columns.
     */
    private short[][] baseLayer;   // 底层
    private short[][] midLayer;    // 中间层
    private short[][] topLayer;    // 顶层

    /**
     * Drawing loops visit layers from 0 up to this count, so with a value of 2 or 3 midLayer is
     * always read.
     */
    private short layerCount;  
    private int tileSize;       // 瓦片尺寸（像素）
    private int mapCols;        // 地图宽度（列）
    private int mapRows;         // 地图高度（行）
    private int maxScrollX;     // 允许的最大水平滚动
    private int maxScrollY;      // 允许的最大垂直滚动

    private int moveStep;       // 默认每帧移动步长（像素）
    /**
     * Pixels moved per frame during a target walk, taken by setTarget from customStep or moveStep.
     */
    private int stepSize;                
    /**
     * 4 walks rows first; any other value walks columns first.
     */
    private byte moveMode;             
    /**
     * The target is stored as the top-left tile of a view centred on the requested point, not the
     * point itself, and is compared with the current scroll tile each frame.
     */
    private int targetRow;            
    private int targetCol;
    /**
     * Set by setTarget and cleared when the walk arrives; while it is set, render advances the
     * walk once per call.
     */
    private boolean moving;

    /**
     * Example: a 176 x 208 view with 16-pixel tiles and margin 1, on a screen of the same size,
     * gives a 192 x 224 buffer, that is 12 x 14 tiles.
     */
    private TileMap(int viewWidth, int viewHeight, int tileSize,
                    int margin, byte renderMode) {
        this.renderMode = renderMode;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.tileSize = tileSize;

        this.bufferMargin = tileSize * margin;

        // Rounds the view width up to whole tiles, e.g. 170 becomes 176 with 16-pixel tiles.
        // tileSize must be positive or this loop never ends.
        int totalW = 0;
        while (totalW < this.viewWidth) {
            totalW += tileSize;
        }
        // A view narrower than the screen gets no spare column; otherwise one margin is added so
        // the buffer holds a column beyond the visible ones.
        this.bufferWidth = (this.viewWidth < GameConfig.screenWidth)
                ? totalW
                : totalW + bufferMargin;

        int totalH = 0;
        while (totalH < this.viewHeight) {
            totalH += tileSize;
        }
        this.bufferHeight = (this.viewHeight < GameConfig.screenHeight)
                ? totalH
                : totalH + bufferMargin;

        this.bufferCols = bufferWidth / tileSize;
        this.bufferRows = bufferHeight / tileSize;
        Log.printLine("carTitleWidth:  " + bufferCols);
        Log.printLine("carTitleHeight: " + bufferRows);

        // Default until setLayers counts the layers it is given.
        this.layerCount = 2;

        // The buffer is allocated only here; loadMap redraws into it but never resizes it, so view
        // and tile sizes are fixed for the instance.
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
    }

    /**
     * Uses a margin of one tile.
     */
    public TileMap(int viewWidth, int viewHeight, int tileSize, byte renderMode) {
        this(viewWidth, viewHeight, tileSize, 1, renderMode);
    }

    /**
     * Puts scroll and buffer offsets back at the map origin so the full redraw in setLayers lines
     * up with them. stepSize takes moveStep as it is before loadMap replaces it.
     */
    private void reset() {
        offsetX = 0;
        offsetY = 0;
        scrollX = 0;
        scrollY = 0;
        stepSize = moveStep;
        moving = false;
        targetRow = 0;
        targetCol = 0;
    }

   
    /**
     * rowStart and colStart are the start cell in tiles, and step becomes the default walk speed
     * in pixels. In mode 0 tileImg[0] is the atlas; in mode 1 cell values index tileImg directly.
     */
    public final void loadMap(Image[] tileImg, short[][] base, short[][] mid,
                              short[][] top, int rowStart, int colStart, int step) {
        reset();
        this.moveStep = step;
        this.tileImages = tileImg;
        if (renderMode != 1) {
            // 模式0: tileImg[0] 为整张图集; 模式2: tileImg 为一组图块
            this.tileImage = tileImg[0];
            // Mode 2 treats the array as one group, so usable cell values run from 0 to
            // tileImg.length - 1.
            this.tileImageGrid = new Image[][] { tileImg };
            // Example: a 128-pixel-wide atlas with 16-pixel tiles gives 8 frames per row.
            this.tileFrames = renderMode == 0 ? tileImage.getWidth() / tileSize : tileImg.length;
        }
        setLayers(base, mid, top, rowStart, colStart);
    }

    /**
     * 设置分层数据，并初始化缓冲区
     */
    private void setLayers(short[][] base, short[][] mid, short[][] top,
                           int rowStart, int colStart) {
        try {
            baseLayer = base;
            midLayer = mid;
            topLayer = top;
        } catch (Exception e) {
            Log.printLine("地图数据传入错误-------themapArraydateisExceptione");
        }
        // A null top layer means two layers; midLayer is read either way.
        layerCount = (short) (topLayer != null ? 3 : 2);

        // 计算地图尺寸
        mapRows = baseLayer.length;
        // baseLayer must be non-null with at least one row, and the length of its first row is
        // taken as the width of every row.
        mapCols = baseLayer[0].length;
        Log.printLine("titleW:  " + mapCols);
        Log.printLine("titleH:  " + mapRows);

        // 最大滚动 = 地图尺寸 - 视口尺寸
        maxScrollX = mapCols * tileSize - this.viewWidth;
        maxScrollY = mapRows * tileSize - this.viewHeight;
        Log.printLine("mapLastx:  " + maxScrollX + "  scrWidth: " + this.viewWidth);
        Log.printLine("mapLasty:  " + maxScrollY + "  scrHeight: " + this.viewHeight);

        try {
            // Fills the whole buffer from map cell (0, 0), matching the zeroed offsets from reset.
            // A map smaller than the buffer goes out of array bounds here; the exception is
            // caught, printed and logged.
            renderBuffer();   
        } catch (Exception e) {
            e.printStackTrace();
            Log.printLine("initBuffer 错误");
        }

        // 按调用者提供的行列偏移量滚动视口
        try {
            Log.printLine("向下移动setr: " + rowStart + "行");
            // Moves one tile per call so that updateViewport, which loads at most one strip per
            // axis per call, stays complete. A start beyond the scroll limit stops at the clamped
            // edge.
            for (int i = 0; i < rowStart; i++) {
                scrollBy(0, tileSize);
            }
            Log.printLine("向右移动setr: " + colStart + "列");
            for (int i = 0; i < colStart; i++) {
                scrollBy(tileSize, 0);
            }
        } catch (Exception e) {
            Log.printLine("移动错误-------Mapmoveisexception");
        }
    }

    /**
     * Draws cell (row, col) of each layer at buffer pixel (col * tileSize, row * tileSize), lower
     * layers first so higher ones cover them. This fixed placement is the ring layout for offset
     * zero, which is why it runs right after reset.
     */
    private void renderBuffer() {
        int pixX, pixY, tileIdx, tileHi;
        for (int row = 0; row < bufferRows; row++) {
            for (int col = 0; col < bufferCols; col++) {
                switch (renderMode) {
                    case 0:   // 单张图集裁剪绘制
                        for (int layer = 0; layer < layerCount; layer++) {
                            tileIdx = getTileIndex(layer, row, col);
                            tileHi = getTileCode(layer, row, col);
                            if (tileIdx != -1 && tileHi != -1) {
                                pixX = col * tileSize;
                                pixY = row * tileSize;
                                // The clip limits the atlas draw to one cell, and the atlas is
                                // shifted left and up by the tile's atlas position so that tile
                                // lands on the cell. Example: 8 frames, 16-pixel tiles, value 19
                                // gives atlas x 48 and y 32, so the atlas is drawn at (pixX - 48,
                                // pixY - 32).
                                bufferGraphics.setClip(pixX, pixY, tileSize, tileSize);
                                bufferGraphics.drawImage(tileImage, pixX - tileIdx, pixY - tileHi,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        }
                        break;

                    case 1:   // 逐图绘制，无裁剪
                        for (int layer = 0; layer < layerCount; layer++) {
                            tileIdx = getTileIndex(layer, row, col);
                            // In mode 1 a cell value of -1 marks an empty cell and is skipped.
                            if (tileIdx != -1) {
                                pixX = col * tileSize;
                                pixY = row * tileSize;
                                bufferGraphics.drawImage(tileImages[tileIdx], pixX, pixY,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        }
                        break;

                    case 2:   // 分区图集绘制
                        for (int layer = 0; layer < layerCount; layer++) {
                            tileIdx = getTileIndex(layer, row, col);
                            tileHi = getTileCode(layer, row, col);
                            // With more than one frame, -1 % tileFrames keeps its sign, so a cell
                            // of -1 yields index -1 and is skipped.
                            if (tileHi != -1 && tileIdx != -1) {
                                pixX = col * tileSize;
                                pixY = row * tileSize;
                                bufferGraphics.drawImage(tileImageGrid[tileHi][tileIdx],
                                        pixX, pixY, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                        break;


                    default:
                        break;
                }
            }
        }
    }

  
    /**
     * Moves the view by a pixel delta. A move that would go below zero on either axis is dropped
     * whole; one that passes maxScrollX or maxScrollY sets that axis to the limit and returns
     * before updateViewport, so the other axis's part of the move is dropped as well. Out-of-range
     * map reads during strip drawing are swallowed.
     */
    public final void scrollBy(int dx, int dy) {
        try {
            int newX = scrollX + dx;
            int newY = scrollY + dy;

            // 边界检测，不能滚出地图范围
            if (newX < 0) return;
            if (newY < 0) return;
            if (newX > maxScrollX) {
                scrollX = maxScrollX;
                return;
            }
            if (newY > maxScrollY) {
                scrollY = maxScrollY;
                return;
            }
            updateViewport(newX, newY);
        } catch (ArrayIndexOutOfBoundsException e) {
            // 滚动越界异常，静默忽略
        }
    }

    /**
     * 将视口中心滚动到指定像素位置（逐步移动实现）
     */
    public final void scrollToPoint(int ptX, int ptY) {
        // 计算相对于视口中心的目标滚动增量
        int colDelta = clampColumn(ptX / tileSize) - scrollX / tileSize;
        int rowDelta = clampRow(ptY / tileSize) - scrollY / tileSize;
        int colAbs = Math.abs(colDelta);
        int rowAbs = Math.abs(rowDelta);
        for (int i = 0; i < colAbs; i++) {
            scrollBy(colDelta < 0 ? -tileSize : tileSize, 0);
        }
        for (int i = 0; i < rowAbs; i++) {
            scrollBy(0, rowDelta < 0 ? -tileSize : tileSize);
        }
    }

    /**
     * 设置移动目标点
     *
     * @param targetX       目标像素X
     * @param targetY       目标像素Y
     * @param movementType  移动模式（4=优先行，其他=优先列）
     * @param customStep    自定义每步像素（必须<=16，否则用默认 moveStep）
     */
    public final void setTarget(int targetX, int targetY, byte movementType, byte customStep) {
        // Stores the target start cell of the view rather than the point; the walk itself happens
        // in render through stepTowardTarget.
        targetCol = clampColumn(targetX / tileSize);
        targetRow = clampRow(targetY / tileSize);
        Log.printLine("前进至地图行: " + targetRow);
        Log.printLine("前进至地图列: " + targetCol);
        moveMode = movementType;
        // customStep is a byte, so any value up to 16, zero and negatives included, is used as is;
        // only 17 to 127 fall back to moveStep.
        if (customStep <= 16) {
            stepSize = customStep;
        } else {
            stepSize = moveStep;
        }
        moving = true;
    }

    /**
     * 逐步向目标移动（每帧调用，移动 stepSize 像素）
     * 到达目标时返回 true
     */
    private boolean stepTowardTarget() {
        // Compares tile positions, so the walk ends as soon as scrollX / tileSize and scrollY /
        // tileSize match the target, even when the scroll is not tile-aligned: steps of 6 from 0
        // toward column 2 with 16-pixel tiles stop at scrollX 36.
        int rowDiff = targetRow - currentTileRow();
        int colDiff = targetCol - currentTileColumn();

        if (rowDiff == 0 && colDiff == 0) {
            moving = false;
            return true;
        }

        // Moves only one axis per frame and finishes one axis before starting the other.
        switch (moveMode) {
            case 4:   // 优先移动行（Y轴）
                if (rowDiff > 0)
                    scrollBy(0, stepSize);
                else if (rowDiff < 0)
                    scrollBy(0, -stepSize);
                else if (colDiff > 0)
                    scrollBy(stepSize, 0);
                else if (colDiff < 0)
                    scrollBy(-stepSize, 0);
                break;
            default:   // 优先移动列（X轴）
                if (colDiff > 0)
                    scrollBy(stepSize, 0);
                else if (colDiff < 0)
                    scrollBy(-stepSize, 0);
                else if (rowDiff > 0)
                    scrollBy(0, stepSize);
                else if (rowDiff < 0)
                    scrollBy(0, -stepSize);
                break;
        }
        // Passes the negated scroll to GameMap after each step.
        GameMap.setOffset(-scrollX, -scrollY);
        return false;
    }

    /**
     * 将列号限制在安全范围内（防止视口越界）
     */
    private int clampColumn(int col) {
        // Returns the left view column that centres col while keeping the view on the map.
        // Example: 11 visible columns (half 5) on a 40-column map: col 20 gives 15, col 2 gives 0,
        // and col 37 gives 39 - 11 = 28 because 37 + 5 passes the last column.
        int startCol = 0;
        int visibleCols = viewWidth / tileSize;
        int half = visibleCols / 2;
        if (col < 0) col = 0;
        else if (col > mapCols - 1) col = mapCols - 1;

        if (col + half > mapCols - 1)
            startCol = (mapCols - 1) - visibleCols;
        else if (col - half < 0)
            startCol = 0;
        else
            startCol = col - half;
        return startCol;
    }

    /**
     * Same rule as clampColumn, applied to rows with viewHeight and mapRows.
     */
    private int clampRow(int row) {
        int startRow = 0;
        int visibleRows = viewHeight / tileSize;
        int half = visibleRows / 2;
        if (row < 0) row = 0;
        else if (row > mapRows - 1) row = mapRows - 1;

        if (row + half > mapRows - 1)
            startRow = (mapRows - 1) - visibleRows;
        else if (row - half < 0)
            startRow = 0;
        else
            startRow = row - half;
        return startRow;
    }

    /**
     * 根据新的滚动位置增量绘制新增的瓦片带
     */
    private void updateViewport(int newScrollX, int newScrollY) {
        // The scroll is stored first; the strip helpers below read offsetX and offsetY, not the
        // scroll.
        scrollX = newScrollX;
        scrollY = newScrollY;

        // 水平方向：需要新增右侧列
        if (newScrollX > offsetX + bufferMargin) {
            int newCol = lastTileColumn();
            // At the map's right edge there is no column to load, and offsetX stays where it is.
            if (newCol < mapCols) {
                drawColumnStrip(newCol, firstTileRow(), rowsToFill(),
                        bufferOffsetX(), bufferOffsetY());
                offsetX += tileSize;
            }
        }
        // Moving left of the held offset steps it back one tile first, then redraws that column in
        // its own slot.
        if (newScrollX < offsetX) {
            offsetX -= tileSize;
            drawColumnStrip(firstTileColumn(), firstTileRow(), rowsToFill(),
                    bufferOffsetX(), bufferOffsetY());
        }

        // 垂直方向：需要新增底部行
        if (newScrollY > offsetY + bufferMargin) {
            // Rows follow the same ring rule with offsetY. Only one strip per axis is drawn per
            // call, so moves of at most one tile keep the buffer complete.
            int newRow = lastTileRow();
            if (newRow < mapRows) {
                drawRowStrip(firstTileColumn(), newRow, columnsToFill(),
                        bufferOffsetX(), bufferOffsetY());
                offsetY += tileSize;
            }
        }
        if (newScrollY < offsetY) {
            offsetY -= tileSize;
            drawRowStrip(firstTileColumn(), firstTileRow(), columnsToFill(),
                    bufferOffsetX(), bufferOffsetY());
        }
    }

    /**
     * 获取缓冲区左上角对应的瓦片列索引
     */
    private int firstTileColumn() {
        return offsetX / tileSize;
    }

    private int firstTileRow() {
        return offsetY / tileSize;
    }

    /**
     * Buffer x of the held offset's column, which is the slot a new strip is drawn into.
     */
    private int bufferOffsetX() {
        return offsetX % bufferWidth;
    }

    private int bufferOffsetY() {
        return offsetY % bufferHeight;
    }

    private int lastTileColumn() {
        // Map column just past the buffered range, e.g. offsetX 16 with a 192-pixel buffer and
        // 16-pixel tiles gives 13.
        return (offsetX + bufferWidth) / tileSize;
    }

    private int lastTileRow() {
        return (offsetY + bufferHeight) / tileSize;
    }

    /**
     * 计算需要填充的行数（从当前偏移量到缓冲区底部）
     */
    private int rowsToFill() {
        // Rows that fit from the strip's start slot down to the buffer's bottom edge; the rest
        // wrap to the top. Example: 224-pixel buffer, offsetY 48, 16-pixel tiles gives 11 rows,
        // leaving 3 of the 14 to wrap.
        return (bufferHeight - offsetY % bufferHeight) / tileSize;
    }

    /**
     * 计算需要填充的列数（从当前偏移量到缓冲区右侧）
     */
    private int columnsToFill() {
        // Columns that fit from the strip's start slot to the buffer's right edge; the rest wrap
        // to buffer x 0.
        return (bufferWidth - offsetX % bufferWidth) / tileSize;
    }

    /**
     * 绘制新增列条（垂直方向）
     * @param newCol 新列索引
     * @param startRow 起始行索引
     * @param fillRows 需填充的行数
     * @param destX 绘制起始X
     * @param destY 绘制起始Y
     */
    private void drawColumnStrip(int newCol, int startRow, int fillRows,
                                 int destX, int destY) {
        // Draws bufferRows cells of map column newCol, starting at map row startRow, into the
        // buffer column at destX. The first fillRows cells go from destY downward and the rest
        // restart at buffer y 0, keeping each map row in its ring slot: with destY 48 and startRow
        // 3, map row 14 lands at y 0 because 14 * 16 = 224 wraps to 0.
        int row, tx, ty, idx, code;
        switch (renderMode) {
            case 0:
                // 先从 destY 填充到缓冲区底部
                for (row = 0; row < fillRows; row++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, row + startRow, newCol);
                        code = getTileCode(l, row + startRow, newCol);
                        ty = row * tileSize + destY;
                        tx = destX;
                        // The clip keeps only the chosen atlas tile inside the target cell.
                        bufferGraphics.setClip(tx, ty, tileSize, tileSize);
                        bufferGraphics.drawImage(tileImage, tx - idx, ty - code,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                // 再从缓冲区顶部填充剩余行（循环缓冲区回绕）
                for (row = fillRows; row < bufferRows; row++) {
                    for (int l = 0; l < layerCount; l++) {
                        code = getTileCode(l, row + startRow, newCol);
                        idx = getTileIndex(l, row + startRow, newCol);
                        ty = (row - fillRows) * tileSize;
                        tx = destX;
                        bufferGraphics.setClip(tx, ty, tileSize, tileSize);
                        bufferGraphics.drawImage(tileImage, tx - idx, ty - code,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                break;

            case 1:
                for (row = 0; row < fillRows; row++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, row + startRow, newCol);
                        if (idx != -1) {
                            tx = destX;
                            ty = row * tileSize + destY;
                            bufferGraphics.drawImage(tileImages[idx], tx, ty,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                for (row = fillRows; row < bufferRows; row++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, row + startRow, newCol);
                        if (idx != -1) {
                            tx = destX;
                            ty = (row - fillRows) * tileSize;
                            bufferGraphics.drawImage(tileImages[idx], tx, ty,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;

            case 2:
                for (row = 0; row < fillRows; row++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, row + startRow, newCol);
                        code = getTileCode(l, row + startRow, newCol);
                        if (code != -1 && idx != -1) {
                            tx = destX;
                            ty = row * tileSize + destY;
                            bufferGraphics.drawImage(tileImageGrid[code][idx], tx, ty,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                for (row = fillRows; row < bufferRows; row++) {
                    for (int l = 0; l < layerCount; l++) {
                        code = getTileCode(l, row + startRow, newCol);
                        idx = getTileIndex(l, row + startRow, newCol);
                        if (code != -1 && idx != -1) {
                            tx = destX;
                            ty = (row - fillRows) * tileSize;
                            bufferGraphics.drawImage(tileImageGrid[code][idx], tx, ty,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 绘制新增行条（水平方向）
     * @param startCol 起始列索引
     * @param newRow 新行索引
     * @param fillCols 需填充的列数
     * @param destX 绘制起始X
     * @param destY 绘制起始Y
     */
    private void drawRowStrip(int startCol, int newRow, int fillCols,
                              int destX, int destY) {
        // Counterpart of drawColumnStrip for one map row: bufferCols cells from startCol, the
        // first fillCols going right from destX and the rest wrapping to buffer x 0, all on buffer
        // row destY.
        int col;
        int tx, ty, idx, code;
        switch (renderMode) {
            case 0:
                for (col = 0; col < fillCols; col++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, newRow, col + startCol);
                        code = getTileCode(l, newRow, col + startCol);
                        if (code == -1 || idx == -1) continue;
                        tx = col * tileSize + destX;
                        ty = destY;
                        bufferGraphics.setClip(tx, ty, tileSize, tileSize);
                        bufferGraphics.drawImage(tileImage, tx - idx, ty - code,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                for (col = fillCols; col < bufferCols; col++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, newRow, col + startCol);
                        code = getTileCode(l, newRow, col + startCol);
                        if (code == -1 || idx == -1) continue;
                        tx = (col - fillCols) * tileSize;
                        ty = destY;
                        bufferGraphics.setClip(tx, ty, tileSize, tileSize);
                        bufferGraphics.drawImage(tileImage, tx - idx, ty - code,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                break;

            case 1:
                for (col = 0; col < fillCols; col++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, newRow, col + startCol);
                        if (idx != -1) {
                            tx = col * tileSize + destX;
                            bufferGraphics.drawImage(tileImages[idx], tx, destY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                for (col = fillCols; col < bufferCols; col++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, newRow, col + startCol);
                        if (idx != -1) {
                            tx = (col - fillCols) * tileSize;
                            bufferGraphics.drawImage(tileImages[idx], tx, destY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;

            case 2:
                for (col = 0; col < fillCols; col++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, newRow, col + startCol);
                        code = getTileCode(l, newRow, col + startCol);
                        if (code != -1 && idx != -1) {
                            tx = col * tileSize + destX;
                            bufferGraphics.drawImage(tileImageGrid[code][idx], tx, destY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                for (col = fillCols; col < bufferCols; col++) {
                    for (int l = 0; l < layerCount; l++) {
                        idx = getTileIndex(l, newRow, col + startCol);
                        code = getTileCode(l, newRow, col + startCol);
                        if (code != -1 && idx != -1) {
                            tx = (col - fillCols) * tileSize;
                            bufferGraphics.drawImage(tileImageGrid[code][idx], tx, destY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 获取指定层、行、列的瓦片图像索引（模式0下为图集中的像素X偏移）
     */
    private int getTileIndex(int layer, int row, int col) {
        // Splits a cell value by mode: mode 0 gives the atlas x in pixels (value % tileFrames
        // times tileSize), mode 1 the raw value as an index into tileImages, mode 2 the position
        // within its group. Layers 0 to 2 map to base, mid and top; other layer numbers log and
        // return a fallback.
        switch (renderMode) {
            case 0:
                switch (layer) {
                    case 0:
                        return baseLayer[row][col] % tileFrames * tileSize;
                    case 1:
                        return midLayer[row][col] % tileFrames * tileSize;
                    case 2:
                        return topLayer[row][col] % tileFrames * tileSize;
                    default:
                        Log.printLine("层错误---------the ceng is Excpeion");
                        return 0;
                }
            case 1:
                switch (layer) {
                    case 0:
                        return baseLayer[row][col];
                    case 1:
                        return midLayer[row][col];
                    case 2:
                        return topLayer[row][col];
                    default:
                        Log.printLine("层错误---------the ceng is Excpeion");
                        return -1;
                }
            case 2:
                switch (layer) {
                    case 0:
                        return baseLayer[row][col] % tileFrames;
                    case 1:
                        return midLayer[row][col] % tileFrames;
                    case 2:
                        return topLayer[row][col] % tileFrames;
                    default:
                        Log.printLine("层错误---------the ceng is Excpeion");
                        return 0;
                }
            default:
                Log.printLine("层错误---------the ceng is Excpeion");
                return 0;
        }
    }

    /**
     * 获取指定层、行、列的瓦片分组索引（高层）
     */
    private int getTileCode(int layer, int row, int col) {
        // Gives the atlas y in mode 0 (value / tileFrames times tileSize) or the group number in
        // mode 2. In mode 1 it returns the same raw value as getTileIndex, and the mode 1 drawers
        // never call it.
        switch (renderMode) {
            case 0:
                switch (layer) {
                    case 0:
                        return baseLayer[row][col] / tileFrames * tileSize;
                    case 1:
                        return midLayer[row][col] / tileFrames * tileSize;
                    case 2:
                        return topLayer[row][col] / tileFrames * tileSize;
                    default:
                        Log.printLine("层错误---------the ceng is Excpeion");
                        return 0;
                }
            case 1:
                // 逐图模式下直接返回瓦片值
                switch (layer) {
                    case 0:
                        return baseLayer[row][col];
                    case 1:
                        return midLayer[row][col];
                    case 2:
                        return topLayer[row][col];
                    default:
                        Log.printLine("层错误---------the ceng is Excpeion");
                        return -1;
                }
            case 2:
                switch (layer) {
                    case 0:
                        return baseLayer[row][col] / tileFrames;
                    case 1:
                        return midLayer[row][col] / tileFrames;
                    case 2:
                        return topLayer[row][col] / tileFrames;
                    default:
                        Log.printLine("层错误---------the ceng is Excpeion");
                        return 0;
                }
            default:
                return 0;
        }
    }

    /**
     * 将地图渲染到指定的 LCDUI 图形上下文
     * 通过四次 drawRegion 拼接循环缓冲区的四个部分
     *
     * @param g 目标图形上下文
     * @param x 视口在屏幕上的X坐标
     * @param y 视口在屏幕上的Y坐标
     */
    public final void render(Graphics g, int x, int y) {
        // Advances a pending target walk by one step per call, so render also serves as the walk's
        // frame tick; on arrival GameState.resumeGame is called.
        if (moving && stepTowardTarget()) {
            GameState.resumeGame();
        }
        // The view's top-left sits at buffer (bx, by). The parts right of and below it fill the
        // screen's top-left, and columns and rows that wrapped past the buffer edge come from x 0
        // and y 0 and fill the rest. Example: 192-pixel buffer, 176-pixel view, scrollX 100:
        // buffer x 100 to 191 (92 pixels) go to the left and x 0 to 83 (84 pixels) go to screen x
        // + 92.
        int bx = scrollX % bufferWidth;   // 缓冲区偏移X
        int by = scrollY % bufferHeight;   // 缓冲区偏移Y
        int rightWidth = bufferWidth - bx;          // 右侧宽度
        int bottomHeight = bufferHeight - by; // 底部高度

        // 1. 缓冲区右下部分 -> 屏幕左上
        drawClipped(g, buffer, bx, by, rightWidth,
                bottomHeight, Sprite.TRANS_NONE, x, y, 0);
        // 2. 缓冲区左下部分 -> 屏幕右上
        drawClipped(g, buffer, 0, by, viewWidth - rightWidth,
                bottomHeight, Sprite.TRANS_NONE, x + rightWidth, y, 0);
        // 3. 缓冲区右上部分 -> 屏幕左下
        drawClipped(g, buffer, bx, 0, rightWidth,
                viewHeight - bottomHeight, Sprite.TRANS_NONE, x, y + bottomHeight, 0);
        // 4. 缓冲区左上部分 -> 屏幕右下
        drawClipped(g, buffer, 0, 0, viewWidth - rightWidth,
                viewHeight - bottomHeight, Sprite.TRANS_NONE, x + rightWidth,
                y + bottomHeight, 0);
    }

    /**
     * 裁剪绘制（自动限制宽度/高度不超过视口）
     */
    private void drawClipped(Graphics g, Image image, int srcX, int srcY,
            int renderW, int renderH, int transform, int destX, int destY,
                             int anchor) {
        // A zero or negative size means that piece is empty, e.g. with bx 16 the right part is
        // exactly 176 wide and the wrapped piece has width 0. With bx 0, rightWidth is the full
        // 192-pixel buffer and is cut to the 176-pixel view.
        if (renderW <= 0 || renderH <= 0) return;
        if (renderW > viewWidth) renderW = viewWidth;
        if (renderH > viewHeight) renderH = viewHeight;
        drawRegion(g, image, srcX, srcY, renderW, renderH, transform,
                destX, destY, anchor);
    }

    /**
     * 静态调用Graphics.drawRegion的便捷方法
     */
    private static void drawRegion(Graphics g, Image image,
            int srcX, int srcY, int width, int height,
                                   int transform, int destX, int destY, int anchor) {
        // TRANS_NONE copies the source rectangle unchanged.
        g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
    }

    /**
     * 将像素Y坐标转换为瓦片行索引
     */
    private int currentTileRow() {
        // Integer division floors for the non-negative scroll values that scrollBy allows, giving
        // the tile that holds the view's top edge.
        return scrollY / tileSize;
    }

    /**
     * 将像素X坐标转换为瓦片列索引
     */
    private int currentTileColumn() {
        // Tile column that holds the view's left edge, compared with targetCol during a walk.
        return scrollX / tileSize;
    }
}
