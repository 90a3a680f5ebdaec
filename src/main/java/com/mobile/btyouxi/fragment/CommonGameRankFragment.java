/*
 * Shows one game ranking list in a pull-to-refresh list, with the top three games in a separate
 * header and the rest in the adapter, and lets the user start, pause, resume or install a download
 * for each header entry. The string in the arguments picks the list id, cache key, refresh-time
 * key and request code. The cached JSON is shown first, then the server is asked for page 1, and
 * more pages follow on load-more; a page-1 response is written back to the cache. Header button
 * taps insert a download row, measure the file length on a worker thread, then start the download
 * service from a main-thread Handler. EventBus events about network, install and download changes
 * re-read each header entry's state from the database.
 */
package com.mobile.btyouxi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameItem;
import com.mobile.btyouxi.bean.GameList;
import com.mobile.btyouxi.bean.InstallInfo;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.PostRequestFailedNumSp;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.TipDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.download.DownLoadTask;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.interfaces.RecordLoadCountListener;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.tools.ListViewRefreshTimeTool;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListViewHeader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the list's refresh and load-more listener, the header's refresh-time callback, the
 * header views' click listener and the adapter's download-count callback.
 */
public class CommonGameRankFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, XListViewHeader.RefreshUpdateTimeListener,RecordLoadCountListener {

	private XListView xListView;
	private View loading_view;
	//第一次进入加载数据时候的圈圈
	private GifImageView gifImageView;
	private RelativeLayout rl_content;
	private View emptyView;
	
	/**
	 * Sent as the list id in every request and used to build ref; stays null when the argument tag
	 * matches none of the four page tags.
	 */
	private String tid;
	/**
	 * Tag that requestSuccess and requestFailed check so they only react to this fragment's
	 * ranking request.
	 */
	public final String REQUEST_GAME_RANK_LIST="GameRankFragment_game_rank";
	
	private String label;
	/**
	 * Page to request next; set to 1 for a fresh load and refresh, raised by load-more and lowered
	 * again when that page fails.
	 */
	private int currentPage;
	private static final int pageSize=10;
	private String ref;
	private GameListAdapter myAdapter;
	/**
	 * Holds the three header games so freshHeadViewStatus can re-read their states; it is either
	 * empty or holds exactly three items.
	 */
	private List<GameItem> headList=new ArrayList<>();
	private Gson gson;
	private SQLiteDao dao;
	

	/**
	 * The same three header games, read by onClick to choose which item a tap refers to.
	 */
	private GameItem itemOne,itemTwo,itemThree;

	private View headView;
	private LinearLayout ll_top_one,ll_top_two,ll_top_three;
	private ImageView iv_top_one,iv_top_two,iv_top_three;
	private TextView tv_top_one,tv_top_two,tv_top_three;
	private Button btn_top_one,btn_top_two,btn_top_three;
	
	//每个页面的标签
	public static final String FRAGMENTTAG="fragmentTag";
	public static final String ONLINEGAMERANKFRAGMENT="OnlineGameRankFragment";
	public static final String PCGAMERANKFRAGMENT="PCGameRankFragment";
	public static final String ABNORMALRANKFRAGMENT="AbnormalRankFragment";
	public static final String ALLGAMERANKFRAGMENT="AllGameRankFragment";
	//每个页面根据标签需要记录的缓存标签
	public final String ONLINE_RANK_CACHE_TAG="OnlineGameRankFragment_cache";
	public final String PC_RANK_CACHE_TAG="PCGameRankFragment_cache";
	public final String ABNORMAL_RANK_CACHE_TAG="AbnormalRankFragment_cache";
	public final String All_Rank_CACHE_TAG="AllGameRankFragment_cache";
	//每个页面根据标签需要记录的刷新时间标记tag
	public final String ONLINEGAMERANKFRAGMENT_REFRESH_KEY="OnlineGameRankFragment_update_time";
	public final String PCGAMERANKFRAGMENT_REFRESH_KEY="PCGameRankFragment_update_time";
	public final String ABNORMALRANKFRAGMENT_REFRESH_KEY="AbnormalRankFragment_update_time";
	public final String ALLGAMERANKFRAGMENT_REFRESH_KEY="AllGameRankFragment_update_time";
	
	/**
	 * Key of this page's row in the page cache table; page-1 responses are stored under it and
	 * read back on the next start.
	 */
	public String cacheTag;
	private String refreshKey;
	//每个页面的请求码
	private String urlCode;

	/**
	 * Download states stored on each GameItem; the Handler also reuses UNLOAD, LOADPAUSE and
	 * LOADING as Message.what codes for the three outcomes of a length measurement.
	 */
	private final int UNLOAD=1;
	private final int LOADPAUSE=2;
	private final int LOADING=3;
	private final int LOADED=4;
	private final int LOADFAILED=5;
	private final int WAITING=6;
	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label=label;
	}
	
	/**
	 * Puts the page tag into the arguments, so onCreate can set up the page again when the system
	 * recreates the fragment.
	 */
	public static CommonGameRankFragment newInstance(String label) {
		CommonGameRankFragment commonGameRankFragment = new CommonGameRankFragment();
		Bundle bundle = new Bundle();
		bundle.putString(FRAGMENTTAG, label);
		commonGameRankFragment.setArguments(bundle);
		return commonGameRankFragment;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = SQLiteDao.getInstance(getActivity());
		gson = new Gson();
		// Paired with the unregister in onDestroy; the onEventMainThread methods receive events
		// only while registered.
		EventBus.getDefault().register(this);
		if (getArguments() != null) {
			String fragmentTag=getArguments().getString(FRAGMENTTAG);
            setFragmentParam(fragmentTag);
        }
	}

	/**
	 * Sets the displayed label, list id, ref, cache key, refresh-time key and request code
	 * together. With any tag outside the four constants all of them keep their earlier values,
	 * which are null on a new instance.
	 */
	private void setFragmentParam(String label) {
		if(label.equals(ONLINEGAMERANKFRAGMENT)){
			this.label="网游榜";
			tid="1";
			ref="bd_"+tid;
			cacheTag=ONLINE_RANK_CACHE_TAG;
			refreshKey=ONLINEGAMERANKFRAGMENT_REFRESH_KEY;
			urlCode="1031";
		}else if(label.equals(PCGAMERANKFRAGMENT)){
			this.label="单机榜";
            tid="2";
            ref="bd_"+tid;
            cacheTag=PC_RANK_CACHE_TAG;
            refreshKey=PCGAMERANKFRAGMENT_REFRESH_KEY;
            urlCode="1032";
		}else if(label.equals(ABNORMALRANKFRAGMENT)){
			this.label="变态榜";
            tid="3";
            ref="bd_"+tid;
            cacheTag=ABNORMAL_RANK_CACHE_TAG;
            refreshKey=ABNORMALRANKFRAGMENT_REFRESH_KEY;
            urlCode="1033";
		}else if(label.equals(ALLGAMERANKFRAGMENT)){
			this.label="总榜单";
            tid="4";
            ref="bd_"+tid;
            cacheTag=All_Rank_CACHE_TAG;
            refreshKey=ALLGAMERANKFRAGMENT_REFRESH_KEY;
            urlCode="1034";
		}
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_rank, container, false);
		// findView must come first because setupListView uses the list and empty view, and
		// requestData needs the adapter and header views that setupListView creates.
		findView(view);
		setupListView();
		requestData();
		return view;
	}
	/**
	 * Shows cached data right away, then shows the loading animation and requests page 1 only when
	 * the base class's isLoadData returns true; otherwise the content view is shown without a
	 * request.
	 */
	private void requestData() {
		// Set before the cache is parsed, because parsing clears the adapter and fills the header
		// only when the page is 1.
		currentPage = 1;
		loadLocationData();
		if (!isLoadData()) {
			showLoadView(false);
		} else {
			showLoadView(true);
			request();
		}
	}
	/**
	 * With no cached row nothing is shown yet; with one, the stored resultData JSON goes through
	 * the same parser as a network reply.
	 */
	private void loadLocationData() {
		PageCache cache_list = dao.pageCacheQuery(cacheTag);
		if (cache_list != null) {
			parsingOnlineRankListJson(cache_list.getSaveJson());
		}
	}

	//请求数据的方法根据不同页面传入不同的id值即可
	private void request(){
		// LinkedHashMap keeps insertion order, so the parameters are signed and joined in the
		// order they are put.
		LinkedHashMap<String, String> maps = new LinkedHashMap<>();
		maps.put("m", "api");
		maps.put("c", "game");
		maps.put("a", "getbillboard");
		maps.put("bbid", tid);
		maps.put("p", currentPage+"");
		maps.put("urlCode", urlCode);
		// The signature is computed over every parameter, urlCode included, so it must be taken
		// after them and before sign itself is added.
		String md5 = HttpTools.getMD5(maps);
		maps.put("sign", md5);
		String url = HttpTools.jointUrl("https://api.game-rank.example/index.php?", maps);
		requestGet(url, REQUEST_GAME_RANK_LIST);
	}
	/**
	 * Builds the header with three slots, each with a row that opens the detail page and a button
	 * that acts on the download. The adapter begins with a null list and receives rows later
	 * through addList.
	 */
	private void setupListView() {
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.ranklist_head, null, false);
		ll_top_one = (LinearLayout) headView.findViewById(R.id.ll_top_one);
		ll_top_two = (LinearLayout) headView.findViewById(R.id.ll_top_two);
		ll_top_three = (LinearLayout) headView.findViewById(R.id.ll_top_three);
		iv_top_one = (ImageView) headView.findViewById(R.id.iv_top_one);
		iv_top_two = (ImageView) headView.findViewById(R.id.iv_top_two);
		iv_top_three = (ImageView) headView.findViewById(R.id.iv_top_three);
		tv_top_one = (TextView) headView.findViewById(R.id.tv_top_one);
		tv_top_two = (TextView) headView.findViewById(R.id.tv_top_two);
		tv_top_three = (TextView) headView.findViewById(R.id.tv_top_three);
		btn_top_one = (Button) headView.findViewById(R.id.btn_top_one);
		btn_top_two = (Button) headView.findViewById(R.id.btn_top_two);
		btn_top_three = (Button) headView.findViewById(R.id.btn_top_three);
		btn_top_one.setOnClickListener(this);
		btn_top_two.setOnClickListener(this);
		btn_top_three.setOnClickListener(this);
		ll_top_one.setOnClickListener(this);
		ll_top_two.setOnClickListener(this);
		ll_top_three.setOnClickListener(this);

		// The header is added before setAdapter, and the adapter is told about it through
		// isAddHeadView.
		xListView.addHeaderView(headView);
		xListView.setEmptyView(emptyView);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTimeListener(this);
		xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(refreshKey,getActivity()));
		// ref is passed to the adapter so its rows carry the same source value that startIntent
		// and the download count use.
		myAdapter = new GameListAdapter(getActivity(), null, xListView, ref);
		myAdapter.setRecordLoadCountListener(this);
		myAdapter.setShowRankLayout(true);
		myAdapter.isAddHeadView(true);
		xListView.setAdapter(myAdapter);
	}
	
	private void findView(View v) {
		xListView = (XListView) v.findViewById(R.id.listview_online_rank);
		loading_view = v.findViewById(R.id.loading_view);
		gifImageView = (GifImageView) v.findViewById(R.id.gif_loading);
		rl_content = (RelativeLayout) v.findViewById(R.id.rl_content);
		emptyView = v.findViewById(R.id.empty_view);
	}

	/**
	 * Stops the refresh and load-more animations for every response and parses only ranking
	 * replies with resultCode 100. Page 1 also saves the refresh time and creates or updates the
	 * cache row. Any parsing exception takes load-more back one page, so the next pull asks for
	 * the same page again.
	 */
	@Override
	public void requestSuccess(OkhttpSuccess success) {
		super.requestSuccess(success);
		onLoad();
		if (success.getTag().equals(REQUEST_GAME_RANK_LIST)) {
			try {
				String str=success.getStringJson();
				JSONObject obj=new JSONObject(str);
				showLoadView(false);
				if(obj.getInt("resultCode")==100){
					parsingOnlineRankListJson(obj.getJSONObject("resultData").toString());
					// Only page 1 is cached, so a restart shows the first page and not the last
					// page loaded.
					if(currentPage==1){
						SharePreferenceUtils.putLong(refreshKey,System.currentTimeMillis(),getActivity(),"freshTime");
						if (dao.pageCacheQuery(cacheTag) != null) {
							dao.pageCacheUpdata(new PageCache(cacheTag, obj.getJSONObject("resultData").toString()));
						} else {
							dao.pageCacheInsert(new PageCache(cacheTag,obj.getJSONObject("resultData").toString()));
						}
					}
				}
			} catch (Exception e) {
				refreshTime = 0;
				showLoadView(false);
				// For example, a failed page 3 sets currentPage back to 2, so the next onLoadMore
				// asks for 3 again; page 1 is never lowered to 0.
				if (currentPage != 1) {
					currentPage--;
				}
				e.printStackTrace();
			}
		}
	}
    /**
     * On page 1 the adapter is emptied and the first three games are moved into the header before
     * the rest are appended. Each later page is appended whole. The server's next-page flag turns
     * load-more on or off.
     */
    private void parsingOnlineRankListJson(String str){
        GameList gameList = gson.fromJson(str, GameList.class);
		List<GameItem> gameItemList=gameList.getListData();
        if (currentPage == 1) {
			myAdapter.clearList();
			refreshHeadView(gameItemList);
		}
		myAdapter.addList(gameItemList);
        // Load-more is turned on or off again for every page, so a refresh that returns more pages
        // brings it back after a last page turned it off.
        if(!gameList.isNextPage()){
			xListView.setPullLoadEnable(false);
		}else{
			xListView.setPullLoadEnable(true);
		}
    }
	/**
	 * Needs at least three games. With fewer, it returns without removing anything, so every game
	 * goes to the adapter and the header keeps whatever it showed before.
	 */
	private void refreshHeadView(List<GameItem> gameItemList) {
		if (gameItemList == null || gameItemList.size() < 3) {
			return;
		}
		headList.clear();

		// subList is a view of the list, so it is copied into headList before the three removals
		// below change the list it is backed by.
		List<GameItem> listTempt = gameItemList.subList(0, 3);
		headList.addAll(listTempt);

		// Removing index 0 three times takes games one, two and three in order and leaves the list
		// for the adapter starting at the fourth game.
		itemOne = gameItemList.remove(0);
		itemTwo = gameItemList.remove(0);
		itemThree = gameItemList.remove(0);

		Picasso.with(getActivity()).load(itemOne.getPhoto()).placeholder(R.drawable.default_load_pic).error(R.drawable.default_load_pic).into(iv_top_one);
		tv_top_one.setText(itemOne.getGame());
		setTopOneStatus(itemOne);
		setBtnText(itemOne, btn_top_one);

		Picasso.with(getActivity()).load(itemTwo.getPhoto()).placeholder(R.drawable.default_load_pic).error(R.drawable.default_load_pic).into(iv_top_two);
		tv_top_two.setText(itemTwo.getGame());
		setTopOneStatus(itemTwo);
		setBtnText(itemTwo, btn_top_two);

		Picasso.with(getActivity()).load(itemThree.getPhoto()).placeholder(R.drawable.default_load_pic).error(R.drawable.default_load_pic).into(iv_top_three);
		tv_top_three.setText(itemThree.getGame());
		setTopOneStatus(itemThree);
		setBtnText(itemThree, btn_top_three);
	}

	/**
	 * 根据不同下载状态设置按钮显示文字
	 */
	private void setBtnText(GameItem item, Button btn) {
		// Maps the item's stored state to button text. WAITING and both paused and failed states
		// each have their own text, and a state outside the six leaves the text unchanged.
		if (item.getLoadStatus() == UNLOAD) {
			btn.setText("下载");
		} else if (item.getLoadStatus() == LOADING) {
			btn.setText("暂停");
		} else if (item.getLoadStatus() == LOADFAILED) {
			btn.setText("继续");
		} else if (item.getLoadStatus() == LOADPAUSE) {
			btn.setText("继续");
		}else if(item.getLoadStatus() == WAITING){
			btn.setText("等待");
		}else if (item.getLoadStatus() == LOADED) {
			// The package name comes from the item when it has one; otherwise it is read from the
			// downloaded file, found by joining the save folder and the file name from the
			// download URL.
			String packageString=null;
			if(TextUtils.isEmpty(item.getPack())){
				String filePath= Constants.SAVE_DOWNLOAD_PATH+ HttpTools.getFileNameFromUrl(item.getDownurl());
				packageString=Tools.getPackName(getActivity(),filePath);
			}else{
				packageString=item.getPack();
			}
			// For needinstall "1" the run text shows when hasInstall finds the package, and the
			// open text shows when only the system has it installed; if neither is true the text
			// is left as it was. For "2" the text is either open or install.
			if(item.getNeedinstall().equals("1")){
				if(Tools.hasInstall(packageString)){
					btn.setText(getResources().getString(R.string.run_game));
				}else{
					if(Tools.isAppInstalled(getActivity(),packageString)){
						btn.setText("打开");
					}
				}
			}else if(item.getNeedinstall().equals("2")){
				if(Tools.isAppInstalled(getActivity(),packageString)){
					btn.setText("打开");
				}else{
					btn.setText("安装");
				}
			}
		}
	}


	/**
	 * Reads the download row for the item's URL and stores the derived state on the item;
	 * setBtnText and btnClick both depend on this value.
	 */
	private void setTopOneStatus(GameItem item) {
		int loadStatus = UNLOAD;
		DownLoadFileInfo downLoadFileInfo = dao.fileQuery(item.getDownurl());
		// With no row, an item counts as LOADED only when it has a package name that is installed
		// or known to hasInstall; otherwise it stays UNLOAD.
		if (downLoadFileInfo == null) {
			//如果还未下载则判断是否已安装
			if(!TextUtils.isEmpty(item.getPack())){
				if(Tools.isAppInstalled(getActivity(), item.getPack())||Tools.hasInstall(item.getPack())){
					loadStatus = LOADED;
				}
			}
		} else {
			// isFinished 0 means unfinished, and its status picks the state: 0 gives LOADING, 1
			// gives LOADPAUSE, 2 gives WAITING, and any other value keeps UNLOAD. isFinished 1
			// gives LOADED and 2 gives LOADFAILED.
			if (downLoadFileInfo.getIsFinished() == 0) {
				if (downLoadFileInfo.getStatus() == 0) {
					loadStatus = LOADING;
				} else if (downLoadFileInfo.getStatus() == 1) {
					loadStatus = LOADPAUSE;
				}else if (downLoadFileInfo.getStatus() == 2) {
					loadStatus = WAITING;
				}
			} else if (downLoadFileInfo.getIsFinished() == 1) {
				loadStatus = LOADED;
			} else if (downLoadFileInfo.getIsFinished() == 2) {
				loadStatus = LOADFAILED;
			}
		}

		item.setLoadStatus(loadStatus);

	}


	/**
	 * Re-reads all three header states from the database and rewrites the buttons; it does nothing
	 * before a header has been filled.
	 */
	public void freshHeadViewStatus() {
		if (headList == null || headList.size() == 0) {
			return;
		}
		setTopOneStatus(headList.get(0));
		setTopOneStatus(headList.get(1));
		setTopOneStatus(headList.get(2));

		setBtnText(headList.get(0), btn_top_one);
		setBtnText(headList.get(1), btn_top_two);
		setBtnText(headList.get(2), btn_top_three);

	}
	/**
	 * Every failure hides the loader and stops the list animations; only a ranking failure takes
	 * the page back, as in requestSuccess.
	 */
	@Override
	public void requestFailed(OkhttpFailure failure) {
		super.requestFailed(failure);
		showLoadView(false);
		onLoad();
		if (failure.tag.equals(REQUEST_GAME_RANK_LIST)) {
			if (currentPage != 1) {
				currentPage--;
			}
		}
	}

	/**
	 * Swaps the content view and the loading view, and starts or releases the GIF animation
	 * through the base class.
	 */
	private void showLoadView(boolean yes) {
		if (yes) {
			rl_content.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			setLoadView(gifImageView);
		} else {
			rl_content.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
			recycleLoadView(gifImageView);
		}
	}

	/**
	 * With EventBus's onEventMainThread naming these handlers run on the main thread, so they can
	 * touch views. All three events refresh both the adapter rows and the header.
	 */
	public void onEventMainThread(ConnectivityChange connectivityChange) {
		if (myAdapter != null) {
			myAdapter.refreshList();
		}
		freshHeadViewStatus();
	}

	public void onEventMainThread(AppInstall appInstall) {
		if (myAdapter != null) {
			myAdapter.refreshList();
		}
		freshHeadViewStatus();
	}

	public void onEventMainThread(DownLoadStatusChange downLoadStatusChange) {
		if (myAdapter != null) {
			myAdapter.refreshList();
		}
		freshHeadViewStatus();
	}

	/**
	 * Adapter receivers are registered here and unregistered in onDestroyView, so a view rebuilt
	 * after onDestroyView registers again on the next onStart.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (myAdapter != null) {
			myAdapter.registerBroadCast();
		}
	}

	/**
	 * Unregisters from EventBus before the adapter list is cleared, so no event refreshes the list
	 * while it is being emptied.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (myAdapter != null) {
			myAdapter.clearList();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (myAdapter != null) {
			myAdapter.unregisterBroadCast();
		}
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Called on success and on failure so the list's refresh and load-more indicators never stay
	 * spinning.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * A pull to refresh always starts again at page 1, so parsing clears the list and rebuilds the
	 * header.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		request();
	}

	/**
	 * Without a network the page is not raised and no request is sent.
	 */
	@Override
	public void onLoadMore() {
		if (HttpTools.isNetworkConnected(getActivity())) {
			currentPage++;
			request();
		}
	}

	/**
	 * Row taps open the detail page and return at once; button taps pick the matching button and
	 * item and fall through to btnClick.
	 */
	@Override
	public void onClick(View view) {
		Button btn = null;
		GameItem item = null;
		switch (view.getId()) {
            case R.id.ll_top_two:
                startIntent(itemTwo);
                return;
            case R.id.btn_top_two:
                btn = btn_top_two;
                item = itemTwo;
                break;
            case R.id.ll_top_one:
                startIntent(itemOne);
                return;
            case R.id.btn_top_one:
                btn = btn_top_one;
                item = itemOne;
                break;
            case R.id.ll_top_three:
                startIntent(itemThree);
                return;
            case R.id.btn_top_three:
                btn = btn_top_three;
                item = itemThree;
                break;
		}
		btnClick(item, btn);
	}

	/**
	 * Passes the game id and this page's ref to the detail screen.
	 */
	private void startIntent(GameItem item) {
		Intent intent = new Intent(getActivity(), DownLoadDetailActivity.class);
		intent.putExtra("gameId", item.getId());
		intent.putExtra("ref", ref);
		getActivity().startActivity(intent);

	}
	/**
	 * 按钮事件处理
	 */
	private void btnClick(final GameItem item, final Button btn) {
		// item is null for a button tapped before the header was ever filled, and the tap is
		// ignored.
		if (item == null) {
			return;
		}
		switch (item.getLoadStatus()) {
			// A first download needs a URL; on Wi-Fi or with no network it starts at once, and on
			// any other network the user must first confirm in a TipDialog.
			case UNLOAD:
				//如果没有下载路径
				if(TextUtils.isEmpty(item.getDownurl())){
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.download_lose_source),Toast.LENGTH_SHORT).show();
					return;
				}
				int loadStatus = 0;
				boolean isWifiConnectState=HttpTools.isWifiConnected(getActivity());
				boolean isNetWorkConnectState=HttpTools.isNetworkConnected(getActivity());
				//仅在使用移动网络时弹出提示
				if (isWifiConnectState || !isNetWorkConnectState) {
					// When checkWaitLoad returns true the new row is saved with status 2, which
					// setTopOneStatus reads back as WAITING; otherwise it is saved with status 0,
					// read back as LOADING.
					if (TaskManage.getInstance(getActivity()).checkWaitLoad()){
						loadStatus = 2;
						btn.setText("等待");
						item.setLoadStatus(WAITING);
					}else{
						btn.setText("暂停");
						item.setLoadStatus(LOADING);
						loadStatus = 0;
					}
					String url = item.getDownurl();
					String name = item.getGame();
					String imageUrl = item.getPhoto();
					String gid = item.getId();
					String needinstall=item.getNeedinstall();
					// The row is saved with zero lengths; the real length is filled in by the
					// Handler after MeasureFileLength answers.
					final DownLoadFileInfo fileInfo = new DownLoadFileInfo(gid, url, HttpTools.getFileNameFromUrl(url), 0, 0, 0, imageUrl, name, loadStatus, needinstall,item.getIconphoto(),item.getPack());
					dao.fileInsert(fileInfo);
					// The length request runs off the main thread; its result comes back through
					// the Handler, which starts the download service or deletes the row.
					new Thread(new MeasureFileLength(fileInfo)).start();
				}else{
					// The confirm branch repeats the same steps as the direct branch, but only
					// after the positive button; the negative button only closes the dialog.
					final TipDialog dialog = new TipDialog(getActivity());
					dialog.show();
					dialog.setPositiveClick(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog.dismiss();
							int loadStatus = 0;
							if (TaskManage.getInstance(getActivity()).checkWaitLoad()){
								loadStatus = 2;
								btn.setText("等待");
								item.setLoadStatus(WAITING);
							}else{
								btn.setText("暂停");
								item.setLoadStatus(LOADING);
								loadStatus = 0;
							}
							String url = item.getDownurl();
							String name = item.getGame();
							String imageUrl = item.getPhoto();
							String gid = item.getId();
							String needinstall=item.getNeedinstall();
							final DownLoadFileInfo fileInfo = new DownLoadFileInfo(gid, url, HttpTools.getFileNameFromUrl(url), 0, 0, 0, imageUrl, name, loadStatus, needinstall,item.getIconphoto(),item.getPack());
							dao.fileInsert(fileInfo);
							new Thread(new MeasureFileLength(fileInfo)).start();
						}
					});
					dialog.setNegativiClick(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}
				break;
			// Pausing marks the item and button first, then looks up the task in memory and falls
			// back to the database; if neither has it, a toast asks the user to download again.
			case LOADING:
				item.setLoadStatus(LOADPAUSE);
				btn.setText("继续");
				TaskManage taskManage = TaskManage.getInstance(getActivity());
				// loadNext is called before this task is paused, and the adapter is refreshed so
				// its rows show the change.
				taskManage.loadNext();
				if (myAdapter != null) {
					myAdapter.refreshList();
				}
				DownLoadTask task = taskManage.getTask(item.getDownurl());
				if (task == null) {
					task = taskManage.getTaskFromDB(item.getDownurl());
				}
				if (task == null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
				} else {
					// The argument 1 is the same status number that setTopOneStatus maps to
					// LOADPAUSE.
					task.loadPause(1);
					EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
				}
				break;
			// Resuming either queues the item as WAITING with status 2 or continues it as LOADING
			// with status 0. When the item's length is still 0, the row is measured again, and the
			// Handler starts the service in place of a task resume.
			case LOADPAUSE:
			case LOADFAILED:
				//如果还未请求到真实文件大小 同时是从暂停以及后进入
				int loadStatusTwo = 0;
				if (TaskManage.getInstance(getActivity()).checkWaitLoad()){
					loadStatusTwo = 2;
					btn.setText("等待");
					item.setLoadStatus(WAITING);
				}else{
					btn.setText("暂停");
					item.setLoadStatus(LOADING);
					// This break leaves the switch, so the task lookup and loadContinus below are
					// skipped for this tap.
					if(item.getFileLength()==0){
						DownLoadFileInfo downloadInfo = dao.fileQuery(item.getDownurl());
						new Thread(new MeasureFileLength(downloadInfo)).start();
						break;
					}
					loadStatusTwo = 0;
				}
				TaskManage taskManageTwo = TaskManage.getInstance(getActivity());
				DownLoadTask taskTwo = taskManageTwo.getTask(item.getDownurl());
				if (taskTwo == null) {
					taskTwo = taskManageTwo.getTaskFromDB(item.getDownurl());
				}
				if (taskTwo == null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
				} else {
					// loadContinus gets the status chosen above, 2 when queued or 0 when running,
					// and a DownLoadStatusChange is posted so other lists refresh.
					taskTwo.loadContinus(loadStatusTwo);
					EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
				}
				break;
			// Installing or opening is not done here; an InstallInfo with URL, game id, package
			// and needinstall is posted on EventBus for whichever subscriber handles it.
			case LOADED:
				InstallInfo installInfo = new InstallInfo();
				installInfo.setUrl(item.getDownurl());
				installInfo.setGid(item.getId());
				installInfo.setPackageName(item.getPack());
				installInfo.setNeedinstall(item.getNeedinstall());
				EventBus.getDefault().post(installInfo);
				break;
		}
	}

	/**
	 * Called by the adapter when one of its rows starts a download, and passed to the base class's
	 * recordLoadNum.
	 */
	@Override
	public void requestRecordLoadCount(String gameId, String ref){
		recordLoadNum(gameId,ref);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Runs on the main thread and receives MeasureFileLength results. what UNLOAD means the server
	 * answered 200, LOADPAUSE means it returned another status code, and LOADING means the request
	 * threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DownLoadFileInfo downloadFileInfo = (DownLoadFileInfo) msg.obj;
			// A page left before the measure ends drops its row, as the game list does.
			if (getActivity() == null) {
				dao.fileDelete(downloadFileInfo.getUrl());
				return;
			}
			// On success the download is recorded, the measured length is saved, the count of
			// download rows is posted as a LoadNum, and the service is started with the URL, name,
			// length, image and saved status.
			if (msg.what == UNLOAD) {
				recordLoadNum(downloadFileInfo.getGid(),ref);
				dao.fileUpdata(downloadFileInfo.getUrl(), downloadFileInfo.getFileLenth());
				// The count is taken after this row was inserted, so the posted number already
				// includes the new download.
				int size = dao.fileSizeQuery();
				EventBus.getDefault().post(new LoadNum(size + ""));
				EventBus.getDefault().post(new DownLoadStatusChange(downloadFileInfo.getUrl()));
				Intent intent = new Intent(getActivity(), DownLoadService.class);
				intent.setAction("action_download");
				intent.putExtra("url", downloadFileInfo.getUrl());
				intent.putExtra("name", downloadFileInfo.getName());
				intent.putExtra("fileLength", downloadFileInfo.getFileLenth());
				intent.putExtra("imageUrl", downloadFileInfo.getImageUrl());
				intent.putExtra("status", downloadFileInfo.getStatus());
				getActivity().startService(intent);
			} else if (msg.what == LOADPAUSE) {
				dao.fileDelete(downloadFileInfo.getUrl());
				freshHeadViewStatus();
				showToast(getResources().getString(R.string.load_no_source));
			} else if (msg.what == LOADING) {
				dao.fileDelete(downloadFileInfo.getUrl());
				freshHeadViewStatus();
				showToast(getResources().getString(R.string.fail_request));
			}
		}
	};

	/**
	 * Called by the list header so the shown time is read again from the value stored under this
	 * page's refresh key.
	 */
	@Override
	public void updateTime() {
		xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(refreshKey,getActivity()));
	}
	/**
	 * 文件下载前得到真实的文件大小信息,便于更新
	 *
	 */
	class MeasureFileLength implements Runnable {

		/**
		 * The row already inserted by btnClick; the same object is sent back to the Handler with
		 * its length filled in.
		 */
		private DownLoadFileInfo fileInfo;

		public MeasureFileLength(DownLoadFileInfo fileInfo) {
			this.fileInfo = fileInfo;
		}

		@Override
		public void run() {
			// The message is obtained before the request, so each of the three outcomes fills in
			// and sends this same message.
			Message msg = handler.obtainMessage();
			HttpURLConnection connection = null;
			// Every measurement adds to a request count, and the catch block adds to a failure
			// count only while a network is connected.
			PostRequestFailedNumSp.getInstance(getActivity()).putRequestNum();
			try {
				URL url = new URL(fileInfo.getUrl()  );
				connection = (HttpURLConnection) url.openConnection();
				// Both connect and read are limited to 3000 ms, so a slow server leads to the
				// exception path and the LOADING message.
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				connection.setRequestMethod("GET");
				if (connection.getResponseCode() == 200) {
					// getContentLength returns an int, and -1 when the server sends no length;
					// that value is stored and passed to the service as it is.
					long length = connection.getContentLength();
					msg.what = UNLOAD;
					fileInfo.setFileLenth(length);
					msg.obj = fileInfo;
					handler.sendMessage(msg);
				} else {
					// Any status other than 200 is sent as LOADPAUSE, which the Handler treats as
					// a source that could not be loaded.
					msg.what = LOADPAUSE;
					msg.obj = fileInfo;
					handler.sendMessage(msg);
				}
			}catch (Exception e){
				Log.i("ceshi","网络请求失败原因: "+e.toString());
				// The failure is counted only when a network is connected at that moment, so
				// offline errors do not add to it.
				if(HttpTools.isNetworkConnected(getActivity())){
					PostRequestFailedNumSp.getInstance(getActivity()).putRequestFailedNum();
				}
				msg.what = LOADING;
				msg.obj = fileInfo;
				handler.sendMessage(msg);
			}finally {
				// connection stays null if the URL or openConnection throws, so disconnect runs
				// only for a connection that was opened.
				if (connection != null ){
					connection.disconnect();
				}
			}
		}
	}
}
