/*
 * Binds search-result games to XListView rows and drives each row's download button through six
 * load states stored on the items. Each item's state is seeded from its stored download row in
 * refreshList or addList and then redrawn by getView. A tap starts, pauses, resumes or installs a
 * game through TaskManage, DownLoadTask and EventBus. A new download inserts a row and probes the
 * file length with MeasureFileLength on ThreadManage's executor; that result comes back through
 * handler, which records the length and starts DownLoadService. Progress broadcasts then move the
 * state forward, and every path finds its row through the shared map from download URL to list
 * index, so registerBroadCast must run before downloads can report progress.
 */
package com.mobile.btyouxi.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.InstallInfo;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.SearchList;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.dialog.TipDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.download.DownLoadTask;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.http.download.ThreadManage;
import com.mobile.btyouxi.interfaces.RecordLoadCountListener;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.MarkLinearLayout;
import com.mobile.btyouxi.view.XListView.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {
    /**
     * Load-state codes kept on each SearchItem via setLoadStatus and compared in getView,
     * updateView, the click listener, the handler and the receiver; they are separate from the
     * 0/1/2 status codes written to the download table.
     */
    private final int UNLOAD = 1;
    private final int LOADPAUSE = 2;
    private final int LOADING = 3;
    private final int LOADED = 4;
    private final int LOADFAILED = 5;
    private final int WAITING = 6;
    private long time;

    private Activity context;
    private List<SearchList.SearchItem> list;
    private ImageLoader imageLoader;
    private RecordLoadCountListener recordLoadCountListener;
    private SQLiteDao dao;
    private XListView xListView;
    private ProgressBroadcastReceiver progressBroadcastReceiver;
    /**
     * Download URL to list index. addList fills it as items are appended, handler rebuilds it from
     * the list, and the receiver and loadNext read it to find which item a URL belongs to.
     */
    private Map<String, Integer> map;

    /**
     * A null list is replaced by an empty one, so getCount and getView can use the list without
     * null checks; items passed here are not entered into map.
     */
    public SearchListAdapter(Activity context, List<SearchList.SearchItem> list, XListView xListView) {
        this.context = context;
        dao = SQLiteDao.getInstance(context);
        this.xListView = xListView;
        map = new HashMap<String, Integer>();

        if (list == null) {
            this.list = new ArrayList<SearchList.SearchItem>();
        } else {
            this.list = list;
        }

        initImageLoader();
    }

    public void setRecordLoadCountListener(RecordLoadCountListener recordLoadCountListener) {
        this.recordLoadCountListener = recordLoadCountListener;
    }

    /**
     * Must run before downloads report progress, because ProgressBroadcastReceiver is the only
     * route by which progress and completion broadcasts reach the items.
     */
    public void registerBroadCast() {
        progressBroadcastReceiver = new ProgressBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mobile.btyouxi.ProgressBroadcastReceiver");
        context.registerReceiver(progressBroadcastReceiver, intentFilter);
    }

    /**
     * Skips the call when registerBroadCast never ran, so an adapter whose receiver was never
     * created can still be torn down.
     */
    public void unregisterBroadCast() {
        if (progressBroadcastReceiver != null) {
            context.unregisterReceiver(progressBroadcastReceiver);
        }
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        if (i < list.size())
            return list.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        final SearchList.SearchItem item = list.get(i);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.game_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.iv_game_pic = (ImageView) view.findViewById(R.id.iv_game_pic);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_downloadNum = (TextView) view.findViewById(R.id.tv_downloadNum);
            holder.tv_Appsize = (TextView) view.findViewById(R.id.tv_Appsize);
            holder.tv_describe = (TextView) view.findViewById(R.id.tv_describe);
            holder.ll_mark = (MarkLinearLayout) view.findViewById(R.id.ll_mark);
            holder.ll_download = (LinearLayout) view.findViewById(R.id.ll_download);
            holder.tv_load_status = (TextView) view.findViewById(R.id.tv_load_status);
            holder.tv_load_size = (TextView) view.findViewById(R.id.tv_load_size);
            holder.ll_game_load = (LinearLayout) view.findViewById(R.id.ll_game_load);
            holder.ll_game_info = (LinearLayout) view.findViewById(R.id.ll_game_info);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            holder.iv_load_status = (ImageView) view.findViewById(R.id.iv_load_status);
            holder.tv_dividing = (TextView) view.findViewById(R.id.tv_dividing);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The same default picture is used while the photo loads and when it fails, so a recycled
        // row never keeps the previous game's image.
        Picasso.with(context).load(item.getPhoto()).placeholder(R.drawable.default_load_pic).error(R.drawable.default_load_pic).into(holder.iv_game_pic);

        holder.tv_Appsize.setText(item.getSize());
        holder.tv_describe.setText(item.getSubname());
        holder.tv_title.setText(item.getGame());

        // A numeric download count is shortened through Tools.getNum; any text that fails
        // Long.parseLong, such as an empty value, is shown as is, with the unit appended in both
        // cases.
        try {
            long downloadNum = Long.parseLong(item.getDownload());
            Tools.getNum(downloadNum);
            holder.tv_downloadNum.setText(Tools.getNum(Long.parseLong(item.getDownload())) + context.getResources().getString(R.string.download_num_unit));
        } catch (Exception exception) {
            holder.tv_downloadNum.setText(item.getDownload() + context.getResources().getString(R.string.download_num_unit));
        }

        if (item.getLoadStatus() == UNLOAD) {
            holder.tv_load_status.setText("下载");
            holder.ll_game_info.setVisibility(View.VISIBLE);
            holder.ll_game_load.setVisibility(View.GONE);
            holder.iv_load_status.setImageResource(R.drawable.click_download);
        } else if (item.getLoadStatus() == LOADING) {
            holder.tv_load_status.setText("暂停");
            holder.ll_game_info.setVisibility(View.GONE);
            holder.ll_game_load.setVisibility(View.VISIBLE);
            holder.iv_load_status.setImageResource(R.drawable.click_pause);
            // The guard avoids dividing by zero before the length probe has stored a size; the
            // long arithmetic floors, so 3,000,000 of 12,000,000 bytes gives 25.
            if (item.getFileLength() != 0) {
                holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
            }
        } else if (item.getLoadStatus() == LOADED) {
            String pack = null;

            // Without a stored package name, the package is read from the downloaded file at
            // SAVE_DOWNLOAD_PATH plus the file name taken from the download URL.
            if (TextUtils.isEmpty(item.getPack())) {
                String path = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(item.getDownurl());
                pack = Tools.getPackName(context, path);
            } else {
                pack = item.getPack();
            }

            // needinstall "1" always shows the run label; "2" shows open or install depending on
            // whether the package is present; any other value leaves those two views as the
            // recycled row had them.
            if (item.getNeedinstall().equals("1")) {
                holder.iv_load_status.setBackgroundResource(R.drawable.btn_open_download);
                holder.tv_load_status.setText(context.getResources().getString(R.string.run_game));
                holder.tv_load_status.setTextColor(context.getResources().getColor(R.color.btn_open_download));
            } else if (item.getNeedinstall().equals("2")) {
                if (Tools.isAppInstalled(context, pack)) {
                    holder.iv_load_status.setBackgroundResource(R.drawable.btn_open_download);
                    holder.tv_load_status.setText("打开");
                    holder.tv_load_status.setTextColor(context.getResources().getColor(R.color.btn_open_download));
                } else {
                    holder.iv_load_status.setBackgroundResource(R.drawable.btn_pre_download);
                    holder.tv_load_status.setText("安装");
                    holder.tv_load_status.setTextColor(context.getResources().getColor(R.color.btn_undownload));
                }
            }
            holder.ll_game_info.setVisibility(View.VISIBLE);
            holder.ll_game_load.setVisibility(View.GONE);
        } else if (item.getLoadStatus() == LOADPAUSE) {
            holder.tv_load_status.setText("继续");
            holder.ll_game_info.setVisibility(View.GONE);
            holder.ll_game_load.setVisibility(View.VISIBLE);
            holder.iv_load_status.setImageResource(R.drawable.click_download);
            if (item.getFileLength() != 0) {
                holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
            }
        } else if (item.getLoadStatus() == LOADFAILED) {
            holder.tv_load_status.setText("继续");
            holder.ll_game_info.setVisibility(View.GONE);
            holder.ll_game_load.setVisibility(View.VISIBLE);
            holder.iv_load_status.setImageResource(R.drawable.click_download);
            if (item.getFileLength() != 0) {
                holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
            }
        } else if (item.getLoadStatus() == WAITING) {
            holder.tv_load_status.setText("等待");
            holder.iv_load_status.setImageResource(R.drawable.click_download);
            holder.ll_game_info.setVisibility(View.GONE);
            holder.ll_game_load.setVisibility(View.VISIBLE);
            if (item.getFileLength() != 0) {
                holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
            }
        }

        holder.ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the item's state at tap time; each branch updates the item, then
                // the captured holder, then the download machinery.
                if (item.getLoadStatus() == UNLOAD) {
                    //未下载
                    if (HttpTools.isWifiConnected(context)) {
                        int status;
                        // When TaskManage reports that the download should wait, the row becomes
                        // WAITING and status 2 is stored; otherwise LOADING with status 0,
                        // matching the codes refreshList maps back to these states.
                        if (TaskManage.getInstance(context).checkWaitLoad()) {
                            status = 2;
                            item.setLoadStatus(WAITING);
                            holder.tv_load_status.setText("等待");
                            holder.iv_load_status.setImageResource(R.drawable.click_download);
                        } else {
                            status = 0;
                            item.setLoadStatus(LOADING);
                            holder.tv_load_status.setText("暂停");
                            holder.iv_load_status.setImageResource(R.drawable.click_pause);
                        }

                        holder.ll_game_info.setVisibility(View.GONE);
                        holder.ll_game_load.setVisibility(View.VISIBLE);

                        String url = item.getDownurl();
                        String name = item.getGame();
                        String imageUrl = item.getPhoto();
                        String gid = item.getId();
                        String needInstall = item.getNeedinstall();
                        // Length, finished bytes and one other numeric field start at zero; the
                        // real length is filled in later by MeasureFileLength through handler.
                        DownLoadFileInfo fileInfo = new DownLoadFileInfo(gid, url, HttpTools.getFileNameFromUrl(url), 0, 0, 0, imageUrl, name, status, needInstall, item.getIconphoto(), item.getPack());

                        if (item.getFileLength() != 0) {
                            holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                            holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                        }

                        // The row is inserted before the probe starts, because the handler's
                        // success path updates this row's length and its failure paths delete it
                        // by URL.
                        dao.fileInsert(fileInfo);
                        ThreadManage.executorService.execute(new MeasureFileLength(fileInfo));
                    } else {
                        //提示关闭3G下载
                        final TipDialog dialog = new TipDialog(context);
                        dialog.show();
                        dialog.setPositiveClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                int status;
                                // Same choice as the Wi-Fi path, made only after the user confirms
                                // the dialog.
                                if (TaskManage.getInstance(context).checkWaitLoad()) {
                                    status = 2;
                                    item.setLoadStatus(WAITING);
                                    holder.tv_load_status.setText("等待");
                                    holder.iv_load_status.setImageResource(R.drawable.click_download);
                                } else {
                                    status = 0;
                                    item.setLoadStatus(LOADING);
                                    holder.tv_load_status.setText("暂停");
                                    holder.iv_load_status.setImageResource(R.drawable.click_pause);
                                }

                                holder.ll_game_info.setVisibility(View.GONE);
                                holder.ll_game_load.setVisibility(View.VISIBLE);

                                String url = item.getDownurl();
                                String name = item.getGame();
                                String imageUrl = item.getPhoto();
                                String gid = item.getId();
                                String needInstall = item.getNeedinstall();
                                DownLoadFileInfo fileInfo = new DownLoadFileInfo(gid, url, HttpTools.getFileNameFromUrl(url), 0, 0, 0, imageUrl, name, status, needInstall, item.getIconphoto(), item.getPack());

                                if (item.getFileLength() != 0) {
                                    holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                                    holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                                }

                                dao.fileInsert(fileInfo);
                                ThreadManage.executorService.execute(new MeasureFileLength(fileInfo));
                            }
                        }).setNegativiClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (item.getLoadStatus() == LOADING) {
                    //下载中
                    item.setLoadStatus(LOADPAUSE);
                    holder.tv_load_status.setText("继续");
                    holder.ll_game_info.setVisibility(View.GONE);
                    holder.ll_game_load.setVisibility(View.VISIBLE);
                    holder.iv_load_status.setImageResource(R.drawable.click_download);

                    TaskManage taskManage = TaskManage.getInstance(context);

                    // 暂停下载
                    DownLoadFileInfo downLoadInfo = taskManage.loadNext();
                    if (downLoadInfo != null) {
                        loadNext(downLoadInfo.getUrl());
                    }

                    // The task is looked up in memory first, then rebuilt from the database; if
                    // neither exists, the user is told to download again and no status change is
                    // posted.
                    DownLoadTask task = taskManage.getTask(item.getDownurl());
                    if (task == null) {
                        task = taskManage.getTaskFromDB(item.getDownurl());
                        if (task == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            task.loadPause(1);
                            EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                        }
                    } else {
                        task.loadPause(1);
                        EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                    }
                } else if (item.getLoadStatus() == LOADED) {
                    //已下载完毕
                    //安装
                    InstallInfo installInfo = new InstallInfo();
                    installInfo.setUrl(item.getDownurl());
                    installInfo.setGid(item.getId());
                    installInfo.setPackageName(item.getPack());
                    installInfo.setNeedinstall(item.getNeedinstall());
                    EventBus.getDefault().post(installInfo);
                } else if (item.getLoadStatus() == LOADPAUSE) {
                    //暂停
                    TaskManage taskManage = TaskManage.getInstance(context);
                    int status;
                    if (taskManage.checkWaitLoad()) {
                        status = 2;
                        item.setLoadStatus(WAITING);
                        holder.tv_load_status.setText("等待");
                        holder.iv_load_status.setImageResource(R.drawable.click_download);
                    } else {
                        status = 0;
                        item.setLoadStatus(LOADING);
                        holder.tv_load_status.setText("暂停");
                        holder.iv_load_status.setImageResource(R.drawable.click_pause);
                    }

                    holder.ll_game_info.setVisibility(View.GONE);
                    holder.ll_game_load.setVisibility(View.VISIBLE);

                    DownLoadTask task = taskManage.getTask(item.getDownurl());
                    if (task == null) {
                        task = taskManage.getTaskFromDB(item.getDownurl());
                        if (task == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            task.loadContinus(status);
                            EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                        }
                    } else {
                        task.loadContinus(status);
                        EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                    }
                } else if (item.getLoadStatus() == LOADFAILED) {
                    //下载失败，重试
                    TaskManage taskManage = TaskManage.getInstance(context);
                    int status;
                    if (taskManage.checkWaitLoad()) {
                        status = 2;
                        item.setLoadStatus(WAITING);
                        holder.tv_load_status.setText("等待");
                        holder.iv_load_status.setImageResource(R.drawable.click_download);
                    } else {
                        status = 0;
                        item.setLoadStatus(LOADING);
                        holder.tv_load_status.setText("暂停");
                        holder.iv_load_status.setImageResource(R.drawable.click_pause);
                    }

                    holder.ll_game_info.setVisibility(View.GONE);
                    holder.ll_game_load.setVisibility(View.VISIBLE);

                    DownLoadTask task = taskManage.getTask(item.getDownurl());
                    if (task == null) {
                        task = taskManage.getTaskFromDB(item.getDownurl());
                        if (task == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            task.loadContinus(status);
                            EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                        }
                    } else {
                        task.loadContinus(status);
                        EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                    }
                }
            }
        });

        return view;
    }

    /**
     * Holds a row's child views; getView stores it as the row's tag and updateView reads it back,
     * so both depend on rows inflated by getView.
     */
    public class ViewHolder {
        ImageView iv_game_pic;
        ImageView iv_load_status;
        TextView tv_title;
        TextView tv_downloadNum;
        TextView tv_describe;
        TextView tv_Appsize;
        MarkLinearLayout ll_mark;
        LinearLayout ll_download;
        TextView tv_load_status;
        TextView tv_load_size;
        LinearLayout ll_game_load;
        LinearLayout ll_game_info;
        ProgressBar progressBar;
        TextView tv_dividing;
    }

    /**
     * Created with the default Handler constructor, it runs on the looper of the thread that built
     * the adapter, so MeasureFileLength's results are applied there, not on the executor thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownLoadFileInfo downLoadFileInfo = (DownLoadFileInfo) msg.obj;

            // The map is rebuilt from the current list on every message, so the index used below
            // reflects the list as it is now, not when the probe began; after the clear the key is
            // always absent, so getMap always runs.
            map.clear();
            if (map == null || !map.containsKey(downLoadFileInfo.getUrl())) {
                getMap();
            }

            // A url no longer in the list, for example after clear() while a length probe was
            // still running, drops its stored row as the game list does.
            if (!map.containsKey(downLoadFileInfo.getUrl())) {
                dao.fileDelete(downLoadFileInfo.getUrl());
                return;
            }
            // The URL was just confirmed present in the rebuilt map, so the index is valid for the
            // current list.
            int index = map.get(downLoadFileInfo.getUrl());
            SearchList.SearchItem item = list.get(index);

            // what 1 is a successful probe, 2 a non-200 response and 3 an exception, as set by
            // MeasureFileLength.
            if (msg.what == 1) {
                // 更新download_num
                if (recordLoadCountListener != null) {
                    recordLoadCountListener.requestRecordLoadCount(downLoadFileInfo.getGid(), null);
                }

                // The probed length is stored before the download count is queried, and the count
                // is posted as a string in LoadNum.
                dao.fileUpdata(downLoadFileInfo.getUrl(), downLoadFileInfo.getFileLenth());
                int downloadNum = dao.fileSizeQuery();
                item.setFileLength(downLoadFileInfo.getFileLenth());
                EventBus.getDefault().post(new LoadNum(downloadNum + ""));
                EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                // The service is started only after the length is known, receiving the URL, name,
                // length, stored status and image URL as extras.
                Intent intent = new Intent(context, DownLoadService.class);
                intent.setAction("action_download");
                intent.putExtra("url", downLoadFileInfo.getUrl());
                intent.putExtra("name", downLoadFileInfo.getName());
                intent.putExtra("fileLength", downLoadFileInfo.getFileLenth());
                intent.putExtra("status", downLoadFileInfo.getStatus());
                intent.putExtra("imageUrl", downLoadFileInfo.getImageUrl());
                context.startService(intent);
            } else if (msg.what == 2) {
                // Both failure paths delete the stored row and return the item to UNLOAD, so the
                // next tap starts from scratch.
                dao.fileDelete(downLoadFileInfo.getUrl());
                item.setLoadStatus(UNLOAD);
                Toast.makeText(context, context.getResources().getString(R.string.load_no_source), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                dao.fileDelete(downLoadFileInfo.getUrl());
                item.setLoadStatus(UNLOAD);
                Toast.makeText(context, context.getResources().getString(R.string.fail_request), Toast.LENGTH_SHORT).show();
            }
            // Only the affected row is redrawn, and only if it is on screen.
            updateView(index, item);
        }
    };

    /**
     * Reads isFinished from each broadcast: 0 is progress, 1 completion, 2 failure; a missing
     * extra counts as progress. URLs not in map are ignored.
     */
    public class ProgressBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("isFinished", 0) == 0) {
                //正在下载
                String url = intent.getStringExtra("url");
                long updataLength = intent.getLongExtra("updataSize", 0);

                if (map != null && map.containsKey(url)) {
                    int index = map.get(url);
                    SearchList.SearchItem item = list.get(index);
                    if (item != null) {
                        // Progress stores the byte count and redraws just that row, which avoids
                        // rebinding the whole list on every update.
                        item.setTotalFinished(updataLength);
                        time = System.currentTimeMillis();
                        //更新界面 每通知一次刷新一次
                        updateView(index, item);
                    }
                }
            } else if (intent.getIntExtra("isFinished", 0) == 1) {
                //完成
                String url = intent.getStringExtra("url");
                String nextUrl = intent.getStringExtra("nextUrl");
                if (map != null && map.containsKey(url)) {
                    int index = map.get(url);
                    SearchList.SearchItem item = list.get(index);
                    // On completion or failure the item's state changes, the next queued URL named
                    // in the broadcast is promoted to LOADING, and the whole list is rebound so
                    // both rows redraw.
                    item.setLoadStatus(LOADED);
                    if (!TextUtils.isEmpty(nextUrl)) {
                        loadNext(nextUrl);
                    }
                    notifyDataSetChanged();
                }
            } else if (intent.getIntExtra("isFinished", 0) == 2) {
                String url = intent.getStringExtra("url");
                String nextUrl = intent.getStringExtra("nextUrl");
                if (map != null && map.containsKey(url)) {
                    int index = map.get(url);
                    SearchList.SearchItem item = list.get(index);
                    item.setLoadStatus(LOADFAILED);
                    if (!TextUtils.isEmpty(nextUrl)) {
                        loadNext(nextUrl);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Probes a new download's size on a worker thread and reports back only through handler, so
     * all database and view changes stay on the handler's thread.
     */
    class MeasureFileLength implements Runnable {
        private DownLoadFileInfo downLoadFileInfo;

        public MeasureFileLength(DownLoadFileInfo downLoadFileInfo) {
            this.downLoadFileInfo = downLoadFileInfo;
        }

        @Override
        public void run() {
            // The message is obtained before the request, so the success, non-200 and exception
            // paths all send the same message object.
            Message msg = handler.obtainMessage();
            try {
                URL url = new URL(downLoadFileInfo.getUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // A read stalled for 3000 ms throws and is reported as what 3, like any other
                // exception.
                connection.setReadTimeout(3000);
                connection.setRequestMethod("GET");
                int sccusess = connection.getResponseCode();
                if (sccusess == 200) {
                    // HttpURLConnection gives -1 when the response has no length, and that value
                    // is stored unchanged.
                    long fileLength = connection.getContentLength();
                    msg.what = 1;
                    downLoadFileInfo.setFileLenth(fileLength);
                    msg.obj = downLoadFileInfo;
                } else {
                    msg.what = 2;
                    msg.obj = downLoadFileInfo;
                }
                handler.sendMessage(msg);
            } catch (Exception e) {
                msg.what = 3;
                msg.obj = downLoadFileInfo;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Converts both byte counts to megabytes by dividing by 1024 * 1024 and passes each through
     * Tools.getFloat2; for example 5,242,880 of 10,485,760 bytes starts as 5.0 and 10.0 and is
     * joined as finished MB, a slash, then total MB.
     */
    private String showSpeed(long totalFinished, long fileLength) {
        float flength = (float) fileLength * 1.0f / (1024 * 1024);
        double f1 = Tools.getFloat2(flength);

        float fFinished = (float) totalFinished * 1.0f / (1024 * 1024);
        double f2 = Tools.getFloat2(fFinished);
        return (f2 + "MB" + "/" + f1 + "MB");
    }

    /**
     * 获得键为下载网址，值为index的map
     */
    private void getMap() {
        // Later items with the same download URL overwrite earlier ones, so a duplicated URL maps
        // to its last index.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                map.put(list.get(i).getDownurl(), i);
            }
        }
    }

    /**
     * Re-reads every item's state from the download table, for example after downloads changed
     * elsewhere, then rebinds the whole list.
     */
    public void refreshList() {
        DownLoadFileInfo fileInfo;
        SearchList.SearchItem item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            // Null items and items without a download URL keep whatever state they had.
            if (item != null && !TextUtils.isEmpty(item.getDownurl())) {
                fileInfo = dao.fileQuery(item.getDownurl());
                int status;

                // With no stored row, an item counts as LOADED only when its package is installed;
                // finished bytes are reset to zero.
                if (fileInfo == null) {
                    if (TextUtils.isEmpty(item.getPack())) {
                        status = UNLOAD;
                    } else {
                        if (Tools.isAppInstalled(context, item.getPack())) {
                            status = LOADED;
                        } else {
                            status = UNLOAD;
                        }
                    }
                    item.setTotalFinished(0);
                } else {
                    // isFinished 0 means still in progress, with status 0, 1 and 2 giving LOADING,
                    // LOADPAUSE and WAITING; 1 means LOADED, 2 LOADFAILED, and any other value
                    // falls back to UNLOAD.
                    if (fileInfo.getIsFinished() == 0) {
                        if (fileInfo.getStatus() == 0) {
                            //下载中
                            status = LOADING;
                        } else if (fileInfo.getStatus() == 1) {
                            //暂停中
                            status = LOADPAUSE;
                        } else if (fileInfo.getStatus() == 2) {
                            status = WAITING;
                        } else {
                            status = UNLOAD;
                        }
                    } else if (fileInfo.getIsFinished() == 1) {
                        status = LOADED;
                    } else if (fileInfo.getIsFinished() == 2) {
                        status = LOADFAILED;
                    } else {
                        status = UNLOAD;
                    }
                    // Only the length is copied from the row here; finished bytes keep their
                    // previous value, unlike addList, which copies both.
                    item.setFileLength(fileInfo.getFileLenth());
                }

                item.setLoadStatus(status);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Seeds each new item's state the same way refreshList does and records its URL before
     * appending; with 20 items already present, the third new item is mapped to index 22.
     */
    public void addList(List<SearchList.SearchItem> listPlus){
        SearchList.SearchItem item;
        // New items are indexed after the existing ones.
        int index = list.size();
        for (int i = 0; i < listPlus.size(); i++) {
            item = listPlus.get(i);
            DownLoadFileInfo fileInfo = dao.fileQuery(item.getDownurl());
            int status;
            if (fileInfo == null) {
                if (TextUtils.isEmpty(item.getPack())) {
                    status = UNLOAD;
                } else {
                    if (Tools.isAppInstalled(context, item.getPack())) {
                        status = LOADED;
                    } else {
                        status = UNLOAD;
                    }
                }
            } else {
                if (fileInfo.getIsFinished() == 0) {
                    if (fileInfo.getStatus() == 0) {
                        //下载中
                        status = LOADING;
                    } else if (fileInfo.getStatus() == 1) {
                        //暂停中
                        status = LOADPAUSE;
                    } else if (fileInfo.getStatus() == 2) {
                        status = WAITING;
                    } else {
                        status = UNLOAD;
                    }
                } else if (fileInfo.getIsFinished() == 1) {
                    status = LOADED;
                } else if (fileInfo.getIsFinished() == 2) {
                    status = LOADFAILED;
                } else {
                    status = UNLOAD;
                }
                item.setFileLength(fileInfo.getFileLenth());
                item.setTotalFinished(fileInfo.getTotalFinished());
            }

            item.setLoadStatus(status);
            // Map entries are written before addAll; this is consistent because their indexes are
            // computed from the list size taken before the loop.
            map.put(item.getDownurl(), index + i);
        }
        // The new items are appended to the adapter's own list, so the caller's list object
        // changes if it was passed to the constructor.
        list.addAll(listPlus);
        notifyDataSetChanged();
    }

    /**
     * Clearing both keeps the map and list in step.
     */
    public void clear() {
        list.clear();
        map.clear();
    }

    /**
     * Redraws one row in place without rebinding the list; with the first visible position at 3
     * and item 5, list row 6 is child 3 of the list view.
     */
    public void updateView(int position, SearchList.SearchItem item) {
        //只更新当前可见范围内的item
        //position是数据集合中list的位置
        int firstVisiblePosition = xListView.getFirstVisiblePosition();
        int lastVisiblePosition = xListView.getLastVisiblePosition();

        //列表头部占一个位置，所以position要加1
        if ((position + 1) >= firstVisiblePosition && (position + 1) <= lastVisiblePosition) {
            View view = xListView.getChildAt(position + 1 - firstVisiblePosition);
            // The child can be null while the list is laying out, in which case nothing is drawn
            // and the next getView shows the state.
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (item.getLoadStatus() == UNLOAD) {
                    holder.tv_load_status.setText("下载");
                    holder.ll_game_info.setVisibility(View.VISIBLE);
                    holder.ll_game_load.setVisibility(View.GONE);
                    holder.iv_load_status.setImageResource(R.drawable.click_download);
                } else if (item.getLoadStatus() == LOADING) {
                    holder.tv_load_status.setText("暂停");
                    holder.ll_game_info.setVisibility(View.GONE);
                    holder.ll_game_load.setVisibility(View.VISIBLE);
                    holder.iv_load_status.setImageResource(R.drawable.click_pause);
                    if (item.getFileLength() != 0) {
                        holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                        holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                    }
                } else if (item.getLoadStatus() == LOADED) {
                    holder.tv_load_status.setText("安装");
                    holder.ll_game_info.setVisibility(View.VISIBLE);
                    holder.ll_game_load.setVisibility(View.GONE);
                    holder.iv_load_status.setImageResource(R.drawable.click_install);
                } else if (item.getLoadStatus() == LOADPAUSE) {
                    holder.tv_load_status.setText("继续");
                    holder.ll_game_info.setVisibility(View.GONE);
                    holder.ll_game_load.setVisibility(View.VISIBLE);
                    holder.iv_load_status.setImageResource(R.drawable.click_download);
                    if (item.getFileLength() != 0) {
                        holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                        holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                    }
                } else if (item.getLoadStatus() == LOADFAILED) {
                    holder.tv_load_status.setText("继续");
                    holder.ll_game_info.setVisibility(View.GONE);
                    holder.ll_game_load.setVisibility(View.VISIBLE);
                    holder.iv_load_status.setImageResource(R.drawable.click_download);
                    if (item.getFileLength() != 0) {
                        holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                        holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                    }
                } else if (item.getLoadStatus() == WAITING) {
                    holder.tv_load_status.setText("等待");
                    holder.iv_load_status.setImageResource(R.drawable.click_download);
                    holder.ll_game_info.setVisibility(View.GONE);
                    holder.ll_game_load.setVisibility(View.VISIBLE);
                    if (item.getFileLength() != 0) {
                        holder.progressBar.setProgress((int) (100 * item.getTotalFinished() / item.getFileLength()));
                        holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                    }
                }
            }
        }
    }

    /**
     * Only changes the item's state and does nothing for URLs not in map; redrawing is up to the
     * caller.
     */
    private void loadNext(String url) {
        SearchList.SearchItem item;
        if (map != null && map.containsKey(url)) {
            int index = map.get(url);
            item = list.get(index);
            item.setLoadStatus(LOADING);
        }
    }

    /**
     * Plain holder for a package name, download URL and game id, with a getter and a setter for
     * each.
     */
    public class SearchInstallInfo {
        private String packageName;
        private String url;
        private String gid;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }
    }
}
