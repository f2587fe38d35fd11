/*
 * A growable object array that supports append, bounds-checked get and set, and clear; its
 * capacity only grows.
 */
package com.game;

class ObjectList {

	final PagedMenu context;

	protected Object[] elements;
	protected int growSize;
	protected int size;

	ObjectList(PagedMenu context) {
		this(context, 25);
	}

	ObjectList(PagedMenu context, int capacity) {
		this.context = context;
		this.elements = new Object[capacity];
		this.growSize = 10;
	}

	/**
	 * Grows by growSize (10) instead of doubling, unless that is still too small, so a full
	 * 25-slot array grows to 35. Only the first size entries are copied.
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;
		if (minCapacity > oldCapacity) {
			Object[] oldData = elements;
			int newCapacity = growSize > 0 ? (oldCapacity + growSize)
					: (oldCapacity * 2);
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			elements = new Object[newCapacity];
			System.arraycopy(oldData, 0, elements, 0, size);
		}
	}

	public int getSize() {
		return size;
	}

	/**
	 * Only the upper bound is checked here; a negative index still throws from the array access.
	 */
	public Object get(int index) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
		return elements[index];
	}

	public void add(Object element) {
		ensureCapacity(size + 1);
		elements[size++] = element;
	}

	public void set(Object element, int index) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
		if (index < 0)
			throw new ArrayIndexOutOfBoundsException(index);
		elements[index] = element;
	}

	/**
	 * Nulls the used slots so their objects can be collected, and keeps the capacity.
	 */
	public void clear() {
		for (int i = 0; i < size; i++) {
			elements[i] = null;
		}
		size = 0;
	}

}
