/*
 * Builds a horizontal row of game cards, one per item, inside a LinearLayout it owns, and keeps
 * each card's download button in step with that game's download state. The constructor and
 * freshView work out every item's state from the local download database and the installed apps,
 * then inflate one card per item. Each card is stored in a map under its download URL so that
 * freshItem can relabel a single button later without rebuilding the row. Button clicks change the
 * item's state and report the action to the listener given to setGuessYouLoveListener.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.GuessYouLove;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.dialog.TipDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.interfaces.GuessYouLoveListener;
import com.mobile.btyouxi.tools.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：类型推荐，相似游戏等的下载管理
 */
public class HorizontalAdapter {
   
    private Context context;
    private GuessYouLoveListener guessYouLoveListener;
    /**
     * Items in row order. After construction this is the caller's own list, because reBuildList
     * returns its argument, so status changes made here are also seen by the caller.
     */
    private List<GuessYouLove.GuessYouLoveItem> list;
    private SQLiteDao dao; // 数据库操作类

    /**
     * Status codes stored in each item's loadStatus. The click handler switches on the same
     * values, so they must stay distinct.
     */
    private final int UNLOAD = 1;// 未下载
    private final int LOADPAUSE = 2;// 暂停
    private final int LOADING = 3;// 正在下载
    private final int LOADED = 4;// 下载完成
    private final int LOADFAILED = 5;// 下载失败
    private final int WAITING = 6;// 等待中
    /**
     * Card views keyed by download URL. A later item with the same URL replaces the earlier entry,
     * so freshItem then reaches only the last such card.
     */
    private Map<String, View> map = new HashMap<String, View>();
    /**
     * Receives every card; callers place it in their own layout through getParentView.
     */
    private LinearLayout parent;

    /**
     * A null list gives an empty row. Otherwise every item's status is worked out from the
     * database before any card is inflated, because getView reads that status to pick each
     * button's label.
     */
    public HorizontalAdapter(Context context, List<GuessYouLove.GuessYouLoveItem> list) {
        this.context = context;
        dao = SQLiteDao.getInstance(context);
        parent = new LinearLayout(context);
        map.clear();
        if (list == null) {
            this.list = new ArrayList<GuessYouLove.GuessYouLoveItem>();
        } else {
            this.list = reBuildList(list);
        }
        addChildView();

    }

    /**
     * The listener may be set after construction. Clicks made before then still change labels and
     * statuses but report nothing.
     */
    public void setGuessYouLoveListener(GuessYouLoveListener guessYouLoveListener) {
        this.guessYouLoveListener = guessYouLoveListener;
    }

    /**
     * Drops all old child views, then inflates one card per item in list order and registers each
     * card under its URL before adding it.
     */
    private void addChildView() {
        parent.removeAllViews();
        if (list != null && list.size() != 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                View view = getView(i, parent);
                map.put(list.get(i).getDownurl(), view);
                parent.addView(view);
            }
        }
    }

    public LinearLayout getParentView() {
        return parent;
    }

    /**
     * Reads every item's status again from the database and the installed apps, then rebuilds all
     * cards.
     */
    public void freshView() {
        reBuildList(list);
        addChildView();
    }

    /**
     * Updates one item without rebuilding the row. It sets the status on the first item whose URL
     * matches, then relabels the button of the card stored under that URL, using the same label
     * per status as getView. An unknown status changes the item but leaves the label as it was,
     * and a URL with no card only updates the item.
     */
    public void freshItem(String url, int loadStaus) {
        String packName = null;
        for (GuessYouLove.GuessYouLoveItem model : list) {
            if (url.equals(model.getDownurl())) {
                model.setLoadStatus(loadStaus);
                // Kept so that the LOADED branch can test installation without another lookup.
                packName = model.getPack();
                break;
            }
        }
        if (map != null) {
            if (map.containsKey(url)) {
                View view = map.get(url);
                // Relies on getView having stored the ViewHolder as the view's tag.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if (loadStaus == UNLOAD) {
                    viewHolder.btn_load.setText("\u4e0b\u8f7d");
                } else if (loadStaus == LOADING) {
                    viewHolder.btn_load.setText("\u6682\u505c");
                } else if (loadStaus == LOADFAILED) {
                    // Failed and paused downloads share one label, since a click on either resumes
                    // the download.
                    viewHolder.btn_load.setText("\u7ee7\u7eed");
                } else if (loadStaus == LOADPAUSE) {
                    viewHolder.btn_load.setText("\u7ee7\u7eed");
                } else if (loadStaus == WAITING) {
                    viewHolder.btn_load.setText("\u7b49\u5f85");
                } else if (loadStaus == LOADED) {
                    // With no package name from the item, the name is read from the downloaded
                    // file at the save path built from the URL's file name. The button then offers
                    // open if that package is installed and install if not.
                    if (TextUtils.isEmpty(packName)) {
                        String savePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(url);
                        packName = Tools.getPackName(context, savePath);
                    }
                    boolean isInstalled = Tools.isAppInstalled(context, packName);
                    if (isInstalled) {
                        viewHolder.btn_load.setText("\u6253\u5f00");
                    } else {
                        viewHolder.btn_load.setText("\u5b89\u88c5");
                    }
                }
            }
        }
    }

    /**
     * Sets each item's status in place and returns the same list. When a database record exists
     * for the URL, it decides the status: for example, isFinished 0 with status 1 gives LOADPAUSE,
     * and isFinished 1 gives LOADED. Values outside the handled codes leave UNLOAD. With no
     * record, an item counts as LOADED only when its package name is given and that package is
     * installed.
     */
    private List<GuessYouLove.GuessYouLoveItem> reBuildList(List<GuessYouLove.GuessYouLoveItem> list) {
        for (GuessYouLove.GuessYouLoveItem model : list) {
            int loadStatus = UNLOAD;
            DownLoadFileInfo localModel = dao.fileQuery(model.getDownurl());
            if (localModel == null) {
                if (!TextUtils.isEmpty(model.getPack()) && Tools.isAppInstalled(context, model.getPack())) {
                    loadStatus = LOADED;
                }
            } else {
                // isFinished: 0 未完成, 1 已完成, 2 失败；status: 0 下载中, 1 暂停, 2 等待
                if (localModel.getIsFinished() == 0) {
                    if (localModel.getStatus() == 0) {
                        loadStatus = LOADING;
                    } else if (localModel.getStatus() == 1) {
                        loadStatus = LOADPAUSE;
                    } else if (localModel.getStatus() == 2) {
                        loadStatus = WAITING;
                    }
                } else if (localModel.getIsFinished() == 1) {
                    loadStatus = LOADED;
                } else if (localModel.getIsFinished() == 2) {
                    loadStatus = LOADFAILED;
                }
            }
            model.setLoadStatus(loadStatus);
        }
        return list;
    }

    public int getSize() {
        return list.size();
    }

    /**
     * Inflates a new card for one position, with no view recycling. It binds the icon, the name,
     * the download count and a button label chosen from the item's status, and stores the
     * ViewHolder as the tag for freshItem.
     */
    public View getView(final int position, ViewGroup parent) {
        final GuessYouLove.GuessYouLoveItem item = list.get(position);
        final ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.guessyoulove_item, parent, false);

        viewHolder.iv_game_logo = (ImageView) view.findViewById(R.id.iv_game_logo);
        viewHolder.game_name = (TextView) view.findViewById(R.id.game_name);
        viewHolder.game_load_num = (TextView) view.findViewById(R.id.game_load_num);
        viewHolder.ll_youlove_item = (LinearLayout) view.findViewById(R.id.ll_youlove_item);
        // Each card takes a quarter of the screen width. For example, a 1080 px wide screen gives
        // 270 px, so four cards span one screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tools.getScreenWidth(context) * 1 / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewHolder.ll_youlove_item.setLayoutParams(lp);
        viewHolder.btn_load = (Button) view.findViewById(R.id.btn_load);
        // 设置图标
        Picasso.with(context).load(list.get(position).getPhoto()).placeholder(R.drawable.bt_games).error(R.mipmap.bt_games)
                .into(viewHolder.iv_game_logo);
        viewHolder.game_name.setText(item.getGame());
        // When the download count is not a number, the raw text is shown with the unit instead of
        // the formatted count.
        try {
            long num = Long.parseLong(item.getDownload());
            Tools.getNum(num);
            viewHolder.game_load_num.setText(Tools.getNum(Long.parseLong(item.getDownload()))
                    + context.getResources().getString(R.string.download_num_unit));
        } catch (Exception e) {
            viewHolder.game_load_num.setText(item.getDownload() + context.getResources().getString(R.string.download_num_unit));
        }

        if (item.getLoadStatus() == UNLOAD) {
            viewHolder.btn_load.setText("\u4e0b\u8f7d");
        } else if (item.getLoadStatus() == LOADING) {
            viewHolder.btn_load.setText("\u6682\u505c");
        } else if (item.getLoadStatus() == LOADFAILED) {
            viewHolder.btn_load.setText("\u7ee7\u7eed");
        } else if (item.getLoadStatus() == LOADPAUSE) {
            viewHolder.btn_load.setText("\u7ee7\u7eed");
        } else if (item.getLoadStatus() == WAITING) {
            viewHolder.btn_load.setText("\u7b49\u5f85");
        } else if (item.getLoadStatus() == LOADED) {
            String packName = "";
            if (TextUtils.isEmpty(item.getPack())) {
                String savePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(item.getDownurl());
                packName = Tools.getPackName(context, savePath);
            } else {
                packName = item.getPack();
            }
            boolean isInstalled = Tools.isAppInstalled(context, packName);
            if (isInstalled) {
                viewHolder.btn_load.setText("\u6253\u5f00");
            } else {
                viewHolder.btn_load.setText("\u5b89\u88c5");
            }
        }
        // Each click acts on the item's current status, so a status change made here also decides
        // what the next click does.
        viewHolder.btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.getLoadStatus()) {
                    case UNLOAD:
                        // An item without a download URL shows a toast and keeps its UNLOAD
                        // status.
                        if (TextUtils.isEmpty(item.getDownurl())) {
                            Toast.makeText(
                                    context,
                                    context.getResources()
                                            .getString(R.string.download_lose_source),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // On Wi-Fi the download starts at once. Otherwise a dialog is shown, and
                        // only its positive button starts the download.
                        if (HttpTools.isWifiConnected(context)) {
                            // Type 2 is sent and the item is queued as WAITING when checkWaitLoad
                            // returns true. Otherwise type 0 is sent and the item becomes LOADING.
                            int type = 0;
                            if (TaskManage.getInstance(context).checkWaitLoad()) {
                                type = 2;
                                viewHolder.btn_load.setText("\u7b49\u5f85");
                                item.setLoadStatus(WAITING);
                            } else {
                                viewHolder.btn_load.setText("\u6682\u505c");
                                item.setLoadStatus(LOADING);
                            }
                            String url = item.getDownurl();
                            // The game name is passed in the listener's second argument slot.
                            String packName = item.getGame();
                            String photo = item.getPhoto();
                            final String gameId = item.getId();
                            if (guessYouLoveListener != null) {
                                guessYouLoveListener.clickLoad(url, packName, photo,
                                        gameId, type);
                            }
                        } else {
                            // 如果需要提示网络情况
                            final TipDialog dialog = new TipDialog(context);
                            dialog.show();
                            dialog.setPositiveClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    int type = 0;
                                    if (TaskManage.getInstance(context).checkWaitLoad()) {
                                        type = 2;
                                        viewHolder.btn_load.setText("\u7b49\u5f85");
                                        item.setLoadStatus(WAITING);
                                    } else {
                                        viewHolder.btn_load.setText("\u6682\u505c");
                                        item.setLoadStatus(LOADING);
                                    }
                                    String url = item.getDownurl();
                                    String packName = item.getGame();
                                    String photo = item.getPhoto();
                                    final String gameId = item.getId();
                                    if (guessYouLoveListener != null) {
                                        guessYouLoveListener.clickLoad(url, packName, photo,
                                                gameId, type);
                                    }
                                }
                            });
                            // The negative button only closes the dialog, so the item stays UNLOAD
                            // and the next click shows the dialog again.
                            dialog.setNegativiClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        break;
                    // Failed and paused items resume through clickContinus, using the same
                    // waiting-or-loading choice as new downloads.
                    case LOADFAILED:
                    case LOADPAUSE:
                        int type = 0;
                        if (TaskManage.getInstance(context).checkWaitLoad()) {
                            type = 2;
                            viewHolder.btn_load.setText("\u7b49\u5f85");
                            item.setLoadStatus(WAITING);
                        } else {
                            viewHolder.btn_load.setText("\u6682\u505c");
                            item.setLoadStatus(LOADING);
                        }
                        if (guessYouLoveListener != null) {
                            guessYouLoveListener.clickContinus(item.getDownurl(), type);
                        }
                        break;
                    // A finished item is reported through clickInstall whether or not it is
                    // installed. Its package name is passed as stored and may be empty.
                    case LOADED:
                        if (guessYouLoveListener != null) {
                            guessYouLoveListener.clickInstall(item.getDownurl(), item.getId(),
                                    item.getPack());
                        }
                        break;
                    // A running download is marked paused here before the listener is told, so the
                    // next click resumes it.
                    case LOADING:
                        item.setLoadStatus(LOADPAUSE);
                        viewHolder.btn_load.setText("\u7ee7\u7eed");
                        if (guessYouLoveListener != null) {
                            guessYouLoveListener.clickPause(item.getDownurl());
                        }
                        break;
                    // WAITING and any unknown status ignore clicks.
                    default:
                        break;
                }
            }
        });
        // Tapping the card body opens the detail page for the item's game id.
        viewHolder.ll_youlove_item.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GuessYouLove.GuessYouLoveItem itemData = list.get(position);
                Intent intent = new Intent(context, DownLoadDetailActivity.class);
                intent.putExtra("gameId", itemData.getId());
                // Needed because the stored context may not be an Activity, and starting an
                // activity from a non-Activity context without this flag throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Views of one card, kept as the card's tag so that freshItem can reach its button.
     */
    public class ViewHolder{
        TextView game_name;
        TextView game_load_num;
        Button btn_load;
        ImageView iv_game_logo;
        LinearLayout ll_youlove_item;
    }
}
