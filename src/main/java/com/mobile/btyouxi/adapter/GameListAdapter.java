/*
 * Binds a list of GameItem rows to a ListView and drives each row's download button through six
 * download states: not downloaded, paused, downloading, finished, failed and waiting. Each row's
 * state is seeded from the SQLiteDao download table when rows are added with addList or re-read
 * with refreshList. After that it changes on button clicks and on broadcasts carrying progress,
 * completion or failure. Starting a download inserts a DAO record and then runs MeasureFileLength
 * on ThreadManage.executorService, whose result comes back through the handler, which starts
 * DownLoadService. The list and the URL-to-index map must stay in step, because broadcasts and
 * handler messages locate rows only through that map.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameItem;
import com.mobile.btyouxi.bean.InstallInfo;
import com.mobile.btyouxi.bean.InstalledInfo;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.PostRequestFailedNumSp;
import com.mobile.btyouxi.dialog.TipDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.download.DownLoadTask;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.http.download.ThreadManage;
import com.mobile.btyouxi.interfaces.RecordLoadCountListener;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.tools.ImageLoaderOptionUtils;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.MarkLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListAdapter extends BaseAdapter{
	private Activity context;
	private List<GameItem> list;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	private SQLiteDao dao;
	/**
	 * Maps a download URL to its index in list; addList and refreshMap fill it, and the receiver,
	 * handler and loadNext use it to find the row for a URL.
	 */
	private Map<String,Integer> map;
	/**
	 * Row download states stored in GameItem.loadStatus; addList and refreshList derive them from
	 * the DAO's isFinished and status columns.
	 */
	private final int UNLOAD = 1;
	private final int LOADPAUSE = 2;
	private final int LOADING = 3;
	private final int LOADED = 4;
	private final int LOADFAILED = 5;
	private final int WAITING = 6;
	private ProgressBroadcastReceiver progressBroadcastReceiver; 
	private DisplayImageOptions displayImageOptions;
	/**
	 * Used by updateView to find the on-screen child view for a row, so progress can be drawn
	 * without rebinding the whole list.
	 */
	private ListView xListView;
	private long time;
	private RecordLoadCountListener recordLoadCountListener;
	/**
	 * When set, this activity is finished 500 ms after a row click opens the detail screen.
	 */
	private Activity finishActivity;
	/**
	 * When true, getView shows a rank number on each row, starting at 4 for position 0.
	 */
	private boolean showRankLayout = false;
	/**
	 * Selects the header offset in updateView: true adds 2 to a data position, false adds 1.
	 */
	private boolean addHeadView = false;
    private String ref;  // 来源

	public void setShowRankLayout(boolean showRankLayout) {
		this.showRankLayout = showRankLayout;
	}
	/**
	 * Must match the number of header rows added to xListView, or updateView will draw progress
	 * onto the wrong child view.
	 */
	public void isAddHeadView (boolean addHeadView) {
		this.addHeadView = addHeadView;
	}
	public GameListAdapter(Activity context, List<GameItem> list, ListView xListView) {
		this(context,list, xListView,null);
     }
	public GameListAdapter(Activity context, List<GameItem> list, ListView xListView, String ref) {
		this.context=context;
		layoutInflater = LayoutInflater.from(context);
		dao = SQLiteDao.getInstance(context);
		map = new HashMap<String, Integer>();
		this.xListView = xListView;
		// A null list becomes an empty ArrayList, so getCount, addList and clearList never see
		// null; a non-null list is used and changed in place.
		if(list==null){
			this.list = new ArrayList<GameItem>();
		}else{
			this.list = list;
		}
		initImageLoader();

		this.ref = ref;
	}
	
	/**
	 * Each call creates a new receiver for the progress action; pair it with unregisterBroadCast
	 * before the activity goes away.
	 */
	public void registerBroadCast(){
		progressBroadcastReceiver = new ProgressBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mobile.btyouxi.ProgressBroadcastReceiver");
		context.registerReceiver(progressBroadcastReceiver, filter);
	}

	/**
	 * The null check and reset make a second call, or a call without registering first, do
	 * nothing.
	 */
	public void unregisterBroadCast(){
		if(progressBroadcastReceiver!=null){
			context.unregisterReceiver(progressBroadcastReceiver);
			progressBroadcastReceiver = null;
		}
	}
	
	public void setRecordLoadCountListener(RecordLoadCountListener recordLoadCountListener) {
		this.recordLoadCountListener = recordLoadCountListener;
	}
	
	public void setFinishActivity(Activity activity){
		finishActivity = activity;
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing; a negative position still
		// throws from list.get.
		if(position<list.size()){
			return list.get(position);
		}else{
			return null;
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holder
	 */
	public class ViewHolder {
		ImageView iv_game_pic;
		TextView tv_title;
		TextView tv_downloadNum;
		TextView tv_Appsize;
		TextView tv_describe;
		TextView tv_dividing;
		TextView tv_load_size;
		TextView tv_rank;
		MarkLinearLayout ll_mark;
		LinearLayout ll_item;
		LinearLayout ll_game_load;
		LinearLayout ll_game_info;
		Button btn_download;
		ProgressBar progressBar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Final so both click listeners below read this row's live item, including status changes
		// made after the view was bound.
		final GameItem item = list.get(position);
		// Standard holder reuse: views are looked up once per inflated row and stored as the tag;
		// recycled rows fetch the holder with getTag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.game_list_item,parent,false);
			viewHolder = new ViewHolder();
			viewHolder.iv_game_pic = (ImageView) convertView.findViewById(R.id.iv_game_pic);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_downloadNum = (TextView) convertView.findViewById(R.id.tv_downloadNum);
			viewHolder.tv_Appsize = (TextView) convertView.findViewById(R.id.tv_Appsize);
			viewHolder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			viewHolder.tv_load_size = (TextView) convertView.findViewById(R.id.tv_load_size);
			viewHolder.ll_mark = (MarkLinearLayout) convertView.findViewById(R.id.ll_mark);
			viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			viewHolder.ll_game_load = (LinearLayout) convertView.findViewById(R.id.ll_game_load);
			viewHolder.ll_game_info = (LinearLayout) convertView.findViewById(R.id.ll_game_info);
			viewHolder.btn_download = (Button) convertView.findViewById(R.id.btn_download);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHolder.tv_dividing = (TextView) convertView.findViewById(R.id.tv_dividing);
			viewHolder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The rank is the position plus 4, so position 0 shows "4" and position 5 shows "9".
		if (showRankLayout) {
			viewHolder.tv_rank.setVisibility(View.VISIBLE);
			viewHolder.tv_rank.setText(""+(position+4));
		} else {
			viewHolder.tv_rank.setVisibility(View.GONE);
		}

		// Opens the detail activity for this game, passing its id and, if set, the ref source
		// value.
		viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {



				Intent intent = new Intent(context,DownLoadDetailActivity.class);
				intent.putExtra("gameId", item.getId());
				if(!TextUtils.isEmpty(ref)){
					intent.putExtra("ref",ref);
				}
				context.startActivity(intent);
				
				// The Handler is created on the click's thread; after 500 ms it finishes
				// finishActivity if one was given with setFinishActivity.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(finishActivity!=null){
							finishActivity.finish();
						}
					}
				}, 500);

			}
		});

		ImageLoaderOptionUtils.BuildParams params = new ImageLoaderOptionUtils.BuildParams();
		params.setLoadingImg(R.drawable.default_load_pic);
		params.setFailImg(R.drawable.default_load_pic);
		// The options are rebuilt on every bind and stored in a field, so all rows share the most
		// recently built instance.
		displayImageOptions = ImageLoaderOptionUtils.instanceOption(params);
		imageLoader.displayImage(item.getPhoto(), viewHolder.iv_game_pic,displayImageOptions);
		viewHolder.tv_Appsize.setText(item.getSize());
		// The subname is converted to half-width characters by ToDBC and then trimmed; a null
		// subname makes ToDBC throw.
		viewHolder.tv_describe.setText(ToDBC(item.getSubname()).trim());

		viewHolder.tv_title.setText(item.getGame());
		viewHolder.tv_downloadNum.setText(item.getDownload()+context.getResources().getString(R.string.download_num_unit));
		
		// The mark row is shown only for a non-empty tag list; a null or empty list hides it.
		if(item.getTags()!=null&&item.getTags().size()!=0){
			viewHolder.ll_mark.setVisibility(View.VISIBLE);
			viewHolder.ll_mark.addChildView(item.getTags());
		}else{
			viewHolder.ll_mark.setVisibility(View.GONE);
		}
		
		
		// Chooses which panel shows: the info panel for not-downloaded and finished rows, the
		// progress panel for the other four states.
		if(item.getLoadStatus()==UNLOAD){
			viewHolder.ll_game_info.setVisibility(View.VISIBLE);
			viewHolder.ll_game_load.setVisibility(View.GONE);
		}else if(item.getLoadStatus()==LOADING){
			viewHolder.ll_game_info.setVisibility(View.GONE);
			viewHolder.ll_game_load.setVisibility(View.VISIBLE);
			if(item.getFileLength()!=0){
				// Percentage in long arithmetic, e.g. 3,000,000 of 12,000,000 bytes gives
				// 300,000,000 / 12,000,000 = 25; the fileLength check avoids division by zero
				// while the length is unknown.
				viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
				viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(),item.getFileLength()));
			}
		}else if(item.getLoadStatus()==LOADED){

			String filepathName ;
			String pack = "";
			if (TextUtils.isEmpty(item.getPack())) {
				String fileName = HttpTools.getFileNameFromUrl(item.getDownurl());
				filepathName = Constants.SAVE_DOWNLOAD_PATH + fileName;
				pack = Tools.getPackName(context, filepathName);
			} else {
				pack = item.getPack();
			}

			// A finished row shows the info panel like a not-downloaded one; setDownLoadBtn then
			// picks between the install and open labels.
			viewHolder.ll_game_info.setVisibility(View.VISIBLE);
			viewHolder.ll_game_load.setVisibility(View.GONE);
		}else if(item.getLoadStatus()==LOADPAUSE){
			viewHolder.ll_game_info.setVisibility(View.GONE);
			viewHolder.ll_game_load.setVisibility(View.VISIBLE);
			if(item.getFileLength()!=0){
				viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
				viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(),item.getFileLength()));
			}
		}else if(item.getLoadStatus()==LOADFAILED){
			viewHolder.ll_game_info.setVisibility(View.GONE);
			viewHolder.ll_game_load.setVisibility(View.VISIBLE);
			if(item.getFileLength()!=0){
				viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
				viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(),item.getFileLength()));
			}
		}else if(item.getLoadStatus()==WAITING){
			viewHolder.ll_game_info.setVisibility(View.GONE);
			viewHolder.ll_game_load.setVisibility(View.VISIBLE);
			if(item.getFileLength()!=0){
				viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
				viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(),item.getFileLength()));
			}
		}
		// Sets the button label and colours from the status after the panels are set, for every
		// state.
		setDownLoadBtn(item.getLoadStatus(), item,viewHolder.btn_download);
		// Final copy of the holder so the listener can update this row's views. A recycled row
		// gets a new listener on its next bind.
		final ViewHolder holder = viewHolder;
		viewHolder.btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Branches on the item's status at click time, so repeated clicks step through the
				// states: start, pause, continue, install or open.
				if(item.getLoadStatus()==UNLOAD){
					// Only on a connection that is not wifi does the TipDialog ask for
					// confirmation first; on wifi, or with no network at all, the download starts
					// straight away.
					if(!HttpTools.isWifiConnected(context)&&HttpTools.isNetworkConnected(context)){
						final TipDialog dialog = new TipDialog(context);
						dialog.show();

						dialog.setPositiveClick(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									// Same start sequence as the no-dialog branch below, run only
									// after the user confirms.
									int ischeckSpace = 0;
									String downloadUrl = item.getDownurl();
									String downloadName = item.getGame();
									String downloadImgUrl = item.getPhoto();
									String downloadGid = item.getId();
									String needInstall = item.getNeedinstall();
									// When TaskManage reports downloads waiting, the item is
									// queued as waiting with ischeckSpace 2; otherwise it starts
									// as downloading with 0. The value is stored in the new
									// DownLoadFileInfo.
									if (TaskManage.getInstance(context).checkWaitLoad()) {
										ischeckSpace = 2;
										item.setLoadStatus(WAITING);
										setDownLoadBtn(WAITING, item,holder.btn_download);
									} else {
										ischeckSpace = 0;
										item.setLoadStatus(LOADING);
										setDownLoadBtn(LOADING, item,holder.btn_download);
									}

									holder.ll_game_info.setVisibility(View.GONE);
									holder.ll_game_load.setVisibility(View.VISIBLE);
									// A new item usually has length 0, so the else branch shows an
									// empty bar and "0.0MB/0.0MB"-style text from showSpeed(0, 0).
									if (item.getFileLength() != 0) {
										holder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
										holder.tv_load_size.setText(showSpeed(item.getTotalFinished(),
												item.getFileLength()));
									} else {
										holder.progressBar.setProgress(0);
										holder.tv_load_size.setText(showSpeed(0, 0));
									}

									DownLoadFileInfo info = new DownLoadFileInfo(downloadGid, downloadUrl,
											HttpTools.getFileNameFromUrl(downloadUrl), 0, 0, 0, downloadImgUrl,
											downloadName, ischeckSpace, needInstall, item.getIconphoto(), item.getPack());
									// The record is inserted with zero lengths before measuring;
									// the handler later updates it with the real length or deletes
									// it on failure.
									dao.fileInsert(info);
									ThreadManage.executorService.execute(new MeasureFileLength(info));
								}
							});
						dialog.setNegativiClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}else {
						// Runs when wifi is connected or no network is reported; the steps match
						// the confirmed branch.
						int ischeckSpace = 0;
						String downloadUrl = item.getDownurl();
						String downloadName = item.getGame();
						String downloadImgUrl = item.getPhoto();
						String downloadGid = item.getId();
						String needInstall = item.getNeedinstall();
						if (TaskManage.getInstance(context).checkWaitLoad()) {
							ischeckSpace = 2;
							item.setLoadStatus(WAITING);
							setDownLoadBtn(WAITING, item,holder.btn_download);
						} else {
							ischeckSpace = 0;
							item.setLoadStatus(LOADING);
							setDownLoadBtn(LOADING, item,holder.btn_download);
						}

						holder.ll_game_info.setVisibility(View.GONE);
						holder.ll_game_load.setVisibility(View.VISIBLE);
						if (item.getFileLength() != 0) {
							holder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
							holder.tv_load_size.setText(showSpeed(item.getTotalFinished(),
									item.getFileLength()));
						} else {
							holder.progressBar.setProgress(0);
							holder.tv_load_size.setText(showSpeed(0, 0));
						}

						DownLoadFileInfo info = new DownLoadFileInfo(downloadGid, downloadUrl,
								HttpTools.getFileNameFromUrl(downloadUrl), 0, 0, 0, downloadImgUrl,
								downloadName, ischeckSpace, needInstall, item.getIconphoto(), item.getPack());
						dao.fileInsert(info);
						ThreadManage.executorService.execute(new MeasureFileLength(info));
					}
				}else if(item.getLoadStatus()==LOADING){
					// Marks the row paused in memory first; the task lookup below may still fail
					// and return after this change.
					item.setLoadStatus(LOADPAUSE);
					setDownLoadBtn(LOADPAUSE, item, holder.btn_download);
					holder.ll_game_info.setVisibility(View.GONE);
					holder.ll_game_load.setVisibility(View.VISIBLE);
					
					// 开启下一个
					TaskManage taskManage = TaskManage.getInstance(context);
					// Pausing frees a slot, so the next queued download from TaskManage is marked
					// as downloading in this list if its URL is present.
					DownLoadFileInfo downLoadInfo = taskManage.loadNext();
					if(downLoadInfo!=null){
						loadNext(downLoadInfo.getUrl());
					}
					
					
					// Looks for the running task in memory, then rebuilds it from the database; if
					// both miss, the user is asked to download again and nothing is paused.
					DownLoadTask task = taskManage.getTask(item.getDownurl());
					if(task==null){
						task = taskManage.getTaskFromDB(item.getDownurl());
						if(task==null){
							Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Pauses the task with argument 1, then posts a DownLoadStatusChange for this
					// URL so other listeners can refresh.
					task.loadPause(1);
					EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
				}else if(item.getLoadStatus()==LOADED){
					// A finished download is handed off as an InstallInfo event carrying URL, game
					// id, package name and the needinstall flag; this adapter only posts it.
					InstallInfo installInfo = new InstallInfo();
					installInfo.setUrl(item.getDownurl());
					installInfo.setGid(item.getId());
					installInfo.setPackageName(item.getPack());
					installInfo.setNeedinstall(item.getNeedinstall());
					EventBus.getDefault().post(installInfo);
				}else if(item.getLoadStatus()==LOADPAUSE||item.getLoadStatus()==LOADFAILED){
					// Resuming follows the same wait-queue check as a new start: WAITING with
					// ischeckSpace 2 if others are waiting, else LOADING with 0.
					int ischeckSpace = 0;
					if(TaskManage.getInstance(context).checkWaitLoad()){
						ischeckSpace = 2;
						item.setLoadStatus(WAITING);
						setDownLoadBtn(WAITING, item,holder.btn_download);
					}else{
						ischeckSpace = 0;
						item.setLoadStatus(LOADING);
						setDownLoadBtn(LOADING, item,holder.btn_download);
						// A length of 0 means it was never measured, so the file and thread
						// records are deleted and a fresh record is inserted and measured, as for
						// a new download.
						if(item.getFileLength()==0){
							dao.fileDelete(item.getDownurl());
							dao.threadDeleteAll(item.getDownurl());
							
							String downloadUrl = item.getDownurl();
							String downloadName = item.getGame();
							String downloadImgUrl = item.getPhoto();
							String downloadGid = item.getId();
							String needInstall = item.getNeedinstall();
							DownLoadFileInfo info = new DownLoadFileInfo(downloadGid,downloadUrl, HttpTools.getFileNameFromUrl(downloadUrl), 0,0,0,downloadImgUrl,downloadName,ischeckSpace,needInstall,item.getIconphoto(),item.getPack());
							dao.fileInsert(info);
							ThreadManage.executorService.execute(new MeasureFileLength(info));
							// Returns early because MeasureFileLength and the handler will start
							// the service; the resume steps below would have no usable task state.
							return;
						}
					}
					
					
					
					holder.ll_game_info.setVisibility(View.GONE);
					holder.ll_game_load.setVisibility(View.VISIBLE);
					
					TaskManage taskManage = TaskManage.getInstance(context);
					DownLoadTask task = taskManage.getTask(item.getDownurl());
					if(task==null){
						task = taskManage.getTaskFromDB(item.getDownurl());
						if(task==null){
							Toast.makeText(context, context.getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Resumes the found task, passing the same ischeckSpace value chosen above.
					task.loadContinus(ischeckSpace);
					EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
				}
			}
		});
		return convertView;
	}
	
	
	
	/**
	 * Appends rows after setting each row's status from the DAO, or from installed-app checks, and
	 * records URL positions in map.
	 */
	public void addList(List<GameItem> list){
		// New rows are indexed from the current size, e.g. with 10 rows already present the
		// incoming item at i = 2 is mapped to index 12.
		int length = this.list.size();
		for(int i = 0;i<list.size();i++){
			GameItem item = list.get(i);
			int status = UNLOAD;
			// No record means never downloaded here; the row becomes LOADED only if a non-empty
			// package name is reported installed, else it stays UNLOAD.
			DownLoadFileInfo info = dao.fileQuery(item.getDownurl());
			if(info==null){
				// 检测是否已经安装
				if(!TextUtils.isEmpty(item.getPack())){
					if(Tools.isAppInstalled(context, item.getPack())||Tools.hasInstall(item.getPack())){
						status = LOADED;
					}
				}
				
			}else{
				// isFinished 0 splits on status: 0 downloading, 1 paused, 2 waiting, any other
				// value leaves UNLOAD. isFinished 1 is finished and 2 is failed.
				if(info.getIsFinished()==0){
					if(info.getStatus()==0){
						status = LOADING;
					}else if(info.getStatus()==1){
						status = LOADPAUSE;
					}else if(info.getStatus()==2){
						status = WAITING;
					}
				}else if(info.getIsFinished()==1){
					status = LOADED;
				}else if(info.getIsFinished()==2){
					status = LOADFAILED;
				}
				// Copies the stored length and bytes done so the first bind can draw the progress
				// bar and size text.
				item.setFileLength(info.getFileLenth());
				item.setTotalFinished(info.getTotalFinished());
			}
			item.setLoadStatus(status);
			// If two items share a download URL, the later index overwrites the earlier one, so
			// broadcasts update only the later row.
			map.put(item.getDownurl(), length+i);
		}
		// Items are appended only after all map entries are written with indices that match their
		// place in the list.
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	
	/**
	 * Empties both the rows and the URL map together so lookups cannot point past the list; it
	 * does not call notifyDataSetChanged.
	 */
	public void clearList(){
		this.list.clear();
		this.map.clear();
	} 
	
	
	
	
	/**
	 * Sets background, label and text colour per status; the labels mean download, continue, wait,
	 * pause, open and install. Any other status leaves the button unchanged.
	 */
	private void setDownLoadBtn(int status,GameItem item,Button btn_download){
		switch (status) {
		case UNLOAD:
			btn_download.setBackgroundResource(R.drawable.btn_pre_download);
			btn_download.setText("下载");
			btn_download.setTextColor(context.getResources().getColor(R.color.btn_undownload));
			break;

		case LOADPAUSE:
			btn_download.setBackgroundResource(R.drawable.btn_pre_download);
			btn_download.setText("继续");
			btn_download.setTextColor(context.getResources().getColor(R.color.btn_undownload));
			break;
		
		case WAITING:
			btn_download.setBackgroundResource(R.drawable.btn_pause_download);
			btn_download.setText("等待");
			btn_download.setTextColor(context.getResources().getColor(R.color.text_color9));
			break;
		case LOADING:
			btn_download.setBackgroundResource(R.drawable.btn_pause_download);
			btn_download.setText("暂停");
			btn_download.setTextColor(context.getResources().getColor(R.color.text_color9));
			break;
			
		case LOADFAILED:
			btn_download.setBackgroundResource(R.drawable.btn_pre_download);
			btn_download.setText("继续");
			btn_download.setTextColor(context.getResources().getColor(R.color.btn_undownload));
			break;
			
		// The package name comes from the item, or else is read from the downloaded file at
		// SAVE_DOWNLOAD_PATH plus the file name taken from the URL.
		case LOADED:
			String filepathName ;
			String pack = "";
			if (TextUtils.isEmpty(item.getPack())) {
				String fileName = HttpTools.getFileNameFromUrl(item.getDownurl());
				filepathName = Constants.SAVE_DOWNLOAD_PATH + fileName;
				pack = Tools.getPackName(context, filepathName);
				Log.i("ceshi","列表下载安装包名: 1111111111111111111");
			} else {
				Log.i("ceshi", "列表下载安装包名: 222222222222222222222");
				pack = item.getPack();
			}
			Log.i("ceshi", "列表下载安装包名: "+ pack);

			// Installed packages get the open label; anything else gets the install label.
			if(Tools.isAppInstalled(context, pack)){
				btn_download.setBackgroundResource(R.drawable.btn_open_download);
				btn_download.setText("打开");
				btn_download.setTextColor(context.getResources().getColor(R.color.btn_open_download));
				
				// 首次发现已安装时记录并通知
				if(!dao.loadInstallGame(pack)){
					dao.InstallInsert(pack);
					InstalledInfo installInfo = new InstalledInfo();
					installInfo.setGid(item.getId());
					installInfo.setNeedinstall(item.getNeedinstall());
					installInfo.setUrl(item.getDownurl());
					installInfo.setPackageName(pack);
					// 刷新列表安装通知
					EventBus.getDefault().post(installInfo);
				}
			}else{
				btn_download.setBackgroundResource(R.drawable.btn_pre_download);
				btn_download.setText("安装");
				btn_download.setTextColor(context.getResources().getColor(R.color.btn_undownload));
			}
			
			
			break;
		}
	}
    //显示下载进度
	private String showSpeed(long totalFinished,long totalProgress){
		// Converts bytes to megabytes before Tools.getFloat2, e.g. 5,242,880 done of 10,485,760
		// total gives 5.0 and 10.0, formatted as done "MB/" total "MB".
		float downLength2 = totalProgress*1.0f/(1024*1024);
		double downLength = Tools.getFloat2(downLength2);
		float curlength2 = totalFinished*1.0f/(1024*1024);
		double curlengh= Tools.getFloat2(curlength2);
		return curlengh+"MB/"+downLength+"MB";
	}
	
	
	
	/**
	 * Rebuilds map from the current list order, one entry per URL, so a later duplicate URL keeps
	 * the higher index.
	 */
	private void refreshMap(){
		map.clear();
		for(int i = 0;i<list.size();i++){
			map.put(list.get(i).getDownurl(),i);
		}
	}
	
	
	/**
	 * Redraws one row in place if it is on screen. Off-screen rows are skipped, since getView
	 * rebuilds them from the item state when they scroll in.
	 */
	public void updateView(int position,GameItem item) {
		int first = xListView.getFirstVisiblePosition();
		int last = xListView.getLastVisiblePosition();
		// Converts a data position to a ListView position past the header rows, e.g. data position
		// 3 with one header becomes 4.
		if (addHeadView) {
			position += 2;
		} else {
			position += 1;
		}
		// With first visible position 2, ListView position 4 is child index 2; positions outside
		// first..last have no child view.
		if(position>=first&&position<=last){
			View view = xListView.getChildAt(position-first); // 跳开 <footer,headerView>
			// getChildAt can return null during layout changes, in which case nothing is drawn.
			if (view != null) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				if(item.getLoadStatus()==UNLOAD){
					viewHolder.ll_game_info.setVisibility(View.VISIBLE);
					viewHolder.ll_game_load.setVisibility(View.GONE);
				}else if(item.getLoadStatus()==LOADING){
					viewHolder.ll_game_info.setVisibility(View.GONE);
					viewHolder.ll_game_load.setVisibility(View.VISIBLE);
					if(item.getFileLength()!=0){
						viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
						viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(),item.getFileLength()));
					}
				}else if(item.getLoadStatus()==LOADED){
					viewHolder.ll_game_info.setVisibility(View.VISIBLE);
					viewHolder.ll_game_load.setVisibility(View.GONE);
				}else if(item.getLoadStatus()==LOADPAUSE){
					viewHolder.ll_game_info.setVisibility(View.GONE);
					viewHolder.ll_game_load.setVisibility(View.VISIBLE);
					if(item.getFileLength()!=0){
						viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
						viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(),item.getFileLength()));
					}
				}else if(item.getLoadStatus()==LOADFAILED){
					viewHolder.ll_game_info.setVisibility(View.GONE);
					viewHolder.ll_game_load.setVisibility(View.VISIBLE);
					if(item.getFileLength()!=0){
						viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
						viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(),item.getFileLength()));
					}
				}else if(item.getLoadStatus()==WAITING){
					viewHolder.ll_game_info.setVisibility(View.GONE);
					viewHolder.ll_game_load.setVisibility(View.VISIBLE);
					if(item.getFileLength()!=0){
						viewHolder.progressBar.setProgress((int) (item.getTotalFinished() * 100 / item.getFileLength()));
						viewHolder.tv_load_size.setText(showSpeed(item.getTotalFinished(),item.getFileLength()));
					}
				}
				setDownLoadBtn(item.getLoadStatus(), item,viewHolder.btn_download);
			}
		}
	}
	
	
	/**
	 * Re-reads each row's status from the DAO and installed-app checks, then redraws; unlike
	 * addList, it does not touch map.
	 */
	public void refreshList() {
		for (int i = 0; i < list.size(); i++) {
			GameItem item = list.get(i);
			// Null rows and rows without a download URL keep their current status.
			if (item == null || TextUtils.isEmpty(item.getDownurl())) {
				continue;
			}
			int status = UNLOAD;
			DownLoadFileInfo info = dao.fileQuery(item.getDownurl());
			if (info == null) {
				// 检测是否已经安装
				if (!TextUtils.isEmpty(item.getPack())) {
					if (Tools.isAppInstalled(context, item.getPack()) || Tools.hasInstall(item.getPack())) {
						status = LOADED;
					}
				}
				// With no download record, bytes done reset to 0 so stale progress is not shown
				// again.
				item.setTotalFinished(0L);
			} else {
				if (info.getIsFinished() == 0) {
					if (info.getStatus() == 0) {
						status = LOADING;
					} else if (info.getStatus() == 1) {
						status = LOADPAUSE;
					} else if (info.getStatus() == 2) {
						status = WAITING;
					}
				} else if (info.getIsFinished() == 1) {
					status = LOADED;
				} else if (info.getIsFinished() == 2) {
					status = LOADFAILED;
				}
				// Only the length is refreshed from the record; bytes done keep their in-memory
				// value, which broadcasts update.
				item.setFileLength(info.getFileLenth());
			}
			item.setLoadStatus(status);
		}
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * Handles the progress action registered in registerBroadCast; the isFinished extra selects
	 * progress (0), completion (1) or failure (2).
	 */
	public class ProgressBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing isFinished extra reads as 0 and is treated as a progress update.
			if(intent.getIntExtra("isFinished", 0)==0){
				String url = intent.getStringExtra("url");
				long updataSize = intent.getLongExtra("updataSize", 0);
				// URLs not in map belong to other screens and are ignored here; the bytes done
				// come from updataSize, with 0 as the default.
				if(map!=null&&map.containsKey(url)){
					int position = map.get(url);
					GameItem item = list.get(position);
					if(item!=null){
						item.setTotalFinished(updataSize);
						// Only the visible row is redrawn, without a full notifyDataSetChanged on
						// each progress tick.
						updateView(position, item);
					}
				}
			}else if(intent.getIntExtra("isFinished", 0)==1){  //下载完成
				String url = intent.getStringExtra("url");
				String nextUrl = intent.getStringExtra("nextUrl");
				if(map!=null&&map.containsKey(url)){
					int position = map.get(url);
					// Marks the row finished; setDownLoadBtn later decides between the install and
					// open labels when the row is bound.
					list.get(position).setLoadStatus(LOADED);
					if(!TextUtils.isEmpty(nextUrl)){
						// The service names the next download in nextUrl; its row is marked as
						// downloading before the list is redrawn.
						loadNext(nextUrl);
					}
					notifyDataSetChanged();
				}
				// Posted even when the URL is not in this list, so other screens learn of the
				// completion.
				EventBus.getDefault().post(new DownLoadStatusChange(url));
			}else if(intent.getIntExtra("isFinished", 0)==2){
				String url = intent.getStringExtra("url");
				String nextUrl = intent.getStringExtra("nextUrl");
				if(map!=null&&map.containsKey(url)){
					int position = map.get(url);
					list.get(position).setLoadStatus(LOADFAILED);
					if(!TextUtils.isEmpty(nextUrl)){
						loadNext(nextUrl);
					}
					notifyDataSetChanged();
				}
				
				// After a failure, a toast asks the user to free memory when
				// Tools.getInternalAvailableSpace reports less than 500.
				if(Tools.getInternalAvailableSpace()<500){
					Toast.makeText(context, "内存不足，请释放内存", Toast.LENGTH_SHORT).show();
				}
				EventBus.getDefault().post(new DownLoadStatusChange(url));
			}
		}
	}

	
	/**
	 * Only changes the in-memory status of the row for that URL; callers redraw afterwards, and
	 * URLs not in map are ignored.
	 */
	private void loadNext(String url){
		if(map!=null&&map.containsKey(url)){
			int position = map.get(url);
			list.get(position).setLoadStatus(LOADING);
		}
	}
	
	
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the adapter and can
	 * touch views. msg.what is 1 for a measured length, 2 for a non-200 response and 3 for an
	 * exception.
	 */
	private Handler handler  = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final DownLoadFileInfo info = (DownLoadFileInfo) msg.obj;
			// If the row is gone, for example after clearList, the record inserted before
			// measuring is deleted.
			if(!map.containsKey(info.getUrl())){
				dao.fileDelete(info.getUrl());
			}else{
				int position = map.get(info.getUrl());
				GameItem item = list.get(position);
				
				if(msg.what==1){
					if(recordLoadCountListener!=null){
						// Reports the start for this game id and ref to the listener, if one is
						// set, before the service is started.
						recordLoadCountListener.requestRecordLoadCount(info.getGid(),ref);
					}
					
					
					
					// Stores the measured length in the DAO and on the item; the count from
					// fileSizeQuery is posted as a LoadNum event.
					dao.fileUpdata(info.getUrl(), info.getFileLenth());
					int loadNum = dao.fileSizeQuery();
					item.setFileLength(info.getFileLenth());
					EventBus.getDefault().post(new LoadNum(loadNum+""));
					EventBus.getDefault().post(new DownLoadStatusChange(item.getDownurl()));
					// The service gets everything it needs from the intent extras: URL, status,
					// name, length and image URL.
					Intent intent = new Intent(context, DownLoadService.class);
					intent.setAction("action_download");
					intent.putExtra("url",info.getUrl());
					intent.putExtra("status", info.getStatus());
					intent.putExtra("name", info.getName());
					intent.putExtra("fileLength", info.getFileLenth());
					intent.putExtra("imageUrl", info.getImageUrl());
					context.startService(intent);		
				}else if(msg.what==2){
					// A non-200 reply removes the record and resets the row to not downloaded so
					// the user can try again.
					dao.fileDelete(info.getUrl());
					item.setLoadStatus(UNLOAD);
					Toast.makeText(context, context.getResources().getString(R.string.load_no_source), Toast.LENGTH_SHORT).show();
				}else if(msg.what==3){
					dao.fileDelete(info.getUrl());
					item.setLoadStatus(UNLOAD);
					Toast.makeText(context, context.getResources().getString(R.string.fail_request), Toast.LENGTH_SHORT).show();
				}
				// Every outcome with a row in map redraws that row, if it is visible, with its new
				// status.
				updateView(position, item);
			}
		}
	};
	
	/**
	 * Runs on a ThreadManage worker. It sends a GET request only to learn the content length, then
	 * reports back through the handler and never touches views itself.
	 */
	class MeasureFileLength implements Runnable{
		private DownLoadFileInfo fileInfo;
		public MeasureFileLength(DownLoadFileInfo fileInfo){
			this.fileInfo = fileInfo;
		}
		@Override
		public void run() {
			HttpURLConnection connection = null;
			// The message is obtained before the request so every path, including the exception
			// path, sends exactly one result.
			Message msg =  handler.obtainMessage();
			// Counts every attempt in PostRequestFailedNumSp; failures are counted in the catch
			// block only if the network is reported connected.
			PostRequestFailedNumSp.getInstance(context).putRequestNum();
			try {
				URL downloadUrl = new URL(fileInfo.getUrl());
				connection = (HttpURLConnection) downloadUrl.openConnection();
				// Connect and read each time out after 20 seconds, which leads to the what = 3
				// path.
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(20000);
				connection.setRequestMethod("GET");
				if(connection.getResponseCode()==200){
					// getContentLength returns -1 when the server sends no length, and that value
					// is stored as the file length.
					long fileLength = connection.getContentLength();
					msg.what = 1;
					fileInfo.setFileLenth(fileLength);
					msg.obj = fileInfo;
					handler.sendMessage(msg);
				}else{
					 msg.what = 2;
					 msg.obj = fileInfo;
					 handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Log.i("ceshi","网络请求失败原因: "+ e.toString());
				if(HttpTools.isNetworkConnected(context)){
					PostRequestFailedNumSp.getInstance(context).putRequestFailedNum();
				}
				msg.what = 3;
				msg.obj = fileInfo;
				handler.sendMessage(msg);
			} finally{
				// Disconnects on every path once the connection was opened.
				if(connection!=null){
					connection.disconnect();
				}
			}
		}
	}
	
	/**
	 * Converts full-width characters to half-width: the ideographic space becomes an ASCII space,
	 * and U+FF01 to U+FF5E shift down by 65248 (0xFEE0); all other characters are kept.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
		if (c[i] == '\u3000') {
		c[i] = ' ';
		} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
		// Example: full-width 'Ａ' (U+FF21, 65313) minus 65248 is 65, ASCII 'A'.
		c[i] = (char) (c[i] - 65248);
		}
		}
		return new String(c);
	} 
	
	
}
