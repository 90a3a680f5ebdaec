/*
 * Shows a similar-games tab as a ListView: a header holds a horizontal strip of related games, and
 * the rows below list recommended games through a GameListAdapter. onCreateView builds the header
 * and adapter, then setData refills both from a GameDetail. The fragment stays registered with
 * EventBus from onCreate to onDestroy, and download, install and connectivity events refresh the
 * adapter on the main thread. The adapter's broadcast receiver is registered in onStart and
 * unregistered in onStop, and an optional FragmentAttachListener is told when the view exists.
 */
package com.mobile.btyouxi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameDetail;
import com.mobile.btyouxi.bean.GameItem;
import com.mobile.btyouxi.interfaces.FragmentAttachListener;
import com.mobile.btyouxi.tools.FindGameHorizontalController;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GameRecommendedFragment extends HeaderViewPagerFragment {
    private ListView listview;
    private View view;
    private GameListAdapter myAdapter;
    private View headView;
    private TextView tv_title;
    private ImageView iv_more;
    private TextView headView_title;
    private View divide, divide_bottom;
    private HorizontalScrollView headView_horizontal;
    private FragmentAttachListener fragmentAttachListener;
    /**
     * Must be set before the view is created, because onViewCreated is the only place it is
     * notified.
     */
    public void setFragmentAttachListener(
            FragmentAttachListener fragmentAttachListener) {
        this.fragmentAttachListener = fragmentAttachListener;
    }

    public static final String label = "应用推荐";

    @Override
    public String getLabel() {
        return label;
    }

    public static GameRecommendedFragment newInstance() {
        return new GameRecommendedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans the whole fragment life, including times with no view, which is why
        // each event handler null-checks myAdapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_game_recommended, container,
                false);
        // findView must come first, because setListView uses the listview and headView it assigns.
        findView();
        setListView();
        return view;
    }
    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(fragmentAttachListener != null){
			fragmentAttachListener.gameRecommendedAttachFinish();
		}
	}

    /**
     * Must run after onCreateView, and gameDetail must be non-null because getRelations is called
     * on it directly.
     */
    public void setData(GameDetail gameDetail) {
        // Each call replaces the strip in the header and the recommendations.
        setUpHeadView(gameDetail.getRelations());
        if (myAdapter != null) {
            // Clearing first means the list shows only this detail's recommendations, not those of
            // earlier calls.
            myAdapter.clearList();
            myAdapter.addList(gameDetail.getRecommends());
        }
    }

    private void setListView() {
        // The header is added before setAdapter, the order ListView requires on older Android
        // versions.
        listview.addHeaderView(headView);
        // The adapter starts with no list, so it is empty until setData adds recommendations.
        myAdapter = new GameListAdapter(getActivity(), null, listview);
        myAdapter.setFinishActivity(getActivity());
        listview.setAdapter(myAdapter);
    }

    private void findView() {
        listview = (ListView) view.findViewById(R.id.listview);
        // Inflated with no parent; the ListView supplies the layout parameters when the view is
        // added as a header.
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.headview_game_item, null);
        tv_title = (TextView) headView.findViewById(R.id.tv_title);
        iv_more = (ImageView) headView.findViewById(R.id.iv_more);
        iv_more.setVisibility(View.GONE);
        tv_title.setText("同类游戏");
        // headView_title refers to the same tv_title view that was just set.
        headView_title = (TextView) headView.findViewById(R.id.tv_title);
        divide = headView.findViewById(R.id.divide);
        divide_bottom = headView.findViewById(R.id.divide_bottom);
        divide_bottom.setVisibility(View.VISIBLE);
        divide.setVisibility(View.VISIBLE);
        headView_horizontal = (HorizontalScrollView) headView
                .findViewById(R.id.horizontal);

    }

    private void setUpHeadView(List<GameItem> list) {
        // A new controller builds a fresh LinearLayout on each call.
        FindGameHorizontalController controller = new FindGameHorizontalController(
                getActivity());
        controller.addRecommendedChildView(list);
        LinearLayout parent = controller.getParent();
        // A HorizontalScrollView holds only one child, so the old strip must be removed before the
        // new one is added.
        headView_horizontal.removeAllViews();
        headView_horizontal.addView(parent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the adapter receives broadcasts only while the fragment is
        // started.
        if (myAdapter != null) {
            myAdapter.registerBroadCast();
        }
    }

    @Override
    public void onStop() {
        if (myAdapter != null) {
            myAdapter.unregisterBroadCast();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /** 下载状态变化 */
    public void onEventMainThread(DownLoadStatusChange downLoadStatusChange) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    /**
     * 监听安装状态
     */
    public void onEventMainThread(AppInstall appInstall) {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 网络状态变化
     */
    public void onEventMainThread(ConnectivityChange connectivityChange) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreate, so events stop before the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View getScrollableView() {
        // The list is the scrollable target that HeaderScrollHelper checks, unlike the detail tab,
        // which returns its root view.
        return listview;
    }

}
