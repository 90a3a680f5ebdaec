/*
 * Configures the process-wide ImageLoader singleton with a memory cache, a disk cache and default
 * display options. The library requires this init before images are displayed through it.
 */
package com.mobile.btyouxi.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageTools {

	public static void initImageLoader(Context context) {
		// A fifth of the maximum heap; for example, a 256 MB heap gives 256 × 0.2 = 51.2 MB of
		// memory cache.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.2f);
        DisplayImageOptions mDisplayImageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true).build();
        // Four worker threads one step below normal priority; LIFO serves the newest request
        // first. The disk cache holds 50 × 1024 × 1024 = 52,428,800 bytes, with file names made
        // from hash codes.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .threadPoolSize(4)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSize(memoryCacheSize)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(mDisplayImageOption).build();
        ImageLoader.getInstance().init(imageLoaderConfig);
	}
}
