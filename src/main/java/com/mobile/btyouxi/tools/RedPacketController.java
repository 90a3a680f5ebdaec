/*
 * Sets a RedPacketDialog into one of four looks, with or without money and folded or unfolded,
 * through a lazily created singleton. Both public methods show the dialog and then set its money
 * flag and fold state. The money variant also fills in the amount and the withdrawal and history
 * listeners through showHasMoneyDialog. The dialog passed in is configured and returned, so the
 * caller keeps it.
 */
package com.mobile.btyouxi.tools;

import android.view.View;

import com.mobile.btyouxi.dialog.RedPacketDialog;

public class RedPacketController {

    public static final int FOLD = 1;
    public static final int UNFOLDE = 2;
    public static RedPacketController redPacketController;

    private RedPacketController() {
    }

    /**
     * Created on the first call and reused on every later call.
     */
    public static RedPacketController getInstance() {
        if (redPacketController == null) {
            redPacketController = new RedPacketController();
        }
        return redPacketController;
    }

    /**
     * FOLD shows the packet folded and UNFOLDE unfolded. Any other status leaves the dialog
     * unshown but still sets the button listener and returns the dialog.
     */
    public RedPacketDialog showHasMoney(RedPacketDialog dialog, String money, int status,
                               View.OnClickListener withdrawalClick,
                               View.OnClickListener detailClick,
                               View.OnClickListener click) {

        if (status == FOLD) {
            dialog.show();
            dialog.hasMoney(true);
            dialog.hasFoldRedPacket(true);

            // The amount and the two extra listeners are set only in the money case, after the
            // fold state.
            showHasMoneyDialog(dialog, money, withdrawalClick, detailClick);
        } else if (status == UNFOLDE) {
            dialog.show();
            dialog.hasMoney(true);
            dialog.hasFoldRedPacket(false);
            showHasMoneyDialog(dialog, money, withdrawalClick, detailClick);
        }

        // The button listener is set for every status, even when nothing was shown.
        dialog.setButtnClick(click);
        return dialog;
    }

    /**
     * Same status rule as showHasMoney: FOLD or UNFOLDE shows the dialog with the money flag off,
     * and any other status only sets the listener.
     */
    public RedPacketDialog showHasNotMoney(RedPacketDialog dialog, int status,
                                  View.OnClickListener click) {
        if (status == FOLD) {
            dialog.show();
            dialog.hasMoney(false);
            dialog.hasFoldRedPacket(true);
        } else if (status == UNFOLDE) {
            dialog.show();
            dialog.hasMoney(false);
            dialog.hasFoldRedPacket(false);
        }

        dialog.setButtnClick(click);

        return dialog;
    }

    /**
     * Sets the amount text and wires the history and withdrawal listeners; called only after the
     * dialog is shown.
     */
    private void showHasMoneyDialog(RedPacketDialog dialog, String money,
                                    View.OnClickListener withdrawalClick, View.OnClickListener detailClick) {
        dialog.setMoney(money);
        dialog.setHistoryClick(detailClick);
        dialog.setWithdrawalClick(withdrawalClick);
    }
}
