package com.mobile.btyouxi.view.button;

/**
 * UI type codes read from the SwitchView style attribute.
 */
public interface SwitchViewApi {
	
	public final static int UI_NORMEL=1;
	
	public final static int UI_CONNER=2;
	
	public final static int UI_CONNER_NIGHT = 3;
	
	public final  static int UI_NORMEL_NIGHT = 4;
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener);
}
