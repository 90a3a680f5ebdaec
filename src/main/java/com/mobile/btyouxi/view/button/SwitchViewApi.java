/*
 * Switch views share these UI type constants for the normal, corner and night styles, plus
 * listener registration.
 */
package com.mobile.btyouxi.view.button;

public interface SwitchViewApi {
	
	public final static int UI_NORMAL=1;
	
	public final static int UI_CORNER=2;
	
	public final static int UI_CORNER_NIGHT = 3;
	
	public final  static int UI_NORMAL_NIGHT = 4;
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener);
}
