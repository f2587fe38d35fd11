/*
 * Draws UI cells described by tileData[row][col]; each cell supplies a rectangle, fill and border
 * colour indexes, an animation reference and text settings. drawTileFull layers the fill, then the
 * border, then the sprite, then the label. The label's text style selects wrapped, vertically
 * scrolling or sideways scrolling text. Sprites and glyph effects are drawn from animations, with
 * Sprite pointed at effects during the draw. animId, frameIndex and stateIndex are scratch statics
 * that each draw or query overwrites. The scroll fields keep one vertically scrolling label's
 * position between frames.
 */
package com.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class TileMap {

	/**
	 * Per-cell layout: 2 animation id, 3 frame, 4 state, 5 fill colour index, 6 border colour
	 * index, 9 to 12 x, y, width and height, 13 index into levelCounts, 14 text style.
	 */
	public static short[][][] tileData;

	static int animTimer;

	public static short animId;

	public static short frameIndex;

	public static short stateIndex;

	static short[][][] frameBounds;

	public static int offsetX = 0;

	public static int offsetY = 0;

	public static boolean visible = false;

	/**
	 * Only the animation count is read, to size frameBounds; the second short is skipped.
	 * CGame.loadForms gives each animation one {frame, tick} pair per part.
	 */
	private static int transparentColor = 0x00ffffff;
	static {
		// If the read fails, frameBounds stays null, and both drawAnim's frame-bounds path and
		// isEmptyFrame then throw.
		try {
			DataInputStream dis = CGame.openDataStream("uires_1.bin");
			short animCount = dis.readShort();
			dis.readShort();
			frameBounds = new short[animCount][][];
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * State of the single vertically scrolling label in drawStyledLabel: scrollPos is the pixel
	 * offset, scrollKey and scrollText identify the label, and scrolling begins scrollDelay ms
	 * after lastTime.
	 */
	public static int scrollPos = 0;

	public static int scrollKey = 0;

	public static long lastTime;

	public static int scrollDelay = 1500;

	public static String scrollText = "";

	/**
	 * Read through getLevelCount. getTextWidth returns the selected value, and drawTileFull passes
	 * it on as the text anchor or style argument.
	 */
	public static final int[] levelCounts = new int[] { 20, 6, 36, 17, 3, 65,
			33, 24, 10, 40 };

	public static Sprite[] animations = new Sprite[20];

	public static Effect[] effects = new Effect[35];

	public static short getAnimId(int row, int col) {
		return tileData[row][col][2];
	}

	public static final void resetTimer() {
		animTimer = 0;
	}

	public static int currentLevel;

	public static void setLevel(int level) {
		currentLevel = level;
	}

	public static void drawTile(Graphics g, int row, int col, int dir) {
		drawTileFull(g, row, col, -1, -1, -1, null, dir);
	}

	/**
	 * col -1 marks no cell. A colour argument of -1 falls back to the cell's own colour. A fill or
	 * border is drawn only if the cell or the argument supplies one.
	 */
	public static void drawTileFull(Graphics g, int row, int col, int bgcolor,
			int bordercolor, int color, String text, int dir) {
		if (col == -1) {
			return;
		} else {
			if (getNeighbourA(row, col) != -1 || bgcolor != -1) {
				drawHighlight(g, row, col, bgcolor);
			}
			if (getNeighbourB(row, col) != -1 || bordercolor != -1) {
				drawBorder(g, row, col, bordercolor);
			}
			if (getAnimId(row, col) >= 0)
				drawSprite(g, row, col, dir);
			// Text in colour 0xf9ec08 gets outline 0x441c02 and flag 1, which the sideways style
			// treats as scrolling. Other colours get no outline and flag 0.
			if (text != null)
				if (0xf9ec08 == color)
					drawStyledLabel(g, text, row, col, getTextWidth(row, col), color, 0x441c02, 1);
				else
					drawStyledLabel(g, text, row, col, getTextWidth(row, col), color, -1, 0);
		}
	}

	/**
	 * Draws centred in rect. With stateIndex -1 it draws frameIndex, through drawScaled when dir
	 * is given or with its stored frameBounds when dir is -1. Any other state is drawn as parts.
	 * Sprite is pointed at effects for the draw and back to CGame.defaultFrames after.
	 */
	public static void drawAnim(Graphics g, int row, int col, short[] rect, int dir) {
		animId = getAnimId(row, col);
		frameIndex = getFrameIndex(row, col);
		stateIndex = getStateIndex(row, col);
		if (animId < 0) {
			System.out.println("动画ID不存在");
			return;
		}
		int _x = (rect[0] + rect[2] / 2);
		int _y = (rect[1] + rect[3] / 2);
		Sprite.setFrames(effects);
		if (stateIndex == -1) {
			if (dir != -1)
				animations[animId].drawScaled(g, frameIndex, dir, _x, _y,
						false, 1, 0);
			else
				animations[animId].drawAnimated(g, frameIndex,
						frameBounds[animId][frameIndex], _x, _y, false, 1, 0);
		} else {
			animations[animId].drawParts(g, stateIndex, _x, _y, false);
		}
		Sprite.setFrames(CGame.defaultFrames);
	}

	public static void drawAt(Graphics g, int _id, short[] rect) {
		drawEffect(g, _id, (rect[0] + rect[2] / 2), (rect[1] + rect[3] / 2));
	}

	public static void drawLabel(Graphics g, String text, int row, int col,
			int textstyle, int color, int bordercolor) {
		short[] rect = getTileRect(row, col);
		int x, y;
		// Anchor 17 centres the text on the cell; otherwise it starts 2 pixels in. Both centre one
		// line vertically: height 30 with lineSpacing 14 puts y at top + 8.
		if (textstyle == 17) {
			x = rect[0] + rect[2] / 2;
			y = rect[1] + (rect[3] - GameConfig.lineSpacing) / 2;
		} else {
			x = rect[0] + 2;
			y = rect[1] + (rect[3] - GameConfig.lineSpacing) / 2;
		}
		if (bordercolor >= 0) {
			g.setColor(bordercolor);
			g.drawString(text, x + 1, y, textstyle);
			g.drawString(text, x - 1, y, textstyle);
			g.drawString(text, x, y + 1, textstyle);
			g.drawString(text, x, y - 1, textstyle);
		}
		g.setColor(color);
		g.drawString(text, x, y, textstyle);
	}

	/**
	 * The parameter named style is passed on as the text anchor. bold serves as the scroll key in
	 * style 1 and as the sideways scroll flag in style 0.
	 */
	public static final void drawStyledLabel(Graphics g, String _str, int row,
			int col, int style, int color, int bgcolor, int bold) {
		short[] rect = getTileRect(row, col);
		switch (getTextStyle(row, col)) {
		case 1:
			// A new text or key restarts the scroll from the top and restarts the delay.
			if (scrollKey != bold || !scrollText.equals(_str)) {
				scrollText = _str;
				scrollPos = 0;
				scrollKey = bold;
				lastTime = System.currentTimeMillis();
			}
			int contentHeight = TextRenderer
					.drawWrappedText(g, _str, scrollPos, rect[0], rect[1],
							rect[2], rect[3], style, color, bgcolor);
			// After the delay, text taller than the cell moves up 1 pixel per call. Once it has
			// moved past its whole height, it restarts from the cell's bottom edge.
			if ((System.currentTimeMillis() - lastTime) >= scrollDelay)
				if (contentHeight > rect[3])
					scrollPos--;
			if (-scrollPos > contentHeight)
				scrollPos = rect[3];
			break;
		case 0:
			// The single line is vertically centred in the cell using GameConfig.lineSpacing.
			TextRenderer.drawScrollingText(g, _str, new Rect(rect[0], rect[1]
					+ (rect[3] - GameConfig.lineSpacing) / 2, rect[2], rect[3]),
					color, bgcolor, bold);
			break;
		default:
			drawLabel(g, _str, row, col, style, color, bgcolor);
			break;
		}
	}

	/**
	 * Gives the same result as getTileRect.
	 */
	public static short[] getFrameRect(short row, short col) {
		short[] rect = new short[4];
		System.arraycopy(tileData[row][col], 9, rect, 0, 4);
		rect[0] += offsetX;
		rect[1] += offsetY;
		return rect;
	}

	public static int getLevelCount(int level) {
		return levelCounts[level];
	}

	public static short getFrameIndex(int row, int col) {
		return tileData[row][col][3];
	}

	public static void drawLabelAt(Graphics g, String str, int row, int col,
			int borderColor, int bgcolor, int align) {
		if (str != null)
			drawStyledLabel(g, str, row, col, getTextWidth(row, col),
					borderColor, bgcolor, align);
	}

	public static short getStateIndex(int row, int col) {
		return tileData[row][col][4];
	}

	public static void drawEffect(Graphics g, int _effectId, int cx, int cy) {
		// The id's band of 500 picks one of four glyph animations in row 7, columns 1 to 4, and
		// the remainder is the glyph drawn. For example, 1003 selects column 3 and draws glyph 3.
		switch (_effectId /500) {
		case 1:
			animId = getAnimId(7, 2);
			frameIndex = getFrameIndex(7, 2);
			_effectId -= 500;
			break;
		case 0:
			animId = getAnimId(7, 1);
			frameIndex = getFrameIndex(7, 1);
			_effectId -= 0;
			break;
		case 3:
			animId = getAnimId(7, 4);
			frameIndex = getFrameIndex(7, 4);
			_effectId -= 1500;
			break;
		case 2:
			animId = getAnimId(7, 3);
			frameIndex = getFrameIndex(7, 3);
			_effectId -= 1000;
			break;
		}
		if (animId < 0) {
			System.out.println("动画ID不存在");
			return;
		}
		Sprite.setFrames(effects);
		animations[animId].drawFrameScaled(g, frameIndex, _effectId, cx, cy,
				false, 1, 0);
		Sprite.setFrames(CGame.defaultFrames);
	}

	public static int getNeighbourA(int row, int col) {
		// A negative index means no fill colour; otherwise the index is looked up in
		// CGame.colorTable.
		return tileData[row][col][5] < 0 ? -1 : CGame.colorTable[tileData[row][col][5]];
	}

	private static void drawBorder(Graphics g, int row, int col, int bordercolor) {
		final short[] rect = getTileRect(row, col);
		g.setColor(bordercolor == -1 ? getNeighbourB(row, col) : bordercolor);
		// Width and height are reduced by 1 because drawRect covers one pixel more than its size,
		// so the outline stays inside the cell.
		g.drawRect(rect[0], rect[1], rect[2] - 1, rect[3] - 1);
	}

	public static int getNeighbourB(int row, int col) {
		return tileData[row][col][6] < 0 ? -1 : CGame.colorTable[tileData[row][col][6]];
	}

	private static void drawHighlight(Graphics g, int row, int col, int bgcolor) {
		short[] rect = getTileRect(row, col);
		g.setColor(bgcolor == -1 ? getNeighbourA(row, col) : bgcolor);
		g.fillRect(rect[0], rect[1], rect[2], rect[3]);
	}

	/**
	 * Copies the cell's stored x, y, width and height, then shifts x and y by offsetX and offsetY.
	 */
	public static short[] getTileRect(int row, int col) {
		short[] rect = new short[4];
		System.arraycopy(tileData[row][col], 9, rect, 0, 4);
		rect[0] += offsetX;
		rect[1] += offsetY;
		return rect;
	}

	public static short getTextWidth(int row, int col) {
		short index = tileData[row][col][13];
		return (short) getLevelCount(index);
	}

	public static int getTextStyle(int row, int col) {
		return tileData[row][col][14];
	}

	/**
	 * True when the first two values of the cell's frame bounds are both 0. Also updates the
	 * scratch animId, frameIndex and stateIndex.
	 */
	public static boolean isEmptyFrame(int row, int col) {
		animId = getAnimId(row, col);
		frameIndex = getFrameIndex(row, col);
		stateIndex = getStateIndex(row, col);
		short[] rects = frameBounds[animId][frameIndex];
		if (rects[0] == 0 && rects[1] == 0)
			return true;
		return false;
	}

	public static void drawSprite(Graphics g, int row, int col, int dir) {
		drawAnim(g, row, col, getTileRect(row, col), dir);
	}

	/**
	 * Draws digits and a few symbols right-aligned in clip, using 6-pixel-wide glyphs from
	 * drawEffect. Example: clip x 100, width 60 and text 123 start at 100 + 60 - 18 + 2 = 144.
	 */
	public static final void drawTextBox(Graphics g, String text, short[] clip,
			int numberStyle) {
		if (text == null)
			return;
		switch (numberStyle) {
		case 0:
		default:
			int size = text.length();
			short x = (short) ((clip[0] + (clip[2] - size * 6) + 3) - 1), y = (short) (clip[1] + clip[3] / 2);
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
			for (int i = 0; i < size; i++) {
				// map the character to its glyph index
				int index = text.charAt(i);
				switch (index) {
				case '%':
					index = 12;
					break;
				case '+':
					index = 10;
					break;
				case '-':
					index = 11;
					break;
				case '/':
					index = 13;
					break;
				case ':':
					index = 14;
					break;
				case 'U':
					index = 16;
					break;
				case 'D':
					index = 15;
					break;
				default:
					// Characters '0' to '9' become glyphs 0 to 9 by subtracting 48.
					index -= 48;
					break;
				}
				// Styles 2 and 3 move the glyph into drawEffect's 500 and 1000 bands; styles 0 and
				// 1 use band 0.
				switch (numberStyle) {
				case 1:
					index += 0;
					break;
				case 2:
					index += 500;
					break;
				case 3:
					index += 1000;
					break;
				}
				drawEffect(g, (short) index, x, y);
				x += 6;
			}
			// The clip is reset to a fixed 0, 0, 480, 320 rectangle instead of the caller's
			// earlier clip.
			g.setClip(0, 0, 480, 320);
		}
	}
}
