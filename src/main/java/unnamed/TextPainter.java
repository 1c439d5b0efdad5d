/*
 * Draws text in three styles: a block that scrolls upward through a box with each character in a
 * fixed-width cell, a one-shot wrapped paragraph using real character widths, and a one-line
 * marquee sliding leftward. The scrolling block and the marquee keep their settings in static
 * fields, so only one of each exists at a time. Their draw methods reconfigure when handed a
 * different string. Every draw call ends by restoring the clip to the full screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPainter {
   private static int posX = 0;
   private static int posY = 0;
   private static String text = "";
   private static int width = 0;
   private static int height = 0;
   private static int scrollOffset = 0;
   private static int lineCount = 0;
   private static int charsPerLine = 0;
   private static int charIndex = 0;
   private static int lineSpacing = 0;
   private static int color;
   private static int marqueeOffset = 0;
   private static int marqueeX = 0;
   private static int marqueeY = 0;
   private static int marqueeWidth = 0;
   private static int marqueeHeight = 0;
   private static String marqueeText = "";
   private static int marqueeColor = 0;
   private static int marqueeTextWidth = 0;
   private static int savedColor = 0;

   public static void setWrappedText(String newText, int newColor, int x, int y, int w, int h, int spacing) {
      text = newText;
      color = newColor;
      posX = x;
      posY = y;
      width = w;
      height = h;
      lineSpacing = spacing;
      // Example: width 96 with cell width 12 gives 8 per line, and 20 characters give 20 / 8 + 1 =
      // 3 lines. A width below one cell makes charsPerLine 0, and the next division throws.
      charsPerLine = width / Globals.cjkCharWidth;
      lineCount = text.length() / charsPerLine + 1;
      scrollOffset = 0;
   }

   public static void paintWrapped(Graphics g) {
      drawScrollingText(g, text, color, posX, posY, width, height);
   }

   // Draws the text in fixed-width cells, scrolling it upward through the clip area.
   private static void drawScrollingText(Graphics g, String str, int textColor, int x, int y, int w, int h) {
      if (!str.equals(text)) {
         setWrappedText(str, textColor, x, y, w, h, 2);
      }

      g.setClip(x, y, w, h);
      // The block starts at the bottom edge of the box and climbs 2 per call. It restarts once it
      // has moved its full height plus the box height; for example, 3 lines, cell 12, spacing 2
      // and h 40 restart past 82.
      scrollOffset += 2;
      if (scrollOffset > lineCount * (Globals.cjkCharWidth + lineSpacing) + h) {
         scrollOffset = 0;
      }

      g.setColor(textColor);
      g.setFont(Globals.smallFont);
      int lines = lineCount;
      charIndex = -1;

      for (int row = 0; row < lines; row++) {
         for (int col = 0; col < charsPerLine; col++) {
            if (++charIndex < str.length()) {
               // A newline mid-row ends the row and adds one to the row count, so no text is lost.
               // At a row start it takes no cell, since col-- cancels the loop's increment.
               if (str.charAt(charIndex) == '\n') {
                  if (col > 0) {
                     lines++;
                     col = charsPerLine;
                  } else {
                     col--;
                  }
               } else {
                  g.drawChar(
                     str.charAt(charIndex), x + col * Globals.cjkCharWidth, y + h - scrollOffset + row * (Globals.cjkCharWidth + lineSpacing), Graphics.TOP | Graphics.LEFT
                  );
               }
            }
         }
      }

      Scene.clipToScreen(g);
   }

   public static void drawWrappedLines(Graphics g, String str, int textColor, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
      g.setColor(textColor);
      g.setFont(Globals.smallFont);
      int index = -1;
      int cursorX = 0;
      int cursorY = 4;

      while (++index < str.length()) {
         // a line break at the start of a line is skipped
         if (str.charAt(index) != '\n' || cursorX > 0) {
            if (str.charAt(index) != '\n') {
               g.drawChar(str.charAt(index), x + cursorX, y + cursorY, Graphics.TOP | Graphics.LEFT);
               // Wraps when the next position, this character's width plus 2 of spacing, would
               // reach w; rows are cjkCharWidth + 2 apart, starting 4 below y.
               if (cursorX + Globals.smallFont.charWidth(str.charAt(index)) + 2 >= w) {
                  cursorX = 0;
                  cursorY += Globals.cjkCharWidth + 2;
               } else {
                  cursorX += Globals.smallFont.charWidth(str.charAt(index)) + 2;
               }
            } else {
               cursorX = 0;
               cursorY += Globals.cjkCharWidth + 2;
            }
         }
      }

      Scene.clipToScreen(g);
   }

   public static void setMarqueeText(String newText, int newColor, int x, int y, int w, int h) {
      marqueeText = newText;
      marqueeColor = newColor;
      marqueeX = x + w;
      // Starts at the box's right edge and centres one cell height vertically; for example, y 100,
      // h 30 and cell 12 give 109.
      marqueeY = y + (h - Globals.cjkCharWidth) / 2;
      marqueeWidth = w;
      marqueeHeight = h;
      marqueeOffset = 0;
      marqueeTextWidth = Globals.smallFont.stringWidth(newText);
   }

   public static void paintMarquee(Graphics g) {
      drawMarqueeLine(g, marqueeText, marqueeColor, marqueeX, marqueeY, marqueeWidth, marqueeHeight);
   }

   public static void drawMarqueeLine(Graphics g, String str, int textColor, int x, int y, int w, int h) {
      if (!str.equals(marqueeText)) {
         setMarqueeText(str, textColor, x, y, w, h);
      }

      marqueeOffset -= 2;
      // Resets once the text has slid past the left end: w 100 and text width 60 restart when the
      // offset drops below -160, after 81 calls. Drawing uses the stored position, not the
      // arguments.
      if (marqueeOffset < -marqueeTextWidth - w) {
         marqueeOffset = 0;
      }

      savedColor = g.getColor();
      g.setColor(marqueeColor);
      g.drawString(marqueeText, marqueeX + marqueeOffset, marqueeY, Graphics.TOP | Graphics.LEFT);
      g.setColor(savedColor);
      Scene.clipToScreen(g);
   }
}
