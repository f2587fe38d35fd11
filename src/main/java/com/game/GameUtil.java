/*
 * Static helpers for a 480 by 320 game screen. They draw text in several ways (outlined strings,
 * an inline markup language, width-based wrapping, marquee and vertical auto-scroll), draw numbers
 * from digit-strip images, and write and read arrays as length-prefixed streams. They also make
 * random rolls, test rectangles and do integer trigonometry with 256 angle steps per turn and 4096
 * standing for 1.0. The scrolling helpers keep their position in static fields between frames, so
 * they expect one call per frame. Most drawing helpers reset the clip to the full screen when they
 * finish.
 */
package com.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
   public static final String[] elementNames = new String[]{"(金)", "(木)", "(水)", "(火)", "(土)"};
   private static final byte[][] permutationTables = new byte[][]{{1, 3, 2, 4}, {4, 0, 3, 2}, {3, 4, 1, 0}, {0, 2, 4, 1}, {2, 1, 0, 3}};
   /**
    * The one generator behind roll, randomInt and randomBetween.
    */
   public static final Random random = new Random();
   /**
    * Passed by updateScroll as the vertical offset of its text block; it counts down one pixel per
    * frame while the text is scrolling.
    */
   public static int scrollX = 0;
   /**
    * Frame counter for updateScroll; it starts at -1, so the first move comes on the 33rd call,
    * and after each full cycle it resets to 0.
    */
   public static int scrollDelay = -1;
   public static int frameIndex = 0;
   public static boolean paused = false;
   public static int mode = 0;
   public static boolean active = false;
   static Random auxRandom = new Random();
   public static Vector messageQueue = new Vector(1);
   /**
    * Outer and inner frame colours of drawResultPanel; they are public so callers can restyle the
    * panel.
    */
   public static int borderColor = 8872499;
   public static int highlightColor = 16777215;
   /**
    * Marquee state for drawScrollingText; a different string resets the offset to 0.
    */
   private static int scrollOffset = 0;
   private static String scrollText = "";
   /**
    * drawSprite looks up its transform index here, so that index must be 0 to 7.
    */
   public static final int[] flipTable = new int[]{0, 6, 3, 5, 2, 1, 7, 4};
   public static final int[] rotationTable = new int[]{0, 90, 180, 270, 8192, 16384, 8282, 8462};
   // Fixed-point lookup tables, 4096 stands for 1.0
   private static final short[] tangentTable = new short[]{0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095};
   /**
    * 65 entries cover a quarter turn: index 64 is 90 degrees, because a full turn is 256 steps.
    */
   private static final short[] sineFineTable = new short[]{0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096};
   /**
    * The same values as the sine table in reverse order, so the cosine of step n is read directly
    * at index n.
    */
   private static final short[] cosineTable = new short[]{4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0};

   // Markup: '&' starts a new line, "[/c=value]" sets the colour, "[/x=value]" draws rank icons
   public static int drawMarkedText(Graphics g, String text, int scrollY, int x, int y, int width, int height, int anchor) {
      // Pen position relative to the inner origin (left, top), which sits one pixel inside the
      // given box.
      int offsetX = 0;
      int left = x + 1;
      int top = y + 1;
      int offsetY = 0;
      int innerHeight = height - 2;
      // Parser state: plainText is false between '[' and ']', readingCommand is set by '/' inside
      // brackets, and readingValue is set by '='.
      boolean plainText = true;
      boolean readingCommand = false;
      boolean readingValue = false;
      g.setClip(left - 1, top - 1, width, innerHeight + 2);
      int length = text.length();
      // Measured over the whole string, markup included, so wrapping only happens when the full
      // string is wider than the box.
      int textWidth = g.getFont().stringWidth(text);
      // Markup branches set ch back to previous, so after a command the command letter stays in
      // previous until ']' acts on it.
      char previous = ' ';
      StringBuffer value = null;

      // Trace of "[/c=255]Hi": '[' clears plainText; '/' sets readingCommand; 'c' reaches default
      // and is kept as previous; '=' starts value; "255" is appended; ']' falls through with
      // previous 'c', so the colour becomes 255 and "Hi" is drawn in it.
      for(int index = 0; index < length; ++index) {
         char ch = text.charAt(index);
         switch(ch) {
         // Breaks use GameConfig.lineSpacing, while automatic wraps use the font height.
         case '&':
            offsetY += GameConfig.lineSpacing;
            offsetX = 0;
            ch = previous;
            break;
         case '/':
            if (plainText) {
               ch = previous;
            } else {
               readingCommand = true;
               ch = previous;
            }
            break;
         case '=':
            if (plainText) {
               ch = previous;
            } else {
               value = new StringBuffer();
               readingCommand = false;
               readingValue = true;
               ch = previous;
            }
            break;
         case '[':
            plainText = false;
            ch = previous;
            break;
         // Falls through on purpose so the pending command is applied as soon as its bracket
         // closes.
         case ']':
            readingValue = false;
            plainText = true;
         default:
            if (readingCommand) {
               // the command letter is kept as the previous character
               break;
            }

            if (readingValue) {
               value.append(ch);
               ch = previous;
            } else if (plainText) {
               if (value != null) {
                  switch(previous) {
                  case 'c':
                     int newColor = Integer.parseInt(value.toString());
                     g.setColor(newColor);
                     break;
                  case 'x':
                     String rank = value.toString();
                     // Icons can wrap onto a new row, so the pen is moved to the end point the
                     // icon drawer returns.
                     short[] end = drawRankIcons(g, rank, scrollY, left, top, width, innerHeight, offsetX, offsetY);
                     offsetX = end[0] - left;
                     offsetY = end[1] - top;
                     // Reapplies the inner box as the clip (one pixel tighter than the first clip)
                     // before more text is drawn.
                     g.setClip(left, top, width, innerHeight);
                  }

                  value = null;
                  ch = previous;
               } else {
                  // Wraps only when this character would cross the right edge and the whole string
                  // could not fit on one line anyway.
                  if (g.getFont().charWidth(ch) + offsetX > width && textWidth > width) {
                     offsetY += g.getFont().getHeight();
                     offsetX = 0;
                  }

                  // Draws a black outline with four one-pixel offset copies, then the glyph itself
                  // in the current colour.
                  int savedColor = g.getColor();
                  g.setColor(0);
                  g.drawChar(ch, left + offsetX - 1, top + offsetY + scrollY, anchor);
                  g.drawChar(ch, left + offsetX + 1, top + offsetY + scrollY, anchor);
                  g.drawChar(ch, left + offsetX, top + offsetY + scrollY - 1, anchor);
                  g.drawChar(ch, left + offsetX, top + offsetY + scrollY + 1, anchor);
                  g.setColor(savedColor);
                  g.drawChar(ch, left + offsetX, top + offsetY + scrollY, anchor);
                  offsetX += g.getFont().charWidth(ch);
                  ch = previous;
               }
            } else {
               ch = previous;
            }
         }

         previous = ch;
      }

      g.setClip(0, 0, 480, 320);
      // Height used: for example, two '&' breaks with lineSpacing 20 and a font height of 16
      // return 56.
      return g.getFont().getHeight() + offsetY;
   }

   /**
    * Splits text into lines at '&' or when the summed character widths pass width, draws each line
    * outlined, and returns the height used at font height plus 2 per line. Only anchors 17
    * (centred on the box) and 20 (left edge) draw anything; other anchors still advance lines.
    */
   public static int layoutText(Graphics g, String text, int scrollY, int x, int y, int width, int height, int anchor, int color, int outlineColor) {
      g.setColor(16777215);
      int lineY = y;
      String line = null;
      int lineWidth = 0;
      int lineStart = 0;
      int nextY = 0;
      int lineX = x;

      for(int index = 0; index < text.length(); ++index) {
         lineWidth += g.getFont().charWidth(text.charAt(index));
         if (text.charAt(index) == '&') {
            // The line ends just before the '&', which is skipped by moving lineStart past it.
            line = text.substring(lineStart, index - 1 + 1);
            lineWidth = 0;
            lineStart = index + 1;
         } else if (lineWidth > width) {
            // Steps back so the overflowing character is read again by the loop and starts the
            // next line.
            --index;
            line = text.substring(lineStart, index + 1);
            lineWidth = 0;
            lineStart = index + 1;
         } else if (index == text.length() - 1) {
            line = text.substring(lineStart, index + 1);
            lineWidth = 0;
         }

         if (line != null) {
            g.setClip(x, y, width, height);
            switch(anchor) {
            case 17:
               lineX = x + width / 2;
               drawOutlinedText(g, line, lineX, lineY + scrollY, anchor, color, outlineColor);
               break;
            case 20:
               drawOutlinedText(g, line, lineX, lineY + scrollY, anchor, color, outlineColor);
            }

            nextY = g.getFont().getHeight() + 2 + lineY;
            g.setClip(0, 0, 480, 320);
            line = null;
            lineY = nextY;
         }
      }

      return nextY - y;
   }

   /**
    * rect holds x, y, width, height in that order.
    */
   public static int layoutTextInRect(Graphics g, String text, int scrollY, short[] rect, int anchor, int color, int outlineColor) {
      return layoutText(g, text, scrollY, rect[0], rect[1], rect[2], rect[3], anchor, color, outlineColor);
   }

   // Reads a big-endian value of the given byte size, sign-extended for sizes 1 and 2
   public static final int readPacked(byte[] data, int offset, int size) {
      int result = 0;

      // Big-endian: the bytes 0x01 0x02 with size 2 give 0x0102, which is 258. Size 1 with 0xFF
      // gives -1 after the cast below.
      for(int index = size - 1; index >= 0; --index) {
         int shift = size - index - 1 << 3;
         result |= (255 & data[offset + index]) << shift;
      }

      switch(size) {
      case 1:
         result = (byte)result;
         break;
      case 2:
         result = (short)result;
      }

      return result;
   }

   /**
    * Loads from "/bin/<name>.png" and returns null on any failure instead of throwing.
    */
   public static final Image loadImage(String name) {
      Image image = null;

      try {
         image = Image.createImage("/bin/" + name + ".png");
      } catch (Exception e) {
      }

      return image;
   }

   /**
    * The PNG's n frames, side by side, cut apart. Integer division drops leftover columns when the
    * width is not a multiple of n.
    */
   static Image[] loadImageStrip(String name, int n) {
      Image sheet = loadImage(name);
      Image[] frames = new Image[n];
      for(int i = 0; i < n; ++i) {
         // Frame i starts at width*i/n; for a 100-pixel sheet with n = 3, frames start at 0, 33
         // and 66 and each is 33 wide.
         frames[i] = Image.createImage(sheet, sheet.getWidth() * i / n, 0, sheet.getWidth() / n, sheet.getHeight(), 0);
      }

      return frames;
   }

   public static final void fillRectWithColor(Graphics g, int x, int y, int width, int height, int color) {
      int savedColor = g.getColor();
      g.setColor(color);
      g.fillRect(x, y, width, height);
      g.setColor(savedColor);
   }

   /**
    * Marquee that moves 6 pixels left per call; the width is measured with GameConfig.smallFont
    * whatever font g holds.
    */
   public static final void drawScrollingText(Graphics g, String text, int x, int y, int width, int height) {
      if (text != null && text != "") {
         if (!scrollText.equals(text)) {
            scrollOffset = 0;
            scrollText = text;
         }

         g.setClip(x, y, width - 3, height);
         g.drawString(text, x - scrollOffset, y, 20);
         scrollOffset += 6;
         // Once the text has fully left, the offset jumps to -width so it re-enters from the right
         // edge. For text 60 wide, the offsets run 0, 6, ..., 60, then -width.
         if (scrollOffset > GameConfig.smallFont.stringWidth(text)) {
            scrollOffset = -width;
         }

         g.setClip(0, 0, 480, 320);
      }

   }

   public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
      int savedColor = g.getColor();
      // 65 is the MIDP BASELINE|HCENTER anchor; GameConfig.baseline shifts the y value for it.
      if (anchor == 65) {
         y += GameConfig.baseline;
      }

      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
      g.setColor(savedColor);
   }

   /**
    * Fills a 460 by 106 panel at (10, 106), wraps the message inside it, and draws a two-colour
    * double border. Optional labels sit on the panel's bottom edge, y 212, with bottom-left (36)
    * and bottom-right (40) anchors.
    */
   public static final void drawResultPanel(Graphics g, String message, String leftLabel, String rightLabel, int color, int outlineColor) {
      g.setClip(0, 0, 480, 320);
      fillRectAt(g, 10, 106, 460, 106, -3230100);
      TextRenderer.drawWrappedText(g, message, 0, 10, 116, 460, 116, 17, color, outlineColor);
      g.setColor(borderColor);
      g.drawRect(10, 106, 460, 106);
      g.setColor(highlightColor);
      g.drawRect(11, 107, 458, 104);
      if (leftLabel != null) {
         drawCenteredText(g, leftLabel, 15, 212, 36, color, outlineColor);
      }

      if (rightLabel != null) {
         drawCenteredText(g, rightLabel, 465, 212, 40, color, outlineColor);
      }

   }

   /**
    * Wraps by a fixed character count taken from the width of 'a', not by measuring the text. The
    * first line is indented by two spaces and holds two fewer characters.
    */
   public static void drawParagraph(Graphics g, String text, Font font, int color, int width, int x, int y, int anchor) {
      g.setFont(font);
      g.setColor(color);
      int charsPerLine = width / font.charWidth('a');
      // For 10 characters per line and a 15-character text, this gives 17/10+1 = 2 lines: "  "
      // plus characters 0 to 7, then characters 8 to 14.
      String[] lines = new String[(text.length() + 2) / charsPerLine + 1];

      for(int index = 0; index < lines.length; ++index) {
         if (index == 0) {
            if (text.length() < charsPerLine - 2) {
               lines[index] = "  " + text;
            } else {
               lines[index] = "  " + text.substring(0, charsPerLine - 2);
            }
         } else if (text.length() < (1 + index) * charsPerLine - 2) {
            lines[index] = text.substring(index * charsPerLine - 2, text.length());
         } else {
            lines[index] = text.substring(index * charsPerLine - 2, (1 + index) * charsPerLine - 2);
         }

         g.drawString(lines[index], x, font.getHeight() * index + y, anchor);
      }

   }

   /**
    * Draws the text each frame at the current scrollX, then advances the scroll only when the text
    * is at least as tall as the box.
    */
   public static void updateScroll(Graphics g, String text, short[] rect, int anchor, int color, int outlineColor) {
      int textHeight = layoutTextInRect(g, text, scrollX, rect, anchor, color, outlineColor);
      if (textHeight >= rect[3]) {
         if (scrollDelay++ > 30) {
            --scrollX;
            // After the text has moved a full textHeight above the box, it restarts from the
            // bottom edge; reaching 0 again resets scrollDelay, which pauses it for 31 calls.
            if (scrollX < -textHeight) {
               scrollX = rect[3];
            }

            if (scrollX == 0) {
               scrollDelay = 0;
            }
         }
      } else {
         scrollX = 0;
      }

   }

   public static final void drawSprite(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int transform) {
      g.drawRegion(image, srcX, srcY, width, height, flipTable[transform], destX, destY, anchor);
   }

   public static final void drawSpriteScaled(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int transform, float scale, float angle) {
      g.drawRegion(image, srcX, srcY, width, height, flipTable[transform], destX, destY, anchor, scale, angle);
   }

   /**
    * layout holds mode, x, y, width. Mode 1 draws left to right from x; any other mode
    * right-aligns so the last digit ends at x + width.
    */
   public static final void drawNumberLeft(Graphics g, Image digits, String text, int[] layout) {
      int digitWidth = digits.getWidth() / 10;
      int digitHeight = digits.getHeight();
      int startX = layout[1];
      int startY;
      if (layout[0] == 1) {
         startY = layout[2];
      } else {
         startX += layout[3];
         startY = layout[2];
      }

      for(int index = 0; index < text.length(); ++index) {
         int frame;
         switch(text.charAt(index)) {
         case '-':
            frame = 10;
            break;
         default:
            frame = text.charAt(index) - 48;
         }

         // Right-aligned example: "12" with digitWidth 8, x 100 and width 40 puts '1' at 124 and
         // '2' at 132.
         drawSprite(g, digits, frame * digitWidth, 0, digitWidth, digitHeight, layout[0] == 1 ? startX + index * digitWidth : startX - (text.length() - index) * digitWidth, startY, 20, 0);
      }

   }

   /**
    * Writes an int count followed by the bytes; readBytes reads the same layout.
    */
   public static final void writeBytes(byte[] data, DataOutputStream stream) throws IOException {
      int length = data.length;
      stream.writeInt(length);

      for(int index = 0; index < length; ++index) {
         stream.writeByte(data[index]);
      }

   }

   /**
    * The count is written as a short, so arrays longer than 32767 cannot be read back by readInts,
    * which reads the count as a negative number.
    */
   public static final void writeInts(int[] data, DataOutputStream stream) throws IOException {
      int length = data.length;
      stream.writeShort(length);

      for(int index = 0; index < length; ++index) {
         stream.writeInt(data[index]);
      }

   }

   /**
    * Treats rect as two corners (x1, y1, x2, y2) and moves both; a null rect is ignored.
    */
   public static void offsetRect(short[] rect, int dx, int dy) {
      if (rect != null) {
         rect[0] += dx;
         rect[1] += dy;
         rect[2] += dx;
         rect[3] += dy;
      }

   }

   /**
    * Short count followed by the values, matching readShorts.
    */
   public static final void writeShorts(short[] data, DataOutputStream stream) throws IOException {
      int length = data.length;
      stream.writeShort(length);

      for(int index = 0; index < length; ++index) {
         stream.writeShort(data[index]);
      }

   }

   /**
    * Outer short count, then each row as its own short count and values, matching readShortArrays.
    */
   public static final void writeShortArrays(short[][] data, DataOutputStream stream) throws IOException {
      int length = data.length;
      stream.writeShort(length);

      for(int index = 0; index < length; ++index) {
         stream.writeShort(data[index].length);

         for(int inner = 0; inner < data[index].length; ++inner) {
            stream.writeShort(data[index][inner]);
         }
      }

   }

   public static final boolean rollPercent(int chance) {
      return roll(chance, 100);
   }

   /**
    * A chance of 0 or less always fails, and a chance of range or more always succeeds; otherwise
    * it draws a value in [0, range) and compares it with the chance.
    */
   public static final boolean roll(int chance, int range) {
      boolean success = false;
      if (chance > 0) {
         if (chance >= range) {
            success = true;
         } else if (Math.abs(random.nextInt()) % range <= chance) {
            success = true;
         }
      }

      return success;
   }

   // Whether the point lies between the two corners, in any corner order
   public static final boolean inRect(int px, int py, int x1, int y1, int x2, int y2) {
      // Edges count as inside.
      return (x1 > x2 ? px <= x1 && px >= x2 : px >= x1 && px <= x2)
            && (y1 > y2 ? py <= y1 && py >= y2 : py >= y1 && py <= y2);
   }

   /**
    * box holds x, y, width, height; the far edge is inclusive, so {0,0,10,10} contains (10,10).
    */
   public static boolean pointInSizedBox(int px, int py, short[] box) {
      return inRect(px, py, box[0], box[1], box[0] + box[2], box[1] + box[3]);
   }

   /**
    * Both rectangles are in corner form (x1, y1, x2, y2). Shared edges count as overlap, and a
    * null argument gives false.
    */
   public static final boolean rectsOverlap(short[] first, short[] second) {
      boolean overlap = true;
      if (first != null && second != null) {
         if (first[0] > second[2] || second[0] > first[2] || first[1] > second[3] || second[1] > first[3]) {
            overlap = false;
         }
      } else {
         overlap = false;
      }

      return overlap;
   }

   /**
    * Reads the layout written by writeBytes: an int count, then the bytes.
    */
   public static final byte[] readBytes(DataInputStream stream) throws IOException {
      byte[] data = new byte[stream.readInt()];

      for(int index = 0; index < data.length; ++index) {
         data[index] = stream.readByte();
      }

      return data;
   }

   // Draws one icon per rank step ('E' one up to 'S' six) from x + offsetX; returns the x after the icons and the last line's y
   public static short[] drawRankIcons(Graphics g, String rank, int scrollY, int x, int y, int width, int height, int offsetX, int offsetY) {
      short[] end = new short[2];
      int count = 0;
      // Only a single-letter rank draws icons; any other string or letter gives a count of 0.
      switch(rank.length() == 1 ? rank.charAt(0) : 'Z') {
      case 'A':
         count = 5;
         break;
      case 'B':
         count = 4;
         break;
      case 'C':
         count = 3;
         break;
      case 'D':
         count = 2;
         break;
      case 'E':
         count = 1;
         break;
      case 'S':
         count = 6;
         break;
      default:
         break;
      }

      int frame = 0;
      // Switches between icon frames 0 and 1 every five ticks of CGame.frameCounter, which makes
      // the icons blink.
      if (CGame.frameCounter % 10 < 5) {
         frame = 1;
      }

      int startX = x + offsetX;
      int iconY = y + offsetY + 5;

      for(int index = 0; index < count; ++index) {
         int iconX = index * 9 + startX;
         // Each icon that would start at or past the right edge is drawn at x and moves iconY down
         // by half a font height.
         if (iconX >= x + width) {
            iconY += g.getFont().getHeight() >> 1;
            iconX = x;
         }

         // Icons are drawn only when they lie strictly inside the box's vertical bounds after
         // scrolling.
         if (iconY + scrollY < y + height && iconY + scrollY > y) {
            IconPainter.drawRankIcon(g, frame, iconX, iconY + scrollY);
         }
      }

      // The returned x is count*9 past the start, whether or not any icons wrapped.
      end[0] = (short)(startX + count * 9);
      end[1] = (short)iconY;
      return end;
   }

   /**
    * For a positive bound, gives a value in [0, bound); a bound of 0 gives 0.
    */
   public static final int randomInt(int bound) {
      return bound == 0 ? 0 : Math.abs(random.nextInt()) % bound;
   }

   /**
    * Gives a value in [min, max); when min equals max, it returns min.
    */
   public static final int randomBetween(int min, int max) {
      return randomInt(max - min) + min;
   }

   public static final void fillRectAt(Graphics g, int x, int y, int width, int height, int color) {
      int savedColor = g.getColor();
      g.setColor(color);
      g.fillRect(x, y, width, height);
      g.setColor(savedColor);
   }

   /**
    * An x of -1 centres the text across the 480-pixel screen using smallFont widths. A negative
    * outlineColor skips the outline. The last colour set stays on g.
    */
   public static void drawCenteredText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
      if (x == -1) {
         x = (480 - GameConfig.smallFont.stringWidth(text)) / 2;
      }

      if (outlineColor >= 0) {
         g.setColor(outlineColor);
         g.drawString(text, x + 1, y, anchor);
         g.drawString(text, x - 1, y, anchor);
         g.drawString(text, x, y + 1, anchor);
         g.drawString(text, x, y - 1, anchor);
      }

      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Right-aligns the text at layout[1] + layout[3]. Each digit is drawn by clipping to a single
    * cell and shifting the whole strip left so that its frame falls inside the clip.
    */
   public static final void drawNumberRight(Graphics g, Image digits, String text, int[] layout) {
      int digitWidth = digits.getWidth() / 10;
      int digitHeight = digits.getHeight();
      int right = layout[1] + layout[3];
      int top = layout[2];

      for(int index = text.length() - 1; index >= 0; --index) {
         int frame;
         switch(text.charAt(index)) {
         case '-':
            frame = 10;
            break;
         case '/':
            frame = 10;
            break;
         default:
            frame = text.charAt(index) - 48;
         }

         int digitX;
         // A layout[0] of 0 steps by the digit width; any other value is used as the spacing. For
         // "12" with width 8 and a right edge at 140, '2' lands at 133 and '1' at 125.
         if (layout[0] == 0) {
            digitX = right - (text.length() - index) * digitWidth + 1;
         } else {
            digitX = right - (text.length() - index) * layout[0] + 1;
         }

         g.setClip(digitX, top, digitWidth, digitHeight);
         g.drawImage(digits, digitX - frame * digitWidth, top, 20);
      }

      g.setClip(0, 0, 480, 320);
   }

   /**
    * box holds two corners, unlike pointInSizedBox, whose box holds a size.
    */
   public static boolean pointInBox(int px, int py, short[] box) {
      return inRect(px, py, box[0], box[1], box[2], box[3]);
   }

   /**
    * Reads a short count, then the values, as written by writeShorts.
    */
   public static final short[] readShorts(DataInputStream stream) throws IOException {
      short length = stream.readShort();
      short[] data = new short[length];

      for(int index = 0; index < length; ++index) {
         data[index] = stream.readShort();
      }

      return data;
   }

   /**
    * Integer Newton iteration that starts from the value itself and stops when the estimate stops
    * shrinking. For 10 it goes 10, 5, 3, 3 and returns 3. Zero and negative inputs return 0.
    */
   public static final int isqrt(int value) {
      if (value > 0) {
         int previous = value;
         int estimate = value;

         do {
            previous = estimate;
            estimate = (estimate + value / estimate) / 2;
         } while(estimate < previous && estimate > 0);

         return estimate;
      } else {
         return 0;
      }
   }

   // Angle of the vector (dx, dy) with 256 steps per full turn
   public static final int atan2Angle(int dx, int dy) {
      if (dx == 0 && dy == 0) {
         return 0;
      } else {
         int absX;
         if (dx < 0) {
            absX = -dx;
         } else {
            absX = dx;
         }

         int absY;
         if (dy < 0) {
            absY = -dy;
         } else {
            absY = dy;
         }

         int angle;
         // The smaller axis over the larger, times 4096, indexes the 33-entry tangent table for
         // the first eighth of a turn; the steep case is mirrored from 64, a quarter turn.
         if (absX >= absY) {
            angle = findNearestIndex((absY << 12) / absX);
         } else {
            angle = 64 - findNearestIndex((absX << 12) / absY);
         }

         // Maps the octant result onto the full circle. For example, (10, 10) gives 32, (-10, 10)
         // gives 96, (10, -10) gives 224 and (0, 5) gives 64.
         if (dx >= 0) {
            if (dy < 0) {
               angle = 256 - angle;
            }
         } else if (dy >= 0) {
            angle = 128 - angle;
         } else {
            angle += 128;
         }

         return angle;
      }
   }

   /**
    * The strip has 11 frames, and '%', '-' and '/' all use frame 10. Modes for layout[0]: 1 goes
    * left to right by digit width, 3 goes left to right by 10 pixels, 2 right-aligns at 10-pixel
    * steps, and other values right-align by digit width.
    */
   public static final void drawNumberCentered(Graphics g, Image digits, String text, int[] layout) {
      int digitWidth = digits.getWidth() / 11;
      int digitHeight = digits.getHeight();
      int startX = layout[1];
      int startY;
      if (layout[0] != 1 && layout[0] != 3) {
         startX += layout[3];
         startY = layout[2];
      } else {
         startY = layout[2];
      }

      for(int index = text.length() - 1; index >= 0; --index) {
         int frame;
         switch(text.charAt(index)) {
         case '%':
         case '-':
         case '/':
            frame = 10;
            break;
         default:
            frame = text.charAt(index) - 48;
         }

         drawSprite(g, digits, frame * digitWidth, 0, digitWidth, digitHeight, layout[0] == 1 ? startX + index * digitWidth : (layout[0] == 2 ? startX - (text.length() - index) * 10 : (layout[0] == 3 ? startX + index * 10 : startX - (text.length() - index) * digitWidth)), startY, 20, 0);
      }

   }

   /**
    * Reads a short count, then ints, as written by writeInts.
    */
   public static final int[] readInts(DataInputStream stream) throws IOException {
      short length = stream.readShort();
      int[] data = new int[length];

      for(int index = 0; index < length; ++index) {
         data[index] = stream.readInt();
      }

      return data;
   }

   // Binary search for the table entry closest to the given fixed-point ratio
   private static final int findNearestIndex(int value) {
      int low = 0;
      // Halves the step from 16 down to 0 over table indices 0 to 32, leaving low and high on
      // either side of the value. For 4096 the middle goes 16, 24, 28, 30, 31, so low ends at 31
      // and high at 32.
      int step = 16;
      int high = 32;
      int middle = 16;

      while(step > 0) {
         step >>= 1;
         if (tangentTable[middle] > value) {
            high = middle;
            middle -= step;
         } else {
            low = middle;
            middle += step;
         }
      }

      // Chooses the nearer neighbour: for 4096, 4095 is closer than 3899, so it returns 32.
      return tangentTable[high] - value < value - tangentTable[low] ? high : low;
   }

   /**
    * Returns length times the cosine of angle, in 256 steps per turn. The angle is folded into a
    * quarter turn, looked up, scaled down by 4096, and negated between 64 and 192. With length
    * 100, angle 32 gives 2896*100>>12 = 70, and angle 96 gives -70.
    */
   public static final int cosineScaled(int length, int angle) {
      int reduced = angle >= 128 ? 256 - angle : angle;
      if (reduced > 64) {
         reduced = 128 - reduced;
      }

      int result = cosineTable[reduced] * length >> 12;
      if (angle > 64 && angle < 192) {
         result = -result;
      }

      return result;
   }

   /**
    * Reads the nested layout written by writeShortArrays.
    */
   public static final short[][] readShortArrays(DataInputStream stream) throws IOException {
      short length = stream.readShort();
      short[][] data = new short[length][];

      for(int index = 0; index < length; ++index) {
         short innerLength = stream.readShort();
         data[index] = new short[innerLength];

         for(int inner = 0; inner < data[index].length; ++inner) {
            data[index][inner] = stream.readShort();
         }
      }

      return data;
   }

   /**
    * Uses the same folding as cosineScaled but negates only above 128. With length 100, angle 32
    * gives 70, while 160 and 224 both give -70.
    */
   public static final int sineScaled(int length, int angle) {
      int reduced = angle >= 128 ? 256 - angle : angle;
      if (reduced > 64) {
         reduced = 128 - reduced;
      }

      int result = sineFineTable[reduced] * length >> 12;
      if (angle > 128) {
         result = -result;
      }

      return result;
   }

   // Integer approximation of the length of (dx, dy)
   public static final int approxDistance(int dx, int dy) {
      if (dx < 0) {
         dx = -dx;
      }

      if (dy < 0) {
         dy = -dy;
      }

      int smaller;
      if (dx > dy) {
         smaller = dy;
      } else {
         smaller = dx;
      }

      // Sum of the axes minus about five eighths of the smaller one. For (3, 4) it returns 6; for
      // (100, 100) it returns 137, against a true length of about 141.
      return dy + dx - (smaller >> 1) - (smaller >> 2) + (smaller >> 3);
   }
}
