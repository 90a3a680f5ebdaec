/*
 * Draws a row of page-indicator dots centred in a relative layout and highlights one of them.
 * setIndication must run first: it clears this view and builds a fresh inner LinearLayout holding
 * one unselected dot per page. pointCircle then walks that inner layout's children and sets each
 * dot's image, so only the current page shows as selected. Before setIndication has run,
 * pointCircle does nothing.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.tools.Tools;

public class ViewPagerIndication extends RelativeLayout {

	private RelativeLayout.LayoutParams lp;
	private Context context;
	private LinearLayout linearLayout;

	public ViewPagerIndication(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ViewPagerIndication(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ViewPagerIndication(Context context) {
		this(context, null);
	}
	
	private void init() {
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A raw pixel margin, not converted from dp.
		lp.rightMargin = 20;
		setGravity(Gravity.CENTER);
	}
	
	public void setIndication(int size){
		// Clearing the old children first lets a new page count replace the dots instead of
		// stacking a second row.
		removeAllViews();
		
		linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(lp);
		linearLayout.setGravity(Gravity.CENTER);
		
		// Each dot is 6 dp square with 3 dp side margins converted to pixels, while the vertical
		// margins of 20 are raw pixels.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Tools.dip2px(context,6),Tools.dip2px(context,6));
		llp.weight = 1;
		llp.setMargins(Tools.dip2px(context,3),20,Tools.dip2px(context,3),20);
		
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.indication_unselect);
			iv.setLayoutParams(llp);
			linearLayout.addView(iv);
		}
		addView(linearLayout);
	
	}
	
	/** 
     * 控制点的选中状态 
     * @param currenPage 当前显示点 
     */  
    public void pointCircle(int currenPage){  
    	// Null until setIndication has built the dots.
    	if(linearLayout !=null){
    		
    	
            int count  =  linearLayout.getChildCount();  
          
            for(int  i = 0; i < count; i++){  
                ImageView child = (ImageView) linearLayout.getChildAt(i);  
                // A page outside 0..count-1 leaves every dot unselected.
                if(i == currenPage){  
                    child.setImageResource(R.drawable.indication_select);  
                }  
                else{  
                    child.setImageResource(R.drawable.indication_unselect);  
                }  
            }  
    	}
    }  

}
