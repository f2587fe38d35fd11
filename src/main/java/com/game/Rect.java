/*
 * Holds a rectangle as shorts, with both its edges and its size; right and bottom are computed
 * once as x+width and y+height.
 */
package com.game;

public class Rect {

	short left;
	short top;
	short right;
	short bottom;
	short width;
	short height;

	public Rect(int x, int y, int width, int height) {
		left = (short) x;
		top = (short) y;
		right = (short) (x + width);
		bottom = (short) (y + height);
		this.width = (short) width;
		this.height = (short) height;
	}
}
