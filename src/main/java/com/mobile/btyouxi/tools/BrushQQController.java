/*
 * Singleton helper that opens a BrushQQDialog in one of two layouts, with or without a money
 * section, and attaches the click handlers. The status picks whether hasBrushQQ gets true (FOLD)
 * or false (UNFOLDE).
 */
package com.mobile.btyouxi.tools;

import android.view.View;

import com.mobile.btyouxi.dialog.BrushQQDialog;

public class BrushQQController {

	public static BrushQQController brushQQController;
	public static final int FOLD = 1;
	public static final int UNFOLDE = 2;

	private BrushQQController() {

	}

	public static BrushQQController getInstance() {
		if (brushQQController == null) {
			brushQQController = new BrushQQController();
		}
		return brushQQController;
	}

	public BrushQQDialog showHasMoney(BrushQQDialog mBrushQQDialog,
			String money, int status,
			View.OnClickListener withdrawalClickListener,
			View.OnClickListener historyListener, View.OnClickListener click) {
		// Any status other than FOLD or UNFOLDE leaves the dialog unshown and unconfigured, but
		// the click handler is still attached and the dialog returned.
		if (status == FOLD) {
			mBrushQQDialog.show();
			mBrushQQDialog.isMoneyShow(true);
			mBrushQQDialog.hasBrushQQ(true);
			showHasMoneyDialog(mBrushQQDialog, money, withdrawalClickListener,
					historyListener);
		} else if (status == UNFOLDE) {
			mBrushQQDialog.show();
			mBrushQQDialog.isMoneyShow(true);
			mBrushQQDialog.hasBrushQQ(false);
			showHasMoneyDialog(mBrushQQDialog, money, withdrawalClickListener,
					historyListener);
		}
		// Set for every status, after the dialog has been shown.
		mBrushQQDialog.setBrushQQClick(click);
		return mBrushQQDialog;
	}

	public BrushQQDialog showHasNotMoney(BrushQQDialog mBrushQQDialog,
			int status, View.OnClickListener click) {
		if (status == FOLD) {
			mBrushQQDialog.show();
			mBrushQQDialog.isMoneyShow(false);
			mBrushQQDialog.hasBrushQQ(true);
		} else if (status == UNFOLDE) {
			mBrushQQDialog.show();
			mBrushQQDialog.isMoneyShow(false);
			mBrushQQDialog.hasBrushQQ(false);
		}
		mBrushQQDialog.setBrushQQClick(click);
		return mBrushQQDialog;
	}

	/**
	 * Fills the amount text and the withdrawal and history handlers; only the money path calls it.
	 */
	private void showHasMoneyDialog(BrushQQDialog mBrushQQDialog, String money,
			View.OnClickListener withdrawalClickListener,
			View.OnClickListener historyListener) {
		mBrushQQDialog.setMoney(money);
		mBrushQQDialog.setHistoryClick(historyListener);
		mBrushQQDialog.setWithdrawalClick(withdrawalClickListener);
	}
}
