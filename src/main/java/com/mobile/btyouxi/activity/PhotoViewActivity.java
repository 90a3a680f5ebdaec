/*
 * Shows full-screen images without a title bar, one per pager page, with their addresses taken
 * from the Intent and paging starting at a given index. onCreate sets the window flags, binds the
 * pager and reads the list and position. setUpViewPager then attaches a PhotoViewPagerAdapter
 * whose single-tap callback closes the activity.
 */
package com.mobile.btyouxi.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mtjstatsdk.StatSDKService;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.PhotoViewBackListener;
import com.mobile.btyouxi.adapter.PhotoViewPagerAdapter;
import com.mobile.btyouxi.view.PhotoViewPager;

import java.util.List;

public class PhotoViewActivity extends BaseActivity {

    /**
     * 图片ViewPager
     */
    private PhotoViewPager viewPager;
    /**
     * 图片列表
     */
    private List<String> imageList;

    private PhotoViewPagerAdapter adapter;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls run ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        findView();
        imageList = getIntent().getStringArrayListExtra("imageList");
        // Defaults to the first image when the extra is missing.
        position = getIntent().getIntExtra("position", 0);
        setUpViewPager();
    }

    private void setUpViewPager() {
        // Without an image list the pager gets no adapter and stays blank, and taps do not close
        // it.
        if (imageList != null) {
            adapter = new PhotoViewPagerAdapter(getApplicationContext(), imageList);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            adapter.setBackListener(new PhotoViewBackListener() {
                @Override
                public void singleTap() {
                    finish();
                }
            });
        }
    }

    private void findView() {
        viewPager = (PhotoViewPager) findViewById(R.id.viewpager_photo);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatSDKService.onResume(this, "YOUR_STAT_APP_KEY");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(this, "YOUR_STAT_APP_KEY");
    }
}
