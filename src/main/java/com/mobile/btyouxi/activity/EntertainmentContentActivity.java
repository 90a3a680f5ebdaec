/*
 * Shows one article fetched by the id passed in the intent, with its related articles listed
 * beneath it. requestData sends the detail request, requestSuccess checks the result code, and
 * parsingJson fills the title, source and time, renders the HTML body asynchronously, and builds
 * the related list. Tapping a related article reuses this screen: it swaps textId, hides the
 * article block, requests again and scrolls to the top. The parsed item field is shared by the
 * body callback, related-article clicks and the share buttons. Failed or non-100 replies show the
 * empty view, and onActivityResult passes sharing results on to TencentManager.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.EntertainmentRelateTextAdapter;
import com.mobile.btyouxi.bean.EntertainmentDetail;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tencent.TencentManager;
import com.mobile.btyouxi.tools.HtmlImageGet;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.ScrollViewListView;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class EntertainmentContentActivity extends SwipeBackActivity implements View.OnClickListener {
	
	private LinearLayout ll_back;
	private TextView tv_activity_title;
	private TextView tv_title; 
	private TextView tv_title_back; 
	private TextView tv_content;
	private TextView tv_time;
	private TextView tv_source;
	
	private RelativeLayout rl_content;
	private View loading_view;
	
	private View empty_view;
	
	private RelativeLayout rl_download;
	
	private ScrollView scrollView;
	private ImageView text_share;
	private LinearLayout ll_share_text;
	private LinearLayout ll_share;
	public static final String title = "游戏八卦";
	/**
	 * Id of the article on screen; taken from the "textId" extra and replaced when a related
	 * article is tapped.
	 */
	private String textId;
	public final String REQUEST_ENTERTAINMENT_TEXT = "EntertainmentContentActivity_text";
	
	/**
	 * Last parsed article; null until the first reply, which is why the share buttons check it.
	 */
	private EntertainmentDetail item;
	
	private EntertainmentRelateTextAdapter myAdapter;
	
	private LinearLayout ll_entertainment;
	private ScrollViewListView listView;
	
	//加载gif
	private GifImageView gifImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entertainment_content);
		findView();
		// A missing or empty id skips the request and shows the empty view at once, without the
		// loading view.
		textId = getIntent().getStringExtra("textId");
		if(!TextUtils.isEmpty(textId)){
			requestData();
		}else{
			showContent(false);
		}
	}
	
	private void requestData() {
		LinkedHashMap<String , String> map = new LinkedHashMap<String, String>();
		map.put("m", "api");
		map.put("c", "article");
		map.put("a", "getdetail");
		map.put("id", textId);
		map.put("urlCode", "1015");
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.appserver.example/index.php?", map);
		// The loading view stays up until the body callback finishes or a failure path hides it.
		showLoadView(true);
		requestGet(url, REQUEST_ENTERTAINMENT_TEXT);
	}
	
	@Override
	public void requestSuccess(OkhttpSuccess success) {
		super.requestSuccess(success);
		// Called for every reply, whatever its tag.
		dismissDialog();
		if(success.getTag().equals(REQUEST_ENTERTAINMENT_TEXT)){
			try {
				JSONObject obj = new JSONObject(success.getStringJson());
				// A reply with another resultCode is shown as an empty page, as a failure is.
				if(obj.getInt("resultCode") == 100){
					parsingJson(obj.getJSONObject("resultData").toString());
				}else{
					showLoadView(false);
					showContent(false);
				}
			} catch (JSONException e) {
				// A JSON error hides the loading view but leaves the content and empty views as
				// they were.
				showLoadView(false);
				e.printStackTrace();
			}
		}
	}

	private void parsingJson(String content) {
		Gson gson = new Gson();
		//解析的json数据
		item = gson.fromJson(content, EntertainmentDetail.class);
		if (item != null) {
			// Shown only once data arrives; a related-article tap hides it again so the old
			// article is not shown while the next one loads.
			ll_entertainment.setVisibility(View.VISIBLE);
			tv_title.setText(item.getTitle());
			tv_source.setText(item.getReprint());
			tv_time.setText(Tools.getTime(item.getDateline()));
			//解析html字符串，并显示
			final HtmlImageGet get = new HtmlImageGet(this, item.getContent(), new HtmlImageGet.LoadHtmlListener() {

				@Override
				public void complete(Spanned spanned) {
					showContent(true);
					// With no Spanned result, the raw content string is shown as plain text
					// instead.
					if (spanned == null) {	
						tv_content.setText(item.getContent());//加载失败后，执行
					} else {
						tv_content.setText(spanned);
					}
					showLoadView(false);
				}
			});
			get.startLoad();
			//加载相关数据列表
			myAdapter = new EntertainmentRelateTextAdapter(this, item.getRelationList());
			listView.setAdapter(myAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ll_entertainment.setVisibility(View.GONE);
					// The position indexes the relation list directly, with no header offset.
					textId = item.getRelationList().get(position).getId();
					requestData();
					// Scrolls back to the top so the next article starts at its head.
					scrollView.smoothScrollTo(0, 0);
				}
			});
		} else {
			showLoadView(false);
			showContent(false);
		}
	}
	
	@Override
	public void requestFailed(OkhttpFailure failure) {
		super.requestFailed(failure);
		dismissDialog();
		if(failure.tag.equals(REQUEST_ENTERTAINMENT_TEXT)){
			showLoadView(false);
			showContent(false);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Scales a drawable so its width equals the screen width minus 20dp, using one factor for both
	 * axes to keep its shape; for example a 1080px screen at density 3 gives (1080 - 60) / 500 =
	 * 2.04 for a 500px-wide bitmap, making it 1020px wide.
	 */
	public ImageSpan getbitmap(){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shuffling);
		Matrix matrix = new Matrix();
		int width=Tools.getScreenWidth(getApplicationContext());
		float scale=((float)width-Tools.dip2px(getApplicationContext(), 20))*1.0f/((float)bitmap.getWidth());
		matrix.setScale(scale, scale);
		Bitmap  newbit=Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	    ImageSpan  image=new ImageSpan(getApplicationContext(), newbit);
		return image;
	}

	private void findView() {
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		loading_view = findViewById(R.id.loading_view);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		empty_view = findViewById(R.id.empty_view);
		ll_share_text = (LinearLayout) findViewById(R.id.ll_share_text);
		rl_download = (RelativeLayout) findViewById(R.id.rl_download);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_title = (TextView) findViewById(R.id.tv_entertainment_title);
		tv_title_back = (TextView) findViewById(R.id.tv_title);
		text_share = (ImageView) findViewById(R.id.iv_game_text_share);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_time = (TextView) findViewById(R.id.tv_time);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_entertainment = (LinearLayout) findViewById(R.id.ll_entertainment);
		// Hidden until parsingJson has an article to show.
		ll_entertainment.setVisibility(View.GONE);
		listView = (ScrollViewListView) findViewById(R.id.listview_relate_text);
		gifImageView = (GifImageView) findViewById(R.id.gif_loading);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		// The three share views all lead to the same case in onClick.
		ll_share_text.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		setUpTitle();
	}
	

	/**
     * 显示内容区域
     */
    private void showContent(boolean show) {
        if (show) {
            scrollView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        }
    }

	private void setUpTitle() {
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_activity_title.setText("游戏八卦");
		tv_activity_title.setVisibility(View.VISIBLE);
		tv_activity_title.setTextColor(getResources().getColor(R.color.text_color14));
		rl_download.setVisibility(View.GONE);
		
		tv_title_back.setText("返回");
		tv_title_back.setTextSize(18);
		text_share.setVisibility(View.VISIBLE);
		text_share.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only these four request codes go to a new TencentManager; every result also reaches the
		// base class.
		if(requestCode==11101||requestCode==10102||requestCode==10103||requestCode==10104){
			TencentManager iTencentManager = new TencentManager(this);
			iTencentManager.onActivityTencentResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_game_text_share:
		case R.id.ll_share_text:
		case R.id.ll_share:
			// nothing to share until the article has loaded
			if (item == null) {
				break;
			}
			// Uses the loaded article's share URL, title, subtitle and photo, and reports the
			// outcome in a toast.
			ShareDialogController.getInstance().showShareDialog(this, item.getShareUrl(), item.getTitle(), item.getSubTitle(), item.getPhoto(), "entertainment", new ShareListener() {

				@Override
				public void successShare() {
					showToast(getResources().getString(R.string.transpond_success));
				}

				@Override
				public void failedShare() {
					showToast(getResources().getString(R.string.transpond_failed));
				}
			});
			break;
		}
	}
	
	/**
	 * 是否显示加载界面
	 */
	private void showLoadView(boolean isShow){
		// Same swap as the list screen: the content area and the loading gif take turns being
		// visible.
		if(isShow){
			rl_content.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			setLoadView(gifImageView);
		}else{
			rl_content.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
			recycleLoadView(gifImageView);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatSDKService.onResume(this, "YOUR_BAIDU_APP_KEY");
	}
	@Override
	public void onPause() {
		super.onPause();
		StatSDKService.onPause(this, "YOUR_BAIDU_APP_KEY");
	}
}
