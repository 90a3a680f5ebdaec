/*
 * Shows the games the user downloaded and still has installed in a grid, and offers a paged
 * recommendation dialog and a shortcut to the download list. onCreate takes the DAO and registers
 * for bus events. onCreateView then binds the views, asks for banner images and builds the grid
 * adapter from stored download records whose package is installed. Network replies return through
 * requestSuccess and requestFailed, routed by tag strings: banner images go into the adapter and
 * recommendation pages go into an IntroduceDialog. That dialog posts DownLoadFileInfo messages to
 * the handler, which starts a download through DownLoadService or drops the record, and LoadNum
 * events keep the pending-download badge current.
 */
package com.mobile.btyouxi.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.google.gson.Gson;
import com.lody.virtual.remote.InstalledAppInfo;
import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadActivity;
import com.mobile.btyouxi.activity.MainActivity;
import com.mobile.btyouxi.bean.AppInfo;
import com.mobile.btyouxi.bean.ClassificationList;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.HomePhotoBean;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.IntroduceDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also receives the adapter's game-launch and game-delete callbacks, which are turned into server
 * reports in gameLaunch and deleteGame.
 */
public class PlayGameFragment extends BaseFragment implements View.OnClickListener, GameAdapter.RecordGameLaunchListener, GameAdapter.DeleteGameListener {

    private NormalDialog alertDialog;
    private RelativeLayout rl_download;
    private TextView editTv;
    private ImageView closeIv;
    private RelativeLayout toastRl;
    /**
     * Edit-mode flag toggled by the edit button, saved under the "gameDelete" preference and
     * passed on to the adapter.
     */
    private boolean isDelete = false;
    private GridView playGv;
    private SQLiteDao dao;
    /**
     * Recommendation page; set back to 1 when the dialog is opened from the adapter, wrapped to 1
     * when the server reports no next page, and stepped back after a parse failure.
     */
    private int currentPage = 1;//记录当前页码
    private int pageSize = 6;//每页的条数
    /**
     * Each request carries one of these tags, and requestSuccess and requestFailed compare against
     * them to decide how to handle a reply.
     */
    public final String REQUEST_HOME_RECORD = "PlayGameFragment_hotest";
    public final String REQUEST_HOME_PHOTO = "PlayGameFragment_photo";
    public final String REQUEST_RECORD_GAME_LAUNCH = "PlayGameFragment_record_game_launch";
    public final String REQUEST_DELETE_GAME = "PlayGameFragment_delete_game";
    private TextView tv_count;
    private List<com.mobile.btyouxi.bean.ClassificationList.ClassificationItem> downList = new ArrayList<>();
    private List<InstalledAppInfo> appList = new ArrayList<>();
    /**
     * Latest recommendation page parsed by parsingJson and handed to the dialog.
     */
    private List<com.mobile.btyouxi.bean.ClassificationList.ClassificationItem> list;
    private boolean isNextPage;
    private boolean isAdd1 = false;
    private boolean isAdd2 = false;
    private boolean isAdd3 = false;
    private boolean isAdd4 = false;
    private boolean isAdd5 = false;
    private boolean isAdd6 = false;
    /**
     * Loaded from the "Toast1" and "Toast2" preferences; true means the user closed that tip with
     * the x button.
     */
    private boolean isClose1 = false;
    private boolean isClose2 = false;
    private TextView toastTv;
    /**
     * Gets messages from the IntroduceDialog built in parsingJson, which is given this handler:
     * what 1 starts a download, 2 means no source and 3 means the request failed; 2 and 3 both
     * delete the record.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast happens before what is checked, so every message sent here must carry a
            // DownLoadFileInfo in obj.
            DownLoadFileInfo downLoadFileInfo = (DownLoadFileInfo) msg.obj;
            if (msg.what == 1) {
                startLoading(downLoadFileInfo);
            } else if (msg.what == 2) {//无下载资源，删除下载记录
                // The record is deleted before recounting, so the LoadNum posted below already
                // leaves out this file.
                dao.fileDelete(downLoadFileInfo.getUrl());
                int fileLoadNum = dao.fileSizeQuery();
                Toast.makeText(getActivity(), downLoadFileInfo.getName() + getActivity().getResources().getString(R.string.load_no_source), Toast.LENGTH_SHORT).show();
                // Listeners get the status change for this URL first, then the new count as a
                // string.
                EventBus.getDefault().post(new DownLoadStatusChange(downLoadFileInfo.getUrl()));
                EventBus.getDefault().post(new LoadNum("" + fileLoadNum));
            } else if (msg.what == 3) { //请求失败，删除下载记录
                dao.fileDelete(downLoadFileInfo.getUrl());
                int fileLoadNum = dao.fileSizeQuery();
                Toast.makeText(getActivity(), downLoadFileInfo.getName() + getActivity().getResources().getString(R.string.fail_request), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new DownLoadStatusChange(downLoadFileInfo.getUrl()));
                EventBus.getDefault().post(new LoadNum("" + fileLoadNum));
            }
        }
    };

    /**
     * 开始下载
     */
    private synchronized void startLoading(DownLoadFileInfo downLoadFileInfo) {
        //判断下载状态：0 立即下载，2 等待
        int loadStatus = 0;
        // An unfinished record whose status is 0 starts at once; in any other case status becomes
        // 2 (waiting) when TaskManage.checkWaitLoad returns true and 0 otherwise.
        if (downLoadFileInfo.getIsFinished() == 0 && downLoadFileInfo.getStatus() == 0) {
            loadStatus = 0;
        } else {
            if (!TaskManage.getInstance(getActivity()).checkWaitLoad()) {
                loadStatus = 0;
            } else {
                loadStatus = 2;
            }
        }
        // The chosen status is stored on the object and in the database before any event is
        // posted, so listeners and the service read the same value.
        downLoadFileInfo.setStatus(loadStatus);
        dao.fileStatusUpdata(downLoadFileInfo.getUrl(), loadStatus);
        //记录是使用了下载功能的用户
        recordLoadNum(downLoadFileInfo.getGid(), null);
        dao.fileUpdata(downLoadFileInfo.getUrl(), downLoadFileInfo.getFileLenth());
        //下载个数
        int fileLoadNum = dao.fileSizeQuery();
        EventBus.getDefault().post(new LoadNum("" + fileLoadNum));
        EventBus.getDefault().post(new DownLoadStatusChange(downLoadFileInfo.getUrl()));
        // After the count and the status change, the record itself is posted for subscribers that
        // take DownLoadFileInfo.
        EventBus.getDefault().post(downLoadFileInfo);
        //传递值,开始下载
        Intent mIntent = new Intent(getActivity(), DownLoadService.class);
        mIntent.setAction("action_download");
        mIntent.putExtra("url", downLoadFileInfo.getUrl());
        mIntent.putExtra("status", downLoadFileInfo.getStatus());
        mIntent.putExtra("name", downLoadFileInfo.getName());
        mIntent.putExtra("fileLength", downLoadFileInfo.getFileLenth());
        mIntent.putExtra("imageUrl", downLoadFileInfo.getImageUrl());
        getActivity().startService(mIntent);
    }


    public static PlayGameFragment newInstance() {
        return new PlayGameFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO has to exist before onCreateView, because getData and unLoadCount query it
        // there.
        dao = SQLiteDao.getInstance(getActivity());
        // Registering lets onEventMainThread(LoadNum) receive count changes; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playgame, container, false);
        // Views are bound first because getData uses playGv and the toast views, and unLoadCount
        // uses tv_count.
        findView(view);
        // The reply arrives later through requestSuccess and is placed into the adapter that
        // getData creates on the next line.
        requestPhotoData();
        // 从数据库中获取玩过的游戏
        getData(false, false, true);
        setListeners();
        unLoadCount();
        return view;
    }

    /**
     * 请求轮播图片
     */
    public void requestPhotoData() {
        // A LinkedHashMap keeps insertion order, so the signed parameters and the joined query
        // list them in the same order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "recommend");
        map.put("a", "getbriefrecom");
        map.put("urlCode", "1042");
        String sign = HttpTools.getMD5(map);
        // The sign is computed over the entries above and only then added, so it never covers
        // itself.
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
        requestGet(url, REQUEST_HOME_PHOTO);
    }

    /**
     * Builds a new adapter on every call; the three flags are passed to GameAdapter unchanged.
     */
    public void getData(boolean isEdit, boolean isADD, boolean isShowAll) {
        List<AppInfo> appInfoList = new ArrayList<>();
        List<DownLoadFileInfo> downLoadFileInfoList = new ArrayList<>();
        downLoadFileInfoList = dao.fileQuery(1);
        if (downLoadFileInfoList != null && downLoadFileInfoList.size() > 0) {
            for (int j = 0; j < downLoadFileInfoList.size(); j++) {
                // Only records whose package is still installed on the device become grid items,
                // so uninstalled games drop out even though their rows remain.
                if (Tools.isAppInstalled(getActivity(), downLoadFileInfoList.get(j).getPackageName())) {
                    DownLoadFileInfo downLoadFileInfo = new DownLoadFileInfo();
                    downLoadFileInfo = downLoadFileInfoList.get(j);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(downLoadFileInfo.getName());
                    appInfo.setImgUrl(downLoadFileInfo.getImageUrl());
                    appInfo.setUrl(downLoadFileInfo.getUrl());
                    appInfo.setIconUrl(downLoadFileInfo.getIconphoto());
                    appInfo.setPackgeName(downLoadFileInfo.getPackageName());
                    appInfo.setNeedInstall(downLoadFileInfo.getNeedInstall());
                    appInfoList.add(appInfo);
                }
            }
        }
        //True表示点击x之后不显示，false表示没有点击
        isClose1 = PreferencesUtils.getPreference(getActivity(), "Toast1", "isClose", false);
        // The warning tip needs more than two installed games and no earlier close; for example,
        // three games with "Toast1" never closed shows it.
        if (appInfoList.size() > 2 && !isClose1) {
            toastRl.setVisibility(View.VISIBLE);
            toastTv.setText("不要卸载BT游戏盒哦~删除BT盒=删除游戏！");
        } else {
            toastRl.setVisibility(View.GONE);
        }
        // A new adapter replaces the old one, so banner images set on the old adapter do not carry
        // over.
        gameAdapter = new GameAdapter(getActivity(), appInfoList, dao, isEdit, isADD, isShowAll);
        playGv.setAdapter(gameAdapter);
        // Casts the host to MainActivity to switch to its find-game tab, so this fragment must be
        // hosted there.
        gameAdapter.setAttentionClickListener(new GameAdapter.AttentionClickListener() {
            @Override
            public void callBack() {
                ((MainActivity) getActivity()).rb_find_game.setChecked(true);
            }
        });
        gameAdapter.setDialogShowClickListener(new GameAdapter.DialogShowClickListener() {
            @Override
            public void listenerCallBack() {
                // isShowDialog together with page 1 makes the next parsingJson call open a fresh
                // dialog at the first page.
                isShowDialog = true;
                currentPage = 1;
                requestData();
            }
        });
        gameAdapter.setDeleteClickListener(new GameAdapter.DeleteClickListener() {
            @Override
            public void deleteCallBack(boolean isEdit, boolean isShowAll) {
                // After a delete the banners are requested again and the grid is rebuilt with the
                // flags the adapter passes back.
                requestPhotoData();
                getData(isEdit, false, isShowAll);
                recordDelete();
            }
        });
        gameAdapter.setmRecordGameLaunchListener(this);
        gameAdapter.setDeleteGameListener(this);

    }

    private void recordDelete() {
    }

    /**
     * Stays null until getData runs; onClick and parsingPhotoJson dereference it.
     */
    private GameAdapter gameAdapter;

    /**
     * Asks for one page of recommendations: with currentPage 2 the query sends "p"="2" and
     * "pagesize"="6".
     */
    private void requestData() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "recommend");
        map.put("a", "getguesslist");
        map.put("pagesize", "" + pageSize);
        map.put("p", "" + currentPage);
        map.put("urlCode", "1039");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
        requestGet(url, REQUEST_HOME_RECORD);
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        if (success.getTag().equals(REQUEST_HOME_RECORD)) {
            try {
                String str = success.getStringJson();
                JSONObject obj = new JSONObject(str);
                int mResultCode = obj.getInt("resultCode");
                // Only resultCode 100 is parsed; any other code is ignored without a message.
                if (mResultCode == 100) {
                    JSONObject resultObj = obj.getJSONObject("resultData");
                    parsingJson(resultObj.toString());
                }
            } catch (Exception e) {
                // A parse failure steps back one page so the next request asks for the same page
                // again; page 1 never goes below 1.
                if (currentPage != 1) {
                    currentPage--;
                }
                refreshTime = 0;
                showToast(getResources().getString(R.string.hotest_parse_error) + e.toString());
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_HOME_PHOTO)) {
            try {
                String str = success.getStringJson();
                JSONObject obj = new JSONObject(str);
                int mResultCode = obj.getInt("resultCode");
                if (mResultCode == 100) {
                    JSONObject resultObj = obj.getJSONObject("resultData");
                    parsingPhotoJson(resultObj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_RECORD_GAME_LAUNCH)) {//记录游戏开启，无需处理
        } else if (success.getTag().equals(REQUEST_DELETE_GAME)) {//删除游戏
            Log.i("ceshi", "游戏删除成功: ");
        }

    }

    @Override
    public void requestFailed(OkhttpFailure failure) {
        // Only launch and delete tags are checked here; other failures get no handling in this
        // method beyond the superclass.
        super.requestFailed(failure);
        if (failure.tag.equals(REQUEST_RECORD_GAME_LAUNCH)) {//记录游戏启动，无需处理
        } else if (failure.tag.equals(REQUEST_DELETE_GAME)) {//删除游戏
            Log.i("ceshi", "游戏删除失败: " + failure.e.toString());
        }
    }

    private void parsingPhotoJson(String resultData) {
        Gson gson = new Gson();
        HomePhotoBean homePhotoData = gson.fromJson(resultData, HomePhotoBean.class);
        List<String> photoData = homePhotoData.getImgData();
        // A null or empty image list leaves the adapter and its current banners unchanged.
        if (photoData != null && photoData.size() > 0) {
            gameAdapter.setPhotolist(photoData);
            gameAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Reused for later pages, and replaced only when isShowDialog asks for a fresh dialog.
     */
    private IntroduceDialog introducedialog;
    private boolean isShowDialog = false;

    private void parsingJson(String resultData) {
        Gson gson = new Gson();
        ClassificationList classificationList = gson.fromJson(resultData, ClassificationList.class);
        list = classificationList.getListData();
        isNextPage = classificationList.isNextPage();
        // A dialog opened from the adapter is always new; the flag is then cleared so the
        // following pages refill that same dialog instead of creating another.
        if (isShowDialog) {
            introducedialog = new IntroduceDialog(getActivity(), handler, dao);
            introducedialog.show();
            introducedialog.setListData(list);
            isShowDialog = false;
            introducedialog.OnClick8(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the next page is fetched, all six selections are set to true.
                    introducedialog.setSelect(true, true, true, true, true, true);
                    // Paging wraps around: at page 3 with isNextPage false the next request goes
                    // back to page 1.
                    if (isNextPage) {
                        currentPage++;
                    } else {
                        currentPage = 1;
                    }
                    requestData();
                }
            });
        } else {
            // Handles the first reply that is not tied to isShowDialog, for example after the
            // guide's dismiss button calls requestData with no dialog yet.
            if (introducedialog == null) {
                introducedialog = new IntroduceDialog(getActivity(), handler, dao);
                introducedialog.show();
                introducedialog.setListData(list);
            } else {
                introducedialog.setListData(list);
            }
            // A new listener is attached on every reply, so the button always works with the
            // latest page state.
            introducedialog.OnClick8(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    introducedialog.setSelect(true, true, true, true, true, true);
                    if (isNextPage) {
                        currentPage++;
                    } else {
                        currentPage = 1;
                    }
                    requestData();
                }
            });
        }
    }

    private void setListeners() {
        rl_download.setOnClickListener(this);
        editTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        toastRl.setOnClickListener(this);
    }

    private View status_bg;

    private int gameCount = 0;

    private void findView(View view) {
        rl_download = (RelativeLayout) view.findViewById(R.id.rl_download);
        editTv = (TextView) view.findViewById(R.id.tv_edit);
        closeIv = (ImageView) view.findViewById(R.id.iv_close);
        toastRl = (RelativeLayout) view.findViewById(R.id.rl_toast);
        playGv = (GridView) view.findViewById(R.id.gv_play_game);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        toastTv = (TextView) view.findViewById(R.id.tv_toast);

        status_bg = (View) view.findViewById(R.id.status_bg);
        setUpTitle();
        // 引导蒙层，只在第一次进入我的游戏界面显示。
        Constants.isFirstInPalyGame = PreferencesUtils.getPreference(getActivity(), "isFirstPlaygame", "isFirstShow", true);
        if (Constants.isFirstInPalyGame) {
            ((MainActivity) getActivity()).knowIv.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).mengcengIv.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).mengcengIv.setOnClickListener(new View.OnClickListener() {
                // The empty listener makes the overlay clickable, so taps stop there instead of
                // reaching the views beneath.
                @Override
                public void onClick(View view) {

                }
            });

            ((MainActivity) getActivity()).knowIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saving false keeps the guide from showing again; the first recommendation
                    // page is then loaded, which opens the dialog.
                    PreferencesUtils.setPreferences(getActivity(), "isFirstPlaygame", "isFirstShow", false);
                    ((MainActivity) getActivity()).knowIv.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).mengcengIv.setVisibility(View.GONE);
                    requestData();
                }
            });
        } else {
            ((MainActivity) getActivity()).knowIv.setVisibility(View.GONE);
            ((MainActivity) getActivity()).mengcengIv.setVisibility(View.GONE);
        }
    }

    /**
     * 沉浸式状态栏：API 19 及以上显示状态栏占位背景
     */
    private void setUpTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bg.setVisibility(View.VISIBLE);
        } else {
            status_bg.setVisibility(View.GONE);
        }

    }

    private void unLoadCount() {
        //下载个数
        int fileLoadNum = dao.fileSizeQuery();
        // A count of zero hides the badge instead of showing "0".
        if (fileLoadNum == 0) {
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + fileLoadNum);
        }
    }

    /**
     * With this greenrobot bus, the "MainThread" suffix delivers each LoadNum post on the UI
     * thread, including those from startLoading and the handler.
     */
    public void onEventMainThread(LoadNum loadNum) {
        if (loadNum != null) {
            //下载个数变化了，刷新
            unLoadCount();
        }
    }

    @Override
    public String getLabel() {
        // Always returns null.
        return null;
    }

    /**
     * View.setBackground needs API 16, which is why the target is JELLY_BEAN.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_download:
                Intent intent = new Intent(getActivity(), DownLoadActivity.class);
                intent.setAction("DownLoadDetailActivity_show_action");
                startActivity(intent);

                break;
            case R.id.tv_edit:
                // Leaving edit mode clears the text and restores the manage icon; entering it
                // shows "完成" with no background.
                if (isDelete) {
                    editTv.setText("");
                    editTv.setTextSize(14);
                    editTv.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_manage));
                    isDelete = false;
                } else {
                    editTv.setText("完成");
                    editTv.setTextSize(16);
                    editTv.setBackground(null);
                    isDelete = true;
                }
                PreferencesUtils.setPreferences(getActivity(), "gameDelete", "isDelete", isDelete);
                // The flag is saved first and then pushed to the adapter so the grid can switch
                // its item views.
                gameAdapter.setIsDelete(isDelete);
                break;
            case R.id.iv_close:
                PreferencesUtils.setPreferences(getActivity(), "Toast1", "isClose", true);
                // With game_count at 3 the shared tip view shows the back-key tip, so closing it
                // also marks "Toast2" as closed.
                if (gameCount == 3) {
                    PreferencesUtils.setPreferences(getActivity(), "Toast2", "isClose", true);
                }
                toastRl.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the back-key tip text replaces the warning set by getData
        // when both apply.
        isClose2 = PreferencesUtils.getPreference(getActivity(), "Toast2", "isClose", false);
        gameCount = PreferencesUtils.getPreference(getActivity(), "game_count", "count", 0);

        // Only a count of exactly 3 changes the tip; with a count of 4 the visibility set by
        // getData stays as it is.
        if (gameCount == 3) {
            if (!isClose2) {
                toastRl.setVisibility(View.VISIBLE);
                toastTv.setText("小技巧:进入游戏后,按返回键,就可以回到这里");
            } else {
                toastRl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void gameLaunch(String packageName) {
        // device_id and package are kept in their own map, because they travel as the POST body.
        Map<String, String> params = new HashMap<>();
        params.put("device_id", Tools.getDeviceId(getActivity()));
        params.put("package", packageName);
        //添加参数
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "client");
        map.put("a", "rcdgamestart");
        // The URL is built before the params are merged, so only m, c and a appear in the query.
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
        map.putAll(params);
        // The sign covers the query entries plus device_id and package, and appendUrl attaches it
        // to the URL.
        String sign = HttpTools.getMD5(map);

        String httpUrl = HttpTools.appendUrl(url, sign);
        requestPostMap(httpUrl, REQUEST_RECORD_GAME_LAUNCH, params);
    }

    @Override
    public void deleteGame(String packageName) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "game");
        map.put("a", "unintall");
        map.put("package", packageName);
        // securecode is added only when a login code is stored, so a logged-out device sends the
        // request without it.
        String code = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
        if (!TextUtils.isEmpty(code)) {
            map.put("securecode", code);
        }
        map.put("device_id", Tools.getDeviceId(getActivity()));
        // The sign is computed after device_id is added and then appended, so it covers every
        // other parameter; the reply is only logged in requestSuccess and requestFailed.
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
        requestGet(url, REQUEST_DELETE_GAME);
    }
}
