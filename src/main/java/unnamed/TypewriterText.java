/*
 * Shows a dialog box that slides onto the screen, types its message one character at a time in
 * pages, then slides away and releases the dialog. Call start once, then update(delay) and paint
 * each frame, and finishCurrentPage when the player presses a key. State 1 or 3 slides the panel
 * in from below or above, 0 types and waits, 2 or 4 slides it out, and 5 calls
 * SceneManager.release. In the message, "$" followed by one character switches the colour, and
 * that pair takes up no cell. paint redraws the current page from its start on each frame and
 * leaves textPos just after it, and startNextPage relies on that position.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TypewriterText {
   private int originX;
   private int originY;
   private int columns;
   private int rows;
   private int boxX;
   private int boxY;
   private int boxWidth;
   private int boxHeight;
   /**
    * state is the current phase, and mode remembers which slide-in start chose so resetState can
    * pick the matching slide-out (1 leads to 2, 3 leads to 4).
    */
   private byte state = 0;
   private byte mode = 0;
   private byte stepIndex = 0;
   /**
    * Panel offset in pixels for each slide step; sliding in walks the index up toward 0 px,
    * sliding out walks it back down toward 50 px.
    */
   private byte[] slideOffsets = new byte[]{50, 30, 20, 10, 5, 2, 0};
   private String text = null;
   private Font font;
   private int charWidth = 0;
   private int charGap = 1;
   private int lineGap = 3;
   /**
    * Raw index into text, counting colour codes, where the current page begins.
    */
   private int pageStart = 0;
   /**
    * textLength counts raw characters, while totalChars counts only drawable ones.
    */
   private int textLength = 0;
   private int textPos = 0;
   private int totalChars = 0;
   /**
    * Drawable characters already shown on earlier pages.
    */
   private int pageOffset = 0;
   /**
    * Characters that fit on one page: columns * rows.
    */
   private int maxVisible = 0;
   /**
    * visibleCount is how many characters update has revealed on this page, and drawnCount is how
    * many paint actually drew.
    */
   private int visibleCount = 0;
   private int drawnCount = 0;
   private boolean waitingForInput = false;
   private byte tick = 0;
   private byte padding = 2;
   private int color = 16777215;
   /**
    * The last colour code applied; a new page starts in this colour, so a colour carries across
    * page breaks.
    */
   private int pageColor = 16777215;
   private int imageX = 0;
   private int imageY = 0;
   private Image image;
   private int imageWidth = 50;
   private int imageHeight = 50;
   /**
    * Start of the auto-advance wait, or -1 when no wait is running.
    */
   private long startTime = -1L;
   /**
    * Seconds before a finished page advances by itself; a negative value turns auto-advance off.
    */
   private byte timeoutSeconds;

   public TypewriterText() {
      this.timeoutSeconds = GameConfig.autoTalk;
   }

   /**
    * Clears the message and paging data and starts the slide-out that matches mode; any other mode
    * leaves state unchanged.
    */
   private final void resetState() {
      this.textPos = 0;
      this.pageStart = 0;
      this.visibleCount = 0;
      this.maxVisible = 0;
      this.totalChars = 0;
      this.pageOffset = 0;
      this.textLength = 0;
      this.tick = 0;
      this.color = 16777215;
      this.pageColor = 16777215;
      this.text = null;
      this.image = null;
      this.waitingForInput = false;
      this.drawnCount = 0;
      switch(this.mode) {
      case 1:
         this.state = 2;
         return;
      case 3:
         this.state = 4;
         return;
      default:
      }
   }

   /**
    * Sets pageStart from the textPos left by the last paint, which is just past the page's final
    * drawn character.
    */
   private final void startNextPage() {
      this.pageOffset = this.visibleCount + this.pageOffset;
      this.visibleCount = 0;
      this.pageStart = this.textPos;
      this.tick = 0;
      this.waitingForInput = false;
      this.color = this.pageColor;
   }

   public final void paint(Graphics g) {
      g.setFont(this.font);
      this.drawPanel(g);
      if (this.state == 0) {
         int row = 0;
         int column = 0;
         this.drawnCount = 0;
         this.textPos = this.pageStart;
         this.drawImage(g);
         g.setColor(this.color);

         // The loop counts only drawn characters; a "$" skips itself and its code character, so
         // neither uses a cell.
         for(int drawn = 0; drawn < this.visibleCount; ++this.textPos) {
            char ch;
            if((ch = this.text.charAt(this.textPos)) == 36) {
               ++this.textPos;
               this.applyColorCode(g, this.text.charAt(this.textPos));
            } else {
               // Each cell is charWidth + charGap wide and charWidth + lineGap tall; when the last
               // column is filled, drawing wraps to the next row.
               g.drawChar(ch, this.originX + column * (this.charWidth + this.charGap), this.originY + row * (this.charWidth + this.lineGap), Graphics.TOP | Graphics.LEFT);
               ++drawn;
               ++this.drawnCount;
               if(column < this.columns - 1) {
                  ++column;
               } else {
                  column = 0;
                  ++row;
               }
            }
         }

         if(this.waitingForInput) {
            // The green arrow blinks on frames 5..7 of every 8; it sits under the dialog when the
            // box is at the top (boxY 0) and at the screen bottom otherwise.
            if(GameCanvas.frameCounter % 8 > 4) {
               g.setColor(65280);
               switch(this.boxY) {
               case 0:
                  g.fillTriangle(GameConfig.screenWidth - 11, GameConfig.dialogHeight - 12, GameConfig.screenWidth - 7, GameConfig.dialogHeight - 2, GameConfig.screenWidth - 2, GameConfig.dialogHeight - 12);
                  break;
               default:
                  g.fillTriangle(GameConfig.screenWidth - 11, GameConfig.screenHeight - 12, GameConfig.screenWidth - 7, GameConfig.screenHeight - 2, GameConfig.screenWidth - 2, GameConfig.screenHeight - 12);
               }
            }
         }
      }

   }

   public final void update(int delay) {
      switch(this.state) {
      case 0:
         // tick starts at 0, so a character is revealed every delay + 1 calls; with delay 2 that
         // is every third frame.
         if(this.tick++ >= delay) {
            // Stops when the page is full or when every character of the message has been shown.
            if(this.drawnCount >= this.maxVisible) {
               this.waitingForInput = true;
            }

            if(this.drawnCount + this.pageOffset >= this.totalChars) {
               this.waitingForInput = true;
            }

            if(this.waitingForInput) {
               // The first waiting call only stamps the time; a later call advances once
               // timeoutSeconds * 1000 ms have passed.
               if(this.timeoutSeconds > -1) {
                  if(this.startTime < 0L) {
                     this.startTime = System.currentTimeMillis();
                     return;
                  }

                  if(System.currentTimeMillis() >= this.startTime + this.timeoutSeconds * 1000) {
                     this.finishCurrentPage();
                  }
               }
               break;
            }

            // For a multi-page message the count is capped at a full page and at the characters
            // still left.
            if(this.maxVisible < this.totalChars) {
               if(this.visibleCount < this.maxVisible && this.pageOffset + this.visibleCount < this.totalChars) {
                  ++this.visibleCount;
               }
            } else if(this.visibleCount < this.totalChars) {
               ++this.visibleCount;
            }

            this.tick = 0;
         }
         break;
      case 1:
         ++this.stepIndex;
         // When the slide ends, state 0 begins typing with the panel at offset 0.
         if(this.stepIndex > this.slideOffsets.length - 1) {
            this.stepIndex = (byte)(this.slideOffsets.length - 1);
            this.state = 0;
         }
         break;
      case 2:
         --this.stepIndex;
         if(this.stepIndex < 0) {
            this.stepIndex = 0;
            this.state = 5;
         }
         break;
      case 3:
         ++this.stepIndex;
         if(this.stepIndex > this.slideOffsets.length - 1) {
            this.stepIndex = (byte)(this.slideOffsets.length - 1);
            this.state = 0;
         }
         break;
      case 4:
         --this.stepIndex;
         if(this.stepIndex < 0) {
            this.stepIndex = 0;
            this.state = 5;
         }
         break;
      case 5:
         // Once slid out, the dialog is released on every further update.
         SceneManager.release();
      }

   }

   private final void setText(String newText) {
      this.text = newText;
      int count = 0;
      int index = 0;
      this.textLength = newText.length();

      // the '$' and the color code after it cancel out, so only visible characters are counted
      do {
         // The message must be non-empty, since index 0 is read before the length test. "ab$1c"
         // counts +1 +1 -1 +1 +1 = 3 drawable characters.
         if(isEscape(newText.charAt(index))) {
            --count;
         } else {
            ++count;
         }
         ++index;
      } while(index < this.textLength);

      this.totalChars = count;
   }

   // '$' introduces a one-character color code
   private static boolean isEscape(char ch) {
      if(ch == 36) {
         return true;
      } else {
         return false;
      }
   }

   private final void applyColorCode(Graphics g, char code) {
      // Storing the colour in pageColor lets the next page start in it.
      this.pageColor = ResourceIds.colorOf(code);
      g.setColor(this.pageColor);
   }

   /**
    * A box in the lower half slides up from below with the portrait on its left; a box in the
    * upper half slides down from above with the portrait on its right. setImage must run before
    * setTextArea because the text area subtracts imageWidth.
    */
   public final void start(Font newFont, int portrait, String message, int x, int y, int width, int height) {
      this.boxX = x;
      this.boxY = y;
      this.boxWidth = width;
      this.boxHeight = height;
      this.setFont(newFont);
      this.setImage(portrait, x, y, width, height);
      this.setText(message);
      if(y > GameConfig.halfHeight) {
         if(portrait > -1) {
            this.setTextArea(x + this.imageWidth + this.padding * 2, y + this.padding, width - this.imageWidth - this.padding * 3, height - this.padding * 2);
         } else {
            this.setTextArea(x + this.padding, y + this.padding, width - this.padding * 2, height - this.padding * 2);
         }

         this.state = 1;
         this.mode = 1;
      } else {
         if(portrait > -1) {
            this.setTextArea(x + this.padding, y + this.padding, width - this.imageWidth - this.padding * 3, height - this.padding * 2);
         } else {
            this.setTextArea(x + this.padding, y + this.padding, width - this.padding * 2, height - this.padding * 2);
         }

         this.state = 3;
         this.mode = 3;
      }
   }

   private void setFont(Font newFont) {
      this.font = newFont;
      // Every cell is sized from one full-width CJK glyph, so cells fit wide characters.
      this.charWidth = this.font.charWidth('\u56fd');
   }

   private void setTextArea(int x, int y, int width, int height) {
      this.originX = x;
      this.originY = y;
      // Example: width 100, charWidth 12, charGap 1 gives 100 / 13 = 7 columns, and the 9 px left
      // over shift the text 4 px to the right, plus 1 px for the gap.
      this.columns = width / (this.charWidth + this.charGap);
      this.originX += width % (this.charWidth + this.charGap) / 2;
      this.originX += this.charGap;
      // Example: height 40 with lineGap 3 gives 40 / 15 = 2 rows, and the spare 10 px move the
      // text down 5 px.
      this.rows = height / (this.charWidth + this.lineGap);
      this.originY += height % (this.charWidth + this.lineGap) / 2;
      this.maxVisible = this.columns * this.rows;
   }

   private void setImage(int portrait, int x, int y, int width, int height) {
      if(portrait > -1) {
         long imageId = ResourceIds.imageIdFor(portrait);

         try {
            if(y > GameConfig.halfHeight) {
               this.image = Assets.getInstance().loadSingleImage("/c/1", imageId, 2);
            } else {
               this.image = Assets.getInstance().loadSingleImage("/c/1", imageId, 0);
            }
         } catch (IOException e) {
            e.printStackTrace();
            this.image = null;
         }
      } else {
         this.image = null;
      }

      if(this.image != null) {
         this.imageWidth = 50;
         this.imageHeight = 50;
      } else {
         this.imageWidth = 0;
         this.imageHeight = 0;
      }

      // Lower boxes put the portrait at the left edge and upper boxes at the right edge; it is
      // centred vertically inside the box.
      this.imageX = portrait == -1?0:(y > GameConfig.halfHeight?x + this.padding:x + width - this.padding - this.imageWidth);
      this.imageY = y + (height - this.imageHeight) / 2;
   }

   private void drawPanel(Graphics g) {
      g.setColor(16777215);
      switch(this.state) {
      case 0:
         UiRenderer.drawDarkPanel(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
         break;
      case 1:
      case 2:
         // Slide-in and slide-out from below move the panel down by the step's offset, and the
         // states from above move it up; state 5 draws no panel.
         UiRenderer.drawDarkPanel(g, this.boxX, this.boxY + this.slideOffsets[this.stepIndex], this.boxWidth, this.boxHeight);
         break;
      case 3:
      case 4:
         UiRenderer.drawDarkPanel(g, this.boxX, this.boxY - this.slideOffsets[this.stepIndex], this.boxWidth, this.boxHeight);
         break;
      default:
      }

   }

   private void drawImage(Graphics g) {
      if(this.image != null) {
         g.drawImage(this.image, this.imageX, this.imageY, 0);
      }

   }

   public final void finishCurrentPage() {
      if(this.state == 0) {
         // When the page is already complete, a key either ends the message, which starts the
         // slide-out, or turns to the next page, and it resets the auto-advance timer.
         if(this.waitingForInput) {
            this.startTime = -1L;
            if(this.visibleCount + this.pageOffset == this.totalChars) {
               this.resetState();
               Log.printLine("所有内容绘制完毕");
               System.gc();
            } else {
               this.startNextPage();
            }
         } else {
            // Mid-page, a key shows the rest of the page at once. For example, with totalChars 30,
            // maxVisible 14 and pageOffset 28, visibleCount becomes 2.
            if(this.maxVisible < this.totalChars) {
               if(this.visibleCount >= this.maxVisible) {
                  return;
               }

               if(this.pageOffset + this.maxVisible < this.totalChars) {
                  this.visibleCount = this.maxVisible;
               } else {
                  this.visibleCount = this.totalChars - this.pageOffset;
               }
            } else {
               this.visibleCount = this.totalChars;
            }

         }
      }
   }
}
