/*
 * Base activity that creates a SwipeBackLayout in onCreate and attaches it in onPostCreate.
 * onPostCreate runs after the subclass's onCreate has finished, so its content view already exists
 * when the layout is attached.
 */
package com.mobile.btyouxi.activity;

import android.os.Bundle;

import com.mobile.btyouxi.view.SwipeBackLayout;

/**
 * 可右滑关闭的页面基类
 */
public class SwipeBackActivity extends BaseActivity {

    protected SwipeBackLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        layout.attachToActivity(this);
    }
}
