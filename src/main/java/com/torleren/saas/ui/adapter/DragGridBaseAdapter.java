/*
 * Lets a dragging grid reorder its adapter's items and hide the dragged one.
 */
package com.torleren.saas.ui.adapter;

public interface DragGridBaseAdapter {
	public void reorderItems(int oldPosition, int newPosition);
	public void setHideItem(int hidePosition);
}
