/*
 * Draws a black tile wipe that either covers the screen or uncovers it, one row or column of
 * squares at a time. initTransition builds the shared static columns and rows arrays from the
 * screen size once, then presets every cell size and the active line count for the chosen
 * direction. drawWipe is then called once per frame with the same drawOut flag until it returns
 * true. Each frame every active line grows (covering) or shrinks (uncovering) its centered squares
 * by fillStep, and the next line joins once the newest one has moved past threshold. The type
 * argument picks which way the sweep runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Transition {
    /**
     * Edge of one grid cell in pixels; the grid is the screen size divided by this, so a remainder
     * at the right or bottom edge gets no cell of its own.
     */
    public static byte tileSize  = 40;
    /**
     * Pixels a line's square edge changes per frame; with 40 and 4 a line needs 10 frames to go
     * from empty to full.
     */
    public static byte fillStep  = 4;
    /**
     * How far the newest active line must move from its starting size before the next line starts.
     */
    public static byte threshold = 4;
    /**
     * Number of lines currently animating, counted from the first line of the sweep; drawWipe
     * raises it up to the array length.
     */
    public static byte count     = 0;

    /**
     * Current square edge per column and per row, from 0 (open) to tileSize (covered); created on
     * the first initTransition call and kept afterwards.
     */
    private static byte[] columns;
    private static byte[] rows;

    /**
     * 初始化淡入淡出效果.如果第一个参数为true,则执行擦除.
     */
    public static void initTransition(boolean drawOut) {
    	// The arrays are built only once, so a later change to the screen size or tileSize does
    	// not resize them.
    	if(rows==null||columns==null){
    		columns=new byte[GameConfig.screenWidth/tileSize];
    		rows=new byte[GameConfig.screenHeight/tileSize];
    	}
        // Covering starts from all-open cells; the reset loop runs unless the last row and last
        // column already hold 0, and one loop walks both arrays up to the longer length.
        if (drawOut) {
            count = 1;
            if (rows[rows.length - 1] != 0 ||
                columns[columns.length - 1] != 0) {
                byte i;
                for (i = 0; i < rows.length || i < columns.length; ++i) {
                    if (i < columns.length) {
                        columns[i] = 0;
                    }
                    if (i < rows.length) {
                        rows[i] = 0;
                    }
                }
            }
        } else {
            // Uncovering starts from fully covered cells, with the same skip test made against
            // tileSize.
            count = 1;
            if (rows[rows.length - 1] != tileSize ||
                columns[columns.length - 1] != tileSize) {
                byte i;
                for (i = 0; i < rows.length || i < columns.length; ++i) {
                    if (i < columns.length) {
                        columns[i] = tileSize;
                    }
                    if (i < rows.length) {
                        rows[i] = tileSize;
                    }
                }
            }
        }
    }

    /**
     * 淡入淡出处理。当第二个参数为真时,则进入淡入淡出;
     * 如果第二个参数为false,则执行淡入淡出。当过渡完成时刻,
     * 方法返回true。
     */
    public static boolean drawWipe(byte type, boolean drawOut, Graphics g) {
        // Every square and strip below is filled with black.
        g.setColor(0);

        // Types 3 and 2 sweep columns left-to-right and right-to-left; types 0 and 1 sweep rows
        // top-to-bottom and bottom-to-top. Any other type draws nothing and returns false.
        switch (type) {
            case 3:
                if (drawOut) {
                    byte i = 0;
                    // The bound is re-read each pass, so a line activated in this pass also grows
                    // this frame. Trace with tileSize 40, fillStep 4, threshold 4: frame 1 grows
                    // column 0 to 4; frame 2 grows it to 8, which exceeds 4, so count becomes 2
                    // and column 1 grows to 4 at once. Each column therefore trails the previous
                    // one by a frame, and the sweep finishes after columns.length + 9 frames.
                    while (i < count) {
                        if (columns[i] < tileSize) {
                            columns[i] += fillStep;
                            // The test reads the newest active line rather than line i, so only
                            // the newest line's progress admits the next one.
                            if (columns[count - 1] > threshold) {
                                ++count;
                                if (count >= columns.length) {
                                    count = (byte) columns.length;
                                }
                            }
                            byte i1 = 0;
                            while (i1 < rows.length) {
                                // One square per row in this column, centered in its cell: with
                                // edge 8 the inset is (40-8)/2 = 16 pixels from the cell corner.
                                g.fillRect(i*tileSize+((tileSize-columns[i])/2),i1*tileSize+((tileSize-columns[i])/2),columns[i],columns[i]);
                                ++i1;
                            }
                        } else {
                            // A full column is pinned to tileSize, which also absorbs an overshoot
                            // when fillStep does not divide tileSize, and drawn as one strip a
                            // pixel wider than the cell so neighbouring strips overlap.
                            columns[i] = tileSize;
                            g.fillRect(i * tileSize, 0, tileSize+1, GameConfig.screenHeight);
                        }

                        ++i;
                    }

                    // Finished only when every line is active and the last one, which started
                    // latest, is full; earlier lines filled on previous frames.
                    if (count != columns.length || columns[count - 1] != tileSize) {
                        break;
                    }

                    return true;
                } else {
                    byte i = 0;
                    while (i < count) {
                        // Lines already at 0 are skipped, leaving that part of the screen
                        // uncovered.
                        if (columns[i] > 0) {
                            columns[i] -= fillStep;

                            // With the defaults the next line joins once the newest has shrunk
                            // below 36, so lines again start one frame apart.
                            if (columns[count - 1] < (tileSize-threshold)) {
                                ++count;
                                if (count >= columns.length) {
                                    count = (byte) columns.length;
                                }
                            }
                            byte i1 = 0;
                            while (i1 < rows.length) {
                                g.fillRect(i*tileSize+((tileSize-columns[i])/2),i1*tileSize+((tileSize-columns[i])/2),columns[i],columns[i]);
                                ++i1;
                            }
                        }

                        ++i;
                    }

                    // Columns not yet activated still count as covered, so the whole area right of
                    // the active ones is filled in one rectangle.
                    if (count < columns.length) {
                        g.fillRect(count*tileSize,0,GameConfig.screenWidth - tileSize * count,GameConfig.screenHeight);
                    }

                    // Finished when all columns are active and the last one has shrunk to exactly
                    // 0.
                    if (count != columns.length || columns[count - 1] != 0) {
                        break;
                    }

                    return true;
                }
            // Same scheme as type 3 with rows: each active row draws squares across every column,
            // and full rows become screen-wide strips a pixel taller than the cell.
            case 0:
                if (drawOut) {
                    byte i1 = 0;
                    while (i1 < count) {
                        if (rows[i1] < tileSize) {
                            rows[i1] += fillStep;
                            if (rows[count - 1] > threshold) {
                                ++count;
                                if (count >= rows.length) {
                                    count = (byte) rows.length;
                                }
                            }
                            byte i = 0;
                            while (i < columns.length) {
                                g.fillRect(i * tileSize+((tileSize-rows[i1])/2),i1 * tileSize+((tileSize-rows[i1])/2),
                                        rows[i1],rows[i1]);
                                ++i;
                            }
                        } else {
                            rows[i1] = tileSize;
                            g.fillRect(0,i1*tileSize,GameConfig.screenWidth,tileSize+1);
                        }

                        ++i1;
                    }

                    if (count != rows.length || rows[count - 1] != tileSize) {
                        break;
                    }

                    return true;
                } else {
                    byte i1 = 0;
                    while (i1 < count) {
                        if (rows[i1] > 0) {
                            rows[i1] -= fillStep;

                            if (rows[count - 1] < (tileSize-threshold)) {
                                ++count;
                                if (count >= rows.length) {
                                    count = (byte) rows.length;
                                }
                            }
                            byte i = 0;
                            while (i < columns.length) {
                                g.fillRect(i * tileSize+((tileSize-rows[i1])/2),i1 * tileSize+((tileSize-rows[i1])/2),
                                					rows[i1],rows[i1]);
                                ++i;
                            }
                        }
                        ++i1;
                    }

                    // Rows not yet activated lie below the active ones and stay covered.
                    if (count < rows.length) {
                        g.fillRect(0,count*tileSize,GameConfig.screenWidth,GameConfig.screenHeight - tileSize * count);
                    }

                    if (count != rows.length || rows[count - 1] != 0) {
                        break;
                    }

                    return true;
                }

            case 1:
                if (drawOut) {
                    byte i1 = 0;
                    while (i1 < count) {
                        if (rows[i1] < tileSize) {
                            rows[i1] += fillStep;
                            if (rows[count - 1] > threshold) {
                                ++count;
                                if (count >= rows.length) {
                                    count = (byte) rows.length;
                                }
                            }
                            byte i = 0;
                            while (i < columns.length) {
                                g.fillRect(i * tileSize+((tileSize-rows[i1])/2),(rows.length-i1-1) * tileSize+((tileSize-rows[i1])/2),
                                        rows[i1],rows[i1]);
                                ++i;
                            }
                        } else {
                            rows[i1] = tileSize;
                            g.fillRect(0,(rows.length - i1 - 1)*tileSize,GameConfig.screenWidth,tileSize+1);
                        }

                        ++i1;
                    }

                    if (count != rows.length || rows[count - 1] != tileSize) {
                        break;
                    }

                    return true;
                } else {
                    byte i1 = 0;
                    while (i1 < count) {
                        if (rows[i1] > 0) {
                            rows[i1] -= fillStep;

                            if (rows[count - 1] < (tileSize-threshold)) {
                                ++count;
                                if (count >= rows.length) {
                                    count = (byte) rows.length;
                                }
                            }
                            byte i = 0;
                            while (i < columns.length) {
                                g.fillRect(i * tileSize+((tileSize-rows[i1])/2),(rows.length-i1-1) * tileSize+((tileSize-rows[i1])/2),
                                        rows[i1],rows[i1]);
                                ++i;
                            }
                        }

                        ++i1;
                    }

                    if (count < rows.length) {
                        // Inactive rows lie at the top here, so the covered area runs from y 0
                        // down through the height not yet claimed by the count active rows.
                        g.fillRect(0,0,GameConfig.screenWidth,GameConfig.screenHeight - tileSize * count);
                    }

                    if (count != rows.length || rows[count - 1] != 0) {
                        break;
                    }

                    return true;
                }

            // Columns are indexed from the right: line i1 is drawn at column columns.length - i1 -
            // 1.
            case 2:
                if (drawOut) {
                    byte i1 = 0;
                    while (i1 < count) {
                        if (columns[i1] < tileSize) {
                            columns[i1] += fillStep;
                            if (columns[count - 1] > threshold) {
                                ++count;
                                if (count >= columns.length) {
                                    count = (byte) columns.length;
                                }
                            }
                            byte i = 0;
                            while (i < rows.length) {
                                g.fillRect((columns.length-i1-1) * tileSize+((tileSize-columns[i1])/2),i * tileSize+((tileSize-columns[i1])/2),
                                        columns[i1],columns[i1]);
                                ++i;
                            }

                        } else {
                            columns[i1] = tileSize;
                            g.fillRect((columns.length - i1 - 1)*tileSize,0,tileSize+1,GameConfig.screenHeight);
                        }

                        ++i1;
                    }

                    if (count != columns.length ||
                        columns[count - 1] != tileSize) {
                        break;
                    }

                    return true;
                } else {
                    byte i1 = 0;
                    while (i1 < count) {
                        if (columns[i1] > 0) {
                            columns[i1] -= fillStep;

                            if (columns[count - 1] < (tileSize-threshold)) {
                                ++count;
                                if (count >= columns.length) {
                                     count = (byte) columns.length;
                                }
                            }
                            byte i = 0;
                            while (i < rows.length) {
                                g.fillRect((columns.length-i1-1) * tileSize+((tileSize-columns[i1])/2),i * tileSize+((tileSize-columns[i1])/2),
                                        									columns[i1],columns[i1]);
                                ++i;
                            }
                        }

                        if (count < columns.length) {
                            // Inactive columns lie on the left, so the covered area spans from x 0
                            // to the width not yet claimed by active columns; this fill is issued
                            // inside the loop, once per active column.
                            g.fillRect(0,0,GameConfig.screenWidth-tileSize*count,GameConfig.screenHeight);
                        }
                        ++i1;
                    }

                    if (count != columns.length || columns[count - 1] != 0) {
                        break;
                    }

                    return true;
                }

        }

        // Reached through break while the wipe is unfinished, or directly for an unknown type.
        return false;
    }
}
