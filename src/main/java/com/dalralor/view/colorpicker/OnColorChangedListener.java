package com.dalralor.view.colorpicker;

public abstract interface OnColorChangedListener
{
	/**
	 * Receives the getColor() result after each touch that moves a tracker. setColor does not
	 * trigger it.
	 */
	public abstract void onColorChanged(int newColor);
}
