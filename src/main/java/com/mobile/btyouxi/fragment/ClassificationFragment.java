/*
 * Shows the game category page, with four featured category tiles in a list header above a list of
 * the other categories. When the view is created it first fills the views from the page cached
 * under "ClassificationFragment", then asks the base class's isLoadData whether to fetch. If it
 * should, it requests the signed category list, parses resultData into the tiles and the adapter,
 * and writes that data back to the cache. Tapping a tile opens ClassificationDetailActivity with
 * that tile's tid, tag, size and a ref built from its tid. top4List carries the parsed tiles from
 * parsing to the click handler.
 */
package com.mobile.btyouxi.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.ClassificationDetailActivity;
import com.mobile.btyouxi.adapter.ClassficationAdapter;
import com.mobile.btyouxi.bean.ClassficationBean;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.Other;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.bean.Top4;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.tools.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ClassificationFragment extends BaseFragment implements View.OnClickListener{

    public static final String label = "分类";
	private SQLiteDao dao;
	public final String REQUEST_CLASSIFICATION_LIST = "ClassificationFragment_classification_list";
	/**
	 * Starts empty and is replaced by each parsed list; onClick checks its size before indexing.
	 */
	private List<Top4> top4List = new ArrayList<>();
	//上面四个TextView
	private TextView newSTv;
	private TextView changeTv;
	private TextView bianTaiTv;
	private TextView bigTv;
	private ImageView newSIv;
	private ImageView changeIv;
	private ImageView bianTaiIv;
	private ImageView bigIv;
	private LinearLayout newSLL;
	private LinearLayout changeLL;
	private LinearLayout bianTaiLL;
	private LinearLayout bigLL;
	private ListView pullToListView;
	private View empty_view;
	private RelativeLayout rl_content;
	private GifImageView gifImageView;
	private View loading_view;
	private View status_bg;
	private ClassficationAdapter myAdapter;

	public ClassificationFragment() {
		// Required empty public constructor
	}

	public static ClassificationFragment newInstance() {
		return new ClassificationFragment();
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = SQLiteDao.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_classification, container, false);
		// findView must run before requestData, because the cache is parsed straight into the
		// header views and adapter that findView creates.
		findView(rootView);
		requestData();
		return rootView;
	}

	private void requestData() {

		loadLocationData();
		// When the base class reports no load is needed, the loader is hidden and only the cached
		// content is shown, with no network request.
		if (isLoadData()){
			showLoadView(true);
		}else {
			showLoadView(false);
			return;
		}
		LinkedHashMap<String,String> keyValues = new LinkedHashMap<>();
		keyValues.put("m","api");
		keyValues.put("c","category");
		keyValues.put("a","getcatelist");
		keyValues.put("urlCode","1004");
		// The signature covers the four keys in insertion order; sign is appended afterwards, so
		// it is not part of its own input.
		String sign = HttpTools.getMD5(keyValues);
		keyValues.put("sign",sign);
		String url = HttpTools.jointUrl("http://api1.gamesite.example/index.php?",keyValues);
		Log.i("ceshi","分类页面地址: "+url);
		requestGet(url, REQUEST_CLASSIFICATION_LIST);

	}

	private void loadLocationData() {

		// This cache key must match the literal used when the reply is saved in requestSuccess.
		PageCache pageCache = dao.pageCacheQuery("ClassificationFragment");
		if (pageCache != null){

			parsingJson(pageCache.getSaveJson());
		}

	}

	@Override
	public void requestSuccess(OkhttpSuccess okhttpSuccess) {
		super.requestSuccess(okhttpSuccess);
		if(okhttpSuccess.getTag().equals(REQUEST_CLASSIFICATION_LIST)){
			try {

				String s = okhttpSuccess.getStringJson();

				JSONObject allData = new JSONObject(s);

				// The loader is hidden before resultCode is checked, so a reply with another code
				// still reveals the cached or empty content.
				showLoadView(false);
				if (allData.getInt("resultCode") == 100){

					JSONObject jsonObject = allData.getJSONObject("resultData");

					parsingJson(jsonObject.toString());
					// Querying first keeps one cache row under this key, updated in place on later
					// loads.
					if (dao.pageCacheQuery("ClassificationFragment") != null) {
						dao.pageCacheUpdata(new PageCache("ClassificationFragment", jsonObject.toString()));
					} else {
						dao.pageCacheInsert(new PageCache("ClassificationFragment", jsonObject.toString()));
					}
				}

			} catch (Exception e) {

				// A malformed reply only hides the loader; the views keep whatever the cache had
				// filled in.
				showLoadView(false);
				refreshTime = 0;
				e.printStackTrace();
			}

		}
	}



	private void parsingJson(String responseString) {

		Gson gson = new Gson();
		ClassficationBean classficationBean = gson.fromJson(responseString,ClassficationBean.class);

		// Entries 0 to 3 fill the news, revers, biantai and big tiles, the same order onClick uses
		// to pick a tile's data.
		top4List = classficationBean.getTop4();
		Picasso.with(getActivity()).load(top4List.get(0).getPhoto()).into(newSIv);
		Picasso.with(getActivity()).load(top4List.get(1).getPhoto()).into(changeIv);
		Picasso.with(getActivity()).load(top4List.get(2).getPhoto()).into(bianTaiIv);
		Picasso.with(getActivity()).load(top4List.get(3).getPhoto()).into(bigIv);
		newSTv.setText(top4List.get(0).getTag());
		changeTv.setText(top4List.get(1).getTag());
		bianTaiTv.setText(top4List.get(2).getTag());
		bigTv.setText(top4List.get(3).getTag());

		List<Other> list = classficationBean.getOther();

		// An empty "other" list leaves the adapter's previous rows, for example those from the
		// cache, in place.
		if (list.size() > 0){

			myAdapter.setDataList(classficationBean.getOther());

			myAdapter.notifyDataSetChanged();
		}
	}

	private void pullToListViewClick(final List<Other> list) {

		pullToListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getActivity(), ClassificationDetailActivity.class);
				intent.putExtra("cateId",list.get(position).getTid());
				intent.putExtra("cateName",list.get(position).getTag());
				Gson gson = new Gson();

				startActivity(intent);
			}
		});

	}

	@Override
	public void requestFailed(OkhttpFailure failureBean) {
		super.requestFailed(failureBean);
		refreshTime = 0;
		showLoadView(false);
	}

	private void findView(View view) {

		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classfication_header, null);
		newSTv = (TextView) headerView.findViewById(R.id.tv_news);
		changeTv = (TextView) headerView.findViewById(R.id.tv_revers);
		bianTaiTv = (TextView) headerView.findViewById(R.id.tv_biantai);
		bigTv = (TextView) headerView.findViewById(R.id.tv_big);
		newSIv = (ImageView) headerView.findViewById(R.id.iv_news);
		changeIv = (ImageView) headerView.findViewById(R.id.iv_revers);
		bianTaiIv = (ImageView) headerView.findViewById(R.id.iv_biantai);
		bigIv = (ImageView) headerView.findViewById(R.id.iv_big);
		bigLL = (LinearLayout) headerView.findViewById(R.id.ll_big);
		changeLL = (LinearLayout) headerView.findViewById(R.id.ll_revers);
		bianTaiLL = (LinearLayout) headerView.findViewById(R.id.ll_biantai);
		newSLL = (LinearLayout) headerView.findViewById(R.id.ll_news);
		pullToListView = (ListView) view.findViewById(R.id.pullToListView);
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		pullToListView.addHeaderView(headerView);
		empty_view = view.findViewById(R.id.empty_view);
		rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
		loading_view = view.findViewById(R.id.loading_view);
		gifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
		status_bg = view.findViewById(R.id.status_bg);
		pullToListView.setEmptyView(empty_view);
		myAdapter = new ClassficationAdapter(getActivity());
		pullToListView.setAdapter(myAdapter);
		bigLL.setOnClickListener(this);
		changeLL.setOnClickListener(this);
		bianTaiLL.setOnClickListener(this);
		newSLL.setOnClickListener(this);
		setUpStatus();

	}

	/**
	 * The status background is 107dp tall on KitKat and later and 82dp below it, converted to
	 * pixels for this screen.
	 */
	private void setUpStatus() {
		ViewGroup.LayoutParams layoutParams = status_bg.getLayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		layoutParams.height = Tools.dip2px(getActivity(),107);
		}else{
			layoutParams.height = Tools.dip2px(getActivity(),82);
		}
		status_bg.setLayoutParams(layoutParams);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the statistics session covers the time the page
		// is resumed.
		StatSDKService.onResume(getActivity(), "YOUR_STAT_APP_KEY");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatSDKService.onPause(getActivity(), "YOUR_STAT_APP_KEY");
	}

	/**
	 * 页面显示加载界面
	 * @param isShow
	 */
	private void showLoadView(boolean isShow) {
		if (isShow) {
			rl_content.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			setLoadView(gifImageView);
		} else {
			rl_content.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
			recycleLoadView(gifImageView);
		}
	}

	@Override
	public void onClick(View v) {
		// The tiles read top4List, which stays empty until data has been parsed; a tap before
		// that does nothing.
		if (top4List.size() < 4) {
			return;
		}

		// Each branch sends the same extras for a different top4List index; pos is always -1 for
		// tiles.
		if (v.getId() == R.id.ll_news){

			Intent intent = new Intent(getActivity(),ClassificationDetailActivity.class);
			intent.putExtra("tid",top4List.get(0).getTid());
			intent.putExtra("tag",top4List.get(0).getTag());
			intent.putExtra("size",top4List.get(0).getSize());
			// ref is "cate_" followed by the tile's tid; for example, tid 5 gives "cate_5".
			intent.putExtra("ref","cate_"+top4List.get(0).getTid());
			intent.putExtra("pos",-1);
			getActivity().startActivity(intent);
		}else if (v.getId() == R.id.ll_revers){

			Intent intent = new Intent(getActivity(),ClassificationDetailActivity.class);
			intent.putExtra("tid",top4List.get(1).getTid());
			intent.putExtra("size",top4List.get(1).getSize());
			intent.putExtra("tag",top4List.get(1).getTag());
			intent.putExtra("ref","cate_"+top4List.get(1).getTid());
			intent.putExtra("pos",-1);
			getActivity().startActivity(intent);

		}else if (v.getId() == R.id.ll_biantai){

			Intent intent = new Intent(getActivity(),ClassificationDetailActivity.class);
			intent.putExtra("tid",top4List.get(2).getTid());
			intent.putExtra("size",top4List.get(2).getSize());
			intent.putExtra("tag",top4List.get(2).getTag());
			intent.putExtra("ref","cate_"+top4List.get(2).getTid());
			intent.putExtra("pos",-1);
			getActivity().startActivity(intent);

		}else if (v.getId() == R.id.ll_big){

			Intent intent = new Intent(getActivity(),ClassificationDetailActivity.class);
			intent.putExtra("tid",top4List.get(3).getTid());
			intent.putExtra("size",top4List.get(3).getSize());
			intent.putExtra("tag",top4List.get(3).getTag());
			intent.putExtra("ref","cate_"+top4List.get(3).getTid());
			intent.putExtra("pos",-1);
			getActivity().startActivity(intent);

		}

	}
}
