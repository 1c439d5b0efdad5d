package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MovingActor extends NpcActor
{

    public MovingActor(byte id)
    {
        super(id);
        timer = 0;
        marginY = 6;
    }

    public final void draw(Graphics g, int i, int j)
    {
        super.draw(g, i, j);
        if(GameConfig.debugView && visible)
            drawMarker(g, i, j);
    }

    private void drawMarker(Graphics g, int i, int j)
    {
        g.fillRect(drawX + i, drawY + j, 2, 2);
    }

    public final void stepX()
    {
        if(!visible)
            return;
        if(timer-- == 0 && state == 7)
        {
            state = 0;
            frameIndex = 0;
        }
        byte moveType = RoleTable.getStatA(npcId);
        byte animDelay = RoleTable.getStatF(npcId);
        move:
        switch(moveType)
        {
        case 0: // '\0'
            switch(state)
            {
            case 4: // '\004'
                if(moveTowardTarget())
                {
                    direction = subMode;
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
                if(--spawnIndex <= 0)
                {
                    frameIndex = ++frameIndex >= frameOrder.length ? 0 : frameIndex;
                    spawnIndex = animDelay;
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
                    if(--spawnIndex <= 0)
                    {
                        frameIndex = --frameIndex <= 3 ? 5 : frameIndex;
                        spawnIndex = animDelay;
                    }
                } else
                {
                    frameIndex = --frameIndex <= 3 ? 5 : frameIndex;
                }
                break move;

            case 4: // '\004'
                if(moveTowardTarget())
                {
                    direction = subMode;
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
                if(--spawnIndex <= 0)
                {
                    frameIndex = ++frameIndex >= frameOrder.length ? 0 : frameIndex;
                    spawnIndex = animDelay;
                }
            } else
            {
                frameIndex = ++frameIndex >= frameOrder.length ? 0 : frameIndex;
            }
            break;
        }
        if(bubbleShown && GameCanvas.frameCounter % 2 == 0)
            bubbleSub = ++bubbleSub >= 4 ? 0 : bubbleSub;
        switch(hintA)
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
        if(hintA > -1)
        {
            if(lastTick < 0L)
                lastTick = System.currentTimeMillis();
            else
            if(System.currentTimeMillis() - lastTick >= hintB * 1000)
            {
                GameState.resumeGame();
                hintA = -1;
                offsetX = 0;
                offsetY = -4;
                lastTick = -1L;
                hintB = -1;
            }
        }
    }

    public final void stepY()
    {
        switch(direction)
        {
        case 0: // '\0'
            drawX = x + RoleTable.getStatE2(npcId) / 2;
            drawY = y + marginY;
            break;

        case 1: // '\001'
            drawX = x + RoleTable.getStatE2(npcId) / 2;
            drawY = (y - RoleTable.getStatG(npcId)) - marginY;
            break;

        case 2: // '\002'
            drawX = x - marginY;
            drawY = y - RoleTable.getStatG(npcId) / 2;
            break;

        case 3: // '\003'
            drawX = (x + RoleTable.getStatE2(npcId)) + marginY;
            drawY = y - RoleTable.getStatG(npcId) / 2;
            break;
        }
    }

    public final boolean isAtPosition(byte row, byte col)
    {
        if(drawX / 16 == col && drawY / 16 == row)
            return true;
        else
            return false;
    }

    public final boolean collidesWith(NpcActor other)
    {
        if(drawX >= other.x && drawX <= other.x + RoleTable.getStatE2(other.npcId) && drawY <= other.y && drawY >= other.y - RoleTable.getStatG(other.npcId))
            return true;
        else
            return false;
    }

    public final boolean isInside(Collision box)
    {
        if(drawX >= box.x && drawX <= box.x + box.width && drawY >= box.y && drawY <= box.y + box.height)
            return true;
        else
            return false;
    }

    public byte timer;
    public int drawX;
    public int drawY;
    public byte marginY;
}
