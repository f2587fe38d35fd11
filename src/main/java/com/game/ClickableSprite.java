/*
 * A button with a normal and an active image, placed by its centre and hit-tested against a box
 * centred on that point. A press takes two steps: findHovered calls hitTest, which marks the first
 * item under the pointer as selected. findPressed then calls consumeHit, which clears each
 * selected item it reaches and reports the first one still under the pointer. drawAll and
 * disposeAll walk an array and skip null slots.
 */
package com.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ClickableSprite {

	private Image normalImage;

	private Image activeImage;

	private int posX;

	private int posY;

	/**
	 * Only entries 2 and 3, the image width and height, are read; getBounds works out x and y from
	 * the current position each time.
	 */
	private short[] bounds = new short[4];

	private boolean selected = false;

	private boolean disabled = false;

	private ClickableSprite() {
	}

	public static int findHovered(ClickableSprite[] items, int x, int y) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].hitTest(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * normalImage must be non-null because its size becomes the hit box; that size is cast to
	 * short.
	 */
	static ClickableSprite create(Image normalImage, Image activeImage) {
		ClickableSprite instance = new ClickableSprite();
		instance.normalImage = normalImage;
		instance.bounds[2] = (short) normalImage.getWidth();
		instance.bounds[3] = (short) normalImage.getHeight();
		instance.activeImage = activeImage;
		return instance;
	}

	public static void drawAll(Graphics g, ClickableSprite[] items) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].draw(g);
			}
		}
	}

	public static void disposeAll(ClickableSprite[] items) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].dispose();
				items[i] = null;
			}
		}
	}

	public static int findPressed(ClickableSprite[] items, int x, int y) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].consumeHit(x, y))
				return i;
		}
		return -1;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Anchor 3 is HCENTER|VCENTER, so the image is centred on the position, which matches
	 * getBounds. Selected or disabled alone shows activeImage; both together show normalImage.
	 */
	public void draw(Graphics g) {
		if (disabled && selected) {
			g.drawImage(normalImage, posX, posY, 3);
		} else if (selected || disabled) {
			g.drawImage(activeImage, posX, posY, 3);
		} else {
			g.drawImage(normalImage, posX, posY, 3);
		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Example: posX 100 and width 40 give a left edge of 80, so the box spans 80 to 120.
	 */
	public short[] getBounds() {
		return new short[] { (short) (posX - (bounds[2] / 2)),
				(short) (posY - (bounds[3] / 2)), bounds[2], bounds[3] };
	}

	public int getX() {
		return posX;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean hitTest(int x, int y) {
		boolean hit = true;
		if (GameUtil.pointInSizedBox(x, y, getBounds()))
			setSelected(true);
		else
			hit = false;
		return hit;
	}

	public int getY() {
		return posY;
	}

	public boolean consumeHit(int x, int y) {
		boolean consumed = false;
		if (selected) {
			consumed = GameUtil.pointInSizedBox(x, y, getBounds());
			setSelected(false);
		}
		return consumed;
	}

	/**
	 * Afterwards getBounds dereferences a null array, so getBounds and hitTest throw
	 * NullPointerException.
	 */
	public void dispose() {
		normalImage = null;
		activeImage = null;
		bounds = null;
	}

}
