/*
 * Feeds a list view of recommended games, where each row shows game details plus a download button
 * whose label, icon and progress follow a per-item load status. Status values are seeded from the
 * download database in addList and refreshList, change on button clicks, and change again when a
 * progress broadcast or a file-size probe result arrives. The URL-to-index map ties those
 * callbacks back to rows. For a new download, a click stores a database record, measures the file
 * size on a worker thread, and then starts the download service from the handler.
 * registerBroadCast must run before progress can appear, and unregisterBroadCast must run when the
 * screen is done.
 */
package com.mobile.btyouxi.adapter;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.InstallInfo;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.SelectAd;
import com.mobile.btyouxi.bean.SelectList;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.dialog.TipDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.download.DownLoadTask;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.http.download.ThreadManage;
import com.mobile.btyouxi.interfaces.RecordLoadCountListener;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.tools.AutoRollViewPagerController;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.MarkLinearLayout;
import com.mobile.btyouxi.view.RoundImageView;
import com.mobile.btyouxi.view.VerticalViewPager;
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

/**
 * 描    述： 精 选 列 表
 */
public class SelectAdapter extends BaseAdapter {
    /**
     * Backing data for the rows; the constructor substitutes an empty list for null so getCount
     * and refreshList work on empty input.
     */
    private List<SelectList.SelectListItem> selectList;
    /**
     * Shared access object for download records, queried to seed statuses and written to after
     * each size probe.
     */
    private SQLiteDao dao;

    private Context context;

    /**
     * Maps an item's download URL to its index in selectList. Only addList fills it, so
     * broadcasts, size-probe results and loadNext reach only items added that way, and a URL not
     * in the map is ignored by all three.
     */
    private Map<String, Integer> map;
    /**
     * Load status codes kept on each item. refreshList and addList assign the same numbers as
     * plain literals 1 to 6, so a change here must be matched there.
     */
    private final int UNLOAD = 1;
    private final int LOADPAUSE = 2;
    private final int LOADING = 3;
    private final int LOADED = 4;
    private final int LOADFAILED = 5;
    private final int WAITING = 6;
    /**
     * Created by registerBroadCast and null until then, which is what unregisterBroadCast checks.
     */
    private ProgressBroadcastReceiver progressBroadcastReceiver;
    /**
     * Used by updateView to locate the on-screen row for a data index, so that one row can be
     * redrawn without a full notifyDataSetChanged.
     */
    private XListView xListView;

    /**
     * Set at construction and again on each progress broadcast.
     */
    private long time;
    private ImageLoader imageLoader;
    private RecordLoadCountListener recordLoadCountListener;
    //自动轮播
    private AutoRollViewPagerController photoController;
    /**
     * Stopped together with photoController in stopAdRoll.
     */
    private AutoRollViewPagerController textAdController;
    /**
     * Ad data for the header images above rows 6, 12, 23, 34 and 45. It may be null, and
     * setSelectAd replaces it.
     */
    private SelectAd selectAd;

    /**
     * getView tags every new holder with THREE.
     */
    enum Type {
        ONE, TWO, THREE;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. The URL map starts empty here
     * even when the list has items, so those initial items take no broadcast or probe updates
     * until they come through addList.
     */
    public SelectAdapter(Context context, List<SelectList.SelectListItem> selectList, SelectAd selectAd, XListView xListView) {
        this.context = context;
        this.selectAd = selectAd;
        dao = SQLiteDao.getInstance(context);
        map = new HashMap<String, Integer>();
        this.xListView = xListView;

        time = System.currentTimeMillis();
        if (selectList == null) {
            this.selectList = new ArrayList<SelectList.SelectListItem>();
        } else {
            this.selectList = selectList;
        }
        // Only fetches the Universal Image Loader singleton; rows load their pictures through
        // Picasso.
        initImageLoader();
    }

    //注册广播
    public void registerBroadCast() {
        // Registers on the constructor's context for the progress action that
        // ProgressBroadcastReceiver handles. Pair each call with unregisterBroadCast on the same
        // context.
        progressBroadcastReceiver = new ProgressBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mobile.btyouxi.ProgressBroadcastReceiver");
        context.registerReceiver(progressBroadcastReceiver, filter);
    }

    //解除广播
    public void unregisterBroadCast() {
        // The guard lets this run even when registerBroadCast never did.
        if (progressBroadcastReceiver != null) {
            context.unregisterReceiver(progressBroadcastReceiver);
        }
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Optional. The handler calls it after a successful size probe, passing the record's game id.
     */
    public void setRecordLoadCountListener(RecordLoadCountListener recordLoadCountListener) {
        this.recordLoadCountListener = recordLoadCountListener;
    }

    /**
     * BaseAdapter's default reports a single view type, so every row inflates select_list_item and
     * every recycled view carries a ViewHolder tag.
     */
    @Override
    public int getViewTypeCount() {

        return super.getViewTypeCount();
    }

    /**
     * The default returns 0 for each position, matching the single type above.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return selectList.size();
    }

    /**
     * Returns null past the end instead of throwing; getView itself reads the list directly.
     */
    @Override
    public Object getItem(int position) {
        return position < selectList.size() ? selectList.get(position) : null;
    }

    /**
     * Positions serve as ids, so ids shift when the list is cleared and refilled.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. It sets the optional section header, fills the game fields, picks the info or
     * progress panel from the item's load status, and installs a download-button listener whose
     * action depends on that status at click time.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A layout is inflated and its views looked up only when no recycled view arrives;
        // otherwise the cached holder from the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_game_pic = (RoundImageView) convertView.findViewById(R.id.iv_game_pic);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_downloadNum = (TextView) convertView.findViewById(R.id.tv_downloadNum);
            viewHolder.tv_Appsize = (TextView) convertView.findViewById(R.id.tv_Appsize);
            viewHolder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
            viewHolder.ll_mark = (MarkLinearLayout) convertView.findViewById(R.id.ll_mark);
            viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            viewHolder.ll_download = (LinearLayout) convertView.findViewById(R.id.ll_download);
            viewHolder.ll_game_load = (LinearLayout) convertView.findViewById(R.id.ll_game_load);
            viewHolder.ll_game_info = (LinearLayout) convertView.findViewById(R.id.ll_game_info);
            viewHolder.ll_head = (LinearLayout) convertView.findViewById(R.id.ll_head);
            viewHolder.tv_load_status = (TextView) convertView.findViewById(R.id.tv_load_status);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            viewHolder.tv_load_size = (TextView) convertView.findViewById(R.id.tv_load_size);
            viewHolder.iv_load_status = (ImageView) convertView.findViewById(R.id.iv_load_status);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.iv_hot);
            viewHolder.descTv = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.type = Type.THREE;
            // The tag is what lets recycled views, and updateView, get back this holder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //第1、7、13、24、35、46项上方显示头部，除第1项外头部带广告图
        if (position == 0) {
            // The first header has a fixed caption and no banner, so the image is hidden.
            viewHolder.ll_head.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.descTv.setText("\u4eca\u65e5\u7279\u522b\u63a8\u8350");
        } else if (position == 6) {
            viewHolder.ll_head.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.VISIBLE);
            if (selectAd != null) {
                if (selectAd.getAdvPos_5() != null) {
                    viewHolder.descTv.setText(selectAd.getAdvPos_5().get(0).getTitle());
                    // Picasso shows the default banner drawable while loading and keeps it on
                    // error.
                    Picasso.with(context).load(selectAd.getAdvPos_5().get(0).getAdvphoto()).placeholder(R.drawable.deafult750x280).error(R.drawable.deafult750x280).into(viewHolder.img);
                    // The ad's url field is passed as the game id extra to the detail screen.
                    viewHolder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DownLoadDetailActivity.class);
                            intent.putExtra("gameId", selectAd.getAdvPos_5().get(0).getAdvurl());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else if (position == 12) {
            viewHolder.ll_head.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.VISIBLE);
            if (selectAd != null) {
                if (selectAd.getAdvPos_8() != null) {
                    viewHolder.descTv.setText(selectAd.getAdvPos_8().get(0).getTitle());
                    Picasso.with(context).load(selectAd.getAdvPos_8().get(0).getAdvphoto()).placeholder(R.drawable.deafult750x280).error(R.drawable.deafult750x280).into(viewHolder.img);
                    viewHolder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DownLoadDetailActivity.class);
                            intent.putExtra("gameId", selectAd.getAdvPos_8().get(0).getAdvurl());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else if (position == 23) {
            viewHolder.ll_head.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.VISIBLE);
            if (selectAd != null) {
                if (selectAd.getAdvPos_9() != null) {
                    viewHolder.descTv.setText(selectAd.getAdvPos_9().get(0).getTitle());
                    Picasso.with(context).load(selectAd.getAdvPos_9().get(0).getAdvphoto()).placeholder(R.drawable.deafult750x280).error(R.drawable.deafult750x280).into(viewHolder.img);
                    viewHolder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DownLoadDetailActivity.class);
                            intent.putExtra("gameId", selectAd.getAdvPos_9().get(0).getAdvurl());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else if (position == 34) {
            viewHolder.ll_head.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.VISIBLE);
            if (selectAd != null) {
                if (selectAd.getAdvPos_10() != null) {
                    viewHolder.descTv.setText(selectAd.getAdvPos_10().get(0).getTitle());
                    Picasso.with(context).load(selectAd.getAdvPos_10().get(0).getAdvphoto()).placeholder(R.drawable.deafult750x280).error(R.drawable.deafult750x280).into(viewHolder.img);
                    viewHolder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DownLoadDetailActivity.class);
                            intent.putExtra("gameId", selectAd.getAdvPos_10().get(0).getAdvurl());
                            context.startActivity(intent);
                        }
                    });
                }

            }
        } else if (position == 45) {
            viewHolder.ll_head.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.VISIBLE);
            if (selectAd != null) {
                if (selectAd.getAdvPos_11() != null) {
                    viewHolder.descTv.setText(selectAd.getAdvPos_11().get(0).getTitle());
                    Picasso.with(context).load(selectAd.getAdvPos_11().get(0).getAdvphoto()).placeholder(R.drawable.deafult750x280).error(R.drawable.deafult750x280).into(viewHolder.img);
                    viewHolder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DownLoadDetailActivity.class);
                            intent.putExtra("gameId", selectAd.getAdvPos_11().get(0).getAdvurl());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else {
            // Hiding both here clears header state left by a recycled header row.
            viewHolder.ll_head.setVisibility(View.GONE);
            viewHolder.img.setVisibility(View.GONE);
        }

        // A null entry leaves the recycled row's old content and listeners in place.
        final SelectList.SelectListItem item = selectList.get(position);
        if (item != null) {
            Picasso.with(context).load(item.getPhoto()).placeholder(R.drawable.default_load_pic).error(R.drawable.default_load_pic).into(viewHolder.iv_game_pic);
            viewHolder.tv_Appsize.setText(item.getSize());

            viewHolder.tv_describe.setText(item.getSubname());
            viewHolder.tv_title.setText(item.getGame());

            // A numeric count goes through Tools.getNum for display; null or non-numeric text
            // throws, and the raw text is shown instead.
            try {
                final long downloadNum = Long.parseLong(item.getDownload());
                Tools.getNum(downloadNum);
                viewHolder.tv_downloadNum.setText(Tools.getNum(Long.parseLong(item.getDownload())) + "\u4eba\u4e0b\u8f7d");
            } catch (Exception e) {
                viewHolder.tv_downloadNum.setText(item.getDownload() + "\u4eba\u4e0b\u8f7d");
            }


            // The listener is replaced on every bind, so a recycled row opens the detail screen of
            // its current item, not the previous one.
            viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DownLoadDetailActivity.class);
                    intent.putExtra("gameId", item.getId());
                    context.startActivity(intent);
                }
            });

            // UNLOAD and LOADED show the info panel. LOADING, LOADPAUSE, LOADFAILED and WAITING
            // show the progress panel with the bar and the size text.
            if (item.getLoadStatus() == UNLOAD) {//未下载
                viewHolder.tv_load_status.setText("\u4e0b\u8f7d");
                viewHolder.ll_game_info.setVisibility(View.VISIBLE);
                viewHolder.ll_game_load.setVisibility(View.GONE);
                viewHolder.iv_load_status.setImageResource(R.drawable.click_download);
            } else if (item.getLoadStatus() == LOADING) {//下载中
                viewHolder.tv_load_status.setText("\u6682\u505c");
                viewHolder.ll_game_info.setVisibility(View.GONE);
                viewHolder.ll_game_load.setVisibility(View.VISIBLE);
                viewHolder.iv_load_status.setImageResource(R.drawable.click_pause);
                // Progress percent is finished bytes times 100 divided by length. For example,
                // 524288 of 2097152 gives 25. A zero length skips the update to avoid dividing by
                // zero, so the bar keeps whatever the recycled view showed.
                if (item.getFileLength() != 0) {
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                            / item.getFileLength()));
                    viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                }
            } else if (item.getLoadStatus() == LOADED) {//已完成
                // With no package name on the item, the name is read from the downloaded file at
                // the save path plus the file name taken from the URL.
                String packName = "";
                if (TextUtils.isEmpty(item.getPack())) {
                    String cachePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(item.getDownurl());

                    packName = Tools.getPackName(context, cachePath);

                } else {
                    packName = item.getPack();
                }

                // An installed package shows the open label and icon; otherwise the install label
                // and icon are shown.
                if (Tools.isAppInstalled(context, packName)) {
                    viewHolder.tv_load_status.setText("\u6253\u5f00");
                    viewHolder.iv_load_status.setImageResource(R.drawable.open_game);
                } else {
                    viewHolder.tv_load_status.setText("\u5b89\u88c5");
                    viewHolder.iv_load_status.setImageResource(R.drawable.click_install);
                }
                viewHolder.ll_game_info.setVisibility(View.VISIBLE);
                viewHolder.ll_game_load.setVisibility(View.GONE);

            } else if (item.getLoadStatus() == LOADPAUSE) {//暂停
                viewHolder.tv_load_status.setText("\u7ee7\u7eed");
                viewHolder.iv_load_status.setImageResource(R.drawable.click_download);
                viewHolder.ll_game_info.setVisibility(View.GONE);
                viewHolder.ll_game_load.setVisibility(View.VISIBLE);
                if (item.getFileLength() != 0) {
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                            / item.getFileLength()));
                    viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                }
            } else if (item.getLoadStatus() == LOADFAILED) {//下载失败
                viewHolder.tv_load_status.setText("\u7ee7\u7eed");
                viewHolder.iv_load_status.setImageResource(R.drawable.click_download);
                viewHolder.ll_game_info.setVisibility(View.GONE);
                viewHolder.ll_game_load.setVisibility(View.VISIBLE);
                if (item.getFileLength() != 0) {
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                            / item.getFileLength()));
                    viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                }
            } else if (item.getLoadStatus() == WAITING) {//等待下载
                viewHolder.tv_load_status.setText("\u7b49\u5f85");
                viewHolder.iv_load_status.setImageResource(R.drawable.click_download);
                viewHolder.ll_game_info.setVisibility(View.GONE);
                viewHolder.ll_game_load.setVisibility(View.VISIBLE);
                if (item.getFileLength() != 0) {
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                            / item.getFileLength()));
                    viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                }
            }
            // A final copy is needed so the anonymous click listener below can use the holder.
            final ViewHolder holder = viewHolder;

            viewHolder.ll_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch reads the item's status at click time, so a row that was redrawn
                    // or updated by a broadcast acts on its latest state.
                    switch (item.getLoadStatus()) {
                        case UNLOAD:// 未下载

                            // On WiFi the download starts at once; otherwise the same steps run
                            // only after the user confirms the TipDialog.
                            if (HttpTools.isWifiConnected(context)) {
                                int status;
                                // When checkWaitLoad is true the item queues as WAITING with
                                // record status 2; otherwise it becomes LOADING with status 0.
                                // These are the same codes refreshList maps back, where 0 becomes
                                // LOADING and 2 becomes WAITING.
                                if (TaskManage.getInstance(context).checkWaitLoad()) {
                                    status = 2;
                                    item.setLoadStatus(WAITING);
                                    holder.tv_load_status.setText("\u7b49\u5f85");
                                    holder.iv_load_status.setImageResource(R.drawable.click_download);
                                } else {
                                    status = 0;
                                    item.setLoadStatus(LOADING);
                                    holder.tv_load_status.setText("\u6682\u505c");
                                    holder.iv_load_status.setImageResource(R.drawable.click_pause);
                                }
                                holder.ll_game_info.setVisibility(View.GONE);
                                holder.ll_game_load.setVisibility(View.VISIBLE);
                                String url = item.getDownurl();
                                String name = item.getGame();
                                String imageUrl = item.getPhoto();
                                String gameId = item.getId();
                                String needInstall = item.getNeedInstall();
                                // A new record starts with its three numeric progress fields at
                                // zero; the file length is filled in after the probe.
                                final DownLoadFileInfo fileInfo = new DownLoadFileInfo(gameId, url, HttpTools.getFileNameFromUrl(url),
                                        0, 0, 0, imageUrl, name, status,
                                        needInstall, item.getIconphoto(), item.getPack());
                                if (item.getFileLength() != 0) {
                                    holder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                                            / item.getFileLength()));
                                    holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                                }
                                // The record is inserted before the probe so the handler can
                                // update its length on success or delete it on failure.
                                dao.fileInsert(fileInfo);

                                // The network request runs off the UI thread; its outcome comes
                                // back through the handler as message 1, 2 or 3.
                                Runnable runnable = new MeasureFileLength(fileInfo);
                                ThreadManage.executorService.execute(runnable);

                            } else {
                                // The negative button only dismisses, leaving the item as UNLOAD.
                                final TipDialog dialog = new TipDialog(context);
                                dialog.show();
                                dialog.setPositiveClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        int status;
                                        // Same queue-or-start choice and record setup as the WiFi
                                        // branch above.
                                        if (TaskManage.getInstance(context).checkWaitLoad()) {
                                            status = 2;
                                            item.setLoadStatus(WAITING);
                                            holder.tv_load_status.setText("\u7b49\u5f85");
                                            holder.iv_load_status.setImageResource(R.drawable.click_download);
                                        } else {
                                            status = 0;
                                            item.setLoadStatus(LOADING);
                                            holder.tv_load_status.setText("\u6682\u505c");
                                            holder.iv_load_status.setImageResource(R.drawable.click_pause);
                                        }
                                        holder.ll_game_info.setVisibility(View.GONE);
                                        holder.ll_game_load.setVisibility(View.VISIBLE);
                                        String url = item.getDownurl();
                                        String name = item.getGame();
                                        String imageUrl = item.getPhoto();
                                        String gameId = item.getId();
                                        String needInstall = item.getNeedInstall();
                                        final DownLoadFileInfo fileInfo = new DownLoadFileInfo(gameId, url, HttpTools.getFileNameFromUrl(url),
                                                0, 0, 0, imageUrl, name, status,
                                                needInstall, item.getIconphoto(), item.getPack());
                                        if (item.getFileLength() != 0) {
                                            holder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                                                    / item.getFileLength()));
                                            holder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                                        }
                                        dao.fileInsert(fileInfo);

                                        Runnable runnable = new MeasureFileLength(fileInfo);
                                        ThreadManage.executorService.execute(runnable);


                                    }
                                }).setNegativiClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }

                            break;
                        case LOADING:// 下载中  暂停下载
                            // The UI flips to the paused look before the task is found, so if no
                            // task exists the item stays LOADPAUSE after the toast.
                            item.setLoadStatus(LOADPAUSE);
                            holder.tv_load_status.setText("\u7ee7\u7eed");
                            holder.iv_load_status.setImageResource(R.drawable.click_download);
                            holder.ll_game_info.setVisibility(View.GONE);
                            holder.ll_game_load.setVisibility(View.VISIBLE);
                            TaskManage taskManage = TaskManage.getInstance(context);
                            // Pausing frees a slot, so the next queued record, if any, is marked
                            // LOADING in this list via loadNext.
                            DownLoadFileInfo loadNext = taskManage.loadNext();
                            if (loadNext != null) {
                                loadNext(loadNext.getUrl());
                            }
                            //暂停下载
                            DownLoadTask downLoadTask = taskManage.getTask(item.getDownurl());
                            // The in-memory task is tried first, then one rebuilt from the
                            // database; when both are missing, the user gets the redownload tip
                            // and nothing is paused.
                            if (downLoadTask == null) {
                                downLoadTask = taskManage.getTaskFromDB(item.getDownurl());
                                if (downLoadTask == null) {
                                    Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            downLoadTask.loadPause(1);
                            // The status change is posted on EventBus, keyed by this download's
                            // URL, for any subscribers.
                            EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                            break;
                        // Paused and failed items resume the same way and take the same
                        // queue-or-start choice as a new download.
                        case LOADPAUSE:// 暂停下载  开始下载
                        case LOADFAILED: //下载失败
                            int status;

                            if (TaskManage.getInstance(context).checkWaitLoad()) {
                                status = 2;
                                item.setLoadStatus(WAITING);
                                holder.tv_load_status.setText("\u7b49\u5f85");
                                holder.iv_load_status.setImageResource(R.drawable.click_download);
                            } else {
                                status = 0;
                                item.setLoadStatus(LOADING);
                                holder.tv_load_status.setText("\u6682\u505c");
                                holder.iv_load_status.setImageResource(R.drawable.click_pause);
                            }
                            holder.ll_game_info.setVisibility(View.GONE);
                            holder.ll_game_load.setVisibility(View.VISIBLE);


                            //继续下载
                            TaskManage temp = TaskManage.getInstance(context);
                            DownLoadTask downLoad = temp.getTask(item.getDownurl());
                            if (downLoad == null) {
                                downLoad = temp.getTaskFromDB(item.getDownurl());
                                if (downLoad == null) {
                                    Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            // The resumed task receives the same 0 or 2 code chosen above.
                            downLoad.loadContinus(status);
                            EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
                            break;
                        case LOADED:// 已完成
                            //弹出安装
                            InstallInfo installInfo = new InstallInfo();
                            installInfo.setUrl(item.getDownurl());
                            installInfo.setGid(item.getId());
                            installInfo.setPackageName(item.getPack());
                            EventBus.getDefault().post(installInfo);
                            break;
                        case WAITING://等待下载
                            // Clicks on a waiting item do nothing.
                            break;
                        default:
                            break;
                    }

                }
            });
        }

        return convertView;
    }

    //停止轮播
    public void stopAdRoll() {
        // Each controller's rolling is removed before the field is cleared, so calling this twice
        // is harmless.
        if (photoController != null) {
            photoController.removeRoll();
            photoController = null;
        }
        if (textAdController != null) {
            textAdController.removeRoll();
            photoController = null;
        }
    }

    public void setSelectAd(SelectAd selectAd) {
        // The new ad data takes effect only when rows are next bound; this does not call
        // notifyDataSetChanged.
        this.selectAd = selectAd;
    }

    /**
     * Converts byte counts to megabytes by dividing by 1048576, passes each through
     * Tools.getFloat2, and joins them as progress over length. For example, 1572864 and 3145728
     * become 1.5 and 3.0 before formatting.
     */
    private String showSpeed(long progress, long length) {
        //下载进度以MB为单位
        float length2 = (float) length * 1.0f / (1024 * 1024);
        double length3 = Tools.getFloat2(length2);
        float progress2 = (float) progress * 1.0f / (1024 * 1024);
        double progress3 = Tools.getFloat2(progress2);
        return progress3 + "MB/" + length3 + "MB";
    }

    //刷新列表
    public void refreshList() {
        // Re-derives every item's status from the database and installed packages, then redraws
        // the whole list. Call this after downloads change elsewhere.
        SelectList.SelectListItem item;
        for (int i = 0; i < selectList.size(); i++) {
            item = selectList.get(i);
            if (item != null) {
                int status = 1;
                // Items without a download URL keep their current status.
                if (item != null && !TextUtils.isEmpty(item.getDownurl())) {
                    DownLoadFileInfo fileInfo = dao.fileQuery(item.getDownurl());

                    if (fileInfo == null) {
                        // With no record, an item whose package is installed counts as LOADED;
                        // otherwise it is UNLOAD, and its progress is reset to zero.
                        if (!TextUtils.isEmpty(item.getPack()) && Tools.isAppInstalled(context, item.getPack())) {
                            status = 4;
                        } else {
                            status = 1;
                        }
                        item.setTotalFinished(0);
                    } else {
                        // The record's isFinished value 0 means in progress, and its status then
                        // picks LOADING (0), LOADPAUSE (1) or WAITING (2). isFinished 1 maps to
                        // LOADED and 2 to LOADFAILED; any other value leaves UNLOAD.
                        if (fileInfo.getIsFinished() == 0) {
                            if (fileInfo.getStatus() == 0) {
                                status = 3;
                            } else if (fileInfo.getStatus() == 1) {
                                status = 2;
                            } else if (fileInfo.getStatus() == 2) {
                                status = 6;
                            }
                        } else if (fileInfo.getIsFinished() == 1) {
                            status = 4;
                        } else if (fileInfo.getIsFinished() == 2) {
                            status = 5;
                        }

                        // Only the length is refreshed here; finished bytes come from progress
                        // broadcasts.
                        item.setFileLength(fileInfo.getFileLenth());
                    }
                    item.setLoadStatus(status);
                }
            }

        }
        notifyDataSetChanged();
    }

    //增加列表
    public void addList(List<SelectList.SelectListItem> list) {
        // New items take indexes after the existing ones. For example, with 10 items present,
        // adding 5 maps their URLs to indexes 10 through 14.
        int mapSize = selectList.size();
        for (int i = 0; i < list.size(); i++) {
            SelectList.SelectListItem item = list.get(i);
            int status = 1;
            // Same status derivation as refreshList, except that finished bytes are also copied
            // from the record.
            DownLoadFileInfo fileInfo = dao.fileQuery(item.getDownurl());

            if (fileInfo == null) {
                if (!TextUtils.isEmpty(item.getPack()) && Tools.isAppInstalled(context, item.getPack())) {
                    status = 4;
                } else {
                    status = 1;
                }
            } else {
                if (fileInfo.getIsFinished() == 0) {
                    if (fileInfo.getStatus() == 0) {
                        status = 3;
                    } else if (fileInfo.getStatus() == 1) {
                        status = 2;
                    } else if (fileInfo.getStatus() == 2) {
                        status = 6;
                    }
                } else if (fileInfo.getIsFinished() == 1) {
                    status = 4;
                } else if (fileInfo.getIsFinished() == 2) {
                    status = 5;
                }
                item.setFileLength(fileInfo.getFileLenth());
                item.setTotalFinished(fileInfo.getTotalFinished());
            }
            item.setLoadStatus(status);
            // A URL that appears twice keeps only its last index, so callbacks for it update just
            // that row.
            map.put(item.getDownurl(), mapSize + i);
        }
        // Items are appended only after the map is built, so indexes computed from the old size
        // match the positions.
        selectList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties data and map together so no stale index survives. It does not notify the list view;
     * the next addList does.
     */
    public void clearList() {
        selectList.clear();
        map.clear();
    }

    /**
     * Cached views of one row. ll_head, img and descTv form the optional section header above the
     * game.
     */
    public class ViewHolder {
        TextView tv_load_size, tv_load_status;
        ImageView iv_game_pic, iv_load_status;
        TextView tv_title, tv_downloadNum, tv_Appsize, tv_describe;
        LinearLayout ll_download;
        MarkLinearLayout ll_mark;
        LinearLayout ll_item;//除了下载按钮区域
        LinearLayout ll_game_load, ll_game_info;
        ProgressBar progressBar;
        LinearLayout ll_head;
        Type type;
        TextView titleTv;
        VerticalViewPager viewpager_vertical_ad;
        ViewPager viewpager_ad;
        ImageView img;
        TextView descTv;
    }


    /**
     * Handles download-service broadcasts for URLs in the map, keeping item statuses and progress
     * current.
     */
    public class ProgressBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The isFinished extra selects progress (0), finished (1) or failed (2); a broadcast
            // without it is treated as progress.
            if (intent.getIntExtra("isFinished", 0) == 0) {

                String url = intent.getStringExtra("url");
                // The value is stored as the item's total finished bytes.
                final long updataSize = intent.getLongExtra("updataSize", 0);
                if (map != null && map.containsKey(url)) {
                    int index = map.get(url);
                    SelectList.SelectListItem item = selectList.get(index);
                    if (item != null) {
                        item.setTotalFinished(updataSize);
                        SelectAdapter.this.time = System.currentTimeMillis();
                        // Only the visible row is redrawn, avoiding a full list refresh on every
                        // progress tick.
                        updateView(index, item);
                    }
                }


            } else if (intent.getIntExtra("isFinished", 0) == 1) {
                String url = intent.getStringExtra("url");
                String nextUrl = intent.getStringExtra("nextUrl");
                if (map != null && map.containsKey(url)) {
                    int index = map.get(url);
                    // The finished item becomes LOADED and the list is rebuilt, so getView's
                    // installed check picks the open or install label.
                    selectList.get(index).setLoadStatus(LOADED);
                    // nextUrl names the queued download that starts next, which is marked LOADING
                    // here.
                    if (!TextUtils.isEmpty(nextUrl)) {

                        loadNext(nextUrl);
                    }
                    notifyDataSetChanged();
                }
                // Posted even when the URL is not in this adapter's map.
                EventBus.getDefault().post(new DownLoadStatusChange(url));


            } else if (intent.getIntExtra("isFinished", 0) == 2) {
                String url = intent.getStringExtra("url");
                String nextUrl = intent.getStringExtra("nextUrl");
                if (map != null && map.containsKey(url)) {
                    int index = map.get(url);
                    // Same flow as the finished case, but the item becomes LOADFAILED so its
                    // button offers to continue.
                    selectList.get(index).setLoadStatus(LOADFAILED);
                    if (!TextUtils.isEmpty(nextUrl)) {

                        loadNext(nextUrl);
                    }
                    notifyDataSetChanged();
                }
                EventBus.getDefault().post(new DownLoadStatusChange(url));

            }
        }
    }

    /**
     * Redraws one row in place for a data index without notifying the adapter. A row that is off
     * screen is skipped, since getView rebuilds it when it scrolls back.
     */
    public void updateView(int index, SelectList.SelectListItem item) {
        // 列表中的位置比数据下标多2
        int firstVisiblePos = xListView.getFirstVisiblePosition();
        int lastVisiblePos = xListView.getLastVisiblePosition();
        // The list holds two rows ahead of the data. For example, with index 5 and visible
        // positions 4 to 10, the list position is 7, which is in range, and getChildAt(3) is the
        // row.
        if (index + 2 < firstVisiblePos || index + 2 > lastVisiblePos) {
            // 如果当前的position不在第一个可见item之后，并且小于最后一个可见item，说明在当前窗口不可见，跳过不用更新
            return;
        }
        // Children are numbered from the first visible row, so the offset is subtracted.
        View view = xListView.getChildAt(index + 2 - firstVisiblePos);
        ViewHolder viewHolder;
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
            if (item.getLoadStatus() == UNLOAD) {//未下载
                viewHolder.tv_load_status.setText("\u4e0b\u8f7d");
                viewHolder.ll_game_info.setVisibility(View.VISIBLE);
                viewHolder.ll_game_load.setVisibility(View.GONE);
                viewHolder.iv_load_status.setImageResource(R.drawable.click_download);
            } else if (item.getLoadStatus() == LOADING) {//下载中
                viewHolder.tv_load_status.setText("\u6682\u505c");
                viewHolder.ll_game_info.setVisibility(View.GONE);
                viewHolder.ll_game_load.setVisibility(View.VISIBLE);
                viewHolder.iv_load_status.setImageResource(R.drawable.click_pause);
                if (item.getFileLength() != 0) {
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                            / item.getFileLength()));
                    viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                }
            } else if (item.getLoadStatus() == LOADED) {//已完成
                // No installed-package check happens here; the label is always the install one.
                viewHolder.tv_load_status.setText("\u5b89\u88c5");
                viewHolder.ll_game_info.setVisibility(View.VISIBLE);
                viewHolder.ll_game_load.setVisibility(View.GONE);
                viewHolder.iv_load_status.setImageResource(R.drawable.click_install);
            } else if (item.getLoadStatus() == LOADPAUSE) {//暂停
                viewHolder.tv_load_status.setText("\u7ee7\u7eed");
                viewHolder.ll_game_info.setVisibility(View.GONE);
                viewHolder.ll_game_load.setVisibility(View.VISIBLE);
                viewHolder.iv_load_status.setImageResource(R.drawable.click_download);
                if (item.getFileLength() != 0) {
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                            / item.getFileLength()));
                    viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                }
            } else if (item.getLoadStatus() == LOADFAILED) {//下载失败
                viewHolder.tv_load_status.setText("\u7ee7\u7eed");
                viewHolder.ll_game_info.setVisibility(View.GONE);
                viewHolder.ll_game_load.setVisibility(View.VISIBLE);
                viewHolder.iv_load_status.setImageResource(R.drawable.click_download);
                if (item.getFileLength() != 0) {
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                            / item.getFileLength()));
                    viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                }
            } else if (item.getLoadStatus() == WAITING) {//等待下载
                viewHolder.tv_load_status.setText("\u7b49\u5f85");
                viewHolder.iv_load_status.setImageResource(R.drawable.click_download);
                viewHolder.ll_game_info.setVisibility(View.GONE);
                viewHolder.ll_game_load.setVisibility(View.VISIBLE);
                if (item.getFileLength() != 0) {
                    viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100
                            / item.getFileLength()));
                    viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(), item.getFileLength()));
                }
            }

        }


    }

    /**
     * Probes a download URL on a worker thread and reports through the handler: message 1 with the
     * length set on the record, 2 for a non-200 response, 3 for any exception.
     */
    class MeasureFileLength implements Runnable {

        private DownLoadFileInfo fileInfo;

        public MeasureFileLength(DownLoadFileInfo info) {
            this.fileInfo = info;
        }

        @Override
        public void run() {
            int status;
            // One message is obtained up front and filled by whichever outcome occurs.
            Message msg = handler.obtainMessage();
            HttpURLConnection connection = null;
            try {
                URL url = new URL(fileInfo.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                // Only a read timeout of 3000 ms is set.
                connection.setReadTimeout(3000);
                connection.setRequestMethod("GET");
                // This call sends the GET and waits for the status line.
                int code = connection.getResponseCode();
                if (code == 200) {
                    // 根据响应获取文件大小
                    long length = connection.getContentLength();
                    status = 1;
                    fileInfo.setFileLenth(length);
                    msg.what = status;
                    msg.obj = fileInfo;
                    handler.sendMessage(msg);
                } else {
                    status = 2;
                    msg.what = status;
                    msg.obj = fileInfo;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                // Covers a malformed URL, timeouts and I/O errors alike.
                status = 3;
                msg.what = status;
                msg.obj = fileInfo;
                handler.sendMessage(msg);
            } finally {
                // Runs on every path, releasing the connection after the message is sent.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

    }

    /**
     * A Handler made with no arguments runs on the Looper of the thread that built the adapter, so
     * probe results are applied there rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownLoadFileInfo fileInfo = (DownLoadFileInfo) msg.obj;
            // Results for URLs not in the map are dropped, including the service start below.
            if (map != null && map.containsKey(fileInfo.getUrl())) {
                int position = map.get(fileInfo.getUrl());
                SelectList.SelectListItem item = selectList.get(position);
                if (msg.what == 1) {

                    // The record count is read here and posted as a string in a LoadNum event.
                    int count = dao.fileSizeQuery();
                    if (recordLoadCountListener != null) {//有监听的时候
                        recordLoadCountListener.requestRecordLoadCount(fileInfo.getGid(), null);
                    }
                    // The measured length is saved to the database and to the item before the
                    // service starts, so progress percent can be computed.
                    dao.fileUpdata(fileInfo.getUrl(), fileInfo.getFileLenth());
                    item.setFileLength(fileInfo.getFileLenth());
                    EventBus.getDefault().post(new LoadNum(count + ""));
                    EventBus.getDefault().post(new DownLoadStatusChange(fileInfo.getUrl()));
                    // The download service receives the URL, the 0 or 2 status chosen at click
                    // time, the name, the length and the image URL.
                    Intent intent = new Intent(context, DownLoadService.class);
                    intent.setAction("action_download");
                    intent.putExtra("url", fileInfo.getUrl());
                    intent.putExtra("status", fileInfo.getStatus());
                    intent.putExtra("name", fileInfo.getName());
                    intent.putExtra("fileLength", fileInfo.getFileLenth());
                    intent.putExtra("imageUrl", fileInfo.getImageUrl());
                    context.startService(intent);
                } else if (msg.what == 2) {
                    // Deleting the record makes refreshList and addList treat the item as UNLOAD
                    // again, matching the status set here.
                    dao.fileDelete(fileInfo.getUrl());
                    item.setLoadStatus(UNLOAD);
                    Toast.makeText(context, context.getResources().getString(R.string.load_no_source), Toast.LENGTH_SHORT).show();
                } else if (msg.what == 3) {
                    dao.fileDelete(fileInfo.getUrl());
                    item.setLoadStatus(UNLOAD);
                    Toast.makeText(context, context.getResources().getString(R.string.fail_request), Toast.LENGTH_SHORT).show();
                }
                // The row is redrawn for every outcome so the button leaves its temporary loading
                // or waiting look.
                updateView(position, item);
            }

        }
    };

    /**
     * Marks the item for a download URL as LOADING without redrawing it; callers refresh the view
     * afterwards, or the change appears on the next bind.
     */
    private void loadNext(String downurl) {
        if (map != null && map.containsKey(downurl)) {
            int position = map.get(downurl);
            SelectList.SelectListItem item = selectList.get(position);
            item.setLoadStatus(LOADING);
        }
    }
}
