/*
 * Feeds a GridView of the user's games: one cell per AppInfo entry, then a "推荐游戏" (recommended
 * games) cell holding a nested photo grid, then a "添加" (add) cell, then blank filler cells up to a
 * size that getCount grows in steps of three. In normal mode a tap counts the launch in
 * preferences and opens GameLaucherActivity; in delete mode, switched by setIsDelete, a tap asks
 * for confirmation and then removes the game. A long press on any game opens a menu to delete it
 * or to create a home-screen shortcut through VirtualCore. Deletion does its blocking work on a
 * new thread and posts the list change back through handler, so appInfoList is only modified on
 * the thread that built the adapter. Host screens hear about taps, deletions and launches through
 * the listener interfaces set by the setters.
 */
package com.mobile.btyouxi.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.lody.virtual.client.core.VirtualCore;
import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DetailWebviewActivity;
import com.mobile.btyouxi.activity.GameLaucherActivity;
import com.mobile.btyouxi.activity.MainActivity;
import com.mobile.btyouxi.bean.AppInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.view.NormalDialog;
import com.mobile.btyouxi.view.RoundImageView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class GameAdapter extends BaseAdapter {
    /**
     * Static, so every GameAdapter and its IntroduceAdapter share one Context; each constructor
     * call replaces it for all instances.
     */
    private static Context context;
    private List<AppInfo> appInfoList;
    private boolean isDelete;
    private boolean isADD = false;
    private int count = 11;
    /**
     * Scratch copy of the launch counter kept in preferences; it is reloaded from storage on every
     * tap, so this field holds no state between taps.
     */
    private int gameCount = 0;
    /**
     * Grid size cap: starts at 6, is raised by getCount in steps of 3 and is set back to 6 after
     * each delete.
     */
    private int gameListCount = 6;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the adapter; the
     * delete threads post their list changes through it.
     */
    private Handler handler=new Handler();
    /**
     * Holds the download rows (file and thread records keyed by download URL) that a delete
     * clears.
     */
    private final SQLiteDao dao;
    private int progress=1;
    private int max=100;
    private Handler progressHandler;
    private boolean isInstall=false;
    /**
     * The add cell, deleteClickListener and the photo grid call their listeners without a null
     * check, so those three must be set before the user can reach them; deleteGameListener and
     * mRecordGameLaunchListener are checked and may be left null.
     */
    private AttentionClickListener mAttentionClickListener;
    private DeleteGameListener deleteGameListener;
    private RecordGameLaunchListener mRecordGameLaunchListener;
    private DialogShowClickListener dialogShowClickListener;
    private DeleteClickListener deleteClickListener;
    /**
     * Replaced by a new instance every time the recommended cell is drawn.
     */
    private IntroduceAdapter introduceAdapter;
    /**
     * Photo URLs for the recommended cell; each IntroduceAdapter reads the list as it stands when
     * that cell is drawn.
     */
    private List<String> list;
    /**
     * Written by whichever background thread last fetched an icon, so its value can come from any
     * of the delete or shortcut threads.
     */
    private Bitmap iconBitmap;
    private TextView toastTv;
    /**
     * Last menu dialog built by showNormalDialog; showDeleteDialog returns its own dialog and
     * leaves this field alone.
     */
    private NormalDialog alertDialog;
    public void setAttentionClickListener(AttentionClickListener attentionClickListener){
        mAttentionClickListener=attentionClickListener;
    }

    public void setmRecordGameLaunchListener(RecordGameLaunchListener mRecordGameLaunchListener) {
        this.mRecordGameLaunchListener = mRecordGameLaunchListener;
    }

    public void setDeleteGameListener(DeleteGameListener deleteGameListener){
        this.deleteGameListener=deleteGameListener;
    }

    public void setDialogShowClickListener(DialogShowClickListener dialogShowClickListener) {
        this.dialogShowClickListener = dialogShowClickListener;
    }

    public void setDeleteClickListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * Kept only to be handed back unchanged in each deleteCallBack.
     */
    private boolean isInstallSuccess=false;
    /**
     * delete starts the grid in edit mode; the list is held by reference, so entries the delete
     * handlers remove disappear from the caller's list as well.
     */
    public GameAdapter(Context context, List<AppInfo> appInfoList, SQLiteDao dao, boolean delete, boolean isADD,boolean installSuccess) {
        this.context = context;
        this.appInfoList = appInfoList;
        this.dao = dao;
        this.isDelete = delete;
        this.isADD=isADD;
        this.isInstallSuccess=installSuccess;
    }

    @Override
    public int getCount() {
        // Grows the grid by three cells whenever the games fill it up
        // until the games and the add cell fit, so every call gives the same count
        if (appInfoList == null) {
            // A null list reports the base six cells without touching gameListCount.
            return 6;
        }
        // The cap must exceed size + 1 so that the add cell at index size + 1 fits; with 5 games,
        // 6 >= 6 raises it to 9, then 6 >= 9 fails, so 9 cells: 5 games, the recommended cell, the
        // add cell and two blanks; with 8 games it rises to 12.
        while (appInfoList.size() + 1 >= gameListCount) {
            gameListCount = gameListCount + 3;
        }
        return gameListCount;
    }

    @Override
    public Object getItem(int position) {
        // Indexes appInfoList directly, so only positions below the list size map to an entry.
        return appInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(21)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh view and ignores convertView, so no state from an earlier
        // cell carries over and each cell gets new click listeners.
        GameHolder holder = new GameHolder();
        View itemView = LayoutInflater.from(context).inflate(R.layout.game_item, parent, false);
        holder.deleteIv = (ImageView) itemView.findViewById(R.id.iv_delete_game);
        holder.tvName = (TextView) itemView.findViewById(R.id.tv_game_name);
        holder.ivPic = (RoundImageView) itemView.findViewById(R.id.iv_game_pic);
        holder.addIv = (ImageView) itemView.findViewById(R.id.iv_game_add);
        holder.rlPic = (RelativeLayout) itemView.findViewById(R.id.rl_pic);
        holder.photoGv=(GridView)itemView.findViewById(R.id.photo_iv);
        // With no games, the recommended cell sits at 0 and the add cell at 1, and the game image
        // and delete badge are cleared first for every cell.
        if (appInfoList.size() == 0) {
            holder.deleteIv.setVisibility(View.GONE);
            holder.tvName.setText("");
            holder.rlPic.setBackground(null);
            holder.ivPic.setVisibility(View.GONE);
            if (position==0){
                holder.tvName.setText("推荐游戏");
                holder.photoGv.setVisibility(View.VISIBLE);
                holder.rlPic.setBackground(context.getResources().getDrawable(R.drawable.app_iv_bg));
                // The nested grid is given the photo list as it stands now, so a later
                // setPhotolist shows up only when this cell is drawn again.
                introduceAdapter=new IntroduceAdapter(list);
                holder.photoGv.setAdapter(introduceAdapter);
            }
            else if (position==1){
                holder.rlPic.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the cell's place in the grid while in edit
                // mode.
                if (!isDelete) {
                    itemView.setVisibility(View.VISIBLE);
                    holder.addIv.setVisibility(View.VISIBLE);
                    holder.tvName.setText("添加");
                    holder.addIv.setBackground(context.getResources().getDrawable(R.drawable.icon_add));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAttentionClickListener.callBack();
                        }
                    });
                } else {
                    itemView.setVisibility(View.INVISIBLE);
                }
            }
            else {
                // Filler cells stay empty; edit mode only hides them.
                if (!isDelete){
                    itemView.setVisibility(View.VISIBLE);
                }
                else {
                    itemView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (position==appInfoList.size()) {
            // The recommended cell always comes right after the last game; it has no click handler
            // of its own, so taps go to the photos in its nested grid.
            holder.tvName.setText("推荐游戏");
            holder.deleteIv.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.GONE);
            holder.photoGv.setVisibility(View.VISIBLE);
            holder.rlPic.setBackground(context.getResources().getDrawable(R.drawable.app_iv_bg));
            introduceAdapter=new IntroduceAdapter(list);
            holder.photoGv.setAdapter(introduceAdapter);

        }
        else if (appInfoList.size()>=position) {
            // Position equal to the size is taken above, so this branch covers the game entries,
            // positions 0 to size - 1.
            holder.rlPic.setVisibility(View.VISIBLE);
            final AppInfo info = appInfoList.get(position);
            holder.tvName.setText(info.getAppName());
            // Picasso loads the game image into the round view and shows default_load_pic until it
            // arrives.
            Picasso.with(context)
                    .load(info.getImgUrl())
                    .placeholder(R.drawable.default_load_pic)
                    .into(holder.ivPic);
            holder.addIv.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.VISIBLE);
            // In edit mode the badge is shown and a tap asks before deleting instead of launching.
            if (isDelete) {
                holder.deleteIv.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The host is told the package name before any cleanup starts.
                                if (deleteGameListener != null) {
                                    deleteGameListener.deleteGame(appInfoList.get(position).getPackgeName());
                                }
                                // This runs off the main thread because getBitMBitmap does
                                // blocking network I/O, and the uninstall and database calls
                                // follow it. The order is: uninstall from VirtualCore, remove the
                                // downloaded file, remove its file and thread rows, post the
                                // status-change event, then drop the entry from the list on the
                                // UI thread. Every step reads the entry taken before the thread
                                // starts.
                                final AppInfo info = appInfoList.get(position);
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iconBitmap=getBitMBitmap(info.getIconUrl());
                                        if (iconBitmap!=null)
                                        iconBitmap.recycle();
                                        VirtualCore.get().uninstallPackage(info.getPackgeName());
                                        // The file is found through the same download URL that
                                        // keys the dao rows deleted just after it.
                                        File f = new File(Constants.SAVE_DOWNLOAD_PATH
                                                + HttpTools.getFileNameFromUrl(info.getUrl()));
                                        if (f.exists()){
                                            f.delete();
                                        }
                                        dao.fileDelete(info.getUrl());
                                        dao.threadDeleteAll(info.getUrl());
                                        // The event is posted after the file and rows are gone, so
                                        // a subscriber that queries the dao for this URL finds no
                                        // record.
                                        EventBus.getDefault().post(new DownLoadStatusChange(info.getUrl()));
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // the list changes on the UI thread that draws it
                                                appInfoList.remove(info);
                                                // Sets the cap back to its base of 6; the next getCount() works it out
                                                // again for the shorter list.
                                                gameListCount=6;
                                                deleteClickListener.deleteCallBack(isDelete, isInstallSuccess);
                                            }
                                        });
                                    }
                                });
                                t.start();
                                // The dialog closes at once while the thread keeps working; the
                                // grid updates only when the posted runnable runs.
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                // Normal mode: a tap counts the launch and opens the launcher screen for this
                // game.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read, add one, write back: a stored count of 0 becomes 1, and an unset
                        // count is read as 0.
                        gameCount=PreferencesUtils.getPreference(context,"game_count","count",0);
                        gameCount=gameCount+1;
                        PreferencesUtils.setPreferences(context,"game_count","count",gameCount);
                        Intent intent = new Intent(context, GameLaucherActivity.class);
                        // A null entry skips both the launch and the launch record, though the
                        // counter has already been raised.
                        if (appInfoList.get(position)!=null) {
                            intent.putExtra("packgeName", appInfoList
                                    .get(position).getPackgeName());
                            intent.putExtra("appName", appInfoList
                                    .get(position).getAppName());
                            intent.putExtra("needInstall",appInfoList.get(position).getNeedInstall());
                            context.startActivity(intent);
                            // The launch is reported to the host only after the activity has been
                            // started.
                            if (mRecordGameLaunchListener!=null){
                                mRecordGameLaunchListener.gameLaunch(((AppInfo) appInfoList
                                        .get(position)).getPackgeName());
                            }
                        }
                    }
                });
                holder.deleteIv.setVisibility(View.GONE);
            }
            // Every game cell gets this menu, in normal mode and in edit mode alike.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The three listeners are, in order, delete, create shortcut and cancel.
                    showNormalDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Delete from the menu opens the same confirmation and runs the same
                            // cleanup steps as a tap in edit mode.
                            showDeleteDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (deleteGameListener != null) {
                                        deleteGameListener.deleteGame(appInfoList.get(position).getPackgeName());
                                    }
                                    final AppInfo info = appInfoList.get(position);
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iconBitmap=getBitMBitmap(info.getIconUrl());
                                            if (iconBitmap!=null)
                                                iconBitmap.recycle();
                                            VirtualCore.get().uninstallPackage(info.getPackgeName());
                                            File f = new File(Constants.SAVE_DOWNLOAD_PATH
                                                    + HttpTools.getFileNameFromUrl(info.getUrl()));
                                            if (f.exists()){
                                                f.delete();
                                            }
                                            dao.fileDelete(info.getUrl());
                                            dao.threadDeleteAll(info.getUrl());
                                            EventBus.getDefault().post(new DownLoadStatusChange(info.getUrl()));
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // the list changes on the UI thread that draws it
                                                    appInfoList.remove(info);
                                                    // Sets the cap back to its base of 6; the next getCount() works it out
                                                    // again for the shorter list.
                                                    gameListCount=6;
                                                    deleteClickListener.deleteCallBack(isDelete, isInstallSuccess);
                                                }
                                            });
                                        }
                                    });
                                    t.start();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // The menu closes as soon as the confirmation opens, so only the
                            // confirmation stays on screen.
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only entries whose needInstall is "1" get a shortcut; they also get
                            // a MainActivity overlay with a detail image and a close image, and
                            // the overlay's empty click listener makes it clickable so it swallows
                            // taps. Any other value only gets a toast saying the app is already on
                            // the desktop.
                            if (appInfoList.get(position).getNeedInstall().equals("1")){
                                ((MainActivity)context).detailCloseIv.setVisibility(View.VISIBLE);
                                ((MainActivity)context).mengcengIv3.setVisibility(View.VISIBLE);
                                ((MainActivity)context).detailIv.setVisibility(View.VISIBLE);
                                ((MainActivity)context).mengcengIv3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                                ((MainActivity)context).detailIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The device brand, not a web address, is what goes into
                                        // the "url" extra; all three overlay views are hidden
                                        // before the detail screen opens.
                                        String phoneBrand = Build.BRAND;
                                        ((MainActivity)context).mengcengIv3.setVisibility(View.GONE);
                                        ((MainActivity)context).detailIv.setVisibility(View.GONE);
                                        ((MainActivity)context).detailCloseIv.setVisibility(View.GONE);
                                        Intent intent = new Intent(context,DetailWebviewActivity.class);
                                        intent.putExtra("url",phoneBrand);
                                        context.startActivity(intent);
                                    }
                                });
                                ((MainActivity)context).detailCloseIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ((MainActivity)context).mengcengIv3.setVisibility(View.GONE);
                                        ((MainActivity)context).detailIv.setVisibility(View.GONE);
                                        ((MainActivity)context).detailCloseIv.setVisibility(View.GONE);
                                    }
                                });
                                // This thread looks the entry up by position when it runs, unlike
                                // the delete threads, which capture the entry before starting; the
                                // icon is fetched, handed to installShortcutIntent and recycled
                                // once that call returns.
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iconBitmap=getBitMBitmap(appInfoList.get(position).getIconUrl());
                                        installShortcutIntent(appInfoList.get(position).getAppName(),appInfoList.get(position).getPackgeName(),0,iconBitmap);
                                        if (iconBitmap!=null)
                                            iconBitmap.recycle();
                                    }
                                });
                                t.start();
                                // The success toast ("shortcut created") appears as soon as the
                                // thread starts, before the shortcut call has run.
                                Toast.makeText(context, "创建快捷方式成功", Toast.LENGTH_SHORT).show();

                                dialog.dismiss();
                            }
                            else {
                                Toast.makeText(context, "应用已安装在桌面上", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The long press is consumed, so the tap does not also launch the game.
                    return true;
                }
            });
        }
        else if (position == appInfoList.size()+1) {
            // The add cell follows the recommended cell; tapping it calls mAttentionClickListener,
            // and edit mode hides it but keeps its slot.
            holder.rlPic.setVisibility(View.GONE);
            if (!isDelete) {
                itemView.setVisibility(View.VISIBLE);
                holder.addIv.setVisibility(View.VISIBLE);
                holder.ivPic.setVisibility(View.GONE);
                holder.tvName.setText("添加");
                holder.addIv.setBackground(context.getResources().getDrawable(R.drawable.icon_add));
                holder.deleteIv.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAttentionClickListener.callBack();
                    }
                });
            } else {
                itemView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // Filler cells past the add cell; edit mode sets these to GONE, whereas the empty-list
            // fillers become INVISIBLE.
            holder.deleteIv.setVisibility(View.GONE);
            holder.tvName.setText("");
            holder.rlPic.setBackground(null);
            holder.ivPic.setVisibility(View.GONE);
            if (!isDelete) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);

            }
        }
        return itemView;
    }

    /**
     * Asks VirtualCore to remove the shortcut for packageName under user 0, answering the name and
     * icon queries with the given values, then recycles the icon once the call returns.
     */
    private void unInstallShortcutIntent(final String shortcutName, final String packageName, final int userid, final Bitmap iconDrawable) {
        Intent i = new Intent(context, GameLaucherActivity.class);
        VirtualCore.get().removeShortcut(0, packageName, i, new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                return iconDrawable;
            }

            @Override
            public String getName(String originName) {
                return shortcutName;
            }

        });
        if (iconDrawable!=null){
            iconDrawable.recycle();
        }
    }

    /**
     * Asks VirtualCore to create a home-screen shortcut for packageName under user 0 that targets
     * GameLaucherActivity; the listener replaces the default name and icon with the given ones.
     */
    private void installShortcutIntent(final String shortcutName, final String packageName, final int userid, final Bitmap bitmap) {
        Intent i = new Intent(context, GameLaucherActivity.class);
        // The bitmap is also put into the launch intent as the "icon" extra.
        i.putExtra("icon",bitmap);
        VirtualCore.get().createShortcut(0, packageName, i, new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                return bitmap;
            }

            @Override
            public String getName(String originName) {
                return shortcutName;
            }

        });
    }


    /**
     * Called when the add cell is tapped.
     */
    public interface AttentionClickListener {
        void callBack();
    }

    /**
     * Receives the entry's package name, since both callers pass getPackgeName().
     */
    public interface DeleteGameListener{
        void deleteGame(String game_id);
    }

    /**
     * Receives the package name of the game just launched.
     */
    public interface RecordGameLaunchListener{
        void gameLaunch(String game_id);
    }

    /**
     * Called when any photo in the recommended grid is tapped.
     */
    public interface DialogShowClickListener {
        void listenerCallBack();
    }

    /**
     * Called on the adapter's thread after an entry has been removed and the grid size reset,
     * passing the current edit-mode flag and the constructor's install flag.
     */
    public interface DeleteClickListener {
        void deleteCallBack(boolean isDelete, boolean isInstallSuccess);
    }


    /**
     * Switches edit mode and redraws at once, so badges and click behaviour change on every
     * visible cell.
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
        this.notifyDataSetChanged();
    }

    /**
     * Does not redraw; the new URLs appear the next time the recommended cell is drawn.
     */
    public void setPhotolist(List<String> list) {
        this.list = list;
    }

    /**
     * Shows a cancelable confirm/cancel dialog; the window size has to be set after the dialog is
     * created and before it is shown.
     */
    protected NormalDialog showDeleteDialog(DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
        NormalDialog alertDialog = new NormalDialog.Builder(context)
                .setPositiveButton("确定", onPositiveClickListener)   //设置确定按钮左边事件监听
                .setNegativeButton("取消", onNegativeClickListener)    //设置确定按钮右边事件监听
                .createdelete(); //创建
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Width and height go through DisplayUtils.dip2px with the values 307 and 173.
        params.width = DisplayUtils.dip2px(context, 307);
        params.height = DisplayUtils.dip2px(context,173);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.setCancelable(true);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows the long-press menu with separate listeners for delete, create and cancel, and keeps
     * it in the alertDialog field.
     */
    protected NormalDialog showNormalDialog(DialogInterface.OnClickListener deleteClickListener,
                                            DialogInterface.OnClickListener createClickListener, DialogInterface.OnClickListener cancelClickListener) {
        alertDialog = new NormalDialog.Builder(context)
                .setDeleteListener(deleteClickListener)
                .setCreateListener(createClickListener)
                .setCancelListener(cancelClickListener)
                .createEditDialog(); //创建
        alertDialog.setCancelable(true);
        alertDialog.show();
        return alertDialog;
    }


    /**
     * Opens the URL and decodes the response body into a Bitmap; the call blocks on the network,
     * which is why every caller here runs it on a new thread.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so callers must
            // handle null even when the download succeeds.
            map = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A malformed URL is also an IOException, so both bad URLs and network errors end here
            // and the method returns null.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Starts the system uninstall screen for a package installed on the device, as opposed to the
     * VirtualCore uninstall the delete threads use.
     */
    public void unstallApp(String packgname) {
        Intent uninstall_intent = new Intent();
        uninstall_intent.setAction(Intent.ACTION_DELETE);
        uninstall_intent.setData(Uri.parse("package:" + packgname));
        context.startActivity(uninstall_intent);
    }

    /**
     * Fills the photo grid inside the recommended cell with one image per URL; every photo
     * forwards its tap to dialogShowClickListener.
     */
    private class IntroduceAdapter extends BaseAdapter {
        private final List<String> list;

        public IntroduceAdapter(List<String> list){
            this.list=list;
        }
        @Override
        public int getCount() {
            // A null or empty list gives zero photos rather than failing.
            return list!=null&&list.size()>0?list.size():0;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh view is inflated for every photo, as in the outer adapter.
            View itemView=LayoutInflater.from(context).inflate(R.layout.photo_item,viewGroup,false);
            RoundImageView ivPhoto=(RoundImageView)itemView.findViewById(R.id.iv_photo);
            String url=list.get(position);
            Picasso.with(context).load(url)
                    .placeholder(R.drawable.default_load_pic)
                    .into(ivPhoto);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogShowClickListener.listenerCallBack();
                }
            });

            return itemView;
        }
    }

    /**
     * Groups the views found in one getView call; it is not stored as a view tag, so a new one is
     * built every time.
     */
    class GameHolder {
        TextView tvName;
        RoundImageView ivPic;
        ImageView deleteIv;
        ImageView addIv;
        RelativeLayout rlPic;
        GridView photoGv;
    }
}
