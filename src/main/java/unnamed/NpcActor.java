/*
 * Moves and draws one map character: its position, facing, animation state and speech bubble, with
 * per-character sizes and step length read from RoleTable by npcId. Scripted movement goes through
 * moveToTarget or moveByStep, which set a destination and state 4; moveTowardTarget is then called
 * again and again to walk one axis at a time, scrolling the shared camera when the actor is
 * focused. checkTileCollision and checkActorCollision test a step of a given length before it is
 * taken. They return a code meaning move, shorten the step, slide sideways or stop. The saved and
 * overridden flags guard one snapshot of state, facing and position so scripted changes can be
 * undone, and draw picks an image from the kind, state and frame index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Coordinates put x at the left edge and y at the bottom edge of the collision box, which spans
 * x..x+width and y-height..y; draw anchors sprites at BOTTOM|LEFT to match.
 */
public class NpcActor implements Drawable {
    /**
     * Read only by draw and isEnabled; a hidden actor can still be moved and collision-tested by
     * the methods here.
     */
    public boolean visible = true;
    public byte npcId = 0;
    public byte animTimer;
    public byte blockedTimer = 0;
    /**
     * Read in this class only by draw: for kind 1 in state 1, a value of 0 or less shows
     * frameIndex directly instead of the walk cycle.
     */
    public int stepsLeft;
    /**
     * Values this class sets are 4 (walking to a target) and 6 (turned by flipDirection); draw
     * also tests 0, 1, 3 and 5.
     */
    public byte state = 0;
    /**
     * Axis order for moveTowardTarget: 4 finishes the y axis before x, any other value finishes x
     * before y; moveByStep picks 4 for horizontal moves and 5 for vertical ones.
     */
    public byte mode = 5;
    public byte endDirection = 0;
    /**
     * Direction locked by the axis being walked, or -1 when unlocked. Once set, stepX and stepY
     * report done as soon as they would need to turn the other way, so a target that is not a
     * whole number of steps away ends in an overshoot instead of a back-and-forth.
     */
    public byte lastDirection = -1;
    /**
     * Destination read by stepX and stepY, set by moveToTarget or copied from the snapshot by
     * setTargetFromSaved.
     */
    public int targetX;
    public int targetY;
    /**
     * Snapshot written by the first of saveAndSetPosition, moveToTarget, setState with remember,
     * or flipDirection while neither saved nor overridden is set; later calls leave it alone.
     * setState stores only state and direction, so savedX and savedY may then hold older values.
     */
    public int savedX = 0;
    public int savedY = 0;
    public byte savedState;
    public byte savedDirection;
    /**
     * Set by flipDirection and cleared by endOverride or clearFlags, while saved is set by the
     * other snapshot takers and cleared by restoreState or clearFlags; either flag blocks a new
     * snapshot.
     */
    public boolean overridden = false;
    public boolean saved = false;
    /**
     * When true, stepX and stepY pass each step to the camera before moving.
     */
    public boolean focused = false;
    /**
     * Sprite offset from the box corner; the default offsetY of -4 draws most frames 4 pixels
     * above y, while frame 3 is drawn without it.
     */
    public byte offsetX = 0;
    public byte offsetY = -4;
    /**
     * Facing: 0 moves toward larger y, 1 toward smaller y, 2 toward smaller x, 3 toward larger x.
     * It also indexes the first dimension of frames and, for kind 2, extraFrames.
     */
    public byte direction = 0;
    public int x = 0;
    public int y = 0;
    /**
     * Added only when drawing and in getDrawY; movement and collision use y alone.
     */
    public int yDrawAdjust = 0;
    /**
     * Reset to 0 on every state change made here; wherever draw passes it through frameOrder it
     * must stay in 0..3.
     */
    public int frameIndex;
    // Walk cycle: maps the animation step to a frame column.
    public static byte[] frameOrder = new byte[]{0, 1, 0, 2};
    /**
     * Indexed [direction][column]; kinds 0 and 1 read column 3 in state 3, so their rows need at
     * least four images.
     */
    public Image[][] frames;
    /**
     * Indexed by direction for kind 2 and by frameIndex for kind 4.
     */
    public Image[] extraFrames;
    public Image icon;
    /**
     * The bubble image is Assets.emotionImages[bubbleIndex][bubbleSub]; showBubble resets
     * bubbleSub to 0.
     */
    public boolean bubbleShown = false;
    public byte bubbleIndex = 0;
    public byte bubbleSub = 0;
    /**
     * setShake writes shakeMode and shakeSeconds; shakeStart is not changed by this class.
     */
    public byte shakeMode = -1;
    public long shakeStart = -1L;
    public byte shakeSeconds = -1;
    /**
     * Static, so one binding serves every actor; bindWorld and unbindWorld set both together, and
     * camera must be non-null whenever a focused actor takes a step.
     */
    public static GameState world;
    public static GameMap camera;

    /**
     * Only the id is set; draw needs the image fields its kind uses assigned first, since a null
     * there raises a NullPointerException that draw does not catch.
     */
    public NpcActor(byte npcId) {
        this.npcId = npcId;
    }

    /**
     * Sets facing and position directly, with no snapshot, collision test or camera update.
     */
    public final void setPosition(byte newDirection, int newX, int newY) {
        this.direction = newDirection;
        this.x = newX;
        this.y = newY;
    }

    /**
     * Swaps 0 with 1 and 2 with 3; any other direction value is left unchanged.
     */
    public static final void reverseDirection(NpcActor actor) {
        switch (actor.direction) {
            case 0:
                actor.direction = 1;
                break;
            case 1:
                actor.direction = 0;
                break;
            case 2:
                actor.direction = 3;
                break;
            case 3:
                actor.direction = 2;
        }

    }

    /**
     * Moves one step along direction with no collision test, lock or camera scroll; for example
     * step 4 in direction 2 takes x from 20 to 16.
     */
    public final void advance() {
        byte step = RoleTable.getStepLength(this.npcId);
        switch (this.direction) {
            case 0:
                this.y += step;
                break;
            case 1:
                this.y -= step;
                break;
            case 2:
                this.x -= step;
                break;
            case 3:
                this.x += step;
        }

    }

    /**
     * Called once per tick while walking. The second axis is stepped in the same call in which the
     * first reports done, and the result is true only when both report done in that call.
     */
    public final boolean moveTowardTarget() {
        boolean doneX = false;
        boolean doneY = false;
        switch (this.mode) {
            case 4:
                // A lock of 0 or 1 (or -1) belongs to the finished y axis and is released so stepX
                // can lock its own direction.
                if (doneY = this.stepY()) {
                    if (this.lastDirection < 2) {
                        this.lastDirection = -1;
                    }

                    doneX = this.stepX();
                }
                break;
            default:
                // Same release with the axes swapped: a lock of 2 or 3 belongs to the finished x
                // axis.
                if (doneX = this.stepX()) {
                    if (this.lastDirection > 1) {
                        this.lastDirection = -1;
                    }

                    doneY = this.stepY();
                }
        }

        return doneX && doneY;
    }

    /**
     * Returns true when x equals targetX or the needed direction differs from the lock; otherwise
     * turns, locks, scrolls and moves one step and returns false. Example: step 4, x 0, target 6
     * moves x to 4 and then 8, and the next call needs direction 2 against lock 3, so it returns
     * true with x left at 8.
     */
    private boolean stepX() {
        if (this.x < this.targetX) {
            if (this.direction != 3) {
                this.direction = 3;
            }
        } else {
            // Here x is already at least targetX, so this only catches equality.
            if (this.x <= this.targetX) {
                return true;
            }

            if (this.direction != 2) {
                this.direction = 2;
            }
        }

        // An opposite lock means the last step crossed the target; stopping avoids bouncing around
        // it.
        if (this.lastDirection < 0) {
            this.lastDirection = this.direction;
        } else if (this.lastDirection != this.direction) {
            return true;
        }

        byte step = RoleTable.getStepLength(this.npcId);
        if (this.direction == 3) {
            // The camera gets the position before the move, together with the step length.
            if (this.focused) {
                camera.scrollStep((byte) 3, this.x, step);
            }

            this.x += step;
        }

        if (this.direction == 2) {
            if (this.focused) {
                camera.scrollStep((byte) 2, this.x, step);
            }

            this.x -= step;
        }

        return false;
    }

    /**
     * Mirror of stepX on y with directions 0 and 1, under the same lock and overshoot rule.
     */
    private boolean stepY() {
        if (this.y < this.targetY) {
            if (this.direction != 0) {
                this.direction = 0;
            }
        } else {
            if (this.y <= this.targetY) {
                return true;
            }

            if (this.direction != 1) {
                this.direction = 1;
            }
        }

        if (this.lastDirection < 0) {
            this.lastDirection = this.direction;
        } else if (this.lastDirection != this.direction) {
            return true;
        }

        byte step = RoleTable.getStepLength(this.npcId);
        if (this.direction == 0) {
            if (this.focused) {
                camera.scrollStep((byte) 0, this.y, step);
            }

            this.y += step;
        }

        if (this.direction == 1) {
            if (this.focused) {
                camera.scrollStep((byte) 1, this.y, step);
            }

            this.y -= step;
        }

        return false;
    }

    // Returns -1 when free, 4..7 when the step must be shortened, 9 when blocked,
    // or a side-step direction (0..3) when only one corner hits a blocked tile.
    public final byte checkTileCollision(byte mapType, int mapWidth, int mapHeight, int step, short[][] tiles) {
        byte result = -1;
        int midRow = 0;
        int column = 0;
        byte width = RoleTable.getCollisionWidth(this.npcId);
        byte height = RoleTable.getCollisionHeight(this.npcId);
        int boundX = mapWidth;
        int boundY = mapHeight;
        int cellRow = 0;
        int cellCol = 0;
        int rightEdge = 0;
        int nextBottom = 0;
        int nextRight = 0;
        int nextLeft = 0;
        int nextTop = 0;
        byte blockFlags = 0;
        // mapType -1 and -2 test only the map bounds; every other type also reads tiles, indexed
        // [row][column].
        switch (mapType) {
            case -2:
            case -1:
                edgeCheck:
                switch (this.direction) {
                    case 0:
                        nextBottom = this.y + step;
                        // Example: boundY 160, y 158, step 4 gives nextBottom 162, 2 past the edge
                        // and less than step, so 4; from y 160 it is 4 past and the result is 9.
                        if (nextBottom > boundY) {
                            if (nextBottom - boundY < step) {
                                result = 4;
                            } else {
                                result = 9;
                            }

                            return result;
                        } else {
                            // Landing exactly on the edge counts as free.
                            if (nextBottom == boundY) {
                                return -1;
                            }
                            break edgeCheck;
                        }
                    case 1:
                        // The top edge is y - height, so the test uses the box top after the step.
                        nextTop = this.y - height - step;
                        if (nextTop < 0) {
                            if (-nextTop < step) {
                                result = 5;
                            } else {
                                result = 9;
                            }

                            return result;
                        } else {
                            if (nextTop == 0) {
                                return -1;
                            }
                            break edgeCheck;
                        }
                    case 2:
                        nextLeft = this.x - step;
                        if (nextLeft < 0) {
                            if (-nextLeft < step) {
                                result = 6;
                            } else {
                                result = 9;
                            }

                            return result;
                        } else {
                            if (nextLeft == 0) {
                                return -1;
                            }
                            break edgeCheck;
                        }
                    case 3:
                        nextRight = this.x + width + step;
                        if (nextRight > boundX) {
                            if (nextRight - boundX < step) {
                                result = 7;
                            } else {
                                result = 9;
                            }

                            return result;
                        } else {
                            if (nextRight == boundX) {
                                return -1;
                            }
                            break edgeCheck;
                        }
                    default:
                        return -1;
                }
                return result; // 整图地图没有图块层
            default:
                switch (this.direction) {
                    case 0:
                        nextBottom = this.y + step;
                        if (nextBottom > boundY) {
                            if (nextBottom - boundY < step) {
                                result = 4;
                            } else {
                                result = 9;
                            }

                            return result;
                        }

                        // A bottom landing exactly on the map edge returns free without reading
                        // tiles.
                        if (nextBottom == boundY) {
                            return -1;
                        }

                        // Edges are exclusive, so a coordinate on a multiple of 16 belongs to the
                        // tile before it: nextBottom 48 gives row 2, 49 gives row 3.
                        int downRow = nextBottom % 16 == 0 ? nextBottom / 16 - 1 : nextBottom / 16;
                        int downLeftCol = this.x / 16;
                        // The right edge is clamped to the map width so its column stays inside
                        // the tile array.
                        rightEdge = this.x + width < boundX ? this.x + width : boundX;
                        int downRightCol = rightEdge % 16 == 0 ? rightEdge / 16 - 1 : rightEdge / 16;
                        // The middle column catches a blocking tile between the corners of a box
                        // wider than a tile; it counts only when distinct from both corner
                        // columns.
                        int downMidCol = this.x + width / 2;
                        downMidCol = downMidCol % 16 == 0 ? downMidCol / 16 - 1 : downMidCol / 16;
                        // Flags sum to 10 for the left corner only, 20 for the right only, 30 for
                        // both corners or the middle alone, and 40, 50 or 60 when the middle joins
                        // them; every sum of 30 or more means blocked.
                        if (tiles[downRow][downLeftCol] == 0) {
                            blockFlags = 10;
                        }

                        if (tiles[downRow][downRightCol] == 0) {
                            blockFlags = (byte) (blockFlags + 20);
                        }

                        if (downMidCol != downRightCol && downMidCol != downLeftCol && tiles[downRow][downMidCol] == 0) {
                            blockFlags = (byte) (blockFlags + 30);
                        }

                        if (blockFlags > 0) {
                            // Example: y 30, step 4 gives nextBottom 34 in row 2, which starts at
                            // 32; the overlap of 2 is less than 4, so 4 reports that a shorter
                            // step fits. From y 32 the overlap equals step and the side-step or 9
                            // applies.
                            if (nextBottom - downRow * 16 < step) {
                                return 4;
                            }

                            // One blocked corner suggests sliding away from it toward the open
                            // side.
                            switch (blockFlags) {
                                case 10:
                                    result = 3;
                                    return result;
                                case 20:
                                    result = 2;
                                    return result;
                                case 30:
                                case 40:
                                case 50:
                                case 60:
                                    result = 9;
                                    return result;
                            }
                        }

                        return result;
                    case 1:
                        nextTop = this.y - height - step;
                        if (nextTop < 0) {
                            if (-nextTop < step) {
                                result = 5;
                            } else {
                                result = 9;
                            }

                            return result;
                        }

                        if (nextTop == 0) {
                            return -1;
                        }

                        // The top edge is inclusive, so no boundary adjustment is needed.
                        int upRow = nextTop / 16;
                        int upLeftCol = this.x / 16;
                        rightEdge = this.x + width < boundX ? this.x + width : boundX;
                        int upRightCol = rightEdge % 16 == 0 ? rightEdge / 16 - 1 : rightEdge / 16;
                        int upMidCol = this.x + width / 2;
                        upMidCol = upMidCol % 16 == 0 ? upMidCol / 16 - 1 : upMidCol / 16;
                        if (tiles[upRow][upLeftCol] == 0) {
                            blockFlags = 10;
                        }

                        if (tiles[upRow][upRightCol] == 0) {
                            blockFlags = (byte) (blockFlags + 20);
                        }

                        if (upMidCol != upRightCol && upMidCol != upLeftCol && tiles[upRow][upMidCol] == 0) {
                            blockFlags = (byte) (blockFlags + 30);
                        }

                        if (blockFlags > 0) {
                            // Overlap into the blocked row, measured up from its lower boundary.
                            if ((upRow + 1) * 16 - nextTop < step) {
                                return 5;
                            }

                            switch (blockFlags) {
                                case 10:
                                    result = 3;
                                    return result;
                                case 20:
                                    result = 2;
                                    return result;
                                case 30:
                                case 40:
                                case 50:
                                case 60:
                                    result = 9;
                                    return result;
                            }
                        }

                        return result;
                    case 2:
                        nextLeft = this.x - step;
                        if (nextLeft < 0) {
                            if (-nextLeft < step) {
                                result = 6;
                            } else {
                                result = 9;
                            }

                            return result;
                        }

                        if (nextLeft == 0) {
                            return -1;
                        }

                        // For horizontal moves the rows come from the current y and the column
                        // from the edge after the step.
                        int leftBottomRow = this.y % 16 == 0 ? this.y / 16 - 1 : this.y / 16;
                        int leftTopRow = (this.y - height) / 16;
                        midRow = (this.y - height / 2) / 16;
                        column = nextLeft / 16;
                        if (tiles[leftBottomRow][column] == 0) {
                            blockFlags = 10;
                        }

                        if (tiles[leftTopRow][column] == 0) {
                            blockFlags = (byte) (blockFlags + 20);
                        }

                        if (midRow != leftTopRow && midRow != leftBottomRow && tiles[midRow][column] == 0) {
                            blockFlags = (byte) (blockFlags + 30);
                        }

                        if (blockFlags > 0) {
                            // Example: x 18, step 4 gives nextLeft 14 in column 0, whose right
                            // boundary is 16; the overlap of 2 is less than 4, so 6 is returned.
                            if ((column + 1) * 16 - nextLeft < step) {
                                return 6;
                            }

                            // Bottom corner alone gives 1 (toward smaller y), top corner alone
                            // gives 0.
                            switch (blockFlags) {
                                case 10:
                                    result = 1;
                                    return result;
                                case 20:
                                    result = 0;
                                    return result;
                                case 30:
                                case 40:
                                case 50:
                                case 60:
                                    result = 9;
                                    return result;
                            }
                        }

                        return result;
                    case 3:
                        nextRight = this.x + width + step;
                        if (nextRight > boundX) {
                            if (nextRight - boundX < step) {
                                result = 7;
                            } else {
                                result = 9;
                            }

                            return result;
                        }

                        if (nextRight == boundX) {
                            return -1;
                        }

                        int rightBottomRow = this.y % 16 == 0 ? this.y / 16 - 1 : this.y / 16;
                        int rightTopRow = (this.y - height) / 16;
                        int rightMidRow = (this.y - height / 2) / 16;
                        // nextRight is exclusive, like nextBottom.
                        int rightColumn = nextRight % 16 == 0 ? nextRight / 16 - 1 : nextRight / 16;
                        if (tiles[rightBottomRow][rightColumn] == 0) {
                            blockFlags = 10;
                        }

                        if (tiles[rightTopRow][rightColumn] == 0) {
                            blockFlags = (byte) (blockFlags + 20);
                        }

                        if (rightMidRow != rightTopRow && rightMidRow != rightBottomRow && tiles[rightMidRow][rightColumn] == 0) {
                            blockFlags = (byte) (blockFlags + 30);
                        }

                        if (blockFlags > 0) {
                            // Overlap measured from the left boundary of the column entered.
                            if (nextRight - rightColumn * 16 < step) {
                                return 7;
                            }

                            switch (blockFlags) {
                                case 10:
                                    result = 1;
                                    return result;
                                case 20:
                                    result = 0;
                                    return result;
                                case 30:
                                case 40:
                                case 50:
                                case 60:
                                    result = 9;
                                    return result;
                            }
                        }
                }
        }

        // Reached in the tile branch when direction 3 found no blocked tile or the direction is
        // outside 0..3, giving -1.
        return result;
    }

    /**
     * Tests this actor's box moved one step against other's box, with the same codes as the tile
     * test: -1 free, 9 blocked, 4..7 when the overlap is shorter than step, and a side direction
     * when other lies wholly on one side of this actor's center line. Halves are truncated, so
     * width 15 counts as 7.
     */
    public final byte checkActorCollision(int step, NpcActor other) {
        byte result = -1;
        int distH = 0;
        int distV = 0;
        byte width = RoleTable.getCollisionWidth(this.npcId);
        byte height = RoleTable.getCollisionHeight(this.npcId);
        byte otherWidth = RoleTable.getCollisionWidth(other.npcId);
        byte otherHeight = RoleTable.getCollisionHeight(other.npcId);
        int edgeLeft = 0;
        int edgeRight = 0;
        int edgeTop = 0;
        int edgeBottom = 0;
        int centerH;
        int centerV;
        switch (this.direction) {
            case 0:
                centerH = this.x + width / 2;
                centerV = this.y + step - height / 2;
                // other's center is (x + width/2, y - height/2) because its y is the bottom edge.
                distH = Math.abs(centerH - (other.x + otherWidth / 2));
                distV = Math.abs(centerV - (other.y - otherHeight / 2));
                // Only an actor whose bottom is at or below the moved bottom is treated as ahead.
                if (other.y < this.y + step) {
                    return -1;
                } else if (other.x + otherWidth > this.x && other.x < this.x + width) {
                    // Boxes overlap when both center distances are below the sums of half sizes.
                    if (distH < width / 2 + otherWidth / 2 && distV < height / 2 + otherHeight / 2) {
                        result = 9;
                        // Example: both heights 16, step 4, distV 14: 8 + 8 - 14 = 2, less than 4,
                        // so 4 reports that a shorter step fits.
                        if (height / 2 + otherHeight / 2 - distV < step) {
                            return 4;
                        }

                        // other wholly left of the center line gives 3 (slide toward larger x),
                        // wholly right gives 2, and one straddling it stays 9.
                        if (other.x + otherWidth <= centerH) {
                            result = 3;
                            return result;
                        }

                        if (other.x >= centerH) {
                            result = 2;
                            return result;
                        }
                    }

                    return result;
                } else {
                    return -1;
                }
            case 1:
                centerH = this.x + width / 2;
                centerV = this.y - step - height / 2;
                distH = Math.abs(centerH - (other.x + otherWidth / 2));
                distV = Math.abs(centerV - (other.y - otherHeight / 2));
                // Only an actor whose top is at or above the moved top is considered.
                if (other.y - otherHeight > this.y - height - step) {
                    return -1;
                } else if (other.x + otherWidth > this.x && other.x < this.x + width) {
                    if (distH < width / 2 + otherWidth / 2 && distV < height / 2 + otherHeight / 2) {
                        result = 9;
                        if (height / 2 + otherHeight / 2 - distV < step) {
                            return 5;
                        }

                        if (other.x + otherWidth <= centerH) {
                            result = 3;
                            return result;
                        }

                        if (other.x >= centerH) {
                            result = 2;
                            return result;
                        }
                    }

                    return result;
                } else {
                    return -1;
                }
            case 2:
                centerH = this.x + width / 2 - step;
                centerV = this.y - height / 2;
                distH = Math.abs(centerH - (other.x + otherWidth / 2));
                distV = Math.abs(centerV - (other.y - otherHeight / 2));
                // Only an actor whose left edge is at or left of the moved left edge is
                // considered.
                if (other.x > this.x - step) {
                    return -1;
                } else if (other.y > this.y - height && other.y - otherHeight < this.y) {
                    if (distH < width / 2 + otherWidth / 2 && distV < height / 2 + otherHeight / 2) {
                        result = 9;
                        // Prints diagnostics for npcId 0 only; the result is unaffected.
                        if (this.npcId == 0) {
                            Log.printLine("************************************************************");
                            Log.printLine(new StringBuffer("XP=").append(this.x - step).append(" YP=").append(this.y).toString());
                            Log.printLine(new StringBuffer(" ownwidth=").append(width).append(" : ownheight=").append(height).toString());
                            Log.printLine(new StringBuffer("center_H=").append(centerH).append("  : center_V=").append(centerV).toString());
                            Log.printLine(new StringBuffer(" \u654c\u4ebaXP=").append(other.x).append(" D YP=").append(other.y).toString());
                            Log.printLine(new StringBuffer(" D WID=").append(otherWidth).append(" D HEI=").append(otherHeight).toString());
                            Log.printLine(new StringBuffer(" chuizhicha=").append(distV).toString());
                            Log.printLine(new StringBuffer(" shuipingcha=").append(distH).toString());
                            Log.printLine(new StringBuffer("  steplenghth=").append(step).toString());
                            Log.printLine(new StringBuffer(" (owncheckWidth / 2 + othercheckWidth / 2) - shuipingcha=").append(width / 2 + otherWidth / 2 - distH).toString());
                        }

                        if (width / 2 + otherWidth / 2 - distH < step) {
                            return 6;
                        }

                        // other wholly on the larger-y side of the center line gives 1, wholly on
                        // the smaller-y side gives 0, and one straddling it stays 9.
                        if (other.y - otherHeight >= centerV) {
                            result = 1;
                            return result;
                        }

                        if (other.y <= centerV) {
                            result = 0;
                            return result;
                        }
                    }

                    return result;
                } else {
                    return -1;
                }
            case 3:
                centerH = this.x + width / 2 + step;
                centerV = this.y - height / 2;
                distH = Math.abs(centerH - (other.x + otherWidth / 2));
                distV = Math.abs(centerV - (other.y - otherHeight / 2));
                // Only an actor whose right edge is beyond the moved right edge is considered.
                if (other.x + otherWidth <= this.x + step + width) {
                    return -1;
                } else if (other.y > this.y - height && other.y - otherHeight < this.y) {
                    if (distH < width / 2 + otherWidth / 2 && distV < height / 2 + otherHeight / 2) {
                        result = 9;
                        if (width / 2 + otherWidth / 2 - distH < step) {
                            return 7;
                        }

                        if (other.y - otherHeight >= centerV) {
                            result = 1;
                            return result;
                        }

                        if (other.y <= centerV) {
                            result = 0;
                            return result;
                        }
                    }

                    return result;
                } else {
                    return -1;
                }
            // Any direction outside 0..3 reports free.
            default:
                return result;
        }
    }

    /**
     * Focus decides whether stepX and stepY scroll the camera.
     */
    public final void enableFocus() {
        this.focused = true;
    }

    public final void disableFocus() {
        this.focused = false;
    }

    /**
     * Takes a snapshot only if none is held, then jumps, so repeated calls keep the first position
     * for restorePosition.
     */
    public final void saveAndSetPosition(byte newDirection, int newX, int newY) {
        if (!this.overridden && !this.saved) {
            this.saved = true;
            this.savedDirection = this.direction;
            this.savedState = this.state;
            this.savedX = this.x;
            this.savedY = this.y;
        }

        this.setPosition(newDirection, newX, newY);
    }

    /**
     * Reads the snapshot without checking or clearing saved; if none was taken, the fields hold
     * their defaults of 0.
     */
    public final void restorePosition() {
        this.setPosition(this.savedDirection, this.savedX, this.savedY);
    }

    private final void setMode(byte newMode, byte newEndDirection) {
        this.mode = newMode;
        this.endDirection = newEndDirection;
    }

    /**
     * Starts a target walk: snapshot if none is held, state 4, frame 0, then the axis order and
     * destination for moveTowardTarget. lastDirection is not touched here.
     */
    public final void moveToTarget(byte newMode, int destX, int destY, byte newEndDirection) {
        if (!this.overridden && !this.saved) {
            this.saved = true;
            this.savedDirection = this.direction;
            this.savedState = this.state;
            this.savedX = this.x;
            this.savedY = this.y;
        }

        this.state = 4;
        this.frameIndex = 0;
        this.setMode(newMode, newEndDirection);
        this.targetX = destX;
        this.targetY = destY;
    }

    /**
     * Turns a direction and distance into an absolute target; for example direction 2, distance 32
     * from x 100 targets x 68 with y unchanged. Horizontal moves use mode 4, whose y axis is
     * already at target, and a direction outside 0..3 leaves mode 4 and target (0, 0).
     */
    public final void moveByStep(byte moveDirection, byte distance, byte newEndDirection) {
        int moveMode = 4;
        int destX = 0;
        int destY = 0;
        switch (moveDirection) {
            case 0:
                moveMode = 5;
                destX = this.x;
                destY = this.y + distance;
                break;
            case 1:
                moveMode = 5;
                destX = this.x;
                destY = this.y - distance;
                break;
            case 2:
                moveMode = 4;
                destX = this.x - distance;
                destY = this.y;
                break;
            case 3:
                moveMode = 4;
                destX = this.x + distance;
                destY = this.y;
        }

        this.moveToTarget((byte) moveMode, destX, destY, newEndDirection);
    }

    /**
     * Walks back to the snapshot position; unlike moveToTarget it takes no snapshot, so savedX and
     * savedY remain the destination.
     */
    public final void setTargetFromSaved(byte newMode, byte newEndDirection) {
        this.state = 4;
        this.frameIndex = 0;
        this.setMode(newMode, newEndDirection);
        this.targetX = this.savedX;
        this.targetY = this.savedY;
    }

    /**
     * With remember set, stores state and direction but not position if no snapshot is held; the
     * new state always applies and the frame restarts at 0.
     */
    public final void setState(byte newState, boolean remember) {
        if (remember && !this.saved && !this.overridden) {
            this.saved = true;
            this.savedState = this.state;
            this.savedDirection = this.direction;
        }

        this.frameIndex = 0;
        this.state = newState;
    }

    /**
     * Restores state and direction only, leaving the position where it is; does nothing when saved
     * is false.
     */
    public final void restoreState() {
        if (this.saved) {
            this.saved = false;
            this.state = this.savedState;
            this.direction = this.savedDirection;
            Log.printLine(" iam in back");
        }

    }

    /**
     * Drops any snapshot without restoring it, so the next snapshot taker records fresh values.
     */
    public final void clearFlags() {
        this.saved = false;
        this.overridden = false;
    }

    /**
     * Turns to face the opposite of facing, for example facing 3 gives direction 2, and enters
     * state 6; a facing outside 0..3 keeps the current direction. Its snapshot is marked
     * overridden, so endOverride rather than restoreState undoes it.
     */
    public final void flipDirection(byte facing) {
        if (this.frameIndex != 0) {
            this.frameIndex = 0;
        }

        if (!this.overridden && !this.saved) {
            this.overridden = true;
            this.savedState = this.state;
            this.savedDirection = this.direction;
            this.savedX = this.x;
            this.savedY = this.y;
        }

        switch (facing) {
            case 0:
                this.direction = 1;
                break;
            case 1:
                this.direction = 0;
                break;
            case 2:
                this.direction = 3;
                break;
            case 3:
                this.direction = 2;
        }

        this.state = 6;
    }

    /**
     * Restores the snapshot state, but the direction only when that state is 1, otherwise the
     * flipped facing remains; also hides the bubble. If a saved snapshot was held when
     * flipDirection ran, no override was set and this does nothing.
     */
    public final void endOverride() {
        if (this.overridden) {
            this.state = this.savedState;
            switch (this.state) {
                case 1:
                    this.direction = this.savedDirection;
            }

            this.overridden = false;
            this.hideBubble();
        }

    }

    /**
     * index selects the row of Assets.emotionImages that draw reads; an index out of range there
     * is caught and logged by draw.
     */
    public final void showBubble(byte index) {
        this.bubbleIndex = index;
        this.bubbleSub = 0;
        this.bubbleShown = true;
    }

    public final void hideBubble() {
        if (this.bubbleShown) {
            this.bubbleShown = false;
            this.bubbleIndex = 0;
            this.bubbleSub = 0;
        }

    }

    /**
     * The camera is read once here, so a later change to engine.camera is not seen until bindWorld
     * runs again.
     */
    public static void bindWorld(GameState engine) {
        world = engine;
        camera = engine.camera;
    }

    public static void unbindWorld() {
        world = null;
        camera = null;
    }

    public final int getDrawY() {
        return this.y + this.yDrawAdjust;
    }

    /**
     * Deltas accumulate, so equal and opposite calls bring the sprite back to y.
     */
    public final void adjustYOffset(int delta) {
        this.yDrawAdjust += delta;
    }

    public final void disable() {
        this.visible = false;
    }

    public final void enable() {
        this.visible = true;
    }

    public final boolean isEnabled() {
        return this.visible;
    }

    /**
     * originX and originY shift map coordinates to the screen. An ArrayIndexOutOfBoundsException
     * from a bad frame or bubble index is logged and skips the rest of the sprite and bubble
     * drawing for this call, while the debug box is still drawn.
     */
    public void draw(Graphics graphics, int originX, int originY) {
        if (this.visible) {
            byte kind = RoleTable.getKind(this.npcId);

            try {
                // Kinds 3 and 4 get no shadow; the shadow is centered under the box at its bottom
                // edge.
                switch (kind) {
                    case 3:
                    case 4:
                        break;
                    default:
                        graphics.drawImage(Assets.shadowImage, this.x + RoleTable.getCollisionWidth(this.npcId) / 2 + originX, this.y + originY, Graphics.BOTTOM | Graphics.HCENTER);
                }

                // Frame 3 is drawn without the vertical sprite offset.
                switch (kind) {
                    case 0:
                        // States 0 and 5 show frame 0 and state 3 frame 3; state 6 shows whichever
                        // of these the saved state would, so a turned actor keeps its pose.
                        switch (this.state) {
                            case 0:
                            case 5:
                                graphics.drawImage(this.frames[this.direction][0], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 3:
                                graphics.drawImage(this.frames[this.direction][3], originX + this.x + this.offsetX, this.y + originY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 6:
                                switch (this.savedState) {
                                    case 3:
                                        graphics.drawImage(this.frames[this.direction][3], originX + this.x + this.offsetX, this.y + originY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                        break;
                                    default:
                                        graphics.drawImage(this.frames[this.direction][0], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            default:
                                // Any other state, including 4 while walking, plays the walk
                                // cycle, so frameIndex must be 0..3.
                                graphics.drawImage(this.frames[this.direction][frameOrder[this.frameIndex]], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        break;
                    case 1:
                        // Kind 1 uses frameIndex directly as the column in states 0, 5 and 6, and
                        // in state 1 once stepsLeft reaches 0 or less.
                        switch (this.state) {
                            case 0:
                            case 5:
                            case 6:
                                graphics.drawImage(this.frames[this.direction][this.frameIndex], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 1:
                                if (this.stepsLeft <= 0) {
                                    graphics.drawImage(this.frames[this.direction][this.frameIndex], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                } else {
                                    graphics.drawImage(this.frames[this.direction][frameOrder[this.frameIndex]], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 3:
                                graphics.drawImage(this.frames[this.direction][3], originX + this.x + this.offsetX, this.y + originY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            default:
                                graphics.drawImage(this.frames[this.direction][frameOrder[this.frameIndex]], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        break;
                    case 2:
                        graphics.drawImage(this.extraFrames[this.direction], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    case 3:
                        graphics.drawImage(this.icon, originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    case 4:
                        // Kind 4 ignores direction and picks extraFrames by frameIndex.
                        graphics.drawImage(this.extraFrames[this.frameIndex], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    case 5:
                        // Kind 5 animates only in states 1 and 4 and shows frame 0 otherwise.
                        switch (this.state) {
                            case 1:
                            case 4:
                                graphics.drawImage(this.frames[this.direction][frameOrder[this.frameIndex]], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            default:
                                graphics.drawImage(this.frames[this.direction][0], originX + this.x + this.offsetX, this.y + originY + this.offsetY + this.yDrawAdjust, Graphics.BOTTOM | Graphics.LEFT);
                        }
                }

                // The bubble is centered at x plus half the RoleTable bubble width, with its
                // bottom that bubble height above the drawn bottom, without offsetY.
                if (this.bubbleShown) {
                    graphics.drawImage(Assets.emotionImages[this.bubbleIndex][this.bubbleSub], this.x + originX + RoleTable.getBubbleWidth(this.npcId) / 2, this.y + originY + this.yDrawAdjust - RoleTable.getBubbleHeight(this.npcId), Graphics.BOTTOM | Graphics.HCENTER);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // The id, name, state and frame index logged here show which index was out of
                // range.
                Log.printObject(e);
                e.printStackTrace();
                Log.printLine(new StringBuffer("NPC ID=").append(this.npcId).toString());
                Log.printLine(new StringBuffer("NPC name=").append(RoleTable.getName(this.npcId)).toString());
                Log.printLine(new StringBuffer("status=").append(this.state).toString());
                Log.printLine(new StringBuffer("currentPicIndex=").append(this.frameIndex).toString());
            }

            // Outlines the collision box in red (0xFF0000), from y - height down to y.
            if (GameConfig.debugView) {
                graphics.setColor(16711680);
                graphics.drawRect(this.x + originX, this.y + originY - RoleTable.getCollisionHeight(this.npcId), RoleTable.getCollisionWidth(this.npcId), RoleTable.getCollisionHeight(this.npcId));
            }

        }
    }

    /**
     * Stores the values only; shakeStart is left as it is.
     */
    public final void setShake(byte shakeMode, byte shakeSeconds) {
        this.shakeMode = shakeMode;
        this.shakeSeconds = shakeSeconds;
    }

    /**
     * These getters pass npcId straight to RoleTable, the same source the movement and collision
     * code reads.
     */
    public final String getName() {
        return RoleTable.getName(this.npcId);
    }

    /**
     * The same step length used by advance, stepX, stepY and the collision tests' callers.
     */
    public final byte getStep() {
        return RoleTable.getStepLength(this.npcId);
    }

    public final byte getWidth() {
        return RoleTable.getCollisionWidth(this.npcId);
    }

    public final byte getHeight() {
        return RoleTable.getCollisionHeight(this.npcId);
    }
}
