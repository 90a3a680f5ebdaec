/*
 * Builds Universal Image Loader display options from a chainable BuildParams holder. A null
 * argument falls back to a fresh BuildParams. BuildParams wraps a private Params record that
 * starts with one placeholder drawable for loading and failure and with memory and disk caching
 * on. Its setters change those fields and return the same BuildParams, so calls can be chained
 * before instanceOption reads them. The scale type, RGB_565 format and EXIF handling are fixed and
 * cannot be changed through BuildParams.
 */
package com.mobile.btyouxi.tools;

import android.graphics.Bitmap;

import com.mobile.btyouxi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderOptionUtils {

    public static DisplayImageOptions instanceOption( BuildParams tempParams) {
    	
    	DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
    	
    	BuildParams params = null;
    	// With null the defaults apply: the placeholder for loading, failure and empty URI, and
    	// both caches on.
    	if(tempParams == null){
    		
    		params = new BuildParams();
    	}else{
    		
    		params = tempParams;
    	}
    	
    	//默认图片设置
    	optionBuilder.showImageOnLoading(params.params.loadingImg);
    	
    	//缓存设置
    	optionBuilder.cacheInMemory(params.getCacheMemoryStatus());
    	optionBuilder.cacheOnDisk(params.getCacheDiskStatus());

    	//其他默认设置
    	optionBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        optionBuilder.showImageOnFail(params.params.failImg); // 设置图片下载失败的显示图片
        // The empty-URI image reuses loadingImg, so setLoadingImg changes both the loading and the
        // empty-URI image; no separate setter exists for it.
        optionBuilder.showImageForEmptyUri(params.params.loadingImg); // 设置图片Uri为空或是错误的时候显示的图片
        optionBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        
        optionBuilder.considerExifParams(true); 
    	
		return optionBuilder.build();
	}
    
	/**展示图片参数*/
    private static class Params{
    	
    	//加载图片
    	private int loadingImg = R.drawable.deafult160x120; //默认加载图片
    	private int failImg = R.drawable.deafult160x120; //默认失败图片
    	
    	//缓存策略
    	private boolean isCacheMemory =  true;
    	private boolean isCacheDisk = true;
    }
    
    public static class BuildParams{
    	
    	/**
    	 * Each BuildParams creates its own Params, so two builders never share settings.
    	 */
    	Params params = new Params();
    	
    	/**设置默认图片*/
		public BuildParams setLoadingImg(int loadingImg) {
			params.loadingImg = loadingImg;
			return this;
		}

		/**设置失败显示的图片*/
		public BuildParams setFailImg(int failImg) {
			params.failImg = failImg;
			return this;
		}
		
		/**设置是否存至内存(默认情况下是开启的)*/
		public BuildParams setCacheToMemory(boolean isCache){
			
			params.isCacheMemory = isCache;
			return this;
		}
		
		/**设置是否缓存到磁盘(默认情况下是开启的)*/
		public BuildParams setCacheToDisk(boolean isCache){
			
			params.isCacheDisk = isCache;
			return this;
		}
		
		/**获取当前内存缓存是设置状况*/
		public boolean getCacheMemoryStatus(){
			
			return params.isCacheMemory;
		}
		
		/**获取当前磁盘缓存的设置状况*/
		public boolean getCacheDiskStatus(){
			
			return params.isCacheDisk;
		}
    }
    
}
