/*
 * Callback that receives a switch's new checked value whenever that value changes.
 */
package com.mobile.btyouxi.view.button;

public interface OnCheckedChangeListener {
	
	public void onCheckedChanged(boolean isChecked);
}
