/*
 * Shows a dialog of up to six suggested games and lets the user pick which to download, starting
 * with all of them picked. setListData fills six parallel view slots and copies the whole list
 * into downList, and tapping a picture flips that slot's markers and flag and removes or re-adds
 * its item. The download button runs DownloadGame on each picked item, which skips URLs the dao
 * already reports, inserts a DownLoadFileInfo record, and queues a MeasureFileSize task on the
 * shared executor. Views exist only after onCreate, so setListData, OnClick7 and OnClick8 must
 * follow show().
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadActivity;
import com.mobile.btyouxi.bean.ClassificationList;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.MeasureFileSize;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 游戏介绍弹窗
 */
public class IntroduceDialog extends Dialog {
	private TextView downloadTv, changeTv;
	private ImageView gameSelectIv1, gameSelectIv2, gameSelectIv3,
			gameSelectIv4, gameSelectIv5, gameSelectIv6;
	private ImageView gameSelectIv11, gameSelectIv22, gameSelectIv33,
			gameSelectIv44, gameSelectIv55, gameSelectIv66;
	private TextView gameNameTv1, gameNameTv2, gameNameTv3, gameNameTv4,
			gameNameTv5, gameNameTv6, gameSizeTv1, gameSizeTv2, gameSizeTv3,
			gameSizeTv4, gameSizeTv5, gameSizeTv6;
	private RoundImageView gamePicIv1, gamePicIv2, gamePicIv3, gamePicIv4,
			gamePicIv5, gamePicIv6;
	/**
	 * Parallel arrays built in findView, where index i in every array is slot i and shows
	 * list.get(i).
	 */
	private TextView[] gameName, gameSize;
	private ImageView[] gameUnselected, gameSelected;
	private RoundImageView[] gamePic;
	/**
	 * Set to this in onCreate so the anonymous listeners can dismiss the dialog.
	 */
	private IntroduceDialog dialog;
	private SQLiteDao dao;
	/**
	 * Set by setListData, and each picture tap reads it by its slot index, so it must be set
	 * before any picture is tapped.
	 */
	private List<ClassificationList.ClassificationItem> list;
	/**
	 * A true flag means the slot is picked; they start true to match setListData, which shows
	 * every slot as picked.
	 */
	private boolean isSelect1 = true, isSelect2 = true, isSelect3 = true,
			isSelect4 = true, isSelect5 = true, isSelect6 = true;
	private Context context;
	private Handler handler;
	/**
	 * Static, so every instance shares it, and being single-threaded it runs the queued
	 * MeasureFileSize tasks one at a time in submission order.
	 */
	public static ExecutorService cachedThreadPool = Executors
			.newSingleThreadExecutor();
	/**
	 * Items the download button will process, in order: reset to the whole list by setListData,
	 * then edited by picture taps.
	 */
	private List<ClassificationList.ClassificationItem> downList = new ArrayList<ClassificationList.ClassificationItem>();

	/**
	 * 记录下载数量
	 */
	private void recordLoadNum(String gid) {
	}

	public IntroduceDialog(Context context, int theme) {
		super(context, R.style.dialog);
		this.context = context;
	}

	/**
	 * The handler is only passed on to MeasureFileSize, and the dao must not be null because
	 * DownloadGame calls it for every picked item.
	 */
	public IntroduceDialog(Context context, Handler handler, SQLiteDao dao) {
		this(context, R.style.dialog);
		this.context = context;
		this.handler = handler;
		this.dao = dao;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_introduce_dialog);
		this.dialog = this;
		// findView has to run after setContentView, because the views it looks up exist only once
		// the layout is inflated.
		findView();
		registerListener();
	}

	private void registerListener() {
	}

	private void findView() {
		ImageView closeIv = (ImageView) findViewById(R.id.iv_close);// 关闭dialog
		gameNameTv1 = (TextView) findViewById(R.id.tv_introduce_game1);// 下载游戏名称
		gameNameTv2 = (TextView) findViewById(R.id.tv_introduce_game2);
		gameNameTv3 = (TextView) findViewById(R.id.tv_introduce_game3);
		gameNameTv4 = (TextView) findViewById(R.id.tv_introduce_game4);
		gameNameTv5 = (TextView) findViewById(R.id.tv_introduce_game5);
		gameNameTv6 = (TextView) findViewById(R.id.tv_introduce_game6);
		gameSizeTv1 = (TextView) findViewById(R.id.tv_game_size1);// 大小
		gameSizeTv2 = (TextView) findViewById(R.id.tv_game_size2);
		gameSizeTv3 = (TextView) findViewById(R.id.tv_game_size3);
		gameSizeTv4 = (TextView) findViewById(R.id.tv_game_size4);
		gameSizeTv5 = (TextView) findViewById(R.id.tv_game_size5);
		gameSizeTv6 = (TextView) findViewById(R.id.tv_game_size6);
		gamePicIv1 = (RoundImageView) findViewById(R.id.iv_introduce_pic1);// 图片
		gamePicIv2 = (RoundImageView) findViewById(R.id.iv_introduce_pic2);
		gamePicIv3 = (RoundImageView) findViewById(R.id.iv_introduce_pic3);
		gamePicIv4 = (RoundImageView) findViewById(R.id.iv_introduce_pic4);
		gamePicIv5 = (RoundImageView) findViewById(R.id.iv_introduce_pic5);
		gamePicIv6 = (RoundImageView) findViewById(R.id.iv_introduce_pic6);
		gameSelectIv1 = (ImageView) findViewById(R.id.iv_game_select1);// 未选中
		gameSelectIv2 = (ImageView) findViewById(R.id.iv_game_select2);
		gameSelectIv3 = (ImageView) findViewById(R.id.iv_game_select3);
		gameSelectIv4 = (ImageView) findViewById(R.id.iv_game_select4);
		gameSelectIv5 = (ImageView) findViewById(R.id.iv_game_select5);
		gameSelectIv6 = (ImageView) findViewById(R.id.iv_game_select6);
		gameSelectIv11 = (ImageView) findViewById(R.id.iv_game_select11);// 选中
		gameSelectIv22 = (ImageView) findViewById(R.id.iv_game_select22);
		gameSelectIv33 = (ImageView) findViewById(R.id.iv_game_select33);
		gameSelectIv44 = (ImageView) findViewById(R.id.iv_game_select44);
		gameSelectIv55 = (ImageView) findViewById(R.id.iv_game_select55);
		gameSelectIv66 = (ImageView) findViewById(R.id.iv_game_select66);
		downloadTv = (TextView) findViewById(R.id.tv_download);// 下载
		changeTv = (TextView) findViewById(R.id.tv_changge);// 更换
		// Each array is built after all lookups, so its entries hold the found views and not
		// nulls.
		gameName = new TextView[] { gameNameTv1, gameNameTv2, gameNameTv3,
				gameNameTv4, gameNameTv5, gameNameTv6 };
		gameSize = new TextView[] { gameSizeTv1, gameSizeTv2, gameSizeTv3,
				gameSizeTv4, gameSizeTv5, gameSizeTv6 };
		gamePic = new RoundImageView[] { gamePicIv1, gamePicIv2, gamePicIv3,
				gamePicIv4, gamePicIv5, gamePicIv6 };
		gameUnselected = new ImageView[] { gameSelectIv1, gameSelectIv2,
				gameSelectIv3, gameSelectIv4, gameSelectIv5, gameSelectIv6 };
		gameSelected = new ImageView[] { gameSelectIv11, gameSelectIv22,
				gameSelectIv33, gameSelectIv44, gameSelectIv55, gameSelectIv66 };
		gamePicIv1.setOnClickListener(new View.OnClickListener() {// 游戏选择
					@Override
					public void onClick(View arg0) {
						// Slot 1 is picked, so tapping it shows the unpicked marker, hides the
						// picked one and drops list.get(0) from downList; remove takes out only
						// the first equal element.
						if (isSelect1) {
							gameSelectIv1.setVisibility(View.VISIBLE);
							gameSelectIv11.setVisibility(View.GONE);
							isSelect1 = false;
							downList.remove(list.get(0));
						} else {
							// Re-adding puts the item at the end, so the download order follows
							// the taps: with list A to F, tapping slot 1 twice leaves downList as
							// B, C, D, E, F, A.
							downList.add(list.get(0));
							gameSelectIv1.setVisibility(View.GONE);
							gameSelectIv11.setVisibility(View.VISIBLE);
							isSelect1 = true;
						}
					}
				});
		gamePicIv2.setOnClickListener(new View.OnClickListener() {// 游戏选择
					@Override
					public void onClick(View arg0) {
						if (isSelect2) {
							gameSelectIv2.setVisibility(View.VISIBLE);
							gameSelectIv22.setVisibility(View.GONE);
							isSelect2 = false;
							downList.remove(list.get(1));
						} else {
							downList.add(list.get(1));
							gameSelectIv2.setVisibility(View.GONE);
							gameSelectIv22.setVisibility(View.VISIBLE);
							isSelect2 = true;
						}
					}
				});
		gamePicIv3.setOnClickListener(new View.OnClickListener() {// 游戏选择
					@Override
					public void onClick(View arg0) {
						if (isSelect3) {
							gameSelectIv3.setVisibility(View.VISIBLE);
							gameSelectIv33.setVisibility(View.GONE);
							isSelect3 = false;
							downList.remove(list.get(2));
						} else {
							downList.add(list.get(2));
							gameSelectIv3.setVisibility(View.GONE);
							gameSelectIv33.setVisibility(View.VISIBLE);
							isSelect3 = true;
						}
					}
				});
		gamePicIv4.setOnClickListener(new View.OnClickListener() {// 游戏选择
					@Override
					public void onClick(View arg0) {
						if (isSelect4) {
							gameSelectIv4.setVisibility(View.VISIBLE);
							gameSelectIv44.setVisibility(View.GONE);
							isSelect4 = false;
							downList.remove(list.get(3));
						} else {
							downList.add(list.get(3));
							gameSelectIv4.setVisibility(View.GONE);
							gameSelectIv44.setVisibility(View.VISIBLE);
							isSelect4 = true;
						}
					}
				});
		gamePicIv5.setOnClickListener(new View.OnClickListener() {// 游戏选择
					@Override
					public void onClick(View arg0) {
						if (isSelect5) {
							gameSelectIv5.setVisibility(View.VISIBLE);
							gameSelectIv55.setVisibility(View.GONE);
							isSelect5 = false;
							downList.remove(list.get(4));
						} else {
							downList.add(list.get(4));
							gameSelectIv5.setVisibility(View.GONE);
							gameSelectIv55.setVisibility(View.VISIBLE);
							isSelect5 = true;
						}
					}
				});
		gamePicIv6.setOnClickListener(new View.OnClickListener() {// 游戏选择
					@Override
					public void onClick(View arg0) {
						if (isSelect6) {
							gameSelectIv6.setVisibility(View.VISIBLE);
							gameSelectIv66.setVisibility(View.GONE);
							isSelect6 = false;
							downList.remove(list.get(5));
						} else {
							downList.add(list.get(5));
							gameSelectIv6.setVisibility(View.GONE);
							gameSelectIv66.setVisibility(View.VISIBLE);
							isSelect6 = true;
						}
					}
				});
		closeIv.setOnClickListener(new View.OnClickListener() {// 关闭dialog
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		downloadTv.setOnClickListener(new View.OnClickListener() {// 下载数据处理
					@Override
					public void onClick(View arg0) {
						// DownloadGame runs once for each picked item. Then the dialog closes and
						// DownLoadActivity opens with this action, without waiting for any
						// mobile-network prompt that was raised.
						for (int i = 0; i < downList.size(); i++) {
							DownloadGame(downList, i);
						}
						dialog.dismiss();
						Intent downLoadIntent = new Intent(context,DownLoadActivity.class);
						downLoadIntent.setAction("DownLoadDetailActivity_show_action");
						context.startActivity(downLoadIntent);
					}
				});
	}

	/**
	 * 下载数据
	 */
	private void DownloadGame(
			final List<ClassificationList.ClassificationItem> list,
			final int i) {
		// An item whose download URL the dao already reports is skipped entirely, with no record
		// and no prompt.
		final boolean hasInserted = dao.hasDownLoad(list.get(i).getDownurl());
		if (!hasInserted) {
			// The download starts at once on wifi or when no network is connected, and only a
			// connected non-wifi network leads to the prompt below.
			if (HttpTools.isWifiConnected(context)
					|| !HttpTools.isNetworkConnected(context)) {
				// The status is 2 when checkWaitLoad returns true and 0 otherwise. The three zeros
				// passed below are the record's starting numbers.
				int status = TaskManage.getInstance(context).checkWaitLoad() ? 2
						: 0;
				String downloadUrl = list.get(i).getDownurl();
				String gameName = list.get(i).getGame();
				String gameImg = list.get(i).getPhoto();
				String gameId = list.get(i).getId();
				String needInstall = list.get(i).getNeedinstall();
				DownLoadFileInfo fileInfo = new DownLoadFileInfo(gameId,
						downloadUrl,
						HttpTools.getFileNameFromUrl(downloadUrl),
						0,
						0,
						0,
						gameImg,
						gameName,
						status,
						needInstall, list.get(i).getIconphoto(), list.get(i)
								.getPack());
				// The record is inserted first, then the size measurement is queued with the same
				// fileInfo, the handler and the context.
				dao.fileInsert(fileInfo);
				IntroduceDialog.cachedThreadPool.execute(new MeasureFileSize(
						fileInfo, handler, context));
			} else {
				// 移动网络下先提示用户确认
				final TipDialog dialog = new TipDialog(context);
				dialog.show();
				dialog.setPositiveClick(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								// list and i are final captures, so the item is read and recorded
								// only when the user confirms, with the same fields as the direct
								// path.
								int status = TaskManage
										.getInstance(context).checkWaitLoad() ? 2
										: 0;
								String downloadUrl = list.get(i).getDownurl();
								String gameName = list.get(i).getGame();
								String gameImg = list.get(i).getPhoto();
								String gameId = list.get(i).getId();
								String needInstall = list.get(i).getNeedinstall();
								DownLoadFileInfo fileInfo = new DownLoadFileInfo(
										gameId,
										downloadUrl,
										HttpTools.getFileNameFromUrl(downloadUrl),
										0,
										0,
										0,
										gameImg,
										gameName,
										status,
										needInstall,
										list.get(i).getIconphoto(),
										list.get(i).getPack());
								dao.fileInsert(fileInfo);
								IntroduceDialog.cachedThreadPool
										.execute(new MeasureFileSize(
												fileInfo, handler, context));
							}
						}).setNegativiClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * A non-null listener replaces the one findView set, so the built-in download loop, the
	 * dismiss and the activity start no longer run, while null keeps them. downloadTv exists only
	 * after onCreate.
	 */
	public IntroduceDialog OnClick7(View.OnClickListener ivClickListener7) {
		if (ivClickListener7 != null) {
			downloadTv.setOnClickListener(ivClickListener7);
		}
		return this;
	}

	/**
	 * changeTv gets no listener unless one is given here. Like OnClick7, it must be called after
	 * the dialog has been created.
	 */
	public IntroduceDialog OnClick8(View.OnClickListener ivClickListener8) {
		if (ivClickListener8 != null) {
			changeTv.setOnClickListener(ivClickListener8);
		}
		return this;
	}

	/**
	 * 设置游戏列表数据
	 */
	public IntroduceDialog setListData(List<ClassificationList.ClassificationItem> list) {
		// The dialog must already be created, and the list may hold at most six items because the
		// slot arrays have six. Slots past the list's size keep their old contents.
		this.list = list;
		for (int i = 0; i < list.size(); i++) {
			gameName[i].setText(list.get(i).getGame());
			gameSize[i].setText(list.get(i).getSize());
			Picasso.with(context).load(list.get(i).getPhoto())
					.placeholder(R.drawable.default_load_pic).into(gamePic[i]);
			// Every filled slot is shown as picked, matching the flags' starting value of true.
			gameUnselected[i].setVisibility(View.GONE);
			gameSelected[i].setVisibility(View.VISIBLE);
		}
		// downList is cleared and then refilled from the whole list, so earlier picks are
		// discarded.
		if (downList != null && downList.size() > 0) {
			downList.clear();
		}
		downList.addAll(list);
		return this;
	}

	/**
	 * 设置游戏列表选择数据
	 */
	public void setSelect(boolean select1, boolean select2, boolean select3,
			boolean select4, boolean select5, boolean select6) {
		// Only the flags change and the markers stay as they were, so the next tap on a slot acts
		// on the flag set here.
		this.isSelect1 = select1;
		this.isSelect2 = select2;
		this.isSelect3 = select3;
		this.isSelect4 = select4;
		this.isSelect5 = select5;
		this.isSelect6 = select6;
	}
}
