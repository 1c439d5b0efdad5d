package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends Label
{

    public ScrollingText(int x, int y, int width, int height, int color, char align)
    {
        super(x, y, width, height, color, align);
    }

    public final void setLayout(String lines[], String s, Font font, char align, int i, 
            int j, int k)
    {
        super.setLayout(lines, s, font, align, i, j, k);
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
                int j = font.charWidth(text.charAt(i));
                textWidth += j <= 0 ? 6 : j + 2;
            }
            i++;
        } while(true);
    }

    public final void paint(Graphics g, int i, int j)
    {
        super.paint(g, i, j);
        if(!visible)
            return;
        int left = posX + i;
        int top = posY + j;
        g.setClip(left, top, width, height);
        if(bgColor > -1)
        {
            g.setColor(bgColor);
            g.fillRect(left, top, width, height);
        }
        g.setFont(font);
        g.setColor(color);
        int offset = 0;
        left += LEFT;
        top += TOP;
        int index = 0;
        do
        {
            if(index >= text.length())
                break;
            if(text.charAt(index) == '$')
                PayScreen.setColorFor(g, text.charAt(++index));
            else
            {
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
        int i = (posX + LEFT) + scrollX;
        switch(align)
        {
        case 0: // '\0'
        default:
            break;

        case 1: // '\001'
            switch(state)
            {
            case 0: // '\0'
                if(System.currentTimeMillis() - timer >= frames)
                {
                    scrollX = 0;
                    state = -1;
                }
                break;

            case -1: 
                if(System.currentTimeMillis() - timer >= delay)
                    scrollStep();
                boolean reachedEnd = false;
                switch(padding)
                {
                case -1: 
                    if(i < posX - textWidth)
                        reachedEnd = true;
                    break;

                case 0: // '\0'
                    if(textWidth > width ? i + textWidth < posX + width : i < posX)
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
                if(System.currentTimeMillis() - timer >= frames)
                {
                    scrollX = 0;
                    state = -1;
                }
                break;

            case -1: 
                if(System.currentTimeMillis() - timer >= delay)
                    scrollStep();
                boolean reachedEnd = false;
                switch(padding)
                {
                case -1: 
                    if(i > posX + width)
                        reachedEnd = true;
                    break;

                case 0: // '\0'
                    if(textWidth > width ? i > posX : i + textWidth > posX + width)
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
                if(System.currentTimeMillis() - timer >= frames)
                {
                    direction = (byte)-direction;
                    state = -1;
                }
                break;

            case -1: 
                if(System.currentTimeMillis() - timer >= delay)
                    scrollStep();
                boolean reachedEnd = false;
                switch(direction)
                {
                case -1: 
                    switch(padding)
                    {
                    case -1: 
                        if(i + textWidth < posX)
                            reachedEnd = true;
                        break;

                    case 0: // '\0'
                        if(textWidth > width ? i + textWidth < posX + width : i < posX)
                            reachedEnd = true;
                        break;
                    }
                    break;

                case 1: // '\001'
                    switch(padding)
                    {
                    case -1: 
                        if(i > posX + width)
                            reachedEnd = true;
                        break;

                    case 0: // '\0'
                        if(textWidth > width ? i > posX : i + textWidth > posX + width)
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

    private void scrollStep()
    {
        timer = System.currentTimeMillis();
        switch(direction)
        {
        case -1: 
            scrollX -= fillMode;
            break;

        case 1: // '\001'
            scrollX += fillMode;
            break;
        }
    }

    private String text;
    private int textWidth;
}
