/*
 * Shows the same warning dialog as RedPacketWarnDialog, driven by the same showDialog call, only
 * themed by the brush_qq style.
 */
package com.mobile.btyouxi.dialog;

import android.content.Context;

import com.mobile.btyouxi.R;

/**
 * Q币提示，与红包提示相同，只是用Q币的样式
 */
public class BrushQQWarnDialog extends RedPacketWarnDialog {

	public BrushQQWarnDialog(Context context) {
		super(context, R.style.brush_qq);
	}
}
