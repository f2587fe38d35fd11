/*
 * Draws text into a clipped box with an optional one-pixel outline. drawWrappedText breaks a
 * string into lines, and drawScrollingText draws one line that can slide sideways across calls.
 * Both save the caller's clip into static fields, set their own, and restore it afterwards; there
 * is only one save slot, so these calls must not nest. The sideways offset and last text are
 * static, so only one scrolling line is tracked at a time.
 */
package com.game;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	private static int clipX;

	private static int clipY;

	private static int clipW;

	private static int clipH;

	private static short maxScroll = 0;

	private static short scrollOffset = 0;

	private static String lastText = "";

	/**
	 * A line ends at '&', which is not drawn, at the last character that still fits in width, or
	 * at the end of the text. Returns the height used, where each line adds the font height plus
	 * 1: three lines in a 12-pixel font return 39. offsetY shifts every line, which lets callers
	 * scroll the block.
	 */
	public static int drawWrappedText(Graphics g, String text, int offsetY, int x, int y,
			int width, int height, int style, int color, int outlineColor) {
		int curWidth = 0;
		String str0 = null;
		int index = 0;
		int curx = x;
		int _y = 0;
		int cury = y;
		for (int i = 0; i < text.length(); i++) {
			curWidth += g.getFont().charWidth(text.charAt(i));
			if (text.charAt(i) == '&') {
				str0 = text.substring(index, i - 1 + 1);
				curWidth = 0;
				index = i + 1;
			} else if (curWidth > width) {
				// Steps back so the character that overflowed starts the next line; the loop adds
				// its width again.
				i--;
				str0 = text.substring(index, (i) + 1);
				curWidth = 0;
				index = i + 1;
			} else if (i == text.length() - 1) {
				str0 = text.substring(index, (i) + 1);
				curWidth = 0;
			}
			if (str0 != null) {
				saveClip(g);
				g.setClip(x, y, width, height);
				// Anchor 17 (HCENTER|TOP) centres each line within width, and anchor 20 (LEFT|TOP)
				// draws from x. Other styles draw nothing but still advance the line.
				switch (style) {
				case 17:
					curx = x + (width >> 1);
					// A negative outlineColor turns off the 1-pixel outline drawn by the four offset
					// copies.
					if (outlineColor >= 0) {
						g.setColor(outlineColor);
						g.drawString(str0, curx + 1, cury + offsetY, style);
						g.drawString(str0, curx - 1, cury + offsetY, style);
						g.drawString(str0, curx, cury + 1 + offsetY, style);
						g.drawString(str0, curx, cury - 1 + offsetY, style);
					}
					g.setColor(color);
					g.drawString(str0, curx, cury + offsetY, style);
					break;
				case 20:
					if (outlineColor >= 0) {
						g.setColor(outlineColor);
						g.drawString(str0, curx + 1, cury + offsetY, style);
						g.drawString(str0, curx - 1, cury + offsetY, style);
						g.drawString(str0, curx, cury + 1 + offsetY, style);
						g.drawString(str0, curx, cury - 1 + offsetY, style);
					}
					g.setColor(color);
					g.drawString(str0, curx, cury + offsetY, style);
					break;
				default:
					break;
				}
				cury += g.getFont().getHeight() + 1;
				restoreClip(g);
				str0 = null;
				_y = cury;
			}
		}
		return _y - y;
	}

	public static final void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
	}

	public static final void drawScrollingText(Graphics g, String str, Rect bound,
			int color, int outlineColor, int style) {
		if (str == null || str == "")
			return;
		// Style 1 scrolls: while the same text is shown it resumes the offset saved in maxScroll,
		// and a new text resets it.
		if (style == 1) {
			if (!lastText.equals(str)) {
				scrollOffset = 0;
				lastText = str;
			} else {
				scrollOffset = maxScroll;
			}
		} else
			scrollOffset = 0;
		saveClip(g);
		// Two pixels are trimmed from the right of the clip.
		g.setClip(bound.left, bound.top, bound.width - 2, bound.height);
		if (outlineColor >= 0) {
			g.setColor(outlineColor);
			g.drawString(str, bound.left - scrollOffset + 1, bound.top, 20);
			g.drawString(str, bound.left - scrollOffset - 1, bound.top, 20);
			g.drawString(str, bound.left - scrollOffset, bound.top + 1, 20);
			g.drawString(str, bound.left - scrollOffset, bound.top - 1, 20);
		}
		g.setColor(color);
		g.drawString(str, bound.left - scrollOffset, bound.top, 20);
		if (style == 1) {
			// Moves 5 pixels per call. Once the text has moved fully past the left edge, the
			// offset becomes -bound.width so the text re-enters from the right.
			scrollOffset += 5;
			if (scrollOffset > g.getFont().stringWidth(str))
				scrollOffset = (short) -bound.width;
			if (g.getFont().stringWidth(str) < bound.width - 3)
				// text narrower than the bound does not need to scroll
				scrollOffset = 0;
			maxScroll = scrollOffset;
		}
		restoreClip(g);
	}

	public static final void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
