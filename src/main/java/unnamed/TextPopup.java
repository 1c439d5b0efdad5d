/*
 * Shows one or more text pages in a black band across the middle of the screen. paint acts as a
 * state machine: 0 idle, 1 opening, 2 showing, 3 closing. show sizes a character grid from the
 * font, wraps the current page and starts the opening. Pages then advance on a timeout or, when no
 * timeout was given, on keyPressed. After the last page the band shrinks away, and reset clears
 * the popup and calls SceneManager.release.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPopup
{

    public TextPopup()
    {
        hasMultipleLines = false;
        timeoutMs = 0L;
        lineIndex = 0;
        lastChangeTime = 0L;
        charWidth = 0;
        gap = 1;
        padding = 4;
        charsPerLine = 0;
        linesPerScreen = 0;
        maxChars = 0;
        lineCount = 0;
        state = 0;
        slideHeight = 0;
        slideWidth = 0;
        totalHeight = 0;
        textColor = 0xffffff;
    }

    public final void show(Font font, int seconds, String texts[])
    {
        hasMultipleLines = texts.length > 1;
        lines = texts;
        this.font = font;
        timeoutMs = seconds * 1000;
        // One character's width serves as both the cell width and the line height. On a 176x208
        // screen with 12-pixel glyphs, a line holds (176-2)/13 = 13 characters and the screen
        // holds (208-8)/16 = 12 lines, so at most 156 characters.
        charWidth = this.font.charWidth('\u56FD');
        charsPerLine = (byte)((GameConfig.screenWidth - 2 * gap) / (charWidth + gap));
        linesPerScreen = (byte)((GameConfig.screenHeight - 2 * padding) / (charWidth + padding));
        maxChars = charsPerLine * linesPerScreen;
        // Uses the current lineIndex, which is 0 after construction or reset; texts must have at
        // least one entry.
        wrapText(texts[lineIndex]);
        slideHeight = 0;
        slideWidth = 0;
        totalHeight = lineCount * (charWidth + padding) + padding * 2;
        state = 1;
    }

    private void wrapText(String s)
    {
        // Text beyond one screen is cut off, and lines break every charsPerLine characters without
        // regard to words. For example, 30 characters at 13 per line make 2 full lines plus 4 left
        // over, so 3 lines and a height of 3*16+8 = 56.
        wrappedText = s.length() <= maxChars ? s : s.substring(0, maxChars);
        lineCount = (byte)(wrappedText.length() / charsPerLine);
        if(wrappedText.length() % charsPerLine > 0)
            lineCount++;
        totalHeight = lineCount * (charWidth + padding) + padding * 2;
    }

    /**
     * Advancing re-wraps the next page and restarts the timeout clock; after the last page, the
     * popup starts closing.
     */
    private void nextLine()
    {
        lineIndex++;
        if(lineIndex < lines.length)
        {
            wrapText(lines[lineIndex]);
            lastChangeTime = System.currentTimeMillis();
        } else
        {
            state = 3;
        }
    }

    private void reset()
    {
        hasMultipleLines = false;
        lines = null;
        state = 0;
        timeoutMs = 0L;
        lineIndex = 0;
        font = null;
        SceneManager.release();
        System.gc();
    }

    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.setFont(font);
        switch(state)
        {
        case 1: // '\001'
            // The opening first widens a 4-pixel bar from the centre by 32 pixels per frame until
            // it spans the screen. It then grows a centred band by 16 pixels per frame until the
            // band reaches totalHeight.
            if(slideWidth < GameConfig.screenWidth)
            {
                slideWidth += 32;
                g.fillRect((GameConfig.screenWidth - slideWidth) / 2, GameConfig.halfHeight, slideWidth, 4);
            } else
            if(slideHeight < totalHeight)
            {
                slideHeight += 16;
                g.fillRect(0, (GameConfig.screenHeight - slideHeight) / 2, GameConfig.screenWidth, slideHeight);
            } else
            {
                state = 2;
                // The timeout clock starts only once the band is fully open.
                if(timeoutMs > 0L)
                    lastChangeTime = System.currentTimeMillis();
            }
            break;

        case 2: // '\002'
            g.fillRect(0, (GameConfig.screenHeight - totalHeight) / 2, GameConfig.screenWidth, totalHeight);
            g.setColor(textColor);
            // Multi-line text is cut into slices of charsPerLine characters. Each slice is centred
            // horizontally and stacked charWidth plus padding below the previous one, and the last
            // slice takes whatever remains.
            if(lineCount != 1)
            {
                for(byte line = 0; line < lineCount; line++)
                {
                    if(wrappedText.length() - line * charsPerLine > charsPerLine)
                        g.drawString(wrappedText.substring(line * charsPerLine, line * charsPerLine + charsPerLine), GameConfig.halfWidth, ((GameConfig.screenHeight - totalHeight) / 2 + padding) + line * (charWidth + padding), Graphics.HCENTER | Graphics.TOP);
                    else
                        g.drawString(wrappedText.substring(line * charsPerLine), GameConfig.halfWidth, ((GameConfig.screenHeight - totalHeight) / 2 + padding) + line * (charWidth + padding), Graphics.HCENTER | Graphics.TOP);
                }

            } else
            {
                g.drawString(wrappedText, GameConfig.halfWidth, (GameConfig.screenHeight - totalHeight) / 2 + padding, Graphics.HCENTER | Graphics.TOP);
            }
            // A page with a timeout advances by itself once it has been shown for longer than
            // timeoutMs.
            if(timeoutMs > 0L && System.currentTimeMillis() - lastChangeTime > timeoutMs)
                if(hasMultipleLines)
                    nextLine();
                else
                    state = 3;
            break;

        case 3: // '\003'
            // The closing plays the opening in reverse, then reset returns the popup to state 0.
            if(slideHeight > 0)
            {
                slideHeight -= 16;
                g.fillRect(0, (GameConfig.screenHeight - slideHeight) / 2, GameConfig.screenWidth, slideHeight);
            } else
            if(slideWidth > 0)
            {
                slideWidth -= 32;
                g.fillRect((GameConfig.screenWidth - slideWidth) / 2, GameConfig.halfHeight, slideWidth, 4);
            } else
            {
                reset();
            }
            break;
        }
    }

    public final void keyPressed()
    {
        switch(state)
        {
        case 2: // '\002'
            // Key presses advance only pages without a timeout; timed pages ignore them.
            if(timeoutMs <= 0L)
                if(hasMultipleLines)
                    nextLine();
                else
                    state = 3;
            break;
        }
    }

    private boolean hasMultipleLines;
    private long timeoutMs;
    private String lines[];
    private int lineIndex;
    private String wrappedText;
    private long lastChangeTime;
    private Font font;
    private int charWidth;
    private int gap;
    private int padding;
    private byte charsPerLine;
    private byte linesPerScreen;
    private int maxChars;
    private byte lineCount;
    private byte state;
    private int slideHeight;
    private int slideWidth;
    private int totalHeight;
    private int textColor;
}
