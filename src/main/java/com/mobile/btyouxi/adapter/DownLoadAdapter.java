/*
 * Shows a list of game downloads in a ListView, one row per DownLoadFileInfo, and turns taps on a
 * row into pause, resume, retry, redownload, install, open and delete actions on the tasks held by
 * TaskManage. getView binds a row from the item's isFinished value (0 running, 1 done, 2 failed)
 * and its status value (0 downloading, 1 paused, 2 waiting). updateView redraws a row that is
 * already on screen when progress arrives. Both find rows through a url-to-position map, which
 * setMap must rebuild whenever the list changes. When a resumed download has no known length,
 * MeasureFileLength probes the url on a background executor and hands the result to handler, which
 * records it in SQLiteDao and starts DownLoadService. State changes are also posted on EventBus as
 * DownLoadStatusChange events.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.InstalledInfo;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.PostRequestFailedNumSp;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.download.DownLoadTask;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.http.download.ThreadManage;
import com.mobile.btyouxi.interfaces.DownLoadListener;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.NormalDialog;
import com.mobile.btyouxi.view.RoundImageView;
import com.mobile.btyouxi.view.ScrollViewListView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadAdapter extends BaseAdapter {

    /**
     * Maps each item's url to its index in list. setMap fills it, and updateView and handler read
     * it to find a row. If two items share a url, the later index wins.
     */
    private Map<String, Integer> map = new HashMap<String, Integer>();
    private Context context;
    private List<DownLoadFileInfo> list;
    private DownLoadListener downLoadDeleteListener;
    /**
     * Button styles accepted by setDownLoadBtn. They are separate from the item's own status and
     * isFinished codes, which use 0, 1 and 2.
     */
    private final int UNLOAD = 1, LOADPAUSE = 2, LOADING = 3, LOADED = 4, LOADFAILED = 5, WAITING = 6;
    /**
     * Used only by updateView to turn a list index into a visible child view.
     */
    private ScrollViewListView listview;
    private SQLiteDao dao;

    /**
     * A null list is replaced by an empty one and leaves map empty. A given list is kept by
     * reference, so removals made by this adapter also change the caller's list.
     */
    public DownLoadAdapter(Context context, List<DownLoadFileInfo> list, DownLoadListener downLoadDeleteListener, ScrollViewListView listview) {
        this.context = context;
        if (list == null) {
            this.list = new ArrayList<DownLoadFileInfo>();
        } else {
            this.list = list;
            setMap();
        }
        this.downLoadDeleteListener = downLoadDeleteListener;
        this.listview = listview;
        dao = SQLiteDao.getInstance(context);
    }

    /**
     * Rebuilds map from scratch so that every url points at its current index. For a list [a, b,
     * c] it yields a→0, b→1, c→2. After a is removed it must run again to give b→0, c→1.
     */
    public void setMap() {
        if (map != null) {
            map.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            map.put(list.get(i).getUrl(), i);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // item is final so the listeners below stay tied to this position's entry. They read its
        // fields again at tap time, not at bind time.
        final DownLoadFileInfo item = list.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.load_manage_item, parent, false);
            holder = new ViewHolder();
            holder.btn = (Button) convertView.findViewById(R.id.btn);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_downing = (TextView) convertView.findViewById(R.id.tv_downing);
            holder.tv_show_speed = (TextView) convertView.findViewById(R.id.tv_show_speed);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.iv_logo = (RoundImageView) convertView.findViewById(R.id.iv_logo);
            holder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
            holder.ll_hide_load = (LinearLayout) convertView.findViewById(R.id.ll_hide_load);
            holder.ll_reload = (LinearLayout) convertView.findViewById(R.id.ll_reload);
            holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            // Progress is always set as a percentage, so the range of the bar is fixed at 0 to
            // 100.
            holder.progressBar.setMax(100);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_title.setText(item.getName());

        // Picasso loads the logo into the recycled image view; the same placeholder drawable shows
        // while loading and on error.
        Picasso.with(context)
                .load(item.getImageUrl())
                .placeholder(R.drawable.default_load_pic)
                .error(R.drawable.default_load_pic)
                .into(holder.iv_logo);

        if (item.getIsFinished() == 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.tv_show_speed.setVisibility(View.VISIBLE);

            // A zero length would divide by zero, so it falls back to zeros. For example,
            // 2,500,000 of 10,000,000 bytes gives 2,500,000 * 100 / 10,000,000 = 25 in long
            // arithmetic before the cast to int.
            if (item.getFileLenth() != 0) {
                holder.tv_show_speed.setText(showSpeed(item.getTotalFinished(
                ), item.getFileLenth()));

                holder.progressBar
                        .setProgress((int) (item.getTotalFinished() * 100 / item
                                .getFileLenth()));
            } else {
                holder.tv_show_speed.setText(showSpeed(0, 0));
                holder.progressBar.setProgress(0);

            }
            // Status 0 is downloading, 1 is paused and 2 is waiting in the queue. Any other value
            // leaves the button and label as the recycled view had them.
            if (item.getStatus() == 0) {
                setDownLoadBtn(LOADING, item, holder.btn);
                holder.tv_downing.setText(context.getResources().getString(R.string.downloading));
                holder.tv_show_speed.setVisibility(View.VISIBLE);

            } else if (item.getStatus() == 1) {
                setDownLoadBtn(LOADPAUSE, item, holder.btn);
                holder.tv_show_speed.setVisibility(View.GONE);

                holder.tv_downing.setText(context.getResources().getString(R.string.pause_load));
            } else if (item.getStatus() == 2) {
                holder.tv_show_speed.setVisibility(View.GONE);
                holder.tv_downing.setText("等待");
                setDownLoadBtn(WAITING, item, holder.btn);
            }

        } else if (item.getIsFinished() == 1) {
            holder.progressBar.setVisibility(View.GONE);
            holder.tv_show_speed.setVisibility(View.GONE);
            holder.tv_downing.setText(context.getResources().getString(R.string.finish_download));

            // For a finished download the package name is read from the saved file, whose path is
            // the save folder plus the file name taken from the url.
            String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(item.getUrl());
            String packName = Tools.getPackName(context, fileNamePath);
            if (Tools.isAppInstalled(context,
                    packName))
                holder.btn.setText("打开");
            else
                holder.btn.setText(context.getResources().getString(R.string.install));

            setDownLoadBtn(LOADED, item, holder.btn);

        } else if (item.getIsFinished() == 2) {
            // A failed row keeps the bar's space with INVISIBLE, while a finished row removes it
            // with GONE.
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.tv_show_speed.setVisibility(View.GONE);

            holder.tv_downing.setText(context.getResources().getString(R.string.failed_download));

            setDownLoadBtn(LOADFAILED, item, holder.btn);

        }

        // Expansion state is kept on the item, not on the view, so a recycled row shows the panel
        // as the item last left it.
        if (item.isShowHide()) {
            holder.ll_hide_load.setVisibility(View.VISIBLE);
            holder.iv_expand
                    .setImageResource(R.drawable.download_arrow_up);
        } else {
            holder.ll_hide_load.setVisibility(View.GONE);
            holder.iv_expand
                    .setImageResource(R.drawable.download_arrow_down);
        }
        // holder is assigned in two branches, so a final copy is needed for the anonymous
        // listeners below to capture it.
        final ViewHolder holder1 = holder;

        // Tapping the arrow flips the item's flag and updates only this row's views, without
        // calling notifyDataSetChanged.
        holder.iv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShow = item.isShowHide();
                item.setShowHide(!isShow);
                if (!isShow) {
                    holder1.ll_hide_load.setVisibility(View.VISIBLE);
                    holder1.iv_expand.setImageResource(R.drawable.download_arrow_up);
                } else {
                    holder1.ll_hide_load.setVisibility(View.GONE);
                    holder1.iv_expand.setImageResource(R.drawable.download_arrow_down);
                }
            }
        });

        // Tapping anywhere on the row toggles the same panel as the arrow.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShow = item.isShowHide();
                item.setShowHide(!isShow);
                if (!isShow) {
                    holder1.ll_hide_load.setVisibility(View.VISIBLE);
                    holder1.iv_expand.setImageResource(R.drawable.download_arrow_up);
                } else {
                    holder1.ll_hide_load.setVisibility(View.GONE);
                    holder1.iv_expand.setImageResource(R.drawable.download_arrow_down);
                }
            }
        });


        // This runs after setDownLoadBtn above, so for each state the button shows the text set
        // here, while its background and colour still come from setDownLoadBtn. For a finished
        // item, the installed check here uses the stored package name rather than the one read
        // from the file.
        if (item.getIsFinished() == 0) {
            if (item.getStatus() == 0)
                holder.btn.setText(context.getResources().getString(R.string.pause));
            else if (item.getStatus() == 1)
                holder.btn.setText(context.getResources().getString(R.string.continus));
            else if (item.getStatus() == 2) {
                holder.btn.setText("等待");
            }
        } else if (item.getIsFinished() == 1) {
            if (Tools.isAppInstalled(
                    context,
                    item.getPackageName())) {
                holder.btn.setText("打开");

                // The first time a finished download is seen installed, the package is recorded in
                // the database and an InstalledInfo event is posted; the recorded entry keeps later
                // redraws of this row from posting it again.
                if (!dao.loadInstallGame(item.getPackageName())) {
                    dao.InstallInsert(item.getPackageName());
                    InstalledInfo info = new InstalledInfo();
                    info.setGid(item.getGid());
                    info.setNeedinstall(item.getNeedInstall());
                    info.setUrl(item.getUrl());
                    info.setPackageName(item.getPackageName());
                    EventBus.getDefault().post(info);
                }

            } else holder.btn.setText(context.getResources().getString(R.string.install));
        } else if (item.getIsFinished() == 2) {

            holder.btn.setText(context.getResources().getString(R.string.continus_download));

        }

        // The action depends on the item's state when the button is tapped, because pause and
        // resume change the item's status in place.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getIsFinished() == 0) {
                    TaskManage taskManage = TaskManage.getInstance(context);
                    // The task is looked up in memory first and then rebuilt from the database. If
                    // neither lookup finds it, a toast asks the user to download again and nothing
                    // else changes.
                    DownLoadTask task = taskManage.getTask(item.getUrl());


                    if (task == null) {

                        task = taskManage.getTaskFromDB(item.getUrl());


                        if (task == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Pausing frees a slot. loadNext then starts the next queued task and marks it
                    // as downloading in this list.
                    if (item.getStatus() == 0) {
                        setDownLoadBtn(LOADPAUSE, item, holder1.btn);
                        holder1.tv_show_speed.setVisibility(View.GONE);
                        item.setStatus(1);
                        task.loadPause(1);

                        loadNext();//开启下一个任务
                        EventBus.getDefault().post(
                                new DownLoadStatusChange(item.getUrl()));
                        holder1.tv_downing.setText(context.getResources().getString(R.string.pause_load));


                    } else if (item.getStatus() == 1) {
                        // Resuming joins the queue with status 2 when checkWaitLoad reports that a
                        // queue is needed; otherwise it starts at once with status 0.
                        int status = 0;
                        if (TaskManage.getInstance(context).checkWaitLoad()) { //需要排队时进入等待状态
                            status = 2;
                            holder1.tv_downing.setText("等待");
                            setDownLoadBtn(WAITING, item, holder1.btn);
                            holder1.tv_show_speed.setVisibility(View.GONE);
                        } else {

                            holder1.tv_downing.setText(context.getResources().getString(R.string.downloading));

                            setDownLoadBtn(LOADING, item, holder1.btn);
                            holder1.tv_show_speed.setVisibility(View.VISIBLE);

                            // With no known length, the old file and thread records are dropped
                            // and a fresh record with zero sizes is inserted. MeasureFileLength
                            // then fetches the length and handler starts the download. This path
                            // returns before loadContinus, so item.status is left unchanged until
                            // handler sets it.
                            if (item.getFileLenth() == 0) {//文件大小未知时重新建立记录并获取文件大小
                                dao.fileDelete(item.getUrl());
                                dao.threadDeleteAll(item.getUrl());

                                DownLoadFileInfo fileInfo = new DownLoadFileInfo(item.getGid(), item.getUrl(), HttpTools.getFileNameFromUrl(item.getUrl()), 0L, 0L, 0, item.getImageUrl(), item.getName(), status, item.getNeedInstall(), item.getIconphoto(), item.getPackageName());
                                dao.fileInsert(fileInfo);
                                ThreadManage.executorService.execute(new MeasureFileLength(fileInfo));
                                return;

                            }
                        }
                        // The item and the task get the same status, 0 or 2, so the row and the
                        // task agree.
                        item.setStatus(status);
                        task.loadContinus(status);
                        EventBus.getDefault().post(
                                new DownLoadStatusChange(item.getUrl()));

                    }

                } else if (item.getIsFinished() == 1) {


                    // A finished game is opened if its package is installed. Otherwise, if a
                    // listener was given, it is asked to install the saved file.
                    if (Tools.isAppInstalled(context,
                            item.getPackageName())) {
                        Tools.openApp(item.getPackageName(), context);

                    } else {
                        if (downLoadDeleteListener != null)
                            downLoadDeleteListener.install(Constants.SAVE_DOWNLOAD_PATH + item.getFileName(),
                                    item.getGid());

                    }

                } else if (item.getIsFinished() == 2) {//下载失败时，点击继续下载
                    // Retrying a failed download uses the same task lookup and queue rule as
                    // resuming. It also resets isFinished to 0, so the row is drawn as running
                    // again.
                    TaskManage taskManage = TaskManage.getInstance(context);
                    DownLoadTask task = taskManage.getTask(item.getUrl());

                    if (task == null) {
                        task = taskManage.getTaskFromDB(item.getUrl());


                        if (task == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    int status = 0;
                    if (taskManage.checkWaitLoad()) {
                        status = 2;
                        holder1.tv_downing.setText("等待");
                        setDownLoadBtn(WAITING, item, holder1.btn);
                        holder1.tv_show_speed.setVisibility(View.GONE);

                    } else {
                        holder1.tv_downing.setText(context.getResources().getString(R.string.downloading));
                        setDownLoadBtn(LOADING, item, holder1.btn);
                        holder1.tv_show_speed.setVisibility(View.VISIBLE);
                    }
                    list.get(position).setStatus(status);
                    list.get(position).setIsFinished(0);
                    task.loadContinus(status);
                    EventBus.getDefault().post(
                            new DownLoadStatusChange(item.getUrl()));

                }

            }
        });

        // Redownload also needs a task from memory or the database. freshFile is applied to the
        // item, the item is removed from this adapter's list, and the listener receives it through
        // reDownLoad.
        holder.ll_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskManage taskManage = TaskManage.getInstance(context);
                DownLoadTask task = taskManage.getTask(item.getUrl());

                if (task == null) {
                    task = taskManage.getTaskFromDB(item.getUrl());


                    if (task == null) {
                        Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                item.freshFile();

                list.remove(item);
                // A task that is already loading keeps status 0 and skips the queue check.
                // Otherwise it waits with status 2 only when checkWaitLoad says so. The second
                // argument to reDownLoad is true exactly when status is 2.
                int status = 0;
                boolean loading = taskManage.isLoading(item.getUrl());
                if (loading) {
                    status = 0;
                } else {
                    if (taskManage.checkWaitLoad()) {
                        status = 2;
                    } else {
                        status = 0;
                    }
                }

                item.setStatus(status);

                downLoadDeleteListener.reDownLoad(item);
                task.reDownLoad(status, status==2?true:false);
                EventBus.getDefault().post(new LoadNum(""));
                EventBus.getDefault().post(new DownLoadStatusChange(item.getUrl()));

            }
        });

        // Deletion asks for confirmation first. The first label-and-listener pair only dismisses
        // the dialog; the pair with the confirm label runs the deletion.
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNormalDialog(false, "点击确认后将删除所选游戏！", "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        TaskManage taskManage = TaskManage.getInstance(context);
                        // The task is deleted first. Then the item leaves list and setMap
                        // reindexes, so updateView and handler keep finding the right rows. A
                        // queued task is started only when checkWaitLoad returns false.
                        taskManage.delete(item.getUrl());
                        list.remove(item);
                        setMap();

                        if (!TaskManage.getInstance(context).checkWaitLoad())
                            loadNext();//开启下一个任务

                        // The listener is told after the item has already left this list.
                        downLoadDeleteListener.deleteItem(item.getUrl());

                        notifyDataSetChanged();
                        EventBus.getDefault().post(
                                new DownLoadStatusChange(
                                        item.getUrl()));
                        dialog.dismiss();

                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Sets the background, text and text colour of a row's button for one of the style constants.
     * For LOADED it also checks whether the package is installed, to choose between open and
     * install. Values outside the constants leave the button unchanged.
     */
    private void setDownLoadBtn(int status, DownLoadFileInfo item, Button btn) {

        switch (status) {

            case UNLOAD:
                btn.setBackgroundResource(R.drawable.btn_pre_download);
                btn.setText("下载");
                btn.setTextColor(context.getResources().getColor(
                        R.color.btn_undownload));
                break;

            case LOADPAUSE:
                btn.setBackgroundResource(R.drawable.btn_pre_download);
                btn.setText("继续");
                btn.setTextColor(context.getResources().getColor(
                        R.color.btn_undownload));
                break;
            case WAITING:
                btn.setBackgroundResource(R.drawable.btn_pause_download);
                btn.setText("等待");
                btn.setTextColor(context.getResources().getColor(
                        R.color.text_color9));
                break;

            case LOADING:
                btn.setBackgroundResource(R.drawable.btn_pause_download);
                btn.setText("暂停");
                btn.setTextColor(context.getResources().getColor(
                        R.color.text_color9));
                break;

            case LOADED:


                String packName;
                // An empty stored package name falls back to the name read from the downloaded
                // file in the save folder.
                if (TextUtils.isEmpty(item.getPackageName())) {
                    String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(item.getUrl());
                    packName = Tools.getPackName(context, fileNamePath);
                } else {
                    packName = item.getPackageName();
                }
                if (Tools.isAppInstalled(context,
                        packName)) {

                    btn.setBackgroundResource(R.drawable.btn_open_download);
                    btn.setText("打开");
                    btn.setTextColor(context.getResources().getColor(
                            R.color.btn_open_download));

                } else {
                    btn.setBackgroundResource(R.drawable.btn_pre_download);
                    btn.setText("安装");
                    btn.setTextColor(context.getResources().getColor(
                            R.color.btn_undownload));
                }
                break;

            case LOADFAILED:
                btn.setBackgroundResource(R.drawable.btn_pre_download);
                btn.setText("继续");
                btn.setTextColor(context.getResources().getColor(
                        R.color.btn_undownload));

                break;
        }
    }

    /**
     * 更新数据.
     */
    public void updateView(DownLoadFileInfo item, long speed) {

        // Redraws only the on-screen row that holds this item's url instead of rebinding the whole
        // list. It returns quietly if the url is not in map or the row is off screen.
        int visiblePosition = listview.getFirstVisiblePosition();
        int lastPos = listview.getLastVisiblePosition();

        String loadSpeed;

        // A negative speed is shown as zero.
        if (speed < 0) {
            speed = 0;
        }

        // speed is first cut to whole thousands. For example, 512,345 shows as 512 KB/s, and any
        // speed up to 1,000,999 stays in KB. A speed of 2,500,000 exceeds the limit, so it becomes
        // 2500 * 1.0f / 1000 = 2.5, which Tools.getFloat2 receives for the MB text.
        if (speed / 1000 <= 1000) {
            loadSpeed = speed / 1000 + "KB/秒";

        } else {
            loadSpeed = Tools.getFloat2(speed / 1000 * 1.0f / 1000) + "MB/秒";
        }

        int index;
        if (map != null && map.containsKey(item.getUrl())) {
            index = map.get(item.getUrl());
        } else {
            return;
        }

        // Rows on screen are the ListView's children, counted from the first visible position. For
        // example, with positions 3 to 8 visible, index 5 is child 2.
        if (index >= visiblePosition && index <= lastPos) {  //获得新item在当前可见界面中的位置offset,并从列表中获得需要更新数据的对应view
            View view = listview.getChildAt(index - visiblePosition);

            if (view == null)
                return;

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            if (item.getIsFinished() == 0) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.tv_show_speed.setVisibility(View.VISIBLE);


                // Unlike getView, a zero length here leaves the progress text and bar as they
                // were.
                if (item.getFileLenth() != 0) {
                    viewHolder.tv_show_speed.setText(showSpeed(item.getTotalFinished(), item.getFileLenth()));
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLenth()));
                }

                if (item.getStatus() == 0) {
                    setDownLoadBtn(LOADING, item, viewHolder.btn);
                    // While a download is running, the status line shows the current speed instead
                    // of the downloading label that getView sets.
                    viewHolder.tv_downing.setText(loadSpeed);

                    viewHolder.tv_show_speed.setVisibility(View.VISIBLE);


                } else if (item.getStatus() == 1) {
                    setDownLoadBtn(LOADPAUSE, item, viewHolder.btn);
                    viewHolder.tv_show_speed.setVisibility(View.GONE);

                    viewHolder.tv_downing.setText(context.getResources().getString(R.string.pause_load));
                } else if (item.getStatus() == 2) {
                    viewHolder.tv_show_speed.setVisibility(View.GONE);
                    viewHolder.tv_downing.setText("等待");
                    setDownLoadBtn(WAITING, item, viewHolder.btn);
                }


            } else if (item.getIsFinished() == 1) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.tv_show_speed.setVisibility(View.GONE);

                viewHolder.tv_downing.setText(context.getResources().getString(R.string.finish_download));

                String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(item.getUrl());
                String packName = Tools.getPackName(context, fileNamePath);
                if (Tools.isAppInstalled(context,
                        packName))
                    viewHolder.btn.setText("打开");
                else {
                    viewHolder.btn.setText(context.getResources().getString(R.string.install));
                }
                setDownLoadBtn(LOADED, item, viewHolder.btn);

            } else if (item.getIsFinished() == 2) {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.tv_show_speed.setVisibility(View.GONE);

                viewHolder.tv_downing.setText(context.getResources().getString(R.string.failed_download));
                setDownLoadBtn(LOADFAILED, item, viewHolder.btn);

            }

        }

    }

    /**
     * Formats progress as finished megabytes over total megabytes. Each byte count is divided by
     * 1024 * 1024 and passed through Tools.getFloat2. For example, 5,242,880 of 10,485,760 bytes
     * gives 5.0 and 10.0 before that call.
     */
    private String showSpeed(long total, long res) {
        float temp1 = 1.0f * res / (1024 * 1024);
        double resTotal = Tools.getFloat2(temp1);
        float temp2 = 1.0f * total / (1024 * 1024);
        double resFinsihed = Tools.getFloat2(temp2);
        return resFinsihed + "MB/" + resTotal + "MB";
    }

    /**
     * Asks TaskManage to start its next queued download. If one is returned, the matching entries
     * in this list are marked as downloading.
     */
    private void loadNext() {
        TaskManage taskManage = TaskManage.getInstance(context);
        DownLoadFileInfo downLoadInfo = taskManage.loadNext();
        if (downLoadInfo != null) {
            freshStatus(downLoadInfo.getUrl());
        }

    }


    /**
     * Every entry with a matching url is set to status 0, not just the first.
     */
    private void freshStatus(String url) {
        for (DownLoadFileInfo item : list) {
            if (item.getUrl().equals(url)) {
                item.setStatus(0);
            }
        }
    }

    /**
     * Caches a row's child views on its tag so that binding does not search the view tree again.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_downing;
        TextView tv_show_speed;
        RoundImageView iv_logo;
        ProgressBar progressBar;
        Button btn;
        ImageView iv_expand;
        LinearLayout ll_hide_load, ll_reload, ll_delete, ll_item;
    }

    /**
     * Fetches the content length of a download url on a background thread and reports to handler
     * with the file info as obj. It sends message 1 on HTTP 200, 2 on any other response code, and
     * 3 on an exception.
     */
    class MeasureFileLength implements Runnable {

        private DownLoadFileInfo fileInfo;

        public MeasureFileLength(DownLoadFileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void run() {

            HttpURLConnection connection = null;
            // The message is obtained before the request, so every outcome, including an
            // exception, can send it.
            Message msg = handler.obtainMessage();
            // Every attempt is counted as a request. A failure is counted separately only when the
            // device reports a network connection.
            PostRequestFailedNumSp.getInstance(context).putRequestNum();//记录网络请求的总的数量

            try {
                URL uri = new URL(fileInfo.getUrl());
                connection = (HttpURLConnection) uri.openConnection();
                // Connect and read each time out after 3000 ms, and a timeout lands in the catch
                // as message 3.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setRequestMethod("GET");

                if (connection.getResponseCode() == 200) {
                    // getContentLength returns an int, and -1 when the server sends no length;
                    // that value is stored as it is.
                    long length = connection.getContentLength();
                    msg.what = 1;
                    fileInfo.setFileLenth(length);
                    msg.obj = fileInfo;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 2;
                    msg.obj = fileInfo;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                Log.i("ceshi", "网络请求失败原因: " + e.toString());
                if (HttpTools.isNetworkConnected(context)) {//如果有网络条件的话，记录失败请求总的数量
                    PostRequestFailedNumSp.getInstance(context).putRequestFailedNum();
                }

                msg.what = 3;
                msg.obj = fileInfo;
                handler.sendMessage(msg);

            } finally {
                // disconnect runs on every path, so the connection is released even after an
                // exception.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }


    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that built the adapter. That lets handleMessage touch list, the database and the views after
     * MeasureFileLength finishes on another thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            DownLoadFileInfo fileInfo = (DownLoadFileInfo) msg.obj;
            // The position comes from the url-to-index map, so it must have been rebuilt by setMap
            // after any change to list; a stale map points at the wrong row. A row deleted while
            // its length was measured is left alone.
            if (!map.containsKey(fileInfo.getUrl())) {
                return;
            }
            int position = map.get(fileInfo.getUrl());
            DownLoadFileInfo item = list.get(position);

            if (msg.what == 1) {//获取文件大小成功，开始下载任务
                // On success the measured length is stored and the item is reset to running with
                // status 0. DownLoadService then receives action_download with the url, status,
                // name, length and image url to begin the transfer.
                dao.fileUpdata(fileInfo.getUrl(), fileInfo.getFileLenth());
                dao.fileUpdata(fileInfo.getUrl(), 0);
                dao.fileSizeQuery();
                item.setFileLenth(fileInfo.getFileLenth());
                item.setStatus(0);
                item.setIsFinished(0);

                Intent intent = new Intent(context, DownLoadService.class);
                intent.setAction("action_download");
                intent.putExtra("url", fileInfo.getUrl());
                intent.putExtra("status", 0);
                intent.putExtra("name", fileInfo.getName());
                intent.putExtra("fileLength", fileInfo.getFileLenth());
                intent.putExtra("imageUrl", fileInfo.getImageUrl());
                context.startService(intent);
            } else if (msg.what == 2) {//============响应码不是200==========
                // On a bad response or an exception, the new database record is removed and the
                // item goes back to paused (status 1). Only the toast text differs between the two
                // cases.
                dao.fileDelete(fileInfo.getUrl());
                item.setStatus(1);
                Toast.makeText(context, context.getResources().getString(R.string.load_no_source), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {//============请求异常==========
                dao.fileDelete(fileInfo.getUrl());
                item.setStatus(1);
                Toast.makeText(context, context.getResources().getString(R.string.fail_request), Toast.LENGTH_SHORT).show();
            }

            // Redraws every row so the new length or the paused state shows.
            notifyDataSetChanged();
        }
    };


    /**
     * Builds a cancelable NormalDialog with a message and two labelled buttons, shows it at once
     * and returns it. nightMode is passed to the builder unchanged.
     */
    protected NormalDialog showNormalDialog(boolean nightMode, String message, String positiveText, DialogInterface.OnClickListener onPositiveClickListener, String negativeText, DialogInterface.OnClickListener onNegativeClickListener) {
        NormalDialog alertDialog = new NormalDialog.Builder(context, nightMode)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositiveClickListener)
                .setNegativeButton(negativeText, onNegativeClickListener)
                .createVs();
        alertDialog.setCancelable(true);
        alertDialog.show();

        return alertDialog;
    }


}
