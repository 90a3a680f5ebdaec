/*
 * Turns an HTML string into a Spanned off the main thread, downloading each img source as it
 * parses. The result then goes to LoadHtmlListener on the main thread. startLoad runs one such
 * task per call.
 */
package com.mobile.btyouxi.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import java.io.InputStream;
import java.net.URL;

public class HtmlImageGet {
	private String content;
	private LoadHtmlListener loadHtmlListener;
	private Context context;
	
	public HtmlImageGet(Context context,String content,LoadHtmlListener loadHtmlListener) {
		this.loadHtmlListener = loadHtmlListener;
		this.content = content;
		this.context = context;
	}

	public void startLoad() {
		AsyncLoadNetworkPic networkPic = new AsyncLoadNetworkPic();
		networkPic.execute(content);
	}

	private final class AsyncLoadNetworkPic extends AsyncTask<String, Integer, Spanned> {
		
		@Override
		protected Spanned doInBackground(String... params) {
			Spanned sp = Html.fromHtml(params[0], new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable d = null;
					try {
						// Runs on the background thread, so the blocking fetch is allowed; any
						// failure, including an undecodable image, is swallowed and null returned
						// for that image.
						InputStream is = (InputStream) new URL(source).getContent();
						d = Drawable.createFromStream(is, "src");
						//按屏幕宽度(减去两侧边距)等比缩放图片
						float scale = (Tools.getScreenWidth(context)-Tools.dip2px(context, 20))*1.0f/d.getIntrinsicWidth();
						d.setBounds(0, 0, (int)(d.getIntrinsicWidth()*scale), (int)(d.getIntrinsicHeight()*scale));
						is.close();
					} catch (Exception e) {
					}
					return d;
				}
			}, null);
			return sp;
		}
		@Override
		protected void onPostExecute(Spanned result) {
			super.onPostExecute(result);
			loadHtmlListener.complete(result);
		}
	}
	
	public interface LoadHtmlListener {

		public void complete(Spanned spanned);
	}

}
