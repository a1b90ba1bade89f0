package com.dalralor.view.colorpicker;

public interface OnColorChangedListener
{
	/**
	 * Receives the getColor() result after each touch that moves a tracker. setColor does not
	 * trigger it.
	 */
	public void onColorChanged(int newColor);
}
