/*
 * Fetches a bitmap on a background thread with Tools.getbitmap, using the first execute argument,
 * and hands the result to LoadBitmapListener on the UI thread.
 */
package com.mobile.btyouxi.http;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mobile.btyouxi.tools.Tools;

public class BitmapRequest extends AsyncTask<String, Void, Bitmap>{

	private LoadBitmapListener loadBitmapListener;
	
	public void setLoadBitmapListener(LoadBitmapListener loadBitmapListener) {
		this.loadBitmapListener = loadBitmapListener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return Tools.getbitmap(params[0]);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// The listener is called with no null check, so setLoadBitmapListener must run before
		// execute.
		loadBitmapListener.finishLoad(result);
	}
	
	/**
	 * 完成下载接口
	 *
	 */
	public interface LoadBitmapListener{
		
		void finishLoad(Bitmap bitmap);
	}

}
