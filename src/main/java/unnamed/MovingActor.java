/*
 * Drives an NPC whose movement kind comes from RoleTable. Each update counts down a state timer,
 * walks toward a target while in state 4, advances walk or idle frames, cycles a speech-bubble
 * frame and applies a timed shake offset. The actor also keeps a probe point frontDistance pixels
 * ahead of its collision box in the facing direction. The tile, actor and box tests read that
 * point as updateFrontPoint last set it, so updateFrontPoint needs to run after a move or turn.
 * When a walk ends or a shake runs out, the game is resumed through GameState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MovingActor extends NpcActor
{

    public MovingActor(byte id)
    {
        super(id);
        timer = 0;
        frontDistance = 6;
    }

    public final void draw(Graphics g, int originX, int originY)
    {
        super.draw(g, originX, originY);
        if(GameConfig.debugView && visible)
            drawMarker(g, originX, originY);
    }

    private void drawMarker(Graphics g, int originX, int originY)
    {
        g.fillRect(frontX + originX, frontY + originY, 2, 2);
    }

    public final void update()
    {
        if(!visible)
            return;
        // timer is decremented on every visible update, whatever the state. State 7 therefore
        // returns to idle on the update that takes timer from 0 to -1; because timer is a byte, it
        // wraps from -128 to 127.
        if(timer-- == 0 && state == 7)
        {
            state = 0;
            frameIndex = 0;
        }
        byte moveType = RoleTable.getKind(npcId);
        byte animDelay = RoleTable.getAnimDelay(npcId);
        // The labelled break lets a state skip the frame advance below. States 4 and 7 fall
        // through to it; any other state keeps its current frame.
        move:
        switch(moveType)
        {
        case 0: // '\0'
            switch(state)
            {
            case 4: // '\004'
                // On arrival the actor turns to endDirection, returns to state 0, sets
                // lastDirection to -1 and resumes the game.
                if(moveTowardTarget())
                {
                    direction = endDirection;
                    state = 0;
                    lastDirection = -1;
                    GameState.resumeGame();
                    if(frameIndex != 0)
                        frameIndex = 0;
                }
                break;

            case 7: // '\007'
                break;

            default:
                break move;
            }
            // With a delay above 1, animTimer counts down to pace the frames; a delay of 3
            // advances every third update. Otherwise the frame steps on every update. Either way
            // the frame wraps to 0 at the end of frameOrder.
            if(animDelay > 1)
            {
                if(--animTimer <= 0)
                {
                    frameIndex = ++frameIndex >= frameOrder.length ? 0 : frameIndex;
                    animTimer = animDelay;
                }
            } else
            {
                frameIndex = ++frameIndex >= frameOrder.length ? 0 : frameIndex;
            }
            break;

        case 1: // '\001'
            switch(state)
            {
            case 0: // '\0'
                if(animDelay > 1)
                {
                    if(--animTimer <= 0)
                    {
                        // Idle for this kind counts down and jumps back to 5 at 3 or below, so it
                        // alternates between frames 5 and 4. From frame 0, the first step gives -1
                        // and resets to 5.
                        frameIndex = --frameIndex <= 3 ? 5 : frameIndex;
                        animTimer = animDelay;
                    }
                } else
                {
                    frameIndex = --frameIndex <= 3 ? 5 : frameIndex;
                }
                break move;

            case 4: // '\004'
                if(moveTowardTarget())
                {
                    direction = endDirection;
                    state = 0;
                    lastDirection = -1;
                    GameState.resumeGame();
                    if(frameIndex != 0)
                        frameIndex = 0;
                }
                break;

            case 7: // '\007'
                break;

            default:
                break move;
            }
            if(animDelay > 1)
            {
                if(--animTimer <= 0)
                {
                    frameIndex = ++frameIndex >= frameOrder.length ? 0 : frameIndex;
                    animTimer = animDelay;
                }
            } else
            {
                frameIndex = ++frameIndex >= frameOrder.length ? 0 : frameIndex;
            }
            break;
        }
        // The bubble sub-frame cycles from 0 to 3 and steps only on even frame counts.
        if(bubbleShown && GameCanvas.frameCounter % 2 == 0)
            bubbleSub = ++bubbleSub >= 4 ? 0 : bubbleSub;
        // Modes 0 and 1 jitter vertically by 4 pixels on alternate frames, and modes 2 and 3
        // jitter horizontally. Modes 4 and 5 move one axis per frame in a four-step cycle. A
        // negative mode applies no shake.
        switch(shakeMode)
        {
        case 0: // '\0'
        case 1: // '\001'
            offsetY = GameCanvas.frameCounter % 2 != 0 ? (byte)-4 : (byte)4;
            break;

        case 2: // '\002'
        case 3: // '\003'
            offsetX = GameCanvas.frameCounter % 2 != 0 ? (byte)-4 : (byte)4;
            break;

        case 4: // '\004'
        case 5: // '\005'
            switch(GameCanvas.frameCounter % 4)
            {
            case 0: // '\0'
                offsetY = 4;
                break;

            case 1: // '\001'
                offsetX = 4;
                break;

            case 2: // '\002'
                offsetY = -4;
                break;

            case 3: // '\003'
                offsetX = -4;
                break;
            }
            break;
        }
        if(shakeMode > -1)
        {
            // The first shaking update records the start time. Once shakeSeconds have elapsed, the
            // shake is cleared, the offsets are set to 0 and -4, and the game resumes.
            if(shakeStart < 0L)
                shakeStart = System.currentTimeMillis();
            else
            if(System.currentTimeMillis() - shakeStart >= shakeSeconds * 1000)
            {
                GameState.resumeGame();
                shakeMode = -1;
                offsetX = 0;
                offsetY = -4;
                shakeStart = -1L;
                shakeSeconds = -1;
            }
        }
    }

    /**
     * Here x and y act as the bottom-left corner of the collision box: direction 0 probes below
     * it, 1 above, 2 left and 3 right. For example, x 32, y 64, a 16x24 box, distance 6 and
     * direction 3 give the point (54, 52).
     */
    public final void updateFrontPoint()
    {
        switch(direction)
        {
        case 0: // '\0'
            frontX = x + RoleTable.getCollisionWidth(npcId) / 2;
            frontY = y + frontDistance;
            break;

        case 1: // '\001'
            frontX = x + RoleTable.getCollisionWidth(npcId) / 2;
            frontY = (y - RoleTable.getCollisionHeight(npcId)) - frontDistance;
            break;

        case 2: // '\002'
            frontX = x - frontDistance;
            frontY = y - RoleTable.getCollisionHeight(npcId) / 2;
            break;

        case 3: // '\003'
            frontX = (x + RoleTable.getCollisionWidth(npcId)) + frontDistance;
            frontY = y - RoleTable.getCollisionHeight(npcId) / 2;
            break;
        }
    }

    /**
     * Converts the probe point to 16-pixel tiles; the point (54, 52) from the example lies in
     * column 3, row 3.
     */
    public final boolean isAtPosition(byte row, byte col)
    {
        if(frontX / 16 == col && frontY / 16 == row)
            return true;
        else
            return false;
    }

    /**
     * The other actor's box runs from x to x plus width and from y minus height up to y, with the
     * edges included.
     */
    public final boolean collidesWith(NpcActor other)
    {
        if(frontX >= other.x && frontX <= other.x + RoleTable.getCollisionWidth(other.npcId) && frontY <= other.y && frontY >= other.y - RoleTable.getCollisionHeight(other.npcId))
            return true;
        else
            return false;
    }

    /**
     * Collision boxes are tested with y as the top edge, unlike actors, and points on the edges
     * count as inside.
     */
    public final boolean isInside(Collision box)
    {
        if(frontX >= box.x && frontX <= box.x + box.width && frontY >= box.y && frontY <= box.y + box.height)
            return true;
        else
            return false;
    }

    public byte timer;
    public int frontX;
    public int frontY;
    public byte frontDistance;
}
