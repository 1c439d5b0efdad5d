/*
 * A Sprite that moves through a list of frame numbers once per draw, so the animation speed
 * follows the draw rate and not a clock. The constructor parses the frame list from strings.
 * setImages supplies the image table that those numbers index; without a table, only frame value 0
 * shows the base image. When the debug view is on, draw also outlines the sprite's bounds for its
 * anchor and labels it with its type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Sprite
{

    public AnimatedSprite(byte type, int x, int y, int anchor, byte height, byte mode, 
            byte frameDelay, String frameList[], byte startFrame)
    {
        super(type, x, y, anchor, height);
        this.mode = 0;
        this.mode = mode;
        this.frameDelay = frameDelay;
        // Each string must parse as a byte; a non-numeric entry throws NumberFormatException here.
        frames = new byte[frameList.length];
        for(byte index = 0; index < frameList.length; index++)
            frames[index] = Byte.parseByte(frameList[index]);

        // The index starts one before startFrame because draw advances before it paints. For
        // example, startFrame 2 gives index 1, so with a frame delay of 1 the first draw shows
        // frames[2]. A startFrame of 0 or less starts at the last entry, so the first advance
        // wraps to 0.
        frameIndex = startFrame > 0 ? startFrame - 1 : frames.length - 1;
        animated = true;
    }

    /**
     * Sets the image field to the first entry, so the array must not be empty.
     */
    public final void setImages(Image images[])
    {
        this.images = images;
        image = this.images[0];
    }

    public final void draw(Graphics g, int originX, int originY)
    {
        if(!visible)
            return;
        // With a delay above 1, the index moves once every frameDelay draws; a delay of 3 advances
        // on the 3rd, 6th and 9th draw. A delay of 0 or 1 advances on every draw.
        if(frameDelay > 1)
        {
            tick++;
            if(tick == frameDelay)
            {
                frameIndex = frameIndex >= frames.length - 1 ? 0 : frameIndex + 1;
                tick = 0;
            }
        } else
        {
            frameIndex = frameIndex >= frames.length - 1 ? 0 : frameIndex + 1;
        }
        // With an image table, each frame number selects an image, and a negative number draws
        // nothing for that step. Without a table, only frame number 0 draws the base image and any
        // other value hides it, so a list such as 0,1 alternates between shown and hidden.
        if(images != null)
        {
            if(frames[frameIndex] > -1)
                g.drawImage(images[frames[frameIndex]], x + originX, y + originY, anchor);
        } else
        if(frames[frameIndex] == 0)
            g.drawImage(image, x + originX, y + originY, anchor);
        if(GameConfig.debugView)
        {
            // Falling back to a one-element array lets the outline code read images[0] whether or
            // not an image table was set.
            Image images[] = this.images != null ? this.images : new Image[] { image }; // 单图元素 (mode <= 1)
            g.setColor(0xffff33);
            // Each case places the outline from the anchor so that it covers where drawImage put
            // the image, and centres the type number inside it. Anchor 0 is handled like top-left;
            // anchors not listed draw nothing extra.
            switch(anchor)
            {
            case 0: // '\0'
                g.drawRect(x + originX, y + originY, images[0].getWidth() - 1, images[0].getHeight() - 1);
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX + images[0].getWidth() / 2, y + originY + images[0].getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                break;

            // For example, a 20x10 image anchored at its centre at (50,40), with a zero origin,
            // gets an outline that starts at (40,35).
            case Graphics.HCENTER | Graphics.VCENTER: // '\003'
                g.drawRect((x + originX) - images[0].getWidth() / 2, (y + originY) - images[0].getHeight() / 2, image.getWidth(), images[0].getHeight());
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX, y + originY, Graphics.BASELINE | Graphics.HCENTER);
                break;

            case Graphics.LEFT | Graphics.VCENTER: // '\006'
                g.drawRect(x + originX, (y + originY) - images[0].getHeight() / 2, images[0].getWidth(), images[0].getHeight());
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX + images[0].getWidth() / 2, y + originY, Graphics.BASELINE | Graphics.HCENTER);
                break;

            case Graphics.RIGHT | Graphics.VCENTER: // '\n'
                g.drawRect((x + originX) - images[0].getWidth(), (y + originY) - images[0].getHeight() / 2, image.getWidth(), images[0].getHeight());
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + originX) - images[0].getWidth() / 2, y + originY, Graphics.BASELINE | Graphics.HCENTER);
                break;

            case Graphics.TOP | Graphics.HCENTER: // '\021'
                g.drawRect((x + originX) - images[0].getWidth() / 2, y + originY, images[0].getWidth(), images[0].getHeight());
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX, y + originY + images[0].getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                break;

            case Graphics.TOP | Graphics.RIGHT: // '\030'
                g.drawRect((x + originX) - images[0].getWidth(), y + originY, images[0].getWidth() - 1, image.getHeight() - 1);
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + originX) - images[0].getWidth() / 2, y + originY + images[0].getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                break;

            case Graphics.BOTTOM | Graphics.HCENTER: // '!'
                g.drawRect((x + originX) - images[0].getWidth() / 2, (y + originY) - images[0].getHeight(), images[0].getWidth(), images[0].getHeight());
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX, (y + originY) - images[0].getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                break;

            case Graphics.BOTTOM | Graphics.LEFT: // '$'
                g.drawRect(x + originX, (y + originY) - images[0].getHeight(), images[0].getWidth() - 1, images[0].getHeight() - 1);
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX + images[0].getWidth() / 2, (y + originY) - images[0].getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                break;

            case Graphics.BOTTOM | Graphics.RIGHT: // '('
                g.drawRect((x + originX) - images[0].getWidth(), (y + originY) - images[0].getHeight(), images[0].getWidth() - 1, images[0].getHeight() - 1);
                g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + originX) - images[0].getWidth() / 2, (y + originY) - images[0].getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                break;
            }
        }
    }

    private Image images[];
    public byte mode;
    private byte frameDelay;
    private byte frames[];
    private int frameIndex;
    private int tick;
}
