/*
 * Splash screen shown before opening a game by package name. It first asks the server which kind
 * of start ad to use, then shows either a third-party splash ad with a fixed 5-second timer or one
 * of its own ad images, and finally opens the game through startIntent() and finishes. The own-ad
 * list is cached in the database under "btgeame_ad" and is reused when a request fails, returns
 * another code or cannot be parsed; with no cache and no usable image, the game opens at once. A
 * countdown thread updates the skip label each second through skipHandler, and skip cancels the
 * pending launch. When "needInstall" is "1", the game icon is loaded through VPackageManager and
 * enables a shortcut button.
 */
package com.mobile.btyouxi.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.google.gson.Gson;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VPackageManager;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.bean.SelectAd;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.tools.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class GameLaucherActivity extends BaseActivity implements View.OnClickListener {
	private TextView skipTv;	//跳过
	private SQLiteDao dao;
	/**
	 * Target package from the "packgeName" extra; when it is empty, startIntent shows a toast
	 * instead of launching.
	 */
	private String packName;	//包名
	/**
	 * Only the string "1" triggers icon loading.
	 */
	private String needInstall;	//是否显示创建按钮
	private String appName;	//应用名
	/**
	 * When non-null, this icon shows the create-shortcut button and is handed to the shortcut.
	 */
	private Bitmap icon;
	private Drawable iconDrawable;
	private String imageUrl;
	/**
	 * Launch posted with a 5-second delay in the third-party-ad path; it is kept so that skip and
	 * onDestroy can remove it.
	 */
	private Runnable startActivityRunable;
	private RelativeLayout rl_ad;
	private RelativeLayout rl_start;

	private final String REQUEST_AD = "GameLaucher_ad";
	private final String REQUEST_IS_AD = "GameLaucher_is_ad";
	private SelectAd selectAd;
	private ImageView iv_start_page;
	/**
	 * Timer thread of the own-ad path; it stays null when no ad image was shown, and showAd uses
	 * that to launch at once.
	 */
	private Thread adThread;
	private Button createBt;
	private RelativeLayout rl_enter;
	private RelativeLayout laucherRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game_laucher);
		dao = SQLiteDao.getInstance(this);
		packName = getIntent().getStringExtra("packgeName");
		needInstall = getIntent().getStringExtra("needInstall");
		//获取icon
		if (!TextUtils.isEmpty(packName) && !TextUtils.isEmpty(needInstall) && needInstall.equals("1")) {
			// Looked up in VPackageManager with flags 0 and user 0; a null result leaves icon null
			// and the button hidden.
			ApplicationInfo applicationInfo = VPackageManager.get().getApplicationInfo(packName, 0, 0);
			PackageManager pm = getPackageManager();
			if (applicationInfo != null) {
				iconDrawable = applicationInfo.loadIcon(pm);
				// A BitmapDrawable gives its bitmap directly. Other drawables with a positive size
				// are drawn into a new ARGB bitmap, and drawables without a size leave icon null.
				if (iconDrawable instanceof BitmapDrawable) {
					BitmapDrawable bd = (BitmapDrawable) iconDrawable;
					icon = bd.getBitmap();
				} else if (iconDrawable != null && iconDrawable.getIntrinsicWidth() > 0 && iconDrawable.getIntrinsicHeight() > 0) {
					// an adaptive or vector icon is drawn into a bitmap of its own size
					icon = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(icon);
					iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					iconDrawable.draw(canvas);
				}
			}
		}
		appName = getIntent().getStringExtra("appName");

		
		// intViews must follow the icon loading, since it reads icon to decide whether to show the
		// button.
		intViews();
		setListeners();

		requestIsAd();
	}

	/**
	 * Receives countdown messages with what 1 and the seconds left in arg1, e.g. "跳过 3". At 0 the
	 * label drops the number and the view is made clickable.
	 */
	Handler skipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				skipTv.setText("跳过 " + msg.arg1);
				if(msg.arg1 == 0){
					skipTv.setClickable(true);
					skipTv.setText("跳过");
				}
			}
		}
		
		
	};

	private void setUp() {
		startActivityRunable = new Runnable() {

			@Override
			public void run() {
				startIntent();
			}
		};
		// Fallback launch after 5 seconds, matching the 5-to-0 countdown.
		handler.postDelayed(startActivityRunable, 5000);
	}
	
	private void setAd(){
		new SplashAd(this, rl_ad,splashAdListener, "YOUR_SPLASH_AD_PLACE_ID", true);
	}

	/**
	 * 请求是否打开广告
	 */
	private void requestIsAd() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m", "api");
		map.put("c", "config");
		map.put("a", "getconfigval");
		map.put("urlCode", "1027");
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api.gamecenter.example/index.php?", map);
		requestGet(url, REQUEST_IS_AD);
	}

	/**
	 * 请求广告
	 */
	private void requestAd() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m", "api");
		map.put("c", "adv");
		map.put("a", "getlist");
		map.put("urlCode", "1027");
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api.gamecenter.example/index.php?", map);
		requestGet(url, REQUEST_AD);
	}

	@Override
	public void requestSuccess(OkhttpSuccess success) {
		super.requestSuccess(success);
		String str;
		JSONObject obj;
		if (success.getTag().equals(REQUEST_AD)) {
			str = success.getStringJson();
			try {
				obj = new JSONObject(str);
				int resultCode = obj.getInt("resultCode");
				JSONObject mObj;
				// Any code other than 100 falls back to the cached ad, and the return skips the
				// cache write below.
				if (resultCode == 100) {
					mObj = obj.getJSONObject("resultData");
					parsingAbJson(mObj.toString());
				} else {
					getLocalAd();
					return;
				}
				// 保存数据到本地数据库
				try {
					// Updates the cached row if one exists and otherwise inserts it. A failure
					// here is swallowed, so it cannot stop the ad that is already shown.
					PageCache pageCache = dao.pageCacheQuery("btgeame_ad");
					if (pageCache != null) {
						dao.pageCacheUpdata(new PageCache("btgeame_ad", mObj.toString()));
					} else {
						dao.pageCacheInsert(new PageCache("btgeame_ad", mObj.toString()));
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
				// 异常 从本地取数据
				e.printStackTrace();
				getLocalAd();
			}
		}else if(success.getTag().equals(REQUEST_IS_AD)){
			str = success.getStringJson();
			try {
				obj = new JSONObject(str);
				int resultCode = obj.getInt("resultCode");
				if(resultCode == 100){//返回正确开始获取数据。
					JSONObject data = obj.getJSONObject("resultData");
					// optInt yields 0 when the key is missing, which selects the own-ad branch.
					int game_start_ad_type = data.optInt("game_start_ad_type");
					// Type 1: the third-party splash fills rl_ad while the own-ad layout is
					// hidden, and setUp times the launch.
					if(game_start_ad_type == 1){
						//百度广告
						rl_ad.setVisibility(View.VISIBLE);
						rl_start.setVisibility(View.VISIBLE);
						laucherRl.setVisibility(View.GONE);
						setAd();
						startCountdown() ;
						setUp();
					}else{
						//自有启动页广告
						laucherRl.setVisibility(View.VISIBLE);
						rl_ad.setVisibility(View.GONE);
						rl_start.setVisibility(View.VISIBLE);
						// Own ads need a second request, whose result goes through the REQUEST_AD
						// branch above.
						requestAd();
					}
				} else {
					getLocalAd();
				}
			} catch (Exception e) {
				e.printStackTrace();
				getLocalAd();
			}
		}
	}

	@Override
	public void requestFailed(OkhttpFailure failure) {
		super.requestFailed(failure);
		// offline, the cached ad or the game itself
		getLocalAd();
	}

	/**
	 * 从本地获取数据
	 */
	private void getLocalAd() {
		PageCache pageCache_ad = dao.pageCacheQuery("btgeame_ad");
		// With no cached row, nothing can be shown, so the game opens at once.
		if (pageCache_ad != null) {
			parsingAbJson(pageCache_ad.getSaveJson());
		} else {
			startIntent();
		}
	}

	private void parsingAbJson(String jsonString) {
		Gson gson = new Gson();
		selectAd = gson.fromJson(jsonString, SelectAd.class);
		// Only the ad slot returned by getAdvPos_7 is used for this screen.
		List<SelectAd.SelectAdInfo> list = selectAd.getAdvPos_7();
		showAd(list);
	}

	private void showAd(List<SelectAd.SelectAdInfo> list) {
		if (list == null || list.size() == 0) {
			startIntent();
			return;
		}
		// Makes up to list.size() random draws, with repeats possible, and shows the first ad with
		// a non-empty image. E.g. with 3 ads where only one has an image, all 3 draws may miss it,
		// and the game then opens without an ad.
		for (int i = 0; i < list.size(); i++) {
			int position = new Random().nextInt(list.size());
			SelectAd.SelectAdInfo info = list.get(position);
			if (!TextUtils.isEmpty(info.getAdvphoto())) {
				ImageLoader.getInstance().displayImage(info.getAdvphoto(), iv_start_page);
				startCountdown();
				iv_start_page.setOnClickListener(this);
				// Launches after 5 seconds on the UI thread; an interrupt from skip or onDestroy
				// ends the sleep, so this launch is dropped.
				adThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(5000);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									startIntent();
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				adThread.start();
				break;
			}
		}
		if (adThread == null) {
			startIntent();
		}
	}

	private void startIntent() {
		// finish() runs in both cases, so the screen closes even when no package is known.
		if (TextUtils.isEmpty(packName)) {
			Toast.makeText(GameLaucherActivity.this, "请先安装该应用", Toast.LENGTH_SHORT).show();
		} else {
			Tools.openApp(packName, GameLaucherActivity.this);
		}
		finish();
	}

	private void setListeners() {
		skipTv.setOnClickListener(this);
		createBt.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void intViews() {
		iv_start_page = (ImageView) findViewById(R.id.iv_start_page);
		skipTv = (TextView) findViewById(R.id.tv_skip);
		rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
		laucherRl = (RelativeLayout) findViewById(R.id.rl_laucher);
		rl_start = (RelativeLayout) findViewById(R.id.rl_start);
		createBt = (Button) findViewById(R.id.btn_create);
		if (icon != null) {
			createBt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 让view动起来
	 */
	private void showView(View view) {
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(2000);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		// 跳过
		if(v.getId() == R.id.tv_skip){
			if(adThread != null){
				adThread.interrupt();
			}
			if(startActivityRunable != null){
				handler.removeCallbacks(startActivityRunable);
			}
			startIntent();
		}
		switch (v.getId()) {
		case R.id.btn_create:
			try {
				// Any exception from shortcut creation is reported as a missing permission by
				// toast.
				installShortcutIntent(appName, packName, 0, icon);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("请开启创建方式权限");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 创建快捷方式
	 */
	private void installShortcutIntent(final String appName, final String packName, final int sid, final Bitmap icon) {
		// Passed to createShortcut with user 0 and the package; the listener's getIcon and getName
		// return the stored icon and appName, ignoring the values passed in.
		Intent shortcutIntent = new Intent(getApplicationContext(), GameLaucherActivity.class);
		VirtualCore.get().createShortcut(0, packName, shortcutIntent, new VirtualCore.OnEmitShortcutListener() {

			@Override
			public Bitmap getIcon(Bitmap bitmap) {
				return icon;
			}

			@Override
			public String getName(String name) {
				return appName;
			}
		});
		// The success toast appears as soon as createShortcut returns without throwing.
		Toast.makeText(GameLaucherActivity.this, "创建快捷方式成功", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Every callback is empty; in this path, launch is driven only by the delayed runnable.
	 */
	private SplashAdListener splashAdListener = new SplashAdListener() {
		@Override
		public void onAdPresent() {
		}
		@Override
		public void onAdDismissed() {
		}
		@Override
		public void onAdFailed(String reason) {

		}

		@Override
		public void onAdClick() {

		}
	};

	/**
	 * Main-thread handler that holds the delayed launch.
	 */
	private Handler handler = new Handler();
	
	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		Thread t = new Thread() {
			public void run() {
				super.run();
				// Sends 6 messages, 5 down to 0, one second apart, so the label reaches 0 after
				// about 5 seconds; an interrupt is only printed, and the loop keeps counting.
				for (int index = 5; index >= 0; index--) {
					Message msg = new Message();
					msg.arg1 = index;
					msg.what = 1;
					skipHandler.sendMessage(msg);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		t.start();

	}

	@Override
	protected void onDestroy() {
		// Besides releasing the ad SDK, removes the pending launch and interrupts the ad thread,
		// so no launch runs after the screen is gone.
		BaiduXAdSDKContext.exit();
		if(handler != null){
			handler.removeCallbacks(startActivityRunable);
		}
		if(adThread != null){
			adThread.interrupt();
		}
		super.onDestroy();
	}
	
	// 打开华为的权限页
		private void gotoHuaweiPermission() {
			try {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");// 华为权限管理
				intent.setComponent(comp);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


}
