/*
 * A Label that draws one line of text character by character inside a clipped box and can scroll
 * it. setCaption stores the text and measures its width with the same per-character rule that
 * paint uses, so the end tests in update match what is drawn. update runs only while the label is
 * selected and alternates between a pause and a scrolling phase. scrollStep moves scrollX by
 * scrollSpeed in the current direction and restarts the timer that both phases share.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends Label
{

    public ScrollingText(int x, int y, int width, int height, int color, char anchor)
    {
        super(x, y, width, height, color, anchor);
    }

    /**
     * Besides laying out the label, this sets the caption from s, so text and textWidth are ready
     * before the first paint or update.
     */
    public final void setLayout(String lines[], String s, Font font, char colorCode, int left, 
            int top, int unused)
    {
        super.setLayout(lines, s, font, colorCode, left, top, unused);
        setCaption(s);
    }

    public final void setCaption(String s)
    {
        text = s;
        measureText();
    }

    // '$' starts a two-character colour code that takes no width
    private void measureText()
    {
        textWidth = 0;
        int i = 0;
        do
        {
            if(i >= text.length())
                break;
            if(text.charAt(i) == '$')
            {
                i++;
            } else
            {
                int charWidth = font.charWidth(text.charAt(i));
                // Each glyph adds its width plus 2 pixels of spacing, or 6 when the font reports a
                // width of zero or less; two 5-pixel glyphs give 14.
                textWidth += charWidth <= 0 ? 6 : charWidth + 2;
            }
            i++;
        } while(true);
    }

    public final void paint(Graphics g, int x, int y)
    {
        super.paint(g, x, y);
        if(!visible)
            return;
        int left = posX + x;
        int top = posY + y;
        // The clip keeps scrolled text inside the box, and it is still set when paint returns.
        g.setClip(left, top, width, height);
        // A negative background colour leaves the box unfilled.
        if(bgColor > -1)
        {
            g.setColor(bgColor);
            g.fillRect(left, top, width, height);
        }
        g.setFont(font);
        g.setColor(color);
        int offset = 0;
        left += marginLeft;
        top += marginTop;
        int index = 0;
        do
        {
            if(index >= text.length())
                break;
            // The character after '$' picks the colour for the rest of the text and is not drawn
            // itself.
            if(text.charAt(index) == '$')
                PayScreen.setColorFor(g, text.charAt(++index));
            else
            {
                // Each character is placed at offset plus scrollX and scrollY, using the same
                // spacing as measureText.
                g.drawChar(text.charAt(index), (left + offset) + scrollX, top + scrollY, 0);
                int charWidth = font.charWidth(text.charAt(index));
                offset += charWidth <= 0 ? 6 : charWidth + 2;
            }
            index++;
        } while(true);
    }

    public final void update()
    {
        super.update();
        if(!selected)
            return;
        // textX is the text's current left edge, taken before any step in this update, so the end
        // tests see the previous position.
        int textX = (posX + marginLeft) + scrollX;
        // Mode 0 and any unlisted mode never scroll.
        switch(scrollMode)
        {
        case 0: // '\0'
        default:
            break;

        case 1: // '\001'
            switch(state)
            {
            // State 0 is the pause. After pauseMs, the text jumps back to scrollX 0 and scrolling
            // resumes in state -1.
            case 0: // '\0'
                if(System.currentTimeMillis() - timer >= pauseMs)
                {
                    scrollX = 0;
                    state = -1;
                }
                break;

            case -1: 
                // A step happens only once delay ms have passed since the last step or the end of
                // the pause.
                if(System.currentTimeMillis() - timer >= delay)
                    scrollStep();
                boolean reachedEnd = false;
                // endMode -1 waits until the whole text has passed the left edge. endMode 0 stops
                // when the right end of a wide text comes inside the box, or when the left edge of
                // a narrow text leaves it. For example, with the box at posX 10, a width of 50 and
                // text 80 wide, scrolling stops once textX drops below -20.
                switch(endMode)
                {
                case -1: 
                    if(textX < posX - textWidth)
                        reachedEnd = true;
                    break;

                case 0: // '\0'
                    if(textWidth > width ? textX + textWidth < posX + width : textX < posX)
                        reachedEnd = true;
                    break;
                }
                if(reachedEnd)
                {
                    state = 0;
                    timer = System.currentTimeMillis();
                }
                break;
            }
            break;

        case 2: // '\002'
            switch(state)
            {
            case 0: // '\0'
                if(System.currentTimeMillis() - timer >= pauseMs)
                {
                    scrollX = 0;
                    state = -1;
                }
                break;

            case -1: 
                if(System.currentTimeMillis() - timer >= delay)
                    scrollStep();
                boolean reachedEnd = false;
                // These tests mirror mode 1 toward the right edge; endMode -1 waits until the text
                // starts beyond the right side of the box.
                switch(endMode)
                {
                case -1: 
                    if(textX > posX + width)
                        reachedEnd = true;
                    break;

                case 0: // '\0'
                    if(textWidth > width ? textX > posX : textX + textWidth > posX + width)
                        reachedEnd = true;
                    break;
                }
                if(reachedEnd)
                {
                    state = 0;
                    timer = System.currentTimeMillis();
                }
                break;
            }
            break;

        case 4: // '\004'
            switch(state)
            {
            case 0: // '\0'
                // Mode 4 bounces: each pause reverses the direction without resetting scrollX, so
                // the text swings back from where it stopped.
                if(System.currentTimeMillis() - timer >= pauseMs)
                {
                    direction = (byte)-direction;
                    state = -1;
                }
                break;

            case -1: 
                if(System.currentTimeMillis() - timer >= delay)
                    scrollStep();
                boolean reachedEnd = false;
                // The end test follows the current direction, using mode 1's rules for -1 and mode
                // 2's rules for 1.
                switch(direction)
                {
                case -1: 
                    switch(endMode)
                    {
                    case -1: 
                        if(textX + textWidth < posX)
                            reachedEnd = true;
                        break;

                    case 0: // '\0'
                        if(textWidth > width ? textX + textWidth < posX + width : textX < posX)
                            reachedEnd = true;
                        break;
                    }
                    break;

                case 1: // '\001'
                    switch(endMode)
                    {
                    case -1: 
                        if(textX > posX + width)
                            reachedEnd = true;
                        break;

                    case 0: // '\0'
                        if(textWidth > width ? textX > posX : textX + textWidth > posX + width)
                            reachedEnd = true;
                        break;
                    }
                    break;
                }
                if(reachedEnd)
                {
                    state = 0;
                    timer = System.currentTimeMillis();
                }
                break;
            }
            break;
        }
    }

    /**
     * A direction other than -1 or 1 leaves scrollX unchanged, but the timer still restarts.
     */
    private void scrollStep()
    {
        timer = System.currentTimeMillis();
        switch(direction)
        {
        case -1: 
            scrollX -= scrollSpeed;
            break;

        case 1: // '\001'
            scrollX += scrollSpeed;
            break;
        }
    }

    private String text;
    private int textWidth;
}
