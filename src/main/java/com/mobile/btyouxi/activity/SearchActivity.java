/*
 * Game search screen with four views: hot keywords, a pager of hot-game images, the stored search
 * history, and live suggestions while typing, plus paged search results. Each server call goes
 * through requestGet with one of the REQUEST_* tags, and requestSuccess and requestFailed branch
 * on that tag to update the matching view. Typing switches between the hot/history scroll view,
 * the suggestion list and the result panel. searchClick starts a search at page 1 and records it
 * in history, and onLoadMore fetches later pages with the remembered keyword in searchName.
 * currentPage is shared by the request and response paths, and a failed page rolls it back so the
 * next pull asks for the same page again. An install path compares a file's MD5 with the server's
 * value before opening the package installer.
 */
package com.mobile.btyouxi.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.adapter.GuessYouLoveAdapter;
import com.mobile.btyouxi.adapter.SearchHistoryAdapter;
import com.mobile.btyouxi.adapter.SearchMatchAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameList;
import com.mobile.btyouxi.bean.HotSearchLabel;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.SearchList;
import com.mobile.btyouxi.bean.SearchMatch;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.RecordLoadCountListener;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.BounceBackViewPager;
import com.mobile.btyouxi.view.ClearEditText;
import com.mobile.btyouxi.view.ScrollViewListView;
import com.mobile.btyouxi.view.SearchHotLinearlayout;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListView.IXListViewListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements IXListViewListener so the result list's pull-up can call onLoadMore, and
 * RecordLoadCountListener so the result adapter can hand counting requests back through
 * requestRecordLoadCount.
 */
public class SearchActivity extends SwipeBackActivity implements OnClickListener, IXListViewListener,RecordLoadCountListener{
	private GridView streamlayout_hot;
	private SearchGridAdapeter search_adapter;
	private ClearEditText editext;
	private TextView tv_search_btn;
	private ImageView iv_head,iv_back;
	private List<HotSearchLabel.HotSearchImgLabel> imgData;
	private XListView xListView;
	private View empty_view;
	private String searchHint;
	private ImageView iv_load;
	private AnimationDrawable animationDrawable;
	private LinearLayout ll_change_hot;
	private SQLiteDao dao;
	private ScrollViewListView historyListView;
	private LinearLayout ll_clear_history;
	private View empty_search_history;
	private ScrollView scrollview;
	private LinearLayout ll_search;
	private TextView tv_show_result_num;
	private View title_bar;
	private View status_bg;
	private List<SearchList.SearchItem> list;
	private GuessYouLoveAdapter guessYouLoveAdapter;
	private LinearLayout ll_hot;
	private ListView listview_match_search;
	private SearchMatchAdapter searchMatchAdapter;
	
	/**
	 * Response tags: requestSuccess and requestFailed compare the incoming tag against these
	 * strings to decide which view a reply belongs to.
	 */
	public final String REQUEST_HOT_SEARCH = "SearchActivity_hot_search";
	public final String REQUEST_SEARCH = "SearchActivity_search";
	public final String REQUEST_SEARCH_MATCH = "SearchActivity_search_match";
	
	/**
	 * Order matters here: searchHint is read before findView because setUpTitle uses it for the
	 * hint, and findView must run before requestData because the hot-search loading view touches
	 * iv_load, the grid and the pager.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		EventBus.getDefault().register(this);
		dao = SQLiteDao.getInstance(this);
		searchHint = getIntent().getStringExtra("searchHint");
		findView();
		requestData();
		registerListener();
		setUpSearchMatchListView();
		showSearchHistoy();
	}
	
	/**
	 * The suggestion adapter starts with no data; setMatchList fills it when a getsearchtips reply
	 * arrives.
	 */
	private void setUpSearchMatchListView() {
		searchMatchAdapter = new SearchMatchAdapter(null, this);
		listview_match_search.setAdapter(searchMatchAdapter);
		listview_match_search.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SearchMatch item = (SearchMatch)searchMatchAdapter.getItem(position);
				// setText fires the text watcher, which sends one more suggestion request for the
				// chosen name before searchClick runs the real search.
				editext.setText(item.getGame());
				searchClick();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop so the result adapter's broadcast receiver is registered only while
		// the screen is visible.
		if (myAdapter!=null) {
			myAdapter.registerBroadCast();
		}
	}
	
	/**
	 * EventBus delivers onEventMainThread handlers on the UI thread, so the adapter can be
	 * refreshed directly here.
	 */
	public void onEventMainThread(DownLoadStatusChange change){
		if (myAdapter!=null) {
			myAdapter.refreshList();
		}
	}
	
   public void onEventMainThread(ConnectivityChange connectivityChange) {
		if (myAdapter!=null) {
			myAdapter.refreshList();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (myAdapter!=null) {
			myAdapter.unregisterBroadCast();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops further EventBus deliveries to this activity
		// once it is finishing.
		EventBus.getDefault().unregister(this);
		if (myAdapter != null) {
			myAdapter.clearList();
		}
		super.onDestroy();
	}
	
	private void registerListener()
	{
		editext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box returns to the hot/history view and empties searchName. After
				// that, onLoadMore has no keyword and sends no request.
				if (s.length()==0) {
					scrollview.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.GONE);
					searchName = "";
					listview_match_search.setVisibility(View.GONE);
					showSearchHistoy();
				}else {
					// A suggestion request is sent on every change to non-empty text. Both the
					// hot/history view and the result panel are hidden until a reply or a search
					// arrives.
					requestSearchMatch(s.toString());
					scrollview.setVisibility(View.GONE);
					ll_search.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		editext.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter triggers a search. Returning true consumes it, so the
				// up event and other keys fall through with false.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) { 
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					searchClick();
					return true;
				}
				return false;
			}
		});
	}

	private void requestData()
	{
		// LinkedHashMap keeps the parameters in insertion order for building the query.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m",	"api");
		map.put("c",	"game");
		map.put("a",	"gethotwords");
		map.put("urlCode",	"1012");
		// getMD5 is called before the sign key is put, so the map it receives holds only the
		// request parameters.
		String sign = HttpTools.getMD5(map);//获取md5加密值
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.gamecenter.example/index.php?", map);
		hotSearchShowLoadingView(true);
		Log.i("ceshi", "热门搜索地址: "+url);
		requestGet(url, REQUEST_HOT_SEARCH);
	}
	
	/**
	 * The cast requires iv_load's drawable to be an AnimationDrawable. While loading, the keyword
	 * grid and the image pager are hidden.
	 */
	private void hotSearchShowLoadingView(boolean isShow)
	{
		if (isShow) {
			iv_load.setVisibility(View.VISIBLE);
			animationDrawable  = (AnimationDrawable)iv_load.getDrawable();
			animationDrawable.start(); 
			streamlayout_hot.setVisibility(View.GONE);
			vp_search_hot.setVisibility(View.GONE);
		}else {
			iv_load.setVisibility(View.GONE);
			streamlayout_hot.setVisibility(View.VISIBLE);
			vp_search_hot.setVisibility(View.VISIBLE);
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
	}
	
	/**
	 * Same request shape as requestData but for suggestions, carrying the current text as
	 * keywords.
	 */
	private void requestSearchMatch(String search)
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m",	"api");
		map.put("c",	"game");
		map.put("a",	"getsearchtips");
		map.put("keywords",	search);
		map.put("urlCode",	"1035");
		String sign = HttpTools.getMD5(map);//获取md5加密值
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.gamecenter.example/index.php?", map);
		requestGet(url, REQUEST_SEARCH_MATCH);
	}
	
	@Override
	public void requestFailed(OkhttpFailure failure) {
		// onLoad and dismissDialog run for every tag so neither the list footer nor the progress
		// dialog stays up after any failure.
		super.requestFailed(failure);
		onLoad();
		dismissDialog();
		if (failure.tag.equals(REQUEST_SEARCH)) {
			showLoadView(false);
			// Rolling back a failed load-more page means the next pull requests the same page
			// again. For example, if page 3 fails, currentPage returns to 2 and the next pull asks
			// for 3 again. Page 1 is never decremented below 1.
			if (currentPage != 1) {
				currentPage--;
			}
		}else if(failure.tag.equals(REQUEST_HOT_SEARCH))
		{
			// Hot-search failure only stops the spinner; the grid and pager keep whatever they
			// showed before.
			iv_load.setVisibility(View.GONE);
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}else if(failure.tag.equals(REQUEST_CHECK_APKMD5_TAG)){
			showToast("网络请求失败");
		}
	}
	
	@Override
	public void requestSuccess(OkhttpSuccess success) {
		super.requestSuccess(success);
		onLoad();
		dismissDialog();
		// Each branch parses the body as JSON and acts only when resultCode is 100. Other codes
		// are ignored and parse errors are printed.
		if (success.getTag().equals(REQUEST_HOT_SEARCH)) {
			hotSearchShowLoadingView(false);
			String str = success.getStringJson();
			try {
				JSONObject obj = new JSONObject(str);
				int code = obj.getInt("resultCode");
				if (code == 100) {
					String data = obj.getJSONObject("resultData").toString();
					parsingJson(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (success.getTag().equals(REQUEST_SEARCH)) {
			String str = success.getStringJson();
			showLoadView(false);
			try {
				JSONObject obj = new JSONObject(str);
				int code = obj.getInt("resultCode");
				if (code == 100) {
					String data = obj.getJSONObject("resultData").toString();
					parsingSearchJson(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error on a later page undoes the page increment. On page 1 the result
				// panel shows a count of 0 and the old results are cleared.
				if (currentPage!=1) {
					currentPage--;
				}else {
					showSearchResult("0");
					myAdapter.clearList();
					myAdapter.notifyDataSetChanged();
				}
			}
		}else if (success.getTag().equals(REQUEST_CHECK_APKMD5_TAG)) {
			String str = success.getStringJson();
			try {
				JSONObject obj = new JSONObject(str);
				int code = obj.getInt("resultCode");
				if (code == 100) {
					JSONObject result = obj.getJSONObject("resultData");
					String md5 = result.getString("md5");
					boolean ischeck = result.getBoolean("isChkmd5");
					// When the server asks for a check, the locally computed apkCode must equal
					// its md5 before the installer opens. An empty apkCode gets its own message,
					// and a mismatch shows a failure toast.
					if (ischeck) {
						if (TextUtils.isEmpty(apkCode)) {
							showToast("文件解析错误,可删除重新下载");
						}else if(md5.equals(apkCode))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(installPath)),"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}else {
							showToast("文件校验失败");
						}
					}else {
						// With isChkmd5 false the installer opens without comparing hashes.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(installPath)),"application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (success.getTag().equals(REQUEST_SEARCH_MATCH)) {
			String str = success.getStringJson();
			try {
				JSONObject obj = new JSONObject(str);
				Gson gson = new Gson();
				int code = obj.getInt("resultCode");
				if (code == 100) {
					// Suggestions arrive as a JSON array, so Gson needs a TypeToken to keep the
					// element type SearchMatch.
					List<SearchMatch> searchMatch = gson.fromJson(obj.getJSONArray("resultData").toString(), new TypeToken<List<SearchMatch>>(){}.getType());
					setMatchList(searchMatch);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setMatchList(List<SearchMatch> searchMatch)
	{
		// addList feeds the new suggestions to the adapter.
		if (searchMatchAdapter!=null) {
			searchMatchAdapter.addList(searchMatch);
			// suggestions that arrive after the results stay hidden under them
			listview_match_search.setVisibility(ll_search.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	private void parsingSearchJson(String content)
	{
		Gson gson = new Gson();
		GameList searchList = gson.fromJson(content, GameList.class);
		showSeachResult(searchList);
	}
	
	private void showSeachResult(GameList searchList)
	{
		// Page 1 replaces the count text and clears the old results before adding; later pages
		// only append. Pull-up loading stays enabled only while the server reports a next page.
		if (currentPage==1) {
			showSearchResult(searchList.getTotalNum());
			myAdapter.clearList();
		}
		if (searchList.getListData()!=null) {
			myAdapter.addList(searchList.getListData());
		}
		if (searchList.isNextPage()) {
			xListView.setPullLoadEnable(true);
		}else {
			xListView.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Switches to the result panel and hides the hot/history view and the suggestion list.
	 */
	private void showSearchResult(String num)
	{
		scrollview.setVisibility(View.GONE);
		listview_match_search.setVisibility(View.GONE);
		ll_search.setVisibility(View.VISIBLE);
		SpannableString msp = new SpannableString(getResources().getString(R.string.total_find) +num+ getResources().getString(R.string.item) +searchName
				+ getResources().getString(R.string.related_data));
		// The red span starts at offset 3 and runs for num's length, so it lands on the count only
		// when the total_find text is three characters long. For num "12" it colours characters 3
		// to 5.
		msp.setSpan(new ForegroundColorSpan(Color.RED), 3, num.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_show_result_num.setText(msp);
	}
	
	private void parsingJson(String content)
	{
		Gson gson = new Gson();
		HotSearchLabel hotSearchLabel = gson.fromJson(content, HotSearchLabel.class);
		setList(hotSearchLabel);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	private void setList(HotSearchLabel hotSearchLabel)
	{
		// A null parse result leaves the current hot-search views as they were.
		if (hotSearchLabel != null) {
			scrollview.setVisibility(View.VISIBLE);
			search_adapter.setSearchList(hotSearchLabel.getTxtData());
			search_adapter.notifyDataSetChanged();
			// The first hot keyword becomes the input hint only when no hint was passed in the
			// Intent, and only if the keyword list is non-empty.
			if (TextUtils.isEmpty(searchHint) && hotSearchLabel.getTxtData()!=null && hotSearchLabel.getTxtData().size() != 0) {
				editext.setHint(hotSearchLabel.getTxtData().get(0).getKeywords());
			}
			if (hotSearchLabel.getImgData()!=null) {
				// one page of the hot-search pager per group of four images
				int pageSize = 4;
				int startIndex = 0;
				int endIndex = startIndex + pageSize;
				List<LinearLayout> linearLayouts = new ArrayList<>();
				// Each pass takes up to four images and advances both bounds by the size actually
				// taken. For 10 images the pages get 4, 4 and 2 images: after the third pass
				// startIndex is 10, which is not less than the size, so the loop ends. An empty
				// list yields no pages.
				while (hotSearchLabel.getImgData().size() > startIndex) {
					List<HotSearchLabel.HotSearchImgLabel> imageList = subImageList(startIndex, endIndex, hotSearchLabel.getImgData());
					SearchHotLinearlayout linearlayout = new SearchHotLinearlayout(this);
					linearlayout.addChildView(pageSize, imageList);
					linearLayouts.add(linearlayout);
					startIndex += imageList.size();
					endIndex += imageList.size();
				}
				// A new pager adapter is built on every hot-search reply, replacing the previous
				// pages.
				guessYouLoveAdapter = new GuessYouLoveAdapter(linearLayouts, this);
				vp_search_hot.setAdapter(guessYouLoveAdapter);
			}
		}
	}
	
	/**
	 * Clamps the end bound to the list size. subList returns a view backed by imgData rather than
	 * a copy.
	 */
	private List<HotSearchLabel.HotSearchImgLabel> subImageList(int startIndex, int endIndex, List<HotSearchLabel.HotSearchImgLabel> imgData){
		List<HotSearchLabel.HotSearchImgLabel> tempImgData;
		if (imgData.size()>=endIndex) {
			tempImgData = imgData.subList(startIndex, endIndex);
		}else {
			tempImgData = imgData.subList(startIndex, imgData.size());
		}
		return tempImgData;
	}
	
	/**
	 * Re-queries the stored history each time, so it is called again after a search box is cleared
	 * and after history is deleted.
	 */
	private void showSearchHistoy()
	{
		final List<String> historyList = dao.searchHistoryQuery();
		if (historyList!=null && historyList.size()!=0) {
			empty_search_history.setVisibility(View.GONE);
			historyListView.setVisibility(View.VISIBLE);
			historyListView.setAdapter(new SearchHistoryAdapter(historyList, this));
			// The listener reads from the historyList captured in this call, which matches the
			// adapter built alongside it.
			historyListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index,
						long id) {
					editext.setText(historyList.get(index));
					searchClick();
				}
			});
		}else {
			empty_search_history.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holds the keyword TextView of a grid cell so recycled views skip findViewById.
	 */
	class ViewHolder{
		TextView tvSeacher;
	}
	
	private LinearLayout ll_content;
	private View loading_view;
	private GifImageView gifImageView;
	private void findView()
	{
		empty_view = findViewById(R.id.empty_view);
		loading_view = findViewById(R.id.loading_view);
		gifImageView = (GifImageView) findViewById(R.id.gif_loading);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		editext = (ClearEditText) findViewById(R.id.ed_search);
		listview_match_search = (ListView) findViewById(R.id.listview_match_search);
		streamlayout_hot = (GridView) findViewById(R.id.streamlayout_hot);
		ll_hot = (LinearLayout) findViewById(R.id.ll_hot);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		tv_search_btn = (TextView) findViewById(R.id.tv_search_btn);
		tv_show_result_num = (TextView) findViewById(R.id.tv_show_result_num);
		xListView = (XListView) findViewById(R.id.listview);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		historyListView = (ScrollViewListView) findViewById(R.id.listview_history);
		empty_search_history = findViewById(R.id.empty_search_history);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		title_bar = findViewById(R.id.bar);
		status_bg = findViewById(R.id.status_bg);
		iv_load = (ImageView) findViewById(R.id.iv_load);
		vp_search_hot = (BounceBackViewPager) findViewById(R.id.vp_search_hot);
		// layout is passed to the pager before any adapter is set on it.
		vp_search_hot.setLayout(layout);
		ll_change_hot = (LinearLayout) findViewById(R.id.ll_change_hot);
		ll_change_hot.setOnClickListener(this);
		
		ll_clear_history = (LinearLayout) findViewById(R.id.ll_clear_history);
		ll_clear_history.setOnClickListener(this);
		
		// Results load by pulling up only; pull-to-refresh is off, so onRefresh is empty. The
		// empty view shows when the adapter has no rows.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setEmptyView(empty_view);
		
		setListView();
		
		editext.setVisibility(View.VISIBLE);
		search_adapter = new SearchGridAdapeter(this);
		streamlayout_hot.setAdapter(search_adapter);
		setUpTitle();
	}
	
	private void setUpTitle()
	{
		iv_back.setVisibility(View.VISIBLE);
		iv_head.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);
		tv_search_btn.setVisibility(View.VISIBLE);
		tv_search_btn.setTextColor(Color.WHITE);
		tv_search_btn.setOnClickListener(this);
		title_bar.setBackgroundColor(getResources().getColor(R.color.title_status_color));
		// A hint from the launching Intent wins over the first hot keyword, which setList applies
		// only when this is empty.
		if (!TextUtils.isEmpty(searchHint)) {
			editext.setHint(searchHint);
		}
		// status_bg is shown only on KitKat and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			status_bg.setVisibility(View.VISIBLE);
		}else {
			status_bg.setVisibility(View.GONE);
		}
	}
	
	private GameListAdapter myAdapter;
	private BounceBackViewPager vp_search_hot;
	private void setListView()
	{
		// The adapter starts with no data; showSeachResult clears it and fills it page by page.
		myAdapter = new GameListAdapter(this, null, xListView);
		myAdapter.setRecordLoadCountListener(this);
		xListView.setAdapter(myAdapter);
	}

	/**
	 * Grid adapter for hot keywords: clicking a game keyword opens its detail screen, and clicking
	 * any other keyword runs it as a search.
	 */
	public class SearchGridAdapeter extends BaseAdapter {

		/**
		 * One shared holder field is reassigned on every getView call, so it is valid only within
		 * that call.
		 */
		private ViewHolder viewHolder;
		private String hotSearch;
		private List<HotSearchLabel.HotSearchTextLabel> hotSearchTextList = new ArrayList<HotSearchLabel.HotSearchTextLabel>();
		private Context context;

		public SearchGridAdapeter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return hotSearchTextList.size();
		}

		@Override
		public Object getItem(int position) {
			return hotSearchTextList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvSeacher = (TextView) convertView
						.findViewById(R.id.tv_search);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each bind also replaces the cell's click listener so it acts on the current
			// position.
			if (hotSearchTextList.size() > 0) {
				hotSearch = hotSearchTextList.get(position).getKeywords();
				viewHolder.tvSeacher.setText(hotSearch);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// isGame decides between opening DownLoadDetailActivity with the keyword's gid
					// and typing the keyword into the box to search for it.
					if (hotSearchTextList.get(position).isGame()) {
						Intent intent= new Intent(SearchActivity.this, DownLoadDetailActivity.class);
						intent.putExtra("gameId", hotSearchTextList.get(position).getGid());
						startActivity(intent);
					}else {
						editext.setText(hotSearchTextList.get(position).getKeywords());
						searchClick();
					}
				}
			});
			return convertView;
		}

		/**
		 * Stores the given list reference as the adapter's data; callers must call
		 * notifyDataSetChanged afterwards, as setList does.
		 */
		public void setSearchList(List<HotSearchLabel.HotSearchTextLabel> hotSearchTextList) {
			this.hotSearchTextList = hotSearchTextList;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_hot:
			// Asks the server for hot words again, showing the loading animation until the reply.
			requestData();
			break;
		case R.id.ll_clear_history:
			// Deletes all stored history and redraws the empty state.
			dao.searchHistoryDelete();
			showSearchHistoy();
			break;
			
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_search_btn:
			searchClick();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Entry point for every search, whether from the button, the Enter key, a suggestion, a
	 * history row or a hot keyword.
	 */
	private void searchClick()
	{
		String inputSearch = editext.getText().toString();
		String searchContent;
		// With an empty box the hint is searched. The hint comes from the Intent or from the first
		// hot keyword.
		if (TextUtils.isEmpty(inputSearch)) {
			String hintSearch = editext.getHint().toString();
			searchContent = hintSearch;
		}else {
			searchContent = inputSearch;
		}
		// Every new search restarts at page 1, so the next reply clears the old results.
		currentPage = 1;
		if (!TextUtils.isEmpty(searchContent)) {
			searchName = searchContent;
			// The keyword is stored in history before the request, even if the request later
			// fails.
			dao.searchHistoryReplace(searchContent);
			showDialog();
			requestSearchData(searchContent);
		}else
		{
			showToast(getResources().getString(R.string.input_search_content));
		}
	}
	
	/**
	 * searchgame request for one page: p is currentPage and pagesize is the constant 15.
	 */
	private void requestSearchData(String search)
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m",	"api");
		map.put("c",	"game");
		map.put("a",	"searchgame");
		map.put("keywords",	search);
		map.put("p",	currentPage+"");
		map.put("pagesize",	pageSize+"");
		map.put("urlCode",	"1013");
		String sign = HttpTools.getMD5(map);//获取md5加密值
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.gamecenter.example/index.php?", map);
		Log.i("ceshi", "点击搜索地址: "+url);
		requestGet(url, REQUEST_SEARCH);
	}
	
	/**
	 * Keyword of the last submitted search. onLoadMore reuses it, and the result count text
	 * includes it.
	 */
	private String searchName;
	/**
	 * Ends both pull states of the list so its header and footer stop spinning after any reply.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		// Without a network, load-more leaves currentPage alone, so no page number is skipped.
		if (HttpTools.isNetworkConnected(this)) {
			currentPage++;
			if (!TextUtils.isEmpty(searchName)) {
				requestSearchData(searchName);
			}
		}
	}
	
	@Override
	public void requestRecordLoadCount(String gameId, String ref) {
		recordLoadNum(gameId, ref);
	}
	
	private String apkCode;
	private String installPath;
	/**
	 * installPath is stored first so the MD5 reply handler knows which file to open. A missing
	 * file only shows a toast.
	 */
	private void install(final String path, final String gamesId)
	{
		this.installPath = path;
		final File file = new File(path);
		if (!file.exists())
		{
			showToast("资源已失效,请在下载管理中删除重新下载");
		}else {
			showDialog();
			// Hashing the file runs off the UI thread. apkCode is set on this thread before the
			// server request is sent, so it is filled in by the time the reply is compared.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String code = Tools.getMd5Code(file);
					// Upper-cased before storing, and compared with equals against the server's
					// md5 string, so that string must be upper-case hex to match.
					SearchActivity.this.apkCode = code.toUpperCase();
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put("m",	"api");
					map.put("c",	"game");
					map.put("a",	"getgamemd5code");
					map.put("gid",	gamesId);
					map.put("urlCode",	"1025");
					String sign = HttpTools.getMD5(map);//获取md5加密值
					map.put("sign", sign);
					String url = HttpTools.jointUrl("https://api1.gamecenter.example/index.php?", map);
					requestGet(url, REQUEST_CHECK_APKMD5_TAG);
				}
			}).start();
		}
	}
	
	public void onEventMainThread(AppInstall appInstall) {
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Tag for the install MD5 check; its reply is handled in requestSuccess and a failure shows a
	 * network toast.
	 */
	public final String REQUEST_CHECK_APKMD5_TAG = "SearchActivity_check_apk";
	private List<Map<String, String>> data_list = new ArrayList<Map<String,String>>();
	/**
	 * Page of search results currently requested, starting at 1. It is incremented by onLoadMore,
	 * reset by searchClick, and decremented when a later page fails.
	 */
	public int currentPage = 1;
	/**
	 * Sent as the pagesize parameter of every searchgame request.
	 */
	public static final int pageSize = 15;
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the statistics SDK counts this screen only while it is in the
		// foreground.
		StatSDKService.onResume(this,"YOUR_STAT_APP_KEY");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatSDKService.onPause(this,"YOUR_STAT_APP_KEY");
	}
	
	/**
	 * Swaps the content area and the GIF loading view, starting the GIF when shown and releasing
	 * it when hidden.
	 */
	private void showLoadView(boolean isShow)
	{
		if (isShow) {
			ll_content.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			setLoadView(gifImageView);
		}else {
			ll_content.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
			recycleLoadView(gifImageView);
		}
	}
}
