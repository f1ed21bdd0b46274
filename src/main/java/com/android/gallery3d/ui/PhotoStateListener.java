/*
 * Callbacks for change, activity checks and dismissal, layered over RenderableItem.
 */
package com.android.gallery3d.ui;

public interface PhotoStateListener extends RenderableItem
{
	public abstract void onChanged();

	public abstract boolean isActive();
	
	public abstract void onDismiss();
}
